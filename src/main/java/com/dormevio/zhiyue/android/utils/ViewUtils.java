package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

public class ViewUtils {

	/**
	 * Hides the soft keyboard opened for view; alwaysHidden also keeps it hidden for the window.
	 */
	public static void hideSoftInputMode(View view, Activity activity, boolean alwaysHidden) {
		// This also keeps the keyboard down when the window later regains focus.
		if (alwaysHidden)
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a view there is no window token to hide for, so nothing is hidden.
		if (imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The loading helpers do nothing on a screen whose layout has no loading field or text.
	 */
	public static void setLoadingFieldText(Activity activity, int resId) {
		TextView text = (TextView) activity.findViewById(R.id.loading_text);
		if (text != null)
			text.setText(resId);
	}

	public static void showLoadingField(Activity activity) {
		setLoadingFieldVisibility(activity, View.VISIBLE);
	}

	public static void hideLoadingField(Activity activity) {
		setLoadingFieldVisibility(activity, View.GONE);
	}

	private static void setLoadingFieldVisibility(Activity activity, int visibility) {
		View field = activity.findViewById(R.id.loading_field);
		if (field != null)
			field.setVisibility(visibility);
	}

	/**
	 * A badge with text on target; position 0 (the only one used) is its top right corner.
	 */
	public static BadgeView makeBadge(Context context, View target, String text, int position) {
		// The position argument does not reach the badge; only context, target and text are used.
		BadgeView badge = new BadgeView(context, target);
		badge.setText(text);
		return badge;
	}

	/**
	 * The count as badge text, "99+" above 99.
	 */
	public static String badgeNumberBuilder(int count) {
		// For example, 5 gives "5", 99 gives "99" and 100 gives "99+".
		return count > 99 ? "99+" : String.valueOf(count);
	}
}
