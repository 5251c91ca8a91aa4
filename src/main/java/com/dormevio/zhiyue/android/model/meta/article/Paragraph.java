package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleImageUrlBuilder;
import com.dormevio.zhiyue.android.model.transform.HtmlBuilder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Paragraph extends ArrayList<ParagraphAtom> {

	public static class Offset {

		int offset;

		public Offset(int from) {
			offset = from;
		}

		public int getOffset() {
			return offset;
		}

		public void increase() {
			offset++;
		}

	}

	public String toRawText() {

		final StringBuilder sb = new StringBuilder();

		for (ParagraphAtom pa : this)
			sb.append(pa.toRawText());

		return sb.toString();
	}

	/**
	 * Clamps the requested width to between a quarter of the maximum and the maximum, e.g.
	 * maxWidth 400 gives 100 for 60, 250 for 250 and 400 for 900.
	 */
	private int getImageDrawWidth(final int maxWidth, final int expectedWidth) {
		int width;
		int minWidth = maxWidth / 4;

		if (expectedWidth < minWidth)
			width = minWidth;
		else if (expectedWidth < maxWidth)
			width = expectedWidth;
		else
			width = maxWidth;

		return width;
	}

	/**
	 * Builds HTML for each atom by type: 0 text, 1 image id, 2 comment, 3 link; other types are
	 * skipped. The offset is shared across paragraphs so image indexes keep counting.
	 */
	public String toHtmlString(
			final ArticleImageUrlBuilder articleImageUrlBuilder,
			final HashMap<String, ImageInfo> images, ArrayList<String> imageUrls, final Offset offset, final float drawWidth) {

		final HtmlBuilder sb = new HtmlBuilder(100);

		for (ParagraphAtom pa : this) {

			final int type = pa.getType();

			switch (type) {
			case 0:
				sb.addText(pa.getText());
				break;

			case 1:
				final String imageId = pa.getText();

				// Images missing from the map are dropped entirely and do not consume an offset or
				// a url slot.
				final ImageInfo imageInfo = images.get(imageId);

				if(imageInfo!=null){

					String imageUrl=articleImageUrlBuilder.getImageUrl(imageId,imageInfo);

					// The list gets the remote url, recorded before it may be swapped for a local
					// one below.
					if(imageUrls!=null){
						imageUrls.add(imageUrl);
					}

					if(articleImageUrlBuilder.getImageLocalDir()!=null&&imageUrl!=null){
						imageUrl=articleImageUrlBuilder.getLocalImageUrl(imageUrl);
					}

					final int maxImageWidth=(int)drawWidth;
					final int width= getImageDrawWidth(maxImageWidth, imageInfo.getWidth());

					final ImageUtils.ImageDrawInfo  drawInfo= ImageUtils.fixWidthOptimizeDrawInfoForStart(imageInfo.getWidth(), imageInfo.getHeight(), width);

					sb.addImage(imageUrl, drawInfo.imageWidth, drawInfo.imageHeight,offset.getOffset());

					offset.increase();
				}

				break;

			case 2:
				sb.addComment(pa.getComment());
				break;

			case 3:
				// text has the form "type|label|target"
				String s = pa.getText();
				String[] splitList = s.split("\\|");
				// Anything not split into exactly three pieces is dropped; a label containing '|'
				// fails this check.
				if (splitList != null && splitList.length == 3) {
					final String linkType = splitList[0];
					final String clazz = "lnk lnk-t" + linkType;
					String href = splitList[2];
					// Link type 0 becomes a tel: link, every other type a local: link.
					if (linkType.equalsIgnoreCase("0")) {
						href = "tel:" + href;
					} else {
						href = "local:" + href;
					}
					final String text = splitList[1];
					sb.addAnchor(clazz, href, text);
				}
				break;

			default:
				break;
			}
		}

		return sb.toString();
		
	}



}
