package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dormevio.zhiyue.android.view.ActivityManager;

/**
 * Base of every screen: registers it with the ActivityManager while it lives, so the app can
 * finish all screens at once.
 */
public class FrameActivityBase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass that skips super.onCreate is never registered, and exit() will not close it.
		ActivityManager.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		// The screen is removed before the platform tears it down, so exit() skips screens already
		// being destroyed.
		ActivityManager.getInstance().remove(this);
		super.onDestroy();
	}

	public Activity getActivity() {
		return this;
	}
}
