package com.android.music.recommend;

import java.util.ArrayList;

/**
 * The recommenders' ranking: its users in rank order (the list starts empty) and its update time.
 */
public class RecommendSongsGotTalentBean {
    private ArrayList<RecommendSongsGotTalentItemBean> recommendSongsGotTalentItemBeanList = new ArrayList<RecommendSongsGotTalentItemBean>();
    private String updateTime;

    public ArrayList<RecommendSongsGotTalentItemBean> getRecommendSongsGotTalentItemBeanList() {
        return recommendSongsGotTalentItemBeanList;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
