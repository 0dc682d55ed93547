/*
 * Feeds a ListView of online music boards: a head row, a block of song boards with a title and a
 * "more" row, a block of bill boards with a title, and a foot row, all mapped from flat positions
 * by offsets from the two list sizes. Board lists are fetched on worker threads through
 * BoardHelper and come back as messages to BoardHandler, so list changes, notifyDataSetChanged and
 * refresh-zone updates run on the handler's thread. A row whose picture is not in BitmapLruCache
 * shows a default drawable and joins a bounded queue, which one background thread drains while
 * BoardHelper.isShowingMusicCenter() holds and networking is enabled. Switching to the next group
 * of bill boards first fills mNextBillBoardList, then rebinds the rows to start staggered
 * icon-rotation and title-slide animations, and swaps mBillBoardList half a second later. The
 * RefreshHelper and TextChainHelper singletons share the refreshing state, the paging begin index
 * and the head view with this adapter.
 */
package com.android.music.adapters;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AlertDlgFac;
import com.android.music.AppConfig;
import com.android.music.BoardHelper;
import com.android.music.BoardItem;
import com.android.music.OnSpiderTopMarginChangeListener;
import com.android.music.R;
import com.android.music.RefreshHelper;
import com.android.music.RequestSongBoardParam;
import com.android.music.SongListActivity;
import com.android.music.TopListActivity;
import com.android.music.animations.BillBoardAnimationUtils;
import com.android.music.animations.Rotate3dAnimation;
import com.android.music.animations.Rotate3dAnimation.InterpolatedTimeListener;
import com.android.music.musiccover.StringUtils;
import com.android.music.textchain.TextChainHelper;
import com.android.music.utils.BitmapLruCache;
import com.android.music.utils.FileUtil;
import com.android.music.utils.HolderUtils.BillBoardHolder;
import com.android.music.utils.HolderUtils.MoreViewHolder;
import com.android.music.utils.HolderUtils.NextGroupHolder;
import com.android.music.utils.HolderUtils.SongBoardHolder;
import com.android.music.utils.HolderUtils.SongBoardTitleHolder;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Positions, with S song boards and B bill boards: 0 head, 1 song board title, 2 to S+1 song
 * boards, S+2 more row, S+3 bill board title, S+4 to S+B+3 bill boards, S+B+4 foot. For S=3 and
 * B=2 that is ten rows, with bill boards at 7 and 8 and the foot at 9.
 */
public class OnlineAdapter extends BaseAdapter {
    private static final String LOG_TAG = "OnlineAdapter";
    private static final String BILL_BOARD_ICON_PREFIX = "top_list_bg_";
    private static final String BILL_BOARD_VERSION_KEY = "Toplist";
    private static final String SONG_BOARD_VERSION_KEY = "Songlist";
    private static final String ID_END_TAG = "&";
    private static final String SONG_BOARD_ID_KEY = "id=";
    /**
     * Offset of the first bill board after the song boards: its index is position - S - 4, because
     * the head, the song board title, the more row and the bill board title come first. With 3
     * song boards, position 7 is bill board 0.
     */
    private static final int BILL_BOARD_FIRST_POSITION = 4;
    /**
     * Offset of the first song board after the head and title rows, so song board i sits at
     * position i + 2.
     */
    private static final int SONG_BOARD_FIRST_POSITION = 2;

    /**
     * Values of SongBoardClickListener.category; they choose which activity opens once the traffic
     * dialog is confirmed.
     */
    private static final int SONGLIST_FLAG = 0;
    private static final int TOPLIST_FLAG = 1;

    // Type of Song Board Title
    private static final int TYPE_SONG_BOARD_TITLE = 1;
    // Type of Song Board
    private static final int TYPE_SONG_BOARD = 2;
    // Type of Bill Board
    private static final int TYPE_BILL_BOARD = 3;
    // Type of More Song Board
    private static final int TYPE_MORE_SONG_BOARD = 4;
    // Type of Bill Board Title
    private static final int TYPE_BILL_BOARD_TITLE = 5;

    // Type of foot view
    private static final int TYPE_FOOT_VIEW = 6;
    /**
     * Head row type; it stays at 0 because every value getItemViewType returns must lie from 0 to
     * ITEM_TYPE_COUNT - 1.
     */
    private static final int TYPE_HEAD_VIEW = 0;

    /**
     * One more than the largest type (foot, 6); ListView recycling relies on every view type being
     * below this count.
     */
    private static final int ITEM_TYPE_COUNT = 7;

    // load new Song Board completed
    private static final int LOAD_NEW_SONG_BOARD_LIST = 0;
    // load new Bill Board completed
    private static final int LOAD_NEW_BILL_BOARD_LIST = 1;
    // load more Song Board completed
    private static final int LOAD_MORE_SONG_BOARD_LIST = 2;
    // load all song board pic completed
    private static final int LOAD_SONG_BOARD_PIC_COMPLETED = 3;

    // Max Song Board Pics to download
    private static final int MAX_DOWNLOAD_PIC_QUEUE_SIZE = 10;
    // time to wait to reset state of refreshing
    private static final int RESET_REFRESH_STATE_DELAYED_MIS = 1000;

    /**
     * Maps view type to layout. Only the default branch of getCorrespondingView reads it, and
     * every type except the foot has its own case, so in practice only the foot layout is looked
     * up.
     */
    private HashMap<Integer, Integer> mLayoutMap = new HashMap<Integer, Integer>();

    // BoardItems not have icons successfully, put song board infos into list
    private List<BoardItem> mDownloadPicList = Collections
            .synchronizedList(new ArrayList<BoardItem>());

    /**
     * Own copies filled with addAll. They are replaced wholesale by loadNewBoardListCompleted or
     * appended to by deleteOldSongBoard, and binding, clicks and item lookups read them by
     * position arithmetic.
     */
    private ArrayList<BoardItem> mSongBoardList = new ArrayList<BoardItem>();
    private ArrayList<BoardItem> mBillBoardList = new ArrayList<BoardItem>();
    /**
     * Incoming bill boards during a switch. Rows take their new title and new icon from here,
     * while mBillBoardList keeps the old group until changeBillBoardListDelayed swaps it.
     */
    private ArrayList<BoardItem> mNextBillBoardList = new ArrayList<BoardItem>();

    // true while the bill board list is being switched with animation
    private boolean mIsChangingBillBoardList;
    // true to load data of song board online by clicking
    // "more song board" button
    private boolean mIsLoadingOnlineMoreSongBoard;
    private boolean mIsLoadingSongBoard;
    // true while lost pics are being downloaded
    private boolean mIsDownloadPics;
    /**
     * Adapter-wide flag. While it is set, displayBillBoardInfo leaves the title views where the
     * running animation put them instead of resetting them. It is set for each started title
     * change and cleared once the end count catches up with the start count.
     */
    private boolean mIsAnimationRunning;

    private LayoutInflater mInflater;
    private BoardHandler mHandler;
    private Context mContext;
    /**
     * Row height in pixels. The hidden title waits this far above its row and slides down into
     * place.
     */
    private float mBillBoardItemHeight;
    private BitmapDrawable mDefaultSongBoardBg;
    private BitmapDrawable mDefaultBillBoardIcon;
    // time to wait between rotating the bill board icon and changing its title
    private static final int DISMISS_OLD_TITLE_DELAYED_TIME = 100;
    // time to wait before replacing the bill board list with the next one
    private static final int CHANGE_BILL_BOARD_LIST_DELAYED_TIME = 500;

    /**
     * These count started and finished title animations across all rows. Both reset to 0 when
     * every started one has finished.
     */
    private int mAnimationEndNumbers;
    private int mAnimationStartNumbers;

    private View mHeadView;
    private OnSpiderTopMarginChangeListener mListener;
    private SongBoardTitleHolder mSBTHolder = null;

    /**
     * Body of the picture download thread; downloadSongBoardPic wraps it in a fresh Thread each
     * time it starts one.
     */
    Runnable mDownloadPicRunnable = new Runnable() {

        @Override
        public void run() {
            downloadAllLostPics();
        }

    };

