/*
 * The application object sets up app-wide services when the process starts and holds state that
 * many screens share. onCreate publishes the singleton first and creates AppConfig. It then hands
 * slow work (pay SDK, theme mode, network-warning check, pinyin data) to background threads, binds
 * BackgroundControlService, configures the image loader, registers the color-change receiver and
 * starts the online services. It keeps an ordered list of open activities (the last entry counts
 * as the top) and a list of background-change listeners. A main-thread Handler receives the
 * results of background tasks and the color receiver, and either starts the desktop lyric service
 * or initializes the statistics agent.
 */
package com.android.music;

import amigo.changecolors.ChameleonColorManager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.music.activity.MainLocalActivity;
import com.android.music.alphabetindexer.PinyinMgr;
import com.android.music.backgroundcontrol.BackgroundControlService;
import com.android.music.desktoplrc.DeskTopLrcService;
import com.android.music.download.MusicDownloadManager;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.splash.GioneeSspAdConsts;
import com.android.music.splash.SplashUtils;
import com.android.music.utils.AudioEffects;
import com.android.music.utils.DefaultStorageManager;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetWorkMonitor;
import com.android.music.utils.StringUtil;
import com.obtatec.ad.sspsdk.AdManager;
import com.obtatec.infostreamsdk.infostream.InfoStream;
import com.obtatec.infostreamsdk.infostream.InfoStreamBinding;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.model.param.ChannelParam;
import com.obtatec.music.config.ServerConfigManager;
import com.obtatec.music.facade.HomePageActivity;
import com.obtatec.music.facade.OperationCardPresenter;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.vip.MusicVipDataHelper;
import com.obtatec.pay.GioneePayHelper;
import com.obtatec.youju.statistics.sdk.YouJuAgent;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class GnMusicApp extends Application{
    
    private static final String TAG = "GnMusicApp";
    
    public static final int MSG_POWER_MODE_CHANGE = 99;
    public static final int MSG_NO_NEED_NETWORK_WARNING = 100;
    
    public static final String BOARDCAST_COLOR_CHANGED = "musicbgcolorchanged";
    
    /**
     * Set in both attachBaseContext and onCreate, so getInstance() returns null only before
     * attachBaseContext has run; volatile makes the write visible to the pool threads that call
     * getInstance().
     */
    private static volatile GnMusicApp sInstance;

    /**
     * Kept in the order of addActivity calls, and the last entry is treated as the top screen; a
     * plain LinkedList with no locking, and addActivity itself does not reject duplicates.
     */
    private List<Activity> mActivities = new LinkedList<Activity>();
    /**
     * Duplicates are kept out by addCallback, and getBgChangeListeners hands out this same list
     * rather than a copy.
     */
    private List<BackgroundChangeListener> mBgChangeListeners = new LinkedList<BackgroundChangeListener>();
    
    /**
     * Null until onServiceConnected runs after the asynchronous bind, and null again after
     * onServiceDisconnected, so every reader must check it.
     */
    private BackgroundControlService mBgControlService = null;
    
    /**
     * Both typefaces are loaded lazily from assets by getTypeface and cached after the first
     * success.
     */
    private Typeface mRobotoThinTypeface;    
    private Typeface mRobotoLightTypeface;    
    
    /**
     * Only stored and returned here; this class never changes it on its own.
     */
    private int mActivityRunningNum = 0;
    private String mCurrentArtist;
    private String mNowplayingPicClass;
    private int mStartColor;
    private int mMiddleColor;
    private int mEndColor;
    private DisplayMetrics mDisplayMetrics;
    
    /**
     * Starts true and changes only through setIsNeedLoadBg.
     */
    private boolean mIsNeedLoadNewBg = true;
    private boolean mScanNewFilesFlag = false;
    /**
     * Device models for which initThemeMode picks theme mode 0 the first time, when no mode has
     * been saved yet.
     */
    private String[] businessModels = {"GN8002","GN8003","GN9011"}; 
    
    /**
     * The only action registerChameleonReceiver listens for; each such broadcast ends in
     * MSG_POWER_MODE_CHANGE one second later.
     */
    private String CHAMELEON_ACTION = "amigo.intent.action.chameleon.CHANGE_COLOR";
    
    /**
     * Receivers declared in the manifest may be created before onCreate (Robolectric creates
     * them while it installs the app), and their constructors reach the app through getInstance().
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "enter GnMusicApp onCreate SDK_INT"+Build.VERSION.SDK_INT+" mModel="+Build.MODEL);
        
        super.onCreate();
        
        // Assigned again here so the singleton is set even if attachBaseContext was bypassed; the
        // background tasks started below call getInstance().
        sInstance = this;
        
        ChameleonColorManager.getInstance().register(this);
        
        // Must precede initThemeMode and the getIsLocal checks further down, because they read
        // AppConfig.getInstance().
        AppConfig.createInstace(this);
        
        initGioneePay();
        
        // The preference read happens on the pool, and the result comes back to mHandler, which
        // already exists because field initializers run before onCreate.
        checkNeedNetworkWarning();
        // Binding is asynchronous, so mBgControlService is still null when onCreate returns.
        bindBgControlService();
        initDtsParam();
        
        // Must run before any screen asks ImageLoader to display an image.
        initImageLoader(this);
        
        initThemeMode();
        
        registerChameleonReceiver();
        
        startInitPinYinMgrThread();
        
        initStorageMapList();
        
        initInternetServer();
        
        NetWorkMonitor.getInstance().registerNetworkChangeReceiver(GnMusicApp.getInstance());
        
        // Operation card data is requested only for the online product, and only once the user no
        // longer needs the network-setting warning.
        if (!AppConfig.getInstance().getIsLocal()) {
            boolean isNeedNetworkSettingWarn = MusicPreference.getIsNeedNetworkSettingWarn(this);
            if (!isNeedNetworkSettingWarn) {
                // 请求运营卡片数据
                OperationCardPresenter.getInstance().requestOperattionCardDatas(MusicPreference.getOperationCardTimeStamp(this));
            }
        }
        
        if (!AppConfig.getInstance().getIsLocal() && SplashUtils.isNeedTrafficWarn()) {
        }
    }
    
    /**
     * Starts the online pieces in a fixed order: music server, daily config refresh, ad SDK,
     * info-stream SDK and its channel request, then a VIP info prefetch.
     */
    public void initInternetServer() {
        initMusicServer();
        initServerConfig();
        initAdManager();
        initInfostreamSDK();
        // 预先拉取vip会员信息
        MusicVipDataHelper.getInstance().refreshVipInfo();
    }
    
    private void initInfostreamSDK() {
        // The info-stream SDK must be initialized before getInfoStreamChannel issues its request
        // on the next line.
        InfoStream.init(sInstance, "YINGSHI", false, "YOUR_AD_SSP_APPID");
        Log.d("Tamsin", "initInfostreamSDK AD_SSP_APPID: YOUR_AD_SSP_APPID");
        getInfoStreamChannel();
    }

    /**
     * Sends the device model, IMEI and ROM version and receives the channel list in a callback;
     * only the first channel's tab id and name are kept, in static fields of the splash ad
     * constants.
     */
    private void getInfoStreamChannel() {
        ChannelParam param = new ChannelParam();    
        
        param.setModel(DeviceUtil.getModelTpye());           // 手机型号

        param.setImei(DeviceUtil.getIMEI());                 // imei    
                
        param.setRomVersion(DeviceUtil.getRomVersion());     // ROM 版本
        // GPS and city are always sent as null, so no location data goes out with the request.
        param.setGps(null);                                  // GPS 为 null
        param.setCity(null);                                 // 城市 为 null

        InfoStream.requestChannelData(getInstance(), param, new InfoStreamBinding.InfoStreamChannelResponse() {
            @Override
            public void onResponse(List<NewsChannelBean> channels) {
                // A null or empty reply leaves whatever id and name were stored before untouched.
                if (channels == null || channels.isEmpty()) {
                    Log.i(TAG, "List<NewsChannelBean> data : null");
                } else {
                    String ChannelsId = channels.get(0).getTabId();
                    String ChannelsName = channels.get(0).getName();
                    Log.i(TAG, "ChannelsId : " + ChannelsId);
                    Log.i(TAG, "ChannelsId : " + ChannelsName);
                    GioneeSspAdConsts.mInfoStreamChannelsId = ChannelsId;
                    GioneeSspAdConsts.mInfoStreamChannelsName = ChannelsName;
                }
            }
        });
    }
    private void initServerConfig() {
        ServerConfigManager.updateConfigDailyIfNetworkAvailable();
    }   
    
    private void initAdManager() {
        // Any exception from the ad SDK is caught and logged so that app startup goes on without
        // ads.
        try {
            AdManager.init(sInstance, "YOUR_AD_SSP_APPID", false);
            Log.d("Tamsin", "initAdManager AD_SSP_APPID: YOUR_AD_SSP_APPID");
            Log.d("Tamsin", "initAdManager IS_AD_DEBUG: false");
        } catch (Exception e) {
            Log.d("Tamsin", "initAdManager : " + e);
            e.printStackTrace();
        }
    }    
    
    private void initMusicServer() {
        // Called only for its side effect; the returned server object is discarded.
        RealServerFactory.getOnlineMusicServer();
    }
    //支付服务初始化
    private void initGioneePay(){
        // The pay SDK starts on the background pool so onCreate does not wait on it; it uses
        // getInstance(), which is already set by now.
        ThreadPoolManager.getInstance().executeBackgroundTask(new Task(){

            @Override
            public Object executeTask() {
                GioneePayHelper.initSdk(GnMusicApp.getInstance());
                return null;
            }});
    }
    private void initStorageMapList() {
        // Refreshes the list of mount points once at startup from this context.
        DefaultStorageManager.getInstance().updateMountPointList(this);
    }

    private void startInitPinYinMgrThread(){
        // Uses a raw thread rather than the pool, so pinyin resources load at the same time as the
        // rest of startup.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                PinyinMgr.getInstance().initPinYinResource();
            }
        }).start();
    }
    
    private void registerChameleonReceiver(){
        // Registered on the application context and removed again in clearApp.
        IntentFilter chameleon = new IntentFilter();
        chameleon.addAction(CHAMELEON_ACTION);
        registerReceiver(mChameleonReceiver, chameleon);
    }
    
    private void checkNeedNetworkWarning(){
        // The preference is read off the main thread; when no warning is needed,
        // MSG_NO_NEED_NETWORK_WARNING moves the statistics init onto the handler.
        ThreadPoolManager.getInstance().executeBackgroundTask(new Task(null) {
            @Override
            public Object executeTask() {
                if (!MusicPreference.getIsNeedNetworkSettingWarn(GnMusicApp.this)) {
                    mHandler.sendEmptyMessage(MSG_NO_NEED_NETWORK_WARNING);
                }
                return null;
            }
        });
    }
    
    /**
     * Uses reflection on the widget library: it returns true only when
     * AmigoWidgetVersion.getVersionType() equals the VersionType constant BUSINESS_VER; a missing
     * class, nested enum, method or constant gives false.
     */
    private boolean isDefaultBusinessModel() {
        boolean  flag = false;
        try {
            Class<?> AmigoWidgetVersion = Class.forName("amigo.widget.AmigoWidgetVersion");
            Class<?> declaredClasses[] = AmigoWidgetVersion.getDeclaredClasses();
            Class<?> VersionType = null;
            for (Class<?> c : declaredClasses) {
                String className = c.getName();
                if (className.equals("amigo.widget.AmigoWidgetVersion$VersionType")) {
                    VersionType = c;
                    break;
                }
            }
            if(VersionType == null) {
                return flag;
            }

            Method getVersionType = AmigoWidgetVersion.getMethod("getVersionType", new Class[]{});
            // Passing the Class object as the receiver works for a static method, because invoke
            // ignores the receiver in that case.
            Enum versionTypeEnum = (Enum) getVersionType.invoke(AmigoWidgetVersion);
            // Enum.valueOf throws IllegalArgumentException when no such constant exists, and the
            // catch below turns that into false.
            Enum business_enum = Enum.valueOf((Class<Enum>) VersionType, "BUSINESS_VER");
            
            if (versionTypeEnum != null && business_enum != null) {
                flag = versionTypeEnum.equals(business_enum);
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "isDefaultBusinessModel e="+e.toString());
        }
        
        LogUtil.i(TAG, "isDefaultBusinessModel flag="+flag);
        return flag;
    }
    
    /**
     * A saved mode of -1 means unset; the first run derives a mode from the device model and saves
     * it. For example, with Build.MODEL "GN8002" and nothing saved, themeMode becomes 0, is saved,
     * and setIsBusinessModel(true) follows. Any other model gets 1 and false.
     */
    private void initThemeMode() {
        ThreadPoolManager.getInstance().executeBackgroundTask(new Task(null){
            @Override
            public Object executeTask() {
                int themeMode = MusicPreference.getThemeModel(getApplicationContext());
                boolean isDefaultBackground = MusicPreference.getIsDefaultBackground(getApplicationContext());
                
                if (themeMode==-1) {
                    boolean isBusinessMode = StringUtil.containInArray(businessModels,Build.MODEL);
                    if(isBusinessMode) {
                        themeMode = 0;
                    } else {
                        themeMode = 1;
                    }
                    MusicPreference.setThemeModel(getApplicationContext(), themeMode);
                }
                LogUtil.d(TAG, "onThemeModeRead themeMode=" + themeMode);
                
                // Only mode 0 counts as business mode; every other stored value gives false.
                AppConfig.getInstance().setIsBusinessModel(themeMode==0 ? true : false);
                AppConfig.getInstance().setIsDefautBackground(isDefaultBackground);
                
                return null;
            }
        });
    }
    
    /**
     * Decoded images are held in memory at up to 1200x1200 px, with one size kept per URI. Disk
     * files go under Music/picCache on external storage, named by the MD5 of the URI, and the least
     * recently used are removed past 50 MB. LIFO makes
     * the latest requests load first. Connect and read timeouts are 20 s and 50 s.
     */
    public static void initImageLoader(Context context) {

		// These defaults apply to every display call that passes no options of its own, so images
		// are cached in memory and on disk unless a caller opts out.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().build();

		// Four loader threads run at a priority just above the minimum; the disk cache comes from
		// createPicDiskCache, which can return null.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(options)
				.memoryCacheExtraOptions(1200, 1200)
				.threadPoolSize(4)
				.threadPriority(Thread.MIN_PRIORITY + 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
				// 5M
				.memoryCacheSize(5 * 1024 * 1024)
				// 50M
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(
						createPicDiskCache(
								new File(
										Environment
												.getExternalStorageDirectory(),
										"Music/picCache")))
				.imageDownloader(
						new BaseImageDownloader(context,
								20 * 1000, 50 * 1000))
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

    /**
     * The LruDiskCache constructor can throw IOException, for example when the directory cannot be
     * used; the error is logged and null is returned.
     */
    private static DiskCache createPicDiskCache(File dir) {
        try {
            return new LruDiskCache(dir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            LogUtil.i(TAG, "createPicDiskCache e=" + e.toString());
            return null;
        }
    }


    
    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }
    
    public void removeActivity(Activity activity) {
        // Removes the first matching entry only.
        mActivities.remove(activity);
        // Clears the callback of the service's background drawable so the drawable no longer
        // points back at a view of the removed screen.
        if(mBgControlService != null && mBgControlService.getBgDrawable() != null) {
             Drawable bgDrawable = mBgControlService.getBgDrawable();
             bgDrawable.setCallback(null);
        }
    }        
        
    public Activity getActivity(int location) {
        // Returns null for an empty list or an index out of range; with 3 entries, index 2 gives
        // the last one and index 3 or -1 gives null.
        return (!mActivities.isEmpty() && location <= mActivities.size() - 1 && location >= 0) ? mActivities.get(location) : null;
    }
    
    public Activity getTopActivity() {
        // On an empty list the index is -1, so the result is null rather than an exception.
        return getActivity(mActivities.size() - 1);
    }
    
    public boolean isOnlyOneSelf(Activity activity) {
        // Compares by identity and is true only when the given activity is the single entry.
        return mActivities.size() == 1 && mActivities.get(0) == activity;
    }
    
    /**
     * Screens that are not MusicBaseActivities (the settings) take part in the version check
     * while in front: AppUpgradeCheck shows its dialog on getTopActivity().
     */
    public void regiserVersionCallback(Activity activity) {
        // Checks contains first because addActivity accepts duplicates, and a repeated register
        // would otherwise leave a second entry behind after one unregister.
        if (!mActivities.contains(activity)) {
            addActivity(activity);
        }
    }

    public void unregiserVersionCallback(Activity activity) {
        removeActivity(activity);
    }

    /**
     * Screens that are not MusicBaseActivities hear of background changes through these
     * callbacks; BackgroundControlService calls them with the activities it refreshes.
     */
    public void addCallback(BackgroundChangeListener listener) {
        // A listener that is already present is ignored, so one removeCallback always detaches it.
        if (!mBgChangeListeners.contains(listener)) {
            mBgChangeListeners.add(listener);
        }
    }

    public void removeCallback(BackgroundChangeListener listener) {
        mBgChangeListeners.remove(listener);
    }

    public List<BackgroundChangeListener> getBgChangeListeners() {
        // Returns the live shared list, so callers that change it change the set of listeners the
        // service refreshes.
        return mBgChangeListeners;
    }

    /**
     * The traffic alert still pops while the user has not confirmed using mobile data.
     */
    public boolean getPopTrafficAlertWindowFlag() {
        // Reads the preference on every call, so a confirmation saved elsewhere takes effect at
        // once.
        return !MusicPreference.getMusicTrafficConfirm(this);
    }

    public Typeface getRobotoTypeface() {
        // Same as getTypeface(TYPEFACE_LIGHT).
        return getTypeface(TYPEFACE_LIGHT);
    }

    /**
     * Upgrades are offered by the online product only.
     */
    public static boolean isEnableUpgrade() {
        return !AppConfig.isNotOnlineProduct();
    }

    public void setHaveUpgradeInfo(boolean haveUpgradeInfo) {
        MusicPreference.setUpgradeFlag(this, haveUpgradeInfo);
    }

    public static GnMusicApp getInstance() {
        return sInstance;
    }
    public List<Activity> getListActivity(){
        return mActivities;
    }
    public BackgroundControlService getBgService() {
        return mBgControlService;
    }
    
    public static final int TYPEFACE_THIN = 0;
    public static final int TYPEFACE_LIGHT = 1;
    /**
     * Unknown type values get Typeface.DEFAULT. If loading the asset fails, DEFAULT is returned
     * and the cache field stays null, so the next call tries again; there is no locking around the
     * lazy load.
     */
    public Typeface getTypeface(int type) {
        Typeface typeface;
        try {
            switch (type) {
                default:
                    typeface = Typeface.DEFAULT;
                    break;

                case TYPEFACE_THIN:
                    if (mRobotoThinTypeface == null) {
                        mRobotoThinTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
                    }
                    typeface = mRobotoThinTypeface;
                    break;

                case TYPEFACE_LIGHT:
                    if (mRobotoLightTypeface == null) {
                        mRobotoLightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
                    }
                    typeface = mRobotoLightTypeface;
                    break;
            }
        } catch (Exception e) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }
    
    @Override
    public void onTerminate() {
        MusicDownloadManager.getInstance().destroySelf();
        AdManager.onDestroy();
        super.onTerminate();
        clearApp();
    }

    public void clearApp(){
        // Broadcasts an exit notice that carries this package name before the receiver and service
        // binding are released.
        Intent intent = new Intent("gn.android.intent.action.APP_EXIT");
        intent.putExtra("appname", getPackageName());
        sendBroadcast(intent);
        if(mChameleonReceiver!=null){
            unregisterReceiver(mChameleonReceiver);
        }
        // Pairs with the bind in onCreate; unbinding a connection that is not bound throws
        // IllegalArgumentException.
        unbindService(mConnection);
    }
    
    public Drawable getBgDrawable() {
        return null;
    }
    
    private void bindBgControlService() {
        Intent intent = new Intent();   
        intent.setClass(this, BackgroundControlService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callbacks
        // arrive later on the main thread.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i(TAG, "onServiceDisconnected");
            mBgControlService = null;
        }         
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(TAG, "onServiceConnected");
            try{
            // If the binder is not the expected type, the cast fails and the field stays null; if
            // callBgChange throws, the field is already set. Both cases are only logged.
            mBgControlService = ((BackgroundControlService.BgControlBinder) service).getService();   
            mBgControlService.callBgChange();
            }catch(Throwable e){
                LogUtil.i(TAG, "onServiceConnected e="+e.toString());
            }
        }
    };
    
    private BroadcastReceiver mChameleonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.i(TAG, "intent.getAction()=" + action);
            // Waits 1000 ms on a new thread and then hands the work to mHandler, so the service
            // start happens on the main thread.
            new Thread(){
                public void run(){
                    try{
                        sleep(1000);
                        mHandler.sendEmptyMessage(MSG_POWER_MODE_CHANGE);
                    } catch(Throwable e){
                        LogUtil.i(TAG, "Exception e="+e.toString());
                    }
                }
            }.start();
        }
    };
    
    
    /**
     * Built while the application object is constructed on the main thread, so its messages and
     * postToMainThread runnables run there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_POWER_MODE_CHANGE:
                // The desktop lyric service is started only while its preference is on; otherwise
                // the color change has no effect here.
                if(GnMusicApp.this.shouldStartDeskTopServiceWithPlay()) {
                    LogUtil.i(TAG, "启动桌面歌词服务");
                    Context ctx = GnMusicApp.this.getApplicationContext();
                    Intent chameleonIntent = new Intent();
                    chameleonIntent.setAction("com.obtatec.music.desktop_lrc_play");
                    chameleonIntent.setClass(GnMusicApp.this.getApplicationContext(), DeskTopLrcService.class);
                    ctx.startService(chameleonIntent);
                }
                
                break;
                case MSG_NO_NEED_NETWORK_WARNING:
                    // The statistics flag is set before init; if init fails, the failure is only
                    // logged and the flag stays true.
                    AppConfig.getInstance().setYujuStatics(true);
                    try {
                        YouJuAgent.init(GnMusicApp.this);
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "YouJuAgent.init fail " + e);
                    }
                break;
            }
        }
    };
    
    /**
     * 初始化配置dts参数的东西
     */
    private void initDtsParam() {
        try{
            // The outer test is a fixed flag from MusicUtils. Because && binds tighter than ||,
            // models F103L and F103S always close DTS, while F103, GN9005 and GN9000L close it
            // only when no wired headset is plugged in at startup. For example, a GN9005 without a
            // headset closes DTS; with a headset it keeps DTS.
            if (MusicUtils.GN_DTS_SUPPORT){
                //在F103L,F103S上关闭dts功能
                String[] devicesCloseDts = {"F103L","F103S"};
                //在F103 ,GN9005，GN9000L上只有当连接外放的时候关闭dts
                String[] devicesCloseDtsWhenHeadsetOff = {"F103","GN9005","GN9000L"};
                AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                boolean closeWhenHeadsetOff = !am.isWiredHeadsetOn();
                if(StringUtil.containInArray(devicesCloseDts, Build.MODEL) || closeWhenHeadsetOff && StringUtil.containInArray(devicesCloseDtsWhenHeadsetOff, Build.MODEL)){
                AudioEffects.closeDts(am);
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * Only stored here; callers keep the count up to date.
     */
    public int getmActivityRunningNum() {
        return mActivityRunningNum;
    }

    public void setmActivityRunningNum(int mActivityRunningNum) {
        this.mActivityRunningNum = mActivityRunningNum;
    }


    public String getCurrentArtist() {
        return mCurrentArtist;
    }

    public void setCurrentArtist(String artist) {
        mCurrentArtist = artist;
    }

    public String getNowplayingPicClass() {
        return mNowplayingPicClass;
    }

    public void setNowplayingPicClass(String nowplayingPicClass) {
        this.mNowplayingPicClass = nowplayingPicClass;
    }

    public void setStartColor(int startColor) {
        mStartColor = startColor;
    }
    
    public int getStartColor() {
        return mStartColor;
    }

    public void setMiddleColor(int middleColor) {
        mMiddleColor = middleColor;
    }
    
    public int getMiddleColor() {
        return mMiddleColor;
    }
    
    public void setEndColor(int endColor) {
        mEndColor = endColor;
    }
    
    public int getEndColor() {
        return mEndColor;
    }
    
    public void setDisplayMetrics(DisplayMetrics dm) {
        mDisplayMetrics = dm;
    }
    
    public DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }
    public boolean getIsNeedLoadBg() {
        return mIsNeedLoadNewBg;
    }
    public void setIsNeedLoadBg(boolean isneed) {
        mIsNeedLoadNewBg = isneed;
    }
    /**
     * 保存是否需要刷新列表的标记
     */
    public void setScanNewFilesFlag(boolean val){
        mScanNewFilesFlag = val;
    }
    
    public boolean getScanNewFilesFlag(){
        return mScanNewFilesFlag;
    }
    /**
     * 判断是否要启动桌面歌词
     */
    private boolean shouldStartDeskTopServiceWithPlay() {
        // Reads the stored switch each time, so a change in settings applies to the next color
        // broadcast.
        boolean isDeskTopLrcOpen = MusicPreference.getDeskTopLrcOpenStatus(GnMusicApp.this);
        return isDeskTopLrcOpen;
    }

    public void postToMainThread(Runnable r, long delayMillis) {
        // A null runnable is ignored; the delay is in milliseconds and the runnable runs on
        // mHandler's thread.
        if (r != null)
            mHandler.postDelayed(r, delayMillis);
    }
    /**
     * 结束栈中所有的activty
     */
    private void finishAllActivities(){
        // Calls finish on each entry but leaves the list unchanged; entries go away only through
        // removeActivity.
        if(mActivities != null && mActivities.size() > 0) {
            for(Activity each : mActivities) {
                each.finish();
            }
        }
    }
    /**
     * 返回主界面
     */
    public void  returnHomeActivity(boolean finishAllActivities) {
        if(finishAllActivities){
            finishAllActivities();
        }
        Intent intent = new Intent();
        // Local and oversea builds return to MainLocalActivity and the online build to
        // HomePageActivity; NEW_TASK is needed because the start comes from the application
        // context, not from an activity.
        if (AppConfig.isNotOnlineProduct()) {
            intent.setClass(this, MainLocalActivity.class);
        } else {
            intent.setClass(this , HomePageActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    /**
     * 在线音乐主界面、本地音乐主界面是否启动过。
     */
    public boolean isMainActivityStarted() {
        boolean flag = false;
        // Linear scan that stops at the first home screen; its result depends on isHomeActivity
        // and therefore on the product type.
        for (int i = 0; i < getListActivity().size(); i++) {
            Activity activity = getListActivity().get(i);
            if (isHomeActivity(activity)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    
    public static boolean isHomeActivity(Activity activity) {
        // The product type picks the class that counts as home, so a HomePageActivity is not a
        // home screen in a local build.
        return AppConfig.isNotOnlineProduct() ? isOverseaOrLocalHomeActivity(activity) : isOnlineHomeActivity(activity);
    }

    public static boolean isOverseaOrLocalHomeActivity(Activity activity) {
        return activity instanceof MainLocalActivity;
    }

    public static boolean isOnlineHomeActivity(Activity activity) {
        return activity instanceof HomePageActivity;
    }

    public static boolean isSplashActivity(Activity activity) {
        // The scan result screen is what counts as the splash screen here.
        return activity instanceof MusicScanResultActivity;
    }

    public static Class<?> getSplashActivityClass() {
        return MusicScanResultActivity.class;
    }

    public static boolean isPlaybackActivity(Activity activity) {
        return activity instanceof MediaPlaybackActivity;
    }
    
    /**
     * Has a side effect: when a scan is needed, it calls SplashUtils.goToScanMusics() before the
     * intent is returned; the local product then opens the scan screen, marked as coming from the
     * scan result screen.
     */
    public Intent initIntentForEnterWhichActivity(Context context) {
        Intent intent = new Intent();
        // In the local product a needed scan sends the user to the scan screen, tagged as coming
        // from the scan result screen; otherwise the user goes straight to the local home.
        if (AppConfig.getInstance().getIsLocal()) {
            if (MusicScanManager.isNeedScan(context)) {
                SplashUtils.goToScanMusics();
                Bundle bundle = new Bundle();
                bundle.putString("isFromWhere", "MusicScanResultActivity");
                intent.putExtras(bundle);
                intent.setClass(context, MusicScanActivity.class);
            } else {
                intent.setClass(context, MainLocalActivity.class);
            }
        } else {
            // The online home shows the scan's progress and then its songs on the local card.
            if (MusicScanManager.isNeedScan(context)) {
                SplashUtils.goToScanMusics();
            }
            intent.setClass(context, HomePageActivity.class);
        }
        return intent;
    }

    /**
     * An inner class, so it can reach getTopActivity and startActivity on the application; only
     * the positive button does anything.
     */
    class ScanDlgClickListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        Activity activity = getTopActivity();
                        // The scan screen opens only while a top screen exists and is not
                        // finishing, and its isFromWhere extra is empty.
                        if(activity != null && !activity.isFinishing()){
                            Bundle bundle = new Bundle();
                            bundle.putString("isFromWhere", "");
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(activity, MusicScanActivity.class);
                            // NEW_TASK is required because startActivity is called on the
                            // application, not on the activity used for the class lookup.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            GnMusicApp.this.startActivity(intent);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                }
        }
    }
    
}
