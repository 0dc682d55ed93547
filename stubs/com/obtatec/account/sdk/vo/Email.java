// Stand-in for the account SDK's Email (the account service is not part of this app).
package com.obtatec.account.sdk.vo;

public class Email extends LoginInfo {
}
