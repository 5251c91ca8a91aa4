package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.model.meta.article.ParagraphAtom;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns article HTML into paragraphs, one per block: text gives atom 0, &lt;img src="id"&gt;
 * atom 1 with the image id, &lt;a href="tel:n"&gt; atom 3 "0|label|n" and other links atom 3
 * "1|label|href".
 */
public class HtmlParserImpl {

	public List<Paragraph> parse(String html) {
		List<Paragraph> paragraphs = new ArrayList<Paragraph>();
		if (html != null)
			flush(paragraphs, walk(Jsoup.parseBodyFragment(html).body(), paragraphs, new Paragraph()));
		return paragraphs;
	}

	/**
	 * Returns the paragraph to fill next, which may not be the one passed in.
	 */
	private Paragraph walk(Node node, List<Paragraph> paragraphs, Paragraph current) {
		for (Node child : node.childNodes()) {
			if (child instanceof TextNode) {
				String text = ((TextNode) child).text();
				// Whitespace-only text is dropped; kept text is not trimmed.
				if (text.trim().length() > 0)
					current.add(new ParagraphAtom(0, text));
			} else if (child instanceof Element) {
				Element e = (Element) child;
				if (e.tagName().equals("img")) {
					// Jsoup gives "" for a missing src, so the atom then has an empty image id.
					current.add(new ParagraphAtom(1, e.attr("src")));
				} else if (e.tagName().equals("a")) {
					String href = e.attr("href");
					// A "tel:" link keeps only the number after the prefix, with link type 0.
					current.add(new ParagraphAtom(3, href.startsWith("tel:") ? "0|" + e.text() + "|"
							+ href.substring(4) : "1|" + e.text() + "|" + href));
				} else if (e.isBlock()) {
					// A block ends the paragraph before it and after it, so "a<div>b</div>c" gives
					// three paragraphs.
					current = flush(paragraphs, current);
					current = flush(paragraphs, walk(e, paragraphs, current));
				} else {
					// Inline elements continue the current paragraph.
					current = walk(e, paragraphs, current);
				}
			}
		}
		return current;
	}

	/**
	 * Ends a non-empty paragraph and gives the one to fill next.
	 */
	private Paragraph flush(List<Paragraph> paragraphs, Paragraph current) {
		// An empty paragraph is kept for reuse, so empty blocks add nothing.
		if (current.isEmpty())
			return current;
		paragraphs.add(current);
		return new Paragraph();
	}
}
