/*
 * Fetches an image over HTTP on the thread pool and sets it on an ImageView, showing only the
 * result for the url that view asked for last. loadImage records the url per view, the background
 * step downloads and decodes it, and the main-thread step compares the urls before setting the
 * bitmap.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews in the background; a view shows only the image it last asked for.
 */
public class ZhiyueScopedImageFetcher {

	private static final String TAG = "ZhiyueScopedImageFetcher";

	/**
	 * Weak keys let views that are gone drop out of the map; each value is the url its view asked
	 * for last.
	 */
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public ZhiyueScopedImageFetcher(Context context) {
	}

	/**
	 * idOrUrl is a url, or an image id fetched at w x h from the server.
	 */
	public void loadImage(String idOrUrl, int w, int h, final ImageView imageView) {
		// Text starting with http is used as is; anything else is turned into a server url sized w
		// x h.
		final String url = idOrUrl.startsWith("http") ? idOrUrl : ZhiyueUrl.genImageUrl0(idOrUrl, w, h);
		requests.put(imageView, url);
		// Loads run on the thread pool, so they can finish in any order; the url check after the
		// download copes with that.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						// Any status but 200 gives no image, the same as a failed decode.
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
							return null;
						InputStream is = conn.getInputStream();
						try {
							return ImageResizer.decodeStream(is);
						} finally {
							is.close();
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					Log.e(TAG, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A later loadImage for the same view replaces its url, so an older download that
				// finishes late is dropped here. A failed fetch keeps the entry, so a newer
				// request can still match.
				if (bitmap != null && url.equals(requests.get(imageView))) {
					requests.remove(imageView);
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
