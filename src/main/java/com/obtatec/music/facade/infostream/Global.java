/*
 * Message-id constants for the info-stream code, grouped in a nested class. The values are all
 * distinct, so they can share one switch.
 */
package com.obtatec.music.facade.infostream;

public class Global {
    public static class MessageId {
        public final static int MSG_INFO_STREAM_REQUESTED = 100;
        public final static int MSG_INFO_STREAM_HISTORY_REQUESTED = 102;
        public final static int MSG_INFO_STREAM_LATEST_REQUESTED = 103;
        public final static int MSG_INFO_STREAM_INVALID_TOKEN = 104;
        public final static int MSG_INFO_STREAM_REPORT_CLICK = 105;
        public final static int MSG_INFO_STREAM_HISTORY_LOADING_RESET = 200;
    }
}
