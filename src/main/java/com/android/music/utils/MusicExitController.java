/*
 * Holds a process-wide list of exit listeners behind a lazily created singleton; exit() calls
 * onExit on each registered listener in order of registration.
 */
package com.android.music.utils;

import java.util.ArrayList;

public class MusicExitController {

    /**
     * Static, so registrations outlive any instance; a listener added twice is called twice.
     */
    public static  ArrayList<MusicExitListener> sExitArrayList = new ArrayList<MusicExitListener>();
    
    private MusicExitController(){
        
    }
    
    private static MusicExitController sInstance;
    
    public static MusicExitController getInstance(){
        if(sInstance == null){
            sInstance = new MusicExitController();
        }
        return sInstance;
    }
    
    
    public void setMusicExitListener(MusicExitListener exit){
        sExitArrayList.add( exit );
    }
    
    public void removeMusicExitListener( MusicExitListener exit ){
        sExitArrayList.remove(exit);
    }
    
    public interface MusicExitListener{
        public void onExit();
    }
    
    public void exit(){
        for( int i = 0; i < sExitArrayList.size(); i ++){
            sExitArrayList.get(i).onExit();
        }
    }
}
