/*
 * Builds the "mine" screen as one expandable list whose group rows are a few fixed entries
 * (downloads, favourites, two section titles and a create button) followed by the local and then
 * the online saved playlists. Both playlist lists are loaded from MusicUtils in onCreate and again
 * on every resume, and online cover bitmaps are decoded on a background thread into a shared map
 * before the adapter is refreshed. Every click or bind turns a flat group position into a row kind
 * through getViewType, which depends on the current local list size. Rename, create and delete
 * dialogs check names, change the in-memory lists, save both lists through MusicUtils and notify
 * the adapter. Only playlist rows draw an expander icon, which opens a single child row holding
 * edit and delete. The adapter's expand-state fields choose which rows slide and in which
 * direction.
 */
package com.android.music;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoExpandableListView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.unicom.SharedPreferenceUtils;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.OnlineUtil;
import com.android.music.view.Tracklistchild;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds to the music service in onCreate and implements the connection callback so that
 * MusicUtils.updateNowPlaying runs once the binding completes.
 */
public class MineActivity extends MusicBaseActivity implements ServiceConnection {
    
    private static final String TAG = "MineActivity";
    private static final int LOCAL_FIRST_POSITION=3; //本地歌单中的第一位置是3
    private static final int ONLINE_FIRST_POSITION=5; //在线歌单第一位置是5
    /**
     * Used as the exclusive bound of the suffix loop in getSpecialSelectionName, so only the
     * suffixes 1 through 10 are tried.
     */
    private static final int SELECTION_NAME_NUM = 11;// 新建歌单时前十个默认名称
    /**
     * Returned by bindToService in onCreate and handed back to unbindFromService in onDestroy.
     */
    private MusicUtils.ServiceToken mToken;
    private AmigoExpandableListView mAmigoExpandableListView;
    private TrackListAdapter mTrackListAdapter;
    /**
     * Local playlists, shown at group positions 3 through 3+size-1. Their count shifts the
     * position of every row after them, so any change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<MusicUtils.Selection> mArrayList;
    /**
     * Online playlists, shown from group position size-of-local-list + 5 onward.
     */
    private ArrayList<MusicUtils.Selection> mOnlineArrayList;
    /**
     * Set by DialogButtonListener from the edit text just before renameSelectionName or
     * addSelection reads it. These are the only channels that carry the typed name into those
     * methods.
     */
    private String reNameSongList = null;
    private String reNameOnlineSongList = null;
    /**
     * Maps String.valueOf(playlistId) to a decoded cover. It is filled on a background thread and
     * read on the UI thread, which is why it is a concurrent map.
     */
    private ConcurrentHashMap<String, Bitmap> mBitmapMap = new ConcurrentHashMap<String, Bitmap>();
    private RelativeLayout mLayout;
    /**
     * Controls the visibility of the download row's tip view. It is read from preferences in
     * onCreate and cleared when the download row is clicked.
     */
    private boolean showRedPoint = false;
    
    private static final int PLAYLIST_ID_NULL=-2; //本地歌单默认被点击时，手动新建歌单PlaylistId为-2.
    
