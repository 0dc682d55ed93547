// Stand-in for the music SDK's top lists of a group.
package com.ixderex.music.model;

import java.util.List;

public class TopListDescriptionList extends BaseObject {
    List<TopListDescription> mItems;

    public List<TopListDescription> getItems() {
        return mItems;
    }
}
