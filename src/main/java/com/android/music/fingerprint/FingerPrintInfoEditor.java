/*
 * Shows a dialog with editable title, artist and album fields for a recognized song and reports
 * the user's choice to a Handler supplied by the caller. A caller opens it through
 * showSongInfoEditorOfLocal or showSongInfoEditorOfNet, which store the Handler before
 * showSongInfoEditer posts to it. The net path locks the fields until refreshSongInfo fills in a
 * server result. The button listener builds the result with getResultInfo, which writes edits into
 * the shared mSongInfo and flags it as changed, then posts it as message 1006 or 1007.
 * isResultAvaild ties these steps together, because refreshSongInfo applies results only while it
 * is false.
 */
package com.android.music.fingerprint;

import amigoui.app.AmigoAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.music.AlertDlgFac;
import com.android.music.R;
import com.android.music.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * Result view handler class, control the result view
 *
 */
public class FingerPrintInfoEditor {
	
	private final static String TAG = "FingerPrintInfoEditor";
	
	private AmigoAlertDialog attrDialog;
	private EditText 		songName;
	private EditText 		singerName;
	private EditText 		albumName;
	private ProgressBar     progressBar;
	private LinearLayout    progressTitle;

	private Context         mContext;
	
	private ID3Msg mSongInfo;
	private Handler mHanlder;
	private ConnectDialogButton mAlertDialogClickListener;

	
	/**
	 * False: Display is on progress, the result is invalid
	 * True:  Display is ready to user, the result is valid
	 */
	private boolean isResultAvaild = true;
	
	/**
	 * Builds the dialog once: the title and body views are inflated here and their child widgets
	 * cached, so later calls only refill text and reshow the same dialog.
	 */
	public FingerPrintInfoEditor(Activity activity) {
		this.mContext = activity;
		attrDialog = AlertDlgFac.createDlg(activity);
		mAlertDialogClickListener = new ConnectDialogButton();
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		View titleView = inflater.inflate(R.layout.song_info_editer_title, null);
		View mViewSelect = inflater.inflate(R.layout.song_info_editer_layout, null);
	    attrDialog.setCustomTitle(titleView);
		attrDialog.setView(mViewSelect);
		attrDialog.setCanceledOnTouchOutside(false);
		
		songName = (EditText)mViewSelect.findViewById(R.id.song_name);
		singerName  = (EditText)mViewSelect.findViewById(R.id.singer_name);
		albumName  = (EditText)mViewSelect.findViewById(R.id.album_name);
		progressBar = (ProgressBar) titleView.findViewById(R.id.alert_dialog_progress);
		progressTitle = (LinearLayout) titleView.findViewById(R.id.alert_dialog_progress_title);
		
	}
	
	/**
	 * To show the song information editer
	 * @param info the original song information.
	 */
	public void showSongInfoEditer(ID3Msg info){
		mSongInfo = info;
		songName.setText(info.getTitle());
		String artist = info.getArtist();
		String album = info.getAlbumTitle();
		// An empty value or the literal "<unknown>" tag is shown as the localized unknown name;
		// getResultInfo later recognizes that name and does not count it as an edit.
		if(TextUtils.isEmpty(artist)||"<unknown>".equals(artist))
			artist = mContext.getString(R.string.unknown_artist_name);
		if(TextUtils.isEmpty(album)||"<unknown>".equals(album))
			album = mContext.getString(R.string.unknown_album_name);
		singerName.setText(artist);
		albumName.setText(album);

		attrDialog.setButton(AmigoAlertDialog.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.fingerprint_dialog_cancel), mAlertDialogClickListener);
		attrDialog.setButton(AmigoAlertDialog.BUTTON_POSITIVE, mContext.getResources().getString(R.string.fingerprint_dialog_ok), mAlertDialogClickListener);
		
