package com.obtatec.appupgrade.jar.logic;

public enum State {
    INITIAL(0), CHECKING(1), READY_TO_DOWNLOAD(2), DOWNLOADING(3), DOWNLOAD_PAUSED(4), DOWNLOAD_INTERRUPT(5),
    DOWNLOAD_COMPLETE(6), INSTALLING(7);

    private final int mValue;

    State(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
