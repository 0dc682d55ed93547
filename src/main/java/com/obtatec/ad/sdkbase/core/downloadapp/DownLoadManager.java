package com.obtatec.ad.sdkbase.core.downloadapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.common.utils.AdFileUtils;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.CommandInstallUtils;
import com.obtatec.ad.sdkbase.common.utils.FlowTipDialogUtil;
import com.obtatec.ad.sdkbase.common.utils.KeyUtil;
import com.obtatec.ad.sdkbase.common.utils.NetworkUtils;
import com.obtatec.ad.sdkbase.common.utils.TopActivityHelper;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.downloadapp.database.DownloadDBManager;
import com.obtatec.ad.sdkbase.core.track.TrackersTask;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 对DownloadManager的调用
 */
@SuppressLint("NewApi")
public class DownLoadManager {
    private static final String TAG = "DownLoadManager";
    private static final int BUILD_VERSION_CODES_N = 24;    //Android 7.0
    private static DownLoadManager sDownloadManager;
    private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.##");
    private CopyOnWriteArrayList<DownloadItem> mUncompleteDownloadItems = new CopyOnWriteArrayList<>();
    private boolean mNetChangeInit = true;
    private volatile boolean mLoadDBSuccess = false;
    private Context mContext;

    private DownLoadManager() {
        this.mContext = UIUtils.getContext();
        loadDownloadDB();
    }

    /**
     * 静态内部类实现单例
     */
    private static class Holder {
        private final static DownLoadManager INSTANCE = new DownLoadManager();
    }

    public static DownLoadManager obtain() {
        return Holder.INSTANCE;
    }

