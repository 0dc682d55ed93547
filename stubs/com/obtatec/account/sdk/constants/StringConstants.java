// Stand-in for the account SDK's StringConstants (the account service is not part of this app).
package com.obtatec.account.sdk.constants;

public class StringConstants {
    public static final String LOGIN_MAIN_ACCOUNT = "login_main_account";
    public static final String GN_LOGIN_MAIN_ACCOUNT = "gn_login_main_account";
}
