package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;

import java.util.HashMap;

public class ArticleContentTransform {

	/**
	 * The plain text of the content, one line per paragraph.
	 */
	public String toRawText(ArticleContent content) {
		StringBuilder sb = new StringBuilder();
		if (content != null && content.getParagraphs() != null) {
			for (Paragraph p : content.getParagraphs()) {
				// Newlines go only between paragraphs. An image-only paragraph gives an empty
				// line, so "a", image, "b" gives "a\n\nb".
				if (sb.length() > 0)
					sb.append('\n');
				sb.append(p.toRawText());
			}
		}
		return sb.toString();
	}

	/**
	 * The content as HTML, one &lt;p&gt; per paragraph, images drawn at most width wide and
	 * numbered across the whole article.
	 */
	public String toHtml(ArticleContent content, ArticleImageUrlBuilder urlBuilder, float width) {
		StringBuilder sb = new StringBuilder();
		if (content == null || content.getParagraphs() == null)
			return "";
		// A missing image map is treated as empty.
		HashMap<String, ImageInfo> images = content.getImages() == null ? new HashMap<String, ImageInfo>()
				: content.getImages();
		// One offset is shared by all paragraphs, so image numbers run on: two images in the first
		// paragraph make the next one index 2.
		Paragraph.Offset offset = new Paragraph.Offset(0);
		for (Paragraph p : content.getParagraphs())
			sb.append("<p>").append(p.toHtmlString(urlBuilder, images, null, offset, width)).append("</p>");
		return sb.toString();
	}
}
