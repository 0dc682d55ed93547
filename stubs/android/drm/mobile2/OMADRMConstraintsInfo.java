// Stand-in for the phone's OMA DRM v2 engine, written from the app's callers. This device has no DRM
// agent: protected files are known by their extension and never hold rights, so they don't play.
package android.drm.mobile2;

import java.util.ArrayList;

/** All rights of a file. */
public class OMADRMConstraintsInfo {
    public ArrayList<DrmRights> drmArrayRightsObj = new ArrayList<DrmRights>();

    public static class DrmRights {
        public ArrayList<RightsPermission> drmRightsPermissions = new ArrayList<RightsPermission>();
    }

    public static class RightsPermission {
        public int type;
        public int curConstraints;
        public int curCount;
        public int orgCount;
        public int curAccumulated;
        public DrmTime curStartTime;
        public DrmTime curEndTime;
        public DrmTime curIntervalTime;
    }
}
