/*
 * Holds process-wide settings: the product kind read from system properties and the device model,
 * network-permission checks that combine the connection type with the WLAN-only preference,
 * server-set feature switches, statistics flags and display-mode flags. createInstace must run
 * with a context before getInstance returns anything but null, and instance methods that read
 * mContext depend on that first context. The static product flags are computed on first use with
 * double-checked locking and then cached for the life of the process.
 */
package com.android.music;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemProperties;

import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.StringUtil;
import com.android.music.utils.TelephonyUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppConfig {
	public static final String TAG = "AppConfig";
	public static final boolean RELEASE_VERSION = false;
	private static AppConfig appConfig = null;
	/**
	 * Null means not yet read. The field is volatile so the unsynchronized first check in the lazy
	 * getters below sees a finished value.
	 */
	private static volatile Boolean sIsOverseaProduct = null;
	private static volatile Boolean sIsLocalProduct = null;
	public static volatile boolean isPhoneTimeUseable = false;
	public static volatile long serverTime = 0;
	public static volatile long systemRealTime = 0;

	/**
	 * Each call asks the factory for type 5, the same value mMusicLibType starts at.
	 */
	public static OnlineMusicServer getMusicSdk(){
		return  RealServerFactory.getOnlineMusicServer(5);
	}
    
    /**
     * 请勿随意修改YUJU_STATICS的值
     */
    public static volatile boolean YUJU_STATICS = false;

    private volatile boolean mIsBusinessModel = false;
    private volatile boolean mIsDefautBackground = true;
    
    private boolean mIsDeviceHasNavigationBar = false;
    private Context mContext = null;
    
    private ConfigVal configVal = new ConfigVal();
    /**
     * Tracks separately whether a ConfigVal has been received. setConfigVal does not set it, so
     * callers must update both.
     */
    private AtomicBoolean isConfigValGot = new AtomicBoolean(false);
    
    private volatile boolean mIsHaveIdentifySongs = false;
    
    public boolean getIsHaveIdentifySongs() {
		return mIsHaveIdentifySongs;
	}

	public void setHaveIdentifySongs(boolean isHaveIdentifySongs) {
		this.mIsHaveIdentifySongs = isHaveIdentifySongs;
	}

	public boolean getIsHasNavigationBar(){
    	return mIsDeviceHasNavigationBar;
    }
    
    private AppConfig(Context con) {
    	mContext = con;
    }

    /**
     * Only the first context is kept, but every call recomputes the navigation-bar flag from the
     * context passed in. The log lines also trigger the lazy product checks.
     */
    public static synchronized AppConfig createInstace(Context con) {
        if (appConfig == null) {
            appConfig = new AppConfig(con);
        }
        LogUtil.d(TAG, "is oversea product? "+isOverseaProduct());
    	LogUtil.d(TAG, "is domestic local product? "+ isLocalProduct());
        appConfig.mIsDeviceHasNavigationBar = DeviceUtil.checkDeviceHasNavigationBar(con);
        return appConfig;
    }

    public static synchronized AppConfig getInstance() {
        return appConfig;
    }
    
    /**
     * Example: on mobile data with WLAN-only on, the result is false; on Wi-Fi or Bluetooth it is
     * true; any other type is logged and gives false. This method reads the application instance
     * rather than mContext.
     */
    public boolean isNetworkEnabled() {
        boolean enabled = false;
        int netType = NetworkUtil.getConnectedNetworkType(GnMusicApp.getInstance());
        if (netType == ConnectivityManager.TYPE_MOBILE) {
            enabled = !MusicPreference.isOnlyWlanOpened(GnMusicApp.getInstance());
        } else if (netType == ConnectivityManager.TYPE_WIFI) {
            enabled = true;
        } else if (netType == ConnectivityManager.TYPE_BLUETOOTH) {
            enabled = true;
        } else {
            LogUtil.d(TAG, "isNetworkEnabled FALSE, type is " + ConnectivityManager.getNetworkTypeName(netType));
        }
        return enabled;
    }
    
    /**
     * True only while mobile data is connected and WLAN-only is on. The deprecated methods below
     * forward here or to its negation.
     */
    public boolean isMobileNetworkDenied() {
        boolean mobileDenied = NetworkUtil.isMobileNetworkConnected(mContext) 
        		&& MusicPreference.isOnlyWlanOpened(mContext);
        return mobileDenied;
    }
    
    @Deprecated
    public boolean isEnableNetwork() {
        return isNetworkEnabled();
    }
    
    @Deprecated
    public boolean isWifiSwitchOpenAndMobileConnect() {
        return isMobileNetworkDenied();
    }
    
    @Deprecated
    public boolean isWifiSwitchOpenAndGprsOpen() {
        return isMobileNetworkDenied();
    }
    
    /**
     * Because this is a negation, it is also true when no mobile connection exists at all, for
     * example on Wi-Fi with WLAN-only on.
     */
    @Deprecated
    public boolean isWifiSwitchCloseAndGprsOpen() {
        return !isMobileNetworkDenied(); 
    }
    
    @Deprecated
    public boolean getIsLocal() {
        return false;
    }

    public void setYujuStatics(boolean value) {
    	YUJU_STATICS = value;
    }
    
    public boolean getYujuStatics() {
    	return YUJU_STATICS;
    }
    
    public static volatile boolean UMENG_STATICS = false;

    public void setUmengStatics(boolean value) {
        UMENG_STATICS = value;
    }

    public boolean getUmengStatics() {
        return UMENG_STATICS;
    }

    /**
     * Server switches of the carrier and catalogue services, set from the server's config list.
     */
    private volatile boolean mCuccSongsServerSwitch = false;
    /**
     * All switches start false, so their features stay off until a setter runs.
     */
    private volatile boolean mCRBTServerSwitch = false;
    private volatile boolean mCUCCTrafficBagServerSwitch = false;
    private volatile boolean mBaiduMusicServerSwitch = false;
    private volatile boolean mIsOnlyUsingCUCCMusic = false;

    public void setCuccSongsServerSwitch(boolean on) {
        mCuccSongsServerSwitch = on;
    }

    public void setCRBTServerSwitch(boolean on) {
        mCRBTServerSwitch = on;
    }

    public void setCUCCTrafficBagServerSwitch(boolean on) {
        mCUCCTrafficBagServerSwitch = on;
    }

    public boolean getCUCCTrafficBagServerSwitch() {
        return mCUCCTrafficBagServerSwitch;
    }

    public void setBaiduMusicServerSwitch(boolean on) {
        mBaiduMusicServerSwitch = on;
    }

    /**
     * With the Baidu catalogue switched off, lyrics, pictures and downloads come from XiaMi.
     */
    public boolean isUseXiaMiInsteadOfBaidu() {
        return !mBaiduMusicServerSwitch;
    }

    public void setIsOnlyUsingCUCCMusic(boolean only) {
        mIsOnlyUsingCUCCMusic = only;
    }

    public boolean isOnlyUsingCUCCMusic() {
        return mIsOnlyUsingCUCCMusic;
    }

    /**
     * Delegates to TelephonyUtils with the context from the first createInstace call.
     */
    public boolean hasCUCCCard() {
        return TelephonyUtils.hasCUCCCard(mContext);
    }

    private int mMusicLibType = 5;
    public int getMusicLibType() {
        return appConfig.mMusicLibType;
    }
    
    /**
     * getIsDefautBackground returns true unconditionally, so this yields true whatever
     * mIsBusinessModel holds, and getIsColorfulMode below yields false.
     */
    public boolean getIsWhiteBackground() {
    	return mIsBusinessModel || getIsDefautBackground();
    }
    public boolean getIsBusinessModel() {
    	return mIsBusinessModel;
    }
    public void setIsBusinessModel(boolean isBusinessModel) {
    	mIsBusinessModel = isBusinessModel;
    }
    public boolean getIsDefautBackground() {
    	return true;
    }
    
    public void setIsDefautBackground(boolean isDefautBackground) {
    	this.mIsDefautBackground = true;
    }
    
    public boolean getIsColorfulMode() {
    	return !getIsWhiteBackground();
    }
    
    /**
     * Synchronized so a reader sees the latest ConfigVal object. Fields inside that object are not
     * guarded by this lock.
     */
    public synchronized ConfigVal getConfigVal() {
    	return configVal;
    }
    
    public synchronized void setConfigVal(ConfigVal configVal) {
    	this.configVal = configVal;
    }
    
	public boolean getIsConfigValGot() {
		return isConfigValGot.get();
	}

	public void setIsConfigValGot(boolean isConfigValGot) {
		this.isConfigValGot.set(isConfigValGot);
	}

	/**
	 * 特殊定制机型，不需要引入音乐库、联网功能
	 */
	public static boolean isNotOnlineProduct(){
	    return false;
	}

    public static boolean isOverseaProduct() {
        // A missing property reads as an empty string, which is not "yes", so the flag is false.
        // The comparison is case-sensitive.
        if (sIsOverseaProduct == null) {
            synchronized (AppConfig.class) {
                if (sIsOverseaProduct == null) {
                    sIsOverseaProduct = SystemProperties.get("ro.gn.oversea.product").equals("yes");
                }
            }
        }
        return sIsOverseaProduct;
    }

    
    /**
     * 判断是否是使用本地资源的手机,根据当前定制机型,判断是否声明使用本地资源
     */
    public static boolean isLocalProduct() {
        // True when either the operator property or the model list matches. Like the oversea flag,
        // it is read once and cached.
        if (sIsLocalProduct == null) {
            synchronized (AppConfig.class) {
                if (sIsLocalProduct == null) {
                    sIsLocalProduct = isCmccLocalProduct() || isSpecialLocalProduct();
                }
            }
        }
        return sIsLocalProduct;
    }
    
    /**
     * 根据机型判断，是否作为云商版特殊对待
     */
    
    private static final String[] LOCAL_PRODUCT_MODELS = { 
        "F100", "GN3002L", "GN3003L", "GN3001L", "GN9012L", "GN8003L" };
    /**
     * Exact, case-sensitive match on the operator property; an absent property gives false.
     */
    private static boolean isCmccLocalProduct(){
        return SystemProperties.get("ro.gn.custom.operators").equals("cmcc_strategy");
    }
    /**
     * StringUtil.containInArray decides whether Build.MODEL is in the list.
     */
    private static boolean isSpecialLocalProduct(){
        return StringUtil.containInArray(LOCAL_PRODUCT_MODELS, Build.MODEL);
    }
    
}
