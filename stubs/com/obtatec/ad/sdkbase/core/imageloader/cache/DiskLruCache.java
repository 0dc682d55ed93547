// Stand-in for the ad SDK's disk cache (ad services are not rebuilt): one file per key in a directory.
package com.obtatec.ad.sdkbase.core.imageloader.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DiskLruCache {
    private final File mDirectory;
    private final int mValueCount;

    private DiskLruCache(File directory, int valueCount) {
        mDirectory = directory;
        mValueCount = valueCount;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(directory, valueCount);
    }

    private File file(String key, int index) {
        return new File(mDirectory, key + "." + index);
    }

    public synchronized Snapshot get(String key) {
        for (int i = 0; i < mValueCount; i++) {
            if (!file(key, i).exists()) {
                return null;
            }
        }
        return new Snapshot(key);
    }

    public synchronized Editor edit(String key) {
        return new Editor(key);
    }

    public void flush() {
    }

    public final class Snapshot {
        private final String mKey;

        private Snapshot(String key) {
            mKey = key;
        }

        public InputStream getInputStream(int index) throws IOException {
            return new FileInputStream(file(mKey, index));
        }
    }

    public final class Editor {
        private final String mKey;

        private Editor(String key) {
            mKey = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(new File(mDirectory, mKey + "." + index + ".tmp"));
        }

        public void commit() throws IOException {
            for (int i = 0; i < mValueCount; i++) {
                File tmp = new File(mDirectory, mKey + "." + i + ".tmp");
                if (tmp.exists() && !tmp.renameTo(file(mKey, i))) {
                    throw new IOException("cannot commit " + mKey);
                }
            }
        }

        public void abort() throws IOException {
            for (int i = 0; i < mValueCount; i++) {
                new File(mDirectory, mKey + "." + i + ".tmp").delete();
            }
        }
    }
}
