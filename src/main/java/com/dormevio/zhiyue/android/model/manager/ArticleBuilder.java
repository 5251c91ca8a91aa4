package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ArticleWithNoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.util.HashMap;

public class ArticleBuilder {

	/**
	 * An Article from the server's article, its HTML parsed into paragraphs; stat may be null.
	 * maxWidth is not needed: images are sized when the article is drawn.
	 */
	public static Article make(ArticleWithNoteBvo bvo, ArticleStat stat, HtmlParserImpl parser, int maxWidth) {
		// A bvo without a source gives a null source name, not an empty one.
		String source = bvo.getSource() == null ? null : bvo.getSource().getName();
		// Anchor, showModel, position, hasMapPoint and hide are left at null or 0; href and action
		// are set just after.
		Article article = new Article(bvo.getId(), bvo.getItemId(), bvo.getTitle(), bvo.getDate(), null,
				bvo.getSummary(), source, bvo.getImageId(), 0, null, 0, bvo.getCmtAble(), bvo.getShare(),
				bvo.getLikeAble(), 0);
		article.setHref(bvo.getHref());
		article.setAction(bvo.getAction());

		// The image map is never null here, so image lookups by id need no null check.
		article.setContent(new ArticleContent(parser.parse(bvo.getContent()), bvo.getImages() == null
				? new HashMap<String, ImageInfo>() : bvo.getImages(), bvo.getImageId()));
		article.setNote(bvo.getNote());
		if (stat != null)
			article.setStat(stat);
		return article;
	}
}
