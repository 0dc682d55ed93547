/*
 * Drives a floating two-line lyric overlay for the music playback service. setSongInfo stores the
 * track metadata. LoadLRC first tries a .lrc file beside the audio path, then asks the loader by
 * track title, then by display name without its extension, and records the outcome in the shared
 * static mLRCStatus (0 loaded, 1 network error, 2 not found). showLRC attaches the overlay window,
 * and updateLRC either starts a Handler loop that follows the playback position or writes a status
 * message. A connectivity receiver retries loading when a network becomes available, and Destory
 * unregisters it and removes the overlay.
 */
package com.android.music.lrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.music.MediaPlaybackService;
import com.android.music.R;
import com.android.music.lrc.qq.QQLyricHelper;
import com.android.music.ui.LrcLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor registers a receiver on the given context, so Destory must be called to
 * unregister it and detach the overlay.
 */
public class LyricManager
{
    private MediaPlaybackService mService;
    /**
     * Null means no lyric is held; LoadLRC returns at once while this is set, so clearLRC must run
     * before a different song can load.
     */
    private Lyric mLyric;
    private LyricLoader mLyricHelper;
    /**
     * LoadLRC needs track, artist and display name to be non-null; album and path may be null.
     */
    private String mCurTrack;
    private String mCurAlbum;
    private String mCurArtist;
    private String mCurDisplayName;
    private String mPath;
    
    // 0 = enabled
    // 1 = network error
    // 2  = not found
    // init -1
    public static int  mLRCStatus = -1;  
    
    private final String TAG = "LyricManager";
    
    /**
     * The only message code the handler acts on; hideLRC removes pending ones to stop the refresh
     * loop.
     */
    private final int REFRESH_LRC = 0;
    /**
     * updateLRC does nothing while this is false, so the refresh loop only starts after showLRC
     * sets it.
     */
    private boolean mLrcIsShowing = false;
    private ConnectivityManager mConnectivityManager;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams WmParams;
    private LinearLayout mLrcLayoutParent;

