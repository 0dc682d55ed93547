// Stand-in for the phone ROM's UI library (Amigo): the ROM's root check, looking for an su binary.
package amigo.app;

import java.io.File;

public class AmigoPrt {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    /** Returns 1 when the device is rooted, else 0. */
    public static int nativeCheckIfRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }
}
