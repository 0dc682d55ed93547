/*
 * Host hooks for analytics events and for handling clicks on news URLs.
 */
package com.obtatec.infostreamsdk.infostream;

import java.util.Map;

public interface InfoStreamCallBack {
    void onStatisticsEvent(String tag, String event, Map<String, Object> properties);
    boolean onInfoStreamNewsClicked(String newsUrl);
}
