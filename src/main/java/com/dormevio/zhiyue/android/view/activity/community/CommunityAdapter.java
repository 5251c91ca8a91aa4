/*
 * Adapts a ContribList to a list view. It inflates community_item rows and recycles them through
 * the view tag, which holds each row's CommunityItemView. The screen sets listeners and callbacks
 * on the adapter, and rows keep a reference to the adapter and read those fields on each tap. A
 * listener set after the rows exist therefore still takes effect. resetContribList swaps the data
 * and refreshes the visible rows.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader.AnonymousCheckCallback;

/**
 * Rows of a contrib list, each bound by a CommunityItemView. The listeners set here are read when a
 * row is tapped.
 */
public class CommunityAdapter extends BaseAdapter {

	/**
	 * This may be null, which shows as an empty list; it is not final because resetContribList
	 * replaces it.
	 */
	private ContribList contribList;
	/**
	 * One context is shared by every row; its activity supplies the inflater.
	 */
	final CommunityItemView.Context context;

	/**
	 * These fields are package-private so CommunityItemView can read them, and each may be null.
	 * The image and comment taps then do nothing; the like and share still run but skip their
	 * listener calls.
	 */
	CommunityItemView.LikeOnNotBindedListener likeOnNotBindedListener;
	AnonymousCheckCallback commentOnVenderCheckCallBack;
	ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;
	View.OnClickListener noticeTextOnClickListener;
	View.OnClickListener imageOnClickListener;

	public CommunityAdapter(ContribList contribList, CommunityItemView.Context context) {
		this.contribList = contribList;
		this.context = context;
	}

	public void resetContribList(ContribList contribList) {
		this.contribList = contribList;
		// Like any adapter change, this must be called on the UI thread; the list then calls
		// getView again for the visible rows.
		notifyDataSetChanged();
	}

	public void setLikeOnNotBindedCallback(CommunityItemView.LikeOnNotBindedListener listener) {
		this.likeOnNotBindedListener = listener;
	}

	public void setCommentOnVenderCheckCallBack(AnonymousCheckCallback callback) {
		this.commentOnVenderCheckCallBack = callback;
	}

	public void setWeiboNotBindOnShareOnShareCallback(ShareAction.WeiboNotBindOnShareCallback callback) {
		this.weiboNotBindOnShareCallback = callback;
	}

	public void setNoticeTextOnClickListener(View.OnClickListener listener) {
		this.noticeTextOnClickListener = listener;
	}

	public void setImageOnClickListener(View.OnClickListener listener) {
		this.imageOnClickListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		return contribList == null ? 0 : contribList.size();
	}

	@Override
	public ContribItem getItem(int position) {
		return contribList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item across resetContribList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityItemView itemView;
		// A null convertView means there is no row to recycle: inflate one, make its holder and
		// keep the holder in the tag. A recycled row gets its holder back from the tag and is
		// rebound to the new item.
		if (convertView == null) {
			convertView = context.activity.getLayoutInflater().inflate(R.layout.community_item,
					parent, false);
			itemView = new CommunityItemView(convertView, context, this);
			convertView.setTag(itemView);
		} else {
			itemView = (CommunityItemView) convertView.getTag();
		}
		itemView.bind(getItem(position));
		return convertView;
	}
}
