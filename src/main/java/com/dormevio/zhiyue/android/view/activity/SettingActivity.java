/*
 * Settings screen whose header has only a back button; the SNS button opens the account binding
 * screen.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;

/**
 * Settings: the entry to the SNS account binding.
 */
public class SettingActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initHeader3Btn("设置", R.drawable.ico_arrowleft, 0, 0);
	}

	public void btnSnsConnection(View v) {
		startActivity(new Intent(this, SettingSNSConnectionActivity.class));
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
