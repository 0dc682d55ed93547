package com.android.music.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.android.music.R;
import com.android.music.ringtone.CmccCrbtOrderActivity;
import com.android.music.unicom.RingToneUtils;

/**
 * Static helpers for SIM operator checks and multi-SIM platform detection. This class cannot be
 * instantiated.
 */
public class CMCCUtil {
    private static String sRequestUrl = "http://t-music.example/music/api/idmap";
    private static Object sInitCMCCLock = new Object();

    public static boolean sReInitCMCCEnv = true;

    public static final String IMSI = "simInfo";
    public final static String DETAIL = "detail";
    public final static String CODE = "code";
    public final static String DESC = "desc";
    private static final String EXP = "exp";
    private final static String CMCC = "cmcc";
    private static final String TAG = "CMCCUtil: ";

    private CMCCUtil() {

    }

    /**
     * Got IMSI of phone.
     * 
     * @param context
     *            Context.
     * @return IMSI.
     */
    public static String getDefaultIMSI(Context context) {
        // getSubscriberId returns null when no SIM or IMSI is available, and it needs the
        // phone-state permission.
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Judge China Mobile From IMSI for single SIM.
     * 
     * @param imsi
     *            International Mobile Subscriber Identification of phone.
     * @return <ul>
     *         <li><b>true</b>：IMSI start with CMCC. <li>
     *         <b>false</b>：IMSI do not start with CMCC.</li>
     *         </ul>
     */
    public static boolean judgeChinaMobileFromIMSI(String imsi) {
        boolean chinaMobile = false;

        // A null IMSI, or one shorter than six characters, always yields false. Only the first
        // five characters are compared, each against a whole five-digit prefix, so contains acts
        // as equality here.
        if (imsi != null && imsi.length() >= 6) {
            String imsiDefault = imsi.substring(0, 5);
            LogUtil.i(TAG, "network = " + imsiDefault + " , imsi = " + imsi);

            if (imsiDefault.contains("46000") || imsiDefault.contains("46002")
                    || imsiDefault.contains("46007")) {
                chinaMobile = true;
            }
        }

        return chinaMobile;
    }

    // Add for multi sim support.
    private static final boolean MTK_GEMINI_SUPPORT = SystemProperties.get(
            "ro.mediatek.gemini_support").equals("true");

    /**
     * Read once at class load, so a property changed later is not seen. Only the values dsds and
     * dsda count as Qualcomm multi-SIM.
     */
    private static final String QC_MULTISIM_CONFIG = SystemProperties
            .get("persist.multisim.config");
    private static final boolean QC_MULTISIM_SUPPORT = QC_MULTISIM_CONFIG
            .equals("dsds") || QC_MULTISIM_CONFIG.equals("dsda");

    private static final int[] sSIMBackgroundRes = {
            R.drawable.zzzzz_gn_sim_background_orange,
            R.drawable.zzzzz_gn_sim_background_green };

    // Multi SIM global definition
    public static final String MTK_MULTISIM = "mtk_multisim";
    public static final String QC_MULTISIM = "qcom_multisim";
    public static final String SINGLE_SIM = "single_sim";

    /*
     * Judge the platform type is MTK, Qualcomm, or SingleSim.
     */
    public static String getMultiSImSupportPlatform() {
        // MediaTek takes priority when both flags are set. With neither set, this falls back to
        // single SIM.
        return MTK_GEMINI_SUPPORT ? MTK_MULTISIM
                : QC_MULTISIM_SUPPORT ? QC_MULTISIM : SINGLE_SIM;
    }

    /** How many China Mobile SIM cards the phone holds: 1 when the default SIM is China Mobile's, else 0. */
    public static int getChinaMobileInfo(Context context) {
        return judgeChinaMobileFromIMSI(getDefaultIMSI(context)) ? 1 : 0;
    }

    /**
     * Opens the China Mobile ringtone order for the song's ringtone on the China Mobile SIM; does
     * nothing without such a SIM or without a ringtone id.
     */
    public static void crabtSimCardSelect(Context context, int songId, String ringtoneId,
            String title, String artist, int chinaMobileCount) {
        if (chinaMobileCount <= 0 || ringtoneId == null) {
            return;
        }
        context.startActivity(new Intent(context, CmccCrbtOrderActivity.class)
                .putExtra("imsi", getDefaultIMSI(context))
                .putExtra("serverUrl", RingToneUtils.getCmccServerUrl())
                .putExtra("musicId", ringtoneId).putExtra("songName", title)
                .putExtra("singerName", artist).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
