package com.android.music.identifysong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.music.R;
import com.doreso.sdk.utils.DoresoMusicTrack;

/**
 * The songs a recognition found: name, and artist with the match rating.
 */
public class IdentifyResultAdapter extends BaseAdapter {
    private final Context mContext;
    private final DoresoMusicTrack[] mTracks;

    public IdentifyResultAdapter(Context context, DoresoMusicTrack[] tracks) {
        mContext = context;
        mTracks = tracks;
    }

    @Override
    public int getCount() {
        return mTracks.length;
    }

    @Override
    public Object getItem(int position) {
        return mTracks[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.music_identify_history_item, parent, false);
        DoresoMusicTrack track = mTracks[position];
        ((TextView) view.findViewById(R.id.name)).setText(track.getName());
        ((TextView) view.findViewById(R.id.singer)).setText(track.getArtist() + "  "
                + IdentifyUtils.getRating(track.getRating()));
        return view;
    }
}
