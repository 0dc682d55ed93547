/*
 * Renders a home-page card with up to two locally stored songs, switching between a scanning
 * indicator, a lazily inflated empty-state area and a list of song rows. After inflation it looks
 * up its child views and wires click listeners, but shows content only once LocalMusicPresenter
 * pushes a list through onDisplayedMusicRefreshed, which stores it in mTrackInfoItemList and calls
 * updateUI. The row and menu listeners share that list and find their song by the 0 or 1 tag set
 * on each row. A delete from the row menu asks the presenter to reload the list. The current song
 * in PlayQueue and the playback service's state decide which row is highlighted and animated.
 */
package com.obtatec.music.facade;

import amigo.app.AmigoActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.MusicUtils;
import com.android.music.NativeSongActivity;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.MusicCenterActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.provider.MediaScannerService;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LocalMusicOperater;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Implements LocalMusicUI so the presenter can push lists into it; the card must come from a
 * layout file, since its setup runs in onFinishInflate.
 */
public class LocalMusicCardRelativeLayout extends RelativeLayout implements LocalMusicUI{

    private static final String LOG_TAG = "LocalMusicCardView";
    
    private LinearLayout mLocalMusicSongsArea;
    /**
     * Null until the first updateUI call inflates it from a ViewStub.
     */
    private View mNoDataArea;
    private View mScanningView;
    private LinearLayout mMorePage;
    /**
     * Number of rows shown (0, 1 or 2), not the list size; set by updateUI and reported as the
     * value of the more-click event.
     */
    private int mSongCount;
    /**
     * Latest list from the presenter; null until the first non-null refresh, and kept unchanged
     * when a refresh passes null.
     */
    private List<TrackInfoItem> mTrackInfoItemList;
    
    /**
     * Both rows are includes of the same layout, so their children share ids and must be looked up
     * inside each row view.
     */
    private View mSongView1;
    private View mSongView2;
    
    private ImageView mSongIcon1;
    private TextView mSongName1;
    private TextView mSingerName1;
    /**
     * Its background is an AnimationDrawable that setPlayerAnimation starts or stops.
     */
    private ImageView mFirstPlayNote;
    private View mCover1;
    
    private ImageView mSongIcon2;
    private TextView mSongName2;
    private TextView mSingerName2;
    private ImageView mSecondPlayNote;
    private View mCover2;
    private View mLine;
    private ImageLoader mImageLoader;
    
    public LocalMusicCardRelativeLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public LocalMusicCardRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public LocalMusicCardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalMusicCardRelativeLayout(Context context) {
        super(context);
    }
    
    
    /**
     * Child views exist only after inflation, so the loader is fetched and views are bound here
     * rather than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageLoader = ImageLoader.getInstance();
        initView();
    }



    /**
     * Runs once per inflation and caches every view that updateUI and the listeners touch.
     */
    private void initView() {
        SkinMgr.getInstance().setHomePageCardTitleBgColor(this, R.id.localmusic_card_title);
        ImageView titleIcon = (ImageView) findViewById(R.id.title_icon);
        titleIcon.setBackground(getResources().getDrawable(R.drawable.home_downloaded_music_title_bg));
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.download_music));
        //more jump page
        mMorePage = (LinearLayout) findViewById(R.id.gotoiv_ll);
        // Visible by default; updateUI hides it for an empty list and shows it again when songs
        // arrive.
        mMorePage.setVisibility(View.VISIBLE);
        mMorePage.setOnClickListener(gotoClickListener);
        
        //all songs
        mLocalMusicSongsArea = (LinearLayout) findViewById(R.id.localmusic_card_songs);
        
        //scanning view
        mScanningView = findViewById(R.id.ll_scanning);
        
        SkinMgr.getInstance().setHomePageCardBottomBackground(mLocalMusicSongsArea);
        mLine = findViewById(R.id.line);
        //first song
        mSongView1 = findViewById(R.id.local_music_card_song1);
        mSongIcon1 = (ImageView) mSongView1.findViewById(R.id.localmusic_card_song_icon);
        mSongName1 = (TextView) mSongView1.findViewById(R.id.homepage_card_song_name);
        mSingerName1 = (TextView) mSongView1.findViewById(R.id.homepage_card_singer_name);
        mFirstPlayNote = (ImageView)mSongView1.findViewById (R.id.iv_first_music_note);
        ImageView mSongMenu1 = (ImageView) mSongView1.findViewById(R.id.localmusic_card_song_menu);
        mCover1 = mSongView1.findViewById(R.id.cover);
        // The tag is the row's index into mTrackInfoItemList, read back by both listeners, so the
        // first row must stay 0 and the second 1.
        mSongMenu1.setTag(0);
        mSongMenu1.setOnClickListener(songMenuClickListener);
        mSongView1.setTag(0);
        mSongView1.setOnClickListener(songItemClickListener);
        
        //second song
        mSongView2 = findViewById(R.id.local_music_card_song2);
        mSongIcon2 = (ImageView) mSongView2.findViewById(R.id.localmusic_card_song_icon);
        mSongName2 = (TextView) mSongView2.findViewById(R.id.homepage_card_song_name);
        mSingerName2 = (TextView) mSongView2.findViewById(R.id.homepage_card_singer_name);
        // The second row uses the same id as the first because both rows come from one layout.
        mSecondPlayNote = (ImageView)mSongView2.findViewById (R.id.iv_first_music_note);
        ImageView mSongMenu2 = (ImageView) mSongView2.findViewById(R.id.localmusic_card_song_menu);
        mCover2 = mSongView2.findViewById(R.id.cover);
        mSongMenu2.setTag(1);
        mSongMenu2.setOnClickListener(songMenuClickListener);
        mSongView2.setTag(1);
        mSongView2.setOnClickListener(songItemClickListener);
        
    }

    /**
     * Opens the local songs activity; the statistics event is sent only when a non-empty list has
     * been loaded, with mSongCount as its value.
     */
    private OnClickListener gotoClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, NativeSongActivity.class);
            mContext.startActivity(intent);
            //有量本地音乐点击事件
            if (mTrackInfoItemList != null && mTrackInfoItemList.size() > 0) {
                YouJuUtils.reportLocalMusicCardMoreClick(mContext,
                        "520\u9996\u9875\u70b9\u51fb\u4e8b\u4ef6",
                        "\u70b9\u51fb\u672c\u5730\u5361\u7247\u66f4\u591a", "\u672c\u5730\u6b4c\u66f2\u6570",
                        mSongCount + "");//点击本地卡片更多的歌曲数 
            } 
        }
    };

    /**
     * Opens the operations menu for the tapped row's song; the cast requires the card to be hosted
     * in an AmigoActivity, and the list must hold an item at the tag index.
     */
    private OnClickListener songMenuClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(v.getTag() instanceof Integer) {
                int position = (Integer)v.getTag();
                TrackInfoItem song = mTrackInfoItemList.get(position);
                new LocalMusicOperater().operate((AmigoActivity)mContext, song, deleteSuccessListener, null,"");
            }
        }
    };

    /**
     * Runs after the menu deletes a song and does nothing once the card is detached. If the
     * deleted song was the current one and the service reports playing, the reload also asks for
     * playback to restart at the deleted song's old index; otherwise the list is only reloaded.
     */
    private LocalMusicOperater.DeleteSuccessListener deleteSuccessListener = new LocalMusicOperater.DeleteSuccessListener() {        
        @SuppressLint("NewApi")
        @Override
        public void deleteSuccess(TrackInfoItem song) {
            if (isAttachedToWindow()) {
                // Index in the list shown before the reload; the presenter uses it as the start
                // position in the reloaded list. For example, deleting the playing song at row 0
                // starts playback at whatever is first after the reload.
                int index = mTrackInfoItemList.indexOf(song);
                try {
                    if (song.getSongId() == PlayQueue.getInstance().getCurSongId()) {
                        if (MusicUtils.getIMediaPlaybackService() != null
                                && MusicUtils.getIMediaPlaybackService().isPlaying()) {
                            LocalMusicPresenter.getInstance().requestHomePageDisplayedMusicList(true, index);
                            // Returning skips the plain reload below, so only one load is queued.
                            return;
                        }
                    }
                    LocalMusicPresenter.getInstance().requestHomePageDisplayedMusicList(false, -1);
                } catch (RemoteException e) {
                    LogUtil.i(LOG_TAG, "deleteSuccessListener:e:"+e);
                }
            }
        }
    };

    /**
     * Attached to the empty-state button; opens the music center and reports the click.
     */
    private OnClickListener jumpHotSongsClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MusicCenterActivity.class);
            mContext.startActivity(intent);
            YouJuUtils.reportHotMusicBtnClick(mContext, "520\u9996\u9875\u70b9\u51fb\u4e8b\u4ef6",
                    "\u70b9\u51fb\u542c\u542c\u70ed\u95e8\u6b4c\u66f2");
        }
    };

    /**
     * Asks the presenter to play the whole list from the tapped row; the presenter ignores a null
     * or empty list, and the statistics event is sent only when the list is non-empty.
     */
    private OnClickListener songItemClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View view) {
            if(view.getTag() instanceof Integer) {
                int position = (Integer)view.getTag();
                LocalMusicPresenter.getInstance().playMusicBaseOnPosion(mTrackInfoItemList, position);
                if (mTrackInfoItemList != null && mTrackInfoItemList.size() > 0) {
                    TrackInfoItem item = mTrackInfoItemList.get(position);
                    YouJuUtils.reportLocalMusicCardPlayClick(mContext, "520\u9996\u9875\u70b9\u51fb\u4e8b\u4ef6",
                            "\u70b9\u51fb\u672c\u5730\u5361\u7247\u6b4c\u66f2\u64ad\u653e",
                            "\u672c\u5730\u5361\u7247\u6b4c\u66f2ID",item.getSongId()+"",
                            "\u672c\u5730\u5361\u7247\u6b4c\u66f2\u540d",item.getTitle(),
                            "\u672c\u5730\u5361\u7247\u6b4c\u624b\u540d",item.getArtist()); 
                }
                
            }
        }
    };

    /**
     * Chooses one of three states: scanning wins over any data; otherwise a null or empty list
     * shows the empty-state area; otherwise rows are filled from the first items. A list of 5
     * songs sets mSongCount to 2 and fills rows from items 0 and 1 only.
     */
    private void updateUI() {
        
        if (mNoDataArea == null) {// 此时才显示暂无音乐文件的布局，提高启动速度。
            // A ViewStub replaces itself with its layout and can be inflated only once, so the
            // null check keeps this to the first call.
            ViewStub viewStub = (ViewStub) findViewById(R.id.home_page_localmusic_content_null);
            mNoDataArea = viewStub.inflate();
        }
        // The more link keeps whatever visibility it last had while scanning.
        if (MediaScannerService.isScanning()) { //正在扫描
            mScanningView.setVisibility(View.VISIBLE);
            mNoDataArea.setVisibility(View.GONE);
            mLocalMusicSongsArea.setVisibility(View.GONE);
        } else {//非正在扫描
            if (mTrackInfoItemList == null || mTrackInfoItemList.size() == 0) { //没有数据
                mSongCount = 0;
                mMorePage.setVisibility(View.GONE);
                mScanningView.setVisibility(View.GONE);
                mLocalMusicSongsArea.setVisibility(View.GONE);
                mNoDataArea.setVisibility(View.VISIBLE);
                // The button is re-bound and re-skinned on every empty refresh, so a skin change
                // takes effect on the next refresh.
                View jumpHotSongsBtn = mNoDataArea.findViewById(R.id.action_tv);
                jumpHotSongsBtn.setVisibility(View.VISIBLE);
                jumpHotSongsBtn.setOnClickListener(jumpHotSongsClickListener);
                SkinMgr.getInstance().setHomePageCardBottomBackground(mNoDataArea);
                if (jumpHotSongsBtn.getBackground() instanceof GradientDrawable) {
                    SkinMgr.getInstance().setTagGradientBgColor((GradientDrawable)jumpHotSongsBtn.getBackground());
                }
            } else {//有数据
                mScanningView.setVisibility(View.GONE);
                if (mNoDataArea != null) {
                    mNoDataArea.setVisibility(View.GONE);
                }
                mMorePage.setVisibility(View.VISIBLE);
                mLocalMusicSongsArea.setVisibility(View.VISIBLE);
                // With a single song, the second row and the divider are hidden so no stale second
                // song stays visible.
                if(mTrackInfoItemList.size() == 1) {
                    mSongCount = 1;
                    mSongView2.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    //配置封面图片
                    setSongIcon(0, mSongIcon1);
                    mSongName1.setText(mTrackInfoItemList.get(0).getTitle());
                    mSingerName1.setText(getDisplaySingerName(mTrackInfoItemList.get(0).getArtist()));
                    setPlayerAnimation(mFirstPlayNote,mSongName1,mSingerName1,mCover1,0);
                } else if(mTrackInfoItemList.size() > 1) {
                    mSongCount = 2;
                    mSongView2.setVisibility(View.VISIBLE);
                    mLine.setVisibility(View.VISIBLE);
                  //配置封面图片
                    setSongIcon(0, mSongIcon1);                  
                    mSongName1.setText(mTrackInfoItemList.get(0).getTitle());
                    mSingerName1.setText(getDisplaySingerName(mTrackInfoItemList.get(0).getArtist()));
                    setPlayerAnimation(mFirstPlayNote,mSongName1,mSingerName1,mCover1,0);
                  //配置封面图片    
                    setSongIcon(1, mSongIcon2);                  
                    mSongName2.setText(mTrackInfoItemList.get(1).getTitle());
                    mSingerName2.setText(getDisplaySingerName(mTrackInfoItemList.get(1).getArtist()));
                    setPlayerAnimation(mSecondPlayNote,mSongName2,mSingerName2,mCover2,1);
                }
            }
        }
    }
    
    private void setSongIcon(int index, ImageView songIcon) {
        DisplayImageOptions options = getImageLoaderOptions();
        if ("Kids Adventures".equals(mTrackInfoItemList.get(index).getTitle())) {
            mImageLoader.displayImage("drawable://2130837930", songIcon, options);
        } else if ("Easy Floating Guitar Feel".equals(mTrackInfoItemList.get(index).getTitle())) {
            mImageLoader.displayImage("drawable://2130837707", songIcon, options);
        } else {
            // A null or empty path falls back to the placeholder set in getImageLoaderOptions.
            mImageLoader.displayImage(mTrackInfoItemList.get(index).getSmallPicPath(), songIcon, options);
        }
    }
    
    /**
     * Null, empty and the exact string "unknown" become the localized unknown-artist text; the
     * check is case-sensitive, so any other value is shown as is.
     */
    private String getDisplaySingerName(String singerName) {
        if(singerName == null || "".equals(singerName) || "unknown".equals(singerName)) {
            singerName = this.mContext.getResources().getString(R.string.unknown_artist_name);
        }
        return singerName;
    }
    
    /**
     * Built anew on each call; with both caches off, every bind loads the picture again. Corners
     * are rounded by the dimension radius, and the same placeholder covers empty and failed loads.
     */
    private DisplayImageOptions getImageLoaderOptions() {
        int defaultIconRid = R.drawable.home_page_round_rect_pic;
        int radius = getResources().getDimensionPixelSize(R.dimen.home_page_round_rectangle_pic_bg_radius);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultIconRid)             
                .showImageOnFail(defaultIconRid)                 
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
        return options;
    }

    /**
     * Highlights a row whose song id equals the queue's current id: playing colors, cover overlay
     * and note animation, which runs only while the service is playing. Other rows get default
     * colors with the overlay and note hidden. Negative ids never match. When the playback service
     * is unavailable nothing is changed, so a row keeps its previous style.
     */
    private void setPlayerAnimation(ImageView iv_play_note, TextView songName, TextView singerName, View coverView, int index) {
        if (MusicUtils.getIMediaPlaybackService() != null) {
           
            long songId = mTrackInfoItemList.get(index).getSongId();
           
            try {
                if (songId >= 0 && songId == PlayQueue.getInstance().getCurSongId() ) {
                    int songColor = getResources().getColor(R.color.song_playing_color);
                    int singerColor = getResources().getColor(R.color.singer_playing_color);
                    songName.setTextColor(songColor);
                    singerName.setTextColor(singerColor);
                    coverView.setVisibility(View.VISIBLE);
                    // The cast requires the note's background to be an AnimationDrawable;
                    // otherwise the catch below takes over after the colors are set.
                    AnimationDrawable animationDrawable = (AnimationDrawable)iv_play_note.getBackground();
                    iv_play_note.setVisibility(View.VISIBLE);
                    if (MusicUtils.getIMediaPlaybackService().isPlaying()) {
                        animationDrawable.start();
                    } else {
                        animationDrawable.stop();
                    }
                } else {
                    int songColor = getResources().getColor(R.color.home_page_content_font_color_firstly);
                    int singerColor = getResources().getColor(R.color.home_page_content_font_color_senondly);
                    songName.setTextColor(songColor);
                    singerName.setTextColor(singerColor);
                    iv_play_note.setVisibility(GONE);
                    coverView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
            
           
        }
    }


    /**
     * A null list keeps the current data, which lets the presenter force a redraw of the playing
     * highlight without reloading.
     */
    @Override
    public void onDisplayedMusicRefreshed(List<TrackInfoItem> list) {
        if (list != null) {
            mTrackInfoItemList = list;
        }
        updateUI();
    }
}
