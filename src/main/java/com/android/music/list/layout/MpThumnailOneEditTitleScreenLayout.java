/*
 * A screen for naming a new playlist and choosing its image, which then creates the playlist in
 * the music database. setTitleDisplay must run first: it opens the database, finds the image and
 * text views, fills in a default name and wires the image, Save and Cancel listeners. Save checks
 * that the name is non-blank and unused, then createPlayList writes any chosen bitmap as a JPEG
 * and stores the list. It then either starts a copy thread, opens the new list in a new activity,
 * or just closes. Its completed branches, and Cancel, close the hosting activity through KeyHandle
 * after 100 ms.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListUtil;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.list.activity.MpListActivity;
import com.android.music.list.data.LayoutData;
import com.android.music.list.data.MpListFileManageThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class MpThumnailOneEditTitleScreenLayout extends AbstractMpListTitleScreenLayout
{
    /**
     * Request code sent with the image intents started from the image dialog; the camera path
     * sends this same code.
     */
    private final int PHOTO_PICKED_WITH_DATA = 1;
    private final int CAMERA_PICKED_WITH_DATA = 2;
    /**
     * The image shown in the title and written to a file by createPlayList; null means the default
     * image is shown and no file is written.
     */
    private Bitmap mBitmap = null;
    private Uri mImageUri = null;
    /**
     * Folder for saved playlist images, computed once when the class loads.
     */
    private static final String PLAYLIST_IMAGE_VOLUMEPATH = Environment.getExternalStorageDirectory().toString() + "/playlistImage";
    private String mPlayListName = null;
    private EditText titleMainText = null;
    private String path = null;
    private MusicDB mdb = null;
    private ImageView titleImage = null;
    /**
     * Id returned by createUserList; stays -1 until a playlist has been created.
     */
    public int dbid = -1;
    /**
     * True only while a custom bitmap is shown; it adds the third, delete, entry to the image
     * dialog.
     */
    private boolean isDefault = false;
    private Context mContext;
    protected int mListType;
    private Toast mToast = null;
    
    /**
     * Finishes the hosting activity on any message; callers post a delayed empty message, so the
     * keyboard hide and any startActivity call are issued before finish.
     */
    public Handler KeyHandle = new Handler(){
        @Override
		public void handleMessage(Message msg) {
            
        	((Activity)mContext).finish();           	
        }
    };
    
    /**
     * The context is cast to Activity and MpListActivity elsewhere, so it must be an
     * MpListActivity; listType 26 selects the copy branch in createPlayList.
     */
    public MpThumnailOneEditTitleScreenLayout(Context context, int listType)
    {
    	super(context);
    	mContext = context;
    	mListType = listType;
    	mView = inflater.inflate(R.layout.list_title_oneedit, null);
	}
	
    /**
     * Must be called before setTitleDisplay for the bitmap to appear and for the delete entry to
     * be offered.
     */
    public void setBimap(Bitmap image, Uri ImageUri)
    {
        mBitmap = image;
        mImageUri = ImageUri;
   }
    
    /**
     * Reads the name from the text field, so setTitleDisplay must already have run.
     */
    public void createPlayList() 
    {    	
    	mPlayListName = titleMainText.getText().toString();
    	
        String uriString = null;
        if(mBitmap != null){
        	File vdirectory = new File(PLAYLIST_IMAGE_VOLUMEPATH);
			if (vdirectory.exists() && vdirectory.isDirectory() || vdirectory.mkdirs()){
				// The file name is a millisecond time value with no extension, so two saves in the
				// same millisecond would share one file.
				uriString = PLAYLIST_IMAGE_VOLUMEPATH + "/" + String.valueOf(System.currentTimeMillis());				
	    		FileOutputStream create_file = null;	    	    
		        try {
		  		create_file = new FileOutputStream(uriString);
		        // Writes the bitmap as JPEG at quality 80; sync forces the bytes to disk before
		        // the stream is closed.
		        mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, create_file);
		        create_file.getFD().sync();
		        } catch (IOException e) {	        
		        	e.printStackTrace();	        	
		            Log.e("CreatePlayList","initSoftKeyView Error 2 :" + e);
		            // On a write failure it returns without creating the list or closing the
		            // screen.
		            return;
		        } finally {	        
		        	if(create_file != null){
		        	try {
		        		create_file.close();
		        		} catch (IOException e) {
		        			e.printStackTrace();
		        			Log.e("CreatePlayList","initSoftKeyView Error 3 :" + e);
		        			// a failed close abandons the playlist creation
		        			return;
		        		}
		        	}
		        }
		    }
			else{
				Log.e("CreatePlayList","mkdir error");
				return;
			}
		}
        
	    // Reads the "Conditions" array from the launching intent; the extras bundle itself is
	    // assumed present.
	    String [] conditions = ((Activity)mContext).getIntent().getExtras().getStringArray("Conditions");
	    
	    // Without a database nothing is stored, even though an image file may already have been
	    // written above.
	    if(mdb == null) 
	    	return;
        
	    // Stores the name, the picked URI and the saved file path, which is null when no bitmap
	    // was set.
	    dbid = mdb.createUserList(mPlayListName, mImageUri, uriString);
	    // List type 26 copies the rows of the current list's cursor into the new playlist, then
	    // closes.
	    if (mListType == 26){
        	int length = ((MpListActivity)mContext).mListView.getCursor().getCount();
        	// The array has count+1 entries, and the loop sets each one to true; for a count of 5
        	// it sets indices 0 through 5.
        	boolean[] checkitems = new boolean[length + 1];
        	for (int i = length; i >= 0; i--)
        		checkitems[i] = true; 
        	
			// The thread gets the new dbid, the list cursor and the check array, and runs while
			// this screen closes.
			new MpListFileManageThread(10, 1, dbid, ((MpListActivity)mContext).mListView.getCursor(), checkitems, mContext, null, null, false).start();
	      	titleMainText.setFocusable(false);
	      	InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(titleMainText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	    	KeyHandle.sendEmptyMessageDelayed(0,100);
	    } else if(conditions != null && Boolean.valueOf(conditions[0])) {
	    	InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(titleMainText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	    	KeyHandle.sendEmptyMessageDelayed(0,100);
	    }else{
			titleMainText.setFocusable(false);
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleMainText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	
			// Otherwise the new playlist opens in a new MpListActivity with list type 14 and a
			// title of name, "-1" and the image URI string or null.
			Intent intent = new Intent(mContext, MpListActivity.class);
			String[] s = new String[3];
	
			s[0] = mPlayListName;
			s [1] = "-1";
			if(mImageUri != null){
				s[2] = mImageUri.toString();
			} else {
				s [2] = null;
			}
	
			intent.putExtra("ListType", 14);
			intent.putExtra("TitleText", s);
	      
			// With no incoming conditions it builds three: "0", the new dbid and a computed
			// position.
			if(conditions == null){
				conditions = new String [3];
				conditions[0] = "0";
				conditions[1] = dbid + "";
	    	
				// A one-entry filter that matches the new playlist by id and name, used to look up
				// its position.
				MpListFilter listFilter = new MpListFilter(2, 1);
				listFilter.filter[0] = listFilter.new MpListFilterSetting(false, dbid, mPlayListName);

				int pos = mdb.getItemPosition(listFilter, null, dbid);
				String AutoPlaylistStr = MusicValueSaveController.getPlaylistMenu(mContext);
				// The position grows by one for each "|"-separated token in the saved playlist
				// menu string, then by one more; for a position of 3 and a string of "a|b" it
				// becomes 3+2+1 = 6, stored as "6".
				StringTokenizer AutoPlaylistSt = new StringTokenizer(AutoPlaylistStr, "|");	    	    	
				while(AutoPlaylistSt.hasMoreElements()) 
				{
					AutoPlaylistSt.nextElement();

					pos++;
				}

				pos++;
				conditions[2] = pos + "";
			}
			intent.putExtra("Conditions", conditions);
			mContext.startActivity(intent);
	
			KeyHandle.sendEmptyMessageDelayed(0,100);
	    }		
    }
    public int getDefaultWidth()
    {
		// Decodes the default thumbnail resource on every call just to read its width.
		return BitmapFactory.decodeResource(mContext.getResources(), ListUtil.getDefaultThumbnailRsrcID()).getWidth();
    }
    public int getDefaultHeight()
    {
		return BitmapFactory.decodeResource(mContext.getResources(), ListUtil.getDefaultThumbnailRsrcID()).getHeight();
    }
    public void setTitleDisplay(LayoutData layoutData)
    {
		@SuppressWarnings("unused")
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,  
                ViewGroup.LayoutParams.FILL_PARENT, 0f);
		// Sets mdb, which createPlayList and the Save listener need; they return early while it is
		// null.
		mdb = MusicDB.createInstance(mContext);
		
		Bitmap bitmap = null;
        titleImage = (ImageView)mView.findViewById(R.id.ThumnailOneEditTitleImag);
        // With no bitmap set, the default playlist image is shown and the delete entry stays
        // hidden.
        if(mBitmap == null) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), ListUtil.getDefaultPlaylistRsrcID(2));
        }
		else{
			bitmap = mBitmap;
			isDefault = true;
		}
		
		titleImage.setImageBitmap(bitmap);
		titleImage.setScaleType(ImageView.ScaleType.FIT_XY);

		titleMainText = (EditText)mView.findViewById(R.id.ThumnailOneEditText);
		// A default name is filled in only while no name is held; once one is held, the field
		// keeps its current text.
		if(mPlayListName == null){
			if( mdb != null){
				mPlayListName = mdb.getDefaultCreatePlaylistName();
			}
			titleMainText.setText(mPlayListName);
			titleMainText.selectAll();
			titleMainText.setLines(1);
		}
		titleMainText.setFocusable(true);
		
		Button Save = (Button)mView.findViewById(R.id.EditViewsoftkeyleft);
		Button Cancel = (Button)mView.findViewById(R.id.EditViewsoftkeyright);
		
        // Lets the user take a photo, pick an image or reset to the default image
        titleImage.setOnClickListener(new View.OnClickListener() {

        // Requests any image, cropped square to 256 by 256 with the data returned; the result goes
        // to the hosting MpListActivity.
        public void MyFiles(){
        	InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(titleMainText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
 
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
        
        // Targets one named camera activity; if it is not installed, the ActivityNotFoundException
        // is logged and nothing else happens.
        public void Camera(){
        	try{
        		InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)); 
                imm.hideSoftInputFromWindow(titleMainText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.setClassName("com.sec.android.app.camera", "com.sec.android.app.camera.Camera");            
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 256);
                intent.putExtra("outputY", 256);
                intent.putExtra("return-data", true);

                ((MpListActivity)mContext).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        	}catch(ActivityNotFoundException e) {
        		e.printStackTrace();
        		Log.e("CreatePlayList","onItemClick Error 1 :" + e);
        	}
        }
        
        public void Delete(){
        	Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), ListUtil.getDefaultPlaylistRsrcID(2));
        	titleImage.setImageBitmap(bitmap);;
        	// Clears the bitmap and its URI, so createPlayList writes and stores no image.
        	mBitmap = null;
        	mImageUri = null;
        	// Hides the delete entry the next time the dialog opens.
        	isDefault = false;
        }
    
        public void onClick(View v) {
        	// The dialog entries map to 0 camera, 1 pick an image, and 2 delete, which is present
        	// only when isDefault is true.
        	CharSequence[] items = null;
        	if(isDefault)
        		items = new CharSequence[]{mContext.getString(R.string.take_photo), mContext.getString(R.string.change_image), mContext.getString(R.string.list_menu_delete)};
        	else
        		items = new CharSequence[]{mContext.getString(R.string.take_photo), mContext.getString(R.string.change_image)};
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.image);
            builder.setItems(items, new DialogInterface.OnClickListener() {
    	
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0) {
                    Camera();
                } else if(item == 1) {
                    MyFiles();
                } else if(item == 2) {
                	Delete();
                }
            }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        });
    
        Save.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        	LayoutInflater li = LayoutInflater.from(mContext);
        	View Dialog = li.inflate(R.layout.list_delete_dialog_text, null);
        	TextView text = (TextView)Dialog.findViewById(R.id.DialogText);
        	
			// Without a database, Save does nothing.
			if(mdb==null)
				return;
				
			mPlayListName = titleMainText.getText().toString();
				 
			// A blank or whitespace-only name shows a toast; the one Toast is reused, so repeated
			// taps update it rather than stack new ones.
			if(mPlayListName.trim().length() == 0) {
				if (mToast == null)
					mToast = Toast.makeText(mContext, mContext.getString(R.string.no_name), Toast.LENGTH_SHORT);
				else 
					mToast.setText(R.string.no_name);
				mToast.show();
			}else if(mdb.isExistUserList(mPlayListName)){
				builder.setMessage(mContext.getString(R.string.already_in_use, mPlayListName))
				   		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {				   			
				   			public void onClick(DialogInterface dialog, int id){ 
				   				dialog.cancel();							
				   			}
				   		});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else{
				// Only a non-blank, unused name reaches creation.
				createPlayList();
			}
        }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {  
        	// Cancel hides the keyboard and closes the screen without storing anything.
        	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);           
            imm.hideSoftInputFromWindow(titleMainText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	KeyHandle.sendEmptyMessageDelayed(0,100);
        }
        });
    }
}
