/*
 * Builds one page of the navigation menu: a two-column, three-row grid of square tiles for the
 * clips on page paperIndex of a ClipMetaPage. The constructor inflates the page layout and picks a
 * tile size from the screen width and the user frame height. It then derives gaps and padding from
 * that size in reconfigGridView, so itemSize must be set before that call. GridViewAdapter maps
 * each clip's column type to a DataType and its show type to a layout, fills text, image and
 * background, and wires a click to the matching IMenuAction method. Chat tiles also get a badge
 * registered with the application.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

import java.util.HashMap;

public class GridMenuPaperView {

	private static final String TAG = "GridMenuPaperView";

	/**
	 * The grid shape; MAX_GRID_ITEM_PER_PAGE works out to 3 * 2 = 6 tiles.
	 */
	public static final int ROW_NUM = 3;
	public static final int COLUMN_NUM = 2;

	public static final int MAX_GRID_ITEM_PER_PAGE = ROW_NUM * COLUMN_NUM;

	/**
	 * Two tile layouts: the system layout serves built-in entries and show type 1, the user layout
	 * serves show types 2, 3 and user-defined entries of show type 0.
	 */
	final static int systemShowTypeResId = R.layout.nav_grid_item_sp;
	final static int userShowTypeResId = R.layout.nav_grid_item;

	/**
	 * The ordinal of each value doubles as the adapter's view type, so getViewTypeCount equals the
	 * number of values here.
	 */
	private enum DataType {
		USER_FEED, MY_LIKED, DISCUSS, CHATTING, POSTNEW, USER_DEFINE
	}

	/**
	 * Cache of translucent backgrounds keyed by the raw colour string, shared by every page
	 * instance and guarded by the synchronized getColorDrawable.
	 */
	static HashMap<String, ColorDrawable> colors = new HashMap<String, ColorDrawable>();
	final Context context;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;
	final View rootView;
	ClipMetaPage appClips;
	final int paperIndex;
	final IMenuAction menuAction;

	final Resources res;

	/**
	 * Side length in pixels of each square tile; it also sets the grid column width, the image
	 * load size and the text height budget.
	 */
	final int itemSize;

	final int screenWidth;
	/**
	 * Taken from the application's user frame height rather than the display metrics, so the
	 * banner and system bars are measured consistently with the sizing formulas.
	 */
	final int screenHeight;

	final GridViewAdapter clipGridAdapter;
	final GridView clipGridView;

	public GridMenuPaperView(Context context, DisplayMetrics screenDisplayMetrics, ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater,
			ClipMetaPage appClips, final int page, IMenuAction menuAction) {
		this.context = context;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
		// Inflated without a parent; whoever calls getView attaches it.
		this.rootView = inflater.inflate(R.layout.nav_grid_page, null);
		this.appClips = appClips;
		this.paperIndex = page;
		this.menuAction = menuAction;
		res = this.context.getResources();

		screenWidth = screenDisplayMetrics.widthPixels;
		screenHeight = ((ZhiyueApplication) context.getApplicationContext())
				.getSystemManager().getUserFrameHeight();

		clipGridView = (GridView) this.rootView
				.findViewById(R.id.nav_grid_page_grid);
		clipGridView.setNumColumns(COLUMN_NUM);

		// Landscape sizes tiles from the width alone, and the rows may then exceed the height and
		// scroll. Portrait also shrinks tiles so that three rows fit.
		if (screenWidth > screenHeight) {
			itemSize = getItemSizeByWidth(screenWidth);
		} else {
			itemSize = getItemSizeV3(screenWidth, screenHeight);
		}
		Log.d(TAG, "itemSize:" + itemSize);

		clipGridView.setNumColumns(COLUMN_NUM);
		clipGridView.setColumnWidth(itemSize);
		clipGridView.setStretchMode(GridView.NO_STRETCH);
		clipGridAdapter = new GridViewAdapter();
		clipGridView.setAdapter(clipGridAdapter);

		// Runs after itemSize is final, because the spacing helpers subtract itemSize times the
		// row and column counts from the screen size.
		reconfigGridView(clipGridView, itemSize, screenDisplayMetrics);

		Log.d(TAG,
				"res padding: Y:"
						+ res.getDimensionPixelSize(R.dimen.nav_grid_padding_y)
						+ " X:"
						+ res.getDimensionPixelSize(R.dimen.nav_grid_padding_x));
		Log.d(TAG,
				"padding: Top:" + clipGridView.getPaddingTop() + " Bottom:"
						+ clipGridView.getPaddingBottom() + " Left:"
						+ clipGridView.getPaddingLeft() + " Right:"
						+ clipGridView.getPaddingRight());
	}

	/**
	 * Height-first sizing: the height minus banner and four row gaps is split over three rows,
	 * then each tile is reduced by ceil(overflow / 2) if two columns plus three gaps exceed the
	 * width.
	 */
	private int getItemSize(int sw, int sh) {
		int itemSize;
		int availableHeight = sh
				- res.getDimensionPixelSize(R.dimen.banner_height)
				- res.getDimensionPixelSize(R.dimen.nav_grid_spacing_y)
				* (ROW_NUM + 1);
		itemSize = (int) (availableHeight / (float) ROW_NUM);
		int itemNeededWidth = itemSize * COLUMN_NUM
				+ res.getDimensionPixelSize(R.dimen.nav_grid_spacing_x)
				* (COLUMN_NUM + 1);
		int delta = itemNeededWidth - sw;
		if (delta > 0) {
			delta = (int) Math.ceil(delta / (float) COLUMN_NUM);
			itemSize -= delta;
		}
		return itemSize;
	}

	/**
	 * Sizes a tile from area: the screen below the banner is split into six equal cells, and the
	 * side of a square of that area is scaled to 80%.
	 */
	private int getItemSizeV2(int sw, int sh) {
		float maxItemNum = COLUMN_NUM * ROW_NUM;
		float maxItemArea = (sh - res
				.getDimensionPixelSize(R.dimen.banner_height))
				* sw
				/ maxItemNum;
		// reduce to 80%;
		return (int) Math.floor(Math.sqrt(maxItemArea) * 0.8);
	}

	/**
	 * Width-first sizing: two columns share the width left after both side paddings and one column
	 * gap, then rows are checked against the height.
	 */
	private int getItemSizeV3(int sw, int sh) {
		int itemSize;
		float itemSizeFromWidth = (sw
				- res.getDimensionPixelSize(R.dimen.nav_grid_padding_x) * 2 - res
				.getDimensionPixelSize(R.dimen.nav_grid_spacing_x)
				* (COLUMN_NUM - 1))
				/ (float) COLUMN_NUM;
		// Height left after the row gaps, padding, banner and three rows. For example, with sw =
		// 720, 16 px paddings and gaps, sh = 1200, a 100 px banner and 1008 px of rows, this is
		// 1200 - 32 - 16 - 100 - 1008 = 44.
		float delta = sh
				- res.getDimensionPixelSize(R.dimen.nav_grid_spacing_y) * 2
				- res.getDimensionPixelSize(R.dimen.nav_grid_padding_y)
				* (ROW_NUM - 2)
				- res.getDimensionPixelSize(R.dimen.banner_height)
				- itemSizeFromWidth * ROW_NUM;
		Log.d(TAG, "getItemSizeV3: itemSizeFromWidth:" + itemSizeFromWidth
				+ " delta:" + delta);
		// A non-negative remainder keeps the width-based size, which is 336 in the example above.
		// With sh = 1100 the remainder is -56, so each tile loses ceil(56 / 3) = 19 px and becomes
		// 317.
		if (delta >= 0) {
			itemSize = (int) itemSizeFromWidth;
		} else {
			// shrink items so that all rows fit into the height
			itemSize = (int) (itemSizeFromWidth - Math
					.ceil((-delta) / (float) (ROW_NUM)));
		}
		return itemSize;
	}

	/**
	 * Same width formula as getItemSizeV3 without the height check. It is used for landscape,
	 * where rows may scroll.
	 */
	private int getItemSizeByWidth(int sw) {
		float itemSizeFromWidth = (sw
				- res.getDimensionPixelSize(R.dimen.nav_grid_padding_x) * 2 - res
				.getDimensionPixelSize(R.dimen.nav_grid_spacing_x)
				* (COLUMN_NUM - 1))
				/ (float) COLUMN_NUM;
		return (int) itemSizeFromWidth;
	}

	/**
	 * Spreads the space left after the items evenly: COLUMN_NUM + 1 gaps across and ROW_NUM + 1
	 * gaps down, with the banner height excluded. For example, 720 - 2 * 335 = 50 leaves gaps of
	 * floor(50 / 3) = 16. The same gap is used as the side and top padding, and the bottom padding
	 * is 0. When the rows overflow the height (landscape), the grid scrolls and the rows keep the
	 * column gap.
	 */
	private void reconfigGridView(GridView gv, int itemSizeWidth,
			DisplayMetrics metrics) {
		int spacingX, spacingY;
		spacingX = (int) Math.floor(getSpacingOnX() / (float) (COLUMN_NUM + 1));
		spacingY = (int) Math.floor((getSpacingOnY() - res
				.getDimensionPixelSize(R.dimen.banner_height))
				/ (float) (ROW_NUM + 1));
		// A negative value means three rows do not fit below the banner, which happens in
		// landscape, so the column gap is reused.
		if (spacingY < 0) {
			spacingY = spacingX;
		}

		gv.setHorizontalSpacing(spacingX);
		gv.setVerticalSpacing(spacingY);
		// The bottom padding stays 0 so the last row's space is not reserved twice.
		gv.setPadding(spacingX, spacingY, spacingX, 0);

	}

	/**
	 * Alternative layout that widens the outer padding by 10 px relative to the inner gap and puts
	 * all vertical slack, minus the banner and two row gaps, into top padding.
	 */
	private void reconfigGridViewFixed(GridView gv, int itemSizeWidth,
			DisplayMetrics screenDisplayMetrics) {
		int paddingX, paddingY, spacingX, spacingY;
		paddingX = (int) ((getSpacingOnX() + 10) / (float) (COLUMN_NUM + 1));
		spacingX = paddingX - 10;
		paddingY = getSpacingOnY()
				- res.getDimensionPixelSize(R.dimen.banner_height)
				- res.getDimensionPixelSize(R.dimen.nav_grid_spacing_y) * 2;
		spacingY = -1;
		Log.d(TAG, "initFridViewFixed (padding, spacnig): X:" + paddingX + ","
				+ spacingX + " Y:" + paddingY + "," + spacingY);
		gv.setHorizontalSpacing(spacingX);
		gv.setPadding(paddingX, paddingY, paddingX, 0);

	}

	/**
	 * Space left over after count items of usedLength. For example, 1080 - 2 * 500 = 80; it can be
	 * negative when items overflow.
	 */
	private int getSpacing(int providedLength, int usedLength, int count) {
		return providedLength - usedLength * (count);
	}

	private int getSpacingOnX() {
		return getSpacing(screenWidth, itemSize, COLUMN_NUM);
	}

	private int getSpacingOnY() {
		return getSpacing(screenHeight, itemSize, ROW_NUM);
	}

	public View getView() {
		return rootView;
	}

	private static synchronized ColorDrawable getColorDrawable(String color) {
		ColorDrawable cd = colors.get(color);
		if (cd == null) {
			// Prepends an alpha byte of cc (204 of 255, about 80% opaque) to a six-digit RGB
			// string. Color.parseColor throws IllegalArgumentException if the result is not a
			// valid colour.
			String c = "#cc" + color;
			ColorDrawable ncd = new ColorDrawable(Color.parseColor(c));
			colors.put(color, ncd);
			return ncd;
		}
		return cd;
	}

	/**
	 * Scales both labels down proportionally so that together they fit in 40% of the tile height.
	 */
	private void resizeTextViewInSPGrid(TextView tvMain, TextView tvSub) {
		// The "checked" tag on the main label makes the shrink run once per TextView, so repeated
		// binding does not shrink the text again.
		if (tvMain.getTag() != null && tvMain.getTag().equals("checked")) {
			return;
		}

		tvMain.setTag("checked");
		int maxHeight = (int) (itemSize * 0.4f);
		int mainTextHeight = SystemManagers.getTextHeight(tvMain.getText()
				.toString(), tvMain.getTextSize(), res
				.getColor(R.color.font_white));
		int subTextHeight = SystemManagers.getTextHeight(tvSub.getText()
				.toString(), tvSub.getTextSize(), res
				.getColor(R.color.font_white));

		// For example, itemSize 335 gives a budget of 134. Heights of 100 + 60 = 160 exceed it, so
		// both sizes are multiplied by 134 / 160 = 0.8375.
		if ((mainTextHeight + subTextHeight) > maxHeight) {
			float ratio = maxHeight / (float) (mainTextHeight + subTextHeight);
			Log.d(TAG, "ratio:" + ratio);
			tvMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMain.getTextSize() * ratio);
			tvSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSub.getTextSize() * ratio);
		}

		tvMain.setTag("checked");
	}

	/**
	 * Attached as the tag of each inflated tile; the binding helpers read it back to find
	 * sub-views and the tile's DataType.
	 */
	public class ViewHolder {
		public ImageView img;
		public TextView clipNameView;
		public TextView clipDescView;
		public View root;
		public View textRoot;
		public ClipMeta clipMeta;
		public DataType dataType;
	}

	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The page model decides how many tiles this page holds.
			return appClips.getItemPageCount(paperIndex);
		}

		@Override
		public Object getItem(int i) {
			return appClips.getItem(paperIndex, i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getViewTypeCount() {
			return DataType.values().length;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// A new tile is inflated on every call. A passed-in view only has its image children
			// recycled, and no other part of it is reused.
			final ClipMeta clipMeta = appClips.getItem(paperIndex, i);
			final DataType dataType = getItemViewType(clipMeta);
			if (view != null) {
				ImageWorker.recycleImageViewChilds(view);
			}
			View clipView = createView(clipMeta);
			setView(clipView, clipMeta);

			// dataType and clipMeta are captured as finals, so each tile keeps the action it was
			// built with.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (dataType) {
					case USER_FEED:
						menuAction.gotoUserFeed(view);
						break;
					case MY_LIKED:
						menuAction.gotoMyLike(view);
						break;
					case DISCUSS:
						menuAction.gotoContriblist(view);
						break;
					case CHATTING:
						// The clip name is stored on the application before navigation so the chat
						// screen can read it as its title.
						ZhiyueApplication app = (ZhiyueApplication) context
								.getApplicationContext();
						app.setChattingTitle(clipMeta.getName());
						menuAction.gotoChatting(view);
						break;
					case USER_DEFINE:
						menuAction.gotoClip(view);
						break;
					case POSTNEW:
						menuAction.gotoTougao(view);
						break;
					default:
						break;
					}
				}
			};
			clipView.setOnClickListener(listener);
			ImageWorker.hasRecycledImageViewChilds(clipView);
			return clipView;
		}

		/**
		 * Text must be bound before the background, because both read the ViewHolder set by
		 * createView.
		 */
		private void setView(View clipView, ClipMeta clipMeta) {
			setText(clipView, clipMeta);
			setPictrue(clipView, clipMeta);
			setBg(clipView, clipMeta);
			// A fresh tile gets square params; existing params only have their height forced, as
			// the grid's column width sets the width.
			if (clipView.getLayoutParams() == null)
				clipView.setLayoutParams(new AbsListView.LayoutParams(itemSize,
						itemSize));
			else
				clipView.getLayoutParams().height = itemSize;
		}

		/**
		 * Show type 0 uses built-in colours, and show type 1 uses the clip's own colour. Other
		 * show types keep the layout's background.
		 */
		private void setBg(View clipView, ClipMeta clipMeta) {
			switch (clipMeta.getShowType()) {
			case 0:
				setBg0(clipView, clipMeta);
				break;
			case 1:
				setUserDefineBg(clipView, clipMeta);
				break;
			default:
				break;
			}
		}

		/**
		 * User-defined tiles are skipped because they have no built-in colour.
		 */
		private void setBg0(View clipView, ClipMeta clipMeta) {
			ViewHolder holder = (ViewHolder) clipView.getTag();
			if (holder.dataType != DataType.USER_DEFINE) {
				// apply default bg colors
				setSystemDefaultBg(clipView, clipMeta);
			}
		}

		private void setUserDefineBg(View clipView, ClipMeta clipMeta) {
			ViewHolder holder = (ViewHolder) clipView.getTag();
			// A blank colour string leaves the layout background in place.
			if (StringUtils.isNotBlank(clipMeta.getBg())) {
				ColorDrawable bg = getColorDrawable(clipMeta.getBg());
				holder.root.setBackgroundDrawable(bg);
			}
		}

		private void setSystemDefaultBg(View clipView, ClipMeta clipMeta) {
			ViewHolder holder = (ViewHolder) clipView.getTag();
			switch (holder.dataType) {
			case USER_FEED:
				holder.root.setBackgroundResource(R.color.nav_grid_item_home);
				break;
			case MY_LIKED:
				holder.root.setBackgroundResource(R.color.nav_grid_item_like);
				break;
			case DISCUSS:
				holder.root
						.setBackgroundResource(R.color.nav_grid_item_discuss);
				break;
			case CHATTING:
				holder.root
						.setBackgroundResource(R.color.nav_grid_item_chatting);
				break;
			case POSTNEW:
				holder.root
						.setBackgroundResource(R.color.nav_grid_item_postnew);
				break;
			default:
				break;
			}
		}

		/**
		 * The description view may be absent from a layout, hence the null checks. A blank
		 * description clears the text so no stale value shows.
		 */
		private void setText(View clipView, ClipMeta clipMeta) {
			ViewHolder holder = (ViewHolder) clipView.getTag();
			holder.clipNameView.setText(clipMeta.getName());
			if (holder.clipDescView != null) {
				if (StringUtils.isNotBlank(clipMeta.getDesc())) {
					holder.clipDescView.setText(clipMeta.getDesc());
				} else {
					holder.clipDescView.setText("");
				}
			}
			// Show type 2 hides the whole text block and 3 hides only the description. Show type 1
			// and built-in entries of show type 0 are shrunk to fit.
			switch (clipMeta.getShowType()) {
			case 1:
				resizeTextViewInSPGrid(holder.clipNameView, holder.clipDescView);
				break;
			case 2:
				holder.textRoot.setVisibility(View.GONE);
				break;
			case 3:
				if (holder.clipDescView != null) {
					holder.clipDescView.setVisibility(View.GONE);
				}
				break;
			default:
				if (holder.dataType != DataType.USER_DEFINE) {
					resizeTextViewInSPGrid(holder.clipNameView,
							holder.clipDescView);
				}
				break;
			}
		}

		/**
		 * Show types 2 and 3 load the clip image full-size, and show type 1 loads the icon at its
		 * layout size. Show type 0 and unknown types fall to setPictrue0.
		 */
		private void setPictrue(View clipView, ClipMeta clipMeta) {
			switch (clipMeta.getShowType()) {
			case 1:
				setPictrue1(clipView, clipMeta);
				break;
			case 2:
				setPictrue2(clipView, clipMeta);
				break;
			case 3:
				setPictrue3(clipView, clipMeta);
				break;
			default:
				setPictrue0(clipView, clipMeta);
				break;
			}
		}

		private void setPictrue3(View clipView, ClipMeta clipMeta) {
			setUserDefinePictrue(clipView, clipMeta.getImage(), true);
		}

		private void setPictrue2(View clipView, ClipMeta clipMeta) {
			setUserDefinePictrue(clipView, clipMeta.getImage(), true);
		}

		private void setPictrue1(View clipView, ClipMeta clipMeta) {
			setUserDefinePictrue(clipView, clipMeta.getIcon(), false);
		}

		/**
		 * User-defined entries load their image full-size; built-in entries use bundled drawables
		 * chosen by DataType.
		 */
		private void setPictrue0(View clipView, ClipMeta clipMeta) {
			ViewHolder holder = (ViewHolder) clipView.getTag();
			if (holder.dataType == DataType.USER_DEFINE) {
				String iconId = holder.dataType == DataType.USER_DEFINE ? clipMeta
						.getImage() : clipMeta.getIcon();
				setUserDefinePictrue(clipView, iconId, true);
			} else {
				setSystemDefaultPictrue(clipView);
			}
		}

		private void setUserDefinePictrue(View clipView, String iconId,
				boolean isImage) {
			ViewHolder holder = (ViewHolder) clipView.getTag();
			// A blank id skips loading and leaves whatever the layout shows.
			if (StringUtils.isNotBlank(iconId)) {
				imageFetcher.loadImage(iconId, itemSize, itemSize, holder.img);
			}
			// Only full-size images are stretched to the tile; icons keep their layout dimensions.
			ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
			if (isImage) {
				lp.width = itemSize;
				lp.height = itemSize;
			}
		}

		private void setSystemDefaultPictrue(View clipView) {
			ViewHolder holder = (ViewHolder) clipView.getTag();
			switch (holder.dataType) {
			case USER_FEED:
				holder.img.setImageResource(R.drawable.nav_grid_home);
				break;
			case MY_LIKED:
				holder.img.setImageResource(R.drawable.nav_grid_like);
				break;
			case DISCUSS:
				holder.img.setImageResource(R.drawable.nav_grid_discuss);
				break;
			case CHATTING:
				holder.img.setImageResource(R.drawable.nav_grid_chatting);
				break;
			case POSTNEW:
				holder.img.setImageResource(R.drawable.nav_grid_postnew);
				break;
			default:
				break;
			}
		}

		/**
		 * Builds and tags a tile without binding data. The layout depends on both DataType and
		 * show type, so a column type change can switch layouts.
		 */
		private View createView(ClipMeta clipMeta) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.dataType = getItemViewType(clipMeta);
			int resId = getResId(viewHolder.dataType, clipMeta.getShowType());
			View newView = inflater.inflate(resId, null);
			viewHolder.img = (ImageView) newView
					.findViewById(R.id.nav_grid_item_img);
			viewHolder.clipNameView = (TextView) newView
					.findViewById(R.id.nav_grid_clip_name);
			viewHolder.clipDescView = (TextView) newView
					.findViewById(R.id.nav_grid_clip_desc);
			viewHolder.root = newView.findViewById(R.id.nav_grid_item);
			viewHolder.textRoot = newView.findViewById(R.id.nav_text_root);
			viewHolder.clipMeta = clipMeta;
			newView.setTag(viewHolder);

			ZhiyueApplication app = (ZhiyueApplication) context
					.getApplicationContext();
			// A badge refresher is registered with the application for each chatting view while it
			// is shown.
			if (viewHolder.dataType == DataType.CHATTING) {
				BadgeRefreshable badgeRefresher = initBadgeRefresher(viewHolder);
				app.addBadgeUpdateRefreshable(badgeRefresher,
						BadgeRequestFactory.Type.chat, newView);
			}

			return newView;
		}

		/**
		 * Unknown show types fall back to the show-type-0 rule.
		 */
		private int getResId(DataType dataType, int showType) {
			int resId = 0;
			switch (showType) {
			case 1:
				resId = getResId1(dataType);
				break;
			case 2:
				resId = getResId2(dataType);
				break;
			case 3:
				resId = getResId3(dataType);
				break;
			default:
				resId = getResId0(dataType);
				break;
			}
			return resId;
		}

		private int getResId3(DataType dataType) {
			return userShowTypeResId;
		}

		private int getResId2(DataType dataType) {
			return userShowTypeResId;
		}

		private int getResId1(DataType dataType) {
			return systemShowTypeResId;
		}

		/**
		 * Show type 0 picks the layout by entry kind: user-defined entries get the user layout,
		 * built-in ones the system layout.
		 */
		private int getResId0(DataType dataType) {
			return dataType == DataType.USER_DEFINE ? userShowTypeResId
					: systemShowTypeResId;
		}

		/**
		 * Must agree with getViewTypeCount: ordinals run from 0 to 5, which stays below the count
		 * of 6.
		 */
		@Override
		public int getItemViewType(int position) {
			final ClipMeta clipMeta = appClips.getItem(paperIndex, position);
			return getItemViewType(clipMeta).ordinal();
		}

		/**
		 * Column types other than the five listed, whatever the page model returns, become
		 * USER_DEFINE, which routes clicks to gotoClip.
		 */
		private DataType getItemViewType(ClipMeta clipMeta) {
			DataType dataType;
			switch (clipMeta.getColumnType()) {
			case feed:
				dataType = DataType.USER_FEED;
				break;
			case user:
				dataType = DataType.MY_LIKED;
				break;
			case dialog:
				dataType = DataType.CHATTING;
				break;
			case contrib:
				dataType = DataType.DISCUSS;
				break;
			case post:
				dataType = DataType.POSTNEW;
				break;
			default:
				dataType = DataType.USER_DEFINE;// default is user define
				break;
			}
			return dataType;
		}

		/**
		 * The badge is attached to the image's parent and starts with a count of 0. Its text
		 * colour is read from the discuss colour resource as a string and parsed.
		 */
		private BadgeRefreshable initBadgeRefresher(ViewHolder viewHolder) {
			BadgeView badge = ViewUtils.makeBadge(context,
					(View) viewHolder.img.getParent(),
					ViewUtils.badgeNumberBuilder(0), 0);
			badge.setBadgeBackgroundColor(Color.WHITE);
			badge.setTextColor(Color.parseColor(res
					.getString(R.color.nav_grid_item_discuss)));
			badge.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					res.getDimensionPixelSize(R.dimen.font_size_small));
			badge.setPadding(
					res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_x),
					res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_y),
					res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_x),
					res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_y));
			badge.setBadgeMargin(
					res.getDimensionPixelSize(R.dimen.nav_grid_badge_margin),
					res.getDimensionPixelSize(R.dimen.nav_grid_badge_margin));
			// Starts hidden; the returned BadgeRefresher updates it once the application delivers
			// a chat count.
			badge.hide();
			return new BadgeRefresher(badge);
		}
	}
}
