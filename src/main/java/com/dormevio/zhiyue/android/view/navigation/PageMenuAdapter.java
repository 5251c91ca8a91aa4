/*
 * Serves one page of a paged set of menu entries to the base menu adapter. The page is chosen by
 * paperIndex and the entries come from ClipMetaPage. The grid items are sized so that the page's
 * rows fit under the banner.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Context;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

public class PageMenuAdapter extends AbstractMenuAdapter {
    private static final String TAG = "PageMenuAdapter";
    private final ClipMetaPage clipMetaPage;
    private final int paperIndex;

    public PageMenuAdapter(Context context, IMenuAction menuAction,
                           ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater,
                           ClipMetaPage clipMetaPage, int paperIndex) {
        super(context, menuAction, imageFetcher, inflater);
        this.clipMetaPage = clipMetaPage;
        this.paperIndex = paperIndex;
    }

    @Override
    protected ClipMeta getClipMeta(int position) {
        return clipMetaPage.getItem(paperIndex, position);
    }

    @Override
    public int getCount() {
        return clipMetaPage.getItemPageCount(paperIndex);
    }

    @Override
    public Object getItem(int position) {
        return clipMetaPage.getItem(paperIndex, position);
    }

    /**
     * The side length first comes from the width: the width minus twice the horizontal padding and
     * one horizontal spacing, split across COLUMN_NUM columns. delta is the height left after
     * twice the vertical spacing, one vertical padding, the banner and ROW_NUM items of that size.
     * If delta is negative, the size shrinks by the shortfall per row, rounded up. For example, a
     * width-based size of 200 with ROW_NUM 3 and delta -31 gives 200 - 11 = 189.
     */
    @Override
    protected int getItemSizeV3(int width, int height) {
        float itemSizeFromWidth = (width - res
                .getDimensionPixelSize(R.dimen.nav_grid_padding_x)
                * 2 - res.getDimensionPixelSize(R.dimen.nav_grid_spacing_x)) / (float) COLUMN_NUM;
        float delta = height
                - res.getDimensionPixelSize(R.dimen.nav_grid_spacing_y) * 2
                - res.getDimensionPixelSize(R.dimen.nav_grid_padding_y) * 1
                - res.getDimensionPixelSize(R.dimen.banner_height)
                - itemSizeFromWidth * ROW_NUM;
        Log.d(TAG, "getItemSizeV3: itemSizeFromWidth:" + itemSizeFromWidth + " delta:" + delta);
        return delta >= 0 ? (int) itemSizeFromWidth : (int) (itemSizeFromWidth - Math.ceil(-delta / ROW_NUM));
    }

}
