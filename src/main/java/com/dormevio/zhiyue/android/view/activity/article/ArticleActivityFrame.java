/*
 * Reads a title and a JSON-encoded article from the intent and renders the article as HTML into a
 * WebView. An article that already has content is drawn at once. Otherwise the model fetches it by
 * id on a background thread, ArticleBuilder turns it into an Article sized to the model's max
 * width, and the result is drawn on the UI thread. A missing or unparsable article leaves only the
 * header on a blank page.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleImageUrlBuilder;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * Shows the handed article's title and body in a WebView. An article handed without its content
 * is fetched first.
 */
public class ArticleActivityFrame extends FrameActivity implements FrameActivity.FrameHeader2btn {
	private static final String TAG = "ArticleActivityFrame";

	public interface GotoArticle {
		void gotoArticle(CardMetaAtom cardMeta);
	}

	private ZhiyueApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		initHeader3Btn(ArticleActivityFactory.getArgTitle(getIntent()), R.drawable.ico_arrowleft,
				0, 0);
		// This is kept in a field because both the fetch and show use it for the model, the parser
		// and the content transform.
		application = (ZhiyueApplication) getApplication();
		final Article article = ArticleActivityFactory.getArgArticle(getIntent());
		// A null here means the extra was missing or did not parse; the header set above stays and
		// nothing else is drawn.
		if (article == null) {
			return;
		}
		if (article.getContent() != null) {
			show(article);
			return;
		}
		new AsyncTask<Void, Void, Article>() {
			@Override
			protected Article doInBackground(Void... params) {
				ZhiyueModel model = application.getZhiyueModel();
				try {
					// Any failure in the fetch or the build is logged and becomes null, which
					// onPostExecute turns into a failure notice.
					return ArticleBuilder.make(model.getArticle(article.getId()), null,
							application.getHtmlParserImpl(), model.getMaxWidthPixels());
				} catch (Exception e) {
					Log.e(TAG, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Article result) {
				if (result == null) {
					notice("获取文章失败");
				} else {
					show(result);
				}
			}
		}.execute();
	}

	private void show(Article article) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The width is given in density-independent pixels less 16: a 1080 px screen at density 3
		// gives 1080 / 3 - 16 = 344. Null content renders as an empty body under the title.
		String body = article.getContent() == null ? "" : application.getArticleContentTransform()
				.toHtml(article.getContent(), new ArticleImageUrlBuilder(null),
						metrics.widthPixels / metrics.density - 16);
		// Only the title is HTML-escaped, so characters such as < or & show as text. The body is
		// already HTML from the transform and is inserted as is.
		String html = "<h3>" + TextUtils.htmlEncode(article.getTitle() == null ? "" : article
				.getTitle()) + "</h3>" + body;
		((WebView) findViewById(R.id.article_web)).loadDataWithBaseURL(null, html, "text/html",
				"utf-8", null);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
	}
}
