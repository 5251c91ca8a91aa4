package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small rounded label at the top right corner of a target view, hidden until show(). A
 * FrameLayout target holds the badge itself; any other target is wrapped in a FrameLayout in its
 * parent.
 */
public class BadgeView extends TextView {

	private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);

	public BadgeView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBadgeBackgroundColor(Color.RED);
		// The badge stays hidden until show().
		setVisibility(View.GONE);
		FrameLayout container;
		if (target instanceof FrameLayout) {
			container = (FrameLayout) target;
		} else {
			// A non-FrameLayout target must already sit in a ViewGroup parent; with no parent, the
			// next line throws.
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			container = new FrameLayout(context);
			// The wrapper takes the target's index and layout params, so the surrounding layout
			// keeps its place.
			parent.addView(container, index, targetParams);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The badge is added after the target, so it draws on top of it.
		container.addView(this, params);
	}

	public void setBadgeBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		// A radius of 100 is larger than half the height of a small badge, which gives fully
		// rounded ends.
		background.setCornerRadius(100);
		background.setColor(color);
		setBackgroundDrawable(background);
	}

	/**
	 * Distance from the target's right and top edges.
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		params.rightMargin = horizontal;
		params.topMargin = vertical;
		// params is shared with the badge, so this call is what re-applies the new margins.
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
