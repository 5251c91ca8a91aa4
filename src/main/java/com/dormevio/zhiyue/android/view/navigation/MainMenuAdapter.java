/*
 * Feeds a list of menu entries (ClipMeta) into MenuItemView rows. Each row's look comes from its
 * column type. Each row's click closes the menu, may mark the row as selected, and calls the
 * matching MenuAction method. The adapter keeps its own copy of the entry list, rebuilt on every
 * data-set change, and remembers the selected position in selected. getView and setClick use that
 * position to decide which recycled views may be reused and to tell MenuView which row view is
 * highlighted.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.widget.MenuItemView;
import com.dormevio.zhiyue.android.view.widget.MenuItemView.MenuItemType;
import com.dormevio.zhiyue.android.view.widget.MenuView;

import java.util.ArrayList;
import java.util.List;

//每页中list中显示的view的adapter
public class MainMenuAdapter extends BaseAdapter {


    Context context;
    /**
     * Always a copy made by filter, and never null after construction or a data-set change, so
     * getCount and getItem can index it directly.
     */
    List<ClipMeta> clipMetaList;

    ZhiyueApplication application;
    MenuView menuView;
    MenuAction menuAction;
    MainMenuController controller;
    /**
     * Position of the highlighted row; it starts at 0, so the first entry is highlighted until a
     * click on a selectable entry changes it.
     */
    int selected = 0;// 选中的色块

    public MainMenuAdapter(Context context, List<ClipMeta> clipMetaList, ZhiyueApplication application,
                           MenuView menuView, MenuAction menuAction, MainMenuController controller) {
        this.context = context;
        this.clipMetaList = filter(clipMetaList);
        this.application = application;
        this.menuView = menuView;
        this.menuAction = menuAction;
        this.controller = controller;
    }

    /**
     * Copying means later changes to the caller's list do not reach the adapter; a null list
     * becomes an empty one, so getCount returns 0 instead of failing.
     */
    private List<ClipMeta> filter(List<ClipMeta> ls) {
        return ls == null ? new ArrayList<ClipMeta>(0) : new ArrayList<ClipMeta>(ls);
    }

    /**
     * The new list is only stored here; the overridden notifyDataSetChanged replaces it with a
     * copy before the views refresh. selected is kept as it is, even if the new list is shorter.
     */
    public void resetClipMetas(List<ClipMeta> newClipMetas) {
        this.clipMetaList = newClipMetas; // reset
        this.notifyDataSetChanged();
    }

    /**
     * Runs filter before each refresh, so resetClipMetas, like the constructor, ends with the
     * adapter holding a non-null copy.
     */
    @Override
    public void notifyDataSetChanged() {
        // do filter
        clipMetaList = filter(clipMetaList);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return clipMetaList.size();
    }

    @Override
    public Object getItem(int position) {
        return clipMetaList.get(position);
    }

    /**
     * Ids are plain positions, so they do not follow an entry when the list is replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        /*
         * 如果当前的view已经是我们期望的类型，则不再删除
		 */
        MenuItemView itemView;
        final ClipMeta appClip = clipMetaList.get(position);
        final ColumnType columnType = appClip.getColumnType();

        // A view without a tag has no entry to compare against, so a fresh one is built.
        if (convertView == null || convertView.getTag() == null) {
            itemView = createView(appClip, columnType);
        } else {
            ClipMeta oldAppClip = (ClipMeta) convertView.getTag();
            ClipMeta.ColumnType oldColumnType = oldAppClip.getColumnType();
            boolean typeEq = (getMenuItemType(columnType) == getMenuItemType(oldColumnType));
            // indexOf compares with equals against the current list; an entry no longer present
            // gives -1, which never matches selected because selected only takes list positions.
            boolean selectedCell = (clipMetaList.indexOf(oldAppClip) == selected);
            // A view that last showed the selected row is not recycled, and a view of another
            // MenuItemType is not reused because that type is fixed when the view is built. Only
            // splitter maps to MENU_SEP, so a splitter row never gets a view that carries another
            // row's click listener.
            if (selectedCell || (!typeEq)) {
                itemView = createView(appClip, columnType);
            } else {
                // The tag must change here so the next recycle check compares against this entry;
                // title and description are set again by setData.
                itemView = (MenuItemView) convertView;
                itemView.setTitle(appClip.getName());
                itemView.setDescription(appClip.getDesc());
                itemView.setTag(appClip);
            }
        }

        // Example: a feed entry gets a MENU_HOME view and ViewType USER_FEED, so its click calls
        // gotoUserFeed and moves the highlight to it.
        setData(itemView, appClip, appClip.getColumnType(), getItemViewType(appClip), position);
        return itemView;
    }

    /**
     * The tag stores the entry so getView can later judge whether this view may be recycled.
     */
    private MenuItemView createView(ClipMeta appClip, final ColumnType columnType) {
        MenuItemView ret = new MenuItemView(context, getMenuItemType(columnType));
        ret.setTag(appClip);
        return ret;
    }

    private void setData(final MenuItemView itemView, final ClipMeta appClip, final ColumnType columnType,
                         final ViewType viewType, final int position) {
        itemView.setTitle(appClip.getName());
        String desc = appClip.getDesc();
        // A blank description hides the description area rather than leaving an empty line.
        if (StringUtils.isNotBlank(desc)) {
            itemView.showDesc();
            itemView.setDescription(desc);
        } else {
            itemView.hideDesc();
        }

        setClick(itemView, appClip, viewType, position);
    }

    private void setClick(final MenuItemView itemView, final ClipMeta appClip, final ViewType viewType,
                          final int position) {
        // Each time the selected position is rendered, its current view is handed to MenuView, so
        // the highlight stays on that row's live view.
        if (position == selected) {
            menuView.setSelectedMenu(itemView);
        }
        final ColumnType columnType = appClip.getColumnType();
        // Splitter rows get no click listener.
        if (columnType != ColumnType.splitter) {
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes on every click, before any navigation.
                    controller.closeMenu();
                    // 这些栏目点击后不设置选中状态
                    if (columnType != ColumnType.contrib && columnType != ColumnType.dialog
                            && columnType != ColumnType.search && columnType != ColumnType.plugin) {
                        // Only the remaining column types move the highlight and update selected,
                        // so after tapping a search entry the previously selected row stays
                        // highlighted.
                        menuView.setSelectedMenu(itemView);
                        selected = position;
                    }

                    // viewType was fixed by getItemViewType when the row was bound. Post entries
                    // go to gotoTougao, and column types without their own case, such as plugin,
                    // become USER_CUSTOM and go to gotoClip.
                    switch (viewType) {
                        case DISCUSS: {
                            menuAction.gotoContriblist(v);
                            break;
                        }
                        case CHATTING: {
                            // The chat title is stored on the application before navigating, so it
                            // is in place when gotoChatting runs.
                            application.setChattingTitle(appClip.getName());
                            menuAction.gotoChatting(v);
                            break;
                        }
                        case USER_FEED: {
                            menuAction.gotoUserFeed(v);
                            break;
                        }
                        case MY_LIKED: {
                            menuAction.gotoMyLike(v);
                            break;
                        }
                        case USER_CUSTOM: {
                            menuAction.gotoClip(v);
                            break;
                        }
                        case SEARCH: {
                            menuAction.gotoSearch(v);
                            break;
                        }
                        case POSTNEW: {
                            menuAction.gotoTougao(v);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }

            });
        }

    }

    /**
     * Several column types share MENU_ITEM, for example search and plugin, so rows of those types
     * can recycle each other's views.
     */
    private MenuItemType getMenuItemType(ColumnType columnType) {
        MenuItemType menuItemType = MenuItemType.MENU_ITEM;
        switch (columnType) {
            case splitter:
                menuItemType = MenuItemType.MENU_SEP;
                break;
            case feed:
                menuItemType = MenuItemType.MENU_HOME;
                break;
            case dialog:
                menuItemType = MenuItemType.MENU_CHAT;
                break;
            case contrib:
                menuItemType = MenuItemType.MENU_DISCUSS;
                break;
            case post:
                menuItemType = MenuItemType.MENU_POSTNEW;
                break;
            case user:
                menuItemType = MenuItemType.MENU_LIKE;
                break;
            default:
                menuItemType = MenuItemType.MENU_ITEM;
                break;
        }
        return menuItemType;

    }

    /**
     * Unlike getMenuItemType, this gives search its own value. splitter falls to USER_CUSTOM,
     * though splitter rows never get a click handler.
     */
    private ViewType getItemViewType(ClipMeta appClip) {
        ColumnType columnType = appClip.getColumnType();
        ViewType viewType;
        switch (columnType) {
            case user: {
                viewType = ViewType.MY_LIKED;
                break;
            }
            case post: {
                viewType = ViewType.POSTNEW;
                break;
            }
            case feed: {
                viewType = ViewType.USER_FEED;
                break;
            }
            case dialog: {
                viewType = ViewType.CHATTING;
                break;
            }
            case contrib: {
                viewType = ViewType.DISCUSS;
                break;
            }
            case search: {
                viewType = ViewType.SEARCH;
                break;
            }
            default:
                viewType = ViewType.USER_CUSTOM;
                break;
        }
        return viewType;
    }

    /**
     * Picks the navigation target in setClick, separately from MenuItemType, which only picks the
     * view's look.
     */
    private enum ViewType {
        USER_FEED, MY_LIKED, DISCUSS, CHATTING, POSTNEW, SEARCH, USER_CUSTOM
    }

}
