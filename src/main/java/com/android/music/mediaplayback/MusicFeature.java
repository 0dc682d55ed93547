/*
 * Keeps a playlist named "my_featured" as the user's liked songs and toggles a song in it from a
 * heart tap. initTable must run first: it looks up the playlist id and creates the playlist
 * through the content provider when it is missing. The add and remove methods write through that
 * id. clickHeart checks storage, asks the database whether the song is in the playlist, then adds
 * or removes it and notifies the UI listener, which must already be set.
 */
package com.android.music.mediaplayback;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.FileUtil;
import com.android.music.utils.MusicDBUtils;

public class MusicFeature {
    
    private static final String LOG_TAG = "MusicFeature";
    private static final String I_LIKE = "my_featured";
    private Context mContext;
    private OnRefreshFeatureUi mUiListener;
    /**
     * -1 means no playlist is known yet; initTable replaces it.
     */
    private long mFeaturedPlayListId = -1;
    private boolean mIsInFeatured;
    
    public MusicFeature(Context context) {
        mContext = context;
    }
    
    public void setOnRefreshUiListener(OnRefreshFeatureUi listener) {
        mUiListener = listener;
    }
    
    public void clickHeart(long id) {
        if (!FileUtil.isSDCardAvailable()) {
            MusicUtils.showToast(mContext, R.string.sdcard_busy_title);
        } else if (isInFeatured(id)) {
            removeFeatured(id);
        } else {
            addFeatured(id);
        }
    }
    
    public void initTable() {
        mFeaturedPlayListId = MusicDBUtils.idForplaylist(mContext, I_LIKE);
        if (mFeaturedPlayListId == -1) {
            createTable();
        }
    }
    
    public void addFeatured(long id) {
        long audioId = id;
        long [] list = new long[]{audioId};
        MusicUtils.addToPlaylist(mContext, list, mFeaturedPlayListId);
        mIsInFeatured = true;
        mUiListener.onDisplayFeatured();
    }
    
    public void removeFeatured(long id) {
        long audioId = id;
        // Deletes the song's row from the featured playlist's members by audio_id, then shows a
        // toast formatted with a count of 1.
        final Uri uri = Uri.parse("content://gnmusic" + "/external/audio/playlists" + "/" + mFeaturedPlayListId + "/members");
        mContext.getContentResolver().delete(uri, "audio_id" + " = " + audioId, null);
        mUiListener.onDisplayNotFeatured();
        int toastId = R.string.delete_from_featured;
        String removeString = String.format(mContext.getResources().getString(toastId), 1);
        Toast.makeText(mContext, removeString, Toast.LENGTH_SHORT).show();
        mIsInFeatured = false;
    }
    
    public void createTable() {
        ContentValues v = new ContentValues(1);
        v.put("name", I_LIKE);
        Uri uri = mContext.getContentResolver().insert(Uri.parse("content://gnmusic/external/audio/playlists"), v);
        // The new playlist id is the last path segment of the inserted row's URI, parsed as an
        // int.
        mFeaturedPlayListId = Integer.parseInt(uri.getLastPathSegment());
    }
    
    public boolean isInFeatured(long id) {
        mIsInFeatured = MusicDBUtils.isTrackInFeatured(mContext, id, mFeaturedPlayListId);
        return mIsInFeatured;
    }
    
    public interface OnRefreshFeatureUi {
        
        public void onDisplayFeatured();
        
        public void onDisplayNotFeatured();
        
    }

}
