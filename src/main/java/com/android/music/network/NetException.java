/*
 * Checked exception for failed network or parsing steps that carries an integer type code, one of
 * the listed constants, next to the usual message or cause, so callers can branch on
 * getExceptType.
 */
package com.android.music.network;

/* 
 * Exception when network request error
 */
public class NetException extends Exception {
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_TIMEOUT_ERROR = 2;
    public static final int NETWORK_IO_ERROR = 3;
    public static final int NETWORK_BAD_REQUEST_CODE = 4;
    public static final int JSON_ERROR = 5;
    public static final int CLIENT_CLOCK_ERROR = 6;
    
    private int mExceptType = 0;

    public NetException(int exceptType) {
        mExceptType = exceptType;
    }

    public NetException(int exceptType, String message) {
        super(message);
        mExceptType = exceptType;
    }
    
    public NetException(int exceptType, Throwable cause) {
        super(cause);
        mExceptType = exceptType;
    }

    /**
     * Returns the code given to the constructor; RequestApi reports all its failures as
     * NETWORK_ERROR.
     */
    public int getExceptType() {
        return mExceptType;
    }
}
