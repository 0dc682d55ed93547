/*
 * Binds one operation card to the daily recommendation layout: a title, picture, label, up to
 * three numbered song rows and the arrival time. Views are looked up once in onFinishInflate, so
 * initCardData and updateTime must run after inflation. Tapping the card opens either a song list
 * or a chart screen, and the play button starts playback with an animation. Both actions are
 * queued through NetworkGuard and run from a Runnable. setPlayControlEvent and setBoardItem supply
 * the state that the play action passes on at the end.
 */
package com.obtatec.music.facade;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.BoardItem;
import com.android.music.GnMusicApp;
import com.android.music.PlayControlEvent;
import com.android.music.R;
import com.android.music.TopListActivity;
import com.android.music.bean.OperationCards;
import com.android.music.bean.OperationCards.OperationCard;
import com.android.music.bean.SongList;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.PlayAnimationutil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.android.music.view.MusicStyleChangeRelativeLayout;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.alert.OnPlayMusicNoWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DailyRecommendCardRelativeLayout extends MusicStyleChangeRelativeLayout implements OperationDailyRecommendCardUI {
    private static final String TAG = "OperationDailyRecommendCardRelativeLayout";
    private DailyRecommendCardRelativeLayout mCardView;
    private TextView mTitle;
    private ImageView mImage;
    private TextView mTag;
    private ImageButton mPlayBtn;
    private BoardItem mItem;
    private PlayControlEvent mEvent = null;
    /**
     * Context kept from the constructor; both click listeners use it to start activities and
     * report clicks.
     */
    private Context mContext;
    private TextView mUpdateTime;

    /**
     * Separator placed before the singer name in each song row.
     */
    private static final String CONNECTION_SIGNAL = "—";

    /**
     * Must match the length of the nameIds and singerIds arrays in initCardSongInfos, which index
     * rows 0 to 2.
     */
    private static final int MAX_SONG_ROW_COUNT = 3;

    public DailyRecommendCardRelativeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public DailyRecommendCardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DailyRecommendCardRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DailyRecommendCardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * The title icon background is fixed here and does not change per card; the tag is tinted only
     * when its background is a GradientDrawable.
     */
    private void initView () {
        SkinMgr.getInstance().setHomePageCardTitleBgColor(this, R.id.daily_recommend_card_title);
        mCardView = (DailyRecommendCardRelativeLayout) findViewById(R.id.daily_recommend_card_view);
        findViewById(R.id.title_icon).setBackground(getResources().getDrawable(R.drawable.home_card_board_recommend_title_bg));
        mTitle = (TextView) findViewById(R.id.title);
        mImage = (ImageView) findViewById(R.id.daily_recommend_card_pic);
        View contentArea = findViewById(R.id.daily_recommend_card_content);
        SkinMgr.getInstance().setHomePageCardBottomBackground(contentArea);
        mPlayBtn = (ImageButton) findViewById(R.id.daily_recommend_card_play);
        mTag = (TextView) findViewById(R.id.card_bottom_tag);
        if (mTag.getBackground() instanceof GradientDrawable) {
            SkinMgr.getInstance().setTagGradientBgColor((GradientDrawable)mTag.getBackground());
        }
        mUpdateTime = (TextView) findViewById(R.id.card_bottom_update_time);
    }

    /**
     * Optional; when it is null, the play action still runs but skips the control callback.
     */
    public void setPlayControlEvent(PlayControlEvent event) {
        mEvent = event;
    }

    public void setBoardDetailInfo(List<TrackInfoItem> trackItem) {

    }

    /**
     * Stored and passed unchanged to mEvent.control after a play tap.
     */
    public void setBoardItem(BoardItem itme) {
        mItem = itme;
    }

    @Override
    public void onDataChanged(OperationCards cards) {

    }

    /**
     * 初始化卡片布局和数据
     */
    public void initCardData(final OperationCard card) {

        if (card != null) {
            //标题
            mTitle.setText(card.getTitle());
            //歌曲信息
            initCardSongInfos(card);
            // A null or empty label hides the tag instead of showing an empty badge.
            if (TextUtils.isEmpty(card.getLabel())) {
                mTag.setVisibility(View.GONE);
            } else {
                mTag.setVisibility(View.VISIBLE);
                mTag.setText(card.getLabel());
            }

            ImageLoader.getInstance().displayImage(card.getPicUrl(), mImage, ImageLoaderOptions.getInstance().getOnlineImageLoaderOptions());
            // Each bind installs fresh listeners that hold this card, replacing the listeners from
            // any earlier card.
            mCardView.setOnClickListener(new OnJumpClickListener(card));
            mPlayBtn.setOnClickListener(new OnPlayOnclickListener(card));
            //更新到达时间
            mUpdateTime.setText(CardArrivalTime.computeArrivalTime(card.getReceiveTime()));
        }
    }

    /**
     * 初始化歌曲名字和歌手信息
     */
    private void initCardSongInfos(OperationCard card) {
        //歌曲名字ID
        int[] nameIds = {R.id.daily_recommend_card_song1_no, R.id.daily_recommend_card_song2_no, R.id.daily_recommend_card_song3_no};
        //歌手名字ID
        int[] singerIds = {
                R.id.daily_recommend_card_song1, R.id.daily_recommend_card_song2,
                R.id.daily_recommend_card_song3
        };
        // Capping at MAX_SONG_ROW_COUNT keeps the index within nameIds and singerIds; with fewer
        // songs, the remaining rows are cleared.
        int count = Math.min(card.getDisplaySongs().size(), MAX_SONG_ROW_COUNT);
        // Clears the rows from count upward; for example, two songs give count 2, so only the
        // third row's name and singer are blanked.
        for (int i = count; i < MAX_SONG_ROW_COUNT; i++) {
            ((TextView) findViewById(nameIds[i])).setText("");
            ((TextView) findViewById(singerIds[i])).setText("");
        }
        for (int i = 0; i < count; i++) {
            TextView name = (TextView) findViewById(nameIds[i]);
            TextView singerName = (TextView) findViewById(singerIds[i]);
            // Rows are numbered from 1, so index 0 shows "1." before the song name.
            name.setText((i + 1) + "." + card.getDisplaySongs().get(i).getSongName());
            String text = card.getDisplaySongs().get(i).getSingerName();
            // A null or empty singer name clears that row's singer view, without the dash.
            if (text != null && !"".equals(text)) {
                singerName.setText(CONNECTION_SIGNAL + text);
            } else {
                singerName.setText("");
            }
        }
    }

    private class OnJumpClickListener implements OnClickListener {

        OperationCard mCard;

        public OnJumpClickListener(OperationCard card) {
            mCard = card;
        }

        @Override
        public void onClick(View v) {
            // Navigation and reporting happen inside the Runnable handed to NetworkGuard, not
            // directly in onClick, so they depend on when and whether the guard runs it.
            NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // For type 1, the empty intent is replaced by one built from a SongList, whose
                    // id is the card id converted to a long by StringUtil.
                    if (mCard.getCardType() == 1) {
                        //心情类型进歌单
                        SongList songList = new SongList(StringUtil.transeStringToLong(mCard.getCardId()),
                                mCard.getTitle(), mCard.getPicUrl(), null, mCard.getMoodSign(), mCard.getSongListDataFrom());
                        intent = JumpItentUtil.getJumpToSongListActivityIntent(mContext, false, songList);
                    } else {
                        //其它是去榜单
                        Bundle b = new Bundle();
                        // Every other type opens TopListActivity with a Bundle under the data
                        // extra that holds the card id, title and song-list source.
                        b.putString("id", mCard.getCardId());
                        b.putString("title", mCard.getTitle());
                        b.putInt("songListFrom", mCard.getSongListDataFrom());
                        intent.putExtra("data", b);
                        intent.setClass(mContext, TopListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    mContext.startActivity(intent);
                    // Reporting comes after startActivity and uses the same labels as the
                    // broadcast card's listener, with the database id appended and the type passed
                    // as a string.
                    YouJuUtils.reportOperationCardClick(
                            mContext,
                            "520\u9996\u9875\u70b9\u51fb\u4e8b\u4ef6",
                            "\u70b9\u51fb\u8fd0\u8425\u5361\u7247",
                            "\u8fd0\u8425\u5361\u7247\u7c7b\u578b" + mCard.getDataBaseId(),
                            mCard.getCardType() + "",
                            "\u8fd0\u8425\u5361\u7247ID", mCard.getCardId());
                }
            }));
        }
    }

    private class OnPlayOnclickListener implements OnClickListener {

        OperationCard mCard;

        public OnPlayOnclickListener(OperationCard card) {
            mCard = card;
        }

        public void onClick(final View v) {
            NetworkGuard.getInstance().enqueueNetworkAction(new OnPlayMusicNoWlanCallback(new Runnable() {
                @Override
                public void run() {
                    // The button's window position is read when the Runnable runs, and it becomes
                    // the start point of the play animation shown on the top activity.
                    int[] start_location = new int[2];
                    v.getLocationInWindow(start_location);
                    // The card goes to OperationCardPresenter before the animation starts and
                    // before the optional control callback with mItem.
                    OperationCardPresenter.getInstance().getSongListForPlay(mCard);
                    PlayAnimationutil.doAnim(start_location, GnMusicApp.getInstance().getTopActivity());
                    if (mEvent != null) {
                        mEvent.control(mItem);
                    }
                }
            }));
        }
    }

    /**
     * Refreshes only the arrival-time text and leaves the songs, picture and listeners as they
     * were bound.
     */
    public void updateTime(OperationCard card) {
        mUpdateTime.setText(CardArrivalTime.computeArrivalTime(card.getReceiveTime()));
    }
}
