/*
 * Singleton wrapper around one SharedPreferences file, chosen by open as name plus "_" plus user.
 * Typed put and get methods share that file; each write commits synchronously. put and get also
 * store any object by Java-serializing it into a Base64 string.
 */
package com.obtatec.infostreamsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharePrefrenceHelper {
    private static final String DEFAULT_PREFRENCE = "default_prefrence";
    private SharedPreferences prefrence;
    private Context context;
    /**
     * Created on the first getInstance call; context arguments on later calls are ignored.
     */
    private static SharePrefrenceHelper instance;

    public static SharePrefrenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharePrefrenceHelper(context);
            // The first instance opens "default_prefrence_0", because the one-argument open uses
            // user 0.
            instance.open(DEFAULT_PREFRENCE);
        }
        return instance;
    }

    private SharePrefrenceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void open(String prefrencename) {
        open(prefrencename, 0);
    }

    /**
     * Replaces the file for the whole shared instance, so all later calls from any holder use it;
     * open("x", 2) selects "x_2".
     */
    public void open(String prefrenceName, int user) {
        prefrenceName = prefrenceName + "_" + user;
        prefrence = context.getSharedPreferences(prefrenceName,
                Context.MODE_PRIVATE);
    }

    public void putString(String key, String vlaue) {
        SharedPreferences.Editor editor = prefrence.edit();
        editor.putString(key, vlaue);
        // commit writes to disk before returning, unlike apply.
        editor.commit();
    }

    public String getString(String key) {
        return prefrence.getString(key, "");
    }

    /**
     * The boxed argument is unboxed, so a null value throws a NullPointerException; the same holds
     * for putLong, putInt and putFloat.
     */
    public void putBoolean(String key, Boolean vlaue) {
        SharedPreferences.Editor editor = prefrence.edit();
        editor.putBoolean(key, vlaue);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return prefrence.getBoolean(key, false);
    }

    public void putLong(String key, Long vlaue) {
        SharedPreferences.Editor editor = prefrence.edit();
        editor.putLong(key, vlaue);
        editor.commit();
    }

    public long getLong(String key) {
        return prefrence.getLong(key, 0);
    }

    public void putInt(String key, Integer vlaue) {
        SharedPreferences.Editor editor = prefrence.edit();
        editor.putInt(key, vlaue);
        editor.commit();
    }

    public int getInt(String key) {
        return prefrence.getInt(key, 0);
    }

    public void putFloat(String key, Float vlaue) {
        SharedPreferences.Editor editor = prefrence.edit();
        editor.putFloat(key, vlaue);
        editor.commit();
    }

    public float getFloat(String key) {
        return prefrence.getFloat(key, 0);
    }

    /**
     * A null object leaves the key unchanged. The object must be Java-serializable; any failure is
     * printed and nothing is stored. NO_WRAP keeps the Base64 text free of line breaks.
     */
    public void put(String key, Object object) {
        if (object != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(object);
                oos.flush();
                oos.close();
                String cistr = Base64.encodeToString(bos.toByteArray(),
                        Base64.NO_WRAP);
                putString(key, cistr);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Returns null for a missing or empty key, or when decoding or deserializing fails; the caller
     * must cast the result.
     */
    public Object get(String key) {
        Object object = null;
        String objectVal = null;
        try {
            objectVal = getString(key);
            if (!TextUtils.isEmpty(objectVal)) {
                byte[] buffer = Base64.decode(objectVal, Base64.NO_WRAP);
                ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
                ObjectInputStream ois = new ObjectInputStream(bis);
                object = ois.readObject();
                ois.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return object;
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefrence.edit();
        editor.remove(key);
        // Removal is committed synchronously, like the typed writes.
        editor.commit();
    }
}
