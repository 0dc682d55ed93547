package com.android.music.util;

/**
 * Checked like its parent, so catching HttpException also catches this.
 */
public class HttpRequestException extends HttpException{
	
	/**
	 * Create a new HttpRequestException with detailed message.
     * 
     * @param msg
     *            The detailed message.
	 */
	public HttpRequestException(String msg) {
        super(msg);
    }
	
	/**
	 * Create HttpRequestException.
	 */
	public HttpRequestException() {
		super();
	}

}
