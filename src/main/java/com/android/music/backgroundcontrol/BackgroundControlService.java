/*
 * Holds the music app's background drawable in static state and pushes each change to the open
 * activities and the registered listeners. A background is either fixed (a drawable resource or an
 * image file) or automatic. In automatic mode a BackgroundChangeMgr supplies the picture and sets
 * an alarm, and that alarm-tick broadcast or a system time change later refreshes the picture. On
 * creation the service reads a "type;;value" preference, loads the matching drawable, notifies the
 * activities and registers the broadcast receiver, which is unregistered on unbind. Bound clients
 * reach the instance through BgControlBinder to call setBgDrawable, setAutoBg and saveBgInfo.
 */
package com.android.music.backgroundcontrol;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.android.music.BackgroundChangeListener;
import com.android.music.GnMusicApp;
import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicBaseListActivity;
import com.android.music.R;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;

import java.util.List;

public class BackgroundControlService extends Service {
    private static final String TAG = "BackgroundControlService";
    
    /**
     * Type names stored as the first half of the persisted preference and matched in
     * parseBgPreference.
     */
    public static final String BG_TYPE_AUTO = "AUTO";
    public static final String BG_TYPE_DEFAULT = "DEFAULT";
    public static final String BG_TYPE_SETTED = "SETTED";
    public static final String BG_TYPE_DOWNLOAD = "DOWNLOAD";
    public static final String BG_TYPE_SYSTEM = "SYSTEM";
    public static final String BG_VALUE_AUTO = "auto";
    public static final String BG_VALUE_DEFAULT = "default";
    
    private static final int UPDATE_BKG = 1;
    /**
     * Static, so every service instance shares it; a null value stands for the default background,
     * which setBgById and resetBg produce for bg_default_9.
     */
    private static BitmapDrawable mBackgroundDrawable = null;
    /**
     * The previously current drawable, kept so resetBackground can clear its callback on the next
     * replacement.
     */
    private static BitmapDrawable mTmpBd = null;
    private String mPicType;
    private String mPicValue;
    
    private List<Activity> mActivities;
    private BgControlBinder mBinder = new BgControlBinder();
    private ChangeBgHandler mHandler = new ChangeBgHandler();
    private BackgroundChangeMgr mBgMgr;
    /**
     * True only in automatic mode; it gates every reload from mBgMgr.
     */
    private boolean mIsChange;
    
    
    /**
     * In automatic mode a null drawable is loaded lazily from the manager and the alarm is
     * re-armed; otherwise the cached value, possibly null, is returned.
     */
    public BitmapDrawable getBgDrawable() {
        if (mIsChange && (null == mBackgroundDrawable) && (mBgMgr != null)) {
            mBackgroundDrawable = mBgMgr.getBackground();
            mBgMgr.setAlrm();
        }       
        return mBackgroundDrawable;
    }
    
    /**
     * Leaves automatic mode, then cancels the alarm and drops the manager so later ticks cannot
     * overwrite the chosen picture.
     */
    public void setBgDrawable(BitmapDrawable bd) {
        resetBackground();

        mIsChange = false;
        setBackgroundDrawable(bd);
        callBgChange();
        if (mBgMgr != null) {
            mBgMgr.cancelAlrm();
            mBgMgr = null;
        }
    }
    
    /**
     * Reuses an existing manager, so repeated calls re-arm the same alarm instead of creating new
     * managers.
     */
    public void setAutoBg() {      
        resetBackground();
             
        mIsChange = true;
        if (null == mBgMgr) {
            mBgMgr = new BackgroundChangeMgr(this);
        }
        setBackgroundDrawable(mBgMgr.getBackground());
        mBgMgr.setAlrm();
        callBgChange();
    }
    
    /**
     * For example type SETTED with a file path gives "SETTED;;/path/pic.jpg"; a value that itself
     * contains ";;" splits into more than two parts and parseBgPreference then falls back to the
     * default.
     */
    public void saveBgInfo(String type, String srcPic) {      
        String pre = type + ";;" + srcPic;
        MusicPreference.setBgPicInfo(this, pre);
        
        mPicValue = srcPic;
        mPicType = type;
    }
     
    public String getPicType() {
        return mPicType;
    }
    
    public String getPicValue() {
        return mPicValue;
    }
    
    public IBinder onBind(Intent intent) {      
        return mBinder;
    }
    
    public boolean onUnbind(Intent intent) {
        boolean tmp = super.onUnbind(intent);
        unregisterTimerWatcher();
        return tmp;
    }
    
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
    
