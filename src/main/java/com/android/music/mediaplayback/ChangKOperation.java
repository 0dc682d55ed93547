/*
 * Drives a karaoke button shown beside a song. If the karaoke app is installed, it opens the app,
 * either through a deep link fetched from a server or through its launcher page. Otherwise it
 * downloads the app's APK through DownloadManager and shows the download progress. The constructor
 * calls init, which either hides the three views or registers a downloads content observer and a
 * download-complete receiver, then restores a saved map of download ids to URLs. Each provider
 * change runs updateDownloadState and then updateDownloadView, and clicks branch on the status
 * those set. clear saves the map and unregisters both listeners.
 */
package com.android.music.mediaplayback;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.download.OnDownLoadCallback;
import com.android.music.mediaplayback.download.OnChangkDeepLinkCallback;
import com.android.music.mediaplayback.view.RoundProgressView;
import com.android.music.utils.ApkInstallUtils;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.MD5Util;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.providers.downloads.ControlDownloadUtils;

import java.util.Iterator;
import java.util.Map;

public class ChangKOperation {
    /**
     * Handled in mHandler by starting the APK download through downChangkApk.
     */
    private static final int MSG_LOAD_CHANGK_APK = 1 ;

    /**
     * Relative directory passed to setDestinationInExternalPublicDir, so the APK is written under
     * this path on external storage.
     */
    private static final String DIRECTORY_DOWNLOADS = "amigo/AmigoMusic/Download" ;

    /**
     * Sent when the deep-link request finishes; msg.obj carries the link string, or null on
     * failure.
     */
    private static final int MSG_LOAD_CHANGKURL_COMPLETED = 0; 

    private Context mContext ;

    /**
     * Maps DownloadManager ids to the URL that was enqueued for each. It is loaded from and saved
     * to MusicPreference, so ids outlive this object. Only assigned in initDownloadChangk.
     */
    private Map<Long, String> mDownloadStatu ;

	private String mChangkPackageName ;

	private String mChangkDownloadUrl ;    
    
    private DownloadStatusObserver mDownloadObserver ;

    private DownloadManager mDownloadManager ;

    private DownloadReceiver mDownloadReceiver ;
    
    private ImageView mChangK ;

    private RoundProgressView mProgressBar ;
    
    private TextView mDownStr ;

    /**
     * Holds a DownloadManager STATUS_* value, or 0 when no row matches. It starts at 0, so the
     * view and click code take their default branches until a status is read.
     */
    private int mDownLoadStatus ;

    /**
     * Total and downloaded byte counts, written by getBytesAndStatus and turned into a percentage
     * by updateDownloadView.
     */
    private long mDownTotalSize = 0 ;

    private long mCurrentsize = 0 ;

    /**
     * Deep link from the server; once set, clicks reuse it instead of requesting a new one.
     */
    private String mChangkSongUrl ;
    
    private String mSongName ;
    
    private String mArtistName ;
    
    private static final String LOG_TAG = "ChangKOperation" ;

    public ChangKOperation(Context context,ImageView changK,RoundProgressView progressBar,TextView downStr,String songName,String artistName){
        mContext = context ;
        mChangK = changK ;
        mProgressBar = progressBar ;
        mDownStr = downStr ;
        mSongName = songName ;
        mArtistName = artistName ;
        init() ;
    }

    private void init() {
    	// The click listener is attached in both branches, while the download listeners and the
    	// map are set up only when the preference enables the feature.
    	if(MusicPreference.getIsChangkShow(mContext)){
    		initDownloadChangk() ;
    	}else{
    		mChangK.setVisibility(View.GONE);
    		mProgressBar.setVisibility(View.GONE);
    		mDownStr.setVisibility(View.GONE);
    	}
    	mChangK.setOnClickListener(changK_OnClickListener);
    	mDownStr.setOnClickListener(changK_OnClickListener);
    }

    private void initDownloadChangk(){
        mDownloadManager = ((DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE)) ;
        mDownloadObserver  = new DownloadStatusObserver() ;
        // With notifyForDescendants set to true, a change to any download row under this URI
        // triggers DownloadStatusObserver.onChange.
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mDownloadObserver);
        IntentFilter  intentFilter = new IntentFilter() ;
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mDownloadReceiver = new DownloadReceiver();
        mContext.registerReceiver(mDownloadReceiver, intentFilter);

