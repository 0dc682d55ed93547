/*
 * Builds two binary headers out of device, app, account, operator and network facts held as byte
 * fields. getPublicHeaderParams and getEventDataHeaderParams both first run dataInit, which
 * refreshes every field in a fixed order, and then copy fields into an array sized by the matching
 * size-sum method while a running offset tracks the position. The public header (category 1)
 * carries model, system and ROM versions, account, operators and channel id. The event header
 * (category 2) carries the app version, networking mode and the two-byte count, and that count
 * must be set through setStatisticsDataSum beforehand because dataInit never writes it.
 */
package com.obtatec.statistics.business.header;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.obtatec.account.aidl.GNAccountInterface;
import com.obtatec.statistics.Constants;
import com.obtatec.statistics.util.ByteUtil;
import com.obtatec.statistics.util.LogUtils;
import com.obtatec.statistics.util.Utils;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicHeaderParamsManager {
	public static final String TAG = "PublicHeaderParamsManager";
	// dataFormatProtocolVerNum变量
	public static final int PROTOCAL_VER_LENGTH = 1;
	// dataCategory变量
	public static final int DATA_CATEGORY_LENGTH = 1;
	// appKey变量
	public static final int APP_KEY_LENGTH = 16;
	// CfgVerNum变量
	public static final int PROTOCAL_CFG_VER_LENGTH = 1;
	// unEncryptIMEI变量
	public static final int IMEI_LENGTH = 8;
	// OperatorsA、OperatorsB变量
	public static final int OPERATORS_LENGTH = 2;
	// AccountNumber变量
	public static final int ACCOUNT_NEMBER_LENGTH = 8;
	// LoginState变量
	public static final int LOGIN_STATE_LENGTH = 1;
	// LogSizeSum变量
	public static final int LOG_SUM_LENGTH = 2;
	// model变量
	public static final int MODEL_LENGTH_BYTE = 1;
	// 系统版本号与手机系统签名变量
	public static final int SYSTEN_VERSION_LENGTH = 1;
	/**
	 * One length byte goes before the ROM version bytes in the public header, the same as for the
	 * model and system version fields.
	 */
	public static final int ROM_VERSION_LENGTH = 1;
	// uploadTime变量
	public static final int UPLOAD_TIME_LENGTH = 4;
	// channelId变量
	public static final int CHANNEL_ID_LENGTH = 1;
	// networkingMode变量
	public static final int NETWORKING_MODE_LENGTH = 2;
	
	/**
	 * This is the size of the length byte that comes before the app version name in the event
	 * header.
	 */
	public static final int APP_VERSION_LENGTH = 1;

	/**
	 * These slot indexes are passed to Utils.getOperatorForMutiSimCard for the first and second
	 * SIM.
	 */
	public static final int GEMINI_SIM_1 = 0, GEMINI_SIM_2 = 1;
	
	/**
	 * This service is optional; while it is null, getAccountStatus leaves the account and login
	 * fields as they are and returns false.
	 */
	private  GNAccountInterface  mGnAccountInterface = null ;
	
	private Context mContext = null;

	// 版本号变量
	byte CfgVerNum;
	/**
	 * Holds the first 16 bytes of the key string that getAppKey has trimmed or padded to 16
	 * characters.
	 */
	final byte[] mAppKey = new byte[APP_KEY_LENGTH];
	/**
	 * Holds the first IMEI_LENGTH bytes that ByteUtil.longToByte produces from the 15-digit IMEI
	 * number.
	 */
	final byte[] unEncryptIMEI = new byte[IMEI_LENGTH];
	byte[] mModel = null;
	byte mModelLength;
	byte[] mSystemVersion;
	// System version length
	byte mSystemVersionLength;

	byte[] mRomVersion;
	// Rom version length
	byte mRomVersionLength;
	
	/**
	 * Holds the account number as bytes from ByteUtil.longToByte; it is zero-filled on the
	 * logged-out paths.
	 */
	final byte[] AccountNumber = new byte[ACCOUNT_NEMBER_LENGTH];
	/**
	 * Each operator field holds a two-letter code from getOperatorName, such as CM or **.
	 */
	final byte[] OperatorsA = new byte[OPERATORS_LENGTH];
	final byte[] OperatorsB = new byte[OPERATORS_LENGTH];
	byte[] mChannelId;

	byte mChannelIdLength;

	/**
	 * The protocol version is written as the first byte of both headers.
	 */
	final byte dataFormatProtocolVerNum = 2;

	/**
	 * Set to 1 by getPublicHeaderParams and to 2 by getEventDataHeaderParams before it is written.
	 */
	byte mDataCategory;
	

	/**
	 * Holds a two-byte network code such as WF or **; it keeps its previous bytes when no code is
	 * found.
	 */
	final byte[] networkingMode = new byte[NETWORKING_MODE_LENGTH];
	final byte[] uploadTime = new byte[UPLOAD_TIME_LENGTH];
	
	/**
	 * Holds the single ASCII byte '1' after an account number is parsed, or '0' on the logged-out
	 * paths.
	 */
	final byte[] mLoginState = new byte[LOGIN_STATE_LENGTH];
	
	/**
	 * Filled only by setStatisticsDataSum, and written as the last two bytes of the event header.
	 */
	final byte[] mLogSizeSum = new byte[LOG_SUM_LENGTH];
	
	private TelephonyManager mTelephonyManager = null;

	byte[] mAppVersionName;
	byte mAppVersionNameLength;
	/**
	 * The TelephonyManager is cached here for later use by getIMEINumber and getNetworkingMode.
	 */
	public PublicHeaderParamsManager(Context context) {
		mContext = context;
		mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	 
	public void setGNAccountInterface(GNAccountInterface gnAccount){
		mGnAccountInterface = gnAccount;
	}

	/**
	 * cfg_ver_num defaults to 1 when missing, and the cast to byte wraps larger values, e.g. 257
	 * becomes 1.
	 */
	public void getCfgVerNum() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		int vernumber = preferences.getInt("cfg_ver_num", 1);
		CfgVerNum = (byte) vernumber;
	}

	/**
	 * The key is normalised to 16 characters: a longer key keeps its last 16, and a shorter one is
	 * padded from the start of the default, e.g. "ABC" becomes "ABC0123456789ABC". Missing
	 * meta-data or a missing GN_APP_ID uses the full default string.
	 */
	public void getAppKey() {
		PackageManager manager = mContext.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = manager.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appkey = null;
		if (Utils.isNull(applicationInfo.metaData)) {
			LogUtils.logd(TAG, "metadata is null");
			appkey = "0123456789ABCDEF";
		} else {
			appkey = applicationInfo.metaData.getString("GN_APP_ID");
		}
		if (Utils.isNull(appkey)) {
			appkey = "0123456789ABCDEF";
		}
		if (appkey.length() > 16) {
			appkey = appkey.substring(appkey.length() - 16, appkey.length());
		}
		
		if (appkey.length() < 16) {
			appkey += "0123456789ABCDEF".substring(0, 16 - appkey.length());
		}

		LogUtils.logd(TAG, "appkey = " + appkey);
		byte[] appKeyByteArray = appkey.getBytes();
		// getBytes uses the platform charset, so if any characters encode to several bytes, only
		// the first 16 bytes are kept.
		System.arraycopy(appKeyByteArray, 0,   mAppKey, 0, mAppKey.length);

	}

	public void getDataCategory() {

	}

	/**
	 * An ID that is null or not exactly 15 characters is replaced by a fixed 15-digit value;
	 * Long.valueOf then needs all 15 characters to be digits.
	 */
	public void getIMEINumber() {
		String IMEI = mTelephonyManager.getDeviceId();
		if (IMEI == null || IMEI.length() != 15) {
			IMEI = "123456789012345";
		}

		LogUtils.log(TAG, Utils.getFunctionName() + " IMEI = " + IMEI);
		if (IMEI != null) {
			// A 15-digit number is below 10^15 and so fits in a long.
			long IMEINumber = Long.valueOf(IMEI);
			byte[] byteArray = ByteUtil.longToByte(IMEINumber);
			System.arraycopy(byteArray, 0, unEncryptIMEI, 0, unEncryptIMEI.length);
		}
	}

	/**
	 * This must run after getModel, because it reads the array that getModel replaces.
	 */
	public void getModelLength() {
		if (mModel != null) {
			mModelLength = (byte) mModel.length;
		} else {
			mModelLength = 0;
		}
	}

	public void getModel() {
		String model = Build.MODEL;
		LogUtils.log(TAG, Utils.getFunctionName() + " model = " + model);
		mModel = model.getBytes();
	}

	/*
	 * 获取系统版本号
	 */
	public void getSystemVersion() {
		mSystemVersion = Build.VERSION.RELEASE.getBytes();
		LogUtils.log(TAG, Utils.getFunctionName() + " System version = "
				+ Build.VERSION.RELEASE);
	}

	/*
	 * 获取系统版本号的长度
	 */
	public void getSystemVersionLength() {
		// A length over 255 is recorded as 0, so getPublicHeaderParams copies none of the version
		// bytes.
		mSystemVersionLength = (byte) (mSystemVersion.length > 0xff ? 0
				: mSystemVersion.length);
	}
	
	

	/*
	 * 获取ROM版本
	 */
	public void getRomVersion() {
		// The ro.gn.gnromvernumber property is read through reflection on SystemProperties.get;
		// any exception, including a null result reaching getBytes, leaves an empty array.
		try {
			Class<?> classType = Class.forName("android.os.SystemProperties");
			Method getMethod = classType.getMethod("get", String.class);
			String propertyString = (String) getMethod.invoke(null,
					"ro.gn.gnromvernumber");
			LogUtils.log(TAG, Utils.getFunctionName() + "Rom version = "
					+ propertyString);
			mRomVersion = propertyString.getBytes();
		} catch (Exception e) {
			mRomVersion = "".getBytes();
		}

	}

	/*
	 * 获取ROM版本的长度
	 */
	public void getRomVersionLength() {
		mRomVersionLength = (byte) (mRomVersion.length > 0xff ? 0
				: mRomVersion.length);
	}
	
	/**
	 * With no meta-data at all a fixed 32-character default is used, while meta-data without
	 * GN_CHANNEL_ID gives an empty channel id.
	 */
	public void getChannelId() {
		PackageManager manager = mContext.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = manager.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String channalId = null;
		if (Utils.isNull(applicationInfo.metaData)) {
			LogUtils.logd(TAG, "metadata is null");
			channalId = "0123456789ABCDEF0123456789ABCDEF";
		} else {
			channalId = applicationInfo.metaData.getString("GN_CHANNEL_ID");
		}
		channalId  = Utils.isNull(channalId) ? "" : channalId;
		LogUtils.logd(TAG, "channalId = " + channalId);
		mChannelId = channalId.getBytes();

	}

	/**
	 * This must follow getChannelId; the length is cast straight to a byte, without the 255 check
	 * used for the version fields.
	 */
	public void getChannelIdLength() {
		mChannelIdLength = (byte) mChannelId.length;
	}

	// 获取用户登录状态（是否登录）
	public boolean getAccountStatus() {
		String account = null;
		boolean status = false; 
		// The service's answer is parsed as JSON and its tel_no member as a long. Success writes
		// the account bytes and login '1' and returns true, while a null answer or a missing
		// tel_no zeroes the account, writes '0' and returns false.
		if(mGnAccountInterface != null){
		  try {
			account = mGnAccountInterface.getAccountStatus();
			LogUtils.log(TAG, Utils.getFunctionName() + " getAccountStatus() = " + account);
			if (account != null) {
				try {
					JSONObject object = new JSONObject(account);
					account = object.optString("tel_no", null);
					LogUtils.log(TAG, Utils.getFunctionName() + " account = "
							+ account);
				} catch (JSONException e) {
					// If the JSON parse fails, account still holds the raw text; that text then
					// fails Long.valueOf and ends in the NumberFormatException handler, which
					// zeroes the account.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (account != null) {
				// tel_no must be all digits, or NumberFormatException sets the logged-out fields.
				long AccountNumberValue = Long.valueOf(account);//NumberFormatException
				byte[] accountArray = ByteUtil.longToByte(AccountNumberValue);
				System.arraycopy(accountArray, 0, AccountNumber, 0,
						AccountNumber.length);
				byte[] loginStates = "1".getBytes();
				System.arraycopy(loginStates, 0, mLoginState, 0, mLoginState.length);
				status = true;
			} else {
				Arrays.fill(AccountNumber, (byte) 0);
				byte[] loginStates = "0".getBytes();
				System.arraycopy(loginStates, 0, mLoginState, 0, mLoginState.length);
				status = false;
			}
		  }  catch (RemoteException e) {
			  // A RemoteException leaves the account fields unchanged, and status stays false.
			  e.printStackTrace();
		  }catch (NumberFormatException e) {
			    e.printStackTrace();
			    Arrays.fill(AccountNumber, (byte) 0);
			    System.arraycopy("0".getBytes(), 0, mLoginState, 0, mLoginState.length);
		  }catch (Exception e) {
			e.printStackTrace();
		  }
		}else{
			LogUtils.log(TAG, Utils.getFunctionName() + " mGnAccountInterface = null");
		}
		return status;
	}

	/**
	 * On the MTK or Qualcomm multi-SIM platforms both slots are queried; otherwise only slot A is
	 * read from gsm.operator.alpha, so operatorBname stays null and maps to **.
	 */
	public void getOperators() {
		String operatorAname = null;
		String operatorBname = null;
		LogUtils.log(TAG, Utils.getFunctionName() + "MTK_GEMINI_SUPPORT="
				+ Utils.MTK_GEMINI_SUPPORT + " QC_MULTISIM_SUPPORT="
				+ Utils.QC_MULTISIM_SUPPORT);
		if ("mtk_multisim".equals(Utils.getMultiSImSupportPlatform())) {
			operatorAname = Utils.getOperatorForMutiSimCard(GEMINI_SIM_1,
					"mtk");
			operatorBname = Utils.getOperatorForMutiSimCard(GEMINI_SIM_2,
					"mtk");
		} else if ("qcom_multisim".equals(Utils.getMultiSImSupportPlatform())) {
			operatorAname = Utils.getOperatorForMutiSimCard(GEMINI_SIM_1,
					"qcom");
			operatorBname = Utils.getOperatorForMutiSimCard(GEMINI_SIM_2,
					"qcom");
		} else {
			operatorAname = SystemProperties.get("gsm.operator.alpha");

		}
		LogUtils.log(TAG, Utils.getFunctionName() + " operatorAname = "
				+ operatorAname + " operatorBname = " + operatorBname);
		String OperatorA = getOperatorName(operatorAname);
		// The two-letter code gives two ASCII bytes, which fill OperatorsA exactly.
		byte[] operatorArrayA = OperatorA.getBytes();
		if (operatorArrayA != null) {
			System.arraycopy(operatorArrayA, 0, OperatorsA, 0, OperatorsA.length);
		}
		String OperatorB = getOperatorName(operatorBname);
		LogUtils.log(TAG, Utils.getFunctionName() + " OperatorA = " + OperatorA
				+ " OperatorB = " + OperatorB);
		byte[] operatorArrayB = OperatorB.getBytes();
		if (operatorArrayB != null) {
			System.arraycopy(operatorArrayB, 0, OperatorsB, 0, OperatorsB.length);
		}
	}

	/**
	 * Wi-Fi gives "WIFI"; mobile takes Constants.sCurrentDateConnectType, or
	 * Utils.getMainNetworkType when that is null. Any other type leaves CurNetType null.
	 */
	public void getNetworkingMode() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		String CurNetType = null;
		// With no active network, networkingMode keeps its earlier bytes, which are zeros on first
		// use.
		if(networkInfo != null){
			String typeNameString = networkInfo.getTypeName();
			int subType = mTelephonyManager.getNetworkType();
			int networkType = Utils.getNetworkType(mContext);
			
			// 1: WIFI, 0: mobile
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				CurNetType = "WIFI";
			} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
				CurNetType = Constants.sCurrentDateConnectType;
				if (CurNetType == null) {
					CurNetType = Utils.getMainNetworkType(typeNameString,
							subType);
				}
			}
			// Names are then mapped by length: 4 characters becomes WF (so "WIFI" becomes "WF"), 7
			// characters becomes **, and other lengths are kept as they are.
			int length = CurNetType == null ? 0 : CurNetType.length();
			switch (length) {
			case 4:
				CurNetType = "WF";
				break;
			case 7:
				CurNetType = "**";
				break;
			default:
				break;
			}
	
			LogUtils.log(TAG, Utils.getFunctionName() + " CurNetType = "
					+ CurNetType + ", subType = " + subType
					+ ", typeNameString = " + typeNameString);
			// Only the first two bytes of the name are stored; when the name is null the field
			// keeps its old bytes.
			if (CurNetType != null) {
				byte[] netMode = CurNetType.getBytes();
				System.arraycopy(netMode, 0, networkingMode, 0, networkingMode.length);
			}
		}
	}

	/**
	 * The app version name's bytes are stored, and their count is cast to one byte for the length
	 * prefix.
	 */
	public void getVersionNameAndLength(){
	
		mAppVersionName = Utils.getAppVersionName(mContext).getBytes();
		mAppVersionNameLength =  (byte) mAppVersionName.length;
	}

	// 获取公共信息长度
	public int getPublicInfoSizeSum() {
		// The total adds the fixed sizes to the model, system, ROM and channel byte lengths, so
		// dataInit must have filled those arrays first. For example, lengths 5, 2, 0 and 0 give
		// 1+16+1+1+8+1+5+1+2+1+0+8+1+0+4 = 50.
		int publicMessageSizeSum = PROTOCAL_VER_LENGTH + APP_KEY_LENGTH
				+ DATA_CATEGORY_LENGTH + PROTOCAL_CFG_VER_LENGTH + IMEI_LENGTH
				+ MODEL_LENGTH_BYTE + mModel.length + SYSTEN_VERSION_LENGTH + mSystemVersion.length 
				+ ROM_VERSION_LENGTH + mRomVersion.length + ACCOUNT_NEMBER_LENGTH
				+  CHANNEL_ID_LENGTH + mChannelId.length + OPERATORS_LENGTH *2;
		// 数据长度
		return publicMessageSizeSum;
	}
	
	/**
	 * The event header is 32 fixed bytes plus the app version name length, e.g. 37 bytes for a
	 * five-byte name.
	 */
	public int getEventDataHeaderSizeSum(){
		return PROTOCAL_VER_LENGTH + APP_KEY_LENGTH
				+ DATA_CATEGORY_LENGTH + PROTOCAL_CFG_VER_LENGTH + IMEI_LENGTH
				+ APP_VERSION_LENGTH + mAppVersionName.length + NETWORKING_MODE_LENGTH
				+ LOG_SUM_LENGTH;
	}

	/**
	 * Call this before getEventDataHeaderParams, which writes these two bytes last; because
	 * dataInit does not reset them, the count stays in place between builds.
	 */
	public void setStatisticsDataSum(short sum) {
		LogUtils.log(TAG, Utils.getFunctionName() + "sum = " + sum);
		byte[] sizeArray = ByteUtil.intToByte(sum, 2);
		System.arraycopy(sizeArray, 0, mLogSizeSum, 0, mLogSizeSum.length);
	}
	
	/**
	 * Layout: version, 16-byte key, category 2, config version, 8-byte IMEI, name length, name,
	 * 2-byte network mode and 2-byte count, with i advancing past each field in turn.
	 */
	public byte[] getEventDataHeaderParams(){
			dataInit();
			int i = 0;
			mDataCategory = 2;
			int sum = getEventDataHeaderSizeSum();
			byte data[] = new byte[sum];
			LogUtils.log(TAG, Utils.getFunctionName() + "sum = " + sum);
			data[i] = dataFormatProtocolVerNum;
			i++;
			System.arraycopy(mAppKey, 0, data, i, mAppKey.length);
			i = i + mAppKey.length;
			data[i] = mDataCategory;
			i++;
			data[i] = CfgVerNum;
			i++;
			System.arraycopy(unEncryptIMEI, 0, data, i, unEncryptIMEI.length);
			i = i + unEncryptIMEI.length;
			data[i] = mAppVersionNameLength;
			i++;
			System.arraycopy(mAppVersionName, 0, data, i, mAppVersionNameLength);
			i = i + mAppVersionNameLength;
			System.arraycopy(networkingMode, 0, data, i, networkingMode.length);
			i = i + networkingMode.length;
			System.arraycopy(mLogSizeSum, 0, data, i, mLogSizeSum.length);
			i = i + mLogSizeSum.length;
			return data;
	};
	/**
	 * Layout: version, key, category 1, config version, IMEI, then the length-prefixed model,
	 * system version and ROM version, the 8-byte account, two 2-byte operator codes and the
	 * length-prefixed channel id.
	 */
	public byte[] getPublicHeaderParams() {
		dataInit();
		int i = 0;
		mDataCategory = 1;
		int sum = getPublicInfoSizeSum();
		byte data[] = new byte[sum];
		LogUtils.log(TAG, Utils.getFunctionName() + "sum = " + sum);
		data[i] = dataFormatProtocolVerNum;
		i++;
		System.arraycopy(mAppKey, 0, data, i, mAppKey.length);
		i = i + mAppKey.length;
		data[i] = mDataCategory;
		i++;
		data[i] = CfgVerNum;
		i++;
		System.arraycopy(unEncryptIMEI, 0, data, i, unEncryptIMEI.length);
		i = i + unEncryptIMEI.length;
		data[i] = mModelLength;
		i++;
		System.arraycopy(mModel, 0, data, i, mModelLength);
		i = i + mModelLength;
		data[i] = mSystemVersionLength;
		i++;
		System.arraycopy(mSystemVersion, 0, data, i, mSystemVersionLength);
		i = i + mSystemVersionLength;
		data[i] = mRomVersionLength;
		i++;
		System.arraycopy(mRomVersion, 0, data, i, mRomVersionLength);
		i = i + mRomVersionLength;
		System.arraycopy(AccountNumber, 0, data, i, AccountNumber.length);
		i = i + AccountNumber.length;
		System.arraycopy(OperatorsA, 0, data, i, OperatorsA.length);
		i = i + OperatorsA.length;
		System.arraycopy(OperatorsB, 0, data, i, OperatorsB.length);
		i = i + OperatorsB.length;
		data[i] = mChannelIdLength;
		i++;
		System.arraycopy(mChannelId, 0, data, i, mChannelIdLength);
		i = i + mChannelIdLength;
		LogUtils.log(TAG, "**********************************");
		return data;
	}

	
	
	/**
	 * The order matters because each length getter reads the array its preceding getter has just
	 * filled. The boolean returned by getAccountStatus is ignored here; only its writes to the
	 * account fields are used.
	 */
	private void dataInit() {
		getCfgVerNum();
		getAppKey();
		getIMEINumber();
		getModel();
		getModelLength();
		getSystemVersion();
		getSystemVersionLength();
		getRomVersion();
		getRomVersionLength();
		getAccountStatus();
		getOperators();
		getChannelId();
		getChannelIdLength();
		getVersionNameAndLength();
		
		 getNetworkingMode();
	
	}

	// 把运营商名称转为简称
	private String getOperatorName(String mccmnc){
		// Chinese or English carrier names become two-letter codes, and null or unknown names give
		// **. The Chinese names and "China Mobile" are matched case-sensitively, the other English
		// names ignoring case.
		if(Utils.isNotNull(mccmnc)){
		     if(mccmnc.equals("中国移动") || mccmnc.equals("China Mobile")){
			   mccmnc = "CM";
		     }else if(mccmnc.equals("中国联通") || mccmnc.equalsIgnoreCase("China Unicom")){
		    	 mccmnc = "CU";
		     }else if(mccmnc.equals("中国电信") || mccmnc.equalsIgnoreCase("China Telecom")){
		    	 mccmnc = "CT";
		     }else if(mccmnc.equals("中国铁通") || mccmnc.equalsIgnoreCase("China Railway Communication")){
		    	 mccmnc = "TT";
		     }else if(mccmnc.equals("中国网通") || mccmnc.equalsIgnoreCase("China NetCom")){
		    	 mccmnc = "NT";
		     }else if(mccmnc.equals("中国卫通") || mccmnc.equalsIgnoreCase("China Satcom")){
		    	 mccmnc = "ST";
		     }else{
		    	 mccmnc = "**";
		    }
		}else{
			mccmnc = "**";
		}
		return mccmnc;
	}
	
}
