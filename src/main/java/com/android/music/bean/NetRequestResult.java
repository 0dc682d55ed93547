package com.android.music.bean;

/**
 * The result code (rc) and message (rm) of a request to the music server.
 */
public class NetRequestResult {
    private int rc;
    private String rm;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getRm() {
        return rm;
    }

    public void setRm(String rm) {
        this.rm = rm;
    }
}