    /**
     * These values only identify row kinds. Which positions carry each kind is decided solely by
     * getViewType.
     */
    private static final int VIEW_TYPE_NEW_TITLE = 1;  //我的歌单
    private static final int VIEW_TYPE_MY_FAVORATE = 2;  //我的收藏歌曲按钮
    private static final int VIEW_TYPE_LOCAL_SELECTIONLIST = 3;  //本地歌单列表内容
    private static final int VIEW_TYPE_CREATE_SELECTION = 4;  //新建歌单按钮
    private static final int VIEW_TYPE_SAVED_TITLE = 5;  //收藏歌单标题
    private static final int VIEW_TYPE_ONLINE_SELECTIONLIST = 6; //在线歌单内容
    private static final int VIEW_TYPE_MY_DOWNLOAD = 7; //我的下载
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // The service binding is requested before the list is built. Its result arrives later
        // through onServiceConnected.
        mToken = MusicUtils.bindToService(this, this);
        initTitle();
        // The lists must be loaded before initListview, because the adapter's getGroupCount
        // dereferences both of them. The adapter is still null at this point, so no notify happens
        // here.
        initSelectionArrayList();
        initListview();
        mLayout = (RelativeLayout) findViewById(R.id.mine_bg);
        showRedPoint = SharedPreferenceUtils.showRedPoint(this);
    }
    
    @Override
    protected void onResume() {
        // Reloads both lists and restarts cover decoding on every resume, so the rows reflect what
        // MusicUtils holds now. On first start this runs straight after the load done in onCreate.
        initSelectionArrayList();
        MusicUtils.updateNowPlaying(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtils.unbindFromService(mToken);
        // Recycles the covers that are still keyed by the current online ids. Covers of removed
        // online playlists were already recycled in removeSelection.
        recycleBitmap();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Refreshes the now-playing state once the service binding is live, since the call made in
        // onResume may run before it.
        MusicUtils.updateNowPlaying(MineActivity.this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
    
    //在销毁该页面时，回收bitmap
    private void recycleBitmap(){
        // Looks each cover up by the same String.valueOf(playlistId) key used when decoding. Ids
        // with no decoded cover yield null and are skipped.
        if(mOnlineArrayList.size() > 0){
            for(int i =0 ;i<mOnlineArrayList.size();i++){
                if(mBitmapMap.get(String.valueOf(mOnlineArrayList.get(i).playlistId)) != null){
                    mBitmapMap.get(String.valueOf(mOnlineArrayList.get(i).playlistId)).recycle();
                }
            }
        }
    }
    
    //getScaledSingerPic耗时操作放到异步执行
    private void initBitmapList(){
        
        // The thread works on a copy so that a later onResume can replace mOnlineArrayList, or a
        // delete can shrink it on the UI thread, without disturbing this loop.
        final ArrayList<MusicUtils.Selection> onlineList = new ArrayList<MusicUtils.Selection>(mOnlineArrayList);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Drops entries from the previous load before decoding again. Ids that are no
                // longer listed therefore lose their covers.
                if(mBitmapMap.size()>0){
                    mBitmapMap.clear();
                }
                for(int i=0;i<onlineList.size();i++){
                    // The cover file for a playlist is found by name only:
                    // OnlineUtil.SONG_BOARD_PIC_PATH followed by "SONG_LIST_COVER_" and the
                    // playlist id.
                    String coverPicFileName = "SONG_LIST_COVER_" + onlineList.get(i).playlistId;
                    String coverPicPath = OnlineUtil.SONG_BOARD_PIC_PATH + coverPicFileName;
                    Bitmap bm = ImageUtil.getScaledSingerPic(coverPicPath);
                    // A missing or undecodable file leaves no entry, and getListView then shows
                    // the default cover for that row.
                    if(bm != null){
                        mBitmapMap.put(String.valueOf(onlineList.get(i).playlistId), bm);
                    }
                }
                
                // Adapter notifications and view updates must run on the UI thread, so the refresh
                // is posted there after all decoding finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mTrackListAdapter!=null)
                            mTrackListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        thread.start();
    }
    
    /**读取本地与在线歌单列表，并异步加载在线歌单封面*/
    private void initSelectionArrayList(){
        // Replaces both list references with whatever MusicUtils returns now. Positions computed
        // from the old lists become invalid after this.
        mArrayList = MusicUtils.getSelectionList();
        mOnlineArrayList = MusicUtils.getOnlineSelectionList();
        if(mTrackListAdapter != null){
            mTrackListAdapter.notifyDataSetChanged();
        }
        initBitmapList();
    }
    
    /**
     * Configures the Amigo action bar with the "mine" title and a back logo whose click finishes
     * the activity.
     */
    private void InitActionBar(){
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.mine);
        actionBar.setLogo(R.drawable.icon_back);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_bar));
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        actionBar.show();
    }
    
    /**
     * Sets up the layout's own title bar. Its back button closes the activity the same way as the
     * system back action.
     */
    private void initTitle(){
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(R.string.mine);
        ImageButton imageButton = (ImageButton) findViewById(R.id.back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
    
    private void initListview(){
        mTrackListAdapter = new TrackListAdapter(this);
        mAmigoExpandableListView = (AmigoExpandableListView) findViewById(R.id.tracklist);
        mAmigoExpandableListView.setAdapter(mTrackListAdapter);
        // The default group arrow is removed because playlist rows draw their own expander icon,
        // which is the only way to expand a group.
        mAmigoExpandableListView.setGroupIndicator(null);
        mAmigoExpandableListView.setStretchEnable(false);
        mAmigoExpandableListView.setOnScrollListener(onScrollListener);
        mAmigoExpandableListView.setOnGroupClickListener(onGroupClickListener);
    }
    
    /**
     * Collapses the expanded group as soon as the user starts a touch scroll, so an open
     * edit/delete row never scrolls away with the list.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && mAmigoExpandableListView!=null){
                mAmigoExpandableListView.collapseGroup(mTrackListAdapter.mExpandPos);
            }
        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }
        
    };
    
    // 监听点击ListView中的Group
    private AmigoExpandableListView.OnGroupClickListener onGroupClickListener = new AmigoExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(AmigoExpandableListView parent, View v, int groupPosition, long id) {
          // Any open edit/delete row is closed first, so the click acts on a list with no child
          // row showing.
          if (null != mAmigoExpandableListView && mAmigoExpandableListView.isGroupExpanded(mTrackListAdapter.mExpandPos)) {
              mAmigoExpandableListView.collapseGroup(mTrackListAdapter.mExpandPos);
          } 
          
            doClick(groupPosition);
            // Returning true consumes the click, so tapping a row never toggles expansion; it only
            // runs doClick.
            return true;
        }
    };
    
    /**
     * Maps a flat group position to a row kind from the local list size n: 0 is downloads, 1 is
     * favourites, 2 is the first title, 3 through n+2 are local playlists, n+3 is create, n+4 is
     * the second title, and anything larger is online. Example with n=2: 3 and 4 are local, 5 is
     * create, 6 is the title, 7 and beyond are online.
     */
    private int getViewType(int position){
        // The online kind is the fallback, so any position past the second title, including one
        // beyond the group count, is treated as online.
        int type = VIEW_TYPE_ONLINE_SELECTIONLIST;
        if(position==0){
            type = VIEW_TYPE_MY_DOWNLOAD;
        }else if(position == 1){
            type = VIEW_TYPE_MY_FAVORATE;
        }else if(position == 2){
            type = VIEW_TYPE_NEW_TITLE;
        }else if(position > 2 && position < mArrayList.size() + LOCAL_FIRST_POSITION){
            type = VIEW_TYPE_LOCAL_SELECTIONLIST;
        }else if(position == mArrayList.size()+LOCAL_FIRST_POSITION){
            type = VIEW_TYPE_CREATE_SELECTION;
        }else if(position == mArrayList.size()+LOCAL_FIRST_POSITION+1){
            type = VIEW_TYPE_SAVED_TITLE;
        }
        
        return type;
    }
    
    private void startIntentToMyFeatured(){
        Intent intent = new Intent();
        // The favourites list has no entry in mArrayList. Its id is looked up by the playlist name
        // "my_featured" and passed as a string extra.
        intent.putExtra("playlist", Long.valueOf(MusicDBUtils.idForplaylist(
                MineActivity.this, "my_featured")).toString());
        intent.putExtra("label", getString(R.string.my_collections));
        intent.putExtra("selectionName", getString(R.string.my_collections));
        
        intent.setClass(MineActivity.this, NativeTrackListActivity.class);
        startActivity(intent);
    }
    
    private void startIntentLocalSelection(int postion){
        Intent intent = new Intent();
        // Position 3 is the first local row, so subtracting 3 gives the list index. Example:
        // position 4 opens mArrayList.get(1).
        intent.putExtra("playlist", String.valueOf(mArrayList.get(postion - 3).playlistId));
        intent.putExtra("label", mArrayList.get(postion - 3).playlistName);
        intent.putExtra("selectionName", mArrayList.get(postion - 3).playlistName);
        intent.setClass(MineActivity.this, NativeTrackListActivity.class);
        startActivity(intent);
    }
    
    private void startIntentOnlineSelection(int position){
        Intent intent = new Intent(this, SongListActivity.class);
        Bundle bundle = new Bundle();
        // Online index equals position minus local size minus 5. Example with 2 local playlists:
        // position 7 maps to online index 0.
        bundle.putString("id", String.valueOf(mOnlineArrayList.get(position-mArrayList.size()-ONLINE_FIRST_POSITION).playlistId));
        String title = mOnlineArrayList.get(position-mArrayList.size()-ONLINE_FIRST_POSITION).playlistName;
        // The title extra is added only when the playlist has a name. A null name leaves the key
        // absent from the bundle.
        if(title != null)
        bundle.putString("title", title);
        intent.putExtra("data", bundle);
        intent.putExtra("isFromSelection", true);
        intent.putExtra("songboard_no_info", true);
        //如果栈里已经有了一个对应CLass的activity，则清除其上的activity，复用栈里的这个
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    /**
     * Row kinds not listed here, which are the two section titles, do nothing when clicked.
     */
    private void doClick(int position){
        int viewType = getViewType(position);
        switch (viewType) {
            case VIEW_TYPE_MY_FAVORATE:
                startIntentToMyFeatured();
                break;
            case VIEW_TYPE_CREATE_SELECTION:
                showAlertDialog(position);
                break;
            case VIEW_TYPE_LOCAL_SELECTIONLIST:
                startIntentLocalSelection(position);
                break;
            case VIEW_TYPE_ONLINE_SELECTIONLIST:
                startIntentOnlineSelection(position);
                break;
            case VIEW_TYPE_MY_DOWNLOAD:
                // Clears both the stored preference and the in-memory flag, so the tip stays
                // hidden on the next bind and on the next launch.
                SharedPreferenceUtils.saveRedPoint(this, false);
                showRedPoint = false;
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Starts whichever activity handles a pick action for this custom MIME type. The
                // activity itself does not check that a handler exists.
                intent.setType("vnd.gionee.cursor.dir/dowload");
                startActivity(intent);
            default:
                break;
        }
    }
    
    private int getLocalPosition(int groupPositioin){
        // Reverses the local range of getViewType. Example: group 3 gives index 0.
        return (groupPositioin-LOCAL_FIRST_POSITION);
    }
    
    private int getOnlinePosition(int groupPositioin){
        // Reverses the online range of getViewType. Example with 2 local playlists: group 8 gives
        // index 1.
        return (groupPositioin-mArrayList.size()-ONLINE_FIRST_POSITION);
    }
    
    private void saveSelectionToPreference(){
        // Both lists are saved on every change, so a caller may modify either list before calling
        // this.
        MusicUtils.saveSelectionList(mArrayList);
        MusicUtils.saveOnlineSelectionList(mOnlineArrayList);
    }
    
    private void renameSelectionName(int position){
        // Any position that is not local is treated as online. The matching pending name field
        // must already hold the new name.
        if(getViewType(position) == VIEW_TYPE_LOCAL_SELECTIONLIST){
            mArrayList.get(getLocalPosition(position)).playlistName = reNameSongList;
        }else {
            mOnlineArrayList.get(getOnlinePosition(position)).playlistName = reNameOnlineSongList;
        }
        saveSelectionToPreference();
        if(mTrackListAdapter != null){
            mTrackListAdapter.notifyDataSetChanged();
        }
    }
    
    private void deletePlaylistInDatabase(long playlistid) {
        // Rows created by addSelection carry PLAYLIST_ID_NULL and have no database row, so only
        // real ids are deleted through the content URI.
        if (playlistid != PLAYLIST_ID_NULL) {
            try {
                Uri uri = Uri.parse("content://gnmusic/external/audio/playlists/" + playlistid);
                getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                // A failed delete is only logged, and the caller still removes the row from the
                // list.
                LogUtil.i(TAG,e.toString());
            }
        }
    }
    
    private void removeSelection(int position){
        
        if(getViewType(position) == VIEW_TYPE_LOCAL_SELECTIONLIST){
            // The id is read before the list entry is removed, because the index refers to a
            // different entry, or to none, afterwards.
            deletePlaylistInDatabase(mArrayList.get(position-LOCAL_FIRST_POSITION).playlistId);
            mArrayList.remove(getLocalPosition(position));
        }else {
            // The cover is recycled but left in the map. getListView checks isRecycled, and
            // recycleBitmap later only reaches ids that are still listed.
            Bitmap bm = mBitmapMap.get(String.valueOf(mOnlineArrayList.get(getOnlinePosition(position)).playlistId));
            if(bm != null){
                bm.recycle();
            }
            mOnlineArrayList.remove(getOnlinePosition(position));
        }

        // Removing a row shifts every later position down by one, so the adapter is refreshed
        // after the lists are saved.
        saveSelectionToPreference();
        if(mTrackListAdapter != null){
            mTrackListAdapter.notifyDataSetChanged();
        }
    }
    
    private void addSelection(int position){
        // New selections get PLAYLIST_ID_NULL as a marker id and take their name from
        // reNameSongList. The position argument does not affect where they go; each one is
        // appended at the end of the local list.
        MusicUtils.Selection selection = new MusicUtils.Selection();
        selection.playlistId = PLAYLIST_ID_NULL;
        selection.playlistName = reNameSongList;
        mArrayList.add(selection);
        saveSelectionToPreference();
        if(mTrackListAdapter != null){
            mTrackListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Suggests a name for a new playlist: the plain base name when there are no local playlists,
     * otherwise the base name plus the first suffix from 1 to 10 that no local playlist uses.
     * Example: with local names base+"1" and base+"2", suffixes 1 and 2 each hit a match and
     * break, while suffix 3 scans to the last index without a match and returns base+"3".
     */
    private String getSpecialSelectionName() {
        // Create a default name
        StringBuilder selectionName = new StringBuilder();
        selectionName.append(this.getResources().getString(R.string.newSonglist));

        // With no local playlists the base name is returned without any number.
        if (mArrayList == null || mArrayList.size() == 0) {
            return selectionName.toString();
        }

        // Use the base name as a prefix - if any dups start with that, we need
        // to increment and try again

        int j;
        int i;
        for (j = 1; j < SELECTION_NAME_NUM; j++) {
            for (i = 0; i < mArrayList.size(); i++) {
                if ((selectionName.toString() + j).equals(mArrayList.get(i).playlistName)) {
                    // A match abandons this suffix. The inner loop only reaches its return when
                    // the last index is checked without any match.
                    break;
                }
                if (i == (mArrayList.size() - 1)) {
                    selectionName.append(j);
                    return selectionName.toString();
                }
            }
        }

        // Reached only when every suffix from 1 to 10 is taken, so the base name without a number
        // is offered.
        return selectionName.toString();
    }
  //当歌单名已经存在时，提示新建歌单失败
    private void showSelectionNameExistsToast(){
        Toast.makeText(this.getApplicationContext(), R.string.selection_exist_warn, Toast.LENGTH_SHORT).show();
    }
    //当歌单名包含特殊字符时，提示新建歌单失败
    private void showSelectionNameContainsInvalidStringToast(){
        Toast.makeText(this.getApplicationContext(), R.string.selection_name_invalid, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * The row kind is captured when the dialog opens, so confirming acts on the position as it was
     * laid out then.
     */
    private void showDeleteDialog(final int position){
        final int type = getViewType(position);
        DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // Delete is carried out only for playlist rows. For any other kind,
                        // confirm just closes the dialog.
                        if(type == VIEW_TYPE_ONLINE_SELECTIONLIST ||type == VIEW_TYPE_LOCAL_SELECTIONLIST){
                            removeSelection(position);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };
        // Each dialog is a fresh instance, and both buttons share one listener that switches on
        // which button was pressed.
        final AmigoAlertDialog dialog = AlertDlgFac.createDlg(this);
        dialog.setTitle(R.string.delete_item);
        dialog.setMessage(getResources().getString(R.string.delete_selection_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.delete_confirm_button_text), onclickListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), onclickListener);
        dialog.setCancelable(true);
        dialog.show();
    }
    
    /**
     * Shared by rename and create: playlist rows open a rename dialog prefilled with the current
     * name, and the create row opens a dialog prefilled with the suggested name.
     */
    private void showAlertDialog(int position){
        
        final int type = getViewType(position);
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_edit_view, null);
        final AmigoAlertDialog dialog = AlertDlgFac.createDlg(this);
        
        dialog.setView(layout);
        final EditText editText = (EditText)layout.findViewById(R.id.rename_edittext);
        // For other row kinds no title or text is set, and the dialog opens empty.
        if(type==VIEW_TYPE_LOCAL_SELECTIONLIST || type==VIEW_TYPE_ONLINE_SELECTIONLIST){
            dialog.setTitle(getString(R.string.edit));
            if(type==VIEW_TYPE_ONLINE_SELECTIONLIST){
                editText.setText(mOnlineArrayList.get(position-mArrayList.size()-ONLINE_FIRST_POSITION).playlistName);  
            }else{
                editText.setText(mArrayList.get(position - LOCAL_FIRST_POSITION).playlistName);
            }
        }else if(type == VIEW_TYPE_CREATE_SELECTION){
            dialog.setTitle(R.string.newSonglist);
            editText.setText(getSpecialSelectionName());
        }
        
        // Moves the cursor to the end of the prefilled name.
        editText.setSelection(editText.getText().length());
        // Both delayed tasks are posted on the main thread, so the dialog shows at 300 ms and the
        // soft keyboard is requested at 400 ms, after the dialog. Both are skipped if the activity
        // is finishing.
        editText.postDelayed(new Runnable() {
            public void run() {
                if(!isFinishing()){
                    final InputMethodManager imm = 
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editText, 0);
                    }
                }
                
            }
        }, 400); // 延迟弹出软键盘
        dialog.setInverseBackgroundForced(true);
        // The listener records the position and row kind now, and it reads the edit text only when
        // OK is pressed.
        DialogButtonListener listener = new DialogButtonListener(editText, position);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), listener);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()){
                    dialog.show();
                }
                
            }
        }, 300);
    }
    
    /**
     * 检查歌单名字是否存在
     */
    private boolean isNewSelectionNameExists(String selection) {
        // Treats the favourites label as taken and then compares against every local playlist
        // name. This includes the playlist being renamed, so keeping its current name is reported
        // as existing. A null name never matches.
        boolean recommendSelectionNameExist = false;
        String recommendSelectionLocalName = this.getResources().getString(
                R.string.my_collections);
        if (recommendSelectionLocalName.equals(selection)) {
            recommendSelectionNameExist = true;
        } else {
            for (MusicUtils.Selection playlist : mArrayList) {
                if (selection != null
                        && selection.equals(playlist.playlistName)) {
                    recommendSelectionNameExist = true;
                    break;
                }
            }
        }
        return recommendSelectionNameExist;
    }
    
    /**
     * Checks online playlist names only. The favourites label is not reserved for online
     * playlists.
     */
    private boolean isOnlineNewSelectionNameExists(String selection) {
        boolean recommendSelectionNameExist = false;
          for (MusicUtils.Selection playlist : mOnlineArrayList) {
              if (selection != null&& selection.equals(playlist.playlistName)) {
                  recommendSelectionNameExist = true;
                  break;
              }
          }
        return recommendSelectionNameExist;
    }
    /**
     * 检查歌单命名是否包含非法字符
     */
    private boolean isNewSelectionNameInValid(String selection) {
        // Rejects null, empty or whitespace-only names, and any name containing a colon or a
        // semicolon. Example: " " and "a;b" are both invalid.
        boolean recommendSelectionNameInValid = false;
        if (selection == null
                || selection.trim().equals("")
                || selection.contains(":")
                || selection.contains(";")) {
            recommendSelectionNameInValid = true;
        }
        return recommendSelectionNameInValid;
    }
    
    /**
     * Handles the OK button for the rename and create dialogs. Only the positive button has a
     * case, so cancel adds no action here.
     */
    private class DialogButtonListener implements DialogInterface.OnClickListener {
        private EditText mEditText;
        private int mPosition;
        private int type = 0;
        protected DialogButtonListener(EditText editText, int position) {
            mEditText = editText;
            this.mPosition = position;
            // The type is fixed when the listener is built, so a later change to the lists does
            // not change which branch runs.
            type = getViewType(position);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Each branch first stores the typed text in the matching pending field, then
                    // checks validity before duplicates. That order decides which toast the user
                    // sees when both checks fail.
                    if(type == VIEW_TYPE_ONLINE_SELECTIONLIST){
                        reNameOnlineSongList = mEditText.getText().toString();
                        if (isNewSelectionNameInValid(reNameOnlineSongList)) {    
                            showSelectionNameContainsInvalidStringToast();
                        } else if(isOnlineNewSelectionNameExists(reNameOnlineSongList)) {
                            showSelectionNameExistsToast();
                        } else {
                            renameSelectionName(mPosition);
                        }
                    }else if(type == VIEW_TYPE_LOCAL_SELECTIONLIST){
                        reNameSongList = mEditText.getText().toString();
                        if (isNewSelectionNameInValid(reNameSongList)) {    
                            showSelectionNameContainsInvalidStringToast();
                        } else if(isNewSelectionNameExists(reNameSongList)) {
                            showSelectionNameExistsToast();
                        } else {
                            renameSelectionName(mPosition);
                        }
                    }else if(type == VIEW_TYPE_CREATE_SELECTION){
                        reNameSongList = mEditText.getText().toString();
                        if (isNewSelectionNameInValid(reNameSongList)) {
                            showSelectionNameContainsInvalidStringToast();
                        } else if (isNewSelectionNameExists(reNameSongList)) {
                            showSelectionNameExistsToast();
                        } else {
                            addSelection(mPosition);
                        }
                    }
                    // The dialog is closed after OK whether the name was accepted or rejected with
                    // a toast.
                    dialog.dismiss();
                    break;
            }
        }
    }
    
    /**
     * Supplies one group view per flat position plus a single edit/delete child. It also holds the
     * expand state that drives the slide animations.
     */
    private class TrackListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;
        /**
         * mExpandPos is the group most recently expanded (-1 at start). mExpandPosPre is the group
         * whose expansion last finished animating, or -1 after a manual close. mGroupClose is true
         * just after the user closed a group through its icon.
         */
        private int mExpandPos = -1;
        private int mExpandPosPre = -1;
        private boolean mGroupClose;
        private int mChildSlideHeight;
        
        public TrackListAdapter(Context context){
            
            mInflater = LayoutInflater.from(context);
            // The child row's height in pixels, used as the slide distance for both group and
            // child animations.
            mChildSlideHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.tracklistchild_height);
            mGroupClose = false;
        }
        
        private View getTitleView(int type, View convertView){
            // Title views are inflated fresh each time and get no tag, so getListView never reuses
            // them for playlist rows.
            ListViewHolder listworldHolder = new ListViewHolder();
            View view = mInflater.inflate(R.layout.adapter_mine_listview_title_groupview, null);
            listworldHolder.tv = (TextView) view.findViewById(R.id.list_tv);
            if(type == VIEW_TYPE_NEW_TITLE){
                listworldHolder.tv.setText(R.string.my_selection);
            }else {
                listworldHolder.tv.setText(R.string.collected_Songlist);
            }
            return view;
        }
        // 设置本地或者在线歌单的View-listView
        private View getListView(int type, int position, boolean isExpanded, View convertView){
            ListViewHolder viewHolder ;
            // A recycled view is reused only when its holder records the same row kind. Local and
            // online rows use different layouts, and other rows carry no tag.
            if(convertView==null || convertView.getTag()==null || ((ListViewHolder)convertView.getTag()).type != type){
                viewHolder = new ListViewHolder();
                if(type == VIEW_TYPE_LOCAL_SELECTIONLIST){
                    convertView = mInflater.inflate(R.layout.adapter_mine_listview_groupview_local, null);
                }else{
                    convertView = mInflater.inflate(R.layout.adapter_mine_listview_groupview_online, null);
                }
                
                viewHolder.listImageIv = (ImageView) convertView.findViewById(R.id.list_image);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.list_tv);
                viewHolder.expanderIv = (ImageView) convertView.findViewById(R.id.list_icon);
                viewHolder.linearLayout = (LinearLayout)convertView.findViewById(R.id.linearlayout);
                viewHolder.type = type;
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ListViewHolder)convertView.getTag();
            }
            // The expander icon carries its group position as a tag, and mExpandClickListener
            // reads the tag to know which group to toggle.
            viewHolder.expanderIv.setTag(Integer.valueOf(position));
            viewHolder.expanderIv.setOnClickListener(mExpandClickListener);
            if(isExpanded){
                viewHolder.expanderIv.setImageResource(R.drawable.icon_list_up);
            }else {
                viewHolder.expanderIv.setImageResource(R.drawable.icon_list_down);
            }
            
            if(type == VIEW_TYPE_LOCAL_SELECTIONLIST){
                viewHolder.tv.setText(mArrayList.get(position-LOCAL_FIRST_POSITION).playlistName);
                viewHolder.listImageIv.setImageResource(R.drawable.icon_selecion);
            }else{
                // Online names are trimmed for display, and a null name shows as empty text. The
                // stored name is not changed.
                String onlinePlaylistName = mOnlineArrayList.get(getOnlinePosition(position)).playlistName;
                if(onlinePlaylistName != null){
                    onlinePlaylistName = onlinePlaylistName.trim();
                }else
                    onlinePlaylistName = "";
                viewHolder.tv.setText(onlinePlaylistName);
                Bitmap bm = mBitmapMap.get(String.valueOf(mOnlineArrayList.get(getOnlinePosition(position)).playlistId));
                // Falls back to the default cover when decoding has not finished, failed, or the
                // bitmap was recycled by a delete.
                if (bm != null && !bm.isRecycled()) {
                    viewHolder.listImageIv.setImageBitmap(bm);
                } else {
                    viewHolder.listImageIv.setImageResource(R.drawable.m_cover_basic_small);
                }
            }
            return convertView;
        }
        //设置我的收藏，新建歌单按钮的View
        private View getListViewButton(int type,  View convertView){
            // Builds the favourites or create row. Any kind other than favourites gets the create
            // text and icon.
            ListViewHolder listViewHolder = new ListViewHolder();
            View view = mInflater.inflate(R.layout.adapter_mine_listview_groupview_button, null);
            listViewHolder.listImageIv = (ImageView) view.findViewById(R.id.list_image);
            listViewHolder.tv = (TextView)view.findViewById(R.id.list_tv);
            listViewHolder.linearLayout = (LinearLayout)view.findViewById(R.id.linearlayout);
            if(type == VIEW_TYPE_MY_FAVORATE){
                listViewHolder.tv.setText(R.string.my_collections);
                listViewHolder.listImageIv.setImageResource(R.drawable.icon_favorite);
            }else{
                listViewHolder.tv.setText(R.string.newSonglist);
                listViewHolder.listImageIv.setImageResource(R.drawable.icon_new_selection);
            }
            return view;
        }
        //根据当前的View类型，加载正确的View
        private View getCorrectView(int postion, boolean isExpanded, View convertView){
            // Every row kind except the playlist rows ignores convertView and inflates a new view.
            int viewType = getViewType(postion);
            switch (viewType) {
                case VIEW_TYPE_NEW_TITLE:
                    convertView = getTitleView(VIEW_TYPE_NEW_TITLE, convertView);
                    break;
                case VIEW_TYPE_MY_FAVORATE:
                    convertView = getListViewButton(VIEW_TYPE_MY_FAVORATE, convertView);
                    break;
                case VIEW_TYPE_LOCAL_SELECTIONLIST:
                    convertView = getListView(VIEW_TYPE_LOCAL_SELECTIONLIST, postion, isExpanded, convertView);
                    break;
                case VIEW_TYPE_CREATE_SELECTION:
                    convertView = getListViewButton(VIEW_TYPE_CREATE_SELECTION, convertView);
                    break;
                case VIEW_TYPE_SAVED_TITLE:
                    convertView = getTitleView(VIEW_TYPE_SAVED_TITLE, convertView);
                    break;
                case VIEW_TYPE_ONLINE_SELECTIONLIST:
                    convertView = getListView(VIEW_TYPE_ONLINE_SELECTIONLIST, postion, isExpanded, convertView);
                    break;
                case VIEW_TYPE_MY_DOWNLOAD:
                    // The download row's tip view follows showRedPoint at bind time, so clearing
                    // the flag takes effect on the next bind.
                    convertView = getLayoutInflater().inflate(R.layout.my_download_view, null);
                    View downloadShow = convertView.findViewById(R.id.downloading_tip);
                    downloadShow.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
            
            return convertView;
        }
        //设置子view的动画
        private void setChildSlideAnim(final Tracklistchild view){
            // Animates the child's translationY back to 0 over 200 ms.
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator transYAnimator;
            // The child slides in from above on a first expansion or when the new group is at or
            // above the previous one, and from below otherwise.
            if(mExpandPosPre == -1 || mExpandPos <= mExpandPosPre){
                transYAnimator = ObjectAnimator.ofFloat(view, "translationY", -mChildSlideHeight, 0);
            }else{
                transYAnimator = ObjectAnimator.ofFloat(view, "translationY", mChildSlideHeight, 0);
            }
            transYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator arg0) {
                    float value = (Float) arg0.getAnimatedValue();
                    // Passes the absolute translation, which goes from the slide height down to 0,
                    // together with a mode that follows the same direction test.
                    view.setShowProgress(value > 0 ? value : -value);
                    if(mExpandPosPre != -1 && mExpandPos > mExpandPosPre){
                        view.setAnimMode(false);
                    }else{
                        view.setAnimMode(true);
                    }
                    view.invalidate();
                }
            });
            
            transYAnimator.addListener(new AnimatorListenerAdapter() {
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // mExpandPosPre is updated only when the animation ends with the group still
                    // open, so a group collapsed mid-animation does not become the reference
                    // point.
                    if(mAmigoExpandableListView.isGroupExpanded(mExpandPos)){
                        mExpandPosPre = mExpandPos;
                    }
                }
            });
            
            animatorSet.play(transYAnimator);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(200);
            animatorSet.start();
        }
        //设置Group上Item的动画效果
        private void setGroupSlideAnim(View view){
            // Slides a group row back to its resting place so that it follows the child row
            // appearing or vanishing above it.
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator transYAnimator ;
            // Rows start above on a first expansion that is not right after a close, or when the
            // new expansion is above the previous one; otherwise they start below.
            if((mExpandPosPre == -1 && !mGroupClose) || mExpandPos < mExpandPosPre){
                transYAnimator = ObjectAnimator.ofFloat(view, "translationY", -mChildSlideHeight, 0);
            }else{
                transYAnimator = ObjectAnimator.ofFloat(view, "translationY", mChildSlideHeight, 0);
            }
            animatorSet.play(transYAnimator);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(200);
            animatorSet.start();
        }
        
        /**
         * Decides which group rows are affected by the current expansion change and animates only
         * those rows.
         */
        private void showGroupAnim(View view,int groupPosition){
            if(mAmigoExpandableListView.isGroupExpanded(mExpandPos))
            {
                // On a first expansion, every row below the opened group is pushed down by the new
                // child, so those rows animate. Example: opening 4 animates 5, 6 and so on.
                if(mExpandPosPre==-1){
                    //第一次点击
                    if(groupPosition>mExpandPos) 
                        setGroupSlideAnim(view);
                }else{
                    // When the open row moves up from mExpandPosPre to mExpandPos, the rows in
                    // between, up to and including the old one, shift. Example: from 8 to 4, rows
                    // 5 to 8 slide in from above.
                    if(mExpandPos < mExpandPosPre){
                        if(groupPosition > mExpandPos && groupPosition <=mExpandPosPre)
                            setGroupSlideAnim(view);
                    }else{
                        // When the open row moves down, rows after the old one up to the new one
                        // shift. Example: from 4 to 7, rows 5, 6 and 7 slide in from below.
                        if(groupPosition <= mExpandPos && groupPosition > mExpandPosPre)
                            setGroupSlideAnim(view);
                    }
                }
            }else{
                // After a manual close, only rows below the closed group move up, and only those
                // rows animate.
                if(mGroupClose && groupPosition > mExpandPos){
                    setGroupSlideAnim(view);
                }
            }
        }
        
        private View.OnClickListener mExpandClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The position comes from the tag set in getListView.
               final int position = Integer.valueOf((Integer)v.getTag());
               LogUtil.i(TAG, "mExpandClickListener position="+position);
               
                if (mAmigoExpandableListView != null) {
                    if (mAmigoExpandableListView.isGroupExpanded(position)) {
                        mAmigoExpandableListView.collapseGroup(position);
                        // Closing resets the reference point, so the next expansion is treated as
                        // a first one.
                        mExpandPosPre = -1;
                        
                        mGroupClose = true;
                    } else {
                        // Only one group stays open: the previous one is collapsed before the new
                        // position is recorded and expanded with animation.
                        mAmigoExpandableListView.collapseGroup(mExpandPos);
                        mExpandPos = position;// 当前展开项
                        mAmigoExpandableListView.expandGroup(position, true);
                        
                        mGroupClose = false;
                    }
                }
            }
        };
        
     // group的数目
        @Override
        public int getGroupCount() {
            // Five non-playlist rows plus both lists. Example: 2 local and 1 online give 8 groups,
            // positions 0 to 7, matching getViewType.
            return (mArrayList.size()+mOnlineArrayList.size()+ONLINE_FIRST_POSITION); 
                 
        }
    
     // 每个group中包含的children的数目
        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group reports one child. Only playlist rows expose an expander, so other rows
            // are never opened.
            return 1;
        }
    
     // 获取group对应的对象
        @Override
        public Object getGroup(int groupPosition) {
            // Rows are built from positions through getViewType, not from group or child objects,
            // so these return null.
            return null;
        }
    
     // 获取child对应的对象
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }
    
     // group的id
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
    
     // child的id
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
    
     // 为组添加视图
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Animation is decided on every bind, so rows scrolled into view during an expansion
            // change also slide.
            View correctView = getCorrectView(groupPosition, isExpanded, convertView);
            showGroupAnim(correctView,groupPosition);
            return correctView;
        }
    
     // 为组中的item添加视图
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LogUtil.i(TAG, "getChildView groupPosition="+groupPosition);
            // The child layout's root must be a Tracklistchild, because the view is cast to it
            // below.
            if(convertView==null){
                convertView = mInflater.inflate(R.layout.adapter_mine_listview_childview, null);
            }
            
            // Both action areas carry the group position as a tag, so the shared listeners know
            // which playlist to edit or delete.
            LinearLayout editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
            editLayout.setTag(Integer.valueOf(groupPosition));
            editLayout.setOnClickListener(editOnClickListener);
            
            LinearLayout deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_layout);
            deleteLayout.setTag(Integer.valueOf(groupPosition));
            deleteLayout.setOnClickListener(deleteOnClickListener);
            
            // The slide runs each time the child is bound, not only when it is first created.
            setChildSlideAnim((Tracklistchild)convertView);
            return convertView;
        }
    
        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which shift whenever a playlist is added or removed, so
            // they are not stable.
            return false;
        }
        
        private View.OnClickListener editOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = Integer.valueOf((Integer)v.getTag());
                // The child row is closed before the dialog opens. For a playlist position,
                // showAlertDialog opens the rename dialog.
                mAmigoExpandableListView.collapseGroup(position);
                showAlertDialog(position);
            }
        };
        
        private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = Integer.valueOf((Integer)v.getTag());
                // The child row is closed before the delete confirmation opens for the same group
                // position.
                mAmigoExpandableListView.collapseGroup(position);
                showDeleteDialog(position);
            }
        };
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        class ListViewHolder{
            ImageView listImageIv;
            ImageView expanderIv;
            TextView tv;
            LinearLayout linearLayout;
            /**
             * Starts at -1, which matches no row kind. getListView sets it to the kind it built,
             * so other holders are never reused as playlist rows.
             */
            int type = -1;
        }
    }

}
