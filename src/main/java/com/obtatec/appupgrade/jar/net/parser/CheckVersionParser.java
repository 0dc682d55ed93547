package com.obtatec.appupgrade.jar.net.parser;

import android.content.Context;

import com.obtatec.appupgrade.jar.exception.AppUpgradeParserException;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the check server's answer: one JSON object describing the offered version. */
public class CheckVersionParser {
    public CheckVersionParser(Context context, String packageName) {
    }

    public NewVersion parser(String response) throws AppUpgradeParserException {
        try {
            return NewVersion.fromJson(new JSONObject(response));
        } catch (JSONException e) {
            throw new AppUpgradeParserException("JSONException parse");
        }
    }
}
