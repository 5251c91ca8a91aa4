package com.slidingmenu.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no package registry serves:
 * a small working replacement with the members the app uses. attachToActivity moves the
 * activity's content above a menu held behind it; toggle() slides the content right to show the
 * menu (leaving the behind offset of content in view, a tap on which closes it) or back to hide
 * it. Only the left menu exists; the touch mode, shadow and fade settings are accepted and not
 * drawn, and the menu opens and closes without animation.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private boolean showing;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		behind.setVisibility(View.GONE);
		above = new FrameLayout(activity);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Ignores the mode, unlike the library, which also offers right menus and throws on unknown
	 * modes.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	/**
	 * The width of content left in view while the menu shows.
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	/**
	 * Moves the views of the activity's content (SLIDING_CONTENT) or window (SLIDING_WINDOW)
	 * above the menu; call it after setContentView.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			above.addView(child);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void toggle() {
		showing = !showing;
		behind.setVisibility(showing ? View.VISIBLE : View.GONE);
		above.setTranslationX(showing ? getWidth() - behindOffset : 0);
		// Runs the listener inside toggle(), unlike the library, which calls it once the slide has
		// ended.
		if (showing && onOpenedListener != null)
			onOpenedListener.onOpened();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (showing)
			above.setTranslationX(getWidth() - behindOffset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return showing && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean onContent = showing && ev.getX() >= above.getTranslationX();
		if (onContent && ev.getAction() == MotionEvent.ACTION_UP)
			toggle();
		return onContent;
	}
}
