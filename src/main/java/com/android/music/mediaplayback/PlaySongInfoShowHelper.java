/*
 * Shows the playing song's title and artist in two text views and handles the back control of the
 * playback screen. The constructor only stores the views and the activity, so the back control
 * does nothing until init is called; updatePlaySongInfo can refresh the labels at any time.
 */
package com.android.music.mediaplayback;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.mediaplayback.view.MediaViewPager;
import com.android.music.utils.LogUtil;

public class PlaySongInfoShowHelper {
	private View mBack;
	private TextView mSongNameTv;
	private TextView mArtistNameTv;
	private Activity mActivity;
	private static final String LOG_TAG = "PlaySongInfoShowHelper";
	
	public PlaySongInfoShowHelper(Activity context,TextView songnameTv, TextView artistnametv,View back){
		mActivity = context;
		mSongNameTv = songnameTv;
		mArtistNameTv = artistnametv;
		mBack = back;
	}  
	
	public void init(){
		mBack.setOnClickListener(mOnBackClickListener);
	}
	
	public void updatePlaySongInfo(String songName,String artistName){
		mSongNameTv.setText(songName);
		mArtistNameTv.setText(artistName);
	}
	
	/**
	 * Sets the stored page back to the cover page before closing. When isOnlyOneSelf reports that
	 * this activity is alone, returnHomeActivity is called before finish.
	 */
	private View.OnClickListener mOnBackClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			LogUtil.d(LOG_TAG, "mOnBackClickListener ");
			MediaPlaybackStateRecord.getInstance().setPageIndex(MediaViewPager.PAGE_INDEX_COVER);
			if (GnMusicApp.getInstance().isOnlyOneSelf(mActivity)) {
				GnMusicApp.getInstance().returnHomeActivity(false);
			} else {
				LogUtil.d(LOG_TAG, "backToHomeActivity noooo");
			}
			mActivity.finish();
			// The exit animation is set right after finish, with 0 meaning no enter animation for
			// the screen below.
			mActivity.overridePendingTransition(0, R.anim.media_play_back_out);	
		}
	};
	
}
