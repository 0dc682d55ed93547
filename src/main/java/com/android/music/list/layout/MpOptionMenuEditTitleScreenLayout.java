/*
 * Edits a user playlist's name and image inside a header view. setTitleDisplay fills an edit box
 * and an image, then wires three listeners. The image tap offers take-photo, pick-image and, when
 * a custom image is shown, delete. Save validates the name, writes any chosen bitmap as a JPEG
 * file and updates the playlist through MusicDB. Save and Cancel both hide the keyboard and finish
 * the hosting activity through KeyHandle. setBimap should run before setTitleDisplay, because the
 * image branch there depends on mBitmap.
 */
package com.android.music.list.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListUtil;
import com.android.music.list.activity.MpListActivity;
import com.android.music.list.data.LayoutData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MpOptionMenuEditTitleScreenLayout extends AbstractMpListTitleScreenLayout {

	private Context mContext;
	
	private EditText titleMainText = null;
    private MusicDB mdb = null;
	private ImageView titleImage = null;
	public  int dbid=-1;
	
	/**
	 * Holds the name from when editing began. Save passes it to updateUserList to identify the
	 * playlist, and it lets the user keep that same name even though it already exists.
	 */
	public String mTitle = "";
	/**
	 * Set only through setBimap and cleared by Delete; it is passed unchanged to updateUserList.
	 */
	public Uri mUriImage = null;
	/**
	 * The image to be written to disk on Save. When it is null, no file is written and imgFilePath
	 * stays as it was.
	 */
	private Bitmap mBitmap = null;
	
	private final int PHOTO_PICKED_WITH_DATA = 1;
	private final int CAMERA_PICKED_WITH_DATA = 2;
	/**
	 * The directory is resolved once, when the class loads, from the external storage root.
	 */
	private static final String PLAYLIST_IMAGE_VOLUMEPATH = Environment.getExternalStorageDirectory().toString() + "/playlistImage";
	/**
	 * Set on Save to the written JPEG's path and cleared by Delete; it is null unless a file was
	 * written.
	 */
	private String imgFilePath = null;

	/**
	 * Guards the first fill of the edit box, so a later setTitleDisplay without a bitmap does not
	 * overwrite the text the user has typed.
	 */
	private boolean hasTitle = false;
	/**
	 * True whenever a custom image is shown, which adds a third "delete" entry to the image menu;
	 * Delete sets it back to false.
	 */
	private boolean isDefault = false;

	protected int mListType;
	
    /**
     * Kept so that repeated empty-name attempts reuse one toast instead of stacking several.
     */
    private Toast mToast = null;
	public Handler KeyHandle;

	public MpOptionMenuEditTitleScreenLayout(Context context, int listType) {
		super(context);
		mContext = context;
		mListType = listType;
		
		mView = inflater.inflate(R.layout.list_title_oneedit, null);
		
		// Any message finishes the hosting Activity, so the context passed to the constructor must
		// be an Activity. Save and Cancel post an empty message here 100 ms after hiding the
		// keyboard.
		KeyHandle = new Handler()
			{
		        @Override
		        public void handleMessage(Message msg) 
		        {
		        	((Activity)mContext).finish();
		        }
		    };
	}

	/**
	 * This only stores the values; they take effect on the next setTitleDisplay, where a non-null
	 * bitmap takes priority over the LayoutData.
	 */
	@Override
	public void setBimap(Bitmap image, Uri imageUri) {
		mBitmap = image;
		mUriImage = imageUri;
	}
	
	@Override
	public int getDefaultWidth()
	{
		return 0;
	}
	
	@Override
	public int getDefaultHeight()
	{
		return 0;
	}
	
	@Override
	public void setTitleDisplay(LayoutData data)
    {
        // Gets a MusicDB instance on every call; the Save listener uses it for the name check and
        // the update.
        mdb = MusicDB.createInstance(mContext);
        
		EditorInfo outAttrs = new EditorInfo();
        titleMainText = (EditText) mView.findViewById(R.id.ThumnailOneEditText);
        titleMainText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        
        titleImage = (ImageView)mView.findViewById(R.id.ThumnailOneEditTitleImag);
        
        // This branch comes first. When setBimap supplied a bitmap, the edit box and mTitle are
        // not touched, so they keep earlier values (mTitle starts as "").
        if(mBitmap != null) {
        	titleImage.setImageBitmap(mBitmap);
        	isDefault = true;
        	
        }else if(data.hasBitmap) {
        	titleMainText.setText(data.mBigText);
        	titleMainText.setLines(1);
        	mTitle = data.mBigText;
        	titleImage.setImageBitmap(data.mTitleBitmap);
        	mBitmap = data.mTitleBitmap;
        	isDefault = true;
        	
        }else {
        	// On the first call without a bitmap, the name is filled in and the image comes from
        	// the resource. On later calls, only mTitle and the image are refreshed.
        	if(!hasTitle) {
        		
        		titleMainText.setText(data.mBigText);
        		titleMainText.setLines(1);
        		mTitle = data.mBigText;
            	
            	titleImage.setImageResource(data.mTitleResource);
            	hasTitle=true;
        	}
        	else {
        		mTitle = data.mBigText;
        		titleImage.setImageResource(data.mTitleResource);

        	}
        }
        // Selecting all the text means the first keystroke replaces the whole current name.
        titleMainText.selectAll();
        
        titleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        
        Button Save = (Button)mView.findViewById(R.id.EditViewsoftkeyleft);
        Button Cancel = (Button)mView.findViewById(R.id.EditViewsoftkeyright);

        //titleImage Button Listener 
        titleImage.setOnClickListener(new View.OnClickListener (){
        	
        	// MyFiles
        	public void MyFiles(){
        		// The keyboard is hidden before the picker opens so it does not stay over the next
        		// screen.
        		InputMethodManager vk = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				vk.hideSoftInputFromWindow(titleMainText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        		// The result goes back to the hosting MpListActivity under PHOTO_PICKED_WITH_DATA.
        		// The extras ask for a 1:1 crop at 256×256, returned inline as data.
        		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);

        		intent.setType("image/*");
        		intent.putExtra("crop", "true");
        		intent.putExtra("fromMusicPlayer", true);
        		intent.putExtra("aspectX", 1);
        		intent.putExtra("aspectY", 1);
        		intent.putExtra("outputX", 256);
        		intent.putExtra("outputY", 256);
        		intent.putExtra("return-data", true);

        		((MpListActivity)mContext).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        	}

        	// Camera
        	public void Camera(){
        		
        		// This targets one specific camera component by class name. If that activity is
        		// missing, the exception is only logged, and nothing changes on screen.
        		try {
        			InputMethodManager vk = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        			vk.hideSoftInputFromWindow(titleMainText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        			intent.setClassName("com.sec.android.app.camera", "com.sec.android.app.camera.Camera");
        			intent.putExtra("add", true);
        			intent.putExtra("noFaceDetection", true);
        			intent.putExtra("crop", "true");
        			intent.putExtra("aspectX", 1);
        			intent.putExtra("aspectY", 1);
        			intent.putExtra("outputX", 256);
        			intent.putExtra("outputY", 256);
        			intent.putExtra("return-data", true);
        			
        			((MpListActivity)mContext).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        		}
        		
        		catch (ActivityNotFoundException e) {
        			e.printStackTrace();
        			Log.e("CreatePlayList", "onItemClick Error 1 :" + e);
        		}
        		
        	}
        	
        	// Delete Image, reset default.
        	public void Delete(){
        		// Default Image set on the imageView
        		Bitmap defaultimage = BitmapFactory.decodeResource(mContext.getResources(), ListUtil.getDefaultPlaylistRsrcID(2));
				titleImage.setImageBitmap(defaultimage);
				
				mBitmap = null;
				mUriImage = null;
				imgFilePath = null;
				isDefault=false;
        	}
        	
            @Override
            public void onClick(View v) {
            	
            	CharSequence[] items = null;
            	
            	
            	// The menu positions 0, 1 and 2 map to camera, picker and delete in the handler
            	// below; delete exists only while isDefault is true.
            	if(isDefault) {
            		items = new CharSequence[] {mContext.getString(R.string.take_photo), mContext.getString(R.string.change_image), mContext.getString(R.string.list_menu_delete)};
            	}
            	else {
            		items = new CharSequence[] {mContext.getString(R.string.take_photo), mContext.getString(R.string.change_image)};
            	}
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.image);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                    	
                    	if(item==0) {
                    		Camera();	// Camera
                    	}
                    	else if(item == 1) {
                    		MyFiles();	// MyFiles
                    	}
                    	else if(item==2) {
                    		Delete();
                    	}
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        });
        
        //Save Button Listener
        Save.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            	
                LayoutInflater factory = LayoutInflater.from(mContext);
                View scrollView = factory.inflate(R.layout.list_delete_dialog_text, null);
                TextView msgTextView = (TextView)scrollView.findViewById(R.id.DialogText);
                
                // The untrimmed text is what gets saved. The trim applies only to the emptiness
                // check, so "  " is rejected but " a " is saved with its spaces.
                String mPlayListName = titleMainText.getText().toString();
                
        		if(mPlayListName.trim().equals(""))
        		{
        	        // An empty or whitespace-only name only shows a toast; the screen stays open
        	        // and nothing is written.
        	        if (mToast == null) {
        	        	mToast = Toast.makeText(mContext, mContext.getString(R.string.no_name), Toast.LENGTH_SHORT);
        	        } else {
        	            mToast.setText(R.string.no_name);
        	        }
        	        mToast.show();
        		} 
        		//check playlist name
        		else if(mdb.isExistUserList(mPlayListName) && !mPlayListName.equals(mTitle))
        		{
                	// Reached when another playlist already uses the typed name. OK just closes
                	// the dialog and leaves the edit screen open.
                	builder.setMessage(mContext.getString(R.string.already_in_use, mPlayListName))
                	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        		    {
        		    	 public void onClick(DialogInterface dialog, int id) {
        		    		 dialog.cancel();
        		    	 }
        		    });
        			AlertDialog alert = builder.create();
        	        alert.show();
        		}
        		else
        		{
	    			//check bitmap.
	    			if (mBitmap != null) {

	    				// If the directory cannot be created, the method returns before the
	    				// database update, so neither the name nor the image is saved.
	    				File myDir = new File(PLAYLIST_IMAGE_VOLUMEPATH);
	    				if ((!myDir.exists() || !myDir.isDirectory()) && (!myDir.mkdirs())) {
	    					Log.e("CreatePlayList", "mkdir error");
	    					return;
	    				}
	    				else {
	    					// The file name is the current time in milliseconds, for example
	    					// ".../playlistImage/1700000000000".
	    					imgFilePath = PLAYLIST_IMAGE_VOLUMEPATH+"/"+String.valueOf(System.currentTimeMillis());
	    					FileOutputStream outImage = null;

	    					try {
	    						outImage = new FileOutputStream(imgFilePath);
	    						// JPEG at quality 80; sync forces the bytes to storage before the
	    						// path is recorded in the database.
	    						mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outImage);
	    						outImage.getFD().sync();
	    					} catch(IOException e) {
	    						e.printStackTrace();
	    						Log.e("CreatePlayList", "initSoftKeyView Error 2 :" + e);
	    						// On a write failure, the partial file is removed and a toast is
	    						// shown. The method returns without updating the playlist, and the
	    						// screen stays open.
	    						new File(imgFilePath).delete();
	    						Toast.makeText(mContext, R.string.unable_to_edit_item, Toast.LENGTH_SHORT).show();
	    						return;
	    					} finally {
	    						if(outImage != null) {
	    							try {
	    								outImage.close();
	    							} catch(IOException e) {
	    								e.printStackTrace();
	    								Log.e("CreatePlayList", "initSoftKeyView Error 3 :" + e);
	    								// A failed close also returns, which skips the database
	    								// update even though the image was written.
	    								return;
	    							}
	    						}
	    					}
	    				}
	    			}
	    			
	 				// Renames the playlist identified by mTitle and records the URI and file path.
	 				// A false result only shows a toast; the screen still closes below.
	 				if (!mdb.updateUserList(mTitle, titleMainText.getText().toString(), mUriImage, imgFilePath)) {
						//Error handeling (Unable to edit the item)
	 					Toast.makeText(mContext, R.string.unable_to_edit_item, Toast.LENGTH_SHORT).show();
	 				}

	                InputMethodManager vk = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	                vk.hideSoftInputFromWindow(titleMainText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                
	                KeyHandle.sendEmptyMessageDelayed(0, 100);
        		}
            }
        });
        
        Cancel.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {

            	InputMethodManager vk = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                vk.hideSoftInputFromWindow(titleMainText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                
                // Cancel discards all edits, because nothing is written before Save runs.
                KeyHandle.sendEmptyMessageDelayed(0, 100);
            }
        });
    }
}
