package com.android.music;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One entry of the server's "collects" array, filled by Gson; callers copy it into a
 * CollectDetailItem.
 */
public class CollectRecommendItem {
    @SerializedName("list_id")
    private int list_id;
    @SerializedName("collect_name")
    private String collect_name;
    @SerializedName("collect_logo")
    private String collect_logo;
    @SerializedName("play_count")
    private int play_count;
    @SerializedName("song_count")
    private int song_count;
    @SerializedName("description")
    private String description;
    @SerializedName("tag_array")
    private ArrayList<String> tag_array;

    public int getListId() {
        return list_id;
    }

    public String getCollectName() {
        return collect_name;
    }

    public String getCollectLogo() {
        return collect_logo;
    }

    public int getPlayCount() {
        return play_count;
    }

    public int getSongCount() {
        return song_count;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getTag_array() {
        return tag_array;
    }
}
