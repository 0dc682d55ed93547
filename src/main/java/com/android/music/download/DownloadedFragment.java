/*
 * Lists downloaded songs and reloads the list when downloads finish or when the screen comes back
 * from a pause. It registers itself with MusicDownloadManager in onCreate and unregisters in
 * onDestroy, where it also drops its handler so late callbacks are ignored. A long press enters
 * delete mode by hiding the header view and starting bulk selection. Checkbox clicks are passed on
 * to a listener set by the host.
 */
package com.android.music.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.music.LongClickEvent;
import com.android.music.tracklist.NativeListFragment;

import java.util.List;

public class DownloadedFragment extends NativeListFragment implements DownloadListener {
    private static final int MSG_REFRESH = 1;

    private View.OnClickListener onClickListener;

    private boolean mPause;
    private LongClickEvent mEvent;

    /**
     * dispatchMessage is overridden, so messages reach this switch directly. MSG_REFRESH reloads
     * the track cursor on the looper of the thread that created the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    initTrackCursor();
                    break;

            }
        }
    };

    @Override
    protected boolean isHeadViewSortShow() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPause = false;
        MusicDownloadManager.getInstance().registerDownloadListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView mListView = getListView();
        if (mListView != null) {
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                               long arg3) {
                    // The long press is ignored when no LongClickEvent is set or bulk mode is
                    // already on. The position is reduced by one to skip the header row it
                    // counted, so position 3 selects song index 2. Returning false leaves the long
                    // click unconsumed.
                    if (mEvent != null && !isBulking()) {
                        setDelModel(true);
                        addSingleSongToBulk(arg2 - 1);
                        mEvent.onLongClickListener(arg2);
                    }
                    return false;
                }
            });
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The first resume after onCreate skips the reload, because only onPause sets mPause.
            if (mPause) {
                initTrackCursor();
                mPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicDownloadManager.getInstance().unRegisterDownloadListener(this);
        // Once the handler is null, onDownloadCompleted stops scheduling refreshes for the
        // destroyed fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void modifyAllInfoToDel(boolean isAllSelect) {
        if (isAllSelect) {
            addAllSongToBulk();
            notifyDataSetChanged();
        } else {
            removeAllSongFromBulk();
        }
    }

    public int getSelectedNum() {
        // Returns zero when the selection list is null.
        return getListAllOp() == null ? 0 : getListAllOp().size();
    }

    public void setDelModel(boolean isDownNomal) {
        if (isDownNomal) {
            // Checking the header count stops the header from being removed or added twice when
            // the mode is set more than once.
            if (getListView().getHeaderViewsCount() == 1) {
                getListView().removeHeaderView(mHeadView);
            }
            enterBulkOperate();
        } else {
            if (getListView().getHeaderViewsCount() == 0) {
                getListView().addHeaderView(mHeadView);
            }
            leaveBulkOperate();
        }
    }

    public void setDoCheckBoxClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public boolean isDisableClickCheckBox() {
        return false;
    }

    @Override
    public void doOnCheckBoxClick(List<Long> list) {
        super.doOnCheckBoxClick(list);
        if (onClickListener != null) {
            // The host listener is called with a null view after the base class has handled the
            // click.
            onClickListener.onClick(null);
        }
    }

    public void setLongClickEvent(LongClickEvent mEvent) {
        this.mEvent = mEvent;
    }

    @Override
    public void onDwonloadStart(long songId, int downloadStatus, String url, String playUrl) {
    }

    @Override
    public void onDownloadStatusChanged(long songId, int downloadStatus, String url, Object savePath) {
    }

    @Override
    public void onDownloadProgressChanged(long songId, long total, long current, float percentage) {
    }

    @Override
    public void onDownloadCompleted(long songId, int downloadStatus, String bitrate, String savePath) {
        // Outside bulk mode every completion refreshes; in bulk mode only a success or a cancel
        // does. Removing the pending message first means each completion restarts the 500 ms wait,
        // so completions at 0 ms and 300 ms give one reload at 800 ms.
        if (!mbIsBulk || downloadStatus == MusicDownloadManager.MUSIC_SUCCESS || downloadStatus == MusicDownloadManager.MUSIC_CANCLE) {
            if (handler != null) {
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
            }
        }
    }

    @Override
    public void onDownloadAllCompleted(int successCount, int failCount) {
    }

}
