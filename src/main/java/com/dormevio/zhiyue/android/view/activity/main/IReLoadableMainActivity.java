package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;

/**
 * A screen that can open the main frame on other data: a clip, the user's feed or likes.
 */
public interface IReLoadableMainActivity {

	enum DataType {
		USER_FEED, MY_LIKE, CLIP
	}

	/**
	 * Reopens the frame with this show type and title on the given data.
	 */
	void reload(CardLink.ShowType showType, String title, DataType dataType, String clipId,
			boolean privated);
}