    /**
     * The activity list must be fetched before callBgChange iterates it, and parseBgPreference
     * must run first because it decides mIsChange.
     */
    public void onCreate() {
        super.onCreate();
        
        mActivities = ((GnMusicApp) getApplication()).getListActivity();
        parseBgPreference();
        if (mIsChange) {
            mBgMgr = new BackgroundChangeMgr(this);
            setBackgroundDrawable(mBgMgr.getBackground());            
            mBgMgr.setAlrm();            
        }
        callBgChange();
        registerTimerWatcher();
    }
    
    public void onDestroy() {
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * On a tick or time change in automatic mode, the drawable is replaced and the alarm re-armed;
     * in every case a refresh message is posted to the handler.
     */
    private BroadcastReceiver mTimeSetReceiver = new BroadcastReceiver() {
        
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("gionee_music.intent.action.ALARM_TICK") || action.equals(Intent.ACTION_TIME_CHANGED)) {
                Log.i("bgctl", "recv " + action);
                if (mIsChange && mBgMgr != null) { 
                    resetBackground();
                          
                    mBackgroundDrawable = mBgMgr.getBackground();
                    mBgMgr.setAlrm();
                }
                sendMsgToSetbg();
            }
        }
    };
    
    private void registerTimerWatcher() {

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("gionee_music.intent.action.ALARM_TICK");
        iFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(mTimeSetReceiver, iFilter);
    }
    
    private void unregisterTimerWatcher() {
        unregisterReceiver(mTimeSetReceiver);
    }
    
    /**
     * MediaPlaybackActivity is skipped. Any exception from an activity or listener ends the whole
     * pass and is only logged, so later receivers miss that change.
     */
    public void callBgChange() {
        try {
            LogUtil.i(TAG, "callBgChange");    
            for(Activity activity:mActivities){
                if(activity instanceof MediaPlaybackActivity){
                    continue;                   
                }
                if(activity instanceof MusicBaseActivity){
                    LogUtil.i(TAG, "callBgChange activity="+activity.getClass().getName());
                    ((MusicBaseActivity)activity).setBackground();
                }else if(activity instanceof MusicBaseListActivity){
                    ((MusicBaseListActivity)activity).setBackground();
                }
            }
            for (BackgroundChangeListener listener : ((GnMusicApp) getApplication()).getBgChangeListeners()) {
                listener.onBackgroundChange();
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }
    
    /**
     * Missing or malformed preferences fall back to resetBg. A recognised type loads its drawable
     * and restores mPicType and mPicValue. An unknown type changes nothing.
     */
    private void parseBgPreference() {
        String pre = MusicPreference.getBgPicInfo(this);
        if (pre == null) {
            LogUtil.i(TAG, "parseBgPreference"); 
            resetBg();
        } else {
            String items[] = pre.split(";;"); 
            if (items != null && items.length == 2) {
                String bgPicType = items[0];
                String bgPicVal = items[1];
                // Any all-digit value, including an empty one, lands here and maps to the default
                // picture with a null drawable.
                if (isNumeric(bgPicVal)) {// old versions stored a numeric resource id
                    LogUtil.i(TAG, "parseBgPreference 22");
                    mPicType = BG_TYPE_DEFAULT;
                    mPicValue = "bg_default_9";
                    mBackgroundDrawable = null;
                   
                } else {
                    LogUtil.i(TAG, "parseBgPreference  strs[0]="+items[0]);
                    // The set helpers clear mIsChange and call resetBg on failure, so the type and
                    // value assigned after them can describe a picture that did not load.
                    if (bgPicType.equals(BG_TYPE_DEFAULT)) {
                        setBgById(getResourceId(bgPicVal));
                        mPicType = BG_TYPE_DEFAULT;
                        mPicValue = bgPicVal;
                    } else if (bgPicType.equals(BG_TYPE_SETTED)) {
                        setBgByFile(bgPicVal);                       
                        mPicType = BG_TYPE_SETTED;
                        mPicValue = bgPicVal; 
                    } else if (bgPicType.equals(BG_TYPE_DOWNLOAD)) {
                        setBgByFile(bgPicVal); 
                        mPicType = BG_TYPE_DOWNLOAD;
                        mPicValue = bgPicVal;
                    } else if (bgPicType.equals(BG_TYPE_SYSTEM)) {
                        setBgById(getResourceId(bgPicVal)); 
                        mPicType = BG_TYPE_SYSTEM;
                        mPicValue = bgPicVal;
                    } else if (bgPicType.equals(BG_TYPE_AUTO)) {
                        setAutoBg(); 
                        mPicType = BG_TYPE_AUTO;
                        mPicValue = BG_VALUE_AUTO;
                    } 
                }                
            } else {
                LogUtil.i(TAG, "parseBgPreference 11");
                resetBg();                              
            }
        }  
    }
    
    /**
     * resetBackground runs first so the outgoing drawable is remembered before being nulled;
     * mPicValue is set in memory only and not persisted.
     */
    private void resetBg() {
        resetBackground();
        
        mIsChange = false;
        mBackgroundDrawable = null;
        setBgById(R.drawable.bg_default_9);
        mPicType = BG_TYPE_DEFAULT;
        mPicValue = "2130837588";
    }
    
    /**
     * Dimensions are halved below API 21 or when the height exceeds 2000, e.g. 1080x2160 becomes
     * 540x1080, to limit bitmap size; any failure resets to the default.
     */
    private void setBgByFile(String filePath) {
        try {
            mIsChange = false; 
            Bitmap b = null;
            WindowManager wm = (WindowManager) GnMusicApp.getInstance().getSystemService(WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            if (Build.VERSION.SDK_INT < 21 || height>2000) {
                width = width / 2;
                height = height / 2;
            } 

            b = ImageUtil.getScaledPic(filePath, width, height);                
            mBackgroundDrawable = new BitmapDrawable(getResources(), b);
            LogUtil.i(TAG, "setBgByFile");
        } catch (Exception e) {
        	LogUtil.i(TAG, "setBgByFile  e="+e.toString());
            resetBg();
        }
    }
    
    /**
     * The default resource is represented by null rather than a loaded bitmap; load errors fall
     * back to resetBg.
     */
    private void setBgById(int resId) {
        try {
            mIsChange = false; 
            if (resId != R.drawable.bg_default_9) {        
            	LogUtil.i(TAG, "setBgById");
                mBackgroundDrawable = ImageUtil.getBitmapDrawableById(this,resId);
            } else {
                mBackgroundDrawable = null;  
            }    
        } catch (Exception e) {
        	LogUtil.i(TAG, "setBgById e="+e.toString());
            resetBg();
        }      
    }
    
    private static void setBackgroundDrawable(BitmapDrawable backgroundDrawable) {
        mBackgroundDrawable = backgroundDrawable;
    }
    
    /**
     * Pending updates are removed first so bursts of broadcasts collapse into one callBgChange.
     */
    private void sendMsgToSetbg() {
        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_BKG;
        mHandler.removeMessages(UPDATE_BKG);
        mHandler.sendMessage(msg);
    }
    
    /**
     * Must run before mBackgroundDrawable is replaced: it detaches the callback of the older
     * drawable and then records the current one as the next to detach.
     */
    private void resetBackground() {
        try {
            if (null != mTmpBd) {
                mTmpBd.setCallback(null);
            }        
            mTmpBd = mBackgroundDrawable;
        } catch (Exception e) {
            Log.i(TAG, "clearBackground: "+e.toString());
        }
    }
    
    /**
     * getIdentifier returns 0 when no drawable has that name; a null name yields -1.
     */
    private int getResourceId(String var) { 
        if (var != null) {
            int id = getResources().getIdentifier(var, "drawable", getPackageName());
            return id;
        }
        return -1;
    }
    
    /**
     * True only when every character is a digit: "123" gives true, "12a" stops at 'a' with false,
     * and "" returns true because the loop never runs.
     */
    private boolean isNumeric(String str){      
    boolean isResult = false;    
    if(str != null){      
        isResult = true;
        for (int i = 0; i < str.length(); i++){
            if (Character.isDigit(str.charAt(i))){       
            	isResult = true;       
            }else{
            	isResult = false;
            	break;       
            }    
        }
    } 
    return isResult;      
    } 
    
    /**
     * Created on the thread that builds the service, so background notifications from the receiver
     * run on that thread's looper.
     */
    private class ChangeBgHandler extends Handler {
        public void handleMessage(Message msg) {
            callBgChange();
        }
    }
    
    /**
     * Lets bound clients call the service's public methods directly in the same process.
     */
    public class  BgControlBinder extends Binder{  
        public BackgroundControlService getService() {  
            return BackgroundControlService.this;  
        }     
    }  
}
