/*
 * Lists app entries parsed into XmlHelper.GoodsInfo records, each with a title chosen by locale
 * and an icon loaded from a URL. Tapping an icon launches the app or offers to download it. Taps
 * come from a touch listener on each icon: press swaps in the pressed icon, release or cancel
 * restores the normal one, and only release runs JumpIntent. JumpIntent tries launch paths chosen
 * by the entry's package name. If none succeeds, it offers a download through DownloadManager,
 * queued behind NetworkGuard, or starts the entry's action. While the supplied update view is
 * visible, icon touches are consumed and do nothing.
 */
package com.android.music.adapters;

import amigo.app.AmigoAlertDialog;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.download.OnDownLoadCallback;
import com.android.music.statistics.StatisticsTypeData;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.XmlHelper;
import com.obtatec.music.network.NetworkGuard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ThirdAppAdapter extends BaseAdapter {
    private static final String TAG = "ThirdAppAdapter";
    public static final int INVALIDEID = -1;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<XmlHelper.GoodsInfo> mGoodsInfo;
    /**
     * May be null; while it is visible, every icon touch is consumed with no effect.
     */
    private RelativeLayout mUpdateAppView;

    /**
     * This app is started by an explicit component rather than through its launch intent.
     */
    private static final String VOICE_DRAGON_COMPONENT_NAME = "com.voicedragon.musicclient.SplashActivity";
    private static final String VOICE_DRAGON_PACKAGE_NAME = "com.voicedragon.musicclient";
    
    public ThirdAppAdapter(Context context, ArrayList<XmlHelper.GoodsInfo> goodsInfo, RelativeLayout updateAppView) {
        mGoodsInfo = goodsInfo;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUpdateAppView = updateAppView;
    }

    /**
     * True when at least one activity resolves for the explicit intent; used to choose between two
     * alternative package names.
     */
    private boolean isPackageExist(Intent intent) {
        List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(intent, 64*1024);
        return !activities.isEmpty();
    }

    /**
     * Without a package name, isOK stays false and the fallback below runs. Otherwise the launch
     * path depends on whether the package is installed and which known string its name contains.
     * Each path sets isOK only when its start call succeeds.
     */
    private void JumpIntent(final int index) {
        LogUtil.i(TAG, "index = " + index + ", = " + mGoodsInfo.get(index).mTag + ",id =" + mGoodsInfo.get(index).mId);
        boolean isOK = false;
        
        XmlHelper.GoodsInfo info = mGoodsInfo.get(index);
        LogUtil.d(TAG, "info = " + info.mComName);
        LogUtil.d(TAG, "info = " + info.mPackageName);
        if (info.mPackageName != null) {
            // Entries are matched with contains, so a listed name that merely includes one of the
            // known strings takes that branch.
            if (!MusicUtils.isPackageExist(info.mPackageName)) {
                if (info.mPackageName.contains("com.obtatec.ringtone")) {
                    if (MusicUtils.isPackageExist("com.obtatec.ringtone")) {
                        try {
                            Intent intentRingTone = new Intent();
                            // Started by an action string rather than a component, so the system
                            // picks the handling activity.
                            intentRingTone.setAction("android.intent.action.crbt");
                            intentRingTone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intentRingTone);
                            isOK = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            isOK = false;
                        }
                    }
                } else if (info.mPackageName.contains("com.niting.app")) {
                    // Same activity class under two package names; the first that resolves is
                    // started, and if neither resolves isOK stays false.
                    ComponentName cn1 = new ComponentName("com.niting.app.lenovo", "com.niting.app.AppStart");
                    Intent intent1 = new Intent();
                    intent1.setComponent(cn1);
                    ComponentName cn2 = new ComponentName("com.niting.app.gionee", "com.niting.app.AppStart");
                    Intent intent2 = new Intent();
                    intent2.setComponent(cn2);
                    if (isPackageExist(intent1)) {
                        isOK = startActivitySafely(intent1);
                        LogUtil.d(TAG, "isok niting0= " + isOK);
                    } else if (isPackageExist(intent2)) {
                        isOK = startActivitySafely(intent2);
                        LogUtil.d(TAG, "isok niting1= " + isOK);
                    }
                }
            } else if (info.mPackageName.contains("com.obtatec.ringtone")) {
                try {
                    Intent intentRingTone = new Intent();
                    intentRingTone.setAction("android.intent.action.crbt");
                    intentRingTone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intentRingTone);
                    isOK = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isOK = false;
                }
            } else if (info.mPackageName.contains(VOICE_DRAGON_PACKAGE_NAME)) {
                isOK = launchVoiceDragon();
            } else {
                // Any other installed package is started through its launch intent; startAPP
                // returns false if that fails.
                isOK = startAPP(info.mPackageName);
                LogUtil.d(TAG, "isok = " + isOK);
            }
        }
        // An entry with a download URI gets a confirmation dialog and the method returns at once,
        // so the action below is never tried for it. The download begins only after OK, once
        // NetworkGuard runs the queued callback.
        if (!isOK) { 
            Intent intent = new Intent();
            if (info.mUri != null) { 
                new AmigoAlertDialog.Builder(mContext)
                .setTitle(R.string.bell_diy_cancel_title)
                .setNegativeButton(android.R.string.cancel, null)
                .setMessage(R.string.app_download)
                .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The runnable captures the index, so the download uses whatever entry is
                        // at that index in mGoodsInfo when it runs.
                        NetworkGuard.getInstance().enqueueNetworkAction(new OnDownLoadCallback(new Runnable(){
                            @Override
                            public void run () {
                                JumpAppUrl(index);
                            }
                        }));
                    }
                }).create().show();
                return;
            }
            // Without a URI the entry's action, if any, is started.
            if (info.mAction != null) {
                intent.setAction(info.mAction);
            }
            startActivitySafely(intent);
        }
    }

    /**
     * The file name is the entry's title, else its localized name, else "apk". Example: title
     * "Player" saves as Music/Download/sort/Player.apk under the public external storage root.
     */
    private void JumpAppUrl(int index) {
        LogUtil.i(TAG, "index = " + index + ", = " + mGoodsInfo.get(index).mTag + ",id =" + mGoodsInfo.get(index).mId);
        XmlHelper.GoodsInfo info = mGoodsInfo.get(index);
        if (info.mUri != null) {
            Uri uri = Uri.parse(info.mUri);
            String path = "/" + Environment.DIRECTORY_MUSIC + "/"
                    + Environment.DIRECTORY_DOWNLOADS + "/sort/";
            String apk = "apk";
            if (info.mTitle != null) {
                apk = info.mTitle;
            } else {
                if (isChineseEnviroment()) {
                    if (info.mChineseName != null) {
                        apk = info.mChineseName;
                    }
                } else {
                    if (info.mEnglishName != null) {
                        apk = info.mEnglishName;
                    }
                }
            }

            try {
                DownloadManager downloadManager = (DownloadManager) mContext
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request downloadrequest = new DownloadManager.Request(uri);
                // The notification stays visible during and after the download, the media scanner
                // may index the file, and the MIME type labels it as an Android package archive.
                downloadrequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                downloadrequest.allowScanningByMediaScanner();

                downloadrequest.setDestinationInExternalPublicDir(path, apk + ".apk");
                downloadrequest.setMimeType("application/vnd.android.package-archive");
                downloadManager.enqueue(downloadrequest);
            } catch (Exception e) {
                LogUtil.e(TAG, "JumpAppUrl  error=" + e.toString());
            }
        }
    }

    /**
     * Starts the fixed component in a new task with the main action and launcher category; returns
     * false if starting throws.
     */
    private boolean launchVoiceDragon() {
        boolean isLaunchSucceed = false;
    
        Intent shiyinIntent = new Intent();
        shiyinIntent.setAction(Intent.ACTION_MAIN);
        shiyinIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shiyinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cn1 = new ComponentName(VOICE_DRAGON_PACKAGE_NAME, VOICE_DRAGON_COMPONENT_NAME);
        shiyinIntent.setComponent(cn1);

        try {
            mContext.startActivity(shiyinIntent);
            isLaunchSucceed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isLaunchSucceed;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; getItem and getView index the list without a null check.
        return mGoodsInfo != null ? mGoodsInfo.size() : 0;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an activity. Only
     * ActivityNotFoundException makes the result false; a SecurityException shows the same toast
     * while the result stays true.
     */
    private boolean startActivitySafely(Intent intent) {
        boolean isOk = true;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            // For explicit intents, a statistics builder is filled with the target package name.
            ComponentName component = intent.getComponent();
            if (component != null) {
                String packageName = component.getPackageName().toString();
                StatisticsTypeData.Builder builder = new StatisticsTypeData.Builder(
                        "AppName",
                        "gionee");
                builder.setAppName(packageName);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
            isOk = false;
        } catch (SecurityException e) {
            Toast.makeText(mContext, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
        }
        return isOk;
    }

    private boolean startAPP(String appPackageName) {
        boolean isOk  = true; 
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // Throwable is caught, so any failure in looking up or starting the launch intent
            // shows a toast and returns false.
            Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
            mContext.startActivity(intent);
            StatisticsTypeData.Builder builder = new StatisticsTypeData.Builder(
                    "AppName",
                    "gionee");
            builder.setAppName(appPackageName);
        } catch (Throwable e) {
            Toast.makeText(mContext, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
            isOk = false; 
        }
        return isOk;
    }


    @Override
    public Object getItem(int arg0) {
        return mGoodsInfo.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    private static class ViewHolder {
        TextView mAppTitle;
        ImageView mAppIcon;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();

            view = mInflater.inflate(R.layout.third_app_list_item, null);
            holder.mAppTitle = (TextView) view.findViewById(R.id.app_title);
            holder.mAppIcon = (ImageView) view.findViewById(R.id.app_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The text colour is reapplied on each bind so it follows the current skin.
        XmlHelper.GoodsInfo info = mGoodsInfo.get(position);
        holder.mAppTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        // The title wins. Otherwise CN or TW locales use the Chinese name and others the English
        // name. If the chosen name is null the text is not touched, so a recycled row keeps its
        // previous title.
        if (info.mTitle != null) {
            holder.mAppTitle.setText(info.mTitle);
        } else {
            if (isChineseEnviroment()) {
                if (info.mChineseName != null) {
                    holder.mAppTitle.setText(info.mChineseName);
                }
            } else {
                if (info.mEnglishName != null) {
                    holder.mAppTitle.setText(info.mEnglishName);
                }
            }
        }
        
        // Without an icon URL the image is not touched, so a recycled row keeps its previous icon.
        if (info.mIconUrl != null) {
            Log.d("Corwin", "info.mIconUrl == " + info.mIconUrl);
            setIcon(holder.mAppIcon, info.mIconUrl);   
        }

        // The touch listener reads this tag back to find the entry; it is refreshed on each bind
        // because rows are recycled.
        holder.mAppIcon.setTag(position);
        holder.mAppIcon.setOnTouchListener(mOnTouchListener);
        return view;
    }

    /**
     * Only the locale's country is compared, not its language.
     */
    private boolean isChineseEnviroment() {
        if (mContext.getResources().getConfiguration().locale.getCountry()
                .equals("CN")
                || mContext.getResources().getConfiguration().locale
                        .getCountry().equals("TW")) {
            return true;
        }
        return false;
    }

    /**
     * One listener is shared by all icons. It returns true for every event, so each gesture on an
     * icon is consumed here.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(!updateAppVisible()){
                int position = (Integer) v.getTag();
                if (v instanceof ImageView) {
                    ImageView image = (ImageView) v;
                    int action = event.getAction();
                    XmlHelper.GoodsInfo info = mGoodsInfo.get(position);
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // A positive resource id takes priority over a path; a null or empty
                            // path is skipped and the image is left unchanged.
                            if(info.mPressedIcon > 0) {
                               setIcon(image, info.mPressedIcon);
                            } else if(info.mPressedIconPath != null && !"".equals(info.mPressedIconPath)) {
                               setIcon(image, info.mPressedIconPath);                                
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if(info.mIcon > 0) {
                                setIcon(image, info.mIcon);
                            } else if(info.mIconPath != null && !"".equals(info.mIconPath)) {
                                setIcon(image, info.mIconPath);
                            }
                            // Cancel restores the icon without launching, so a gesture the list
                            // takes over does not open the app.
                            if (action == MotionEvent.ACTION_UP) {
                                JumpIntent(position);
                            }
                            break;
    
                        default:
                            break;
                    }
                }
            }
            return true;
        }
    };

    /**
     * True only when an update view was supplied and is currently visible.
     */
    private boolean updateAppVisible() {
        if(mUpdateAppView!= null && mUpdateAppView.getVisibility() == View.VISIBLE){
            LogUtil.d(TAG, "updateAppVisible true");
            return true;
        }
        LogUtil.d(TAG, "updateAppVisible false");
        return false;
    }

    /**
     * Decodes the raw resource into a bitmap and closes the stream in finally, ignoring any close
     * error. A lookup or decode exception is logged and leaves the image unchanged.
     */
    private void setIcon(ImageView iamge, int res) {
        InputStream inputStream = null;
        try {
            inputStream = mContext.getResources().openRawResource(res);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            iamge.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "new stream error");
        }finally{
          try {
              if(inputStream != null){
                  inputStream.close();
              }
          } catch (Exception e2) {
            
          }
        }
    }
    
    /**
     * Loads the URI asynchronously through the image loader with the same banner options the
     * gallery uses.
     */
    private void setIcon(ImageView iamge, String uri) {
        DisplayImageOptions options = ImageLoaderOptions.getInstance().getBannerOptions();
        ImageLoader.getInstance().displayImage(uri, iamge, options);
    }
}
