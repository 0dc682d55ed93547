package com.android.music.bean;

import java.util.ArrayList;

/**
 * The operation cards of the home page, as the music server sends them (read by Gson) and as the
 * card table stores them.
 */
public class OperationCards {
    private ArrayList<OperationCard> operationCardList;
    private long timeStamp;

    public ArrayList<OperationCard> getOperationCardList() {
        return operationCardList;
    }

    public void setOperationCardList(ArrayList<OperationCard> operationCardList) {
        this.operationCardList = operationCardList;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public static class OperationCard {
        private String cardId;
        private int cardType;
        private String title;
        private String label;
        private String briefDesc;
        private String picUrl;
        private String picJumpUrl;
        private String isCouldPlayed;
        private String position;
        private String endTime;
        private long dataBaseId;
        private long receiveTime;
        private String listName;
        private String listAlias;
        private String moodSign;
        private String songListBackgroundPicture;
        private String startColor;
        private String endColor;
        private ArrayList<HomePageDisplaySong> displaySongs;
        private int songListDataFrom;
        /** 0 when the card came from the server, 1 when it was read from the card table. */
        private int whereFrom;

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public int getCardType() {
            return cardType;
        }

        public void setCardType(int cardType) {
            this.cardType = cardType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getBriefDesc() {
            return briefDesc;
        }

        public void setBriefDesc(String briefDesc) {
            this.briefDesc = briefDesc;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getPicJumpUrl() {
            return picJumpUrl;
        }

        public void setPicJumpUrl(String picJumpUrl) {
            this.picJumpUrl = picJumpUrl;
        }

        public String getIsCouldPlayed() {
            return isCouldPlayed;
        }

        public void setIsCouldPlayed(String isCouldPlayed) {
            this.isCouldPlayed = isCouldPlayed;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public long getDataBaseId() {
            return dataBaseId;
        }

        public void setDataBaseId(long dataBaseId) {
            this.dataBaseId = dataBaseId;
        }

        public long getReceiveTime() {
            return receiveTime;
        }

        public void setReceiveTime(long receiveTime) {
            this.receiveTime = receiveTime;
        }

        public String getListName() {
            return listName;
        }

        public void setListName(String listName) {
            this.listName = listName;
        }

        public String getListAlias() {
            return listAlias;
        }

        public void setListAlias(String listAlias) {
            this.listAlias = listAlias;
        }

        public String getMoodSign() {
            return moodSign;
        }

        public void setMoodSign(String moodSign) {
            this.moodSign = moodSign;
        }

        public String getSongListBackgroundPicture() {
            return songListBackgroundPicture;
        }

        public void setSongListBackgroundPicture(String songListBackgroundPicture) {
            this.songListBackgroundPicture = songListBackgroundPicture;
        }

        public String getStartColor() {
            return startColor;
        }

        public void setStartColor(String startColor) {
            this.startColor = startColor;
        }

        public String getEndColor() {
            return endColor;
        }

        public void setEndColor(String endColor) {
            this.endColor = endColor;
        }

        public ArrayList<HomePageDisplaySong> getDisplaySongs() {
            return displaySongs;
        }

        public void setDisplaySongs(ArrayList<HomePageDisplaySong> displaySongs) {
            this.displaySongs = displaySongs;
        }

        /** Where the card's song list comes from (the catalogue a SongList's dataFrom names). */
        public int getSongListDataFrom() {
            return songListDataFrom;
        }

        public void setSongListFrom(int songListDataFrom) {
            this.songListDataFrom = songListDataFrom;
        }

        public void setWhereFrom(int whereFrom) {
            this.whereFrom = whereFrom;
        }
    }

    /** A song a card shows on the home page. */
    public static class HomePageDisplaySong {
        private String songName;
        private String singerName;

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public String getSingerName() {
            return singerName;
        }

        public void setSingerName(String singerName) {
            this.singerName = singerName;
        }
    }
}
