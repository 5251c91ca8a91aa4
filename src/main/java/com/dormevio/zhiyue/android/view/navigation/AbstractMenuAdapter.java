/*
 * Builds the cells of a navigation grid, one freshly inflated cell per position, and chooses each
 * cell's layout, text fitting, image and background from its ClipMeta's column type and show type.
 * Subclasses supply the ClipMeta for each position and the portrait cell size. The constructor
 * fixes itemSize once, and that size drives the cell layout params, image loading and text
 * shrinking. getView maps the meta to a DataType, builds the cell with a ViewHolder tag, fills it
 * through setText, setPictrue and setBg, and attaches a click listener that calls the IMenuAction
 * method matching the DataType.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

import java.util.HashMap;

public abstract class AbstractMenuAdapter extends BaseAdapter {

	private static final String TAG = "AbstractMenuAdapter";

	/**
	 * Coarse cell kinds derived from ClipMeta.ColumnType by getTypeByMeta; they select click
	 * action, layout, built-in drawable and background color.
	 */
	private enum DataType {
		USER_FEED, MY_LIKED, DISCUSS, CHATTING, POSTNEW, USER_DEFINE,
	}

	private final Context context;
	private final LayoutInflater inflater;
	protected final Resources res;
	
	private final ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Layout used for built-in items, and for every item whose show type is 1.
	 */
	private final static int systemShowTypeResId = R.layout.nav_grid_item_sp;
	private final static int userShowTypeResId = R.layout.nav_grid_item;
	
	private final IMenuAction menuAction;

	
	/**
	 * getItemSizeV3 is called from this constructor, so a subclass override runs before the
	 * subclass's own field initializers and constructor body.
	 */
	protected AbstractMenuAdapter(Context context, IMenuAction menuAction, ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;
		this.res = context.getResources();
		this.menuAction = menuAction;

		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
				.getApplicationContext();
		if (null == zhiyueApplication) {
			Log.e(TAG, "null == zhiyueApplication");
		} else {
			// Height is the user frame height from the system manager, not the raw display height;
			// if the application is null both sizes stay 0, 0 > 0 is false, and the portrait
			// branch gets (0, 0).
			screenHeight = zhiyueApplication.getSystemManager()
					.getUserFrameHeight();
			screenWidth = zhiyueApplication.getDisplayMetrics().widthPixels;
		}

		// For example, 1280 wide by 720 high takes the width-based size; 720 by 1280 defers to the
		// subclass.
		if (screenWidth > screenHeight) {
			// 横屏
			itemSize = getItemSizeByWidth(screenWidth);
		} else {
			// 竖屏
			itemSize = getItemSizeV3(screenWidth, screenHeight);
		}

		this.imageFetcher = imageFetcher;
	}

	protected abstract int getItemSizeV3(int screenWidth, int screenHeight);

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: any old cell only has its image bitmaps recycled, and a new
		// cell is always inflated and filled.
		final ClipMeta clipMeta = getClipMeta(position);

		final DataType dataType = getTypeByMeta(clipMeta);

		// 回收旧View中的Bitmap，每次都创建新的View
		if (convertView != null) {
			ImageWorker.recycleImageViewChilds(convertView);
		}
		convertView = createView(clipMeta);
		setView(convertView, clipMeta);
		// dataType and clipMeta are final locals captured by the listener, so each cell dispatches
		// for the meta it was built from.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (dataType) {
				case USER_FEED:
					menuAction.gotoUserFeed(v);
					break;
				case MY_LIKED:
					menuAction.gotoMyLike(v);
					break;
				case DISCUSS:
					menuAction.gotoContriblist(v);
					break;
				case CHATTING:
					ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
							.getApplicationContext();
					if (null == zhiyueApplication) {
						Log.e(TAG, "null == application");
					} else {
						// The clip name is stored on the application before gotoChatting is
						// called.
						zhiyueApplication.setChattingTitle(clipMeta.getName());
					}
					menuAction.gotoChatting(v);
					break;
				case POSTNEW:
					menuAction.gotoTougao(v);
					break;
				case USER_DEFINE:
					menuAction.gotoClip(v);
					break;
				}
			}
		});

		ImageWorker.hasRecycledImageViewChilds(convertView);

		return convertView;
	}

	abstract protected ClipMeta getClipMeta(int position);

	/**
	 * Static mapping: feed, user, contrib, dialog and post get their own kinds; every other column
	 * type becomes USER_DEFINE. A null column type throws NullPointerException from the enum
	 * switch.
	 */
	static private DataType getTypeByMeta(ClipMeta clipMeta) {
		ClipMeta.ColumnType columnType = clipMeta.getColumnType();
		DataType retType;
		switch (columnType) {
		case feed:
			retType = DataType.USER_FEED;
			break;
		case user:
			retType = DataType.MY_LIKED;
			break;
		case contrib:
			retType = DataType.DISCUSS;
			break;
		case dialog:
			retType = DataType.CHATTING;
			break;
		case post:
			retType = DataType.POSTNEW;
			break;
		default:
			retType = DataType.USER_DEFINE;
		}
		return retType;
	}

	/**
	 * Stored as the cell's tag by createView; every set* method reads it back with getTag, so
	 * createView must run before setView.
	 */
	public class ViewHolder {
		public TextView clipNameView;
		public TextView clipDescView;
		public ImageView img;
		public View root;
		public View textRoot;
		public ClipMeta clipMeta;
		public DataType dataType;
	}

	private View createView(ClipMeta clipMeta) {
		ViewHolder holder = new ViewHolder();
		holder.dataType = getTypeByMeta(clipMeta);

		int resId = getResId(holder.dataType, clipMeta.getShowType());

		// Inflated with no parent, so the root's layout params come from setView rather than from
		// the grid.
		View convertView = inflater.inflate(resId, null);
		if (null == convertView) {
			Log.e(TAG, "null == view");
		} else {
			holder.img = (ImageView) convertView
					.findViewById(R.id.nav_grid_item_img);
			holder.clipNameView = (TextView) convertView
					.findViewById(R.id.nav_grid_clip_name);
			holder.clipDescView = (TextView) convertView
					.findViewById(R.id.nav_grid_clip_desc);
			holder.root = convertView.findViewById(R.id.nav_grid_item);
			holder.textRoot = convertView.findViewById(R.id.nav_text_root);
			holder.clipMeta = clipMeta;
			convertView.setTag(holder);
		}
		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();

		// Each chatting cell registers a badge refresher with the application while the cell is
		// shown. Cells are recreated on every getView, and a discarded one is unregistered.
		if (holder.dataType == DataType.CHATTING) {
			if (null == application) {
				Log.e(TAG, "null == application");
			} else {
				application.addBadgeUpdateRefreshable(
						initBadgeRefresher(holder),
						BadgeRequestFactory.Type.chat, convertView);
			}
		}
		return convertView;
	}
	
	/**
	 * Show type 0 and any unknown value choose by kind (user layout only for USER_DEFINE); 1
	 * always gives the system layout; 2 and 3 always give the user layout.
	 */
	private int getResId(DataType dataType, int showType) {
		switch (showType) {
			case 0:
				return getResId0(dataType);
			case 1:
				return getResId1(dataType);
			case 2:
				return getResId2(dataType);
			case 3:
				return getResId3(dataType);
			default:
				return getResId0(dataType);
		}
	}
	
	private int getResId0(DataType dataType) {
		return ((dataType == DataType.USER_DEFINE) ? userShowTypeResId : systemShowTypeResId);
	}
	
	private int getResId1(DataType dataType) {
		return systemShowTypeResId;
	}
	
	private int getResId2(DataType dataType) {
		return userShowTypeResId;
	}
	
	private int getResId3(DataType dataType) {
		return userShowTypeResId;
	}

	/**
	 * The badge is attached to the image's parent, starts at number 0, is styled with white
	 * background and the discuss color for text, and is hidden until the returned refresher
	 * changes it.
	 */
	private BadgeRefresher initBadgeRefresher(ViewHolder holder) {
		BadgeView badge = ViewUtils.makeBadge(context,
				(View) holder.img.getParent(),
				ViewUtils.badgeNumberBuilder(0), 0);
		badge.setBadgeBackgroundColor(Color.WHITE);
		badge.setTextColor(Color.parseColor(res
				.getString(R.color.nav_grid_item_discuss)));
		badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.font_size_small));
		badge.setPadding(
				res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_x),
				res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_y),
				res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_x),
				res.getDimensionPixelSize(R.dimen.nav_grid_badge_padding_y));
		badge.setBadgeMargin(
				res.getDimensionPixelSize(R.dimen.nav_grid_badge_margin),
				res.getDimensionPixelSize(R.dimen.nav_grid_badge_margin));

		badge.hide();

		return new BadgeRefresher(badge);
	}

	/**
	 * Order matters only in that text, picture and background all rely on the holder tag; sizing
	 * comes last. With no params the cell gets a square itemSize by itemSize; with existing params
	 * only the height is forced.
	 */
	private void setView(View convertView, ClipMeta clipMeta) {
		setText(convertView, clipMeta);
		setPictrue(convertView, clipMeta);
		setBg(convertView, clipMeta);
		if (null == convertView.getLayoutParams()) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize,
					itemSize));
		} else {
			convertView.getLayoutParams().height = itemSize;
		}
	}

	private void setText(View convertView, ClipMeta clipMeta) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.clipNameView.setText(clipMeta.getName());
		// The description view may be absent from a layout, and a blank description clears any
		// text.
		if (holder.clipDescView != null) {
			if (StringUtils.isNotBlank(clipMeta.getDesc())) {
				holder.clipDescView.setText(clipMeta.getDesc());
			} else {
				holder.clipDescView.setText("");
			}
		}
		
		// Show type 1 shrinks text, 2 hides the whole text block, 3 hides only the description,
		// and 0 or unknown shrinks text only for built-in items.
		switch(clipMeta.getShowType()) {
			case 1:
				resizeTextViewInSPGrid(holder.clipNameView, holder.clipDescView);
				break;
			case 2:
				holder.textRoot.setVisibility(View.GONE);
				break;
			case 3:
				if (holder.clipDescView != null) holder.clipDescView.setVisibility(View.GONE);
				break;
			
			default:
				if (holder.dataType != DataType.USER_DEFINE) {
					resizeTextViewInSPGrid(holder.clipNameView,
							holder.clipDescView);
				}	
		}
	}

	/**
	 * Show type 1 loads the icon without resizing, 2 and 3 load the image into a square, and 0 or
	 * unknown loads the image for user items or a bundled drawable for built-in ones.
	 */
	private void setPictrue(View convertView, ClipMeta clipMeta) {
		switch(clipMeta.getShowType()) {
			case 1:
				setPictrue1(convertView, clipMeta);
				break;
			case 2:
				setPictrue2(convertView, clipMeta);
				break;
			case 3:
				setPictrue3(convertView, clipMeta);
				break;
			default:
				setPictrue0(convertView, clipMeta);
		}
	}

	/**
	 * Only show types 0 and 1 change the background; 2, 3 and unknown values keep whatever the
	 * layout defines.
	 */
	private void setBg(View convertView, ClipMeta clipMeta) {
		switch(clipMeta.getShowType()) {
			case 0:
				setBg0(convertView, clipMeta);
				break;
			case 1:
				setUserDefineBg(convertView, clipMeta);
		}
	}
	
	private void setBg0(View convertView, ClipMeta clipMeta) {
		ViewHolder holder = (ViewHolder)convertView.getTag();
		if (holder.dataType != DataType.USER_DEFINE) {
			setSystemDefaultBg(convertView, clipMeta);
		}
	}
	
	// 以下是系统定义项
	private void setSystemDefaultBg(View convertView, ClipMeta clipMeta) {
		ViewHolder holder = (ViewHolder)convertView.getTag();
		switch (holder.dataType) {
		case USER_FEED:
			holder.root.setBackgroundResource(R.color.nav_grid_item_home);
			break;
		case MY_LIKED:
			holder.root.setBackgroundResource(R.color.nav_grid_item_like);
			break;
		case DISCUSS:
			holder.root.setBackgroundResource(R.color.nav_grid_item_discuss);
			break;
		case CHATTING:
			holder.root.setBackgroundResource(R.color.nav_grid_item_chatting);
			break;
		case POSTNEW:
			holder.root.setBackgroundResource(R.color.nav_grid_item_postnew);
			break;
		}
	}

	// 以下是用户定义项
	private void setUserDefineBg(View convertView, ClipMeta clipMeta) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// A blank bg leaves the layout background in place.
		if (StringUtils.isNotBlank(clipMeta.getBg())) {
			ColorDrawable background = getColorDrawable(clipMeta.getBg());
			holder.root.setBackgroundDrawable(background);
		}
	}

	private void setPictrue3(View convertView, ClipMeta clipMeta) {
		setUserDefinePictrue(convertView, clipMeta.getImage(), true);
	}
	
	private void setPictrue2(View convertView, ClipMeta clipMeta) {
		setUserDefinePictrue(convertView, clipMeta.getImage(), true);
	}
	
	private void setPictrue1(View convertView, ClipMeta clipMeta) {
		setUserDefinePictrue(convertView, clipMeta.getIcon(), false);
	}
	
	private void setPictrue0(View convertView, ClipMeta clipMeta) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder.dataType == DataType.USER_DEFINE) {
			setUserDefinePictrue(convertView, ((holder.dataType == DataType.USER_DEFINE)?clipMeta.getImage():clipMeta.getIcon()), true);
		} else {
			setSystemDefaultPictrue(convertView);
		}
	}
	
	/**
	 * A blank URL leaves the image view as inflated; when block is true the image view is forced
	 * to itemSize on both sides, so it fills the square cell.
	 */
	private void setUserDefinePictrue(View convertView, String itemImg, boolean block) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (StringUtils.isNotBlank(itemImg)) {
			imageFetcher.loadImage(itemImg, itemSize, itemSize, holder.img);
		}
		if (block) {
			holder.img.getLayoutParams().width = itemSize;
			holder.img.getLayoutParams().height = itemSize;
		}
	}
	
	
	private void setSystemDefaultPictrue(View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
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

	private void resizeTextViewInSPGrid(TextView main, TextView desc) {
		// 已调整过的View不再重复调整
		if (main.getTag() != null
				&& main.getTag().equals("checked")) {
			return;
		}
		main.setTag("checked");

		// The two text lines together may use 40% of the cell height; for itemSize 300 that is 120
		// px.
		int cHeight = (int) (itemSize * 0.4F);

		CharSequence tMain = main.getText(), tDesc = desc.getText();
		if (null == tMain || null == tDesc) {
			Log.e(TAG, "null == main || null == desc");
		} else {
			int tMainHeight = SystemManagers.getTextHeight(tMain.toString(),
					main.getTextSize(),
					res.getColor(R.color.font_white));
			int tDescHeight = SystemManagers.getTextHeight(tDesc.toString(),
					desc.getTextSize(),
					res.getColor(R.color.font_white));
			// Example: measured heights 50 and 100 sum to 150 > 120, so ratio is 0.8 and both text
			// sizes are multiplied by 0.8; text that already fits is left unchanged.
			if ((tMainHeight + tDescHeight) > cHeight) {
				float ratio = (float) cHeight / (tMainHeight + tDescHeight);
				Log.d(TAG, "ratio:" + ratio);
				main.setTextSize(TypedValue.COMPLEX_UNIT_PX, main.getTextSize() * ratio);
				desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, desc.getTextSize() * ratio);
			}
			main.setTag("checked");
		}
	}

	/**
	 * Set only in the constructor and read there to pick the sizing formula.
	 */
	private int screenHeight, screenWidth;

	/**
	 * Final and computed once, so every cell and image load uses the size chosen for the screen at
	 * construction time.
	 */
	protected final int itemSize;

	protected static final int COLUMN_NUM = 2;

	protected static final int ROW_NUM = 3;

	/**
	 * Two side paddings and one gap between the two columns are removed, then the rest is split in
	 * two; with sw 1280, padding 20 and spacing 10 this gives (1280 - 40 - 10) / 2 = 615.
	 */
	private int getItemSizeByWidth(int sw) {
		float itemSizeFromWidth = (sw - 2
				* res.getDimensionPixelSize(R.dimen.nav_grid_padding_x) - 1
				* res.getDimensionPixelSize(R.dimen.nav_grid_spacing_x))
				/ (float) COLUMN_NUM;
		return (int) itemSizeFromWidth;
	}

	/**
	 * Static cache keyed by the raw bg string and shared by every adapter instance; the same
	 * ColorDrawable object is handed to every cell with that bg.
	 */
	private static final HashMap<String, ColorDrawable> COLORS = new HashMap<String, ColorDrawable>();

	// 按颜色字符串缓存ColorDrawable
	private static synchronized ColorDrawable getColorDrawable(String bg) {
		ColorDrawable ret = COLORS.get(bg);
		if (ret == null) {
			// The "#cc" prefix adds an alpha of 0xCC, so bg must be six hex digits such as
			// "3366ff" giving "#cc3366ff"; anything else makes Color.parseColor throw
			// IllegalArgumentException, and nothing is cached.
			String alphaColor = "#cc" + bg;
			ret = new ColorDrawable(Color.parseColor(alphaColor));
			COLORS.put(bg, ret);
		}
		return ret;
	}

}
