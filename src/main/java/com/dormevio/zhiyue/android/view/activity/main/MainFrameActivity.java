package com.dormevio.zhiyue.android.view.activity.main;

import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;

/**
 * The main frame opened for a clip, the feed or the likes: the meta's title, and the side menu on
 * the left header button.
 */
public class MainFrameActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_title);
		MainMeta meta = MainActivityFactory.readMeta(this, savedInstanceState,
				(ZhiyueApplication) getApplication());
		// meta is never null here; the app's name is the title only when no meta could be read.
		initHeader3Btn(meta.getTitle(), R.drawable.ico_list, 0, 0);
		initSlidingMenu();
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		// Opens the side menu when closed and closes it when open.
		menu.toggle();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
	}
}
