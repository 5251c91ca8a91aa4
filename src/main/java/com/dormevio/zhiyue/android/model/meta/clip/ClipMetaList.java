package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.ArrayList;

public class ClipMetaList extends ArrayList<ClipMeta> {

	/**
	 * Null when no clip has that id.
	 */
	public ClipMeta getClip(long id) {
		// Ids are compared as decimal strings, so "007" never matches 7.
		String s = String.valueOf(id);
		for (ClipMeta clip : this) {
			if (s.equals(clip.getId()))
				return clip;
		}
		return null;
	}

}
