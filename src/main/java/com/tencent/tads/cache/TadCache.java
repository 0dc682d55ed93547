/*
 * Persists the splash ad cache in two independent forms and reads each back. One form is Java
 * serialization to a file under the app files directory; the other is a Parcel byte array handed
 * to SplashSharedPreferencesUtil. cacheSplashAd writes the serialized file first, then calls
 * encodeSelf and stores the parcel bytes, and it reports only when both writes fail.
 * readSplashCache and readSplashCacheWithParcelable are the matching readers. File paths come from
 * getCacheDir, which needs TadUtil.CONTEXT and remembers its result after the first success.
 */
package com.tencent.tads.cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadCacheSplash;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.utility.ParcelableUtil;
import com.tencent.tads.utility.SplashSharedPreferencesUtil;
import com.tencent.tads.utility.TadUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TadCache {
    private static final int BUFFERED_SIZE = 65536;
    private static final String PATH_DIV = File.separator;
    private static final String TAD_SPLASH_FILE = "tadSplashData";
    private static final String TAG = "TadCache";
    /**
     * Memoized cache directory that ends in a separator. It stays null until a call finds both a
     * context and a files directory.
     */
    private static String dirStr = null;

    /**
     * Serializes into an in-memory buffer first and only then opens the target file, so a
     * serialization error leaves any existing file untouched instead of truncating it. Returns
     * true only after the bytes reach the file; any failure is logged and gives false. An empty
     * filepath, which getAdCacheFile returns when there is no context, fails at the
     * FileOutputStream and gives false.
     */
    protected static boolean cacheData(String filepath, Object object) {
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        boolean result = false;
        try {
            SLog.d("cacheData:" + object);
            byteArrayOutputStream = new ByteArrayOutputStream(4096);
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
            objectOutputStream.close();
            fileOutputStream = new FileOutputStream(filepath);
            byteArrayOutputStream.writeTo(fileOutputStream);
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            fileOutputStream.close();
            result = true;
        } catch (FileNotFoundException e) {
            SLog.e("readAd FileNotFoundException", e);
        } catch (IOException e) {
            SLog.e("readAd IOException", e);
        } catch (Throwable th) {
            SLog.e("readAd Throwable", th);
        } finally {
            // On success the streams were already closed, so closing again here has no effect.
            // These closes matter on the failure paths, where the try block stopped early.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns false for a null object, or when marshalling gives null or zero bytes. Otherwise it
     * writes the bytes through SplashSharedPreferencesUtil with TadUtil.CONTEXT and returns true
     * without checking that write.
     */
    private static boolean cacheDataWithParcelable(Parcelable object) {
        SLog.d(TAG, "cacheDataWithParcelable");
        boolean ret = true;
        if (object == null) {
            ret = false;
        } else {
            byte[] bytes = ParcelableUtil.marshall(object);
            if (bytes == null) {
                ret = false;
            } else if (bytes.length <= 0) {
                ret = false;
            } else {
                SplashSharedPreferencesUtil.getInstance(TadUtil.CONTEXT).writeTadCacheSplash(bytes);
            }
        }
        return ret;
    }

    public static void cacheSplashAd(TadCacheSplash tadCacheSplash) {
        boolean serCacheRet = false;
        if (tadCacheSplash != null) {
            // Serialization finishes here, before encodeSelf runs, so the file holds the object as
            // it was before that call; the parcel copy is written after it.
            serCacheRet = cacheData(getAdCacheFile(TAD_SPLASH_FILE), tadCacheSplash);

            tadCacheSplash.encodeSelf();
            boolean parCacheRet = cacheDataWithParcelable(tadCacheSplash);

            SLog.d(TAG, "cacheSplashAd, serCacheRet: " + serCacheRet + ", parCacheRet: " + parCacheRet);
            // 只有两种缓存都失败时，才上报
            if (!serCacheRet && !parCacheRet) {
                SplashReporter.getInstance().fill(1052);
            }
        }
    }

    /**
     * Builds a full file path by appending key to the cache directory and creates the directory if
     * it is missing. When there is no directory it returns "", which readAd treats as absent and
     * cacheData as a failed write. Example: key tadSplashData gives <filesDir>/tad_cache/<sdk
     * version>/tadSplashData.
     */
    protected static String getAdCacheFile(String key) {
        String cacheDir = getCacheDir();
        if (cacheDir == null) {
            return "";
        }
        File file = new File(cacheDir);
        if (!file.exists()) {
            // The mkdirs result is not checked, so a failure only shows up later when the file is
            // opened.
            file.mkdirs();
        }
        return cacheDir + key;
    }

    /**
     * Produces <filesDir>/tad_cache/<sdk version>/ with a trailing separator. A null result is not
     * cached, so later calls retry once a context is set; after the first success the SDK version
     * is not read again.
     */
    public static String getCacheDir() {
        if (dirStr == null) {
            Context context = TadUtil.CONTEXT;
            if (context == null) {
                return null;
            }
            File file = context.getFilesDir();
            if (file == null) {
                return null;
            }
            String prefixPath = file.getAbsolutePath() + PATH_DIV + "tad_cache" + PATH_DIV;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(prefixPath);
            stringBuilder.append(TadUtil.getSdkVersion());
            stringBuilder.append(PATH_DIV);
            dirStr = stringBuilder.toString();
        }
        return dirStr;
    }

    /**
     * Takes a full file path, not a bare key. Returns the deserialized object, or null for an
     * empty path, a missing path, a directory, or any read, class or other error. The streams are
     * closed on every path.
     */
    public static Object readAd(String key) {
        Object result = null;
        if (!TextUtils.isEmpty(key)) {
            File file = new File(key);
            if (file.exists() && file.isFile()) {
                BufferedInputStream inputStream = null;
                ObjectInputStream objectInputStream = null;
                try {
                    // This buffer size is the same value as BUFFERED_SIZE.
                    inputStream = new BufferedInputStream(new FileInputStream(key), 65536);
                    objectInputStream = new ObjectInputStream(inputStream);
                    result = objectInputStream.readObject();
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (objectInputStream != null) {
                        try {
                            objectInputStream.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e2) {
                    SLog.e("readAd FileNotFoundException");
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e3) {
                        }
                    }
                    if (objectInputStream != null) {
                        try {
                            objectInputStream.close();
                        } catch (IOException e4) {
                        }
                    }
                } catch (IOException e5) {
                    SLog.e("readAd IOException");
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e6) {
                        }
                    }
                    if (objectInputStream != null) {
                        try {
                            objectInputStream.close();
                        }catch (IOException e7) {
                        }
                    }
                } catch (ClassNotFoundException e8) {
                    SLog.e("readAd ClassNotFoundException");
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e9) {
                        }
                    }
                    if (objectInputStream != null) {
                        try {
                            objectInputStream.close();
                        } catch (IOException e10) {
                        }
                    }
                } catch (Throwable th) {
                    SLog.e("readAd Throwable");
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e11) {
                        }
                    }
                    if (objectInputStream != null) {
                        try {
                            objectInputStream.close();
                        } catch (IOException e12) {
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the serialized copy and returns it only if it is a TadCacheSplash. A missing file or
     * any other stored type gives null.
     */
    public static TadCacheSplash readSplashCache() {
        Object cache = readAd(getAdCacheFile(TAD_SPLASH_FILE));
        SLog.d("readSplashCache:" + cache);
        return (cache instanceof TadCacheSplash ? (TadCacheSplash) cache : null);
    }


    /**
     * Reads the parcel bytes from preferences and rebuilds the object through
     * TadCacheSplash.CREATOR; null or empty bytes give null. Unlike readAd, errors from
     * unmarshalling or createFromParcel are not caught here. The time spent reading and the time
     * spent rebuilding are logged separately.
     */
    public static TadCacheSplash readSplashCacheWithParcelable() {
        long tmpStartTime = System.currentTimeMillis();
        TadCacheSplash localData = null;
        byte[] bytes = SplashSharedPreferencesUtil.getInstance(TadUtil.CONTEXT).readTadCacheSplashByte();
        if (bytes != null && bytes.length > 0) {
            SLog.d(TAG, "---readSplashCacheWithParcelable, read file cost: " + (System.currentTimeMillis() - tmpStartTime));
            tmpStartTime = System.currentTimeMillis();
            Parcel parcel = ParcelableUtil.unmarshall(bytes);
            TadCacheSplash tadData = TadCacheSplash.CREATOR.createFromParcel(parcel);
            SLog.d(TAG, "---readSplashCacheWithParcelable, createFromParcel cost: " + (System.currentTimeMillis() - tmpStartTime));
            localData = tadData;
        }
        return localData;
    }



}
