/*
 * A side-menu row that inflates either the separator layout or the item layout into itself, chosen
 * by the type, and then looks up its title and description views in whatever was inflated. The
 * item layout also gets a background and an icon picked by getIcon, while the separator gets only
 * a background color.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * One row of the side menu: an icon, a title and an optional description, or a separator with a
 * title only.
 */
public class MenuItemView extends LinearLayout {

	/**
	 * Only MENU_SEP changes the layout; the other types differ only in their icon.
	 */
	public enum MenuItemType {
		MENU_ITEM, MENU_SEP, MENU_HOME, MENU_CHAT, MENU_DISCUSS, MENU_POSTNEW, MENU_LIKE
	}

	private final TextView title;
	private final TextView desc;

	public MenuItemView(Context context, String title) {
		this(context, title, MenuItemType.MENU_ITEM);
	}

	public MenuItemView(Context context, MenuItemType type) {
		this(context, null, type);
	}

	public MenuItemView(Context context, String title, MenuItemType type) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		// Separators get no icon, because the icon lookup happens only for non-separator layouts.
		if (type == MenuItemType.MENU_SEP) {
			inflate(context, R.layout.menu_sep, this);
			setBackgroundResource(R.color.menu_sep);
		} else {
			inflate(context, R.layout.menu_item, this);
			setBackgroundResource(R.drawable.menu_item_bg);
			((ImageView) findViewById(R.id.menu_item_icon)).setImageResource(getIcon(type));
		}
		// Both layouts must contain menu_item_title, because setTitle below dereferences it
		// unconditionally.
		this.title = (TextView) findViewById(R.id.menu_item_title);
		this.desc = (TextView) findViewById(R.id.menu_item_desc);
		// The type-only constructor passes a null title, which leaves the TextView empty.
		setTitle(title);
	}

	private static int getIcon(MenuItemType type) {
		switch (type) {
		case MENU_LIKE:
			return R.drawable.nav_grid_like;
		case MENU_DISCUSS:
			return R.drawable.nav_grid_discuss;
		case MENU_CHAT:
			return R.drawable.nav_grid_chatting;
		case MENU_POSTNEW:
			return R.drawable.nav_grid_postnew;
		// This covers MENU_ITEM and MENU_HOME; MENU_SEP never reaches getIcon.
		default:
			return R.drawable.nav_grid_home;
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * Separators have no description; there this and the show/hide calls do nothing.
	 */
	public void setDescription(String text) {
		if (desc != null)
			desc.setText(text);
	}

	public void showDesc() {
		if (desc != null)
			desc.setVisibility(View.VISIBLE);
	}

	public void hideDesc() {
		if (desc != null)
			desc.setVisibility(View.GONE);
	}
}
