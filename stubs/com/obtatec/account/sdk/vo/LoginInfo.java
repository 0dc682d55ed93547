// Stand-in for the account SDK's LoginInfo (the account service is not part of this app).
package com.obtatec.account.sdk.vo;

import android.graphics.Bitmap;

public class LoginInfo {
    private String name;
    private String uid;
    private String token;
    private String pid;
    private String playerNa;
    private Bitmap photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPlayerNa(String playerNa) {
        this.playerNa = playerNa;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
