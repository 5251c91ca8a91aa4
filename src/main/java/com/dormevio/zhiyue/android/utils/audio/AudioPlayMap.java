package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaPlayer;

import java.util.HashMap;

/**
 * The audio players of one screen, by key.
 */
public class AudioPlayMap extends HashMap<String, MediaPlayer> {

	/**
	 * Releases every player and empties the map.
	 */
	public void recycle() {
		// A released player can't be used again, so the map is emptied right after.
		for (MediaPlayer player : values())
			player.release();
		clear();
	}
}
