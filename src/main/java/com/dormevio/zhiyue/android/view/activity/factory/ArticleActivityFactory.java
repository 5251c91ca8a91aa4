/*
 * Writes a title and the card's article, serialized to JSON, into an intent for
 * ArticleActivityFrame, and gives that screen the matching readers. The keys are private constants
 * shared by start and the getters, so both sides agree. A failed serialization is logged, and the
 * screen still opens, only without the article extra.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;

/**
 * Opens the article screen on a card's article, handed over as JSON.
 */
public class ArticleActivityFactory {
	private static final String TAG = "ArticleActivityFactory";
	private static final String TITLE = "title";
	private static final String ARTICLE = "article";

	public static void start(Activity activity, String title, CardMetaAtom cardMeta,
			boolean like, boolean share, boolean showLink, boolean comment, int action) {
		Intent intent = new Intent(activity, ArticleActivityFrame.class);
		intent.putExtra(TITLE, title);
		try {
			// cardMeta must not be null; its article becomes the JSON string that getArgArticle
			// parses.
			intent.putExtra(ARTICLE, JsonWriter.writeValue(cardMeta.getArticle()));
		} catch (JsonFormaterException e) {
			Log.e(TAG, e);
		}
		activity.startActivity(intent);
	}

	public static String getArgTitle(Intent intent) {
		// Null when the screen was started without a title.
		return intent.getStringExtra(TITLE);
	}

	/**
	 * The handed article, or null when there is none or it does not parse.
	 */
	public static Article getArgArticle(Intent intent) {
		try {
			// Parses with the shared object mapper into an Article.
			return JsonParser.getValue(JsonObjectMapper.getObjectMapper(),
					intent.getStringExtra(ARTICLE), Article.class);
		} catch (DataParserException e) {
			Log.e(TAG, e);
			return null;
		}
	}
}
