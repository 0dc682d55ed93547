/*
 * Holds a few configuration values: two ringtone integers with their URLs, a top-list upgrade
 * string and a silent-install app version, each with a plain getter and setter.
 */
package com.android.music;

public class ConfigVal {
	/**
	 * The fields are package-private, so code in this package can reach them without the
	 * accessors. The ints start at 0, and all four strings start as null until set.
	 */
	int mRingtoneMain, mRingtonePlay;
	String mRingtoneMainUrl, mRingtonePlayUrl;
	String mRecomtoplistupgrade = null;
	String mSilentInstallAppVer = null;

	public int getRingtoneMain() {
		return mRingtoneMain;
	}

	public void setRingtoneMain(int mRingtoneMain) {
		this.mRingtoneMain = mRingtoneMain;
	}

	public int getRingtonePlay() {
		return mRingtonePlay;
	}

	public void setRingtonePlay(int mRingtonePlay) {
		this.mRingtonePlay = mRingtonePlay;
	}

	public String getRingtoneMainUrl() {
		return mRingtoneMainUrl;
	}

	public void setRingtoneMainUrl(String mRingtoneMainUrl) {
		this.mRingtoneMainUrl = mRingtoneMainUrl;
	}

	public String getRingtonePlayUrl() {
		return mRingtonePlayUrl;
	}

	public void setRingtonePlayUrl(String mRingtonePlayUrl) {
		this.mRingtonePlayUrl = mRingtonePlayUrl;
	}

	public String getRecomtoplistupgrade() {
		return mRecomtoplistupgrade;
	}

	public void setRecomtoplistupgrade(String mRecomtoplistupgrade) {
		this.mRecomtoplistupgrade = mRecomtoplistupgrade;
	}

	public String getSilentInstallAppVer() {
		return mSilentInstallAppVer;
	}

	public void setSilentInstallAppVer(String mSilentInstallAppVer) {
		this.mSilentInstallAppVer = mSilentInstallAppVer;
	}
}
