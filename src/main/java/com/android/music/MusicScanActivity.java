/*
 * Runs the music library scan screen, where one button starts a scan in MediaScannerService,
 * cancels it, or leaves for the page the user came from. The button's tag holds an OpreationState,
 * and the click handler and the delayed UI runnables read it, so it is the shared state of the
 * screen. Progress reaches the activity through a static ScanProgressHandler, which holds the
 * activity weakly and turns file-name, count and finish messages into view updates. When a scan
 * ends, the screen stores the newest date-added value, sends a reload-queue broadcast when the
 * play queue is not online, and for icon launches moves straight on to the song or folder list.
 * Going home only happens when AppConfig is not in local mode.
 */
package com.android.music;

import amigo.widget.AmigoButton;

import android.net.Uri;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.activity.MainLocalActivity;
import com.android.music.identifysong.ClickUtils;
import com.android.music.provider.MediaScannerService;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MediaDBUtils;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;
import com.obtatec.music.facade.HomePageActivity;

import java.lang.ref.WeakReference;

/**
 * Views are bound in initView, which needs setContentView first, so no view field is usable until
 * onCreate reaches that point.
 */
public class MusicScanActivity extends MusicBaseActivity
{
    
    /**
     * Intent extra key for the screen that opened this one; its value, kept in mWhereFrom, picks
     * the target in scanFinishJump and decides whether onCreate or a finished scan moves on
     * automatically.
     */
    public static final String FROM_WHERE = "isFromWhere";
    /**
     * With FROM_FOLDER_ICON, one of the two origin values for which startActivityOriginalWantTo
     * opens a list directly: this one leads to NativeSongActivity, the folder one to
     * MusicFolderActivity.
     */
    public static final String FROM_ALL_SONG_ICON = "allSongIcon";
    public static final String FROM_FOLDER_ICON = "folderIcon";
    private static final String FROM_ALL_SONG = "allSong";
    public static final String FROM_FOLDER = "folder";
    
    private static final String TAG = "MusicScanActivity";
    
    /**
     * Progress message: obj carries the current file name, which may be null, and arg1 the running
     * song count; it is shown only while MediaScannerService still reports a scan.
     */
    public static final int MSG_SCANING_FILE = 0;
    /**
     * Completion message: arg1 is the final song count, put into the scan_scaned_all string.
     */
    public static final int MSG_SCAN_FINISH = 1;
    
    // 扫描到的文件
    private TextView mTVScaningFile;
    // 扫描到歌曲个数
    private TextView mTVScanedSongs;
    // ”已扫描“
    private TextView mTVLeft;
    //”歌曲“
    private TextView mTVRight;
    
    // 支持皮肤修改的扫描进度图标
    private ImageView mIVScanProgress;
    /* 扫描状态图标 */
    private ImageView mIVScanState;
    
    /* 扫描进度背景图标 */
    private ImageView mIVScanProessBg;
    
    /**
     * Extras of the launch intent; when null, scanFinishJump saves volume IDs and goes home
     * instead of returning to an origin.
     */
    private Bundle mBundle;
    
    private AmigoButton mGoToAlbumButton;
    
    private Button mGoToMatchButton;
    
    // 扫描进度相关信息的layout
    private View mScanTxtLayout;
    private Intent mIntent;
    /**
     * Value of the FROM_WHERE extra; null or an empty string makes the finish button go home.
     */
    private String mWhereFrom;
    
    private ImageButton mSettingButton;

    // 扫描进度handler
    private static ScanProgressHandler sScanProgressHandler;
    
    /**
     * States of the main button, stored as its tag: TOSCAN and CANCELED start a scan on click,
     * SCANING cancels it, SCANEND navigates away. Delayed runnables compare against the tag so
     * stale UI updates are dropped.
     */
    enum OpreationState
    {
        TOSCAN, SCANING, SCANEND, CANCELED
    };
    
