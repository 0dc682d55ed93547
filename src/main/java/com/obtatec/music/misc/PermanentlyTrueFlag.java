/*
 * Flag that always reports true; both switching calls do nothing, so its state never changes.
 */
package com.obtatec.music.misc;

public class PermanentlyTrueFlag implements BooleanFlag {

    @Override
    public boolean getFlag() {
        return true;
    }

    @Override
    public void disableFlag() {
    }

    @Override
    public void enableFlag() {
    }

}
