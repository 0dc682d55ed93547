/*
 * Shared codes for the online module: HTTP method names, negative download-result codes, network
 * status codes, picture size and kind codes, and file-type codes 11 to 19.
 */
package com.android.music.utils;

public class OnlineConstant {
	/**
	 * HttpURLConnection 请求方式--- Get
	 */
	public static final String DOWNLOAD_REQUEST_GET = "GET";
	/**
	 * HttpURLConnection 请求方式--- Post
	 */
	public static final String DOWNLOAD_REQUEST_POST = "POST";
	
	/** 文件下载完成时，SDCard已没有空间 */
	public static final int DOWNLOAD_INFO_SDCARD_NO_ENOUGH_SPACE = -2;
	/** 文件下载完成时，SDCard未插入 */
	public static final int DOWNLOAD_INFO_SDCARD_NO_MOUNTED = -1;
	/** 文件下载完成时，网络状况异常 */
	public static final int DOWNLOAD_INFO_NETWORK_EXCEPTION = -3;
	/** 文件下载完成时，目标文件已被存在 */
	public static final int DOWNLOAD_INFO_FILE_EXIST = -4;
	/** 文件下载完成时，目标文件不存了 */
	public static final int DOWNLOAD_FILE_NO_EXIST = -100;
	
	
	/**
	 * Network status codes occupy 100 to 105. They sit apart from the negative download results
	 * and from the file types 11 to 19, so an int from one set is not mistaken for another.
	 */
	public static final int NETWORK_UNKNOWN = 100;
	public static final int NETWORK_OK = 101;
	public static final int NETWORK_NO = 102;
	public static final int NETWORK_EXCEPTION = 103;
	public static final int NETWORK_URL_ERROR = 104;
	public static final int NETWORK_CMCC_EXCEPTION = 105;
	
	/**
	 * Picture size codes 1 and 2 and picture kind codes 3 to 5 share no value, so the two can be
	 * told apart when passed as plain ints.
	 */
	public static final int PICTURE_SIZE_BIG = 1;
	public static final int PICTURE_SIZE_SMALL = 2;
	
	public static final int PICTURE_TYPE_MUSIC = 3;
	public static final int PICTURE_TYPE_THEME = 4;
	public static final int PICTURE_TYPE_SCENE = 5;
	
	/**
	 * 歌曲文件类型
	 */
	public static final int FILE_TYPE_MUSIC = 11;
	/**
	 * 歌词文件类型
	 */
	public static final int FILE_TYPE_LRC = 12;
	/**
	 * 专辑图片文件类型
	 */
	public static final int FILE_TYPE_PIC = 13;
	/**
	 * 专辑大图片文件类型
	 */
	public static final int FILE_TYPE_MUSIC_BIG_PIC = 14;
	/**
	 * 专辑小图片文件类型
	 */
	public static final int FILE_TYPE_MUSIC_SMALL_PIC = 15;
	/**
	 * 主题界面大图片文件类型
	 */
	public static final int FILE_TYPE_THEME_BIG_PIC = 16;
	/**
	 * 主题界面小图片文件类型
	 */
	public static final int FILE_TYPE_THEME_SMALL_PIC = 17;
	/**
	 * 场景界面大图片文件类型
	 */
	public static final int FILE_TYPE_SCENE_BIG_PIC = 18;
	/**
	 * 场景界面小图片文件类型
	 */
	public static final int FILE_TYPE_SCENE_SMALL_PIC = 19;
	
	
}
