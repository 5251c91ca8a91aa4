package com.dormevio.zhiyue.android.view.navigation;

import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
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

	public MainMenuController(FrameActivity activity) {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		final ZhiyueModel model = application.getZhiyueModel();
		final MenuAction menuAction = new MenuAction(activity, activity,
				REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH,
				REQUEST_FOR_VIPCENTER, REQUEST_LOGIN_FOR_GOTOCLIP, REQUEST_VIP_LOGIN_FOR_GOTOCLIP);

		MenuView menuView = new MenuView(activity);
		ListView list = new ListView(activity);
		list.setAdapter(new MainMenuAdapter(activity, model.getAppClips(), application, menuView,
				menuAction, this));
		menuView.setListView(list);
		menuView.setUserInfo(model.getUser(), application.isVipSystem(), application.isVip());
		menuView.setUserItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(menuView);
	}

	/**
	 * Closes the menu when it is open; true when it was.
	 */
	public boolean closeMenu() {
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
