// Stand-in for the account SDK's QQ (the account service is not part of this app).
package com.obtatec.account.sdk.vo;

public class QQ extends LoginInfo {
}
