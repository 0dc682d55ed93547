// Stand-in for China Mobile's music SDK init interface (carrier billing SDK, not served by any registry): the carrier service is unavailable.
package com.qc.cmsc.cmmusic.init;

import android.content.Context;

import java.util.Hashtable;

public class QCInitCmmInterface {
    /** The carrier's music service cannot be registered with from this phone. */
    public static Hashtable<String, String> initCmmEnv(Context context) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        result.put("code", "-1");
        result.put("desc", "China Mobile music service is not available");
        return result;
    }

    public static boolean initCheck(Context context) {
        return false;
    }
}
