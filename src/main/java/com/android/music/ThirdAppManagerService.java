package com.android.music;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.android.music.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThirdAppManagerService extends Service{
    public static final String PARAMETER_DATA="data";
    public static final String PARAMETER_TARNAME="tarname";
    public static final long INVALIDE_ID = -1;
    private DownloadManager mDownloadManager;
    private SharedPreferences mShare;
    private BroadcastReceiver mDownLoadReceiver = null;
    List<Long> mTaskId = new ArrayList<Long>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
    	LogUtil.d("ThirdAppManagerService" , "onDestroy()");
    	if(mDownLoadReceiver!=null){
            unregisterReceiver(mDownLoadReceiver);
    		mDownLoadReceiver = null;
    		mDownloadManager = null;
    		mShare = null;
    	}
    	super.onDestroy();
    }
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){        
			String mData = intent.getStringExtra(PARAMETER_DATA);
			String mName = intent.getStringExtra(PARAMETER_TARNAME);
			LogUtil.d("ThirdAppManagerService","data =="+mData);
			LogUtil.d("ThirdAppManagerService","name =="+mName);																					       
			if (mData != null && mName != null) {
				prepareDownload(Uri.parse(mData), mName);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	private void queryDownloadStatus(Intent intent) {                       
		long taskId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(taskId);
		Cursor cursor = mDownloadManager.query(query);
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			long totalsize = cursor.getLong(cursor
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			String filepath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
			cursor.close();
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL: {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					File mapk = new File(filepath.toString());
					if(mapk.exists()){
						LogUtil.d("ThirdAppManagerService", "apkfile.getTotalSpace()="+mapk.length()
								+" totalsize="+totalsize);
						if(mapk.length() != totalsize){
							mDownloadManager.remove(taskId);
						}
						installPackage(filepath);
					}
				}
				mTaskId.remove((Long)taskId);
        		if(mTaskId.size() == 0){
        			ThirdAppManagerService.this.stopSelf();
        		}
				break;
			}
			case DownloadManager.STATUS_FAILED: {
				mTaskId.remove((Long)taskId);
        		if(mTaskId.size() == 0){
        			ThirdAppManagerService.this.stopSelf();
        		}
				break;
			}
			}
		} else {
			cursor.close();
		}
	}

    private void installPackage(String filePath) {  
    	MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type= mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.parse("file://"+filePath), type);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
	private void registerReceiver() {
		if(mDownLoadReceiver == null){
    		mDownLoadReceiver = new DownLoadReceiver();
    		IntentFilter filter = new IntentFilter();
    		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    		registerReceiver(mDownLoadReceiver, filter);
		}
	}
	private void prepareDownload(Uri mUri,String mTarName) {
		try {
			File baseDir = Environment.getExternalStoragePublicDirectory("/Android/data/com.android.music/application/");
			File target = new File(baseDir, mTarName + ".apk");
			if (!target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
				LogUtil.d("ThirdAppManagerService", "invalid name ==" + mTarName);
				return;
			}
			if (mShare == null) {
				mShare = this.getSharedPreferences("musicPre", Context.MODE_PRIVATE);
			}			
			mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(mUri);  
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			String packageName = mUri.toString();
			request.setAllowedOverRoaming(true);
			request.setMimeType("application/vnd.android.package-archive");
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			request.setDescription(Environment.DIRECTORY_DOWNLOADS);
			request.setDestinationInExternalPublicDir("/Android/data/com.android.music/application/", mTarName + ".apk");		
			request.setTitle(packageName);		
			long id = mDownloadManager.enqueue(request); 
			mTaskId.add(id);
			LogUtil.d("IntentBaseAdapter", "id= "+ id);									
			mShare.edit().putLong(mTarName,id).commit();
			registerReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
    private class DownLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryDownloadStatus(intent);
        }
    }
}
