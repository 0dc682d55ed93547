/*
 * Backs a grid or gallery of tiles, each built from a GoodsInfo entry, and turns a tap into
 * starting an activity, or into downloading and installing a missing package. The listeners from
 * getGridClick and getGalleryClick call JumpIntent with the tapped position. JumpIntent tries the
 * entry's component first, then falls back to an intent built from the entry's URI, action and
 * type. When the component's package has no matching activity and the entry has a URI,
 * queryDownloadStatus looks up a download id kept in shared preferences under the package name. It
 * then waits, installs the finished file, or offers a new download through a dialog.
 */
package com.android.music.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicUtils;
import com.android.music.QueryNumMgr;
import com.android.music.R;
import com.android.music.provider.MusicStore;
import com.android.music.statistics.StatisticsTypeData;
import com.android.music.statistics.StatisticsUtils;

import gionee.view.GnAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentBaseAdapter extends BaseAdapter
{

    /**
     * Entries shown by the adapter. The position in this list is both the item id and the index
     * JumpIntent reads, so clicks rely on it matching what was rendered.
     */
    private ArrayList<XmlHelper.GoodsInfo> mGoodsInfo;

    private Context mContext;
    
    /**
     * Supplies the number formatted into each tile's title, looked up by the entry's id.
     */
    private  QueryNumMgr mQueryNumMgr;
    
    /**
     * Stored in preferences when no download is tracked for a package; queryDownloadStatus then
     * goes straight to the download dialog.
     */
    public static final int INVALIDEID = -1;
    
    /**
     * Preferences file "musicPre", created lazily by downloadPackage or queryDownloadStatus; maps
     * a package name to its DownloadManager id.
     */
    private SharedPreferences mShare;
    
    private DownloadManager mDownloadManager;
    
    private final static String DLOAD_ID = "download_id_apk";
    
    private final static String TAG = "IntentBaseAdapter";

    private BroadcastReceiver mDownLoadReceiver = null;
    
    /**
     * Side length in pixels of a square grid tile, computed once in the constructor from the
     * screen width at that moment.
     */
    int mGridChildSize;

    public IntentBaseAdapter(Context mContext,
            ArrayList<XmlHelper.GoodsInfo> mGoodsInfo,QueryNumMgr mNum)
    {
        super();
        this.mGoodsInfo = mGoodsInfo;
        this.mContext = mContext;
        
        this.mQueryNumMgr = mNum;
        
        Resources res = mContext.getResources();
        int column = res.getInteger(R.integer.grid_column_num);
        int gridview_padding =res.getDimensionPixelSize(R.dimen.gridview_padding);
        int gridview_layoutpadding =res.getDimensionPixelSize(R.dimen.gridview_layoutpadding);
        int screenWith =  res.getDisplayMetrics().widthPixels;
        
        // Subtracts the column - 1 gaps of each padding kind from the screen width and splits the
        // rest evenly. For example, width 1080, 3 columns and paddings 20 and 10 give (1080 - 40 -
        // 20) / 3 = 340. Integer division drops any leftover pixels.
        mGridChildSize = (screenWith - (column - 1) * gridview_layoutpadding - (column - 1) * gridview_padding)/column;
    }
    
    /**
     * Reports whether at least one activity matches the intent under MATCH_DEFAULT_ONLY, so
     * JumpIntent can tell an installed target from a missing one before starting it.
     */
    private boolean isPackageExist( Intent intent ){
        boolean isExist = true;
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> activity_list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(activity_list.isEmpty()){
            isExist = false;
        }
        return isExist;
    }
    
    /**
     * isOK records whether the component launch worked. Only when it did not does the fallback
     * run, which either hands off to the download flow (URI plus component) or builds an implicit
     * intent from URI, action and type.
     */
    private void JumpIntent( int position )
    {
        Log.i("IntentBaseAdapter" , "index = " + position + ", = " + mGoodsInfo.get(position).mTag + ",id =" +mGoodsInfo.get(position).mId);
        // outside this app
        boolean isOK = false;
        XmlHelper.GoodsInfo info = mGoodsInfo.get(position);
        if(info.mComName != null){
            Intent intent = new Intent();
        	intent.setComponent(info.mComName);
            // When the package is missing the component is cleared and isOK stays false, so the
            // fallback below runs.
            if(!isPackageExist(intent)){
               intent.setComponent(null);
            }else{
                // For one specific package the component is not launched; a separate custom action
                // is started instead, and any exception counts as a failed launch.
                if(info.mComName.toString().contains("com.obtatec.ringtone")){
                	Intent intent2;
					try {
						intent2 = new Intent();
						intent2.setAction("android.intent.action.crbt");
					  	mContext.startActivity(intent2);
					  	isOK = true;
					} catch (Exception e) {
						e.printStackTrace();
						isOK = false;
					}
                  }else{
                     isOK = startActivitySafely(intent);
               }
            }
        	
        }
        if (!isOK) {
            Intent intent = new Intent();

            if(info.mUri != null) {

                // An entry with both a URI and a component whose launch failed is treated as an
                // app to fetch. The URI is the download source, and the method returns without
                // starting anything.
                if (info.mComName != null) {
                    downloadPackage(Uri.parse(info.mUri),info.mComName.getPackageName());              
                    return;
                } else {
                    intent.setData(Uri.parse(info.mUri));
                }
            }
            
            if(info.mAction != null){
                intent.setAction(info.mAction);
            }
            // Tagged entries get a data-and-type pair. For the featured tile, the "my_featured"
            // playlist must first exist and have members; otherwise a toast is shown and the
            // method returns.
            if (info.mTag) {
                if(info.mId == R.id.shelf_featured){
                    long playlistid =MusicUtils.idForplaylist(mContext, "my_featured");
                    // idForplaylist yields zero or less when no playlist is found.
                    if(playlistid <=0){
                        MusicUtils.showToast(mContext, R.string.no_music_in_featured);
                        return ;
                    }
                    String list = Long.valueOf(playlistid).toString();
                    Uri uri = Uri.parse(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/" + list + "/members");
                    Cursor c = MusicUtils.query(mContext, uri, null,null, null, null);
                    // A null cursor skips both the emptiness check and the extras, so the intent
                    // still starts, without the playlist id.
                    if (c != null) {
                        int checkcount = c.getCount();
                        if (checkcount <=0) {
                            MusicUtils.showToast(mContext, R.string.no_music_in_featured);
                            c.close();
                            return ;
                        }
                        intent.putExtra("playlist", list);
                        intent.putExtra("from_featured", true);
                        c.close();
                    }
                }
                // Uri.EMPTY with the entry's MIME type makes the intent resolve by type;
                // setDataAndType also replaces any data set from the URI above.
                intent.setDataAndType(Uri.EMPTY, info.mType);
            }
            startActivitySafely(intent);
        }
    }
    
    
    /**
     * Opens the downloaded file with ACTION_VIEW and the MIME type taken from its extension,
     * letting the system handle a package file. A name with no known extension gives a null type.
     */
    private void installPackage(String fileName) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + fileName),mimeString);
        startActivitySafely(intent);
    }

    /**
     * Entry point of the download flow. It proceeds to queryDownloadStatus only when external
     * storage is mounted; otherwise it shows a toast.
     */
    private void downloadPackage(final Uri uri, final String packagename) {
        if(mShare == null){
            mShare = mContext.getSharedPreferences("musicPre",Context.MODE_PRIVATE);
        }
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
            queryDownloadStatus(uri,packagename);
        }else {
            // 如果没有SD卡
            Toast.makeText(mContext,
                    R.string.song_download_sdcard_unmount,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks before downloading. The neutral button only dismisses. With a network, the positive
     * button starts the THIRDAPP service, passing the URI as "data" and the package name as
     * "tarname". Without one, it broadcasts a request carrying this app's package name.
     */
    private void showDownLoadDialog(final Uri uri, final String packagename) {
        GnAlertDialog gnAlertDialog = new GnAlertDialog(mContext);
        gnAlertDialog.setTitle(R.string.kind_reminder);
        gnAlertDialog.setMessage(mContext.getString(R.string.thirdapp_tip));
        gnAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                mContext.getString(R.string.next_time),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        gnAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mContext.getString(R.string.downLoad_now),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (OnlineUtil.hasNetworkInfo(mContext)) {
                            Intent intent = new Intent(
                                    "com.android.music.intent.action.THIRDAPP");
                            intent.putExtra(
                                    "data",
                                    uri
                                            .toString());
                            intent.putExtra("tarname",packagename);
                            mContext.startService(intent);
                        }else{
                            Intent intent = new Intent("gn.android.intent.action.SHOW_3GWIFIALERT");
                            intent.putExtra("appname",mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                        }
                    }
                });

        gnAlertDialog.show();
    }
    
    /**
     * Uses the stored id for the package name to pick a DownloadManager row, and the row's status
     * decides what a tap does.
     */
    private void queryDownloadStatus(Uri uri, String packagename){
        if(mShare == null){
            mShare = mContext.getSharedPreferences("musicPre",Context.MODE_PRIVATE);
        }
        if( mDownloadManager == null){
            mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        
        long storeid =  mShare.getLong(packagename,INVALIDEID);
        Log.d(TAG, "storeid=" + storeid);
        // A stored id with no matching row (moveToFirst false) is reset to INVALIDEID, and a fresh
        // download is offered.
        if(INVALIDEID != storeid){
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(storeid);
            Cursor c = mDownloadManager.query(query);
            Log.d(TAG, "c.moveToFirst()" + c.moveToFirst());
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status  = c.getInt(columnIndex);
                switch (status) {
                   // A failed download is removed and its id cleared, so the dialog starts a new
                   // one from scratch.
                   case DownloadManager.STATUS_FAILED:
                       mDownloadManager.remove(storeid);
                       mShare.edit().putLong(packagename,INVALIDEID).commit();
                       showDownLoadDialog(uri,packagename);
                       break;
                   // Paused, pending or running downloads are left alone, and the tap has no
                   // visible effect.
                   case DownloadManager.STATUS_PAUSED:
                   case DownloadManager.STATUS_PENDING:
                   case DownloadManager.STATUS_RUNNING:
                       break;
                   // A finished download is installed if its local file still exists. If the file
                   // is gone, the record is dropped and the dialog is offered again.
                   case DownloadManager.STATUS_SUCCESSFUL:

                       columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                       String fileUri = c.getString(columnIndex);
                       File file = new File(fileUri.toString());
                       boolean exists = file.exists();
                       if(exists){
                           installPackage(fileUri);
                       }else{
                           mDownloadManager.remove(storeid);
                           mShare.edit().putLong(packagename,INVALIDEID).commit();
                           showDownLoadDialog(uri,packagename);
                       }
                   default:
                       break;
                }
                c.close();
            }else {
                c.close();
                mShare.edit().putLong(packagename,INVALIDEID).commit();
                showDownLoadDialog(uri,packagename);
            }
        }else{
            showDownLoadDialog(uri,packagename);
        }    
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so no tiles are shown.
        return mGoodsInfo != null ? mGoodsInfo.size() : 0;
    }
    
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because mContext need not be an activity, then starts the
     * intent. For explicit intents, the target package name is recorded through StatisticsUtils.
     * ActivityNotFoundException makes the result false and shows a toast; a SecurityException
     * shows the same toast.
     */
    private boolean startActivitySafely(Intent intent)
    {
        boolean isOk = true;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            mContext.startActivity(intent);
            if (intent.getComponent() != null) {
                String appName = intent.getComponent().getPackageName().toString();
                StatisticsTypeData.Builder thirdApp = new StatisticsTypeData.Builder("AppName", "gionee");
                thirdApp.setAppName(appName);
                StatisticsTypeData thirdAppDate = thirdApp.build();
                StatisticsUtils.saveStatisticsTypeData(mContext, "AppName", thirdAppDate);
            }
        } catch (ActivityNotFoundException e)
        {
            isOk = false;
            Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT)
                    .show();
        } catch (SecurityException e)
        {
            Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT)
                    .show();
        } finally
        {
            return isOk;
        }
    }

    @Override
    public Object getItem(int arg0)
    {
        return mGoodsInfo.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        // The position doubles as the id, so ids shift whenever the list changes.
        return arg0;
    }

    /**
     * Reuses a recycled view as a TextView and puts the entry's icon above the text. Tagged
     * entries are sized as square grid cells of mGridChildSize.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        TextView v;
        if (view == null)
        {
            v = new TextView(mContext);
        } else
        {
            v = (TextView) view;
        }

        final XmlHelper.GoodsInfo info = mGoodsInfo.get(position);
        v.setCompoundDrawablesWithIntrinsicBounds(0, info.mIcon, 0, 0);
        v.setBackgroundResource(info.mBackground);
        
        if(info.mTitle != null){
            // mTitle is a format pattern whose placeholder takes the count for the entry's id.
            v.setText(String.format(info.mTitle, mQueryNumMgr.getNum(info.mId)));
        }
        
        if (info.mTag) {
            v.setWidth(mGridChildSize);
            v.setHeight(mGridChildSize);
            // On screens wider than 960 pixels, a tenth of the tile size pads the top and bottom;
            // a 340-pixel tile gets 34 pixels on each side.
            if(mContext.getResources().getDisplayMetrics().widthPixels > 960){
                int p = mGridChildSize/10;//绘制偏移量
                v.setPadding(0, p, 0, p);
            }
        }
        
        // Gravity and text color are applied on every bind, so recycled views look the same as new
        // ones.
        v.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        v.setTextColor(0xffffffff);
        return v;
    }
    
    /**
     * Both listeners pass the tapped position to JumpIntent: this one for the gallery widget,
     * getGridClick for a standard AdapterView grid.
     */
    public AdpView.OnItemClickListener getGalleryClick(){
        return new AdpView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdpView<?> parent, View view, int position,long id)
            {
                JumpIntent(position);
            }
        };
        
    };
    
    public AdapterView.OnItemClickListener getGridClick(){
        return new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                JumpIntent(position);
            }
        };
        
    };

}
