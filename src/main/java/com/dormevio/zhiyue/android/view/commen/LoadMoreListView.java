package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull-to-refresh list with a footer row that loads more. The footer tells the state; with more
 * to load, a tap on it or scrolling to the end asks the OnLoadMoreListener. The loading lasts
 * until the caller sets the next state with setNoData, setNoMoreData or setMore.
 */
public class LoadMoreListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		/**
		 * Returns whether a load was started.
		 */
		boolean onLoadMore();
	}

	private final TextView footer;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadingMore;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = (TextView) LayoutInflater.from(context).inflate(R.layout.load_more_footer, getRefreshableView(), false);
		// Not selectable, so a tap reaches the footer's own click listener rather than the list's
		// item click.
		getRefreshableView().addFooterView(footer, null, false);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		// Starts with no listener, so nothing loads until setMore.
		setNoData();
	}

	private void loadMore() {
		// Both the tap and the scroll can land here; loadingMore blocks a second request until the
		// caller sets a state.
		if (onLoadMoreListener != null && !loadingMore && onLoadMoreListener.onLoadMore()) {
			loadingMore = true;
			footer.setText(R.string.load_more_loading);
		}
	}

	private void setState(int textId, OnLoadMoreListener listener) {
		// Every state change ends a load in progress, failed or not.
		loadingMore = false;
		onLoadMoreListener = listener;
		footer.setText(textId);
	}

	public void setNoData() {
		setState(R.string.load_more_no_data, null);
	}

	public void setNoMoreData() {
		setState(R.string.load_more_no_more, null);
	}

	public void setMore(OnLoadMoreListener listener) {
		setState(R.string.load_more, listener);
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}
}
