/*
 * Shows one list row per vendor in the model's vendor list and lets the user bind or unbind each
 * one. Tapping the button on an unbound row opens the internal browser for a result, using the
 * request code for that vendor's tag. Tapping it on a bound row starts an UnbindCommiter task. A
 * string tag on the button marks an unbind that is still running, so a second tap only shows a
 * toast. A successful unbind reloads the vendors from the network through InnerVenderLoader, which
 * then calls notifyDataSetChanged so getView reads the new binding state.
 */
package com.dormevio.zhiyue.android.view.activity.sns;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.io.IOException;

import org.apache.http.HttpException;

public class SNSBindAdapter extends BaseAdapter {
	ZhiyueApplication zhiyueApplication;
	Activity activity;
	/**
	 * Request codes supplied by the hosting activity; the internal browser reports its result back
	 * under one of these.
	 */
	final int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO;
	final int ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO;
	final int ACTIVITY_REQUESTCODE_BIND_QQ;

	final ZhiyueModel zhiyueModel;

	/**
	 * The parameter order is Sina, Tengxun, QQ, which differs from the field order, so callers
	 * must pass the codes in this order.
	 */
	public SNSBindAdapter(ZhiyueApplication zhiyueApplication,
			ZhiyueModel zhiyueModel, Activity activity,
			int ACTIVITY_REQUESTCODE_BINDSINAWEIBO,
			int ACTIVITY_REQUESTCODE_BINDTENGXUNWEIBO,
			int ACTIVITY_REQUESTCODE_BIND_QQ) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.zhiyueApplication = zhiyueApplication;
		this.activity = activity;
		this.ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = ACTIVITY_REQUESTCODE_BINDTENGXUNWEIBO;
		this.ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO = ACTIVITY_REQUESTCODE_BINDSINAWEIBO;
		this.ACTIVITY_REQUESTCODE_BIND_QQ = ACTIVITY_REQUESTCODE_BIND_QQ;
	}

	/**
	 * Values stored as the button's tag and compared with equals; unbinding means an unbind task
	 * is still running for that row.
	 */
	private static final String unbinding = "true";
	private static final String notUnbinding = "false";

	@Override
	public int getCount() {
		// A null vendor list counts as an empty list.
		return zhiyueModel.getVendors() == null ? 0 : zhiyueModel.getVendors()
				.size();
	}

	@Override
	public Object getItem(int position) {
		return zhiyueModel.getVendors() == null ? null
				: zhiyueModel.getVendors().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Assumes the vendor list is non-null, which holds whenever getCount returned a positive
		// count.
		final Vender voVendor = zhiyueModel.getVendors().get(position);
		// The row is inflated fresh on every call and convertView is not reused; the layout
		// depends on whether the vendor is bound.
		ViewGroup item = getViewGroup(convertView, parent,
				voVendor.isBinded());

		ImageView snsImageView = (ImageView) item.findViewById(R.id.sns_avatar);
		int imageResourceId = getImageResourceId(voVendor.getId(),
				voVendor.isBinded());
		// -1 marks an unknown vendor id and leaves the layout's own image in place.
		if (imageResourceId != -1)
			snsImageView.setImageResource(imageResourceId);

		TextView snsName = (TextView) item.findViewById(R.id.sns_name);
		snsName.setText(voVendor.getName());

		final Button bindor = (Button) item.findViewById(R.id.btn_sns_connect);
		// Every newly built row starts in the not-unbinding state.
		bindor.setTag(notUnbinding);
		bindor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!voVendor.isBinded()) {
					// The title is the bind label plus the vendor name. An unknown vendor id gets
					// request code -1 from getRequestCode.
					InternalBrowserFactory.startForResult(activity, "绑定"
							+ voVendor.getName(), voVendor.getUrl(),
							getRequestCode(voVendor.getId()),
							voVendor.needCookie());
				} else {
					String _unbinding = (String) bindor.getTag();
					// Only the first tap starts a task; later taps see the unbinding tag until
					// onPostExecute resets it.
					if (_unbinding != null
							&& _unbinding.equals(notUnbinding)) {
						bindor.setTag(unbinding);
						new UnbindCommiter(bindor, voVendor.getId(),
								zhiyueModel).execute();
					} else {
						Toast.makeText(activity, R.string.unbinding, Toast.LENGTH_SHORT).show();
					}
				}
			}

			// Maps a vendor tag to its request code in the same way getImageResourceId maps it to
			// an icon, returning -1 for anything else.
			private int getRequestCode(String bindId) {
				if (bindId.equals(Vender.SINA_WEIBO_TAG))
					return ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO;
				else if (bindId.equals(Vender.TENGXUN_WEIBO_TAG))
					return ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO;
				else if (bindId.equals(Vender.QQ_TAG))
					return ACTIVITY_REQUESTCODE_BIND_QQ;
				else
					return -1;
			}
		});
		if (voVendor.isBinded()) {
			bindor.setText("解绑");
		} else {
			bindor.setText("绑定");
		}

		// The bound account name is shown only on bound rows; unbound rows keep the layout's
		// default visibility.
		if (voVendor.isBinded()) {
			TextView snsUserName = (TextView) item
					.findViewById(R.id.sns_username);
			snsUserName.setText(voVendor.getBindName());
			snsUserName.setVisibility(View.VISIBLE);
		}

		return item;
	}

	private ViewGroup getViewGroup(View convertView, ViewGroup parent,
			boolean isBinded) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated with a null parent, so the row is not attached here and the list attaches it
		// when getView returns.
		ViewGroup vg = isBinded ? (ViewGroup) inflater.inflate(
				R.layout.setting_sns_connection_item_1, null)
				: (ViewGroup) inflater.inflate(
						R.layout.setting_sns_connection_item_0, null);
		return vg;
	}

	private int getImageResourceId(String vendorId, boolean isBinded) {
		if (vendorId.equals(Vender.SINA_WEIBO_TAG))
			return isBinded ? R.drawable.sns_sina_active : R.drawable.sns_sina;
		else if (vendorId.equals(Vender.TENGXUN_WEIBO_TAG))
			return isBinded ? R.drawable.sns_tengxun_active
					: R.drawable.sns_tengxun;
		else if (vendorId.equals(Vender.QQ_TAG))
			return isBinded ? R.drawable.sns_qq_active : R.drawable.sns_qq;
		else
			return -1;
	}

	/**
	 * Runs the model's unbind off the UI thread. The result string is "true" or "false", an
	 * exception message, or an empty string when an IO or network exception occurred.
	 */
	private class UnbindCommiter extends AsyncTask<Void, Void, String> {
		final Button bindor;
		final String target;
		final ZhiyueModel zhiyueModel;

		private UnbindCommiter(Button bindor, String target,
				ZhiyueModel zhiyueModel) {
			super();
			this.bindor = bindor;
			this.target = target;
			this.zhiyueModel = zhiyueModel;
			// Disabled on the calling thread as soon as the task is built, before execute runs.
			bindor.setClickable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				boolean unbind = zhiyueModel.unbind(target, false,zhiyueApplication.isNav());
				if (unbind)
					return "true";
				return "false";
			} catch (DataParserException e) {
				return e.getMessage();
			} catch (HttpException e) {
				return e.getMessage();
			} catch (IOException e) {
				// IO and network failures fall through to the empty result, so the failure notice
				// ends with a bare colon.
				e.printStackTrace();
			} catch (NetworkUnusableException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only "true" counts as success; a result of "false", for example, shows the fail text
			// followed by ":false".
			if (result != null && result.equalsIgnoreCase("true")) {
				zhiyueApplication.onUserChanged();
				Toast.makeText(activity, R.string.unbind_success, Toast.LENGTH_SHORT)
						.show();
				// Reloads the vendors so each row's bound state and button label match the server.
				updateVendors();
			} else {
				Notice.notice(activity,
						activity.getText(R.string.unbind_fail) + ":" + result);
			}
			// Runs on success and on failure alike, so the button always becomes usable again.
			bindor.setTag(notUnbinding);
			bindor.setClickable(true);
		}
	}

	public void updateVendors() {
		new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE)
				.execute();
	}

	public class InnerVenderLoader extends VenderLoader {

		public InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType ioType) {
			super(zhiyueModel, ioType,zhiyueApplication.isNav());
		}

		@Override
		protected void onPostExecute(Vendors result) {
			super.onPostExecute(result);
			// Redraws the list once loading finishes; getView then reads the vendors from the
			// model again.
			notifyDataSetChanged();
		}
	};
}
