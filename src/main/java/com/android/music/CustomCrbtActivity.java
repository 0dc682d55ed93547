/*
 * Drives a screen where the user reviews one ringtone's prices and orders it, running every server
 * request on a private looper thread. onCreate reads the intent, fills placeholder views and sends
 * CRBT_INFO to AynHandler; that step posts the prelisten request and, on success, chains the
 * open-check request by itself. After that, each tap on the order button resends AynHandler's
 * current state as a message, so the open and order requests run one after the other. Each worker
 * step sends codes to mUIHandler, which shows or dismisses the progress dialog, fills price views
 * and shows toasts on the main thread. The static CustomTip holds the status of the latest
 * request, and a separate button previews the song through the shared CrabtAudition instance.
 */
package com.android.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.utils.BitmapReference;
import com.android.music.utils.CrabtAudition;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.OnlineXmlparser;
import com.android.music.view.CrbtInfo;
import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.obtatec.statistics.GNStatisticsAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class CustomCrbtActivity extends Activity{
    

    private final String TAG = "customCrbtActivity";
    /**
     * Server result code that counts as success; it is compared with the parsed resCode after the
     * prelisten, open and order requests.
     */
    private static final String RES_CODE_OK = "000000";
    /**
     * Order result code that counts as done just like success: the state still advances to
     * CRBT_COMPLETE, but a different toast is shown.
     */
    private static final String RES_ALREADY_CUSTOM = "302011";
    private String mServerUrl;
    
    /**
     * Message codes for mUIHandler only; AynHandler uses its own codes 0 to 4, and the two
     * handlers never receive each other's codes.
     */
    private static final int UPDATE_INFO = 101;
    private static final int SHOW_DIALOG = 102;
    private static final int DISMISS_DIALOG = 103;
    private static final int SHOW_CUSTOM_SUCESS = 104;
    private static final int SHOW_CUSTOM_ERROR = 105;
    private static final int SHOW_CUSTOM_START = 106;
    private static final int CRBT_ORDER_BUTTON_ENABLE = 107;
    private TextView mCrbtorderView;
    private static final int CRBT_ALREADY_CUSTOM = 108;
    /**
     * Index 0 ("resCode") is the key AynHandler reads from mCommonCrbtMap to judge the open and
     * order results.
     */
    private String[] mCommonCrbtKeys = new String[] { 
            "resCode",
            "resMsg",
    };
    
    /**
     * Filled by the parser from the open and order responses; both requests write into this same
     * map.
     */
    private HashMap<String,String> mCommonCrbtMap = new HashMap<String, String>();
    private CrbtInfo mCrbtInfo = new CrbtInfo();
    private Translateparameter mTranslateparameter = new Translateparameter();
    private ProgressDialog mProgressDialog;
    
    BackgroundChangeListener mBackListener;
    OnlineXmlparser mOnlineXmlparser;
    AynRunnable mAynRunnable = new AynRunnable();
    /**
     * Must be declared after mAynRunnable: field initializers run in order, and getLooper()
     * returns a ready looper only once the AynRunnable constructor has returned.
     */
    AynHandler mAynHandler = new AynHandler(mAynRunnable.getLooper());
    
    private ImageView mCrabtAuditionPlay;
    private ProgressBar mCrabtAuditionProgressBar;
    /**
     * Set in onDestroy so that UI messages still queued from the worker thread are ignored after
     * the activity is gone.
     */
    boolean mIsQuit = false;
    
    /**
     * Created on first use by setNoCustomTipLayout and reused on later calls.
     */
    Runnable mSideRunnable;
    
    /**
     * Runs the request steps on the worker looper, so network calls never block the main thread;
     * its constants serve both as message codes and as values of mCurrentState.
     */
    private class AynHandler extends Handler {
        public static final int CRBT_INFO = 0;
        public static final int CRBT_CHECKCUSTOMED = 1;
        public static final int CRBT_SERVICE_OPEN = 2;
        public static final int CRBT_ORDER = 3;
        public static final int CRBT_COMPLETE = 4;
        /**
         * Only ever moves forward, one step per setNextState call, and is capped at CRBT_COMPLETE;
         * the order button sends whatever value it holds.
         */
        private int mCurrentState = CRBT_INFO;
        
        AynHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {        
            super.handleMessage(msg);
            switch (msg.what) {
                // First step, sent from onCreate; if it fails the state stays CRBT_INFO, so a tap
                // on the order button runs this step again.
                case CRBT_INFO:
                    Log.d(TAG, "CRBT_INFO...");
                    mUIHandler.sendEmptyMessage(SHOW_DIALOG);
                    readCrbtInfo();
                    // CustomTip is reset and set by httpUrlConnection, so this reflects the
                    // prelisten request just made.
                    if(CustomTip.isNormal()) {
                        String resultCode = mCrbtInfo.getResCode();
                        if(RES_CODE_OK.equals(resultCode)) {
                            this.setNextState();
                            // On success this step moves to CRBT_CHECKCUSTOMED and queues that
                            // step at once, with no tap needed; that step dismisses the dialog.
                            this.sendEmptyMessage(CRBT_CHECKCUSTOMED);
                        } else {
                            mUIHandler.sendEmptyMessage(DISMISS_DIALOG);
                        }
                    } else {
                        mUIHandler.sendEmptyMessage(DISMISS_DIALOG);
                    }

                    // Sent whether or not the request worked, so the price block always shows
                    // whatever mCrbtInfo holds.
                    mUIHandler.sendEmptyMessage(UPDATE_INFO);
                    break;

                case CRBT_CHECKCUSTOMED:
                    mUIHandler.sendEmptyMessage(SHOW_DIALOG);
                    Log.d(TAG, "CRBT_CHECKCUSTOMED...");
                    boolean isCustom = getHasCustomCrbt();
                    if(CustomTip.isNormal()) {
                        // The first advance lands on CRBT_SERVICE_OPEN; an already-customed user
                        // gets a second advance to CRBT_ORDER, so the next tap skips opening the
                        // service. Example: state 1 becomes 2 when not customed, 3 when customed.
                        setNextState();
                        if(!isCustom) {
                            // Leaves the state at CRBT_SERVICE_OPEN and animates the monthly-price
                            // tip into view.
                            CustomCrbtActivity.this.setNoCustomTipLayout();
                        } else {
                            setNextState();
                        }
                    }
                    // Dismissing also rewrites the order button text from the new state via
                    // getStateDiscription.
                    mUIHandler.sendEmptyMessage(DISMISS_DIALOG);
                    break;

                // Reached only by a tap while the state is CRBT_SERVICE_OPEN; on success it chains
                // straight into CRBT_ORDER without a second tap.
                case CRBT_SERVICE_OPEN:
                    mUIHandler.sendEmptyMessage(SHOW_DIALOG);
                    Log.d(TAG, "CRBT_SERVICE_OPEN...");
                    openCrbtService();
                    if(CustomTip.isNormal()) {
                        // Reads resCode from mCommonCrbtMap, which openCrbtService has just
                        // filled.
                        if(RES_CODE_OK.equals(mCommonCrbtMap.get(mCommonCrbtKeys[0]))) {
                            this.setNextState();
                            mAynHandler.sendEmptyMessage(CRBT_ORDER);
                        } else {
                            mUIHandler.sendEmptyMessage(DISMISS_DIALOG);
                        }
                    } else {
                        mUIHandler.sendEmptyMessage(DISMISS_DIALOG);
                    }
                    
                    break;

                case CRBT_ORDER:
                    mUIHandler.sendEmptyMessage(SHOW_DIALOG);
                    Log.d(TAG, "CRBT_ORDER...");
                    crbtOrder();
                    if(CustomTip.isNormal()) {
                        String resultCode = mCommonCrbtMap.get(mCommonCrbtKeys[0]);                     
                        if(RES_CODE_OK.equals(resultCode)) {                          
                            // Both success and the already-customed code advance to CRBT_COMPLETE;
                            // a tap in that state sends code 4, which matches no case, so nothing
                            // further happens.
                            this.setNextState();
                            mUIHandler.sendEmptyMessage(SHOW_CUSTOM_SUCESS);
                        }else if(RES_ALREADY_CUSTOM.equals(resultCode)) {
                            this.setNextState();
                            mUIHandler.sendEmptyMessage(CRBT_ALREADY_CUSTOM);
                        }else {
                            // On failure the state stays CRBT_ORDER, so the next tap retries the
                            // order. When CustomTip is not normal, no toast is shown; the button
                            // text then carries the error.
                            mUIHandler.sendEmptyMessage(SHOW_CUSTOM_ERROR);
                        }
                    }
                    mUIHandler.sendEmptyMessage(DISMISS_DIALOG);
                    break;
            }
            
        }
        
        public int getCurrentState() {
            return mCurrentState;
        }
        
        /**
         * Increments mCurrentState but stops at CRBT_COMPLETE, so extra calls are harmless.
         */
        public void setNextState() {
            if(mCurrentState<CRBT_COMPLETE) {
                mCurrentState++;
            }
            
        }
        
        /**
         * Chooses the order button's text: the server message for the first two states, fixed
         * strings for the later ones, and an error string from CustomTip when the last request
         * failed.
         */
        public String getStateDiscription() {
            String resMsg;
            if(CustomTip.isNormal()) {
                switch(mCurrentState) {
                    case CRBT_INFO:
                    case CRBT_CHECKCUSTOMED:
                        resMsg = mCrbtInfo.getResMsg();
                        break;
                    case CRBT_SERVICE_OPEN:
                        resMsg =  getResources().getString(R.string.tv_to_openandcunstom);
                        break;
                    case CRBT_ORDER:
                        resMsg =  getResources().getString(R.string.tv_to_cunstom);
                        break;
                    case CRBT_COMPLETE:
                        resMsg = getResources().getString(R.string.crabt_order_complete);
                        break;
                    default:
                        resMsg = mCrbtInfo.getResMsg();
                }
            } else {
                resMsg = getResources().getString(CustomTip.getResultTip());
            }
            
            return resMsg;
        }
    }
    
    /**
     * Owns the worker thread and its Looper; the constructor blocks the caller until the looper
     * exists, so mAynHandler can be built right after.
     */
    private class AynRunnable implements Runnable {
        private Looper mLooper = null;
        private Object mObject = new Object();  
        
        /** 不能在这个函数中直接执行looper.loop()
         * 需要等待Runnable执行完毕之后，才能继续执行loop函数
         * 因此采用wait与notify同步的方式通知外面的mAynHandler创建完毕
         */  
        AynRunnable() {
            // The new thread runs run() below, which prepares the looper and then notifies the
            // waiting constructor.
            Thread task = new Thread(this);
            task.start();
            task.setPriority(Thread.NORM_PRIORITY);
            synchronized(mObject) {
                // Loops rather than waiting once, so a spurious wakeup or an interrupt does not
                // let the constructor return while mLooper is still null.
                while(mLooper == null) {
                    try {
                        mObject.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
            }
            
        }
        
        @Override
        public void run() {
            // Preparing and publishing the looper under the same lock the constructor waits on
            // means the notify cannot happen before the wait starts.
            synchronized(mObject) {
                Looper.prepare();
                mLooper = Looper.myLooper();
                mObject.notify();
            }
            // Called outside the lock, because loop() never returns until quit; holding mObject
            // here would block the constructor forever.
            Looper.loop();
        }
        
        public Looper getLooper() {
            return this.mLooper;
        }
        
        /**
         * Called from onDestroy; it ends the worker loop, so queued request steps are dropped.
         */
        public void quitRunnable() {
            mLooper.quit();
        }
    }
    
    /**
     * Created with no looper argument during activity construction, so it is bound to the main
     * thread and every view change from the worker goes through it.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After onDestroy every message is dropped, so no dialog or toast is touched on a
            // destroyed activity.
            if(!mIsQuit) {
                switch (msg.what) {
                    case UPDATE_INFO:
                        updatePriceBlock();
                        Log.d(TAG,"UPDATE_INFO...");
                        break;
                    
                    case SHOW_DIALOG:
                        showProgressDialog();
                        break;
                    // No code in this class sends CRBT_ORDER_BUTTON_ENABLE.
                    case CRBT_ORDER_BUTTON_ENABLE:
                        mCrbtorderView.setEnabled(true);
                        break;
                    case DISMISS_DIALOG:
                        dismissProgressDialog();
                        break;
                    case SHOW_CUSTOM_SUCESS:
                        Toast.makeText(CustomCrbtActivity.this, getResources().getString(R.string.crabt_order_complete), Toast.LENGTH_SHORT).show();
                        break;
                    case SHOW_CUSTOM_ERROR:
                        Toast.makeText(CustomCrbtActivity.this, getResources().getString(R.string.crabt_order_error), Toast.LENGTH_SHORT).show();
                        break;
                    case SHOW_CUSTOM_START:
                        Toast.makeText(CustomCrbtActivity.this, getResources().getString(R.string.crabt_order), Toast.LENGTH_SHORT).show();
                        break;
                        
                    case CRBT_ALREADY_CUSTOM:
                        Toast.makeText(CustomCrbtActivity.this, getResources().getString(R.string.crbt_already_custom), Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        }   
    };    
    
    /**
     * Builds the dialog once and reuses it; later calls only re-show it if it is hidden.
     */
    private void showProgressDialog() {
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // show() comes before setContentView, so the dialog window already exists when its
            // content is replaced with the custom layout below.
            mProgressDialog.show();
            LinearLayout ll = new LinearLayout(this);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            ProgressBar progress = new ProgressBar(this);
            ll.addView(progress);
            TextView tx = new TextView(this);
            tx.setText(R.string.online_downloading);
            tx.setGravity(Gravity.CENTER);
            tx.setTextColor(Color.WHITE);
            tx.setTextSize(16);
            ll.addView(tx,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.setBackgroundColor(Color.TRANSPARENT);
            mProgressDialog.setContentView(ll);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // The back key closes the whole activity rather than only the dialog, and returns true
            // so the dialog does not handle the key itself; other keys pass through.
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {              
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isBackPressed = false;
                    if(keyCode==KeyEvent.KEYCODE_BACK) {
                        CustomCrbtActivity.this.finish();
                        isBackPressed = true;
                    }
                    return isBackPressed;
                }
            });
        }else if(mProgressDialog != null&&!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
    
    /**
     * Besides hiding the dialog, it refreshes the order button's text from the handler's current
     * state, so every finished step updates the button label.
     */
    private void dismissProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        
        if(mCrbtorderView != null) {
            mCrbtorderView.requestFocus();
            mCrbtorderView.setText(mAynHandler.getStateDiscription());
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must run before the first request is sent, since it sets mServerUrl and the ringtone ID
        // that the request bodies use.
        readCreatePara();
        setContentView(R.layout.customcrbt_layout);
        mOnlineXmlparser = new OnlineXmlparser();
        mBackListener = new BackgroundChangeListener() {    
            @Override
            public void onBackgroundChange() {  
                setBackground();
            }
        };
        ((GnMusicApp)getApplication()).addCallback(mBackListener);
        setBackground();
        
        ImageView back = (ImageView)findViewById(R.id.online_track_back);
        mCrbtorderView = (TextView)findViewById(R.id.to_cunstom);
        mCrbtorderView.setOnClickListener(mCrbtOrderListener);
        TextView tx = (TextView)findViewById(R.id.total_price);
        // The price and phone fields start as zero and "***" until the first UPDATE_INFO arrives
        // with real values.
        tx.setText(String.format(getResources().getString(R.string.tv_total_price), 0));
        
        tx = (TextView)findViewById(R.id.price_ringtone);
        tx.setText(String.format(getResources().getString(R.string.tv_price_ringtone), 0));      
        
        tx = (TextView) findViewById(R.id.phone_number);
        tx.setText(String.format(getResources().getString(R.string.tv_phone_number), "***"));
        
        back.setOnClickListener(new View.OnClickListener() {     
            @Override
            public void onClick(View v) {   
                finish();
            }
        });
        // Starts the request chain; the flow beyond this step is driven by the handler and the
        // order button.
        mAynHandler.sendEmptyMessage(AynHandler.CRBT_INFO);
        CrabtAuditionConfig();
    }
    
   /**
    * Reports resume to the statistics agent; onPause reports the pause.
    */
   @Override   
    protected void onResume() {
    super.onResume();
    GNStatisticsAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        GNStatisticsAgent.onPause(this);
        super.onPause();
    }
    
    /**
     * Wires the preview button to the shared CrabtAudition instance and registers mNotifyPlayState
     * so playback events update the icon and buffering spinner.
     */
    private void CrabtAuditionConfig() {
        mCrabtAuditionPlay = (ImageView)findViewById(R.id.play_state);
        mCrabtAuditionPlay.setBackgroundResource(R.drawable.stat_prelisten_play);
        mCrabtAuditionProgressBar = (ProgressBar)findViewById(R.id.crabt_buffer_progress);
        final CrabtAudition crabtAudition = CrabtAudition.getSingleCrabtAudition(getApplicationContext());
        crabtAudition.setNotifyPlayState(mNotifyPlayState);       
        
        mCrabtAuditionPlay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i(TAG, "isplaying=" + crabtAudition.isPlaying() + ", mCrbtInfo.getSongUrl() =" + mCrbtInfo.getSongUrl());
                // A tap while playing pauses; otherwise it either starts fresh from the song URL
                // or resumes with play(), depending on getRingtoneUrl().
                if(crabtAudition.isPlaying()) {
                    mCrabtAuditionPlay.setBackgroundResource(R.drawable.stat_prelisten_play);
                    crabtAudition.pause();
                } else {
                    if(crabtAudition.getRingtoneUrl()) {
                        String url = mCrbtInfo.getSongUrl();
                        if (url != null) { // Note: 如果点击太快，一开始mCrbtInfo.getSongUrl()是null
                            if (OnlineUtil.hasNetworkInfo(CustomCrbtActivity.this)) {
                                // The play icon is hidden and the spinner shown until
                                // mNotifyPlayState reports prepared, complete or error.
                                mCrabtAuditionPlay.setVisibility(View.GONE);
                                mCrabtAuditionProgressBar.setVisibility(View.VISIBLE);
                                crabtAudition.start(url);
                            } else {
                                // With no network, instead of starting playback, a broadcast
                                // carrying this package name is sent.
                                Intent intent = new Intent("gn.android.intent.action.SHOW_3GWIFIALERT");
                                intent.putExtra("appname", getPackageName());
                                sendBroadcast(intent);
                            }
                        }
                    } else {
                        mCrabtAuditionPlay.setBackgroundResource(R.drawable.stat_prelisten_pause);
                        crabtAudition.play();
                    }
                }               
            }
        });
    }
    
    /**
     * Each handled state ends with the play icon visible and the spinner hidden; only prepared
     * shows the pause icon, and error also shows a toast.
     */
    CrabtAudition.NotifyPlayState mNotifyPlayState = new CrabtAudition.NotifyPlayState() {

        @Override
        public void notifyPlayState(int playState) {
            switch(playState) {
                case CrabtAudition.PLAY_STATE_COMPELETE: // complete
                    Log.i(TAG, "notifyPlayState PLAY_STATE_COMPELETE--");
                    mCrabtAuditionProgressBar.setVisibility(View.GONE);
                    mCrabtAuditionPlay.setVisibility(View.VISIBLE);
                    mCrabtAuditionPlay.setBackgroundResource(R.drawable.stat_prelisten_play);
                    break;
                case CrabtAudition.PLAY_STATE_ERROR: // error
                    Log.i(TAG, "notifyPlayState PLAY_STATE_ERROR----");
                    Toast.makeText(CustomCrbtActivity.this, CustomCrbtActivity.this.getResources().getString(R.string.buffer_error), Toast.LENGTH_SHORT).show();    
                    mCrabtAuditionProgressBar.setVisibility(View.GONE);
                    mCrabtAuditionPlay.setVisibility(View.VISIBLE);
                    mCrabtAuditionPlay.setBackgroundResource(R.drawable.stat_prelisten_play);
                    break;
                case CrabtAudition.PLAY_STATE_PREPARED: // prepared
                    Log.i(TAG, "notifyPlayState PLAY_STATE_PREPARED--");
                    mCrabtAuditionPlay.setVisibility(View.VISIBLE);
                    mCrabtAuditionPlay.setBackgroundResource(R.drawable.stat_prelisten_pause);
                    mCrabtAuditionProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            } 
            
        }
        
    };
    
    /**
     * Sends the current state as the message code, so the same button opens the service, orders,
     * or retries CRBT_INFO depending on how far the flow has come.
     */
    private View.OnClickListener mCrbtOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {  
            mAynHandler.sendEmptyMessage(mAynHandler.getCurrentState());
        }
    };
    
    /**
     * Values passed in by the starting intent; getStringExtra replaces the "" defaults, and it
     * yields null for any missing extra.
     */
    private class Translateparameter {
        public int mSongId = -1;
        public String mImsi = "";
        public String mRingtoneId = "";
        public String mArtist = "";
        public String mTitle = "";
    }
    
    private void readCreatePara() {
        Intent intent = getIntent();
        Bitmap b;
        if (intent != null) {
            // A missing song ID stays -1 and is still used to build the cover picture path below.
            mTranslateparameter.mSongId = intent.getIntExtra("songid", -1);
            mTranslateparameter.mImsi = intent.getStringExtra("imsi");
            mTranslateparameter.mRingtoneId = intent.getStringExtra("ringtoneid");
            mTranslateparameter.mTitle = intent.getStringExtra("title");
            mTranslateparameter.mArtist = intent.getStringExtra("artist");
            mCrbtInfo.setSonger(mTranslateparameter.mArtist);
            mCrbtInfo.setSongName(mTranslateparameter.mTitle);
            String filePathString = OnlineUtil.getPictureFilePath(3, 2,"" + mTranslateparameter.mSongId, ".jpg");
            b = BitmapReference.getInstance().getBitmapByName(filePathString);
            mCrbtInfo.setImage(b); // Note: 可能为空

        }
        // Runs even when there is no intent, so mServerUrl is always set before any request.
        mServerUrl = readCommunicationEnvironment();
    }
    
    /**
     * Called from the worker thread, so the animation is posted to mUIHandler to run on the main
     * thread after a 300 ms delay.
     */
    private void setNoCustomTipLayout() {
        final int distance = getResources().getDimensionPixelSize(R.dimen.tip_layout_height);
        if(mSideRunnable == null) {
            mSideRunnable = new Runnable() {
                @Override
                public void run() {
                    TextView tx = (TextView) findViewById(R.id.nocustom_tip);
                    LinearLayout layout = (LinearLayout) findViewById(R.id.crbt_priceblock);
                    AnimatorSet set = new AnimatorSet();
                    // The tip slides down by tip_layout_height and fades in, while the price block
                    // moves down by the same distance; all three run together for 1000 ms.
                    ObjectAnimator objectAnim = ObjectAnimator.ofFloat(tx, "y", 0, distance);
                    objectAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    objectAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The monthly price is filled in as the slide starts, and the device
                            // vibrates for 500 ms if it has a vibrator.
                            updatePriceBlockwhenNoCustomed();

                            Vibrator vb = (Vibrator) CustomCrbtActivity.this
                                    .getSystemService(Context.VIBRATOR_SERVICE);
                            if (vb.hasVibrator()) {
                                vb.vibrate(500);
                            }
                        }
                    });
                    ObjectAnimator layoutobjectAnim = ObjectAnimator.ofFloat(layout, "translationY", 0,
                            distance);
                    layoutobjectAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    set.playTogether(objectAnim,
                            ObjectAnimator.ofFloat(tx, "alpha", 0, 1.0f), layoutobjectAnim);
                    set.setDuration(1000);
                    set.start();

                }
            };
        }
        mUIHandler.postDelayed(mSideRunnable, 300);
    }
    
    /**
     * Reveals the monthly price row and sets the total from mCrbtInfo; the button text set here
     * matches what getStateDiscription gives for CRBT_SERVICE_OPEN.
     */
    private void updatePriceBlockwhenNoCustomed() {
        TextView tx;
        FrameLayout layout = (FrameLayout)findViewById(R.id.price_month_layout);
        layout.setVisibility(View.VISIBLE);
        tx = (TextView)findViewById(R.id.price_month);
        tx.setText(String.format(getResources().getString(R.string.tv_price_month), mCrbtInfo.getCustomPrice()));
        
        tx = (TextView)findViewById(R.id.total_price);
        tx.setText(String.format(getResources().getString(R.string.tv_total_price), mCrbtInfo.getTotalPrice()));
        
        tx = (TextView)findViewById(R.id.to_cunstom);
        tx.setText(R.string.tv_to_openandcunstom);
        
    }
    
    /**
     * Fills every price and song field from mCrbtInfo; a null mobile number falls back to "***",
     * as in onCreate.
     */
    private void updatePriceBlock() {
        TextView tx;
        if (mCrbtInfo != null) {
            tx = (TextView) findViewById(R.id.price_ringtone);
            tx.setText(String.format(getResources().getString(R.string.tv_price_ringtone), mCrbtInfo.getSongPrice() ));

            tx = (TextView) findViewById(R.id.limited_period);
            tx.setText(mCrbtInfo.getLimitedPeriod());
            
            tx = (TextView)findViewById(R.id.total_price);
            tx.setText(String.format(getResources().getString(R.string.tv_total_price), mCrbtInfo.getTotalPrice()));
            
            tx = (TextView)findViewById(R.id.phone_number);
            tx.setText(String.format(getResources().getString(R.string.tv_phone_number), mCrbtInfo.getMobileNum() == null ? "***" : mCrbtInfo.getMobileNum()));
            tx = (TextView)findViewById(R.id.cover_artist);
            tx.setText(mCrbtInfo.getSonger());
            tx = (TextView)findViewById(R.id.cover_name);
            tx.setText(mCrbtInfo.getSongName());
            ImageView imageview = (ImageView)findViewById(R.id.cover_img);
            // A null cover keeps whatever image the layout already holds.
            if(mCrbtInfo.getImage() != null) {
                imageview.setImageBitmap(mCrbtInfo.getImage());
            }
            
        }
      }
    
    /**
     * Called at creation and again whenever the application reports a background change through
     * mBackListener.
     */
    private void setBackground() {
        Drawable bgDrawable = ((GnMusicApp)getApplication()).getBgDrawable();
        LinearLayout bg = (LinearLayout) findViewById(R.id.customcrbtlayout);
        bg.setBackgroundDrawable(bgDrawable);
    }

    @Override
    protected void onDestroy() {
        ((GnMusicApp)getApplication()).removeCallback(mBackListener);
        mBackListener = null;
        // Set before the looper quits, so messages the worker has already queued to mUIHandler are
        // ignored.
        mIsQuit = true;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Stops the worker loop; a request already in progress runs to its end, but its UI
        // messages are dropped through mIsQuit.
        mAynRunnable.quitRunnable();
        CrabtAudition crabtAudition = CrabtAudition.getSingleCrabtAudition(getApplicationContext());
        // The audition object is shared through getSingleCrabtAudition, so playback is stopped
        // here rather than left running after the screen closes.
        crabtAudition.stopPlayback(true);
        
        super.onDestroy();
    }
    
    /**
     * Static, so its status is shared by all instances and threads; httpUrlConnection resets it to
     * NORMAL at the start of each request.
     */
    public static class CustomTip {
        public static final int NORMAL = 0;
        public static final int REQUESTERROR = 1;
        public static final int NONETWORK = 2;  
        
        private static int mExceptionId = NORMAL;
        
        /**
         * Maps the status to a message string: NORMAL and REQUESTERROR both give the request-error
         * text, and only NONETWORK gives the no-network text.
         */
        public static int getResultTip() {
            int tip = R.string.custom_requesterror;
            switch(mExceptionId) {
                case NORMAL:
                case REQUESTERROR:
                    break;
                case NONETWORK:
                    tip = R.string.custom_nonetwork;
                    break;
            }
            
            return tip;
        }
        
        public static void setExceptionId(int id) {
            mExceptionId = id;
        }
        
        public static boolean isNormal() {
            return mExceptionId == NORMAL;
        }
    }
    
    /**
     * Posts an empty request to the open-check endpoint and parses the reply into mCrbtInfo's map;
     * the result is exactly mCrbtInfo.isHasCustomed() after that parse.
     */
    private boolean getHasCustomCrbt() {
        String result = "";
        boolean hasCustomed = true;
        try {
            String s = "<?xml version='1.0' encoding='UTF-8'?><request></request>" ;
            byte[] requestStringBytes = null;           
            requestStringBytes = s.getBytes("UTF-8");           
            result = httpUrlConnection(this , mServerUrl+"/1.0/crbt/open/check",requestStringBytes);          
            Log.d(TAG, "result=" + result);
            mOnlineXmlparser.parserCbtXml(mCrbtInfo.getMap(), CrbtInfo.getHasCustomKeykeys(), result);
            
        } catch (UnsupportedEncodingException e) {
            // Marks the request as failed, so the handler keeps the state and the button shows the
            // error text.
            CustomTip.setExceptionId(CustomTip.REQUESTERROR);
            e.printStackTrace();
        }
        if(!mCrbtInfo.isHasCustomed()) {
            hasCustomed = false;
        }
        
        return hasCustomed;
    }
    
    /**
     * Posts an empty request to the open endpoint; the caller judges the outcome from resCode in
     * mCommonCrbtMap.
     */
    private void openCrbtService() {
        String result = "";
        try {
            String s = "<?xml version='1.0' encoding='UTF-8'?><request></request>" ;
            byte[] requestStringBytes = null;
            requestStringBytes = s.getBytes("UTF-8");           
            result = httpUrlConnection(this , mServerUrl+"/1.0/crbt/open",requestStringBytes);           
            Log.d(TAG, "results=" + result);
            mOnlineXmlparser.parserCbtXml(mCommonCrbtMap, mCommonCrbtKeys, result);
            Log.d(TAG, "mCommonCrbtMap=" + mCommonCrbtMap);
        } catch (UnsupportedEncodingException e) {
            CustomTip.setExceptionId(CustomTip.REQUESTERROR);
            e.printStackTrace();
        }
    }
    
    /** Escapes XML special characters so the value can be placed inside an element. */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // "&" must be replaced first, or the ampersands added by the later replacements would be
        // escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c"; with "&" done last, "&lt;" would
        // turn into "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
    
    /**
     * Posts the ringtone ID as musicId to the order endpoint and parses resCode and resMsg into
     * mCommonCrbtMap for the handler's success check.
     */
    private void crbtOrder() {
        String result = "";

        String s = "<?xml version='1.0' encoding='UTF-8'?><request><musicId>"
                + escapeXml(mTranslateparameter.mRingtoneId)
                + "</musicId></request>";        
 
        byte[] requestStringBytes = null;
        try {
            requestStringBytes = s.getBytes("UTF-8");           
            result = httpUrlConnection(this , mServerUrl+"/1.0/crbt/order",requestStringBytes);         
            Log.d(TAG, "result=" + result);
            mOnlineXmlparser.parserCbtXml(mCommonCrbtMap, mCommonCrbtKeys, result); 
        } catch (UnsupportedEncodingException e) {
            CustomTip.setExceptionId(CustomTip.REQUESTERROR);
            e.printStackTrace();
        }
    }
    /**
     * Posts the ringtone ID to the prelisten endpoint and parses the reply into mCrbtInfo's map
     * using the prelisten keys, before the handler checks mCrbtInfo.getResCode().
     */
    private  void readCrbtInfo() {
        String result = "";

        final String s = "<?xml version='1.0' encoding='UTF-8'?><request><musicId>"
                + escapeXml(mTranslateparameter.mRingtoneId)
                + "</musicId></request>" ;
        Log.d("cng", mTranslateparameter.mRingtoneId);
        byte[] requestStringBytes = null;
        try {
            requestStringBytes = s.getBytes("UTF-8");          
            
            result = httpUrlConnection(this , mServerUrl + "/1.0/crbt/prelisten", requestStringBytes);
            Log.d(TAG, "result = " + result);
            mOnlineXmlparser.parserCbtXml(mCrbtInfo.getMap(), CrbtInfo.getPrelistenkeys(), result);
        } catch (UnsupportedEncodingException e) {
            CustomTip.setExceptionId(CustomTip.REQUESTERROR);
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the response body, or "" when there is no network, the status is not HTTP 200, or an
     * exception occurs. Status goes to CustomTip: NONETWORK, REQUESTERROR on any exception, and
     * NORMAL otherwise, including a non-200 reply.
     */
    public String httpUrlConnection(Context context,String address,byte[] requestStringBytes) {
        String result = "";
        // Reset first, so CustomTip describes only this request and not an earlier failed one.
        CustomTip.setExceptionId(CustomTip.NORMAL);
        
        if (!OnlineUtil.hasNetworkInfo(this)) {
            CustomTip.setExceptionId(CustomTip.NONETWORK);
            return result;
        }

       
        Log.i(TAG, "address----" + address);
        
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(address);
            httpConn = (HttpURLConnection)url.openConnection();

            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(30000);
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod("POST");
            // The Authorization header is built from the IMSI passed in the intent and from values
            // returned by GetAppInfoInterface for this context.
            httpConn.addRequestProperty("Authorization", "OEPAUTH realm=\"OEP\",IMSI=\"" + GetAppInfoInterface.getIMSI2(mTranslateparameter.mImsi) +
                    "\",appID=\"" + GetAppInfoInterface.getAppid(context) + "\",pubKey=\"" +
                    GetAppInfoInterface.getSign(context) + "\",netMode=\"" + GetAppInfoInterface.getNetMode(context) + 
                    
                    "\",packageName=\"" + GetAppInfoInterface.getPackageName(context) + "\",version=\"" + GetAppInfoInterface.getSDKVersion() + "\"");
            // Content length is the byte count of the UTF-8 body, not the character count of the
            // XML string.
            httpConn.setRequestProperty("Content-length", "" +  requestStringBytes.length);
            httpConn.setRequestProperty("Accept", "*/*");
            httpConn.setRequestProperty("Content-Type", "*/*");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Charset", "UTF-8");           
            Log.i(TAG, "output before");
            // Getting the output stream and writing the body sends the POST; getResponseCode then
            // waits for the reply within the 30 second read timeout.
            OutputStream outputStream = httpConn.getOutputStream();
            outputStream.write(requestStringBytes);
            outputStream.flush();
            outputStream.close();


            Log.i(TAG, "output flush");
            int responseCode = httpConn.getResponseCode();
            Log.i(TAG, "responseCode-----" + responseCode);
            if(HttpURLConnection.HTTP_OK == responseCode){              
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int length = -1;
                InputStream inputStream = httpConn.getInputStream();
                // Reads in 1024-byte chunks until read returns -1, writing only the count actually
                // read each time, so a short last chunk adds no stale bytes.
                while((length = inputStream.read(data, 0, 1024)) != -1) {
                    outStream.write(data, 0, length);
                }
                inputStream.close();
                // Bytes are gathered before decoding, so a multi-byte UTF-8 character split across
                // two chunks is still decoded correctly.
                result = new String(outStream.toByteArray(), "UTF-8"); // 设置返回结果，UTF-8指定编码读取
                Log.i(TAG, "responseBody =" + result);
            }
        } catch (Exception e) {
            CustomTip.setExceptionId(CustomTip.REQUESTERROR);
            Log.e(TAG, e.getMessage(), e);      
        } finally {
            // Disconnects whether the request worked or threw.
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        
        return result;
    }
    
    /**
     * Picks the base URL for all requests: the second address when OnlineUtil reports the live
     * environment, otherwise the first.
     */
    public String readCommunicationEnvironment() {
        String url="https://t-music.vendor.example/music/cmcc";
        boolean isTureEnvironment=OnlineUtil.readCommunicationEnvironment();
       if(isTureEnvironment)
    	   url="https://music.vendor.example/music/cmcc";
        return url;
    }

    @Override
    public void onBackPressed() {
        // Cancels any vibration still running, such as the 500 ms pulse from the tip animation,
        // before the default back handling closes the activity.
        Vibrator vb = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
        if (vb.hasVibrator()) {
            vb.cancel();
        }
        super.onBackPressed();
    }
    
}
