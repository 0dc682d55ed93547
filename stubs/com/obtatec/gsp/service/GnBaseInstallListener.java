// Stand-in for the game service platform SDK's GnBaseInstallListener (the platform app is not on this phone).
package com.obtatec.gsp.service;

public interface GnBaseInstallListener {
}
