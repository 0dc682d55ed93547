package com.android.music.player.service;

import android.net.Uri;
import com.android.music.common.data.MpListFilter;

/** The player of the list/disc screens; CorePlayerService answers it through the app's player. */
interface ICorePlayerService
{
    void setPlayIterator(int id, int listType, int filterId, String filterData, int adapterType, String assortFile);
    void setPlayIteratorWithFilter(int id, in MpListFilter filter);
    void setPlayIteratorWithUri(String uri);
    void prepareWithLastPlayedFile(boolean play);
    void openCurrent(boolean play);
    void playIt(in Uri uri, boolean play);
    Uri getNext(boolean ignoreRepeatOne);
    Uri getPrev();
    boolean isPlaying();
    boolean isStop();
    boolean isInitialized();
    void play();
    void pause();
    void next();
    void prev();
    long duration();
    long position();
    long seek(long pos);
    void playSeek(long pos);
    int getAudioId();
    int getCurrent_ID();
    String getCurrentMedia();
    String getCurrentFilePath();
    String getPath();
    int getCurrentMediaListType();
    int getPlayListType();
    MpListFilter getMpListFilter();
    int getTotalMediaCount();
    int getIndexOfPlayList();
    int getItemCountFromDB();
    int getRepeatMode();
    void setRepeatMode(int mode);
    int getShuffleMode();
    void setShuffleMode(int mode);
    void showNotificationInfo();
    void hideNotificationInfo();
    void getRealEQdata(out int[] data);
    void offRealEQdata();
    void setR2VSMode();
    void setR2VSUserEQ(int mode, in int[] eq);
    void setUlpBypass(boolean bypass);
}
