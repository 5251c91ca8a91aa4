package com.dormevio.zhiyue.android.model.meta.article;

/**
 * One piece of a paragraph. type 0 text, 1 image id, 2 comment, 3 link "type|label|target"
 * (link type 0 a phone number).
 */
public class ParagraphAtom {

	int type;
	String text;
	String comment;

	public ParagraphAtom() {
	}

	public ParagraphAtom(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * The readable text: a text atom's text, a link's label, nothing for images and comments.
	 */
	public String toRawText() {
		if (type == 0 && text != null)
			return text;
		if (type == 3 && text != null) {
			// The split is on a literal '|'. A label or target holding one gives more than three
			// parts, and then "" is returned.
			String[] parts = text.split("\\|");
			if (parts.length == 3)
				return parts[1];
		}
		return "";
	}

}
