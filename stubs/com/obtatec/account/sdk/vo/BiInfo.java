// Stand-in for the account SDK's BiInfo (the account service is not part of this app).
package com.obtatec.account.sdk.vo;

public class BiInfo {
    private String uid;
    private String tn;
    private String playerId;
    private String playerNickName;
    private String pk;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerNickName(String playerNickName) {
        this.playerNickName = playerNickName;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }
}
