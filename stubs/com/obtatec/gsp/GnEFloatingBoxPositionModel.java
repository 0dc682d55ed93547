// Stand-in for the game service platform SDK's GnEFloatingBoxPositionModel (the platform app is not on this phone).
package com.obtatec.gsp;

public enum GnEFloatingBoxPositionModel {
    LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
}
