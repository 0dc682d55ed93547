// Stand-in for the phone's Windows Media DRM engine, written from the app's callers. This device
// has no WMDRM agent, so no file counts as WMDRM protected.
package android.wmdrm.mobile;

import java.util.ArrayList;

public class WMDRMRightsInfo {
    public ArrayList<WMDrmRights> wmdrmArrayRightsObj = new ArrayList<WMDrmRights>();

    public static class WMDrmRights {
        public int category;
        public boolean iscount;
        public int minCount;
        public int maxCount;
        public WMDrmDate startDate;
        public WMDrmDate endDate;
    }

    public static class WMDrmDate {
        public int tm_year;
        public int tm_mon;
        public int tm_mday;
        public int tm_hour;
        public int tm_min;
        public int tm_sec;
    }
}
