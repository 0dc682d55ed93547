/*
 * Read-only model of one ranking list, filled by Gson from short JSON keys (i, n, it, dc, purl,
 * plurl, hot, gcf) and open to Java serialization. It has no setters. The field initializers give
 * empty strings, and 1 for the content source, when the JSON lacks a key.
 */
package com.obtatec.music.server.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopListEntity implements Serializable {

    /**
     * The id key here is "i", not the "si" used by the song-list model, so the two JSON shapes
     * cannot be swapped.
     */
    @SerializedName("i")
    private String id = "";

    @SerializedName("n")
    private String name = "";

    @SerializedName("it")
    private String introduction = "";

    @SerializedName("dc")
    private String description = "";

    @SerializedName("purl")
    private String coverImageUrl = "";

    @SerializedName("plurl") // 大图
    private String largeCoverImageUrl = "";

    @SerializedName("hot")
    private String hot = "";

    @SerializedName("gcf")
    private int getContentFrom = 1;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getLargeCoverImageUrl() {
        return largeCoverImageUrl;
    }

    public String getHot() {
        return hot;
    }

    public int getGetContentFrom() {
        return getContentFrom;
    }

}
