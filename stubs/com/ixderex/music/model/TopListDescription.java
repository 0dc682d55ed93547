// Stand-in for the music SDK's top list with the first songs it shows.
package com.ixderex.music.model;

import java.util.List;

public class TopListDescription extends BaseObject {
    public String id;
    public String name;
    public List<Music> items;
}
