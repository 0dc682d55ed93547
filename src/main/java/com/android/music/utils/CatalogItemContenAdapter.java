/*
 * Turns a paged online track catalog into an ExpandableListView in which each track is a group
 * with exactly one child row of action buttons. initialAdapter and loadTrackList ask QueryHander
 * for page mPage in pages of 10. Its completion callback appends the page, advances mPage,
 * re-enables paging and refreshes both the list and the footer. getGroupView collects songs whose
 * small picture is not cached; getLostPic downloads them as one batch, and onReceive writes each
 * returned path back onto the matching track. A group click plays the whole list from that row and
 * records this adapter and its page count in OnlineUtil, so later pages join the online play
 * queue.
 */
package com.android.music.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.DownloadService;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.SocialShareActivity;
import com.android.music.onlineserver.TrackSimpleItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CatalogItemContenAdapter extends ScrollAdapter implements ExpandableListView.OnGroupClickListener {
    private final String TAG = "CatalogItemContenAdapter";
    private LayoutInflater mInflater;
    private CatalogInfoList mMusicInfoList;
    /**
     * Next page number to request; it starts at 1 and advances only after a page arrives with a
     * non-null list.
     */
    private int mPage = 1;
    private int mRequestType;
    /**
     * False while a page request is outstanding, so the scroll logic does not ask for a second
     * page at the same time.
     */
    private boolean mPagePlusEnable = true;
    /**
     * Set from the end flag of the last response; once true, loadTrackList sends no more requests.
     */
    private boolean mNoNeedRequestList = false;
    private boolean mPageChange = false;
    private QueryHander mQueryHandler;
    /**
     * Read in initialAdapter; the crabt indicator and option depend on it being above zero.
     */
    private int mChinaMobileCount = 0;

    private DrawableReference mDrawableReference = DrawableReference.getInstance();
    private String mDateSource;
    private RefreshListViewFoot mRefreshAdapter;
    /**
     * Written to OnlineUtil.sCurrentAdapter on a group click, so later pages are queued for
     * playback only while this adapter owns the play list.
     */
    private final String mAdapterFlag = "com.android.music.utils.CatalogItemContenAdapter";
    /**
     * Snapshot of the service's current audio id and playing flag, used by getGroupView to mark
     * the playing row.
     */
    private long mPlayId = -1;
    private boolean mPalyState = false;

    public CatalogItemContenAdapter(Context context, int RequestType,
            RefreshListViewFoot refresh, RefreshByButton refreshByButton,
            String source) {
        super(context);
        mMusicInfoList = new CatalogInfoList();

        mInflater = LayoutInflater.from(context);
        mQueryHandler = new QueryHander(mContext.getApplicationContext());
        mRequestType = RequestType;
        mRefreshAdapter = refresh;
        mRefreshByButton = refreshByButton;
        mDateSource = source;
        // Refreshes the playback snapshot before redrawing; on RemoteException the previous id and
        // state are kept and the list is still redrawn.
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
                CatalogItemContenAdapter.this.notifyDataSetChanged();
            }
        };
    }
    
    /**
     * Treats Wi-Fi or mobile as usable when either is connected or connecting; with no mobile
     * network info the mobile state stays null and matches neither.
     */
    private boolean hasNetwork() {
        ConnectivityManager conMan = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();

        return (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING
                || mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING);
    }

    /**
     * Receives the asynchronous results of catalog page requests and picture downloads and applies
     * them to this adapter's state.
     */
    class QueryHander extends AsyncOnlineQueryHandler {

		@Override
		protected void onNetworkInfo(int token, int errorType) {
			super.onNetworkInfo(token, errorType);
			// After the base handling, the error type is passed to requestNetList.
			requestNetList(errorType);
		}

        @Override
        protected void onQueryListFromCatalogComplete(int token, boolean IsEnd,
                List<TrackSimpleItem> ReListList) {
        	// Stored before the null check, so the end flag is kept even when the list is missing.
        	mNoNeedRequestList = IsEnd;
            if (ReListList != null) {
                mMusicInfoList.add((ArrayList<TrackSimpleItem>) ReListList);
				// Example: after page 1 loads and a row is clicked, mPage is 2 and
				// sAddPlaylistPage is 1; when page 2 arrives, 1 < 2, so the counter becomes 2 and
				// page 2 is appended to the online list before mPage becomes 3.
				if(OnlineUtil.sCurrentAdapter != null &&
						OnlineUtil.sCurrentAdapter.endsWith(mAdapterFlag)){
					if(OnlineUtil.sAddPlaylistPage < mPage){
						OnlineUtil.sAddPlaylistPage ++;
						MusicUtils.addToOnlineList(mContext, ReListList);
					}
				}
                mPage++;
                mPageChange = true;
            } else {
            	Log.i("AsyncOnlineQueryHandler","mHasNetWork = "+mHasNetWork+"," +
                        ",mMusicInfoList.getArrayList().size()  = "+mMusicInfoList.getArrayList().size()); 
                if (mMusicInfoList.getArrayList() != null && mMusicInfoList.getArrayList().size() != 0
                        || mHasNetWork) {
                }
                // With no list the page number is not advanced, so the next load asks for the same
                // page again.
                mPageChange = false;
                // The failure toast is shown only when more pages were expected and a network is
                // available.
                if (!IsEnd && mHasNetWork)
                    Toast.makeText(mContext, R.string.fail_to_getlist,
                            Toast.LENGTH_SHORT).show();
            }
            // Both paths re-enable paging and redraw the list and the footer, then start loading
            // pictures for the rows now shown.
            mPagePlusEnable = true;
            notifyDataSetChanged();
            mRefreshAdapter.notifyChange();
            loadPicLater();
        }

        public QueryHander(Context context) {
            super(context);

        }

        @Override
        protected void onDownloadPicturesComplete(int token,
                List<String> mFilePaths) {
            Log.d("AsyncOnlineQueryHandler", "onDownloadPicturesComplete()");
            super.onDownloadPicturesComplete(token, mFilePaths);
            // Clearing the in-flight set and the loading flag lets getLostPic start the next
            // batch.
            mLostPicIndex.clear();
            mLoading = false;

        }

        @Override
        public void networkInfo(int mLastotalCount, int mLastCount) {

        }

        @Override
        public void onReceive(int mLastotalCount, String mLastCount) {
            super.onReceive(mLastotalCount, mLastCount);
            Log.d("AsyncOnlineQueryHandler", "onReceive() path =" + mLastCount);
            // The second argument is a picture path despite its name.
            if (mLastCount != null) {
                int num = 0;
                // A picture path carries the song id as $$id$$; a bare song id clears the path
                for (TrackSimpleItem iterator : mMusicInfoList.mInfoList) {
                    if (mLastCount.contains("$$" + iterator.getSongId() + "$$")) {
                        iterator.setSmallPicPath(mLastCount);
                        // A redraw is scheduled only when the changed row is on screen.
                        if (isPosVisiable(num)) {
                            delayNotify();
                        }
                        break;
                    } else if (mLastCount.equals(iterator.getSongId() + "")) {
                        // A null path makes getGroupView skip this track's picture entirely, so it
                        // is not queued for download again.
                        iterator.setSmallPicPath(null);
                        break;
                    }
                    num++;
                }
            }
        }

    }

    @Override
    public void loadTrackList() {
        // Paging stays disabled until the completion callback; when the end has been reached no
        // request is sent and paging remains off.
        mPagePlusEnable = false;
        if (!mNoNeedRequestList) {
            // Requests page mPage with 10 items per page.
            mQueryHandler.startQueryListFromCatalog(mRequestType, 10, mPage,
                    10006);
        }
    }

    @Override
    public boolean getPagePlusEnable() {
        return mPagePlusEnable;
    }

    @Override
    public boolean getNeedAutoRefresh() {
        return true;
    }

    @Override
    public boolean getNoNeedRequestList() {
        return mNoNeedRequestList;
    }

    @Override
    public void initialAdapter() {
    	// The count is refreshed each time the adapter is initialized, before the first page is
    	// loaded.
    	mChinaMobileCount = CMCCUtil.getChinaMobileInfo(mContext);
    	// The first page is requested only when the list is empty and no request is outstanding.
    	if (mMusicInfoList.getArrayList().size() == 0 && mPagePlusEnable) {
            loadTrackList();
        }
    }

    public void setRefreshListener(RefreshListViewFoot refresh) {
        mRefreshAdapter = refresh;

    }

    @Override
    public void getLostPic() {
        Log.d(TAG, "getLostPic() mLoading=" + mLoading);
        // The mLoading guard keeps just one batch in flight at a time.
        if (!mLoading && mRealLostPicIndex.size() != 0) {
            mLoading = true;
            Log.d(TAG, "0 != mLostPicIndex.size()1=" + mLostPicIndex.size());
            // The misses are moved into mLostPicIndex so getGroupView will not queue ids already
            // being downloaded, while mRealLostPicIndex starts collecting new misses.
            mLostPicIndex = new HashSet<String>(mRealLostPicIndex);
            mRealLostPicIndex.clear();
            Log.d(TAG, "0 != mLostPicIndex.size()2=" + mLostPicIndex.size());
            List<String> downlist = new ArrayList<String>(mLostPicIndex);
            for (String a : mLostPicIndex) {
                Log.d(TAG, "a=" + a);
            }
            mQueryHandler.downloadPicturesList(3,
                    11003, downlist);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has a single child, so the child is the group's own track whatever
        // childPosition is.
        return mMusicInfoList.getArrayList().get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    private class ChildViewHolder {
        /**
         * The group this row was last bound to; the slide animation runs only when the row is
         * shown for a different group.
         */
        int pos = -1;
        Button downloadicon;
        Button crbticon;
        Button prefericon;
        Button socialshareicon;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.online_pop_layout, null);
            holder.crbticon = (Button) convertView
                    .findViewById(R.id.crabt_customize);
            holder.downloadicon = (Button) convertView
                    .findViewById(R.id.download);
            holder.prefericon = (Button) convertView
                    .findViewById(R.id.preferbtn);
            holder.socialshareicon = (Button) convertView
                    .findViewById(R.id.social_share);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        if (holder.pos != groupPosition) {
            holder.pos = groupPosition;
            setChildSlideAnim(convertView);
        }
        // Each button carries its group position as a tag, which the shared listeners read back to
        // find the track.
        holder.downloadicon.setTag(groupPosition);
        holder.downloadicon.setOnClickListener(mDownloadListener);
        holder.crbticon.setTag(groupPosition);
        holder.crbticon.setOnClickListener(mCrabtClickListener);
        holder.prefericon.setTag(groupPosition);
        holder.prefericon.setOnClickListener(mThumbUpClickListener);
        holder.socialshareicon.setTag(groupPosition);
        holder.socialshareicon.setOnClickListener(mSocialShareClickListener);
        return convertView;
    }

    private class ViewHolder {
        TextView line1;
        TextView line2;
        ImageView crabtIcon;
        Button icon;
        View discription_line;
        ImageView group_indicator;
        ImageView play_state;
    }

    private PopupWindow mPopupWindow;
    private View mPopView;
    private LinearLayout mDownload;
    private LinearLayout mCrabt;

    /**
     * Each action listener collapses the action row first, then acts on the track at the tagged
     * position.
     */
    private View.OnClickListener mDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();

            mExpandableListView.collapseGroup(pos);

            TrackSimpleItem info = mMusicInfoList.getArrayList().get(pos);
            String mTitle = info.getTitle();
            int mSongId = info.getSongId();
            // DownloadService receives the title, song id and this adapter's source string.
            Intent intent = new Intent().putExtra("title", mTitle)
                    .putExtra("songid", mSongId)
                    .putExtra("source", mDateSource)
                    .setClass(mContext, DownloadService.class);
            mContext.startService(intent);
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    private View.OnClickListener mCrabtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            mExpandableListView.collapseGroup(pos);

            TrackSimpleItem info = mMusicInfoList.getArrayList().get(pos);
            if (info != null) {
            	
            	// The count read in initialAdapter is passed along with the track's ids, title and
            	// artist.
            	CMCCUtil.crabtSimCardSelect(mContext, info.getSongId(),
                		info.getRingtoneId(), info.getTitle(),
                		info.getArtist(), mChinaMobileCount);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }

        }
    };

    private View.OnClickListener mThumbUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            mExpandableListView.collapseGroup(pos);

            TrackSimpleItem info = mMusicInfoList.getArrayList().get(pos);
            if (info != null) {
                String mTitle = info.getTitle();
                int mSongId = info.getSongId();
                Log.i(TAG, "songId = " + mSongId);
                // Adds the track to the featured list by title and song id.
                DownloadHandler dh = new DownloadHandler(mContext);
                dh.addToFeaturedFromOnlineList(mTitle, mSongId);

            }

        }
    };

    private View.OnClickListener mSocialShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network, a broadcast carrying this app's package name is sent instead of
            // opening the share screen.
            if (hasNetwork()) {
                int pos = (Integer) v.getTag();
                mExpandableListView.collapseGroup(pos);

                TrackSimpleItem info = mMusicInfoList.getArrayList().get(pos);
                String mTitle = info.getTitle();
                int mSongId = info.getSongId();
                String mArtist = info.getArtist();
                String smallpic = info.getSmallPicPath();
                Intent intent = new Intent().putExtra("title", mTitle)
                        .putExtra("songid", mSongId)
                        .putExtra("artist", mArtist)
                        .putExtra("smallpic", smallpic)
                        .setClass(mContext, SocialShareActivity.class);
                mContext.startActivity(intent);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            } else {
                Intent intent = new Intent(
                        "gn.android.intent.action.SHOW_3GWIFIALERT");
                intent.putExtra("appname", mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

        }
    };

    /**
     * Toggles the action row from the group indicator; the expanded position is recorded so
     * onGroupClick can collapse it later.
     */
    private View.OnClickListener mExpandClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            if (mExpandableListView != null) {
                if (mExpandableListView.isGroupExpanded(pos)) {
                    mExpandableListView.collapseGroup(pos);
                } else {
                    mExpandPos = pos;
                    mExpandableListView.expandGroup(pos, true);
                }
            }
        }
    };

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mMusicInfoList.getArrayList().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mMusicInfoList.getArrayList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are group positions; since pages are only appended, a position keeps pointing at the
        // same track.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
            ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_two_line, null);
            holder.line1 = (TextView) view.findViewById(R.id.online_line2);
            holder.line2 = (TextView) view.findViewById(R.id.online_line3);
            holder.crabtIcon = (ImageView) view
                    .findViewById(R.id.crabt_indicator);
            holder.icon = (Button) view.findViewById(R.id.online_icon1);
            holder.group_indicator = (ImageView) view
                    .findViewById(R.id.group_indicator);
            holder.play_state = (ImageView) view
                    .findViewById(R.id.list_playstate);
            holder.discription_line = view.findViewById(R.id.discription);
            holder.icon.setTypeface(mTypeface);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A reused row is reset to the default cover so the previous track's picture does not
            // remain when this track's picture is missing.
            holder.icon.setBackgroundResource(R.drawable.m_cover_basic_small_recommend);
        }
        holder.play_state.setBackgroundResource(R.drawable.theme_default_slidecover);
        TrackSimpleItem info = mMusicInfoList.getArrayList().get(groupPosition);
        holder.line1.setText(info.getTitle());
        holder.line2.setText(info.getArtist());

        // The crabt indicator needs both a positive count and a ringtone id on the track.
        if (mChinaMobileCount > 0 && info.getRingtoneId()!=null) {
        	holder.crabtIcon.setVisibility(View.VISIBLE);
        	holder.crabtIcon.setBackgroundResource(R.drawable.crabt);
        } else {
        	holder.crabtIcon.setVisibility(View.GONE);
        }

        if (isExpanded) {
            holder.group_indicator.setImageResource(R.drawable.zzzzz_gn_expander_close_dark);
        } else {
            holder.group_indicator.setImageResource(R.drawable.zzzzz_gn_expander_open_dark);
        }
        // The indicator, not the row itself, expands and collapses the group, because onGroupClick
        // starts playback.
        holder.group_indicator.setTag(groupPosition);

        holder.group_indicator.setOnClickListener(mExpandClickLister);

        // Positions 0 to 8 get a leading zero: position 0 shows "01", position 8 shows "09", and
        // position 9 shows "10".
        if (groupPosition < 9) {
            holder.icon.setText(String.valueOf("0" + (groupPosition + 1)));
        } else {
            holder.icon.setText(String.valueOf(groupPosition + 1));
        }
        // The playing row shows the slide cover and shifts its text by mSlideWidth; other rows are
        // shifted back to 0.
        if (info.getSongId() == mPlayId && mPalyState) {
            holder.play_state.setVisibility(View.VISIBLE);
            if(sPlayId != mPlayId) sPlayId = mPlayId;
            holder.play_state.setBackgroundResource(R.drawable.cover_slide);
            holder.discription_line.setTranslationX(mSlideWidth);
        } else {
            holder.discription_line.setTranslationX(0);
        }
        // A null path means no picture is wanted. An empty path, or a non-empty one not yet
        // cached, queues the song id for getLostPic unless that id is already being downloaded.
        String path = info.getSmallPicPath();
        if (path != null) {
            String songid = info.getSongId() + "";
            if (!"".equals(path)) {
                Drawable bg = mDrawableReference.getBitmapByName(info
                        .getSmallPicPath());
                if (bg != null)
                    holder.icon.setBackgroundDrawable(bg);
                else if (!mLostPicIndex.contains(songid))
                    mRealLostPicIndex.add(songid);
            } else if (!mLostPicIndex.contains(songid))
                mRealLostPicIndex.add(songid);
        }
        return view;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        ArrayList<TrackSimpleItem> allTracks = mMusicInfoList
                .getArrayList();

        // Playback starts only when the clicked position is within the loaded list.
        if (allTracks != null && allTracks.size() > 0 && allTracks.size() > groupPosition) {
			MusicUtils.playOnlineListAll(mContext, allTracks, groupPosition,
					mDateSource);
			// The recorded page equals the number of pages loaded, so only pages arriving after
			// this click are appended to the play queue.
			OnlineUtil.sCurrentAdapter = mAdapterFlag;
			if(mPageChange){
				OnlineUtil.sAddPlaylistPage = mPage-1;
			} else {
				OnlineUtil.sAddPlaylistPage = mPage-1;
			}
		}
        if (mExpandableListView != null && mExpandableListView.isGroupExpanded(mExpandPos)){
            mExpandableListView.collapseGroup(mExpandPos);
        }
        // Returning true marks the click as handled, so a row click plays the track without
        // expanding the group.
        return true;
    }

    /**
     * Holds the loaded tracks in arrival order; pages are only ever appended.
     */
    class CatalogInfoList {
        ArrayList<TrackSimpleItem> mInfoList = new ArrayList<TrackSimpleItem>();

        public synchronized void add(ArrayList<TrackSimpleItem> srcList) {
            mInfoList.addAll(srcList);
        }

        /**
         * Returns the backing list itself, so callers see every page appended later.
         */
        public ArrayList<TrackSimpleItem> getArrayList() {
            return mInfoList;
        }
    }

}
