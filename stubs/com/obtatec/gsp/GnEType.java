// Stand-in for the game service platform SDK's GnEType (the platform app is not on this phone).
package com.obtatec.gsp;

public enum GnEType {
    COMMON
}
