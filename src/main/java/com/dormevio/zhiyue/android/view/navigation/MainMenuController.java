/*
 * Builds the left side menu for a FrameActivity. A list of the model's app clips goes into a
 * MenuView together with the user header and settings entries, and the view is hung on a
 * SlidingMenu attached to the activity. Menu targets go through MenuAction, which is given this
 * class's request codes. The host activity must forward its activity results to onActivityResult
 * so that logins the menu started can continue to their target. closeMenu and getSlidingMenu let
 * the host drive the menu.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.widget.MenuView;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Side menu of a FrameActivity: the app clips in a list inside a MenuView, behind a SlidingMenu.
 */
public class MainMenuController {
	/**
	 * Login request codes of the menu's targets; they lie apart from the screens' own codes.
	 */
	private static final int REQUEST_LOGIN_FOR_CHATTING = 101;
	private static final int REQUEST_LOGIN_FOR_TOUGAO = 102;
	private static final int REQUEST_LOGIN_FOR_PUBLISH = 103;
	private static final int REQUEST_FOR_VIPCENTER = 104;
	private static final int REQUEST_LOGIN_FOR_GOTOCLIP = 105;
	private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP = 106;

	private final SlidingMenu slidingMenu;
	private final ZhiyueApplication application;
	private final MenuAction menuAction;
	private final MenuView menuView;

	/**
	 * The activity's application must be a ZhiyueApplication, or this cast fails.
	 */
	public MainMenuController(FrameActivity activity) {
		application = (ZhiyueApplication) activity.getApplication();
		final ZhiyueModel model = application.getZhiyueModel();
		menuAction = new MenuAction(activity, activity,
				REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH,
				REQUEST_FOR_VIPCENTER, REQUEST_LOGIN_FOR_GOTOCLIP, REQUEST_VIP_LOGIN_FOR_GOTOCLIP);

		menuView = new MenuView(activity);
		ListView list = new ListView(activity);
		// The adapter is given whatever getAppClips returns at construction.
		list.setAdapter(new MainMenuAdapter(activity, model.getAppClips(), application, menuView,
				menuAction, this));
		menuView.setListView(list);
		// The header is set here and changed again only when REQUEST_FOR_VIPCENTER returns result
		// 1.
		menuView.setUserInfo(model.getUser(), application.isVipSystem(), application.isVip());
		menuView.setUserItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The anonymous check runs at click time, so a login made since construction sends
				// the click to the VIP info screen.
				if (model.isUserAnonymous()) {
					menuAction.gotoLogin(v);
				} else {
					menuAction.gotoShowVipInfo(v);
				}
			}
		});
		menuView.setSettingsClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuAction.gotoSetting(v);
			}
		});

		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow_sliding);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Sets how strongly the menu fades while it slides, as a fraction between 0 and 1.
		slidingMenu.setFadeDegree(0.35f);
		// SLIDING_CONTENT attaches the menu so that the content area slides, while the window's
		// title stays put.
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(menuView);
	}

	/**
	 * Goes on to the target whose login the menu asked for, as GridMenuActivity does for its own
	 * codes; a result other than 1 leaves the screen as it is.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode) {
		// These three codes pass resultCode unchanged to the target screen's static handler, which
		// decides what to do with it.
		if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
			ChattingActivity.onBindSnsActivityResult(activity, resultCode, menuAction);
		} else if (requestCode == REQUEST_LOGIN_FOR_PUBLISH) {
			PublishActivity.onBindSnsActivityResult(activity, resultCode, menuAction);
		} else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO) {
			TougaoActivity.onBindSnsActivityResult(activity, resultCode, menuAction);
		} else if (requestCode == REQUEST_FOR_VIPCENTER) {
			// Result 1, which VipInfoActivity sets after a logout, makes the header show the
			// model's now-current user.
			if (resultCode == 1) {
				menuView.setUserInfo(application.getZhiyueModel().getUser(),
						application.isVipSystem(), application.isVip());
			}
		} else if (requestCode == REQUEST_LOGIN_FOR_GOTOCLIP) {
			if (resultCode == 1) {
				menuAction.gotoLoginClip();
			}
		} else if (requestCode == REQUEST_VIP_LOGIN_FOR_GOTOCLIP) {
			// Result 1 alone is not enough here: a user who logged in but is not VIP stays on this
			// screen.
			if (resultCode == 1 && application.isVip()) {
				menuAction.gotoLoginClip();
			}
		}
	}

	/**
	 * Closes the menu when it is open; true when it was.
	 */
	public boolean closeMenu() {
		// Returns false without touching the menu when it is already closed.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			return true;
		}
		return false;
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
