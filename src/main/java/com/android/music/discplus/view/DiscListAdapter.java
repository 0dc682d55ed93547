/*
 * Supplies list rows for ListViewData entries. Each row shows a 1-based number and a title, and
 * the row matching the playing item shows a play-state icon in place of the number.
 * setPlayingAudioId stores the key (sub-list type, id, audio id) that getView compares with each
 * entry to decide which row to highlight. For a matched row, the icon is chosen by asking the
 * player service whether it is playing. Rows are inflated from disclist_itemview when no recycled
 * view is passed in.
 */
package com.android.music.discplus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.common.util.ListUtil;
import com.android.music.discplus.data.ListViewData;
import com.android.music.player.service.ICorePlayerService;

import java.util.ArrayList;

public class DiscListAdapter extends BaseAdapter {
    private static final String TAG = DiscListAdapter.class.getSimpleName();
    private Context mContext = null;
    private ICorePlayerService mPlayer = null;
    
    /**
     * Filled in the constructor from the caller's list; getCount and getItem treat null as an
     * empty list.
     */
    private ArrayList<ListViewData> mListViewDatas = null;

    /**
     * Playing-item key written by setPlayingAudioId. All three stay zero until it is called, and
     * getView needs mAudioId above zero before it highlights any row.
     */
    private int  mSubListType = 0;
    private long mId = 0;
    private long mAudioId = 0;

    public DiscListAdapter(Context context, ICorePlayerService player,
            ArrayList<ListViewData> listViewDatas) {
        mContext = context;
        mPlayer = player;
        // ArrayList.clone is a shallow copy: later adds or removes on the caller's list are not
        // seen, but the ListViewData objects are shared.
        mListViewDatas = (ArrayList<ListViewData>)listViewDatas.clone();
    }
    
    /**
     * Only stores the key; rows already drawn keep their look until getView binds them again.
     */
    public void setPlayingAudioId(int subListType, long id, long audioId) {
        mSubListType = subListType;
        mId = id;
        mAudioId = audioId;
    }

    @Override
    public int getCount() {
        return (null == mListViewDatas) ? 0 : mListViewDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return (null == mListViewDatas) ? null : mListViewDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        
        // With no data there is nothing to bind, so null is returned and no view is created.
        if (null == mListViewDatas || (null != mListViewDatas && 0 == mListViewDatas.size())) {
        	return view;
        }
        
        view = convertView;

        // A recycled row still carries the icon, visibility and backgrounds from its last binding;
        // the branches below reset each of these.
        if (null == view) {
            view = newView();
            if (null == view) {
                return view;
            }
        }
        
        ImageView playState = (ImageView)view.findViewById(R.id.discplus_listview_itemview_playstate);
        TextView number     = (TextView)view.findViewById(R.id.discplus_listview_itemview_number);
        TextView title      = (TextView)view.findViewById(R.id.discplus_listview_itemview_title);
        
        // If the inflated layout lacks any of the three views, the row cannot be filled and null
        // is returned.
        if (null == playState ||
                null == number ||
                null == title) {
            return null;
        }
        
        ListViewData listViewData = mListViewDatas.get(position);
        // Only when the playlist feature is on and the sub-list type is 14 are text colours set
        // per row, from resource ids chosen by whether the entry has an audio id.
        if (ListUtil.FEATURE_MUSIC_PLAYLIST() &&
                mSubListType == 14) {
            // Entries with audio id -1 return here. They get the unhighlighted play-state and
            // background first, but the title-prefix step below is skipped.
            if (listViewData.mAudioId == -1) {
                // entry without an audio id
                number.setTextColor(mContext.getResources().getColor(
                        33882203));
                title.setTextColor(mContext.getResources().getColor(
                        33882203));
                // Numbers are 1-based: position 0 shows "1".
                number.setText(String.valueOf(position + 1));
                title.setText(listViewData.mTitle);

                playState.setVisibility(View.GONE);
                number.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.music_play_list_selector);
                title.setBackgroundColor(Color.TRANSPARENT);

                return view;
            } else {
                // audio item color
                number.setTextColor(mContext.getResources().getColor(
                        33882112));
                title.setTextColor(mContext.getResources().getColor(
                        33882112));
                number.setText(String.valueOf(position + 1));
                title.setText(listViewData.mTitle);
            }
        } else {
            number.setText(String.valueOf(position + 1));
            title.setText(listViewData.mTitle);
        }

        // A row is a candidate for highlighting only if a player is present and the stored audio
        // id is positive and equal to the entry's. For example, mAudioId 0 highlights nothing.
        if (null != mPlayer &&
                mAudioId > 0 &&
                mAudioId == listViewData.mAudioId) {
            // Outside sub-list types 10 and 14, a matching audio id alone is enough. For those two
            // types the entry id must also equal mId (next branch), so the same song listed twice
            // is highlighted only once.
            if (mSubListType != 10 &&
                    mSubListType != 14) {
                try {
                    // Any exception from the service call, not just a remote one, falls back to
                    // the stop icon.
                    if (mPlayer.isPlaying()) {
                        playState.setImageResource(R.drawable.music_play_disc_icon_pause);
                    } else {
                        playState.setImageResource(R.drawable.music_play_disc_icon_play);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "isPlaying : " + e.toString());
                    playState.setImageResource(R.drawable.music_play_disc_icon_stop);
                }
                
                playState.setVisibility(View.VISIBLE);
                number.setVisibility(View.GONE);
                
                // The highlight swaps backgrounds: the row turns black and the selector moves onto
                // the title. The plain-row branches reverse both, so a recycled row does not keep
                // an old highlight.
                view.setBackgroundColor(Color.BLACK);
                title.setBackgroundResource(R.drawable.music_play_list_selector);
                
            } else if (mId == listViewData.mId) {
                try {
                    if (mPlayer.isPlaying()) {
                        playState.setImageResource(R.drawable.music_play_disc_icon_pause);
                    } else {
                        playState.setImageResource(R.drawable.music_play_disc_icon_play);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "isPlaying : " + e.toString());
                    playState.setImageResource(R.drawable.music_play_disc_icon_stop);
                }
                
                playState.setVisibility(View.VISIBLE);
                number.setVisibility(View.GONE);
                
                view.setBackgroundColor(Color.BLACK);
                title.setBackgroundResource(R.drawable.music_play_list_selector);
            } else {
                // Audio id matches but the entry id does not under types 10 or 14: drawn as a
                // plain row.
                playState.setVisibility(View.GONE);
                number.setVisibility(View.VISIBLE);
                number.setText(String.valueOf(position + 1));
                
                view.setBackgroundResource(R.drawable.music_play_list_selector);
                title.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            playState.setVisibility(View.GONE);
            number.setVisibility(View.VISIBLE);
            number.setText(String.valueOf(position + 1));
            
            view.setBackgroundResource(R.drawable.music_play_list_selector);
            title.setBackgroundColor(Color.TRANSPARENT);
        }

        // Overwrites the title set above with a two-space prefix; a null title shows "
        // <unknown>".
        String strTitle = listViewData.mTitle;
        title.setText((strTitle != null) ? "  " + strTitle : "  <unknown>");
        
        return view;
    }

    /**
     * Inflates with no parent, so the root's layout params are not resolved. With no context it
     * returns null, which getView passes on.
     */
    private View newView() {
        View retview = null;
        if (mContext != null) {
            LayoutInflater factory = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout root = (LinearLayout)factory.inflate(R.layout.disclist_itemview, null);
            retview = root;
        }
        return retview;
    }
}
