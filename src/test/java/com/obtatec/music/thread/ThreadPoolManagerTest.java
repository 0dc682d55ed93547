package com.obtatec.music.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadPoolManagerTest {

    /** A background task's result comes back to the main thread in its response message. */
    @Test
    public void backgroundResultReachesTheResponse() throws Exception {
        final Object[] received = new Object[1];
        Handler main = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received[0] = msg.obj;
            }
        };
        final CountDownLatch done = new CountDownLatch(1);
        ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task<String>(main.obtainMessage()) {
            @Override
            public String executeTask() {
                done.countDown();
                return "result";
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 500 && received[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("result", received[0]);
    }

    /** Tasks that need a Looper get one. */
    @Test
    public void looperTasksRunOnALooperThread() throws Exception {
        final Looper[] looper = new Looper[1];
        final CountDownLatch done = new CountDownLatch(1);
        ThreadPoolManager.getInstance().executeNeedLooperTask(new Task<Object>() {
            @Override
            public Object executeTask() {
                looper[0] = Looper.myLooper();
                done.countDown();
                return null;
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotNull(looper[0]);
        assertTrue(looper[0] != Looper.getMainLooper());
    }
}
