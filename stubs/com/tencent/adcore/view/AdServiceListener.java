// Stand-in for the Tencent ad SDK's host service listener (ad services are not rebuilt).
package com.tencent.adcore.view;

public abstract class AdServiceListener {
    public enum ShareAction {
        shareClicked, launched, succeed, failed, canceled
    }

    public enum LoginType {
        qq, wx
    }

    public static class ShareItem {
    }

    public boolean handleShareResponse(ShareAction action, ShareItem item) {
        return false;
    }

    protected void handleGetUserVIPInfoFinish(int retCode) {
    }

    protected void handleRefreshTokenFinish(boolean useBasicAccount, int loginType, int errorCode) {
    }

    protected void handleGetTickTotalFinish(int retCode) {
    }

    protected void handleLoginFinish(boolean useBasicAccount, int loginType, int errorCode, String errorMsg,
            String data) {
    }
}
