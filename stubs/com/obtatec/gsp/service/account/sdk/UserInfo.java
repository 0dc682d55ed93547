// Stand-in for the game service platform SDK's UserInfo (the platform app is not on this phone).
package com.obtatec.gsp.service.account.sdk;

public class UserInfo {
    private String playerId;
    private String userId;
    private String tn;
    private String playerName;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
}
