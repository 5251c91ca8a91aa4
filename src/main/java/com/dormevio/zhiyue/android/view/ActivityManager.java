/*
 * Keeps one process-wide list of live activities. Screens add and remove themselves, and exit
 * finishes every screen still listed.
 */
package com.dormevio.zhiyue.android.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, so that exit() can close them all.
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		// A copy is walked and the list is cleared first, so removals made while screens finish do
		// not change the list being iterated.
		List<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : all)
			activity.finish();
	}
}