    /**
     * Closes the screen with result code 5 for the caller; clicks that
     * ClickUtils.isFastDoubleClick(500) flags are ignored.
     */
    private View.OnClickListener goto_match_OnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (!ClickUtils.isFastDoubleClick(500))
            {
                setResult(5);
                finish();
            }
        }
    };
    
    /**
     * Dispatches on the button's tag. The whole body sits in a Throwable catch that only logs, so
     * a failure in a scan or navigation step leaves the screen as it was.
     */
    private View.OnClickListener goto_OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            LogUtil.i(TAG, "click in scan activity");
            if (!ClickUtils.isFastDoubleClick(400))
            {
                try
                {
                    if (v.getTag().equals(OpreationState.TOSCAN)
                            || v.getTag().equals(OpreationState.CANCELED))
                    {
                        // 单击后状态改变，无论是否扫描成功。
                        mGoToAlbumButton.setTag(OpreationState.SCANING);
                        // beginScan does nothing when the service is already scanning without a
                        // pending cancel; because the tag has already moved to SCANING, the next
                        // click cancels that running scan.
                        beginScan();// 扫描
                    }
                    else if (v.getTag().equals(OpreationState.SCANING))
                    {
                        cancelScan(v);// 取消扫描
                    }
                    else if (v.getTag().equals(OpreationState.SCANEND))
                    {
                        // 清除取消扫描标识
                        MediaScannerService.setCancelScanFlag(false);
                        // Clearing the cancel flag first means no cancel request stays pending
                        // after this screen is left.
                        scanFinishJump();// 跳转
                    }
                }
                catch (Throwable e)
                {
                    LogUtil.i(TAG, "goto_OnClickListener:e:" + e);
                }
            }
        }
        
        /**
         * 扫描完成后跳转的页面
         */
        private void scanFinishJump()
        {

            // With no launch extras at all, volume IDs are saved through MusicPreference before
            // going home, and no origin lookup happens.
            if (MusicScanActivity.this.mBundle == null)
            {
                MusicPreference.saveVolumeIds(MusicScanActivity.this);
                startMusicHomeActivity();
                return;
            }
            // An empty origin string is treated the same as no origin.
            if (mWhereFrom == null || "".equals(mWhereFrom))
            {

                startMusicHomeActivity();

            }
            else
            {
                Intent intent = new Intent();
                // Origins map to targets: folder origins open MusicFolderActivity, the song-list
                // origins open NativeTrackListActivity with the extras that list needs, the
                // all-songs ones open NativeSongActivity, and MusicScanResultActivity leads to
                // MainLocalActivity.
                if (mWhereFrom.equals("MusicFolderActivity") || mWhereFrom.equals(FROM_FOLDER_ICON))
                {
                    intent.setClass(MusicScanActivity.this, MusicFolderActivity.class);
                }
                else if (mWhereFrom.equals("MusicAllSongsActivity"))
                {
                    intent.setClass(MusicScanActivity.this, NativeTrackListActivity.class);
                    // The caller's mIsImportingSongs flag is passed on under the key
                    // isImportingSongs, and defaults to false when absent.
                    boolean isImportingSongs = mBundle.getBoolean(
                            "mIsImportingSongs", false);
                    intent.putExtra("isImportingSongs", isImportingSongs);
                }
                else if (mWhereFrom.equals("MusicBestLoveActivity"))
                {
                    intent.setClass(MusicScanActivity.this, NativeTrackListActivity.class);
                    // The favourites list is opened by the numeric ID of the my_featured playlist,
                    // sent as a decimal string; for example, ID 7 becomes "7".
                    intent.putExtra("playlist", Long.valueOf(MusicDBUtils.idForplaylist(
                            MusicScanActivity.this, "my_featured")).toString());
                    intent.putExtra("label", getString(R.string.ilike));

                }
                else if (mWhereFrom.equals("NativeSongActivity") || mWhereFrom.equals(FROM_ALL_SONG_ICON))
                {
                    intent.setClass(MusicScanActivity.this, NativeSongActivity.class);
                }
                else if (mWhereFrom.equals("MusicFolderDetailActivity"))
                {
                    intent.setClass(MusicScanActivity.this, NativeTrackListActivity.class);
                    // Folder label and path are copied from the launch extras and may be null.
                    String folderName = mBundle.getString(
                            "label", null);
                    String folderPath = mBundle.getString(
                            "folder_path", null);
                    intent.putExtra("label", folderName);
                    intent.putExtra("folder_path", folderPath);
                }
                else if (mWhereFrom.equals("MusicScanResultActivity"))
                {
                    intent.setClass(MusicScanActivity.this, MainLocalActivity.class);
                }
                // CLEAR_TOP brings back an existing instance of the target and drops the screens
                // above it; this screen then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                MusicScanActivity.this.finish();
            }
        }
        
        /**
         * 取消扫描
         */
        private void cancelScan(View v)
        {

            // 需要立即适用取消扫描的效果
            MediaScannerService.setCancelScanFlag(true);
            // The flag is raised before any UI work, and the tag becomes CANCELED, so a finish
            // message that arrives late does not relabel the button as done.
            mGoToAlbumButton.setTag(OpreationState.CANCELED);
            mGoToAlbumButton.setText(MusicScanActivity.this.getResources().getString(
                    R.string.quick_scan));
            // 延时更新取消扫描后的界面，期间若状态已改变则不更新
            v.postDelayed(new Runnable() {
                public void run()
                {
                    // If the user starts a new scan within the 300 ms, the tag is SCANING again
                    // and the cancelled layout is not drawn over the new scan.
                    if (mGoToAlbumButton.getTag().equals(OpreationState.CANCELED))
                    {
                        updateUIWhenCancelScan();
                    }
                }
            }, 300

            );
        }
    };
    
    /**
     * Returns false when external storage is not mounted, and onCreate then returns before any
     * layout is set; before that, doSomethingWhenNullBundle may already have sent the user home.
     */
    private boolean preTreatment()
    {
        boolean bRet = true;
        // Check that the SD card is present
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            doSomethingWhenNullBundle();
            bRet = false;
        }
        return bRet;
    }
    
    private void setAnim()
    {
        // A launch whose data string contains startbywidget gets the launcher-to-app transition;
        // other launches keep the default one.
        final String data = mIntent.getDataString();
        if (data != null)
        {
            if (data.contains("startbywidget"))
            {
                overridePendingTransition(R.anim.launcher_to_app_enter, R.anim.launcher_to_app_exit);
            }
        }
    }
    
    // 不需要扫描时直接进入主页
    private boolean doSomethingWhenNullBundle()
    {
        // MusicScanManager.isNeedScan decides; when no scan is needed the user is sent home. The
        // method returns true on every path.
        if (!MusicScanManager.isNeedScan(this))
        {
            startMusicHomeActivity();
            LogUtil.i("start", "MusicScanResultActivity finish ");
        }

        return true;
    }
    
    /**
     * Binds views from the musicscan layout, so it must run after setContentView; it also puts the
     * button in TOSCAN with the quick_scan label.
     */
    private void initView()
    {
        mGoToAlbumButton = (AmigoButton)findViewById(R.id.standard_button);
        mGoToAlbumButton.setOnClickListener(goto_OnClickListener);
        mGoToAlbumButton.setText(getResources().getString(R.string.quick_scan));
        SkinMgr.getInstance().setAmigoButtonColorBg(mGoToAlbumButton);
        mGoToAlbumButton.setTag(OpreationState.TOSCAN);
        
        mIVScanProgress = (ImageView)findViewById(R.id.scan_progress);
        
        mIVScanState = (ImageView)findViewById(R.id.scan_state);
        mTVScaningFile = (TextView)findViewById(R.id.scaning_file);
        // 0x99ffffff is white at alpha 0x99, which is 153 of 255 or about 60 percent;
        // updateTvColorAndIcon later replaces it with the skin colour.
        mTVScaningFile.setTextColor(0x99ffffff);
        mTVScanedSongs = (TextView)findViewById(R.id.scaned_songs_mid);
        mScanTxtLayout = findViewById(R.id.layout_scan_txt);
        mTVLeft = (TextView)findViewById(R.id.scaned_songs_left);
        mTVRight = (TextView)findViewById(R.id.scaned_songs_right);
        
        mGoToMatchButton = (Button)findViewById(R.id.goto_match_lrc_pic);
        mGoToMatchButton.setOnClickListener(goto_match_OnClickListener);
        
        mIVScanProessBg = (ImageView)findViewById(R.id.scan_progress_bg);
        initTitle();
    }
    
    private void beginScan()
    {
        
        // Nothing starts while the service reports a scan and no cancel is pending; a cancelled
        // scan that is still running may be started again.
        boolean isThreadScanning = MediaScannerService.isScanning();
        boolean isCancelScan = MediaScannerService.getCancelScanFlag();
        LogUtil.i(TAG, "isScanning = " + isThreadScanning);
        if (isThreadScanning && (!isCancelScan))
        {

        }
        else
        {
            // 音频表为空时，清除文件表中残留的数据
            final Uri audio = MusicDBUtils.URI_AUDIO;
            boolean isAudioFull = MusicDBUtils.checkTable(this, audio);
            LogUtil.i(TAG, "isAudioFull = " + isAudioFull);
            if (!isAudioFull)
            {
                final Uri fields = MusicDBUtils.URI_FILE;
                boolean isFileFull = MusicDBUtils.checkTable(this, fields);
                LogUtil.i(TAG, "isFileFull = " + isFileFull);
                if (isFileFull)
                {
                    MusicDBUtils.clearTable(this, MusicDBUtils.URI_FILE);
                }
            }
            // 确保全新扫描时，不是取消扫描的状态。
            MediaScannerService.setCancelScanFlag(false);
            // The UI switches to the scanning layout before the service starts, so the first
            // progress message lands on visible views.
            updateUIWhenBeginScan();
            scanSdcard();// 启动后台扫描服务
        }
    }
    
    /**
     * 设置handler
     */
    public static void setScanProgressHandler(ScanProgressHandler handler)
    {
        // Only one handler is held at a time, so the newest activity instance replaces any earlier
        // one.
        sScanProgressHandler = handler;
    }
    
    /**
     * 获得handler
     */
    public static ScanProgressHandler getScanProgressHandler()
    {

        // May return null after onDestroy has cleared it, so callers must check.
        return sScanProgressHandler;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

        try
        {
            // Without mounted storage, onCreate stops here with no content view set.
            if (!preTreatment())
            {
                return;
            }
            mIntent = getIntent();
            mBundle = mIntent.getExtras();

            mWhereFrom = mIntent.getStringExtra(FROM_WHERE);
            setAnim();
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
            setContentView(R.layout.musicscan);
            // Launches with neither extras nor an origin first check whether a scan is needed;
            // setup then continues below.
            if (mBundle == null && mWhereFrom == null)
            {
                if (!doSomethingWhenNullBundle())
                {
                    return;
                }
            }
            initView();
            updateTvColorAndIcon();
            // A new handler bound to this instance replaces any earlier static one, so progress
            // messages from now on reach this screen.
            setScanProgressHandler(new ScanProgressHandler(this));
            GnMusicApp.getInstance().setScanNewFilesFlag(false);
            // For icon launches and returns from MusicScanResultActivity, a running scan is shown
            // in progress, while an idle service leads to a direct jump.
            if (FROM_ALL_SONG_ICON.equals(mWhereFrom) || FROM_FOLDER_ICON.equals(mWhereFrom)
                    || "MusicScanResultActivity".equals(mWhereFrom))
            {
                if (MediaScannerService.isScanning())
                {
                    updateUIWhenBeginScan();
                }
                else
                {
                    // Posted rather than called directly because startActivityOriginalWantTo
                    // requires isResumed, which is false while onCreate runs; for the
                    // MusicScanResultActivity origin it returns without doing anything.
                    new Handler().post(new Runnable() {
                        public void run()
                        {
                            startActivityOriginalWantTo(MusicScanActivity.this);
                        }
                    });
                }
            }
            
        }catch (Throwable e)
        {
            LogUtil.i(TAG, "Throwable:e:" + e);
            // Any failure during setup sends the user home instead of leaving a half-built screen.
            startMusicHomeActivity();
        }
        
        LogUtil.i("start", "MusicScanResultActivity exit onCreate");
    }
    
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared only if the static handler still points at this instance, so a newer
        // MusicScanActivity that has already installed its own handler keeps it; pending messages
        // are removed first.
        if (sScanProgressHandler != null && sScanProgressHandler.mActivity.get() == this)
        {
            sScanProgressHandler.removeCallbacksAndMessages(null);
            sScanProgressHandler = null;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outcicle)
    {
        // 是否异常kill
        outcicle.putBoolean("RESUME_FOR_DEATH", true);
        super.onSaveInstanceState(outcicle);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtil.i(TAG, "onResume()");
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    private void scanSdcard()
    {
        LogUtil.i(TAG, ">>>>scanSdcard()");
        // scanning should not be canceled.
        MediaScannerService.setCancelScanFlag(false);
        Bundle args = new Bundle();
        args.putString("volume", "external");

        // Asks MediaScannerService to scan the external volume, passed as the volume extra; the
        // cancel flag is reset again just before the start.
        startService(new Intent(this, MediaScannerService.class).putExtras(args));
    }
    
    private void startMusicHomeActivity()
    {
        // Does nothing when AppConfig is local, so in that mode callers stay on this screen.
        if (!AppConfig.getInstance().getIsLocal())
        {
            LogUtil.i("start", "MusicScanResultActivity enter startMusicCenterActivity");
            Bundle options = null;
            // Custom launcher animation options are built only when
            // MusicUtils.isCurrentSDKVersionHigher passes for ICE_CREAM_SANDWICH_MR1; without
            // them, the widget path below is not taken.
            if (MusicUtils.isCurrentSDKVersionHigher(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
            { // 4.0.3系统
                ActivityOptions opts = ActivityOptions.makeCustomAnimation(this,
                        R.anim.launcher_to_app_enter, R.anim.launcher_to_app_exit);
                options = opts.toBundle();
            }
            Intent i = new Intent();
            // This branch runs only when not local, so getFirstActivity gives HomePageActivity
            // here; REORDER_TO_FRONT reuses an existing instance instead of stacking a new one.
            i.setClass(this, getFirstActivity());
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            final String data = getIntent().getDataString();
            // Widget launches that have options use the custom animation and pass
            // startbywidget=true.
            if ((data != null) && data.contains("startbywidget") && (options != null))
            {
                i.putExtra("startbywidget", true);
                startActivity(i, options);
            }
            else
            {
                startActivity(i);
            }
            LogUtil.i("start", "MusicScanResultActivity exit startMusicCenterActivity");
            finish();
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Request code 1 is the one the settings button uses; whatever result comes back, the
        // button returns to TOSCAN with the begin_scan label. The null check covers a result that
        // arrives when initView never ran.
        if (requestCode == 1)
        {
            // 从设置页返回
            if (mGoToAlbumButton != null)
            {
                mGoToAlbumButton.setText(getResources().getString(R.string.begin_scan));
                mGoToAlbumButton.setTag(OpreationState.TOSCAN);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void initTitle()
    {

        ImageButton backButton = (ImageButton)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The back arrow only finishes this screen and does not cancel a running scan.
                finish();

            }
        });
        mSettingButton = (ImageButton)findViewById(R.id.modify);
        mSettingButton.setVisibility(View.VISIBLE);
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                LogUtil.i(TAG, "mSettingButton.setOnClickListener");
                // The settings button is ignored while the service reports a scan.
                if (!MediaScannerService.isScanning())
                {
                	Intent i = new Intent(MusicScanActivity.this, ScanSettingActivity.class);
                	startActivityForResult(i, 1);
                }
            }
        });
        // Title icons follow the skin: the white and colorful themes each have their own set, and
        // any other theme keeps the layout's icons.
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
        {
            backButton.setImageResource(R.drawable.icon_title_back_skin_white);
            mSettingButton.setImageResource(R.drawable.scan_setting_skin_white);
        }
        else if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL)
        {
            backButton.setImageResource(R.drawable.icon_title_back);
            mSettingButton.setImageResource(R.drawable.scan_setting);
        }
    }
    
    private void startScanAnim()
    {
        mIVScanProgress.setVisibility(View.VISIBLE);
        // The default image is set first, so a theme that is neither white nor colorful still
        // shows the progress image.
        mIVScanProgress.setImageResource(R.drawable.scan_progress);
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
        {
            mIVScanProgress.setImageResource(R.drawable.scan_progress_skin_white);
        }
        else if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL)
        {
            mIVScanProgress.setImageResource(R.drawable.scan_progress);
        }
        // 设置旋转动画
        float pivotX = mIVScanProgress.getWidth() / 2.0f;
        float pivotY = mIVScanProgress.getHeight() / 2.0f;
        // 7200 degrees over 30000 ms is 20 turns, or 1.5 s per turn (240 degrees per second),
        // repeated without end at a constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 7200, pivotX, pivotY);
        rotateAnimation.setDuration(30000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        
        // 设置透明动画
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(500);
        
        // 合并动画
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(rotateAnimation);
        aa.setFillAfter(true);
        mAnimationSet.addAnimation(aa);
        
        mIVScanProgress.startAnimation(mAnimationSet);
    }
    
    private void stopScanAnim()
    {
        mIVScanProgress.clearAnimation();
    }
    
    private void updateUIWhenFinishScan(Message msg)
    {
        // arg1 of the finish message is the total, formatted into scan_scaned_all; for example, 42
        // gives the 42-song text.
        mTVScanedSongs.setText(getString(R.string.scan_scaned_all, new Object[] { msg.arg1 }));
        stopScanAnim();
        // 品牌皮肤高亮显示完成状态
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
        {
            mIVScanProgress.setImageResource(R.drawable.scan_progress_finish_skin_white);
        }
        else if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL)
        {
            mIVScanProgress.setImageResource(R.drawable.scan_progress_finish);
        }
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(1500);
        // Fades the finished image in over 1500 ms, after the rotation has been cleared.
        mIVScanProgress.startAnimation(aa);
        mTVScaningFile.setVisibility(View.GONE);
        mTVLeft.setVisibility(View.GONE);
        mTVRight.setVisibility(View.GONE);
        // 已取消扫描时，不再显示扫描完成的提示。
        if (!mGoToAlbumButton.getTag().equals(OpreationState.CANCELED))
        {
            // Only a scan that ran to the end turns the button into the go-to-list action, in
            // SCANEND.
            mGoToAlbumButton.setText(getResources().getString(R.string.go_toList));
            mGoToAlbumButton.setTextColor(getResources().getColor(R.color.gionee_purple));
            mGoToAlbumButton.setTag(OpreationState.SCANEND);
        }
    }
    
    private void updateUIWhenCancelScan()
    {
        mGoToAlbumButton.setText(getResources().getString(R.string.quick_scan));
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
        {
            mIVScanState.setImageResource(R.drawable.scan_state_init_skin_white);
        }
        else if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL)
        {
            mIVScanState.setImageResource(R.drawable.scan_state_init);
        }
        stopScanAnim();
        // 隐藏扫进度相关的layout
        mScanTxtLayout.setVisibility(View.INVISIBLE);
        // The cancelled notice uses 18 sp text, against 12 sp while scanning.
        mTVScaningFile.setTextSize(18);
        mTVScaningFile.setText(getResources().getString(R.string.scan_canceled));
    }
    
    private void updateUIWhenBeginScan()
    {
        mScanTxtLayout.setVisibility(View.VISIBLE);
        // The progress image stays hidden until the delayed start below fades it in.
        mIVScanProgress.setVisibility(View.INVISIBLE);
        mTVScaningFile.setVisibility(View.VISIBLE);
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
        {
            mIVScanState.setImageResource(R.drawable.scan_state_scaning_skin_white);
            mIVScanProessBg.setImageResource(R.drawable.scan_progress_bg_skin_white);
            mIVScanProgress.setImageResource(R.drawable.scan_progress_skin_white);
        }
        else if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL)
        {
            mIVScanState.setImageResource(R.drawable.scan_state_scaning);
            mIVScanProessBg.setImageResource(R.drawable.scan_progress_bg);
            mIVScanProgress.setImageResource(R.drawable.scan_progress);
        }

        // The tag becomes SCANING synchronously below; if the user cancels within the 100 ms, the
        // tag has changed by the time this runs and no animation starts.
        mIVScanProgress.postDelayed(new Runnable() {
            public void run()
            {
                if (mGoToAlbumButton.getTag().equals(OpreationState.SCANING))
                {
                    startScanAnim();
                }
            }

        }, 100

        );
        
        mGoToAlbumButton.setText(getResources().getString(R.string.cancel_scan));
        mGoToAlbumButton.setTag(OpreationState.SCANING);
        mTVScaningFile.setTextSize(12);
        mTVScaningFile.setText(getResources().getString(R.string.prepare_scan));
        mTVLeft.setVisibility(View.VISIBLE);
        mTVRight.setVisibility(View.VISIBLE);
        mTVScanedSongs.setText(" "); // 先清空已扫描歌曲数
    }
    
 // 更新TextView字体颜色
    public void updateTvColorAndIcon()
    {
    	// Needs the views bound by initView. Colours come from SkinMgr for the current skin:
    	// primary for labels, count and button, secondary for the file line.
    	mTVLeft.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
    	mTVRight.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
    	mTVScaningFile.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        mTVScanedSongs.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud()); 
        mGoToAlbumButton.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        // 根据皮肤设置响应的图标
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
        {
            mIVScanProessBg.setImageResource(R.drawable.scan_progress_bg_skin_white);
            mIVScanProgress.setImageResource(R.drawable.scan_progress_skin_white);
            mIVScanState.setImageResource(R.drawable.scan_state_init_skin_white);
        }
        else if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL)
        {
            mIVScanProessBg.setImageResource(R.drawable.scan_progress_bg);
            mIVScanProgress.setImageResource(R.drawable.scan_progress);
            mIVScanState.setImageResource(R.drawable.scan_state_init);
            // 白色背景时更换按钮的样式
            if (SkinMgr.getInstance().getIsWhiteBackgound())
            {
            	// Only the colorful theme on a white background swaps the button's background to
            	// btn_selector_power_save.
            	mGoToAlbumButton.setBackgroundResource(R.drawable.btn_selector_power_save);
            }
        }
    }
    
    /**
     * Holds the activity weakly, so the static reference does not keep a destroyed screen alive;
     * messages for a finished or collected activity are dropped.
     */
    public static class ScanProgressHandler extends Handler
    {
        private WeakReference<MusicScanActivity> mActivity=null;
        
        public ScanProgressHandler(MusicScanActivity activity)
        {
            mActivity = new WeakReference<MusicScanActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            try{
            	MusicScanActivity activity = mActivity.get();
            	if (activity == null || activity.isFinishing())
                {
                    return;
                }
            	switch (msg.what)
                {
                    case MSG_SCANING_FILE:
                    {
                        // Progress messages that arrive after the service stops scanning are
                        // ignored, so they cannot overwrite the finished layout.
                        if (MediaScannerService.isScanning())
                        {
                            if (activity.mTVScaningFile != null)
                            {
                                String mFileName = (String)msg.obj;
                                if (mFileName!= null)
                                {
                                	activity.mTVScaningFile
                                    .setText(mFileName);
                                }
                                LogUtil.i(TAG, "scaning file: " + mFileName);
                                // The count is shown padded with spaces; for example, 37 becomes "
                                // 37 ".
                                activity.mTVScanedSongs.setText(" " + msg.arg1
                                        + " ");
                            }
                        }
                        break;
                    }
                    case MSG_SCAN_FINISH:
                    {
                        LogUtil.i(TAG, "recv finish msg ");
                        activity.updateUIWhenFinishScan(msg);
                        // The newest date-added value is read from the media database on a
                        // separate thread and stored in MusicPreference, off the main thread.
                        new Thread(new Runnable() {
                            public void run()
                            {
                            	String dateAdded = MediaDBUtils.getMaxDateAdded(GnMusicApp.getInstance());
                            	MusicPreference.setMaxDateAdded(GnMusicApp.getInstance(), dateAdded);
                            }
                        }).start();
                        // The play queue is told to reload by broadcast only when it is not in
                        // online mode.
                        if(!PlayQueue.getInstance().isOnline())
                        {
                            Intent intent = new Intent("com.obtatec.music.reloadqueue");
                            activity.sendBroadcast(intent);
                        }
                        LogUtil.i(TAG, "扫描完成，转换页面");
                        // Only launches with an origin move on; startActivityOriginalWantTo itself
                        // checks for the two icon origins and for the resumed state.
                        if (activity.mWhereFrom != null)
                        {
                            activity.startActivityOriginalWantTo(activity);
                        }
                        break;
                    }
                }
            }catch (Throwable e)
            {
                // Any failure is printed and swallowed, so one bad message does not end handling
                // of later ones.
                e.printStackTrace();
            }

        }
        
        /**
         * Plain pass-through to sendMessage, for senders that hold this handler.
         */
        public void sendMsg(Message msg)
        {
            sendMessage(msg);
        }
    }
    
    private void startActivityOriginalWantTo(MusicScanActivity activity)
    {
        // Jumps only while the activity is resumed, so a scan that finishes while the screen is in
        // the background leaves it open. mWhereFrom must be non-null, which both callers ensure.
        if (activity.mWhereFrom.equals(FROM_ALL_SONG_ICON) && activity.isResumed())
        {
            LogUtil.i(TAG, "扫描完成，即将进入全部歌曲");
            Intent intent = new Intent();
            intent.setClass(activity, NativeSongActivity.class);
            activity.startActivity(intent);
        }
        else if (activity.mWhereFrom.equals(FROM_FOLDER_ICON) && activity.isResumed())
        {
            LogUtil.i(TAG, "扫描完成，即将进入文件夹");
            Intent itent = new Intent();
            itent.setClass(activity, MusicFolderActivity.class);
            activity.startActivity(itent);
        }
        else
        {
            return;
        }
        // Reached only after one of the two starts, so this screen leaves the back stack once it
        // has handed off.
        activity.finish();
    }
    
    private Class<?> getFirstActivity()
    {
        // Local mode starts at MainLocalActivity, any other mode at HomePageActivity.
        return AppConfig.getInstance().getIsLocal() ? MainLocalActivity.class
                : HomePageActivity.class;
    }
}
