/*
 * Lists the songs that are still downloading, lets the user pause or resume one song or all of
 * them, and lets the user pick songs to delete. MusicDownloadManager callbacks and the
 * connectivity receiver do not touch views directly: they call refreshUI, which queues a coalesced
 * message on the handler, and the handler then updates either the adapter rows or the header
 * button and count. The adapter holds its own copy of the list, a network flag that decides how
 * rows are drawn, and a delete mode with a map of selected items. The host enters delete mode
 * through setDelModel, or a long press enters it, and dealwithDel deletes the selection after the
 * user confirms.
 */
package com.android.music.download;

import amigo.widget.AmigoCheckBox;
import amigo.widget.AmigoListView;
import amigo.widget.AmigoProgressBar;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.LongClickEvent;
import com.android.music.MusicDialog;
import com.android.music.R;
import com.android.music.identifysong.ClickUtils;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as a download listener in onCreate and unregisters in onDestroy, so callbacks
 * can arrive at any time between those two points.
 */
public class DownLoadingFragment extends Fragment implements DownloadListener   {

    private static String TAG = "DownLoadingFragment";
    private AmigoListView mListView;
    private DownloadingAdapter mAdapter;
    private RelativeLayout mHeadView;
    private TextView mBulkTextView, mSizeTextView;
    /**
     * Set only by refurbishHeadView: true means the header button resumes every download, false
     * means it pauses them all.
     */
    private boolean mIsAllDownload = true;
    private View mInfoView;
    /**
     * The three message kinds are also indexes into mRefreshAt, so any new kind must stay below
     * that array's length.
     */
    private static final int MSG_REFRESH_DATE = 1;
    private static final int MSG_REFRESH_BUTTON = 2;
    private static final int MSG_REFRESH_NO_NET = 3;
    private LongClickEvent mEvent;
    /**
     * Holds the scheduled delivery time for each message kind while a message of that kind is
     * pending; refreshUI reuses it so that repeated calls never push a pending refresh later.
     */
    private final long[] mRefreshAt = new long[MSG_REFRESH_NO_NET + 1];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterDownloadListener in onDestroy; between the two calls, the
        // manager's callbacks feed refreshUI.
        MusicDownloadManager.getInstance().registerDownloadListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root takes no layout params from the container.
        View view = inflater.inflate(R.layout.mydownloading_list, null);
        initLayout(view);
        initStateRemind(view);
        if (getActivity() != null) {
            // Connectivity changes drive the adapter's network flag; the receiver is unregistered
            // in onDestroy.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
            if (handler != null) {
                // Drops queued refresh messages so that none reaches the adapter or views after
                // the fragment is destroyed.
                handler.removeCallbacksAndMessages(null);
            }
            super.onDestroy();
            MusicDownloadManager.getInstance().unRegisterDownloadListener(this);
            LogUtil.i(TAG, "DownLoadingFragment onDestroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initStateRemind(View v) {
        ViewStub stub = (ViewStub) v.findViewById(R.id.info_stub);
        // The stub must be inflated before info_layer can be found; afterwards getCount shows or
        // hides that layer as the list empties or fills.
        stub.inflate();
        mInfoView = v.findViewById(R.id.info_layer);
        ImageView info_icon = (ImageView) v.findViewById(R.id.info_icon);
        TextView info_message = (TextView) v.findViewById(R.id.info_message);
        // Only the white theme recolours the empty-state icon and text; other themes keep the
        // layout's defaults.
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            info_icon.setImageResource(R.drawable.webview_bg);
            info_message.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
        }
        adjustInfoPlace(stub);
        if(mInfoView != null ) {
            // Starts hidden; the adapter's first getCount call decides whether it should show.
            mInfoView.setVisibility(View.GONE);
        }
    }

    private void adjustInfoPlace(View view) {
        // Casts the stub's params to RelativeLayout params, so the stub must sit in a
        // RelativeLayout or this throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int marginTop = (int) getResources().getDimension(R.dimen.info_margintop_no_slide);
        params.setMargins(0, marginTop, 0, 0);
        view.setLayoutParams(params);
    }

