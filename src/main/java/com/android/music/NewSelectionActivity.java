/*
 * Shows a dialog-styled picker that adds the song ids from the "items" extra to a playlist: the
 * fixed favorites entry, an existing selection from MusicUtils.getSelectionList, or a newly named
 * one. onCreate reads the extras and the selection list, onResume shows the managed dialog built
 * by onCreateDialog, and a list click routes to the matching add method before the activity
 * finishes. Choosing the last row opens a second naming dialog whose button listener validates the
 * name, creates the playlist, inserts the songs and records it in MusicPreference. A media-eject
 * broadcast or the dismissal of either dialog also finishes the activity.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;
import amigo.changecolors.ChameleonColorManager;
import amigo.widget.AmigoListView;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;

import java.util.ArrayList;

public class NewSelectionActivity extends MusicBaseActivity {
	private static final String TAG = "AddToSelectionActivity";

	private String mNewSongListName;
	private AmigoListView mAmigoListView;
	
	/**
	 * Song ids to add, from the "items" extra; every add path reads it, and the toasts use its
	 * length as the count.
	 */
	private long[] mItemList;
	private AmigoAlertDialog mDialog = null;
	/**
	 * Null until the user picks the new-list row; once set, it stops the list dialog's dismiss
	 * listener from finishing the activity.
	 */
	private AmigoAlertDialog mEditDialog = null;
	/**
	 * Exclusive upper bound of the numeric suffix tried by getSpecialSelectionName, so suffixes 1
	 * to 10 are tried.
	 */
	private static final int SELECTION_NAME_NUM = 11;
	
	/**
	 * Set from the "isOneSong" extra; getView sets row text colors only when it is true.
	 */
	private boolean isOneSong = false;
	/**
	 * Set in onPause so the next onResume can close a naming dialog left open across the pause.
	 */
	private boolean isOnPause = false;
	
	private SonglistAdapter mAdapter;
	/**
	 * User selections; adapter row i+1 shows element i, so every index into this list is the
	 * position minus one.
	 */
	private ArrayList<MusicUtils.Selection> mArrayList; 
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		LogUtil.i(TAG, "onCreate");

		Intent intent = getIntent();
		mItemList = intent.getExtras().getLongArray("items");
		isOneSong = intent.getBooleanExtra("isOneSong", false);
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_EJECT);
		// ACTION_MEDIA_EJECT is sent with a file: data URI, so the filter needs this scheme to
		// match it.
		f.addDataScheme("file");
		registerReceiver(mScanListener, f);
		
		mArrayList = MusicUtils.getSelectionList();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Dismissing the naming dialog runs its dismiss listener, which finishes the activity
		// rather than returning to the list.
		if(isOnPause && mEditDialog != null && mEditDialog.isShowing()){
			mEditDialog.dismiss();
			isOnPause = false;
		}
		
		// showDialog builds dialog 0 through onCreateDialog only the first time and reuses it
		// afterwards.
		showDialog(0);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		isOnPause = true;
	}

	public void onDestroy() {
		unregisterReceiverSafe(mScanListener);
		super.onDestroy();
	}

	private BroadcastReceiver mScanListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "mScanListener.onReceive:" + action);
			if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
				finishSelf();
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		mDialog = AlertDlgFac.createDlg(this);

        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_new_selection, null);
        mAdapter = new SonglistAdapter();
        mAmigoListView = (AmigoListView) layout.findViewById(R.id.list_item);
        // The height is sized from the adapter count, which already includes the two fixed rows.
        MusicUtils.setDialogListviewHeight(this, mAmigoListView, mAdapter.getCount());
        mAmigoListView.setAdapter(mAdapter);
        mAmigoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
            	//0是我喜欢，最后一项为新建歌单
            	if(position == 0) {
            		addSongsToMyFeature();
            		finishSelf();
            	} else if(mArrayList != null && position == mArrayList.size() + 1){
            		// Must run before dismissDialog: it assigns mEditDialog, so the list dialog's
            		// dismiss listener below does not finish the activity.
            		showNewSelectionDialog();
					dismissDialog();
            	} else {
					
					addSongsToSelection(position);
					finishSelf();
				}
            }
        });
       
        mDialog.setView(layout);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Null means no naming dialog was opened, so closing the list closes the activity;
				// otherwise the naming dialog's own listener finishes it.
				if(mEditDialog == null)
				{
					finishSelf();
				}
			}
		});
		return mDialog;
	} 
	
	private void addSongsToMyFeature() {
		// Favorites are a playlist named "my_featured"; a lookup result of -1 means it does not
		// exist yet, so it is created here.
		long mylove = MusicDBUtils.idForplaylist(this,"my_featured");
		if(mylove == -1) {
			mylove = createPlaylistInDatabase(this, "my_featured");
		}
		if(mylove >= 0) {
			// Only ids that the favorites playlist does not already hold are added.
			long[] difflist = MusicUtils.getDiffSongList(this , mItemList, mylove);
			MusicUtils.addToPlaylist(this, difflist, mylove);
		}
	}
	
	private void dismissDialog() {
		if( mDialog != null && mDialog.isShowing() ){
			mDialog.dismiss();
		}
	}

	private void addSongsToSelection(int position) {

		//添加歌曲的时候起过滤重复项的作用
		long playlistId =  mArrayList.get(position-1).playlistId;
		// An entry with id -2 has no database playlist yet; one is created on first use and all
		// items are inserted, so the toast counts mItemList rather than a filtered list.
		if(playlistId == -2){
			addSongToSelectionOfNoSongs(getApplicationContext(), position);
			LogUtil.e(TAG,"addSongsToSelection position="+position);
			showSelectionAddSuccessfullyToast(mItemList.length,mArrayList.get(position-1).playlistName);
			return;
		}
		// Filters out songs the playlist already holds; an empty result means every song was
		// present, so nothing is inserted and a different toast explains why.
		long[] noDuplicateList = MusicUtils.getDiffSongList(getApplicationContext(), mItemList, playlistId);
		if (noDuplicateList == null || noDuplicateList.length == 0) {
			LogUtil.e(TAG,"addSongsToSelection 11position="+position);
			showSongsExistInSelectionToast(mArrayList.get(position-1).playlistName);
		} else {
			MusicUtils.addToPlaylistWithoutToast(getApplicationContext(), noDuplicateList, playlistId);
			LogUtil.e(TAG,"addSongsToSelection 22position="+position);
			showSelectionAddSuccessfullyToast(noDuplicateList.length,mArrayList.get(position-1).playlistName);
		}
		
	}
	
	private boolean isSongInPlaylist(long songId, int position) {
		return false;
	}
    
	private void showNewSelectionDialog() {

		mEditDialog = AlertDlgFac.createDlg(this);

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_edit_view, null);
		mEditDialog.setView(layout);
		final EditText editText = (EditText) layout.findViewById(R.id.rename_edittext);
		// Prefills a name that no selection uses yet, with the cursor placed at its end.
		editText.setText(getSpecialSelectionName());
		
		editText.setSelection(editText.getText().length());
		
		if (ChameleonColorManager.isNeedChangeColor()) {  
			editText.setTextColor(ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1());
		}
		
		// The keyboard is requested after 400 ms, once the dialog posted below at 300 ms has had
		// time to show; both runnables return early if the activity is finishing.
		editText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				InputMethodManager immm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (immm != null) {
					immm.showSoftInput(editText, 0);
				}
				
			}
		}, 400);
		
		mEditDialog.setTitle(R.string.newSonglist);
		mEditDialog.setInverseBackgroundForced(true);

		// One listener serves both buttons; only the positive case does any work.
		DialogButtonListener listener = new DialogButtonListener(editText);
		mEditDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), listener);
        mEditDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), listener);
		// Any dismissal of the naming dialog, whether after success, a rejected name or cancel,
		// finishes the activity.
		mEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            	finishSelf();
            }
		});
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() { 
        	
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				mEditDialog.show();
			}
		}, 300);
	}
	private long createPlaylistInDatabase(Context context, String newSonglistName) {
		ContentValues values = new ContentValues(1);
		values.put("name", newSonglistName);


		Uri uri = getContentResolver().insert(Uri.parse("content://gnmusic/external/audio/playlists"), values);
		// The new row's id is parsed from the last path segment of the URI returned by the insert.
		long playListId = Long.parseLong(uri.getLastPathSegment());
	
		return playListId;
	}
	
	/**
	 * The preference stores selections as id:name pairs joined by ";": an empty value becomes
	 * "12:Rock", and a later call makes it "12:Rock;15:Jazz". This format is why names containing
	 * ":" or ";" are rejected.
	 */
	private void appendNewSelectionInfoToPreference(Context context, long playListId, String newSonglistName) {
		String selectionList = MusicPreference.getSelectionList(context);
		StringBuilder stringBuilder = new StringBuilder(selectionList);
		
		if("".equals(selectionList)) {
			stringBuilder.append(String.valueOf(playListId)).append(":").append(newSonglistName);
		} else {
			stringBuilder.append(";").append(String.valueOf(playListId)).append(":").append(newSonglistName);
		}
		MusicPreference.setSelectionList(context, stringBuilder.toString());
		
	}
	
	/**
	 * The order matters: create the playlist to get its id, insert the songs under that id, then
	 * record the id and name in the preference.
	 */
	private void createNewSelectionList(Context context, String newSonglistName, long[] list) {
		long playListId = createPlaylistInDatabase(context, newSonglistName);

		MusicUtils.addToPlaylistWithoutToast(context, list, playListId);
		appendNewSelectionInfoToPreference(context, playListId, newSonglistName);
	}
	
	private void addSongToSelectionOfNoSongs(Context context, int position) {
		String newSonglistName = mArrayList.get(position-1).playlistName;
		long playListId = createPlaylistInDatabase(context, newSonglistName);
		MusicUtils.addToPlaylistWithoutToast(context, mItemList, playListId);
		LogUtil.e(TAG,"addSongToSelectionOfNoSongs position="+position);
		// Writes the real id over -2 and saves the list, so later picks of this entry take the
		// normal filtered path.
		mArrayList.get(position-1).playlistId = playListId;
		MusicUtils.saveSelectionList(mArrayList);
	}
	
	/**
	 * Tries base+1 up to base+10 and returns the first name that no selection uses. With
	 * selections named base1 and base2, j=1 and j=2 break on a match, and j=3 reaches the last
	 * index without a match, giving base3. An empty list, or all ten names taken, yields the bare
	 * base name.
	 */
	private String getSpecialSelectionName() {
		String selectionName = getResources().getString(R.string.newSonglist);
		if(mArrayList != null && mArrayList.size() != 0){
			for(int j = 1;j<SELECTION_NAME_NUM;j++){
				int i;
				for (i = 0;i < mArrayList.size();i++){
					if((selectionName + j).equals(mArrayList.get(i).playlistName)){
						break;
					}
					// This is tested after the match check, so a match at the last index breaks
					// instead of returning.
					if( i == mArrayList.size()-1){
						return selectionName + j;
					}
				}
			}
		}
		return selectionName;
	}
	
	private boolean isNewSelectionNameExists(String name) {
		// Returns true when the typed name equals the given selection name, or when the typed name
		// equals the favorites label.
		if((mNewSongListName != null && mNewSongListName.equals(name)) || (getResources().getString(R.string.ilike)).equals(mNewSongListName)) {
			return true;
		}
		return false;
	}

	private boolean isNewSelectionNameInValid() {
		// Rejects null, blank names, names over 30 characters, and names containing ":" or ";",
		// the separators of the preference format.
		if (mNewSongListName == null || mNewSongListName.trim().equals("") ||
				mNewSongListName.contains(":") || mNewSongListName.contains(";") ||
				mNewSongListName.length() > 30) {
			return true;
		}
		return false;
	}
	
	private void showSongsExistInSelectionToast(String playlistname) {
		String extra = getResources().getString(R.string.songs_exists_in_selection, playlistname);

		Toast.makeText(getApplicationContext(), extra, Toast.LENGTH_SHORT).show();
	}
	
	private void showSelectionAddSuccessfullyToast(int num, String playlistname) {
		String extras;
		// A count of 1 uses the singular string and any other count the plural one; both take the
		// count and the playlist name.
		if (num == 1) {
			extras = getResources().getString(R.string.add_song_to_selection_toast, num, playlistname);
		} else {
			extras = getResources().getString(R.string.add_songs_to_selection_toast, num, playlistname);
		}
		Toast.makeText(getApplicationContext(), extras, Toast.LENGTH_SHORT).show();
	}
	
	private void showSelectionNameExistsToast() {
		Toast.makeText(getApplicationContext(), R.string.selection_exist_warn, Toast.LENGTH_SHORT).show();
	}
	
	private void showSelectionNameContainsInvalidStringToast() {
		Toast.makeText(getApplicationContext(), R.string.selection_name_invalid, Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Closes the list dialog before finishing and replaces the exit animation with
	 * media_play_back_out and no enter animation.
	 */
	private void finishSelf() {
		dismissDialog();
		finish();
		overridePendingTransition(0, R.anim.media_play_back_out);
	}
	
	class SonglistAdapter extends BaseAdapter{
		public int getCount() {
			// Adds two fixed rows: favorites at 0 and new-list at size+1. With three selections,
			// rows 1 to 3 map to list indexes 0 to 2 and row 4 creates a new one.
			return mArrayList.size() + 2;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vH = null;
            // Rows are recycled through the tag holding a ViewHolder, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LinearLayout.inflate(NewSelectionActivity.this, R.layout.adapter_newselection_listview, null);
                vH = new ViewHolder();
                vH.songNameTv = (TextView) convertView.findViewById(R.id.songlistname);
                vH.listIconIv = (ImageView)convertView.findViewById(R.id.list_image);
                convertView.setTag(vH);
            } else {
                vH = (ViewHolder) convertView.getTag();
            }
            //0为固定的我喜欢，最后一项为新建歌单，其余为创建的已有歌单
            if(position == 0) {
            	String mycollection = getResources().getString(R.string.ilike);
            	vH.songNameTv.setText(mycollection);
            	vH.listIconIv.setImageResource(R.drawable.selection_favorite);
            } else if(position == mArrayList.size() + 1 ) {
            	vH.songNameTv.setText(getResources().getString(R.string.newSonglist));
            	vH.listIconIv.setImageResource(R.drawable.selection_add);
            } else {
            	vH.songNameTv.setText(mArrayList.get(position-1).playlistName);
            	vH.listIconIv.setImageResource(R.drawable.selecion_listicon);
            }
            if (isOneSong) {
            	

                // The text is translucent 0x88000000 when isSongInPlaylist reports true, and
                // opaque black otherwise.
                if (isSongInPlaylist(mItemList[0], position)) {
                    vH.songNameTv.setTextColor(0x88000000);
                } else {
                    vH.songNameTv.setTextColor(0xFF000000);
                }
            }
            return convertView;
		}

		public Object getItem(int position) {
			return null;
		}
		
		class ViewHolder{
			TextView songNameTv;
			ImageView listIconIv;
		}
	}

	private class DialogButtonListener implements DialogInterface.OnClickListener {

		private EditText mEditText;

		protected DialogButtonListener(EditText editText) {
			mEditText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Stored in the field because the validation helpers read mNewSongListName rather
				// than taking a parameter.
				mNewSongListName = mEditText.getText().toString();

				if (isNewSelectionNameInValid()) {
					showSelectionNameContainsInvalidStringToast();
					mEditDialog.dismiss();
					break;
				}
				// Any clash shows a toast and closes the dialog without creating anything; return
				// is used because break would only leave this loop.
				for (MusicUtils.Selection obj : mArrayList) {
					if (isNewSelectionNameExists(obj.playlistName)) {
						showSelectionNameExistsToast();
						mEditDialog.dismiss();
						return;
					}
				}
				// The full item list is used unfiltered, since the new playlist holds no songs
				// yet.
				createNewSelectionList(NewSelectionActivity.this, mNewSongListName, mItemList);
				showSelectionAddSuccessfullyToast(mItemList.length,mNewSongListName);
				mEditDialog.dismiss();
				break;
			default:
				break;
			}

		}
	}
	
	private void unregisterReceiverSafe(BroadcastReceiver receiver) {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the exception is logged and ignored.
			unregisterReceiver(receiver);
		} catch(IllegalArgumentException e) {
			LogUtil.d(TAG, "unregisterReceiverSafe e="+e.toString());
		}
	}

}
