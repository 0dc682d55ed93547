package com.android.music.utils;

/**
 * The outcome of a reply from the Baidu music server (see OnlineUtil.checkResponse).
 */
public enum BAIDU_RESPONSE_CODE {
    SUCCESS,
    ERR_TOKEN_INVALID,
    ERR_OTHER
}
