// Stand-in for the Tencent ad SDK's share info (ad services are not rebuilt).
package com.tencent.adcore.data;

import java.io.Serializable;

public class AdShareInfo implements Serializable {
    private final String title;
    private final String subtitle;
    private final String url;
    private final String logo;

    public AdShareInfo(String title, String subtitle, String url, String logo) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }
}
