/*
 * Tests the community discussion screen against the inherited test server. open launches
 * CommunityActivity from an intent and waits until its loading indicator is gone. intent obtains a
 * launch intent from CommunityActivityFactory by starting it from a throwaway host and capturing
 * what was recorded. The helpers unwrap the list adapter, build rows with getView, find side-menu
 * items by title, fake a pull-to-refresh gesture with touch events, and poll for the next started
 * activity. Together they exercise paging, refresh, menu types, login gates, likes, navigation,
 * back handling and saved state.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.ImgViewerActivity;
import com.dormevio.zhiyue.android.view.activity.PostNewV3Activity;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.widget.MenuItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class CommunityActivityTest extends StubServerTest {

	/**
	 * Each call to open replaces this controller, so pause, resume and state saving always act on
	 * the most recently opened activity.
	 */
	private ActivityController<CommunityActivity> ctl;

	/**
	 * All tests share the Robolectric application, so login state carries over to every activity a
	 * test opens afterwards.
	 */
	private static ZhiyueApplication app() {
		return (ZhiyueApplication) RuntimeEnvironment.getApplication();
	}

	private CommunityActivity open(Intent intent) throws Exception {
		app().setUsed();
		ctl = Robolectric.buildActivity(CommunityActivity.class, intent).setup();
		// The loading field turns GONE once a load ends, so waiting for it means the first page
		// has arrived.
		idle(ctl.get());
		return ctl.get();
	}

	/**
	 * Used after launches and menu switches. It does not wait for footer loads or pull refreshes,
	 * which are polled on their own.
	 */
	private static void idle(Activity a) throws Exception {
		waitFor(() -> a.findViewById(R.id.loading_field).getVisibility() == View.GONE);
	}

	/**
	 * Robolectric records the factory's startForResult call, with request code 9, instead of
	 * launching anything. The recorded intent therefore carries exactly the extras the factory
	 * writes.
	 */
	private static Intent intent(boolean menu, ContribType type, boolean post) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CommunityActivityFactory.startForResult(host, menu, type, post, 9);
		return shadowOf(host).getNextStartedActivity();
	}

	private static void login() throws Exception {
		app().getZhiyueModel().login("demo", "demo123", app().appStartupArgs());
	}

	private static LoadMoreListView lv(Activity a) {
		return (LoadMoreListView) a.findViewById(R.id.main_list);
	}

	private static CommunityAdapter adapter(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView. Its adapter is a
		// HeaderViewListAdapter because of the footer, and unwrapping it gives counts that leave
		// the footer out.
		return (CommunityAdapter) ((HeaderViewListAdapter) lv(a).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static String title(Activity a, int i) {
		return adapter(a).getItem(i).getTitle();
	}

	/**
	 * Rows are built fresh with a null convertView, so click listeners are bound to the item at
	 * index i even when that row is not on screen.
	 */
	private static View row(Activity a, int i) {
		return adapter(a).getView(i, null, lv(a).getRefreshableView());
	}

	/**
	 * Accepts either an activity, whose whole window is searched, or a single row view.
	 */
	private static String text(Object v, int id) {
		View view = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(Object v, int id) {
		(v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id)).performClick();
	}

	private static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Depth-first search that returns the first MenuItemView whose title text matches, or null.
	 * Callers dereference the result directly, so a missing title fails the test with a
	 * NullPointerException.
	 */
	private static MenuItemView item(View v, String title) {
		if (v instanceof MenuItemView && title.equals(text(v, R.id.menu_item_title)))
			return (MenuItemView) v;
		// The loop condition is false for non-ViewGroup views, so leaf views end the search at
		// once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			MenuItemView found = item(((ViewGroup) v).getChildAt(i), title);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Switching type reloads the list, so the helper waits for the loading field to clear.
	 */
	private static void menu(Activity a, String title) throws Exception {
		item(a.getWindow().getDecorView(), title).performClick();
		idle(a);
	}

	/**
	 * Each pair is an action and a y value: down at 10, moves to 40, 50 and 900, then up at 900,
	 * all at x 100. The 890-pixel drag goes past the refresh threshold, so releasing starts a
	 * refresh when one is allowed.
	 */
	private static void pull(Activity a) {
		long t = SystemClock.uptimeMillis();
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state, in that
		// order.
		for (int[] e : new int[][] { { 0, 10 }, { 2, 40 }, { 2, 50 }, { 2, 900 }, { 1, 900 } })
			lv(a).dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
	}

	/**
	 * The one-element array lets the lambda keep the intent once it is taken. Short-circuiting
	 * then stops later polls from consuming another intent.
	 */
	private static IntentForResult next(Activity a) throws Exception {
		IntentForResult[] r = new IntentForResult[1];
		// getNextStartedActivityForResult also returns plain startActivity calls, with request
		// code -1.
		waitFor(() -> r[0] != null || (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		return r[0];
	}

	private static void assertStarted(Activity a, Class<?> screen, int requestCode) throws Exception {
		IntentForResult r = next(a);
		assertEquals(screen.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
	}

	/**
	 * The sub text belongs to the pull-to-refresh library and shows when the list was last
	 * refreshed.
	 */
	private static String label(Activity a) {
		return text(a, com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text);
	}

	@Test
	public void opensFromDiscussionColumnWithFirstPageRows() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View column = new View(host);
		// gotoContriblist reads the column from the view's tag, so the tag carries a ClipMeta
		// parsed from JSON.
		column.setTag(JsonParser.getValue(JsonObjectMapper.getObjectMapper(), "{\"id\":\"3\",\"name\":\"讨论区\"}", ClipMeta.class));
		// Only the host and the tagged view matter for this call.
		new MenuAction(host, null, 0, 0, 0, 0, 0, 0).gotoContriblist(column);
		CommunityActivity a = open(shadowOf(host).getNextStartedActivity());
		assertEquals("讨论区", text(a, R.id.header_title));
		// The first page holds 20 items, and the footer offers more.
		assertEquals(20, adapter(a).getCount());
		assertEquals("查看更多", text(a, R.id.load_more_footer));
		// The label has changed from the never-updated text, so the first load opened through a
		// column records an update time.
		assertNotEquals("最后更新: 从未更新", label(a));
		View r = row(a, 0);
		assertEquals("讨论 #3", text(r, R.id.community_item_title));
		assertEquals("第3条讨论：求推荐好用的台灯", text(r, R.id.community_item_text));
		assertEquals("赞 4", text(r, R.id.community_item_like));
		assertEquals("评论 2", text(r, R.id.community_item_comment));
		assertEquals(View.VISIBLE, r.findViewById(R.id.community_item_share).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.community_item_img).getVisibility());
		assertEquals("讨论 #5", title(a, 5));
		// Row 0 hides its image view while item 5 shows one, so visibility follows each item's own
		// data.
		assertEquals(View.VISIBLE, row(a, 5).findViewById(R.id.community_item_img).getVisibility());
	}

	@Test
	public void sortOrderFollowsModeAndType() throws Exception {
		// An empty intent opens in the default menu mode.
		CommunityActivity a = open(new Intent());
		assertEquals("讨论 #3", title(a, 0));
		menu(a, "公告");
		assertEquals("公告：社区开放日", title(a, 0));
		// The same items come back in a different order when the screen is opened through the
		// factory. After the pulled refresh, item #1 comes first.
		CommunityActivity p = open(intent(false, ContribType.ALL, true));
		pull(p);
		waitFor(() -> title(p, 0).equals("讨论 #1"));
	}

	@Test
	public void footerAndLastUpdatedFollowTheListState() throws Exception {
		// Personal-post mode with an anonymous user loads nothing, so the footer shows the empty
		// text and no update time is recorded.
		CommunityActivity a = open(intent(true, ContribType.MYPOST, true));
		assertEquals("暂无内容", text(a, R.id.load_more_footer));
		assertEquals("最后更新: 从未更新", label(a));
		// Switching type loads 2 items but still does not set the last-updated label. Only the
		// pull that follows does.
		menu(a, "公告");
		assertEquals(2, adapter(a).getCount());
		assertEquals("没有更多了", text(a, R.id.load_more_footer));
		assertEquals("最后更新: 从未更新", label(a));
		pull(a);
		waitFor(() -> !lv(a).isRefreshing());
		assertNotEquals("最后更新: 从未更新", label(a));
		// With the server stopped, the next type switch fails. The list empties, and the toast
		// names the failed request.
		server.stop();
		menu(a, "精华");
		assertEquals("暂无内容", text(a, R.id.load_more_footer));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("NewContribList"));
	}

	@Test
	public void loadMoreAppendsPagesAndRefusesRefreshMeanwhile() throws Exception {
		// While a load-more is running, a pull is refused and a header refresh is ignored. Paging
		// therefore goes on: 20 + 20 = 40, then a last page of 5 makes 45, and the footer reports
		// nothing more.
		CommunityActivity a = open(new Intent());
		click(a, R.id.load_more_footer);
		assertEquals("正在加载…", text(a, R.id.load_more_footer));
		// The gesture is refused because the footer load is still running.
		pull(a);
		assertFalse(lv(a).isRefreshing());
		click(a, R.id.btn_header_right_1);
		waitFor(() -> adapter(a).getCount() == 40);
		click(a, R.id.load_more_footer);
		waitFor(() -> adapter(a).getCount() == 45);
		assertEquals("没有更多了", text(a, R.id.load_more_footer));
	}

	@Test
	public void pullAndHeaderRefreshReloadAndRefuseASecondLoad() throws Exception {
		// A pull drops the extra page and reloads, bringing the count from 40 back to 20.
		CommunityActivity a = open(new Intent());
		click(a, R.id.load_more_footer);
		waitFor(() -> adapter(a).getCount() == 40);
		pull(a);
		assertTrue(lv(a).isRefreshing());
		waitFor(() -> adapter(a).getCount() == 20 && !lv(a).isRefreshing());
		click(a, R.id.load_more_footer);
		waitFor(() -> adapter(a).getCount() == 40);
		// The header refresh shows the loading field. While it runs, both a pull and a load-more
		// are refused.
		click(a, R.id.btn_header_right_1);
		assertEquals(View.VISIBLE, vis(a, R.id.loading_field));
		pull(a);
		assertFalse(lv(a).isRefreshing());
		click(a, R.id.load_more_footer);
		// The refused load-more leaves no load running, and the header refresh alone brings the
		// count back to 20.
		assertFalse(lv(a).isLoadingMore());
		waitFor(() -> adapter(a).getCount() == 20);
	}

	@Test
	public void sideMenuSwitchesTypes() throws Exception {
		CommunityActivity a = open(new Intent());
		// Menu items are searched in the whole window because the side menu sits outside the
		// list's layout.
		View root = a.getWindow().getDecorView();
		click(a, R.id.load_more_footer);
		// Clicking the already selected type during a load-more does not cancel it, so the count
		// still reaches 40.
		item(root, "最新").performClick();
		assertTrue(lv(a).isLoadingMore());
		waitFor(() -> adapter(a).getCount() == 40);
		menu(a, "精华");
		assertEquals("讨论 #4", title(a, 0));
		assertTrue(item(root, "精华").isSelected());
		assertFalse(item(root, "最新").isSelected());
	}

	@Test
	public void personalItemsAndNameShowOnlyForLoggedInUser() throws Exception {
		// Personal items are hidden and the name slot prompts for login while the user is
		// anonymous.
		CommunityActivity a = open(new Intent());
		View root = a.getWindow().getDecorView();
		assertEquals(View.GONE, item(root, "我的发帖").getVisibility());
		assertEquals(View.GONE, item(root, "我的喜欢").getVisibility());
		assertEquals("点击登录", text(a, R.id.menu_user_name));
		login();
		// Login happens outside the activity. Pausing and resuming makes the screen read the login
		// state again.
		ctl.pause().resume();
		assertEquals("demo", text(a, R.id.menu_user_name));
		assertEquals(View.VISIBLE, item(root, "我的喜欢").getVisibility());
		menu(a, "我的发帖");
		assertEquals("讨论 #6", title(a, 0));
		menu(a, "我的喜欢");
		assertEquals(5, adapter(a).getCount());
	}

	@Test
	public void feedbackBannerOpensChangedListAndHidesWhenViewed() throws Exception {
		// Logging in before opening lets the first load fetch the feedback counts that fill the
		// banner.
		login();
		CommunityActivity a = open(new Intent());
		assertEquals(View.VISIBLE, vis(a, R.id.notification));
		// The banner text carries the number of new likes and comments from the feedback data.
		assertEquals("你有2个新赞、1条新评论，点击查看", text(a, R.id.notification));
		click(a, R.id.notification);
		IntentForResult r = next(a);
		// The banner's intent opens a second screen that lists only the 2 changed items.
		CommunityActivity changed = open(r.intent);
		assertEquals(2, adapter(changed).getCount());
		// The changed-items screen hides the post button and the banner.
		assertEquals(View.GONE, vis(changed, R.id.btn_header_right_0));
		assertEquals(View.GONE, vis(changed, R.id.notification));
		click(changed, R.id.btn_header_left);
		assertTrue(changed.isFinishing());
		// Returning the finished screen's result to the original activity hides its banner.
		shadowOf(a).receiveResult(r.intent, shadowOf(changed).getResultCode(), null);
		assertEquals(View.GONE, vis(a, R.id.notification));
	}

	@Test
	public void likeNeedsLoginThenSameListLikesUnlikesAndPages() throws Exception {
		// A like from an anonymous user asks for login with request code 3. After the result and a
		// resume, the same row's like toggles from 2 to liked 3 and back to 2.
		CommunityActivity a = open(new Intent());
		click(row(a, 1), R.id.community_item_like);
		IntentForResult r = next(a);
		assertEquals(VipLoginActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(3, r.requestCode);
		login();
		// The result code only needs to reach the activity's handler. It is not checked against a
		// login outcome.
		shadowOf(a).receiveResult(r.intent, 1, null);
		ctl.pause().resume();
		click(row(a, 1), R.id.community_item_like);
		// Liking is asynchronous, so the test polls the label of a freshly built row.
		waitFor(() -> text(row(a, 1), R.id.community_item_like).equals("已赞 3"));
		click(row(a, 1), R.id.community_item_like);
		waitFor(() -> text(row(a, 1), R.id.community_item_like).equals("赞 2"));
		click(a, R.id.load_more_footer);
		waitFor(() -> adapter(a).getCount() == 40);
		// In the liked list, 5 items drop to 4 once the first is unliked, because unliking removes
		// the row.
		CommunityActivity likes = open(intent(false, ContribType.MYLIKE, false));
		assertEquals(5, adapter(likes).getCount());
		click(row(likes, 0), R.id.community_item_like);
		// Paging on the main list still worked after the like toggles.
		waitFor(() -> adapter(likes).getCount() == 4);
	}

	@Test
	public void rowsOpenCommentsShareImageAndNotice() throws Exception {
		CommunityActivity a = open(new Intent());
		// The comment button starts CommentActivity with the item's comments passed as a string
		// extra.
		click(row(a, 0), R.id.community_item_comment);
		IntentForResult r = next(a);
		assertEquals(CommentActivity.class.getName(), r.intent.getComponent().getClassName());
		assertTrue(r.intent.getStringExtra("comments").contains("同意"));
		click(row(a, 0), R.id.community_item_share);
		r = next(a);
		assertEquals(SettingSNSConnectionActivity.class.getName(), r.intent.getComponent().getClassName());
		// An anonymous share first asks for account binding, and after result 1 it goes on to
		// ShareActivity for item c3.
		shadowOf(a).receiveResult(r.intent, 1, null);
		r = next(a);
		assertEquals(ShareActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals("c3", r.intent.getStringExtra("articleId"));
		click(row(a, 5), R.id.community_item_img);
		r = next(a);
		assertEquals(ImgViewerActivity.class.getName(), r.intent.getComponent().getClassName());
		assertTrue(r.intent.getStringExtra("url").contains("img/c5img"));
		menu(a, "公告");
		click(row(a, 0), R.id.community_item_text);
		// Request code -1 means the article was opened with a plain startActivity.
		assertStarted(a, ArticleActivityFrame.class, -1);
		login();
		a = open(new Intent());
		click(row(a, 0), R.id.community_item_share);
		assertStarted(a, ShareActivity.class, -1);
	}

	@Test
	public void postNeedsLoginThenContinuesToPostScreen() throws Exception {
		CommunityActivity a = open(new Intent());
		// Posting while anonymous shows a toast and asks for login. Once the result arrives, the
		// post screen opens.
		click(a, R.id.btn_header_right_0);
		IntentForResult r = next(a);
		assertEquals(VipLoginActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals("必须登录才可以发布讨论", ShadowToast.getTextOfLatestToast());
		login();
		shadowOf(a).receiveResult(r.intent, 1, null);
		// The post screen is opened with a plain start, so the test expects request code -1.
		assertStarted(a, PostNewV3Activity.class, -1);
	}

	@Test
	public void backTwiceExitsInMenuModeAndLeftButtonClosesPushedMode() throws Exception {
		CommunityActivity a = open(new Intent());
		// A single ACTION_DOWN event is reused for every back press.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		click(a, R.id.btn_header_left);
		assertTrue(item(a.getWindow().getDecorView(), "最新").isShown());
		// The first back press only closes the open side menu, so no toast is shown.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(item(a.getWindow().getDecorView(), "最新").isShown());
		assertNull(ShadowToast.getLatestToast());
		// In menu mode, the next back press shows an exit prompt, and only the one after that
		// finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(a.getString(R.string.ready_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
		// Opened through the factory with menu false, the left header button finishes the screen
		// instead of opening a menu.
		CommunityActivity p = open(intent(false, ContribType.ALL, true));
		click(p, R.id.btn_header_left);
		assertTrue(p.isFinishing());
	}

	@Test
	public void savedStateKeepsModePostAndTypeAndMetaIsOpened() throws Exception {
		open(intent(false, ContribType.NOTICE, false));
		Bundle state = new Bundle();
		// The state of a notice-type screen opened with menu and post both false is saved.
		ctl.saveInstanceState(state);
		// The new activity starts from an empty intent, so the notice type and the pushed mode can
		// come only from the saved bundle.
		CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class, new Intent()).setup(state).get();
		idle(a);
		assertEquals("公告：社区开放日", title(a, 0));
		assertEquals(View.GONE, vis(a, R.id.btn_header_right_0));
		click(a, R.id.btn_header_left);
		assertTrue(a.isFinishing());
		// A COMMUNITY_META extra holding an article opens that article straight away, with a plain
		// start.
		a = open(new Intent().putExtra("COMMUNITY_META", "{\"article\":{\"id\":\"a1\",\"title\":\"公告\"}}"));
		assertStarted(a, ArticleActivityFrame.class, -1);
	}
}
