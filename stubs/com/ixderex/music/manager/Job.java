// Stand-in for the music SDK's unit of background work.
package com.ixderex.music.manager;

public abstract class Job {
    protected abstract void run();
}
