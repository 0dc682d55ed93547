package com.obtatec.ad.sdkbase.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Keeps one generated ID in three places: preferences, a file on external storage and system
 * settings. Once created, the value is reused across calls and processes.
 */
public final class CuidUtils {
    private static String sCuid = null;

    /** 系统设置存储CUID KEY */
    private static final String KEY_SYSTEM_SETTINGS_CUID = "com.huanju.stub.cuid.20140311.v1";

    /** SharedPreferences存储CUID */
    private static final String CUID = "cuid_cache";

    /** sdcard存储CUID */
    private static final String EXT_FILE = "huanju/.cuid";
    private static final String AES_KEY = "stub@2014y03m11d";

    /**
     * Lookup order: memory, preferences, external file, system settings, then a new ID. An empty
     * string counts as absent at every step.
     */
    public static synchronized String getCuid() {
        if (TextUtils.isEmpty(sCuid)) {
            sCuid = getFromSp();
        }

        if (TextUtils.isEmpty(sCuid)) {
            // A value from the external file is copied to system settings but not to preferences,
            // so later processes read the file again.
            sCuid = getCuidFromSdcard();
        }

        if (TextUtils.isEmpty(sCuid)) {
            // A value found only in system settings is cached in memory and not written back
            // elsewhere.
            sCuid = getCuidFromSetting();
        }

        if (TextUtils.isEmpty(sCuid)) {
            sCuid = createCuid();
        }

        return sCuid;
    }

    /**
     * 从preference中获取CUID.
     */
    private static String getFromSp() {
        SharedPreferences prefs = UIUtils.getContext().getSharedPreferences(CUID, Context.MODE_PRIVATE);
        return prefs.getString(CUID, "");
    }

    /**
     * 将CUID写入到preference中保存.
     */
    private static void setToSp(String cuid) {
        SharedPreferences prefs = UIUtils.getContext().getSharedPreferences(CUID, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(CUID, cuid);
        edit.commit();
    }

    /**
     * 生成CUID.
     */
    private static String createCuid() {
        AdLogUtils.d("**** createCuid ****");

        String imei = ImeiUtil.getIMEI(UIUtils.getContext());
        String above = SystemUtils.getAndroidID();
        String cuid = "";

        if (TextUtils.isEmpty(cuid)) {
            String uuid = UUID.randomUUID().toString();
            AdLogUtils.d("uuid: " + uuid);
            cuid = KeyUtil.getMD5(imei + above + uuid);
            AdLogUtils.d("CUID-generated: " + cuid);
            writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, cuid);
            setExternalCuid(cuid);
            setToSp(cuid);
        }

        return cuid;
    }

    /**
     * 获取sdcard中CUID.
     */
    private static String getCuidFromSdcard() {
        String cuid = getExternalCuid();
        if (!TextUtils.isEmpty(cuid)) {
            AdLogUtils.d("<<< Get CUID from ext : " + cuid);
            writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, cuid);
        }

        return cuid;
    }

    /**
     * 从settings.system中获取CUID.
     */
    private static String getCuidFromSetting() {
        // Any failure, including a missing key, yields "" or null. Either way getCuid() moves on
        // to createCuid().
        String cuid = "";
        Context context = null;
        try {
            context = UIUtils.getContext();
            cuid = Settings.System.getString(context.getContentResolver(), KEY_SYSTEM_SETTINGS_CUID);
            AdLogUtils.d("<<< Try to get CUID from sys : " + cuid);
        } catch (Exception e) {
            AdLogUtils.w("Settings.System.getString or putString failed" + e);
        }

        return cuid;
    }

    /**
     * 将CUID写入sdcard.
     */
    private static void setExternalCuid(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return;
        }

        String extRootPath = AdFileUtils.getExternalStoragePath();

        FileWriter mFwriter = null;
        try {
            // 目录无法创建时不写入
            if (AdFileUtils.createDirs(extRootPath)) {
                File file = new File(extRootPath, EXT_FILE);
                file.getParentFile().mkdirs();
                mFwriter = new FileWriter(file, false);
                // 写入sdcard encode + base64
                byte[] encode = KeyUtil.encrypt(AES_KEY, AES_KEY, cuid.getBytes());
                String encodedStr = Base64.encode(encode, "utf-8");
                AdLogUtils.d(">>> Write encoded ：\r\n" + encodedStr);
                mFwriter.write(encodedStr);
                mFwriter.flush();
                mFwriter.close();
            }

        } catch (IOException e) {
            AdLogUtils.w("Write sdcard backup fail!\r\n" + e);
        } catch (Exception e) {
            AdLogUtils.w("Encode sdcard backup fail!\r\n" + e);
        } finally {
            AdFileUtils.close(mFwriter);
        }
    }

    /**
     * 从sdcard获取CUID.
     */
    private static String getExternalCuid() {
        String content = "";
        File file = new File(Environment.getExternalStorageDirectory(), EXT_FILE);
        BufferedReader bufferedReader = null;

        try {
            FileReader fr = new FileReader(file);
            bufferedReader = new BufferedReader(fr);
            StringBuilder sb = new StringBuilder();
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str);
            }

            String encodedData = sb.toString();

            if (!TextUtils.isEmpty(encodedData.trim())) {
                byte[] decode = Base64.decode(encodedData.getBytes());
                content = new String(KeyUtil.decrypt(AES_KEY, AES_KEY, decode));
            }

        } catch (FileNotFoundException fileNotFoundException) {

            AdLogUtils.d("No sdcard backup found!");
        } catch (IOException e) {
            AdLogUtils.w("Read sdcard backup fail!\r\n" + e);
        } catch (Exception e) {
            AdLogUtils.w("Decode sdcard backup fail!\r\n" + e);
        } finally {
            AdFileUtils.close(bufferedReader);
        }
        
        return content;
    }

    /**
     * 将CUID写入到system setting中.
     */
    private static void writeSystemSettings(String key, String value) {
        Context context = UIUtils.getContext();
        if (isPermissionAllowed(context, "android.permission.WRITE_SETTINGS")) {
            try {
                Settings.System.putString(context.getContentResolver(), key, value);
            } catch (Exception e) {
                AdLogUtils.w("Settings.System.getString or putString failed" + e);
            }
        }
    }

    /**
     * 检测权限是否允许。
     * 
     * @return true=允许申请的权限。
     * 
     */
    private static boolean isPermissionAllowed(Context context, String permission) {
        int result = context.checkCallingOrSelfPermission(permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        
        return false;
    }

}
