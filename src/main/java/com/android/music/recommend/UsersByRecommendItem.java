/*
 * Plain data holder for one user in a reply to getUsersByRecommend, filled field by field by
 * parseJsonAndreUserByRecommend. In that parser, a key absent from the JSON gives "" for the text
 * fields and -1 for sex and status. A new instance created any other way starts with null strings
 * and 0 ints, so those defaults come from the parser, not from this class.
 */
package com.android.music.recommend;

public class UsersByRecommendItem {
    private String mUserId;
    private String mBirthDay;
    private String mUserArea;
    /**
     * -1 means the reply had no "x" key; other values are passed through from the server
     * unchanged.
     */
    private int   mSex;
    private String mNickName;
    private String mPhoto;
    /**
     * -1 means the reply had no "s" key.
     */
    private int  mStatus;
    private String iv;
    
    public String getUserId() {
        return mUserId;
    }
    public void setUserId(String userId) {
        this.mUserId = userId;
    }
    public String getBirthDay() {
        return mBirthDay;
    }
    public void setBirthDay(String birthDay) {
        this.mBirthDay = birthDay;
    }
    public String getUserArea() {
        return mUserArea;
    }
    public void setUserArea(String userArea) {
        this.mUserArea = userArea;
    }
    public int getSex() {
        return mSex;
    }
    public void setSex(int sex) {
        this.mSex = sex;
    }
    public String getNickName() {
        return mNickName;
    }
    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }
    public String getPhoto() {
        return mPhoto;
    }
    public void setPhoto(String photo) {
        this.mPhoto = photo;
    }
    
    public int getStatus() {
        return mStatus;
    }
    public void setStatus(int status) {
        this.mStatus = status;
    }
	
    public String getIv() {
		return iv;
	}
	public void setIv(String iv) {
		this.iv = iv;
	}
}
