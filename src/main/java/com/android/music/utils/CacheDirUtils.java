/*
 * Resolves local file paths for album art, singer pictures, photo-crop temp files and push images,
 * mostly by delegating to FilePathUtils. Singer picture paths are memoized in two parallel
 * SparseArrays keyed by the singer name's hashCode. One array holds the path and the other holds
 * the name that produced it, so a hash collision is detected and recomputed.
 */
package com.android.music.utils;

import android.content.Context;
import android.util.SparseArray;

public class CacheDirUtils {
	/**
	 * Same keys as the name array below; both are always updated and trimmed together so their
	 * indexes stay aligned.
	 */
	private static SparseArray<String> mSingerPathSparseArray = new SparseArray<String>();
	private static SparseArray<String> mSingerNameSparseArray = new SparseArray<String>();

	public static String getAlbumFilePath(String artistName, String albumName) {
		return FilePathUtils.getAlbumFilePath(artistName, albumName);
	}

	public static String getSmallAlbumFilePath(String artistName, String albumName) {
		return FilePathUtils.getSmallAlbumFilePath(artistName, albumName);
	}

	/**
	 * 获取照片裁剪的暂存地址
	 */
	public static String getPhotoTempFilePath(String userId, int type) {
		return FilePathUtils.getPhotoTempFilePath(userId, type);
	}

	public static String getCachedSingerPicPath(String singer) {
		String path = mSingerPathSparseArray.get(singer.hashCode());
		// Two names with the same hashCode map to the same key; the stored-name check catches that
		// case, recomputes, and overwrites the entry. A null singer throws.
		if (path == null || !singer.equals(mSingerNameSparseArray.get(singer.hashCode()))) {
			path = getSingerPicPath(singer);

			// SparseArray keeps keys sorted, so removeAt(0) drops the entry with the smallest
			// hash, not the oldest one.
			if (mSingerPathSparseArray.size() > 100) {
				mSingerPathSparseArray.removeAt(0);
				mSingerNameSparseArray.removeAt(0);
			}

			mSingerPathSparseArray.put(singer.hashCode(), path);
			mSingerNameSparseArray.put(singer.hashCode(), singer);
		}

		return path;
	}
	private static final String PUSH_DIR = "/push";
    private static final String JPG  =".jpg";

	/**
	 * Method: getSingerPicPath <p>
	 * Description:获取歌手图像本地路径，页面请勿直接使用该方法，已对其进行缓存及优化 <p>
	 * 
	 * @param singer
	 * @return String.
	 * @see CacheDirUtils#getCachedSingerPicPath(String)
	 */
	public static String getSingerPicPath(String singer) {
		return FilePathUtils.getSingerPicPath(singer);
	}

	/**
	 * Method: getSingerSmallPicPath <p>
	 * 
	 * @param singer
	 * @return String.
	 */
	public static String getSingerSmallPicPath(String singer) {
		return FilePathUtils.getSingerSmallPicPath(singer);
	}

	/**
	 * Method: getExistSingerPicPath <p>
	 * Description:获取存在的歌手图像本地路径 <p>
	 * 
	 * @param singer
	 * @return String.
	 */
	public static String getExistSingerPicPath(String singer) {
		return FilePathUtils.getExistSingerPicPath(singer);
	}

	/**
	 * Method: getExistSingerSmallPicPath <p>
	 * 
	 * @param singer
	 * @return String.
	 */
	public static String getExistSingerSmallPicPath(String singer) {
		return FilePathUtils.getExistSingerSmallPicPath(singer);
	}

	/**
	 * Method: getPushPicPath
	 * <p>
	 * Description:获取push地址
	 * <p>
	 * 
	 * @param name
	 * @return String.
	 */
	public static String getPushPicPath(Context context, String name) {
		// Name needs its own leading separator: "/a" gives ".../push/a.jpg", while "a" gives
		// ".../pusha.jpg".
		return context.getApplicationInfo().dataDir + PUSH_DIR + name + JPG;
	}

}
