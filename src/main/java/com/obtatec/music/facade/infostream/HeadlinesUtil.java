package com.obtatec.music.facade.infostream;

import android.net.Uri;

/**
 * Addresses of the home page's news server.
 */
public class HeadlinesUtil {
    static final String HOST = "http://infostream.vendor.example/";

    /** Report of a click on a news item, keyed by its group id and address. */
    public static String makeNewsClickReportUrl(HeadlineNewsEntity entity) {
        return Uri.parse(HOST + "infostream/click").buildUpon()
                .appendQueryParameter("group_id", String.valueOf(entity.getGroupId()))
                .appendQueryParameter("url", String.valueOf(entity.getLinkUrl()))
                .build().toString();
    }

    /** Report of a click on an ad item, keyed by its ad id. */
    public static String makeAdClickReportUrl(HeadlineNewsEntity entity) {
        return Uri.parse(HOST + "infostream/click").buildUpon()
                .appendQueryParameter("ad_id", entity.getAdId())
                .appendQueryParameter("log_extra", String.valueOf(entity.getLogExtra()))
                .build().toString();
    }
}
