/*
 * Holds this SDK's release version code and name as compile-time constants.
 */
package com.obtatec.sdk;

public final class Build {
    public static final int RELEASE_VERSION_CODE = 40006701;
    public static final String RELEASE_VERSION_NAME = "4.0.6.zy";
}
