// Stand-in for the phone's OMA DRM v2 engine, written from the app's callers. This device has no DRM
// agent: protected files are known by their extension and never hold rights, so they don't play.
package android.drm.mobile2;

/** The right that would be used to play a file. */
public class DrmBestRights {
    public int curConstraints;
    public int curCount;
    public DrmTime orgIntervalTime;
    public DrmTime curIntervalTime;
}
