/*
 * An adapter for song-list search results: each row loads a small cover image, shows the title
 * highlighted against the search word, and shows the board date. notifySongBoardsChanged replaces
 * the rows and the search word together. An inner AbsBoardPlayControlEvent subclass reads the same
 * list instance and fetches a board's songs through BoardHelper by board id. Its UI refresh
 * requests come back through mRefreshUi as notifyDataSetChanged.
 */
package com.obtatec.music.search;

import amigo.widget.AmigoTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.music.AbsBoardPlayControlEvent;
import com.android.music.BoardHelper;
import com.android.music.BoardItem;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchSongBoardAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<BoardItem> mSearchSongBoardList;
    private String mSearchStr;
    private SongBoardPlayControlEvent mSongBoardPlayControlEvent;

    /**
     * Called by the play-control event when it asks for the rows to be redrawn.
     */
    private AbsBoardPlayControlEvent.IRefreshUi mRefreshUi = new AbsBoardPlayControlEvent.IRefreshUi () {

        @Override
        public void onRefreshUi() {
            notifyDataSetChanged();
        }
    };

    public SearchSongBoardAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSearchSongBoardList = new ArrayList<BoardItem>();
        // The play-control event is bound to this adapter's refresh callback and given a fixed
        // data-source label.
        mSongBoardPlayControlEvent = new SongBoardPlayControlEvent();
        mSongBoardPlayControlEvent.setRefreshUiListener(mRefreshUi);
        mSongBoardPlayControlEvent.setDataSource("\u6b4c\u5355\u603b\u64ad\u653e");
    }

    @Override
    public int getCount() {
        // Same as the list size; the branch only maps an empty list to 0.
        return (mSearchSongBoardList.size() > 0) ? mSearchSongBoardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers can't obtain items through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        SearchSongBoardHolder holder;
        // Views are recycled through a holder kept in the view's tag, so the lookups run only when
        // a row is first inflated.
        if(convertView == null) {
            holder = new SearchSongBoardHolder();
            convertView = mInflater.inflate(R.layout.search_songboard_layout, null);
            holder.mSongBoardImage = (ImageView) convertView.findViewById(R.id.board_image);
            holder.mSongBoardTitle = (AmigoTextView) convertView.findViewById(R.id.board_title);
            holder.mSongBoardPlayTimes = (AmigoTextView) convertView.findViewById(R.id.board_play_times);
            convertView.setTag(holder);
        } else {
            holder = (SearchSongBoardHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(mSearchSongBoardList.get(position).getBoardSmallPicUrl(), holder.mSongBoardImage, ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptions());
        // The title is built by StringUtil.matcherSearchText from two SkinMgr colors, the board
        // title and the current search word.
        holder.mSongBoardTitle.setText(StringUtil.matcherSearchText(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud(), SkinMgr.getInstance().getContentColorPrimaryOnBackgroud(), mSearchSongBoardList.get(position).getBoardTitle(), mSearchStr));
        holder.mSongBoardPlayTimes.setText(mSearchSongBoardList.get(position).getBoardDate());
        holder.mSongBoardPlayTimes.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        return convertView;
    }

    public void notifySongBoardsChanged(ArrayList<BoardItem> songBoardItems, String searchWord) {
        // The items are copied into the adapter's own list, which getBoardList returns to the
        // play-control event directly. A null list would make addAll throw.
        mSearchSongBoardList.clear();
        mSearchSongBoardList.addAll(songBoardItems);
        mSearchStr = searchWord;
        notifyDataSetChanged();
    }

    /**
     * Supplies the base play-control class with this adapter's live list and a per-board song
     * lookup by board id.
     */
    private class SongBoardPlayControlEvent extends AbsBoardPlayControlEvent {

        @Override
        protected List<TrackInfoItem> getTheBoardSongs(BoardItem item) {
            return BoardHelper.getAllSongBySongListIdFromServer(item.getBoardId());
        }

        @Override
        protected List<BoardItem> getBoardList() {
            return mSearchSongBoardList;
        }
    }

    private static class SearchSongBoardHolder {
        private ImageView mSongBoardImage;
        private AmigoTextView mSongBoardTitle;
        private AmigoTextView mSongBoardPlayTimes;
    }
}
