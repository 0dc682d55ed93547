/*
 * Hosts an ad landing page inside a caller's Activity: it reads the launching Intent, builds and
 * loads an AdPage or TadPage, and relays lifecycle, navigation and file-chooser results to it.
 * onCreate must run first. It fills the fields from the Intent, then posts a task that tries an
 * app jump and loads the page. The host forwards onResume, onPause, onDestroy, onActivityResult,
 * startActivity and finish. Chosen files are resolved to paths, and large images are downscaled on
 * AdDaemon's looper. The results then return through mHandler to the page's upload callback, while
 * a progress dialog is shown and later dismissed by delayed messages.
 */
package com.tencent.tads.splash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.adcore.common.utils.AdDaemon;
import com.tencent.adcore.common.utils.OpenAppUtil;
import com.tencent.adcore.data.AdShareInfo;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.ads.service.AdQuality;
import com.tencent.ads.view.AdPage;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.manager.TadManager;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.service.AppTadConfig;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.view.TadPage;
import com.tencent.tads.view.TadServiceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdLandingPageWrapper {
    /**
     * Size budget for the compression test, 256 KiB = 262144 bytes. A file's scale is sqrt(length
     * / this), so a 1 MiB file gives sqrt(4) = 2.0.
     */
    private static final double MAX_FILE_SIZE = 256 * 1024;
    private static final String TAG = "AdLandingPageWrapper";
    /**
     * Set from the "landing_page_player" extra. It selects the player branch in getIntentData, a
     * plain AdPage in delayLoad, and skips close reporting in onDestroy.
     */
    private boolean isFromPlayer;

    private static final int MSG_DISMISS_DIALOG = 1;
    private static final int MSG_FILE_UPLOAD = 2;

    private Activity mActivity;
    private String mUrl; //落地页地址
    private AdShareInfo mShareInfo;
    private String oid;
    private String soid;
    private String mRequestId;
    private String channel;
    private boolean useSafeInterface;
    private String seq;
    private ProgressDialog mProgressDialog;
    private AdPage mAdPage;
    private long adPlayedTime;
    private int index;
    private AdLandingPageListener mAdLandingPageListener;

    private String openAppScheme;
    private String openAppName;
    private String openAppPackage;

    private TadOrder order;
    private TadServiceHandler tadServiceHandler = AppTadConfig.getInstance().getTadServiceHandler();

    /**
     * A no-argument Handler binds to the looper of the thread that creates the wrapper. Results
     * and dismissals posted from the background compression task therefore run on that thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FILE_UPLOAD:
                    // MSG_FILE_UPLOAD carries the path list built by compressBitmap; any other
                    // payload is ignored.
                    if (!(msg.obj instanceof ArrayList)) {
                        break;
                    }
                    ArrayList<String> lstPath = (ArrayList<String>) msg.obj;
                    if (lstPath.isEmpty() || mAdPage == null) {
                        break;
                    }
                    // Only one callback is answered. The single-URI callback takes just the first
                    // path, while the array callback takes every path whose file exists.
                    if (mAdPage.getUploadMessage() != null) {
                        String path = lstPath.get(0);
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                SLog.d(TAG, "new File:" + file.length());
                                mAdPage.getUploadMessage().onReceiveValue(Uri.fromFile(file));
                            }
                        }
                        // Released even when the first path is empty or missing, in which case the
                        // callback receives no value.
                        mAdPage.releaseUploadMsg();
                    } else if (mAdPage.getUploadCallbackAboveL() != null) {
                        Uri[] results = null;
                        {
                            ArrayList<Uri> uriArray = new ArrayList<Uri>();
                            for (String path : lstPath) {
                                File file = new File(path);
                                if (file.exists()) {
                                    SLog.d(TAG, "new File:" + file.length());
                                    uriArray.add(Uri.fromFile(file));
                                }
                            }
                            {
                                // When none of the files exist this delivers an empty array, not
                                // null as filterEmptyUri would.
                                results = new Uri[uriArray.size()];
                                uriArray.toArray(results);
                            }
                        }
                        mAdPage.getUploadCallbackAboveL().onReceiveValue(results);
                        mAdPage.releaseUploadMsg();
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    dismissProgressDialog();
                    // Also drops other pending dismiss messages, such as the 3000 ms fallback
                    // queued by createAndShowDialog.
                    this.removeMessages(MSG_DISMISS_DIALOG);
                    break;
            }
        }
    };

    public AdLandingPageWrapper(Activity activity, AdLandingPageListener mAdLandingPageListener) {
        this.mActivity = activity;
        this.mAdLandingPageListener = mAdLandingPageListener;
    }

    /**
     * Handles request code 1, which answers the single-URI upload callback. A cancel delivers
     * null. RESULT_OK with no Intent is read as a camera capture written to getCameraFilePath().
     * Picked content gets a dialog and a media-store path lookup. If that file's scale exceeds
     * 1.5, it is compressed asynchronously and the answer arrives later via MSG_FILE_UPLOAD.
     */
    private void onWebviewBack(int resultCode, Intent intent) {
        if (mAdPage == null || mAdPage.getUploadMessage() == null) {
            return;
        }

        final Activity activity = mActivity;
        Uri result = null;

        if (resultCode != Activity.RESULT_OK) {

            mAdPage.getUploadMessage().onReceiveValue(null);
            mAdPage.releaseUploadMsg();
            return;
        } else {
            if (intent != null) {
                result = intent.getData();
            }
        }
        String cameraPath = null;
        // The camera fallback applies only when no Intent came back at all. An Intent without data
        // keeps result null and ends in a null delivery below.
        if (result == null && intent == null) {
            String cameraFile = mAdPage.getCameraFilePath();
            if (!TextUtils.isEmpty(cameraFile)) {
                File cameraFiles = new File(cameraFile);
                if (cameraFiles.exists()) {
                    result = Uri.fromFile(cameraFiles);
                    cameraPath = cameraFile;
                }

            }
        }

        SLog.d("onWebviewBack:" + result);

        if (result == null) {

            mAdPage.getUploadMessage().onReceiveValue(null);
            mAdPage.releaseUploadMsg();
            return;
        }

        // Camera captures already have a file path, so they skip both the dialog and the lookup.
        if (cameraPath == null) {
            //show dialog
            createAndShowDialog();
        }

        if (cameraPath == null) {
            // If the lookup fails, cameraPath stays null: no compression is tried and the original
            // URI is passed through.
            String[] paths = getImgPath(new Uri[]{result});
            if (!TadUtil.isEmpty(paths)) {
                cameraPath = paths[0];
            }
        }
        //处理
        if (cameraPath != null) {
            SLog.d("Path:" + cameraPath);
            File file = new File(cameraPath);
            if (file.exists()) {
                double fileLength = file.length();
                // The square root is used because sampling shrinks both sides. A 1 MiB file gives
                // 2.0 (> 1.5) and is compressed, while 512 KiB gives about 1.41 and is sent as is.
                double scale = Math.sqrt(fileLength / MAX_FILE_SIZE);
                SLog.d("fileSize:" + file.length() + "-" + scale);

                if (scale > 1.5) {
                    compressBitmap(new String[]{cameraPath}, new double[]{scale});
                    // The callback is not answered or released here; the MSG_FILE_UPLOAD handler
                    // does that once compression finishes.
                    return;
                }
            }
        }

        // The short delay keeps any dialog visible briefly; with no dialog the dismiss does
        // nothing.
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 500);
        mAdPage.getUploadMessage().onReceiveValue(result);
        mAdPage.releaseUploadMsg();
    }

    /**
     * Builds the dialog only while mProgressDialog is null. The field is never cleared, so later
     * calls neither re-show it nor queue the 3000 ms fallback dismiss again.
     */
    private void createAndShowDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mActivity, "", "正在加载...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            Window window = mProgressDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            // Makes the dialog 70% opaque over a heavily dimmed background.
            wl.alpha = 0.7f;
            wl.dimAmount = 0.8f;
            window.setAttributes(wl);
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 3000);
        }
    }

    /**
     * Handles request code 1002, which answers the array upload callback. Multiple picks arrive as
     * ClipData items. A camera capture yields a one-element array whose entry stays null if the
     * file is missing. Content URIs get a dialog and path lookup, and any image over the 1.5 scale
     * sends all resolved paths through compressBitmap.
     */
    @TargetApi(16)
    private void onWebViewBackAboveL(int resultCode, Intent intent) {
        if (mAdPage == null || mAdPage.getUploadCallbackAboveL() == null) {
            return;
        }

        final Activity activity = mActivity;
        Uri[] result = null;
        if (resultCode != Activity.RESULT_OK) {

            mAdPage.getUploadCallbackAboveL().onReceiveValue(null);
            mAdPage.releaseUploadMsg();
            return;
        } else {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = null;
                // Intent.getClipData exists only from API 16, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    clipData = intent.getClipData();
                }
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }

                // When both forms are present the data string replaces the ClipData array, so the
                // result holds one URI, not the full list.
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        String cameraPath = null;
        if (result == null && intent == null) {
            String cameraFile = mAdPage.getCameraFilePath();
            if (!TextUtils.isEmpty(cameraFile)) {
                File cameraFiles = new File(cameraFile);
                // Allocated before the existence check, so a missing camera file leaves a null
                // entry; filterEmptyUri later turns that into a null delivery.
                result = new Uri[1];
                if (cameraFiles.exists()) {
                    result[0] = Uri.fromFile(cameraFiles);
                }
                cameraPath = cameraFile;
            }
        }

        SLog.d("onWebViewBackAboveL:" + result);

        if (result == null) {
            mAdPage.getUploadCallbackAboveL().onReceiveValue(null);
            mAdPage.releaseUploadMsg();
            return;
        }
        String[] paths = null;
        // Camera captures leave paths null, which skips the size check below.
        if (cameraPath == null) {
            //show dialog
            createAndShowDialog();
            paths = getImgPath(result);
        }

        if (!TadUtil.isEmpty(paths)) {
            // Indexed in step with paths. Entries for empty or missing paths stay 0.
            double[] scale = new double[paths.length];
            boolean needCompress = false;
            int index = -1;
            for (String path : paths) {
                index++;
                SLog.d("Path:" + path);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (file.exists()) {
                    double fileLength = file.length();
                    scale[index] = Math.sqrt(fileLength / MAX_FILE_SIZE);
                    SLog.d("fileSize:" + file.length() + "-" + scale[index]);

                    if (scale[index] > 1.5) {
                        needCompress = true;
                    }
                }
            }

            // Only resolved paths go on; URIs whose lookup failed are not delivered once
            // compression is chosen.
            if (needCompress) {
                createAndShowDialog();
                // The callback is answered later by the MSG_FILE_UPLOAD handler.
                compressBitmap(paths, scale);
                return;
            }
        }

        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 500);
        // The original URIs are delivered here, not the looked-up paths.
        mAdPage.getUploadCallbackAboveL().onReceiveValue(filterEmptyUri(result));
        mAdPage.releaseUploadMsg();
    }

    /**
     * Drops null entries, and returns null rather than an empty array when nothing remains.
     */
    private Uri[] filterEmptyUri(Uri[] uris) {
        List<Uri> uriList = new ArrayList<Uri>();
        for (Uri uri : uris) {
            if (uri != null) {
                uriList.add(uri);
            }
        }
        return uriList.size() == 0 ? null : uriList.toArray(new Uri[0]);
    }

    /**
     * Reads each URI's MediaStore DATA column. A URI that throws, lacks the column, has no row or
     * holds null is skipped silently. The result can therefore be shorter than, and misaligned
     * with, the input, and it is null when empty.
     */
    private String[] getImgPath(Uri[] images) {
        if (TadUtil.isEmpty(images)) {
            return null;
        }

        ArrayList<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        for (Uri image : images) {
            try {
                SLog.d("getImgPath:" + image);
                String[] proj = {MediaStore.Images.Media.DATA};
                // A null cursor throws on the next line, which the catch below absorbs, skipping
                // that URI.
                cursor = mActivity.getContentResolver().query(image, proj, null, null, null);

                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index > -1) {
                    if (cursor.moveToFirst()) {
                        String imgPath = cursor.getString(column_index);
                        if (imgPath != null) {
                            paths.add(imgPath);
                        }
                    }
                }
            } catch (Throwable t) {

            } finally {
                // Closing errors are ignored.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable t) {
                    }

                }
            }
        }
        if (paths.isEmpty()) {
            return null;
        }

        String[] result = new String[paths.size()];
        paths.toArray(result);
        return result;
    }

    /**
     * Decoding and writing run on AdDaemon's looper. Each input produces exactly one entry in
     * pathList, in input order: the compressed copy when one was written, otherwise the original
     * path. The list and a delayed dismiss are then posted to mHandler.
     */
    private void compressBitmap(final String[] paths, final double[] scales) {
        createAndShowDialog();
        new Handler(AdDaemon.looper()).post(new Runnable() {
            @Override
            public void run() {

                ArrayList<String> pathList = new ArrayList<String>();
                for (int i = 0; i < paths.length; i++) {
                    String targetPath = paths[i];
                    double scale = scales[i];
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // This bounds-only pass fills outWidth and outHeight without allocating
                    // pixels. Unreadable files leave them non-positive and pass through unchanged.
                    op.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(targetPath, op);
                    SLog.d("result:" + op.outHeight + "-" + op.outWidth);

                    if (op.outHeight > 0 && op.outWidth > 0) {
                        op.inJustDecodeBounds = false;
                        // Rounds the scale to the nearest integer, e.g. 2.12 becomes 2.
                        op.inSampleSize = (int) (scale + 0.5);
                        int outWidth = op.outWidth;
                        int outHeight = op.outHeight;
                        outWidth = Math.max(outWidth, outHeight);
                        outWidth = outWidth / 640;
                        // Takes the larger of the rounded scale and the long side divided by 640.
                        // A 4000x3000 image with scale 2.12 gets max(4000/640 = 6, 2) = 6.
                        op.inSampleSize = Math.max(outWidth, op.inSampleSize);
                        try {
                            bitmap = BitmapFactory.decodeFile(targetPath, op);
                            if (bitmap != null) {
                                String compressPath = targetPath;
                                int endIndex = compressPath.lastIndexOf(".");
                                if (endIndex == -1) {
                                    // With no dot in the path, a random number and ".jpg" are
                                    // appended.
                                    compressPath = compressPath + Math.random() + ".jpg";
                                } else {
                                    String prefix = compressPath.substring(0, endIndex);
                                    String ext = compressPath.substring(endIndex);
                                    // The random number goes before the extension, so the source
                                    // file is kept. For example, "x/pic.png" becomes
                                    // "x/pic0.42….png" although its bytes are JPEG.
                                    compressPath = prefix + Math.random() + ext;
                                }
                                saveBitmap(bitmap, compressPath);
                                bitmap.recycle();
                                //fill the targetpath
                                if (new File(compressPath).length() > 0) {
                                    targetPath = compressPath;
                                }
                            }
                        } catch (Throwable t) {
                        }
                    }
                    pathList.add(targetPath);
                    SLog.d("result:" + op.outHeight + "-" + op.outWidth);
                }
                // The upload message is queued before the 500 ms dismiss, so the callback is
                // answered first.
                mHandler.obtainMessage(MSG_FILE_UPLOAD, pathList).sendToTarget();
                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 500);
            }
        });

    }

    /**
     * Writes JPEG at quality 80. Any error is swallowed and can leave an empty file, which
     * compressBitmap checks by length.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        SLog.d("saveBitmap:" + path);
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (Throwable t) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Enables hardware acceleration above API 10, except on one excluded device name, then reads
     * the Intent into fields. The app jump and page load are posted to this thread's looper, so
     * they run after onCreate returns.
     */
    public void onCreate(Bundle savedInstanceState) {
        String deviceName = android.os.Build.MANUFACTURER + "_" + Build.MODEL;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && !deviceName.equals("Meizu_M040")) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getIntentData();
        // Forces useSafeInterface on for hosts that isQQDomain accepts, even when the order or
        // extras left it off.
        if (!useSafeInterface && isQQDomain(mUrl)) {
            useSafeInterface = true;
        }

        overrideEnterAnimation();

        new Handler().post(new Runnable() {

            @Override
            public void run() {

                // The page is loaded whatever openApp returns; only the listener hears the
                // outcome.
                handlerOpenApp();
                delayLoad();
            }
        });
    }

    /**
     * An app jump is attempted only when all three open-app extras are non-empty. Outcomes reach
     * the listener with the current oid and order.
     */
    private void handlerOpenApp() {
        if (!TextUtils.isEmpty(openAppName) && !TextUtils.isEmpty(openAppScheme) &&
                !TextUtils.isEmpty(openAppPackage)) {
            if (OpenAppUtil.openApp(mActivity, openAppScheme, openAppPackage, openAppName,
                    new OpenAppUtil.OpenAppListener() {

                public void onOpenSuccess(boolean isOpenNow) {
                    if (mAdLandingPageListener != null) {
                        mAdLandingPageListener.onOpenAppSuccess(oid, order, isOpenNow);
                    }
                }

                public void onOpenFailCancelLimit() {
                    if (mAdLandingPageListener != null) {
                        mAdLandingPageListener.onOpenAppFailCancelLimit(oid, order);
                    }
                }

                public void onOpenCancel() {
                    if (mAdLandingPageListener != null) {
                        mAdLandingPageListener.onOpenAppCancel(oid, order);
                    }
                }
            })) {
                //do nothing

            }
        }
    }

    /**
     * Player launches get a plain AdPage, and others get a TadPage that intercepts share clicks.
     * All setters run before attachToCurrentActivity and loadWebView, so ids and share info are in
     * place when loading starts.
     */
    private void delayLoad() {

        if (isFromPlayer) {
            mAdPage = new AdPage(mActivity, null, true, useSafeInterface, tadServiceHandler);

        } else {
            //两种情况要分开 一种是播放器过来的。一种是素材过来的。
            mAdPage = new TadPage(mActivity, null, true, useSafeInterface, tadServiceHandler) {
                @Override
                public void callbackShareStatus(AdServiceListener.ShareAction state,
                        AdServiceListener.ShareItem item) {
                    SLog.d(TAG, "TadPage.callbackShareStatus " + state);

                    // A share click only pings the reporter with a fixed code and skips the
                    // default share handling; every other state goes to super.
                    boolean intercept = false;
                    switch (state) {
                        case shareClicked:
                            SplashReporter.getInstance().pingMind(order, "10233");
                            intercept = true;
                            break;
                        default:
                            break;
                    }
                    if (!intercept) {
                        super.callbackShareStatus(state, item);
                    }
                }
            };
            ((TadPage) mAdPage).setInPlayer(false);
        }

        mAdPage.setSoid(soid);
        // adPlayedTime and index come only from player extras; other launches leave them 0.
        mAdPage.needStatQuality(adPlayedTime, index);
        mAdPage.setRequestId(mRequestId);
        mAdPage.setShareInfo(mShareInfo);
        mAdPage.setOid(oid);
        mAdPage.attachToCurrentActivity();
        mAdPage.loadWebView(mUrl);

    }

    public void onResume() {
        if (tadServiceHandler != null) {
            // Resume and pause are forwarded only when AppTadConfig supplied a service handler.
            tadServiceHandler.resumeActivity(mActivity);
        }
    }

    public void onPause() {
        if (tadServiceHandler != null) {
            tadServiceHandler.pauseActivity(mActivity);
        }
    }

    /**
     * Reports load and stay durations only for non-player pages that have quality data, and sends
     * them at once. Then it hides the dialog and drops every pending handler message and callback.
     */
    public void onDestroy() {
        if (mAdPage != null) {

            mAdPage.closeLandingView();
            if (!isFromPlayer) {
                AdQuality adQuality = mAdPage.getAdQuality();
                if (adQuality != null) {
                    SplashReporter.getInstance().fillAdlandingPageClose(order,
                            adQuality.getLpLoadDuration(), adQuality.getLpStayDuration());
                    SplashReporter.getInstance().reportNow();
                }
            }
        }
        dismissProgressDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The default splash transitions are applied unless a listener exists and returns true from
     * its override.
     */
    private void overrideEnterAnimation() {
        if (mAdLandingPageListener == null
                || !mAdLandingPageListener
                        .overrideEnterAnimation(isFromPlayer)) {
            mActivity.overridePendingTransition(
                    SplashAnimation.getSplashLPEnterID(),
                    SplashAnimation.getWelcomeActExitID());
        }
    }

    private void overrideExitAnimation() {
        if (mAdLandingPageListener == null
                || !mAdLandingPageListener
                        .overrideExitAnimation(isFromPlayer)) {
            mActivity.overridePendingTransition(
                    SplashAnimation.getHomeActEnterID(),
                    SplashAnimation.getSplashLPExitID());
        }
    }

    /**
     * Plays the exit transition and broadcasts "AD_LANDING_PAGE_CLOSE" locally with the order. It
     * does not finish the Activity itself.
     */
    public void finish() {
        overrideExitAnimation();

        Intent data = new Intent("AD_LANDING_PAGE_CLOSE");
        data.putExtra("order", (Parcelable) order);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(data);
    }

    /**
     * Returns true to block the launch. This happens when the page exists, the data URI is
     * non-empty, the page disallows it, and "isOpenApp" is not true. Returning false lets the host
     * start the Intent.
     */
    public boolean startActivity(Intent intent) {
        String uri = null;
        if (intent.getData() != null) {
            uri = intent.getData().toString();
        }

        boolean isUseful = intent.getBooleanExtra("isOpenApp", false);
        SLog.i("AdLandingPageWrapper", "startActivity: " + uri);
        if (mAdPage != null && !TextUtils.isEmpty(uri) && !mAdPage.isAllowJump(uri)
                && !isUseful) {
            SLog.w("AdLandingPageWrapper", "not allow to jump url: " + uri);

            return true;
        }
        return false;
    }

    /**
     * Code 1 goes to the single-URI path and 1002 to the array path; other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            //file chooser result
            onWebviewBack(resultCode, intent);
        } else if (requestCode == 1002) {
            //file chooser result, multiple uris
            onWebViewBackAboveL(resultCode, intent);
        }
    }

    /**
     * getDomain yields "" for an empty URL and can yield null for a URL without a host; both
     * return false.
     */
    private static boolean isQQDomain(String url) {
        String domain = getDomain(url);
        return domain != null && domain.endsWith("qq.com");
    }

    private static String getDomain(String url) {
        return TextUtils.isEmpty(url) ? "" : Uri.parse(url).getHost();
    }

    /**
     * Non-player launches take the URL from the extra, or otherwise from the listener's action
     * URL. The order is looked up by uoid, and ids are copied from it; open-app extras are read
     * only when that order exists. Player launches read every field straight from extras.
     */
    private void getIntentData() {
        Intent intent = mActivity.getIntent();
        if (intent == null) {
            return;
        }

        isFromPlayer = intent.getBooleanExtra("landing_page_player",
                false);

        if (!isFromPlayer) {
            mUrl = intent.getStringExtra("AD_LANDING_PAGE_URL");

            if (TextUtils.isEmpty(mUrl) && mAdLandingPageListener != null) {

                String actionUrl = mAdLandingPageListener.getActionUrl();
                mUrl = mAdLandingPageListener.getUrlFromAction(actionUrl);

            }
            // The extra key is matched exactly as written, so the sender must use the same
            // spelling.
            String uoid = intent.getStringExtra("AD_LANDING_PAGE_OERDER");
            if (mAdLandingPageListener != null) {
                order = mAdLandingPageListener.getOrderByUoid(mActivity, uoid);
            }

            if (order != null) {
                mShareInfo = order.shareInfo;
                oid = order.oid;
                soid = order.soid;
                mRequestId = order.requestId;
                useSafeInterface = order.useSafeInterface;

                openAppScheme = intent.getStringExtra("open_app_scheme");
                openAppName = intent.getStringExtra("open_app_name");
                openAppPackage = intent.getStringExtra("open_app_package");

                if (mAdLandingPageListener != null) {
                    TadOrder tempOrder = mAdLandingPageListener.getTadOrderByChannelAndSeq();
                    if (tempOrder != null) {
                        // The replacement comes after oid, soid and requestId were copied. Those
                        // fields keep the uoid order's values, while reporting and listener calls
                        // use the replacement.
                        order = tempOrder;
                    }
                }

                //shareInfo有可能为空，从intent中再取一次
                if (mShareInfo == null) {
                    Serializable sobject = intent.getSerializableExtra("share_info");
                    if (sobject instanceof AdShareInfo) {
                        mShareInfo = (AdShareInfo) sobject;
                    }
                }
            }

        } else {
            oid = intent.getStringExtra("landing_page_oid");
            useSafeInterface = intent.getBooleanExtra("use_safe_interface", false);
            mRequestId = intent.getStringExtra("request_id");
            mUrl = intent.getStringExtra("AD_LANDING_PAGE_URL");
            index = intent.getIntExtra("played_index", 0);
            adPlayedTime = intent.getLongExtra("played_time", 0L);

            Serializable sobject = intent
                    .getSerializableExtra("share_info");
            if (sobject instanceof AdShareInfo) {
                mShareInfo = (AdShareInfo) sobject;
            }
            openAppScheme = intent.getStringExtra("open_app_scheme");
            openAppName = intent.getStringExtra("open_app_name");
            openAppPackage = intent.getStringExtra("open_app_package");
        }
    }

    /**
     * Host-supplied hooks for URL resolution, order lookup, open-app outcomes and transition
     * overrides.
     */
    public static abstract class AdLandingPageListener {
        public abstract String getUrlFromAction(String actionUrl);

        public abstract String getActionUrl();

        /**
         * Checks TadManager first, then falls back to a serialized order in the Activity's Intent.
         * The cast throws if that extra holds another type.
         */
        public TadOrder getOrderByUoid(Activity activity, String uoid) {
            TadOrder order = TadManager.getInstance().getOrderByUoid(uoid);
            if (order == null && activity != null) {
                Intent intent = activity.getIntent();
                order = (TadOrder) intent.getSerializableExtra("AD_LANDING_PAGE_ORDER_ORIGIN");
            }
            return order;
        }

        public abstract void onOpenAppSuccess(String oid, TadOrder order, boolean isOpenNow);

        public abstract void onOpenAppFailCancelLimit(String oid, TadOrder order);

        public abstract void onOpenAppCancel(String oid, TadOrder order);

        public abstract TadOrder getTadOrderByChannelAndSeq();

        /**
         * Return true when the host has set its own transition; false keeps the default one.
         */
        public abstract boolean overrideEnterAnimation(boolean isFromPlayer);

        public abstract boolean overrideExitAnimation(boolean isFromPlayer);
    }

}