    private LrcLayout mLrcLayout;
    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * Builds the loader, system services, receiver and overlay view up front; nothing is attached
     * to the window until showLRC.
     */
    public LyricManager (Context context, MediaPlaybackService service)
    {
        mContext = context; 
        mService = service;
        
        mLyricHelper = new QQLyricHelper(context);
  
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // network connected receiver
        
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver can fire before setSongInfo; LoadLRC then finds null metadata and sets
        // status 2.
        context.registerReceiver(mNetworkConnectedReceiver, intentFilter);
        
        // init lrc layout and params
        
        int  lrclayout_w = (int) context.getResources().getDimension(R.dimen.lrc_layout_w);
        // getDimension returns pixels as a float and the cast truncates, so 120.7 becomes 120.
        int  lrclayout_h = (int) context.getResources().getDimension(R.dimen.lrc_layout_h);
        int  lrclayout_left = (int) context.getResources().getDimension(R.dimen.lrc_layout_left);
        int  lrclayout_top = (int) context.getResources().getDimension(R.dimen.lrc_layout_top);
        Log.d(TAG,"lrc layout w = " + lrclayout_w + ", lrc layout h = " + lrclayout_h + ", left = " + lrclayout_left + ", top = " + lrclayout_top);
        
        // A phone-type window that never takes focus and passes touches outside its bounds to
        // windows behind it; RGBA_8888 keeps transparent areas transparent.
        WmParams = new WindowManager.LayoutParams(
                    lrclayout_w,
                    lrclayout_h,
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.RGBA_8888);

        // LEFT|TOP gravity makes x and y offsets from the screen's top-left corner.
        WmParams.gravity = Gravity.LEFT | Gravity.TOP;
        WmParams.x = lrclayout_left;
        WmParams.y = lrclayout_top;
        
        mLrcLayout  = (LrcLayout) View.inflate(context, R.layout.lrc_layout, null);

        mLrcLayoutParent = new LinearLayout(context);
        mLrcLayoutParent.addView(mLrcLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        // showLRC reads these params back through getWmLayoutParams when it adds the parent to the
        // window manager.
        mLrcLayout.setWmLayoutParams(WmParams);
        mLrcLayout.setParent(mLrcLayoutParent);
    }
    
    /*
     * set music info
     */
    
    public void setSongInfo(String trackname, String album, String artist, String displayname, String path)
    {
        // Only stores values and keeps any held lyric, so loading for the new song needs clearLRC
        // before LoadLRC.
        mCurTrack = trackname;
        mCurAlbum = album;
        mCurArtist = artist;
        mCurDisplayName = displayname;
        mPath = path;
        
        Log.d(TAG, "setSongInfo, track = " + mCurTrack + ", album = " + mCurAlbum + ", artist = " + mCurArtist 
                + ", displayname = " + mCurDisplayName + ", path = " +mPath);
    }
    
    /*
     * load lrc info
     */
    public void LoadLRC()
    {
        if (mLyric != null)
            return;
        
        Log.d(TAG, "load LRC start... track = " + mCurTrack + ", album = " + mCurAlbum + ", artist = " + mCurArtist 
                + ", displayname = " + mCurDisplayName + ", path = " +mPath);

        // Missing metadata is reported as not found without any lookup.
        if (mCurTrack == null || mCurArtist == null || mCurDisplayName == null) {
            mLRCStatus = 2;
        } else {
            if (mPath != null) {
                // The extension is swapped for .lrc, e.g. /sdcard/a.song.mp3 becomes
                // /sdcard/a.song.lrc; a path with no dot just gets .lrc appended.
                int dot = mPath.lastIndexOf(".");
                String localPath = (dot >= 0 ? mPath.substring(0, dot) : mPath) + ".lrc";
                Log.d(TAG, "local lrc path = " + localPath);
                File file = new File(localPath);
                if(file.exists()) {
                    try {
                        // A non-null result is labeled and returned; a null result or an
                        // IOException falls through to the remote search below.
                        mLyric = mLyricHelper.loadLocalLyric(localPath);
                        if (mLyric != null) {
                            mLyric.setSingername(mCurArtist);
                            mLyric.setSongname(mCurTrack);
                            mLRCStatus = 0;
                            
                            Iterator<LyricItem> itr = mLyric.getLyricItems().iterator();
                            while(itr.hasNext()) {
                                LyricItem item = itr.next();
                                Log.d(TAG, formatIntToTime(item.getTimestamp()) + item.getText());
                            }
                            return;
                        }
                    } catch (IOException e) {
                        if (e instanceof FileNotFoundException) {
                            // This status is provisional: the remote search below always
                            // overwrites it with 0, 1 or 2.
                            mLRCStatus = 2;
                            Log.w(TAG, "Lyric not found.");
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            // Search first by tag title, then by display name without its extension, e.g. Song
            // Name.mp3 becomes Song Name.
            Music music = new Music(mCurTrack, mCurAlbum, mCurArtist);
            mLyric = mLyricHelper.loadLyric(music);
            if (mLyric == null) {
                int nameDot = mCurDisplayName.lastIndexOf(".");
                music = new Music(nameDot >= 0 ? mCurDisplayName.substring(0, nameDot) : mCurDisplayName, mCurAlbum, mCurArtist);
                mLyric = mLyricHelper.loadLyric(music);
            }
            
            if (mLyric == null) {
                // A failure counts as a network error only when no network is available; the
                // connectivity receiver later calls LoadLRC again, and it retries because mLyric
                // is still null.
                mLRCStatus = isNetworkConnected() ? 2 : 1;
                return;
            }
            
            Iterator<LyricItem> itr = mLyric.getLyricItems().iterator();

            while(itr.hasNext()) {
                LyricItem item = itr.next();
                Log.d(TAG, formatIntToTime(item.getTimestamp()) + item.getText());
            }
            
            mLyric.setSingername(mCurArtist);
            mLyric.setSongname(mCurTrack);
            
            mLRCStatus = 0;
        }
    }
    
    /*
     * check whether lrc is good for source
     */
    public boolean LrcIsLoaded(String trackname, String artist, String displayname)
    {
        // Compares the arguments with the stored song info, not with whether a lyric was found,
        // and returns false until setSongInfo has supplied track, artist and display name.
        Log.d(TAG, "LrcIsLoaded... track = " + mCurTrack + ", album = " + mCurAlbum + ", artist = " + mCurArtist 
                + ", displayname = " + mCurDisplayName + ", path = " +mPath);
        if (mCurTrack == null || mCurArtist == null || mCurDisplayName == null) return false;
        
        return mCurTrack.equals(trackname) && mCurArtist.equals(artist) && mCurDisplayName.equals(displayname);
    }
    
    /*
     * clear lrc info
     */
    
    public void clearLRC()
    {
        // Only drops the lyric; the status and the overlay text stay until the next LoadLRC and
        // updateLRC.
        mLyric = null;
    }
    
    /*
     * @return boolean, if layout is visible or not
     */
    
    public boolean LrcIsVisible()
    {
        return mLrcIsShowing;
    }
    
    /*
     * toggle lrc layout visible or not
     */
    public void toggleLRC ()
    {
        Log.d(TAG,"toggle LRC = " + mLrcIsShowing);
        if (!mLrcIsShowing)  {
            showLRC ();
        } else {
            hideLRC();
        }
    }
    
    /*
     * show lrc layout
     */
    public void showLRC ()
    {
        Log.d(TAG, "show lrc");

        // The flag must be set before updateLRC, which returns at once while it is false.
        mLrcIsShowing = true;
        
        updateLRC();
        
        try{
            // An IllegalArgumentException from addView is logged and ignored, and the flag stays
            // set.
            mWindowManager.addView(mLrcLayoutParent, mLrcLayout.getWmLayoutParams());
        }catch(IllegalArgumentException e){
            Log.d(TAG, "already attached to window manager");
        }
    }
    
    /*
     * hide lrc layout
     */
    public void hideLRC()
    {
        Log.d(TAG, "hide lrc");

        // Cancel the refresh loop first so no queued message repaints a view that is being
        // removed.
        mHandler.removeMessages(REFRESH_LRC);
        
        mLrcIsShowing = false;
        
        try{
            // removeView throws IllegalArgumentException for a view that is not attached, so
            // hiding before showing, or hiding twice, is tolerated.
            mWindowManager.removeView(mLrcLayoutParent);
        }catch(IllegalArgumentException e){
          Log.d(TAG, "not attached to window manager");
        }
    }
    
    /*
     * refresh lrc layout UI
     */
    private void updateLRC()
    {
        if (!mLrcIsShowing) return;
        
        // Status -1, the initial value, matches no case and leaves the overlay untouched.
        switch(mLRCStatus) { 
            case 0:
                // Removing first keeps a single loop running even when updateLRC is called again.
                mHandler.removeMessages(REFRESH_LRC);
                mHandler.sendEmptyMessage(REFRESH_LRC);
                break;
            case 1:
                // Static message: the title goes on the top row and the error on the bottom, each
                // passed the same 1.000f progress the loop uses for a finished line.
                mLrcLayout.setLrc0(mContext.getResources().getString(R.string.nowplaying_lrc) 
                        + mCurTrack,
                        1.000f);
                mLrcLayout.setLrc1(mContext.getResources().getString(R.string.lrcsearch_result_network_error),
                        1.000f);
                break;
            case 2:
                mLrcLayout.setLrc0(mContext.getResources().getString(R.string.nowplaying_lrc) 
                        + mCurTrack,
                        1.000f);
                mLrcLayout.setLrc1(mContext.getResources().getString(R.string.lrcsearch_result_not_found),
                        1.000f);
                break;
        }
    }
    
    /**
     * Handler() binds to the looper of the thread that constructs LyricManager, and it touches the
     * views, so construction must happen on a looper thread such as the main thread.
     */
    private Handler mHandler = new Handler ()
    {
        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                case REFRESH_LRC:
                    // While playing with a lyric held, the loop repaints and reschedules every 10
                    // ms; otherwise it polls every 500 ms. It stops only when hideLRC removes the
                    // message.
                    if (mService.isPlaying() && mLyric != null) {
                        int mLrcIdx = findLrcPosition(mService.position());
                        List<LyricItem> items = mLyric.getLyricItems();
                        
                        if (mLrcIdx >= 0) {
                            // Progress is the fraction of the current line elapsed; with items at
                            // 10000 and 14000 ms and position 11000, it is 1000 / 4000 = 0.25. The
                            // last line runs until the track duration instead.
                            float process = 0;
                        
                            if (mLrcIdx == (items.size() - 1)){//last lyric 
                                process = ((float)(mService.position() - items.get(mLrcIdx).getTimestamp())) 
                                                /
                                                (mService.duration() - items.get(mLrcIdx).getTimestamp());
                            }else{
                                process = ((float)(mService.position() - items.get(mLrcIdx).getTimestamp())) 
                                                /
                                                (items.get(mLrcIdx + 1).getTimestamp() - items.get(mLrcIdx).getTimestamp());
                            }

                            // Rows alternate: an even index goes on the top row with the next line
                            // previewed below at near-zero progress. An odd index goes on the
                            // bottom row, with the previous line shown complete above. For
                            // example, index 3 shows item 2 at 1 on top and item 3 with its
                            // progress below.
                            if (mLrcIdx % 2 == 0) {
                                mLrcLayout.setLrc0(items.get(mLrcIdx).getText(), process);

                                if(mLrcIdx + 1 < items.size()){   
                                    mLrcLayout.setLrc1(items.get(mLrcIdx + 1).getText(), (float)0.001);
                                }else{   
                                    mLrcLayout.setLrc1("", (float)0.001);
                                }
                            } else if(mLrcIdx % 2 == 1){   
                                mLrcLayout.setLrc0(items.get(mLrcIdx - 1).getText(), 1);
                                mLrcLayout.setLrc1(items.get(mLrcIdx).getText(), process);
                            }
                        }
                        
                        mHandler.sendEmptyMessageDelayed (REFRESH_LRC, 10);
                    } else {
                        mHandler.sendEmptyMessageDelayed (REFRESH_LRC, 500);
                    }
                
                default:
                    break;
            }
        }
    };
    
    /**
     * destory lrc layout
     */
    public void Destory()
    {
        try{
            // A second unregister throws IllegalArgumentException, which is swallowed so Destory
            // can run more than once.
            mContext.unregisterReceiver(mNetworkConnectedReceiver);
        }catch(IllegalArgumentException e){
        }
        
        hideLRC();
    }
    
    /**
     * 
     * network connected
     */
    
    private BroadcastReceiver mNetworkConnectedReceiver=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"NetworkConnectedReceiver");
            // Any connectivity change with an available network retries the load; LoadLRC returns
            // at once if a lyric is already held, and updateLRC then redraws if the overlay is
            // showing.
            if(isNetworkConnected())   {
                LoadLRC();
                updateLRC();
            }
        }   
    };
    
