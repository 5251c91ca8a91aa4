/*
 * Exercises the grid navigation screen end to end under Robolectric. The tests cover page building
 * from cached and then refreshed clips, what each cell and footer button starts, and cells that
 * need login. They also cover footer changes with the user's role, chat-badge registration after
 * page rebuilds, the back key, the update dialog and routing from launch meta. Every test first
 * calls start(), which builds the activity and stores the controller and activity in the fields
 * that the view helpers read. next() takes started screens off the queue in order and checks their
 * request codes. loggedIn() logs the model in and delivers result 1 to the grid.
 */
package com.dormevio.zhiyue.android.view.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.view.activity.*;
import com.dormevio.zhiyue.android.view.activity.admin.*;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.*;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GridMenuActivityTest extends StubServerTest {
	public static class SubVipApp extends ZhiyueApplication {
		public boolean isSubApp() {
			return true;
		}
		public boolean isVipSystem() {
			return true;
		}
	}
	/**
	 * The application Robolectric made for the current test. Its ZhiyueModel is what logins,
	 * queries and cached files below act on.
	 */
	ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
	ActivityController<GridMenuActivity> ctl;
	GridMenuActivity act;

	@Test
	public void startLoadsCachedThenUpdatedClipsIntoPages() throws Exception {
		// A cached list with one feed column is written before start, so the first layout shows
		// one page. Waiting for two pages then shows the remote list has replaced the cached one.
		cache("clips", "[{\"columnType\":\"feed\"}]");
		start(null);
		assertEquals("1", text(v(R.id.nav_page_total)));
		waitFor(() -> text(v(R.id.nav_page_total)).equals("2"));
		// Page 0 is full at six cells and page 1 holds the rest. The checks pin the chat colour
		// and image of cell 3, the user colour of cell 5, a custom colour on page 1's first cell,
		// and hidden text parts on page 1.
		assertEquals(6, grid(0).getChildCount());
		for (int i = 0; i < 6; i++)
			assertEquals(app.getZhiyueModel().getAppClips().get(i).getName(), text(cell(0, i).findViewById(R.id.nav_grid_clip_name)));
		assertEquals("关注的人", text(cell(0, 0).findViewById(R.id.nav_grid_clip_desc)));
		assertEquals(act.getColor(R.color.nav_grid_item_chatting), color(cell(0, 3)));
		assertEquals(R.drawable.nav_grid_chatting, res(cell(0, 3).findViewById(R.id.nav_grid_item_img)));
		assertEquals(act.getColor(R.color.nav_grid_item_user), color(cell(0, 5)));
		assertEquals(0xcc3366cc, color(cell(1, 0)));
		assertEquals(View.GONE, cell(1, 1).findViewById(R.id.nav_text_root).getVisibility());
		assertEquals(View.GONE, cell(1, 2).findViewById(R.id.nav_grid_clip_desc).getVisibility());
		((ViewPager) v(R.id.nav_grid_pager)).setCurrentItem(1);
		// After turning to page index 1 the label reads 2, so the current-page label is one-based.
		assertEquals("2", text(v(R.id.nav_page_current)));
		// A plain start must neither raise a dialog nor start any screen, so later tests can tie
		// what they see to their own taps.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void tapsOpenWhatMenuActionSends() throws Exception {
		start(null);
		// Cells 0, 1 and 5 start MainFrameActivity and cell 2 starts CommunityActivity, all
		// without a request code (-1).
		for (int i : new int[] { 0, 1, 5, 2 }) {
			cell(0, i).performClick();
			next(i == 2 ? CommunityActivity.class : MainFrameActivity.class, -1);
		}
		v(R.id.nav_btn_search).performClick();
		next(SearchResultActivity.class, -1);
		v(R.id.nav_btn_setting).performClick();
		next(SettingActivity.class, -1);
		// Before login the avatar asks for login with request 5. Cell 3 (chat) sets the chat title
		// and asks for login with request 1.
		v(R.id.user_avatar).performClick();
		next(VipLoginActivity.class, 5);
		cell(0, 3).performClick();
		assertEquals("聊天", app.getChattingTitle());
		// loggedIn consumes that login request and returns result 1, after which the grid must go
		// on to the chat screen.
		loggedIn(next(VipLoginActivity.class, 1));
		next(ChattingActivity.class, -1);
		cell(0, 4).performClick();
		next(TougaoActivity.class, -1);
		// After that login the same avatar opens VipInfoActivity, still with request 5.
		v(R.id.user_avatar).performClick();
		next(VipInfoActivity.class, 5);
	}

	@Test
	public void privateColumnOpensAfterLogin() throws Exception {
		start(null);
		waitFor(() -> text(v(R.id.nav_page_total)).equals("2"));
		cell(1, 2).performClick();
		// Cell 2 of page 1 asks for login with request 6. Result 0 is Android's cancelled result
		// and must start nothing.
		shadowOf(act).receiveResult(next(VipLoginActivity.class, 6), 0, null);
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		cell(1, 2).performClick();
		loggedIn(next(VipLoginActivity.class, 6));
		// After a successful login the pending clip opens, with its meta passed in the MAIN_META
		// extra and checked here by its 图集 text.
		assertTrue(next(MainFrameActivity.class, -1).getStringExtra("MAIN_META").contains("图集"));
	}

	@Test
	@Config(application = SubVipApp.class)
	public void footerFollowsUser() throws Exception {
		start(null);
		// In the sub-app VIP setup, search is hidden while the user is anonymous. After login it
		// shows, but publish stays hidden for this user's role.
		waitFor(() -> v(R.id.nav_btn_search).getVisibility() == View.GONE);
		assertEquals(View.GONE, v(R.id.nav_btn_publish).getVisibility());
		v(R.id.user_avatar).performClick();
		loggedIn(next(VipLoginActivity.class, 5));
		assertEquals(View.VISIBLE, v(R.id.nav_btn_search).getVisibility());
		assertEquals(R.drawable.vip_avatar, res(v(R.id.user_avatar)));
		assertEquals(View.GONE, v(R.id.nav_btn_publish).getVisibility());
		// The bubble and the chat count of 1 on cell 3 appear asynchronously. The count view is
		// the second child of the cell image's parent.
		waitFor(() -> v(R.id.btn_buble).getVisibility() == View.VISIBLE);
		waitFor(() -> "1".equals(text(((ViewGroup) cell(0, 3).findViewById(R.id.nav_grid_item_img).getParent()).getChildAt(1))));
		// A cached user with role 1 is loaded from local storage and announced with onUserChanged.
		// Publish must then show, checked after a pause/resume cycle, and a click on it starts
		// PublishActivity.
		cache("user", "{\"role\":1,\"expireSeconds\":-1}");
		app.getZhiyueModel().queryUser(ExcuteType.LOCAL, true);
		app.onUserChanged();
		ctl.pause().resume();
		assertEquals(View.VISIBLE, v(R.id.nav_btn_publish).getVisibility());
		v(R.id.nav_btn_publish).performClick();
		next(PublishActivity.class, -1);
		app.finish(act);
	}

	@Test
	public void rebuiltPagesLeaveOneChatBadgeRegistered() throws Exception {
		start(null);
		waitFor(() -> text(v(R.id.nav_page_total)).equals("2"));
		// The application's badge registry, read by reflection, maps each badge type to its
		// registered receivers. Three rebuilds must leave exactly one chat entry, not one per
		// rebuild.
		Map<BadgeRequestFactory.Type, List<?>> refreshables = ReflectionHelpers.getField(app, "badgeRefreshables");
		for (int i = 0; i < 3; i++) {
			app.onUserChanged();
			ctl.pause().resume();
			// Idling the main looper runs what the rebuild posted before the next round starts.
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, refreshables.get(BadgeRequestFactory.Type.chat).size());
		// A chat badge update of 2 must reach the single registered cell, whose count view then
		// reads 2.
		BadgeRequestFactory.sendBadgeUpdateIntent(app, 2, BadgeRequestFactory.Type.chat);
		ShadowLooper.idleMainLooper();
		assertEquals("2", text(((ViewGroup) cell(0, 3).findViewById(R.id.nav_grid_item_img).getParent()).getChildAt(1)));
	}

	@Test
	public void backTwiceExits() throws Exception {
		start(null);
		// onKeyDown is called directly, so this test pins the grid's own back handling. The first
		// press only shows a toast and the second finishes the screen.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNotNull(ShadowToast.getLatestToast());
		assertFalse(act.isFinishing());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(act.isFinishing());
	}

	@Test
	@Config(application = SubVipApp.class)
	public void subAppKeepsDefaultBack() throws Exception {
		start(null);
		// The sub app must not intercept back: one down/up pair sent through dispatchKeyEvent
		// finishes the screen, with no toast.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void newerVersionIsOffered() throws Exception {
		// The installed versionCode is lowered to 0 so the update offer shows on start. Its
		// positive button must open the download URL.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		start(null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals("http://127.0.0.1:8765/download", shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void launchMetaOpensArticleClipOrChat() throws Exception {
		// Remote clips are queried first so the model already holds clip 6 when the grid reads the
		// openClip meta.
		app.getZhiyueModel().queryAppClips(ExcuteType.REMOTE, true);
		start("{\"openClip\":6}");
		next(MainFrameActivity.class, -1);
		// Each start replaces act, so the next call after it reads the newest grid's queue.
		start("{\"article\":{\"id\":\"a1\"}}");
		next(ArticleActivityFrame.class, -1);
		start("{\"chat\":true}");
		// Chat meta first asks for login with request 2, and chat opens only once the result comes
		// back.
		loggedIn(next(VipLoginActivity.class, 2));
		next(ChattingActivity.class, -1);
	}

	/**
	 * Called by every test; a second call replaces ctl and act, so the helpers then see only the
	 * newest grid. It waits until the page-total label has text, so callers can read the pages.
	 */
	private void start(String meta) throws Exception {
		ctl = Robolectric.buildActivity(GridMenuActivity.class,
				new Intent(app, GridMenuActivity.class).putExtra("MAIN_META", meta)).setup();
		act = ctl.get();
		waitFor(() -> text(v(R.id.nav_page_total)).length() > 0);
	}

	private void cache(String name, String json) throws Exception {
		// Writes <name>.json under the app's cache directory. The tests rely on the model reading
		// this file at start or on a LOCAL query.
		Files.writeString(new File(app.getCacheDir(), name + ".json").toPath(), json);
	}

	/** Logs in as the login screen would, and hands its result back. */
	private void loggedIn(Intent login) throws Exception {
		// Result 1 is what the grid treats as a successful login: the tests that use this method
		// expect the pending screen to open next.
		app.getZhiyueModel().login("demo", "demo123", app.appStartupArgs());
		shadowOf(act).receiveResult(login, 1, null);
	}

	private View v(int id) {
		return act.findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int color(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static int res(View v) {
		// Reads the resource id the drawable was created from off its Robolectric shadow, so it
		// compares only with images set from an R.drawable id.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private GridView grid(int page) {
		// Page n is the pager's n-th child view, a GridView. Tests wait for two pages before they
		// read page 1.
		return (GridView) ((ViewPager) v(R.id.nav_grid_pager)).getChildAt(page);
	}

	private View cell(int page, int i) {
		return grid(page).getChildAt(i);
	}

	/** Waits for the next started screen; checks its class and request code (-1: none). */
	private Intent next(Class<?> screen, int requestCode) throws Exception {
		// All started screens are read from the for-result queue. A plain startActivity is
		// recorded there with request code -1, which is what the -1 checks rely on.
		waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(screen.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r.intent;
	}
}
