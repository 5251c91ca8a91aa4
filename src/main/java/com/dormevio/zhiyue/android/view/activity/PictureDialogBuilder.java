/*
 * Shows a two-item dialog and passes the choice to the controller. The first item starts the
 * camera; the second starts the gallery with the given multiple, maxCount and selected values.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * The dialog that asks whether to take a picture or pick one from the gallery.
 */
public class PictureDialogBuilder {

	final Activity activity;
	final PictureDialogController controller;

	public PictureDialogBuilder(Activity activity, PictureDialogController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	public void show(final boolean multiple, final int maxCount, final ArrayList<String> selected) {
		new AlertDialog.Builder(activity).setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册中选" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the item index, and any index other than 0 goes to the gallery.
						if (which == 0) {
							controller.startCameraActivity();
						} else {
							controller.startPhotoAlbumActivity(multiple, maxCount, selected);
						}
					}
				}).show();
	}
}
