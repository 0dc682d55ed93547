/*
 * Shows one recommendation entry in a list and handles taps on it. The entry includes the
 * recommender's avatar and name, the comment, the song and artist, the time, and the listen and
 * like counts. refreshUI binds a bean, and showListInfo draws it, partly from data held by the
 * owning RecommendBoardAdapter, so mAdapter must be set before a bean is bound. Liking, deleting,
 * reporting a listen and building the play list all run off the main thread and report back as
 * messages to mHandler, which updates the views on the main looper. A like is drawn on screen at
 * once and undone by the handler when the server does not accept it.
 */
package com.android.music.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.activity.UserInfoActivity;
import com.android.music.bean.SongList;
import com.android.music.identifysong.ClickUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Loginer;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.PlayAnimationutil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.android.music.utils.ToastUtils;
import com.android.music.view.MusicStyleChangeRelativeLayout;
import com.obtatec.music.alert.OnPlayMusicNoWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row view inflated from XML; initView wires its children once inflation finishes, and each later
 * refreshUI call rebinds it to another RecommendItemBean.
 */
@SuppressLint("ShowToast")
public class RecommendListItemLayout extends RelativeLayout{

    /**
     * Owning adapter, read for the source screen, the picture-path map, the full item list and the
     * play list; it is used without a null check in showListInfo and playAllSong.
     */
    RecommendBoardAdapter mAdapter;
    private static final String LOG_TAG="RecommendListItemLayout";
    private Context mContext;
    private ImageView mUserPic;
    private ImageView mSongPic;
    private ImageView mLikePic;
    private TextView mUserName;
    private TextView mSongName;
    private TextView mArtistName;

    /**
     * Holds the recommendation text, formatted through StringUtil before display.
     */
    private TextView mComment;//推荐内容;
    private TextView mTime;
    private TextView mlisten;
    private TextView mlike;
    private ImageView mPlayLayout;
    /**
     * Delete control, made visible only on the current user's own recommendation list.
     */
    private TextView delete;
    /**
     * Maps a song's target id, as a string, to the cover URL that the PIC_DOWNLOAD_COMPLETED case
     * displayed.
     */
    private HashMap<String,String> mHashMap = new HashMap<String,String>();
    /**
     * Bean currently bound to this row; null until refreshUI is first called.
     */
    private RecommendItemBean mRecommendItemBean;
 
    /**
     * Message codes for mHandler's switch; each worker thread picks one of them to tell the main
     * thread what finished.
     */
    private static final int GET_SONGLIST_COMPLETED = 2;
    private static final int SONG_DELETE = 4;
    public static final int PIC_DOWNLOAD_COMPLETED = 0;
    private static final int PRAISE_COMPLETED = 1;
    private static final int MSG_RCOMMEND_UPGRADE = 5;
    private static final int MSG_PRAISE_FAILED = 6;
    

