/*
 * Screen for writing a post where text and picture are both optional, with icons that pick which
 * bound social accounts receive it. The target list starts from the user settings, is replaced by
 * the draft's list when a draft exists, and is then changed by taps through setVender, which
 * rewrites the comma-separated string and swaps each icon. Closing with any text or a selected
 * image asks whether to save a draft. Save calls deliever(true), and both choices then close
 * through the base finish rather than this override.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;

public class PostNewV3Activity extends PostNewActivityBase implements FrameActivity.FrameHeader2btn {

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		onPost();
	}

	private AlertDialog saveDraftDialog;

	@Override
	public void finish() {
		// Closes at once only when the text is blank and no image is selected; a picture with
		// empty text still brings up the dialog.
		if ((!StringUtils.isNotBlank(textInput.getText().toString())) && selectedImageInfo == null) {
			super.finish();
			return;
		}
		// The dialog is rebuilt on every call, and the sliding menu is closed first if it is open.
		initSaveDraftDialog();
		if (menu.isMenuShowing()) {
			menu.toggle();
		}
		saveDraftDialog.show();
	}

	private PictureDialogBuilder pictureDialogBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.post_new_v3);
		super.onCreate(savedInstanceState);

		pictureDialogBuilder = new PictureDialogBuilder(this, pictureDialogController);

		textLenView = (TextView) findViewById(R.id.count_num);
		targets = zhiyueApplication.getUserSettings().getPostTargets();
		initShareTargets();

		// The draft's targets replace the settings value, and initShareTargets runs again so that
		// the icons and tap listeners match them.
		if (postDraft != null) {
			targets = postDraft.getTargets();
			initShareTargets();
		}

		// The counter starts from the text already in the field, and the watcher keeps it current
		// after that.
		resetInputCharCount(textInput.getText().length());
		textInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				resetInputCharCount(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				resetInputCharCount(s.length());
			}
		});
	}

	private void initShareTargets() {
		Vendors vendors = zhiyueModel.getVendors();

		// If the model has no vendors yet, one local user query is tried; an exception or a
		// still-null result leaves every icon unchanged.
		if (vendors == null) {
			try {
				zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL, zhiyueApplication.isNav());
				vendors = zhiyueModel.getVendors();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (vendors == null) {
				return;
			}
		}

		Vender sina = vendors.getVendor(Vender.SINA_WEIBO_TAG);
		// targets is a list of vendor tags, each followed by a comma, for example "a,b,". A null
		// list, or a list naming the vendor, selects it; this only takes effect if the vendor is
		// bound. setVender turns a null list into "", so it is noted before the first call.
		boolean all = targets == null;
		if (all || targets.contains(Vender.SINA_WEIBO_TAG + ",")) {
			setVender(sina, R.id.sns_sina, false);
		} else {
			setVender(sina, R.id.sns_sina, true);
		}
		Vender tengxun = vendors.getVendor(Vender.TENGXUN_WEIBO_TAG);
		if (all || targets.contains(Vender.TENGXUN_WEIBO_TAG + ",")) {
			setVender(tengxun, R.id.sns_tengxun, false);
		} else {
			setVender(tengxun, R.id.sns_tengxun, true);
		}
		Vender qq = vendors.getVendor(Vender.QQ_TAG);
		// QQ is the only optional entry: when there is no QQ vendor, its icon is hidden.
		if (qq == null) {
			findViewById(R.id.sns_qq).setVisibility(View.GONE);
		} else {
			if (all || targets.contains(Vender.QQ_TAG + ",")) {
				setVender(qq, R.id.sns_qq, false);
			} else {
				setVender(qq, R.id.sns_qq, true);
			}
		}
	}

	private void setVender(final Vender vendor, final int imageViewResId, boolean toBeBinded) {
		// Turns a null or literal "null" list into an empty string, so that contains and
		// replaceAll below can work on it.
		if (targets == null || targets.equalsIgnoreCase("null"))
			targets = "";
		ImageView imageView = (ImageView) findViewById(imageViewResId);
		int resId = getImageResourceId(vendor, toBeBinded);
		if (resId != -1) {
			imageView.setImageResource(resId);
		}
		String tobe = vendor.getId() + ",";
		// Selected state means bound and not marked toBeBinded. The icon becomes active, a tap
		// calls back with true to deselect, and the vendor id plus a comma is appended once, so
		// "a," with vendor b becomes "a,b,".
		if (vendor.isBinded() && (!toBeBinded)) {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setVender(vendor, imageViewResId, true);
				}
			});
			if (!targets.contains(tobe)) {
				targets += tobe;
			}

		} else {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					setVender(vendor, imageViewResId, false);
				}
			});
			// The deselected state removes each occurrence of the entry, so "a,b," becomes "a,".
			// An unbound vendor lands here whatever the flag, so its taps keep it off.
			targets = targets.replaceAll(tobe, "");
		}
	}

	/**
	 * Returns the active icon only for a bound, selected vendor. An id other than the three known
	 * tags gives -1, and the caller then leaves the image as it is.
	 */
	private int getImageResourceId(Vender vendor, boolean toBeBinded) {
		String id = vendor.getId();
		if (id.equals(Vender.SINA_WEIBO_TAG)) {
			if (vendor.isBinded() && (!toBeBinded))
				return R.drawable.sns_sina_active;
			else
				return R.drawable.sns_sina;
		} else if (id.equals(Vender.TENGXUN_WEIBO_TAG)) {
			if (vendor.isBinded() && (!toBeBinded))
				return R.drawable.sns_tengxun_active;
			else
				return R.drawable.sns_tengxun;
		} else if (id.equals(Vender.QQ_TAG)) {
			if (vendor.isBinded() && (!toBeBinded))
				return R.drawable.sns_qq_active;
			else
				return R.drawable.sns_qq;
		}
		return -1;
	}

	private TextView textLenView;

	private void resetInputCharCount(int length) {
		textLenView.setText(length + "");
	}

	public void btnSelectPicture(View v) {
		pictureDialogBuilder.show(false, 1, new ArrayList<>(0));
	}

	@Override
	void setPictureMust(boolean choosed) {

	}

	@Override
	boolean isTextMust() {
		return false;
	}

	private void initSaveDraftDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.btn_save_draft).setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// super.finish is reached through the outer class, so this class's finish override
				// is skipped and the dialog does not open again.
				deliever(true);
				PostNewV3Activity.super.finish();
				saveDraftDialog.dismiss();
			}
		}).setNegativeButton(R.string.btn_delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PostNewV3Activity.super.finish();
				saveDraftDialog.dismiss();
			}
		});
		saveDraftDialog = builder.create();
		saveDraftDialog.setCanceledOnTouchOutside(true);
	}

}
