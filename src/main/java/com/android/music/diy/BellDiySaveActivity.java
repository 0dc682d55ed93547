/*
 * Collects a file name for a trimmed ringtone and saves it in the background. onCreate reads the
 * source path, duration and start/end times from the launching Intent into a DiyInfo; the save
 * button runs name and space checks in startDiyBell and only then starts DiySaveTask, which cuts
 * the MP3 through BellDiyUtils, tags and scans the new file, and reports back on the UI thread.
 * Back, the title back button and id-less clicks all lead to the same confirm-to-exit dialog.
 */
package com.android.music.diy;

import amigo.app.AmigoActionBar;
import amigo.app.AmigoAlertDialog;
import amigo.widget.AmigoEditText;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.scanner.MusicInfo;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Mp3FileUtils;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.SkinMgr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.farng.mp3.MP3File;

public class BellDiySaveActivity extends MusicBaseActivity implements View.OnClickListener  {

	private static final String TAG = "BellDiySaveActivityTag";
	/**
	 * Result code returned to the caller whenever the task ends with a null path or a usable saved
	 * path.
	 */
	private static final int SAVE_SUCCESS = 100;

	private DiyInfo mInfo;
	private ProgressBar mSaveBuffer;
	private AmigoEditText mSaveName;
	private LinearLayout mSaveButton;
	/**
	 * Size extra from the Intent; kept but not read elsewhere in this class.
	 */
	private String mSize;
	private Context mContext;
	private RelativeLayout mAllLayout;
	private AmigoActionBar mActionBar;
	private LayoutInflater mLayoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mLayoutInflater = getLayoutInflater();
		// Must precede setupView, whose findViewById calls need the inflated layout.
		setContentView(R.layout.bell_diy_save_activity);
		setupView();
		initTitle();
	}
	
	private void initTitle() {
		ImageButton btn_back = (ImageButton)findViewById(R.id.back);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.bell_diy_rename);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showExitDialog();
			}
		});
		
	}
	
	private void initview(){
	    mSaveName = (AmigoEditText) findViewById(R.id.save_name);
	    mSaveButton = (LinearLayout) findViewById(R.id.save_btn);
	    mSaveBuffer = (ProgressBar) findViewById(R.id.buffer);
	    mAllLayout = (RelativeLayout) findViewById(R.id.all_layout);
	    TextView saveTitle = (TextView)findViewById(R.id.bdsa_textview1);
        TextView saveText = (TextView)findViewById(R.id.save_text);
        saveTitle.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        saveText.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        mSaveName.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        // The name field gets a faint translucent tint, dark on the white theme and light
        // otherwise.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            mSaveName.setBackgroundColor(Color.parseColor("#0c000000"));
        }else{
            mSaveName.setBackgroundColor(Color.parseColor("#0cffffff"));
        }
	}
	

	private void setupView() {
	    initview();
	    mSaveButton.setOnClickListener(this);

		Intent intent = getIntent();
	
		mInfo = new DiyInfo();
	    // Extras are copied once here; a missing start_time or end_time becomes 0.
	    mInfo.newName = intent.getStringExtra("name");
	    mInfo.path = intent.getStringExtra("path");
		mInfo.duration = intent.getStringExtra("duration");
		mInfo.start = intent.getIntExtra("start_time", 0);
		mInfo.end = intent.getIntExtra("end_time", 0);
		mSaveName.setText(mInfo.newName);
		// Places the cursor after the suggested name; with no name extra, the exception is
		// swallowed and the cursor keeps its default place.
		try {
		    mSaveName.setSelection(mInfo.newName.length());
        } catch (Exception e) {
        }
		mSize = intent.getStringExtra("size");
	}

	private void toSetBottomPadding() {
	    String phoneVersion = DeviceUtil.getPhoneVersion();
	    if ("W900S".equals(phoneVersion)) {
	        int margin_bottom = getResources().getDimensionPixelSize(R.dimen.button_layout_padding_bottom);
	        mAllLayout.setPadding(0, 0, 0, margin_bottom);
	    } 
    }
	
	/**
	 * Runs the cut off the UI thread; the returned path drives what onPostExecute shows.
	 */
	class DiySaveTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSaveBuffer.setVisibility(View.VISIBLE);
			// Disabling the button stops a second task from starting while one runs.
			mSaveButton.setEnabled(false);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String targetFile = null;
			// The duration extra must be a decimal string; parseLong throws on null or non-numeric
			// text.
			long prevMime = Long.parseLong(mInfo.duration) ;
                    String mime = null;
		    MediaMetadataRetriever retriever = null;
		    try {
		        retriever = new MediaMetadataRetriever();  
		        retriever.setDataSource(mInfo.path);  
		        mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        if (retriever != null) {
		            try {
		                retriever.release();
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
		    }
		    LogUtil.d(TAG, "mime = "+mime);
		    // Only MPEG audio is cut; any other or unreadable type returns null, which
		    // onPostExecute reports as a save failure.
		    if(!"audio/mpeg".equals(mime)){
		        return targetFile;
		    }
		    // The returned value is passed straight to onPostExecute, where null, empty and "0"
		    // each take a separate branch.
		    targetFile = BellDiyUtils.diyMusic(mInfo.path,mInfo.newName,prevMime,mInfo.start,mInfo.end);
		    MusicInfo oInfo = MusicDBUtils.getInfoFromDatabase(mContext, mInfo.path);
                     TrackInfoItem info = new TrackInfoItem();
                     info.setTitle(mInfo.newName);
                     info.setArtist(oInfo.artist);
                     info.setAlbumTitle(oInfo.album);
                     // Tag writing and both media scans share one Throwable catch, so a failure
                     // here still returns the cut file's path.
                     try {
                        MP3File mp3File = new  MP3File(targetFile);
                        Mp3FileUtils.writeId3v2InfoToMusic(mp3File,info,null);
                        mp3File.save(targetFile);
                        MusicDBUtils.scanFile(mContext, targetFile);
                        MediaScannerConnection.scanFile(mContext, new String[]{targetFile}, null, null);
                    } catch (Throwable e) {
                            e.printStackTrace();
                    }
                    
			return targetFile;
		}
		
		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			mSaveBuffer.setVisibility(View.GONE);
			mSaveButton.setEnabled(true);
			// Empty path shows a storage message, "0" just closes, and any other path opens
			// BellSaveSuccessActivity; every branch ends in finish.
			if (path != null ) {
				if (path.isEmpty()) {
					Toast.makeText(mContext, R.string.bell_diy_storage_unavailable, Toast.LENGTH_SHORT).show();
				} else if (!"0".equals(path)) {
					Intent successIntent = new Intent(BellDiySaveActivity.this, BellSaveSuccessActivity.class);
					successIntent.putExtra("path", path);
					BellDiySaveActivity.this.startActivity(successIntent);
					setResult(SAVE_SUCCESS);
				}
			} else {
			    // A null path still sets SAVE_SUCCESS before showing the failure message.
			    setResult(SAVE_SUCCESS);
			    Toast.makeText(mContext, R.string.bell_diy_save_failure, Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}

	/**
	 * Checks run in order: empty name, forbidden file-name characters, emoji and symbols, free
	 * space, then an existing file; only a name passing all of them starts the task.
	 */
	private void startDiyBell() {
		String newName = mSaveName.getText().toString();
		if (newName.isEmpty()) {
			Toast.makeText(mContext, R.string.bell_diy_save_empty_name, Toast.LENGTH_SHORT).show();
		} else if (newName.matches(".*[/\\\\:*?\"<>|'].*")) {	    
			Toast.makeText(mContext, R.string.bell_diy_save_illegal_name, Toast.LENGTH_SHORT).show();
		} else {	   
			// reject emoji and symbol characters
			Pattern p = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
	        	Matcher m = p.matcher(newName.toString());
	        	
			if(m.find()) {
	        		Toast.makeText(mContext, R.string.bell_diy_save_illegal_name, Toast.LENGTH_SHORT).show();
	        	} else {
	        	    // Low storage stops the save before the existence check.
	        	    if (!FilePathUtils.isEnoughSpace()) {
    	        	    Toast.makeText(mContext, R.string.song_download_sdcard_space_less,
                                    Toast.LENGTH_SHORT).show();
                        return;
	        	    }
	        	    // The check uses the name plus ".mp3", so "Bell" collides with an existing
	        	    // "Bell.mp3".
	        	    boolean exist = BellDiyUtils.hasExist(newName+".mp3");
			if (exist) {
				Toast.makeText(mContext, R.string.bell_diy_save_exist_name, Toast.LENGTH_SHORT).show();
			} else {
				// The edited name replaces the one from the Intent so the task writes and tags
				// under it.
				mInfo.newName = newName;
				new DiySaveTask().execute();
		    }
		}
	}
	}
	
	/**
	 * Plain holder for the Intent values; start and end are filled from int extras.
	 */
	static class DiyInfo {
		public String duration;
		public long start;
		public long end;

		public String newName;
		public String path;
	}
	private void showExitDialog() {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
		builder.setTitle(R.string.bell_diy_cancel_title);
		builder.setMessage(R.string.bell_diy_cancel_message);
		builder.setPositiveButton(R.string.bell_diy_cancel_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// A null listener means the negative button only dismisses the dialog and the screen stays
		// open.
		builder.setNegativeButton(R.string.bell_diy_cancel_no, null);
		builder.create().show();
	}

        @Override
        public void onBackPressed() {
                showExitDialog();
        }

        @Override
        public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                // A clicked view without an id also offers the exit dialog.
                case View.NO_ID:
                        showExitDialog();
                        break;
                        
                case R.id.save_btn:
                        startDiyBell();
                        break;
                default:
                        break;
                }
        }
	
}
