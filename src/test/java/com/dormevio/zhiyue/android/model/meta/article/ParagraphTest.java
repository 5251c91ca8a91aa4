/*
 * Checks the HTML that ArticleContentTransform produces from paragraphs of typed atoms, and the
 * paragraphs that HtmlParserImpl produces from HTML. The html helper builds paragraphs from short
 * "type:text" strings and renders them at a draw width of 400.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import static org.junit.Assert.assertEquals;

import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.ArticleImageUrlBuilder;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParagraphTest extends StubServerTest {

	/** Renders atoms "type:text" as the article screen does; "/" starts a new paragraph. */
	private static String html(HashMap<String, ImageInfo> images, String... atoms) {
		List<Paragraph> ps = new ArrayList<>();
		ps.add(new Paragraph());
		// The first character is the atom type as a digit and the text starts at index 2, so "1:s"
		// is type 1 with text "s".
		for (String a : atoms)
			if (a.equals("/"))
				ps.add(new Paragraph());
			else
				ps.get(ps.size() - 1).add(new ParagraphAtom(a.charAt(0) - '0', a.substring(2)));
		return new ArticleContentTransform().toHtml(new ArticleContent(ps, images, null), new ArticleImageUrlBuilder(null), 400);
	}

	@Test
	public void imagesClampedToDrawWidthAndMissingOnesTakeNoIndex() throws Exception {
		HashMap<String, ImageInfo> images = JsonObjectMapper.getObjectMapper().readValue("{\"s\":{\"width\":60,\"height\":30},"
				+ "\"m\":{\"width\":250,\"height\":100},\"b\":{\"width\":900,\"height\":450}}",
				new TypeReference<HashMap<String, ImageInfo>>() {});
		// Image URLs are built on the stub server's address with the image's size as query
		// parameters.
		String img = "<img src=\"http://127.0.0.1:8765/img/";
		// s (60x30) is drawn at 100x50, m (250x100) is kept as it is, and b (900x450) is shrunk to
		// 400x200, keeping the 2:1 ratio. "gone" has no entry in the map, so it produces no tag
		// and the indices stay 0, 1, 2.
		assertEquals("<p>" + img + "s?w=60&amp;h=30\" width=\"100\" height=\"50\" data-index=\"0\"/>"
				+ img + "m?w=250&amp;h=100\" width=\"250\" height=\"100\" data-index=\"1\"/></p><p>"
				+ img + "b?w=900&amp;h=450\" width=\"400\" height=\"200\" data-index=\"2\"/></p>",
				html(images, "1:s", "1:gone", "1:m", "/", "1:b"));
	}

	@Test
	public void linksNeedExactlyThreePartsAndType0IsTel() {
		// Text is escaped, so "<" becomes "&lt;". "3:1|a|b|c" has four parts and "3:1|x" has two,
		// so both are dropped. Link type 0 renders as a tel: link and type 1 as a local: link,
		// each with class lnk-t plus its type.
		assertEquals("<p>a&lt;b<a class=\"lnk lnk-t0\" href=\"tel:110\">报警</a><a class=\"lnk lnk-t1\" href=\"local:a2\">详情</a></p>",
				html(new HashMap<>(), "0:a<b", "3:0|报警|110", "3:1|a|b|c", "3:1|详情|a2", "3:1|x"));
	}

	@Test
	public void parserMakesParagraphPerBlockOfTextImageAndLinkAtoms() {
		StringBuilder sb = new StringBuilder();
		// Inline <b> text becomes its own type-0 atom in the same paragraph. The <p> and the
		// trailing <a> each start a new paragraph, the whitespace between <img> and <a> yields no
		// atom, and an <a> becomes a type-3 "linktype|label|target" atom.
		for (Paragraph p : new HtmlParserImpl().parse("<div>电话 <b>问</b><p><img src=\"i1\"> <a href=\"tel:110\">报警</a></p>"
				+ "<a href=\"a2\">详情</a></div>")) {
			for (ParagraphAtom a : p)
				sb.append(a.getType()).append(':').append(a.getText()).append(';');
			sb.append('/');
		}
		assertEquals("0:电话 ;0:问;/1:i1;3:0|报警|110;/3:1|详情|a2;/", sb.toString());
	}
}
