/*
 * Binds one ContribItem into a recycled community row and handles the row's four taps. bind runs
 * again whenever the row is reused, so it resets every view it touches, and the taps read the
 * current contribItem field rather than the item present when the row was built. Like calls the
 * model on a background thread and then refreshes the whole adapter. Comment goes through
 * VenderLoader's anonymous check and share through ShareAction. Image and notice-text taps are
 * passed to listeners the screen set on the adapter.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams.ArticleShareStat;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.util.ArrayList;

/**
 * One row of the community list: title, text, image and the like, comment and share buttons of a
 * ContribItem.
 */
public class CommunityItemView {

	/**
	 * What every row needs from its screen.
	 */
	public static class Context {
		final AudioPlayMap players;
		final Activity activity;
		final ZhiyueModel zhiyueModel;
		final ZhiyueScopedImageFetcher imageFetcher;
		final DisplayMetrics metrics;
		/**
		 * Later cast to ZhiyueApplication for isNav and the share state, so it must be that class.
		 */
		final android.content.Context applicationContext;
		final ArticleContentTransform transform;

		public Context(AudioPlayMap players, Activity activity, ZhiyueModel zhiyueModel,
				ZhiyueScopedImageFetcher imageFetcher, DisplayMetrics metrics,
				android.content.Context applicationContext, ArticleContentTransform transform) {
			this.players = players;
			this.activity = activity;
			this.zhiyueModel = zhiyueModel;
			this.imageFetcher = imageFetcher;
			this.metrics = metrics;
			this.applicationContext = applicationContext;
			this.transform = transform;
		}

		public AudioPlayMap getPlayers() {
			return players;
		}

		public android.content.Context getApplicationContext() {
			return applicationContext;
		}
	}

	/**
	 * The tag of a row's image view: the item and the image size to open it with.
	 */
	public static class ImageViewTag {
		/**
		 * These are the full display size, twice what the row shows, so whoever handles the image
		 * tap can open it at that size.
		 */
		final ContribItem contribItem;
		final int imgWidth;
		final int imgHeight;

		ImageViewTag(ContribItem contribItem, int imgWidth, int imgHeight) {
			this.contribItem = contribItem;
			this.imgWidth = imgWidth;
			this.imgHeight = imgHeight;
		}
	}

	/**
	 * Called only from like: onNotBind for an anonymous user, and likeOnBind or cancelLikeOnBind
	 * after the model call succeeded, matching the direction of the toggle.
	 */
	public interface LikeOnNotBindedListener {
		/**
		 * An anonymous user tapped like.
		 */
		void onNotBind(ContribItem contribItem);

		void likeOnBind();

		void cancelLikeOnBind();
	}

	final Context context;
	final CommunityAdapter adapter;
	final TextView title;
	final TextView text;
	final ImageView image;
	final TextView like;
	final TextView comment;
	final TextView share;
	/**
	 * This is the item of the last bind, and null until bind runs. The tap handlers read it when
	 * tapped, so a recycled row acts on the item it shows.
	 */
	ContribItem contribItem;

