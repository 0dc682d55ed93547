/*
 * Callback a card view implements to receive a new OperationCards set.
 */
package com.obtatec.music.facade;

import com.android.music.bean.OperationCards;
import com.obtatec.music.facade.base.MusicUI;

public interface OperationDailyRecommendCardUI extends MusicUI {
    
    void onDataChanged(OperationCards opCards);
    
}
