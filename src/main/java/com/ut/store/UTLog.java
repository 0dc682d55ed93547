package com.ut.store;

import android.util.Base64;

/** One analytics log waiting to be sent; its content is kept Base64-encoded in the store. */
public class UTLog {
    public int id;
    public String eventId;
    public String priority;
    public String time;
    public String key;
    public String content;

    public String getCipherContent() {
        return content == null ? null : Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
    }

    public void setCipherContent(String cipherContent) {
        content = cipherContent == null ? null : new String(Base64.decode(cipherContent, Base64.NO_WRAP));
    }

    @Override
    public String toString() {
        return "UTLog[id=" + id + ", eventId=" + eventId + ", priority=" + priority + ", time=" + time + "]";
    }
}