	CommunityItemView(View root, Context context, CommunityAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
		title = (TextView) root.findViewById(R.id.community_item_title);
		text = (TextView) root.findViewById(R.id.community_item_text);
		image = (ImageView) root.findViewById(R.id.community_item_img);
		like = (TextView) root.findViewById(R.id.community_item_like);
		comment = (TextView) root.findViewById(R.id.community_item_comment);
		share = (TextView) root.findViewById(R.id.community_item_share);
		// Each listener is set once per row and looks up the adapter's field on every tap, so
		// changes to the adapter's listeners reach rows that already exist.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommunityItemView.this.adapter.imageOnClickListener != null) {
					CommunityItemView.this.adapter.imageOnClickListener.onClick(v);
				}
			}
		});
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				like(contribItem);
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommunityItemView.this.adapter.commentOnVenderCheckCallBack != null) {
					// CommunityActivity.REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG marks a login
					// started for a comment. The item showing at tap time is passed along with it.
					VenderLoader.checkAnonymous(CommunityItemView.this.context.zhiyueModel,
							ExcuteType.LOCAL_FIRST,
							CommunityActivity.REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG,
							CommunityItemView.this.adapter.commentOnVenderCheckCallBack,
							contribItem, isNav());
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(contribItem);
			}
		});
	}

	void bind(ContribItem contribItem) {
		this.contribItem = contribItem;
		title.setText(contribItem.getTitle());
		// A blank title is hidden, so rows without one take no space.
		title.setVisibility(StringUtils.isBlank(contribItem.getTitle()) ? View.GONE : View.VISIBLE);
		ArticleContent content = contribItem.getContent();
		// The text falls back to empty when there is no content, so a recycled row does not keep
		// the previous item's text.
		text.setText(content == null ? "" : context.transform.toRawText(content));
		// a notice opens its article from its text
		if (contribItem.getArticle() != null) {
			// The item rides in the view's tag, so the one shared listener can tell which row's
			// item was tapped.
			text.setTag(contribItem);
			text.setOnClickListener(adapter.noticeTextOnClickListener);
		} else {
			// Both are reset because a recycled row may have been clickable for a notice item.
			text.setOnClickListener(null);
			text.setClickable(false);
		}
		bindImage(contribItem, content);
		ContribStat stat = contribItem.getStat();
		// Counts default to 0 when the item has no stat. The liked or like string takes the count
		// as its format argument.
		like.setText(context.activity.getString(isLiked(contribItem) ? R.string.community_liked
				: R.string.community_like, stat == null ? 0 : stat.getLikeCount()));
		comment.setText(context.activity.getString(R.string.community_comment,
				stat == null ? 0 : stat.getCommentCount()));
		// Share is hidden only when the app's share state is ALL_CLOSE.
		share.setVisibility(((ZhiyueApplication) context.applicationContext).articleShareStat() == ArticleShareStat.ALL_CLOSE ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * The list shows the image at half the size it is opened with, which is its own size at most
	 * the screen width.
	 */
	private void bindImage(ContribItem contribItem, ArticleContent content) {
		// A blank image id hides the image and clears its tag, so no stale ImageViewTag stays on a
		// recycled row.
		String imageId = content == null ? null : content.getImageId();
		if (StringUtils.isBlank(imageId)) {
			image.setVisibility(View.GONE);
			image.setTag(null);
			return;
		}
		ImageInfo info = content.getImages() == null ? null : content.getImages().get(imageId);
		int width = context.metrics.widthPixels;
		int height = width;
		// The width is capped at the screen and the height kept in proportion. A 2000x1000 image
		// on a 1080-wide screen gives 1080x540, shown at 540x270. With no size info the box is a
		// screen-wide square. The math is integer, so the height rounds down.
		if (info != null && info.getWidth() > 0) {
			width = Math.min(info.getWidth(), width);
			height = info.getHeight() * width / info.getWidth();
		}
		image.setVisibility(View.VISIBLE);
		// Cleared before loading, so the previous item's picture does not show while the new one
		// loads.
		image.setImageDrawable(null);
		// The layout params are changed in place, and the fetcher is asked for the same half size.
		image.getLayoutParams().width = width / 2;
		image.getLayoutParams().height = height / 2;
		context.imageFetcher.loadImage(imageId, width / 2, height / 2, image);
		image.setTag(new ImageViewTag(contribItem, width, height));
	}

	private static boolean isLiked(ContribItem contribItem) {
		return contribItem.getUserStat() != null && contribItem.getUserStat().isLiked();
	}

	private boolean isNav() {
		return ((ZhiyueApplication) context.applicationContext).isNav();
	}

	private void like(final ContribItem item) {
		final LikeOnNotBindedListener listener = adapter.likeOnNotBindedListener;
		// An anonymous user is handed to the listener, and nothing is sent to the model.
		if (context.zhiyueModel.isUserAnonymous()) {
			if (listener != null) {
				listener.onNotBind(item);
			}
			return;
		}
		// The like toggles, so a liked item is unliked. The button stays disabled until the call
		// returns, so a second tap cannot start a second request.
		final boolean toLike = !isLiked(item);
		like.setEnabled(false);
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					context.zhiyueModel.like(item.getId(), toLike);
					return null;
				} catch (Exception e) {
					// The exception is returned, not thrown, so onPostExecute on the UI thread can
					// show its message.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				like.setEnabled(true);
				if (e != null) {
					Notice.notifyFailed(context.activity, "操作失败：" + e.getMessage());
					return;
				}
				// the model has updated the item's counts and like state
				adapter.notifyDataSetChanged();
				if (listener != null) {
					if (toLike) {
						listener.likeOnBind();
					} else {
						listener.cancelLikeOnBind();
					}
				}
			}
		}.execute();
	}

	private void share(ContribItem item) {
		// At most one candidate, the content's image id, is passed with image index 0.
		ArrayList<String> images = new ArrayList<String>(1);
		ArticleContent content = item.getContent();
		if (content != null && StringUtils.isNotBlank(content.getImageId())) {
			images.add(content.getImageId());
		}
		ShareAction.share(context.activity, context.zhiyueModel, isNav(),
				new ShareInfo(item.getId(), item.getShareUrl(), 0, images),
				adapter.weiboNotBindOnShareCallback);
	}
}
