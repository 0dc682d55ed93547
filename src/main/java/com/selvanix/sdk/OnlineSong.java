/*
 * A song record built on BaseSong whose overrides pass straight through, except two:
 * getImageUrl(int) derives a sized image address, and getListenFile transforms the stored play
 * path on read.
 */
package com.selvanix.sdk;

import com.selvanix.sdk.utils.ImageUtil;

/***
 * 在线歌曲实体对象 增加一些方法
 */
public class OnlineSong extends BaseSong {
	/***
	 * 指定规格的logo
	 */
	public String getImageUrl(int size) {
		// Feeds the default image URL and the size to ImageUtil.transferImgUrl.
		return ImageUtil.transferImgUrl(getImageUrl(), size);
	}

	/** 默认logo **/
	@Override
	public String getLogo() {
		return super.getLogo();
	}

	/** 原始logo string **/
	@Override
	public void setLogo(String logo) {
		super.setLogo(logo);
	}

	/** 歌曲id **/
	@Override
	public long getSongId() {
		return super.getSongId();
	}

	/** 歌曲id **/
	@Override
	public void setSongId(Long songId) {
		super.setSongId(songId);
	}

	/** 歌曲名称 **/
	@Override
	public String getSongName() {
		return super.getSongName();
	}

	/** 歌曲名称 **/
	@Override
	public void setSongName(String songName) {
		super.setSongName(songName);
	}

	/** 歌手名称 **/
	@Override
	public String getArtistName() {
		return super.getArtistName();
	}

	/** 歌手名称 **/
	@Override
	public void setArtistName(String artistName) {
		super.setArtistName(artistName);
	}

	/** 专辑名称 **/
	@Override
	public String getAlbumName() {
		return super.getAlbumName();
	}

	/** 专辑名称 **/
	@Override
	public void setAlbumName(String albumName) {
		super.setAlbumName(albumName);
	}

	/** 演唱者 **/
	@Override
	public String getSingers() {
		return super.getSingers();
	}

	@Override
	public void setSingers(String singers) {
		super.setSingers(singers);
	}

	/** 播放路径 **/
	@Override
	public String getListenFile() {
		// Each call runs the value held by BaseSong through Encryptor.decryptUrl instead of
		// returning it as is.
		return Encryptor.decryptUrl(super.getListenFile());
	}

}
