package com.obtatec.appupgrade.jar.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtatec.appupgrade.jar.logic.vo.NewVersion;

import org.json.JSONException;
import org.json.JSONObject;

/** The last version the check server offered to a client package. */
public class NewVersionPrefs {
    private static final String KEY_NEW_VERSION = "key_new_version";
    private final SharedPreferences mPrefs;

    public NewVersionPrefs(Context context, String packageName) {
        mPrefs = context.getSharedPreferences("appupgrade_version_" + packageName, Context.MODE_PRIVATE);
    }

    /** Never null: a version of 0 stands for none offered yet. */
    public NewVersion getNewVersion() {
        try {
            return NewVersion.fromJson(new JSONObject(mPrefs.getString(KEY_NEW_VERSION, "{\"version\":0}")));
        } catch (JSONException e) {
            return new NewVersion();
        }
    }

    public void setNewVersion(NewVersion version) {
        try {
            mPrefs.edit().putString(KEY_NEW_VERSION, version.toJson().toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
