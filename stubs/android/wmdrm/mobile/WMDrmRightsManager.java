// Stand-in for the phone's Windows Media DRM engine, written from the app's callers. This device
// has no WMDRM agent, so no file counts as WMDRM protected.
package android.wmdrm.mobile;

public class WMDrmRightsManager {
    private static final WMDrmRightsManager sInstance = new WMDrmRightsManager();

    public static WMDrmRightsManager getDefaultInstance() {
        return sInstance;
    }

    public boolean isWMdrmFile(String path) throws java.io.IOException {
        return false;
    }

    public WMDRMRightsInfo queryRights(String path) {
        return null;
    }
}
