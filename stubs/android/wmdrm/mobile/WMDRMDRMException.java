// Stand-in for the phone's Windows Media DRM engine, written from the app's callers. This device
// has no WMDRM agent, so no file counts as WMDRM protected.
package android.wmdrm.mobile;

public class WMDRMDRMException extends RuntimeException {
    public WMDRMDRMException(String message) {
        super(message);
    }
}
