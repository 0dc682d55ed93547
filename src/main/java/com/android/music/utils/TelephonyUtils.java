/*
 * Detects at runtime whether the device reports more than one SIM, using reflection on system
 * properties and telephony classes, then classifies inserted SIMs by matching each slot's operator
 * code against three fixed code lists. checkMultiSim fills the shared static flags sMultiSim,
 * sBaseOnMtk and sBaseOnQc. getMySimInfoList and analyseSIMcard call it first, then use those
 * flags to choose either a per-slot reflective query path or the single-SIM TelephonyManager path.
 * getMySimInfoList collects slot and IMSI pairs for one operator list, while analyseSIMcard builds
 * a SimState of operator labels that hasCUCCCard caches in mSimState. Reflection and lookup
 * failures are caught and printed, which leaves partial or empty results.
 */
package com.android.music.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mediatek.telephony.TelephonyManagerEx;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TelephonyUtils {
    private static final String TAG = "TelephonyUtils";
    /**
     * Set only by checkMultiSim and read by hasMultiSim and the two query methods, so it stays
     * false until getMySimInfoList or analyseSIMcard has run at least once.
     */
    private static boolean sMultiSim = false;
    private static final String GEMINI_PROP_KEY = "ro.mediatek.gemini_support";
    private static final String PLATFROM_KEY = "ro.hardware";
    public static final int SLOT_1 = 0;
    public static final int SLOT_2 = 1;
    public static final String CMCC = "cmcc";
    public static final String UNICOM = "unicom";
    public static final String TELECOM = "telecom";
    /**
     * An operator code from getSimOperator or a per-slot operator method counts for CMCC only if
     * it exactly equals one of these entries; CU_MCCMNC and CT_MCCMNC are used the same way for
     * UNICOM and TELECOM.
     */
    private static final String[] CM_MCCMNC = {
        "46000","46002","46007"
    };
    private static final String[] CU_MCCMNC = {
        "46001","46006","46020"
    };
    private static final String[] CT_MCCMNC = {
        "46003","46005"
    };
    /**
     * These flags choose which reflective per-slot API the multi-SIM paths use; sBaseOnMtk is
     * tested first, so if both were true the sBaseOnQc path would never be taken.
     */
    private static boolean sBaseOnMtk = true;
    private static boolean sBaseOnQc = false;
    /*
     * Check is base on qc, or base on mtk, and check is multi sim
     * @param cxt
     */
    private static void checkMultiSim(Context cxt) {
        // Reads system properties by calling android.os.SystemProperties.get(String) through
        // reflection, passing the Class object as the receiver, which a static method ignores. Any
        // exception ends the probe and leaves the flags exactly as they were set up to that point.
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            if (systemPropertiesClass != null) {
                Method get = systemPropertiesClass.getDeclaredMethod("get", const_paramtype_key);
                if (get != null) {
                    String platformSupport = (String) get.invoke(systemPropertiesClass, GEMINI_PROP_KEY);
                    Log.d(TAG, "hasMultiSim, platformSupport = " + platformSupport);
                    // A non-empty GEMINI_PROP_KEY selects the sBaseOnMtk platform, and its value
                    // alone decides sMultiSim, compared without case, so "TRUE" gives true and "0"
                    // gives false.
                    if (!TextUtils.isEmpty(platformSupport)) {
                        if (platformSupport.equalsIgnoreCase("true")) {
                            sMultiSim = true;
                        } else {
                            sMultiSim = false;
                        }
                        sBaseOnMtk = true;
                    } else {
                        // check is base on qcom or not
                        sBaseOnMtk = false;
                        // Without that property, PLATFROM_KEY equal to "qcom" (ignoring case)
                        // selects the sBaseOnQc path; any other value leaves sMultiSim at its
                        // prior value, which is false on the first call.
                        platformSupport = (String) get.invoke(systemPropertiesClass, PLATFROM_KEY);
                        Log.d(TAG, "hasMultiSim, check if is qc, platformSupport = " + platformSupport);
                        if (platformSupport != null && platformSupport.equalsIgnoreCase("qcom")) {
                            sBaseOnQc = true;
                        } else {
                            sBaseOnQc = false;
                        }
                        // check sim count
                        if (sBaseOnQc) {
                            // Counts phones by calling
                            // MSimTelephonyManager.getDefault().getPhoneCount() through
                            // reflection; a count of 2 sets sMultiSim and a count of 1 clears it.
                            Class<?> msimTmClass = Class.forName("android.telephony.MSimTelephonyManager");
                            Method getMSimTelephonyManager = msimTmClass.getDeclaredMethod("getDefault");
                            Object MSimTelephonyManager = getMSimTelephonyManager.invoke(msimTmClass);
                            Method getPhoneCount = msimTmClass.getDeclaredMethod("getPhoneCount");
                            Integer phoneCount = (Integer) getPhoneCount.invoke(MSimTelephonyManager);
                            sMultiSim = phoneCount.intValue() > 1 ? true : false;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException cne) {
            cne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Parameter types for the reflective SystemProperties.get lookup; because the field is static,
     * it is initialized before any call to checkMultiSim can run.
     */
    @SuppressWarnings("rawtypes")
    private static final Class[] const_paramtype_key = new Class[] { String.class };
    /**
     * check the devices support multi sim card or not
     * @return  true, support multi sim
     */
    public static boolean hasMultiSim() {
        // Returns the result of the most recent checkMultiSim run without probing the device
        // again.
        return sMultiSim;
    }

    /**
     * One matching SIM; on the multi-SIM paths, mImsi is whatever the slot's subscriber-ID query
     * returned and may be null.
     */
    public static class MySimInfo {
        public String mImsi;
        public int mSlotId; // the index is from 0
    }

    /**
     * Get list of imsi including the sim info,
     * which has cmcc imsi,if has not,then the list is empty
     * @param mycon : a context
     * @return  a list of MySimInfo,which also includes the imsi number
     */
    private static List<MySimInfo> getMySimInfoList(Context mycon) {
        // Shorthand that filters against CM_MCCMNC.
        return getMySimInfoList(mycon, CMCC);
    }

    /**
     * Get list of imsi including the sim info,
     * which has the given operator's imsi,if has not,then the list is empty
     *
     * @param mycon : a context
     * @param mnc: given operator (CMCC or UNICOM)
     * @return  a list of MySimInfo,which also includes the imsi number
     */
    public static List<MySimInfo> getMySimInfoList(Context mycon, String mnc) {
        // Refreshes the platform flags first, because they decide which query path below is taken.
        checkMultiSim(mycon);
        List<MySimInfo> mySimList = new ArrayList<MySimInfo>();
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            if (telephonyClass != null) {
                Method getDefault = null;
                Method WhatisgetSimOperatorGeminiMethod = null;
                Method WhatisgetSubscriberIdGeminiMethod = null;
                Object TelephonyManagerobj = mycon.getSystemService(Context.TELEPHONY_SERVICE);
                // get method
                Class[] const_paramtype = new Class[] { int.class };
                Log.d(TAG, "getMySimInfoList, sMultiSim = " + sMultiSim + ", sBaseOnQc = " + sBaseOnQc);
                // On multi-SIM devices, SLOT_1 is queried before SLOT_2, so any slot 0 entry comes
                // before any slot 1 entry in the result.
                if (sMultiSim) {
                    if (sBaseOnMtk) {
                        WhatisgetSimOperatorGeminiMethod = telephonyClass.getDeclaredMethod("getSimOperatorGemini", const_paramtype);
                        try {
                            // If getSubscriberIdGemini is missing, the catch queries both slots
                            // with a null ID method so that getSimInfo reads IMSIs from
                            // TelephonyManagerEx. The ID method stays null afterwards, so the
                            // guarded block below is skipped and no slot is added twice.
                            WhatisgetSubscriberIdGeminiMethod = telephonyClass.getDeclaredMethod("getSubscriberIdGemini", const_paramtype);
                        } catch (NoSuchMethodException e) {
                            Log.i(TAG, "NoSuchMethodException " + e.toString());
                            // can not find "getSubscriberIdGemini", use
                            // TelephonyManagerEx instead
                            getSimInfo(TelephonyManagerobj, WhatisgetSimOperatorGeminiMethod, null, SLOT_1, mySimList, mnc);
                            getSimInfo(TelephonyManagerobj, WhatisgetSimOperatorGeminiMethod, null, SLOT_2, mySimList, mnc);
                            e.printStackTrace();
                        }
                    } else if (sBaseOnQc) {
                        // The sBaseOnQc path replaces the system telephony service with the
                        // MSimTelephonyManager instance from getDefault, because the reflected
                        // getSimOperator and getSubscriberId are called on that object.
                        Class<?> msimTmClass = Class.forName("android.telephony.MSimTelephonyManager");
                        getDefault = msimTmClass.getDeclaredMethod("getDefault");
                        WhatisgetSimOperatorGeminiMethod = msimTmClass.getDeclaredMethod("getSimOperator", const_paramtype);
                        WhatisgetSubscriberIdGeminiMethod = msimTmClass.getDeclaredMethod("getSubscriberId", const_paramtype);
                        // get object
                        Object msimTelephonyManager = getDefault.invoke(msimTmClass);
                        TelephonyManagerobj = msimTelephonyManager;
                    }
                    // All three must be present. On the sBaseOnMtk path, a missing
                    // getSimOperatorGemini throws NoSuchMethodException to the outer catch, so the
                    // list comes back empty.
                    if (TelephonyManagerobj != null &&
                            WhatisgetSimOperatorGeminiMethod != null &&
                            WhatisgetSubscriberIdGeminiMethod != null) {
                    getSimInfo(TelephonyManagerobj, WhatisgetSimOperatorGeminiMethod, WhatisgetSubscriberIdGeminiMethod, SLOT_1, mySimList, mnc);
                    getSimInfo(TelephonyManagerobj, WhatisgetSimOperatorGeminiMethod, WhatisgetSubscriberIdGeminiMethod, SLOT_2, mySimList, mnc);
                    }
                } else {
                    // Single-SIM path: the system service is cast directly, and only slot 1 is
                    // ever reported.
                    TelephonyManager tm = (TelephonyManager) TelephonyManagerobj;

                    boolean isCmMccMnc = false;
                    boolean isUnMccMnc = false;
                    // A null or empty operator code leaves both match flags false, so a CMCC or
                    // UNICOM request returns an empty list.
                    String mccmnc = tm.getSimOperator();
                    if (!TextUtils.isEmpty(mccmnc)) {
                        if (CMCC.equals(mnc)) {
                            for (String code : CM_MCCMNC) {
                                if (code.equals(mccmnc)) {
                                    isCmMccMnc = true;
                                    break;
                                }
                            }
                        } else if (UNICOM.equals(mnc)) {
                            for (String code : CU_MCCMNC) {
                                if (code.equals(mccmnc)) {
                                    isUnMccMnc = true;
                                    break;
                                }
                            }
                        }
                    }

                    // For any mnc other than CMCC or UNICOM, neither early return fires, so a
                    // TELECOM request adds slot 1's IMSI whatever getSimOperator returned.
                    if (!isCmMccMnc && CMCC.equals(mnc)) {
                        Log.d(TAG, "has no cm sim, just return");
                        return mySimList;
                    }
                    if (!isUnMccMnc && UNICOM.equals(mnc)) {
                        return mySimList;
                    }
                    MySimInfo msimInfo = new MySimInfo();
                    msimInfo.mSlotId = SLOT_1;
                    msimInfo.mImsi = tm.getSubscriberId();
                    Log.i(TAG, "TelephonyUtils,simInfo.mImsi="
                                    +msimInfo.mImsi);
                    // Unlike getSimInfo, this path drops the entry when the subscriber ID is null
                    // or empty, so a present SIM with an unreadable IMSI gives an empty list.
                    if (!TextUtils.isEmpty(msimInfo.mImsi)) {
                        mySimList.add(msimInfo);
                    }
                }
            }
        } catch (ClassNotFoundException cne) {
            Log.i(TAG,"ClassNotFoundException "+cne.toString());
            cne.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG,"Exception "+e.toString());
            e.printStackTrace();
        }
        return mySimList;
    }

    /**
     * Get a given sim info
     * @param telephonyManagerObj : the telephony manager object
     * @param whatisgetSimOperatorGeminiMethod : the method of the getSimOperator for Gemini
     * @param whatisgetSubscriberIdGeminiMethod : the method of the getSubscriberId for Gemini,
     *           or null to use TelephonyManagerEx
     * @param slotId : the slot's ID
     * @param mySimList : the List(MySimInfo),it includes the slot
     *           and imsi info of a sim,store the qualified info in it.
     * @param mnc : the given sim info's operator
     */
    private static void getSimInfo(Object telephonyManagerObj,
            Method whatisgetSimOperatorGeminiMethod,
            Method whatisgetSubscriberIdGeminiMethod,
            int slotId,
            List<MySimInfo> mySimList,
            String mnc) {

        // A null operator method adds nothing. Otherwise, the slot's operator string is matched
        // against CM_MCCMNC for CMCC or CU_MCCMNC for UNICOM, and any other mnc adds nothing.
        // Because the entries within each list differ, a slot adds at most one MySimInfo.
        if (whatisgetSimOperatorGeminiMethod != null) {
            try {
                // The int slot is boxed to Integer for invoke and unboxed again for the int
                // parameter; if the invocation throws, the catch below handles it and the slot is
                // skipped.
                String simOperatorInfo = (String) whatisgetSimOperatorGeminiMethod.invoke(telephonyManagerObj, new Object[] { slotId });
                Log.d(TAG, "getSimInfo, simOperator = " + simOperatorInfo);
                if (simOperatorInfo != null) {
                    if (CMCC.equals(mnc)) {
                        for (String code : CM_MCCMNC) {
                            if (simOperatorInfo.equals(code)) {
                                MySimInfo msimInfo = new MySimInfo();
                                String mysubscriberID = null;
                                // A null ID method means getSubscriberIdGemini could not be found,
                                // so the IMSI comes from
                                // TelephonyManagerEx.getSubscriberId(slotId) instead.
                                if (whatisgetSubscriberIdGeminiMethod != null) {
                                    mysubscriberID = (String) whatisgetSubscriberIdGeminiMethod.invoke(telephonyManagerObj, new Object[] { slotId });
                                } else {
                                    TelephonyManagerEx tmEx = TelephonyManagerEx.getDefault();
                                    mysubscriberID = tmEx.getSubscriberId(slotId);
                                }
                                Log.d(TAG, "getSimInfo, imsi = " + mysubscriberID);
                                msimInfo.mSlotId = slotId;
                                msimInfo.mImsi = mysubscriberID;
                                // The entry is added even when the ID is null, so a caller such as
                                // getSingleCmccImsi can return null despite a matching operator.
                                mySimList.add(msimInfo);
                            }
                        }
                    } else if (UNICOM.equals(mnc)) {
                        for (String code : CU_MCCMNC) {
                            if (simOperatorInfo.equals(code)) {
                                MySimInfo msimInfo = new MySimInfo();
                                String mysubscriberID = null;

                                if (whatisgetSubscriberIdGeminiMethod != null) {
                                    mysubscriberID = (String) whatisgetSubscriberIdGeminiMethod.invoke(telephonyManagerObj, new Object[] { slotId });
                                } else {
                                    TelephonyManagerEx tmEx = TelephonyManagerEx.getDefault();
                                    mysubscriberID = tmEx.getSubscriberId(slotId);
                                }

                                msimInfo.mSlotId = slotId;
                                msimInfo.mImsi = mysubscriberID;
                                mySimList.add(msimInfo);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get the cmcc's imsi
     * @param mycon : a context
     * @return  the cmcc's imsi, or null
     */
    public static String getSingleCmccImsi(Context mycon) {
        // Takes the first CMCC match, which is the lower slot because SLOT_1 is queried first;
        // with matches in both slots it returns slot 0's IMSI, and with no match it returns null.
        String imsi = null;
        List<MySimInfo> mySimList = null;
        mySimList = getMySimInfoList(mycon);
        if (mySimList != null) {
            if (mySimList.size() >= 1) {
                MySimInfo msimInfo = mySimList.get(0);
                imsi = msimInfo.mImsi;
            }
        }
        return imsi;
    }

    /**
     * Result of analyseSIMcard: isDouble copies sMultiSim, and simlist holds one operator label
     * per recognised slot, in slot order. The atomic flag and synchronized list allow a cached
     * instance to be read from several threads.
     */
    public static class SimState {
        public static final String CMCC = "cmcc";
        public static final String UNICOM = "unicom";
        public static final String TELECOM = "telecom";
        public AtomicBoolean isDouble;
        /**
         * Holds at most two labels, and a slot with no match adds nothing, so index 0 does not
         * always correspond to slot 0.
         */
        public List<String> simlist;
        public SimState() {
            isDouble = new AtomicBoolean(false);
            simlist = Collections.synchronizedList(new ArrayList<String>());
        }
    }

    /**
     * Filled once by hasCUCCCard and never refreshed afterwards; getSimState does not update it.
     */
    private static volatile SimState mSimState = null ;

    /**
     * Get the sim state about the supports the double card
     * @param mycon the context
     * @return SimState,include boolean value and array about the sim state
     */
    public static SimState analyseSIMcard(Context mycon) {
        // isDouble is set from the refreshed flag before any query, so it keeps its value even if
        // a later reflective step throws.
        checkMultiSim(mycon);
        SimState ss = new SimState();
        String mccmnc;
        ss.isDouble.set(sMultiSim);
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            if (telephonyClass != null) {
                Method WhatisgetSimOperatorGeminiMethod = null;
                Object TelephonyManagerobj = mycon.getSystemService(Context.TELEPHONY_SERVICE);
                // get method
                Class[] const_paramtype = new Class[] { int.class };
                Log.i(TAG, "sMultiSim=" + sMultiSim);
                if (sMultiSim) {
                    if (sBaseOnMtk) {
                        WhatisgetSimOperatorGeminiMethod = telephonyClass.getDeclaredMethod("getSimOperatorGemini", const_paramtype);
                    } else if (sBaseOnQc) {
                        Class<?> msimTmClass = Class.forName("android.telephony.MSimTelephonyManager");
                        Method getDefault = msimTmClass.getDeclaredMethod("getDefault");
                        WhatisgetSimOperatorGeminiMethod = msimTmClass.getDeclaredMethod("getSimOperator", const_paramtype);
                        // get object
                        Object msimTelephonyManager = getDefault.invoke(msimTmClass);
                        TelephonyManagerobj = msimTelephonyManager;
                    }
                    // Each slot is classified independently; for example, codes matching CT_MCCMNC
                    // in slot 0 and CM_MCCMNC in slot 1 give [TELECOM, CMCC].
                    if (TelephonyManagerobj != null && WhatisgetSimOperatorGeminiMethod != null) {
                        judgeSimState(TelephonyManagerobj, WhatisgetSimOperatorGeminiMethod, SLOT_1, ss.simlist);
                        judgeSimState(TelephonyManagerobj, WhatisgetSimOperatorGeminiMethod, SLOT_2, ss.simlist);
            }
        } else {
            // The single-SIM path checks the CMCC, UNICOM and TELECOM lists in that order and
            // returns at the first match, so at most one label is added; an unmatched or empty
            // code returns an empty simlist.
            TelephonyManager tm = (TelephonyManager) TelephonyManagerobj;
                    mccmnc = tm.getSimOperator();
                    if (!TextUtils.isEmpty(mccmnc)) {
                        for (String code : CM_MCCMNC) {
                            if (code.equals(mccmnc)) {
                                ss.simlist.add(SimState.CMCC);
                                return ss;
                            }
                        }
                        for (String code : CU_MCCMNC) {
                            if (code.equals(mccmnc)) {
                                ss.simlist.add(SimState.UNICOM);
                                return ss;
                            }
                        }
                        for (String code : CT_MCCMNC) {
                            if (code.equals(mccmnc)) {
                                ss.simlist.add(SimState.TELECOM);
                                return ss;
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException cne) {
            cne.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ss;
    }

    /**
     * Judge the sim state about the sim type
     * @param telephonyManagerObj the telephony manager object
     * @param WhatisgetSimOperatorGeminiMethod the method of the getSimOperator
     * @param slotId slot 1 = 0 , slot 2 = 1
     * @param simlist the list the operator of the sim is added to
     */
    @SuppressWarnings("rawtypes")
    private static void judgeSimState(Object telephonyManagerObj, Method WhatisgetSimOperatorGeminiMethod, int slotId, List simlist) {
        // Uses the same list order as the single-SIM path: the first list that contains the slot's
        // code adds its label and returns. A null code, no match, or any invocation error adds
        // nothing for that slot.
        try {
            if (WhatisgetSimOperatorGeminiMethod != null) {
                String mccmnc = (String) WhatisgetSimOperatorGeminiMethod.invoke(telephonyManagerObj, new Object[] { slotId });
                if (mccmnc != null) {
                    for (String code : CM_MCCMNC) {
                        if (mccmnc.equals(code)){
                            simlist.add(SimState.CMCC);
                            return;
                        }
                    }
                    for (String code : CU_MCCMNC) {
                        if (mccmnc.equals(code)){
                            simlist.add(SimState.UNICOM);
                            return;
                        }
                    }
                    for (String code : CT_MCCMNC) {
                        if (mccmnc.equals(code)){
                            simlist.add(SimState.TELECOM);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only judge is it a unicom sim card.
     * If has China unicom sim card,return true or false.
     */
    public static boolean hasCUCCCard(Context context) {
        // Analyses only on the first call and reads the cached mSimState afterwards, so a SIM
        // change after that is not seen here. If two threads race on the first call, both may
        // analyse and the later assignment is kept.
        boolean res = false;
        if (mSimState == null) {
            mSimState = analyseSIMcard(context);
        }
        List<String> list = mSimState.simlist;
        // Scans every label and returns true if any slot was labelled UNICOM, so [CMCC, UNICOM]
        // gives true and an empty list gives false.
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            if (SimState.UNICOM.equals(s)) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Get the current sim state
     * @param context to get the telephony manager's service
     * @return analyseSIMcard(context)
     */
    public static SimState getSimState(Context context) {
        // Re-probes the device on every call and returns a new SimState, leaving the hasCUCCCard
        // cache unchanged.
        return analyseSIMcard(context);
    }
}
