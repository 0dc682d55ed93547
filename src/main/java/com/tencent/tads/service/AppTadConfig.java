/*
 * Holds the app's splash-ad settings in one lazily created instance. Setters store values for
 * later reads, and `init()` pushes the intercept list, log flag, chid and domain into `AdStore`
 * and `AdSetting`. `init()` reads those fields once, so the setters it depends on must run before
 * it. `init()` also registers a config-change listener that saves the splash-close flag to shared
 * preferences.
 */
package com.tencent.tads.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.AdSetting;
import com.tencent.tads.utility.SplashSharedPreferencesUtil;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.view.TadServiceHandler;

import java.util.List;

// 提供给对外使用的参数，类似前挂加载器中的AppAdConfig
public class AppTadConfig {

	private static final String TAG = "AppTadConfig";

	/**
	 * Plain location holder; the constructor only copies its arguments into public, mutable fields
	 * that callers may change afterwards.
	 */
	public static class LbsThing {
		public String city;
		public String cityId;
		public double latitude;
		public double longitude;
		public float accuracy;
		public long lbsTime;
		public String street;
		public String adCode;
		public String provinceId;

		public LbsThing (String city, String cityId, double latitude, double longitude, float accuracy, long lbsTime, String street, String adCode, String provinceId){
			this.city = city;
			this.cityId = cityId;
			this.latitude = latitude;
			this.longitude = longitude;
			this.accuracy = accuracy;
			this.lbsTime = lbsTime;
			this.street = street;
			this.adCode = adCode;
			this.provinceId = provinceId;
		}
	}

	/**
	 * Callback that supplies the two ids on demand; `getOmgIdListener()` returns null until one is
	 * set.
	 */
	public interface OmgIdListener{
		public String onGetOmgId();
		public String onGetOmgBizId();
	}

	private boolean mUseLocalImageForShare = false;

	private String mid = "";

	private List<String> mInterceptList = null;

	private boolean mIsWhiteList = false;

	private APPTYPE mAppType = APPTYPE.VIDEO;

	private String mDomain = "";

	private ClassLoader mOuterClassLoader;

	/**
	 * 我们对一个业务所属视频类型的一个分类
	 */
	public enum APPTYPE {
		/**
		 * Each constant carries a chid number that `toString()` turns into the string given to
		 * `AdSetting`, e.g. SPORT yields "8".
		 */
		VIDEO(0), MUSIC(1), SPORT(8), MAP(11), AUTO(15), STOCK(16), TTKB(14), QQBROWSER(38);

		private int appChid;

		APPTYPE(int appChid) {
			this.appChid = appChid;
		}

		public String toString() {
			return String.valueOf(appChid);
		}
	}

	private boolean useLandingActivty = false;

	private LbsThing lbsThing;

	/**
	 * -1 means no numeric chid was set, so `init()` falls back to `mAppType`; any value of 0 or
	 * more takes priority over the enum.
	 */
	private int mChid = -1;

	private int mLogoRes = -1;

	private ImageView.ScaleType mLogoScaleType = ImageView.ScaleType.FIT_CENTER;

	private View mSkipView;

	private FrameLayout.LayoutParams mSkipParams;

	private TadServiceHandler mTadServiceHandler;

	private boolean useOrderSkip = false;

	private OmgIdListener omgIdListener;

	/**
	 * The holder class is loaded only on the first `getInstance()` call, and the JVM's class
	 * initialization makes that single construction thread-safe.
	 */
	private static class AppTadConfigHolder {
		private final static AppTadConfig instance = new AppTadConfig();
	}

	public static AppTadConfig getInstance() {
		return AppTadConfigHolder.instance;
	}

	/**
	 * Returns the loader set through `setCurrentClassLoader`, or the calling thread's context
	 * loader while none is set.
	 */
	public ClassLoader getCurrentClassLoader() {
		return mOuterClassLoader == null ? Thread.currentThread()
				.getContextClassLoader() : mOuterClassLoader;
	}

	/**
	 * 获取之前设置的位置信息
	 *
	 * @return 位置信息
	 */
	public LbsThing getLbsThing() {
		return lbsThing;
	}

	public int getLogoRes() {
		return mLogoRes;
	}

	public ImageView.ScaleType getLogoScaleType() {
		return mLogoScaleType;
	}

	/**
	 * 获取之前设置的mid消息
	 *
	 * @return mid
	 */
	public String getMid() {
		return this.mid;
	}

	public OmgIdListener getOmgIdListener() {
		return omgIdListener;
	}

	public FrameLayout.LayoutParams getSkipParams() {
		return mSkipParams;
	}

	public View getSkipView() {
		return mSkipView;
	}

	public TadServiceHandler getTadServiceHandler() {
		return mTadServiceHandler;
	}

