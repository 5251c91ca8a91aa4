package com.dormevio.zhiyue.android.view.navigation;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GridMenuActivityTest extends StubServerTest {

	@Test
	public void startShowsFirstPageOfColumns() throws Exception {
		GridMenuActivity activity = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		TextView total = (TextView) activity.findViewById(R.id.nav_page_total);
		waitFor(() -> total.getText().length() > 0);
		assertEquals("1", ((TextView) activity.findViewById(R.id.nav_page_current)).getText().toString());
		assertEquals("2", total.getText().toString());
	}
}
