/*
 * Screen that offers to set a just-saved DIY clip, whose path arrives as the "path" intent extra,
 * as the phone or MMS ringtone. "Set ringtone" opens a list dialog. If a cached one-row media
 * cursor exists, the ringtone is set at once. Otherwise an AsyncQueryHandler looks the path up in
 * MediaStore, and a worker thread then looks it up again or inserts it and posts the resulting
 * cursor to mHandler. The handler swaps that cursor into mMediaCursor on the main thread and sets
 * the ringtone. mMediaCursor is closed whenever it is replaced and in onDestroy.
 */
package com.android.music.diy;

import amigo.app.AmigoAlertDialog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.scanner.MusicInfo;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MediaDBUtils;
import com.android.music.utils.SkinMgr;

public class BellSaveSuccessActivity extends MusicBaseActivity implements View.OnClickListener{

    private Button mAgainButton;
    private Button mSetButton;
    private Context mContext;
    private String mPath;
    /**
     * Replaced only by mHandler, and reused by later dialog picks when it holds exactly one row,
     * which skips the query.
     */
    private Cursor mMediaCursor = null;
    private String[] mRingSettingList;
    private static final String TAG = "BellSaveSuccessActivity";
    private static final int MEDIA_SQ_ADD_END = 0;
    private static final int QUERY_TOKEN = 100;
    private static final String[] PROJECTION = new String[] {
        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
        MediaStore.Audio.Media.ARTIST
    };

    /**
     * Created while the activity is constructed, so it runs on the main thread, which lets the
     * cursor swap and the Toast calls happen there even though the message comes from a worker
     * thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MEDIA_SQ_ADD_END:
                    // The old cursor is closed before it is replaced. msg.obj may be null, and
                    // startSetRingTone then shows the error toast.
                    if (mMediaCursor != null && !mMediaCursor.isClosed()) {
                        mMediaCursor.close();
                    }
                    mMediaCursor = (Cursor) msg.obj;
                    startSetRingTone(msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.bell_diy_save_success_activity);
        setupView();
        initTitle();
        // Order matters: the dialog's index selects an entry here, and that entry's label text is
        // what SettingUtils.getRingType receives.
        mRingSettingList = new String[] {
                                getString(R.string.dialog_radiobtn_phone_call),
                                getString(R.string.dialog_radiobtn_mms),
                            };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaCursor != null && !mMediaCursor.isClosed()) {
            mMediaCursor.close();
            mMediaCursor = null;
        }
    }

    //title初始化
    private void initTitle() {
        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.menu_bell_diy);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    //View初始化
    private void setupView() {
        mPath = getIntent().getStringExtra("path");
        mSetButton = (Button) findViewById(R.id.set_ringtone);
        mSetButton.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        TextView textView1 = (TextView) findViewById(R.id.bdss_textview1);
        textView1.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        mAgainButton = (Button) findViewById(R.id.diy_again);
        mSetButton.setOnClickListener(this);
        mAgainButton.setOnClickListener(this);

    }

    private void showSettingDialog(){
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_setting);
        builder.setItems(mRingSettingList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (mMediaCursor != null && mMediaCursor.getCount() == 1) {
                        mMediaCursor.moveToFirst();
                        setRingToneByMediaDB(which);
                    } else {
                        LogUtil.i(TAG, "showSettingDialog ");
                        AsyncQueryTask queryTask = new AsyncQueryTask(getContentResolver());
                       // The chosen index is passed as the cookie so that it survives the
                       // asynchronous query and comes back in onQueryComplete.
                       queryTask.startQuery(QUERY_TOKEN, which, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                                                    MediaStore.Audio.Media.DATA + "=?", new String[] {mPath}, null);
                    }
                } catch (Exception e) {
                    LogUtil.i(TAG, "showSettingDialog e=" + e.toString());
                }
            }
        });
        AmigoAlertDialog d = builder.create();
        d.show();
    }

    class AsyncQueryTask extends AsyncQueryHandler {

        public AsyncQueryTask(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // This query only confirms that the file is already in MediaStore and supplies its
            // tags. Closing the cursor right after the call is fine because InsertDataToMediaDB
            // reads every column it needs before it starts its thread.
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.i(TAG, "AsyncQueryTask cursor=" + cursor);
                InsertDataToMediaDB((Integer)cookie, cursor);
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // An empty result stops here, so the insert step is never tried for a file that
                // MediaStore does not list.
                Toast.makeText(mContext, R.string.bell_diy_setting_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void InsertDataToMediaDB(final int position, final Cursor cursor) {
        final MusicInfo info = new MusicInfo();
        info.artist = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        info.title = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        info.album = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        info.filePath = mPath;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.i(TAG, "InsertDataToMediaDB");
                    // Runs off the main thread. When this lookup finds nothing, the file is added
                    // and looked up again, and the final cursor, possibly null, is passed to
                    // mHandler, which then owns it. An exception is only logged, so no message is
                    // sent and the user sees nothing.
                    Cursor c = MusicUtils.getRingtoneFromSystemSq(mContext,  mPath);
                    if (c == null || c.getCount() == 0) {
                        LogUtil.i(TAG, "InsertDataToMediaDB null");
                        if (c != null) {
                            c.close();
                        }
                        MediaDBUtils.addFileToMediaDB(mContext, info);
                        c = MusicUtils.getRingtoneFromSystemSq(mContext,  mPath);
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.what = MEDIA_SQ_ADD_END;
                    msg.obj = c;
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.i(TAG, "InsertDataToMediaDB e=" + e.toString());
                }
            }
        }).start();
    }

    private void setRingToneByMediaDB(int pos) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                mMediaCursor.getLong(0));
        LogUtil.e(TAG, "startSetRingTone uri=" + uri);
        int ringType = SettingUtils.getRingType(this, mRingSettingList[pos]);
        SettingUtils.startSetRingTone(this, ringType, uri);
    }

    private void startSetRingTone(int pos) {
        try {
            // Exactly one row is required. Zero rows, several rows or a null cursor all lead to
            // the error toast.
            if (mMediaCursor != null && mMediaCursor.getCount() == 1) {
                LogUtil.i(TAG, "startSetRingTone ");
                mMediaCursor.moveToFirst();
                setRingToneByMediaDB(pos);
            } else {
                LogUtil.i(TAG, "startSetRingTone toast");
                Toast.makeText(mContext, R.string.bell_diy_setting_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "startSetRingTone e=" + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_ringtone:
                showSettingDialog();
                break;
            case R.id.diy_again:
                // Closes this screen and returns to the activity that started it.
                finish();
                break;
        }
    }

}
