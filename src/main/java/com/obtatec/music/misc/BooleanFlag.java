/*
 * Abstraction of an on/off flag that callers read and switch.
 */
package com.obtatec.music.misc;

public interface BooleanFlag {
    boolean getFlag();
    void disableFlag();
    void enableFlag();
}
