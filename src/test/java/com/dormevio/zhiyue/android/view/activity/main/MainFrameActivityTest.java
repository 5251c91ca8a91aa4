/*
 * Tests the main frame's side menu. The app's column list is fetched from the server first, so the
 * menu is filled when MainFrameActivity is built. find then locates the SlidingMenu and its column
 * ListView by type. One test opens a column in a new frame; the other follows an entry that asks
 * for login and then continues to chat.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MainFrameActivityTest extends StubServerTest {

	/**
	 * Depth-first search that returns the first view of the requested type, v itself included, or
	 * null when there is none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void sideMenuListsColumnsAndTapOpensColumn() throws Exception {
		((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel().queryAppClips(ExcuteType.REMOTE, false);
		MainFrameActivity activity = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		View content = activity.findViewById(android.R.id.content);
		SlidingMenu menu = find(content, SlidingMenu.class);
		activity.findViewById(R.id.btn_header_left).performClick();
		assertTrue(menu.isMenuShowing());
		ListView columns = find(menu, ListView.class);
		// The menu lists 9 entries, and position 5 is the news column.
		assertEquals(9, columns.getAdapter().getCount());
		View news = columns.getAdapter().getView(5, null, columns);
		assertEquals("新闻", ((TextView) news.findViewById(R.id.menu_item_title)).getText().toString());
		// Tapping a column closes the menu and starts another MainFrameActivity for that column
		// rather than switching in place.
		news.performClick();
		assertFalse(menu.isMenuShowing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Rebuilding from the recorded intent shows that the intent alone carries the column,
		// since the header shows its title.
		MainFrameActivity column = Robolectric.buildActivity(MainFrameActivity.class, intent).setup().get();
		assertEquals("新闻", ((TextView) column.findViewById(R.id.header_title)).getText().toString());
	}

	@Test
	public void loginAskedByMenuGoesOnToChat() throws Exception {
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		app.getZhiyueModel().queryAppClips(ExcuteType.REMOTE, false);
		MainFrameActivity activity = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		ListView columns = find(activity.findViewById(android.R.id.content), ListView.class);
		// Entry 3 needs a logged-in user, so tapping it starts the login screen for a result.
		columns.getAdapter().getView(3, null, columns).performClick();
		// peek waits without consuming, so the intent is still there for the get on the next line.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(VipLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		app.getZhiyueModel().login("demo", "demo123", app.appStartupArgs());
		// Once a login result arrives, the same activity goes on to open ChattingActivity.
		shadowOf(activity).receiveResult(login.intent, 1, null);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(ChattingActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
