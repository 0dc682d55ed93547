/*
 * Public holder pairing a click listener with a text and an image resource ID.
 */
package com.android.music.tracklist;

import android.view.View;

public class TrackListChildRes {
	public View.OnClickListener mListener;
	public String mText;
	public int mImageId;
}
