// Stand-in for the account SDK's SinaWeibo (the account service is not part of this app).
package com.obtatec.account.sdk.vo;

public class SinaWeibo extends LoginInfo {
}
