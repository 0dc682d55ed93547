/*
 * Runs the statistics module's two HTTP POST exchanges: an upload of prepared data and a
 * config-sync request. Both are queued on the shared single-thread service, and each reports back
 * by posting a Message to the handler given at construction, with what holding the outcome and
 * arg1 the request type. An upload sets mSendStatus to busy and clears it only when there is no
 * data or an exception occurs, so setUploadStatus must be called afterwards before another upload
 * can start. Both requests use alternate URLs while a marker path exists on external storage.
 */
package com.obtatec.statistics.transmit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.obtatec.statistics.Constants;
import com.obtatec.statistics.business.DataManager;
import com.obtatec.statistics.service.GnCommand;
import com.obtatec.statistics.service.GnSingleThreadService;
import com.obtatec.statistics.util.LogUtils;
import com.obtatec.statistics.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Statistics NetTransmitManager
 */
public class NetTransmitManager {

	public static final String TAG = "NetTransmitManager";

	/**
	 * setUploadStatus takes these raw values; ScheduleManager passes the literal 0, which equals
	 * UPLOAD_STATUS_FREE.
	 */
	private final static int UPLOAD_STATUS_FREE = 0;
	private final static int UPLOAD_STATUS_BUSY = 1;
	/**
	 * Static, so upload bodies from every instance are serialized on one lock.
	 */
	static Object sSyncObject = new Object();

	// when this path exists, the test servers are used
	private static final String OPEN_FILE_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "gse";

	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Upload gate: while busy, new upload requests are dropped rather than queued.
	 */
	private int mSendStatus = UPLOAD_STATUS_FREE;