    /**
     * Must run on a thread with a Looper, because BoardHandler binds to the current thread and the
     * completion messages are then handled there. The given lists are copied into the adapter's
     * own lists, so later edits to the caller's lists are not seen here. The adapter also
     * registers itself with both helper singletons before any row is bound.
     */
    public OnlineAdapter(Context context, ArrayList<BoardItem> songBoardList,
            ArrayList<BoardItem> billBoardList) {
        mContext = context;
        mBillBoardItemHeight = mContext.getResources().getDimensionPixelOffset(
                R.dimen.bill_board_item_height);
        mSongBoardList.addAll(songBoardList);
        mBillBoardList.addAll(billBoardList);
        mInflater = LayoutInflater.from(context);
        mDefaultSongBoardBg = getCorresondingDrawable(R.drawable.bg_default);
        mDefaultBillBoardIcon = getCorresondingDrawable(R.drawable.bill_board_default_background);
        mHandler = new BoardHandler();
        // pass a RefreshHelper instance
        RefreshHelper.getInstance().setAdapter(this);
        TextChainHelper.getInstance().setAdapter(this);
        fillLayoutMap();
        // Temporary and final picture directories for both board types; downloads land in the
        // temporary ones and are then moved.
        FileUtil.createNewDirectory(OnlineUtil.SONG_BOARD_PIC_PATH);
        FileUtil.createNewDirectory(OnlineUtil.TEMP_SONG_BOARD_PIC_PATH);
        FileUtil.createNewDirectory(OnlineUtil.BILL_BOARD_PIC_PATH);
        FileUtil.createNewDirectory(OnlineUtil.TEMP_BILL_BOARD_PIC_PATH);
        // start timing to refresh new Bill Board
        RefreshHelper.getInstance().startTiming(mContext);
    }

    // if wlan changes,refresh title tip to notice user
    public void refreshWlanStateNotice() {
        // mSBTHolder is the holder of the most recently bound song board title row; until that row
        // is bound there is nothing to update.
        if (mSBTHolder != null) {
            mSBTHolder.mWlanState.setText(MusicPreference
                    .getConnectNetWithWlanStatus(mContext));
        }
    }

    public void setSpiderTopMaginChangeListener(
            OnSpiderTopMarginChangeListener listener) {
        mListener = listener;
    }

    public ArrayList<BoardItem> getSongBoardList() {
        return mSongBoardList;
    }

    public ArrayList<BoardItem> getBillBoardList() {
        return mBillBoardList;
    }

