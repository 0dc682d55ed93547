package com.android.music.util;

/**
 * Signals that an HTTP exception has occurred.
 */
public class HttpException extends Exception {

    private int statusCode = -1;

    /**
     * Create a new HttpException with detailed message.
     * 
     * @param msg
     *            The detailed message.
     */
    public HttpException(String msg) {
        // The message is what getMessage() returns.
        super(msg);
    }

    /**
     * Create HttpException.
     */
    public HttpException() {
        // getMessage() returns null for this form.
        super();
    }
}
