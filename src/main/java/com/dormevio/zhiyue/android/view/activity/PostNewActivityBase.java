package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

/**
 * Shared part of the post screens: the text, one picture, the share targets and sending it all to
 * DraftUploadService. A subclass sets its layout before calling onCreate.
 */
public abstract class PostNewActivityBase extends FrameActivity {

	private static final String TAG = "PostNewActivityBase";

	protected EditText textInput;
	protected ZhiyueApplication zhiyueApplication;
	protected ZhiyueModel zhiyueModel;
	/**
	 * Vendor ids the post is shared to, each followed by a comma.
	 */
	protected String targets;
	/**
	 * The draft this screen was opened with (intent extra POST_DRAFT), or null.
	 */
	protected PostDraft postDraft;
	/**
	 * Path of the picked picture, null when there is none.
	 */
	protected String selectedImageInfo;
	protected PictureDialogController pictureDialogController;
	private Bitmap selectedBitmap;

	/**
	 * Whether a picture is chosen.
	 */
	abstract void setPictureMust(boolean choosed);

	/**
	 * Whether text is required even when a picture is chosen.
	 */
	abstract boolean isTextMust();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The subclass layout must already be set, since the header and the text field are looked
		// up here.
		super.onCreate(savedInstanceState);
		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		initHeader3Btn(getString(R.string.title_post_new), R.drawable.ico_arrowleft,
				R.drawable.ico_send, 0);
		textInput = (EditText) findViewById(R.id.edit_share_comment);
		pictureDialogController = new PictureDialogController(this);
		initSlidingMenu();
		// A missing draft extra gives null. A malformed one is logged and the screen opens empty.
		try {
			postDraft = JsonParser.getValue(JsonObjectMapper.getObjectMapper(),
					getIntent().getStringExtra("POST_DRAFT"), PostDraft.class);
		} catch (DataParserException e) {
			Log.e(TAG, e);
		}
		if (postDraft != null) {
			textInput.setText(postDraft.getPoststr());
			// A draft picture that can no longer be decoded is skipped, leaving no picture
			// selected.
			showPicture(postDraft.getPath());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// the subclass has its views only now
		if (selectedImageInfo != null) {
			setPictureMust(true);
		}
	}

	/**
	 * Shows the picture at path and makes it the selected one; when it returns false, the earlier
	 * picture stays.
	 */
	private boolean showPicture(String path) {
		if (StringUtils.isBlank(path)) {
			return false;
		}
		// Only the bounds are read first, without loading pixels, to choose the sample size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The size is halved until both sides fit half the screen width. For example, 2000 x 1500
		// on a 720 px screen (max 360) gives sample 8, for 250 x 187. An unreadable file leaves
		// outWidth at -1, so the loop ends at once and the decode below returns null.
		int maxSize = zhiyueApplication.getDisplayMetrics().widthPixels / 2;
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > maxSize
				|| options.outHeight / options.inSampleSize > maxSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return false;
		}
		// The old bitmap is recycled only after the view shows the new one.
		ImageView imageView = (ImageView) findViewById(R.id.share_img);
		imageView.setImageBitmap(bitmap);
		if (selectedBitmap != null) {
			selectedBitmap.recycle();
		}
		selectedBitmap = bitmap;
		selectedImageInfo = path;
		return true;
	}

	/**
	 * Forgets the picture and frees its bitmap; the caller takes it off the screen first.
	 */
	protected void recycleSelectedBitmap() {
		if (selectedBitmap != null) {
			selectedBitmap.recycle();
			selectedBitmap = null;
		}
		selectedImageInfo = null;
	}

	/**
	 * Sends the post when the text (and, where the text may be left out, at least a picture) is
	 * there, then closes.
	 */
	protected void onPost() {
		boolean noText = StringUtils.isBlank(textInput.getText().toString());
		// Blocks when there is no text and either text is required or no picture is picked. With
		// text optional, a picture alone is enough.
		if (noText && (isTextMust() || selectedImageInfo == null)) {
			notice(isTextMust() ? "请输入内容" : "请输入内容或选择图片");
			return;
		}
		// Sent for upload, not kept as a draft.
		deliever(false);
		// emptied, so a screen that offers to keep a draft on leaving closes at once
		textInput.setText("");
		selectedImageInfo = null;
		finish();
	}

	/**
	 * Hands the post to DraftUploadService, to upload or (asDraft) to keep, and remembers the
	 * targets for the next post.
	 */
	protected void deliever(boolean asDraft) {
		// a draft keeps its time, so the stored one is replaced
		long time = postDraft == null ? System.currentTimeMillis() : postDraft.getP_time();
		// targets may be null when none were picked; the stored default for the next post is then
		// kept.
		PostDraft draft = new PostDraft(time, targets, textInput.getText().toString(),
				selectedImageInfo, 0, asDraft ? UploadStat.DRAFT : UploadStat.UPLOADING);
		DraftUploadService.upload(this, draft, asDraft);
		if (targets != null) {
			zhiyueApplication.getUserSettings().setPostTargets(targets);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getPicturePath gives null for cancelled or unrelated results, and showPicture then
		// returns false.
		if (showPicture(pictureDialogController.getPicturePath(requestCode, resultCode, data))) {
			setPictureMust(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the picture's pixels once the screen is gone.
		if (selectedBitmap != null) {
			selectedBitmap.recycle();
		}
	}
}
