/*
 * Lazily created single presenter that fetches song-list category tags for the operation page and
 * hands them to the last bound SongboardUI. bindUi stores the view and at once starts a request on
 * the thread pool. The result comes back through mHandler to onSonglistTagChanged; when no tags
 * are available, that result is null.
 */
package com.obtatec.music.songboard;

import android.os.Handler;
import android.os.Message;

import com.android.music.BoardHelper;
import com.android.music.boardsort.BoardSortItem;
import com.android.music.boardsort.SortItem;
import com.android.music.utils.LogUtil;
import com.obtatec.music.facade.base.MusicPresenter;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.List;

public class SonglistTagPresenter implements MusicPresenter<SongboardUI> {

    private static final String TAG = "SonglistTagPresenter";

    private static SonglistTagPresenter mInstance;

    /**
     * Holds one view at a time: binding another replaces it, and results go to whichever view is
     * bound when they arrive.
     */
    private SongboardUI mSonglistUI;

    private SonglistTagPresenter() {

    }

    public static SonglistTagPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new SonglistTagPresenter();
        }
        return mInstance;
    }

    @Override
    public void bindUi(SongboardUI ui) {
        mSonglistUI = ui;
        requestSonglistTagInfo();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.obj is passed on unchanged, so a null list reaches the view, which treats it as
            // no data.
            List<SortItem> list = (List<SortItem>) msg.obj;
            mSonglistUI.onSonglistTagChanged(list);
        }

    };

    public void requestSonglistTagInfo() {
        ThreadPoolManager.getInstance().executeNeedLooperTask(new Task(mHandler.obtainMessage()) {

            @Override
            public Object executeTask() {
                BoardSortItem boardSortItem = BoardHelper.getSongListCategoryInfoForOperationPage();
                if (boardSortItem == null) {
                    LogUtil.d(TAG, "getOperationBoardSortItem return empty");
                    return null;
                }

                List<SortItem> returnList = boardSortItem.getSortList();
                // An empty list is returned as null, so the view gets a single "no data" value.
                if (returnList.size() > 0) {
                    return returnList;
                }
                return null;
            }

        });
    }

}
