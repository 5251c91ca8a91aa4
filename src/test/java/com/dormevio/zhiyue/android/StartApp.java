package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.ServerStub;

/**
 * The start command (see README): runs the server stand-in on the port of api_base, opens the
 * launcher screen (or the Activity named by -Dscreen=) and prints the text of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port must match the one in api_base.
		ServerStub server = ServerStub.start(8765);
		try {
			Class<? extends Activity> screen = Class.forName(
					System.getProperty("screen", GridMenuActivity.class.getName())).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// There are 30 rounds of 100 ms sleep plus 100 ms of main looper. That gives
			// background loading about 3 seconds before the screen is printed.
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			}
			print(activity.getWindow().getDecorView(), "");
		} finally {
			// Stopping in finally frees the port even when the screen fails to open.
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		// A hidden view skips its whole subtree, including children that are marked visible.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