    private void initLayout(View v) {
        mHeadView = (RelativeLayout) v.findViewById(R.id.downloading_headview);
        mBulkTextView = (TextView) v.findViewById(R.id.downloading_bulk_text);
        mSizeTextView = (TextView) v.findViewById(R.id.downloading_head_size);
        // Shows a count of 0 until the first header refresh writes the real list size.
        mSizeTextView.setText(getResources().getString(R.string.download_head_size, "0"));
        mSizeTextView.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        mHeadView.setOnClickListener(mBulk_OnClickListener);

        mListView = (AmigoListView) v.findViewById(R.id.list);
        List<DownloadFileInfo> fileInfos = MusicDownloadManager.getInstance().getDownloadingInfos();
        // Runs before mAdapter exists, which works because a header message touches only the count
        // text and the button label; it arrives about 10 ms later on the handler.
        refreshUI(MSG_REFRESH_BUTTON, fileInfos, 10);
        // The adapter copies the list, so later manager changes reach the rows only through
        // updateDownload.
        mAdapter = new DownloadingAdapter(getActivity(), fileInfos);
        mListView.setAdapter(mAdapter);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that
     * creates the fragment, and every view change below runs there whatever thread sent the
     * refresh.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_REFRESH_DATE){
                if (mAdapter != null) {
                    // obj must be a List of DownloadFileInfo; anything else fails this cast when
                    // the message is handled.
                    mAdapter.updateDownload((List<DownloadFileInfo>)msg.obj);
                }
            } else if(msg.what == MSG_REFRESH_BUTTON){
                List<DownloadFileInfo> fileInfos = (List<DownloadFileInfo>)msg.obj;
                if(fileInfos != null) {
                    mSizeTextView.setText(getResources().getString(R.string.download_head_size, "" + fileInfos.size()));
                }
                // Called even when the list is null; refurbishHeadView then returns without
                // changing the button.
                refurbishHeadView(fileInfos);
            } else if(msg.what == MSG_REFRESH_NO_NET){
                if (mAdapter != null) {
                    // Redraws every row so getView picks up the new network flag.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "onReceive");
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != conn) {
                // Any active network counts as connected, even one still connecting.
                NetworkInfo info = conn.getActiveNetworkInfo();
                if (info != null) {
                    if (mAdapter != null && handler != null) {
                        mAdapter.setHasNet(true);
                        // With a network, the redraw is queued at once.
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_NO_NET, 0);
                    }
                } else {
                    if (mAdapter != null ) {
                        mAdapter.setHasNet(false);
                        // When the network drops, the flag changes now but the redraw is queued
                        // 1000 ms later; a reconnect inside that window replaces it, because
                        // refreshUI keeps one message per kind.
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_NO_NET, 1000);
                    }
                }
            }
        }
    };

    // While any item is downloading (101) the head button pauses all, otherwise it resumes all.
    private void refurbishHeadView(List<DownloadFileInfo> mInfoList) {
        if(mInfoList == null || mBulkTextView == null) {
            return;
        }
        // One item in status 101 is enough to switch the button to pause all; an empty list leaves
        // it as download all.
        boolean res = false;
        for(int i = 0; i < mInfoList.size(); i++) {
            DownloadFileInfo info =  mInfoList.get(i);
            if(info.getDownloadStatus() == 101) {
                res = true;
                break;
            }
        }
        if(res) {
            mBulkTextView.setText(R.string.all_pause);
            mIsAllDownload = false;
        } else {
            mBulkTextView.setText(R.string.all_download);
            mIsAllDownload = true;
        }
    }

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Does nothing until the host has supplied a LongClickEvent, and does nothing again
            // while delete mode is already on.
            if (mEvent != null && !mAdapter.isDelModel()) {
                // Song id 0, empty bitrate and true together stand for every download, so entering
                // delete mode pauses them all first.
                MusicDownloadManager.getInstance().pauseDownload(0, "", true);
                YouJuUtils.postDownloadOtherStatus("songdownload_P", 1, null, 0, null);
                // Passes true so that selections left from an earlier delete session are cleared
                // before the pressed row becomes the only one selected.
                mAdapter.setDelModel(true, true);
                mAdapter.modifyInfoToDel(true, (DownloadFileInfo) parent.getItemAtPosition(position), false);
                // Lets the host react, for example by showing its own delete controls, with the
                // position that was pressed.
                mEvent.onLongClickListener(position);
            }
            // Returning true consumes the long press, so no item click follows on release.
            return true;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Without a network each tap only shows a toast, whatever the item's status.
            if (mAdapter != null && !mAdapter.isHasNet()) {
                ToastUtils.showToast(R.string.no_network);
            } else {
                DownloadFileInfo info = (DownloadFileInfo) arg0.getItemAtPosition(arg2);
                if (info != null) {
                    LogUtil.i(TAG, "onItemClickListener : " + info.getSongName() + "," + info.getDownloadStatus());
                    switch (info.getDownloadStatus()) {
                    case MusicDownloadManager.MUSIC_DOWNLOADING:
                        // downloading: pause it
                        MusicDownloadManager.getInstance().pauseDownload(info.getSongId(), info.getBitrate(), false);
                        YouJuUtils.postDownloadOtherStatus("songdownload_P", 0, null, info.getSongId(), info.getBitrate());
                        break;
                    // Both paused and waiting items are resumed the same way; any other status
                    // ignores the tap.
                    case MusicDownloadManager.MUSIC_PAUSE:
                        MusicDownloadManager.getInstance().resumeDownload(info.getSongId(), info.getBitrate(), false);
                        break;
                    case MusicDownloadManager.MUSIC_WAIT:
                        MusicDownloadManager.getInstance().resumeDownload(info.getSongId(), info.getBitrate(), false);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    };

    private class DownloadingAdapter extends BaseAdapter {
        /**
         * The adapter's own copy, replaced as a whole by updateDownload and never shared with the
         * manager.
         */
        List<DownloadFileInfo> fileInfos = new ArrayList<DownloadFileInfo>();
        /**
         * Selected items keyed by song id and bitrate, so selecting the same song twice keeps one
         * entry, while the same song at another bitrate is a separate entry.
         */
        private HashMap<String, DownloadFileInfo> delInfos= new HashMap<String, DownloadFileInfo>();
        private boolean isDelModel;
        /**
         * Starts true, so rows show download status until the receiver reports that no network is
         * active.
         */
        boolean hasNet = true;
        int width, height;
        Context context;
        public DownloadingAdapter(Context context, List<DownloadFileInfo> list) {
            this.context = context;
            if (fileInfos != null && list != null) {
                fileInfos.clear();
                fileInfos.addAll(list);
            }
            // Decodes the download icon only to record its pixel size, then frees the bitmap at
            // once.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_download_download);
            height = bitmap.getHeight();
            width = bitmap.getWidth();
            bitmap.recycle();
        }

        public boolean isHasNet() {
            return hasNet;
        }

        public void setHasNet(boolean hasNet) {
            this.hasNet = hasNet;
        }

        public boolean isDelModel() {
            return isDelModel;
        }

        public void setDelModel(boolean delModel, boolean isClear) {
            // Redraws only when the mode actually changes; calling it again with the current mode
            // does nothing, and the selection is kept.
            if(isDelModel != delModel) {
                if(isClear) {
                    // Long press passes true and starts with an empty selection; the host's
                    // setDelModel passes false and keeps what was chosen.
                    delInfos.clear();
                }
                isDelModel = delModel;
                mAdapter.notifyDataSetChanged();
            }

        }

        public HashMap<String, DownloadFileInfo> getDelInfos() {
            return delInfos;
        }

        private String getInfoKey(DownloadFileInfo info) {
            // For example, song 42 at bitrate 320 gives the key 42-320.
            return  info.getSongId() + "-" + info.getBitrate();
        }

        public void modifyInfoToDel(boolean isCheck, DownloadFileInfo info, boolean isAll) {
            // With isAll, info is ignored: true selects every row in the current copy and false
            // clears the selection; without isAll, a null info changes nothing.
            if (isAll) {
                if (isCheck) {
                    for (int i = 0; i < fileInfos.size(); i++) {
                        delInfos.put(getInfoKey(fileInfos.get(i)), fileInfos.get(i));
                    }
                } else {
                    delInfos.clear();
                }
            } else {
                if (info != null) {
                    if (isCheck) {
                        delInfos.put(getInfoKey(info), info);
                    } else {
                        delInfos.remove(getInfoKey(info));
                    }
                }
            }
        }

        public void updateDownload(List<DownloadFileInfo> list) {
            // A null list is ignored, so the previous rows stay on screen.
            if (list != null) {
                fileInfos.clear();
                fileInfos.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            int len = fileInfos.size();
            // Every time the list asks for its size, the empty-state layer is shown for 0 rows and
            // hidden otherwise.
            if(len == 0) {
                showNoSongInfo();
            }else{
                hideInfoView();
            }
            return len;
        }

        @Override
        public Object getItem(int arg0) {
            return fileInfos.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The id is just the position, so it does not follow an item when the list is
            // reordered.
            return arg0;
        }

        private View.OnClickListener onCheckedChangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when the click arrives, so isChecked is the new
                // state; the host listener is told afterwards, for example so it can re-read
                // getSelectedNum.
                modifyInfoToDel(((CheckBox) v).isChecked(), (DownloadFileInfo) (v.getTag()), false);
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        };

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.mydownload_list_item, null);
                holder = new ViewHolder();
                holder.iv_icon = (ImageView) view.findViewById(R.id.dl_icon);
                holder.dividerLine = view.findViewById(R.id.divider_line);
                holder.tv_status = (TextView) view.findViewById(R.id.dl_line2);
                holder.tv_song = (TextView) view.findViewById(R.id.dl_line1);
                holder.tv_progress = (TextView) view.findViewById(R.id.dl_text_progress);
                holder.delCheck = (AmigoCheckBox) view.findViewById(R.id.del_check);
                holder.pBar = (AmigoProgressBar) view.findViewById(R.id.dl_progress);

                holder.tv_song.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                holder.tv_status.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
                holder.tv_progress.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
                holder.dividerLine.setBackgroundColor(SkinMgr.getInstance().getDividerLineColorOnBackground());
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DownloadFileInfo fileInfo = fileInfos.get(position);
            if (fileInfo != null) {
                holder.tv_song.setText(fileInfo.getSongName());
                // Tagging the icon with its row item lets the shared delete listener know which
                // song a recycled view stands for.
                holder.iv_icon.setTag(fileInfo);
                holder.iv_icon.setOnClickListener(del_OnClickListener);

                // The network flag overrides the per-status display: while offline, every row
                // shows the no-network text without progress.
                if (hasNet) {
                    setDownloadingStatus(holder,fileInfo);
                } else {
                    holder.pBar.setVisibility(View.GONE);
                    holder.tv_progress.setVisibility(View.GONE);
                    holder.tv_status.setText(R.string.download_status_no_net);
                }

                if (isDelModel) {
                    holder.iv_icon.setVisibility(View.GONE);
                    holder.delCheck.setVisibility(View.VISIBLE);
                    // The check state is set on every bind, because a recycled row can carry the
                    // check of another item.
                    if (delInfos.containsKey(getInfoKey(fileInfo))) {
                        holder.delCheck.setChecked(true);
                    } else {
                        holder.delCheck.setChecked(false);
                    }
                    // The listener is set per bind, and the tag written next tells it which item
                    // the box belongs to.
                    holder.delCheck.setOnClickListener(onCheckedChangeListener);
                    holder.delCheck.setTag(fileInfo);
                } else {
                    holder.iv_icon.setVisibility(View.VISIBLE);
                    holder.delCheck.setVisibility(View.GONE);
                }
            }
            return view;
        }

        private void setDownloadingStatus(ViewHolder holder, DownloadFileInfo fileInfo) {
            // Maps each status to one row look: wait and error-null show the waiting text,
            // downloading shows the bar, rate and percent, and pause shows the paused text.
            switch (fileInfo.getDownloadStatus()) {
                // waiting
                case MusicDownloadManager.MUSIC_WAIT:
                case MusicDownloadManager.MUSIC_ERROR_NULL:
                    holder.pBar.setVisibility(View.GONE);
                    holder.tv_progress.setVisibility(View.GONE);
                    holder.tv_status.setText(R.string.download_status_wait);
                    break;
                // downloading
                case MusicDownloadManager.MUSIC_DOWNLOADING:
                    holder.pBar.setVisibility(View.VISIBLE);
                    holder.tv_progress.setVisibility(View.VISIBLE);

                    holder.pBar.setProgress(fileInfo.getPercent());
                    holder.tv_status.setText(fileInfo.getRate());
                    holder.tv_progress.setText(fileInfo.getTextPercent());
                    break;
                // paused
                case MusicDownloadManager.MUSIC_PAUSE:
                    holder.pBar.setVisibility(View.GONE);
                    holder.tv_progress.setVisibility(View.GONE);
                    holder.tv_status.setText(R.string.download_status_pause);
                    break;
            }
        }

        private View.OnClickListener del_OnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DownloadFileInfo info = (DownloadFileInfo) view.getTag();
                if(info != null) {
                    LogUtil.i(TAG, "del_OnClickListener = " + info.getSongName());
                    // A song in status 101 is paused before the dialog opens, so it does not keep
                    // downloading while the user decides.
                    if(info.getDownloadStatus() == 101) {
                        MusicDownloadManager.getInstance().pauseDownload(info.getSongId(), info.getBitrate(), false);
                    }
                    // Only the positive button deletes; the neutral cancel button leaves the song
                    // in its paused state.
                    final MusicDialog dialog = new MusicDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The deletion comes back as a manager callback, and that
                                // refreshes the list.
                                MusicDownloadManager.getInstance().deleteDownload(info.getSongId(), info.getBitrate(), false);
                                YouJuUtils.postDownloadOtherStatus("songdownload_Cancel", 0, null, info.getSongId(), info.getBitrate());
                            }
                        }
                    }, null);
                    dialog.setTitle(R.string.delete_item);
                    dialog.setPositiveButton(getResources().getString(R.string.delete_confirm_button_text));
                    dialog.setNeutralButton(getResources().getString(R.string.cancel));
                    dialog.setMessage(getActivity().getString(R.string.downloading_dele, info.getSongName()));
                    dialog.show();
                }
            }
        };

        class ViewHolder {
            ImageView iv_icon;
            AmigoCheckBox delCheck;
            TextView tv_song;
            TextView tv_status;
            TextView tv_progress;
            AmigoProgressBar pBar;
            View dividerLine;
        }
    }

    protected void showNoSongInfo() {
        if (mInfoView != null) {
            mInfoView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideInfoView() {
        if(mInfoView != null ) {
            mInfoView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mBulk_OnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            // Clicks within 800 ms of the previous one are ignored.
            if(!ClickUtils.isFastDoubleClick(800)) {
                LogUtil.i(TAG, "mBulk_OnClickListener mIsAllDownload=" + mIsAllDownload);
                try {
                    // On an empty list the button does nothing.
                    if(mAdapter != null && !mAdapter.isEmpty()) {
                        // The state was chosen by the last header refresh, so the action matches
                        // the label the user sees.
                        if(mIsAllDownload) {
                            MusicDownloadManager.getInstance().resumeDownload(0, "", true);
                        } else {
                            MusicDownloadManager.getInstance().pauseDownload(0, "", true);
                            YouJuUtils.postDownloadOtherStatus("songdownload_P", 1, null, 0, null);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    public void refreshUI(int what,Object o,int delay) {
        // Each call queues a new message; any pending message of the same kind is removed below.
        Message message = Message.obtain();
        message.obj = o;
        message.what = what;
        // Only the newest message of each kind survives. A second refresh inside the delay
        // replaces the first but keeps its time, so bursts of progress callbacks cause one redraw
        // per 50 ms window.
        if (!handler.hasMessages(what)) {
            // Example: a call at uptime 1000 with delay 50 schedules 1050; a call at 1020 finds
            // one pending, keeps 1050 and swaps in the newer list; a call at 1060 after delivery
            // schedules 1110.
            mRefreshAt[what] = SystemClock.uptimeMillis() + delay;
        }
        // Removing and resending leaves one pending message per kind, carrying the latest data.
        handler.removeMessages(what);
        handler.sendMessageAtTime(message, mRefreshAt[what]);
    }

    @Override
    public void onDwonloadStart(long id, int status, String type, String other) {

    }

    @Override
    public void onDownloadStatusChanged(long id, int status, String type, Object other) {
        // other may also be a list from the manager; when it is null the current list is fetched,
        // so the handler always receives a list.
        if(other == null) {
            other = MusicDownloadManager.getInstance().getDownloadingInfos();
        }
        // Status changes refresh both the rows and the header button, since a status change can
        // change which bulk action applies.
        refreshUI(MSG_REFRESH_DATE,other,50);
        refreshUI( MSG_REFRESH_BUTTON,other,50);
    }

    @Override
    public void onDownloadProgressChanged(long id, long progress, long size, float percentage) {
        // Progress changes only redraw rows; the header does not depend on percentages.
        refreshUI(MSG_REFRESH_DATE,MusicDownloadManager.getInstance().getDownloadingInfos(),50);
    }

    @Override
    public void onDownloadCompleted(long l, int status, String type, String other) {

    }

    @Override
    public void onDownloadAllCompleted(int downCount, int failCount) {
        // The list is fetched once so that the rows and the header refresh from the same data.
        List<DownloadFileInfo> extra = MusicDownloadManager.getInstance().getDownloadingInfos();
        refreshUI(MSG_REFRESH_DATE,extra,50);
        refreshUI(MSG_REFRESH_BUTTON,extra,50);
    }


    public int getSelectedNum() {
        // Counts the selected items, which is 0 before the view and adapter exist.
        return mAdapter == null ? 0 : mAdapter.getDelInfos().size();
    }

    public void modifyAllInfoToDel(boolean ischeck) {
        if(mAdapter != null) {
            // Selects or clears every row in the adapter's current copy, then redraws so the
            // checkboxes match.
            mAdapter.modifyInfoToDel(ischeck, null, true);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setDelModel(boolean isDelModel) {
        if(mAdapter != null) {
            if(mHeadView != null) {
                if (isDelModel) {
                    mHeadView.setVisibility(View.GONE);
                } else {
                    mHeadView.setVisibility(View.VISIBLE);
                }
            }
            // Passes false so the current selection survives a mode change made by the host.
            mAdapter.setDelModel(isDelModel, false);
        }
    }

    public void dealwithDel() {
        // Copies the selection now, so later changes to the map do not alter what the dialog
        // deletes; this needs the adapter, so it must be called after the view is created.
        final List<DownloadFileInfo> fileInfos = new ArrayList<DownloadFileInfo>();
        fileInfos.addAll(mAdapter.getDelInfos().values());
        final MusicDialog dialog = new MusicDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Deletes run on a pool thread, one song after another, after the user
                    // confirms.
                    ThreadPoolManager.getInstance().executeNeedLooperTask(new Task() {
                        @Override
                        public Object executeTask() {
                            for (int i = 0; i < fileInfos.size(); i++) {
                                DownloadFileInfo info = fileInfos.get(i);
                                MusicDownloadManager.getInstance().deleteDownload(info.getSongId(), info.getBitrate(), false);
                                YouJuUtils.postDownloadOtherStatus("songdownload_Cancel", 0, null, info.getSongId(), info.getBitrate());
                            }
                            return null;
                        }
                    });
                }
            }
        }, null);
        dialog.setTitle(R.string.delete_item);
        dialog.setPositiveButton(getResources().getString(R.string.delete_confirm_button_text));
        dialog.setNeutralButton(getResources().getString(R.string.cancel));
        // One selected song is named in the message; any other count, including zero, uses the
        // general wording.
        if (fileInfos.size() == 1) {
            dialog.setMessage(getActivity().getString(R.string.downloading_dele, fileInfos.get(0).getSongName()));
        } else {
            dialog.setMessage(getActivity().getString(R.string.downloading_dele_mult));
        }
        dialog.show();
    }

    /**
     * Host callback told of each delete checkbox click after the selection map has been updated.
     */
    private View.OnClickListener onClickListener;
    public void setDoCheckBoxClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setLongClickEvent(LongClickEvent event) {
        // Until this is set, long presses are consumed but do nothing.
        this.mEvent = event;
    }

}
