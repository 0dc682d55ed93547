/*
 * Shows a music library list as a ListView that builds its cursor from MusicDB for a numeric list
 * type and a conditions array, with subclasses supplying the adapter through initAdapter and the
 * title column through getColumn. A tap either opens a sub-list activity, starts playback through
 * the bound core player service or the MusicPlayer activity, or, in check mode, toggles a
 * checkbox. Static fields are shared by every instance: mHandlerTable maps "subTag_listType" keys
 * to the views outside check mode. The single musicHandler polls the player, uses that table to
 * find the view showing the current track, and redraws that row's icon and progress by view tag.
 * In check mode the softkeys from setSoftKey pass the checked rows to MpListFileManageThread,
 * which reports back through mPopupHandler.
 */
package com.android.music.list.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicAddData;
import com.android.music.common.data.MusicDB;
import com.android.music.common.data.MusicQueryHandler;
import com.android.music.common.manager.MusicDrmManager;
import com.android.music.common.settings.MusicSettings;
import com.android.music.common.util.DrmPopupData;
import com.android.music.common.util.DrmServicePopup;
import com.android.music.common.util.ListType;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.list.activity.MediaPickerActivity;
import com.android.music.list.activity.MpListActivity;
import com.android.music.list.activity.MpListFileEmptyActivity;
import com.android.music.list.activity.MpListReorderActivity;
import com.android.music.list.activity.MpMainTabActivity;
import com.android.music.list.activity.MpPlayListActivity;
import com.android.music.list.activity.MpSearchResultActivity;
import com.android.music.list.adapter.AbstractMpListAdapter;
import com.android.music.list.adapter.MpListGroupAdapter;
import com.android.music.list.data.ArrayListCursor;
import com.android.music.list.data.MpListDataController;
import com.android.music.list.data.MpListFileManageThread;
import com.android.music.list.interfaces.MpCheckBoxControlInterface;
import com.android.music.list.interfaces.MpCorePlayer;
import com.android.music.list.interfaces.MpHandlerInterface;
import com.android.music.list.interfaces.MpSetViewInterface;
import com.android.music.player.activity.MusicPlayer;
import com.android.music.player.service.ICorePlayerService;
import com.sec.android.touchwiz.widget.TwIndexScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Subclasses must implement getColumn and initAdapter; initViewAdapter, initViewAdapterAsync and
 * initViewAdapter(boolean, Cursor) all end by calling initAdapter once mCursor is set.
 */
public abstract class AbstractMpListView extends ListView implements AdapterView.OnItemClickListener
{
	
	private static final String TAG = AbstractMpListView.class.getSimpleName();
	
	/**
	 * Tag of the row the handler last treated as current, shaped "subTag_id" or
	 * "subTag_id_audioId"; timerStart compares its own tag with it to choose between pause, resume
	 * and a new iteration.
	 */
	public static String oldPlayIndex = null;
	/**
	 * Cursor position last passed to timerStart; it is only written here.
	 */
	public static int currentPlayIndex = -1;
	/**
	 * List type paired with oldPlayIndex; a tag only counts as the same item when this matches
	 * too, and handler message 2 resets it to -1.
	 */
	public static int oldmListType = -1;
	/**
	 * subTag of the previously current row, kept so that its view can still be found in
	 * mHandlerTable after the current filter changes.
	 */
	public static String oldsubTag = "";
	/**
	 * Registry of list views outside check mode, keyed "subTag_listType". While it is null,
	 * musicHandler drops its messages instead of rescheduling them.
	 */
	protected static Hashtable<String,ListView> mHandlerTable = null;
	/**
	 * One handler is shared by every instance and created lazily by GetCreateMusicHandler or
	 * timerStart.
	 */
	public static musicHandler mHandler = null;
	/**
	 * Set once the handler has read the player state, and cleared by the stop message and by the
	 * final paused path.
	 */
	public static boolean isMusicHandlerRun = false;	
	/**
	 * Last playback position and duration read from the player; they are passed together to
	 * SetProgressValue on the row's progress view.
	 */
	public static long position = 0, max = 0;
	/**
	 * Set by the handler to 1 while playing and 2 while paused, then drawn on the current row.
	 */
	public static int icon = 0;
	/**
	 * The check-mode list to refresh when the current item changes; check-mode views never enter
	 * mHandlerTable, so this is how they are reached.
	 */
	public static AbstractMpListView mHasCheckListView = null;
	/**
	 * Raised just before the check-mode adapter is notified of a change, and lowered again at the
	 * end of the final paused path.
	 */
	public static boolean musicChange = false;
	
	
	/**
	 * Lock object that orders progress updates and invalidation between the handler's branches.
	 */
	private static String mSync = "SYNC";
	
	protected Context mContext; 
	protected ListAdapter mAdapter;
	protected Cursor mCursor;
	/**
	 * Index 0 is "0" when index 1 holds a numeric id and anything else when it holds a name; index
	 * 1 equal to "-1" means no subTag; index 2, when present, carries the tapped row position. Any
	 * non-null array must have at least two elements, because the constructor reads index 1.
	 */
	public String[] mConditions;
	protected int mListType;
	/**
	 * Chooses the check-mode behaviour: setSoftKey labels 0 as remove, 1 and 9 as add, 2 as delete
	 * and 3 as add; the left softkey and onItemClick branch on the same values.
	 */
	protected int mCheckListType;
	protected boolean mHasCheck;
	protected AlertDialog contextAlert = null;
	/**
	 * Checkbox states kept by saveCheck and handed back once by resumeCheck, which then clears
	 * them.
	 */
	private boolean[] mTempCheck;
	protected AbstractMpListView mListView = null;
	private MusicDB mMusicDB;
	private MusicQueryHandler mQueryHandler;
	/**
	 * For list type 2 outside the add pickers, the cursor before getMergedCursor added rows;
	 * getNotMergedCount reports its count.
	 */
	private Cursor mNotMergedCursor;
	private MusicDrmManager drmManager;
	/**
	 * True when a check list was requested but showCheck refused to show checkboxes, so the list
	 * acts as a picker that forwards the check flags to the next screen.
	 */
	protected boolean mSubCheck;
	/**
	 * _id of the row whose DRM popup was shown last; playMusicInPopup plays this id when the popup
	 * answers.
	 */
	private int mPopupId;
	public LeftButtonHandler mLeftButtonHandler;
	/**
	 * When set, launching the player also finishes the host activity with the slide3 transition.
	 */
	protected boolean mFromPlayer = false;
	
	protected LayoutInflater mLayoutInflater;
	private ListView mTrackList;
	
	/**
	 * Set by initCursor(int, boolean) when the first page came back full; doAsyncQuery consumes it
	 * once.
	 */
	private boolean bShouldAsyncQuery = false;
	
	/**
	 * Reads mConditions[1] only when con is non-null. Views outside check mode register under
	 * "subTag_listType": con {"0","12",...} with list type 14 gives "12_14", and a null con with
	 * list type 1 gives "_1". The adapter is built immediately only for MpListActivity and
	 * MpSearchResultActivity hosts; other hosts must call an initViewAdapter variant themselves.
	 */
	public AbstractMpListView(Context context, int listType, boolean check,
							  int checkListType, String[] con, boolean bFromPlayer) 
	{
		super( context );
		mContext = context;
		mListType = listType;
		mCheckListType = checkListType;
		mListView = this;
		mMusicDB = MusicDB.createInstance(mContext);
		mQueryHandler = new MusicQueryHandler(this, context);
		mFromPlayer = bFromPlayer;
		drmManager = new MusicDrmManager();

		if(showCheck( check, listType ))
		{
			mHasCheck = check;
		}
		else
		{
			// A refused check request still remembers the request in mSubCheck, so moveToTracklist
			// can pass it on and onItemClick can treat rows as picker targets.
			if(check)
			{
				mHasCheck = false;
				mSubCheck = true;
			}
			else
			{
				mHasCheck = false;
				mSubCheck = false;
			}
		}
        
		mConditions = con;
		
		String subTag = "";
		
		if( mConditions != null )
			if( !mConditions[1].equals("-1") )
				subTag = mConditions[1];
        
		if(mHandlerTable == null)
			mHandlerTable = new Hashtable<String,ListView>();
		
		// Check-mode views stay out of the table, so the handler's tag lookups never land on a
		// checkbox list.
		if(!mHasCheck)
		{
			mHandlerTable.put( subTag +"_" + String.valueOf( mListType ) ,this);
		}
		mLayoutInflater = LayoutInflater.from( context );
		setOnItemClickListener( this );
		
		if(context instanceof MpListActivity
				|| context instanceof MpSearchResultActivity)
		{
			initViewAdapter();
		}
	}

	/**
	 * The adapter must implement MpSetViewInterface, or the cast throws ClassCastException;
	 * EmptyAdapter implements it for that reason.
	 */
	@Override
	public void setAdapter(ListAdapter adapter)
	{
		((MpSetViewInterface)adapter).setListView(this);
		super.setAdapter(adapter);
		mTrackList = this;
	}
	
	/**
	 * Dropping mHandlerTable makes the next musicHandler message remove its own kind and stop,
	 * which ends the polling loop; oldPlayIndex and oldmListType are left as they are.
	 */
	public static void clearStatics()
	{
		mHandler = null;
		mHandlerTable = null;
		isMusicHandlerRun = false;	
		position = 0;
		max = 0;
		icon = 0;
		mHasCheckListView = null;
		musicChange = false;
		MpListDataController.mContext = null;		
	}
	
	public Cursor getCursor()
	{
		return mCursor;
	}
	
	/**
	 * Registers this view again, since clearStatics may have emptied the table. A view with
	 * conditions whose index 1 is "-1", or any view in check mode, becomes mHasCheckListView
	 * instead; a view without conditions and outside check mode registers under "_listType". The
	 * handler is created only if none exists yet.
	 */
	public musicHandler GetCreateMusicHandler()
	{
		if(mHandlerTable == null)
			mHandlerTable = new Hashtable<String,ListView>();		
		
		if(mConditions != null)
		{
			if(!mHasCheck && !mConditions[1].equals("-1"))
				mHandlerTable.put(mConditions[1]+"_"+String.valueOf(mListType) ,this);
			else
				mHasCheckListView = this;
		}
		else
		{
			if(!mHasCheck)
				mHandlerTable.put("_"+String.valueOf(mListType) ,this);
			else
				mHasCheckListView = this;
		}
		
		if(mHandler == null)
			mHandler = new musicHandler();
			
		return mHandler;
	}
	
