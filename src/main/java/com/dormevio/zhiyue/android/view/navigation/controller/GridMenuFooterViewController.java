/*
 * Drives the navigation grid's footer: a page counter, search, settings, publish and avatar
 * buttons, and a new-message badge. The constructor binds the footer views and fills the counter
 * from the model's app clips, starting at page 1. It shows the user details, or, when no user is
 * loaded yet, runs a VendorQueryTask whose success callback fills them in; it also registers the
 * badge with the application. Later, setCurrentPage and setAppClipsPage update the counter and
 * setUserInfo refreshes the user-dependent buttons; each button click is passed to IMenuAction.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BubleBadgeRefresher;

public class GridMenuFooterViewController {

    final ZhiyueApplication application;
    final ZhiyueModel zhiyueModel;
    final GridMenuFooterView footerView;
    /**
     * Used here only to work out the total page count shown in the footer; it starts empty and is
     * filled by setAppClipsPage.
     */
    final ClipMetaPage appClips;
    final IMenuAction menuAction;
    final ZhiyueScopedImageFetcher imageFetcher;

    static final String TAG = "GridMenuFooterViewController";

    Activity activity;

    /**
     * The outstanding vendor query, if any; reloadVendor cancels it before starting another.
     */
    private VendorQueryTask vendorQueryTask;

    public GridMenuFooterViewController(Activity activity, ViewGroup footer,
                                        ZhiyueApplication application, IMenuAction menuAction,
                                        ZhiyueScopedImageFetcher imageFetcher) {
        this.activity = activity;
        this.application = application;
        // The footer view must be built before setFooter and the badge registration, which both
        // use its child views. Its button listeners read menuAction only when clicked, so
        // assigning that field afterwards still works.
        footerView = new GridMenuFooterView(footer);
        zhiyueModel = application.getZhiyueModel();
        appClips = new ClipMetaPage(null);
        this.menuAction = menuAction;
        this.imageFetcher = imageFetcher;
        vendorQueryTask = null;
        // The counter starts at 1, so the page numbers shown are one-based.
        setFooter(1);
        BadgeRefreshable badgeRefreshable = new BubleBadgeRefresher(footerView.bubleView);
        // The badge refresher is registered with the application for new-message updates while the
        // footer is shown.
        application.addBadgeUpdateRefreshable(badgeRefreshable,
                BadgeRequestFactory.Type.newmsg, footerView.bubleView);

    }

    /**
     * Only changes the displayed page number; the total stays as last set by setAppClipsPage.
     */
    public void setCurrentPage(int i) {
        footerView.setCurrentNum(i);
    }

    private void setFooter(int index) {
        ClipMetaList clips = zhiyueModel.getAppClips();
        // Without loaded clips the counter is left untouched.
        if (clips != null) {
            setAppClipsPage(index);
        }
        User user = zhiyueModel.getUser();
        if (user != null) {
            setUserInfo();
        } else {
            // No user yet, so the user details wait for the vendor query.
            reloadVendor();
        }

    }

    private void reloadVendor() {
        // Cancelling the earlier task first means only the newest task is kept in vendorQueryTask.
        if (vendorQueryTask != null) {
            vendorQueryTask.cancel(true);
        }
        vendorQueryTask = new VendorQueryTask(application);
        vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
            @Override
            public void success() {
                // The query may succeed without a user being set, in which case the footer is left
                // as it is.
                if (zhiyueModel.getUser() != null) {
                    setUserInfo();
                }
            }
        });
        vendorQueryTask.execute();
    }

    public void setAppClipsPage(int index) {
        ClipMetaList clips = zhiyueModel.getAppClips();
        appClips.setAppClips(clips);
        footerView.setCurrentNum(index);
        // The total comes from how ClipMetaPage splits the clips into pages.
        footerView.setTotalNum(appClips.getPageCount());
    }

    private boolean isUserAnonymous() {
        return zhiyueModel.isUserAnonymous();
    }

    public void setUserInfo() {
        //check is message remind
        if (!isUserAnonymous()) {
            application.startNewMessageChecker();
        } else {
            footerView.bubleView.setVisibility(View.GONE);
        }
        ImageButton userAvatar = footerView.getAvatar();
        User user = zhiyueModel.getUser();
        // In a VIP system, only VIP users see the search button and get the VIP default avatar,
        // and non-VIP users lose search. Outside a VIP system, search is shown with the plain
        // default avatar.
        if (application.isVipSystem()) {
            if (application.isVip()) {
                footerView.showSearch();
                setAvatar(user, userAvatar, R.drawable.vip_avatar);
            } else {
                footerView.hideSearch();
                setAvatar(user, userAvatar, R.drawable.default_avatar_v1);
            }
        } else {
            footerView.showSearch();
            setAvatar(user, userAvatar, R.drawable.default_avatar_v1);
        }
        // Publish shows only for a loaded, non-anonymous admin user.
        footerView.setPublishVisible(user != null && !user.isAnonymous() && user.isAdmin());

    }

    private void setAvatar(User user, ImageButton userAvatar, int defaultResource) {
        // The default drawable is used when there is no user, the user is anonymous or the avatar
        // string is blank; otherwise the avatar is loaded at 50 by 50 into the button.
        if (user == null || user.isAnonymous() || !StringUtils.isNotBlank(user.getAvatar())) {
            userAvatar.setImageResource(defaultResource);
        } else {
            imageFetcher.loadImage(user.getAvatar(), 50, 50, userAvatar);
        }
    }

    /**
     * Holds the footer's child views, found once by id, and attaches the button listeners;
     * bubleView is the badge given to the badge refresher.
     */
    private class GridMenuFooterView {
        final ViewGroup root;
        final ImageButton search;
        final ImageButton setting;
        final ImageButton avatar;
        final ImageButton publish;
        final TextView currentNum;
        final TextView totalNum;
        final View bubleView;

        public GridMenuFooterView(ViewGroup root) {
            super();
            this.root = root;
            search = (ImageButton) root.findViewById(R.id.nav_btn_search);
            setting = (ImageButton) root.findViewById(R.id.nav_btn_setting);
            avatar = (ImageButton) root.findViewById(R.id.user_avatar);
            publish = (ImageButton) root.findViewById(R.id.nav_btn_publish);
            currentNum = (TextView) root.findViewById(R.id.nav_page_current);
            totalNum = (TextView) root.findViewById(R.id.nav_page_total);
            bubleView = root.findViewById(R.id.btn_buble);
            setting.setOnClickListener(new SettingOnClickListener());
            search.setOnClickListener(new SearchOnClickListener());
            avatar.setOnClickListener(new AvatarOnClickListener());
            publish.setOnClickListener(new PublishOnClickListener());
        }

        public void setPublishVisible(boolean show) {
            publish.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public void hideSearch() {
            search.setVisibility(View.GONE);
        }

        public void showSearch() {
            search.setVisibility(View.VISIBLE);
        }

        public void setCurrentNum(int i) {
            currentNum.setText("" + i);
        }

        public void setTotalNum(int i) {
            totalNum.setText("" + i);
        }

        public ImageButton getAvatar() {
            return avatar;
        }

    }

    private class SettingOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            menuAction.gotoSetting(v);
        }
    }

    /**
     * The user is read from the model at click time. A logged-in user opens VIP info, and a
     * missing or anonymous user is sent to login instead.
     */
    private class AvatarOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            User user = application.getZhiyueModel().getUser();
            if (user != null && !user.isAnonymous()) {
                menuAction.gotoShowVipInfo(v);
            } else {
                menuAction.gotoLogin(v);
            }
        }
    }

    private class SearchOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            menuAction.gotoSearch(v);
        }
    }

    private class PublishOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            menuAction.gotoPublish(v);
        }
    }
}
