package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * The side menu: a user header with a settings button above the menu items. The items are added
 * one by one, or come from a ListView set with setListView.
 */
public class MenuView extends LinearLayout {

	private final View userView;
	private final ImageView avatarView;
	private final TextView nameView;
	private final LinearLayout itemsView;
	private MenuItemView selected;
	private ZhiyueScopedImageFetcher imageFetcher;

	public MenuView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.menu_bg);
		inflate(context, R.layout.menu_view, this);
		userView = findViewById(R.id.menu_user);
		avatarView = (ImageView) findViewById(R.id.menu_user_avatar);
		nameView = (TextView) findViewById(R.id.menu_user_name);
		itemsView = (LinearLayout) findViewById(R.id.menu_items);
		// The menu starts with the login prompt until a user is given.
		setUserInfo(null, false, false);
	}

	public void addMenuItem(MenuItemView item) {
		itemsView.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows the items of a list in place of the added ones.
	 */
	public void setListView(ListView listView) {
		removeView(findViewById(R.id.menu_scroll));
		// A height of 0 with weight 1 lets the list fill the space under the user header.
		addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Marks item as the selected one, unmarking the one before.
	 */
	public void setSelectedMenu(MenuItemView item) {
		if (selected != null)
			selected.setSelected(false);
		selected = item;
		// item must not be null. Selecting the same item again first clears its mark and then sets
		// it, so it stays selected.
		item.setSelected(true);
	}

	public void setUserItemClickListener(View.OnClickListener listener) {
		userView.setOnClickListener(listener);
	}

	public void setSettingsClickListener(View.OnClickListener listener) {
		findViewById(R.id.menu_settings).setOnClickListener(listener);
	}

	/**
	 * A null or anonymous user shows the login prompt; a VIP in the VIP system gets the VIP
	 * avatar until the user's own one loads.
	 */
	public void setUserInfo(User user, boolean vipSystem, boolean vip) {
		if (user == null || user.isAnonymous()) {
			nameView.setText(R.string.menu_login);
			avatarView.setImageResource(R.drawable.default_avatar_v1);
			return;
		}
		nameView.setText(user.getName());
		// The placeholder is set first, so a previous user's avatar never lingers while the new
		// one loads, or when the new user has none.
		avatarView.setImageResource(vipSystem && vip ? R.drawable.vip_avatar : R.drawable.default_avatar_v1);
		if (StringUtils.isNotBlank(user.getAvatar())) {
			// The fetcher is created only once a user has an avatar, and is then reused.
			if (imageFetcher == null)
				imageFetcher = new ZhiyueScopedImageFetcher(getContext());
			// The avatar is requested at 50 by 50.
			imageFetcher.loadImage(user.getAvatar(), 50, 50, avatarView);
		}
	}
}
