/*
 * Shows the device's artists as a list, supports picking several of them at once, and fetches
 * missing artist pictures in the background. onCreateView starts an asynchronous artist query, and
 * QueryHandler.onQueryComplete passes the cursor to init, which swaps it in and refreshes the
 * list. SingerAdapter binds each row straight from the shared mArtistCursor by moving it to the
 * row position. Selection is kept in mBulkList as cursor positions, and the host activity reads it
 * back to delete the selected artists' songs or add them to a new list. When the list scrolls to
 * rest or new data arrives, SingerPicLoadTask downloads pictures for visible artists that have
 * none cached, then posts messages to mRefreshHandler so rows are rebound on the main thread.
 */
package com.android.music.view;

import amigo.widget.AmigoCheckBox;

import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.DeleteItems;
import com.android.music.LongClickEvent;
import com.android.music.MusicUtils;
import com.android.music.NativeSongActivity;
import com.android.music.NewSelectionActivity;
import com.android.music.R;
import com.android.music.SingerActivity;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.task.Task;
import com.android.music.task.TaskExcutor;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingerFragment extends Fragment {

    private LongClickEvent mEvent;
    /**
     * Owned by this fragment: init closes the old cursor when it adopts a new one, and onDestroy
     * closes it. The adapter, click handlers and bulk actions all move this one cursor, so its
     * position after any call is arbitrary.
     */
    private Cursor mArtistCursor;
    private NativeSongActivity mActivity;
    /**
     * True while the host is in multi-select mode. It shows checkboxes in rows, stops long clicks
     * from being forwarded, and stops the reload broadcast from re-querying, which would change
     * what the stored positions point at.
     */
    private boolean mIsBulkOp;
    /**
     * Names of artists with no cached picture, skipping null and "unknown". It is filled only
     * while empty, so later queries do not rebuild it. getCurrentDisplayedItem uses it to decide
     * which visible artists still need a download.
     */
    private ArrayList<String> mArtistList = new ArrayList<String>();
    private View mNoSongZone;
    private TextView mMagicbarlayer;
    private String mSortOrder;
    private AsyncQueryHandler mQueryHandler;
    private LayoutInflater mLayoutInflater;
    /**
     * Selected rows as cursor positions, not artist ids, so they are only meaningful against the
     * cursor they were taken from.
     */
    private List<Integer> mBulkList = new ArrayList<Integer>();
    private ListView mListView;
    private SingerAdapter mSingerAdapter;
    private static final String TAG = "SingerFragment";

    private AdapterView.OnItemClickListener singer_OnItemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Assumes list position equals cursor position, which holds because the list
                    // has no header rows.
                    mArtistCursor.moveToPosition(position);
                    Intent intent = new Intent();
                    intent.setClass(mActivity, SingerActivity.class);
                    String artist = mArtistCursor
                            .getString(mArtistCursor.getColumnIndexOrThrow(ArtistColumns.ARTIST));
                    String id1 = mArtistCursor.getString(mArtistCursor.getColumnIndexOrThrow("_id"));
                    // An artist stored as "unknown" is passed on under the localized
                    // unknown-artist label instead. The id is passed as a string, not a long.
                    if ("unknown".equals(artist)) {
                        intent.putExtra("artist",
                                getResources().getString(R.string.unknown_artist_name));
                    } else {
                        intent.putExtra("artist", artist);
                    }
                    intent.putExtra("artistid", id1);
                    startActivity(intent);
                }
            };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    break;
                // When scrolling stops, only the rows now on screen are sent for download, and the
                // list is rebound so any pictures already cached appear.
                case SCROLL_STATE_IDLE: {
                    if (!AppConfig.getInstance().getIsLocal()) {
                        startDownloadArtistsPic();
                    }
                    displayImage();
                }
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // Only a NativeSongActivity host gets a working view. Otherwise null is returned, and
        // mQueryHandler and the other views stay unset.
        if (getActivity() instanceof NativeSongActivity) {
            mActivity = (NativeSongActivity) getActivity();
            mLayoutInflater = LayoutInflater.from(getActivity());
            // Acts only when mArtistList already holds names, as when this same fragment instance
            // builds its view a second time.
            initPicFile();
            // Registered here and unregistered in onDestroyView, so each created view holds
            // exactly one registration.
            initBroadcastReceiver();
            v = inflater.inflate(R.layout.singerfg, null);
            initView(v);
            mIsBulkOp = false;
            mQueryHandler = new QueryHandler(getActivity().getContentResolver());
            // The cursor arrives later through QueryHandler.onQueryComplete. Until then getCount
            // reports 0 and the list is empty.
            getArtistCursor(mQueryHandler, null);
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, including the delete screen started with request code 0x0a,
        // triggers a re-query so removed artists drop out of the list.
        reInitTrackCursor();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter first keeps the list from binding rows from the cursor that is
        // closed next.
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        if (mArtistCursor != null) {
            mArtistCursor.close();
            mArtistCursor = null;
        }
        // This only raises the exit flag on a running executor. It does not wait, so a task in
        // progress may still post refresh messages.
        if (mPicLoadTaskExcutor != null && mPicLoadTaskExcutor.isWorking()) {
            mPicLoadTaskExcutor.setExitFlag(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Drops pending picture-refresh messages while paused. A running download can still post
        // new ones afterwards.
        mRefreshHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Play-state broadcasts are received but ignored. Reloads are skipped during bulk mode
            // so that selected positions keep pointing at the same artists.
            if (action.equals("com.android.music.mediaplaybackservice.reloadquene") && !mIsBulkOp) {
                reInitTrackCursor();
            }
        }
    };

    private void initBroadcastReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.android.music.playstatechanged");
        f.addAction("com.android.music.mediaplaybackservice.reloadquene");
        getActivity().registerReceiver(mStatusListener, new IntentFilter(f));
    }

    public void setLongClickEvent(LongClickEvent event) {
        mEvent = event;
    }

    /**
     * The magic bar layer is shown only when MusicUtils.isCurrentSDKVersionHigher(18) holds, bulk
     * mode is on, and the skin is not the white background. Leaving bulk mode clears the
     * selection, and every call rebinds the rows.
     */
    public void setBulkStatus(boolean inBuilk) {
        mIsBulkOp = inBuilk;
        if (MusicUtils.isCurrentSDKVersionHigher(18)
                && mIsBulkOp
                && !(SkinMgr.getInstance().getIsWhiteBackgound())) {
            mMagicbarlayer.setVisibility(View.VISIBLE);
        } else {
            mMagicbarlayer.setVisibility(View.GONE);
        }
        if (!mIsBulkOp)
            removeAllFromBulk();
        notifyDataSetChanged();
    }

    /**
     * Does not check for duplicates or refresh the list; callers handle both.
     */
    public void addSingleToBulk(int i) {
        mBulkList.add(i);
    }

    /**
     * Selects every row by position. For example, a cursor of 4 rows gives [0, 1, 2, 3]. With no
     * open cursor the selection is left empty.
     */
    public void addAllToBulk() {
        mBulkList.clear();
        if ((mArtistCursor == null) || (mArtistCursor.isClosed()))
            return;
        mArtistCursor.moveToFirst();
        int listSize = mArtistCursor.getCount();
        for (int i = 0; i < listSize; i++) {
            mBulkList.add(i);
        }
        notifyDataSetChanged();
    }

    public void removeAllFromBulk() {
        mBulkList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list itself, so changes made by the caller change the fragment's
     * selection.
     */
    public List<Integer> getListAllOp() {
        return mBulkList;
    }

    public int getSingerNum() {
        if (mArtistCursor == null || mArtistCursor.isClosed()) {
            return 0;
        } else {
            return mArtistCursor.getCount();
        }
    }

    /**
     * Off the main thread this does nothing, which is why the download task refreshes the list
     * through mRefreshHandler.
     */
    public void notifyDataSetChanged() {
        if (mSingerAdapter != null && Looper.myLooper() == Looper.getMainLooper()) {
            mSingerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes effect only on the next query.
     */
    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public void reInitTrackCursor() {
        if (mQueryHandler != null)
            getArtistCursor(mQueryHandler, null);
    }

    /**
     * Passes the song ids of every selected artist to DeleteItems. Request code 0x0a brings
     * control back to onActivityResult, which re-queries.
     */
    public void deleSelectedSinger() {
        long[] list = getSelectedSingersSongsID();
        String desc = this.getActivity().getString(R.string.delete_song_desc);
        Bundle b = new Bundle();
        b.putString("description", desc);
        b.putLongArray("items", list);
        Intent intent = new Intent();
        intent.setClass(this.getActivity(), DeleteItems.class);
        intent.putExtras(b);
        startActivityForResult(intent, 0x0a);
    }

    public void addSelectedSinger() {
        long[] list = getSelectedSingersSongsID();
        Bundle b = new Bundle();
        b.putLongArray("items", list);
        Intent intent = new Intent();
        intent.setClass(mActivity, NewSelectionActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * For each selected position it reads the artist _ID string, parses it to a long, and appends
     * that artist's songs from MusicUtils.getSongListForArtist. For example, positions [0, 2] with
     * 3 and 2 songs give a 5-element array. Positions the cursor cannot reach are skipped, and the
     * cursor is left on the last selected row.
     */
    private long[] getSelectedSingersSongsID() {
        long[] list = null;
        int index = mArtistCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
        List<Long> tmplist = new ArrayList<Long>();
        int num = mBulkList.size();
        for (int i = 0; i < num; i++) {
            if (mArtistCursor.moveToPosition(mBulkList.get(i).intValue())) {
                String tmp = mArtistCursor.getString(index);
                for (long id : MusicUtils.getSongListForArtist(mActivity, Long.parseLong(tmp))) {
                    tmplist.add(id);
                }
            }
        }
        num = tmplist.size();
        list = new long[num];
        for (int i = 0; i < num; i++) {
            list[i] = tmplist.get(i).longValue();
        }
        return list;
    }

    /**
     * Caches one row's child views; it is stored as the row's tag so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {
        ImageView artist_cover;
        TextView line1;
        TextView line2;
        ImageView goto_arrow;
        AmigoCheckBox checkBox;
        RelativeLayout bulkzone;
        View dividerLine;
    }

    private int getInfoMarginTop() {
        return (int) getResources().getDimension(R.dimen.info_margintop_no_slide);
    }

    /**
     * Sets the top margin from the dimension resource and zeroes the other three margins.
     */
    private void adjustInfoPlace(View view) {
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int top = getInfoMarginTop();
        linearParams.setMargins(0, top, 0, 0);
        view.setLayoutParams(linearParams);
    }

    private void initView(View v) {
        View info_popup_stub = v.findViewById(R.id.info_stub);
        adjustInfoPlace(info_popup_stub);
        mListView = (ListView) v.findViewById(R.id.singer_listview);
        mSingerAdapter = new SingerAdapter();
        mListView.setAdapter(mSingerAdapter);
        mListView.setOnItemClickListener(singer_OnItemClickListener);
        mListView.setOnScrollListener(onScrollListener);
        // The same info stub doubles as the empty-list view that init shows when the query returns
        // no artists.
        mNoSongZone = v.findViewById(R.id.info_stub);
        TextView info_message = (TextView) v.findViewById(R.id.info_message);
        ImageView info_icon = (ImageView)v.findViewById(R.id.info_icon);
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            info_icon.setImageResource(R.drawable.webview_bg);
            info_message.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
        }
        // Long clicks are passed to mEvent by position only outside bulk mode. Returning false
        // reports the event as not consumed.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (mEvent != null && !mIsBulkOp) {
                    mEvent.onLongClickListener(arg2);
                }
                return false;
            }
        });
        mMagicbarlayer = (TextView)v.findViewById(R.id.magicbarlayer);
    }

    class SingerAdapter extends BaseAdapter {
        /**
         * Set from the unknown-artist string resource in the constructor and shown for artists
         * that are null or "unknown".
         */
        private String mUnknownArtist = "";

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checkbox taps are ignored while mActivity.getBulking() is true.
                if (mActivity != null && mActivity.getBulking())
                    return;
                if (v instanceof AmigoCheckBox) {
                    AmigoCheckBox cb = (AmigoCheckBox)v;
                    // The tag is the row position set in getView. Because m is an Integer,
                    // remove(Object) drops that value rather than the element at index m. Checking
                    // contains keeps this path from adding duplicates.
                    Integer m = (Integer)(cb.getTag());

                    if (cb.isChecked() && (!mBulkList.contains(m))) {
                        mBulkList.add(m);
                    } else if ((!cb.isChecked()) && (mBulkList.contains(m))) {
                        mBulkList.remove(m);
                    }
                    setActivityMenuStatus();
                }
            }
        };
        public SingerAdapter() {
            mUnknownArtist = getActivity().getString(R.string.unknown_artist_name);
        }
        @Override
        public int getCount() {
            // Follows the shared cursor, so the list shows nothing until the first query
            // completes.
            return mArtistCursor == null ? 0 : mArtistCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            // Every bind repositions the shared cursor, so other methods that move it do not
            // disturb rows bound later.
            mArtistCursor.moveToPosition(position);
            if (convertView != null && convertView.getTag() != null) {
                viewholder = (ViewHolder)convertView.getTag();
            } else {
                convertView = mLayoutInflater.inflate(R.layout.adapter_singerlist_view, null);
                viewholder = new ViewHolder();
                viewholder.artist_cover = (ImageView) convertView.findViewById(R.id.album_cover);
                viewholder.line1 = (TextView)convertView.findViewById(R.id.artisttext);
                viewholder.line2 = (TextView)convertView.findViewById(R.id.artistnumtext);
                viewholder.line1.setTextColor(
                        SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                viewholder.line2.setTextColor(
                        SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
                viewholder.bulkzone = (RelativeLayout)convertView.findViewById(R.id.bulkzone);
                viewholder.goto_arrow = (ImageView)convertView.findViewById(R.id.goto_arrow);
                viewholder.checkBox = (AmigoCheckBox)convertView.findViewById(R.id.bulk_checkbox);
                viewholder.checkBox.setOnClickListener(onClickListener);
                viewholder.dividerLine = convertView.findViewById(R.id.divider_line);
                convertView.setTag(viewholder);
            }
            // Clears any background left on a recycled row.
            convertView.setBackgroundResource(0);
            LogUtil.i(TAG, "mArtistCursor.size=" + mArtistCursor.getCount());
            LogUtil.i(TAG, "position=" + position);
            int idx = mArtistCursor.getColumnIndexOrThrow(ArtistColumns.ARTIST);
            LogUtil.i(TAG, "artistIdx=" + idx);
            String displayartist = mArtistCursor.getString(idx);
            if (null == displayartist || displayartist.equals("unknown"))
                displayartist = mUnknownArtist;
            idx = mArtistCursor.getColumnIndexOrThrow(ArtistColumns.NUMBER_OF_TRACKS);
            LogUtil.i(TAG, "numIdx=" + idx);
            String numStr = mArtistCursor.getString(idx);
            // Equals position after the move above; it becomes the checkbox tag and the key looked
            // up in mBulkList.
            final int pos = mArtistCursor.getPosition();
            if (mIsBulkOp) {
                viewholder.bulkzone.setVisibility(View.VISIBLE);
                viewholder.goto_arrow.setVisibility(View.GONE);
                // Outside bulk mode the checkbox keeps its old state, but its zone is hidden.
                viewholder.checkBox.setChecked(mBulkList.contains(pos));
            } else {
                viewholder.goto_arrow.setVisibility(View.VISIBLE);
                viewholder.bulkzone.setVisibility(View.GONE);
            }
            // Set on every bind, since a recycled row may previously have shown another position.
            viewholder.checkBox.setTag(Integer.valueOf(pos));
            viewholder.line1.setText(displayartist);
            // Only the exact string "1" picks the singular text. For example, "1" uses
            // single_singer_song_num and "12" uses singer_song_num.
            if ("1".equals(numStr)) {
                viewholder.line2.setText(getString(R.string.single_singer_song_num, numStr));
            } else {
                viewholder.line2.setText(getString(R.string.singer_song_num, numStr));
            }
            viewholder.dividerLine.setBackgroundColor(
                    SkinMgr.getInstance().getDividerLineColorOnBackground());
            // Pictures are read from the cache on every bind, with a theme-dependent default
            // image. Rebinding is therefore how newly downloaded pictures show up.
            String picName = CacheDirUtils.getExistSingerPicPath(displayartist);
            int defaultPicId = SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE ?
                    R.drawable.singer_default_skin_white : R.drawable.singer_default;
            ImageUtil.setLocalBitmapFileAsCircleImage(viewholder.artist_cover,
                    picName, defaultPicId, true);
            return convertView;
        }

        /**
         * Enables deleting when anything is selected. The all-checked state becomes true once the
         * selection is at least the row count: 5 of 5 gives true, and 4 of 5 gives false.
         */
        private void setActivityMenuStatus() {
            if (mBulkList == null || mBulkList.size() == 0) {
                mActivity.setAllDelStatus(false);
            } else {
                 mActivity.setAllDelStatus(true);
            }
            if (mBulkList != null) {
                if ((mArtistCursor != null) && (!mArtistCursor.isClosed())) {
                    int ListSize = mArtistCursor.getCount();
                    if (mBulkList.size() < ListSize) {
                        mActivity.changeAllCheckedState(false);
                    } else {
                        mActivity.changeAllCheckedState(true);
                    }
                }
            }
            mActivity.changeActionBarTitle();
        }
    };

    private void initArtistList(Cursor mArtistCursor) {
        // Runs only while the list is empty, then rewinds the cursor to the first row.
        if ((mArtistList.size() <= 0) && (mArtistCursor != null) && (!mArtistCursor.isClosed())) {
            mArtistCursor.moveToFirst();
            while(!mArtistCursor.isAfterLast()){
                String artistName = mArtistCursor.getString(
                        mArtistCursor.getColumnIndexOrThrow(ArtistColumns.ARTIST));
                String picPath = CacheDirUtils.getExistSingerPicPath(artistName);
                if(picPath != null){
                    mArtistCursor.moveToNext();
                    continue;
                }
                if ((null == artistName) || ("unknown".equals(artistName))) {
                    mArtistCursor.moveToNext();
                    continue;
                }
                mArtistList.add(artistName);
                mArtistCursor.moveToNext();
            }
            mArtistCursor.moveToFirst();
        }
    }

    public void init(Cursor newCursor) {
        // Once the activity is finishing, a newly delivered cursor is closed and nothing else
        // changes.
        if (mActivity.isFinishing() && newCursor != null) {
            newCursor.close();
            return;
        }
        if (newCursor != mArtistCursor) {
            if (mArtistCursor != null) {
                mArtistCursor.close();
                mArtistCursor = null;
            }
            mArtistCursor = newCursor;
        } else if (newCursor != null) {
            newCursor.close();
        }
        // An empty or missing result shows the info stub and returns before any list building or
        // download.
        if (mArtistCursor == null || mArtistCursor.getCount() == 0) {
            if (mNoSongZone != null) {
                mNoSongZone.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            return;
        }
        if (mNoSongZone != null) {
            mNoSongZone.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // With rows present: hide the info view, collect artists lacking pictures, download for
        // visible rows when not in local mode, and rebind.
        MusicUtils.hideInfoView(mActivity);
        initArtistList(mArtistCursor);
        if(!(AppConfig.getInstance().getIsLocal())){
            startDownloadArtistsPic();
        }
        displayImage();
    }
    
    /**
     * Hands every query result to init, ignoring the token and cookie.
     */
    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            init(cursor);
        }
    }

    /**
     * If the singer picture path is not a directory, any file there is deleted and the directories
     * are created. Failures are only logged.
     */
    private void initPicFile() {
        if (mArtistList.size() != 0) {
            File file = new File(FilePathUtils.getSingerPath());
            if (!file.isDirectory()) {
                if (file.exists()) {
                    if (!file.delete()) {
                        LogUtil.i(TAG, "initPicFile");
                    }
                }
                if (!file.mkdirs()) {
                    LogUtil.i(TAG, "initPicFile11");
                }
            }
        }
    }

    private TaskExcutor mPicLoadTaskExcutor = null;
    private static  final  int REFRESH_NUM = 3;
    /**
     * Each message just rebinds the rows, so cached pictures appear on the main thread.
     */
    private Handler mRefreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            displayImage();
        };
    };

    private class SingerPicLoadTask extends Task {
        List<String> tempList = new ArrayList<String>();
        public SingerPicLoadTask(List<String> displayedItems) {
            // Copies the names at construction, so later changes to the caller's list do not
            // affect this run.
            tempList.addAll(displayedItems);
        }

        @Override
        public Object onExecute() {
            OnlineMusicServer musicServer = RealServerFactory.getOnlineMusicServer();
            for (int i=0; i<tempList.size(); ++i) {
                String poPath = CacheDirUtils.getExistSingerPicPath(tempList.get(i));
                // Only artists whose cached picture path does not exist are downloaded.
                if (!FileUtil.isExist(poPath)) {
                    musicServer.downloadBigCoverPicUrlFromArtist(tempList.get(i));
                }

                // 每下载3张图刷新一次界面
                if ((i+1) % REFRESH_NUM == 0 || i == tempList.size()-1) {
                    // With 7 names, refreshes go out after indexes 2, 5 and 6.
                    mRefreshHandler.sendEmptyMessage(0);
                }

            }
            return null;
        }
    }

    private List<String> getCurrentDisplayedItem() {
        List<String> artistList = new ArrayList<String>();
        int beginPos = mListView.getFirstVisiblePosition();
        int endPos = mListView.getLastVisiblePosition();
        if (endPos >= mSingerAdapter.getCount()) {
            endPos = mSingerAdapter.getCount() - 1;
        }
        else if (endPos == -1) {
            endPos = beginPos + 7;
            if (endPos > mSingerAdapter.getCount() - 1) {
                endPos = mSingerAdapter.getCount() - 1;
            }
        }
        // This takes the names of up to 8 rows, starting at the first visible row, that
        // mArtistList holds. Rows past the cursor's end are skipped, so with first visible 5 and
        // 10 rows only rows 5 to 9 are looked at.
        for (int i=beginPos; i<beginPos+8; ++i) {
            if (i<0 || !mArtistCursor.moveToPosition(i)) {
                continue;
            }
            String artistName = mArtistCursor.getString(
                    mArtistCursor.getColumnIndexOrThrow(ArtistColumns.ARTIST));
            // Keeps only names in mArtistList, so artists with a cached picture or named "unknown"
            // are never queued. This loop also moves the shared cursor.
            if (mArtistList.contains(artistName)) {
                artistList.add(artistName);
            }
        }
        return artistList;
    }

    /**
     * The executor is created once and reused. A new task for the rows currently on screen is
     * added on each call, but execute runs only when the executor is not already working.
     */
    public void startDownloadArtistsPic() {
        if (shouldDownloadPic()) {
            if (mPicLoadTaskExcutor == null) {
                mPicLoadTaskExcutor = new TaskExcutor();
            }
            SingerPicLoadTask task = new SingerPicLoadTask(getCurrentDisplayedItem());
            mPicLoadTaskExcutor.addTask(task, true);
            if (!mPicLoadTaskExcutor.isWorking()) {
                mPicLoadTaskExcutor.execute();
            }
        }
    }

    private boolean shouldDownloadPic() {
        // Allowed when OnlineUtil.checkWifiInfo passes, or when the config's wifi-off-mobile-on
        // flag and the cover preference both hold.
        return OnlineUtil.checkWifiInfo(mActivity) ||
                (AppConfig.getInstance().isWifiSwitchCloseAndGprsOpen()
                 && MusicPreference.isEnabledToGetCover(mActivity));
    }
    private void getArtistCursor(AsyncQueryHandler async, String filter) {
        // The last column is an SQL expression that the provider returns as is_unknown.
        String[] cols = new String[] {
                BaseColumns._ID, ArtistColumns.ARTIST, ArtistColumns.NUMBER_OF_TRACKS,
                "artist is '<unknown>' as is_unknown"
        };
        Uri uri = Uri.parse("content://gnmusic/external/audio/artists");
        // Every call in this class passes a null filter, so the plain artists URI is queried.
        if (!TextUtils.isEmpty(filter)) {
            uri = uri.buildUpon().appendQueryParameter("filter", Uri.encode(filter)).build();
        }
        // A missing sort order is loaded from preferences once and kept for later queries.
        if (null == mSortOrder || mSortOrder.length() == 0) {
            mSortOrder = MusicPreference.getSingerSortOrder(mActivity);
        }
        if (async != null) {
            async.startQuery(0, null, uri, cols, null, null, mSortOrder);
        }
    }

    /**
     * Only rebinds rows; the pictures themselves are read from the cache in getView.
     */
    private void displayImage() {
        notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // mActivity is set only where onCreateView registered the receiver, so unregistering is
        // limited to that case.
        if (mActivity != null) {
            mActivity.unregisterReceiver(mStatusListener);
        }
        super.onDestroyView();
    }
}
