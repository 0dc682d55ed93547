package com.obtatec.music.misc;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The flag can only be disabled but can't be enabled.
 */
public class UnidirectionalFlag implements BooleanFlag {
    /**
     * Starts true. Once disabled it stays false, because enableFlag does nothing. AtomicBoolean
     * keeps the change visible across threads.
     */
    private AtomicBoolean mFlag = new AtomicBoolean(true);

    @Override
    public boolean getFlag() {
        return mFlag.get();
    }

    @Override
    public void disableFlag() {
        mFlag.set(false);
    }

    @Override
    public void enableFlag() {
    }

}
