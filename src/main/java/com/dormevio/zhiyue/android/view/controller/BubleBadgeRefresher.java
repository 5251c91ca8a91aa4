package com.dormevio.zhiyue.android.view.controller;

import android.view.View;

/**
 * Shows a bubble view while the count is above zero.
 */
public class BubleBadgeRefresher implements BadgeRefreshable {

	private final View bubleView;

	public BubleBadgeRefresher(View bubleView) {
		this.bubleView = bubleView;
	}

	@Override
	public void refresh(int count) {
		// GONE rather than INVISIBLE, so the hidden bubble frees its space.
		bubleView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