	/**
	 * NetTransmitManager Construction Method
	 */
	public NetTransmitManager(Context context, Handler handler) {
		LogUtils.log(TAG, Utils.getFunctionName());
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Send the statistic data
	 * 
	 */
	public void sendStatisticsInfos(final DataManager manager) {
		LogUtils.logd(TAG, LogUtils.getThreadName());
		// This outer check only avoids queuing. The check under the lock repeats it because two
		// tasks can be queued before either one starts.
		if (mSendStatus != UPLOAD_STATUS_BUSY) {
			GnCommand sendTask = new GnCommand() {
				@Override
				public void run() {
					synchronized (sSyncObject) {
						if (UPLOAD_STATUS_BUSY == mSendStatus) {
							return;
						}
						mSendStatus = UPLOAD_STATUS_BUSY;

						ByteArrayInputStream dataIS = null;
						DefaultHttpClient httpClient = null;
						// Obtained before the try so a message is still sent after an exception.
						// In that case arg1 stays 0, and what is TRANSMIT_FAIL only if the failure
						// happened after the preset below.
						Message msg = Message.obtain();
						try {
							LogUtils.logd(TAG, "----------sendStatisticsInfos");
							byte sendBuff[] = manager.prepareData();
							// No data: the gate is freed and the task returns without posting any
							// message. The finally block still runs.
							if (sendBuff == null) {
								mSendStatus = UPLOAD_STATUS_FREE;
								return;
							}
							LogUtils.log(TAG, Utils.getFunctionName()
									+ "after gzip and encrypt, event data len = "
									+ sendBuff.length);
							String url = Constants.URL.URL_UPLOAD_STATISTICS_DATA_PRODUCE;
							if (isFileExit()) {
								url = Constants.URL.URL_UPLOAD_STATISTICS_DATA;
							}
							LogUtils.logd(TAG, "send statics infos url: "
									+ url);
							HttpPost httpRequest = new HttpPost(url);
							// Preset to failure, so a status code that reaches the default branch
							// is reported as a failure.
							msg.what = Constants.Message.TRANSMIT_FAIL;

							dataIS = new ByteArrayInputStream(sendBuff);
							HttpEntity he = new InputStreamEntity(dataIS,
									sendBuff.length);
							httpRequest.setEntity(he);

							httpClient = new DefaultHttpClient();
							HttpResponse httpResponse = httpClient
									.execute(httpRequest);
							int code = httpResponse.getStatusLine()
									.getStatusCode();
							LogUtils.log(TAG, Utils.getFunctionName()
									+ " code = " + code);
							// OK and several error codes are all reported as TRANSMIT_OK_NO_UPDATE
							// once the body has been logged. Only CODE_HAS_UPDATE produces
							// TRANSMIT_OK_HAS_UPDATE.
							switch (code) {
							case Constants.HttpStatusCode.CODE_OK:
							case Constants.HttpStatusCode.CODE_BAD_REQUEST:
							case Constants.HttpStatusCode.CODE_SERVER_ERROR:
							case Constants.HttpStatusCode.CODE_GATE_WAY_ERROR:
							case Constants.HttpStatusCode.CODE_HAS_NOT_UPDATE:
								HttpEntity entity = httpResponse.getEntity();
								String strResult = EntityUtils.toString(entity,
										"utf-8");
								msg.what = Constants.Message.TRANSMIT_OK_NO_UPDATE;
								LogUtils.log(TAG, Utils.getFunctionName() + " "
										+ strResult);
								break;
							// These codes log only the status line and leave the response body
							// unread.
							case Constants.HttpStatusCode.CODE_NOT_ALLOWED:
							case Constants.HttpStatusCode.CODE_DATA_ERROR:
							case Constants.HttpStatusCode.CODE_APP_KEY_INVALID:
								msg.what = Constants.Message.TRANSMIT_FAIL;
								LogUtils.log(
										TAG,
										Utils.getFunctionName() + " Error Response"
												+ httpResponse.getStatusLine()
														.toString());
								break;
							case Constants.HttpStatusCode.CODE_HAS_UPDATE:
								HttpEntity entity2 = httpResponse.getEntity();
								String strResult2 = EntityUtils.toString(
										entity2, "utf-8");
								msg.what = Constants.Message.TRANSMIT_OK_HAS_UPDATE;
								LogUtils.log(TAG, Utils.getFunctionName() + " "
										+ strResult2);
								break;
							default:
								break;
							}
							msg.arg1 = Constants.HttpRequestType.TYPE_TRANSMIT_STATISTICS_DATA;

						} catch (Exception e) {
							// Frees the gate so a later upload can run, because this path is not
							// followed by a failure action from the handler side.
							mSendStatus = UPLOAD_STATUS_FREE;
							e.printStackTrace();
						} finally {
							Utils.closeIOStream(dataIS);
							if (httpClient != null) {
								httpClient.getConnectionManager().shutdown();
							}
						}
						// Posted while still holding the lock, so the next queued upload cannot
						// start until the handler has the message.
						mHandler.sendMessage(msg);
					}
				}

			};
			// The name is stored only in the service's bookkeeping set, and repeated adds each
			// queue a separate task.
			GnSingleThreadService.getInStance().add(sendTask,
					"sendStatisticsInfos");
		}
	}

	/**
	 * Request sync cfg data infomation from serve
	 * 
	 */
	public void requestSyncCfg() {
		// The sync time is written when the request is queued, before any network result, so a
		// failed request is still recorded as a sync.
		setSyncTime();
		LogUtils.log(TAG, Utils.getFunctionName());
		GnCommand sendTask = new GnCommand() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				DefaultHttpClient httpClient = null;
				try {
					String url = Constants.URL.URL_SYNC_CFG_PRODUCE;
					if (isFileExit()) {
						url = Constants.URL.URL_SYNC_CFG;
					}
					// Example: with no stored version the URL ends in ?v=1&vno=2, because
					// getCfgVerNum defaults to 1.
					url += "?v=" + getCfgVerNum() + "&vno=2";
					LogUtils.logd(TAG, "request Sync Cfg url: "+url);
					HttpPost httpRequest = new HttpPost(url);

					httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
				    int code = httpResponse.getStatusLine().getStatusCode();
					LogUtils.log(TAG, Utils.getFunctionName()
							+ "requestSyncCfg(): code = " + code);
					switch (code) {
					case Constants.HttpStatusCode.CODE_OK:
						HttpEntity entity = httpResponse.getEntity();
						// The content stream is handed over unread in msg.obj, so the message's
						// receiver owns consuming it while the connection stays open.
						InputStream content = entity.getContent();
						msg.what = Constants.Message.TRANSMIT_OK_SYNC_CFG;
						msg.obj = content;
						LogUtils.log(TAG, Utils.getFunctionName() + "exit => ");
						break;
					case Constants.HttpStatusCode.CODE_BAD_REQUEST:
					case Constants.HttpStatusCode.CODE_NOT_ALLOWED:
					case Constants.HttpStatusCode.CODE_SERVER_ERROR:
						msg.what = Constants.Message.TRANSMIT_FAIL;
						LogUtils.log(
								TAG,
								Utils.getFunctionName() + "  Error Response"
										+ httpResponse.getStatusLine()
												.toString());
						break;
					// Other codes leave what at the 0 that Message.obtain sets.
					default:
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// the content stream passed on in msg.obj still needs the connection
					if (httpClient != null && msg.obj == null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
				// Set after the try, so even an exception reports the sync request type, unlike
				// the upload path.
				msg.arg1 = Constants.HttpRequestType.TYPE_REQUEST_SYNC_CFG;
				mHandler.sendMessage(msg);
			}
		};
		GnSingleThreadService.getInStance().add(sendTask, "requestSyncCfg");
	}

	/**
	 * Set sync config file time
	 * 
	 */
	private void setSyncTime() {
		// Written to default shared preferences under time_previous_sync_cfg. commit writes
		// synchronously on the calling thread.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("time_previous_sync_cfg", System.currentTimeMillis());
		edit.commit();
	}

	/**
	 * Get config file version number
	 * 
	 */
	public int getCfgVerNum() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Returns 1 when nothing is stored, and this class never writes the key.
		return sp.getInt("cfg_ver_num", 1);
	}

	/**
	 * Checked on every request, so creating or deleting the path switches URLs without a restart.
	 */
	private boolean isFileExit() {
		File f = new File(OPEN_FILE_PATH);
		return f.exists();
	}

	/**
	 * Takes a raw int with no range check, and any value other than UPLOAD_STATUS_BUSY lets
	 * uploads proceed.
	 */
	public void setUploadStatus(int status) {
		mSendStatus = status;
	}
}
