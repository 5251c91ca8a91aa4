/*
 * Builds, in onCreate, the model, settings and helpers that every screen reaches through this
 * object. It also keeps shared state: the first-run flag, a last update time per name, the
 * user-changed and startup-success flags, and the chat title. Badge counts come in as
 * BadgeRequestFactory.ACTION broadcasts. The receiver registered in onCreate finds the
 * refreshables listed under the intent's type and passes each one the count.
 * startNewMessageChecker starts the message checker and a chat count task on a CycleScheduler,
 * which sends its counts as those same broadcasts. finish stops the checkers and the draft
 * uploads, then exits all screens.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.PostNewV2Activity;
import com.dormevio.zhiyue.android.view.activity.PostNewV3Activity;
import com.dormevio.zhiyue.android.view.activity.chatting.CycleScheduler;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Holds the model and the app-wide state: settings from config.xml, first-run and last-update
 * times, the user-changed flag, the background message checkers and the badge receivers.
 */
public class ZhiyueApplication extends Application {

	private static final String TAG = "ZhiyueApplication";
	/**
	 * Key in the "app" preferences; when it is absent, isFirstTime defaults to true.
	 */
	private static final String FIRST_TIME = "first_time";
	/**
	 * Seconds between two chat count requests.
	 */
	private static final int CHAT_CHECK_SECONDS = 30;

	private ZhiyueModel zhiyueModel;
	private SystemManagers systemManagers;
	private UserSettings userSettings;
	private HtmlParserImpl htmlParserImpl;
	private ArticleContentTransform articleContentTransform;
	/**
	 * The "app" file holds only the first-run flag here.
	 */
	private SharedPreferences preferences;
	/**
	 * Maps a clip or list name to a long time, one entry per name.
	 */
	private SharedPreferences lastUpdateTimes;

	/**
	 * Kept in memory only, so a new process starts with false; only clearUserChanged resets it.
	 */
	private boolean userChanged = false;
	/**
	 * Set by onAppStartupSuccess and never reset in this class.
	 */
	private boolean appStartupSuccess = false;
	private String chattingTitle;
	/**
	 * Null means not running; the start and stop methods use null as that test.
	 */
	private NewMessageChecker newMessageChecker;
	/**
	 * Null means not running; stopChattingMessageReciver cancels it and sets it back to null.
	 */
	private CycleScheduler chattingScheduler;

	/**
	 * Lists are created on first registration per type and are plain ArrayLists with no locking.
	 */
	private final Map<BadgeRequestFactory.Type, List<BadgeRefreshable>> badgeRefreshables = new EnumMap<BadgeRequestFactory.Type, List<BadgeRefreshable>>(
			BadgeRequestFactory.Type.class);

