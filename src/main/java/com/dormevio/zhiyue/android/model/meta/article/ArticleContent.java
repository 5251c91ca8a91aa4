/*
 * An article body: its parsed paragraphs, the image info map that drawing uses, and the main
 * image's id. The no-argument constructor leaves every field null.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.HashMap;
import java.util.List;

public class ArticleContent {

	List<Paragraph> paragraphs;
	/**
	 * ArticleBuilder never stores null here and passes an empty map when there are no images;
	 * ArticleContentTransform.toHtml still swaps null for an empty map.
	 */
	HashMap<String, ImageInfo> images;
	/** The main image. */
	String imageId;

	public ArticleContent() {
	}

	public ArticleContent(List<Paragraph> paragraphs, HashMap<String, ImageInfo> images, String imageId) {
		this.paragraphs = paragraphs;
		this.images = images;
		this.imageId = imageId;
	}

	public List<Paragraph> getParagraphs() {
		return paragraphs;
	}

	public HashMap<String, ImageInfo> getImages() {
		return images;
	}

	public String getImageId() {
		return imageId;
	}

}
