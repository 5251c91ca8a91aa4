/*
 * Something that shows a count; each implementation decides how zero appears.
 */
package com.dormevio.zhiyue.android.view.controller;

public interface BadgeRefreshable {

	void refresh(int count);
}
