/*
 * Screen for writing a post with text and one optional picture, under a two-button header: the
 * left button closes and the right one calls onPost from the base class. A picture is chosen
 * through a dialog, built once in onCreate, that starts the camera or the album through
 * pictureDialogController. Removing the picture restores the default image, hides the delete
 * button and recycles the bitmap. A watcher on the comment field keeps a counter view showing the
 * current text length.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

import java.util.ArrayList;

public class PostNewV2Activity extends PostNewActivityBase implements FrameActivity.FrameHeader2btn {

	private ImageButton deleteBtn;

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		onPost();
	}

	private AlertDialog selectPictureDialog;

	public void btnSelectPicture(View v) {
		selectPictureDialog.show();
	}

	/**
	 * The preview is switched to the default image before recycleSelectedBitmap is called, so the
	 * view no longer draws the bitmap being released.
	 */
	public void btnRemovePicture(View v) {
		setPictureMust(false);
		ImageView imageView = (ImageView) this.findViewById(R.id.share_img);
		imageView.setImageResource(R.drawable.default_avatar);
		this.recycleSelectedBitmap();
	}

	private TextView textLenView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.post_new_v2);
		super.onCreate(savedInstanceState);
		deleteBtn = (ImageButton) this.findViewById(R.id.btn_delete);

		initSelectPictureDialog();
		// 输入框字数提示
		textLenView = (TextView) findViewById(R.id.count_num);
		EditText input = (EditText) findViewById(R.id.edit_share_comment);
		// Both onTextChanged and afterTextChanged report the full text length, so the counter
		// shows 12 after the twelfth character is typed; beforeTextChanged does nothing.
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				resetInputCharCount(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				resetInputCharCount(s.length());
			}
		});
		input.requestFocus();
	}

	// 动态的修改字数提示
	private void resetInputCharCount(int length) {
		textLenView.setText(length + "");
	}

	/**
	 * Shows the delete button only while a picture is chosen, and stores the flag in pictureMust.
	 */
	@Override
	void setPictureMust(boolean choosed) {
		deleteBtn.setVisibility((choosed ? View.VISIBLE : View.GONE));
		this.pictureMust = choosed;
	}

	@Override
	boolean isTextMust() {
		return true;
	}

	private void initSelectPictureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("选择图片").setCancelable(false)
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Each button starts its picker activity and then dismisses the dialog
						// itself.
						pictureDialogController.startCameraActivity();
						selectPictureDialog.dismiss();
					}
				}).setNeutralButton("从相册中选", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						pictureDialogController.startPhotoAlbumActivity(false,
								1, new ArrayList<>(0));
						selectPictureDialog.dismiss();
					}
				});

		selectPictureDialog = builder.create();
		selectPictureDialog.setCanceledOnTouchOutside(true);
	}

	boolean pictureMust = false;

}
