package com.android.music.recommend;

/**
 * A recommendation: its id, the song (type "1") or song list it recommends (target id and name), the user who wrote
 * it, the text, listen and praise counts, whether this user praised it, its place in the list.
 */
public class RecommendItemBean {
    private int id;
    private long targetId;
    private String targetName;
    private int souceType;
    private String artist;
    private String userId;
    private String recomment;
    private long listeners;
    private String praises;
    private String creaeTime;
    private String type;
    private String isPraise;
    private String songListPic;
    private String userPic;
    private String userNickName;
    private int index;
    private String iv;
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setSouceType(int souceType) {
        this.souceType = souceType;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRecomment() {
        return recomment;
    }

    public void setRecomment(String recomment) {
        this.recomment = recomment;
    }

    public long getListeners() {
        return listeners;
    }

    public void setListeners(long listeners) {
        this.listeners = listeners;
    }

    public String getPraises() {
        return praises;
    }

    public void setPraises(String praises) {
        this.praises = praises;
    }

    public String getCreaeTime() {
        return creaeTime;
    }

    public void setCreaeTime(String creaeTime) {
        this.creaeTime = creaeTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public String getSongListPic() {
        return songListPic;
    }

    public void setSongListPic(String songListPic) {
        this.songListPic = songListPic;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