    public void init(boolean isNetChange) {
        AdLogUtils.d("init " + isNetChange);
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        for (DownloadItem item : mUncompleteDownloadItems) {
            switch (item.getCurrentState()) {
                case DownloadItem.STATE_DOWNLOADING:
                    if (isNetChange) {
                        continue;
                    }
                case DownloadItem.STATE_WAITING:
                    if (isNetChange && mNetChangeInit) {
                        mNetChangeInit = false;
                        continue;
                    }
                    break;
                case DownloadItem.STATE_FINISH:
                case DownloadItem.STATE_INSTALLING:
                    continue;
                case DownloadItem.STATE_INSTALLED:
                    if (isAppInstalled(item.getPackageName(mContext)) && !isNetChange) {
                        setNotificationBuilder(item);
                    }
                    continue;
                default:
                    break;
            }
            // 仅在WiFi连接时自动继续下载
            if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                download(item, false);
            } else {
                item.setCurrentState(DownloadItem.STATE_INTERRUPT);
                setNotificationBuilder(item);
            }
        }
    }

    /**
     * 点击条目下载APK
     */
    public void downloadWithShow(final DownloadItem downloadItem) {
        final DownloadItem item = downloadItem;
        Runnable command = new Runnable() {
            @Override
            public void run() {
                asyncDownload(item);
            }
        };
        MultipleExecutor.executeIOTask(command);
    }

    private synchronized void asyncDownload(DownloadItem item) {
        if (!mLoadDBSuccess) {
            AdLogUtils.e("DownloadDBManager not init!");
            return;
        }
        if (item != null && !TextUtils.isEmpty(item.getDownLoadUrl())) {
            String path = AdFileUtils.getDownloadDir();
            item.setSavePath(path + File.separator + KeyUtil.getMD5(item.getDownLoadUrl()) + ".apk");
            AdFileUtils.createDirs(path);
            int postion = mUncompleteDownloadItems.indexOf(item);
            if (postion != -1) {//数据集合中包含有相应的条目
                DownloadItem info = mUncompleteDownloadItems.get(postion);
                info.setClickTracker(item.getClickTracker());
                info.setStartDownloadTracker(item.getStartDownloadTracker());
                info.setStart4gDownloadTracker(item.getStart4gDownloadTracker());
                info.setStartOrderDownloadTracker(item.getStartOrderDownloadTracker());
                info.setDownloadedTracker(item.getDownloadedTracker());
                info.setDownloaded4gTracker(item.getDownloaded4gTracker());
                info.setDownloadedOrderTracker(item.getDownloadedOrderTracker());
                info.setInstalledTracker(item.getInstalledTracker());
                info.setOpenTracker(item.getOpenTracker());
                info.setLaunchTrackers(item.getLaunchTrackers());
                info.setNetType(item.getNetType());
                info.setStartDownloadType(item.getStartDownloadType());
                item = info;
            } else {
                mUncompleteDownloadItems.add(item);
            }
            try {
                DownloadDBManager.getInstance(mContext).add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item.getStartDownloadType() == 2) {
                UIUtils.showToastSafe("预约成功");
                if (NetworkUtils.isMobileNet()) {
                    int state = item.getCurrentState();
                    if (state == DownloadItem.STATE_WAITING || state == DownloadItem.STATE_DOWNLOADING) {
                        item.setCurrentState(DownloadItem.STATE_INTERRUPT);
                    }
                }
            } else {
                start(item);
            }
        } else {
            AdLogUtils.e("downLoadUrl is Empty");
        }
    }

    /**
     * 根据任务当前状态处理：已下载完成则安装，否则开始下载
     *
     * @param item 下载的对应的存储信息的model实例
     */
    private void start(DownloadItem item) {
        switch (item.getCurrentState()) {
            case DownloadItem.STATE_DOWNLOADING:
            case DownloadItem.STATE_WAITING:
                UIUtils.showToastSafe("正在下载");
                break;
            case DownloadItem.STATE_FINISH:
            case DownloadItem.STATE_INSTALLING:
                File file = new File(item.getSavePath());
                if (file.exists() && file.length() == item.getCurrentFileSize()) {
                    UIUtils.showToastSafe("下载完成");
                    if (item != null && item.getListener() != null) {
                        item.getListener().onDownloaded(item);
                    }
                    setNotificationBuilder(item);
                    installApp(item);
                } else {
                    download(item, false);
                }
                break;
            case DownloadItem.STATE_INSTALLED:
                if (!isAppInstalled(item.getPackageName(mContext))) {
                    removeNotification(item.getDownLoadUrl().hashCode());
                    item.setCurrentFileSize(0);
                    item.setLocalFileSize(0);
                    download(item, false);
                }
                setNotificationBuilder(item);
                break;
            default:
                download(item, false);
                break;
        }
    }

    public void onDownloadState(String str) {
        if (!TextUtils.isEmpty(str) && !"[]".equals(str)) {
            if (str.length() > 2) {
                str = str.replace("[", "").replace("]", "");
                String[] urls = str.split(",");
                TrackersTask trackerTask = new TrackersTask(urls);
                MultipleExecutor.executeIOTask(trackerTask);
            }
        } else {
            AdLogUtils.d("监播地址为空");
        }
    }

    /**
     * 开始下载
     */
    public void download(DownloadItem item, boolean ntec) {
        if (item != null) {
            int mType = NetworkUtils.getNetworkType();
            if (mType == -1) {
                UIUtils.showToastSafe("当前无网络");
                return;
            }
            Activity activity = TopActivityHelper.getInstance(mContext).getTopActivity();
            boolean flag = ntec ? ((mType == 2) && UIUtils.getSp().getBoolean("dwlconfirm", true)) || activity == null || !UIUtils.isAppOnForeground() : true;
            if (flag) {
                startDownload(item);
            } else {
                FlowTipDialogUtil.getInstance().alertFlowDialog(item, activity);
            }
        }
    }

    /**
     * 开始下载任务，并给任务注册监听事件
     */
    public void startDownload(final DownloadItem item) {
        item.setCurrentState(DownloadItem.STATE_WAITING);
        UIUtils.showToastSafe("开始下载");
        setNotificationBuilder(item);
        DownloadProcessor downloadProcessor = new DownloadProcessor(item);
        downloadProcessor.setListener(new DownloadListener() {
            @Override
            public void onStart(DownloadItem downItem) {
                DownloadDBManager.getInstance(mContext).update(downItem);
                setNotificationBuilder(downItem);
                onDownloadState(downItem, "click_tracker");
                onDownloadState(downItem, "start_download_tracker");
                switch (downItem.getStartDownloadType()) {
                    case 1:
                        onDownloadState(downItem, "start_4g_download_tracker");
                        break;
                    case 2:
                        onDownloadState(downItem, "start_order_download_tracker");
                        break;
                    default:
                        break;
                }
                if (item != null && item.getListener() != null) {
                    item.getListener().onDownloadStart(downItem);
                }
            }

            @Override
            public void onProcessing(DownloadItem downItem) {
                setNotificationBuilder(downItem);
                if (item != null && item.getListener() != null) {
                    item.getListener().onDownloading(downItem);
                }
            }

            @Override
            public void onFinish(DownloadItem downItem) {
                setNotificationBuilder(downItem);
                DownloadDBManager.getInstance(mContext).update(downItem);
                onDownloadState(downItem, "downloaded_tracker");
                switch (downItem.getStartDownloadType()) {
                    case 1:
                        onDownloadState(downItem, "downloaded_4g_tracker");
                        break;
                    case 2:
                        onDownloadState(downItem, "downloaded_order_tracker");
                        break;
                    default:
                        break;
                }
                if (isAppInstalled(downItem.getPackageName(mContext))) {
                    downItem.setCurrentState(DownloadItem.STATE_INSTALLED);
                } else {
                    installApp(downItem);
                }
                if (item != null && item.getListener() != null) {
                    item.getListener().onDownloaded(downItem);
                }
            }

            @Override
            public void onStop(DownloadItem downItem) {
                setNotificationBuilder(downItem);
                if (item != null && item.getListener() != null) {
                    item.getListener().onDownloadStop(downItem);
                }
            }

            @Override
            public void onError(DownloadItem downItem, int errorType, String msg) {
                setNotificationBuilder(downItem);
                if (item != null && item.getListener() != null) {
                    item.getListener().onDownloadError(downItem, errorType, msg);
                }
            }
        });
        downloadProcessor.process(false);
    }

    public DownloadItem getDownloadItem(final String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            for (DownloadItem info : mUncompleteDownloadItems) {
                if (downloadUrl.equals(info.getDownLoadUrl())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 移除通知条目
     */
    public void removeNotification(int notificationId) {
        NotificationManager nm = (NotificationManager) UIUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    /**
     * 设置通知条
     *
     * @param item 当前通知对应的下载信息
     */
    public synchronized void setNotificationBuilder(DownloadItem item) {
        try {
            if (item == null) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return;
            }
            String statusStr = "";
            String contentMsg = "";
            String progressStr = "";
            int max = 0;
            int progress = 0;
            Intent mIntent = new Intent();
            Intent mdeleteIntent = new Intent();
            PendingIntent mPendingIntent;
            PendingIntent mDeletePendingIntent = null;
            progress = Integer.parseInt(fileDecimalFormat.format((int) ((double) item.getLocalFileSize() / item.getCurrentFileSize() * 100)));
            switch (item.getCurrentState()) {
                case DownloadItem.STATE_WAITING:
                    contentMsg = "等待下载中";
                    statusStr = contentMsg;
                    max = 100;
                    progressStr = (progress > 100 ? 100 : (progress < 0 ? 0 : progress)) + "%";
                    mdeleteIntent.setAction("com.base.download.action.ACTION_CANCEL_DOWNLOAD");
                    mIntent.setAction("com.base.download.action.ACTION_DOWNLOAD_PUSE");
                    break;
                case DownloadItem.STATE_DOWNLOADING:
                    statusStr = "正在下载";
                    contentMsg = "点击暂停下载";
                    max = 100;
                    progressStr = (progress > 100 ? 100 : (progress < 0 ? 0 : progress)) + "%";
                    mIntent.setAction("com.base.download.action.ACTION_DOWNLOAD_PUSE");
                    mdeleteIntent.setAction("com.base.download.action.ACTION_CANCEL_DOWNLOAD");
                    break;
                case DownloadItem.STATE_PUSE:
                    contentMsg = "点击继续下载";
                    statusStr = "暂停下载";
                    max = 100;
                    progressStr = (progress > 100 ? 100 : (progress < 0 ? 0 : progress)) + "%";
                    mIntent.setAction("com.base.download.action.ACTION_DOWNLOAD_CONTINUE");
                    mdeleteIntent.setAction("com.base.download.action.ACTION_CANCEL_DOWNLOAD");
                    break;
                case DownloadItem.STATE_INTERRUPT:
                    contentMsg = "点击开始下载";
                    statusStr = "准备开始下载";
                    mIntent.setAction("com.base.download.action.ACTION_DOWNLOAD_CONTINUE");
                    mdeleteIntent.setAction("com.base.download.action.ACTION_CANCEL_DOWNLOAD");
                    if (item != null && item.getListener() != null) {
                        item.getListener().onDownloadError(item, 0, "File Size Cannot Match !");
                    }
                    break;
                case DownloadItem.STATE_FINISH:
                    contentMsg = "点击安装";
                    statusStr = "下载完成";
                    mIntent.setAction("com.base.download.action.ACTION_DOWNLOAD_INSTALL");
                    break;
                case DownloadItem.STATE_INSTALLED:
                    contentMsg = "点击打开应用";
                    statusStr = "应用安装完成";
                    mIntent.setAction("com.base.download.action.ACTION_DOWNLOAD_OPEN");
                    mIntent.putExtra("package_name", item.getPackageName(mContext));
                    mIntent.putExtra("deeplink", item.getDeeplink());
                    mIntent.putExtra("notification_id", item.getDownLoadUrl().hashCode());
                    break;
                default:
                    return;
            }
            mIntent.putExtra("download_url", item.getDownLoadUrl());
            mIntent.setPackage(Config.APP_PACKAGE_NAME);
            mPendingIntent = PendingIntent.getBroadcast(mContext, item.getDownLoadUrl().hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (mdeleteIntent.getAction() != null) {
                mdeleteIntent.putExtra("download_url", item.getDownLoadUrl());
                mdeleteIntent.setPackage(Config.APP_PACKAGE_NAME);
                mDeletePendingIntent = PendingIntent.getBroadcast(mContext, item.getDownLoadUrl().hashCode(), mdeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (item.getBuilder() == null) {
                item.setBuilder(new Notification.Builder(mContext));
                item.getBuilder().setTicker(statusStr).setSmallIcon(android.R.drawable.stat_sys_download_done).setWhen(System.currentTimeMillis())
                        .setContentTitle(item.getName()).setContentText(contentMsg).setContentInfo(progressStr)
                        .setDefaults(Notification.FLAG_NO_CLEAR).setProgress(max, progress, false).setContentIntent(mPendingIntent).setDeleteIntent(mDeletePendingIntent);
            } else {
                item.getBuilder().setProgress(max, progress, false).setTicker(statusStr).setContentText(contentMsg).setContentIntent(mPendingIntent)
                        .setDeleteIntent(mDeletePendingIntent).setDefaults(Notification.FLAG_NO_CLEAR).setContentInfo(progressStr).setContentTitle(item.getName());
            }
            Notification notification = item.getBuilder().build();
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(item.getDownLoadUrl().hashCode(), notification);
        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    /**
     * 判断应用是否已安装
     *
     * @return true 以安装，false 未安装
     */
    public boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 停止下载
     *
     * @param item 点击的通知对应的下载信息
     */
    public void puseDownload(DownloadItem item) {
        if (item != null) {
            item.setCurrentState(DownloadItem.STATE_PUSE);
        }
    }

    /**
     * 根据apkFile 安装apk
     *
     * @param item 点击的通知对应的下载信息
     */
    public void installApp(DownloadItem item) {
        if (item != null) {
            if (TextUtils.isEmpty(item.getSavePath())) {
                String path = AdFileUtils.getDownloadDir();
                item.setSavePath(path + File.separator + KeyUtil.getMD5(item.getDownLoadUrl()) + ".apk");
            }
            File apkFile = new File(item.getSavePath());
            if (!apkFile.exists()) {
                download(item, true);
                return;
            }
            boolean flag = !TextUtils.isEmpty(item.getFileMd5()) && !AdFileUtils.getFileMd5(apkFile).equalsIgnoreCase(item.getFileMd5());
            if (flag) {
                AdFileUtils.deleteFile(apkFile);
                item.setCurrentState(DownloadItem.STATE_CANCEL);
                removeDownload(item);
                removeNotification(item.getDownLoadUrl().hashCode());
                UIUtils.showToastSafe("安装失败，请重新下载");
                if (item != null && item.getListener() != null) {
                    item.getListener().onDownloadError(item, 0, "File Size Cannot Match !");
                }
            } else {//md5校验通过
                if (item != null) {
                    item.setCurrentState(DownloadItem.STATE_INSTALLING);
                    setNotificationBuilder(item);
                }
                commonInstall(apkFile);
            }
        }
    }

    /**
     * 优先静默安装，失败则调起系统安装界面
     *
     * @param apkFile 所要安装的apk对应的file
     */
    public void commonInstall(File apkFile) {
        try {
            int isSilentInstall = UIUtils.getSp().getInt("silent_install", 1);
            if (isSilentInstall == 1 && CommandInstallUtils.installByPackageManager(apkFile.getAbsolutePath())) {
                return;
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            String type = "application/vnd.android.package-archive";
            Uri data;
            if (Build.VERSION.SDK_INT >= BUILD_VERSION_CODES_N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                data = getUriByContentProvider(apkFile.getAbsolutePath());//content://开头的uri
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                data = Uri.fromFile(apkFile);//file:///开头的uri
            }
            intent.setDataAndType(data, type);
            mContext.startActivity(intent);
        } catch (Exception mE) {
            AdLogUtils.e("自动调起安装界面失败");
            mE.printStackTrace();
        }
    }

    private Uri getUriByContentProvider(String filePath) {
        Cursor cur = null;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DESCRIPTION};
            cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null);
            String uriString;
            while (cur.moveToNext()) {
                // 读取已存入description中的uri
                uriString = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
                if (!TextUtils.isEmpty(uriString)) {
                    return Uri.parse(uriString);
                }
            }
            // 数据库中没有记录,直接将文件写入数据库中
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            values.put(MediaStore.Images.Media.DESCRIPTION, "");
            Uri url = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url != null) {
                values.put(MediaStore.Images.Media.DESCRIPTION, url.toString());
                contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media.DATA + "=?", new String[]{filePath});
            }
            return url;
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /*根据packageName取得相应条目*/
    public DownloadItem getDownloadItemByPackName(String packName) {
        for (DownloadItem info : mUncompleteDownloadItems) {
            if (packName.equals(info.getPackageName(mContext))) {
                return info;
            }
        }
        return null;
    }

    /**
     * 应用安装完成后更新状态并上报
     */
    public void installedApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        DownloadItem item = getDownloadItemByPackName(packageName);
        if (item != null) {
            item.setCurrentState(DownloadItem.STATE_INSTALLED);
            setNotificationBuilder(item);
            onDownloadState(item, "installed_tracker");
            if (item.getListener() != null) {
                item.getListener().onInstalled(item);
            }
            removeDownload(item);
            UIUtils.showToastSafe("应用安装完成");
        } else {
            AdLogUtils.d("用户安装其他应用，或由于安装时间较长等原因导致超过了60分钟");
        }
    }

    /**
     * 先进行深度调起，如果失败了再进行浅度调起
     */
    public boolean openApp(String deeplink, String packageName, int notificationId) {
        Intent intent = null;
        boolean deeplinkOpen = false;
        boolean packageNameOpen = false;
        try {
            openByDeeplink(deeplink, intent);
            deeplinkOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!deeplinkOpen) {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            try {
                openByPackageName(packageName);
                packageNameOpen = true;
            } catch (Exception e) {
            }
        }
        if ((deeplinkOpen || packageNameOpen) && notificationId != -1) {
            removeNotification(notificationId);
        }
        return deeplinkOpen || packageNameOpen;
    }

    private void openByPackageName(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToResolve.setPackage(packageName);
            List<ResolveInfo> ris = packageManager.queryIntentActivities(intentToResolve, 0);
            ResolveInfo ri = ris.iterator().next();
            if (ri != null) {
                packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void openByDeeplink(String deeplink, Intent intent) throws Exception {
        if (!TextUtils.isEmpty(deeplink) && deeplink.startsWith("intent:#Intent")) {
            intent = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 从集合和数据库删除下载条目
     */
    public void removeDownload(DownloadItem item) {
        if (item != null) {
            DownloadDBManager.getInstance(mContext).delete(item);
            mUncompleteDownloadItems.remove(item);
        }
    }

    public void onDownloadState(DownloadItem item, String pointType) {
        if (item != null) {
            String url = "";
            switch (pointType) {
                case "click_tracker":
                    url = item.getClickTracker();
                    break;
                case "start_download_tracker":
                    url = item.getStartDownloadTracker();
                    break;
                case "start_4g_download_tracker":
                    url = item.getStart4gDownloadTracker();
                    break;
                case "start_order_download_tracker":
                    url = item.getStartOrderDownloadTracker();
                    break;
                case "downloaded_tracker":
                    url = item.getDownloadedTracker();
                    break;
                case "downloaded_4g_tracker":
                    url = item.getDownloaded4gTracker();
                    break;
                case "downloaded_order_tracker":
                    url = item.getDownloadedOrderTracker();
                    break;
                case "installed_tracker":
                    url = item.getInstalledTracker();
                    break;
                case "open_tracker":
                    url = item.getOpenTracker();
                    break;
                case "launch_tracker":
                    url = item.getLaunchTrackers();
                    break;
            }
            if (!TextUtils.isEmpty(url)) {
                onDownloadState(url);
                DownloadDBManager.getInstance(mContext).deleteTracker(item, pointType);
            }
        }
    }

    /**
     * 加载数据库中已存储下载任务信息
     */
    private void loadDownloadDB() {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    mUncompleteDownloadItems.clear();
                    ArrayList<DownloadItem> datas = DownloadDBManager.getInstance(mContext).query();
                    mUncompleteDownloadItems.addAll(datas);
                } catch (Exception e) {
                } finally {
                    mLoadDBSuccess = true;
                    init(false);
                }
            }
        };
        MultipleExecutor.executeIOTask(command);
    }
}
