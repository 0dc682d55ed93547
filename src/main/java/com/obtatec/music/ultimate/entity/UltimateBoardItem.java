/*
 * Builds a board item from a playlist model, copying its fields and keeping only the part of the
 * modify timestamp before its first T.
 */
package com.obtatec.music.ultimate.entity;

import android.text.TextUtils;

import com.android.music.BoardItem;
import com.ixderex.music.model.PlaylistItems;

public class UltimateBoardItem extends BoardItem {

	public static UltimateBoardItem create(PlaylistItems obj) {
		// Stays null and is returned as-is when the playlist is null.
		UltimateBoardItem item = null;
		if (obj != null) {
			item = new UltimateBoardItem();
			item.setBoardId(obj.getListid());
			item.setBoardTitle(obj.getTitle());
			item.setBoardSmallPicUrl(obj.getPic_300());

			item.setLabel(obj.getTag());
			item.setPlayedNumbers(String.valueOf(obj.getListenum()));
			item.setPreferedNumber(String.valueOf(obj.getLikeCount()));
			item.setBackgroundUrl(obj.getPic_w300());
			item.setBoardDiscription(obj.getDescription());

			String modifyDate = obj.getModifyDate();
			if (!TextUtils.isEmpty(modifyDate)) {
				// Cuts at the first T, so "dayTtime" keeps "day"; with no T, or a T at index 0,
				// the board date stays unset.
				int index = modifyDate.indexOf("T");
				if (index > 0) {
					modifyDate = modifyDate.substring(0, index);
					item.setBoardDate(modifyDate);
				}
			}
		}
		return item;
	}
}
