/*
 * Loads every track of one song list in a background task and shows it in a drag list laid out
 * under the hosting SongListActivity's header. The task fetches through BoardHelper using the song
 * list id and data-source code that only the two-argument constructor sets, and the load starts as
 * soon as the view is created. Checkbox changes are passed back to the activity, which updates its
 * delete, select-all and title state. randomPlay hands the loaded tracks to MusicUtils, starting
 * at a random index.
 */
package com.android.music.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.music.BoardHelper;
import com.android.music.LongClickEvent;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.SongListActivity;
import com.android.music.bean.SongList;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.tracklist.TrackListGroupRes;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;
import com.android.music.view.GnMusicDragListView;

import java.util.List;
import java.util.Random;

public class SongListSongsFragment extends AsynTaskListFragmentForOnlineSongList {
    private static final String TAG = "SongListSongsFragment";
    private SongList mSongList;
    private String mSongListId;
    private String mNoMoreContent = "";
    private SongListActivity mActivity;
    private LongClickEvent mEvent;
    /**
     * Data-source code passed to BoardHelper; the no-argument constructor leaves it at 2.
     */
    private int mSongListDataFrom = 2;

    public SongListSongsFragment() {

    }

    public SongListSongsFragment(SongList songList, int songListDataFrom) {
        super();
        mSongList = songList;
        mSongListDataFrom = songListDataFrom;
        // The id is turned into a string once here, because the fetch call takes it as a string.
        mSongListId = String.valueOf(mSongList.getSongListId());
        LogUtil.i(TAG, "mSongList.url:" + mSongList.getPictureUrl());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SongListActivity or this cast throws; later steps rely on mActivity
        // being set here, before the list view is built.
        mActivity = (SongListActivity) getActivity();
        mNoMoreContent = getResources().getString(R.string.remind_nomorecontent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The load starts on every view creation, so all tracks are fetched at once rather than
        // page by page.
        startAsynTask();
        // setLongClickEvent must be called before the view is created, or a null event is passed
        // here.
        if (getListView() != null) {
            getListView().setLongClickEvent(mEvent);
        }
        return v;
    }

    @Override
    protected List<TrackInfoItem> doSomethingWhenThreadRun() {
        LogUtil.d(TAG, "getAllSongBySongListId id=" + mSongListId + ", from "
                + mSongListDataFrom);
        // The list returned here becomes the fragment's track data.
        return BoardHelper.getAllSongBySongListId(mSongListId,
                mSongListDataFrom);
    }

    @Override
    public void doOnNoSongInfo() {
        super.doOnNoSongInfo();
        // After the base handling of an empty result, the same fetch is started again.
        startAsynTask();
    }

    @Override
    protected void doWhenScrolltoDown() {
    }

    @Override
    protected void doWhenLoadCompleted() {
        // Once loading ends, the footer shows the "no more content" string.
        setFootViewState(false, mNoMoreContent);
    }

    private TrackListGroupRes newListGroupRes(TrackInfoItem artist) {
        if (artist == null) {
            return null;
        }
        TrackListGroupRes tlgr = new TrackListGroupRes();
        tlgr.mLine1 = artist.getTitle();
        tlgr.mLine2 = artist.getArtist();
        tlgr.mSongId = artist.getSongId();
        tlgr.singerPictureUrl = artist.getSmallPicPath();
        return tlgr;
    }

    @Override
    public void doOnListViewInitEnd() {
        super.doOnListViewInitEnd();
        GnMusicDragListView listView = getListView();
        int mSmallTitleBarHeight = (int) getResources().getDimension(
                R.dimen.titlebar_height);
        int mTopHeight = DisplayUtils.getStatusBarHeight(getActivity());

        listView.setContentView(mActivity.getLayoutUp(),
                mActivity.getLayoutDown(), mActivity.getLayeredPageHeight());
        // The second bound is the status bar plus two title bars, e.g. 24 + 48 × 2 = 120 px.
        listView.setLayoutPosition(
                getResources().getDimensionPixelOffset(
                        R.dimen.song_list_cover_height), mTopHeight
                        + mSmallTitleBarHeight * 2,
                getResources().getDimensionPixelOffset(
                        R.dimen.singerlayout_margin_bottom));
        listView.setInterface(mActivity.gnMusicDragEvent);
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // The list height is the layered page height minus one title bar, e.g. 1000 − 48 = 952 px.
        lp.height = mActivity.getLayeredPageHeight() - mSmallTitleBarHeight;
        listView.setLayoutParams(lp);
    }

    protected int getInfoMarginTop() {
        return (int) mContext.getResources().getDimension(
                R.dimen.info_margintop_already_middle);
    }

    protected int getProgressMarginTop() {
        return (int) mContext.getResources().getDimension(
                R.dimen.info_board_progress_margintop);
    }

    public void setLongClickEvent(LongClickEvent event) {
        this.mEvent = event;
    }

    public boolean isDisableClickCheckBox() {
        return false;
    }

    public void doOnCheckBoxClick(List<Integer> checkedItems) {
        // Delete is enabled only when at least one item is checked.
        if (checkedItems != null && checkedItems.size() != 0) {
            mActivity.setAllDelStatus(true);
        } else {
            mActivity.setAllDelStatus(false);
        }
        if (checkedItems != null && getListView() != null) {
            // Select-all turns on once the checked count reaches the list count minus 2; for
            // example, with 12 rows, 10 checked items set it.
            if (checkedItems.size() < getListView().getCount() - 2) {
                mActivity.changeAllCheckedState(false);
            } else {
                mActivity.changeAllCheckedState(true);
            }
        }
        // The title is refreshed on every call, even when checkedItems is null.
        mActivity.changeActionBarTitle();
    }

    public void randomPlay() {
        if (mTrackList == null || mTrackList.size() <= 0) {
            return;
        }
        Random ran = new Random();
        // The index is uniform in [0, size); for example, 5 tracks give 0 to 4.
        int num = ran.nextInt(mTrackList.size());
        MusicUtils.playOnlineListAllRandom(getActivity(), mTrackList, num,
                "歌单总播放", "1");
    }

    public void bulkDownload() {
        enterBulkOperate();
    }
}
