/*
 * Carries out the menu entries, either by asking the main activity to reload with a clip and data
 * type, or by starting another activity. The clip comes from the tapped view's tag through
 * getClip. A null clip means the app-wide channel in reload and means no action in gotoClip.
 * Screens that need a user go through startWithUser or the checks in gotoClip, which open the
 * login screen with a request code supplied by the caller. gotoClip records a private clip in
 * loginClip before it checks anything, so that gotoLoginClip can rerun those checks once the
 * caller sees the login result.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.navigation.AbstractMenuAdapter;

/**
 * Opens the screen behind a menu entry. Targets that need a user ask for login first, with the
 * request code given for them; the caller retries on a successful result.
 */
public class MenuAction implements IMenuAction {
	private final Activity activity;
	private final IReLoadableMainActivity mainActivity;
	private final ZhiyueApplication application;
	private final int chattingRequestCode;
	private final int tougaoRequestCode;
	private final int publishRequestCode;
	private final int vipCenterRequestCode;
	/**
	 * Used when an anonymous user opens a private clip; the next field is used when a logged-in
	 * non-VIP user does so under the VIP system.
	 */
	private final int gotoClipLoginRequestCode;
	private final int gotoClipVipLoginRequestCode;
	// the private clip whose login was started last
	private ClipMeta loginClip;

	public MenuAction(Activity activity, IReLoadableMainActivity mainActivity,
			int chattingRequestCode, int tougaoRequestCode, int publishRequestCode,
			int vipCenterRequestCode, int gotoClipLoginRequestCode, int gotoClipVipLoginRequestCode) {
		this.activity = activity;
		this.mainActivity = mainActivity;
		this.application = (ZhiyueApplication) activity.getApplication();
		this.chattingRequestCode = chattingRequestCode;
		this.tougaoRequestCode = tougaoRequestCode;
		this.publishRequestCode = publishRequestCode;
		this.vipCenterRequestCode = vipCenterRequestCode;
		this.gotoClipLoginRequestCode = gotoClipLoginRequestCode;
		this.gotoClipVipLoginRequestCode = gotoClipVipLoginRequestCode;
	}

	/**
	 * The clip of a menu entry: its tag is the ClipMeta (side menu) or a grid ViewHolder.
	 */
	private static ClipMeta getClip(View v) {
		// A null view, or a view with no tag, yields a null clip, which every caller accepts.
		Object tag = v == null ? null : v.getTag();
		if (tag instanceof ClipMeta) {
			return (ClipMeta) tag;
		} else if (tag instanceof AbstractMenuAdapter.ViewHolder) {
			return ((AbstractMenuAdapter.ViewHolder) tag).clipMeta;
		} else if (tag instanceof GridMenuPaperView.ViewHolder) {
			return ((GridMenuPaperView.ViewHolder) tag).clipMeta;
		}
		// Any other tag type also counts as no clip.
		return null;
	}

	private void reload(ClipMeta clip, IReLoadableMainActivity.DataType dataType) {
		CardLink.ShowType showType = application.getDefaultShowType();
		if (clip == null) {
			// With no clip, the reload uses the app channel: the default show type, the app's
			// name, no id and not private.
			mainActivity.reload(showType, application.getAppChName(), dataType, null, false);
		} else {
			// The clip's template and the app default show type together choose the show type; the
			// clip's name, id and private flag are passed on.
			mainActivity.reload(CardLink.ShowType.getType(clip.getTemplate(), showType),
					clip.getName(), dataType, clip.getId(), clip.isPrivated());
		}
	}

	/**
	 * Starts the target screen for a known user, else the login screen for the request code.
	 */
	private void startWithUser(final Class<?> target, final int requestCode) {
		// The same request code goes to the anonymity check and to the login screen, so the caller
		// can match the result with the target that asked for it.
		VenderLoader.checkAnonymous(application.getZhiyueModel(), ExcuteType.LOCAL_FIRST,
				requestCode, new VenderLoader.AnonymousCheckCallback() {
					@Override
					public void onNotAnonymous(Object context) {
						// This is a plain start, with no result expected back.
						activity.startActivity(new Intent(activity, target));
					}

					@Override
					public void onAnonymous(Object context) {
						VipLoginActivity.startForResult(activity, requestCode);
					}
				}, activity, application.isNav());
	}

	@Override
	public void gotoUserFeed(View v) {
		reload(getClip(v), IReLoadableMainActivity.DataType.USER_FEED);
	}

	@Override
	public void gotoMyLike(View v) {
		reload(getClip(v), IReLoadableMainActivity.DataType.MY_LIKE);
	}

	@Override
	public void gotoContriblist(View v) {
		ClipMeta clip = getClip(v);
		// A null clip passes a null name, while the remaining arguments stay fixed.
		CommunityActivityFactory.start(activity, clip == null ? null : clip.getName(), true,
				ContribType.ALL, true);
	}

	@Override
	public void gotoChatting(View v) {
		// The whole chatting flow is delegated to this callback, together with its own request
		// code.
		new ChatVenderCheckCallback(activity, chattingRequestCode).check();
	}

	@Override
	public void gotoTougao(View v) {
		startWithUser(TougaoActivity.class, tougaoRequestCode);
	}

	@Override
	public void gotoPublish(View v) {
		startWithUser(PublishActivity.class, publishRequestCode);
	}

	@Override
	public void gotoClip(View v) {
		gotoClip(getClip(v));
	}

	/**
	 * A private clip needs a logged-in user, and under the VIP system a VIP one.
	 */
	public void gotoClip(ClipMeta clip) {
		if (clip == null) {
			return;
		}
		if (clip.isPrivated()) {
			// This is recorded before the checks, even when the clip opens at once, so a later
			// gotoLoginClip reruns every check on this clip.
			loginClip = clip;
			if (application.getZhiyueModel().isUserAnonymous()) {
				// For an anonymous user the VIP check is never reached, so only the plain login
				// code is used.
				VipLoginActivity.startForResult(activity, gotoClipLoginRequestCode);
				return;
			}
			// For example, when the VIP system is on and a logged-in user is not a VIP, the VIP
			// login code is used and the clip stays closed.
			if (application.isVipSystem() && !application.isVip()) {
				VipLoginActivity.startForResult(activity, gotoClipVipLoginRequestCode);
				return;
			}
		}
		// This is reached by public clips, and by private clips that passed both checks.
		reload(clip, IReLoadableMainActivity.DataType.CLIP);
	}

	/**
	 * Goes on to the private clip that asked for a login.
	 */
	public void gotoLoginClip() {
		// If no private clip was ever tried, loginClip is null and this does nothing; a user who
		// is still anonymous is sent to login again.
		gotoClip(loginClip);
	}

	@Override
	public void gotoSetting(View v) {
		activity.startActivity(new Intent(activity, SettingActivity.class));
	}

	@Override
	public void gotoSearch(View v) {
		activity.startActivity(new Intent(activity, SearchResultActivity.class));
	}

	@Override
	public void gotoShowVipInfo(View v) {
		// This shares vipCenterRequestCode with gotoLogin, so the caller handles both results
		// under one code.
		activity.startActivityForResult(new Intent(activity, VipInfoActivity.class),
				vipCenterRequestCode);
	}

	@Override
	public void gotoLogin(View v) {
		VipLoginActivity.startForResult(activity, vipCenterRequestCode);
	}
}
