/*
 * Converts an info-stream SDK NewsBean into a HeadlineNewsEntity, filling fields the SDK lacks
 * with "" or 0.
 */
package com.obtatec.music.facade.infostream;

import com.obtatec.infostreamsdk.model.bean.NewsBean;

public class HeadlineNewsEntityBean extends HeadlineNewsEntity{
	
	public static HeadlineNewsEntityBean newInstance(NewsBean newsBean){
		HeadlineNewsEntityBean entity = new HeadlineNewsEntityBean();
		// Ad types 1 and 3 keep the type number as their ad id, so type 3 becomes "3". Any other
		// type gets "", which marks the item as news.
		if(newsBean.getAdType() == 1 || newsBean.getAdType() == 3){
			entity.setAdId(newsBean.getAdType()+"");
		}else{
			entity.setAdId("");//如果不是广告，传空
		}
		entity.setTitle(newsBean.getTitle());
		entity.setTemplate(newsBean.getStyleType());
		entity.setTag("");
		entity.setSource(newsBean.getItemForm());
		// Copies up to three images. A two-image list fills picUrl1 and picUrl2 and leaves picUrl3
		// null.
		if(newsBean.getImages() != null && newsBean.getImages().size() >0)
			entity.setPicUrl1(newsBean.getImages().get(0));
		if(newsBean.getImages() != null && newsBean.getImages().size() >1){
			entity.setPicUrl2(newsBean.getImages().get(1));
			if (newsBean.getImages().size() > 2)
				entity.setPicUrl3(newsBean.getImages().get(2));
		}
		entity.setLinkUrl(newsBean.getUrl());
		// Style type 0 is flagged as video.
		if (newsBean.getStyleType() == 0) {
			entity.setHasVedio(1);
		} else {
			entity.setHasVedio(0);
		}
		entity.setIsTopNews(0);
		entity.setEndTime("");
		entity.setLogExtra("");
		entity.setGroupId("");
		entity.setArrivalTimestamp(newsBean.getStampTime());
		entity.setTimestamp(newsBean.getFormatTime());
		return entity;
	}
}
