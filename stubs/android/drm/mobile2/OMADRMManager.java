// Stand-in for the phone's OMA DRM v2 engine, written from the app's callers. This device has no DRM
// agent: protected files are known by their extension and never hold rights, so they don't play.
package android.drm.mobile2;

import android.content.Context;

import java.util.Locale;

public class OMADRMManager {
    /** hasValidRights: the file holds no rights for the use. */
    public static final int RIGHTS_NOT_EXIST = 1;
    private static final OMADRMManager sInstance = new OMADRMManager();

    public interface OnErrorListener {
        boolean onError(int errorType);
    }

    private OnErrorListener mErrorListener;

    public static OMADRMManager getInstance() {
        return sInstance;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    /** True for the OMA DRM file types: .dm (forward lock) and .dcf (separate delivery). */
    public boolean IsDrmFileByExt(String path) {
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".dm") || p.endsWith(".dcf");
    }

    /** The file's DRM version and delivery type (0 forward lock, 2 separate delivery). */
    public int[] getDrmFileInfo(String path) {
        return new int[] {1, path.toLowerCase(Locale.US).endsWith(".dm") ? 0 : 2};
    }

    /** 0 when the file holds rights for the use; without a DRM agent it never does. */
    public int hasValidRights(String path, int use) throws java.io.IOException {
        return RIGHTS_NOT_EXIST;
    }

    public DrmBestRights getBestRights(String path, int use) {
        return null;
    }

    public Drm2Options getOptionMenu(String path, int use) {
        return null;
    }

    public OMADRMConstraintsInfo queryRights(String path) {
        return null;
    }

    public String getDCFHeaderInfo(String path) throws java.io.IOException {
        return path;
    }

    /** Rights can't be bought without a DRM agent; the error listener hears it. */
    public void acquireLicense(Context context, String path, String headerInfo) {
        if (mErrorListener != null) {
            mErrorListener.onError(RIGHTS_NOT_EXIST);
        }
    }
}