		attrDialog.show();		
		// Needs mHanlder to be set by one of the two public show methods. Removing first means
		// reopening the editor restarts the 7000 ms timer instead of queuing a second 1009
		// message.
		mHanlder.removeMessages(1009);
		mHanlder.sendEmptyMessageDelayed(1009, 7000);
	}
	
	/**
	 * To show the song information editer of the known local song
	 * @param info original song information
	 */
	public void showSongInfoEditorOfLocal(Handler handler, ID3Msg info){
		mHanlder = handler;
		showSongInfoEditer(info);
		progressTitle.setVisibility(View.GONE);
	}
	
	/**
	 * To show the song information editer of unknown song which no local and is getting from the server
	 * @param info original song information
	 */
	public void showSongInfoEditorOfNet(Handler handler, ID3Msg info){
		mHanlder = handler;
		showSongInfoEditer(info);
		// Locks the fields and OK and sets isResultAvaild false, which is what lets
		// refreshSongInfo accept the server result for this song.
		setEditorEnable(false);
		progressTitle.setVisibility(View.VISIBLE);
	}
	
	public void setEditorEnable(boolean enable){
		if(enable){
			songName.setEnabled(true);
			singerName.setEnabled(true);
			albumName.setEnabled(true);
			attrDialog.getButton(AmigoAlertDialog.BUTTON_POSITIVE).setEnabled(true);
			isResultAvaild = true;
		}else{
			songName.setEnabled(false);
			singerName.setEnabled(false);
			albumName.setEnabled(false);
			attrDialog.getButton(AmigoAlertDialog.BUTTON_POSITIVE).setEnabled(false);
			isResultAvaild = false;
		}	
	}
	
	public void stopProgress(){
		if(progressBar!=null){
			// Fills the bar to its maximum before hiding the title row that holds it.
			progressBar.setProgress(progressBar.getMax());
			progressTitle.setVisibility(View.GONE);
		}
	}
	
	private boolean isSongInfoCorrect(ID3Msg info){
		// Null info, or info whose id is -1, is treated as unusable.
		return info!=null&&info.getId()!=-1;
	}

	public boolean refreshSongInfo(ID3Msg info){
		boolean isRefresh = false;
		// Accepts info only for the song currently shown and only while the editor is locked. For
		// example, with mSongInfo id 42 and the net editor open, info with id 42 is applied, while
		// id 7, id -1, or any info after setEditorEnable(true) returns false.
		if(isSongInfoCorrect(info)&&info.getId()==mSongInfo.getId()&&!isResultAvaild){
			if(!info.equals(mSongInfo)){
				LogUtil.d("FingerPrintInfoEditor","refreshSongInfo--result is different");
				// The diff flag is set on the new info by comparing it with the info shown so far,
				// before that info is replaced.
				info.setIsInfoDiff(true);
			}else{
				info.setIsInfoDiff(false);
				LogUtil.d("FingerPrintInfoEditor", "refreshSongInfo--result is the same");
			}
			mSongInfo = info;
			
			songName.setText(info.getTitle());
			
			// Artist and album are replaced only by real names, so an empty or "<unknown>" server
			// value leaves the text already in the field.
			if(!TextUtils.isEmpty(info.getArtist())&&!"<unknown>".equals(info.getArtist()))
				singerName.setText(info.getArtist());
			
			if(!TextUtils.isEmpty(info.getAlbumTitle())&&!"<unknown>".equals(info.getAlbumTitle()))
				albumName.setText(info.getAlbumTitle());
			
			isRefresh = true;
		}
		
		return isRefresh;
	}
	
	private ID3Msg getResultInfo(){
		String s_name = songName.getText().toString();
		String a_name = singerName.getText().toString();
		String a_title = albumName.getText().toString();
		// Empty fields become the "<unknown>" tag, the same placeholder the source info and the
		// store use.
		if(TextUtils.isEmpty(a_name))
			a_name = "<unknown>";
		if(TextUtils.isEmpty(a_title))
			a_title = "<unknown>";
		
		if(!s_name.equals(mSongInfo.getTitle())){
			mSongInfo.setTitle(s_name);
			mSongInfo.setIsInfoDiff(true);
		}
			
		// Skips the localized unknown name when the original artist was empty or "<unknown>". For
		// example, an original of "" is shown as the unknown name; if the user leaves it, the
		// artist stays "" and no diff flag is set. Any other differing text replaces the artist
		// and sets the flag.
		if(!a_name.equals(mSongInfo.getArtist())&&!(a_name.equals(mContext.getString(R.string.unknown_artist_name))
				&&(TextUtils.isEmpty(mSongInfo.getArtist())||"<unknown>".equals(mSongInfo.getArtist())))){
			mSongInfo.setArtist(a_name);
			mSongInfo.setIsInfoDiff(true);
		}
			
		if(!a_title.equals(mSongInfo.getAlbumTitle())&&!(a_title.equals(mContext.getString(R.string.unknown_album_name))
				&&(TextUtils.isEmpty(mSongInfo.getAlbumTitle())||"<unknown>".equals(mSongInfo.getAlbumTitle())))){
			mSongInfo.setAlbumTitle(a_title);
			mSongInfo.setIsInfoDiff(true);
		}
		LogUtil.d("FingerPrintInfoEditor", "getResultInfo--result:"+mSongInfo.toString());
		return mSongInfo;
	}

	private class ConnectDialogButton implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Stays true except when OK is pressed with an empty title; the dialog is then kept
			// open so the user can enter one.
			boolean isDisMiss = true;
			switch(which){
				case AmigoAlertDialog.BUTTON_NEGATIVE:
					// Cancel still sends the info with any edits applied, under message 1007.
					mHanlder.obtainMessage(1007, getResultInfo()).sendToTarget();
					break;
				case AmigoAlertDialog.BUTTON_POSITIVE:
					if(isInputInfoCorrect()){
						mHanlder.obtainMessage(1006, getResultInfo()).sendToTarget();
					}else{
						Toast.makeText(mContext, R.string.fingerprint_toast_title_null, Toast.LENGTH_SHORT).show();
						isDisMiss = false;				
					}
					break;
			}
			// Called on every click with the outcome, so a false left by a rejected OK is reset to
			// true on the next accepted click.
			setDisMissDialogEnable(isDisMiss);
		}
		
	}
	
	/**
	 * Keeps the dialog open after a button click when false, by setting
	 * the dialog's private mShowing flag through reflection
	 * 
	 * @param enable
	 */
	private void setDisMissDialogEnable(boolean enable){
		try {
			// The field is looked up on the immediate superclass of the dialog's runtime class.
			// Any failure, such as a missing field, is printed, and the dialog then behaves as if
			// this call had not been made.
			Field field = attrDialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(attrDialog, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 如果歌曲名称为空，不让提交
	 */
	private boolean isInputInfoCorrect(){
		String s_name = songName.getText().toString();
		if(TextUtils.isEmpty(s_name)){
			return false;
		}
		return true;
	}
	
	/**
	 * Dismiss the dialog if it is showing
	 */
	public void dissMissDialog(){
		if(attrDialog!=null&&attrDialog.isShowing()){
			attrDialog.dismiss();
		}
	}

}
