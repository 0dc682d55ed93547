// Stand-in for the Tencent ad SDK's file sort helper (ad services are not rebuilt).
package com.tencent.ads.utility;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class Sort {

    /** Oldest first. */
    public static void sortFileByModifyTime(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
    }
}
