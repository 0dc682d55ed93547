/*
 * Holds one page of users linked to a recommendation, along with the server's total count. The
 * constructor starts with an empty list and a total of 0, so parseJsonAndreUserByRecommend can add
 * items straight away and an unparsable reply still gives a usable, empty result.
 */
package com.android.music.recommend;

import java.util.ArrayList;

public class UserByRecommendBean {
    private ArrayList<UsersByRecommendItem> userbyRecommendItems;
    
    private int mTotal;
    
    public UserByRecommendBean() {
        setUserbyRecommendItems(new ArrayList<UsersByRecommendItem>());
        setTotal(0);
    }

    public ArrayList<UsersByRecommendItem> getUserbyRecommendItems() {
        return userbyRecommendItems;
    }

    /**
     * Replaces the list reference itself. Callers holding the previous list from the getter will
     * not see later additions.
     */
    public void setUserbyRecommendItems(ArrayList<UsersByRecommendItem> userbyRecommendItems) {
        this.userbyRecommendItems = userbyRecommendItems;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }
}
