/*
 * Runs the app's self-upgrade flow through an upgrade client taken from FactoryAppUpgrade.
 * checkUpgradeInfo replaces any earlier client, registers mUpgradeCallBack and starts a version
 * check on a new thread. The callback then decides, from stored preferences and force mode,
 * whether showNewVersionDialog asks the user. If the user picks the positive button, a progress
 * notification is posted and the download starts; onDownLoading refreshes that notification, and
 * DOWNLOAD_COMPLETE starts installation. The instance from getInstance keeps the client, dialog,
 * notification and current percent, and it asks the application object for the foreground activity
 * each time it needs a window or preferences.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.obtatec.appupgrade.common.FactoryAppUpgrade;
import com.obtatec.appupgrade.common.IGnAppUpgrade;

public class AppUpgradeCheck {

    private static final String TAG = "AppUpgradeCheck";
    private GnMusicApp mContext;
    /**
     * Passed to installApk together with the foreground activity once the download completes.
     */
    private static final int INSTALL_APK_REQUEST_CODE = 200;
    private AmigoAlertDialog amigoAlertDialog;
    private boolean mIsNoShow = false;
    /**
     * Set only through initAppUpgrade and read on every state change; the preference and icon
     * bookkeeping still runs when it is true.
     */
    private boolean mIsFromCover = false;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * A fixed id, so each notify in updateNotification replaces the notification posted by
     * createNotification instead of adding another one.
     */
    private static final int UPGRADE_NOTIFICATION_ID = 891;
    /**
     * The last whole percentage shown. onDownLoading compares against it to skip repeat refreshes,
     * and createNotification resets it to 0.
     */
    private int mPercent;
    private IGnAppUpgrade mAppUpgrade;

    /**
     * Receives state changes and download progress from the upgrade client; errors are only
     * logged.
     */
    private IGnAppUpgrade.CallBack mUpgradeCallBack = new IGnAppUpgrade.CallBack() {
        @Override
        public void onError(int errorState, String clientName) {
            LogUtil.i("Music_Upgrade",
                    "IGnAppUpgrade.CallBack error = " + errorState);
            switch (errorState) {
            default:
                break;
            }
        }

        @Override
        public void onOperationStateChange(int curState,
                String appUpgradeClientName) {
            Log.i("Music_Upgrade", "state = " + curState);
            try {
                // Every step below needs a live foreground activity for the dialog, the
                // preferences and the install, so a missing or finishing activity drops the event.
                if ((mContext.getTopActivity() == null)
                        || (mContext.getTopActivity().isFinishing())) {
                    return;
                }
                switch (curState) {
                case IGnAppUpgrade.HAS_NEW_VERSION:
                    Log.i("Music_Upgrade",
                            "HAS_NEW_VERSION");
                    final long newtime = System.currentTimeMillis();
                    final long oldtime = MusicPreference
                            .getUpgradeTime(mContext.getTopActivity());
                    // The dialog appears if at least seven whole days have passed since the stored
                    // upgrade time, or the stored upgrade flag is false, or force mode is on, but
                    // never for a cover check. For example, 6 days 23 hours truncates to 6, so no
                    // dialog is shown unless another condition holds.
                    if (((getDaysByTimeMillis(newtime - oldtime) >= 7)
                            || (!MusicPreference
                                    .getUpgradeFlag(mContext.getTopActivity())) || mAppUpgrade
                                .isForceMode())
                            && !mIsFromCover) {
                        showNewVersionDialog();
                    }
                    // The flag is written whether or not the dialog was shown, so the next check's
                    // decision reads this value.
                    MusicPreference.setUpgradeFlag(mContext.getTopActivity(),
                            mIsNoShow);
                    // Counts the new-version reports. The icon flag is set only while the count
                    // after incrementing is at most 1, so with a stored count that starts at 0
                    // only the first report sets it.
                    MusicPreference.setUpFlagCount(mContext.getTopActivity(),
                            MusicPreference.getUpFlagCount(mContext) + 1);
                    if (MusicPreference.getUpFlagCount(mContext) <= 1) {
                        MusicPreference.setUpIconFlag(mContext, true);
                    }
                    // Both version-state cases pass 0 to the system setting written by
                    // handleDesktopIconMark.
                    handleDesktopIconMark(0);
                    break;
                case IGnAppUpgrade.HAS_NOT_NEW_VERSION:
                    Log.i("Music_Upgrade",
                            "HAS_NOT_NEW_VERSION");
                    // Stores the inverse of mIsNoShow, the opposite of what the new-version branch
                    // writes.
                    MusicPreference.setUpgradeFlag(mContext.getTopActivity(),
                            (mIsNoShow) ? false : true);
                    handleDesktopIconMark(0);
                    MusicPreference.setUpIconFlag(mContext, false);
                    break;
                case IGnAppUpgrade.DOWNLOAD_COMPLETE:
                    if (!mIsFromCover) {
                        Log.i("Music_Upgrade",
                                "DOWNLOAD_COMPLETE");
                        // installApk returns a Runnable that runs on its own thread. The icon flag
                        // below is cleared even when a cover check skips the install.
                        new Thread(mAppUpgrade.installApk(
                                mContext.getTopActivity(),
                                INSTALL_APK_REQUEST_CODE)).start();
                    }
                    MusicPreference.setUpIconFlag(mContext, false);
                    break;
                default:
                    break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Converts elapsed milliseconds to whole days by successive truncating divisions:
        // 604,800,000 gives 7 and 604,799,999 gives 6. A stored time later than now gives zero or
        // a negative count.
        private int getDaysByTimeMillis(long milliseconds) {
            long seconds = milliseconds / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            return (int) days;
        }

        @Override
        public void onDownLoading(int total, int percent, String appUpgradeClientName) {
            try {
                // percent is treated as progress out of total. It is widened to long so that
                // percent*100 cannot overflow int; for example, 30,000,000 of 60,000,000 yields
                // 50. A zero total throws ArithmeticException, which the catch absorbs.
                int currentPercent = (int) ((long) percent * 100 / total);
                // Refreshing only when the whole percentage changes limits notification posts to
                // about one per percentage point.
                if (currentPercent != mPercent) {
                    mPercent = currentPercent;
                    updateNotification();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Discards the factory's previous client and creates a fresh one, then initialises it with the
     * callback, the application context and the package name before the check starts. The check
     * runs on a new thread and reports back through the callback.
     */
    public void checkUpgradeInfo() {
        Log.i("jdoe", "checkUpgradeInfo");
        FactoryAppUpgrade.destoryGnAppUpgrade();
        mAppUpgrade = FactoryAppUpgrade.getGnAppUpgrade();
        mAppUpgrade.initial(mUpgradeCallBack, mContext.getApplicationContext(),
                mContext.getPackageName());
        new Thread(mAppUpgrade.checkApkVersion(false, false)).start();
    }

    /**
     * Takes the application object from GnMusicApp.getInstance; every later foreground-activity
     * lookup goes through it.
     */
    public AppUpgradeCheck() {
        mContext = GnMusicApp.getInstance();
    }

    private static AppUpgradeCheck sInstance;

    /**
     * Lazily creates one instance under the class lock; the public constructor can still make
     * other instances, which do not share this one's state.
     */
    public static synchronized AppUpgradeCheck getInstance() {
        if (sInstance == null) {
            sInstance = new AppUpgradeCheck();
        }
        return sInstance;
    }

    /**
     * Defaults to a check that does not come from the cover screen.
     */
    public void initAppUpgrade(Context context) {
        initAppUpgrade(context, false);
    }

    /** A check started from the cover screen neither shows the dialog nor installs. */
    public void initAppUpgrade(Context context, boolean isFromCover) {
        mIsFromCover = isFromCover;
    }

    /**
     * Writes value into Settings.System under a key built from the package name, the scan-result
     * activity name and ".miss_infos". Settings.System.putInt needs permission to write system
     * settings, and a failure here lands in the callback's catch.
     */
    private void handleDesktopIconMark(int value) {
        ContentResolver contentResolver = mContext.getContentResolver();
        String key = "com.android.music" + "_"
                + "com.android.music.MusicScanResultActivity" + ".miss_infos";
        Settings.System.putInt(contentResolver, key, value);
    }

    /**
     * Needs a foreground activity, which the callback checks for first. The title joins the
     * new_version string, " V " and the client's version number.
     */
    public void showNewVersionDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                mContext.getTopActivity(), 6);
        builder.setTitle(mContext.getString(R.string.new_version) + " V "
                + mAppUpgrade.getNewVersionNum());
        // The notification is posted before the download starts, so progress callbacks have a
        // notification to update; the download then runs on a new thread.
        builder.setPositiveButton(R.string.upgrade_background,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        createNotification();
                        new Thread(mAppUpgrade.downLoadApk()).start();
                    }
                });
        builder.setNegativeButton(R.string.upgrade_later,
                new DialogInterface.OnClickListener() {
                    // In force mode, declining exits the app; otherwise the current time is
                    // stored, so the seven-day rule holds the dialog back on later checks.
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAppUpgrade.isForceMode()) {
                            exitMusicApplication();
                        } else {
                            MusicPreference.setUpgradeTime(
                                    mContext.getTopActivity(),
                                    System.currentTimeMillis());
                        }
                    }});
        // With cancelling off, the user must pick a button; only those buttons or
        // closeNewVersionDialog close the dialog.
        builder.setCancelable(false);
        builder.setView(getDialogView());
        amigoAlertDialog = builder.create();
        amigoAlertDialog.show();
    }

    /**
     * Does nothing if no dialog has been built or it is already hidden.
     */
    public void closeNewVersionDialog() {
        if (amigoAlertDialog != null && amigoAlertDialog.isShowing()) {
            amigoAlertDialog.dismiss();
        }
    }

    private void exitMusicApplication() {
        MusicUtils.exitMusicApplication(mContext.getTopActivity());
    }

    /**
     * Appends the fixed upgrade_info string to the client's release note; the scrolling movement
     * method lets a long note scroll inside the TextView.
     */
    private View getDialogView() {
        View view = LayoutInflater.from(mContext.getTopActivity()).inflate(
                R.layout.upgrade_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.upgradeinfo);
        tv.setText(mAppUpgrade.getReleaseNote()
                + mContext.getTopActivity().getResources()
                        .getString(R.string.upgrade_info));
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        return view;
    }

    /**
     * Resets mPercent to 0, builds a 0% progress layout and posts it as an ongoing notification,
     * which the user cannot swipe away. It also stores the notification and the manager that
     * updateNotification reuses. Failures are logged.
     */
    private void createNotification() {
        try {
            Log.i("Music_Upgrade", "createNotification");
            mPercent = 0;
            RemoteViews views = new RemoteViews(mContext.getPackageName(),
                    R.layout.notify_upgrade);
            views.setTextViewText(R.id.nu_percent, mPercent + "%");
            views.setProgressBar(R.id.nu_progress, 100, mPercent, false);
            mNotification = new Notification();
            mNotification.contentView = views;
            mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            mNotification.icon = R.drawable.stat_notify_musicplayer;
            mNotificationManager = ((NotificationManager) (mContext
                    .getTopActivity())
                    .getSystemService(Context.NOTIFICATION_SERVICE));
            mNotificationManager.notify(UPGRADE_NOTIFICATION_ID, mNotification);

        } catch (Throwable e) {
            Log.i("Music_Upgrade", "createNotification " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Relies on createNotification having set mNotification and mNotificationManager; if they are
     * not set, the null dereference is caught and logged. Posting again under the same id replaces
     * the progress shown.
     */
    private void updateNotification() {
        try {
            RemoteViews views = mNotification.contentView;
            views.setTextViewText(R.id.nu_percent, mPercent + "%");
            views.setProgressBar(R.id.nu_progress, 100, mPercent, false);
            mNotificationManager.notify(UPGRADE_NOTIFICATION_ID, mNotification);
            Log.i("Music_Upgrade", "updateNotification " + mPercent);
        } catch (Throwable e) {
            Log.i("Music_Upgrade", "updateNotification " + e.toString());
            e.printStackTrace();
        }
    }

}
