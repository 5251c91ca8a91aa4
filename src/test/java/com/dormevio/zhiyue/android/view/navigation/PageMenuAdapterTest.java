/*
 * Builds PageMenuAdapter directly for one page of the remote clip list and checks the cells it
 * makes. The checks cover how many cells there are, which clip each shows, what a tap starts, and
 * that reused chat cells add no badge receivers. Both tests query the clips remotely first, then
 * build a GridMenuActivity to supply the menu action and inflater.
 */
package com.dormevio.zhiyue.android.view.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PageMenuAdapterTest extends StubServerTest {

	@Test
	public void buildsCellsOfPageAndRoutesTap() throws Exception {
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		ClipMetaList clips = app.getZhiyueModel().queryAppClips(ExcuteType.REMOTE, true);
		GridMenuActivity act = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		// Page index 1 of a six-per-page split starts at clip 6, so cell 0 must show clips.get(6).
		// A count of 3 means the list holds nine clips: indices 6 to 8.
		PageMenuAdapter adapter = new PageMenuAdapter(act, act.menuAction, app.createScopedImageFetcher(),
				act.getLayoutInflater(), new ClipMetaPage(clips), 1);
		assertEquals(3, adapter.getCount());
		View cell = adapter.getView(0, null, null);
		assertEquals(clips.get(6).getName(), ((TextView) cell.findViewById(R.id.nav_grid_clip_name)).getText().toString());
		// An open clip starts MainFrameActivity straight away. The third cell (clip 8) needs login
		// and asks with REQUEST_LOGIN_FOR_GOTOCLIP_FLAG.
		cell.performClick();
		assertEquals(MainFrameActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		adapter.getView(2, null, null).performClick();
		assertEquals(GridMenuActivity.REQUEST_LOGIN_FOR_GOTOCLIP_FLAG, shadowOf(act).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void chatCellsThatAreNotShownGetNoBadgeUpdates() throws Exception {
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		ClipMetaList clips = app.getZhiyueModel().queryAppClips(ExcuteType.REMOTE, true);
		GridMenuActivity act = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		Map<BadgeRequestFactory.Type, List<?>> refreshables = ReflectionHelpers.getField(app, "badgeRefreshables");
		// Chat-receiver count before the adapter exists, that is, what the running grid
		// registered.
		int held = refreshables.get(BadgeRequestFactory.Type.chat).size();
		PageMenuAdapter adapter = new PageMenuAdapter(act, act.menuAction, app.createScopedImageFetcher(),
				act.getLayoutInflater(), new ClipMetaPage(clips), 0);
		View chat = null;
		for (int i = 0; i < 3; i++)
			chat = adapter.getView(3, chat, null);
		assertEquals(held, refreshables.get(BadgeRequestFactory.Type.chat).size());
	}
}
