/*
 * An artist record for online data. It maps Artist's id and name onto the JSON keys artist_id and
 * artist_name through fastjson's @JSONField, placed on both getters and setters so writing and
 * parsing use the same keys. The other overrides only delegate to Artist, and getImageUrl(int)
 * derives a sized image address from the default one.
 */
package com.selvanix.sdk;

import com.alibaba.fastjson.annotation.JSONField;
import com.selvanix.music.model.Artist;

/**
 * 艺人实体对象
 */
public class OnlineArtist extends Artist {

	/** 唯一id **/
	@Override
	@JSONField(name = "artist_id")
	public long getId() {
		return super.getId();
	}

	/** 唯一id **/
	@Override
	@JSONField(name = "artist_id")
	public void setId(long id) {
		super.setId(id);
	}

	@Override
	@JSONField(name = "artist_name")
	public String getName() {
		return super.getName();
	}

	/** 原始艺人logo名 **/
	@Override
	public String getImageName() {
		return super.getImageName();
	}

	/** 原始logo string **/
	@Override
	public String getLogo() {
		return super.getLogo();
	}

	/** 原始logo string **/
	@Override
	public void setLogo(String logo) {
		super.setLogo(logo);
	}

	/** 默认大图 **/
	@Override
	public String getImageUrl() {
		return super.getImageUrl();
	}

	/** 指定大小logo图地址 **/
	public String getImageUrl(int size) {
		// Hands the default image URL and the requested size to ImageUtil.transferImgUrl.
		return ImageUtil.transferImgUrl(getImageUrl(), size);
	}

	/** 专辑数量 **/
	@Override
	public int getAlbumsCount() {
		// Without @JSONField, fastjson uses the property name derived from the accessor, here
		// albumsCount.
		return super.getAlbumsCount();
	}

	/** 专辑数量 **/
	@Override
	public void setAlbumsCount(int mAlbumnums) {
		super.setAlbumsCount(mAlbumnums);
	}

	/** 歌曲数量 **/
	@Override
	public int getSongCount() {
		return super.getSongCount();
	}

	/** 歌曲数量 **/
	@Override
	public void setSongCount(int mSongnums) {
		super.setSongCount(mSongnums);
	}

	@Override
	public String getDescription() {
		return super.getDescription();
	}

	@Override
	public void setDescription(String desc) {
		super.setDescription(desc);
	}

	@Override
	@JSONField(name = "artist_name")
	public void setName(String name) {
		super.setName(name);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public String getRecNote() {
		return super.getRecNote();
	}

	@Override
	public void setRecNote(String recNote) {
		super.setRecNote(recNote);
	}

}
