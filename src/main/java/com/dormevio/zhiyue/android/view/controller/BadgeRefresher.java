package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * Shows the count on a badge, or hides the badge at zero.
 */
public class BadgeRefresher implements BadgeRefreshable {

	private final BadgeView badge;

	public BadgeRefresher(BadgeView badge) {
		this.badge = badge;
	}

	@Override
	public void refresh(int count) {
		// Negative counts hide the badge just as zero does.
		if (count > 0) {
			badge.setText(ViewUtils.badgeNumberBuilder(count));
			badge.show();
		} else {
			badge.hide();
		}
	}
}