    /**
     * find lyric position according to current play position
     * @param audio_position, music's current time
     * @return lrcitem index
     */
    private int findLrcPosition(long audio_position)
    {
        // A linear scan returns the first item whose span, from its own timestamp to the next one,
        // contains the position; both ends count, and the last item has no end. With timestamps 0,
        // 5000 and 9000, position 5000 gives 0, 6000 gives 1, 9500 gives 2, and a position before
        // the first timestamp gives -1. Correct results need items in ascending timestamp order.
        int index = -1;
        if (mLyric == null)
            return -1;
        
        List<LyricItem> items = mLyric.getLyricItems();
        for(int i = 0; i < items.size(); i++) {
            if (i == (items.size() - 1)) {
                if (audio_position >= items.get(i).getTimestamp())
                {
                    index = i;
                    break;
                }
            } else {
                if (audio_position >= items.get(i).getTimestamp()
                        && audio_position <= items.get(i+1).getTimestamp())
                {
                    index = i;
                    break;
                }
            }
        }
        
        return index;
    }
    
    /**
     * format time to string
     * @param t
     * @return {m:s.ms} 
     */
    private String formatIntToTime(int t){
        // Fields are not zero-padded, so 65042 ms gives {1:5.42}.
        StringBuilder time = new StringBuilder("{");
        int m = t / 1000 / 60;
        time.append(m).append(":");
        
        int s = t / 1000 % 60;
        time.append(s).append(".");
        
        int ms = t % 1000;
        time.append(ms).append("}");
        
        return time.toString();
    }
    
    /**
     * whether net work is connected
     * @return boolean
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is false; otherwise it reports whether that network is
        // available.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }
}