	/**
	 * Treats id as a cursor position. It builds this row's tag in the same "subTag_..." form the
	 * handler stores in oldPlayIndex, pauses when that row is already playing, resumes when it is
	 * the paused current row, and otherwise asks the service to start a new iteration on the row.
	 */
	public void timerStart(int id)
	{
		ICorePlayerService corePlayer = MusicPlayerUtil.sService;
		
		// Without a bound service nothing happens, and currentPlayIndex keeps its old value.
		if(corePlayer == null)
			return;
		
		currentPlayIndex  = id;
		try 
		{
			mCursor.moveToPosition(currentPlayIndex);
			String Indextag;
					
			if(mConditions != null)
			{
				if(!mConditions[1].equals("-1"))
					Indextag = mConditions[1]+"_" + ListType.getTagIdString(mListType, mCursor);
				else
					Indextag = "_" + ListType.getTagIdString(mListType, mCursor);
			}
			else
				Indextag = "_" + ListType.getTagIdString(mListType, mCursor);
			
			String strFilePath;
			// For list types 14 and 10 the audio id is appended: conditions {"0","12"}, tag id "5"
			// and audio id 77 give "12_5_77".
			if(mListType == 14 || mListType == 10)
			{
				int nAudioId = mCursor.getInt(mCursor.getColumnIndex(ListType.getAudioIdColumn(mListType)));
				strFilePath = 	String.format("%s_%d",Indextag,  nAudioId);
			}
			else
			{
				strFilePath = Indextag;
			}
			
			Indextag = strFilePath;	
			
			// Pausing requires the player to be playing and both the tag and the list type to
			// match the remembered item.
			if ( corePlayer.isPlaying() && Indextag.equals(oldPlayIndex) && mListType == oldmListType ) {
				// same item clicked while playing: pause
				corePlayer.pause();
				return;
			} else {
				// A matching item that is paused but not stopped resumes instead of starting a new
				// iteration.
				if(oldPlayIndex != null  && Indextag.equals(oldPlayIndex) && mListType == oldmListType && !corePlayer.isStop()) {
					corePlayer.play();
				}  else {
					// The two arms differ only in the filter choice: this arm always uses
					// mConditions when present, while the default arm also treats mConditions[1]
					// equal to "-1" as no filter.
					switch (mListType)
					{
						case 14:
						case 15:
						case 20:
						case 22:
						case 23:
							if( corePlayer != null)
							{
								try
								{
									int id1 = mCursor.getInt(mCursor.getColumnIndex("_id"));
									String strFile1 = mCursor.getString(mCursor.getColumnIndex("_data"));
									
									Uri.parse(strFile1);
									// A popup type of 0 starts the iteration straight away; any
									// other value shows DrmServicePopup, and the row _id is kept
									// in mPopupId so that playMusicInPopup can finish the job.
									if(drmManager.IsDrmFile(strFile1))
									{
										//for DRM
										int []musicDrmStrResIds = new int[2];											
										MusicDrmManager.POPUP_SOFTKEY_BUTTON[] popupSoftKeyBtnType = new MusicDrmManager.POPUP_SOFTKEY_BUTTON[2];
										int popupType = drmManager.getDrmPopup(true, musicDrmStrResIds, popupSoftKeyBtnType);
										if(popupType == 0)
										{
											
											if(mConditions != null)
											{
												// A "0" in conditions[0] passes conditions[1] as a
												// numeric filter id in the third argument; otherwise
												// the string goes into the fourth argument and the
												// id stays -1.
												if(Integer.parseInt(mConditions[0]) == 0)
													corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, Integer.parseInt(mConditions[1]), null, -1, null);
												else
													corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, -1, (mConditions[1]), -1, null);
											}
											else
											{
												corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, -1, null, -1, null);
											}
										}
										else
										{
											DrmPopupData popupData = new DrmPopupData();
											popupData.popupStrings = musicDrmStrResIds;
											popupData.remainCount = drmManager.getRemainedCounts();
											popupData.popupType = popupType;
											popupData.popupFilePath = strFile1;
											popupData.popupFrom = 5;
											
											popupData.mListView = this;											
											popupData.setFilter(mConditions, mListType);
											popupData.id = id1;
											
											new DrmServicePopup(mContext, popupData).show();
											mPopupId = id1;
										}
									}
									else
									{
										if(mConditions != null)
										{
											if(Integer.parseInt(mConditions[0]) == 0)
												corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, Integer.parseInt(mConditions[1]), null, -1, null);
											else
												corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, -1, (mConditions[1]), -1, null);
										}
										else
										{
											corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, -1, null, -1, null);
										}
									}
								}
								catch (RemoteException e)
								{
									e.printStackTrace();
								}
								catch (FileNotFoundException e)
								{
									// A missing file ends with a toast rather than playback, and
									// the remembered play state is left untouched.
									e.printStackTrace();
									Toast.makeText(mContext, R.string.file_is_not_exit, Toast.LENGTH_SHORT).show();
								}
							}
							break;
				
						default:
							if( corePlayer != null)
							{
								try
								{
									int id1 = mCursor.getInt(mCursor.getColumnIndex("_id"));
									String strFile1 = mCursor.getString(mCursor.getColumnIndex("_data"));
									
									Uri.parse(strFile1);
									if(drmManager.IsDrmFile(strFile1))
									{										
										//for DRM
										int []musicDrmStrResIds = new int[2];											
										MusicDrmManager.POPUP_SOFTKEY_BUTTON[] popupSoftKeyBtnType = new MusicDrmManager.POPUP_SOFTKEY_BUTTON[2];
										int popupType = drmManager.getDrmPopup(true, musicDrmStrResIds, popupSoftKeyBtnType);
										if(popupType == 0)
										{
											// Unlike the arm above, a "-1" in conditions[1] here
											// falls back to the unfiltered iteration instead of
											// being parsed as an id.
											if(mConditions != null && !mConditions[1].equals("-1"))
											{
												if(Integer.parseInt(mConditions[0]) == 0)
													corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, Integer.parseInt(mConditions[1]), null, -1, null);
												else
													corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, -1, (mConditions[1]), -1, null);
											}
											else
											{
												corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, -1, null, -1, null);
											}
										}
										else
										{
											DrmPopupData popupData = new DrmPopupData();
											popupData.popupStrings = musicDrmStrResIds;
											popupData.remainCount = drmManager.getRemainedCounts();
											popupData.popupType = popupType;
											popupData.popupFilePath = strFile1;
											popupData.popupFrom = 5;
											
											popupData.mListView = this;
											popupData.setFilter(mConditions, mListType);
											popupData.id = id1;
																						
											new DrmServicePopup(mContext, popupData).show();
											mPopupId = id1;
										}
									}
									else
									{
										if(mConditions != null && !mConditions[1].equals("-1"))
										{
											if(Integer.parseInt(mConditions[0]) == 0)
												corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, Integer.parseInt(mConditions[1]), null, -1, null);
											else
												corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, -1, (mConditions[1]), -1, null);
										}
										else
										{
											corePlayer.setPlayIterator(Integer.parseInt(ListType.getTagIdString(mListType, mCursor)), mListType, -1, null, -1, null);
										}
									}
								}
								catch (RemoteException e)
								{
									e.printStackTrace();
								}
								catch (FileNotFoundException e)
								{
									e.printStackTrace();
									Toast.makeText(mContext, R.string.file_is_not_exit, Toast.LENGTH_SHORT).show();
								}
							}
							break;
					}
				}
			} 
		}
		catch (RemoteException e)
		{
			Log.e("TAG", "fail to get current media from music core player.");
			e.printStackTrace();
		}
		
		// Makes sure the shared handler exists after a tap, though no message is posted here.
		if(mHandler == null)
		{
			mHandler = new musicHandler();
		}		
	}
	
	/**
	 * Only a group adapter outside check mode gets a freshly queried cursor; any other adapter
	 * keeps its current one.
	 */
	public void resetView()
	{
		mAdapter = getAdapter();
		if(mAdapter instanceof MpListGroupAdapter && !mHasCheck)
		{
			mCursor = initCursor(mListType);
			((MpSetViewInterface)mAdapter).reset(mCursor);
		}
	}
	
	/**
	 * Takes ownership of cursor: it is either handed to the adapter and becomes mCursor, or
	 * closed. A view whose mCursor is still null, or whose adapter is of neither known kind,
	 * closes the new cursor and keeps its state.
	 */
	public void changeCursor(Cursor cursor)
	{
		mAdapter = getAdapter();
		if(mCursor == null)
		{
			Log.d(TAG, "changeCursor - mCursor is null" );
			cursor.close();
		} else {
			if(mAdapter instanceof MpListGroupAdapter && !mHasCheck)
			{
				((MpSetViewInterface)mAdapter).reset(cursor);
			}
			else if(mAdapter instanceof AbstractMpListAdapter)
			{
				((AbstractMpListAdapter)mAdapter).changeCursor(cursor);
			}
			else
			{
				cursor.close();
				return;
			}
			// The old cursor is closed only after the adapter has been given the new one; the
			// isClosed check avoids closing it twice.
			if(!mCursor.isClosed())
				mCursor.close();
			mCursor = cursor; 
			
			// The MpMainTabActivity host is told through its handler that the cursor has changed.
			if(mContext instanceof MpMainTabActivity)
			{
				((MpMainTabActivity)mContext).mCursorChangeHandler.sendEmptyMessage(0);
			}
		}
	}

	public void closeCursor()
	{
		if(mCursor != null)
		{
			if(!mCursor.isClosed())
				mCursor.close();
		}
		mCursor = null;
	}
	
	public Cursor initCursor(int listType)
	{
		return initCursor(listType, mConditions);
	}

	/**
	 * Queries with a limit string of "50". A full first page (50 rows or more) is returned
	 * unmerged and flags doAsyncQuery, 1 to 49 rows are wrapped by getMergedTrackListCursor, and
	 * an empty cursor is returned as it is.
	 */
	public Cursor initCursor(int listType, boolean bAsync)
	{
		Cursor cursor;
		
		MusicDB mdb = MusicDB.createInstance(mContext);
		cursor = mdb.getMusicListCursor(listType, null, null, "50");
		if( cursor == null )
		{
			cursor = null;
		}
		else
		{
			// a full first page means the rest is loaded later by doAsyncQuery()
			int n = cursor.getCount();
			if (n >= 50) 
			{
				bShouldAsyncQuery = true;
			}
			else 
			{
				if (n > 0) 
				{
					cursor = mdb.getMergedTrackListCursor(cursor, listType);
				}
			}
		}
		return cursor;
		
	}
	
	/**
	 * Queries list type 1 whatever mListType is, using the default audio where clause; the result
	 * arrives through the MusicQueryHandler built in the constructor with this view. The flag is
	 * cleared either way, so a second call does nothing.
	 */
	public void doAsyncQuery()
	{
		if (bShouldAsyncQuery)
		{
			Log.d(TAG, "doAsyncQuery start");
			
			int queryListType = 1;
			Uri uri = ListType.getUri(queryListType, -1);
			String[] cols = ListType.getColumns(queryListType);
			String where = MusicDB.defaultAudioWhereClause();
			String orderBy = ListType.getOrderBy(queryListType);
			
			mQueryHandler.doQuery(uri, cols, where, null, orderBy);
		}
		bShouldAsyncQuery = false;
	}
	
	/**
	 * List types in the first group query without a filter. The second group builds a one-entry
	 * filter from conditions, which must then be non-null and numeric in index 0 (and in index 1
	 * when index 0 is "0"), or parseInt throws. Unknown types leave cursor null, and null passes
	 * through the merges below.
	 */
	public Cursor initCursor(int listType, String[] conditions)
	{
		MusicDB mdb = MusicDB.createInstance(mContext);
		
		MpListFilter filter = new MpListFilter();
		Cursor cursor = null;
		
		Log.v( "MpList", "AbstractMpListView::initCursor : listType = " + listType );
		switch (listType)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 25:
			case 26:
			case 27:
				cursor = mdb.getMusicListCursor(listType, null, null, null);
				break;
				
			case 14:
			case 15:
			case 16:
			case 17:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 28:
				filter.filter = new MpListFilter.MpListFilterSetting[1];
				// Conditions {"0","12"} become an id filter on 12, and {"1","Rock"} become a name
				// filter on "Rock".
				if(Integer.parseInt(conditions[0]) == 0)
					filter.filter[0] = filter.new MpListFilterSetting(true, Integer.parseInt(conditions[1]), null);
				else
					filter.filter[0] = filter.new MpListFilterSetting(false, 0, conditions[1]);
	
				cursor = mdb.getMusicListCursor( listType, filter, null, null );
				break;
				
			default:
				break;
		}
		
		// Check mode prepends a "select all" row whose _id is -999, so every data row moves down
		// by one position.
		if( mHasCheck )
		{
			cursor = mergedCursor( cursor, true );
		}
		else
		{
			// The raw cursor is kept before merging so that getNotMergedCount can count only the
			// database rows.
			if( listType == 2 && mCheckListType != 1 && mCheckListType != 9 )
			{
				mNotMergedCursor = cursor;
				
				ArrayList<Integer> list = null;
						
				if (mContext instanceof MpMainTabActivity)
				{
					list = ((MpMainTabActivity) mContext).mPlaylistTabListID;
				}

				cursor = mdb.getMergedCursor(cursor, listType, list);
			}
			else if( listType == 2 && ( mCheckListType == 1 || mCheckListType == 9 ) )
			{
				// In the add pickers (check types 1 and 9) a "create new playlist" row with _id
				// -998 is prepended; onItemClick looks for that id.
				cursor = mergedCursor( cursor, false );
			}
		}
		// The result of the branches above is closed and replaced by an unfiltered query on
		// mListType, the field rather than the parameter.
		if( listType == 27 && mCheckListType == 5 )
		{
			if( cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
			
			cursor = mdb.getMusicListCursor(mListType, null, null, null);
		}
		
		return cursor;
	}
	
	/**
	 * Menu ids outside these cases are ignored; 4 reaches optionWishlist, which does nothing.
	 */
	public void optionMenuOperate( int menuID )
	{
		switch( menuID )
		{
			case 3:
				optionMusicPlayer();
				break;
			case 6:
				optionAddToPlaylist();
				break;
			case 1:
				optionRemove();
				break;
			case 9:
				optionDelete();
				break;
			case 0:
				optionSaveAsPlaylist();
				break;
			case 10:
				optionCreate();
				break;
			case 8:
				optionEditTitle();
				break;
			case 7:
				optionAdd();
				break;
			case 2:
				optionSearch();
				break;
			case 16:
				optionReorder();
				break;
			case 11:
				optionEdit();
				break;
			case 4:
				optionWishlist();
				break;
			case 17:
				optionGotoDiscplus();
				break;
			case 5:
				optionSettings();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Refuses once 100 playlists exist. MusicDB.getInstance relies on the instance the constructor
	 * created.
	 */
	protected void optionCreate()
	{
		int nTotalPlaylist = MusicDB.getInstance().getPlaylistTotalCount();
		if(nTotalPlaylist >= 100)
    	{
    		Toast.makeText(mContext, R.string.IDS_MP_POP_MAXNUMPLAYLISTS, Toast.LENGTH_SHORT).show();
    		return;
    	}		
		Intent intent = new Intent( mContext, MpPlayListActivity.class );
		intent.putExtra( "ListType", 25 );
		intent.putExtra( "Check", false );
		intent.putExtra( "TitleText", new String[]{ mContext.getString( R.string.list_menu_create ) } );
		mContext.startActivity( intent );
	}
	
	/**
	 * Same 100-playlist limit as optionCreate, but opens list type 26.
	 */
	protected void optionSaveAsPlaylist()
	{
		int nTotalPlaylist = MusicDB.getInstance().getPlaylistTotalCount();
		if(nTotalPlaylist >= 100)
    	{
    		Toast.makeText(mContext, R.string.IDS_MP_POP_MAXNUMPLAYLISTS, Toast.LENGTH_SHORT).show();
    		return;
    	}		
		Intent intent = new Intent( mContext, MpPlayListActivity.class );
		intent.putExtra( "ListType", 26 );
		intent.putExtra( "Check", false );
		intent.putExtra( "TitleText", new String[]{ mContext.getString( R.string.list_menu_saveasplaylist ) } );
		mContext.startActivity( intent );
	}
	
	/**
	 * PlaylistID carries mConditions[1] as a string; with check list type 3 the left softkey
	 * parses it back, and moveToTracklist forwards it when mSubCheck is set.
	 */
	protected void optionAdd()
	{
		Intent intent = new Intent( mContext, MpMainTabActivity.class );								
		intent.putExtra( "Check", true );
		intent.putExtra( "PlaylistID", mConditions[1] );
		mContext.startActivity( intent );
	}
	
	/**
	 * Reopens this same list with checkboxes; check type 1 makes the left softkey continue to a
	 * playlist picker.
	 */
	protected void optionAddToPlaylist()
	{
		Intent intent = new Intent( mContext, MpListActivity.class );
		intent.putExtra( "Conditions", mConditions );
		intent.putExtra( "ListType", mListType );
		intent.putExtra( "TitleText", new String[]{ mContext.getString( R.string.list_menu_addtoplaylist ) } );
		intent.putExtra( "Check", true );
		intent.putExtra( "CheckListType", 1 );
		mContext.startActivity( intent );
	}
	
	/**
	 * Check type 2 makes the left softkey run a delete through MpListFileManageThread, and
	 * canDeleteItem refuses the row that is currently playing.
	 */
	protected void optionDelete()
	{
		Intent intent = new Intent( mContext, MpListActivity.class );
		intent.putExtra( "Conditions", mConditions );
		intent.putExtra( "ListType", mListType );
		intent.putExtra( "TitleText", new String[]{ mContext.getString( R.string.list_menu_delete ) } );
		intent.putExtra( "Check", true );
		intent.putExtra( "CheckListType", 2 );
		mContext.startActivity( intent );
	}
	
	/**
	 * The host must be an MpListActivity, or the cast throws; check type 5 makes the tapped row
	 * open list type 28.
	 */
	protected void optionEditTitle()
	{
		Intent intent = new Intent( mContext, MpPlayListActivity.class );
		intent.putExtra( "ListType", 28 );
		intent.putExtra( "TitleText", ((MpListActivity)mContext).getListTitle() );
		intent.putExtra( "Conditions", mConditions );
		intent.putExtra( "CheckListType", 5 );
		mContext.startActivity( intent );
	}
	
	/**
	 * List type 27 with check type 5 is the combination that initCursor reruns without a filter.
	 */
	protected void optionEdit()
	{
		Intent intent = new Intent( mContext, MpListActivity.class );
		intent.putExtra( "ListType", 27 );
		intent.putExtra( "TitleText", new String[]{ mContext.getString( R.string.list_menu_edit ) } );
		intent.putExtra( "Conditions", mConditions );
		intent.putExtra( "CheckListType", 5 );
		mContext.startActivity( intent );
	}
	
	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing player activity forward instead of
	 * stacking a new one.
	 */
	protected void optionMusicPlayer()
	{
		Intent intent = new Intent( mContext, MusicPlayer.class );	
		intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		mContext.startActivity( intent );
	}
	
	protected void optionRemove()
	{
		Intent intent = new Intent( mContext, MpListActivity.class );
		intent.putExtra( "Conditions", mConditions );
		intent.putExtra( "ListType", mListType );
		intent.putExtra( "TitleText", new String[]{ mContext.getString( R.string.list_menu_remove ) } );
		intent.putExtra( "Check", true );
		intent.putExtra( "CheckListType", 0 );
		mContext.startActivity( intent );
	}
	
	/**
	 * The host must be an Activity.
	 */
	protected void optionSearch()
	{
		((Activity)mContext).onSearchRequested();
	}
	
	protected void optionSettings()
	{
		Intent intent = new Intent( mContext, MusicSettings.class );
		mContext.startActivity( intent );
	}
	
	/**
	 * The host must be an MpListActivity for the title lookup.
	 */
	protected void optionReorder()
	{
		Intent intent = new Intent( mContext, MpListReorderActivity.class );
		intent.putExtra( "Conditions", mConditions );
		intent.putExtra( "TitleText", ((MpListActivity)mContext).getListTitle() );
		mContext.startActivity( intent );
	}
	
	/**
	 * The host must implement MpHandlerInterface.
	 */
	protected void optionGotoDiscplus()
	{
		((MpHandlerInterface)mContext).launchDiscPlus();
	}
	
	/**
	 * Plays the first row of a sub-list without opening it, as the sweep-gesture paths in
	 * onItemClick do. The cursor is owned here and closed once playMusic has read it.
	 */
	public void startMusicByFolder(int listType, int id, String[] arrayFilter)
	{
		Cursor cursor = initCursor(listType, arrayFilter);
		if(cursor != null)
		{
			cursor.moveToFirst();
			
			int filerType;
			// "0" maps to mode 1 (filter by id) and anything else to mode 2 (filter by name),
			// matching playMusic's branches.
			if(arrayFilter[0].equals("0"))
				filerType = 1;
			else
				filerType = 2;
			
			playMusic(0, listType, filerType, arrayFilter[1], cursor);
			cursor.close();
		}
	}
	
	protected void optionWishlist()
	{
	}
	
	
	/**
	 * Opens the player without asking it to start anything ("setPlayIterator.play" false);
	 * playMusic uses this when the tapped row is already the current track. Check type 7 uses the
	 * "Search" action with CLEAR_TOP, and every other type uses "Library".
	 */
	private void startMusicPlayer()
	{
		if(mCheckListType == 7)
		{
			Intent playerIntent = new Intent(mContext, MusicPlayer.class);
			playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			playerIntent.putExtra("musicplayer.action", "Search");
			playerIntent.putExtra("FromList", true);
			
			if( mContext instanceof MpListActivity )
			{
				playerIntent.putExtra("IndexOfMainlistType", ((MpListActivity) mContext).getIndexOfMainListType());
			}
				
			playerIntent.putExtra("setPlayIterator.play", false);
		
			// The host is finished before the player starts here, whereas the overload below
			// finishes it afterwards.
			if(mListType == 10 && mCheckListType == 8)
				((Activity)mContext).finish();
			
			if(mFromPlayer)
			{
				((Activity)mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.slide3_open_enter,R.anim.slide3_open_exit);
			}
			
			mContext.startActivity(playerIntent);
		}
		else
		{	
			Intent playerIntent = new Intent(mContext, MusicPlayer.class);
			playerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			playerIntent.putExtra("musicplayer.action", "Library");
			playerIntent.putExtra("FromList", true);
			
			if( mContext instanceof MpListActivity )
			{
				playerIntent.putExtra("IndexOfMainlistType", ((MpListActivity) mContext).getIndexOfMainListType());
			}
			
			playerIntent.putExtra("setPlayIterator.play", false);
			
			if( mListType == 10 && mCheckListType == 8)
				((Activity)mContext).finish();
			
			if(mFromPlayer)
			{
				((Activity)mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.slide3_open_enter,R.anim.slide3_open_exit);
			}
			
			mContext.startActivity(playerIntent);
		}
	}
	
	/**
	 * Passes the iteration arguments as extras with "setPlayIterator.play" true, so the player
	 * activity starts the iteration itself.
	 */
	private void startMusicPlayer(int id, int listType, int filterChoice, String filter, int subfilterChoice, String secondFilter)
	{
		if(mCheckListType == 7)
		{
			Intent playerIntent = new Intent(mContext, MusicPlayer.class);
			playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			playerIntent.putExtra("musicplayer.action", "Search");
			playerIntent.putExtra("FromList", true);
			
			if( mContext instanceof MpListActivity )
			{
				playerIntent.putExtra("IndexOfMainlistType", ((MpListActivity) mContext).getIndexOfMainListType());
			}
			
			
			playerIntent.putExtra("setPlayIterator.play", true);
			playerIntent.putExtra("setPlayIterator.id", id);
			playerIntent.putExtra("setPlayIterator.listType", listType);
			playerIntent.putExtra("setPlayIterator.filterId", filterChoice);
			playerIntent.putExtra("setPlayIterator.strFilter", filter);
			playerIntent.putExtra("setPlayIterator.filterId2", subfilterChoice);
			playerIntent.putExtra("setPlayIterator.strFilter2", secondFilter);
			
			mContext.startActivity(playerIntent);
			
			if(mListType == 10 && mCheckListType == 8)
				((Activity)mContext).finish();
			
			if(mFromPlayer)
			{
				((Activity)mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.slide3_open_enter,R.anim.slide3_open_exit);
			}
		}
		else
		{
			Intent playerIntent = new Intent(mContext, com.android.music.player.activity.MusicPlayer.class);
			
			playerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			playerIntent.putExtra("musicplayer.action", "Library");
			playerIntent.putExtra("FromList", true);
			
			if( mContext instanceof MpListActivity )
			{
				playerIntent.putExtra("IndexOfMainlistType", ((MpListActivity) mContext).getIndexOfMainListType());
			}
			
			playerIntent.putExtra("setPlayIterator.play", true);
			playerIntent.putExtra("setPlayIterator.id", id);
			playerIntent.putExtra("setPlayIterator.listType", listType);
			playerIntent.putExtra("setPlayIterator.filterId", filterChoice);
			playerIntent.putExtra("setPlayIterator.strFilter", filter);
			playerIntent.putExtra("setPlayIterator.filterId2", subfilterChoice);
			playerIntent.putExtra("setPlayIterator.strFilter2", secondFilter);
			
			mContext.startActivity(playerIntent);
			
			if(mListType == 10 && mCheckListType == 8)
				((Activity)mContext).finish();
			
			if(mFromPlayer)
			{
				((Activity)mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.slide3_open_enter,R.anim.slide3_open_exit);
			}

		}
	}
	
	/**
	 * Plays the row at index in this view's own cursor and list type; the second argument is
	 * playMusic's mode (0, 1 or 2), not a filter id.
	 */
	private void playMusic(int index, int filterChoice, String filter)
	{
		playMusic(index, mListType, filterChoice, filter, mCursor);
	}
	/**
	 * The gesture argument is the list type. For mode 0 there is no filter; mode 1 parses
	 * filterValue as the id; any other mode passes it as a name. For example, playMusic(3, 1,
	 * "12") gives filterChoice 12 and strLastValue null. The sub-filter is always -1 and null.
	 */
	private void playMusic(int index, int gesture, int filter, String filterValue, Cursor cursor)
	{
		cursor.moveToPosition(index);
		
		int filterChoice = -1;
		int subfilterChoice = -1;
		String strLastValue = null;
		String strsecondFilter = null;
		
		// 0: no filter, 1: filter by id, otherwise filter by name
		if(filter == 0)
		{
			filterChoice = -1;
			strLastValue = null;
		}
		else if(filter == 1)
		{
			filterChoice = Integer.parseInt(filterValue);
			strLastValue = null;
		}
		else
		{
			filterChoice = -1;
			strLastValue = filterValue;
		}

		// If the service is missing or fails, both ids stay 0, so the shortcut below can only
		// match a row whose audio id is 0.
		int iCurrentPlayingCurrent =0;
		int iCurrentPlayingAudioID =0;
		ICorePlayerService corePlayer = MusicPlayerUtil.sService;
		
		if(corePlayer !=null) {
			
			try
			{
				iCurrentPlayingAudioID = corePlayer.getAudioId();
				iCurrentPlayingCurrent = corePlayer.getCurrent_ID();
			} catch (RemoteException e1)
			{
				e1.printStackTrace();
			}
		}

		// When the row's audio matches the player's and its list type matches oldmListType, the
		// player is only brought forward.
		if(iCurrentPlayingAudioID == cursor.getInt(cursor.getColumnIndex( ListType.getAudioIdColumn(gesture)) ) && gesture == oldmListType ) {
			// For list type 14 the row _id must also equal the player's current id, so another row
			// with the same audio still starts a new iteration.
			if(gesture == 14 )
			{
				int iCurrentPlayListID1 = iCurrentPlayingCurrent;
				int iCurrentPlayListID2 = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				
				if(iCurrentPlayListID1 == iCurrentPlayListID2)
				{
					startMusicPlayer();
					return;
				}
			}
			else
			{
				startMusicPlayer();
				return;
			}
		}
		
		try
		{
			int id1 = cursor.getInt(cursor.getColumnIndex("_id"));
			String strFile1 = cursor.getString(cursor.getColumnIndex("_data"));

			// check file exist.....
			File file1 = new File(strFile1);
			// The existence check turns a missing file into the FileNotFoundException handled
			// below, which shows a toast.
			if(!file1.exists())
			{
				throw new FileNotFoundException();
			}

			Uri.parse(strFile1);
			if(drmManager.IsDrmFile(strFile1))
			{
				//for DRM
				int []musicDrmStrResIds = new int[2];
				MusicDrmManager.POPUP_SOFTKEY_BUTTON[] popupSoftKeyBtnType = new MusicDrmManager.POPUP_SOFTKEY_BUTTON[2];
				int popupType = drmManager.getDrmPopup(true, musicDrmStrResIds, popupSoftKeyBtnType);
				if(popupType == 0)
				{
					startMusicPlayer(id1, gesture, filterChoice, strLastValue, subfilterChoice, strsecondFilter);
				}
				else
				{
					DrmPopupData popupData = new DrmPopupData();
					popupData.popupStrings = musicDrmStrResIds;
					popupData.remainCount = drmManager.getRemainedCounts();
					popupData.popupType = popupType;
					popupData.popupFilePath = strFile1;
					popupData.popupFrom = 4;
					popupData.mListView = this;
					popupData.id = id1;
					
					popupData.setFilter(mConditions, gesture);
					
					new DrmServicePopup(mContext, popupData).show();
					
					mPopupId = id1;
				}
			}
			else
			{
				// Check type 7 finishes the host before launching the player.
				if(mCheckListType == 7)
				{
					((Activity)mContext).finish();
				}
				startMusicPlayer(id1, gesture, filterChoice, strLastValue, subfilterChoice, strsecondFilter);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Toast.makeText(mContext, R.string.file_is_not_exit, Toast.LENGTH_SHORT).show();
		}

		
		// Runs on every path that got past the shortcut, failures included, so the host's play
		// button reflects the player state.
		if( mContext instanceof MpCorePlayer )
			((MpCorePlayer)mContext).checkPlayButtonEnable();
	}
	
	/**
	 * The cursor is positioned before branching, so every branch reads the tapped row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Log.d(TAG,"onItemClick (" + position + ")");
		mCursor.moveToPosition( position );
		MusicDB db = MusicDB.createInstance( mContext );
		if( mHasCheck )
		{
			// The group adapter's row positions differ from cursor positions, so list type 17
			// moves the cursor to the remapped position before toggling.
			if(mListType == 17)
			{
				int positionRemaped = ((MpListGroupAdapter)getAdapter()).getPosition(position);
				
				mCursor.moveToPosition(positionRemaped);
			}
			
			((MpCheckBoxControlInterface)parent.getAdapter()).setCheckBox( position );
		}
		else
		{
			switch( view.getId() )
			{
			// Rows whose view id is -997 ignore taps.
			case -997:
			{
				return;
			}

		    default:
		    {
				switch (mListType)
				{
					// These list types play the row directly with no filter.
					case 0:
					case 1:
					case 10:
					case 11:
					case 12:
					case 13:
						{
							playMusic( position, 0, null );
							
							break;
						}
					case 2:
					case 27:
					{
						// Add picker: the -998 row opens the create page (list type 25) unless 100
						// playlists already exist; any other row shows the progress dialog and
						// adds the checked rows of the root list to the tapped playlist on a
						// worker thread.
						if(mSubCheck && mCheckListType == 1 )
						{
							// -998 marks the "create new playlist" row
							if(mCursor.getInt(mCursor.getColumnIndex( "_id" ) ) == -998)
							{
								int nTotalPlaylist = MusicDB.getInstance().getPlaylistTotalCount();
								if(nTotalPlaylist >= 100)
						    	{
						    		Toast.makeText(mContext, R.string.IDS_MP_POP_MAXNUMPLAYLISTS, Toast.LENGTH_SHORT).show();
						    		return;
						    	}								
								String[] titleText = new String[2];
								String[] cons = new String[2];
								cons[0] = String.valueOf(true);
								moveToTracklist( titleText, 25, cons );
							}
							else
							{
								((Activity)mContext).showDialog(mCheckListType);
								
								// CheckedList, RootListType and Conditions come from the intent
								// that LeftSoftKeyOnClickListener builds for check type 1.
								Bundle bundle = ((Activity)mContext).getIntent().getExtras();
								boolean []checkedList = bundle.getBooleanArray( "CheckedList" );
								int rootListType = bundle.getInt( "RootListType" );
								mConditions = bundle.getStringArray( "Conditions" );
								// mConditions is overwritten with the root list's conditions
								// first, so initCursor rebuilds the cursor the checks were made
								// against.
								Cursor tempCursor = initCursor( rootListType);
								int playlistId = mCursor.getInt( mCursor.getColumnIndex( "_id" ) );
								
								new MpListFileManageThread( rootListType, mCheckListType, playlistId, tempCursor, checkedList,
															mContext, mPopupHandler,this,true).start(); 
							}
						}
						else if(mSubCheck && mCheckListType == 9 )
	                    {
	                        // Check type 9 adds one file, taken from the CheckId and CheckFilePath
	                        // extras, on this thread rather than a worker.
	                        if(mCursor.getInt(mCursor.getColumnIndex( "_id" ) ) == -998)
	                        {
	            				int nTotalPlaylist = MusicDB.getInstance().getPlaylistTotalCount();
	            				if(nTotalPlaylist >= 100)
	                        	{
	                        		Toast.makeText(mContext, R.string.IDS_MP_POP_MAXNUMPLAYLISTS, Toast.LENGTH_SHORT).show();
	                        		return;
	                        	}		        	        	
	                        	
								String[] titleText = new String[2];
								String[] cons = new String[2];
								cons[0] = String.valueOf(true);
								
								moveToTracklist( titleText, 25, cons );
	                        }
	                        else
	                        {
	                            ((Activity)mContext).showDialog(mCheckListType);
	                            
	                            Bundle bundle = ((Activity)mContext).getIntent().getExtras();
	                            int playlistId = mCursor.getInt( mCursor.getColumnIndex( "_id" ) );
	                            
	                            MusicAddData[] musicalbumdata = new MusicAddData[1];
	                            musicalbumdata[0] = new MusicAddData();
	                            musicalbumdata[0].mId = bundle.getInt("CheckId");
	                            musicalbumdata[0].mData = bundle.getString("CheckFilePath");
	                            // The hash is taken from the lower-cased path.
	                            musicalbumdata[0].mHashCode = musicalbumdata[0].mData.toLowerCase().hashCode();
	                            int iAddedCount = musicalbumdata.length;
	                            
	            				MpListFilter filter = new MpListFilter(14, 1);
	            				filter.filter[0] = filter.new MpListFilterSetting(true, playlistId, null);
	            				// A playlist holds at most 1000 items: with 998 already present, 2
	            				// may be added; with 1000, the count drops to 0 and PlaylistFull
	            				// is reported.
	            				int iLimitedAddCount = 1000 - mMusicDB.getItemCountInPlaylist(playlistId)	;
	            				boolean bPlaylistFull = false;
	            				
	            				if(iLimitedAddCount < iAddedCount)
	            				{
	            					bPlaylistFull = true;
	            					iAddedCount = iLimitedAddCount;
	            				}
	            				
	            				mMusicDB.addItems(filter, iAddedCount, musicalbumdata);
	            				
	            				Message msg = new Message();
	            				Bundle bdl = new Bundle();
	            				
	            				msg.what = mCheckListType;
	            				bdl.putBoolean( "CallFromThread", true );
	            				bdl.putInt( "ThreadItemCount", iAddedCount);
	            				if(bPlaylistFull)
	            					bdl.putBoolean( "PlaylistFull", true );
	            				msg.setData( bdl );
	            				// Reported to mPopupHandler with what 9 after 1000 ms; that
	            				// handler dismisses dialog 9, shows a toast and finishes the host.
	            				mPopupHandler.sendMessageDelayed( msg, 1000);
	                        }
	                    
						}
						else
						{
	                        // Opens the tapped list: titleText holds the name, album id and
	                        // thumbnail, and cons holds {"0", playlist id, position}.
	                        String[] titleText = new String[3];
	                        titleText[0] = mCursor.getString(mCursor.getColumnIndex( "name" ) );
	                        titleText[1] = String.valueOf(db.getAlbumID(mListType, mCursor));
	                        
	                        String[] cons = new String[3];
	                        cons[0] = "0";
	                        
	                        int moveListType = 14;
	                        
	                        // A _data value of "Music_Default_Playlist12" with _id -1 gives
	                        // moveListType 12; cons[1] "-1" then means the new view registers
	                        // without a subTag.
	                        int playListId = mCursor.getInt(mCursor.getColumnIndex( "_id" ) );
	                        String strBucketId = mCursor.getString(mCursor.getColumnIndex( "_data" ) );
	                        
	                        if(playListId  == -1)
	                        {
	                            // default playlists carry their list type after the name prefix
	                            cons[1] = "-1";
	                            moveListType = Integer.valueOf(strBucketId.substring("Music_Default_Playlist".length()));
	                        }
	                        else
	                        {
	                            cons[1] = String.valueOf( playListId );
	                        }
	                        cons[2] = String.valueOf( position );
	                        
	                        titleText[2] = mCursor.getString(mCursor.getColumnIndex( "thumbnail_uri" ) );
	                        
	                        // Check type 5 overrides the target with list type 28, which
	                        // moveToTracklist opens in MpPlayListActivity.
	                        if(mCheckListType == 5)
	                        	moveListType = 28;
	
	                        // A sweep on the row starts playback of the list straight away instead
	                        // of opening it.
	                        if(((AbstractMpListAdapter)parent.getAdapter()).mGestureListener != null
	                        		&& ((AbstractMpListAdapter)parent.getAdapter()).mGestureListener.getSweep())
	                        {
	                        	startMusicByFolder(moveListType, position, cons);
	                        	return;
	                        }
	                        
	                        moveToTracklist( titleText, moveListType, cons );
						}
						break;
					}
					// Categories filtered by numeric _id use "0" in cons[0]; the target list types
					// are 15 here and 17 below.
					case 3:
					{
						String[] titleText = new String[]
						                                { 
								mCursor.getString(mCursor.getColumnIndex( "album" ) ),
								mCursor.getString(mCursor.getColumnIndex( "artist" ) ),
								String.valueOf( mCursor.getInt( mCursor.getColumnIndex( "_id" ) ) ) 
					                     };
						String[] cons = new String[]
						                           { 
								"0",
								String.valueOf( mCursor.getInt( mCursor.getColumnIndex( "_id" ) ) ),
								String.valueOf( position )
						                           };
						if(((AbstractMpListAdapter)parent.getAdapter()).mGestureListener != null
								&& ((AbstractMpListAdapter)parent.getAdapter()).mGestureListener.getSweep())
						{
							startMusicByFolder(15, position, cons);
						}
						else
							moveToTracklist( titleText, 15, cons );
						
						break;
					}
					case 4:
					{
						String[] titleText = new String[]{ mCursor.getString(mCursor.getColumnIndex( "artist" ) ) };
						String[] cons = new String[]{
								"0", 
								String.valueOf(mCursor.getInt(mCursor.getColumnIndex( "_id" ) )),
								String.valueOf( position)
								};
						
						if(((AbstractMpListAdapter)parent.getAdapter()).mGestureListener != null
								&& ((AbstractMpListAdapter)parent.getAdapter()).mGestureListener.getSweep())
						{
							startMusicByFolder(17, position, cons);
						}
						else
							moveToTracklist( titleText, 17, cons );
						break;
					}
					// These categories filter by a string column value ("1" in cons[0]) and open
					// list types 20, 21, 22 or 23.
					case 5:
					{
						String[] titleText = new String[]{ mCursor.getString(mCursor.getColumnIndex( "genre_name" ) ) };
						String[] cons = new String[]{
								"1", 
								mCursor.getString(mCursor.getColumnIndex( "genre_name" ) ),
								String.valueOf( position)
								};
						
						if(((AbstractMpListAdapter)parent.getAdapter()).mGestureListener != null
								&& ((AbstractMpListAdapter)parent.getAdapter()).mGestureListener.getSweep())
						{
							startMusicByFolder(20, position, cons);
						}
						else
							moveToTracklist( titleText, 20, cons );
						break;
					}
					case 6:
					{
						String[] titleText = new String[]{ mCursor.getString(mCursor.getColumnIndex( "bucket_display_name" ) ) };
						String[] cons = new String[]{
								"1", 
								mCursor.getString(mCursor.getColumnIndex( "bucket_id" ) ),
								String.valueOf( position)
								};
						
						if(((AbstractMpListAdapter)parent.getAdapter()).mGestureListener != null
								&& ((AbstractMpListAdapter)parent.getAdapter()).mGestureListener.getSweep())
						{
							startMusicByFolder(21, position, cons);
						}
						else
							moveToTracklist( titleText, 21, cons );
						break;
					}
					case 7:
					{
						String[] titleText = new String[]{ mCursor.getString(mCursor.getColumnIndex( "composer" ) ) };
						String[] cons = new String[]{
								"1", 
								mCursor.getString(mCursor.getColumnIndex( "composer" ) ),
								String.valueOf( position)
								};
						
						if(((AbstractMpListAdapter)parent.getAdapter()).mGestureListener != null
								&& ((AbstractMpListAdapter)parent.getAdapter()).mGestureListener.getSweep())
						{
							startMusicByFolder(22, position, cons);
						}
						else
							moveToTracklist( titleText, 22, cons );
						break;
					}
					case 8:
					{
						String[] titleText = new String[]{ mCursor.getString(mCursor.getColumnIndex( "year_name" ) ) };
						String[] cons = new String[]{
								"1", 
								mCursor.getString(mCursor.getColumnIndex( "year_name" ) ),
								String.valueOf( position)
								};
						
						if(((AbstractMpListAdapter)parent.getAdapter()).mGestureListener != null
								&& ((AbstractMpListAdapter)parent.getAdapter()).mGestureListener.getSweep())
						{
							startMusicByFolder(23, position, cons);
						}
						else
							moveToTracklist( titleText, 23, cons );
						break;
					}
					// Sub-list rows play within their filter: mode 1 for id conditions and mode 2
					// for name conditions.
					case 14:
					case 15:
					case 20:
					case 21:
					case 22:
					case 23:
					{
						if(mConditions[0].equals("0"))
							playMusic( position, 1, mConditions[1] );
						else
							playMusic( position, 2, mConditions[1] );
						break;
					}
					case 17:
					{
						// The group adapter position is remapped to the cursor position before
						// playing.
						playMusic( ((MpListGroupAdapter)getAdapter()).getPosition(position), 1, mConditions[1] );
						break;
					}
					default:
						break;
				}
				break;
			}
			}
		}
	}
	
	public int getListType()
	{
		return mListType;
	}
	
	/**
	 * Called when the DRM popup answers. With play true the player activity starts an iteration on
	 * mPopupId; otherwise the service is asked directly. The filter comes from mConditions as in
	 * onItemClick; list type 17 uses only the id.
	 */
	public void playMusicInPopup(boolean play)
	{
		ICorePlayerService corePlayer = null;
		
		corePlayer = MusicPlayerUtil.sService;
		
		int iFilterType = -1;
		String sFilter = null;
		int iSubFilterType = -1;
		String sSubFilter = null;
		
		// Other list types play without a filter.
		switch (mListType)
		{
			case 14:
			case 15:
			case 20:
			case 21:
			case 22:
			case 23:
				if(Integer.parseInt(mConditions[0]) == 0)
				{
					iFilterType = Integer.parseInt(mConditions[1]);
					sFilter = null;
				}
				else
				{
					iFilterType = -1;
					sFilter =  mConditions[1];
				}
				break;
			case 17:
				iFilterType = Integer.parseInt(mConditions[1]);
				break;
			default:
				break;
		}
		
		try
		{
			if(play)
				startMusicPlayer(mPopupId, mListType, iFilterType, sFilter, iSubFilterType, sSubFilter);
			else
				corePlayer.setPlayIterator(mPopupId, mListType, iFilterType, sFilter, iSubFilterType, sSubFilter);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * List types 28 and 25 open MpPlayListActivity, and every other type opens MpListActivity.
	 */
	protected void moveToTracklist(String[] titleText, int listType, String[] pass)
	{
		Intent intent;

		if(listType != 28 && listType != 25 )
			intent = new Intent( mContext, MpListActivity.class );
		else
			intent = new Intent( mContext, MpPlayListActivity.class );

		intent.putExtra( "ListType", listType );
		
		intent.putExtra( "TitleText", titleText );
		intent.putExtra( "Conditions", pass );
		
		// Picker state travels to the next screen, including the PlaylistID extra from the host
		// intent.
		if(mSubCheck)
		{
			intent.putExtra( "Check", mSubCheck );
			intent.putExtra( "CheckListType", mCheckListType );
			intent.putExtra( "PlaylistID", ((Activity)mContext).getIntent().getExtras().getString("PlaylistID") );
		}
		
		// Check type 3 opens the screen for result with request code 3; the softkeys answer with
		// result 3 for add and 4 for cancel.
		if(mCheckListType == 3 )
		{			
			((Activity)mContext).startActivityForResult( intent, 3 );
		}
		else
		{
			mContext.startActivity( intent );
		}
	}
	
	/**
	 * Checkboxes are shown for any check request outside list types 2 to 9. Inside that range only
	 * type 2 gets them, and only when the check type is not 1, 9 or 3. For example, type 14 gives
	 * true, type 4 gives false, and type 2 with check type 2 gives true.
	 */
	public boolean showCheck(boolean check, int listType)
	{
		if( check )
		{
			if( listType >= 2 && listType <= 9 )
			{
				if( mCheckListType != 1 && mCheckListType != 9 && mCheckListType != 3 && listType == 2 )
					return true;
			}
			else
				return true;
		}

		return false;
	}
	
	// prepends a "select all" / "create new playlist" row to the cursor
	protected Cursor mergedCursor(Cursor cursor, boolean mCheck)
	{
		// Builds a one-row ArrayListCursor with the source's columns and puts it in front through
		// a MergeCursor: the title column (getColumn()[0], or "title" when that is null) gets the
		// label, _id gets -999 for select all or -998 for create new, and every other column gets
		// null. A null source gives null; the local mCursor shadows the field and leaves it
		// unchanged.
		Cursor mCursor = null;
		if( cursor != null )
		{
			String[] column = cursor.getColumnNames();
			String[] matrixColumn = getColumn();
			String titleColumn = matrixColumn[0];
			if( titleColumn == null )
				titleColumn = "title";
			
			ArrayList<ArrayList> data = new ArrayList<ArrayList>();
			ArrayList row = new ArrayList( 2 );
			// Column order follows the source cursor, so the merged rows line up column by column.
			for( int i=0; i<column.length; i++ )
			{
				if( column[i].compareTo( titleColumn ) == 0 )
				{
					if( mCheck )
						row.add( mContext.getResources().getString( R.string.select_all ) );
					else
						row.add( mContext.getResources().getString( R.string.create_new_playlist ) );
				}
				else if( column[i].compareTo( "_id" ) == 0 )
				{
					if( mCheck )
						row.add( -999 );
					else
						row.add( -998 );
				}
				else
						row.add( null );
			}
			data.add( row );
			

			ArrayListCursor matrixCursor = new ArrayListCursor( column, data );
			mCursor = new MergeCursor( new Cursor[]{ matrixCursor, cursor } );
		}
		
		return mCursor;
	}

	
	
	/**
	 * The right button cancels: it detaches mHasCheckListView, answers 4 for check type 3 and
	 * finishes the host. The left button starts disabled until mLeftButtonHandler receives a
	 * message whose what is not 0.
	 */
	public void setSoftKey(final int checkListType, Button left, Button right)
	{		
		right.setText( R.string.cancel );
		right.setOnClickListener(  new Button.OnClickListener()
		{
			public void onClick(View view)
			{	
				Log.d(TAG, "onClick (Right Softkey)");
				mHasCheckListView = null;
				if ( checkListType == 3 )
				{
					((Activity)mContext).setResult(4);
				}
				((Activity)mContext).finish();
			}
		} );
		
		
		switch( checkListType )
		{
			case 0:
				left.setText( R.string.list_menu_remove );
				break;
			case 1:
			case 9:
				left.setText( R.string.list_menu_add );
				break;
			case 2:
				left.setText( R.string.list_menu_delete );
				break;
			case 3:
				left.setText( R.string.list_menu_add );
				break;
			
			default:
				break;
		}
		
		left.setEnabled( false );
		left.setOnClickListener( new LeftSoftKeyOnClickListener() );
		
		mLeftButtonHandler = new LeftButtonHandler( left );
	}
	
	/**
	 * With nothing checked it shows a "no item" dialog. Check type 1 continues to a playlist
	 * picker; any other type shows the progress dialog whose id is the check type and runs
	 * MpListFileManageThread on the current cursor.
	 */
	private class LeftSoftKeyOnClickListener implements View.OnClickListener
	{
		public LeftSoftKeyOnClickListener()
		{
		}
		
		public void onClick(View view)
		{
			Log.d(TAG, "onClick (Left Softkey)");
			ListAdapter adapter = getAdapter();
			if(((MpCheckBoxControlInterface)adapter).getCheckedBoxCount() <= 0)
			{		
				AlertDialog.Builder alertDialog = new AlertDialog.Builder( mContext );
				View no_file = LayoutInflater.from( mContext ).inflate(R.layout.list_delete_dialog_text, null);
				((TextView)no_file.findViewById( R.id.DialogText )).setText( R.string.noitem );
				alertDialog.setView( no_file )
				.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				alertDialog.create().show();
			}
			else
			{
				// The picker is list type 2 in check mode, carrying the checked array, this list
				// type and conditions; onItemClick on that screen finishes the add.
				if( mCheckListType == 1 )
				{
					Intent intent = new Intent( mContext, MpListActivity.class );
					intent.putExtra( "ListType", 2 );
					intent.putExtra( "TitleText", new String[]{ mContext.getString( R.string.playlists ) } );
					intent.putExtra( "Check", mHasCheck );
					intent.putExtra( "CheckListType", mCheckListType );
					intent.putExtra( "CheckedList", ((MpSetViewInterface)adapter).getChecked() );
					intent.putExtra( "RootListType", mListType );
					// Without conditions a default {"0","0",""} is used, so the playlist id parses
					// to 0.
					if(mConditions == null)
						mConditions = new String[]{"0", "0", ""};
					intent.putExtra( "Conditions", mConditions );

					if( mContext instanceof MpListActivity )
						((Activity)mContext).finish();
					
					mContext.startActivity( intent );
				}
				else
				{
					((Activity)mContext).showDialog(mCheckListType);
					int playListId = 0;
					
					if(mConditions == null)
					{
						mConditions = new String[]{"0", "0", ""};
					}
					
					// Check type 3 takes the playlist id from the PlaylistID extra that optionAdd
					// set, and answers result 3.
					if(mCheckListType == 3 )
					{
						Intent previous_intent = ((Activity)mContext).getIntent();
						playListId = Integer.parseInt(previous_intent.getExtras().getString("PlaylistID"));
						((Activity)mContext).setResult(3);
					}
					else
					{
						mHasCheckListView = null;
						// Only id conditions give a playlist id; name conditions keep 0.
						if( Integer.parseInt(mConditions[0]) == 0)
						{
							playListId = Integer.parseInt(mConditions[1]);
						}
					}
					
					// The thread reads mCursor and the checked array and reports to mPopupHandler,
					// which dismisses the dialog and shows the result.
					MpListFileManageThread mThread = new MpListFileManageThread( mListType, mCheckListType, playListId,
												mCursor, ((MpSetViewInterface)adapter).getChecked(), mContext, mPopupHandler,mListView,false);
					
					mThread.setPriority(Thread.NORM_PRIORITY);
					mThread.start();
				}
			}
		}
	}
	
	/**
	 * Releases the adapter's image loads, then installs EmptyAdapter, which satisfies the cast in
	 * setAdapter.
	 */
	public void clearAdapter()
	{
		if(getAdapter() instanceof AbstractMpListAdapter)
		{
			if(((AbstractMpListAdapter)getAdapter()).tempimage != null)
				((AbstractMpListAdapter)getAdapter()).tempimage.ClearLoadImage();
		}
		mAdapter =  new EmptyAdapter();
		setAdapter(mAdapter);
	}
	 
	/**
	 * Applies the saved states once and drops them, so a second call does nothing.
	 */
	public void resumeCheck()
	{
		if( mTempCheck != null )
		{
			((MpCheckBoxControlInterface)getAdapter()).resumeCheckBox(mTempCheck);
			mTempCheck = null;
		}
	}
	
	/**
	 * States are saved only when at least one box is checked; otherwise any earlier saved states
	 * stay in place.
	 */
	public void saveCheck()
	{
		if( mHasCheck )
		{
			if( ((MpCheckBoxControlInterface)getAdapter()).getCheckedBoxCount() > 0 )
				mTempCheck = ((MpSetViewInterface)getAdapter()).getChecked();
		}
	}
	
	/**
	 * Only list type 1 outside check mode uses the paged initCursor(int, boolean); the caller
	 * should then call doAsyncQuery to load the rest. Every other case delegates to
	 * initViewAdapter and returns its code.
	 */
	public int initViewAdapterAsync()
	{
		int stringId = 1;
		
		//stringId == 1 success
		//stringId == 2 no item but activity not finished
		//stringId == 3 activity finished
		
		if(mListType == 1 && mHasCheck == false) 
		{
			// The paged cursor is queried before the storage state is read.
			mCursor = initCursor(mListType, true);
			
			String mStorageState = Environment.getExternalStorageState();
			if(mStorageState.equals(Environment.MEDIA_MOUNTED) || mStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			{
				// A null cursor shows the no-tracks view on the main tab, marks a media picker
				// empty, or finishes any other host.
				if( mCursor == null )
				{
					if(mContext instanceof MpMainTabActivity)
					{ 
						((MpMainTabActivity)mContext).showNoTracksView(true,((MpMainTabActivity)mContext).getCurrentTab());
					}
					else if(mContext instanceof MediaPickerActivity)
					{
						((MediaPickerActivity)mContext).setNoItem();
					}
					else
					{
						((Activity)mContext).finish();
					}
					
					stringId = 2;
				} 
				else if( mListType >= 1 && mListType <= 8 && mCursor.getCount() == 0 )
				{
					// For list types 1 to 8, an empty cursor still builds the adapter on the main
					// tab, so the list is ready when rows arrive.
					if(mContext instanceof MpMainTabActivity)
					{
						((MpMainTabActivity)mContext).showNoTracksView(true, ((MpMainTabActivity)mContext).getCurrentTab());
						initAdapter(mContext, mHasCheck);
					}
					else if(mContext instanceof MediaPickerActivity)
					{
						((MediaPickerActivity)mContext).setNoItem();
					}
					else
					{
						((Activity)mContext).finish();
					}

					stringId = 2;
				} 
				else
				{
					initAdapter(mContext, mHasCheck);
				}
			} 
			else
			{
				// Storage that is neither mounted nor mounted read-only sends the main tab,
				// outside check mode, to MpListFileEmptyActivity and finishes it.
				if(mContext instanceof MpMainTabActivity && mHasCheck == false)
				{
					Intent intent = new Intent( mContext, MpListFileEmptyActivity.class );
					mContext.startActivity( intent );
					((Activity)mContext).finish();
				}
				else if(mContext instanceof MediaPickerActivity)
				{
					((MediaPickerActivity)mContext).setNoItem();
				}
				else
				{
					((Activity)mContext).finish();
				}
				
				stringId = 3;
			}
		}
		else
		{
			stringId = initViewAdapter();
		}
		
		return stringId;
	}
	
	/**
	 * Same outcomes and return codes as initViewAdapterAsync, but with the full initCursor query,
	 * which runs before the storage state is checked.
	 */
	public int initViewAdapter()
	{
		mCursor = initCursor(mListType);
		
		int stringId = 1;
		
		//stringId == 1 success
		//stringId == 2 no item but activity not finished
		//stringId == 3 activity finished
		
		String mStorageState = Environment.getExternalStorageState();
		Log.d("AbstractMpListView", "initViewAdapter " + mStorageState);
		
		if(mStorageState.equals(Environment.MEDIA_MOUNTED) || mStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			if( mCursor == null )
			{
				if(mContext instanceof MpMainTabActivity)
				{ 
					((MpMainTabActivity)mContext).showNoTracksView(true,((MpMainTabActivity)mContext).getCurrentTab());
				}
				else if(mContext instanceof MediaPickerActivity)
				{
					((MediaPickerActivity)mContext).setNoItem();
				}
				else
				{
					((Activity)mContext).finish();
				}
				
				stringId = 2;
			} 
			else if( mListType >= 1 && mListType <= 8 && mCursor.getCount() == 0 )
			{
				// An empty list of types 1 to 8 on the main tab shows the no-tracks view and still
				// builds the adapter.
				if(mContext instanceof MpMainTabActivity)
				{
					((MpMainTabActivity)mContext).showNoTracksView(true, ((MpMainTabActivity)mContext).getCurrentTab());
					initAdapter(mContext, mHasCheck);
				}
				else if(mContext instanceof MediaPickerActivity)
				{
					((MediaPickerActivity)mContext).setNoItem();
				}
				else
				{
					((Activity)mContext).finish();
				}

				stringId = 2;
			} 
			else
			{
				initAdapter(mContext, mHasCheck);
			}
		} 
		else
		{
			if(mContext instanceof MpMainTabActivity && mHasCheck == false)
			{
				Intent intent = new Intent( mContext, MpListFileEmptyActivity.class );
				mContext.startActivity( intent );
				((Activity)mContext).finish();
			}
			else if(mContext instanceof MediaPickerActivity)
			{
				((MediaPickerActivity)mContext).setNoItem();
			}
			else
			{
				((Activity)mContext).finish();
			}
			
			stringId = 3;
		}
		
		return stringId;
	}
	
	/**
	 * With reQuery the given cursor is adopted, and the old one is closed unless it is the same
	 * object; without reQuery the old cursor is closed and rebuilt. It always returns true.
	 */
	public boolean initViewAdapter(boolean reQuery, Cursor cursor)
	{
		if(reQuery)
		{
			if(mCursor != null)
			{
				if(!mCursor.isClosed() && !mCursor.equals(cursor) )
					mCursor.close();
			}
			mCursor = cursor;
		}
		else
		{
			if(mCursor != null)
			{
				if(!mCursor.isClosed())
					mCursor.close();
			}
			mCursor = initCursor(mListType);
		}
		
		initAdapter(mContext, mHasCheck);
		
		return true;
	}
	
	/**
	 * Rows of list type 2 can always be deleted, and so can any row while the player is stopped.
	 * Only in delete mode (check type 2) is the row whose audio id equals the playing id refused;
	 * if the service is missing, that id stays 0.
	 */
	public boolean canDeleteItem(Cursor cursor)
	{
		boolean canDelete;
		if(mListType == 2)
		{
			canDelete = true;
		}
		else
		{
			int iPlayingMediaId = 0;
			try
			{
				ICorePlayerService corePlayer = MusicPlayerUtil.sService;
				if(corePlayer != null && corePlayer.isStop())
					return true;
				if(corePlayer != null)
					iPlayingMediaId = corePlayer.getAudioId();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			// the currently playing track can't be deleted
			canDelete = mCheckListType != 2
					|| iPlayingMediaId != cursor.getInt(cursor.getColumnIndex(ListType.getAudioIdColumn(mListType)));
		}
		return canDelete;
	}
	
	/**
	 * Counts only database rows: the unmerged cursor when one was kept, 0 for list type 2 without
	 * one, and otherwise mCursor, whose count includes any prepended row.
	 */
	public int getNotMergedCount()
	{
		if(mNotMergedCursor != null)
			return mNotMergedCursor.getCount();
		if(mListType == 2)
			return 0;
		return mCursor != null ? mCursor.getCount() : 0;
	}

	/**
	 * The first element names the column that mergedCursor fills with its label; null falls back
	 * to "title".
	 */
	public abstract String[] getColumn();
	/**
	 * Must build the adapter from mCursor and pass it to setAdapter.
	 */
	protected abstract void initAdapter(Context context, boolean check);
	
	/**
	 * Reports no rows and no views, and implements MpSetViewInterface so setAdapter's cast
	 * succeeds; getChecked returns null.
	 */
	private class EmptyAdapter implements ListAdapter, MpSetViewInterface
	{

		public boolean areAllItemsEnabled()
		{
			return false;
		}

		public boolean isEnabled(int position)
		{
			return false;
		}

		public int getCount()
		{
			return 0;
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public int getItemViewType(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			return null;
		}

		public int getViewTypeCount()
		{
			return 1;
		}

		public boolean hasStableIds()
		{
			return false;
		}

		public boolean isEmpty()
		{
			return true;
		}

		public void registerDataSetObserver(DataSetObserver observer)
		{
		}

		public void unregisterDataSetObserver(DataSetObserver observer)
		{
		}

		public boolean[] getChecked()
		{
			return null;
		}

		public TwIndexScrollView getIndexView()
		{
			return null;
		}

		public void reset(Cursor cursor)
		{
		}

		public void setIndexView(TwIndexScrollView mindex)
		{
		}

		@Override
		public void setListView(AbstractMpListView mlistview)
		{
		}

		@Override
		public void setEnable(boolean isTKBshow, boolean isInputField)
		{
		}
		
	}
	
	public class LeftButtonHandler extends Handler
	{
		Button mLeft;
		public LeftButtonHandler( Button left )
		{
			mLeft = left;
		}
		
		/**
		 * A what of 0 disables the left softkey, and any other value enables it.
		 */
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
				mLeft.setEnabled( false );
			else
				mLeft.setEnabled( true );
				
			super.handleMessage(msg);
		}
	}

	/**
	 * Receives results from MpListFileManageThread and from the check type 9 add. A what of -1
	 * only refreshes a BaseAdapter; other messages dismiss the dialog whose id equals what, show a
	 * toast matching the operation, and finish the host.
	 */
	private Handler mPopupHandler = new Handler()
	{
		
		public void handleMessage(Message msg)
		{
			if( mContext != null )
			{
				// A what of -1 with any other adapter falls through to the data handling below.
				if(msg.what == -1 )
				{
					if( mAdapter instanceof BaseAdapter )
					{
						((BaseAdapter)mAdapter).notifyDataSetChanged();
						super.handleMessage(msg);
						return;
					}
				}
				
				Bundle bdl =  msg.getData();
				String showMsg = null;
				if( bdl != null)
				{
					boolean callFromThread = msg.getData().getBoolean( "CallFromThread");
					
					if( callFromThread )
					{
						// The dialog id equals the check type passed to showDialog.
						try
						{
							((Activity)mContext).dismissDialog(msg.what);
						}
						catch( IllegalArgumentException e)
						{
							// the progress dialog may not be showing
						}
						
						switch(msg.what)
						{
							case 1:
							case 3:
							case 9:
								// Add results use the plural text formatted with the count, for
								// example 5 songs, and the singular text when exactly 1 was added.
								if(bdl.getInt( "ThreadItemCount" ) != 1 )
									showMsg = String.format(mContext.getString( R.string.IDS_MUSIC_POP_PD_SONGS_ADDED_TO_PLAYLIST ), bdl.getInt( "ThreadItemCount" ) );
								else
									showMsg = mContext.getString( R.string.IDS_MUSIC_POP_ADDED );

								Toast.makeText( mContext, showMsg, Toast.LENGTH_SHORT ).show();
								break;
							case 0:
								if(bdl.getInt( "ThreadItemCount" ) != 1 )
									showMsg = String.format(mContext.getString( R.string.IDS_MUSIC_POP_PD_ITEMS_REMOVED ), bdl.getInt( "ThreadItemCount" ) );
								else
									showMsg = mContext.getString( R.string.IDS_MUSIC_POP_REMOVED );
								
								Toast.makeText( mContext, showMsg, Toast.LENGTH_SHORT ).show();
								break;
							// A delete that did not report exactly 1 item shows a warning dialog
							// instead; its OK finishes the host, and the return skips the finish
							// below.
							case 2:
								if(bdl.getInt( "ThreadItemCount" ) != 1 )
								{
									AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
									builder.setTitle( R.string.list_warning );
									builder.setIcon( android.R.drawable.ic_dialog_alert );
									builder.setMessage( R.string.notice_confirm_playing );
									builder.setNeutralButton( R.string.ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
											((Activity)mContext).finish();
										}
									});
									
									contextAlert = builder.create();
									contextAlert.show();
									return;
								}
								else
								{
									showMsg = mContext.getString( R.string.IDS_MUSIC_POP_DELETED);
									Toast.makeText( mContext, showMsg, Toast.LENGTH_SHORT ).show();
								}
								break;
							default:
								break;
						}
						
						
					}
					// Reached by every message with data, whether or not it came from a thread;
					// the host is finished after the optional PlaylistFull toast.
					if( msg.getData().getBoolean( "PlaylistFull") )
					{
						Toast.makeText( mContext, R.string.IDS_MUSIC_POP_UNABLE_TO_ADD_MORE_MUSIC_MAX_REACHED_MSG, Toast.LENGTH_LONG ).show();
					}

					((Activity)mContext).finish();

				}
				
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Runs a polling loop on message codes: 0 redraws the current row and reschedules itself, 1
	 * waits for up to three steady readings before handing over to 0, 2 clears the current row
	 * after a stop, and 3 refreshes the current row once. Rows are found by tag: "view_"+tag for
	 * the row, listType+"_"+tag for its icon, and "TagBack"+tag for its progress.
	 */
	public class musicHandler extends Handler
	{
		private ICorePlayerService mCorePlayer = null;
		/**
		 * Set when the paused item differs from the remembered one; from then on paused passes
		 * keep polling until a playing pass with a changed item clears it.
		 */
		private boolean pauseCheck = false;
		/**
		 * Counts consecutive message 1 passes that saw the same item.
		 */
		private int UpdateCount = 0;
		
		/**
		 * Creating a handler resets the shared progress and icon state.
		 */
		public musicHandler()
		{
			position = 0;
			max = 0;
			icon = 0;
			pauseCheck = false;
			UpdateCount = 0;
			isMusicHandlerRun = false;
		}
		
		public void musicClose()
		{
			mHasCheckListView = null;
		}
		
		public void handleMessage( Message msg )
		{
			// A null registry means clearStatics ran, so pending messages of this kind are dropped
			// and the loop stops.
			if(mHandlerTable == null)
			{
				removeMessages( msg.what );
			}
			else
			{
				String SetTagString  = null;
				boolean playCheck = false;
				int playType = 0;
				
				String subTag = "";
				
				mCorePlayer = MusicPlayerUtil.sService;
				// While the service is not bound, the same message is retried after 500 ms.
				if(mCorePlayer == null) {
					
					mHandler.sendEmptyMessageDelayed( msg.what, 500 );
				}else 
				{
					try
					{
						playType = mCorePlayer.getCurrentMediaListType();
						// A list type below 1 stops the loop without rescheduling.
						if (playType < 1) {
							Log.e(TAG, "musicHandler : handleMessage - playType : " + playType);
							return;
						}
						playCheck = mCorePlayer.isPlaying();
						position = mCorePlayer.position();
						max = mCorePlayer.duration();
						
						if(playCheck)
							icon = 1;
						else
							icon = 2;
						
						// The subTag is derived from the player's filter in the same way the
						// constructor derives it from conditions: an id other than -1, or the
						// filter string. For example, id 12 and play type 14 look up "12_14".
						MpListFilter mplistFilter = mCorePlayer.getMpListFilter();
						if(mplistFilter != null)
						{
							int filterID = 0;
							
							if(mplistFilter.filter[0] != null)
							{
								if(mplistFilter.filter[0].bIsID)
								{
									filterID = mplistFilter.filter[0].iFilter_ID;
									
									if(filterID != -1)
										subTag = ""+filterID;
								}
								else
								{
									String tempString = mplistFilter.filter[0].strFilterData;
									
									if(tempString != null)
										subTag = tempString;
								}
							}
						}
						
						// If no registered view shows this list and filter, the loop stops until
						// another message is posted.
						AbstractMpListView tempView = (AbstractMpListView)mHandlerTable.get(subTag +"_" + String.valueOf(playType));
						if(tempView == null)
						{
							return;
						}
						
						// Play types 14 and 10 tag rows with both ids: subTag "12", current id 5
						// and audio 77 give "12_5_77"; other types give "12_77", or "_77" without
						// a subTag.
						if(playType == 14 || playType == 10)
						{
							int getMusicTag1 = mCorePlayer.getCurrent_ID();
							int getMusicTag2 = mCorePlayer.getAudioId();
							
							SetTagString = String.format("%s_%d_%d",subTag, getMusicTag1, getMusicTag2);
						}
						else
						{
							int getMusicTag2 = mCorePlayer.getAudioId();
	
							SetTagString = subTag +"_"+ getMusicTag2;
						}
						
						// Message 3 redraws the current row once, then hands over to the loop
						// after 10 ms when playing, or records this row as the remembered item
						// when paused.
						if( 3 == msg.what )
						{
							View tempid = tempView.findViewWithTag("view_"+ SetTagString);
							
							if( tempid != null )
							{
								
								MpView tempObj = ((MpView)tempid.findViewWithTag( String.valueOf(playType) +"_"+ SetTagString));
								if( tempObj != null )
								{
									tempObj.SetIcon(icon);
								}
								tempObj = ((MpView)tempid.findViewWithTag( "TagBack"+ SetTagString ));
								
								synchronized (mSync)
								{
									if( tempObj != null )
									{
										tempObj.SetProgressValue(position, max);
									}
									
									tempView.invalidate();
								}
								
							}
							mHandler.removeMessages( 3 );
							if(playCheck)
							{
								mHandler.sendEmptyMessageDelayed( 0, 10 );
							}
							else
							{
								oldPlayIndex = SetTagString;
								oldmListType = playType;
							}
							return;
						}
						
						// A RemoteException above still reaches the switch below, with playCheck
						// false and the tag possibly null.
						isMusicHandlerRun = true;
					} catch (RemoteException e)
					{
						Log.e(TAG, "musicHandler: fail to get current media from music core player.");
						e.printStackTrace();
					}				
					
					switch (msg.what)
					{
					case 0:
					{
						mHandler.removeMessages( 0 );
						
						// While playing: the first pass just records the item; a changed item
						// clears the old row and marks the new one; otherwise the remembered row's
						// progress is refreshed every 800 ms.
						if(playCheck)
						{
							if(oldPlayIndex == null)
							{
                                Log.e(TAG, "musicHandler, UPDATE: oldPlayIndex == null");
								
								oldPlayIndex = SetTagString;
								oldmListType = playType;
								oldsubTag = subTag;
							}
							else if(oldPlayIndex != null 
									&& (!oldPlayIndex.equals( SetTagString ) || oldmListType != playType) )
							{
								
								// Clearing pauseCheck lets the next pause of the new item take the
								// final, non-repeating paused path.
								pauseCheck = false;
								
								// clear the icon of the previously playing item
								AbstractMpListView tempView = (AbstractMpListView)mHandlerTable.get(oldsubTag +"_" + String.valueOf( oldmListType ));
								View tempid;
								if(tempView != null)
								{
									
									tempid = tempView.findViewWithTag("view_"+ oldPlayIndex);
									if(tempid != null)
									{
										MpView tempObj = ((MpView)tempid.findViewWithTag( String.valueOf(oldmListType) +"_"+ oldPlayIndex));
										MpView.SetNoIndex();

										if(tempObj != null)
										{
											tempObj.invalidate();
										}
										else
										{
											tempid.invalidate();
										}
									}
								}
					
								// The list type is updated before the lookup below, so the new row
								// is searched in the view for the current play type.
								oldmListType = playType;
								oldsubTag = subTag;
								
								if(mHasCheckListView != null)
								{
									if(mHasCheckListView.getAdapter() instanceof BaseAdapter)
									{
										musicChange = true;
										((BaseAdapter)mHasCheckListView.getAdapter()).notifyDataSetChanged();
									}
								}

								AbstractMpListView mlistview = (AbstractMpListView)mHandlerTable.get(subTag +"_" + String.valueOf( oldmListType ));
									
								if(mlistview != null)
								{
									tempid = mlistview.findViewWithTag("view_"+ SetTagString);
									// The new row is not on screen yet: it is recorded as current,
									// its list is redrawn, and the pass is retried after 100 ms.
									if(tempid == null)
									{
										oldPlayIndex = SetTagString;
										mHandlerTable.get(subTag +"_" + String.valueOf( oldmListType )).invalidate();
										mHandler.sendEmptyMessageDelayed( 0, 100 );
										break;
									}
									
									Log.v(TAG, "musicHandler,play thread 7 ===> " + SetTagString);
									

									MpView tempObj = ((MpView)tempid.findViewWithTag( String.valueOf(oldmListType) +"_"+ SetTagString));
									if(tempObj == null)
										MpView.SetNoIndex();
									else
									{
										icon = 1;
										tempObj.SetIcon( icon );
									}
									
									tempObj = ((MpView)tempid.findViewWithTag( "TagBack"+ SetTagString ));
									
									synchronized (mSync)
									{
										if( tempObj != null )
										{
											tempObj.SetProgressValue(position, max);
										}
										
										mlistview.invalidate();
									}
									
									oldPlayIndex = SetTagString;
								}
								
								mHandler.sendEmptyMessageDelayed( 0, 300 );
								break; 
							}
							
							// Steady playback of the same item: only the icon and progress of the
							// remembered row are redrawn.
							AbstractMpListView Abview = (AbstractMpListView)mHandlerTable.get(subTag +"_" + String.valueOf( oldmListType ));
							if(Abview != null)
							{
								View id = Abview.findViewWithTag("view_"+ oldPlayIndex);
								if( id == null )
								{
									mHandler.sendEmptyMessageDelayed( 0, 300 );
									break;
								}
								
								MpView m = ((MpView)id.findViewWithTag( String.valueOf(oldmListType) +"_"+ oldPlayIndex));
								if( m != null )
								{									
									icon = 1;
									m.SetIcon( icon );
								}
								m = ((MpView)id.findViewWithTag( "TagBack" + oldPlayIndex ));
								synchronized (mSync)
								{
									if( m != null )
									{
										m.SetProgressValue(position, max);
									}
									id.invalidate();
								}
							}
							
							mHandler.sendEmptyMessageDelayed( 0, 800 );
						}
						else
						{
							// While paused, with no item recorded yet, it polls every 300 ms.
							if(oldPlayIndex == null)
							{
								mHandler.sendEmptyMessageDelayed( 0, 300 );
								break;
							}
							
							// A paused item that differs from the remembered one, or any pass
							// after pauseCheck was set, redraws the remembered row and keeps
							// polling every 300 ms.
							if(oldPlayIndex != null 
									&& (!oldPlayIndex.equals( SetTagString ) || pauseCheck || oldmListType != playType) )
							{
								pauseCheck = true;
								
								AbstractMpListView Abview = (AbstractMpListView)mHandlerTable.get(subTag +"_" + String.valueOf( oldmListType ));
								if(Abview == null)
								{
									mHandler.sendEmptyMessageDelayed( 0, 300 );
									break;
								}
								
								View tempid = Abview.findViewWithTag("view_"+ oldPlayIndex );
								if(tempid == null)
								{
									mHandlerTable.get(subTag +"_" + String.valueOf( oldmListType )).invalidate();
									mHandler.sendEmptyMessageDelayed( 0, 300 );
									break;
								}
								
								MpView tempObj = ((MpView)tempid.findViewWithTag( String.valueOf(oldmListType) +"_"+ oldPlayIndex));
								if(tempObj != null)
									tempObj.SetIcon(icon);
								
								tempObj = ((MpView)tempid.findViewWithTag( "TagBack"+ oldPlayIndex ));
								
								synchronized (mSync)
								{
									if(tempObj != null)
										tempObj.SetProgressValue(position, max);
									tempid.invalidate();
									
									mHandler.sendEmptyMessageDelayed( 0, 300 );
								}
								
								break;
							}
							
							// The first paused pass on the remembered item draws the paused state
							// once, notifies the check view, and does not reschedule, so the loop
							// stops here.
							View id = mHandlerTable.get(subTag +"_" + String.valueOf( oldmListType )).findViewWithTag("view_"+ oldPlayIndex);
							if( id == null )
							{
								mHandlerTable.get(subTag +"_" + String.valueOf( oldmListType )).invalidate();
	
								break;
							}
							
							MpView m = ((MpView)id.findViewWithTag( String.valueOf(oldmListType) +"_"+ oldPlayIndex));
							if(m != null)
								m.SetIcon(icon);
							
							m = ((MpView)id.findViewWithTag( "TagBack"+ oldPlayIndex ));
							
							synchronized (mSync)
							{
								if(m != null)
									m.SetProgressValue(position, max);
								id.invalidate();
							}
							
							if(mHasCheckListView != null)
							{
								if(mHasCheckListView.getAdapter() instanceof BaseAdapter)
								{
									musicChange = true;
									((BaseAdapter)mHasCheckListView.getAdapter()).notifyDataSetChanged();
								}
							}
							isMusicHandlerRun = false;
							musicChange = false;
						}
					}		
					break;
					case 1:
						
						mHandler.removeMessages( 1 );
						if(oldPlayIndex != null  && oldPlayIndex.equals( SetTagString ) && oldmListType == playType )
						{
							// The same item seen for a third time resets the counter and hands
							// over to message 0; passes one and two post message 1 again after 300
							// ms.
							UpdateCount++;
							if(UpdateCount >= 3)
							{
								UpdateCount = 0;
								
								mHandler.sendEmptyMessageDelayed( 0, 300 );
								
								break;
							}
							
							mHandler.sendEmptyMessageDelayed( 1, 300 );
							
							break;
						}
						
						mHandler.sendEmptyMessageDelayed( 0, 300 );
						
						break;
					// After a stop the loop is ended by removing messages 0, 1 and 2, and the row
					// of the current item loses its play icon.
					case 2:
					{
						mHandler.removeMessages( 2 );
						
						isMusicHandlerRun = false;
						UpdateCount = 0;
						
						// Resetting the list type means the next tap on the same row starts a new
						// iteration instead of resuming.
						oldmListType = -1;
						
						mHandler.removeMessages( 1 );
						mHandler.removeMessages( 0 );
						
						AbstractMpListView tempView = (AbstractMpListView)mHandlerTable.get(subTag +"_" + String.valueOf( playType ));
						
						if(tempView != null)
						{
							View tempid = tempView.findViewWithTag("view_"+ SetTagString);
							
							if(tempid != null)
							{
								MpView tempObj = ((MpView)tempid.findViewWithTag( String.valueOf(playType) +"_"+ SetTagString));
								MpView.SetNoIndex();
								
								if(tempObj != null)
									tempObj.invalidate();
								else
									tempid.invalidate();
							}
						}

						break;
					}
					default:
						break;
				}
			}
		}	
		}
	}
}
