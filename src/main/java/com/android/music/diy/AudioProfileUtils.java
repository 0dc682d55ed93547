/*
 * Sets and describes ringtones through whichever audio-profile mechanism the device offers. Both
 * writing and reading pick a route: the plain RingtoneManager system setting when the ROM version
 * string contains "rom4.2.12" or PlatformUtils reports audio profiles cancelled, otherwise the
 * audioprofile_service binder, and as a further path reflection on the com.mediatek
 * AudioProfileManager taken from the "audioprofile" system service. On the binder and reflection
 * routes, exceptions are logged and swallowed, so callers get null, false or no change instead of
 * an exception. Multi-SIM detection likewise switches between a reflected TelephonyManager call
 * and system properties depending on SDK level.
 */
package com.android.music.diy;

import amigo.app.AmigoActivity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.ReflectionUtils;
import com.obtatec.common.audioprofile.IAudioProfileService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class AudioProfileUtils {
    
	/**
	 * App-level ring type codes; getProfileRingType translates them into the values the profile
	 * services take.
	 */
	public static final int RING_TYPE_VOICECALL = 0x0000;
	/**
	 * Key of the general profile; summaries on the MTK route and the MMS broadcast read ringtones
	 * from this profile rather than the active one.
	 */
	public static final String MTK_GENERAL_KEY = "mtk_audioprofile_general";
	
	
    public static final int RING_TYPE_MMS = 0x0001;
    public static final int RING_TYPE_VIDEOECALL = 0x0002;
    public static final int RING_TYPE_NOTIFICATION = 0x0003;
    public static final int RING_TYPE_DOWNLOAD = 0x0004;
    public static final String TAG="AudioProfileUtils";
	
    
    
    /**
     * On SDKs that DeviceUtil reports as higher than 20 this asks TelephonyManager for multi-SIM;
     * below that it trusts a system property, which must be exactly "yes" to count.
     */
    public static boolean ringToneGeminiSupport(Context context){
        if (DeviceUtil.isCurrentSDKVersionHigher(20)) {
            return isMultiSimHigerVersion(context);
        }else{
            return (android.os.SystemProperties.get("ro.gn.gemini.ringtone.support").equals("yes"));
        }
    }
    
    /**
     * Calls TelephonyManager.isMultiSimEnabled by reflection so the code still runs where that
     * method is hidden; any failure, including a missing method, leaves the result false.
     */
    private static boolean isMultiSimHigerVersion(Context context){
        boolean isMultiSim = false;
        try {
            Method method = ReflectionUtils.getMethod("android.telephony.TelephonyManager", "isMultiSimEnabled", null);
            method.setAccessible(true);
            Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
            // Invoked on the TELEPHONY_SERVICE instance; the Boolean result is unboxed into the
            // local default of false.
            isMultiSim = (Boolean) method.invoke(telephonyManager, (Object[])null);
            Log.e(TAG, "isMultiSim="+isMultiSim);
        } catch (Exception e) {
            Log.e(TAG,"e="+e.toString());
            e.printStackTrace();
        }
        return isMultiSim;
    }
    
    /**
     * Same SDK split as ringToneGeminiSupport, but the older branch reads a different property.
     */
    public static boolean isDoubleSlot(Context context){
        if (DeviceUtil.isCurrentSDKVersionHigher(20)) {
            return isMultiSimHigerVersion(context);
        } else {
            return SystemProperties.get("ro.gn.gemini.support").equals("yes");
                                    
        }
        
    }
	
	/**
	 * Writes a ringtone for the given type; without a profile system it goes straight to the
	 * system setting, otherwise to the active profile of audioprofile_service.
	 */
	public static void setRingTone(Context context, int type, Uri uri) {
	    if(com.android.music.utils.PlatformUtils.getRomVersion().contains("rom4.2.12") || com.android.music.utils.PlatformUtils.isCancelAudioProfile(context)){
	        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
	    }else{
	        LogUtil.i(TAG, "setRingTone MusicUtils.QCOM_SUPPORT"+ MusicUtils.QCOM_SUPPORT);
	        IBinder b = ServiceManager.getService("audioprofile_service");
	        IAudioProfileService audioProfileService = IAudioProfileService.Stub.asInterface(b);
	        try {
	            // The ringtone is attached to whichever profile is currently active, not to the
	            // general profile.
	            audioProfileService.setRingtoneUri(audioProfileService.getActiveProfileKey(), type, uri);
	        } catch (Exception e) {
	            LogUtil.i(TAG, "setRingTone e="+e.toString());
	            // Any binder failure, including a null service binder that makes asInterface
	            // return null, falls back to the reflective MediaTek path.
	            setRingToneEx(context, type, uri);
	        }
	    }
		
	}
	
	/**
	 * Hands the chosen URI back to the activity that launched the picker, in the standard
	 * EXTRA_RINGTONE_PICKED_URI extra with RESULT_OK, and closes the screen.
	 */
	public static void setRingTonePickResult(AmigoActivity activity,Uri uri){
		Intent intent=new Intent();
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
		activity.setResult(AmigoActivity.RESULT_OK, intent);
		activity.finish();
	}
	
	
	/**
	 * Maps the RING_TYPE_* codes to profile ring types, for example RING_TYPE_VIDEOECALL (2) gives
	 * 8 and RING_TYPE_MMS (1) gives 32; unmapped codes such as RING_TYPE_DOWNLOAD return -1, which
	 * setRingToneEx skips.
	 */
	public static int getProfileRingType(int myType) {
		int type = -1;
		switch (myType) {
		case RING_TYPE_VOICECALL:
			type = 1;
			break;
		case RING_TYPE_VIDEOECALL:
			type = 8;
			break;
		case RING_TYPE_MMS:
			type = 32;
			break;
		case RING_TYPE_NOTIFICATION:
			type = RingtoneManager.TYPE_NOTIFICATION;
			break;
		default:
			break;
		}
		return type;
	}
	
	/**
	 * Broadcasts the current general-profile MMS ringtone so another component can mirror it;
	 * every reflection failure is logged and the broadcast is dropped.
	 */
	private static void sendSetMmsRingtoneIntent(Context context,
			Class<?> profileMgr, int profileType) {
		Object profileMgrObj = context
				.getSystemService("audioprofile");

		try {
			if (profileMgr != null) {
				Object generalScenario = ReflectionUtils.invoke(
						profileMgrObj, profileMgr, "getScenario",
						new Class[] { String.class },
						new Object[] { MTK_GENERAL_KEY });
				Class scenario = Class
						.forName("com.mediatek.audioprofile.AudioProfileManager$Scenario");
				String activekey = (String) ReflectionUtils.invoke(
						profileMgrObj, profileMgr, "getActiveProfileKey", null,
						null);
				Object activeScenario = ReflectionUtils.invoke(
						profileMgrObj, profileMgr, "getScenario",
						new Class[] { String.class },
						new Object[] { activekey });
				// Broadcast only when the active scenario is OUTDOOR while the general one is
				// GENERAL, or when the general profile itself is active.
				if ((Enum.valueOf(scenario, "OUTDOOR").equals(activeScenario) && Enum
						.valueOf(scenario, "GENERAL").equals(generalScenario))
						|| MTK_GENERAL_KEY.equals(activekey)) {
					Object ringtoneUri = ReflectionUtils
							.invoke(profileMgrObj, profileMgr,
									"getRingtoneUri", new Class[] {
											String.class, int.class },
									new Object[] { MTK_GENERAL_KEY,
											profileType });
					// An unset ringtone is sent as the literal "silence" rather than as a missing
					// extra.
					String uri = ringtoneUri == null ? null : ringtoneUri.toString();
					if (uri == null) {
						uri = "silence";
					}
					Intent intent = new Intent("com.android.mms.gnmmsringtone");
					// Reads the static TYPE_MMS constant; a match uses the MMS_RINGTONE extra, any
					// other type (such as TYPE_MMS2) uses MMS_RINGTONE2.
					if (profileType == profileMgr.getDeclaredField(
							"TYPE_MMS").getInt(profileMgr)) {
						intent.putExtra("MMS_RINGTONE", uri);
					} else {
						intent.putExtra("MMS_RINGTONE2", uri);
					}
					context.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			Log.i("ReflectionUtils", "sendSetMmsRingtoneIntent");
			e.printStackTrace();
		}
	}
	
	
	   /**
	    * Returns the title to show for the ringtone of a type, choosing the same route as
	    * setRingTone, then the Qualcomm binder path when MusicUtils.QCOM_SUPPORT is set, else the
	    * MTK path; null means no title could be found.
	    */
	   public static String getRingtoneSunmmary(Context context, int type) {
	        String summary = null;
	        if (com.android.music.utils.PlatformUtils.getRomVersion().contains("rom4.2.12") || com.android.music.utils.PlatformUtils.isCancelAudioProfile(context)) {
                summary = getSummary(context, type);
            } else if (MusicUtils.QCOM_SUPPORT) {
                summary = getRingtoneSummaryQc(context, type);
            } else {
                summary = getRingtoneSummaryMTK(context, type);
            }
	        return summary;
	    }
	
	/**
	 * Looks up the general profile's ringtone first by reflection and, when that gives no URI,
	 * through the binder service with the same steps.
	 */
	private static String getRingtoneSummaryMTK(Context context, int type) {

		String summary = null;
		Object profileMgrObj = context
				.getSystemService("audioprofile");

		try {
			Class<?> profileMgr = Class
					.forName("com.mediatek.audioprofile.AudioProfileManager");
			if (profileMgr == null) {
				return summary;
			}

			// A ClassNotFoundException from Class.forName or any reflection failure lands in the
			// catch below and yields null.
			Uri uri = (Uri) ReflectionUtils.invoke(profileMgrObj, profileMgr, "getRingtoneUri", 
					new Class[] { String.class, int.class },
					new Object[] { MTK_GENERAL_KEY, type });
			Log.i(TAG, "getRingtoneSummary: ringtoneUri=" + uri);
			if (uri != null) {
				Boolean bIsRingtoneExist = (Boolean) ReflectionUtils.invoke(
						profileMgrObj, profileMgr, "isRingtoneExist",
						new Class[] { Uri.class }, new Object[] { uri });
				
				Ringtone ringtone = null;
				// A recorded URI whose file no longer exists is replaced by the profile's default
				// ringtone for the type before the title is read.
				if (bIsRingtoneExist) {
					ringtone = RingtoneManager.getRingtone(context, uri);
				} else {
					uri = (Uri) ReflectionUtils.invoke(profileMgrObj,
							profileMgr, "getDefaultRingtone",
							new Class[] { int.class },
							new Object[] { type });
					ringtone = RingtoneManager.getRingtone(context, uri);
				}
				if (ringtone != null) {
					summary = ringtone.getTitle(context);
				}
			} else {
				// Binder route used only when reflection returned a null URI; a null binder makes
				// the calls throw and the summary stays null.
				IBinder b = ServiceManager.getService("audioprofile_service");
				IAudioProfileService audioProfileService = IAudioProfileService.Stub
						.asInterface(b);
				uri = audioProfileService.getRingtoneUri(MTK_GENERAL_KEY, type);
				if (uri != null) {
					Boolean bIsRingtoneExist = audioProfileService
							.isRingtoneExist(uri);
					Ringtone ringtone = null;
					if (bIsRingtoneExist) {
						ringtone = RingtoneManager.getRingtone(context, uri);
					} else {
						uri = audioProfileService
								.getDefaultRingtone(type);
						ringtone = RingtoneManager.getRingtone(context, uri);
					}
					if (ringtone != null) {
						summary = ringtone.getTitle(context);
					}
				}
			}
		} catch (Exception e) {
			Log.i("ReflectionUtils", "getRingtoneSummary");
			e.printStackTrace();
		}

		return summary;
	}

    /**
     * Unlike the MTK route, this reads the ringtone of the active profile rather than the general
     * one.
     */
    private static String getRingtoneSummaryQc(Context context, int type) {
        String summary = null;
        try {
            IBinder b = ServiceManager.getService("audioprofile_service");
            IAudioProfileService audioProfileService = IAudioProfileService.Stub
                    .asInterface(b);
            // A null URI here leaves the summary null; no silence text is produced on this route.
            Uri uri = audioProfileService.getRingtoneUri(
                    audioProfileService.getActiveProfileKey(), type);
            LogUtil.i(TAG, "getRingtoneSummary: ringtoneUri=" + uri);
            if (uri != null) {
                boolean bIsRingtoneExist = audioProfileService
                        .isRingtoneExist(uri);
                Ringtone ringtone = null;

                if (bIsRingtoneExist) {
                    ringtone = RingtoneManager.getRingtone(context, uri);
                } else {
                    uri = audioProfileService.getDefaultRingtone(type);
                    ringtone = RingtoneManager.getRingtone(context, uri);
                }
                if (ringtone != null) {
                    summary = ringtone.getTitle(context);
                }
            }

        } catch (NoClassDefFoundError e) {
            // When the service interface class is absent at runtime, the plain system-setting
            // lookup is used instead.
            return getSummary(context, type);
        } catch (Exception e) {
            Log.i("ReflectionUtils", "getRingtoneSummaryQc");
        }
        return summary;
    }
	
	/**
	 * Reads the system default ringtone; a set but unreadable URI yields null, while an unset one
	 * yields the silence text.
	 */
	private static String getSummary(Context context, int type){
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
	        //Retrieve summary	        
	        String summary = null;
	        Ringtone ringtone = null;
	        if (uri != null) {
	            if (isRingtoneExist(context, uri)) {//need check ifthe ringtone is deleted!!
	                ringtone = RingtoneManager.getRingtone(context, uri);
	            }
            // Stays null when the file check failed, so a deleted ringtone shows no title.
            if (null != ringtone) {
                summary = ringtone.getTitle(context);
            }
	        } else {//no ringtone set: silent
	            summary = context.getString(R.string.bell_silence);
	        }
		return summary;
	}
	
    /**
     * Treats a URI as existing only if it can be opened for reading; a close failure after a
     * successful open still counts as existing.
     */
    public static boolean isRingtoneExist(Context context, Uri uri) {

		ContentResolver res = context.getContentResolver();
		boolean isRingtoneExist = false;
		AssetFileDescriptor fd;
		try {
			fd = res.openAssetFileDescriptor(uri, "r");
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				isRingtoneExist = true;
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException means the ringtone is gone, so the result stays false.
			e.printStackTrace();
		}
		return isRingtoneExist;
	}
	
	
	/**
	 * Reflective fallback that stores the URI on the active MediaTek profile and then, for MMS
	 * types, triggers the ringtone broadcast.
	 */
	private static void setRingToneEx(Context context, int type, Uri uri) {
	    Object profileMgrObj = context.getSystemService("audioprofile");
	    Class profileMgrClass = null;
		try {
			profileMgrClass = Class.forName("com.mediatek.audioprofile.AudioProfileManager");				
		} catch (Exception e) {
			LogUtil.i(TAG, "setRingToneOnMtkEx e="+e.toString());
			return ;
		}
		final Class<?> profileMgr = profileMgrClass;
		LogUtil.i(TAG, "setRingToneOnMtkEx profileType="+type);
		// -1 is the unmapped value from getProfileRingType; such calls change nothing.
		if( type!= -1) {
			if(profileMgr == null){
				LogUtil.i(TAG, "setRingToneOnMtkEx profileMgr == null is" + (profileMgr == null));
				return;
			}
			try{
				ReflectionUtils.invoke(profileMgrObj, profileMgr, "setRingtoneUri", new Class[]{String.class,int.class,Uri.class}, 
						new Object[]{(String)ReflectionUtils.invoke(profileMgrObj, profileMgr, "getActiveProfileKey", null, null),type,uri});								
				// Both constants are read after the URI is already set, so if TYPE_MMS2 is missing
				// the ringtone stays changed but no broadcast goes out.
				int tmpType = ReflectionUtils.getField( profileMgr,"TYPE_MMS").getInt(profileMgr);
				int tmpType2 = ReflectionUtils.getField(profileMgr,"TYPE_MMS2").getInt(profileMgr);
				if (type == tmpType || type == tmpType2) {
					sendSetMmsRingtoneIntent(context, profileMgr, type);
				}
			}catch(Exception e){
				LogUtil.i(TAG, "setRingToneOnMtkEx 11 e="+e.toString());
			}
		}
	}

}
