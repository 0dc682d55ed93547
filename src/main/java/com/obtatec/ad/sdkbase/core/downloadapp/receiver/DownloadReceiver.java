/*
 * Listens for three kinds of broadcasts through one shared receiver instance: package installs,
 * the SDK's own download-control actions (pause, continue, install, open, cancel) and connectivity
 * changes. registerReceiver builds and registers each filter only while its static field is null,
 * so repeated calls do not register twice. unregisterReceiver clears all three fields and
 * unregisters the instance, so a later register starts over. onReceive hands each intent to an IO
 * task, which looks up the download item by the URL extra and dispatches on the action to the
 * download manager.
 */
package com.obtatec.ad.sdkbase.core.downloadapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.core.downloadapp.DownLoadManager;
import com.obtatec.ad.sdkbase.core.downloadapp.DownloadItem;

/**
 * 监听包安装、下载操作及网络变化的广播
 */
public class DownloadReceiver extends BroadcastReceiver {
  private static final String TAG = "DownloadReceiver";

  /**
   * Extra keys read in onReceive; senders of the control actions must use them, and the URL is
   * what locates the download item.
   */
  public static final String DOWNLOAD_URL = "download_url";
  public static final String DEEP_LINK = "deeplink";
  public static final String PACKAGE_NAME = "package_name";
  public static final String NOTIFICATION_ID = "notification_id";

  public static final String ACTION_DOWNLOAD_PUSE = "com.base.download.action.ACTION_DOWNLOAD_PUSE";
  public static final String ACTION_DOWNLOAD_CONTINUE = "com.base.download.action.ACTION_DOWNLOAD_CONTINUE";
  public static final String ACTION_DOWNLOAD_INSTALL = "com.base.download.action.ACTION_DOWNLOAD_INSTALL";
  public static final String ACTION_DOWNLOAD_OPEN = "com.base.download.action.ACTION_DOWNLOAD_OPEN";
  public static final String ACTION_CANCEL_DOWNLOAD = "com.base.download.action.ACTION_CANCEL_DOWNLOAD";

  /**
   * The single instance every filter is registered against, so one unregister call removes all of
   * them.
   */
  private static DownloadReceiver mReceiver = new DownloadReceiver();
  private static IntentFilter mPackageIntentFilter;
  private static IntentFilter mDownloadIntentFilter;
  private static IntentFilter mNetWorkChangeIntentFilter;
  // 最后一次收到网络变化广播时间
  private long mLastConnectivityActionTime;

  public static synchronized void registerReceiver(Context context) {
    try {
      // 没有就进行初始化并注册，有就重用
      if (mPackageIntentFilter == null) {
        mPackageIntentFilter = new IntentFilter();
        // Package-added broadcasts carry a package: data URI, so without this scheme the filter
        // would not match them.
        mPackageIntentFilter.addDataScheme("package");
        mPackageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        context.registerReceiver(mReceiver, mPackageIntentFilter);
      }

      if (mDownloadIntentFilter == null) {
        mDownloadIntentFilter = new IntentFilter();
        mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_PUSE);
        mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_CONTINUE);
        mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_INSTALL);
        mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_OPEN);
        mDownloadIntentFilter.addAction(ACTION_CANCEL_DOWNLOAD);
        // From Android 13 the SDK's own actions are registered as not exported, so broadcasts from
        // other apps cannot trigger them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          context.registerReceiver(mReceiver, mDownloadIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
          context.registerReceiver(mReceiver, mDownloadIntentFilter);
        }
      }

      if (mNetWorkChangeIntentFilter == null) {
        mNetWorkChangeIntentFilter = new IntentFilter();
        mNetWorkChangeIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mReceiver, mNetWorkChangeIntentFilter);
      }
    } catch (Exception e) {
      // Failures are only printed; a field assigned before its registration threw stays set, so
      // later calls skip that filter.
      e.printStackTrace();
    }
  }

  public static synchronized void unregisterReceiver(Context context) {
    try {
      if (mPackageIntentFilter != null) {
        mPackageIntentFilter = null;
      }
      if (mDownloadIntentFilter != null) {
        mDownloadIntentFilter = null;
      }
      if (mNetWorkChangeIntentFilter != null) {
        mNetWorkChangeIntentFilter = null;
      }
      // One unregister covers all filters; if the instance was not registered, the exception is
      // caught after the fields are already cleared.
      context.unregisterReceiver(mReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // Null inputs are ignored before any task is queued.
    if (context == null || intent == null) {
      return;
    }
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        String action = intent.getAction();
        DownloadItem item = null;
        String downUrl = intent.getStringExtra(DOWNLOAD_URL);
        // Looked up for every action, including package added and connectivity changes, which do
        // not use the item.
        item = DownLoadManager.obtain().getDownloadItem(downUrl);
        switch (action) {
          case Intent.ACTION_PACKAGE_ADDED: {
            // The package name is the scheme-specific part of the URI, e.g.
            // package:com.example.game gives com.example.game.
            String packageName = intent.getData().getSchemeSpecificPart();
            DownLoadManager.obtain().installedApp(packageName);
            break;
          }
          case ACTION_DOWNLOAD_PUSE: {
            DownLoadManager.obtain().puseDownload(item);
            break;
          }
          case ACTION_DOWNLOAD_CONTINUE: {
            DownLoadManager.obtain().download(item, true);
            break;
          }
          case ACTION_DOWNLOAD_INSTALL: {
            DownLoadManager.obtain().installApp(item);
            break;
          }
          case ACTION_DOWNLOAD_OPEN: {
            String pakName = intent.getStringExtra(PACKAGE_NAME);
            String deeplink = intent.getStringExtra(DEEP_LINK);
            // A missing notification id arrives as -1.
            int notification_id = intent.getIntExtra(NOTIFICATION_ID, -1);
            DownLoadManager.obtain().openApp(deeplink, pakName, notification_id);
            DownLoadManager.obtain().onDownloadState(item, "launch_tracker");
            break;
          }
          case ACTION_CANCEL_DOWNLOAD: {
            // Cancel marks the item, removes it from the manager and reports it to the item's own
            // listener as an error with code 0; an unknown URL leaves nothing to cancel.
            if (item != null) {
              item.setCurrentState(DownloadItem.STATE_CANCEL);
              DownLoadManager.obtain().removeDownload(item);
              if (item.getListener() != null) {
                item.getListener().onDownloadError(item, 0, "File Size Cannot Match !");
              }
            }
            break;
          }
          case ConnectivityManager.CONNECTIVITY_ACTION:
            // 距上次网络变化广播超过1秒才重新初始化下载
            long curTime = System.currentTimeMillis();
            // The stamp starts at 0, so the first change always passes. With later changes at 600
            // ms and 1700 ms after it, the 600 ms one is dropped (not over 1000) and the 1700 ms
            // one re-initializes. Only accepted broadcasts move the stamp.
            if (curTime - mLastConnectivityActionTime > 1000) {
              mLastConnectivityActionTime = System.currentTimeMillis();
              DownLoadManager.obtain().init(true);
            }

            break;
        }
        // Logged after dispatch for every action.
        AdLogUtils.d("action" + "   :  " + action);
      }
    };
    MultipleExecutor.executeIOTask(runnable);
  }

}
