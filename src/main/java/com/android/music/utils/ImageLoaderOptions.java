/*
 * Supplies Universal Image Loader display settings for the music screens; they differ in
 * placeholder images, bitmap format and displayer (rounded corners, circle or plain). A lazily
 * created singleton owns most of them: the rounded, rect and circle variants are built on first
 * request, and the same object is returned afterwards. The online and banner options, by contrast,
 * are built anew on every call. Local-file circle options come from a static one-slot cache keyed
 * by icon and memory-cache flag.
 */
package com.android.music.utils;

import android.graphics.Bitmap;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageLoaderOptions {
	private static final String TAG = "ImageLoaderOptions";
	private static ImageLoaderOptions mInstance;
	/**
	 * Each of these stays null until its getter first runs, then holds the built options for the
	 * life of the singleton.
	 */
	private DisplayImageOptions mRoundedOptions;
	private DisplayImageOptions mRoundedOptionsForSongBoard;
	private DisplayImageOptions mRoundedOptionsForRecommendSongUser;
	private DisplayImageOptions mRoundedOptionsForRecommendSong;
	private DisplayImageOptions mRectOptions;
	private DisplayImageOptions mCircleBitmapDisplayer;

	public static ImageLoaderOptions getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoaderOptions();
		}
		return mInstance;
	}

	public DisplayImageOptions getOnlineImageLoaderOptions() {
		// Built on every call rather than cached. One drawable covers empty URI, failure and
		// loading, and ARGB_8888 keeps an alpha channel at four bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.home_page_round_rect_pic)
		.showImageOnFail(R.drawable.home_page_round_rect_pic)
		.showImageOnLoading(R.drawable.home_page_round_rect_pic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new RoundedBitmapDisplayer(GnMusicApp.getInstance().getResources()
				.getDimensionPixelSize(R.dimen.home_page_round_rectangle_pic_bg_radius))).build();
		return options;
	}

	public DisplayImageOptions getBannerOptions() {
		// RGB_565 uses two bytes per pixel and has no alpha, which halves memory compared with
		// ARGB_8888 for banner images.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.banner_0_bg_skin_white)
		.showImageOnFail(R.drawable.banner_0_bg_skin_white)
		.showImageOnLoading(R.drawable.banner_0_bg_skin_white)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		return options;
	}

	public DisplayImageOptions getRoundedPicImageLoaderOptions() {
		// The corner radius is read from the dimension resource when the options are first built;
		// the cached object does not pick up later resource changes.
		if (mRoundedOptions == null) {
			int dicon = R.drawable.default_singer_icon_for_online_song_list;

			mRoundedOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(dicon)
			.showImageOnFail(dicon)
			.showImageOnLoading(dicon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(GnMusicApp.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.home_page_round_rectangle_pic_bg_radius))).build();
		}

		return mRoundedOptions;
	}
	/**
	 * 中间是透明的圆角的，加载中不显示默认图片
	 */
 	public DisplayImageOptions getRoundedPicImageLoaderOptionsForSongBoard() {
		// The loading image is left out, so the view keeps whatever it showed until the image
		// arrives or fails.
		if (mRoundedOptionsForSongBoard == null) {
			int Iconid = R.drawable.default_singer_icon_for_online_song_list;
			mRoundedOptionsForSongBoard = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(Iconid)
			.showImageOnFail(Iconid)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(GnMusicApp.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.home_page_round_rectangle_pic_bg_radius))).build();
		}

		return mRoundedOptionsForSongBoard;
	}

	public DisplayImageOptions getRectPicImageLoaderOptions() {
		// There are no placeholders and no displayer, so nothing is drawn for an empty URI, for a
		// failure or while loading.
		if(mRectOptions == null){
			mRectOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		return  mRectOptions;
	}
	
	public DisplayImageOptions getCircleImageLoaderOptions() {
		if(mCircleBitmapDisplayer == null){
			mCircleBitmapDisplayer = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new CircleBitmapDisplayer())
			.build();
		}
		
		return mCircleBitmapDisplayer;
	}	

	public DisplayImageOptions getRoundedPicImageLoaderOptionsForRecommendSongUser() {
		// Uses the same settings as the song board options but is built as a separate cached
		// object; no loading image is set.
		if (mRoundedOptionsForRecommendSongUser == null) {
			int dicon = R.drawable.default_singer_icon_for_online_song_list;

			mRoundedOptionsForRecommendSongUser = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(dicon)
			.showImageOnFail(dicon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(GnMusicApp.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.home_page_round_rectangle_pic_bg_radius))).build();
		}

		return mRoundedOptionsForRecommendSongUser;
	}

	public DisplayImageOptions getRoundedPicImageLoaderOptionsForSong() {
		// Another independent copy of the song board settings, cached in its own field, so
		// changing one getter does not affect the others.
		if (mRoundedOptionsForRecommendSong == null) {
			int dicon = R.drawable.default_singer_icon_for_online_song_list;

			mRoundedOptionsForRecommendSong = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(dicon)
			.showImageOnFail(dicon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(GnMusicApp.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.home_page_round_rectangle_pic_bg_radius))).build();
		}

		return mRoundedOptionsForRecommendSong;
	}

	public static DisplayImageOptions getLocalFileCircleImageOptions(int defaultIconResId, boolean cacheInMemory) {
		// Delegates to the shared holder; repeated calls with the same icon and flag return the
		// same object.
		return sLocalFileCircleImageOptions.getOptions(defaultIconResId, cacheInMemory);
	}

	/**
	 * Keeps one options object and the icon id it was built with. A call that matches both the
	 * icon and the memory-cache flag reuses it; any other call replaces it, so alternating between
	 * two icons rebuilds on every call. The first call always builds, because options starts as
	 * null.
	 */
	private static class LocalFileCircleDisplayImageOptionsHolder {
		private int defaultIconResId;
		private DisplayImageOptions options;
		public DisplayImageOptions getOptions(int defaultIconResId, boolean cacheInMemory) {
			if (this.defaultIconResId == defaultIconResId && options!=null && options.isCacheInMemory() == cacheInMemory) {
				LogUtil.d(TAG, "getCircleOptionsForLocalFile use cached options");
			} else {
				this.defaultIconResId = defaultIconResId;
				options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultIconResId)
				.showImageOnFail(defaultIconResId)
				.showImageOnLoading(defaultIconResId)
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(false)
				.displayer(new CircleBitmapDisplayer())
				.build();
				LogUtil.d(TAG, "getCircleOptionsForLocalFile use new-created options");
			}
			return options;
		}
	}

	private static LocalFileCircleDisplayImageOptionsHolder sLocalFileCircleImageOptions = new LocalFileCircleDisplayImageOptionsHolder();

}
