// Stand-in for the account SDK's logining screen: answers at once when an account is signed in, else asks to log in.
package com.obtatec.account.sdk.core.activity;

import android.os.Bundle;

import com.obtatec.account.sdk.GioneeAccount;

public class SDKLoginingActivity extends SDKLoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GioneeAccount.getInstance(this).isAccountLogin()) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
