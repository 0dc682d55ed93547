// Stand-in for the music SDK's genre tag of a song list.
package com.ixderex.music.model;

import org.json.JSONObject;

public class Genre extends BaseObject {
    public String mName;

    @Override
    protected void parse(JSONObject json) {
        mName = json.optString("name");
    }

    public long calculateMemSize() {
        return mName == null ? 0 : mName.length();
    }
}
