/*
 * Copies the item and player URLs of a share model into a new instance, returning null for null
 * input.
 */
package com.obtatec.music.ultimate.entity;

import com.ixderex.music.model.ShareMusic;

public class UltimateShareMusic extends ShareMusic {

	public static UltimateShareMusic create(ShareMusic music) {
		UltimateShareMusic share = null;
		if (music == null) {
			return share;
		}

		share = new UltimateShareMusic();
		share.mItemUrl = music.mItemUrl;
		share.mPlayerUrl = music.mPlayerUrl;
		return share;
	}

}
