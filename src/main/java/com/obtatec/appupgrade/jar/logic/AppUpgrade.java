package com.obtatec.appupgrade.jar.logic;

import java.util.HashMap;

/** The upgrade state of one client package, shared by its check, download and install jobs. */
public class AppUpgrade {
    private static final HashMap<String, AppUpgrade> sClients = new HashMap<String, AppUpgrade>();
    private volatile State mState = State.INITIAL;

    public static synchronized AppUpgrade get(String packageName) {
        AppUpgrade upgrade = sClients.get(packageName);
        if (upgrade == null) {
            upgrade = new AppUpgrade();
            sClients.put(packageName, upgrade);
        }
        return upgrade;
    }

    public static synchronized void remove(String packageName) {
        sClients.remove(packageName);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }
}
