/*
 * Holds one song download's metadata, status and byte progress, and turns raw byte counts into
 * display text. Each setCurrent_bytes call first runs setRate, which compares the new count with
 * the previous sample and its timestamp to get a bytes-per-second rate, and then stores the count.
 * getRate and getTextPercent format these values with one decimal place. The rate is nonzero only
 * while downloadStatus equals MusicDownloadManager.MUSIC_DOWNLOADING, so the status should be set
 * before progress is pushed.
 */
package com.android.music.download;

import java.text.DecimalFormat;

public class DownloadFileInfo {
    private long songId;
    private String artist;
    private String songName;
    private String sourceType;
    private String savePath;
    private String bitrate;
    private int downloadStatus;
    private int percent;
    private String songImage;
    private long current_bytes;

    /**
     * Binary unit multipliers: K is 1024 and M is 1024 * 1024 = 1048576 bytes. Both formatting
     * methods use them.
     */
    private static final int K = 1024;
    private static final int M = K * K;
    private long total_bytes;
    private long lastBytes;//上一次缓存数据
    private long lastTime;//上一次情况时间戳
    private float rate;//下载数据速率
    /**
     * Formatter with exactly one fractional digit, giving for example 1.5 or 10.0.
     */
    DecimalFormat df = new DecimalFormat("0.0");
    public DownloadFileInfo() {
        percent = 0;
    }

    public DownloadFileInfo(long songId, String bitrate, String savePath, int downloadStatus, int percent) {
        this.songId = songId;
        this.bitrate = bitrate;
        this.savePath = savePath;
        this.percent = percent;
        this.downloadStatus = downloadStatus;
    }

    public DownloadFileInfo(long songId, String bitrate, String artist, String songName, String sourceType, String savePath, int downloadStatus, int percent, long total, long current, String songImage) {
        this.songId = songId;
        this.bitrate = bitrate;
        this.artist = artist;
        this.songName = songName;
        this.sourceType = sourceType;
        this.savePath = savePath;
        this.percent = percent;
        this.downloadStatus = downloadStatus;
        this.songImage = songImage;
        // total and current go through their setters. setCurrent_bytes runs setRate, which reads
        // downloadStatus, so the status assignment above must come first.
        setTotal_bytes(total);
        setCurrent_bytes(current);
    }

    public long getSongId() {
        return songId;
    }

    @Override
    public String toString() {
        return "DownloadFileInfo{" +
                "songId=" + songId +
                ", artist='" + artist + '\'' +
                ", songName='" + songName + '\'' +
                ", sourceType='" + sourceType + '\'' +
                ", savePath='" + savePath + '\'' +
                ", bitrate='" + bitrate + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", percent=" + percent +
                '}';
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSongImage() {
        return songImage;
    }

    public void setSongImage(String songImage) {
        this.songImage = songImage;
    }

    public String getRate() {
        String rateString;
        // The thresholds pick the unit. A rate of 2621440 gives 2.5M/S, 1536 gives 1.5KB/S and 500
        // gives 500.0B/S; zero or a negative rate gives 0KB/S.
        if (rate >= M) {
            rateString = df.format(rate / M) + "M/S";
        } else if (rate >= K) {
            rateString = df.format(rate / K) + "KB/S";
        } else {
            if (rate <= 0) {
                rateString = "0KB/S";
            } else {
                rateString = df.format(rate) + "B/S";
            }
        }
        return rateString;
    }

    public String getTextPercent() {
        // Both counts are shown in M units. For example, current 5242880 and total 10485760 give
        // 5.0M/10.0M.
        return df.format(current_bytes * 1.0f / M) + "M/" +
                df.format(total_bytes * 1.0f / M) + "M";
    }

    /**
     * 当前接受大小
     */
    public void setCurrent_bytes(long bytes) {
        // setRate works from its own lastBytes, so it may run before current_bytes is overwritten.
        setRate(bytes);
        this.current_bytes = bytes;
    }

    public long getCurrent_bytes() {
        return current_bytes;
    }

    public long getTotal_bytes() {
        return total_bytes;
    }

    public void setTotal_bytes(long total) {
        this.total_bytes = total;
    }

    /**
     * 计算下载速度
     */
    private void setRate(long bytes) {
        long currentTime = System.currentTimeMillis();

        long addOn = bytes - lastBytes;//增加的byte数

        // A zero count, or any status other than downloading, resets the rate. A count smaller
        // than last time (addOn below zero) also gives zero instead of a negative speed.
        if (bytes == 0 || downloadStatus != MusicDownloadManager.MUSIC_DOWNLOADING) {
            rate = 0;
        } else if (addOn < 0) {
            rate = 0;
        } else if (lastBytes == 0 || lastTime == 0) {
            rate = (float)addOn;
        } else {
            // Elapsed milliseconds are turned into seconds. 2048 new bytes after 500 ms give 2048
            // / 0.5 = 4096, shown as 4.0KB/S. Two calls in the same millisecond give t of zero and
            // a rate of zero.
            float t = currentTime - lastTime;

            t /= 1000.0f;

            if (t > 0.0) {
                this.rate = addOn / t;
            } else {
                rate = 0;
            }
        }

        // The sample is recorded on every branch, so the next call always measures from this one.
        lastBytes = bytes;
        lastTime = currentTime;
    }
}
