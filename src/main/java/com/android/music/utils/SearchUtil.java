/*
 * Starts the search screens with a fade transition. The one-argument form always opens the input
 * page, showing the keyboard and a random hot word as hint. The two-argument form opens the input
 * page only when the network is disconnected; otherwise it searches the given text directly on the
 * results page.
 */
package com.android.music.utils;

import android.app.Activity;
import android.content.Intent;

import com.android.music.SearchActivity;
import com.android.music.SearchResultActivity;
import com.obtatec.music.facade.SearchCardHotWordPresenter;

/**
 * 搜索帮助类
 */
public class SearchUtil {
    public static final int SEARCH_COUNT_EACH_TIME = 30;

    /**
     * 跳转至搜索页面，以随机热词作为提示语
     */
    public static void gotoSearchActivity(Activity act) {
        String hintText = SearchCardHotWordPresenter.getInstance().getRandomHotWord();
        Intent intent = new Intent();
        intent.putExtra("showInputMethod", true);
        intent.putExtra("hintText", hintText);
        intent.setClass(act, SearchActivity.class);
        act.startActivity(intent);
        act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 无网络时跳转至搜索页面，否则直接跳转至搜索结果页面
     */
    public static void gotoSearchActivity(Activity act, String hintText) {

        Intent intent = new Intent();
        if (NetworkUtil.isNetworkDisconnected(act)) {
            intent.putExtra("showInputMethod", true);
            intent.putExtra("hintText", hintText);
            intent.setClass(act, SearchActivity.class);
        } else {
            // When online, the text becomes the actual search query rather than a hint.
            intent.putExtra("searchStr", hintText);
            intent.setClass(act, SearchResultActivity.class);
        }

        act.startActivity(intent);
        act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