	/**
	 * Copies the current field values into the shared ad settings, so setter calls made after this
	 * have no effect there until `init()` runs again.
	 */
	public void init() {
		// 把黑白名单设置给AdStore
		AdStore.getInstance().setInterceptList(mInterceptList, mIsWhiteList);

		// 是否打印广告sdk日志，跟AppAdConfig的设置保持一致
		AdSetting.enableAdLog(AppAdConfig.getInstance().isShowAdLog());

		// Example: after `setChid(5)` this passes "5"; with no numeric chid and the default VIDEO
		// type it passes "0".
		if (mChid > -1) {
			String chid = String.valueOf(mChid);
			AdSetting.initAdSetting(chid);
			SLog.d(TAG, "set int chid: " + chid);
		} else {
			String chid = mAppType.toString();
			AdSetting.initAdSetting(chid);
			SLog.d(TAG, "set emun chid: " + chid);
		}

		// 设置当前使用的后台
		AdSetting.CLIENT_DOMAIN = mDomain;
		SLog.d(TAG, "set domain: " + mDomain);

		// 设置配置变化监听器，配置变化时保存是否关闭闪屏
		SLog.d(TAG, "update, AdCoreConfig.getInstance().setConfigChangeListener");
		// On every config change the listener reads the splash-close flag again and writes it
		// through `TadUtil.CONTEXT`, which is read when the callback fires, not now.
		AdCoreConfig.getInstance().setConfigChangeListener(new AdCoreConfig.AdConfigChangeListener() {
			@Override
			public void onConfigChange() {
				boolean isSplashClose = AdCoreConfig.getInstance().isSplashClose();
				SLog.d(TAG,
						"AdCoreConfig.AdConfigChangeListener onConfigChange, isSplashClose: "
								+ isSplashClose);
				SplashSharedPreferencesUtil.getInstance(
						TadUtil.CONTEXT).putIsSplashClose(isSplashClose);
			}
		});
	}

	public boolean isUseLandingActivty() {
		return useLandingActivty;
	}

	public boolean isUseOrderSkip() {
		return useOrderSkip;
	}

	public void setChid(int chid) {
		this.mChid = chid;
	}

	/**
	 * 设置广告请求的chid参数，这里选择你的入驻业务类型
	 *
	 * @param appType
	 *            枚举类型
	 */
	public void setChid(APPTYPE appType) {
		this.mAppType = appType;
	}

	/**
	 * Unlike the other two overloads, this writes straight to `AdSetting` without storing
	 * anything, so a later `init()` overwrites it with the int or enum chid. Null or empty input
	 * is ignored.
	 */
	public void setChid(String chid) {
		SLog.d(TAG, "set chid by player: " + chid);
		if (!TextUtils.isEmpty(chid)) {
			AdSetting.initAdSetting(chid);
		}
	}

	public void setCurrentClassLoader(ClassLoader classLoader) {
		mOuterClassLoader = classLoader;
	}

	public void setLbsThing(LbsThing lbsThing) {
		this.lbsThing = lbsThing;
	}

	/**
	 * The resource id is always replaced, but a null scale type keeps the previous one, which
	 * starts as FIT_CENTER.
	 */
	public void setLogo(int logoRes, ImageView.ScaleType logoScaleType) {
		mLogoRes = logoRes;
		if (null != logoScaleType) {
			mLogoScaleType = logoScaleType;
		}
	}

	/**
	 * 设置mid信息，传入null时保持原值
	 *
	 * @param mid mid
	 */
	public void setMid(String mid) {
		if (null != mid) {
			this.mid = mid;
		}
	}

	public void setOmgIdListener(OmgIdListener omgIdListener) {
		this.omgIdListener = omgIdListener;
	}

	/**
	 * 设置播放器版本号，为空时忽略
	 */
	public void setSdkVersion(String sdkVersion) {
		if(!TextUtils.isEmpty(sdkVersion)) {
			AdSetting.SDK_VERSION = sdkVersion;
		}
	}

	// 设置跳过按钮View
	public void setSkipLayout(View skipView, FrameLayout.LayoutParams params) {
		this.mSkipView = skipView;
		this.mSkipParams = params;
	}

	public void setTadServiceHandler(TadServiceHandler tadServiceHandler) {
		this.mTadServiceHandler = tadServiceHandler;
	}

	public void setUseLandingActivty(boolean useLandingActivty) {
		this.useLandingActivty = useLandingActivty;
	}

	/**
	 * 设置分享是否使用本地图片
	 */
	public void setUseLocalImageForShare(boolean useLocalImageForShare) {
		this.mUseLocalImageForShare = useLocalImageForShare;
	}

	public void setUseOrderSkip(boolean useOrderSkip) {
		this.useOrderSkip = useOrderSkip;
	}

	public boolean useLocalImageForShare() {
		return this.mUseLocalImageForShare;
	}

	/**
	 * Private, so `getInstance()` is the only way to obtain the configuration.
	 */
	private AppTadConfig() {

	}
}
