package com.android.music.bean;

import java.util.ArrayList;

/**
 * User growth system user information class
 */
public class LevelDetailInfoBean {

	/** user info */
	private UserLevelInfo userLevelInfo;
	/** Song recommendation to get the user credits info */
	private RecommendInfo recommendInfo;
	/** Song praise credits to get the user info */
	private PraiseInfo praiseInfo;
	/** Praised to get the user Credit info */
	private PraisedInfo praisedInfo;
	/** Play songs to get the user credits info */
	private PlayMusicInfo playMusicInfo;
	/** Logon to get the user credits info */
	private LoginInfo loginInfo;

	public UserLevelInfo getUserLevelInfo() {
		return userLevelInfo;
	}

	public void setUserLevelInfo(UserLevelInfo userLevelInfo) {
		this.userLevelInfo = userLevelInfo;
	}

	public RecommendInfo getRecommendInfo() {
		return recommendInfo;
	}

	public void setRecommendInfo(RecommendInfo recommendInfo) {
		this.recommendInfo = recommendInfo;
	}

	public PraiseInfo getPraiseInfo() {
		return praiseInfo;
	}

	public void setPraiseInfo(PraiseInfo praiseInfo) {
		this.praiseInfo = praiseInfo;
	}

	public PraisedInfo getPraisedInfo() {
		return praisedInfo;
	}

	public void setPraisedInfo(PraisedInfo praisedInfo) {
		this.praisedInfo = praisedInfo;
	}

	public PlayMusicInfo getPlayMusicInfo() {
		return playMusicInfo;
	}

	public void setPlayMusicInfo(PlayMusicInfo playMusicInfo) {
		this.playMusicInfo = playMusicInfo;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}


	/**
	 * User growth system user information class
	 */
	public static class UserLevelInfo {

		/** User credits */
		private Long credit;
		/** User Level */
		private String level;
		/** Rise to the next level required credit total */
		private Long nextLevelCredit;
		/** UserName */
		private String userName;
		/** User avatar address */
		private String userIconUrl;

		/**
		 * Credit is a boxed Long. It is null until set, and unboxing an unset value into a long
		 * throws NullPointerException.
		 */
		public Long getCredit() {
			return credit;
		}

		public void setCredit(Long credit) {
			this.credit = credit;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		/**
		 * This is also a boxed Long that may be null. Both it and credit must be set before
		 * comparing or subtracting them.
		 */
		public Long getNextLevelCredit() {
			return nextLevelCredit;
		}

		public void setNextLevelCredit(Long nextLevelCredit) {
			this.nextLevelCredit = nextLevelCredit;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserIconUrl() {
			return userIconUrl;
		}

		public void setUserIconUrl(String userIconUrl) {
			this.userIconUrl = userIconUrl;
		}

	}

	/**
	 * Recommended class Song
	 */
	public static class RecommendInfo {

		/** Recommended song to obtain the number of points Description */
		private ArrayList<String> recommendDescribes;
		/** Today by recommending the song of the song Acquired credits total */
		private String todayRecomMusicCredit;
		
		/**
		 * The today totals in this class and its sibling classes are Strings. Arithmetic on them
		 * needs parsing first, and an unset total is null rather than zero.
		 */
		public String getTodayRecomMusicCredit() {
			return todayRecomMusicCredit;
		}

		public void setTodayRecomMusicCredit(String todayRecomMusicCredit) {
			this.todayRecomMusicCredit = todayRecomMusicCredit;
		}

		/**
		 * The list itself is returned, not a copy, so changes a caller makes show up in this bean.
		 */
		public ArrayList<String> getRecommendDescribes() {
			return recommendDescribes;
		}

		public void setRecommendDescribes(ArrayList<String> recommendDescribes) {
			this.recommendDescribes = recommendDescribes;
		}
	}

	/**
	 * Class for praise song
	 */
	public static class PraiseInfo {

		/** For Praise Song Acquired credits total */
		private String todayPraiseCredit;
		/** Praise song to obtain the number of points Description */
		private ArrayList<String> praiseDescribes;

		public String getTodayPraiseCredit() {
			return todayPraiseCredit;
		}

		public void setTodayPraiseCredit(String todayPraiseCredit) {
			this.todayPraiseCredit = todayPraiseCredit;
		}

		/**
		 * Like the other description lists, this is returned by reference and is null until set.
		 */
		public ArrayList<String> getPraiseDescribes() {
			return praiseDescribes;
		}

		public void setPraiseDescribes(ArrayList<String> praiseDescribes) {
			this.praiseDescribes = praiseDescribes;
		}

	}
	
	/**
	 * Praised by their user information class
	 */
	public static class PraisedInfo {
		
		/** The user being praised to obtain the number of points credits total*/
		private String todayPraisedCredit;
		/** For Praise Song to obtain the number of points Description */
		private ArrayList<String> praisedDescribes;

		public String getTodayPraisedCredit() {
			return todayPraisedCredit;
		}

		public void setTodayPraisedCredit(String todayPraisedCredit) {
			this.todayPraisedCredit = todayPraisedCredit;
		}

		public ArrayList<String> getPraisedDescribes() {
			return praisedDescribes;
		}

		public void setPraisedDescribes(ArrayList<String> praisedDescribes) {
			this.praisedDescribes = praisedDescribes;
		}
	}

	/**
	 * Class play song
	 */
	public static class PlayMusicInfo {

		/** Play songs acquired credits total */
		private String todayPlayMusicCredit;
		/** Play song to obtain a number of points Description */
		private ArrayList<String> playMusicDescribes;

		public String getTodayPlayMusicCredit() {
			return todayPlayMusicCredit;
		}

		public void setTodayPlayMusicCredit(String todayPlayMusicCredit) {
			this.todayPlayMusicCredit = todayPlayMusicCredit;
		}

		public ArrayList<String> getPlayMusicDescribes() {
			return playMusicDescribes;
		}

		public void setPlayMusicDescribes(ArrayList<String> playMusicDescribes) {
			this.playMusicDescribes = playMusicDescribes;
		}

	}

	/**
	 * Logon class
	 */
	public static class LoginInfo {

		/** UserLogon( Music Logon )Number */
		private int loginDays;
		/** Login to today's credit by */
		private int todayLoginCredit;
		/** description of rules receive credits */
		private ArrayList<String> loginRules;

		/**
		 * LoginInfo uses primitive ints, so unlike the String totals an unset count reads as 0 and
		 * is never null.
		 */
		public int getLoginDays() {
			return loginDays;
		}

		public void setLoginDays(int loginDays) {
			this.loginDays = loginDays;
		}

		public int getTodayLoginCredit() {
			return todayLoginCredit;
		}

		public void setTodayLoginCredit(int todayLoginCredit) {
			this.todayLoginCredit = todayLoginCredit;
		}

		public ArrayList<String> getLoginRules() {
			return loginRules;
		}

		public void setLoginRules(ArrayList<String> loginRules) {
			this.loginRules = loginRules;
		}

	}

}
