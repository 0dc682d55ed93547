/*
 * Shows a daily pick of online hot songs in an expandable list. Group 0 is a blank header spacer,
 * and every other group is a song that expands to one row of action buttons. initialAdapter
 * chooses the data source: with no network it empties the list, on a new day it queries the
 * server, and otherwise it reuses the static cache or the songs saved in the app data file.
 * QueryHander's callback picks up to 30 songs from a date-seeded index sequence, stores the update
 * date in preferences and writes the songs back to the file. getGroupView collects songs whose
 * cover is missing, getLostPic sends them as one download batch, and the results arrive in
 * onReceive.
 */
package com.android.music.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Group clicks start playback instead of expanding, so a song's action row opens only through its
 * indicator image and mExpandClickLister.
 */
public class HotListAdapter extends ScrollAdapter implements ExpandableListView.OnGroupClickListener

{
    private final String TAG = "HotListAdapter";

    /**
     * Songs shown by the list, read at group position minus one. After a load it is the same
     * object as sNativeSongListCache, so clearing that static list also empties this one.
     */
    private ArrayList<TrackSimpleItem> sHotSongListCache = new ArrayList<TrackSimpleItem>();

    private DrawableReference mDrawableReference = DrawableReference.getInstance();

    private LayoutInflater mInflater;

    private QueryHander mQueryHandler;

    private RefreshListViewFoot mRefreshListFoot;

    RefreshByButton mRefreshByButton;

    /**
     * Page number sent with the hot-song query; nothing here changes it from 1.
     */
    private int mPage = 1;

    private boolean mPagePlusEnable = true;

    private Boolean mNoNeedRequestList = true;

    private boolean mPageChange = false;

    /**
     * Number of China Mobile cards reported by CMCCUtil. When it is zero the ringtone badge stays
     * hidden, and the value is also passed to the ringtone dialog.
     */
    private int mChinaMobileCount = 0;

    /**
     * Written to OnlineUtil.sCurrentAdapter when a group click starts playback, which marks this
     * list as the playback source.
     */
    private final String mAdapterFlag = "com.android.music.utils.HotListAdapter";

    /**
     * Minimum difference, in days of the year, between today and the stored update date before the
     * server is queried again.
     */
    private static final int INTERVAL_UPDATE_TIME = 1;

    /**
     * Number of distinct indices getRandomSongList generates; fewer songs result when the server
     * list is shorter than some of those indices.
     */
    private static final int RANDOM_LIST_LENGTH = 30;

    /**
     * Modulus of the index sequence, so every picked index falls in 0 to 99.
     */
    private static final int MAX_RANDOM_VALUE = 100;

    private static final String LAST_UPDATE_TIME = "last_update_time";

    /**
     * Static, so the pick survives recreating the adapter. It is filled by getRandomSongList or by
     * loadTrackListFromFile, and saveDataIntoFile writes from it.
     */
    private static ArrayList<TrackSimpleItem> sNativeSongListCache = new ArrayList<TrackSimpleItem>();

    /**
     * Audio id and playing flag, read from the playback service by mDelayUpdateRunnable;
     * getGroupView marks the row whose song id matches while playing is true.
     */
    private long mPlayId = -1;

    private boolean mPalyState = false;

    /**
     * Together with mIsLoading, this stops initialAdapter from starting a second query while one
     * is pending or after one has succeeded.
     */
    private boolean mLoadCompleted = false;

    private boolean mIsLoading = false;

    private SharedPreferences mSharedPreferences;

    /**
     * 整个文件存放的路径.
     */
    private String mSongListPath;

    /**
     * 数据更新的时间.
     */
    private String mUpdateTime;

