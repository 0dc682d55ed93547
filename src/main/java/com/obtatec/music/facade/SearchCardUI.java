/*
 * Callback the hot-word presenter uses to hand the card each word, possibly empty.
 */
package com.obtatec.music.facade;

import com.obtatec.music.facade.base.MusicUI;

/**
 * 搜索热词UI层
 */
public interface SearchCardUI extends MusicUI {
    void onHotWordChanged(String hotWord);
}
