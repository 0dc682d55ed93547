// Stand-in for the account SDK's CommonUtil (the account service is not part of this app).
package com.obtatec.account.sdk.core.utils;

import com.obtatec.account.sdk.GioneeAccount;

import java.util.ArrayList;

public class CommonUtil {
    /** The numbers logged in on this phone: the stand-in holds one account at most. */
    public static ArrayList<String> getLoginedTns() {
        ArrayList<String> tns = new ArrayList<String>();
        String tn = GioneeAccount.getLoginedTn();
        if (tn != null) {
            tns.add(tn);
        }
        return tns;
    }
}
