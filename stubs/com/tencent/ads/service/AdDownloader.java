// Stand-in for the Tencent ad SDK's app downloader switch (ad services are not rebuilt).
package com.tencent.ads.service;

public class AdDownloader {
    private static boolean sReady;

    public static void setDownloaderSDKReady(boolean ready) {
        sReady = ready;
    }
}
