package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Starts the camera or the gallery for a picture and turns the result into a file in the cache
 * folder.
 */
public class PictureDialogController {

	private static final String TAG = "PictureDialogController";
	/**
	 * These codes come back to the screen's onActivityResult and tell getPicturePath how to read
	 * the result.
	 */
	static final int REQUEST_CAMERA = 11;
	static final int REQUEST_PHOTO_ALBUM = 12;

	final Activity activity;

	public PictureDialogController(Activity activity) {
		this.activity = activity;
	}

	public void startCameraActivity() {
		activity.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"),
				REQUEST_CAMERA);
	}

	/**
	 * Opens the gallery; only the first picked picture is used. maxCount and selected are the
	 * gallery's own limits and are not passed on.
	 */
	public void startPhotoAlbumActivity(boolean multiple, int maxCount, ArrayList<String> selected) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The gallery may offer several pictures, but getPicturePath reads only data.getData().
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
		activity.startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
	}

	/**
	 * The path of the picture a camera or gallery result brought, or null.
	 */
	String getPicturePath(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result gives null; results for other request codes also fall
		// through to null.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		// A fresh file per result, named by the time in milliseconds.
		File file = new File(activity.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
		try {
			if (requestCode == REQUEST_CAMERA && data.getExtras() != null
					&& data.getExtras().get("data") instanceof Bitmap) {
				// without an output file the camera hands back a small bitmap
				OutputStream out = new FileOutputStream(file);
				try {
					((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				return file.getPath();
			}
			Uri uri = data.getData();
			if (requestCode == REQUEST_PHOTO_ALBUM && uri != null) {
				InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					// Copies until read returns -1 at the end of the stream.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
				return file.getPath();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return null;
	}
}
