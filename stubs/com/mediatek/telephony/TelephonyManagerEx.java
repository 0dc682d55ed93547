// Stand-in for the MediaTek phone's dual-SIM telephony extension, written from the app's callers.
package com.mediatek.telephony;

public class TelephonyManagerEx {
    private static final TelephonyManagerEx sDefault = new TelephonyManagerEx();

    public static TelephonyManagerEx getDefault() {
        return sDefault;
    }

    /** The subscriber id (IMSI) of the SIM in the slot; apps may not read it, so there is none. */
    public String getSubscriberId(int slotId) {
        return null;
    }
}
