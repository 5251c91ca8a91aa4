/*
 * Opens a clip by its numeric id, as MainAttatchedEventController does for openClip.
 */
package com.dormevio.zhiyue.android.view.navigation;

public interface ClipNavigator {
	void gotoClip(long clipId);
}
