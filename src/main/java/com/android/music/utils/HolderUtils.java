/*
 * Groups plain holder classes whose public fields keep references to the child views of one list
 * row or footer. An adapter fills them once when it inflates a row and reuses them when that row
 * view is recycled, instead of finding each child again.
 */
package com.android.music.utils;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @Description 布局中View 的缓存类 提高ListView 性能
 */
public class HolderUtils {
    // >////............布局文件中View ..................///
    public static class NextGroupHolder {
        public Button mNextGoupBtn;
    }
    
    public static class SongBoardTitleHolder {
        public TextView mWlanState;
    }

    public static class SongBoardHolder {
        /** 顺序编号/排名 */
        public TextView mReferee;
        public TextView mBoardTitle;
        public RelativeLayout mItemContentLayout;
        public TextView mPlayedNumberView;
        public TextView mPreferedNumberView;
        public TextView mDividerText;
        public RelativeLayout mItemBg;
    }

    public static class BillBoardHolder {
        /**
         * Both this view and the next one get their text and visibility from the adapter that
         * fills the holder.
         */
        public TextView mInView;
        public TextView mOutView;
        public TextView mBillBoardTitle;
        public TextView mDivider;
        public ImageView mBillBoardIcon;
        public TextView mBillBoardTitle2;
        public RelativeLayout mBoardItemLayout;
        /**
         * A per-row flag that starts false; it lives on the holder, so it stays with the recycled
         * view rather than with a data item.
         */
        public boolean mIsAnimationRunning = false;
    }

    public static class MoreViewHolder {
        public ProgressBar mLoadingBar;
        public TextView mMoreSongBoard;
        public RelativeLayout mSongBoardClickZone;
    }

}
