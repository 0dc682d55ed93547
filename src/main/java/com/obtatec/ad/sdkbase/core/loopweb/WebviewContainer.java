/*
 * FrameLayout that, when detached from its window, removes each WebView child, clears its download
 * listener and destroys it, so pages held in it are torn down with the container. Non-WebView
 * children are left in place.
 */
package com.obtatec.ad.sdkbase.core.loopweb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebviewContainer extends FrameLayout {

    public WebviewContainer(Context context) {
        super(context);
    }

    public WebviewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WebviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // 需要把其中的 webview 资源摧毁
        int childCount = getChildCount();
        // Iterating from the last child down keeps the remaining indices valid while children are
        // removed.
        for (int i = childCount - 1; i >= 0; i--) {
            View childAt = getChildAt(i);
            if (childAt instanceof WebView) {
                WebView webView = (WebView) childAt;
                // The WebView is removed from the layout before it is destroyed.
                this.removeView(webView);
                webView.setDownloadListener(null);
                webView.destroy();
            }
        }
        super.onDetachedFromWindow();
    }
}
