/*
 * Shows the signed-in user's level page. A worker thread fetches level details through Loginer and
 * posts the outcome to a main-thread handler, which either hides the loading stub and fills every
 * section or shows a retry prompt. While the fetch runs, the info stub with its spinner is visible
 * and the scroll view is hidden; after a failure, tapping the icon starts a new fetch. initView
 * fills the header (badge, colour, progress bar and a bubble placed over the progress end), then
 * the privilege entry, the daily login task and the listen, recommend, praise and praised tasks.
 * Each section recolours its views under the white theme, and getCurrentBadgeIndex picks the entry
 * from the parallel badge, colour and progress-bar arrays.
 */
package com.android.music.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.bean.LevelDetailInfoBean;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Loginer;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.UserInfoUtils;
import com.android.music.view.ElasticScrollView;

import java.util.ArrayList;

public class MyLevelActivity extends MusicBaseActivity{
    
    private static final String TAG = "MyLevelActivity";
    
    /**
     * Written by the worker thread in getUserLevelDetailInfo and read on the main thread after the
     * handler message arrives; null until a fetch succeeds, and a failed fetch sets it back to
     * null.
     */
    private LevelDetailInfoBean mLevelDetailInfoBean;

    /**
     * Holds the loading spinner, error icon and message; it is visible while loading or after a
     * failure, and mLevelInfo is visible only after a successful fetch.
     */
    private RelativeLayout mInfoStub;

    private ElasticScrollView mLevelInfo;
    private LinearLayout progressLayout;
    private ImageView info_icon;
    private TextView info_message;

    private Loginer mLoginer;

    /**
     * Indexed by getCurrentBadgeIndex for the default theme; it has eight entries to line up with
     * badgeIds, and the last two are the same drawable, so indices 6 and 7 show the same bar.
     */
    private static final int[] progressDraws = {
        R.drawable.level_progressbar_01,
        R.drawable.level_progressbar_02,
        R.drawable.level_progressbar_03,
        R.drawable.level_progressbar_04,
        R.drawable.level_progressbar_05,
        R.drawable.level_progressbar_06,
        R.drawable.level_progressbar_07,
        R.drawable.level_progressbar_07};

     /**
      * White-theme counterpart of progressDraws, indexed the same way and also repeating its
      * seventh drawable in the eighth slot.
      */
     private static final int[] progressBusinessDrawss = {
        R.drawable.level_progressbar_skin_white_01,
        R.drawable.level_progressbar_skin_white_02,
        R.drawable.level_progressbar_skin_white_03,
        R.drawable.level_progressbar_skin_white_04,
        R.drawable.level_progressbar_skin_white_05,
        R.drawable.level_progressbar_skin_white_06,
        R.drawable.level_progressbar_skin_white_07,
        R.drawable.level_progressbar_skin_white_07};
    
    /**
     * Eight badges indexed by getCurrentBadgeIndex; the same index also selects from levelColors
     * and the progress drawable arrays.
     */
    private static final int[] badgeIds = {
        R.drawable.badge_1, 
        R.drawable.badge_2,
        R.drawable.badge_3,
        R.drawable.badge_4,
        R.drawable.badge_5,
        R.drawable.badge_6,
        R.drawable.badge_7,
        R.drawable.badge_8,
    };
    
    /**
     * Hex strings passed to Color.parseColor for the current-level label, one per badge index.
     */
    private static final String[] levelColors= {
            "#edd72b",
            "#46e26b",
            "#52e2d1",
            "#58a1e7",
            "#cc88ee",
            "#f966a6",
            "#fc894a",
            "#f46455",
        };
    
        /**
         * Extra key under which the login rules list is handed to SerialLoginActivity.
         */
        private static final String LOGIN_INTRODUCE = "loginIntroduce";
    