        mChangkPackageName = MusicPreference.getChangkPn(mContext) ;
        mChangkDownloadUrl = MusicPreference.getChangkDownUrl(mContext) ;
        mDownloadStatu = MusicPreference.getChangkDownloadedReference(mContext);
        Log.d(LOG_TAG, "initDownloadChangk mDownloadStatu="+mDownloadStatu) ;
        // Must run before updateDownloadView, which switches on the status this call stores.
        updateDownloadState() ;
        updateDownloadView() ;
    }

    /**
     * Saves the map before unregistering. The receiver is unregistered only inside the observer
     * check, since both are created together. A second call finds the observer null and only
     * clears handler messages. Any exception is logged, not thrown.
     */
    public void clear(){
        Log.d(LOG_TAG, "onDestroy mDownloadStatu="+mDownloadStatu) ;
        try{
        	if(mDownloadObserver != null){
        		MusicPreference.setChangkDownloadedReference(mContext,mDownloadStatu);
        		mContext.getContentResolver().unregisterContentObserver(mDownloadObserver);
        		mDownloadObserver = null ;
        		Log.d(LOG_TAG, "ondetach mDownloadStatu="+mDownloadStatu) ;
        		if(mDownloadReceiver != null){
        			mContext.unregisterReceiver(mDownloadReceiver) ;
        			mDownloadReceiver = null ;
        		}
        	}
            if(mHandler != null){
                mHandler.removeCallbacksAndMessages(null);
            }
        }catch(Exception e){
            Log.d(LOG_TAG, "clear Exception="+e) ;
            e.printStackTrace();
        }

       
    }

    /**
     * Default constructor binds to the looper of the thread creating this object, so handleMessage
     * runs there and can touch the views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case MSG_LOAD_CHANGKURL_COMPLETED:
                mChangkSongUrl = (String)msg.obj ;
                // A null or empty result falls back to opening the app's launcher page.
                if(!TextUtils.isEmpty(mChangkSongUrl)){
                    Uri uri = Uri.parse(mChangkSongUrl) ;
                    startChangkDeepLink(uri) ;
                }else{
                    startChangkHomePage() ;
                }
                break ;
            case MSG_LOAD_CHANGK_APK:
                downChangkApk() ;
                break ;
            }
        }
    } ;
    
    /**
     * changK img on Click Listenner
     * */
    private View.OnClickListener changK_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(LOG_TAG, "click mDownLoadStatus="+mDownLoadStatus) ;
            switch(mDownLoadStatus){
            case DownloadManager.STATUS_PAUSED:
                // Resumes every saved id whose URL equals the current download URL.
                for (Long aLong : mDownloadStatu.keySet()) {
                    String downloadUrl = mDownloadStatu.get(aLong);
                    if(mChangkDownloadUrl .equals(downloadUrl)){
                        ControlDownloadUtils.continueDownload(GnMusicApp.getInstance().getApplicationContext(), aLong);
                    }
                }
                break ;
            case DownloadManager.STATUS_RUNNING:

                break ;
            case DownloadManager.STATUS_SUCCESSFUL:
                // Installed app: open it. Not installed: install the finished file, found through
                // the id saved for the current URL.
                if(!TextUtils.isEmpty(mChangkPackageName)&&DeviceUtil.isInstallApk(mChangkPackageName)){
                    if(TextUtils.isEmpty(mChangkSongUrl)){
                        getChangkDeeplink() ;
                    }else{
                        Uri uri = Uri.parse(mChangkSongUrl) ;
                        startChangkDeepLink(uri) ;
                    }

                }else{
                    ApkInstallUtils.installApk(GnMusicApp.getInstance().getApplicationContext(), ApkInstallUtils.getDownloadFilePath(mDownloadManager,getDownloadIdByDownloadUrl(mChangkDownloadUrl))) ;
                }
                break ;
            default:  
                // Pending, failed or 0 means no usable download, so entries for this URL are
                // dropped before deciding what to do.
                Iterator<Map.Entry<Long, String>> it = mDownloadStatu.entrySet().iterator();  
                while(it.hasNext()){  
                     Map.Entry<Long, String> entry=it.next();    
                     String downloadUrl = entry.getValue() ;
                     if(mChangkDownloadUrl.equals(downloadUrl)){
                         it.remove() ;
                         mDownloadStatu.remove(entry) ;
                         Log.d(LOG_TAG, "click remove aLong="+String.valueOf(entry.getKey())) ;
                     }
                }  
                Log.d(LOG_TAG, "click mChangkPackageName="+mChangkPackageName) ;
                if(!TextUtils.isEmpty(mChangkPackageName)&&DeviceUtil.isInstallApk(mChangkPackageName)){
                    if(TextUtils.isEmpty(mChangkSongUrl)){
                        getChangkDeeplink() ;
                    }else{
                        Uri uri = Uri.parse(mChangkSongUrl) ;
                        startChangkDeepLink(uri) ;
                    }
                }else{
                    // Not installed: start a fresh download, which enqueues a new id and stores
                    // it.
                    downChangkApk() ;
                }
                break ;
            }
        }
    };


    /**
     * 通过mChangkDownloadUrl获取本地键值对中mChangkDownloadUrl 的downloadid
     * */
    private long getDownloadIdByDownloadUrl(String downloadUrl){
        long aLong = 0 ;
        for (Long id : mDownloadStatu.keySet()) {
           String downUrl = mDownloadStatu.get(id) ;
           if(downloadUrl.equals(downUrl)){
               aLong = id ;
           }
        }
        return aLong ;
    }

    private void downloadFile(String appUrl) {
        if (appUrl != null) {
            try {
            	Log.d(LOG_TAG, "downloadFile appUrl : " + appUrl);
            	// The name comes from the last path segment without its extension. For
            	// ".../apps/karaoke.apk", the last segment is "karaoke.apk", the dot index is 7
            	// and the name is "karaoke". A segment with no dot gives index -1, so substring
            	// throws and the catch skips the enqueue.
            	String[] spStr = appUrl.split("/");
            	int num = spStr[spStr.length-1].lastIndexOf(".");
            	String appName = spStr[spStr.length-1].substring(0, num);
                DownloadManager.Request downloadrequest = new DownloadManager.Request(Uri.parse(appUrl));
                downloadrequest.setVisibleInDownloadsUi(true);
                downloadrequest.setMimeType("application/vnd.android.package-archive") ;
                downloadrequest.setDestinationInExternalPublicDir(DIRECTORY_DOWNLOADS, appName+".apk");

                downloadrequest.setTitle(appName) ;
                long downloadId = mDownloadManager.enqueue(downloadrequest);
                Log.d(LOG_TAG, "updateDownloadState downloadId : " + downloadId);
                // Switches the button to progress mode at once, before any provider change
                // arrives.
                mDownStr.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
                mChangK.setVisibility(View.GONE);
                // Older ids for the same URL are removed first, so the put below leaves one id per
                // URL.
                if (mDownloadStatu.containsValue(appUrl)) {  
                    Iterator<Map.Entry<Long, String>> it = mDownloadStatu.entrySet().iterator();  
                    while(it.hasNext()){  
                         Map.Entry<Long, String> entry=it.next();    
                         String downloadUrl = entry.getValue() ;
                         if(appUrl.equals(downloadUrl)){
                             it.remove() ;
                             mDownloadStatu.remove(entry) ;
                             Log.d(LOG_TAG, "remove aLong="+String.valueOf(entry.getKey())) ;
                         }
                    }  
                }
                mDownloadStatu.put(downloadId, appUrl);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the first entry for the current download URL, reads its row, and stores the status. If
     * no entry matches, mDownLoadStatus keeps its previous value.
     */
    private void updateDownloadState(){
        Log.d(LOG_TAG, "updateDownloadState mDownloadStatu="+mDownloadStatu) ;
        if(mDownloadStatu != null && mDownloadStatu.size()>0){
            Iterator<Map.Entry<Long, String>> it = mDownloadStatu.entrySet().iterator();  
            while(it.hasNext()){  
                 Map.Entry<Long, String> entry=it.next();    
                 Long aLong = entry.getKey() ;
                 String downloadUrl = mDownloadStatu.get(aLong) ;
                 Log.d(LOG_TAG, "updateDownloadState aLong="+aLong) ;
                 Log.d(LOG_TAG, "updateDownloadState downloadUrl="+downloadUrl) ;
                 if(downloadUrl != null && !"".equals(downloadUrl) && mChangkDownloadUrl != null){
                     if(downloadUrl.equals(mChangkDownloadUrl)){
                         int status = getBytesAndStatus(entry) ;
                         setmDownLoadStatus(status) ;
                         Log.d(LOG_TAG, "updateDownloadState status=" + status) ;
                         // Status 0 means the query found no row, for example after the download
                         // was removed, so the stale id is dropped.
                         if(status == 0){
                             Log.e(LOG_TAG, "updateDownloadState remove aLong=" + aLong) ;
                             it.remove() ;
                             mDownloadStatu.remove(entry) ;
                             Log.d(LOG_TAG, "updateDownloadState size : " + mDownloadStatu.size()) ;
                         }
                         // Stops after the first match, which also ends iteration right after any
                         // removal.
                         break ;
                     }
                 }
            }  
        }
    }

    /**
     * Sets the views from mDownLoadStatus. Running and paused show the progress bar with a
     * percentage, while successful and default show the button. The successful case also resets
     * the status when no entry for the URL remains.
     */
    private void updateDownloadView(){
        Log.d(LOG_TAG, "updateDownloadView status=" + getmDownLoadStatus()) ;
        switch(getmDownLoadStatus()){
        case DownloadManager.STATUS_PENDING:
            break ;
        case DownloadManager.STATUS_RUNNING:
            int percent = 0 ;
            if (mDownTotalSize != 0) {
                // The long multiply comes before the divide to keep precision. For example,
                // 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25. An unknown
                // total of 0 leaves the percentage at 0.
                percent = (int) (mCurrentsize * 100 / mDownTotalSize);
                Log.i(LOG_TAG, "percent=" + percent) ;
            }
            mProgressBar.setProgress(percent) ;
            mDownStr.setText(R.string.downloading) ;
            mChangK.setVisibility(View.GONE);
            mDownStr.setVisibility(View.VISIBLE) ;
            mProgressBar.setVisibility(View.VISIBLE) ;
            break ;
        case DownloadManager.STATUS_PAUSED:
            int percent1 = 0 ;
            if (mDownTotalSize != 0) {
                percent1 = (int) (mCurrentsize * 100 / mDownTotalSize);
                Log.i(LOG_TAG, "percent1=" + percent1) ;
            }
            mProgressBar.setProgress(percent1) ;
            mDownStr.setText(R.string.traffic_alert_download_ok) ;
            mChangK.setVisibility(View.GONE);
            mDownStr.setVisibility(View.VISIBLE) ;
            mProgressBar.setVisibility(View.VISIBLE) ;
            break ;
        case DownloadManager.STATUS_SUCCESSFUL :
            mChangK.setVisibility(View.VISIBLE);
            mDownStr.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            // The app is installed, so its download entries are no longer needed. The status stays
            // SUCCESSFUL, so the next click opens the app.
            if(mChangkPackageName != null && DeviceUtil.isInstallApk(mChangkPackageName)){
                Iterator<Map.Entry<Long, String>> it = mDownloadStatu.entrySet().iterator();  
                while(it.hasNext()){  
                     Map.Entry<Long, String> entry=it.next();    
                     String downUrl = entry.getValue() ;
                     if(mChangkDownloadUrl.equals(downUrl)){
                         it.remove() ;
                         mDownloadStatu.remove(entry) ;
                         Log.d(LOG_TAG, "click remove aLong="+String.valueOf(entry.getKey())) ;
                     }
                }  
            }else{
                // The app is not installed, so SUCCESSFUL is kept only if an entry for the URL
                // still exists. Then a click installs the file; otherwise the status stays 0 and a
                // click downloads again.
                setmDownLoadStatus(0) ;
                Iterator<Map.Entry<Long, String>> it = mDownloadStatu.entrySet().iterator();  
                while(it.hasNext()){  
                     Map.Entry<Long, String> entry=it.next();    
                     String downUrl = entry.getValue() ;
                     if(mChangkDownloadUrl.equals(downUrl)){
                         setmDownLoadStatus(DownloadManager.STATUS_SUCCESSFUL) ;
                         break ;
                     }
                }  
            }
            break ;
        default :
            mChangK.setVisibility(View.VISIBLE);
            mDownStr.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            break ;
        }
    }

    private void setmDownLoadStatus(int status){
        mDownLoadStatus = status ;
    }

    private int getmDownLoadStatus(){
        return mDownLoadStatus ;
    }

    /** 
     * 查看数据库，获取当前下载状态及下载进度
     * */
    private int getBytesAndStatus(Map.Entry<Long, String> entry) {  
        int[] bytesAndStatus = new int[] { 
        	0, 0, 0 
        }; 
        DownloadManager.Query query = new DownloadManager.Query()  
                .setFilterById(entry.getKey()) ;
        Cursor c = null;  
        try {  
            c = mDownloadManager.query(query);  
            if (c != null && c.moveToFirst()) {  
                // 下载状态  
                bytesAndStatus[0] = c.getInt(c  
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));  
                // 总需下载的字节数  
                mDownTotalSize = c.getLong(c  
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
 
                mCurrentsize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) ;
                Log.d(LOG_TAG, "getBytesAndStatus, bytesAndStatus[2]:" + bytesAndStatus[0]);
                Log.d(LOG_TAG, "getBytesAndStatus, total="+mDownTotalSize+",current="+mCurrentsize) ;
            }  
        } finally {  
            if (c != null) {  
                c.close();  
            }  
        }  
        return bytesAndStatus[0];  
    }  

    /**
     * Returns false when the id has no row, as well as when the status is not SUCCESSFUL.
     */
    private boolean isDownloadSuccessful(long downloadId) {
        Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            return c != null && c.moveToFirst()
                    && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 下载完成广播接收器
     * */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.d(LOG_TAG, "updateDownloadState finish onReceive downloadId=" + downloadId);
                if (mDownloadStatu.containsKey(downloadId) && isDownloadSuccessful(downloadId)){
                    mProgressBar.setProgress(100) ;
                    mDownStr.setText(R.string.downloading) ;
                    ApkInstallUtils.installApk(GnMusicApp.getInstance().getApplicationContext(), ApkInstallUtils.getDownloadFilePath(mDownloadManager,downloadId));

                }
            }
        }
    }

    /**
     * showing downloading progress
     * */
    class DownloadStatusObserver extends ContentObserver {
        public DownloadStatusObserver(){
            super(new Handler());
        }
        @Override  
        public void onChange(boolean selfChange) { 
            try{
            	updateDownloadState() ;
            	updateDownloadView() ;
            }catch(Exception e){
                Log.e(LOG_TAG, "DownloadStatusObserver : " + e) ;
                e.printStackTrace(); 
            }
        }
    }

    /**
     * 判断当前已安装changk版本是否需要升级   true ： 需要升级       false:不需要升级
     * */
    private boolean isChangkVersionLow(){
        boolean result = false ;
        //判断版本号
        if(!TextUtils.isEmpty(mChangkSongUrl)){
            String verStr = "version_code=" ;
            int end = 0 ;
            int length = mChangkSongUrl.length() ;
            if(mChangkSongUrl.contains(verStr)){
                int start =mChangkSongUrl.indexOf(verStr);
                int verStrLength = verStr.length() ;
                end = start + verStrLength ;
                while(end<length){
                    Log.d(LOG_TAG, "end="+end) ;
                    if(mChangkSongUrl.charAt(end)=='&'){
                        break ;
                    }
                    end++ ;
                }
                String veronline = mChangkSongUrl.substring(start+verStrLength, end) ;
                Log.d(LOG_TAG, "veronline="+veronline) ;
                String verLocal = DeviceUtil.getVersionName(mChangkPackageName).replace(".", "") ;
                Log.d(LOG_TAG, "verLocal="+verLocal) ;
                int versionCompore = ApkInstallUtils.versionCompare(verLocal, veronline) ;
                if(versionCompore<0){
                    result = true ;
                    Log.d(LOG_TAG, "version code lower") ;
                }
            }  
            
        }
        return result ;
    }

    /**
     * 再次下载
     * */
    private void downloadAgain(){
        // Any message still queued is removed before sending, so only one download request is
        // pending.
        Message downloadMsg = mHandler.obtainMessage(MSG_LOAD_CHANGK_APK) ;
        mHandler.removeMessages(MSG_LOAD_CHANGK_APK) ;
        mHandler.sendMessage(downloadMsg) ;
    }

    /**
     * 唱K deeplink url地址请求
     * */
    private void getChangkDeeplink(){
        String url = null ;
        String partner = "YOUR_PARTNER_ID" ;
        String key = "YOUR_SIGN_KEY" ;
        StringBuilder signStrBuilder = new StringBuilder() ;
        signStrBuilder.append("artist=").append(mArtistName) ;
        signStrBuilder.append("&").append("partner=").append(partner) ;
        signStrBuilder.append("&").append("songname=").append(mSongName).append(key) ;
        String sign = MD5Util.getMD5String(signStrBuilder.toString()) ;
        StringBuilder stringBuilder = new StringBuilder() ;
        stringBuilder.append("songname=").append(mSongName) ;
        stringBuilder.append("&").append("artist=").append(mArtistName) ;
        stringBuilder.append("&").append("partner=").append(partner) ;
        stringBuilder.append("&").append("sign=").append(sign) ;
        stringBuilder.append("&").append("sign_type=").append("MD5") ;
        url = stringBuilder.toString() ;
        final String url1 = url ;
        // Used by NetworkGuard in place of the request when the network is unavailable.
        Runnable networkUnAvailableRunnable = new Runnable() {
            @Override
            public void run() {
                startChangkHomePage() ;
            }
        } ;
        NetworkGuard.getInstance().enqueueNetworkAction(new OnChangkDeepLinkCallback(new Runnable() {
            @Override
            public void run() {
                final Message msg = mHandler.obtainMessage(MSG_LOAD_CHANGKURL_COMPLETED);
                // The lookup runs on the thread pool. mHandler's MSG_LOAD_CHANGKURL_COMPLETED case
                // then reads the result string from msg.obj.
                ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task(msg){
                    @Override
                    public Object executeTask() {
                        String mVideLinkStr = null ;
                        try {
                            mVideLinkStr = OnlineUtil.getChangkUrl(url1) ;
                        } catch (Throwable e) {
                            Log.d(LOG_TAG, "getChangkDeeplink err : " + e) ;
                        }
                        return mVideLinkStr ;
                    }
                });
            }
        }, networkUnAvailableRunnable));
    }

    /**
     * 启动已安装唱K的主页面
     * */
    private void startChangkHomePage(){
        try{
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // then nothing is started.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mChangkPackageName);
            if(intent != null){
                // FLAG_ACTIVITY_NEW_TASK lets the start work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "err : " + e);
            e.printStackTrace() ;
        }
    }

    /**
     * 启动deeplink
     * */
    private void startChangkDeepLink(Uri uri){
       try{
           Intent intent = new Intent();
           intent.setAction(Intent.ACTION_VIEW);
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           intent.setData(uri);
           mContext.startActivity(intent);
       } catch (Throwable e) {
           Log.d(LOG_TAG, "err : " + e);
           e.printStackTrace() ;
       }
    }
    /**
     * download changk apk
     * */
    private void downChangkApk(){
        // The download runs only through NetworkGuard with OnDownLoadCallback, which controls when
        // the runnable runs, and reads mChangkDownloadUrl at that time.
        NetworkGuard.getInstance().enqueueNetworkAction(new OnDownLoadCallback(new Runnable() {
        @Override
        public void run() {
                downloadFile(mChangkDownloadUrl);
            }
        }));
    }
}
