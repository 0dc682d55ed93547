/*
 * Lists the folders that hold music, each with its song count, and opens a track list for the
 * tapped folder. Every onResume starts an asynchronous grouped query through TrackQueryHandler.
 * Its result replaces the held cursor and rebuilds two parallel lists of full paths and display
 * names, which the adapter reads by position together with the cursor's count column. onDestroy
 * cancels the query and nulls the handler, so a late result is closed rather than used, then
 * closes the cursor and unbinds the playback service.
 */
package com.android.music;

import amigo.widget.AmigoListView;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.identifysong.ClickUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;

public class MusicFolderActivity extends MusicBaseActivity {
    private AmigoListView mListView;
    private Cursor mCursor;
    private int mFolderNameIdx;
    private int mFolderCountIdx;
    /**
     * Parallel with mFolderPaths: index i of each list and row i of mCursor describe the same
     * folder. notifyDataChanged rebuilds both lists whenever the cursor is replaced.
     */
    private ArrayList<String> mDisplayNames = new ArrayList<String>();
    private ArrayList<String> mFolderPaths = new ArrayList<String>();
    private IMediaPlaybackService mService = null;
    private MyAdapter mAdapter;
    private TrackQueryHandler mQueryHandler;
    private RelativeLayout mLayout;
    private MusicUtils.ServiceToken mToken;
    /**
     * Indexed in step with mOtherPlayerFolderChips: a path containing chips[j] is labeled with
     * entry j. Both resource arrays must therefore share order, and this one must be at least as
     * long as the chips array.
     */
    private String[] mOtherPlayer;
    private String[] mOtherPlayerFolderChips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        initParams();
        initView();
        mToken = MusicUtils.bindToService(this, mServiceConnection);
        // Created after binding; the query itself starts only from onResume through initCursor.
        mQueryHandler = new TrackQueryHandler(getContentResolver());
    }

    private void initParams() {
        mOtherPlayer = getResources().getStringArray(R.array.other_player_folders);
        mOtherPlayerFolderChips = getResources().getStringArray(R.array.other_player_folder_chips);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null handler is what onQueryComplete checks, so a query that finishes after
        // destruction closes its cursor instead of installing it.
        if (mQueryHandler != null) {
            mQueryHandler.cancelOperation(0);
            mQueryHandler = null;
        }
        closeCursor();
        MusicUtils.unbindFromService(mToken);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requerying on every resume shows folder changes made while the screen was hidden, such
        // as after a scan.
        initCursor();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void clearFolderPathsAndNames() {
        if (mFolderPaths != null) {
            mFolderPaths.clear();
        }
        if (mDisplayNames != null) {
            mDisplayNames.clear();
        }
    }

    private void initView() {
        initTitle();
        mListView = (AmigoListView) findViewById(R.id.folder_list);
        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        mLayout = (RelativeLayout) findViewById(R.id.folder_layout);
    }

    private void doScanClick() {
        // Scanning requires mounted external storage; otherwise only a toast is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            MusicUtils.showToast(this, R.string.sdcard_busy_title);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("isFromWhere", "MusicFolderActivity");
            final Intent mIntent = new Intent();
            mIntent.putExtras(bundle);
            mIntent.setClass(this, MusicScanActivity.class);
            this.startActivity(mIntent);
        }
    }

    private void initTitle() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.back);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.folder);
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton scanimageButton = (ImageButton) findViewById(R.id.scan);
        scanimageButton.setVisibility(View.VISIBLE);
        scanimageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doScanClick();
            }
        });
    }

    private void initCursor() {
        // Selects one row per folder; the count(_folder) alias becomes the _total column, read
        // later as the song count.
        String[] ccols = new String[] {
                "_id", "count(_folder) as _total",
                "_folder"
        };
        // closes the provider's own parenthesis so the folders get grouped
        String where = "_folder is not null and is_music =1"
                + ") group by (_folder";
        // The query goes to the app's own media provider rather than the system media store.
        Uri uri = Uri.parse("content://gnmusic/external/audio/media");
        if (mQueryHandler != null) {
            // Token 0 is the same token onDestroy cancels, and rows come back ordered by _id.
            mQueryHandler.startQuery(0, null, uri, ccols, where, null, "_id");
        }
    }

    class TrackQueryHandler extends AsyncQueryHandler {
        public TrackQueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A non-null handler means the activity has not been destroyed, so the result can be
            // installed.
            if (mQueryHandler == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            notifyDataChanged(cursor);
        }
    }

    private void notifyDataChanged(Cursor cursor) {
        // The old cursor is closed before the new one is stored, and the lists are cleared even
        // when the new result is null or empty. This keeps the adapter's count, taken from
        // mCursor, in line with the lists.
        closeCursor();
        clearFolderPathsAndNames();
        mCursor = cursor;
        if (cursor != null && cursor.getCount() != 0) {
            getColumnIndices(cursor);
            initFolderPathsAndNames(cursor);
            MusicUtils.hideInfoView(this);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Null or empty results show the no-song view; the adapter is notified of the empty
            // list.
            MusicUtils.showNoSongInfo(this);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initFolderPathsAndNames(Cursor cursor) {
        // Walks every row once, and for each path the last matching fragment wins. For example, if
        // only fragment 1 occurs in /storage/x/abc/music, the label is mOtherPlayer[1]. With no
        // match the text after the final slash, here music, is used; a path with no slash is used
        // whole, since lastIndexOf returns -1.
        int len = cursor.getCount();
        for (int i = 0; i < len; i++) {
            cursor.moveToPosition(i);
            String folderName = cursor.getString(mFolderNameIdx);
            int folderChipsLength = mOtherPlayerFolderChips.length;
            String displayname = "";
            for (int j = 0; j < folderChipsLength; j++) {
                if (folderName.contains(mOtherPlayerFolderChips[j])) {
                    displayname = mOtherPlayer[j];
                }
            }
            if (displayname.equals("")) {
                displayname = folderName.substring(folderName.lastIndexOf("/") + 1);
            }

            LogUtil.i("Activity", "folderName:" + folderName);
            mFolderPaths.add(folderName);
            mDisplayNames.add(displayname);
        }
    }

    private void closeCursor() {
        // The adapter checks isClosed as well as null, so a closed cursor yields an empty list.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
    }

    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            // These calls throw if the projection lacks the aliases; _total comes from the count
            // alias built in initCursor.
            mFolderNameIdx = cursor.getColumnIndexOrThrow("_folder");
            mFolderCountIdx = cursor.getColumnIndexOrThrow("_total");
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps within 500 ms of the previous one are ignored, so a double tap opens only one
            // track list.
            if (!ClickUtils.isFastDoubleClick(500)) {
                // This pick intent and MIME type select the track list screen, and the folder path
                // and display name go to it as extras.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(Uri.EMPTY, "vnd.gionee.cursor.dir/track1");
                LogUtil.i("Activity", "点击的文件夹位置：" + position);
                String folderPath = mFolderPaths.get(position);
                String displayname = mDisplayNames.get(position);
                intent.putExtra("label", displayname);
                LogUtil.i("Activity", "点击的文件夹名字：" + displayname);
                intent.putExtra("folder_path", folderPath);
                LogUtil.i("Activity", "点击的文件夹路径：" + folderPath);
                startActivity(intent);
            }
        }
    };

    /**
     * 界面适配器
     *
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // The count comes from the cursor, which matches the lists' size because
            // notifyDataChanged rebuilds both together.
            return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new row view is inflated without a parent, and the holder caches its child
                // views and applies skin colors once.
                convertView = inflater.inflate(R.layout.folder_list_item, null);
                holder = new ViewHolder();
                holder.folderName = (TextView) convertView.findViewById(R.id.folder_title);
                holder.folderPath = (TextView) convertView.findViewById(R.id.folder_path);
                holder.folderName.setTextColor(SkinMgr.getInstance()
                        .getContentColorPrimaryOnBackgroud());
                holder.folderPath.setTextColor(SkinMgr.getInstance()
                        .getContentColorSecondaryOnBackgroud());
                holder.play_indicator = (ImageView) convertView.findViewById(R.id.folder_nowplaying);
                holder.dividerLine = convertView.findViewById(R.id.divider_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (mCursor != null && !mCursor.isClosed()) {
                LogUtil.i("Activity", "mCursor的数量：" + mCursor.getCount());
                // Guards against a position beyond the current cursor; a recycled view in that
                // case keeps its previous contents.
                if (position < mCursor.getCount()) {
                    holder.dividerLine.setBackgroundColor(SkinMgr.getInstance()
                            .getDividerLineColorOnBackground());
                    mCursor.moveToPosition(position);
                    holder.play_indicator.setVisibility(View.GONE);
                    String folderTotal = mCursor.getString(mFolderCountIdx);
                    // Shows the display name followed by the count in parentheses, for example
                    // music(12) for twelve songs.
                    String displayname = mDisplayNames.get(position) + "(" + folderTotal + ")";
                    holder.folderName.setText(displayname);
                    holder.folderPath.setText(mFolderPaths.get(position));
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView folderName;
            TextView folderPath;
            ImageView play_indicator;
            View dividerLine;
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
            // Losing the playback service connection closes this screen.
            MusicFolderActivity.this.finish();
        }
    };
}
