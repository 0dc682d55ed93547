/*
 * Read-only model of one song list, filled by Gson from short JSON keys (si, sn, it, dc, purl,
 * plurl, hot, gcf) and open to Java serialization. It has no setters, so values come only from
 * deserialization. Gson builds it through the implicit no-arg constructor, so the field
 * initializers stay in place when a key is absent: empty strings, and 1 for the content source.
 */
package com.obtatec.music.server.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SongListInfoEntity implements Serializable {

    /**
     * Fixed version, so serialized copies stay readable across builds as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 145230234004877251L;

    @SerializedName("si")
    private String id = "";

    @SerializedName("sn")
    private String name = "";

    @SerializedName("it")
    private String introduction = "";

    @SerializedName("dc")
    private String description = "";

    @SerializedName("purl")
    private String pictureUrl = "";

    @SerializedName("plurl") // 大图
    private String largePictureUrl = "";

    @SerializedName("hot")
    private String hot = "";

    @SerializedName("gcf")
    private int getContentFrom = 1;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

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

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLargePictureUrl() {
        return largePictureUrl;
    }

    public String getHot() {
        return hot;
    }

    public int getGetContentFrom() {
        return getContentFrom;
    }

}
