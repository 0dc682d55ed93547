// Stand-in for the music SDK's JSON helper: parses each object of an array into a new model.
package com.ixderex.music.helper;

import com.ixderex.music.model.BaseObject;

import org.json.JSONArray;

import java.util.List;

public class JSONHelper<T extends BaseObject> {
    /** One new object of prototype's class per object of the array; null for a null array. */
    public List<T> parseJSONArray(JSONArray array, T prototype) {
        return BaseObject.parseArray(array, prototype);
    }
}
