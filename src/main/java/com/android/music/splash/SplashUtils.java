/*
 * Helpers the splash flow calls to decide on guide and warning pages, to prune the activity stack,
 * to start a media scan and to listen for the home key. All state lives in preferences, the app's
 * activity list and the scanner service; the class itself holds none.
 */
package com.android.music.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.music.GnMusicApp;
import com.android.music.MusicScanResultActivity;
import com.android.music.MusicUtils;
import com.android.music.musiccover.HomePressReceiver;
import com.android.music.provider.MediaScannerService;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.obtatec.music.facade.HomePageActivity;

import java.util.List;

public class SplashUtils {
    public final static String TAG = "SplashUtils";
    
    /**
     * Reads the stored VIP settings-guide flag from the application-wide preferences.
     */
    public static boolean isNeedSettingGuidePage() {
        return MusicPreference.getIsNeedSettingVipGuidePage(GnMusicApp.getInstance());
    }
    
    public static boolean isNeedTrafficWarn() {
        // Without the app's own permission dialog the warning is switched off for good.
        boolean isAppSelfPop = MusicUtils.isAppSelfPermissionAlertDialog();
        // Defaults to false, so the warning is off whenever the app does not pop its own
        // permission dialog.
        boolean isNeedTrafficWarn = false;
        if (!isAppSelfPop) {
            MusicPreference.setIsNeedNetworkSettingWarn(GnMusicApp.getInstance(), false);
        } else {
            isNeedTrafficWarn =
                    MusicPreference.getIsNeedNetworkSettingWarn(GnMusicApp.getInstance());
        }
        return isNeedTrafficWarn;
    }
    
    /**
     * Iterates from the last index down, so if finishing an activity removes it from this list,
     * the indices still to visit do not shift.
     */
    public static void removeUselessActivities() {
        List<Activity> mActivities = GnMusicApp.getInstance().getListActivity();
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!(mActivities.get(i) instanceof HomePageActivity)
                    && !(mActivities.get(i) instanceof MusicScanResultActivity)) {
                mActivities.get(i).finish();
            }
        }
    }
    
    /**
     * Does nothing while a scan runs. Otherwise, when checkTable is false for the audio table but
     * true for the file table, the file table is cleared first. A scan then starts in every case
     * where none was running.
     */
    public static void goToScanMusics() {
        boolean isScanning = MediaScannerService.isScanning();
        LogUtil.i(TAG, "isScanning = " + isScanning);
        if (!isScanning) {
            boolean isAudioFull = MusicDBUtils.checkTable(GnMusicApp.getInstance(), MusicDBUtils.URI_AUDIO);
            LogUtil.i(TAG, "isAudioFull = " + isAudioFull);
            if (!isAudioFull) {
                boolean isFileFull = MusicDBUtils.checkTable(GnMusicApp.getInstance(), MusicDBUtils.URI_FILE);
                LogUtil.i(TAG, "isFileFull = " + isFileFull);
                if (isFileFull) {
                    MusicDBUtils.clearTable(GnMusicApp.getInstance(), MusicDBUtils.URI_FILE);
                }
            }
            scanSdcard();
        }
    }
    
    private static void scanSdcard() {
        LogUtil.i(TAG, ">>>>scanSdcard()");
        // Resets the scanner's cancel flag before the service starts.
        MediaScannerService.setCancelScanFlag(false);
        Bundle args = new Bundle();
        // The scanner service receives the target volume as the extra keyed "volume".
        args.putString("volume", "external");
        GnMusicApp.getInstance().startService(
                new Intent(GnMusicApp.getInstance(), MediaScannerService.class).putExtras(args));
    }
    
    public static void exitMusicApplication() {
        MusicUtils.exitMusicApplication(GnMusicApp.getInstance());
    }
    
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is also broadcast when the home key is pressed. If the
     * constructor throws, null is returned. If only registerReceiver throws, the receiver comes
     * back unregistered. Callers must therefore check for null before unregistering.
     */
    public static HomePressReceiver registerHomePressReceiver(Context context) {
        LogUtil.i(TAG, "registerHomePressReceiver");
        HomePressReceiver recevier = null;
        try {
            recevier = new HomePressReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(recevier, filter);
        } catch (Throwable e) {
            LogUtil.i(TAG, "registerHomePressReceiver/e = " + e.toString());
        }
        return recevier;
    }
}