    /**
     * Bound to the main looper, so worker threads can touch views only by posting here. Each case
     * reads msg.obj as the type its sender stored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            // Any failure inside a case, such as a praise count that is not a number, is caught
            // and logged rather than thrown on the main looper.
            try {
                switch(msg.what){

                	case SONG_DELETE:
                        // obj is the deleted recommendation's id, which the adapter uses to drop
                        // that row.
                        int id= (Integer) msg.obj;
                        mAdapter.delCurrentItem(id);
                        Toast.makeText(GnMusicApp.getInstance(), R.string.deleted, Toast.LENGTH_LONG).show();
                        break;
                    case PIC_DOWNLOAD_COMPLETED:
                        ImageLoader.getInstance().displayImage((String)msg.obj, mSongPic, ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptionsForSong());
                        Log.d("dev", "mRecommendItemBean.getTargetId() = 55 = " +mRecommendItemBean.getTargetId());
                        // Caches the cover URL under the song's target id as a string, e.g. target
                        // 42 stores key "42".
                        mHashMap.put(String.valueOf(mRecommendItemBean.getTargetId()), (String)msg.obj);

                        break;
                    case PRAISE_COMPLETED:
                        // The server accepted the like, so the bean now records it. isPraise
                        // becomes "1" or "-1", and only "1" counts as liked elsewhere. The praise
                        // count moves by the same delta, e.g. "5" with +1 becomes "6".
                        int addlike= (Integer) msg.obj;
                        mRecommendItemBean.setIsPraise(String.valueOf(addlike));
                        mRecommendItemBean.setPraises(String.valueOf(Integer.parseInt(mRecommendItemBean.getPraises())+addlike));//有手动刷新数据，不需要notify适配器
                        break;
                    case GET_SONGLIST_COMPLETED:
                        // The pool task returns the clicked song's index or null; only an Integer
                        // means a play list was built.
                        if (msg.obj instanceof Integer) {
                            int pos = ((Integer) msg.obj).intValue();
                            // Starts the adapter's play list at the clicked song, then reports the
                            // listen to the server.
                            MusicUtils.playAll(mAdapter.getPlayList(), pos, true);
                            sendListerOrDelData("/music/acc/listenRecomment?");
                        } else {
                            LogUtil.e(LOG_TAG, "Failed to play recommend songs");
                        }
                        break;
                    // Server code 507 undoes the optimistic like. The like animation already added
                    // the delta to the shown count, so it is subtracted again; for example, "6"
                    // after a like becomes "5". If the result is 0, the placeholder text is shown
                    // instead. Any other failed like is undone the same way, without the notice.
                    case MSG_PRAISE_FAILED:
                    case MSG_RCOMMEND_UPGRADE:
                        if (msg.what == MSG_RCOMMEND_UPGRADE) {
                            Toast.makeText(GnMusicApp.getInstance(), R.string.app_grade, Toast.LENGTH_LONG).show();
                        }
                        int grdelike= (Integer) msg.obj;
                        // Only a purely numeric label is adjusted; the placeholder text or any
                        // other label is reset to the placeholder.
                        if(mlike.getText().toString().matches("[0-9]+")){
                            int num = Integer.parseInt(mlike.getText().toString()) - grdelike;
                            if(num == 0){
                                mlike.setText(R.string.recommend_like);
                            }else{
                                mlike.setText(String.valueOf(num));
                            }
                            
                        }else{
                            mlike.setText(R.string.recommend_like);
                        }
                        // The bean's isPraise is not changed on a failed like, so the icon is
                        // restored from it to the state before the click.
                        if(mRecommendItemBean.getIsPraise().equals("1")){
                            if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
                                mLikePic.setBackgroundResource(R.drawable.business_hit_like);
                            }else{
                                mLikePic.setBackgroundResource(R.drawable.hit_like);
                            }
                        }else{
                            if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
                                mLikePic.setBackgroundResource(R.drawable.businss_hit);
                            }else{
                                mLikePic.setBackgroundResource(R.drawable.dislike);
                            }
                        }
                        break;
                }
            } catch (Throwable e) {
                // Swallowed so a bad message never crashes the UI thread.
                Log.d(LOG_TAG,"Recomd mHandler e" +e);
            }

        }
    };
    
    /**
     * Opens the recommender's profile. The profile is blocked when the bean's iv is "0" and the
     * recommender is not the signed-in user, since such profiles may not be viewed.
     */
    private View.OnClickListener userInfo_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	if(mRecommendItemBean!=null && mRecommendItemBean.getIv().equals("0") && !mRecommendItemBean.getUserId().equals(MusicPreference.getUId(GnMusicApp.getInstance()))){
            //蜂信未认证，点开头像不允许查看个人信息
        	Toast.makeText(GnMusicApp.getInstance(),getResources().getString(R.string.not_be_allowed_visite),Toast.LENGTH_SHORT).show();
           }else if(mAdapter != null){
                	 Intent intent = new Intent();
                     // NEW_TASK lets startActivity work even when mContext is not an Activity.
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     intent.putExtra("entry", "other");
                     intent.putExtra("other_id",mRecommendItemBean.getUserId());
                     intent.setClass(mContext, UserInfoActivity.class);
                     mContext.startActivity(intent);
               }
        }
    };
    private View.OnClickListener del_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Deletion goes to the server first; the row is removed only after the server confirms
            // it.
            sendListerOrDelData("/music/acc/delRecomment.do?");
        }
    };
    /**
     * Opens the list of users who liked this recommendation, but only when a user secret is
     * stored; otherwise a toast asks the user to sign in first.
     */
    private View.OnClickListener commend_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(!MusicPreference.getUserSecret(mContext).equals("")){
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", "Details");
                intent.putExtra("id",mRecommendItemBean.getId());
                intent.setClass(mContext, RecommendLikeNameActiviry.class);
                mContext.startActivity(intent);
            }else{
                Toast.makeText(GnMusicApp.getInstance(), R.string.see_details, Toast.LENGTH_LONG).show(); 
            }
        }
    };
    /**
     * A recommendation of any type other than "1" first opens its song list screen. Every type
     * then starts playback of the whole board.
     */
    private View.OnClickListener item_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(!mRecommendItemBean.getType().equals("1")){
                String songId = String.valueOf(mRecommendItemBean.getTargetId());
                enterSongListActivity(songId);
            }

            playSong();
        }
    };
    
    /**
     * Toggles the like on screen at once, animates the icon and count, then sends the change to
     * the server on a new thread. The handler keeps or reverts the change.
     */
    private View.OnClickListener like_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps within 400 ms of the previous one are ignored, so a double tap does not send
            // two toggles.
            if (ClickUtils.isFastDoubleClick(400L)) {
                return;
            }
            if(!Loginer.getInstance().isAccountLogin()){
                ToastUtils.showToast(R.string.no_login);   
            }else{
                int addlike = 0;
			    // The delta comes from the bean's stored state: liked ("1") gives -1 and the
			    // unliked icon, anything else gives +1 and the liked icon.
			    if (mRecommendItemBean.getIsPraise().equals("1")) {
					addlike = -1;
					if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
						mLikePic.setBackgroundResource(R.drawable.businss_hit);
					} else {
						mLikePic.setBackgroundResource(R.drawable.dislike);
					}
				} else {
					addlike = 1;
					if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
						mLikePic.setBackgroundResource(R.drawable.business_hit_like);
					} else {
						mLikePic.setBackgroundResource(R.drawable.hit_like);
					}
				}
                // Final copy so the animation listener and the worker thread can both read the
                // delta.
                final int i = addlike;
                ScaleAnimation sa = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sa.setDuration(200);
                mLikePic.setScaleType(ImageView.ScaleType.CENTER);
                // false lets each scale keep its own interpolator; the two scales run one after
                // the other to give a short pulse.
                AnimationSet likeSet = new AnimationSet(false);
                likeSet.addAnimation(sa);
                
                ScaleAnimation sa1 = new ScaleAnimation(1.0f, 1.0f / 1.2f, 1.0f, 1.0f / 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // Starts 200 ms in and, on top of sa held at 1.2, scales back to 1.0 over 100 ms.
                sa1.setStartOffset(200);
                sa1.setDuration(100);
                likeSet.addAnimation(sa1);
                mLikePic.startAnimation(likeSet);
                
                // The count fades out over 200 ms, and the new number is written only when the
                // fade ends.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(200);
                mlike.startAnimation(alphaAnimation);
                
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Adds the delta to a numeric label. For example, "5" with +1 shows "6",
                        // and "1" with -1 reaches 0, which shows the placeholder. A non-numeric
                        // placeholder label is replaced by the delta itself, e.g. "1".
                        if(mlike.getText().toString().matches("[0-9]+")){
                            int num = Integer.parseInt(mlike.getText().toString()) + i;
                            if(num == 0){
                                mlike.setText(R.string.recommend_like);
                            }else{
                                mlike.setText(String.valueOf(num));
                            }
                        }else{
                            mlike.setText(String.valueOf(i));
                        }
                    }
                });
                Log.d(LOG_TAG, "mlike.getText().toString() == " + mlike.getText().toString());
                
				new Thread(){  
					public void run(){  
						try {
							int jugpraise;
							// Blocking network call returning the server status code; it runs on a
							// worker thread so the UI thread is not held up.
							jugpraise = RecommendUtil.praiseRecomment(mContext,
									mRecommendItemBean.getId(), i,
									MusicPreference.getUId(mContext),
									MusicPreference.getUserSecret(mContext));
							Message msg = mHandler.obtainMessage();
							// The delta rides along in every outcome so the handler can either
							// commit it to the bean or subtract it from the label.
							msg.obj = i;
							// 200 means the server accepted the like; 507 and any other status
							// trigger the revert.
							if (jugpraise == 200) {
								msg.what = PRAISE_COMPLETED;
							}else if (jugpraise == 507) {
								msg.what = MSG_RCOMMEND_UPGRADE;
							}else {
								msg.what = MSG_PRAISE_FAILED;
							}
							// Drops any upgrade notice still queued from an earlier tap, so only
							// this result's notice is shown.
							mHandler.removeMessages(MSG_RCOMMEND_UPGRADE);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception is treated as a failed like, so the optimistic count
							// and icon are rolled back.
							mHandler.sendMessage(mHandler.obtainMessage(MSG_PRAISE_FAILED, i));
						}
					}
				}.start();
            }
        }
    };
    
    private View.OnClickListener play_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            playSong();
        }
    };

    /**
     * Inflation constructor; the views do not exist yet and are looked up in onFinishInflate.
     */
    public RecommendListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    /**
     * Posts a listen report or a delete request for the bound recommendation on a new thread.
     * location selects the server path.
     */
    private void sendListerOrDelData(final String location) {
        new Thread() {
            @Override
            public void run() {

                boolean isOk;
                try {
                    isOk = RecommendUtil.sendDelOrListen(mContext, mRecommendItemBean
                            .getId(), location, MusicPreference.getUId(mContext),
                            MusicPreference.getUserSecret(mContext));

                    // Only a successful delete produces a message. A listen report's result and
                    // any exception are only logged or ignored, so the row stays as it was.
                    if (isOk == true && location.equals("/music/acc/delRecomment.do?")) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = mRecommendItemBean.getId();
                        msg.what = SONG_DELETE;
                        // Clears any earlier queued delete so the adapter gets one removal per
                        // confirmation.
                        mHandler.removeMessages(SONG_DELETE);
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.d("dev","e == " +e);

                }

            }
        }.start();
    }

    /**
     * Redraws from the current bean; nothing changes while no bean is bound.
     */
    public void refreshView() {
        showListInfo();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mUserPic = (ImageView) findViewById(R.id.img_head);
        // The avatar area, not the image itself, receives the profile click.
        MusicStyleChangeRelativeLayout  head_layout = (MusicStyleChangeRelativeLayout ) findViewById(R.id.head_layout);
        head_layout.setOnClickListener(userInfo_OnClickListener);
        mSongPic = (ImageView) findViewById(R.id.song_pic);

        mUserName = (TextView) findViewById(R.id.user_name);
        mLikePic = (ImageView) findViewById(R.id.like_pic);

        mComment = (TextView) findViewById(R.id.comment);

        mSongName = (TextView) findViewById(R.id.song_name);
        mArtistName = (TextView) findViewById(R.id.artist_name);

        mTime = (TextView) findViewById(R.id.time);
        mlisten = (TextView) findViewById(R.id.listening_text);

        mlike = (TextView) findViewById(R.id.like_text);

        mPlayLayout = (ImageView) findViewById(R.id.playlayout);

        delete = (TextView) findViewById(R.id.del);

        MusicStyleChangeRelativeLayout infolayout = (MusicStyleChangeRelativeLayout) findViewById(R.id.name);

        LinearLayout likelayout = (LinearLayout) findViewById(R.id.like);
        MusicStyleChangeRelativeLayout rcommenfBg = (MusicStyleChangeRelativeLayout)findViewById(R.id.commend_bg);

        delete.setOnClickListener(del_OnClickListener);
        likelayout.setOnClickListener(like_OnClickListener);
        infolayout.setOnClickListener(item_OnClickListener);
        rcommenfBg.setOnClickListener(commend_OnClickListener);
        // The play button is optional in the layout, so its listener is attached only when it is
        // present.
        if(mPlayLayout != null){
            mPlayLayout.setOnClickListener(play_OnClickListener);
        }
        // Text colors follow the current skin and are applied once, when the row is inflated.
        mComment.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud_WhiteBg());
        mUserName.setTextColor(SkinMgr.getInstance().getContentColorFirstOnBackgroud_WhiteBg());
        mArtistName.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        mSongName.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        mTime.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        mlisten.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        mlike.setTextColor(SkinMgr.getInstance().getContentColorFirstOnBackgroud_WhiteBg());
        delete.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());

        // The divider is only recoloured in the white theme.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            TextView light_line = (TextView)findViewById(R.id.light_line);
            light_line.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        }

    }

    /**
     * Does nothing until a bean is bound. The artist text is shown only for type "1".
     */
    private void showListInfo() {
       
        if (mRecommendItemBean!=null) {
        	  mPlayLayout.setVisibility(View.VISIBLE);
            mUserName.setText(mRecommendItemBean.getUserNickName());
            mComment.setText(StringUtil.getFormattedStr(mRecommendItemBean.getRecomment()));
            mSongName.setText(mRecommendItemBean.getTargetName());

            if(mRecommendItemBean.getType().equals("1")){
                mArtistName.setText(mRecommendItemBean.getArtist());
            }else{
                mArtistName.setText("");
            }

            if(mRecommendItemBean.getIsPraise().equals("1")){
            	if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            		mLikePic.setBackgroundResource(R.drawable.business_hit_like);
            	}else{
            		mLikePic.setBackgroundResource(R.drawable.hit_like);
            	}
            }else{
            	if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            		mLikePic.setBackgroundResource(R.drawable.businss_hit);
            	}else{
            		mLikePic.setBackgroundResource(R.drawable.dislike);
            	}
            }
            
            // Delete is shown only on the "MyRcommend" screen when the list's owner is the
            // signed-in user.
            if(mAdapter.getFrom() != null && mAdapter.getFrom().equals("MyRcommend") && MusicPreference.getUId(mContext).equals(mAdapter.getFromUserId())){
                delete.setVisibility(View.VISIBLE);
            }
            mTime.setText(mRecommendItemBean.getCreaeTime());
            mlisten.setText(String.valueOf(mRecommendItemBean.getListeners()));
            // A praise count of 0 or less shows the placeholder text and forces the unliked icon,
            // overriding the icon chosen above. For example, "0" shows the placeholder, and "3"
            // shows "3" with the icon from isPraise.
            if(Integer.parseInt(mRecommendItemBean.getPraises())<=0){
                mlike.setText(R.string.recommend_like);
                if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            		mLikePic.setBackgroundResource(R.drawable.businss_hit);
            	}else{
            		mLikePic.setBackgroundResource(R.drawable.dislike);
            	}
            }else{
                mlike.setText(mRecommendItemBean.getPraises());
            }

            ImageLoader.getInstance().displayImage(mRecommendItemBean.getUserPic(), mUserPic, ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptionsForRecommendSongUser());
            // The cover URL comes from the adapter's map keyed by the target id string, e.g. key
            // "42" for target 42.
            ImageLoader.getInstance().displayImage(mAdapter.getPicPath().get(String.valueOf(mRecommendItemBean.getTargetId())), mSongPic, ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptionsForSong());
        }

    }

    /**
     * Looks up the large cover URL for the bound song on a new thread and posts it as
     * PIC_DOWNLOAD_COMPLETED, replacing any earlier queued result.
     */
    private void downloadPic() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
                    String path = server.getBigCoverPicUrlFromSongId(mRecommendItemBean.getTargetId());
                    Message msg = mHandler.obtainMessage();
                    msg.obj = path;
                    msg.what = PIC_DOWNLOAD_COMPLETED;
                    mHandler.removeMessages(PIC_DOWNLOAD_COMPLETED);
                    mHandler.sendMessage(msg);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * Builds a SongList from the parsed id with type 1 and opens the song list screen for it.
     */
    private void enterSongListActivity(String songId) {

        SongList mList = new SongList(StringUtil.transeStringToLong(songId), null, null, null, null, 1);
        Intent intent = JumpItentUtil.getJumpToSongListActivityIntent(mContext, false, mList);
        mContext.startActivity(intent);
    }
    
    private void playSong(){
    	if(mRecommendItemBean.getTargetId() > 0){
    		NetworkGuard.getInstance().enqueueNetworkAction(new OnPlayMusicNoWlanCallback(new Runnable(){
    			
				@Override
				public void run() {
			        // Gets the play button's screen position, where the fly-to-player animation
			        // starts.
			        int[] startLocation = new int[2];
		            mPlayLayout.getLocationOnScreen(startLocation);
		            PlayAnimationutil.doAnim(startLocation, GnMusicApp.getInstance().getTopActivity());
		            playAllSong();
				}
    		}));
    	}else{
    		ToastUtils.showToast(getContext().getString(R.string.copyright_toast));
    	}
    }
    
    /**
     * Builds a play list from every recommendation in the adapter and finds the clicked song in
     * it, on a pool thread that has a Looper. The returned position is carried by the
     * GET_SONGLIST_COMPLETED message.
     */
    private void playAllSong(){
		final Message msg = mHandler.obtainMessage(GET_SONGLIST_COMPLETED);
		ThreadPoolManager.getInstance().executeNeedLooperTask(new Task(msg) {
			@Override
			public Object executeTask() {
				int pos = 0;
				try {
					List<RecommendItemBean> songList = mAdapter.getItemList();
					if (MusicUtils.isListEmpty(songList)) {
						LogUtil.e(LOG_TAG, "playAllSong empty recommend list");
						return null;
					}
					List<String> idList = new ArrayList<String>();
					// Collects each distinct non-negative target id in list order. For example,
					// targets 12, 7, 12 and -1 give ids "12" and "7".
					for (RecommendItemBean song : songList) {
						long sdkSongId = song.getTargetId();
						if (sdkSongId >= 0) {
							String idStr = String.valueOf(sdkSongId);
							if (!idList.contains(idStr)) {
								idList.add(idStr);
							}
						}
					}
					if (MusicUtils.isListEmpty(idList)) {
						LogUtil.e(LOG_TAG, "playAllSong empty id list");
						return null;
					}
					// All ids go to the server in one request, which returns the playable tracks.
					String ids = StringUtil.combineMultiStringWithComma(idList);
					List<TrackInfoItem> playList = 
						RealServerFactory.getOnlineMusicServer().getTrackListByMultiSongIds(ids);
					if (MusicUtils.isListEmpty(playList)) {
						LogUtil.e(LOG_TAG, "playAllSong empty play list");
						return null;
					}
					// Records how many recommendations did not come back as tracks, e.g. 4 items
					// and 3 tracks give 1.
					msg.arg1 = songList.size() - playList.size();
					// The adapter keeps its own list copy, which the handler later hands to
					// MusicUtils.playAll.
					mAdapter.setPlayList(new ArrayList<TrackInfoItem>(playList));
					int cnt = playList.size();
					// find the position of the clicked song in the returned play list
					for (int i = 0; i < cnt; i++) {
						// If the clicked song is absent, pos stays 0 and playback starts from the
						// first track. For example, tracks 12 and 7 with clicked target 7 give pos
						// 1.
						if (playList.get(i).getSDKSongId() == mRecommendItemBean.getTargetId()) {
							pos = i;
							LogUtil.d(LOG_TAG, "playAllSong pos=" + pos + " / " + cnt);
							break;
						}
					}
				} catch (Exception e) {
					LogUtil.e(LOG_TAG, "error when play recommend music");
					e.printStackTrace();
				}
				// Also reached after an exception, so the handler then gets the last computed pos,
				// or 0, rather than null.
				return Integer.valueOf(pos);
			}
		});
	
    }

    /**
     * Binds a new bean and redraws the row at once; mAdapter must already be set, because
     * showListInfo reads it.
     */
    public void refreshUI(RecommendItemBean bean) {

        this.mRecommendItemBean = bean;
        refreshView();
    }
}
