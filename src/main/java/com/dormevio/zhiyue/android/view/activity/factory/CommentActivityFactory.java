/*
 * Serializes a list of comments to JSON in the intent that opens CommentActivity, and reads it
 * back there as an array. A failed write is logged, and the screen still opens, only without the
 * comments extra. The COMMENTS key is shared by both sides.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;

import java.util.List;

/**
 * Opens the comment screen on an item's comments, handed over as JSON.
 */
public class CommentActivityFactory {
	private static final String TAG = "CommentActivityFactory";
	private static final String COMMENTS = "comments";

	public static void start(Activity activity, List<ArticleComment> comments, UserStat userStat,
			String id, ContribStat stat) {
		Intent intent = new Intent(activity, CommentActivity.class);
		try {
			// Written as a List and read back by getArgComments as ArticleComment[]; the same JSON
			// array fits both.
			intent.putExtra(COMMENTS, JsonWriter.writeValue(comments));
		} catch (JsonFormaterException e) {
			Log.e(TAG, e);
		}
		activity.startActivity(intent);
	}

	/**
	 * The handed comments, or null when there are none or they do not parse.
	 */
	public static ArticleComment[] getArgComments(Intent intent) {
		try {
			// The array class tells the parser to map each JSON element to an ArticleComment. A
			// parse error is logged, and the caller gets null and must check for it.
			return JsonParser.getValue(JsonObjectMapper.getObjectMapper(),
					intent.getStringExtra(COMMENTS), ArticleComment[].class);
		} catch (DataParserException e) {
			Log.e(TAG, e);
			return null;
		}
	}
}
