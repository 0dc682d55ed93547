// Stand-in for the account SDK's AccountServerHelper: the account server's request signature is not had, so the header carries the signed-in account without a MAC.
package com.obtatec.account;

import com.obtatec.account.sdk.GioneeAccount;

import java.util.UUID;

public class AccountServerHelper {
    /** An Authorization header naming the signed-in account, the time and a fresh nonce. */
    public static String generateHttpHeaderAuth(String url, String requestType) {
        String uid = GioneeAccount.getLoginedUid();
        return "MAC id=\"" + (uid == null ? "" : uid) + "\",ts=\"" + (System.currentTimeMillis() / 1000)
                + "\",nonce=\"" + UUID.randomUUID().toString().replace("-", "").substring(0, 8) + "\"";
    }
}