    /**
     * Decodes a resource into a drawable. Any Exception or Error, such as an OutOfMemoryError
     * during decoding, is logged and null is returned, so callers must accept a null default.
     */
    private BitmapDrawable getCorresondingDrawable(int resourceId) {
        BitmapDrawable drawable = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), resourceId);
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "create default song board bg exception");
            e.printStackTrace();
        } catch (Error e) {
            LogUtil.e(LOG_TAG, "create default song board bg error");
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Layouts for the row types, keyed by the TYPE_ constants.
     */
    private void fillLayoutMap() {
        mLayoutMap.put(TYPE_HEAD_VIEW, R.layout.list_head_view);
        mLayoutMap.put(TYPE_SONG_BOARD_TITLE, R.layout.song_board_title_layout);
        mLayoutMap.put(TYPE_MORE_SONG_BOARD, R.layout.more_song_board_layout);
        mLayoutMap.put(TYPE_BILL_BOARD_TITLE,
                R.layout.bill_board_title_layout);
        mLayoutMap.put(TYPE_FOOT_VIEW, R.layout.board_foot_view);
    }

    @Override
    public int getCount() {
        // plus 5: head view, song board title, more song board,
        // bill board title and foot view
        return mSongBoardList.size() + mBillBoardList.size() + 5;
    }

    /**
     * Decides whether a position holds a BoardItem. It rejects the head and song board title (0
     * and 1), the more row (S+2), the bill board title (S+3) and the foot or anything past it
     * (S+B+4 and up). With S=3 and B=2, positions 0, 1, 5, 6 and 9 are rejected, while 2 to 4 and
     * 7 to 8 are accepted.
     */
    private boolean isValidPosition(int positon) {
        if (positon <= 1) {
            return false;
        }

        int songBoardSize = mSongBoardList.size();
        // current position is more song board?
        if (positon == songBoardSize + SONG_BOARD_FIRST_POSITION) {
            return false;
        }

        if (positon == songBoardSize + SONG_BOARD_FIRST_POSITION + 1) {
            return false;
        }

        int billBoardSize = mBillBoardList.size();
        if (positon >= songBoardSize + BILL_BOARD_FIRST_POSITION
                + billBoardSize) {
            return false;
        }
        return true;
    }

    @Override
    public Object getItem(int positon) {
        // Rows without a board return null, so callers never index the lists with a title, head or
        // foot position.
        if (!isValidPosition(positon)) {
            return null;
        }
        return getNotNullItem(positon);
    }

    /**
     * Only correct for positions that isValidPosition accepts. Positions below S+2 map into the
     * song boards and all others into the bill boards, so a title or foot position would index out
     * of range.
     */
    private BoardItem getNotNullItem(int positon) {
        BoardItem item = null;
        int songBoardSize = mSongBoardList.size();
        if (positon < songBoardSize + SONG_BOARD_FIRST_POSITION) {
            item = mSongBoardList.get(positon - SONG_BOARD_FIRST_POSITION);
        } else {
            item = mBillBoardList.get(positon - songBoardSize
                    - BILL_BOARD_FIRST_POSITION);
        }
        return item;
    }

    @Override
    public long getItemId(int positon) {
        // Ids are positions shifted by one, so the head row gets -1 and the song board title 0;
        // they are not board ids.
        return positon - 1;
    }

    /**
     * Uses the same boundaries as isValidPosition, tested in order. With S=3 and B=2, positions 2
     * to 4 are song boards, 5 the more row, 6 the bill board title, 7 and 8 bill boards and 9 the
     * foot. With an empty song list the more row moves to position 2.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_HEAD_VIEW;
        if (position == 0) {
            return TYPE_HEAD_VIEW;
        } else if (position == 1) {
            return TYPE_SONG_BOARD_TITLE;
        } else if (position < mSongBoardList.size() + SONG_BOARD_FIRST_POSITION) {
            type = TYPE_SONG_BOARD;
        } else if (position == mSongBoardList.size() + SONG_BOARD_FIRST_POSITION) {
            type = TYPE_MORE_SONG_BOARD;
        } else if (position == mSongBoardList.size()
                + SONG_BOARD_FIRST_POSITION + 1) {
            type = TYPE_BILL_BOARD_TITLE;
        } else if (position < mSongBoardList.size() + BILL_BOARD_FIRST_POSITION
                + mBillBoardList.size()) {
            type = TYPE_BILL_BOARD;
        } else {
            type = TYPE_FOOT_VIEW;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built by type; the foot row is inflated afresh on every call.
        View editionView = getCorrespondingView(position, convertView);
        return editionView;
    }

    private View getCorrespondingView(int position) {
        return getCorrespondingView(position, null);
    }

    /**
     * The head branch also records the view in mHeadView and hands it to RefreshHelper before
     * reapplying the current padding, so the pull-to-refresh geometry follows the head view bound
     * last.
     */
    private View getCorrespondingView(int position, View convertView) {
        View correspondingView = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
        case TYPE_HEAD_VIEW:
            correspondingView = getHeadView(convertView);
            mHeadView = correspondingView;
            RefreshHelper.getInstance().setHeadView(correspondingView);
            setHeadViewPaddingTop(correspondingView);
            break;
        case TYPE_SONG_BOARD_TITLE:
            correspondingView = getSongBoardTitleView(convertView);
            break;
        case TYPE_SONG_BOARD:
            correspondingView = getSongBoardView(position, convertView);
            break;
        case TYPE_BILL_BOARD:
            correspondingView = getBillBoardView(position, convertView);
            break;
        case TYPE_MORE_SONG_BOARD:
            correspondingView = getMoreBoardView(viewType, convertView);
            break;
        case TYPE_BILL_BOARD_TITLE:
            correspondingView = getBillBoardTitleView(convertView);
            break;
        default:
            // Only the foot type reaches this branch. mLayoutMap.get is unboxed to an int, so a
            // type without an entry would throw a NullPointerException.
            correspondingView = getSimpleConvertView(mLayoutMap.get(viewType),
                    convertView);
        }
        return correspondingView;
    }

    private View getBillBoardTitleView(View convertView) {
        View view = convertView;
        NextGroupHolder holder = null;
        if (view == null) {
            holder = new NextGroupHolder();
            view = mInflater.inflate(R.layout.bill_board_title_layout, null);
            holder.mNextGoupBtn = (Button) view.findViewById(R.id.next_group);
            view.setTag(holder);
        } else {
            holder = (NextGroupHolder) view.getTag();
        }
        // The listener is attached again on every bind. The next-group button starts the bill
        // board switch right away instead of waiting for RefreshHelper's timer.
        holder.mNextGoupBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshBillBoardTimingly();
            }

        });
        return view;
    }

    private View getSongBoardTitleView(View convertView) {
        View view = convertView;
        SongBoardTitleHolder holder = null;
        if (view == null) {
            holder = new SongBoardTitleHolder();
            view = mInflater.inflate(R.layout.song_board_title_layout, null);
            holder.mWlanState = (TextView) view.findViewById(R.id.wlan_state);
            view.setTag(holder);
        } else {
            holder = (SongBoardTitleHolder) view.getTag();
        }
        // Remembered so that refreshWlanStateNotice can update this row's text when the WLAN
        // setting changes, without a rebind.
        mSBTHolder = holder;
        holder.mWlanState.setText(MusicPreference
                .getConnectNetWithWlanStatus(mContext));
        return view;
    }

    /**
     * The padding is applied through RefreshHelper, which received this view just before in
     * getCorrespondingView; requestLayout makes the new padding take effect.
     */
    private void setHeadViewPaddingTop(View convertView) {
        RefreshHelper.getInstance().setPaddingTopOfTheView(
                RefreshHelper.getInstance().getCurrentPaddingTop());
        convertView.requestLayout();
    }

    /**
     * Ignores any recycled view and always inflates a new one.
     */
    private View getSimpleConvertView(int quoteViewLayoutId, View convertView) {
        convertView = mInflater.inflate(quoteViewLayoutId, null);
        return convertView;
    }

    /**
     * The label, spinner and click zone are refreshed from RefreshHelper's loading flag on every
     * bind, so a row recycled during a load still shows the spinner.
     */
    private View getMoreBoardView(int position, View convertView) {
        View view = convertView;
        MoreViewHolder holder = null;
        if (view == null) {
            holder = new MoreViewHolder();
            view = mInflater.inflate(R.layout.more_song_board_layout, null);
            holder.mMoreSongBoard = (TextView) view
                    .findViewById(R.id.more_song_board);
            holder.mLoadingBar = (ProgressBar) view
                    .findViewById(R.id.loading_bar);
            holder.mSongBoardClickZone = (RelativeLayout) view
                    .findViewById(R.id.click_zone);
            view.setTag(holder);
        } else {
            holder = (MoreViewHolder) view.getTag();
        }
        displayByRefreshingState(holder);
        setMoreBoardClickListener(holder);
        return view;
    }

    private View getHeadView(View convertView) {
        // TEXT_CHAIN_OPEN and TEXT_CHAIN_CLOSE take effect only once: they open or close the
        // operation zone and move to TEXT_CHAIN_EXIST or TEXT_CHAIN_NONE. mListener must be set
        // before the head row is bound in either of them. Any other state returns convertView
        // unchanged.
        if (TextChainHelper.getInstance().getTextChainState() == TextChainHelper.TEXT_CHAIN_NONE) {
            convertView = mInflater.inflate(R.layout.list_head_view, null);
        } else if (TextChainHelper.getInstance().getTextChainState() == TextChainHelper.TEXT_CHAIN_OPEN) {
            TextChainHelper.getInstance().setTextChainState(TextChainHelper.TEXT_CHAIN_EXIST);
            convertView = mInflater.inflate(R.layout.list_head_view, null);
            View view = convertView.findViewById(R.id.head_view);
            TextChainHelper.getInstance().setHeadView(view);
            TextChainHelper.getInstance().openOperationZoneWithHeadView();
            mListener.onSpiderTopMaginChanged();
        } else if (TextChainHelper.getInstance().getTextChainState() == TextChainHelper.TEXT_CHAIN_EXIST) {
            convertView = mInflater.inflate(R.layout.list_head_view2, null);
        } else if (TextChainHelper.getInstance().getTextChainState() == TextChainHelper.TEXT_CHAIN_CLOSE) {
            TextChainHelper.getInstance().setTextChainState(TextChainHelper.TEXT_CHAIN_NONE);
            convertView = mInflater.inflate(R.layout.list_head_view2, null);
            View view = convertView.findViewById(R.id.head_view);
            TextChainHelper.getInstance().setHeadView(view);
            TextChainHelper.getInstance().closeOperationZoneWithHeadView();
            mListener.onSpiderTopMaginChanged();
        }

        return convertView;
    }

    /**
     * While a more-load is running the click zone is disabled, so a second tap cannot start
     * another request; otherwise the label and the tap come back.
     */
    private void displayByRefreshingState(final MoreViewHolder holder) {
        if (RefreshHelper.getInstance().isLoadingMoreSongBoard()) {
            holder.mLoadingBar.setVisibility(View.VISIBLE);
            holder.mMoreSongBoard.setText(R.string.loading);
            holder.mSongBoardClickZone.setEnabled(false);
        } else {
            holder.mLoadingBar.setVisibility(View.GONE);
            holder.mMoreSongBoard.setText(R.string.moreSongBoard);
            holder.mSongBoardClickZone.setEnabled(true);
        }
    }

    /**
     * Runs only when no pull refresh is active (refreshing state 1) and no more-load is already
     * running; the refresh zone is updated before the second check. The refresh timer is cancelled
     * here and restarted by loadMoreSongBoardCompleted once results arrive.
     */
    private void getMoreSongBoard(MoreViewHolder holder) {
        if (RefreshHelper.getInstance().getRefreshingState() == 1) {
            return;
        }
        RefreshHelper.getInstance().updateRefreshZone(true);
        // then, check refreshing state
        if (RefreshHelper.getInstance().isLoadingMoreSongBoard()) {
            return;
        }
        // here,nothing is happening,do it!
        // cancel refresh timing when loading more cache
        RefreshHelper.getInstance().cancelTiming(mContext);
        RefreshHelper.getInstance().setIsLoadingMoreSongBoard(true);
        displayByRefreshingState(holder);
        loadMoreSongBoard();
    }

    private void setMoreBoardClickListener(final MoreViewHolder holder) {
        // When both the WiFi switch and mobile data are on, the tap first shows the traffic
        // dialog, and MoreSongsClickListener goes on only for the positive button.
        holder.mSongBoardClickZone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
                    MoreSongsClickListener dialogButtonListener = new MoreSongsClickListener(
                            holder);
                    AlertDlgFac.createTrafficAlertDlg(mContext,
                            dialogButtonListener).show();
                } else {
                    getMoreSongBoard(holder);
                }
            }

        });
    }

    /**
     * The position is captured as final, so the click listener opens the board this row showed at
     * bind time.
     */
    private View getBillBoardView(final int position, View convertView) {
        View view = convertView;
        BillBoardHolder holder = null;
        if (view == null) {
            holder = new BillBoardHolder();
            view = mInflater.inflate(R.layout.bill_board_item_layout, null);
            holder.mBillBoardTitle = (TextView) view
                    .findViewById(R.id.billBoardTitle);
            holder.mBillBoardTitle2 = (TextView) view
                    .findViewById(R.id.billBoardTitle2);
            holder.mBillBoardIcon = (ImageView) view.findViewById(R.id.icon);
            holder.mBoardItemLayout = (RelativeLayout) view
                    .findViewById(R.id.board_item_layout);
            // mOutView is the title currently shown and mInView the one waiting above it; the two
            // swap after every title animation.
            holder.mOutView = holder.mBillBoardTitle;
            holder.mInView = holder.mBillBoardTitle2;
            holder.mDivider = (TextView) view.findViewById(R.id.divider);
            view.setTag(holder);
        } else {
            holder = (BillBoardHolder) view.getTag();
        }
        
        // A recycled row may still carry the faded alpha from the first half of an icon rotation,
        // so full opacity is restored before binding.
        holder.mBillBoardIcon.setAlpha(1.0f);
        holder.mBoardItemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "GET BILL BOARD View ==" + position);
                if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
                    SongBoardClickListener dialogButtonListener = new SongBoardClickListener(
                            position, TOPLIST_FLAG);
                    AlertDlgFac.createTrafficAlertDlg(mContext,
                            dialogButtonListener).show();
                } else {
                    enterTopListActivity(position);
                }
            }
        });
        // A bill board row has index position - S - 4; a negative index skips binding, and the row
        // keeps whatever the recycled view showed.
        int billBoardIndex = position - mSongBoardList.size()
                - BILL_BOARD_FIRST_POSITION;
        if (billBoardIndex >= 0) {
            BoardItem item = mBillBoardList.get(billBoardIndex);
            bindDataToBillBoardItem(position, holder, item);
        }
        return view;
    }

    private void refreshBillBoardWithAnimationDelayed(final int position,
            final BillBoardHolder holder) {
        // Stagger of 70 ms per row index, so bill boards 0, 1 and 3 start at 0, 70 and 210 ms,
        // which makes the animation cascade down the list.
        final int interval = position - mSongBoardList.size()
                - BILL_BOARD_FIRST_POSITION;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The per-holder flag stops a row that notifyDataSetChanged rebinds during its
                // animation from starting a second one;
                // ChangeTitleAnimationListener.onAnimationEnd clears it.
                if (!holder.mIsAnimationRunning) {
                    holder.mIsAnimationRunning = true;
                    refreshBillBoardWithAnimation(position, holder);
                }
            }

        }, Math.abs(interval) * 70);
    }

    private void refreshBillBoardWithAnimation(final int position,
            final BillBoardHolder holder) {
        // The icon rotation starts first. 100 ms later the old title starts leaving, and
        // displayNewTitle brings in the new one 350 ms after that.
        rotateBillBoardIcon(position, holder);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                changeBoardTitleWithAnim(position, holder);
            }

        }, DISMISS_OLD_TITLE_DELAYED_TIME);

    }

    private void changeBoardTitleWithAnim(final int position,
            final BillBoardHolder holder) {
        mIsAnimationRunning = true;
        // Each start is counted here and is matched by one increment of mAnimationEndNumbers when
        // the show animation ends.
        mAnimationStartNumbers = mAnimationStartNumbers + 1;
        dismissOldTitle(holder);
        displayNewTitle(position, holder);
    }

    private void dismissOldTitle(final BillBoardHolder holder) {
        // The current title is moved and faded by the set that BillBoardAnimationUtils builds from
        // the row height.
        AnimatorSet animatorSet = BillBoardAnimationUtils
                .getDismissAnimatorSet(holder.mOutView, mBillBoardItemHeight);
        animatorSet.start();
    }

    private void rotateBillBoardIcon(final int position,
            final BillBoardHolder holder) {
        // rotate board icon
        Rotate3dAnimation rotation = BillBoardAnimationUtils
                .getRotationAnimation(position, holder);
        // The listener watches the rotation's progress to fade the old icon and to swap in the new
        // one at the midpoint.
        rotation.setInterpolatedTimeListener(new RotateAnimationListener(
                position, holder));
        holder.mBillBoardIcon.startAnimation(rotation);
    }

    private void showNewTitleWithAnimation(final BillBoardHolder holder) {
        AnimatorSet set = BillBoardAnimationUtils.getShowTitleAnimation(
                holder.mInView, mBillBoardItemHeight);
        // The listener swaps the two title views and enables the row again when the animation
        // ends.
        set.addListener(new ChangeTitleAnimationListener(holder));
        set.start();
    }

    /**
     * The order matters. displayBillBoardInfo resets the titles and paints the default icon,
     * setBillBoardNewTitle preloads the hidden title from mNextBillBoardList, and
     * showOrDownloadBillBoardPic then puts the real picture over the default. During a switch the
     * animation is queued last.
     */
    private void bindDataToBillBoardItem(int position, BillBoardHolder holder,
            BoardItem item) {
        int billBoardIndex = position - mSongBoardList.size()
                - BILL_BOARD_FIRST_POSITION;
        if (billBoardIndex >= 0 && item != null) {
            displayBillBoardInfo(position, holder, item);
            setBillBoardNewTitle(position, holder);
            showOrDownloadBillBoardPic(holder, item);
            if (mIsChangingBillBoardList) {
                refreshBillBoardWithAnimationDelayed(position, holder);
            }
        }
    }

    private void showOrDownloadBillBoardPic(BillBoardHolder holder,
            BoardItem item) {
        // Chooses the icon in three steps. A local resource id above -1 wins. Otherwise a valid
        // URL is looked up in BitmapLruCache by its file path, and a miss shows the default icon
        // and queues the item. Otherwise the default icon is shown.
        String backgroundUrl = item.getBackgroundUrl();
        int backgroundId = item.getBoardLocalBackground();
        if (backgroundId > -1) {
            holder.mBillBoardIcon.setBackgroundResource(backgroundId);
        } else if (isUrlValid(backgroundUrl)) {
            String picPath = getBillBoardPicPath(item.getBoardId());
            Log.d(LOG_TAG, "BILL BOARD  item.getBoardId() ==" + item.getBoardId());
            Log.d(LOG_TAG, "BILL BOARD  picPath ==" + picPath);
            Bitmap bitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(
                    picPath);
            if (bitmap != null) {
                holder.mBillBoardIcon.setBackground(new BitmapDrawable(bitmap));
            } else {
                holder.mBillBoardIcon.setBackground(mDefaultBillBoardIcon);
                addItemToDownloadList(item);
            }
        } else if (mDefaultSongBoardBg != null) {
            holder.mBillBoardIcon.setBackground(mDefaultBillBoardIcon);
        }

    }

    /**
     * Final path of a bill board picture, built from the board id; it is also the BitmapLruCache
     * key used when binding.
     */
    private String getBillBoardPicPath(String boardId) {
        return OnlineUtil.BILL_BOARD_PIC_PATH + BILL_BOARD_ICON_PREFIX
                + boardId;
    }

    /**
     * Download target of a bill board picture before it is moved into the final directory.
     */
    private String getTempBillBoardPicPath(String boardId) {
        return OnlineUtil.TEMP_BILL_BOARD_PIC_PATH
                + BILL_BOARD_ICON_PREFIX + boardId;
    }

    private void displayBillBoardInfo(final int position,
            BillBoardHolder holder, BoardItem item) {
        try {
            String boardTitle = item.getBoardTitle();
            if (item != null) {
                Log.d(LOG_TAG, "displayBillBoardInfo  boardTitle ==" + boardTitle);
                if (boardTitle != null) {
                    // Resets the titles only when no title animation runs anywhere: the old title
                    // visible at y 0, the new one transparent and one row height above. Resetting
                    // during an animation would snap the moving views into place.
                    if (!mIsAnimationRunning) {
                        holder.mOutView.setY(0.0f);
                        holder.mOutView.setAlpha(1.0f);
                        holder.mOutView.setText(boardTitle);
                        holder.mInView.setAlpha(0.0f);
                        holder.mInView.setY(0.0f - mBillBoardItemHeight);
                    }
                }

                if (mDefaultBillBoardIcon != null) {
                    // The default icon comes first; showOrDownloadBillBoardPic replaces it when a
                    // picture is available.
                    holder.mBillBoardIcon.setBackgroundDrawable(mDefaultBillBoardIcon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The click zone is bound again with the current position every time. The traffic dialog path
     * matches the bill board rows, but with SONGLIST_FLAG.
     */
    private View getSongBoardView(final int position, View convertView) {
        View view = convertView;
        SongBoardHolder holder = null;
        if (view == null) {
            holder = new SongBoardHolder();
            view = mInflater.inflate(R.layout.song_board_item_layout, null);
            holder.mBoardTitle = (TextView) view
                    .findViewById(R.id.songBoardTitle);
            holder.mPreferedNumberView = (TextView) view
                    .findViewById(R.id.preferedNumber);
            holder.mPlayedNumberView = (TextView) view
                    .findViewById(R.id.playedNumber);
            holder.mReferee = (TextView) view.findViewById(R.id.referee);
            holder.mItemContentLayout = (RelativeLayout) view
                    .findViewById(R.id.item_content);
            holder.mItemBg = (RelativeLayout) view
                    .findViewById(R.id.song_board_item);
            holder.mDividerText = (TextView) view.findViewById(R.id.divider);
            view.setTag(holder);
        } else {
            holder = (SongBoardHolder) view.getTag();
        }
        holder.mItemContentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(LOG_TAG, "getSongBoardView onClick position ==" + position);
                if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
                    SongBoardClickListener dialogButtonListener = new SongBoardClickListener(
                            position, SONGLIST_FLAG);
                    AlertDlgFac.createTrafficAlertDlg(mContext,
                            dialogButtonListener).show();
                } else {
                    enterSongListActivity(position);
                }
            }
        });
        bindDataToSongBoardItem(position, holder);
        return view;
    }

    private void bindDataToSongBoardItem(final int position,
            SongBoardHolder holder) {
        // Song board i sits at position i + 2. getItemViewType routes only positions 2 to S+1
        // here, so the index stays inside mSongBoardList.
        if (position >= SONG_BOARD_FIRST_POSITION) {
            BoardItem item = mSongBoardList.get(position
                    - SONG_BOARD_FIRST_POSITION);
            if (item != null) {
                displaySongBoardInfo(holder, item);
                showOrDownloadPic(holder, item);
            }
        }
    }

    private void showOrDownloadPic(SongBoardHolder holder, BoardItem item) {
        String backgroundUrl = item.getBackgroundUrl();
        // Same three-step choice as the bill board icon, but applied to the row background and
        // using song board paths.
        int defaultBackground = item.getBoardLocalBackground();
        if (defaultBackground > -1) {
            holder.mItemBg.setBackgroundResource(defaultBackground);
        } else if (isUrlValid(backgroundUrl)) {
            String picPath = getSongBoardPicPath(item);
            Log.d(LOG_TAG, "showOrDownloadPic  picPath ==" + picPath);
            Bitmap bitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(
                    picPath);
            Log.d(LOG_TAG, "showOrDownloadPic  bitmap ==" + bitmap);
            if (bitmap != null) {
                holder.mItemBg.setBackground(new BitmapDrawable(bitmap));
            } else {
                holder.mItemBg.setBackground(mDefaultSongBoardBg);
                addItemToDownloadList(item);
            }
        } else if (mDefaultSongBoardBg != null) {
            holder.mItemBg.setBackground(mDefaultSongBoardBg);
        }

    }
    
    // all songboards which need to download
    // pics will go through this method
    private void addItemToDownloadList(BoardItem item) {
        // Keeps at most ten distinct items, compared by equals. With ten queued, an eleventh drops
        // the oldest at index 0 before it is appended. A duplicate is ignored and keeps its place.
        if (!mDownloadPicList.contains(item)) {
            if (mDownloadPicList.size() == MAX_DOWNLOAD_PIC_QUEUE_SIZE) {
                mDownloadPicList.remove(0);
            }
            mDownloadPicList.add(item);
        }
    }

    private boolean isUrlValid(String backgroundUrl) {
        // A literal "null" string counts as a missing URL, the same as a null reference.
        return backgroundUrl != null && !backgroundUrl.equals("null");
    }

    private String getSongBoardPicPath(BoardItem item) {
        // Final song board picture path and cache key: the song board directory, then
        // song_list_bg_ and the board id.
        return OnlineUtil.SONG_BOARD_PIC_PATH + "song_list_bg_"
                + item.getBoardId();
    }

    private String getTempSongBoardPicPath(String boardId) {
        return OnlineUtil.TEMP_SONG_BOARD_PIC_PATH
                + "song_list_bg_" + boardId;
    }

    /**
     * Starts at most one download thread at a time. mIsDownloadPics stays set until BoardHandler
     * receives LOAD_SONG_BOARD_PIC_COMPLETED, and an empty queue returns without setting it.
     */
    public void downloadSongBoardPic() {
        LogUtil.d(LOG_TAG, "mIsDownloadPics ==" + mIsDownloadPics);
        if (!mIsDownloadPics) {
            if (mDownloadPicList.size() == 0) {
                return;
            }
            mIsDownloadPics = true;
            Thread downloadPicThread = new Thread(mDownloadPicRunnable);
            downloadPicThread.start();
        }
    }

    private void displaySongBoardInfo(SongBoardHolder holder, BoardItem item) {
        // Each field is written only when present, so a null field leaves whatever text the
        // recycled row held.
        String pereferedNumber = item.getPreferedNumber();
        if (pereferedNumber != null) {
            holder.mPreferedNumberView.setText(String.format(
                    mContext.getString(R.string.preferedTimes), pereferedNumber));
        }

        String playedNumbers = item.getPlayedNumbers();
        if (playedNumbers != null) {
            holder.mPlayedNumberView.setText(String.format(
                    mContext.getString(R.string.playedTimes), playedNumbers));
        }

        String boardTitle = item.getBoardTitle();
        if (boardTitle != null) {
            holder.mBoardTitle.setText(boardTitle);
        }

        String boardReferee = item.getBoardReferee();
        if (boardReferee != null) {
            holder.mReferee.setText(boardReferee);
        }
    }

    // load latest songboard list; without network the refresh zone
    // is shown briefly and then reset
    public void loadLatestSongBoard() {
        // Both branches set refreshing state 1 and show the refresh zone, which makes
        // getMoreSongBoard refuse to start while this runs. When offline, a 1000 ms delay lets the
        // zone be seen before resetRefreshState hides it.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            RefreshHelper.getInstance().setRefreshingState(1);
            RefreshHelper.getInstance().updateRefreshZone(true);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    resetRefreshState();
                }

            }, 1000);
            return;
        } else {
            RefreshHelper.getInstance().setRefreshingState(1);
            RefreshHelper.getInstance().updateRefreshZone(true);
            // When online, the fetch runs on a worker thread and the result comes back as
            // LOAD_NEW_SONG_BOARD_LIST.
            startToDownloadSongList();
        }
    }

    /**
     * BoardHelper.getNewestSongBoardList runs off the handler thread; the worker touches the
     * adapter only to send the message.
     */
    public void startToDownloadSongList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // if network is on,get new song boards
                ArrayList<BoardItem> boardItemList = getNewSongBoards();
                sendMessageByRequestType(boardItemList, LOAD_NEW_SONG_BOARD_LIST);
            }
        }).start();
    }

    public void refreshSongBoardToTop() {
        notifyDataSetChanged();
    }

    /**
     * Does nothing when BoardHelper returns an empty list. Otherwise the flag and
     * mNextBillBoardList must both be set before the rebind, because bindDataToBillBoardItem reads
     * them to preload titles and decide whether to animate.
     */
    public void refreshBillBoardTimingly() {
        ArrayList<BoardItem> billBoardList = BoardHelper.getProperBillBoardList();
        if (billBoardList.size() != 0) {
            mIsChangingBillBoardList = true;
            mNextBillBoardList = billBoardList;
            // refresh the list to start the bill board animation
            notifyDataSetChanged();
            // delay to set next BillBoard list
            changeBillBoardListDelayed(billBoardList);
        }
    }

    private void changeBillBoardListDelayed(
            final ArrayList<BoardItem> billBoardList) {
        // After 500 ms the old group is replaced by the new list and the switch flag is cleared,
        // so rows bound after this show the new titles directly.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mIsChangingBillBoardList = false;
                mBillBoardList.clear();
                mBillBoardList.addAll(billBoardList);
                Log.d(LOG_TAG, "changeBillBoardListDelayed");
            }

        }, CHANGE_BILL_BOARD_LIST_DELAYED_TIME);
    }

    private ArrayList<BoardItem> getNewSongBoards() {
        RequestSongBoardParam param = getRequestParamByType(LOAD_NEW_SONG_BOARD_LIST);
        return BoardHelper.getNewestSongBoardList(mContext, param);
    }

    private ArrayList<BoardItem> getNewBillBoards() {
        // Runs on the worker thread; the timer is cancelled here and restarted by
        // loadNewBillBoardListCompleted.
        RefreshHelper.getInstance().cancelTiming(mContext);
        return BoardHelper.getNewestBillBoardList(mContext);
    }

    // load more song boards from cache, or online if the cache is empty
    public void loadMoreSongBoard() {
        
        // Cache first. An empty cache, or a cached page that turns out empty, goes online.
        if (BoardHelper.isCachedSongBoardListEmpty()) {
            loadMoreOnlineSongBoard();
        } else {
            loadMoreCachedSongBoard();
        }
    }

    private void loadMoreCachedSongBoard() {
        // Runs on the calling thread, yet the result still goes through the handler so it is
        // completed the same way as an online result.
        ArrayList<BoardItem> boardItemList = BoardHelper
                .loadCachedSongBoard(mContext);

        if (boardItemList.size() > 0) {
            // got boards from cached list
            sendMessageByRequestType(boardItemList, LOAD_MORE_SONG_BOARD_LIST);
        } else {
            RefreshHelper.getInstance().setIsLoadingMoreSongBoard(true);
            loadMoreOnlineSongBoard();
        }
    }

    private void loadMoreOnlineSongBoard() {
        // Set so the completion saves the list to file and shows a toast when nothing came back;
        // cached loads do neither.
        mIsLoadingOnlineMoreSongBoard = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RefreshHelper.getInstance().setRefreshingState(1);
                // The request carries the paging begin index and the update time of the last
                // board.
                RequestSongBoardParam param = getRequestParamByType(LOAD_MORE_SONG_BOARD_LIST);
                ArrayList<BoardItem> boardItemList = BoardHelper.getNewestSongBoardList(mContext,
                        param);
                sendMessageByRequestType(boardItemList, LOAD_MORE_SONG_BOARD_LIST);
            }
        }).start();
    }

    // when loading completed,reset refreshing state
    private void resetRefreshState() {
        // Clears the refreshing state and the zone flag. If RefreshHelper still reports the zone
        // showing, the zone is collapsed on the head view and its state is updated after a delay.
        RefreshHelper.getInstance().setRefreshingState(0);
        RefreshHelper.getInstance().updateRefreshZone(false);
        Log.d(LOG_TAG,
                "isRefreshZoneShowing==" + RefreshHelper.getInstance().isRefreshZoneShowing());
        if (RefreshHelper.getInstance().isRefreshZoneShowing()) {
            // mHeadView is the head view the list bound last, the one RefreshHelper pads.
            RefreshHelper.getInstance().collpaseRefreshZone(mContext, mHeadView);
            RefreshHelper.getInstance().updateRefreshStateDelayed();
        }
    }

    private void loadMoreSongBoardCompleted(Message msg) {
        // This also ends the refreshing state 1 that loadMoreOnlineSongBoard set.
        resetRefreshState();
        ArrayList<BoardItem> boardItemList = (ArrayList<BoardItem>) msg.obj;
        Log.d(LOG_TAG, "loadMoreSongBoardCompleted songboard list size ==" + boardItemList.size());
        int boardItemListSize = boardItemList.size();
        if (boardItemListSize > 0) {
            // Appends the page. The next page begins at the new list size: 20 boards plus 10 new
            // ones give begin index 30.
            deleteOldSongBoard(boardItemList, boardItemListSize);
            // next begin index should update
            RefreshHelper.getInstance().setBeginIndex(mSongBoardList.size());
            Log.d(LOG_TAG, "mIsLoadingOnlineMoreSongBoard ==" + mIsLoadingOnlineMoreSongBoard);
            if (mIsLoadingOnlineMoreSongBoard) {
                BoardHelper.saveSongBoardListToFile(mContext, mSongBoardList);
            }
        } else {
            // When an online load brings no boards, the toast gives the reason: no connection,
            // networking disabled in the app (shown with the WLAN preference text), or no more
            // boards.
            if (mIsLoadingOnlineMoreSongBoard) {
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    // current net is unavailable
                    Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
                } else if (!AppConfig.getInstance().isEnableNetwork()) {
                    // current net is available,but you forbade to use net here
                    Toast.makeText(mContext,
                            MusicPreference.getConnectNetWithWlanStatus(mContext), Toast.LENGTH_SHORT).show();
                } else {
                    // current net is available
                    Toast.makeText(mContext, R.string.remind_nomore_droprefurbish, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The flags are cleared in every case. Then the list redraws, queued pictures start
        // downloading, and the refresh timer cancelled in getMoreSongBoard starts again.
        mIsLoadingOnlineMoreSongBoard = false;
        RefreshHelper.getInstance().setIsLoadingMoreSongBoard(false);
        notifyDataSetChanged();

        downloadSongBoardPic();
        RefreshHelper.getInstance().startTiming(mContext);
    }

    /**
     * Moves duplicates to the end in incoming order: the list [A,B,C] with incoming [B,D] becomes
     * [A,C,B,D]. contains and remove compare by equals.
     */
    private void deleteOldSongBoard(ArrayList<BoardItem> boardItemList,
            int boardItemListSize) {
        for (int index = 0; index < boardItemListSize; index++) {
            BoardItem boardItem = boardItemList.get(index);
            if (mSongBoardList.contains(boardItem)) {
                Log.d(LOG_TAG, "index ==" + index);
                mSongBoardList.remove(boardItem);
            }
            mSongBoardList.add(boardItem);
        }

    }

    private void loadNewBoardListCompleted(Message msg){
        ArrayList<BoardItem> boardItemList = (ArrayList<BoardItem>) msg.obj;
        Log.d(LOG_TAG, "songboard list size ==" + boardItemList.size());
        if (boardItemList.size() > 0) {
            // The first item's update time stands for the whole list. The current first item gives
            // the old time, or null when the list is empty.
            String newUpdateTime = boardItemList.get(0).getLastUpdateTime();
            String lastUpdateTime = mSongBoardList.isEmpty() ? null
                    : mSongBoardList.get(0).getLastUpdateTime();
            if (needUpdate(newUpdateTime,lastUpdateTime)) {
                mSongBoardList.clear();
                // The cached pages belong to the old list and are dropped with it.
                BoardHelper.clearCachedSongBoardList();
                // Computed after clear, so it equals the new list size: ten new boards give begin
                // index 10 for the next page.
                RefreshHelper.getInstance().setBeginIndex(
                        mSongBoardList.size() + boardItemList.size());
                mSongBoardList.addAll(boardItemList);

                BoardHelper.saveSongBoardListToFile(mContext, mSongBoardList);
            } else {
                // The same update time means the fetched list is unchanged, so the old list stays
                // and a toast is shown.
                Toast.makeText(mContext, mContext.getString(R.string.song_board_list_empty), Toast.LENGTH_SHORT)
                        .show();
            }

            notifyDataSetChanged();
        }

        // Runs even for an empty result. The refresh state is not reset in this method; when
        // BoardHelper.isShowingMusicCenter() holds, loadNewBillBoardListCompleted resets it after
        // the bill boards load.
        downloadSongBoardPic();
        if (BoardHelper.isShowingMusicCenter().get()) {
            loadLatestBillBoardList();
        }
    }

    /**
     * Returns true unless both times are non-empty and equal ignoring case: "A" against "a" gives
     * false, while a null or empty time on either side gives true.
     */
    private boolean needUpdate(String newUpdateTime, String lastUpdateTime) {
        boolean hasUpdate = true;
        if (StringUtils.isStringNotEmpty(newUpdateTime)
                && StringUtils.isStringNotEmpty(lastUpdateTime)
                && newUpdateTime.equalsIgnoreCase(lastUpdateTime)) {
            hasUpdate = false;
        }
        return hasUpdate;
    }
    
    /**
     * The bill board fetch cancels the refresh timer on the worker thread; the result returns as
     * LOAD_NEW_BILL_BOARD_LIST.
     */
    private void loadLatestBillBoardList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BoardItem> boardItemList = getNewBillBoards();
                Log.d(LOG_TAG, "loadLatestBillBoardList boardItemList ==" + boardItemList.size());
                sendMessageByRequestType(boardItemList, LOAD_NEW_BILL_BOARD_LIST);
            }
        }).start();
    }
    
    private void loadNewBillBoardListCompleted(Message msg) {
        ArrayList<BoardItem> boardItemList = (ArrayList<BoardItem>) msg.obj;
        Log.d(LOG_TAG, "boardItemList size ==" + boardItemList.size());
        // An empty result keeps the current bill boards. Otherwise they are replaced and
        // BoardHelper.setShouldShowFirstPart(false) is called.
        if (boardItemList.size() > 0) {
            mBillBoardList.clear();
            mBillBoardList.addAll(boardItemList);
            BoardHelper.setShouldShowFirstPart(false);
        }
        // after loading list, reset refreshing state
        resetRefreshState();
        notifyDataSetChanged();
        // Restarts the timer that getNewBillBoards cancelled.
        RefreshHelper.getInstance().startTiming(mContext);
    }
    
    // get param of request by the requesttype
    private RequestSongBoardParam getRequestParamByType(int requestType) {
        // Only the more-load fills in paging data; every other request type sends a default param.
        RequestSongBoardParam param = new RequestSongBoardParam();
        if (requestType == LOAD_MORE_SONG_BOARD_LIST) {
            param.setRequestBeginIndex(RefreshHelper.getInstance().getBeginIndex());
            // An empty song board list (nothing loaded or cached yet) has no last time.
            String lastUpdateTime = mSongBoardList.isEmpty() ? null
                    : mSongBoardList.get(mSongBoardList.size() - 1).getLastUpdateTime();
            Log.d(LOG_TAG,"lastupdatetime ==" + lastUpdateTime);
            // The time is URL-encoded with the gb2312 charset. If encoding throws, the unencoded
            // value is sent.
            try {
                lastUpdateTime = URLEncoder.encode(lastUpdateTime, "gb2312");
                LogUtil.d(LOG_TAG,"parsed  lastUpdateTime ==" + lastUpdateTime);
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "parse last update time exception");
                e.printStackTrace();
            }
            param.setLastUpdateTime(lastUpdateTime);
        }

        return param;
    }
    
    /**
     * Created in the constructor, so it handles messages on that thread's looper. Every completion
     * path that changes the lists runs here.
     */
    class BoardHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Log.d(LOG_TAG, "what ==" + what);
            switch (what) {
            case LOAD_NEW_SONG_BOARD_LIST:
                loadNewBoardListCompleted(msg);
                break;
            case LOAD_NEW_BILL_BOARD_LIST:
                loadNewBillBoardListCompleted(msg);
                break;
            case LOAD_MORE_SONG_BOARD_LIST:
                loadMoreSongBoardCompleted(msg);
                break;
            case LOAD_SONG_BOARD_PIC_COMPLETED:
                // Lets downloadSongBoardPic start a new thread the next time it is called.
                mIsDownloadPics = false;
                break;
            default:
            }
        }

    }

    private void sendMessageByRequestType(ArrayList<BoardItem> boardItemList,
            int requestType) {
        Message msg = mHandler.obtainMessage();
        msg.obj = boardItemList;
        msg.what = requestType;
        // A pending message of the same kind is dropped, so when two results queue up only the
        // newer one is handled.
        mHandler.removeMessages(requestType);
        mHandler.sendMessage(msg);
    }

    private void downloadAllLostPics() {
        // Drains the queue newest first, from the end, while the music center is showing and
        // networking is enabled; when either condition fails, the rest stays queued. Each item is
        // removed after its attempt, whether or not the download succeeded.
        while (mDownloadPicList.size() > 0
                && BoardHelper.isShowingMusicCenter().get()
                && AppConfig.getInstance().isEnableNetwork()) {
            BoardItem item = mDownloadPicList.get(mDownloadPicList.size() - 1);
            downloadEveryLostPic(item);
            mDownloadPicList.remove(item);
        }
        // Sent whether the loop emptied the queue or stopped early.
        mHandler.sendEmptyMessage(LOAD_SONG_BOARD_PIC_COMPLETED);
    }
    
    private void downloadEveryLostPic(BoardItem item) {
        // Without an available SD card with enough space, the item is skipped but still removed
        // from the queue by the caller.
        if (FileUtil.isSDCardAvailable() && FileUtil.isSDCardSpaceEnough()) {
            String backgroundUrl = item.getBackgroundUrl();
            String boardType = item.getBoardType();
            Log.d(LOG_TAG, "downloadEveryLostPic  boardType ==" + boardType);
            // Board type "0" selects the temporary song board path and "1" the bill board path;
            // any other type gives a null path.
            String path = getPicTempPath(item, backgroundUrl, boardType);
            boolean downloadSucceed = OnlineUtil.downloadSingleFile(
                    backgroundUrl, path);
            Log.d(LOG_TAG, "downloadSucceed ==" + downloadSucceed + "   \uff0cbackgroundUrl ==" + backgroundUrl);
            // Only a successful download is moved into place.
            if (downloadSucceed) {
                movePicAndDeleteTempPic(path, boardType);
            }
        }
    }
    
    private void movePicAndDeleteTempPic(String path, String boardType) {
        // The file keeps its name and is moved into the final directory for its board type.
        File file = new File(path);
        if ("0".equals(boardType)) {
            file.renameTo(new File(OnlineUtil.SONG_BOARD_PIC_PATH, file.getName()));
        } else if ("1".equals(boardType)) {
            file.renameTo(new File(OnlineUtil.BILL_BOARD_PIC_PATH, file.getName()));
        }
        file.delete();
        
    }
    
    private String getPicTempPath(BoardItem item, String backgroundUrl, String boardType) {
        String path = null;
        if ("0".equals(boardType)) {
            path = getTempSongBoardPicPath(item.getBoardId());
        } else if ("1".equals(boardType)) {
            path = getTempBillBoardPicPath(item.getBoardId());
        }
        return path;
    }
    
    private void enterSongListActivity(final int position) {
        // Position minus 2 gives the song board index. The bundle under "data" carries the id,
        // title, description and both cover fields.
        BoardItem item = mSongBoardList.get(position - SONG_BOARD_FIRST_POSITION);
        Intent intent = new Intent(mContext, SongListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getBoardId());
        bundle.putString("title", item.getBoardTitle());
        bundle.putString("discription", item.getBoardDiscription());
        bundle.putString("boardCoverUrl", item.getBoardCoverUrl());
        bundle.putInt("boardCoverId", item.getBoardLocalCoverBg());
        intent.putExtra("data", bundle);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the target
        // in the task instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
    
    private void enterTopListActivity(final int position) {
        // A negative bill board index means the position is not a bill board row, so nothing
        // opens.
        if((position - mSongBoardList.size() - BILL_BOARD_FIRST_POSITION) <= -1){
            return;
        }
        
        BoardItem item = mBillBoardList.get(position - mSongBoardList.size() - BILL_BOARD_FIRST_POSITION);
        Intent intent = new Intent(mContext, TopListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getBoardId());
        bundle.putString("title", item.getBoardTitle());
        intent.putExtra("data", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
    
    /**
     * Preloads the hidden title with the board at the same index in mNextBillBoardList. When the
     * index is out of range, for example because the new group is shorter, the hidden title keeps
     * its old text.
     */
    private void setBillBoardNewTitle(int position, BillBoardHolder holder) {
        int billBoardIndex = position - mSongBoardList.size() - BILL_BOARD_FIRST_POSITION;
        Log.d(LOG_TAG, "mSongBoardList.size() ==" + mSongBoardList.size());
        Log.d(LOG_TAG, "position ==" + position);
        Log.d(LOG_TAG, "billBoardIndex ==" + billBoardIndex);
        Log.d(LOG_TAG, "mNextBillBoardList size ==" + mNextBillBoardList.size());
        if (billBoardIndex >= 0 && billBoardIndex < mNextBillBoardList.size()) {
            BoardItem item = mNextBillBoardList.get(billBoardIndex);
            if (item != null) {
                Log.d(LOG_TAG, "setBillBoardNewTitle ==" + item.getBoardTitle());
                holder.mInView.setText(item.getBoardTitle());
            }
        }
    }
    
    /**
     * The new title is shown 350 ms after the old one started leaving, through a Handler on the
     * calling thread.
     */
    private void displayNewTitle(final int position, final BillBoardHolder holder) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showNewTitleWithAnimation(holder);
            }

        }, 350);
    }
    
    /**
     * Answers the traffic dialog for a board row. The positive button calls
     * setConnectNetOnlyWlan(false) and then opens the activity that category selects; any other
     * button does nothing.
     */
    class SongBoardClickListener implements DialogInterface.OnClickListener {
        private int position;
        private int category;

        protected SongBoardClickListener(final int position, final int category) {
            this.position = position;
            this.category = category;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    MusicPreference.setConnectNetOnlyWlan(mContext, false);
                    if (category == SONGLIST_FLAG) {
                        enterSongListActivity(position);
                    } else if (category == TOPLIST_FLAG) {
                        enterTopListActivity(position);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    //do nothing
                    break;
            }
        }
    }
    
    /**
     * Same positive-button handling, used for the more row.
     */
    class MoreSongsClickListener implements DialogInterface.OnClickListener {
        private MoreViewHolder holder;

        protected MoreSongsClickListener(final MoreViewHolder holder) {
            this.holder = holder;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    MusicPreference.setConnectNetOnlyWlan(mContext, false);
                    getMoreSongBoard(holder);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    //do nothing
                    break;
            }
        }
    }

    /**
     * Maps the rotation's interpolated time to a step from 0 to 10 and reacts on each frame.
     */
    private class RotateAnimationListener implements InterpolatedTimeListener {
        private int position;
        private BillBoardHolder holder;
        /**
         * Step of the previous frame, so the midpoint swap fires once, on the change from 4 to 5.
         */
        private int lastProgress;

        private RotateAnimationListener(final int position,
                final BillBoardHolder holder) {
            this.position = position;
            this.holder = holder;
        }
        
        @Override
        public void interpolatedTime(float interpolatedTime) {
            invalidateBoardIcon(interpolatedTime);
        }

        private void invalidateBoardIcon(float interpolatedTime) {
            // Example: time 0.47 gives step 4 and alpha |4-5|*0.2 = 0.2, and time 0.52 gives step
            // 5, which swaps the icon because the previous step was 4. At step 5 and above without
            // a swap, the alpha is left alone.
            int animationProgress = (int) (10 * interpolatedTime);
            if (isAllowchangeIcon(animationProgress)) {
                changeBoardIcon();
            } else if (animationProgress < 5) {
                setFirstIconAlpha(animationProgress);
            }
            lastProgress = animationProgress;

            // Step 0 disables the row's click until ChangeTitleAnimationListener enables it again.
            if (animationProgress == 0) {
                holder.mBoardItemLayout.setEnabled(false);
            }
        }

        private void setFirstIconAlpha(int animationProgress) {
            // The alpha goes 1.0, 0.8, 0.6, 0.4 and 0.2 for steps 0 to 4.
            float alpha = Math.abs(animationProgress - 5) * 0.2f;
            holder.mBillBoardIcon.setAlpha(alpha);
        }

        private void changeBoardIcon() {
            setNewBoardIcon();
            startSecondIconAnimation();
        }

        /**
         * The new icon comes from mNextBillBoardList at the row's index and goes through the same
         * cache-or-queue logic as a normal bind.
         */
        private void setNewBoardIcon() {
            Log.d(LOG_TAG, "setNewBoardIcon ==" + position);
            int billBoardIndex = position - mSongBoardList.size()
                    - BILL_BOARD_FIRST_POSITION;
            if (billBoardIndex >= 0 && billBoardIndex < mNextBillBoardList.size()) {
                BoardItem item = mNextBillBoardList.get(billBoardIndex);
                if (item != null) {
                    showOrDownloadBillBoardPic(holder, item);
                }
            }
            
        }

        private void startSecondIconAnimation() {
            // Starts the alpha animation that BillBoardAnimationUtils builds for the second half
            // of the rotation.
            ObjectAnimator alphaAnim = BillBoardAnimationUtils
                    .getLastPartAlphaAnimation(holder);
            alphaAnim.start();
        }

        // the icon is swapped when the rotation passes its midpoint
        private boolean isAllowchangeIcon(int animationProgress) {
            // Needs consecutive frames at steps 4 and 5; a jump from below 4 straight to 5 or
            // later swaps nothing.
            return animationProgress == 5 && lastProgress == 4;
        }

    }

    /**
     * Handles the end of one row's new-title slide-in and keeps the adapter-wide animation count.
     */
    private class ChangeTitleAnimationListener implements
            AnimatorListener {
        private BillBoardHolder holder;

        private ChangeTitleAnimationListener(final BillBoardHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Log.d(LOG_TAG, "onAnimationCancel");
            // The cancel path swaps the views and enables the row like the end path, but it leaves
            // the counters and the holder's running flag unchanged.
            holder.mOutView.setY(0.0f - mBillBoardItemHeight);
            exchangeInViewAndOutView();
            holder.mBoardItemLayout.setEnabled(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clears this row's guard, so a later switch can animate it again.
            holder.mIsAnimationRunning = false;
            holder.mOutView.setY(0.0f - mBillBoardItemHeight);
            exchangeInViewAndOutView();
            holder.mBoardItemLayout.setEnabled(true);
            mAnimationEndNumbers = mAnimationEndNumbers + 1;

            // The adapter-wide flags are cleared only after every title animation started, on
            // however many rows, has ended.
            if (mAnimationEndNumbers == mAnimationStartNumbers) {
                mAnimationEndNumbers = 0;
                mAnimationStartNumbers = 0;
                mIsAnimationRunning = false;
                mIsChangingBillBoardList = false;
            }
            Log.d(LOG_TAG, "onAnimationEnd  mOutView ==" + holder.mOutView.getText());
            Log.d(LOG_TAG, "onAnimationEnd  mInView ==" + holder.mInView.getText());
            Log.d(LOG_TAG, "onAnimationEnd  mOutView gety==" + holder.mOutView.getY());
            Log.d(LOG_TAG, "onAnimationEnd  mInView gety ==" + holder.mInView.getY());
        }

        /**
         * After the swap, the shown title sits at y 0 with full alpha, and the other is
         * transparent one row height above, ready for the next switch.
         */
        private void exchangeInViewAndOutView() {
            TextView view = holder.mOutView;
            holder.mOutView = holder.mInView;
            holder.mInView = view;
            holder.mInView.setAlpha(0.0f);
            holder.mInView.setY(0.0f - mBillBoardItemHeight);
            holder.mOutView.setY(0.0f);
            holder.mOutView.setAlpha(1.0f);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }
}
