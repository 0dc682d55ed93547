/*
 * Binds the shared PlayQueue singleton to a list. Each row shows the title, the artist with an
 * optional album, and a colour highlight for the queue's current position. The current row also
 * gets an animated note while the list page is shown. The activity supplies inflation, colours and
 * a window to post the animation start to. The playback service, given separately through
 * setPlaybackService, is asked whether audio is playing and is told the new position when a row is
 * clicked. Exceptions from either call are caught and logged.
 */
package com.android.music.adapters;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackActivity;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.mediaplayback.MediaPlaybackStateRecord;
import com.android.music.mediaplayback.view.MediaViewPager;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;

public class PlayQueueAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    
    private static final String TAG = "PlayQueueAdapter";
    
    /**
     * Used as the inflation context, for colour resources and for its window's decor view; set in
     * the constructor and cleared by release.
     */
    private MediaPlaybackActivity mActivity;
    /**
     * Remote playback service; stays null until setPlaybackService is called.
     */
    private IMediaPlaybackService mService;
    
    public PlayQueueAdapter(MediaPlaybackActivity activity) {
        mActivity = activity;
    }
    
    public void setPlaybackService(IMediaPlaybackService service) {
        mService = service;
    }
    
    /**
     * Drops the only two references the adapter holds, so it keeps neither the activity nor the
     * service alive after this.
     */
    public void release() {
        mActivity = null;
        mService = null;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            // Inflated without a parent, so layout_* attributes on the row layout's root are not
            // applied.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.playlist, null);
            viewHolder = new ViewHolder();
            viewHolder.artistText = (TextView) convertView.findViewById(R.id.tv_singer);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_song);
            viewHolder.dancingNote = (ImageView) convertView.findViewById(R.id.play_anim);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TrackInfoItem track = null;
        // If getItem returns null, the text is cleared, so a recycled row does not keep the title
        // and artist of the row it last showed.
        track = PlayQueue.getInstance().getItem(position);
        if(track != null) {
            viewHolder.titleText.setText(track.getTitle());
            // Example: artist "A" with album "B" shows "A - B"; with a null or empty album only
            // "A" is shown.
            String secondeLine=track.getArtist();
            String albumText=track.getAlbumTitle();
            if(!TextUtils.isEmpty(albumText)) {
                secondeLine += " - " + albumText;
            }
            viewHolder.artistText.setText(secondeLine);
        } else {
            viewHolder.titleText.setText("");
            viewHolder.artistText.setText("");
            LogUtil.e(TAG, "getView null TrackInfoItem");
        }
      
        try {
            // This only means the row is the queue's current position; whether audio is actually
            // playing is asked of the service further down.
            boolean isPlaying = (PlayQueue.getInstance().getCurPos() == position);
            boolean inCurrentPage = (MediaPlaybackStateRecord.getInstance().getPageIndex() == MediaViewPager.PAGE_INDEX_LIST);
            // Both branches set colours, so a recycled row never keeps the highlight of the row it
            // last showed.
            if(isPlaying) {
                viewHolder.titleText.setTextColor(mActivity.getResources().getColor(R.color.song_playing_color));
                viewHolder.artistText.setTextColor(mActivity.getResources().getColor(R.color.singer_playing_color));
            } else {
                viewHolder.titleText.setTextColor(mActivity.getResources().getColor(R.color.primary_text_color_white_background));
                viewHolder.artistText.setTextColor(mActivity.getResources().getColor(R.color.listvew_secondline_textview_color_skin_white));                
            }
            // The note shows only on the current row, and only while the list page is displayed.
            // Every other row hides it, which clears it from recycled views.
            if (isPlaying && inCurrentPage) {
                if (viewHolder.dancingNote.getBackground() instanceof AnimationDrawable) {
                    viewHolder.dancingNote.setVisibility(View.VISIBLE);
                    final AnimationDrawable anim = (AnimationDrawable) viewHolder.dancingNote
                            .getBackground();
                    // The start is posted to the decor view, so it runs later on the UI thread
                    // after this bind returns. When paused, the animation is stopped and the note
                    // stays visible on its current frame.
                    if (mService.isPlaying()) {
                        mActivity.getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                anim.start();
                            }
                        });
                    } else {
                        anim.stop();
                    }
                } else {
                    LogUtil.e(TAG, "getView no dancing note");
                }
            } else {
                viewHolder.dancingNote.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            LogUtil.e(TAG, "getView exception happened");
            e.printStackTrace();
        }

        return convertView;
    }
    
    private static class ViewHolder {
        TextView titleText;
        TextView artistText;
        ImageView dancingNote;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The service moves playback to the clicked index. notifyDataSetChanged then rebinds
            // the visible rows, so highlight and note are recomputed from PlayQueue's current
            // position.
            mService.setQueuePosition(position);
            notifyDataSetChanged();
        } catch(Exception e) {
            LogUtil.e(TAG, "onItemClick exception happened");
            e.printStackTrace();
        }        
    }

    @Override
    public int getCount() {
        // Count and items read the shared PlayQueue on every call, so the list follows queue
        // changes once it is notified.
        return PlayQueue.getInstance().getQueueSize();
    }

    @Override
    public Object getItem(int position) {
        return PlayQueue.getInstance().getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across queue edits.
        return position;
    }
}
