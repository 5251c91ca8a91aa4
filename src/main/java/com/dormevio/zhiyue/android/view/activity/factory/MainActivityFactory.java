/*
 * Carries a MainMeta between screens as a JSON string stored under the MAIN_META key.
 * startMainFrameNotOnlyPush serializes the meta into the intent that opens MainFrameActivity, and
 * readMeta parses it back in that screen's onCreate. When parsing throws DataParserException or
 * yields null, the failure is logged and a default meta takes its place, so a screen always gets a
 * title and a show type to work with.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

/**
 * Hands a MainMeta, as JSON, to a main screen.
 */
public class MainActivityFactory {
	private static final String TAG = "MainActivityFactory";
	private static final String MAIN_META = "MAIN_META";

	/**
	 * The meta of the saved state, else of the intent, else a plain start: the app's name and
	 * default show type.
	 */
	public static MainMeta readMeta(Activity activity, Bundle savedInstanceState,
			ZhiyueApplication application) {
		// A non-null bundle wins even when it holds no MAIN_META, and the defaults then apply
		// instead of the intent's extra.
		String metaString = savedInstanceState != null ? savedInstanceState.getString(MAIN_META)
				: activity.getIntent().getStringExtra(MAIN_META);
		MainMeta meta = null;
		try {
			meta = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), metaString,
					MainMeta.class);
		} catch (DataParserException e) {
			Log.e(TAG, e);
		}
		// This covers both a parse failure and a null or missing string, so callers such as
		// MainFrameActivity can read getTitle without a null check.
		if (meta == null) {
			meta = new MainMeta();
			meta.setTitle(application.getAppChName());
			meta.setShowType(application.getDefaultShowType());
		}
		return meta;
	}

	public static void startMainFrameNotOnlyPush(Activity activity, MainMeta meta) {
		Intent intent = new Intent(activity, MainFrameActivity.class);
		try {
			// If writing fails, the intent still starts but has no extra, and readMeta on the
			// other side then falls back to the default meta.
			intent.putExtra(MAIN_META, JsonWriter.writeValue(meta));
		} catch (JsonFormaterException e) {
			Log.e(TAG, e);
		}
		activity.startActivity(intent);
	}
}
