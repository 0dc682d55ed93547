/*
 * Presenter contract bound to a MusicUI type. bindUi attaches the view to update.
 */
package com.obtatec.music.facade.base;

public interface MusicPresenter <T extends MusicUI>{

    void bindUi(T ui);
}
