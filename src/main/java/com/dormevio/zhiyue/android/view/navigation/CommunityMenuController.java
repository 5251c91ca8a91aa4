/*
 * Builds the left sliding menu for the community screen and sends its item clicks back to the
 * owning CommunityActivity. The constructor runs three steps in order: initMainMenu creates the
 * MenuView and its items, loadData fills in the user section, and initSlidingMenu attaches a
 * SlidingMenu that shows that MenuView. Each content item's default click goes through the inner
 * DefaultNavigation, which highlights the item, closes the menu and asks the activity to reload
 * with one ContribType. The public setters swap out those default listeners.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.widget.MenuItemView;
import com.dormevio.zhiyue.android.view.widget.MenuView;
import com.slidingmenu.lib.SlidingMenu;

public class CommunityMenuController {

	private CommunityActivity parentActivity;
	private SlidingMenu slidingMenu;
	private MenuView menuView;
	private MenuItemView newestItem;
	private MenuItemView noticeItem;
	private MenuItemView myLikeItem;
	private MenuItemView myPostItem;
	private MenuItemView essenceItem;

	/**
	 * Click targets for the menu; the content methods cast their View to MenuItemView, so they
	 * must only be bound to menu items.
	 */
	@SuppressWarnings("unused")
	private class DefaultNavigation {

		public void gotoLogin(View v) {
			VipLoginActivity.start(parentActivity);
		}

		public void gotoSetting(View v) {
			Intent intent = new Intent(parentActivity, SettingActivity.class);
			parentActivity.startActivity(intent);
			parentActivity.overridePendingTransition(R.anim.push_up_in,
					R.anim.fade_out_with_scale);
		}

		/**
		 * Each content target below does the same three steps: mark the clicked item selected,
		 * close the menu if it is open, then reload the activity's list with a single ContribType.
		 */
		public void gotoNewest(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.ALL);
		}

		public void gotoNotice(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.NOTICE);
		}

		public void gotoEssence(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.ESSENCE);
		}

		public void gotoMyPost(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.MYPOST);
		}

		public void gotoMyLike(View v) {
			menuView.setSelectedMenu((MenuItemView) v);
			closeMenu();
			parentActivity.reload(ContribProvider.ContribType.MYLIKE);
		}

	}

	private DefaultNavigation navigation;
	private ZhiyueModel zhiyueModel;

	public CommunityMenuController(CommunityActivity parent) {
		parentActivity = parent;
		navigation = new DefaultNavigation();
		zhiyueModel = ((ZhiyueApplication) parent.getApplication())
				.getZhiyueModel();
		// The order matters: loadData calls updateUserInfo, which touches myLikeItem, myPostItem
		// and menuView, and initSlidingMenu hands menuView to setMenu, so both need initMainMenu
		// to have run first.
		initMainMenu();
		loadData();
		initSlidingMenu();
	}

	private void initSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(parentActivity);
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.shadow_sliding);
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			slidingMenu.setFadeDegree(0.35f);

			slidingMenu.attachToActivity(parentActivity, SlidingMenu.SLIDING_CONTENT);
			slidingMenu.setMenu(menuView);
		}
	}

	/**
	 * Returns true only when it actually hid the menu; false when no SlidingMenu exists yet or it
	 * is already closed, so a caller can tell whether anything changed.
	 */
	public boolean closeMenu() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			return true;
		}
		return false;
	}

	/**
	 * Shows or hides the menu; does nothing before initSlidingMenu has created it.
	 */
	public void toggleMenu() {
		if (slidingMenu != null)
			slidingMenu.toggle();
	}

	public MenuView getMenu() {
		return menuView;
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	private void initMainMenu() {
		// The null guard lets the menu be built only once even if this is called again.
		if (menuView == null) {
			menuView = new MenuView(parentActivity);
			newestItem = buildNewestItem();
			noticeItem = buildNoticeItem();
			essenceItem = buildEssenceItem();
			myPostItem = buildMyPostItem();
			myLikeItem = buildMyLikeItem();

			menuView.addMenuItem(newestItem);
			// "Newest" starts highlighted, matching the activity's initial ALL listing.
			menuView.setSelectedMenu(newestItem);
			menuView.addMenuItem(noticeItem);
			menuView.addMenuItem(essenceItem);
			// A MENU_SEP item with no click listener, placed as a header above the two personal
			// items.
			menuView.addMenuItem(new MenuItemView(parentActivity, "我的",
					MenuItemView.MenuItemType.MENU_SEP));
			menuView.addMenuItem(myPostItem);
			menuView.addMenuItem(myLikeItem);

			menuView.setUserItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the user header only opens login for an anonymous user; for a
					// logged-in user the tap does nothing.
					if (isUserAnonymous()) {
						navigation.gotoLogin(v);
					}
				}
			});

			menuView.setSettingsClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigation.gotoSetting(v);
				}
			});
		}
	}

	private MenuItemView buildNewestItem() {
		MenuItemView item = new MenuItemView(parentActivity, "最新");
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigation.gotoNewest(v);
			}
		});
		return item;
	}

	private MenuItemView buildNoticeItem() {
		MenuItemView item = new MenuItemView(parentActivity, "公告");
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigation.gotoNotice(v);
			}
		});
		return item;
	}

	private MenuItemView buildEssenceItem() {
		MenuItemView item = new MenuItemView(parentActivity, "精华");
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigation.gotoEssence(v);
			}
		});
		return item;
	}

	private MenuItemView buildMyPostItem() {
		MenuItemView item = new MenuItemView(parentActivity, "我的发帖");
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigation.gotoMyPost(v);
			}
		});
		return item;
	}

	private MenuItemView buildMyLikeItem() {
		MenuItemView item = new MenuItemView(parentActivity, "我的喜欢");
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigation.gotoMyLike(v);
			}
		});
		return item;
	}

	/**
	 * Callers refresh the menu after a login or logout through this, which redraws the user
	 * section.
	 */
	public void refreshMenuItem() {
		updateUserInfo();
	}

	private boolean isUserAnonymous() {
		return zhiyueModel.isUserAnonymous();
	}

	// 如果用户信息发生了变化，需要在这里更新
	public void updateUserInfo() {
		User user = null;
		// A logged-in user is read and gets the personal items; for an anonymous one user stays
		// null and the items are hidden.
		if (!isUserAnonymous()) {
			user = zhiyueModel.getUser();
			myLikeItem.setVisibility(View.VISIBLE);
			myPostItem.setVisibility(View.VISIBLE);
		} else {
			myLikeItem.setVisibility(View.GONE);
			myPostItem.setVisibility(View.GONE);
		}

		ZhiyueApplication application = (ZhiyueApplication) parentActivity
				.getApplicationContext();
		// For an anonymous user null is passed as the user; the VIP-system and VIP flags always
		// come from the application.
		menuView.setUserInfo(user, application.isVipSystem(),
				application.isVip());
	}

	private VendorQueryTask vendorQueryTask;

	/**
	 * Draws the user section with whatever the model holds now; if the model has no user yet, a
	 * VendorQueryTask runs and the section is redrawn from its callback.
	 */
	private void loadData() {
		updateUserInfo();
		if (zhiyueModel.getUser() == null) {
			vendorQueryTask = new VendorQueryTask(parentActivity);
			vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
				@Override
				public void success() {
					// The redraw only happens if the query actually left a user in the model.
					if (zhiyueModel.getUser() != null) {
						updateUserInfo();
					}
				}
			});
			vendorQueryTask.execute();
		}

	}

	/**
	 * Each setter replaces the DefaultNavigation listener outright, so a new listener must do its
	 * own highlighting, closing and reloading.
	 */
	public void setOnNewestClickListener(
			View.OnClickListener onNewestClickListener) {
		newestItem.setOnClickListener(onNewestClickListener);
	}

	public void setOnNoticeClickListener(
			View.OnClickListener onNoticeClickListener) {
		noticeItem.setOnClickListener(onNoticeClickListener);
	}

	public void setOnMyLikeClickListener(
			View.OnClickListener onMyLikeClickListener) {
		myLikeItem.setOnClickListener(onMyLikeClickListener);
	}

	public void setOnMyPostClickListener(
			View.OnClickListener onMyPostClickListener) {
		myPostItem.setOnClickListener(onMyPostClickListener);
	}

	public void setOnEssenceClickListener(
			View.OnClickListener onEssenceClickListener) {
		essenceItem.setOnClickListener(onEssenceClickListener);
	}

}
