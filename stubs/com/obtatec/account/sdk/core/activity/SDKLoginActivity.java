// Stand-in for the account SDK's login screen: a phone number and a password sign the number in on this phone.
package com.obtatec.account.sdk.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obtatec.account.sdk.GioneeAccount;

public class SDKLoginActivity extends Activity {
    protected EditText mTnView;
    protected EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mTnView = new EditText(this);
        mTnView.setHint("Phone number");
        mTnView.setInputType(InputType.TYPE_CLASS_PHONE);
        String tn = getIntent().getStringExtra("tn");
        if (tn != null) {
            mTnView.setText(tn);
            mTnView.setEnabled(getIntent().getBooleanExtra("tn_editerable", true));
        }
        mPasswordView = new EditText(this);
        mPasswordView.setHint("Password");
        mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        layout.addView(mTnView);
        layout.addView(mPasswordView);
        layout.addView(login);
        setContentView(layout);
    }

    protected void login() {
        String tn = mTnView.getText().toString().trim();
        if (TextUtils.isEmpty(tn) || TextUtils.isEmpty(mPasswordView.getText())) {
            return;
        }
        GioneeAccount.getInstance(this).onLogined(tn);
        setResult(RESULT_OK);
        finish();
    }
}