    /**
     * Built on the main thread, so the worker thread in getUserLevelDetailInfo posts here and all
     * view changes run on the UI thread.
     */
    private Handler mHandler= new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Only the two codes below are handled; each comes from one run of the fetch thread.
            switch (msg.what) {
            case GET_LEVEL_INFO_SUCCESS:
                // The stub is hidden before the content is shown and filled, so the spinner never
                // sits on top of the level views.
                mInfoStub.setVisibility(View.GONE);
                mLevelInfo.setVisibility(View.VISIBLE);
                initView();
                break;

            case GET_LEVEL_INFO_FAIL:
                // Switches the stub from loading to error: the spinner hides, and the icon and
                // message appear so the icon's click listener can retry.
                mInfoStub.setVisibility(View.VISIBLE);
                mLevelInfo.setVisibility(View.GONE);
                info_icon.setVisibility(View.VISIBLE);
                info_message.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                info_message.setText(getResources().getString(R.string.no_network_try_again));
                break;

            default:
                break;
            }
        }
        
    };
    /**
     * Being compile-time constants, these can be used as case labels in the handler above even
     * though they are declared after it.
     */
    private static final int GET_LEVEL_INFO_SUCCESS = 0;
    private static final int GET_LEVEL_INFO_FAIL = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initInfoStub must run before the fetch starts because both handler branches use the
        // views it stores in fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_level);
        mLoginer = Loginer.getInstance();
        initInfoStub();
        initTitle();
        getUserLevelDetailInfo();
    }

    /**
     * Each section method reads the bean, so nothing is filled unless a fetch has succeeded.
     */
    private void initView(){
        if(mLevelDetailInfoBean != null){
            initViewUp();
            initPrivilegeView();
            initOngoingLoginView();
            initLitenOnLineView();
            initRecomView();
            initPraiseView();
            initPraisedView();
        }
    }

    private void initTitle(){
        ImageButton back = (ImageButton)findViewById(R.id.back);
        TextView title = (TextView)findViewById(R.id.title);
        back.setOnClickListener(mBackClickListener);
        title.setText(getResources().getString(R.string.user_level_privilege));
    }
    
    private void initInfoStub(){
        mInfoStub = (RelativeLayout)findViewById(R.id.info_stub);
        mLevelInfo = (ElasticScrollView)findViewById(R.id.sv_basic_info);
        progressLayout = (LinearLayout)findViewById(R.id.progresslayout);
        // Starting state is loading: spinner and stub shown, content hidden, and the error icon
        // and message hidden until a failure message arrives.
        progressLayout.setVisibility(View.VISIBLE);
        mInfoStub.setVisibility(View.VISIBLE);
        mLevelInfo.setVisibility(View.GONE);
        info_icon = (ImageView)findViewById(R.id.info_icon);
        info_message = (TextView)findViewById(R.id.info_message);
        // Placeholder text; the failure branch of the handler replaces it with
        // no_network_try_again.
        info_message.setText(getResources().getString(R.string.neterror_refurbish));
        Button button = (Button)findViewById(R.id.trafficbutton);
        button.setVisibility(View.GONE);
        TextView loading_message = (TextView)findViewById(R.id.loading_message);
        info_icon.setVisibility(View.GONE);
        info_message.setVisibility(View.GONE);
        // Retry puts the stub back into the loading state and starts another fetch; the stub stays
        // like this until that fetch posts its message.
        info_icon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getUserLevelDetailInfo();
                progressLayout.setVisibility(View.VISIBLE);
                info_icon.setVisibility(View.GONE);
                info_message.setVisibility(View.GONE);
            }
        });
        // White theme swaps the error image and recolours the error and loading texts.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            info_icon.setImageResource(R.drawable.webview_bg);
            info_message.setTextColor(SkinMgr.getInstance().getNoNetContentColorBelowAmigo());
            loading_message.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
        }
    }

    private void initViewUp(){
        //第一个等级图标信息
        TextView tv_current_exp = (TextView)findViewById(R.id.tv_current_exp);
        TextView tv_level = (TextView)findViewById(R.id.tv_level);
        ImageView iv_badge = (ImageView)findViewById(R.id.iv_badge);
        TextView tv_level1 = (TextView)findViewById(R.id.tv_level1);
        TextView tv_level2 = (TextView)findViewById(R.id.tv_level2);
        TextView tv_level_pro = (TextView) findViewById(R.id.tv_level_pro);
        ProgressBar level_progress = (ProgressBar)findViewById(R.id.level_progress);
        ImageView iv_line_below_maxexp = (ImageView)findViewById(R.id.iv_line_below_maxexp);

        // Fake bold is drawn by the paint itself, so the level label is bold without a bold
        // typeface.
        TextPaint tp = tv_level.getPaint(); 
        tp.setFakeBoldText(true); 
        
        if(mLevelDetailInfoBean!=null){
            LevelDetailInfoBean.UserLevelInfo userLevelInfo = mLevelDetailInfoBean.getUserLevelInfo();
            tv_current_exp.setText(getResources().getString(R.string.current_maxexps) + userLevelInfo.getCredit());
            tv_level.setText(userLevelInfo.getLevel());
            // Badge, label colour and progress drawable all come from getCurrentBadgeIndex, which
            // falls back to 0 if the level string cannot be mapped.
            iv_badge.setImageResource(badgeIds[getCurrentBadgeIndex()]);
            tv_level1.setText(userLevelInfo.getLevel());
            // Next-level label: getCurrentLevel reads the number after the dot, so a level of
            // "LV.3" gives "LV.4"; the level string must have that form here.
            tv_level2.setText("LV."+(getCurrentLevel()+1));
            Typeface font = Typeface.create(Typeface.SERIF,  Typeface.BOLD);  
            tv_level1.setTypeface(font);
            tv_level1.setTextColor(Color.parseColor(levelColors[getCurrentBadgeIndex()]));
            tv_level2.setTypeface(font);
            tv_level_pro.setText(userLevelInfo.getCredit()+"/"+userLevelInfo.getNextLevelCredit());
            // The bar's maximum is the credit needed for the next level and its progress is the
            // current credit, so the fill shows the fraction toward the next level.
            level_progress.setMax(userLevelInfo.getNextLevelCredit().intValue());
            level_progress.setProgress(userLevelInfo.getCredit().intValue());
             //这一段代码计算显示等级值的控件的现实位置，使其能够跟随进度条

            tv_level_pro.measure(0, 0);
            int proWid = tv_level_pro.getMeasuredWidth();
            int screenWid = getWindowManager().getDefaultDisplay().getWidth();
            int progressWid = DisplayUtils.dip2px(GnMusicApp.getInstance(), 250);
            // The bar is taken as 250dp wide and centred on screen, so its left edge is half the
            // spare width; the credit fraction of that width is added and half the bubble width
            // removed to centre the bubble over the fill end. Example: screen 1080px, bar 750px,
            // credit 300 of 1000, bubble 120px: 165 + 225 - 60 = 330.
            int proLeft = (screenWid - progressWid) /2
                    + (int) (userLevelInfo.getCredit() * progressWid / userLevelInfo.getNextLevelCredit()) - proWid /2;
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(tv_level_pro.getLayoutParams());
            // The top offset is a fixed 144dp; only the start margin follows progress.
            margin.setMarginsRelative(proLeft, DisplayUtils.dip2px(GnMusicApp.getInstance(), 144), 0, 0);
            // The margins are wrapped in RelativeLayout params before being set on the bubble.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
            tv_level_pro.setLayoutParams(layoutParams); 

        }
        // The white theme uses the white progress drawable array at the same badge index; other
        // themes use progressDraws.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            tv_current_exp.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            tv_level.setTextColor(Color.parseColor("#aa000000"));
            tv_level_pro.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            tv_level_pro.setBackground(getResources().getDrawable(R.drawable.qipao_skin_white));
            tv_level2.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
            iv_line_below_maxexp.setImageResource(R.drawable.line_below_maxexp_skin_white);
            level_progress.setProgressDrawable(getResources().getDrawable(progressBusinessDrawss[getCurrentBadgeIndex()]));
        }else{
            level_progress.setProgressDrawable(getResources().getDrawable(progressDraws[getCurrentBadgeIndex()]));
        }
    }
    
    private void initPrivilegeView(){
        //等级特权
        RelativeLayout rl_user_level_privilege = (RelativeLayout)findViewById(R.id.rl_user_level_privilege);
        // Tapping the privilege row opens LevelPrivilegeActivity with no extras.
        rl_user_level_privilege.setOnClickListener(mLevelPrivilegeClickListener);
        TextView tv_grade_privilege = (TextView)findViewById(R.id.tv_grade_privilege);
        View dividerLine = findViewById(R.id.divider_line);
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            tv_grade_privilege.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            dividerLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color_skin_white));
        }
    }
    
    private void initOngoingLoginView(){
        // 基础任务
        RelativeLayout rl_basic_task = (RelativeLayout)findViewById(R.id.rl_basic_task);
        View basicTaskDividerStrip = findViewById(R.id.basic_task_divider_strip);
        View tripTopLine = basicTaskDividerStrip.findViewById(R.id.trip_top_line);
        View tripView = basicTaskDividerStrip.findViewById(R.id.divider_trip);
        View tripBottomLine = basicTaskDividerStrip.findViewById(R.id.trip_bottom_line);
        View loginBottomLine = findViewById(R.id.login_bottom_line);
        TextView tv_ongoing_login_days =  (TextView)findViewById(R.id.tv_ongoing_login_days);
        TextView tv_add_maxexp =  (TextView)findViewById(R.id.tv_add_maxexp);
        // Any exception while reading login info is caught so the remaining sections and the theme
        // colours are still applied; a null login info leaves both texts at their layout values.
        try {
            rl_basic_task.setOnClickListener(mBasicClickListener);
            LevelDetailInfoBean.LoginInfo loginInfo = mLevelDetailInfoBean.getLoginInfo();
            if (loginInfo != null){
                LogUtil.i(TAG, "loginInfo.getLoginDays():"+loginInfo.getLoginDays());
                LogUtil.i(TAG, "loginInfo.getTodayLoginCredit():"+loginInfo.getTodayLoginCredit());
                // Both strings are format resources filled with the login day count and today's
                // login credit.
                tv_ongoing_login_days.setText(getResources().getString(R.string.serial_login_days,loginInfo.getLoginDays()));
                tv_add_maxexp.setText(getResources().getString(R.string.serial_login_get_maxexps,loginInfo.getTodayLoginCredit()));
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "initOngoingLoginView():e:" + e);
        }
        // The strip lines are looked up inside basic_task_divider_strip because the same ids also
        // appear in grow_task_divider_strip.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            tripTopLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color_skin_white));
            tripView.setBackgroundColor(getResources().getColor(R.color.divider_strip_color_skin_white));
            tripBottomLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color_skin_white));
            loginBottomLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color_skin_white));

            tv_ongoing_login_days.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_add_maxexp.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        }
    
    }
    
    private void initLitenOnLineView(){
        //在线听歌
        TextView tv_online_listen = (TextView)findViewById(R.id.tv_online_listen);
        TextView tv_getExp_per_song = (TextView)findViewById(R.id.tv_getExp_per_song);
        TextView tv_most_can_get_listen = (TextView)findViewById(R.id.tv_most_can_get_listen);
        TextView tv_online_listen_maxexp_num = (TextView)findViewById(R.id.tv_online_listen_maxexp_num);
        try {
            LevelDetailInfoBean.PlayMusicInfo playMusicInfo = mLevelDetailInfoBean.getPlayMusicInfo();
            ArrayList<String> playToGetExpDess = playMusicInfo.getPlayMusicDescribes();
            // Only the first description is used; it must split on commas into exactly two parts,
            // e.g. "a,b" gives "(a)" for the per-song text and "b" for the daily cap, and any
            // other part count leaves both texts unchanged.
            if(playToGetExpDess.size() >0){
                String playToGetExpDes  = playToGetExpDess.get(0);
                LogUtil.i(TAG,"playToGetExpDes:"+playToGetExpDes);
                String[] playDesBodys = playToGetExpDes.split(",");
                if(playDesBodys!=null&&playDesBodys.length==2){
                    tv_getExp_per_song.setText("("+playDesBodys[0]+")");
                    LogUtil.i(TAG,"playDesBodys[0]:"+playDesBodys[0]);
                    tv_most_can_get_listen.setText(playDesBodys[1]);
                    LogUtil.i(TAG,"playDesBodys[1]:"+playDesBodys[1]);
                }
            }
            // Today's listening credit is set even when the description list is empty.
            tv_online_listen_maxexp_num.setText(playMusicInfo.getTodayPlayMusicCredit());
        } catch (Exception e) {
            LogUtil.i(TAG, "initViewOngoingLogin():e:" + e);
        }
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            tv_online_listen.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_getExp_per_song.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_most_can_get_listen.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
            tv_online_listen_maxexp_num.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        }
    }

    private void initRecomView(){
        //成长任务--推荐
        View dividerStrip = findViewById(R.id.grow_task_divider_strip);
        // These ids are looked up under grow_task_divider_strip so they do not collide with the
        // basic task strip's views of the same ids.
        View tripTopLine = dividerStrip.findViewById(R.id.trip_top_line);
        View tripView = dividerStrip.findViewById(R.id.divider_trip);
        View tripBottomLine = dividerStrip.findViewById(R.id.trip_bottom_line);
        View praiseBottomLine = findViewById(R.id.recommend_bottom_line);

        TextView tv_recommend_song = (TextView)findViewById(R.id.tv_recommend_song);
        TextView tv_reco_getexp_perSong = (TextView)findViewById(R.id.tv_reco_getexp_perSong);
        TextView tv_reco_most_exp = (TextView)findViewById(R.id.tv_reco_most_exp);
        TextView tv_recommend_song_maxexp_num = (TextView)findViewById(R.id.tv_recommend_song_maxexp_num);
        try {
            if(mLevelDetailInfoBean!=null){
                LevelDetailInfoBean.RecommendInfo recommendInfo = mLevelDetailInfoBean.getRecommendInfo();
                // Unlike the listen section there is no size or part-count check: an empty list or
                // a description without a comma throws, is caught below, and leaves the later
                // fields of this section at their layout values.
                String[] recomBodys = recommendInfo.getRecommendDescribes().get(0).split(",");
                tv_reco_getexp_perSong.setText("("+recomBodys[0]+")");
                tv_reco_most_exp.setText(recomBodys[1]);
                tv_recommend_song_maxexp_num.setText(recommendInfo.getTodayRecomMusicCredit());
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "initRecomView():e:" + e);
        }
        // White theme recolours this section's divider strip, its bottom line and all four texts.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            tripTopLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color_skin_white));
            tripView.setBackgroundColor(getResources().getColor(R.color.divider_strip_color_skin_white));
            tripBottomLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color_skin_white));
            praiseBottomLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color_skin_white));
            
            tv_recommend_song.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_recommend_song.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_reco_most_exp.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
            tv_recommend_song_maxexp_num.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            tv_reco_getexp_perSong.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        }
    }
    
    private void initPraiseView(){
        //成长任务--赞
        View praiseBottomLine = findViewById(R.id.praise_bottom_line);
        TextView tv_praise = (TextView)findViewById(R.id.tv_praise);
        TextView tv_praise_getexp_perSong = (TextView)findViewById(R.id.tv_praise_getexp_perSong);
        TextView tv_praise_most_exp = (TextView)findViewById(R.id.tv_praise_most_exp);
        TextView tv_praise_get_maxexp_num = (TextView)findViewById(R.id.tv_praise_get_maxexp_num);
        try {
            if(mLevelDetailInfoBean!= null){
                LevelDetailInfoBean.PraiseInfo recommendInfo = mLevelDetailInfoBean.getPraiseInfo();
                // Same parse as the recommend section: the first praise description is split on
                // commas into the per-song text and the cap, with failures caught below.
                String[] praiseBodys = recommendInfo.getPraiseDescribes().get(0).split(",");
                tv_praise_getexp_perSong.setText("("+praiseBodys[0]+")");
                tv_praise_most_exp.setText(praiseBodys[1]);
                // Today's praise credit is set only when the parse above succeeded, since an
                // exception skips the rest of the block.
                tv_praise_get_maxexp_num.setText(recommendInfo.getTodayPraiseCredit());
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "initPraiseView():e:" + e);
        }
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            praiseBottomLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color_skin_white));
            tv_praise.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_praise_getexp_perSong.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_praise_most_exp.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
            tv_praise_get_maxexp_num.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        }
    }
    
    private void initPraisedView(){
        //成长任务--被赞
        View praisedBottomLine = findViewById(R.id.praised_bottom_line);
        TextView tv_praised = (TextView)findViewById(R.id.tv_praised);
        TextView tv_praised_getexp_perSong = (TextView)findViewById(R.id.tv_praised_getexp_perSong);
        TextView tv_praised_most_exp = (TextView)findViewById(R.id.tv_praised_most_exp);
        TextView tv_praised_get_maxexp_num = (TextView)findViewById(R.id.tv_praised_get_maxexp_num);
        try {
            if(mLevelDetailInfoBean!= null){
                LevelDetailInfoBean.PraisedInfo recommendInfo = mLevelDetailInfoBean.getPraisedInfo();
                // Same pattern again for credit earned by being praised: first description, two
                // comma parts, then today's credit.
                String[] praisedBodys = recommendInfo.getPraisedDescribes().get(0).split(",");
                tv_praised_getexp_perSong.setText("("+praisedBodys[0]+")");
                tv_praised_most_exp.setText(praisedBodys[1]);
                tv_praised_get_maxexp_num.setText(recommendInfo.getTodayPraisedCredit());
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "initPraisedView():e:" + e);
        }
        // Recolours the praised section's bottom line and texts under the white theme, whether or
        // not the data above was filled.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            praisedBottomLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color_skin_white));
            tv_praised.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_praised_getexp_perSong.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_praised_most_exp.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
            tv_praised_get_maxexp_num.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        }
    }
    /**
     * Each call starts a new thread, so tapping retry while a fetch is still running starts a
     * second one, and each posts its own message.
     */
    private void getUserLevelDetailInfo(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The blocking fetch runs off the main thread; its result is stored in the shared
                // field before the handler message is sent, so the handler reads the bean that
                // thread wrote.
                mLevelDetailInfoBean = mLoginer.getLevelDetailInfo();
                // A null result is the only failure signal and leads to the retry prompt.
                if(mLevelDetailInfoBean != null){
                    mHandler.sendEmptyMessage(GET_LEVEL_INFO_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(GET_LEVEL_INFO_FAIL);
                }
            }
        }.start();
    }

    private View.OnClickListener mLevelPrivilegeClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(MyLevelActivity.this, LevelPrivilegeActivity.class);
            MyLevelActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener mBasicClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            ArrayList<String> loginIntroduces = null;
            // Rules stay null when there is no bean or no login info, and null is still passed as
            // the extra.
            if(mLevelDetailInfoBean != null && mLevelDetailInfoBean.getLoginInfo() != null){
                loginIntroduces = mLevelDetailInfoBean.getLoginInfo().getLoginRules();
            }
            if(loginIntroduces != null){
                LogUtil.i(TAG,"loginIntroduces:"+loginIntroduces.size());
                for(String string:loginIntroduces){
                    LogUtil.i(TAG,"string:"+string);
                }
            }
            // SerialLoginActivity reads the login rules under LOGIN_INTRODUCE.
            intent.putStringArrayListExtra(LOGIN_INTRODUCE, loginIntroduces);
            intent.setClass(MyLevelActivity.this, SerialLoginActivity.class);
            MyLevelActivity.this.startActivity(intent);
        }
    };
    
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Back just closes this screen; a fetch thread still running will post to the handler
            // afterwards.
            MyLevelActivity.this.finish();
        }
    };
    /**
     * 获取用户徽章的index
     */
    private int getCurrentBadgeIndex(){
        // Starts at 0 so the badge, colour and drawable arrays always get an index when the bean
        // is missing or the level lookup throws.
        int index  = 0;
        try {
            if(mLevelDetailInfoBean != null){
                String levelString = mLevelDetailInfoBean.getUserLevelInfo().getLevel();
                // The level string is mapped by UserInfoUtils; the arrays here have eight entries.
                index = UserInfoUtils.getIndexByLevel(levelString);
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "getCurrentBadgeIndex:e:"+e);
        }
        return index;
    }
    
    /**
     * 获取用户等级（解析 "LV.x" 中的数字）
     */
    private int getCurrentLevel(){
        // The dot is escaped because split takes a regex; "LV.5" splits into "LV" and "5", giving
        // 5. Its only caller runs after the bean was checked for null.
        return Integer.parseInt(mLevelDetailInfoBean.getUserLevelInfo().getLevel().split("\\.")[1]);
    }
}
