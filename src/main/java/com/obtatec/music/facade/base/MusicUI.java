package com.obtatec.music.facade.base;

/**
 * 所有界面的基类
 */
public interface MusicUI {

}
