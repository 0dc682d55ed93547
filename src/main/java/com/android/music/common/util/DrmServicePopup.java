/*
 * Builds a DRM-related alert dialog for one audio file from a DrmPopupData bundle. The constructor
 * copies the message resource ids, popup type, file path, remaining count and source from that
 * bundle, derives a title, and calls createDialog, which picks the message text and binds button
 * listeners by popup type. Depending on the type, the listeners acquire a license, delete the file
 * and its database row, start playback through a list view or the player service, or simply close.
 * createDialog sets a popup-shown flag on MusicDrmManager, and most listeners clear it again.
 * dismiss also finishes the hosting DrmPopupActivity when that activity is the context.
 */
package com.android.music.common.util;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.drm.mobile2.OMADRMException;
import android.drm.mobile2.OMADRMManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;
import android.wmdrm.mobile.WMDRMDRMException;
import android.wmdrm.mobile.WMDrmRightsManager;

import com.android.internal.app.AlertController;
import com.android.music.R;
import com.android.music.common.data.MusicDB;
import com.android.music.common.manager.MusicDrmManager;
import com.android.music.player.service.CorePlayerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DrmServicePopup extends AlertDialog {
	
	private static final String TAG =DrmServicePopup.class.getSimpleName();
	private Context mContext = null;
	/**
	 * Index 0 is read by every type. Index 1 is read only by types that join two sentences. The
	 * constructor replaces this array with the one from DrmPopupData.
	 */
	private int[] popupStrings = new int[2];
	private String popupString = null;
	private int popupType = -1;
	private String filePath = null;
	private String fileName = null;
	private int remainedCounts = -1;
	
	/**
	 * Values 4 and 5 send the play button to the list view instead of the player service.
	 */
	private int popupFrom = -1;
	
	DialogInterface.OnClickListener leftButtonListener = null;
	DialogInterface.OnClickListener rightButtonListener = null;
	
	MusicDrmManager drmManager = null;
	
	/**
	 * Asks the OMA DRM manager to acquire a license for filePath, passing the file's DCF header.
	 * Exceptions here are only printed, and the dialog closes and clears the shown flag either
	 * way. Errors reported later by the manager arrive through errorListener.
	 */
	private final OnClickListener mBuyListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Log.d(TAG, "mBuyListener:onClick("+whichButton+") is called");
			OMADRMManager omadrmManager;
			try {
				omadrmManager = OMADRMManager.getInstance();
				
				omadrmManager.setOnErrorListener(errorListener);
				omadrmManager.acquireLicense(mContext, filePath, omadrmManager.getDCFHeaderInfo(filePath));
			} catch (OMADRMException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			drmManager.setDrmPopupShown(false);
			dismiss();
		}
	};
	
	/**
	 * Removes the single MusicDB row (mDrmPopupData.id) under the popup data's filter, but only
	 * when the file itself was actually deleted.
	 */
	private final OnClickListener mDeleteListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Log.d(TAG, "mDeleteListener:onClick("+whichButton+") is called");
			File f = new File(filePath);
			 if(f.delete()){
				 int[] ids = new int[1];
				 ids[0] = mDrmPopupData.id;
				 MusicDB db = MusicDB.getInstance();
				 db.removeItems(mDrmPopupData.mFilter, 1, ids);
			 }else{
				 Log.e(TAG, "Delete error");
			 }
			 dismiss();
		}
	};
	
	/**
	 * popupFrom 4 or 5 hands playback to the list view, passing true or false. Any other source
	 * looks up the file's media store id and sends a prepare-and-play command to
	 * CorePlayerService.
	 */
	private final OnClickListener mPlayListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Log.d(TAG, "mPlayListener:onClick("+whichButton+") is called");
			drmManager.setDrmPopupShown(false);
			if(popupFrom == 4){
				dismiss();
				 Log.e(TAG, "Enter from ListView");
				mDrmPopupData.mListView.playMusicInPopup(true);
			}else if(popupFrom == 5){
				dismiss();
				 Log.e(TAG, "Play on ListView");
				mDrmPopupData.mListView.playMusicInPopup(false);
			}else{
				Log.d(TAG, "mPlayListener.onClick:CorePlayerService.class");
				Intent intent = new Intent(mContext, CorePlayerService.class);
				Uri mUri= null;
        		Cursor cursor = null;
        		Long mFileId = (long) -1;
        		String where = MediaStore.Audio.Media.DATA+" = ?";
        		try{
        		   // Paths under /system/media are queried in the internal media table and all
        		   // others in the external one. The same split picks the content URI below, so
        		   // the two checks must stay in step. For example, "/system/media/audio/a.mp3"
        		   // resolves against INTERNAL_CONTENT_URI.
        		   cursor = mContext.getContentResolver().query(filePath.startsWith("/system/media") ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
        					where.toString(),
        					new String[]{filePath}, null);
        			if(cursor != null && cursor.getCount() > 0){
        				cursor.moveToFirst();
        				mFileId = cursor.getLong(0);
        			}
        		}catch(SQLiteFullException e){
            		Log.e(TAG, "SQLiteFullException getFileId"+e.toString());
        			MusicUtils.makeNotiMessageForClosingAPK(mContext);
        			MusicUtils.forceStopPackage(mContext);
            	}catch(SQLiteDiskIOException e){
            		Log.e(TAG, "SQLiteDiskIOException getFileId"+e.toString());
        			MusicUtils.makeNotiMessageForClosingAPK(mContext);
        			MusicUtils.forceStopPackage(mContext);
        		}finally{
        			if(cursor != null)
        				cursor.close();
        		}
        		
        		// The id is still -1 when no row matched or the query threw. In that case an error
        		// toast is shown and the service is never started without a URI.
        		if(mFileId == (long)-1){
        			Log.e(TAG, "mPlayListener.onClick:: mUri==null");
        			Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
        			dismiss();
        			return;
        		}else{
        			if(filePath.startsWith("/system/media"))
        				mUri =  ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, mFileId);
        			else
        				mUri =  ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mFileId);
        		}
        		
        		
        		// The service reads the command, uri and bPlay extras. bPlay set to true asks it
        		// to start playing once preparation is done.
        		intent.setAction("com.android.music.musicservicecommand");
        		intent.putExtra("command", "com.android.music.musicservicecommand.prepare");
        		intent.putExtra("uri", mUri.toString());
        		intent.putExtra("bPlay", true);
        		mContext.startService(intent);
				
				dismiss();
			}
		}
	};
	
	private final OnClickListener mCancelListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Log.d(TAG, "mCancelListener:onClick("+whichButton+") is called");
			drmManager.setDrmPopupShown(false);
			dismiss();
		}
	};
	
	private final OnClickListener mOkListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Log.d(TAG, "mOkListener:onClick("+whichButton+") is called");
			drmManager.setDrmPopupShown(false);
			dismiss();
		}
	};
	
	/**
	 * Shows a generic error toast for any status code the OMA manager reports, then returns false.
	 */
	OMADRMManager.OnErrorListener errorListener = new OMADRMManager.OnErrorListener() 
	{
		@Override
		public boolean onError(int status) {
			Log.e(TAG, "Error Code :" + status);
			Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
			return false;
		}		
	};
	
	private DrmPopupData mDrmPopupData; 
	public DrmServicePopup(final Context context, DrmPopupData popupData){
		super(context);
		
		mContext = context;
		mDrmPopupData = popupData;
		
		popupStrings = mDrmPopupData.popupStrings;
		popupType = mDrmPopupData.popupType;
		filePath = mDrmPopupData.popupFilePath;
		remainedCounts = mDrmPopupData.remainCount;
		popupFrom = mDrmPopupData.popupFrom;
		
		drmManager = new MusicDrmManager();
		
		// The title is the text after the last slash. For "/sdcard/a.mp3", iPos is 7 and the title
		// is "a.mp3". For a path with no slash, iPos is -1, so the whole path becomes the title.
		// For "/sdcard/" or an empty path the condition fails, and the no-title string is used
		// instead.
		int iPos = 0;
		popupString = null;
		if((iPos = filePath.lastIndexOf("/")) < (filePath.length()-1)){
			fileName = filePath.substring(iPos+1);
		}else{
			fileName = mContext.getString(R.string.notitle);
		}
		createDialog();
		
	}
	
	protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG, "onCreate() is called");
    }
	/**
	 * Sets the title and icon, then fills the message and buttons according to popupType and marks
	 * the popup as shown. An unrecognised type returns early, so no message is set and the shown
	 * flag is left unchanged.
	 */
	public void createDialog(){
		Log.d(TAG, "createDialog() is called");
		AlertController.AlertParams params = new AlertController.AlertParams(mContext);
		params.mCancelable = true;
		this.setTitle(fileName);
    	this.setIcon(android.R.drawable.ic_dialog_alert);
    	
    	// For type 20, a file that the WMDRM manager recognises is switched to type 12 before the
    	// switch runs. In both cases the switch then sets the message from popupStrings[0].
    	if(popupType == 20){
    		WMDrmRightsManager manager = WMDrmRightsManager.getDefaultInstance();
    		try {
				if(manager.isWMdrmFile(filePath)){
					popupType = 12;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (WMDRMDRMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			popupString = mContext.getString(R.string.IDS_COM_POP_THIS_ITEM_IS_NO_LONGER_AVAILABLE);
    	}
    	
		// Types 1, 2 and 14 join popupStrings[0], a dot string and popupStrings[1]; type 1 also
		// formats the first string with the file name and remaining count. Types 1 and 2 offer
		// play, 14 offers delete and 16 offers buy, each paired with a No button. Types 11, 12,
		// 13, 15 and 20 show a single OK button that only closes the dialog.
		switch(popupType){
		case 1:
			popupString = mContext.getString(popupStrings[0],fileName,remainedCounts);
			popupString = popupString.concat(mContext.getString(R.string.dot));
			popupString = popupString.concat(mContext.getString(popupStrings[1]));
			setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.yes), mPlayListener);
			setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.no), mCancelListener);
			break;
		case 2:
			popupString = mContext.getString(popupStrings[0]);
			popupString = popupString.concat(mContext.getString(R.string.dot));
			popupString = popupString.concat(mContext.getString(popupStrings[1]));
			setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.yes), mPlayListener);
			setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.no), mCancelListener);
			break;
		case 11:
			popupString = mContext.getString(popupStrings[0]);
			setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.ok), mCancelListener);
			break;
		case 12:
			popupString = mContext.getString(popupStrings[0]);
			setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.ok), mCancelListener);
			break;
		case 13:
			popupString = mContext.getString(popupStrings[0]);
			setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.ok), mCancelListener);
			break;
		case 14:
			popupString = mContext.getString(popupStrings[0]);
			popupString = popupString.concat(mContext.getString(R.string.dot));
			popupString = popupString.concat(mContext.getString(popupStrings[1]));
			setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.yes), mDeleteListener);
			setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.no), mCancelListener);
			break;
		case 15:
			popupString = mContext.getString(popupStrings[0]);
			setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.ok), mCancelListener);
			break;
		case 16:
			popupString = mContext.getString(popupStrings[0]);
			setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.yes), mBuyListener);
			setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.no), mCancelListener);
			break;
		case 20:
			popupString = mContext.getString(popupStrings[0]);
			setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.ok), mCancelListener);
			break;
		default:
			return;
		}
		this.setMessage(popupString);
		// The flag is set only after the buttons are bound; the cancel, play and buy listeners
		// clear it again.
		drmManager.setDrmPopupShown(true);
	}
	
	/**
	 * Each time the dialog stops, it broadcasts a meta-changed intent before the base class
	 * finishes stopping.
	 */
	protected void onStop() {
        Log.d(TAG, "onStop() is called");
        Intent intent = new Intent("com.android.music.metachanged");
        mContext.sendBroadcast(intent);
        super.onStop();
	}
	/**
	 * When the context is a DrmPopupActivity, closing the dialog also finishes that activity, so
	 * no empty activity stays on screen.
	 */
	public void dismiss() {
		super.dismiss();
		if(mContext!= null && mContext instanceof DrmPopupActivity){
			((DrmPopupActivity) mContext).finish();
		}
	}
}
