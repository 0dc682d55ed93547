package com.android.music.ringtone;

/** A carrier server's answer: its result code and message. */
public interface ResponseInterface {
    String getResCode();

    String getResMsg();
}
