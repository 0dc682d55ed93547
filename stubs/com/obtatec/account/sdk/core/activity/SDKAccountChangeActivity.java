// Stand-in for the account SDK's account change screen: signs another number in.
package com.obtatec.account.sdk.core.activity;

public class SDKAccountChangeActivity extends SDKLoginActivity {
}
