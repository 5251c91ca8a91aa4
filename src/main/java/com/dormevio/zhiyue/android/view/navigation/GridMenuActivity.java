/*
 * Grid-style home screen: a ViewPager of app-clip pages and a footer, each driven by a controller
 * that shares one MenuAction and one scoped image fetcher. onCreate wires these up, reads a
 * MainMeta to carry out any pending jump, loads app clips local-first when the model has none
 * cached, and schedules a delayed background check for changed clips. Login and VIP flows that
 * MenuAction starts come back through onActivityResult, keyed by the request codes below, which
 * resumes the interrupted action or refreshes the footer and pages. onDestroy recycles images and
 * cancels the clip loader.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.GridMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.GridMenuPapersController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;

import java.io.IOException;
import java.io.InputStream;

/**
 * MainActivity implementation
 * 
 */
public class GridMenuActivity extends FrameActivityBase implements
		IReLoadableMainActivity, ClipNavigator {
	private static final String TAG = "GridMenuActivity";
	/**
	 * Request codes handed to MenuAction and ChatVenderCheckCallback; onActivityResult tells the
	 * flows apart by them, so each value must stay distinct.
	 */
	protected static final int REQUEST_LOGIN_FOR_CHATTING = 1;
	protected static final int REQUEST_FOR_VIPCENTER_FLAG = 5;
	protected static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;
	protected static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
	protected static final int REQUEST_LOGIN_FOR_TOUGAO = 4;
	protected static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
	protected static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	ZhiyueApplication application;

	GridMenuFooterViewController menuFooterViewController;
	GridMenuPapersController menuPapersController;
	MenuAction menuAction;
	ZhiyueScopedImageFetcher scopedImageFetcher;
	Bitmap bgGroundBitMap;
	MainAttatchedEventController attatchedEventController;
	AppClipsLoader appClipsLoaderTask;

	ChatVenderCheckCallback chatVenderCheckCallback;
	// time of the last back press, for the press-twice-to-exit check
	long lastBackPressTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_grid);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Needs to run after setContentView because it looks up the background ImageView from that
		// layout.
		setBackGround();

		application = (ZhiyueApplication) getApplication();

		scopedImageFetcher = application.createScopedImageFetcher();

		// The request codes passed here are the ones onActivityResult later matches on.
		menuAction = new MenuAction(this, this, REQUEST_LOGIN_FOR_CHATTING,
				REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH,
				REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
				REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG);

		ViewPager gridPapers = (ViewPager) findViewById(R.id.nav_grid_pager);
		menuPapersController = new GridMenuPapersController(this,
				scopedImageFetcher, gridPapers, menuAction);
		// Keeps the footer's page indicator in step with the pager.
		menuPapersController.setOnPageChangeListener(new PageChangeListener());

		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		menuFooterViewController = new GridMenuFooterViewController(this,
				footer, application, menuAction, scopedImageFetcher);

		application.checkNewVersion(this);

		MainMeta metaData = MainActivityFactory.readMeta(this,
				savedInstanceState, application);

		chatVenderCheckCallback = new ChatVenderCheckCallback(this, REQUEST_LOGIN_FOR_CHAT_FLAG);
		// gotoArticle is a field initializer, so it is already set when handed over here.
		attatchedEventController = new MainAttatchedEventController(metaData,this,
				gotoArticle, this,chatVenderCheckCallback);
		// Acts on the MainMeta read above, which may come from savedInstanceState.
		attatchedEventController.tryJump();
		
		ClipMetaList appClips = application.getZhiyueModel().getAppClips();
		// Clips are only loaded here when the model has none cached; tryUpdateAppClips below runs
		// in both cases.
		if (appClips == null) {
			reloadAppClipsPage();
		}

		tryUpdateAppClips();
		
		if (application.isFirstTime()) {
			application.setUsed();
		}
	}

	private void reloadAppClipsPage() {
		// A previous loader is cancelled first so only one task's callback updates the pages.
		if (appClipsLoaderTask != null) {
			appClipsLoaderTask.cancel(true);
		}
		Log.d(TAG, "reloadAppClipsPage() " + ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		appClipsLoaderTask = new AppClipsLoader(
				application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, application.isNav());
		appClipsLoaderTask.setCallback(new AppClipsLoader.Callback() {
			@Override
			public void handle(Exception error, ClipMetaList appclips) {

				// On success the footer goes back to page 1 and the pages are rebuilt; when both
				// error and clips are null nothing happens.
				if (error == null && appclips != null) {
					menuFooterViewController.setAppClipsPage(1);
					menuPapersController.resetAppClips(appclips);
				} else if (error != null) {

					// Both error branches record the message with ZhiyueEventTrace; only the
					// notice shown to the user differs.
					if (error instanceof NetworkUnusableException) {
						ZhiyueEventTrace
								.startException(GridMenuActivity.this,
										"Menu getAppClips - "
												+ error.getMessage());
						Notice.notifyNetWorkUnusable(GridMenuActivity.this);
					} else {
						ZhiyueEventTrace
								.startException(GridMenuActivity.this,
										"Menu getAppClips - "
												+ error.getMessage());
						Notice.notifyGetAppclipsFailed(GridMenuActivity.this);
					}
				}
			}
		});
		appClipsLoaderTask.execute();
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The footer counts pages from 1, so pager position 0 is shown as page 1.
			menuFooterViewController.setCurrentPage(position + 1);
		}
	}
	
	/**
	 * Opens a separate main frame with main set to false instead of changing this screen's
	 * content.
	 */
	@Override
	public void reload(CardLink.ShowType showType, String title, IReLoadableMainActivity.DataType dataType, String clipId, boolean privated) {
		Log.d(TAG, "title = "+title);
		Log.d(TAG, "showType = "+showType);
		Log.d(TAG, "dataType = "+dataType);
		Log.d(TAG, "clipId = "+clipId);

		MainMeta metaData = new MainMeta();
		metaData.setTitle(title);
		metaData.setDataType(dataType);
		metaData.setShowType(showType);
		metaData.setClipId(clipId);
		metaData.setMain(false);
		metaData.setPrivated(privated);

		MainActivityFactory.startMainFrameNotOnlyPush(this, metaData);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The user-changed flag is consumed here: cleared after one refresh so later resumes skip
		// it.
		if (application.isUserChanged()) {
			updateIfUserChanged();
			application.clearUserChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double-back to exit for the top-level app only; a sub-app gets the default back
		// handling. A press at time t shows a notice and stores t; a second press within 2000 ms
		// exits, e.g. 1500 ms later, while a press at 2500 ms shows the notice again and restarts
		// the window. Because lastBackPressTime starts at 0, the first press always shows the
		// notice.
		if (!application.isSubApp() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Notice.notifyReadyToExit(this);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				application.finish(getActivity());
			}
			// Consumes the back event in both branches so the activity is not finished by the
			// default handler.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		ViewPager gridPapers = (ViewPager) findViewById(R.id.nav_grid_pager);
		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		// Image children of the pager and footer are recycled before the background bitmap, then
		// the loader is cancelled if it is still running.
		ImageWorker.recycleImageViewChilds(gridPapers);
		ImageWorker.recycleImageViewChilds(footer);

		if (this.bgGroundBitMap != null && !this.bgGroundBitMap.isRecycled()) {
			this.bgGroundBitMap.recycle();
		}

		if (appClipsLoaderTask != null && !appClipsLoaderTask.isCancelled()) {
			appClipsLoaderTask.cancel(true);
		}

		super.onDestroy();
	}


	private void setBackGround() {
		ImageView bgGround = (ImageView) findViewById(R.id.nav_grid_bg);
		
		InputStream is = null;
		// Any failure opening or decoding the asset is swallowed; the stream is still closed in
		// finally and the screen just goes without a background.
		try {
			is = getAssets().open("raw/nav_grid_bg.png");
			this.bgGroundBitMap = ImageResizer.decodeStream(is);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		
		if (this.bgGroundBitMap != null) {
			bgGround.setImageBitmap(this.bgGroundBitMap);
		} else {
			Log.d(TAG, "load bgground failed");
		}
	}

	
	private void tryUpdateAppClips() {
		// Only runs when application startup did not succeed; it waits 1000 ms, then asks the
		// model in the background whether the app clips changed.
		if (!application.isAppStartupSuccess()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							Log.d(TAG, "tryUpdateAppClips");
							return application.getZhiyueModel()
									.checkAndUpdateAppClips(application.isNav());
						}

						@Override
						protected void onPostExecute(Boolean result) {
							// A true result means the model reports changed clips; the pages are
							// rebuilt from the model and the footer returns to page 1, unless the
							// model has no clips.
							if (result) {
								Log.d(TAG, "appclips changed");
								ClipMetaList clips = application
										.getZhiyueModel().getAppClips();
								if (clips != null) {
									Log.d(TAG, "appclips refresh");
									menuPapersController.resetAppClips(clips);
									menuFooterViewController.setAppClipsPage(1);
								}
							} else {
								Log.d(TAG, "appclips not changed");
							}
						}
					}.execute();
				}
			}, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes each finished login or VIP flow by its request code; the first three hand the
		// result to the activity that owns that binding flow, together with menuAction.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
			ChattingActivity.onBindSnsActivityResult(this, resultCode,
					this.menuAction);
		} else if (requestCode == REQUEST_LOGIN_FOR_PUBLISH) {
			PublishActivity.onBindSnsActivityResult(this, resultCode,
					this.menuAction);
		} else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO) {
			TougaoActivity.onBindSnsActivityResult(this, resultCode,
					this.menuAction);
		} else if (requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG) {
			// For the remaining codes a resultCode of 1 is the only value that triggers follow-up
			// work; any other result is ignored.
			if (resultCode == 1) {
				this.chatVenderCheckCallback.onNotAnonymous(null);
			}
		} else if (requestCode == REQUEST_FOR_VIPCENTER_FLAG) {
			if (resultCode == 1) {
				updateIfUserChanged();
			}
		} else if (requestCode == REQUEST_LOGIN_FOR_GOTOCLIP_FLAG) {
			if (resultCode == 1) {
				this.menuAction.gotoLoginClip();
			}
		} else if (requestCode == REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG) {
			if (resultCode == 1) {
				User user = application.getZhiyueModel().getUser();
				// After a VIP login the clip is only opened if the current user actually is a VIP.
				if (user != null && user.isVip()) {
					this.menuAction.gotoLoginClip();
				}
			}
		}
	}

	private void updateIfUserChanged() {
		User user = application.getZhiyueModel().getUser();
		// Footer user info is refreshed only when a user exists, but the footer page and the clip
		// pages are reset every time with whatever clips the model holds.
		if (user != null) {
			menuFooterViewController.setUserInfo();
		}
		ClipMetaList appclips = application.getZhiyueModel().getAppClips();
		menuFooterViewController.setAppClipsPage(1);
		menuPapersController.resetAppClips(appclips);
	}

	@Override
	public void gotoClip(long clipId) {
		ClipMetaList appclips = application.getZhiyueModel().getAppClips();
		// With no cached clip list, MenuAction gets a null clip.
		menuAction.gotoClip(appclips == null ? null : appclips.getClip(clipId));
	}

	ArticleActivityFrame.GotoArticle gotoArticle = new ArticleActivityFrame.GotoArticle() {
		@Override
		public void gotoArticle(CardMetaAtom cardMeta) {
			boolean exclusive = false;
			// An article counts as exclusive only when its href is exactly 1.
			if (cardMeta.getArticle().getHref() == 1) {
				exclusive = true;
			}
			CardLink.ShowType showType = application.getDefaultShowType();
			// The clip's template picks the show type, falling back to the application default
			// through getType's second argument.
			if (cardMeta.getClip() != null) {
				showType = CardLink.ShowType.getType(cardMeta.getClip()
						.getMeta().getTemplate(), showType);
			}
			// Sharing is on for any nonzero value, but comment and like need exactly 1; e.g. share
			// 2 gives true while cmtAble 2 gives false.
			boolean share = cardMeta.getArticle().getShare() != 0;
			boolean comment = cardMeta.getArticle().getCmtAble() == 1;
			boolean like = cardMeta.getArticle().getLikeAble() == 1;
			int action = cardMeta.getArticle().getAction();
			ArticleActivityFactory.start(GridMenuActivity.this, "", cardMeta, like, share,
					exclusive, comment,action);
		}
	};
}