	private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Enum.valueOf throws when the type extra is missing or names no constant, so every
			// sender must put a valid type name.
			List<BadgeRefreshable> refreshables = badgeRefreshables
					.get(BadgeRequestFactory.Type.valueOf(intent
							.getStringExtra(BadgeRequestFactory.EXTRA_TYPE)));
			if (refreshables != null) {
				// An intent without the count extra refreshes with 0.
				int count = intent.getIntExtra(BadgeRequestFactory.EXTRA_COUNT, 0);
				for (BadgeRefreshable refreshable : refreshables) {
					refreshable.refresh(count);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before the model, because getDisplayMetrics, used on the next line for the
		// width, delegates to it.
		systemManagers = new SystemManagers(this);
		zhiyueModel = new ZhiyueModel(this, getString(R.string.api_base),
				getDisplayMetrics().widthPixels);
		userSettings = new UserSettings(this);
		htmlParserImpl = new HtmlParserImpl();
		articleContentTransform = new ArticleContentTransform();
		preferences = getSharedPreferences("app", MODE_PRIVATE);
		lastUpdateTimes = getSharedPreferences("last_update_times", MODE_PRIVATE);
		IntentFilter filter = new IntentFilter(BadgeRequestFactory.ACTION);
		// From API 33 the not-exported flag is passed, so other apps can't deliver this action;
		// older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(badgeReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(badgeReceiver, filter);
		}
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public SystemManagers getSystemManager() {
		return systemManagers;
	}

	/**
	 * Usable only after onCreate has set systemManagers.
	 */
	public DisplayMetrics getDisplayMetrics() {
		return systemManagers.getDisplayMetrics();
	}

	public HtmlParserImpl getHtmlParserImpl() {
		return htmlParserImpl;
	}

	public ArticleContentTransform getArticleContentTransform() {
		return articleContentTransform;
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return new ZhiyueScopedImageFetcher(this);
	}

	public String getAppChName() {
		return getString(R.string.app_name);
	}

	/**
	 * Read from resources on each call; nothing is cached.
	 */
	public boolean isNav() {
		return getResources().getBoolean(R.bool.is_nav);
	}

	public boolean isVipSystem() {
		return getResources().getBoolean(R.bool.is_vip_system);
	}

	public boolean isSubApp() {
		return getResources().getBoolean(R.bool.is_sub_app);
	}

	public boolean needCover() {
		return getResources().getBoolean(R.bool.need_cover);
	}

	public AppParams.ArticleShareStat articleShareStat() {
		// The resource string must exactly match a constant name, for example "ALL_OPEN", or
		// valueOf throws.
		return AppParams.ArticleShareStat.valueOf(getString(R.string.article_share_stat));
	}

	public CardLink.ShowType getDefaultShowType() {
		return CardLink.ShowType.valueOf(getString(R.string.default_show_type));
	}

	public Class<?> getPostNewActivity() {
		// Only the value 2 picks V2; any other value, such as 1 or 3, picks V3.
		return getResources().getInteger(R.integer.post_new_version) == 2 ? PostNewV2Activity.class
				: PostNewV3Activity.class;
	}

	/**
	 * The screen size as URL parameters for login and logout.
	 */
	public String appStartupArgs() {
		DisplayMetrics metrics = getDisplayMetrics();
		// For example, a 1080 by 1920 screen gives "width=1080&height=1920".
		return "width=" + metrics.widthPixels + "&height=" + metrics.heightPixels;
	}

	public boolean isVip() {
		// False while no user is loaded.
		return zhiyueModel.getUser() != null && zhiyueModel.getUser().isVip();
	}

	public boolean isFirstTime() {
		// True until setUsed runs; apply writes the change to disk asynchronously.
		return preferences.getBoolean(FIRST_TIME, true);
	}

	public void setUsed() {
		preferences.edit().putBoolean(FIRST_TIME, false).apply();
	}

	/**
	 * The stored last update time of a clip or list, 0 when it never updated.
	 */
	public LastUpdateTime grabClipLastUpdateTime(String name) {
		// The name is both the preferences key and the returned object's name.
		return new LastUpdateTime(name, lastUpdateTimes.getLong(name, 0L));
	}

	public void restoreLastUpdateTimes(LastUpdateTime lastUpdateTime) {
		// Overwrites any time already stored under that name.
		lastUpdateTimes.edit().putLong(lastUpdateTime.getName(), lastUpdateTime.getTime()).apply();
	}

	public void onUserChanged() {
		userChanged = true;
	}

	public boolean isUserChanged() {
		return userChanged;
	}

	public void clearUserChanged() {
		userChanged = false;
	}

	/**
	 * Called by Login (and VipLogout) when the server answered with an AppStartup.
	 */
	public void onAppStartupSuccess() {
		appStartupSuccess = true;
	}

	public boolean isAppStartupSuccess() {
		return appStartupSuccess;
	}

	public String getChattingTitle() {
		return chattingTitle;
	}

	public void setChattingTitle(String chattingTitle) {
		this.chattingTitle = chattingTitle;
	}

	/**
	 * Registered refreshables get every badge update of their type, sent by
	 * BadgeRequestFactory.sendBadgeUpdateIntent.
	 */
	public void addBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type) {
		List<BadgeRefreshable> refreshables = badgeRefreshables.get(type);
		if (refreshables == null) {
			refreshables = new ArrayList<BadgeRefreshable>();
			badgeRefreshables.put(type, refreshables);
		}
		// There is no duplicate check: a refreshable added twice is refreshed twice per broadcast.
		refreshables.add(refreshable);
	}

