/*
 * Single-method callback receiving an integer state each time it is reported.
 */
package com.android.music.utils;

/**
 *@Description waves实时callback回调
 */
public interface  WavesCallbackInterface {
    
    public  void  stateCallback(int state);
}
