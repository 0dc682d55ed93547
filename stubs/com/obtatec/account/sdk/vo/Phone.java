// Stand-in for the account SDK's Phone (the account service is not part of this app).
package com.obtatec.account.sdk.vo;

public class Phone extends LoginInfo {
}
