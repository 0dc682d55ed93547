/*
 * Unwraps a server reply of the form {success, data:{list:[...]}} and turns each list element into
 * a T through the subclass's creatBean, returning an empty list when the reply is empty,
 * unsuccessful or has no items.
 */
package com.obtatec.infostreamsdk.netinterface.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class BaseJsonPraserUtils<T> {

	private static final int COUNT_EMPTY = 0;

	public List<T> parseJson(String res) throws JSONException {
		JSONArray array = getData(res);
		return parse(array);
	}

	/**
	 * 获取服务器返回的数据列表数组
	 */
	private JSONArray getData(String result) throws JSONException {
		JSONArray array = null;
		if (TextUtils.isEmpty(result)) {
			return array;
		}
		JSONObject object = new JSONObject(result);
		if (!object.getBoolean("success")) {
			return array;
		}
		array = object.getJSONObject("data").getJSONArray("list");
		if (array.length() <= COUNT_EMPTY) {
			array = null;
		}
		return array;
	}

	private List<T> parse(JSONArray array) throws JSONException {
		List<T> list = new ArrayList<T>();
		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				// Each element is taken as text, so creatBean receives a JSON string and has to
				// parse it again.
				String creatItemJson = array.getString(i);
				T t = creatBean(creatItemJson);
				list.add(t);
			}
		}
		return list;
	}

	abstract public T creatBean(String res) throws JSONException;
	
	public static String optString(JSONObject json, String name){
		// Absent keys and JSON null both give Java null rather than the text "null".
		return json.isNull(name) ? null : json.optString(name, "");
	}
}
