/*
 * Shows the songs of an online theme album as an expandable list, where each song is a group row
 * with exactly one child row of action buttons: ringtone, download, favorite and share.
 * initialAdapter calls loadTrackList, which turns paging off and starts an asynchronous query. The
 * query's completion callback appends the results to mSongList, turns paging back on, and
 * refreshes both the list and the footer. All button listeners share mSongList and find their song
 * through the group position stored as the clicked view's tag in getChildView. The runnable stored
 * in mDelayUpdateRunnable reads the current audio id and play state, and getGroupView uses them to
 * mark the row that is playing.
 */
package com.android.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.DownloadService;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.SocialShareActivity;
import com.android.music.onlineserver.TrackSimpleItem;

import java.util.ArrayList;
import java.util.List;

public class ThemeAlbumAdapter extends ScrollAdapter implements
        ExpandableListView.OnGroupClickListener{

    /**
     * Query handler bound to this adapter, so its callbacks write straight into mSongList,
     * mPagePlusEnable and mRefreshListFoot.
     */
    class ThemeAlbumQueryHander extends AsyncOnlineQueryHandler {

        public ThemeAlbumQueryHander(Context context) {
            super(context);
        }

        public void startQueryBannerSongList(String mCode) {
            super.startQueryBannerSongList(mCode, 10009);
        }

        @Override
        public void networkInfo(int taskid, int netinfo) {
        }
        
        @Override
        protected void onQueryBannerSongListComplete(int token, List<TrackSimpleItem> simpleTrackList){
            // A null list means the query produced nothing; the toast appears only while
            // mHasNetWork is true, so an offline failure stays silent.
            if (simpleTrackList != null) {
                mSongList.addAll(simpleTrackList);
            } else if (mHasNetWork){
            	Toast.makeText(mContext, R.string.fail_to_getlist, Toast.LENGTH_SHORT).show();
            }
            // Paging is turned back on after every completion, whether it succeeded or failed,
            // which undoes the false set in loadTrackList and lets the next load start.
            mPagePlusEnable = true;
            ThemeAlbumAdapter.this.notifyDataSetChanged();
            mRefreshListFoot.notifyChange();
        }

        @Override
        protected void onNetworkInfo(int token, int netinfo) {
            // The base handling runs first, then requestNetList receives the same netinfo value.
            super.onNetworkInfo(token, netinfo);
            requestNetList(netinfo);
        }

    }

    private RefreshListViewFoot mRefreshListFoot;
    private ThemeAlbumQueryHander mQueryHandler;
    private ArrayList<TrackSimpleItem> mSongList = new ArrayList<TrackSimpleItem>();
    private LayoutInflater mInflater;
    private String mCode;
    /**
     * Filled in by initialAdapter; a value above zero lets group rows show the ringtone indicator.
     */
    private int mChinaMobileCount = 0;
    /**
     * False while a song-list query is in flight and true otherwise; initialAdapter checks it so a
     * second query is not started while one is pending.
     */
    private boolean mPagePlusEnable = true;
    /**
     * Audio id and play state as last read from the music service by the delayed runnable; -1 with
     * false means nothing has been read yet.
     */
    private long mPlayId = -1;
    private boolean mPalyState = false;
    private String mThemeName;
    
    private android.view.View.OnClickListener mDownloadListener = new android.view.View.OnClickListener(){
        public void onClick(View v){
            // The tag is the group position that getChildView set on this button; the group is
            // collapsed before the download service is started.
            int pos = (Integer) v.getTag();
            mExpandableListView.collapseGroup(pos);
            TrackSimpleItem info = mSongList.get(pos);
            String title = info.getTitle();
            int songid = info.getSongId();
            // The theme name is passed as the "source" extra together with the song's title and
            // id.
            Intent intent = new Intent().putExtra("title", title).putExtra("songid", songid).putExtra("source", mThemeName).setClass(mContext, DownloadService.class);
            mContext.startService(intent);
        }
    };

    private android.view.View.OnClickListener mCrabtClickListener = new android.view.View.OnClickListener(){
        public void onClick(View v){
            int pos = (Integer) v.getTag();
            mExpandableListView.collapseGroup(pos);
            TrackSimpleItem info = mSongList.get(pos);
            if (info != null)
            {
                // mChinaMobileCount is passed along with the song's ids, title and artist.
                CMCCUtil.crabtSimCardSelect(mContext,info.getSongId(),info.getRingtoneId(),info.getTitle(),info.getArtist(),mChinaMobileCount);
            }
        }
    };

    private android.view.View.OnClickListener mThumbUpClickListener = new android.view.View.OnClickListener(){
        public void onClick(View v){
            int pos = (Integer) v.getTag();
            mExpandableListView.collapseGroup(pos);
            TrackSimpleItem info = mSongList.get(pos);
            if (info != null)
            {
                String title = info.getTitle();
                int songid = info.getSongId();
                // A new handler is created for each click; it adds the song to favorites by its
                // title and id.
                DownloadHandler downloadHandler = new DownloadHandler(mContext);
                downloadHandler.addToFeaturedFromOnlineList(title, songid);
            }
        }
    };

    private android.view.View.OnClickListener mSocialShareClickListener = new android.view.View.OnClickListener(){
        public void onClick(View v){

            // With neither a mobile nor a wifi connection, the listener broadcasts an alert intent
            // that carries this package name, then returns without collapsing the group or opening
            // the share screen.
            if (!hasNetwork()) {
                Intent intent = new Intent("gn.android.intent.action.SHOW_3GWIFIALERT");
                intent.putExtra("appname", mContext.getPackageName());
                mContext.sendBroadcast(intent);
                return;
            }
            int pos = (Integer) v.getTag();
            mExpandableListView.collapseGroup(pos);
            TrackSimpleItem info = mSongList.get(pos);
            String title = info.getTitle();
            int songid = info.getSongId();
            String artist = info.getArtist();
            String smallpic = info.getSmallPicPath();
            Intent intent = new Intent().putExtra("title", title).putExtra("songid", songid)
                    .putExtra("artist", artist).putExtra("smallpic", smallpic)
                    .setClass(mContext, SocialShareActivity.class);
            mContext.startActivity(intent);
        }
    };

    /**
     * Holder for the recycled child row of action buttons.
     */
    private class ChildViewHolder {
        Button crbticon;

        Button downloadicon;

        Button prefericon;

        Button socialshareicon;

        /**
         * Starts at -1 so the first binding never matches a real group position and always runs
         * the slide animation.
         */
        int pos = -1;
    }

    private class ViewHolder {
        TextView line1;

        TextView line2;

        ImageView crabtIcon;
        
        ImageView play_state;   // play state view

        Button icon;

        ImageView group_indicator;
        View discription_line;
    }
    
    // toggles expansion of the group whose indicator was clicked
	private android.view.View.OnClickListener mExpandClickLister = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			if (mExpandableListView != null) {
				if (mExpandableListView.isGroupExpanded(pos)) {
					mExpandableListView.collapseGroup(pos);
				} else {
					// The expanded position is remembered so that onGroupClick can collapse this
					// group later.
					mExpandPos = pos;
					mExpandableListView.expandGroup(pos, true);
				}
			}
		}
	};

    public ThemeAlbumAdapter(Context context, RefreshListViewFoot view,
            String mCode, String themeName) {
        super(context);
        mInflater = LayoutInflater.from(mContext);
        mQueryHandler = new ThemeAlbumQueryHander(mContext.getApplicationContext());
        mRefreshListFoot = view;
        this.mCode = mCode;
        this.mThemeName = themeName;
        // The runnable reads the playing audio id and play state; on a RemoteException the
        // previous values stay, and the list is refreshed either way so rows are redrawn.
        mDelayUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if (MusicUtils.sService != null) {
                    try {
                        mPlayId = MusicUtils.sService.getAudioId();
                        mPalyState = MusicUtils.sService.isPlaying();
                    } catch (RemoteException ex) {
                    }
                }
                ThemeAlbumAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void loadTrackList() {
        // Paging is turned off before the query starts, so getPagePlusEnable reports a load in
        // progress until the completion callback turns it back on.
        mPagePlusEnable = false;
        mQueryHandler.startQueryBannerSongList(mCode);
    }

    @Override
    public boolean getPagePlusEnable() {
        return mPagePlusEnable;
    }

    @Override
    public boolean getNeedAutoRefresh() {
        return false;
    }

    @Override
    public void initialAdapter() {
        mChinaMobileCount = CMCCUtil.getChinaMobileInfo(mContext);
        // A load starts only when the list is empty and no query is pending; once songs have
        // arrived, later calls only refresh the mobile count.
        if (mSongList.size() == 0 && mPagePlusEnable) {
            loadTrackList();
        }
    }


    @Override
    public boolean getNoNeedRequestList() {
        return false;
    }


    @Override
    public void setRefreshListener(RefreshListViewFoot view) {
        mRefreshListFoot = view;
    }

    private boolean hasNetwork() {
        ConnectivityManager conMan = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Index 0 is the mobile network and index 1 is wifi; a missing mobile entry counts as
        // disconnected, and a connecting state counts as having a network.
        NetworkInfo mobileInfo = conMan.getNetworkInfo(0);
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState()
                : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.State wifi = conMan.getNetworkInfo(1).getState();
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING
                || mobile == NetworkInfo.State.CONNECTED ||
                mobile == NetworkInfo.State.CONNECTING) {
            return true;
        } else
            return false;

    }

    @Override
    public Object getChild(int ncount, int nsize) {
        // The child index is ignored because every group has a single child, so the group's song
        // is returned.
        return mSongList.get(ncount);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child position itself.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View viewDf, ViewGroup parent) {
        View view = viewDf;
        ChildViewHolder childviewholder;
        if (view == null)
        {
            childviewholder = new ChildViewHolder();
            view = mInflater.inflate(R.layout.online_pop_layout, null);
            childviewholder.crbticon = (Button) view.findViewById(R.id.crabt_customize);
            childviewholder.downloadicon = (Button) view.findViewById(R.id.download);
            childviewholder.prefericon = (Button) view.findViewById(R.id.preferbtn);
            childviewholder.socialshareicon = (Button) view.findViewById(R.id.social_share);
            view.setTag(childviewholder);
        }
        else
        childviewholder = (ChildViewHolder) view.getTag();
// Add for the  sliding animation
		if (childviewholder.pos != groupPosition) {
			childviewholder.pos = groupPosition;
			setChildSlideAnim(view);
		}
        // Tags and listeners are reset on every binding because a recycled view may still carry
        // the position of another group.
        childviewholder.downloadicon.setTag(Integer.valueOf(groupPosition));
        childviewholder.downloadicon.setOnClickListener(mDownloadListener);
        childviewholder.crbticon.setTag(Integer.valueOf(groupPosition));
        childviewholder.crbticon.setOnClickListener(mCrabtClickListener);
        childviewholder.prefericon.setTag(Integer.valueOf(groupPosition));
        childviewholder.prefericon.setOnClickListener(mThumbUpClickListener);
        childviewholder.socialshareicon.setTag(Integer.valueOf(groupPosition));
        childviewholder.socialshareicon.setOnClickListener(mSocialShareClickListener);
        return view;
    }

    @Override
    public int getChildrenCount(int ncount) {
        // Every song has exactly one child, the action-button row.
        return 1;
    }

    @Override
    public Object getGroup(int nsize) {
        // Groups map one-to-one to mSongList entries by index.
        return mSongList.get(nsize);
    }

    @Override
    public int getGroupCount() {
        return mSongList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View viewDf, ViewGroup parent) {
        View view = viewDf;
        ViewHolder viewholder;
        if (view == null)
        {
            viewholder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_two_line, null);
            // The line fields are bound to the online_line2 and online_line3 views of the shared
            // two-line layout.
            viewholder.line1 = (TextView) view.findViewById(R.id.online_line2);
            viewholder.line2 = (TextView) view.findViewById(R.id.online_line3);
            viewholder.crabtIcon = (ImageView) view.findViewById(R.id.crabt_indicator);
            viewholder.icon = (Button) view.findViewById(R.id.online_icon1);
            viewholder.group_indicator = (ImageView) view.findViewById(R.id.group_indicator);
            viewholder.play_state = (ImageView) view.findViewById(R.id.list_playstate);
            viewholder.discription_line = view.findViewById(R.id.discription);
            viewholder.icon.setTypeface(mTypeface);
            view.setTag(viewholder);
        }
        else
            viewholder = (ViewHolder)view.getTag();

        // The default cover is set first because recycled rows may still show the playing cover of
        // another song.
        viewholder.play_state.setBackgroundResource(R.drawable.theme_default_slidecover);
        TrackSimpleItem info = mSongList.get(groupPosition);
        viewholder.line1.setText(info.getTitle());
        viewholder.line2.setText(info.getArtist());
        // The ringtone indicator appears only when the mobile count is positive and the song has a
        // ringtone id.
        if (mChinaMobileCount > 0 && info.getRingtoneId() != null)
        {
            viewholder.crabtIcon.setVisibility(View.VISIBLE);
            viewholder.crabtIcon.setBackgroundResource(R.drawable.crabt);
        }
        else
        {
            viewholder.crabtIcon.setVisibility(View.GONE);
        }
        // expand indicator reflects the group state and toggles it on click
        if (isExpanded) {
        	// The indicator shows the close image while the group is expanded and the open image
        	// otherwise, and its click listener toggles the group.
        	viewholder.group_indicator.setImageResource(R.drawable.zzzzz_gn_expander_close_dark);
		} else
			viewholder.group_indicator.setImageResource(R.drawable.zzzzz_gn_expander_open_dark);
        viewholder.group_indicator.setTag(Integer.valueOf(groupPosition));
        viewholder.group_indicator.setOnClickListener(mExpandClickLister);
         // The row number is the 1-based position zero-padded to two digits: position 0 shows
         // "01", 8 shows "09", and 9 shows "10".
         if (groupPosition < 9) {
            viewholder.icon.setText(String.valueOf("0" + (groupPosition + 1)));
        } else
            viewholder.icon.setText(String.valueOf(groupPosition + 1));
         // mark the item that is currently playing
        long songId = info.getSongId();
        // A row counts as playing only when its song id equals mPlayId and playback is active; the
        // shared sPlayId is synced to it.
        if (songId == mPlayId && mPalyState) {
            if(sPlayId != mPlayId){
                sPlayId = mPlayId;
            }
            viewholder.play_state.setBackgroundResource(R.drawable.cover_slide);
            // The playing row has its description shifted by mSlideWidth, while every other row is
            // reset to 0 so that recycled views do not keep the shift.
            viewholder.discription_line.setTranslationX(mSlideWidth);
        } else {
            viewholder.discription_line.setTranslationX(0);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves, as returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView vc, View pView, int groupPosition,
            long idLong) {
        // The bounds check keeps a stale position from reaching the player; when it passes, the
        // whole list is queued starting at the tapped song.
        if (mSongList != null && mSongList.size() > 0 && mSongList.size() > groupPosition) {
            MusicUtils.playOnlineListAll(mContext, mSongList, groupPosition, mThemeName);
        }
        // The group last expanded through the indicator is collapsed when a row is tapped.
        if (mExpandableListView != null && mExpandableListView.isGroupExpanded(mExpandPos)) {
			mExpandableListView.collapseGroup(mExpandPos);
		}
        // Returning true consumes the click, so tapping a row plays the song and never expands it;
        // only the indicator expands groups.
        return true;
    }

}
