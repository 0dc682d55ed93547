// Stand-in for the game service platform SDK's AssistActivity (the platform app is not on this phone).
package com.obtatec.gsp.service.activity;

import android.app.Activity;
import android.os.Bundle;

public class AssistActivity extends Activity {
    /** The platform's login screen is not here: the request ends at once. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
