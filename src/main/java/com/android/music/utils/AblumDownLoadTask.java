/*
 * Downloads album pictures in the background for items supplied by a listener, stores the results
 * in a database in batches and then reports the outcome. onPreExecute sets
 * MusicUtils.mDownloadArtlock and shows a start toast, and onPostExecute clears that flag again.
 * doInBackground takes its work list from the listener's prepareData, so setDownLoadListener must
 * be called before the task runs. For each item it calls getJSONList and then downLoad, and it
 * saves successful paths through updateDB, calling notifyChange after each batch so the listener
 * can refresh.
 */
package com.android.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.UpdateAlbumPicture;

import java.util.ArrayList;
import java.util.List;

public class AblumDownLoadTask extends AsyncTask<Object, Integer, Integer> {

	private final String TAG = "AblumDownLoadTask";
	/**
	 * Number of successful downloads written to the database per updateDB call.
	 */
	private final int mInsertNum = 5;
	/**
	 * Successful downloads over the whole run. It picks the slot in pathArray and is the count
	 * shown in the final toast.
	 */
	private int mPicNum;
	private AlbumDownLoadProxy mInterface;
	private Context mContext;
	private final int mNoSongsResult = -1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		MusicUtils.mDownloadArtlock = false;
		// -1 comes back only when prepareData returned null.
		if (result == mNoSongsResult) {
			Toast.makeText(mContext, R.string.nofile, Toast.LENGTH_SHORT).show();
		} else if(hasNetworkInfo()){
			String tips = String.format(mContext.getResources().getString(R.string.download_album_over), mPicNum);
			Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
		} else {
			Intent alertIntent = new Intent("gn.android.intent.action.SHOW_3GWIFIALERT");
			alertIntent.putExtra("appname", mContext.getPackageName());
			mContext.sendBroadcast(alertIntent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		MusicUtils.mDownloadArtlock = true;
		Toast.makeText(mContext, R.string.start_download, Toast.LENGTH_SHORT).show();
	}

	public AblumDownLoadTask(Context context) {
		mContext = context;
		mPicNum = 0;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		// A null list makes the task return -1 without downloading anything.
		ArrayList<String> downList = mInterface.prepareData();
		if (downList != null) {
			List<String> questList = new ArrayList<String>();
			String path;
			String[] pathArray = new String[mInsertNum];
			for (String questString : downList) {
				Log.d("AblumDownLoadTask", "start down item =" + questString);
				UpdateAlbumPicture.getJSONList(mContext, questString);
				path = UpdateAlbumPicture.downLoad(questString);
				if (!"".equals(path) && path != null) {
					questList.add(questString);
					// Because questList is cleared after every fifth success, mPicNum % 5 equals
					// the item's position in questList. For example, the 6th success (mPicNum 5)
					// goes to slot 0 of the new batch.
					pathArray[mPicNum % mInsertNum] = path;
					mPicNum++;
				}

				// write downloaded pictures to the database in batches of mInsertNum
				if (questList.size() == mInsertNum) {
					UpdateAlbumPicture.updateDB(mContext, pathArray, questList);
					mInterface.notifyChange();
					questList.clear();
				}
			}

			// Flushes a partial last batch. With 7 successes, 5 are written inside the loop and
			// the remaining 2 are written here from slots 0 and 1.
			if (questList.size() > 0) {
				UpdateAlbumPicture.updateDB(mContext, pathArray, questList);
				mInterface.notifyChange();
				questList.clear();
			}
			downList.clear();
			return 0;
		} else {
			return -1;
		}
	}

	private boolean hasNetworkInfo() {
		boolean hasNetwork = false;
		ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Types 0 and 1 are the platform's mobile and Wi-Fi network types.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(0);
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo.State wifi = conMan.getNetworkInfo(1).getState();
		// A connection that is still being set up counts as available.
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING
				|| (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)) {
			hasNetwork = true;
		}
		return hasNetwork;
	}

	public void setDownLoadListener(AlbumDownLoadProxy inter) {
		mInterface = inter;
	}

	public interface AlbumDownLoadProxy {

		public void notifyChange();

		public ArrayList<String> prepareData();
	}
}