	/**
	 * Registers the refreshable only while the view is attached to a window, so that a view that
	 * is thrown away gets no more updates and is not held.
	 */
	public void addBadgeUpdateRefreshable(final BadgeRefreshable refreshable,
			final BadgeRequestFactory.Type type, View view) {
		// The listener fires only on later attach events, so a view that is already attached is
		// not registered until it attaches again. Each call adds another listener.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				addBadgeUpdateRefreshable(refreshable, type);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// The list exists because the matching attach created it; remove takes out one
				// occurrence.
				badgeRefreshables.get(type).remove(refreshable);
			}
		});
	}

	/**
	 * Starts the message count checker and the chat count checker unless they already run.
	 */
	public void startNewMessageChecker() {
		// checkCycle runs once, when the checker is created; later calls keep the running one.
		if (newMessageChecker == null) {
			newMessageChecker = new NewMessageChecker(this, zhiyueModel);
			newMessageChecker.checkCycle();
		}
		// Tested separately, so after stopNewMessageChecker alone the chat task keeps running, and
		// a restart does not start a second one.
		if (chattingScheduler == null) {
			startChattingMessageReciver();
		}
	}

	public void stopNewMessageChecker() {
		if (newMessageChecker != null) {
			newMessageChecker.stop();
			newMessageChecker = null;
		}
	}

	private void startChattingMessageReciver() {
		// A fresh scheduler on each start. The task holds this local so it can test its own cancel
		// flag after the field is cleared.
		final CycleScheduler scheduler = new CycleScheduler(true);
		scheduler.schedule(new CycleScheduler.Runnable() {
			@Override
			public void run(Object context) {
				// With no user or an anonymous one, no request is sent, but the wait below still
				// runs.
				if (!zhiyueModel.isUserAnonymous()) {
					try {
						// The count goes out as a broadcast that badgeReceiver passes to the chat
						// refreshables.
						BadgeRequestFactory.sendBadgeUpdateIntent(ZhiyueApplication.this,
								zhiyueModel.getChatCount(), BadgeRequestFactory.Type.chat);
					} catch (HttpException e) {
						// Failures are only logged; the wait still follows.
						Log.e(TAG, e);
					} catch (DataParserException e) {
						Log.e(TAG, e);
					}
				}
				// waits in one-second steps so a cancel ends the wait early
				for (int i = 0; i < CHAT_CHECK_SECONDS && !scheduler.isCanceled(); i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt ends this run at once and skips the rest of the wait.
						return;
					}
				}
			}
		}, 0L, null);
		// Assigned after schedule returns; stopChattingMessageReciver cancels through this field.
		chattingScheduler = scheduler;
	}

	public void stopChattingMessageReciver() {
		if (chattingScheduler != null) {
			// The task's wait loop sees the cancel within about one second.
			chattingScheduler.cancel();
			chattingScheduler = null;
		}
	}

	/**
	 * Asks the server for the newest version; when it is newer than this one, a dialog offers to
	 * open its url.
	 */
	public void checkNewVersion(final Activity activity) {
		new AsyncTask<Void, Void, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				try {
					// Runs on a worker thread; onPostExecute then runs on the main thread.
					return zhiyueModel.getVersion();
				} catch (Exception e) {
					// Any failure gives null, which onPostExecute treats as no update.
					Log.e(TAG, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Map<String, Object> version) {
				// No dialog when there is no answer, the activity is finishing, the code is not a
				// number, there is no url, or the version is not newer. For example, server 13
				// against installed 12 shows the dialog, and 12 against 12 does not.
				if (version == null || activity.isFinishing()
						|| !(version.get("versionCode") instanceof Number)
						|| version.get("url") == null
						|| ((Number) version.get("versionCode")).intValue() <= versionCode()) {
					return;
				}
				// toString lets the url arrive as any JSON value.
				final Uri url = Uri.parse(version.get("url").toString());
				new AlertDialog.Builder(activity).setMessage("发现新版本，是否更新？")
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Hands the url to whatever app handles ACTION_VIEW for it.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
							}
						}).setNegativeButton("以后再说", null).show();
			}
		}.execute();
	}

	private int versionCode() {
		try {
			// Gives 0 when the package isn't found, so any positive server code counts as newer.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Leaves the app: stops the draft uploads and the checkers and closes every screen.
	 */
	public void finish(Activity activity) {
		// Uploads and checkers stop before the screens close.
		DraftUploadService.stopService(activity);
		stopNewMessageChecker();
		stopChattingMessageReciver();
		ActivityManager.getInstance().exit();
	}
}
