/*
 * Downloads song data, pictures and lyrics over HTTP for a queued task and reports each outcome to
 * a Handler as numbered messages tagged with mTaskId. runTask picks a path from the fields the
 * chosen constructor filled. With a song id and no URL, getUrlFromSongId fetches a JSON
 * description through HttpClient, takes the link for the requested type and downloads it. With a
 * song id and a URL, a picture is fetched; otherwise mUrl is downloaded directly. The download
 * methods reuse an existing non-empty local file first, and they check mCancelFlag, which
 * cancelTask sets before disconnecting mConn.
 */
package com.android.music.online.communication;

import android.util.Log;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.BAIDU_RESPONSE_CODE;
import com.android.music.utils.OnlineConstant;
import com.android.music.utils.OnlineUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends OnlineTask {

	private static final String TAG = "Online_HttpTask";
	/**
	 * Shared between the download methods and cancelTask, whose disconnect makes a blocked read
	 * throw so the IOException handlers can return early.
	 */
	HttpURLConnection mConn;
	private String mUrl = null;
	private String mJsonData;
	/**
	 * Request method for both connection kinds; each constructor falls back to "GET" when given
	 * null.
	 */
	private String mMethord;
	/**
	 * When set, it is the payload of failure code-1 messages, taking priority over mSongId or the
	 * id argument.
	 */
	private String mCallbackId = null;
	/**
	 * Target path for the response body; when null the body is read into a byte array and sent
	 * instead of written to disk.
	 */
	private String mFileName = null;
	private Context mContext = null;
	private String mSongId = null;
	private String mToken;
	/**
	 * When non-zero, the five-argument runHttpTask prefixes it with "$$" to a bare file name
	 * before resolving the path.
	 */
	private long mSId = 0;
	/**
	 * Holds the two URL pieces placed around the song id; the token is appended after the second.
	 */
	private List<String> mPartUrl;
	/**
	 * A non-zero value with no song id routes runTask to the five-argument runHttpTask; in the
	 * song-id paths it selects the file kind.
	 */
	private int mType = 0;
	private int mSize = 2;
	@SuppressWarnings("unused")
	private long mPlayListId = -1;
	/**
	 * Read only by runTestPrint.
	 */
	private int mTestData; 
	/**
	 * The url must be non-null because it is trimmed immediately; a fileSize of 0 leaves the
	 * inherited mFileSize as it was.
	 */
	HttpTask(Context context, String url, String jsondata, Handler handler, String method,
			int taskId, String fileName, long fileSize) {
		url = url.trim();
		if(fileName != null) {
			fileName = fileName.trim();
		}
		mContext = context;
		mUrl = url;
		mJsonData = jsondata;
		mHandler = handler;
		mTaskId = taskId;
		mCommitTime = new Date().getTime();
		if (null != method) {
			mMethord = method;
		} else {
			mMethord = "GET";
		}
		Log.i(TAG, "fileName= "+fileName);
		if(fileName != null) {
			mFileName = fileName.trim();
			Log.i(TAG, fileName);
		}
		if(fileSize != 0) {
			mFileSize = fileSize;
		}
	}
	
	/**
	 * Same as the first constructor, but it also stores the callbackId used as the payload of
	 * failure messages.
	 */
	HttpTask(Context context, String url, String jsondata, Handler handler, String method,
			int taskId, String fileName, long fileSize, String callbackId) {
		url = url.trim();
		if(fileName != null) {
			fileName = fileName.trim();
		}
		mContext = context;
		mUrl = url;
		mJsonData = jsondata;
		mHandler = handler;
		mTaskId = taskId;
		mCommitTime = new Date().getTime();
		mCallbackId = callbackId;

		if (null != method) {
			mMethord = method;
		} else {
			mMethord = "GET";
		}
		Log.i(TAG, "fileName= "+fileName);
		if(fileName != null) {
			mFileName = fileName.trim();
			Log.i(TAG, fileName);
		}
		if(fileSize != 0) {
			mFileSize = fileSize;
		}
	}
	
	/**
	 * A non-zero type sends runTask to the five-argument runHttpTask, where id becomes the "$$"
	 * prefix of the file name.
	 */
	HttpTask(Context context, String url, String jsondata, Handler handler, String method,
			int taskId, String fileName, long fileSize, String callbackId , int type, long id) {
		url = url.trim();
		if(fileName != null) {
			fileName = fileName.trim();
		}
		mContext = context;
		mUrl = url;
		mSId = id;
		mJsonData = jsondata;
		mHandler = handler;
		mTaskId = taskId;
		mCommitTime = new Date().getTime();
		mCallbackId = callbackId;
		mType = type;
		if (null != method) {
			mMethord = method;
		} else {
			mMethord = "GET";
		}
		Log.i(TAG, "fileName= "+fileName);
		if(fileName != null) {
			mFileName = fileName.trim();
			Log.i(TAG, fileName);
		}
		if(fileSize != 0) {
			mFileSize = fileSize;
		}
	}
	
	/**
	 * Leaves mUrl null, so runTask resolves the download link through getUrlFromSongId; pArtUrl
	 * needs at least two elements.
	 */
	HttpTask(Context context, String id, String jsondata, Handler handler, String method,
			int taskId, String fileName, long fileSize, String token, List<String> pArtUrl, int size, int type) {
		mContext = context;
		mSongId = id;
		Log.i(TAG, "mSongId = "+mSongId);
		mJsonData = jsondata;
		mHandler = handler;
		mTaskId = taskId;
		mToken = token;
		mPartUrl = pArtUrl;
		mSize = size;
		mType = type;
		mCommitTime = new Date().getTime();
		if (null != method) {
			mMethord = method;
		} else {
			mMethord = "GET";
		}
		if(fileName != null) {
			mFileName = fileName.trim();
			Log.i(TAG, fileName);
		}
		if(fileSize != 0) {
			mFileSize = fileSize;
		}
	}
	
	/**
	 * Derives mFileName from the song id and url here, so getPicture's null check finds it already
	 * set.
	 */
	HttpTask(Context context, String url, String id, Handler handler, String method, String token, int type) {
		url = url.trim();
		
		mContext = context;
		mUrl = url;
		mHandler = handler;
		mCommitTime = new Date().getTime();
		if (null != method) {
			mMethord = method;
		} else {
			mMethord = "GET";
		}
		mSongId = id;
		mToken = token;
		mType = type;
		mFileName = OnlineUtil.getFilePath(17, mSongId, url);
		Log.i(TAG, "mFileName= "+mFileName);
	}
	
	/**
	 * Sets only the fields runTestPrint reads.
	 */
	HttpTask(int data, Handler handler) {
		mTestData = data;
		mHandler = handler;
	}

	@Override
	public void runTask() {
		Log.i(TAG, "runTask");
		if(mSongId != null) {
			if(mUrl == null) {
				getUrlFromSongId(mContext, mSongId, mToken, mPartUrl, mSize, mType, mFileName);
			} else {
				getPicture(mContext, mUrl, mType);
			}
		} else {
			if(mType != 0) {
				Log.i(TAG, "mType != 0");
				// The null method argument is not read by that overload, which uses mMethord.
				runHttpTask(mContext, mUrl, null, mJsonData, mType);
			} else {
				runHttpTask(mContext, mUrl, mType, mJsonData); 
			}
		}
		
	}
	
	/**
	 * Logs at most twice, one second apart; mCancelFlag is checked only between sleeps, so a
	 * cancel takes effect at the next loop test.
	 */
	void runTestPrint() {
        int count = 1;
        while (count <= 2 && !mCancelFlag) {
            try {
            	Log.i(TAG, "Prio is : " + mTestData + "---" + count);
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            count++;
        }
    }
	
	/**
	 * Reuses a cached file when one exists, otherwise asks the server for song info and downloads
	 * the link for the type through the four-argument runHttpTask(String, ...).
	 */
	void getUrlFromSongId(Context context, String id, String token, List<String> pArtUrl, int size, int type, String fileName){
		Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@runHttpTask");
		Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@type = "+type);
		String filePath = null;
		// Both constant ranges mark picture types; their path comes from getPictureFilePath
		// instead of a file-name suffix.
		if ((OnlineConstant.FILE_TYPE_MUSIC_BIG_PIC <= type && type <= OnlineConstant.FILE_TYPE_SCENE_SMALL_PIC) || (OnlineConstant.PICTURE_TYPE_MUSIC <= type && type <= OnlineConstant.PICTURE_TYPE_SCENE)) {
			// picture types: default to size 1 for these when no size was given
			if (size == 0) {
				switch (type) {
				case OnlineConstant.FILE_TYPE_MUSIC_BIG_PIC:
				case OnlineConstant.FILE_TYPE_THEME_BIG_PIC:
				case OnlineConstant.FILE_TYPE_SCENE_BIG_PIC:
					size = 1;
					break;
				default:
					break;
				}
			}
			filePath = OnlineUtil.getPictureFilePath(type, size, id, ".jpg");
		} else if (fileName != null) {
			String suffix = null;
			switch (type) {
			case OnlineConstant.FILE_TYPE_MUSIC:
				suffix = ".mp3";
				break;
			case OnlineConstant.FILE_TYPE_LRC:
				suffix = ".lrc";
				break;
			case OnlineConstant.FILE_TYPE_PIC:
				suffix = ".jpg";
				break;
			default:
				break;
			}
			// For example, id "123" and fileName "song" give the key "123$$song".
			filePath = OnlineUtil.getFilePath(type, id + "$$" + fileName, suffix);
		}
		Log.i(TAG, "filePathString = "+filePath);
		// A non-empty file at the computed path is reported as the result without any network
		// request.
		if(filePath != null &&  !filePath.equals("")) {
			File mFile = new File(filePath);
			if (mFile.exists() && mFile.length() != 0) {
				super.sendMsg(1, mFile.getAbsolutePath(), mTaskId); // send data
				return;
			}
		}
		// For example, parts "a?id=" and "&t=" with id 5 and token T produce "a?id=5&t=T".
		String urlString = mPartUrl.get(0)+id+mPartUrl.get(1)+mToken;
		String returnStr = getJSONStringByHttpsURLConnection(urlString, mMethord, null, id);	
		if (returnStr != null) {
			BAIDU_RESPONSE_CODE result = OnlineUtil.checkResponse(returnStr);
			// On an invalid-token answer, a new token is fetched from the server and the request
			// is repeated once; the second response is parsed without another check.
			if(result == BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID) {
				OnlineMusicServer oms = RealServerFactory.getOnlineMusicServer();
				token = oms.getTokenFromServer(context, null);
				urlString = mPartUrl.get(0)+id+mPartUrl.get(1)+token;
				returnStr = getJSONStringByHttpsURLConnection(urlString, mMethord, null, id);	
			}
			try {
				String url = null;
				JSONObject json = new JSONObject(returnStr);
				JSONObject jo = null;
				// Cases 1 and 2 behave like the big and small picture constants, reading pic_big
				// or pic_small from songinfo.
				switch(type) {
				case 1:
				case OnlineConstant.FILE_TYPE_MUSIC_BIG_PIC:
				case OnlineConstant.FILE_TYPE_THEME_BIG_PIC:
				case OnlineConstant.FILE_TYPE_SCENE_BIG_PIC:
					url = json.getJSONObject("songinfo").getString("pic_big");
					break;
				case 2:
				case OnlineConstant.PICTURE_TYPE_MUSIC:
				case OnlineConstant.PICTURE_TYPE_THEME:
				case OnlineConstant.PICTURE_TYPE_SCENE:
				case OnlineConstant.FILE_TYPE_MUSIC_SMALL_PIC:
				case OnlineConstant.FILE_TYPE_THEME_SMALL_PIC:
				case OnlineConstant.FILE_TYPE_SCENE_SMALL_PIC:
					url = json.getJSONObject("songinfo").getString("pic_small");
					break;
				case OnlineConstant.FILE_TYPE_MUSIC:
					jo = json.getJSONObject("songurl").getJSONArray("url").getJSONObject(0);   //JSONObject url
			    	url = jo.getString("file_link");
					// The server's file_size replaces mFileSize for music downloads.
					mFileSize = Double.parseDouble(jo.getString("file_size")); 
					break;
				
				case OnlineConstant.FILE_TYPE_LRC:
					url = json.getJSONObject("songinfo").getString("lrclink");
					break;
				default:
					break;
				}
				// The download writes to the computed path; if none was computed, mFileName keeps
				// the value from the constructor.
				if (filePath != null) {
					mFileName = filePath.trim();
					Log.i(TAG, mFileName);
				}
				
				runHttpTask(url, type, null, id);
				Log.d(TAG, "getUrlFromSongId ++++++++");
			} catch (JSONException e) {
				e.getCause();
				e.printStackTrace();
				super.sendMsg(1, id, mTaskId);
				super.sendMsgDirect(103, null, mTaskId);
			} catch (Exception e) {
				e.getCause();
				e.printStackTrace();
				super.sendMsg(1, id, mTaskId);
				super.sendMsgDirect(103, null, mTaskId);
			}
		}else {
			// Nothing is sent here because getJSONStringByHttpsURLConnection already sent its own
			// messages before returning null.
			Log.d(TAG, "getTrackPicFromId JSONString = null");
		}
	}
	
	/**
	 * Builds a file name from the song id and URL only when none is set yet, then downloads
	 * through the four-argument runHttpTask.
	 */
	void getPicture(Context context, String urlForAid, int type){
		Log.i(TAG, "~~~~~~~~~~mFileName = "+mFileName);
		
		if(mFileName == null) {
			mFileName = OnlineUtil.getFilePath(17, mSongId, urlForAid);
		} 
		
		runHttpTask(context, urlForAid, type, null);
		
	}
	
	/**
	 * Turns a bare mFileName into a full path before delegating, so the second cache check in the
	 * four-argument overload can find it.
	 */
	void runHttpTask(Context context, String urlForAlbum, String methord, String jsonData, int type){
    	Log.i(TAG, "runHttpTask");
		
    	Log.i(TAG, "~~~~~~~~~~mFileName = "+mFileName);
    	// A name that already contains OnlineUtil.PATH is treated as a full path and checked for a
    	// cached copy.
    	if (mFileName != null && mFileName.contains(OnlineUtil.PATH)) {
			File mFile = new File(mFileName);
			if (mFile.exists() && mFile.length() != 0) {
				Log.i(TAG, "~~~~~~~~~~mFile.length() = "+mFile.length());
				super.sendMsg(1, mFile.getAbsolutePath(), mTaskId); // send data
				return;
			}
		}else if (mFileName != null) {
			// For example, mSId 42 and name "a" give the key "42$$a" before getFilePath resolves
			// it.
			if(mSId != 0) {
				mFileName = OnlineUtil.getFilePath(type, mSId+"$$"+mFileName, urlForAlbum);	
			}else{
				mFileName = OnlineUtil.getFilePath(type, mFileName, urlForAlbum);	
			}
			
		}
		
		runHttpTask(context, urlForAlbum, type, jsonData);
    }
	
	/**
	 * Downloads urlForAlbum and reports code 1 with the file path, the raw bytes, or an identifier
	 * on failure; failures also send code 3 with -100.
	 */
	void runHttpTask(Context context, String urlForAlbum, int type, String jsonData){
		Log.i(TAG, "runHttpTask+++");
		
		if (mFileName != null && mFileName.contains(OnlineUtil.PATH)) {
			File mFile = new File(mFileName);
			if (mFile.exists() && mFile.length() != 0) {
				super.sendMsg(1, mFile.getAbsolutePath(), mTaskId); // send data
				return;
			}
		}
		
		// A cancel that arrives before connecting sends code 2 and removes any file already at
		// mFileName.
		if (mCancelFlag == true) {
        	super.sendMsg(2, null, mTaskId);
        	File mfile = new File(mFileName);
        	if (mfile.exists()) {
        		mfile.delete();
        		mfile = null;
        	}
        	return;
        }
		
		// An empty or null URL ends the task with code 1 and no payload.
		if (null == urlForAlbum || "".equals(urlForAlbum)) {
			super.sendMsg(1, null, mTaskId);
			return;
		}
		 
		URL url;
		try {
			url = new URL(urlForAlbum);
			try {
				mConn = (HttpURLConnection) url.openConnection();
				mConn.setRequestMethod(mMethord);
				// Connect timeout is 6 seconds; the read timeout of 90 seconds allows for large
				// music files.
				mConn.setConnectTimeout(6000);
				mConn.setReadTimeout(90000); 
				Log.i(TAG, "runHttpTask~~~~~~~~~~~~~~~~");
				// Both 200 and 302 are handled as success; any other status takes the failure
				// branch below.
				if (mConn.getResponseCode() == 200 || mConn.getResponseCode() == 302) {
					if (mConn != null) {
						// An HTML body is treated as an error page: code 105, then code 1 with the
						// first non-null identifier, then code 3 with -100.
						if (mConn.getContentType() != null && mConn.getContentType().contains("text/html")) {
							super.sendMsg(105, null, mTaskId);
							if(mCallbackId != null) {
								super.sendMsg(1, mCallbackId, mTaskId);
							}else if(mSongId != null) {
								super.sendMsg(1, mSongId, mTaskId);
							}else{
								super.sendMsg(1, null, mTaskId);	
							}
							super.sendMsg(3, -100, mTaskId);
							return;
						}
					}
					mIns = mConn.getInputStream();
					Log.i(TAG, "ok");
					// without a target file the raw bytes are delivered
					if (mFileName == null) {
						byte[] data = super.readInStream(mIns);
						if (!mCancelFlag) {
							super.sendMsg(1, data, mTaskId);
						}
						return;
					}
					File file = null;
					
					// Music files are written through getMusicFile; every other type uses getFile.
					if (type == OnlineConstant.FILE_TYPE_MUSIC) {
						file = super.getMusicFile(mIns, mFileName);
					} else {
						file = super.getFile(mIns, mFileName);
					}
					Log.i(TAG, "++++++ok");
					// A cancel during the read deletes the written file and sends nothing more,
					// since cancelTask has already sent code 2.
					if (mCancelFlag == true) {
						if(file != null && file.exists()) {
							file.delete();
							file = null;
						}
						return;
					}
					// The payload is chosen in order: the file path if the file exists, then
					// mCallbackId, then mSongId, then null.
					if (file != null) {
						if (file.exists()) {
							super.sendMsg(1, file.getAbsolutePath(), mTaskId); // send data
						}else if(mCallbackId != null) {
							super.sendMsg(1, mCallbackId, mTaskId);
						}else if(mSongId != null) {
							super.sendMsg(1, mSongId, mTaskId);
						}else {
							super.sendMsg(1, null, mTaskId);
						}
					}else if(mCallbackId != null) {
						super.sendMsg(1, mCallbackId, mTaskId);
					}else if(mSongId != null) {
						super.sendMsg(1, mSongId, mTaskId);
					}else {
						super.sendMsg(1, null, mTaskId);
					}

				}else {
					Log.i(TAG, "fail");
					if(mCallbackId != null) {
						super.sendMsg(1, mCallbackId, mTaskId);
					}else if(mSongId != null) {
						super.sendMsg(1, mSongId, mTaskId);
					}else{
						super.sendMsg(1, null, mTaskId);	
					}
					
		        	super.sendMsgDirect(103, null, mTaskId);
		        	super.sendMsg(3, -100, mTaskId);
				}
			} catch (IOException e) {
				Log.i(TAG, "IOException");
				if (mCancelFlag == true) {
					e.printStackTrace();
					return;
				}
				if(mCallbackId != null) {
					super.sendMsg(1, mCallbackId, mTaskId);
				}else if(mSongId != null) {
					super.sendMsg(1, mSongId, mTaskId);
				}else{
					super.sendMsg(1, null, mTaskId);	
				}
				
				// cancelTask's disconnect makes the blocked read throw. That case returns at the top
				// of this block, since cancelTask has already sent 2.
				if (mCancelFlag == true) {
		        	super.sendMsg(2, null, mTaskId);
		        } else {
		        	super.sendMsg(103, null, mTaskId);
		        }
	        	
				e.printStackTrace();
				super.sendMsg(3, -100, mTaskId);
			}
		} catch (MalformedURLException e) {
			Log.i(TAG, "MalformedURLException");
			if(mCallbackId != null) {
				super.sendMsg(1, mCallbackId, mTaskId);
			}else if(mSongId != null) {
				super.sendMsg(1, mSongId, mTaskId);
			}else{
				super.sendMsg(1, null, mTaskId);	
			}
			
        	super.sendMsg(104, null, mTaskId);
			e.printStackTrace();
			super.sendMsg(3, -100, mTaskId);
		}
    }
	
	/**
	 * Variant used by getUrlFromSongId: the id argument replaces mSongId as the failure payload,
	 * and cached files under MUSIC_PATH count as well.
	 */
	void runHttpTask(String urlForAlbum, int type, String jsonData, String id){
		Log.i(TAG, "runHttpTask+++");
		Log.i(TAG, "mFileName = "+mFileName);
		if (mFileName.contains(OnlineUtil.PATH) || mFileName.contains(OnlineUtil.MUSIC_PATH)) {
			File mFile = new File(mFileName);
			if (mFile.exists() && mFile.length() != 0) {
				super.sendMsg(1, mFile.getAbsolutePath(), mTaskId); // send data
				return;
			}
		}
		
		// Unlike the four-argument overload, code 2 is sent here only when no file exists at
		// mFileName.
		if (mCancelFlag == true) {
        	File mfile = new File(mFileName);
        	if (mfile.exists()) {
        		mfile.delete();
        	}else {
        		super.sendMsg(2, null, mTaskId);
        	}
        	
        	return;
        }
		
		Log.i(TAG, "requestUrl = "+urlForAlbum);
		// An empty link from the song info ends the task with code 1 carrying the song id.
		if (null == urlForAlbum || "".equals(urlForAlbum)) {
			super.sendMsg(1, id, mTaskId);
			return;
		}
		
		URL url;
		try {
			url = new URL(urlForAlbum);
			try {
				mConn = (HttpURLConnection) url.openConnection();
				mConn.setRequestMethod(mMethord);
				mConn.setConnectTimeout(6000);
				mConn.setReadTimeout(90000); 
				Log.i(TAG, "runHttpTask");
				if (mConn.getResponseCode() == 200 || mConn.getResponseCode() == 302) {
					if (mConn != null) {
						if (mConn.getContentType() != null && mConn.getContentType().contains("text/html")) {
							super.sendMsg(105, null, mTaskId);
							if(mCallbackId != null) {
								super.sendMsg(1, mCallbackId, mTaskId);
							}else if(id != null) {
								super.sendMsg(1, id, mTaskId);
							}else{
								super.sendMsg(1, null, mTaskId);	
							}
							
							super.sendMsg(3, -100, mTaskId);
							return;
						}
					}
					mIns = mConn.getInputStream();
					Log.i(TAG, "ok");
					// without a target file the raw bytes are delivered
					if (mFileName == null) {
						byte[] data = super.readInStream(mIns);
						if (!mCancelFlag) {
							super.sendMsg(1, data, mTaskId);
						}
						return;
					}
					File file = null;
					if (type == OnlineConstant.FILE_TYPE_MUSIC) {
					   	file = super.getMusicFile(mIns, mFileName);
					} else {
					    file = super.getFile(mIns, mFileName);
					}
	
					Log.i(TAG, "++++++ok");
					if (mCancelFlag == true) {
						if(file != null && file.exists()) {
							file.delete();
							file = null;
						}
						return;
					}
					
					// Reports the written file's path as the result.
					super.sendMsg(1, file.getAbsolutePath(), mTaskId); // send data

				}else {
					Log.i(TAG, "fail");
					if(mCallbackId != null) {
						super.sendMsg(1, mCallbackId, mTaskId);
					}else if(id != null) {
						super.sendMsg(1, id, mTaskId);
					}else{
						super.sendMsg(1, null, mTaskId);	
					}
					
		        	super.sendMsgDirect(103, null, mTaskId);
		        	super.sendMsg(3, -100, mTaskId);
				}
			} catch (IOException e) {
				Log.i(TAG, "IOException");
				if (mCancelFlag == true) {
					e.printStackTrace();
					return;
				}
				if(mCallbackId != null) {
					super.sendMsg(1, mCallbackId, mTaskId);
				}else if(id != null) {
					super.sendMsg(1, id, mTaskId);
				}else{
					super.sendMsg(1, null, mTaskId);	
				}
				
				if (mCancelFlag == true) {
		        	super.sendMsg(2, null, mTaskId);
		        } else {
		        	super.sendMsg(103, null, mTaskId);
		        }
	        	
				e.printStackTrace();
				super.sendMsg(3, -100, mTaskId);
			}
		} catch (MalformedURLException e) {
			Log.i(TAG, "MalformedURLException");
			if(mCallbackId != null) {
				super.sendMsg(1, mCallbackId, mTaskId);
			}else if(id != null) {
				super.sendMsg(1, id, mTaskId);
			}else{
				super.sendMsg(1, null, mTaskId);	
			}
			
        	super.sendMsg(104, null, mTaskId);
			e.printStackTrace();
			super.sendMsg(3, -100, mTaskId);
		}
	}
	
	/**
	 * get json String from http(s) by HttpClient
	 */
	public String getJSONStringByHttpsURLConnection(String urlstring,
			String methord, String entityString, String id) {
		// Returns the body of a 200 or 302 response that is not HTML. The failure paths return
		// null only after sending code 1 with the id, so callers need not report again.
		if (null == urlstring || "".equals(urlstring)) {
			super.sendMsg(1, null, mTaskId);
			return null;
		}
		String result = null;
		ThreadSafeClientConnManager cm = null;
		try {
			/* set Timeout and Charset */
			BasicHttpParams httpParams = new BasicHttpParams();
			// Connect and socket timeouts are 10 seconds each, and the content charset is UTF-8.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
			/* Support Http and Https both */
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			
			// The manager is built per call with http on port 80 and https on port 443 through
			// OnlineUtil's socket factory.
			SSLSocketFactory mSslSocketFactory = OnlineUtil.getSSLSocketFactory();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", mSslSocketFactory,443));
			cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			
			// The URL is trimmed and passed through Uri.parse before the request is built.
			urlstring = Uri.parse(urlstring.trim()).toString();
			HttpClient httpclient = new DefaultHttpClient(cm, httpParams);
			HttpResponse httpResponse = null;
			// Any method other than GET, in any letter case, is sent as a POST with no body;
			// entityString is not read.
			if(methord.toUpperCase().equals("GET")) {
				HttpGet httpRequest = new HttpGet(urlstring);
				httpResponse = httpclient.execute(httpRequest);
			} else {
				HttpPost httpRequest = new HttpPost(urlstring);
				httpResponse = httpclient.execute(httpRequest);
			}
			
			/* 在联接建立后对Response进行验证 */
			if (httpResponse.getStatusLine().getStatusCode() == 200 || httpResponse.getStatusLine().getStatusCode() == 302) {
				if (httpResponse != null) {
					if (httpResponse.getEntity().getContentType().toString().contains("text/html")) {
						super.sendMsg(105, null, mTaskId);
						super.sendMsg(1, id, mTaskId);
						return null;
					}
					Log.i(TAG, "connection _____OK");
				}
				// Only this path yields a non-null result.
				result = EntityUtils.toString(httpResponse.getEntity());
			}else {
				result = null;
				super.sendMsgDirect(103, null, mTaskId);
				super.sendMsg(1, id, mTaskId);
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			super.sendMsg(104, null, mTaskId);
			super.sendMsg(1, id, mTaskId);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			super.sendMsgDirect(103, null, mTaskId);
			super.sendMsg(1, id, mTaskId);
			
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			super.sendMsgDirect(103, null, mTaskId);
			super.sendMsg(1, id, mTaskId);
			return null;
		} finally {
			// The connection manager is created for each call, so it is shut down here on every
			// exit, including the early returns.
			if (cm != null) {
				cm.shutdown();
			}
		}
		return result;
	}
	
	/**
	 * Sets the flag before disconnecting so the IOException handlers see it and return without
	 * their own failure messages; this method sends code 2 itself.
	 */
	@Override
	public void cancelTask() {
		mCancelFlag = true;
		if (mConn != null) {
			mConn.disconnect();
		}
		sendMsg(2, null, mTaskId);
	}

	@Override
	public int getProgress() {
		return 0;
	}


}
