// Stand-in for the game service platform SDK's GnException (the platform app is not on this phone).
package com.obtatec.gsp;

public class GnException extends Exception {
    public GnException(String message) {
        super(message);
    }
}
