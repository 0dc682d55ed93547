package com.tencent.tads.utility;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TadUtilTest {
    @Test
    public void cookiePingSendsNothingToAHostOutsideTheAdDomain() throws Exception {
        CountDownLatch pinged = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            pinged.countDown();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            String ckurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ck?os=0";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("music://open?ckurl=" + Uri.encode(ckurl)));
            TadUtil.cookiePing(RuntimeEnvironment.getApplication(), intent);
            assertFalse(pinged.await(3, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
