/*
 * Declares the operations a playback menu can trigger: share, download, collect, exit, singer
 * view, sleep timer, DTS, ringtones, lyric and picture search, and dialogs.
 */
package com.android.music.mediaplayback.menu;

public interface IMediaMenuFun {
    void share(boolean dtsIsOpen);

    void download();

    void collection();

    void handleExit();

    void handleViewSinger(boolean dtsIsOpen);

    void handleTimeSleepSet();

    void handleDtsEnter();

    void handleColorRing();

    void handleRingtoneSet(boolean sIsn1);

    void handleSearchLrc();

    void handleSerachPic();

    void handleDismissDialog();

    void handleShowSongInfoDialog();
}
