/*
 * Reacts to a broadcast by fetching cover data from the server when Wi-Fi is available, and hands
 * the results to the thread that owns its Handler. Each onReceive starts two worker threads: one
 * fetches the remote version string, the other the cover item list for this screen's picture size.
 * The Handler stores a fetched list in MusicCoverUtils, runs its processing and saves the current
 * version to preferences. A fetched version that differs from the stored one starts one more list
 * download. mContext is replaced on every broadcast and read later by the Handler.
 */
package com.android.music.musiccover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;

import java.util.List;

public class NetworkStateChangeReceiver extends BroadcastReceiver {   
    private final static String LOG_TAG="NetworkStateChangeReceiver";
    private Context mContext;
    private static final int LOAD_MUSIC_COVER_COMPLETED = 100;
    private static final int LOAD_MUSIC_COVER_VERSION_COMPLETED = 101;
    /**
     * Handler() binds to the looper of the thread that constructs the receiver, so handleMessage
     * runs there rather than on the worker threads.
     */
    MusicCoverHandler mHandler = new MusicCoverHandler();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();    
        mContext = context;
        LogUtil.d(LOG_TAG, "action ==" + action );
            // The two fetches run in parallel, so a list may be processed before the version check
            // ends; a changed version then downloads the list a second time.
            boolean wifi = OnlineUtil.checkWifiInfo(context);
            if( wifi){
                getMusicCoverVersionFromServer(context);
                DownloadNewMusicCover(context);
            }
    }    
    
    private void getMusicCoverVersionFromServer(final Context context){        
        Thread getVersion = new Thread(new Runnable() {           
            public void run() {                
                String version = OnlineUtil.getVersionByAppName(context,MusicCoverUtils.MUSIC_COVER_VERSION_KEY);
               if( version != null){
                   Message msg = mHandler.obtainMessage();
                   msg.what = LOAD_MUSIC_COVER_VERSION_COMPLETED;
                   msg.obj = version;
                   mHandler.sendMessage(msg);                   
               }              
          }
        }); 
        getVersion.start();        
    }
    
    private void DownloadNewMusicCover(final Context context) {        
        Thread getSongInfo = new Thread(new Runnable() {    
            public void run() {                
                String picSize = MusicCoverUtils.getMusicCoverPictureSize(context);                
                List<TrackInfoItem> trackItemList = OnlineUtil.getMusicCoverSongInfo(context,picSize);                
                if( trackItemList != null && trackItemList.size() >0){
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOAD_MUSIC_COVER_COMPLETED;
                    msg.obj = trackItemList;
                    mHandler.sendMessage(msg);                    
                }
            }
        });
        
        getSongInfo.start();
    }  
    
    class MusicCoverHandler extends Handler {        
        public void handleMessage(Message msg) {        
            switch (msg.what) {
            case LOAD_MUSIC_COVER_COMPLETED:
                MusicCoverUtils.sTrackItemList.clear();
                // Copies into the shared list in place, since handleNewMusicCoverList reads
                // sTrackItemList rather than taking the list as an argument.
                MusicCoverUtils.sTrackItemList.addAll((List<TrackInfoItem>) msg.obj);
                MusicCoverUtils.handleNewMusicCoverList(mContext);
                //处理完毕后，保存最新的版本号
                MusicPreference.saveMusicCoverVersion(mContext, MusicCoverUtils.getMusicCoverVersion());                
                break;
                
            case LOAD_MUSIC_COVER_VERSION_COMPLETED:  
                String newVersion = (String)msg.obj;
                if(newVersion != null){                  
                    if(MusicCoverUtils.isNeedToUpdate(mContext, newVersion)){                        
                        DownloadNewMusicCover(mContext);
                    }
                }
                
                break;

            default:
                break;
            }

        }

    }    
}
