/*
 * Serializable holder of per-user values, all strings except the int l, plus a nested album list;
 * it only stores what its setters receive. No setter validates, converts or derives another field,
 * so counts such as recomNum and praiseNum stay text and any parsing is left to callers.
 */
package com.android.music.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoBean implements Serializable{

	/**
	 * Fixed version id for Java serialization; changing it makes streams written with the old
	 * value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String u;
	private String recomNum;
	private String praiseNum;
	private String firstRecom;
	private String firstPraise;
	private String b;
	private String iv;
	private String lv;
	private String p;
	private String x;
	private String s;

	private String m;
	private int l;
	/**
	 * Marked transient because UserAlbum does not implement Serializable; without it, serializing
	 * this bean would throw NotSerializableException. The cost is that a deserialized copy has a
	 * null userAlbum until setUserAlbum is called again.
	 */
	private transient UserAlbum userAlbum;
	private String n;
	private String i;
	/**
	 * Pair of an album image address and its id; albumId is a boxed Long, so it can be null when
	 * unset.
	 */
	public static class UserAlbumItem {
		private String albumUrl;
		private Long albumId;

		public String getAlbumUrl() {
			return albumUrl;
		}

		public void setAlbumUrl(String albumUrl) {
			this.albumUrl = albumUrl;
		}

		public Long getAlbumId() {
			return albumId;
		}

		public void setAlbumId(Long albumId) {
			this.albumId = albumId;
		}
	}

	/**
	 * numOfAlbum is stored apart from userAlbumItems and nothing here keeps the two in step, so
	 * the count may differ from the list size.
	 */
	public static class UserAlbum {
		private ArrayList<UserAlbumItem> userAlbumItems;
		private int numOfAlbum;

		public ArrayList<UserAlbumItem> getUserAlbumItems() {
			return userAlbumItems;
		}

		public void setUserAlbumItems(ArrayList<UserAlbumItem> userAlbumItems) {
			this.userAlbumItems = userAlbumItems;
		}

		public int getNumOfAlbum() {
			return numOfAlbum;
		}

		public void setNumOfAlbum(int numOfAlbum) {
			this.numOfAlbum = numOfAlbum;
		}
	}

	public String getRecomNum() {
		return recomNum;
	}

	public void setRecomNum(String recomNum) {
		this.recomNum = recomNum;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getFirstRecom() {
		return firstRecom;
	}

	public void setFirstRecom(String firstRecom) {
		this.firstRecom = firstRecom;
	}

	public String getFirstPraise() {
		return firstPraise;
	}

	public void setFirstPraise(String firstPraise) {
		this.firstPraise = firstPraise;
	}

	public UserAlbum getUserAlbum() {
		return userAlbum;
	}

	public void setUserAlbum(UserAlbum userAlbum) {
		this.userAlbum = userAlbum;
	}

	public String getM() {
		return m;
	}

	public int getL() {
		return l;
	}

	public void setL(int l) {
		this.l = l;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}
	
	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public String getI() {
		return i;
	}
	public void setI(String i) {
		this.i = i;
	}

}
