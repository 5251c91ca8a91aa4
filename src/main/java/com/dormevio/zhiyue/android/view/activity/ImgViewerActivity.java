/*
 * Shows one image, with the url and title taken from the intent extras url and title. The image is
 * requested at the display's pixel size through a fetcher created by the application. With no url,
 * the image view stays empty.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * Shows the image at the handed url, titled with the handed title.
 */
public class ImgViewerActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_viewer);
		initHeader3Btn(getIntent().getStringExtra("title"), R.drawable.ico_arrowleft, 0, 0);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			((ZhiyueApplication) getApplication()).createScopedImageFetcher().loadImage(url,
					metrics.widthPixels, metrics.heightPixels,
					(ImageView) findViewById(R.id.img_viewer_img));
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * The right button is hidden by the header setup, so this does nothing.
	 */
	@Override
	public void btnActionHeaderRight0(View v) {
	}
}
