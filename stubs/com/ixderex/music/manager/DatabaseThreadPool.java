// Stand-in for the music SDK's database worker: runs jobs one after another on a worker thread.
package com.ixderex.music.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseThreadPool {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void submit(final Job job) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                job.run();
            }
        });
    }
}
