/*
 * Sends user error reports about the current track to the online service on a worker thread and
 * keeps a local record of those that succeed through ErrorReportManage, so callers can check
 * isRecordExist before reporting again. sendErrorReportDirect reads the track details from the
 * activity, turns the menu position into a server code and starts SendErrorReportThread. The
 * thread sends the report, maps the code to the stored type name and inserts the record. For all
 * but missing-lyrics requests it also posts the outcome to mHandler, which shows a success or
 * failure toast.
 */
package com.android.music.mediaplayback.errorreport;

import android.os.Handler;
import android.os.Message;

import com.android.music.GnMusicApp;
import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.OnlineUtil;

public class ErrorReportHelper {
    private ErrorReportManage mManager;
    private Handler mHandler;
    private static final int SEND_ERROR_REPORT_RESULT = 10;
    
    // lrc type error
    private static final String LRC_ERROR_TYPE = "1";
    // pic type error
    private static final String PICTURE_ERROR_TYPE = "2";
    // both type error
    private static final String BOTH_ERROR_TYPE = "1,2";
    // send write lrc request
    private static final String LRC_NULL_TYPE = "3";
    
    public ErrorReportHelper(){
        mManager = new ErrorReportManage();
        
        // new Handler() binds to the looper of the thread running this constructor, which must
        // have one; the toasts below run on that thread, not on the report thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_ERROR_REPORT_RESULT:
                        boolean isSuccessed = ((Boolean)msg.obj).booleanValue();
                        if (isSuccessed) {
                            MusicUtils.showToast(GnMusicApp.getInstance().getApplicationContext(), R.string.media_error_report_success);
                        }else {
                            MusicUtils.showToast(GnMusicApp.getInstance().getApplicationContext(), R.string.media_error_report_fail);
                        }
                    default:
                        break;
                }
            }
        };
    }
    
    public boolean isRecordExist(String errortype, String songname, String artistname){
        return mManager.isRecordExist(errortype, songname, artistname);
    }
    
    public void insertData(ErrorReportInfo info){
        mManager.insertData(info);
    }
    
    public void deleteData(ErrorReportInfo info){
        mManager.deleteData(info);
    }
    
    public void closeErrorReportDatabase(){
        mManager.closeErrorReportDatabase();
    }
    
    /**
     * type is a menu position from 0 to 3. Any other value gives an empty error type, which is
     * still sent; insertData then matches no stored type and records nothing.
     */
    public void sendErrorReportDirect(MediaPlaybackActivity activity, int type){
        String songName = "";
        String artistName = "";
        String errorType = "";
        String filePath = "";
        boolean isOnline = false;

        // If a getter throws, the fields not yet read keep their defaults, empty strings and
        // false, and the report is sent anyway.
        try {
            songName = activity.getSongName();
            artistName = activity.getArtistName();
            filePath = activity.getTrackFilePathName();
            isOnline = activity.getIsOnline();
        } catch (Exception e) {
            e.printStackTrace();
        }

        errorType = getErrorTypeFromPosition(type);

        new SendErrorReportThread(songName, artistName, errorType, filePath, isOnline).start();
    }
    
    /**
     * Maps a position to the code sent to the server: 0 for lyrics, 1 for picture, 2 for both as
     * "1,2", and 3 for a lyric write request.
     */
    private String getErrorTypeFromPosition(int positon){
        String errorType = "";
        switch(positon){
            case 0:
                errorType = LRC_ERROR_TYPE;
                break;
            case 1:
                errorType = PICTURE_ERROR_TYPE;
                break;
            case 2:
                errorType = BOTH_ERROR_TYPE;
                break;
            case 3:
                errorType = LRC_NULL_TYPE;
                break;
            default:
                break;
        }
        return errorType;
    }
    
    /**
     * Maps a server code to the name stored in the local table, e.g. "1,2" becomes
     * ErrorReportManage.BOTH_ERROR_TYPE; an unknown code gives an empty string.
     */
    private String getErrorTypeFromTypeString(String errorType){
        String type = "";
        if (LRC_ERROR_TYPE.equals(errorType)) {
            type = ErrorReportManage.LRC_ERROR_TYPE;
        }else if (PICTURE_ERROR_TYPE.equals(errorType)) {
            type = ErrorReportManage.PIC_ERROR_TYPE;
        }else if (BOTH_ERROR_TYPE.equals(errorType)) {
            type = ErrorReportManage.BOTH_ERROR_TYPE;
        }else if (LRC_NULL_TYPE.equals(errorType)) {
            type = ErrorReportManage.LRC_NULL_TYPE;
        }
        return type;
    }

    class SendErrorReportThread extends Thread{
        private String songName;
        private String artistName;
        private String errorType;
        private String filePath;
        private boolean isOnline;

        SendErrorReportThread(String songName, String artistName, String errorType, String filePath, Boolean isOnline){
            this.songName = songName;
            this.artistName = artistName;
            this.errorType = errorType;
            this.filePath = filePath;
            this.isOnline = isOnline;
        }

        public void run() {
            // Only a lyric write request for a local track also sends the file name.
            boolean res;
            //local lyc write request
            if (ErrorReportHelper.LRC_NULL_TYPE.equals(errorType) && !isOnline) {
                String name = "";
                if (filePath != null) {
                    // Takes the last path segment, e.g. "/sdcard/music/a.mp3" gives "a.mp3"; a
                    // path without "/" is used whole.
                    String[] temp = filePath.split("/");
                    name = temp[temp.length-1];
                }
                res = OnlineUtil.sendErrorReport(songName, artistName, errorType, name);
            }else {
                res = OnlineUtil.sendErrorReport(songName, artistName, errorType);
            }
            
            // Only a successful send is recorded, so a failed report leaves no row and can be sent
            // again.
            if (res) {
                String type = getErrorTypeFromTypeString(errorType);
                ErrorReportInfo info = new ErrorReportInfo(songName, artistName, type);
                insertData(info);
            }

            // Lyric write requests report no result to the user; every other type posts the
            // outcome for a toast.
            if (!ErrorReportHelper.LRC_NULL_TYPE.equals(errorType)) {
                Message message = mHandler.obtainMessage();
                message.what = ErrorReportHelper.SEND_ERROR_REPORT_RESULT;
                message.obj = Boolean.valueOf(res);
                mHandler.sendMessage(message);
            }
        }
    }
}
