/*
 * Article search screen: a query typed in the box is sent with Enter, the call key or the header's
 * right button, and PageTask fetches results 20 at a time from zhiyueModel. Each finished page is
 * appended to feedItemBvos, the same list that ArticleListAdapter reads, while next_offset and
 * total decide whether the load-more footer stays in the list. Tapping a result builds an Article
 * and opens it through ArticleActivityFactory; tapping the footer row or its text loads the next
 * page. Opening the sliding menu hides the keyboard and closes the screen.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleWithNoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	LayoutInflater inflater;
	ZhiyueApplication zhiyueApplication;

	ListView listView;

	ArticleListAdapter adapter;

	TextView search_hint;
	SearchListFooter searchListFooter;

	ZhiyueModel zhiyueModel;

	/**
	 * Offset sent with the next request; it grows by 20 for each page that loads.
	 */
	int next_offset = 0;

	/**
	 * Result count the server reports for the current query, rewritten by every page request.
	 */
	int total = 0;

	/**
	 * Query of the current search, reused for each further page.
	 */
	private String q;
	EditText txtSearch;

	List<FeedItemBvo> feedItemBvos = new ArrayList<FeedItemBvo>();

	// The page load that runs now or ran last: the footer waits for it, a new search cancels it.
	private PageTask pageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		inflater = this.getLayoutInflater();

		zhiyueApplication = (ZhiyueApplication) this.getApplication();

		zhiyueModel = zhiyueApplication.getZhiyueModel();

		listView = (ListView) findViewById(R.id.list);

		super.initSlidingMenu();

		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				ViewUtils.hideSoftInputMode(txtSearch, SearchResultActivity.this, true);
				finish();
			}
		});

		ViewGroup boxView = (ViewGroup) this.findViewById(R.id.search_box);
		txtSearch = (EditText) boxView.findViewById(R.id.search_text);
		txtSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				// Enter counts only on key down, so one press starts one search; the call key
				// triggers on any action. Returning true consumes the key.
				if (((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN))
						|| (keyCode == KeyEvent.KEYCODE_CALL)) {
					SearchResultActivity.this.btnActionHeaderRight0(v);
					res = true;
				}

				return res;
			}
		});

		ImageButton btn_delete = (ImageButton) boxView.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				txtSearch.setText("");

			}
		});

		search_hint = (TextView) findViewById(R.id.mis_search);

		// The footer view is created once here, but PageTask adds it to the list only after a page
		// that leaves more results.
		View footer = inflater.inflate(R.layout.search_load_more, null);
		searchListFooter = new SearchListFooter(footer);
		searchListFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNextPage();
			}
		});
	}

	// Asks for the next page, unless the last one is still loading.
	private void loadNextPage() {
		// pageTask is already set here, because the footer can only be reached after a search has
		// started a task.
		if (pageTask.getStatus() == AsyncTask.Status.FINISHED) {
			searchListFooter.setLoading();
			pageTask = new PageTask();
			pageTask.execute(q);
		}
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.fade_in_with_scale, R.anim.push_down_out);
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		// A new search cancels a pending page, resets paging and clears the shared list. The adapter
		// holds this same list, so it is told the data changed.
		if (pageTask != null) {
			pageTask.cancel(false);
		}
		next_offset = 0;
		total = 0;
		feedItemBvos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		searchListFooter.getFooter().setVisibility(View.INVISIBLE);
		ViewUtils.hideSoftInputMode(txtSearch, this, true);
		q = txtSearch.getText().toString();
		// An empty query stops here with a hint, leaving the list empty and no task running.
		if (q.equals("")) {
			search_hint.setText("搜索输入不能为空");
			search_hint.setVisibility(View.VISIBLE);
			txtSearch.setFocusable(true);
			ViewUtils.hideLoadingField(this);
		} else {
			search_hint.setVisibility(View.GONE);
			ViewUtils.setLoadingFieldText(this, R.string.searching_hint);
			ViewUtils.showLoadingField(this);
			pageTask = new PageTask();
			pageTask.execute(q);
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		ViewUtils.hideSoftInputMode(txtSearch, this, true);
		finish();
	}

	class ArticleListAdapter extends BaseAdapter {

		private List<FeedItemBvo> list;

		public ArticleListAdapter(List<FeedItemBvo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			// Rows are recycled: a new view gets a SearchListItemView stored in its tag, and a
			// reused view gets its holder back from that tag.
			FeedItemBvo item = list.get(pos);

			ArticleWithNoteBvo article = item.getArticle();
			SearchListItemView holder = null;
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.search_item, null);
				holder = new SearchListItemView(view);
				view.setTag(holder);
			} else {
				holder = (SearchListItemView) view.getTag();
			}
			holder.getArticle_item_title().setText(article.getTitle());

			holder.getArticle_item_source().setText(article.getSource().getName());

			// The time field shows the name of the item's clip.
			holder.getArticle_item_time().setText(item.getClip().getName());

			return view;
		}

		private class SearchListItemView {
			TextView article_item_title;
			TextView article_item_source;
			TextView article_item_time;

			public SearchListItemView(View v) {
				this.article_item_title = (TextView) v.findViewById(R.id.article_item_title);
				this.article_item_source = (TextView) v.findViewById(R.id.article_item_source);
				this.article_item_time = (TextView) v.findViewById(R.id.article_item_time);
			}

			public TextView getArticle_item_title() {
				return article_item_title;
			}

			public TextView getArticle_item_source() {
				return article_item_source;
			}

			public TextView getArticle_item_time() {
				return article_item_time;
			}

		}

	}

	/**
	 * Loads one page of 20 results starting at next_offset. total and the offset are shared
	 * fields, so only one task runs at a time.
	 */
	private class PageTask extends AsyncTask<String, Integer, List<FeedItemBvo>> {

		private static final int INC_SIZE = 20;

		@Override
		protected List<FeedItemBvo> doInBackground(String... args) {
			List<FeedItemBvo> feedItemBvos = null;

			try {
				// args[0] is the query, and the offset is sent as text, such as "40" for the third
				// page.
				VoSearchResult result = zhiyueModel.searchMoreArticles(args[0], next_offset + "");

				VoArticleSearchResult article = result.getArticle();

				if (article == null) {
					feedItemBvos = null;
				} else {
					feedItemBvos = article.getItems();
				}

				// A response with no article part counts as zero results and an empty page, not as
				// a failure.
				total = article == null ? 0 : article.getCount();

				if (feedItemBvos == null) {
					feedItemBvos = new ArrayList<FeedItemBvo>(0);
				}
			} catch (Exception e) {
				// Any exception, including one from a null result, returns null, which
				// onPostExecute treats as a failed request.
				Log.e("search", e);
				feedItemBvos = null;
			}

			return feedItemBvos;
		}

		/**
		 * A cancelled task gets this callback instead of onPostExecute, so a search that a new one
		 * has replaced never adds its page to the list.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<FeedItemBvo> feedItemBvos) {

			ViewUtils.hideLoadingField(SearchResultActivity.this);

			// A failed request keeps the offset, so the footer asks for the same page again.
			if (feedItemBvos == null) {
				searchListFooter.finishLoad(true);
				notice("搜索失败");
				return;
			}

			// With total 45, offsets 20 and 40 keep the footer and mark more to load; the third
			// page brings the offset to 60, which is at least 45, so the footer is removed.
			next_offset += INC_SIZE;

			if (next_offset >= total) {
				listView.removeFooterView(searchListFooter.getFooter());
				searchListFooter.finishLoad(false);

			} else {
				// The footer is added only when absent, so later pages do not stack a second copy.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(searchListFooter.getFooter());
				}
				searchListFooter.finishLoad(true);

			}

			// firstRun is true only after the first successful page of a search, because each
			// search resets next_offset to 0.
			boolean firstRun = (next_offset == INC_SIZE);
			// An empty first page shows the no-results hint, while an empty later page just adds
			// nothing.
			if (!(firstRun && feedItemBvos.size() == 0)) {
				SearchResultActivity.this.feedItemBvos.addAll(feedItemBvos);

				if (firstRun) {

					// The adapter and click listener are created on the first page of each search.
					// The adapter wraps the activity's own list, so later pages only need
					// notifyDataSetChanged.
					adapter = new ArticleListAdapter(SearchResultActivity.this.feedItemBvos);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							// Positions below the list size are results; the position equal to the
							// size is the footer row.
							if (position < SearchResultActivity.this.feedItemBvos.size()) {// 点击成员

								FeedItemBvo feedItemBvo = SearchResultActivity.this.feedItemBvos.get(position);

								if (feedItemBvo != null) {

									Article article;

									try {
										// A null article, or an exception while building one
										// (traced with the article id), leaves the tap without
										// effect.
										article = ArticleBuilder.make(feedItemBvo.getArticle(), null,
												zhiyueApplication.getHtmlParserImpl(),
												zhiyueModel.getMaxWidthPixels());
										if (article == null) {
											return;
										}
									} catch (Exception e) {
										if (feedItemBvo != null) {
											ZhiyueEventTrace.foundArticleMakeException(feedItemBvo.getArticle()
													.getId(), e);
										}
										return;
									}

									CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(), article, null);
									// These article flags set the share, link, comment and like
									// options passed to the article screen.
									boolean serverShare = (article.getShare() != 0);
									boolean showLink = (article.getHref() == 1);
									boolean needComment = (article.getCmtAble() == 1);
									boolean needLike = (article.getLikeAble() == 1);
									int action = article.getAction();
									ArticleActivityFactory.start(SearchResultActivity.this,
											zhiyueApplication.getAppChName(), cardMetaAtom, needLike, serverShare,
											showLink, needComment, action);

								}

							} else if (position == SearchResultActivity.this.feedItemBvos.size()) {// 点击查看更多
								loadNextPage();
							}
						}
					});
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else {

				search_hint.setText("没有找到相关内容");
				search_hint.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Wraps the load-more footer in three states: idle shows the load-more text, loading shows
	 * only the progress bar, and finished with nothing more hides the whole footer.
	 */
	private class SearchListFooter {
		final View footer;
		final ProgressBar progressBar;
		final TextView loadMore;

		public SearchListFooter(View footer) {
			this.footer = footer;

			footer.setVisibility(View.VISIBLE);

			loadMore = (TextView) footer.findViewById(R.id.load_more);
			loadMore.setVisibility(View.VISIBLE);

			progressBar = (ProgressBar) footer.findViewById(R.id.load_more_img);
			progressBar.setVisibility(View.GONE);
		}

		public void setLoading() {
			footer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.GONE);
		}

		public void finishLoad(boolean hasMore) {

			Log.e("mytag", "has more = " + ((hasMore) ? "true" : "false"));

			progressBar.setVisibility(View.GONE);

			if (hasMore) {

				footer.setVisibility(View.VISIBLE);
				loadMore.setVisibility(View.VISIBLE);
			} else {
				loadMore.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
			}

		}

		public View getFooter() {
			return footer;
		}

		/**
		 * Only the load-more text takes this listener; a tap elsewhere on the footer row reaches
		 * loadNextPage through the list's item click listener instead.
		 */
		public void setOnClickListener(View.OnClickListener onClickListener) {
			loadMore.setOnClickListener(onClickListener);
		}

	}

}
