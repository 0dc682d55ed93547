// Stand-in for the phone's OMA DRM v2 engine, written from the app's callers. This device has no DRM
// agent: protected files are known by their extension and never hold rights, so they don't play.
package android.drm.mobile2;

public class OMADRMException extends RuntimeException {
    public OMADRMException(String message) {
        super(message);
    }
}
