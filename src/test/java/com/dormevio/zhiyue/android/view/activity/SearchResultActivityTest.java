/*
 * Drives the search result screen under Robolectric. Before each test, open builds a fresh
 * activity and caches its list and hint views. search types a query and submits it through either
 * the Enter key or the header button. Tests then use waitFor until background loading changes the
 * list or the hint, and only then read rows from the adapter.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchResultActivityTest extends StubServerTest {
	private SearchResultActivity activity;
	private ListView list;
	private TextView hint;

	@Before
	public void open() {
		// setup() runs the activity through create, start and resume, so the views exist before
		// findViewById is called.
		activity = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list);
		hint = (TextView) activity.findViewById(R.id.mis_search);
	}

	/**
	 * The text is set before submitting so that the submit handler sees the query. The enter flag
	 * selects which of the two submit paths is exercised.
	 */
	private void search(String q, boolean enter) {
		EditText text = (EditText) activity.findViewById(R.id.search_text);
		text.setText(q);
		if (enter)
			text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		else
			activity.findViewById(R.id.btn_header_right_0).performClick();
	}

	private void searchCampus() throws Exception {
		search("校园", true);
		// The list has no adapter until the first results arrive, so a non-null adapter marks the
		// end of the first load.
		waitFor(() -> list.getAdapter() != null);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchShowsResultsOrHint() throws Exception {
		// An empty query goes through the button path and shows the hint straight away, without
		// waiting for a load.
		search("", false);
		assertEquals("搜索输入不能为空", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		searchCampus();
		assertEquals(View.GONE, hint.getVisibility());
		// getView with a null convertView builds a fresh row from the adapter, so the check does
		// not depend on which rows have been laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("社区开放日活动通知", text(row, R.id.article_item_title));
		assertEquals("社区办公室", text(row, R.id.article_item_source));
		assertEquals("活动", text(row, R.id.article_item_time));
		// Loading is asynchronous, so the test waits for the hint to reappear before checking that
		// the list was emptied.
		search("无此内容", false);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关内容", hint.getText().toString());
		assertEquals(0, list.getCount());
	}

	@Test
	public void footerLoadsNextPageUntilOffsetPassesCount() throws Exception {
		searchCampus();
		assertEquals(1, list.getFooterViewsCount());
		// getCount includes footer views, so 21 is 20 result rows plus the single footer. That
		// makes position 20 the footer.
		assertEquals(21, list.getCount());
		// Clicking the footer position loads the next page instead of opening an article.
		list.performItemClick(list.getAdapter().getView(20, null, list), 20, 20);
		// After the second page the list holds 29 rows and the footer has been removed, because no
		// further page is left.
		waitFor(() -> list.getCount() == 29);
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void tapOpensArticleRenderedInWebView() throws Exception {
		searchCampus();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Robolectric only records started activities, so the article screen is rebuilt from the
		// captured intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleActivityFrame.class.getName(), intent.getComponent().getClassName());
		ArticleActivityFrame frame = Robolectric.buildActivity(ArticleActivityFrame.class, intent).setup().get();
		// getLastLoadDataWithBaseURL returns the HTML most recently passed to loadDataWithBaseURL.
		String html = shadowOf((WebView) frame.findViewById(R.id.article_web)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<h3>社区开放日活动通知</h3><p>本周六上午九点"));
		// The source is 640 by 400 and is rendered at 304 by 190, which keeps the 1.6 aspect ratio
		// (304 / 1.6 = 190). The & in the query is escaped as &amp; inside the attribute.
		assertTrue(html, html.contains("<img src=\"http://127.0.0.1:8765/img/a1img?w=640&amp;h=400\" width=\"304\" height=\"190\" data-index=\"0\"/>"));
		// Phone numbers become tel: links with the separators removed from the href. References to
		// other articles use the local: scheme.
		assertTrue(html, html.contains("<a class=\"lnk lnk-t0\" href=\"tel:01012345678\">010-12345678</a>"));
		assertTrue(html, html.contains("<a class=\"lnk lnk-t1\" href=\"local:a2\">上次活动</a>"));
	}

	@Test
	public void openingSideMenuClosesSearch() {
		// Toggling the side menu finishes the search screen rather than showing a menu over it.
		activity.menu.toggle();
		assertTrue(activity.isFinishing());
	}
}
