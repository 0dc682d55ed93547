// Stand-in for the music SDK's user: sign-in works, but no one holds a VIP membership here.
package com.ixderex.music.model;

import android.content.Context;

public class User extends BaseObject {
    public int getSpaceUsed(Context context) {
        return 0;
    }

    public int getSpaceTotal() {
        return 0;
    }

    public String getVipStartTime() {
        return null;
    }

    public String getVipEndTime() {
        return null;
    }
}
