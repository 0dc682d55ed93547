/*
 * Push message payload that extends OperationItem with a title and two icon URLs. The full
 * constructor hands the content, link, target, request type and three colour values to the parent,
 * and keeps the remaining three fields here.
 */
package com.android.music.push;

import com.android.music.jumpmanage.OperationItem;

public class PushItem extends OperationItem {

    private String title;

    private String bigIconUrl;

    private String smallIconUrl;

    public PushItem() {
        super();
    }

    public PushItem(String content, String linkUrl, int linkType, String targetId,
            String targetName, String requestType, String title, String bigIconUrl,
            String smallIconUrl, String startColor, String middleColor, String endColor) {
        super(content, linkUrl, linkType, targetId, targetName, requestType, startColor,
                middleColor, endColor);
        this.title = title;

        this.bigIconUrl = bigIconUrl;
        this.smallIconUrl = smallIconUrl;
    }

    /**
     * Overrides the parent's title accessors so the title lives in this class's own field, which
     * the full constructor fills.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setBigIconUrl(String iconUrl) {
        this.bigIconUrl = iconUrl;
    }

    public String getBigIconUrl() {
        return bigIconUrl;
    }

    public void setSmallIconUrl(String iconUrl) {
        this.smallIconUrl = iconUrl;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }
}
