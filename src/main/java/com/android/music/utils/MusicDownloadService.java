/*
 * Runs song downloads as an Android service and keeps their state in the shared DownloadUtil list
 * of DownloadingFileInfo entries. download(intent) validates the request and rejects duplicates,
 * then either starts a DownloadThread (at most three at once) or leaves the entry queued. Each
 * thread resolves a file link, streams the file with HTTP range resume into a temporary folder,
 * fetches lyrics and an artist picture, moves the file into the music folder and posts a result
 * code to mHandler. On the main thread the handler removes the thread from threadMap, updates or
 * deletes the entry, refreshes the adapter and calls autoDownloadNextFile to start the next queued
 * entry. In this code miDownload 0 means started, 1 queued and 2 stopped or failed. The list is
 * saved by a debounced message while threads exist, and again in onDestroy.
 */
package com.android.music.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.unicom.SharedPreferenceUtils;
import com.android.music.utils.DownloadUtil.DownloadingFileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicDownloadService extends Service{

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Every bind gets the same DownloadBinder, and clients reach cancel and setListAdapter
		// through its getService().
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saving here keeps queued and partial entries in the persisted list after the service
		// instance ends.
		util.saveDownloadingList();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Android runs onCreate before onBind or onStartCommand, so threadMap and util exist
		// before any download or handler path uses them.
		threadMap = new HashMap<String,DownloadThread>(); 
		util = DownloadUtil.getInstance();
	}
	private static String TAG = "MusicDownloadService";
	private static final String BUNDLE_KEY_NAME = "name";
	private static final String BUNDLE_KEY_TYPE = "type";
	private static final String BUNDLE_KEY_SONGID = "songid";
	/**
	 * Milliseconds, used for both the connect and the read timeout of each HTTP connection.
	 */
	private final int DOWNLOAD_TIMEOUT = 10000;
	private DownloadBinder mBinder = new DownloadBinder();
	private NetworkInfoListener networkInfo = new NetworkInfoListener()
	{
		@Override
		public void networkInfo(int taskId, int reason)
		{
			onNetworkInfo(taskId, reason);
		}
	};
	DownloadUtil util;
	/**
	 * Maps the "songid;;type" key from getThreadKey to its running thread. The handler removes
	 * entries on results 1 to 5, and its size is one of the three-download caps.
	 */
	Map<String,DownloadThread> threadMap;	
	public class DownloadBinder extends Binder
	{
		public MusicDownloadService getService()
		{
			return MusicDownloadService.this;
		}
	}
	/**
	 * Each start command carries one download request. START_STICKY lets the system restart the
	 * service with a null intent, which download only logs.
	 */
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		mServiceStartID = startId;
		download(intent);
		return Service.START_STICKY;
	}
	int mServiceStartID = -1;
	/**
	 * Only sets the thread's flag. The worker notices it at its next check and posts result 2, and
	 * the handler then clears the map entry. Nothing happens when no thread runs under that key.
	 */
	public void cancel(long songid, String type)
	{
		String key = getThreadKey(songid, type);
		DownloadThread thread = threadMap.get(key);
		if(thread != null)
		{
			thread.cancel();
		}
	}
	/**
	 * Checks run in order: device connectivity, the app's network setting, then a null intent.
	 * Each failing case only shows a toast or logs.
	 */
	public void download(Intent intent)
	{	
		DownloadThread thread = null;		
		if(!NetworkUtil.isNetworkConnected(MusicDownloadService.this))
		{
			Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			Log.i(TAG, "download: disable network");
		}
		else if(!AppConfig.getInstance().isEnableNetwork())
		{
			Toast.makeText(this, MusicPreference.getConnectNetWithWlanStatus(this), Toast.LENGTH_SHORT).show();
			Log.i(TAG, "download: disable network");
		}
		else if(intent == null)
		{
			Log.i(TAG, "download: intent == null");
		}
		else 
		{
			String songname = intent.getStringExtra("name");
			String artist = intent.getStringExtra("artist");
			// -1 is the default for a missing extra and is rejected below.
			long songId = intent.getLongExtra("songid", -1);
			String sourceType = intent.getStringExtra("sourceType");
			// checkFileExist shows its own toast. A file already in the music folder blocks the
			// request even before the other extras are checked.
			if(checkFileExist(songId,songname))
			{
				Log.i(TAG, "download: checkFileExist true");
			}
			else if(songId != -1 && songname != null && artist != null && sourceType != null)
			{
				DownloadingFileInfo info = util.getContainSongId(songId, sourceType);
				// An existing entry not in state 2 counts as running or queued, so the request is
				// refused. A state-2 entry is reused and set back to 1.
				if(info != null && info.miDownload != 2)
				{
					Toast.makeText(this, getResources().getString(R.string.song_downloading), Toast.LENGTH_SHORT).show();
					Log.i(TAG, "download: song downloading");
				}
				else 
				{
					if(info == null)
					{
						info = new DownloadingFileInfo(artist,songname,songId,sourceType,1,0);
					}
					else 
					{
						info.miDownload = 1;
					}
					// getSDCardState is evaluated first, so its toast appears whenever the card
					// fails. Example: with three threads in threadMap, thread stays null and the
					// entry is only queued with state 1.
					if(getSDCardState() && util.getDownloadingSize() < 3 && threadMap.size() < 3)
					{
						thread = new DownloadThread(this, mHandler, 
								songId, sourceType, songname, artist);
					}
					// The target folders are created whether the song starts now or waits.
					initFilePath();
					if(thread != null)
					{	
						info.miDownload = 0;
						String key = getThreadKey(info.miSongId,info.msSourceType);
						threadMap.put(key, thread);
						thread.start();
						SharedPreferenceUtils.saveRedPoint(this, true);
						// Starts the periodic save loop handled as message 6.
						sendSaveMsg();
						Toast.makeText(this, getResources().getString(R.string.online_start_download) + info.msSongName, Toast.LENGTH_SHORT).show();
						StatisticsUtils.postDownloadEvent(this, info.miSongId);
						Log.i(TAG, "download: download begin");
					}
					else
					{
						Toast.makeText(this, info.msSongName + " 已加入下载队列", Toast.LENGTH_SHORT).show();
						Log.i(TAG, "download: download wait");
					}
					// The entry is added in both branches, so a queued entry is in the list where
					// util.getPriorFileInfo can return it later.
					util.addDownloadingFileInfo(info);
					if(mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			else 
			{
				Log.i(TAG, "download: songId = " + songId
						+ ", songname = " + songname
						+ ", artist = " + artist
						+ ", sourceType = " + sourceType);
			}
		}
		
		
	}
	
	BaseAdapter mAdapter = null;
	/**
	 * The cast requires a BaseAdapter; any other Adapter throws ClassCastException. The adapter is
	 * refreshed after each handled message and each accepted request.
	 */
	public void setListAdapter(Adapter adapter)
	{
		mAdapter = (BaseAdapter)adapter;
	}
	
	/**
	 * Called after a finish, a cancel or a failure. Each call starts at most one thread, for the
	 * entry returned by util.getPriorFileInfo. When the network checks fail, that entry is marked
	 * 2 instead of being started.
	 */
	private void autoDownloadNextFile()
	{	
		DownloadThread thread = null;		
		DownloadingFileInfo info = util.getPriorFileInfo();
		if(!NetworkUtil.isNetworkConnected(MusicDownloadService.this))
		{
			if(info != null)
			{
				info.miDownload = 2;
			}
			Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			Log.i(TAG, "autoDownloadNextFile: disable network isNetworkConnected == false");
		}
		else if(!AppConfig.getInstance().isEnableNetwork())
		{
			if(info != null)
			{
				info.miDownload = 2;
			}
			Toast.makeText(this, MusicPreference.getConnectNetWithWlanStatus(this), Toast.LENGTH_SHORT).show();
			Log.i(TAG, "autoDownloadNextFile: disable network isEnableNetwork == false");
		}
		else
		{
			if(info != null)
			{
				thread = new DownloadThread (this, mHandler, 
						info.miSongId, info.msSourceType, info.msSongName, info.msArtist);
				if(thread != null)
				{
					String key = getThreadKey(info.miSongId,info.msSourceType);
					threadMap.put(key, thread);
					info.miDownload = 0;
					thread.start();
					Toast.makeText(this, info.msSongName + " 已开始下载", Toast.LENGTH_SHORT).show();
				}
			}		
		}
	}
	
	
	/**
	 * Built as a field while the service is constructed on the main thread, so handleMessage runs
	 * there. Workers only post codes: 0 progress, 1 done, 2 cancelled, 3 no link, 4 file move or
	 * close failure, 5 network or HTTP error, and 6 is the save tick.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try {
				switch(msg.what)
				{
				// Success: the bundle in obj carries the name the thread used for its file, so
				// getRealFilePath rebuilds the same final path as the move in run.
				case 1:
					Bundle bundle = (Bundle)msg.obj;
					long songid = bundle.getLong(BUNDLE_KEY_SONGID);
					String name = bundle.getString(BUNDLE_KEY_NAME);
					String type = bundle.getString(BUNDLE_KEY_TYPE);
					
					String key = getThreadKey(songid, type);
					// The map entry is removed before autoDownloadNextFile, so the finished thread
					// no longer counts in threadMap.
					threadMap.remove(key);
					util.deleFileInfoBySongID(songid, type);
					
					Toast.makeText(MusicDownloadService.this, getResources().getString(R.string.downloaded_song) + name, Toast.LENGTH_SHORT).show();
					MusicDBUtils.scanFile(MusicDownloadService.this, getRealFilePath(songid, name));
					MediaDBUtils.scanFileForMediaScanner(MusicDownloadService.this, getRealFilePath(songid, name));
					autoDownloadNextFile();
					StatisticsUtils.postDownloadFinishEvent(MusicDownloadService.this);
					break;
				// Progress messages carry their bundle in getData rather than obj. If no entry
				// matches, the resulting NullPointerException goes to the outer catch.
				case 0:
					Bundle scheduleInfo = msg.getData();
					long scheduleSongId = scheduleInfo.getLong(BUNDLE_KEY_SONGID);
					String scheduleType = scheduleInfo.getString(BUNDLE_KEY_TYPE);
					DownloadingFileInfo item = util.getContainSongId(scheduleSongId, scheduleType);
					item.miPercent = scheduleInfo.getInt("percent");					
					break;
				case 2:
					// A cancelled download keeps its entry, marked 2 through updateFileState, and
					// the next queued song is then tried.
					Bundle cancelBundle = (Bundle)msg.obj;
					long cancelSongid = cancelBundle.getLong(BUNDLE_KEY_SONGID);
					String name1 = cancelBundle.getString(BUNDLE_KEY_NAME);
					String type1 = cancelBundle.getString(BUNDLE_KEY_TYPE);
					
					String cancelKey = getThreadKey(cancelSongid, type1);					
					threadMap.remove(cancelKey);
										
					DownloadingFileInfo cancelInfo = 
						util.getContainSongId(cancelSongid, type1);
					if(cancelInfo != null)
					{
						cancelInfo.miDownload = 2;
						util.updateFileState();
						Toast.makeText(MusicDownloadService.this, cancelInfo.msSongName
								+ " " + getResources().getString(R.string.cancel_download), Toast.LENGTH_SHORT).show();
					}
					autoDownloadNextFile();			
					break;

				case 6:
					//Persist the downloading list
					util.saveDownloadingList();					
					// The save message reposts itself while any thread is registered, so the list
					// is saved about every 1.5 s during downloads.
					if(threadMap != null && threadMap.size() != 0)
					{
						sendSaveMsg();
					}
					
					break;
				// Covers codes 3, 4 and 5. Each one frees the slot, marks the entry 2, shows the
				// same warning toast and moves on to the next queued song.
				default:
					Bundle netWorkBundle = (Bundle)msg.obj;
					long netWorkSongid = netWorkBundle.getLong(BUNDLE_KEY_SONGID);
					String name2 = netWorkBundle.getString(BUNDLE_KEY_NAME);
					String type3 = netWorkBundle.getString(BUNDLE_KEY_TYPE);
					
					String NetWorkKey = getThreadKey(netWorkSongid, type3);
					threadMap.remove(NetWorkKey);
					
					
					DownloadingFileInfo NetWorkInfo = 
						util.getContainSongId(netWorkSongid, type3);
					if(NetWorkInfo != null)
					{
						NetWorkInfo.miDownload = 2;
						util.updateFileState();
						Toast.makeText(MusicDownloadService.this, 
									getResources().getString(R.string.social_network_warning)
								, Toast.LENGTH_SHORT).show();
					}
					autoDownloadNextFile();			
					break;					
				}
				
			} catch (Exception e) {
				// An exception in any branch is printed, and the adapter is still refreshed below.
				e.printStackTrace();
			}
			if(mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	protected void onNetworkInfo(int taskId, int iProgram) {
		
	}
	
	/**
	 * Returns true only when the card is available and has enough space. Each failing case shows
	 * its own toast.
	 */
	private boolean getSDCardState()
	{
		boolean file = false;					
		if(!FileUtil.isSDCardAvailable())
		{
			Toast.makeText(this, getString(R.string.sdcard_busy_title), Toast.LENGTH_SHORT).show();
			Log.i(TAG, "getSDCardState : isSDCardAvailable");
		}
		else if(!FileUtil.isSDCardSpaceEnough())
		{
			Toast.makeText(this, getString(R.string.sdcard_no_enough_space), Toast.LENGTH_SHORT).show();
			Log.i(TAG, "getSDCardState : isSDCardSpaceEnough");
		}
		else
			file = true;
		
		return file;
	}
	
	/**
	 * Creates the lyric, picture, music and temporary download folders. A failed mkdirs is only
	 * logged.
	 */
	private void initFilePath()
	{
		File file = new File(OnlineUtil.LRC_PATH);
		if(!file.exists())
		{
			if(!file.mkdirs())
			{
				LogUtil.i(TAG,"initFilePath1");
			}
		}
		file = new File(OnlineUtil.PIC_PATH);
		if(!file.exists())
		{
			if(!file.mkdirs())
			{
				LogUtil.i(TAG,"initFilePath2");
			}
		}
		file = new File(OnlineUtil.MUSIC_PATH);
		if(!file.exists())
		{
			if(!file.mkdirs())
			{
				LogUtil.i(TAG,"initFilePath3");
			}
		}	
		file = new File(DownloadUtil.DOWNLOADINGPATH);
		if(!file.exists())
		{
			if(!file.mkdirs())
			{
				LogUtil.i(TAG,"initFilePath4");
			}
		}
	}
	

	/**
	 * Downloads one song. getFileLink fills the link, lyric link, size and album fields. bCancel
	 * is volatile so a cancel() from the main thread is seen inside the read loop.
	 */
	private class DownloadThread extends Thread
	{
		Handler handler = null;
		long songid;
		Context context;
		String name;
		String type;
		String filelink;
		String lrclink;
		String artist;
		String alumbTitle;
		long filesize;
		volatile boolean bCancel;
		public DownloadThread(Context context, Handler handler, 
				long songid, String type, String songname,String artist)
		{
			this.context = context;
			this.handler = handler;
			this.songid = songid; 
			this.type = type;
			bCancel = false;
			filesize = 0;
			name = songname;
			this.artist = artist;
			filelink = null;
			lrclink = null;
			alumbTitle = null;
		}
		
		/**
		 * Results above 2 are posted directly. For 1 and 2, lyrics and the artist picture are
		 * still attempted, and each helper checks bCancel itself. Only 1 leads to the move into
		 * the music folder.
		 */
		public void run()
		{
			boolean bres = false;
			if(type != null)
			{
				bres = getFileLink();
				Bundle bundle = createBundle();
				int iRet = 1;
				if(bres == false)
				{
					Log.i(TAG, "thread run: bres = false");
					handler.obtainMessage(3, bundle).sendToTarget();
				}
				else
				{
					// The same "id$$name.mp3" pattern as getTmpFilePath, built after getFileLink,
					// which may have replaced name.
					String path = DownloadUtil.DOWNLOADINGPATH + songid + "$$" + name + ".mp3";
					iRet = downloadMusicFile(filelink, path);
					if(iRet > 2)
					{
						handler.obtainMessage(iRet, bundle).sendToTarget();		
					}
					else
					{
						downloadMusicLRC(lrclink,artist,name);
						downloadArtistPic(artist);
						if(iRet == 1)
						{			
							 try {
		                            if (!bCancel) {
		                                File f = new File(path);
		                                final String rename = OnlineUtil.MUSIC_PATH
		                                        + "/" + f.getName();
		                                File fn = new File(rename);
		                                // Rename is tried first. If it fails, the file is copied
		                                // and the temporary copy deleted. A failed copy removes
		                                // the partial target and posts 4 without sending a final
		                                // result.
		                                if(!f.renameTo(fn))
		                                {
		                                	if(!FileUtils.copyFile(f, fn))
		                                	{
		                                		fn.delete();
		                                		handler.obtainMessage(4, bundle).sendToTarget();
		                                		return;
		                                	}
		                                	if(!f.delete())
		                                	{
		                                		LogUtil.i(TAG,"DownloadThread");
		                                	}
		                                }
		                                // 100% is sent only here, because the read loop forwards
		                                // at most 98.
		                                handler.sendMessage(createScheduleMsg(100));
		                            }
		                            else
		                            {
		                            	iRet = 2;
		                            }
		                        } catch (Exception e) {
		                            e.printStackTrace();
		                        }	
						}
						else
						{
							iRet = 2;
						}
						if(iRet == 2)
						{
							handler.obtainMessage(2, bundle).sendToTarget();
							Log.i(TAG, "thread run : download cancel");
						}
						else
						{
							handler.obtainMessage(1, bundle).sendToTarget();
							Log.i(TAG, "thread run : download end");
						}
					}
				}
			}
		}
		
		public void cancel()
		{
			bCancel = true;			
		}
		
		/**
		 * A non-empty type "1" uses the detail lookup, and any other non-empty type is parsed as a
		 * server id, so a non-numeric one throws NumberFormatException. An empty type follows
		 * AppConfig and picks server 3, server 4 or the detail lookup.
		 */
		private boolean getFileLink()
		{
			boolean bres = false;
			LogUtil.i(TAG,"getFileLink type="+type);
			if(!type.equals(""))
			{
				if(type.equals(Integer.toString(1)))
				{
					bres = getFileLinkFromSongID_BaiDu(songid);
				}
				else
				{
					bres = getFileLinkFromSongID(Integer.valueOf(type), songid);
				}
			}
			else 
			{
				if(AppConfig.getInstance().isOnlyUsingCUCCMusic()){
					bres = getFileLinkFromSongID(3, songid);
				}
				else if(AppConfig.getInstance().isUseXiaMiInsteadOfBaidu()){
					bres = getFileLinkFromSongID(4, songid);
				}
				else
				{
					bres = getFileLinkFromSongID_BaiDu(songid);
				}
					
			}
			return bres;
		}
		
		/**
		 * Reads songurl.url[0] for the link and size and songinfo for the lyric link, artist and
		 * title. bres turns true whenever entity is non-null, even if parsing threw; filelink then
		 * stays null and downloadMusicFile returns 3.
		 */
		private boolean getFileLinkFromSongID_BaiDu(long songid)
		{
			boolean bres = false;
			String entity = getMusicDetailBySongID(songid);
			if(entity == null)
			{
				Log.i(TAG, "getFileLinkFromSongID_BaiDu : entity == null" 
						+ ", songId = " + songid);
			}
			else
			{
				try {
					JSONObject jsonobject = new JSONObject(entity);
					JSONObject songurl = jsonobject.getJSONObject("songurl");
					JSONArray array = songurl.getJSONArray("url");
					JSONObject temp = array.getJSONObject(0);
					filelink = temp.getString("file_link");
					String sress = temp.getString("file_size");
					filesize = Long.parseLong(sress);
					JSONObject songinfo = jsonobject.getJSONObject("songinfo");
					lrclink = songinfo.getString("lrclink");
					artist = songinfo.getString("author");
					name = songinfo.getString("title");
				} catch (Exception e) {
					Log.i(TAG, "getFileLinkFromSongID_BaiDu : exception " + e.toString()
							+ ", songId = " + songid);
					e.printStackTrace();
				}
				bres = true;
			}
			return bres;
		}
		/**
		 * Unlike the JSON path, this keeps the artist and name from the request and also records
		 * the album title used for ID3 tags.
		 */
		private boolean getFileLinkFromSongID(int iType,long songid)
		{
			OnlineMusicServer server = RealServerFactory.getOnlineMusicServer(iType);
			TrackInfoItem item = server.getTrackInfoFromId(songid);
			boolean bres = false;
			if(item == null)
			{
				Log.i(TAG, "getFileLinkFromSongID : info == null" + songid);
			}
			else
			{
				filelink = item.getFileLink();
				lrclink = item.getLrcLink();
				filesize = item.getSize();
				alumbTitle = item.getAlbumTitle();
				bres = true;
				Log.i(TAG, "getFileLinkFromSongID : " + filelink + ", " + lrclink + ", "
						+ filesize);
			}
			return bres;	
		}
		
		private String getMusicDetailBySongID(long songid)
		{
			
			return null;
		}
		
		private void downloadMusicLRC(String lrc,String artist,String name)
		{
			// Skipped after a cancel or when any value is null. An existing lyric file is not
			// fetched again.
			if(!bCancel && lrc != null && artist != null && name != null)
			{
				if(!LrcUtil.isExistLrcFile(artist,name))
				{
					OnlineUtil.downloadSingleFile(lrc, LrcUtil.getLrcFilePath(artist,name));
				}
			}			
		}
		/*
		 * @filelink : File URL, 
		 * @path : save path
		 * */
		private int downloadMusicFile(String filelink, String path)
		{
			// Returns 1 when complete, 2 when cancelled, 3 for a bad link or a path outside the
			// temp folder, 4 when closing fails and 5 for network, HTTP or stream errors. A
			// partial file is resumed from its current length.
			int iRet = 1;
			// isInsideFolder stops a song name holding path parts such as "../" from writing
			// outside the download folder.
			if(filelink == null || filelink.length() == 0 
					|| path == null || path.length() == 0
					|| !isInsideFolder(DownloadUtil.DOWNLOADINGPATH, path))
			{
				Log.i(TAG, "downloadMusicFile : filelink = " + filelink
						 + ", path = " + path);
				iRet = 3;
			}
			else if(bCancel == true)
			{
				Log.i(TAG, "downloadMusicFile : bCancel == true");
				iRet = 2;
			}
			else
			{				
				InputStream input = null;
	            RandomAccessFile output = null;
	            HttpURLConnection connection = null;
	            try {
					File f = new File(path);
					if(!f.exists())
					{
						if(!f.createNewFile())
						{
							LogUtil.i(TAG,"downloadMusicFile");
						}
					}
		            // The existing length is the resume offset. Example: 300000 bytes on disk
		            // leads to a request header of "bytes=300000-" and appending at that position.
		            output = new RandomAccessFile(f, "rw");
		            long download_len = output.length();
		            output.seek(download_len);		            
		            connection = createHttpURLConnect(filelink, download_len);
		            int code = connection.getResponseCode();
		            String contentType = connection.getContentType();
		            // A full 200 answer to a range request restarts the file from the beginning.
		            if(download_len > 0 && code == HttpURLConnection.HTTP_OK && isHttpResponseOK(code, contentType))
		            {
		            	output.setLength(0);
		            	output.seek(0);
		            	download_len = 0;
		            }
		            long contentLength = connection.getContentLength();
		            // Total size is the remaining length plus the bytes already present. Example:
		            // 300000 on disk plus a content length of 700000 gives 1000000. An unknown
		            // length (-1) gives 0, and the percentage then never moves from its start.
		            filesize = contentLength > 0 ? contentLength + download_len : 0;
		            Log.i(TAG, "file length = " + connection.getContentLength());
		            if(!isHttpResponseOK(code, contentType))
		            {
		            	Log.i(TAG, "downloadMusicFile : MSG_DOWNLOAD_ERROR_NET");
		            	iRet = 5;
		            }
		            else
		            {
		            	input = connection.getInputStream();

		                // 100 stands for the max progress.
	                	int iPercent = filesize > 0 ? (int)((100 * download_len) / filesize) : 0;
		            	int iTmp = iPercent;
			            byte[] buffer = new byte[1024];
			            // The loop ends on cancel, at 100%, at end of stream, or when the app's
			            // network setting turns off, which counts as a cancel.
			            while((bCancel == false) && (iPercent != 100))
			            {
			            	if(!AppConfig.getInstance().isEnableNetwork())
			            	{
			            		bCancel = true;
			            		break;  
			            	}
				    		int len = input.read(buffer);
				    		if(len <= 0)
				    		{
				    			// End of stream with an unknown length counts as complete. With a
				    			// known length the percentage stays below 100, so the result is 5.
				    			// Example: a stream closing at 950000 of 1000000 stays at 95.
				    			if(contentLength < 0)
				    			{
				    				iPercent = 100;
				    			}
				    			break;
				    		}
				    		output.write(buffer, 0, len);		    		
				    		download_len += len;
				    		// Floor of the percentage. Example: 505000 of 1000000 gives 50.
				    		// Messages go out only when the value rises by at least one.
				    		iTmp = filesize > 0 ? (int)Math.floor((double)(100 * download_len)/filesize) : iPercent;
				    		if((iTmp - iPercent) >= 1)
				    		{
					    		iPercent = iTmp;
					    		Message msg = createScheduleMsg(iPercent);
					    		if(iPercent <= 98)
					    		{
					    			handler.sendMessage(msg);
					    		}
					    		
				    		}
			            }
			            // Only a finished transfer leaves iRet at 1. Otherwise a cancel gives 2
			            // and anything else 5.
			            if(bCancel == true && iPercent != 100){
			                Log.i(TAG, "downloadMusicFile : MSG_DOWNLOAD_CANCEL");
			            	iRet = 2;
			            }
			        	else if(bCancel == false && iPercent != 100)
			        	{
			        		iRet = 5;
			        	}
		            }
	            } catch (Exception e) {
	            	Log.i(TAG, "downloadMusicFile : MSG_DOWNLOAD_ERROR_NET, exception = " + e.toString());
	                iRet = 5;
	            } finally {
	                try {
	                    if (output != null)
	                        output.close();
	                    if (input != null)
	                        input.close();
	                    if (connection != null)
	                        connection.disconnect();
	                } catch (Exception e) {
	                    Log.i(TAG, "downloadMusicFile : MSG_DOWNLOAD_ERROR_IO, exception = " + e.toString());
	                    // A close failure overwrites whatever result was set before, including 1
	                    // or 2.
	                    iRet = 4;
	                }
	            }
	            // The ID3 tags are written once the file has been closed
	            if(iRet == 1)
	            {
	                Log.i(TAG, "downloadMusicFile : MSG_DOWNLOAD_COMPLETE");
	                // Tags are written only for type "4", using the artist, name and album title
	                // collected by getFileLink.
	                if(Integer.toString(4).equals(type)){
	                	TrackInfoItem trackInfoItem = new TrackInfoItem();
	                	trackInfoItem.setArtist(artist);
	                	trackInfoItem.setTitle(name);
	                	trackInfoItem.setAlbumTitle(alumbTitle);
	                	Mp3FileUtils.writeId3InfoToMp3(trackInfoItem, path);
	                }
	            }
			}
			return iRet;
		}
		
		/**
		 * Accepts 200, 302 and 206, but any text/html content type fails, whatever the status
		 * code.
		 */
		private boolean isHttpResponseOK(int code, String type)
		{
			boolean bres = true;
			if(code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_MOVED_TEMP && code != HttpURLConnection.HTTP_PARTIAL)
			{
				bres = false;
			}
		
			if (type != null && type.contains("text/html"))
				bres = false;
			Log.i(TAG, "isHttpResponseOK : res = " + bres);
			return bres;
		}
		
		/**
		 * Returns null when the URL or connection setup throws. getResponseCode on null then
		 * throws, which downloadMusicFile reports as 5. The range header is sent only for a
		 * positive offset.
		 */
		private HttpURLConnection createHttpURLConnect(String filelink, long offset)
		{
			HttpURLConnection connection = null;
			try {
				final URL uri = new URL(filelink);
				connection = (HttpURLConnection) uri.openConnection();
		        connection.setReadTimeout(DOWNLOAD_TIMEOUT);
		        connection.setRequestMethod("GET");
		        connection.setConnectTimeout(DOWNLOAD_TIMEOUT);
		        if(offset > 0)
		        {
		            connection.setRequestProperty("RANGE", "bytes=" + offset + "-");		        	
		        }
			} catch (Exception e) {
				Log.i(TAG, "createHttpURLConnect : exception = " + e.toString());
				e.printStackTrace();
			}
			return connection;
		}
		
		private boolean isUseXiaMi(){
			boolean isUseXiaMi=false;
			if(type != null && !type.equals("")){
                if(Integer.parseInt(type) == 4){
                   isUseXiaMi=true;
                }
			}
			else{
                if(AppConfig.getInstance().isOnlyUsingCUCCMusic()){
                	isUseXiaMi=false;
                }
                else if(AppConfig.getInstance().isUseXiaMiInsteadOfBaidu()){
                	isUseXiaMi=true;
                }
			}
			return isUseXiaMi;
		}
		
		private void downloadXiaMiLrc(String artist,String track){
			OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
			server.getLrcFileList(artist, track);
		}
		
		private void downloadArtistPic(String strSinger){
			
			// The picture is requested only when no cached file exists at the singer picture path.
			// Failures are printed and do not change the download result.
			if(!bCancel){
				String fullpath = CacheDirUtils.getSingerPicPath(strSinger);
				File picfile=new File(fullpath);
				if(!picfile.exists()){
					try {
						OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
						server.downloadBigCoverPicUrlFromArtist(strSinger);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
        /**
         * Progress messages use what 0 and put their bundle in setData, matching the getData read
         * in the handler's case 0.
         */
        private Message createScheduleMsg(int percent) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putLong(BUNDLE_KEY_SONGID, songid);
            bundle.putInt("percent", percent);
            bundle.putString(BUNDLE_KEY_TYPE, type);
            msg.setData(bundle);
            return msg;
        }
         
		/**
		 * Carried as msg.obj for results 1 to 5. The name is read after getFileLink, so it matches
		 * the temporary file name.
		 */
		private Bundle createBundle()
		{
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_KEY_NAME, name);
			bundle.putString(BUNDLE_KEY_TYPE, type);
			bundle.putLong(BUNDLE_KEY_SONGID, songid);
			return bundle;
		}
	}
	
	private String getRealFilePath(long songid,String name)
	{
		// The final location after the move. checkFileExist and the media scans use the same path.
		return OnlineUtil.MUSIC_PATH + "/" + songid 
				+ "$$" + name + ".mp3";
	}
	
	public String getTmpFilePath(long songid,String name)
	{
		return DownloadUtil.DOWNLOADINGPATH + songid 
				+ "$$" + name + ".mp3";
	}
	
	/**
	 * Shows the "already downloaded" toast as a side effect whenever it returns true.
	 */
	private boolean checkFileExist(long songid, String songname)
	{
		boolean bres = false;
		String realSavePath = getRealFilePath(songid,songname);
		File f = new File(realSavePath);
		if(f.exists())
		{
			Toast.makeText(this, getResources().getString(R.string.song_downloaded), Toast.LENGTH_SHORT).show();
			bres = true;
		}
		return bres;
	}
	private String getThreadKey(long id,String type)
	{
		// Example: id 12345 and type "4" give "12345;;4". cancel and the handler use the same key
		// to find and remove threads.
		return id + ";;" + type;
	}
	
	private boolean isInsideFolder(String folder, String path)
	{
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Canonical paths resolve ".." and links. The added separator stops a sibling folder
			// matching as a prefix, e.g. base /a/dl does not contain /a/dl2/x.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void sendSaveMsg()
	{
		Message msg = mHandler.obtainMessage(6);
		// Removing the pending message before reposting means several calls within 1.5 s lead to a
		// single save.
		mHandler.removeMessages(6);
		mHandler.sendMessageDelayed(msg, 1500);
	}
}
