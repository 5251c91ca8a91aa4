/*
 * Takes drafts from intents as JSON and either stores them or posts them in the background. The
 * static upload call serializes the draft with its type name; onStartCommand parses it back into
 * the class that name picks, then stores it as DRAFT or starts a post. Each post runs postContrib
 * off the main thread and reports back on it, removing the stored entry or rewriting it as FAILED,
 * and shows a notice. The uploading counter, changed only on the main thread, tracks posts in
 * flight, and the service stops itself when it reaches zero.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.ImageResult;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * Uploads the drafts it is handed, one after another, and keeps the ones saved as drafts or
 * failed in the "drafts" preferences (key: type_time, value: the draft's JSON). An uploaded draft
 * is removed from there.
 */
public class DraftUploadService extends Service {

	private static final String TAG = "DraftUploadService";
	private static final String EXTRA_DRAFT = "DRAFT";
	private static final String EXTRA_DRAFT_TYPE = "DRAFT_TYPE";
	private static final String EXTRA_AS_DRAFT = "AS_DRAFT";

	/**
	 * Posts started but not yet finished; a save-only start during an upload sees a nonzero count
	 * and leaves the service running.
	 */
	private int uploading = 0;

	/**
	 * If the draft cannot be written as JSON, the error is logged and no service is started.
	 */
	public static void upload(Context context, Draft draft, boolean asDraft) {
		try {
			Intent intent = new Intent(context, DraftUploadService.class);
			intent.putExtra(EXTRA_DRAFT, JsonWriter.writeValue(draft));
			intent.putExtra(EXTRA_DRAFT_TYPE, draft.type().name());
			intent.putExtra(EXTRA_AS_DRAFT, asDraft);
			context.startService(intent);
		} catch (JsonFormaterException e) {
			Log.e(TAG, e);
		}
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, DraftUploadService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or JSON that readDraft cannot parse, gives no draft, and then nothing is
		// stored or posted.
		Draft draft = intent == null ? null : readDraft(intent);
		if (draft != null && intent.getBooleanExtra(EXTRA_AS_DRAFT, false)) {
			keep(draft, UploadStat.DRAFT);
		} else if (draft != null) {
			upload(draft);
		}
		if (uploading == 0) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private Draft readDraft(Intent intent) {
		// Any type other than tougao, a missing extra included, is read back as PostDraft.
		Class<? extends Draft> type = DraftType.tougao.name().equals(
				intent.getStringExtra(EXTRA_DRAFT_TYPE)) ? TougaoDraft.class : PostDraft.class;
		try {
			return JsonParser.getValue(JsonObjectMapper.getObjectMapper(),
					intent.getStringExtra(EXTRA_DRAFT), type);
		} catch (DataParserException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	private void upload(final Draft draft) {
		// Counted before the task starts, so the zero check in onStartCommand that follows does
		// not stop the service.
		uploading++;
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				ImageResult image = draft.imageResult();
				String targets = draft instanceof PostDraft ? ((PostDraft) draft).getTargets() : null;
				try {
					((ZhiyueApplication) getApplication()).getZhiyueModel().postContrib(
							draft.getPoststr(), targets, image == null ? null : image.getPath());
					return null;
				} catch (Exception e) {
					// The exception is returned instead of thrown, so onPostExecute chooses
					// between removing and keeping the draft.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				if (e == null) {
					// Uses the same key as keep, so any saved copy of this draft is removed.
					drafts().edit().remove(key(draft)).apply();
					Notice.notice(DraftUploadService.this, draft.name() + "发布成功");
				} else {
					Log.e(TAG, e);
					keep(draft, UploadStat.FAILED);
					Notice.notifyFailed(DraftUploadService.this, draft.name() + "发布失败，已存为草稿");
				}
				// Each finished post counts down; the last one to finish stops the service.
				if (--uploading == 0) {
					stopSelf();
				}
			}
		}.execute();
	}

	private void keep(Draft draft, UploadStat uploadStat) {
		draft.setUploadStat(uploadStat);
		try {
			drafts().edit().putString(key(draft), JsonWriter.writeValue(draft)).apply();
		} catch (JsonFormaterException e) {
			Log.e(TAG, e);
		}
	}

	private SharedPreferences drafts() {
		return getSharedPreferences("drafts", MODE_PRIVATE);
	}

	/**
	 * For example, a tougao draft with p_time 1000 gets the key tougao_1000.
	 */
	private static String key(Draft draft) {
		return draft.type().name() + "_" + draft.getP_time();
	}
}
