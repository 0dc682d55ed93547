/*
 * Contract through which a WebViewCore reports title updates, page closing and back navigation to
 * its host.
 */
package com.selvanix.music.web.callback;

import com.selvanix.music.web.core.WebViewCore;

public interface IWebViewCallback {
    public void onUpdateTitle(WebViewCore webViewCore,String title);
    public void onPageClose(WebViewCore webViewCore);
    public void onPageBack(WebViewCore webViewCore);
}
