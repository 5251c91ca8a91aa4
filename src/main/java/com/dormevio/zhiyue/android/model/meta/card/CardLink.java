package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * The clip a card was opened from.
 */
public class CardLink {

	/**
	 * How a clip's articles are laid out; a clip template names one.
	 */
	public enum ShowType {
		list, grid, image, text;

		/**
		 * The type the template names, or fallback when it names none.
		 */
		public static ShowType getType(String template, ShowType fallback) {
			if (template != null) {
				for (ShowType t : values()) {
					// Matching ignores case and surrounding spaces, so " Grid " gives grid.
					if (t.name().equalsIgnoreCase(template.trim()))
						return t;
				}
			}
			return fallback;
		}
	}

	ClipMeta meta;

	public ClipMeta getMeta() {
		return meta;
	}

}
