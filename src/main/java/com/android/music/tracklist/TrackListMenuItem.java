/*
 * Menu entry holding image and string resource IDs, a click listener and a visibility flag, all
 * set by its package-private constructor.
 */
package com.android.music.tracklist;

import android.view.View;

public class TrackListMenuItem {
	int btnImgId;
	int btnStrId;
	View.OnClickListener btnClickListener;
	boolean visible;
	TrackListMenuItem(int imgId, int strId, View.OnClickListener listener, boolean isVisible) {
		btnImgId = imgId;
		btnStrId = strId;
		btnClickListener = listener;
		visible = isVisible;
	}
}
