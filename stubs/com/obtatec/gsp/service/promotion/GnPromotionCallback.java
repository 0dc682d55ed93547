// Stand-in for the game service platform SDK's GnPromotionCallback (the platform app is not on this phone).
package com.obtatec.gsp.service.promotion;

public interface GnPromotionCallback {
}
