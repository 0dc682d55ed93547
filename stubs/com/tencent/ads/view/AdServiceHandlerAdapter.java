// Stand-in for the Tencent ad SDK's host service handler (ad services are not rebuilt).
package com.tencent.ads.view;

import android.app.Activity;

public interface AdServiceHandlerAdapter {
    void resumeActivity(Activity activity);

    void pauseActivity(Activity activity);
}