    public HotListAdapter(Context context, RefreshListViewFoot refresh,
            RefreshByButton refreshButton)
    {
        super(context);
        // Plain-text copy of the pick, one comma-separated line per song, kept in the app's
        // private data directory.
        mSongListPath = context.getApplicationInfo().dataDir + "/songList.txt";
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mQueryHandler = new QueryHander(mContext.getApplicationContext());
        mRefreshListFoot = refresh;
        mSharedPreferences = context.getSharedPreferences("Music",
                Context.MODE_PRIVATE);
        mRefreshByButton = refreshButton;
        mListHeader_height = mContext.getResources().getDimensionPixelSize(
                R.dimen.listheader_height);
        // Reads the current audio id and playing state from the service, then redraws. On
        // RemoteException the previous values stay and the redraw still runs.
        mDelayUpdateRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                if (MusicUtils.sService != null)
                {
                    try
                    {
                        mPlayId = MusicUtils.sService.getAudioId();
                        mPalyState = MusicUtils.sService.isPlaying();
                    }
                    catch (RemoteException e)
                    {
                    }
                }
                notifyDataSetChanged();
            }
        };
    }

    public void loadTrackList()
    {
        // Marks a query as in flight so that initialAdapter starts no other; the result arrives in
        // QueryHander.onQueryHotSongListComplete.
        mIsLoading = true;
        mQueryHandler.startQueryHotSongList(mPage, 100, 10001);
    }

    public boolean getPagePlusEnable()
    {
        return mPagePlusEnable;
    }

    public boolean getNeedAutoRefresh()
    {
        return true;
    }

    public boolean getNoNeedRequestList()
    {
        return mNoNeedRequestList;
    }

    /**
     * isNeedToUpdate also sets mUpdateTime, which getRandomSongList stores later. Every query
     * started here therefore comes after that call and records today's date.
     */
    public void initialAdapter()
    {
        mChinaMobileCount = CMCCUtil.getChinaMobileInfo(mContext);
        // Offline: the list is emptied and the footer refreshed before requestNetList is called
        // with the no-network flag.
        if (!hasNetwork())
        {
            sHotSongListCache.clear();
            notifyDataSetChanged();
            mRefreshListFoot.notifyChange();
            requestNetList(102);
        }
        else
        {
            if (isNeedToUpdate())
            {
                if (!mLoadCompleted && !mIsLoading)
                {
                    Log.d(TAG, "loadTracklist");
                    loadTrackList();
                }
            }
            else
            {
                // Same day: what is in memory is reused. The file is read only when both lists are
                // empty, and an empty or unreadable file falls back to a server query.
                if (sHotSongListCache.size() == 0 && sNativeSongListCache.size() == 0)
                {
                    Log.d(TAG, "load Track list from file");
                    loadTrackListFromFile();
                    if (sNativeSongListCache.size() == 0)
                    {
                        loadTrackList();
                    }
                    else
                    {
                        postDelayedRefresh();
                    }
                }
                else
                {
                    postDelayedRefresh();
                }
            }
        }
    }

    private void postDelayedRefresh()
    {
        // After 100 ms it points the shown list at the static cache, redraws the list and footer,
        // and asks for cover pictures. new Handler() binds to the calling thread's Looper, so the
        // caller needs one, such as the UI thread.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                sHotSongListCache = sNativeSongListCache;
                notifyDataSetChanged();
                mRefreshListFoot.notifyChange();
                loadPicLater();
            }
        }, 100);
    }

    private boolean hasNetwork()
    {
        boolean mobile_connect_status = false;
        boolean wifi_connect_status = false;
        // Network type 0 is TYPE_MOBILE and 1 is TYPE_WIFI; a connecting state counts as available
        // as well as a connected one.
        ConnectivityManager conMan = (ConnectivityManager)mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = conMan.getNetworkInfo(0) == null ? null : conMan
                .getNetworkInfo(0).getState();
        NetworkInfo.State wifi = conMan.getNetworkInfo(1).getState();
        if (NetworkInfo.State.CONNECTED == wifi || NetworkInfo.State.CONNECTING == wifi)
        {
            wifi_connect_status = true;
        }
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
        {
            mobile_connect_status = true;
        }
        return wifi_connect_status == true || mobile_connect_status == true;
    }

    /**
     * Each line splits into at most three parts: id, ringtone id, and the rest, whose last comma
     * separates title from artist. For example, 123,null,Hello, World,Adele gives id 123, ringtone
     * "null", title "Hello, World" and artist Adele. Any bad line throws, and the catch clears the
     * whole list instead of keeping part of it.
     */
    private void loadTrackListFromFile()
    {
        File file = new File(mSongListPath);
        BufferedReader reader = null;
        if (file.exists())
        {
            try
            {
                reader = new BufferedReader(new FileReader(file));
                // Cleared only once the file is open, so a missing file leaves the current entries
                // in place.
                sNativeSongListCache.clear();
                String tempString = null;
                while ((tempString = reader.readLine()) != null)
                {

                    String[] array = tempString.split(",", 3);
                    if (array != null && array.length > 0)
                    {
                        TrackSimpleItem item = new TrackSimpleItem();
                        item.setSongId(Integer.parseInt(array[0]));
                        item.setRingtoneId(array[1]);
                        int last = array[2].lastIndexOf(',');
                        item.setTitle(array[2].substring(0, last));
                        item.setArtist(array[2].substring(last + 1));
                        sNativeSongListCache.add(item);
                    }
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "load track list from file error");
                sNativeSongListCache.clear();
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        Log.d(TAG, "close reader error");
                    }
                }
            }
        }
    }

    /**
     * 根据时间判断是否需要更新数据.
     */
    private boolean isNeedToUpdate()
    {
        // Compares today's day of year with the day of year of the stored yyyy-MM-dd string. For
        // example, stored day 40 and today 41 differ by 1, so an update is needed. A missing
        // preference means nothing was saved yet and always needs an update.
        boolean need = false;
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        // 设置更新的时间.
        mUpdateTime = formater.format(calendar.getTime());
        Log.d(TAG, "currentDay ==" + currentDay);
        String dateString = mSharedPreferences.getString(LAST_UPDATE_TIME, null);
        if (null == dateString)
        {
            need = true;
        }
        else
        {
            Date date = null;
            try
            {
                date = formater.parse(dateString);
            }
            catch (ParseException e)
            {
                Log.e(TAG, "parse data exception");
            }
            calendar.setTime(date);
            int lastUpdateDay = calendar.get(Calendar.DAY_OF_YEAR);
            Log.d(TAG, "lastUpdateDay ==" + lastUpdateDay);
            need = (Math.abs(currentDay - lastUpdateDay) >= INTERVAL_UPDATE_TIME) ? true : false;
        }
        return need;
    }

    /**
     * Replaces the footer that the load results notify.
     */
    public void setRefreshListener(RefreshListViewFoot refresh)
    {
        mRefreshListFoot = refresh;
    }

    /**
     * Runs only when no batch is in flight and some ids are waiting.
     */
    public void getLostPic()
    {
        Log.d(TAG, "getLostPic() mLoading=" + mLoading);
        if (mLoading ? false : mRealLostPicIndex.size() != 0)
        {
            mLoading = true;
            Log.d(TAG, "0 != mLostPicIndex.size()1=" + mLostPicIndex.size());
            // Waiting ids move into mLostPicIndex, the in-flight set that getGroupView checks so
            // an id is not queued twice. New misses collect in the emptied mRealLostPicIndex until
            // onDownloadPicturesComplete ends this batch.
            mLostPicIndex = new HashSet<String>(mRealLostPicIndex);
            mRealLostPicIndex.clear();
            Log.d(TAG, "0 != mLostPicIndex.size()2=" + mLostPicIndex.size());
            List<String> downlist = new ArrayList<String>(mLostPicIndex);
            for (String a : mLostPicIndex)
            {
                Log.d(TAG, "a=" + a);
            }
            mQueryHandler.downloadPicturesList(3, 11003, downlist);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Each group has a single child that stands for the same song as its group, shifted by one
        // for the header.
        return sHotSongListCache.get(groupPosition - 1);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent)
    {
        ChildViewHolder holder;
        Log.i("spc", " ************************ ");
        if (convertView == null)
        {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.online_pop_layout, null);
            holder.crbticon = (Button)convertView.findViewById(R.id.crabt_customize);
            holder.downloadicon = (Button)convertView.findViewById(R.id.download);
            holder.prefericon = (Button)convertView.findViewById(R.id.preferbtn);
            holder.socialshareicon = (Button)convertView.findViewById(R.id.social_share);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder)convertView.getTag();
        }
        // pos remembers which group this recycled child view last showed, so the slide animation
        // plays only when the view is reused for a different song.
        if (holder.pos != groupPosition)
        {
            holder.pos = groupPosition;
            setChildSlideAnim(convertView);
        }

        // Each button carries the group position in its tag, and the shared listeners read it back
        // to find the song at position minus one.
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

    private View.OnClickListener mDownloadListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int position = (Integer)v.getTag();
            mExpandableListView.collapseGroup(position);
            TrackSimpleItem info = sHotSongListCache.get(position - 1);
            String title = info.getTitle();
            int songId = info.getSongId();
            // Starts DownloadService with the song's title, id and the source label "recommend".
            Intent intent = new Intent().putExtra("title", title).putExtra("songid", songId)
                    .putExtra("source", "recommend")
                    .setClass(mContext, DownloadService.class);
            mContext.startService(intent);
        }
    };

    private View.OnClickListener mCrabtClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int position = (Integer)v.getTag();
            mExpandableListView.collapseGroup(position);
            TrackSimpleItem info = sHotSongListCache.get(position - 1);

            if (null != info)
            {
                // The ringtone id can be the text "null", because saveDataIntoFile turns a null id
                // into that text and loadTrackListFromFile reads it back. It is turned back into a
                // real null before the ringtone dialog.
                if (info.getRingtoneId() != null && "null".equals(info.getRingtoneId()))
                {
                    CMCCUtil.crabtSimCardSelect(mContext, info.getSongId(), null, info.getTitle(),
                            info.getArtist(), mChinaMobileCount);
                }
                else
                {
                    CMCCUtil.crabtSimCardSelect(mContext, info.getSongId(), info.getRingtoneId(),
                            info.getTitle(), info.getArtist(), mChinaMobileCount);
                }
            }
        }
    };

    private View.OnClickListener mThumbUpClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int position = (Integer)v.getTag();
            mExpandableListView.collapseGroup(position);
            TrackSimpleItem info = sHotSongListCache.get(position - 1);
            if (info != null)
            {
                String title = info.getTitle();
                int songId = info.getSongId();

                Log.i(TAG, "songId = " + songId);

                // Passes the title and id to DownloadHandler.addToFeaturedFromOnlineList.
                DownloadHandler downloadHandler = new DownloadHandler(mContext.getApplicationContext());
                downloadHandler.addToFeaturedFromOnlineList(title, songId);
            }
        }
    };

    private View.OnClickListener mSocialShareClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Without a network it only broadcasts the 3G/Wi-Fi alert action with this package
            // name, and the row stays expanded.
            if (!hasNetwork())
            {
                Intent intent = new Intent("gn.android.intent.action.SHOW_3GWIFIALERT");
                intent.putExtra("appname", mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
            else
            {
                int position = (Integer)v.getTag();
                mExpandableListView.collapseGroup(position);
                TrackSimpleItem info = sHotSongListCache.get(position - 1);
                String title = info.getTitle();
                int songId = info.getSongId();
                String artist = info.getArtist();
                String smallpic = info.getSmallPicPath();
                // The small cover path may be null when onReceive has cleared it.
                Intent intent = new Intent().putExtra("title", title).putExtra("songid", songId)
                        .putExtra("artist", artist).putExtra("smallpic", smallpic)
                        .setClass(mContext, SocialShareActivity.class);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * The only place a song group expands, because onGroupClick consumes group clicks. mExpandPos
     * remembers the open group so that a later group click can collapse it.
     */
    private View.OnClickListener mExpandClickLister = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int pos = (Integer)v.getTag();
            if (mExpandableListView != null)
            {
                if (mExpandableListView.isGroupExpanded(pos))
                {
                    mExpandableListView.collapseGroup(pos);
                }
                else
                {
                    mExpandPos = pos;
                    mExpandableListView.expandGroup(pos, true);
                }
            }
        }
    };

    /**
     * Views of the action row, plus the group it last showed.
     */
    private class ChildViewHolder
    {
        Button crbticon;

        Button downloadicon;

        Button prefericon;

        Button socialshareicon;

        public int pos = -1;
    }

    private class ViewHolder
    {
        TextView line1;

        TextView line2;

        ImageView crabtIcon;

        Button icon;

        ImageView play_state;

        ImageView group_indicator;

        View discription_line;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each song expands to exactly one row of action buttons.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Position 0 is the header spacer and has no song.
        return groupPosition == 0 ? null : sHotSongListCache.get(groupPosition - 1);
    }

    @Override
    public int getGroupCount()
    {
        // One more than the number of songs, for the header at position 0, so an empty list still
        // shows the header.
        return sHotSongListCache.size() + 1;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // The header gets id -1 and each song its list index; hasStableIds returns false, so the
        // list does not rely on these ids.
        return groupPosition - 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup arg3)
    {
        // The header is a new empty view at the header height each time. getGroupType gives it its
        // own type, so it never reaches the song-row recycling below.
        if (groupPosition == 0)
        {
            v = new View(mContext);
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mListHeader_height));
            return v;
        }
        ViewHolder holder;
        if (v == null)
        {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.list_item_two_line, null);
            holder.line1 = (TextView)v.findViewById(R.id.online_line2);
            holder.line2 = (TextView)v.findViewById(R.id.online_line3);
            holder.crabtIcon = (ImageView)v.findViewById(R.id.crabt_indicator);
            holder.icon = (Button)v.findViewById(R.id.online_icon1);

            holder.group_indicator = (ImageView)v.findViewById(R.id.group_indicator);
            holder.play_state = (ImageView)v.findViewById(R.id.list_playstate);
            holder.discription_line = v.findViewById(R.id.discription);
            holder.icon.setTypeface(mTypeface);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)v.getTag();
            // A recycled row first gets the default cover back, so it does not keep the previous
            // song's picture when this song's cover is not loaded.
            holder.icon.setBackgroundResource(R.drawable.m_cover_basic_small_recommend);
        }

        holder.play_state.setBackgroundResource(R.drawable.theme_default_slidecover);

        TrackSimpleItem info = sHotSongListCache.get(groupPosition - 1);
        holder.line1.setText(info.getTitle());
        holder.line2.setText(info.getArtist());

        // The ringtone badge shows only with a China Mobile card and a ringtone id that is neither
        // null nor the text "null".
        if (mChinaMobileCount > 0 && null != info.getRingtoneId()
                && !"null".equals(info.getRingtoneId()))
        {
            holder.crabtIcon.setVisibility(View.VISIBLE);
            holder.crabtIcon.setBackgroundResource(R.drawable.crabt);
        }
        else
        {
            holder.crabtIcon.setVisibility(View.GONE);
        }

        if (isExpanded)
        {
            holder.group_indicator.setImageResource(R.drawable.zzzzz_gn_expander_close_dark);
        }
        else
        {
            holder.group_indicator.setImageResource(R.drawable.zzzzz_gn_expander_open_dark);
        }
        holder.group_indicator.setTag(groupPosition);
        holder.group_indicator.setOnClickListener(mExpandClickLister);
        // Rank label: positions 1 to 9 get a leading zero, so 7 shows as 07 and 12 shows as 12.
        if (groupPosition <= 9)
        {
            holder.icon.setText(String.valueOf("0" + groupPosition));
        }
        else
        {
            holder.icon.setText(String.valueOf(groupPosition));
        }

        // The row of the playing song shows the slide cover and shifts its text by mSlideWidth,
        // and sPlayId takes the playing id.
        if (info.getSongId() == mPlayId && mPalyState)
        {
            holder.play_state.setVisibility(View.VISIBLE);
            if(sPlayId != mPlayId){
                sPlayId = mPlayId;
            }
            holder.play_state.setBackgroundResource(R.drawable.cover_slide);
            holder.discription_line.setTranslationX(mSlideWidth);
        }
        else
        {
            holder.discription_line.setTranslationX(0);
        }

        // A null path requests nothing, and onReceive sets null when a result is the bare song id.
        // An empty path, or a drawable missing from DrawableReference, queues the song id for
        // getLostPic unless it is already in the in-flight batch.
        String path = info.getSmallPicPath();
        if (path != null)
        {

            String songid = info.getSongId() + "";
            if (!"".equals(path))
            {
                Drawable bg = mDrawableReference.getBitmapByName(info.getSmallPicPath());
                if (bg != null)
                {
                    holder.icon.setBackgroundDrawable(bg);
                }
                else
                {
                    if (!mLostPicIndex.contains(songid))
                    {
                        mRealLostPicIndex.add(songid);
                    }
                }
            }
            else
            {
                if (!mLostPicIndex.contains(songid))
                {
                    mRealLostPicIndex.add(songid);
                }
            }
        }
        return v;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        // The header gives pos -1 and plays nothing. Any other position plays the whole list from
        // the tapped song, and returning true consumes the click so the group does not expand.
        int pos = groupPosition - 1;
        ArrayList<TrackSimpleItem> list = sHotSongListCache;
        if (null != list && list.size() > 0 && list.size() > pos && pos >= 0)
        {
            MusicUtils.playOnlineListAll(mContext, sHotSongListCache, pos, "recommend");
            OnlineUtil.sCurrentAdapter = mAdapterFlag;
        }

        if (mExpandableListView != null)
        {
            if (mExpandableListView.isGroupExpanded(mExpandPos))
            {
                mExpandableListView.collapseGroup(mExpandPos);
            }
        }
        return true;
    }

    @Override
    public int getGroupTypeCount()
    {
        // Two view types keep the header spacer apart from song rows when views are recycled.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition)
    {
        return groupPosition == 0 ? 0 : 1;
    }

    /**
     * Receives the hot-song query and picture download results, fills the shared lists and saves
     * them.
     */
    class QueryHander extends AsyncOnlineQueryHandler
    {

        public QueryHander(Context context)
        {
            super(context);
        }

        @Override
        public void networkInfo(int count, int flag)
        {

        }

        @Override
        protected void onNetworkInfo(int count, int flag)
        {
            super.onNetworkInfo(count, flag);
            // Passes the flag on to requestNetList after the base handling.
            requestNetList(flag);
        }

        @Override
        public void onReceive(int flag, String result)
        {
            super.onReceive(flag, result);
            Log.d("AsyncOnlineQueryHandler", "onReceive() path =" + result);
            // A result containing $$id$$ is a picture path for that song: it is stored, and a
            // redraw is scheduled if the row is visible. A result equal to the bare id sets the
            // path to null. The loop stops at the first match, and pos counts the list index for
            // isPosVisiable.
            int pos = 0;
            if (result != null)
            {
                Iterator<TrackSimpleItem> it = sHotSongListCache.iterator();
                while (it.hasNext())
                {
                    TrackSimpleItem info = it.next();
                    if (result.contains("$$" + info.getSongId() + "$$"))
                    {
                        info.setSmallPicPath(result);
                        if (isPosVisiable(pos))
                        {
                            delayNotify();
                        }
                        break;
                    }
                    else if (result.equals(info.getSongId() + ""))
                    {
                        info.setSmallPicPath(null);
                        break;
                    }
                    pos++;
                }
            }
        }

        @Override
        protected void onDownloadPicturesComplete(int flag, List<String> result)
        {
            super.onDownloadPicturesComplete(flag, result);
            Log.d("AsyncOnlineQueryHandler", "onDownloadPicturesComplete()");
            // Ends the batch started by getLostPic; with the set empty and mLoading false, the
            // next getLostPic call can send the ids queued in the meantime.
            mLostPicIndex.clear();
            mLoading = false;
        }

        /**
         * 把ArrayList中的数据保存到文件中.
         */
        private void saveDataIntoFile(List<TrackSimpleItem> list)
        {
            // Writes one line per song in the id,ringtone,title,artist form that
            // loadTrackListFromFile reads. FileWriter without append replaces the old contents. It
            // reads sNativeSongListCache, the same object as the hot list after getRandomSongList,
            // and failures are only logged.
            File file = new File(mSongListPath);
            FileWriter fw = null;
            StringBuilder builder = new StringBuilder();
            if (!file.exists())
            {
                try
                {
                    file.createNewFile();
                }
                catch (IOException e)
                {
                    Log.d("AsyncOnlineQueryHandler", "create file errors");
                }
            }
            try
            {
                fw = new FileWriter(file);
                int len = sNativeSongListCache.size();
                for (int i = 0; i < len; i++)
                {
                    builder.delete(0, builder.length());
                    TrackSimpleItem info = sNativeSongListCache.get(i);
                    Log.d("AsyncOnlineQueryHandler", "songID = " + info.getSongId() + "rignID == "
                            + info.getRingtoneId());
                    builder.append(info.getSongId() + ",").append(info.getRingtoneId() + ",")
                            .append(info.getTitle() + ",").append(info.getArtist()).append("\n");
                    fw.write(builder.toString());
                }

            }
            catch (Exception e)
            {
                Log.e("AsyncOnlineQueryHandler", "save data to file error");
            }
            finally
            {
                if (fw != null)
                {
                    try
                    {
                        fw.close();
                    }
                    catch (IOException e)
                    {
                        Log.e("AsyncOnlineQueryHandler", "close file error when save data");
                    }
                }
            }
        }

        /**
         * 随机种子.
         * 
         * @param value 上次产生的随机种子.
         * @return 返回一个随机值.
         */
        private int getRandomValue(int value)
        {
            // Steps by 3 modulo 100. Because 3 and 100 share no factor, the sequence visits all
            // 100 values before repeating, so the caller's loop always reaches 30 distinct values.
            return (value + 3) % MAX_RANDOM_VALUE;
        }

        /**
         * 根据时间，生成随机列表.
         */
        private void getRandomSongList(List<TrackSimpleItem> listCache)
        {
            ArrayList<Integer> indexList = new ArrayList<Integer>();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
            Date date = calendar.getTime();
            String dateString = formater.format(date);
            // The seed is the day of the month, the last two characters of yyyy-MM-dd. Day 5 gives
            // indices 8, 11, 14 up to 95, while day 31 gives 34 to 97 and then wraps to 0, 3 up to
            // 21. The same day always gives the same pick.
            int currentDay = Integer.parseInt(dateString.substring(dateString.length() - 2,
                    dateString.length()));
            Log.d("AsyncOnlineQueryHandler", "currentDay ==" + currentDay);
            int index = 0;
            while (index != RANDOM_LIST_LENGTH)
            {
                currentDay = getRandomValue(currentDay);
                Log.d("AsyncOnlineQueryHandler", "randomValue ==" + currentDay);
                if (!indexList.contains(currentDay))
                {
                    indexList.add(currentDay);
                    index += 1;
                }
            }
            // Indices beyond the server list are skipped: with 50 songs on day 5 only indices 8 to
            // 47 remain, which is 14 songs.
            int len = indexList.size();
            sNativeSongListCache.clear();
            for (int i = 0; i < len; i++)
            {
                if (indexList.get(i) < listCache.size())
                {
                    sNativeSongListCache.add(listCache.get(indexList.get(i)));
                }
            }
            // The shown list becomes the static list itself. The date set earlier by
            // isNeedToUpdate is committed, so a later call on the same day of year skips the
            // server.
            sHotSongListCache = sNativeSongListCache;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(LAST_UPDATE_TIME, mUpdateTime);
            Log.d("AsyncOnlineQueryHandler", "updateTime ==" + mUpdateTime);
            editor.commit();
        }

        @Override
        protected void onQueryHotSongListComplete(int token, boolean isClear,
                List<TrackSimpleItem> list)
        {
            Log.i("AsyncOnlineQueryHandler", " onQueryHotArtistListComplete ");
            // A non-null list ends loading for good. A null list only clears mIsLoading, so
            // initialAdapter may try again, and a toast appears unless isClear is set or the base
            // reports no network.
            if (list != null)
            {

                mLoadCompleted = true;
                mIsLoading = false;
                getRandomSongList(list);
            }
            else
            {
                Log.i("AsyncOnlineQueryHandler", " sHotSongListCache.size()= "
                        + sHotSongListCache.size());
                mIsLoading = false;
                if (!isClear && mHasNetWork)
                {
                    Toast.makeText(mContext, R.string.fail_to_getlist, Toast.LENGTH_SHORT).show();
                }
            }
            notifyDataSetChanged();
            mRefreshListFoot.notifyChange();
            loadPicLater();
            // Only a non-empty list is saved, so a failed query leaves the previous file in place.
            if (sHotSongListCache.size() > 0)
            {
                saveDataIntoFile(sHotSongListCache);
            }
        }
    }
}
