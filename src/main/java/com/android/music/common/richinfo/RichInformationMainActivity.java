/*
 * Shows a "rich information" screen for the track whose URI arrives in the launching intent. There
 * are seven pages: track list, lyric, review, biography, discography, credits and media info. Each
 * page is built by inflating rows into one central layout, which is cleared before the next page
 * is built. Pages can be chosen from a numbered popup list or changed by a horizontal swipe. In
 * onCreate the intent is read, metadata is parsed and the album art is decoded before any page is
 * built. Broadcast receivers close the screen on storage changes and start a battery check while
 * the screen is resumed.
 */
package com.android.music.common.richinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.drm.mobile2.Drm2Options;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.data.MediaMetadata;
import com.android.music.common.data.MusicDB;
import com.android.music.common.manager.MusicDrmManager;
import com.android.music.common.util.Base64Decoder;
import com.android.music.common.util.BatteryChecker;
import com.android.music.common.util.LogUtil;
import com.android.music.common.util.MusicUtils;
import com.android.music.common.util.OnLowBatteryListener;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements OnLowBatteryListener so that each BatteryChecker started by mLowBatteryReceiver can
 * report back to this activity and get a Handler from getHandler().
 */
public class RichInformationMainActivity extends Activity implements OnLowBatteryListener {
    private final String TAG = RichInformationMainActivity.class.getSimpleName();

    /**
     * Minimum horizontal swipe distance, in pixels, for a fling to change the page.
     */
    public final int MAJOR_MOVE = 100;

    /**
     * Source data for the track list, lyric, review, biography, discography and credits pages. The
     * page builders read its nested lists directly, so it must be non-null before any of pages 0–5
     * is built.
     */
    private RichInformationData parsedData = null;

    private MusicDB mMusicDB = null;

    /**
     * URI of the playing track, taken from the "playing_uri" extra. Both the metadata parse and
     * the file path lookups for the Location row and the DRM check depend on it.
     */
    private Uri mPlayingUri = null;

    private String mPlayingFilePath = null;

    /**
     * Tag values for the current track. The header and the media info page read it after
     * meta.parse(mPlayingUri) in onCreate.
     */
    private MediaMetadata meta = null;

    /**
     * Content area for the current page. doMakeView empties it and one create* method refills it.
     */
    private ViewGroup centerViewLayout;

    private ViewGroup parentViewLayout;

    /**
     * Index of the shown page, from 0 (track list) to 6 (media info). It matches the popup list
     * position and the doMakeView branch, and swipes wrap it around inside that range.
     */
    private int currentPage = 0;

    /**
     * Shows "n/7" for the current page and opens the page-choice dialog (id 0) when tapped.
     */
    private Button imageButtonPage;

    private OnGestureListener mGestureSweepListener;

    private GestureDetector mGestureDetector;

    /**
     * Track length in milliseconds from the "media.duration" extra. It defaults to 0 when the
     * extra is absent and feeds the Track length row.
     */
    private long duration = 0;

    /**
     * Set by the DRM check in createMediaInfoView. If the check throws, the field keeps whatever
     * value it had before.
     */
    private boolean bIsDrmFile = false;

    /**
     * Launch mode from the "media.launch.mode" extra, or -1 when absent.
     */
    private int mLaunchMode = -1;

    /**
     * Chooses the first page: the track list when true, the media info page when false. It also
     * decides whether swipes change pages and whether the page button stays visible.
     */
    private boolean bHasRichInfo = false;

    /**
     * Row labels for the media info page, one per switch case in createMediaInfoView. Each entry
     * is kept in step, index for index, with mediaInfoDataStringId, and both arrays hold 15
     * entries.
     */
    private String[] mediaInfoDataList = new String[] {
            "Artist", "Title", "Album", "Track length", "Genre",
            "Author", "Copyright", "Recrding date", "Description", "Track number",
            "parent rating", "Format", "Transaction ID", "Size", "Location"
    };

    /**
     * String resources shown as the media info row titles. Index j here labels the same row as
     * mediaInfoDataList[j].
     */
    private int[] mediaInfoDataStringId = new int[] {
            R.string.artist, R.string.title, R.string.album, R.string.track_length, R.string.genre,
            R.string.author, R.string.copyright, R.string.recording_date, R.string.description, R.string.track_number,
            R.string.parent_rating, R.string.format, R.string.transaction_id, R.string.size,
            R.string.location
    };

    /**
     * Six rating images indexed 0 to 5. getRatingDrawableId clamps ratings into this range, so the
     * index always stays inside the array.
     */
    private int[] ratingDrawableResourceId = new int[] {
            R.drawable.music_play_rating0, R.drawable.music_play_rating1,
            R.drawable.music_play_rating2, R.drawable.music_play_rating3,
            R.drawable.music_play_rating4, R.drawable.music_play_rating5
    };

    /**
     * Decoded album art shown in the header and on the media info page. It falls back to a bundled
     * thumbnail when no art file can be decoded.
     */
    Bitmap albumartBitmap = null;

    private AlertDialog.Builder mTwOptionPopupDialog = null;

    /**
     * Most recent battery check task. It is replaced on each qualifying battery broadcast and
     * cancelled or detached in onPause and onDestroy.
     */
    private BatteryChecker mBatteryChecker;
    /**
     * This activity, kept so the battery receiver can pass it to BatteryChecker as the
     * OnLowBatteryListener.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.richinfo_main);
        parentViewLayout = (LinearLayout) findViewById(R.id.RichInfo_BodyPage);

        // The intent must be read first: meta.parse below needs mPlayingUri, and the Track length
        // row needs duration.
        processIntent();

        // MusicDB is created before the metadata object because MediaMetadata takes it as its data
        // source.
        mMusicDB = MusicDB.createInstance(getApplicationContext());

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Storage broadcasts are only matched when a data scheme is given, so the filter is
        // limited to "file" URIs.
        filter.addDataScheme("file");
        // Stays registered for the whole life of the activity and is unregistered in onDestroy.
        registerReceiver(mMediaReceiver, filter);

        if (meta == null)
            meta = new MediaMetadata(mMusicDB);
        meta.parse(mPlayingUri);
        if (meta.albumImagePath != null) {
            // decodeFile returns null when the file is missing or cannot be decoded, and the null
            // check below then supplies the default image.
            albumartBitmap = BitmapFactory.decodeFile(meta.albumImagePath);
        }

        if (albumartBitmap == null) {
            albumartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music_play_grid_thumb_01);
        }

        mGestureSweepListener = new OnGestureListener();
        // Created before initializeControls, because the touch listener installed there forwards
        // every event to mGestureDetector.
        mGestureDetector = new GestureDetector(this, mGestureSweepListener);

        mContext = this;

        // Runs last, because it reads meta, albumartBitmap and bHasRichInfo, all of which are
        // settled above.
        initializeControls(); // If RichInfo data is null, move to information view.
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the media scanner runs, the screen closes at once and the battery receiver is
        // never registered. onPause therefore has to tolerate unregistering a receiver that was
        // never registered.
        if (MusicUtils.isMediaScannerScanning(this)) {
            Toast.makeText(this,
                    R.string.media_scanner_is_running, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            IntentFilter mBatteryFilter = new IntentFilter();
            mBatteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mBatteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
            // Registered on each resume and removed on each pause, so battery checks only start
            // while the screen is in front.
            registerReceiver(mLowBatteryReceiver, mBatteryFilter);
        }
    }

    @Override
    protected void onPause() {
        try {
            // Throws IllegalArgumentException when onResume finished early without registering the
            // receiver. The catch below keeps that case from crashing the pause.
            unregisterReceiver(mLowBatteryReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onPause : mLowBatteryReceiver is not registered.");
        }

        if (mBatteryChecker != null) {
            mBatteryChecker.removeCallback();
        }
        // Clears the shared popup flag so that the next battery broadcast after resuming can start
        // a new check.
        BatteryChecker.mShowPopup = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. This runs on every destroy, including one that
        // follows an early finish in onResume.
        unregisterReceiver(mMediaReceiver);
        if (mBatteryChecker != null) {
            // A task that is still running is cancelled with interruption before its callback is
            // removed, so it cannot report to a destroyed activity.
            if (mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING) {
                mBatteryChecker.cancel(true);
            }
            mBatteryChecker.removeCallback();
        }
        super.onDestroy();
    }

    // what to do when receive key event.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent message) {
        // Back closes the screen with the y-axis rotate animation. Every key, Back included, is
        // still passed on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.y_axis_rotate_enter, R.anim.y_axis_rotate_exit);
                break;
        }
        return super.onKeyDown(keyCode, message);
    }

    private void initializeControls() {
        imageButtonPage = (Button) findViewById(R.id.RichInfo_PageNum);
        // Page choice goes through the managed dialog with id 0, which is built in onCreateDialog.
        imageButtonPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(0);
            }
        });

        centerViewLayout = (LinearLayout) findViewById(R.id.RichInfo_CenterLayout);
        // Swipes on the content area are recognized by mGestureDetector. The listener returns
        // whatever the detector reports as consumed.
        centerViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        ImageView mAlbumArt = (ImageView) findViewById(R.id.RichInfo_albumart);
        mAlbumArt.setImageBitmap(albumartBitmap);

        TextView mTitle = (TextView) findViewById(R.id.RichInfo_Title);
        // Selection is set so that a long title can scroll as marquee text.
        mTitle.setSelected(true);
        mTitle.setText(meta.title);

        TextView mArtist = (TextView) findViewById(R.id.RichInfo_Artist);
        mArtist.setText(meta.artist);
        mArtist.setSelected(true);
        // With rich data the first page is the track list; without it, the media info page is the
        // only page shown.
        if (bHasRichInfo) {
            createTrackListView();
        } else {
            createMediaInfoView();
        }
    }

    /**
     * move to view for media info.
     */
    private void createMediaInfoView() {
        // Holds the formatted size text for the Size row.
        String stringAux = null;
        // Page 6 is the last entry in the popup list, and "7/7" is shown for it when rich data
        // exists.
        currentPage = 6;
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout subtitleLayout = (RelativeLayout) vi.inflate(R.layout.richinfo_subtitle_normal, null);
        TextView subtitleView = (TextView) subtitleLayout.findViewById(R.id.richinfo_subtitle_text);
        subtitleView.setSelected(true);
        subtitleView.setText(R.string.media_info);
        centerViewLayout.addView(subtitleLayout);

        // The large art image is only added when the track has an album art file. The bundled
        // default thumbnail is never shown here.
        if (meta.albumImagePath != null) {
            LinearLayout albumartLayout = (LinearLayout) vi.inflate(R.layout.richinfo_album_image_view, null);
            ImageView albumartView = (ImageView) albumartLayout.findViewById(R.id.richinfo_album_image);
            albumartView.setImageBitmap(albumartBitmap);
            centerViewLayout.addView(albumartLayout);
        }

        ArrayList<MediaInfoData> mediaInfoList = new ArrayList<MediaInfoData>();
        // Prints at most two decimals and drops trailing zeros. For example, 1.5 is printed as
        // "1.5" and 2.0 as "2".
        DecimalFormat df = new DecimalFormat("0.##");
        // Builds one MediaInfoData per label index and keeps only the rows whose value is
        // available. Indexes 5, 6, 8, 10 and 12 are always left out.
        for (int j = 0; j < this.mediaInfoDataList.length; j++) {
            MediaInfoData data = new MediaInfoData();
            boolean bDataValid = true;
            switch (j) {
                case 0:
                    if (meta.artist != null) {
                        data.context = meta.artist;
                    } else {
                        bDataValid = false;
                    }
                    break;
                case 1:
                    if (meta.title != null) {
                        data.context = meta.title;
                    } else {
                        bDataValid = false;
                    }
                    break;
                case 2:
                    if (meta.album != null)
                        data.context = meta.album;
                    else
                        bDataValid = false;
                    break;
                case 3:
                    // Always shown, even when no duration extra was given, in which case 0 ms is
                    // formatted.
                    data.context = MusicUtils.getTimeString(this.duration, true);
                    break;
                case 4:
                    if (meta.genre != null)
                        data.context = meta.genre;
                    else
                        bDataValid = false;
                    break;
                case 5:
                    bDataValid = false;
                    break;
                case 6:
                    bDataValid = false;
                    break;
                case 7:
                    if (meta.year != null)
                        data.context = meta.year;
                    else
                        bDataValid = false;
                    break;
                case 8:
                    bDataValid = false;
                    break;
                case 9:
                    if (meta.track != null)
                        data.context = meta.track;
                    else
                        bDataValid = false;
                    break;
                case 10:
                    bDataValid = false;
                    break;
                case 11:
                    if (meta.filetype != null)
                        data.context = meta.filetype;
                    else
                        bDataValid = false;

                    break;
                case 12:
                    bDataValid = false;
                    break;
                case 13:
                    if (meta.size != null) {

                        // The size tag is parsed as an int byte count. A non-numeric value throws
                        // NumberFormatException here.
                        int size = Integer.parseInt(meta.size);

                        double dsize = size;
                        // Worked example: 3,145,728 bytes / 1,048,576 = 3.0, which prints "3MB";
                        // 2,500,000 bytes gives 2.384..., which prints "2.38MB".
                        dsize = size / 1048576.0; // If current size is greater
                                                  // than 1 MBytes, show it as
                                                  // MByte.
                        if (dsize >= 1.0) {
                            stringAux = df.format(dsize);
                            stringAux += "MB";
                        } else {
                            // Worked example: 1,536 bytes is below 1 MB, and 1,536 / 1,024 = 1.5
                            // prints "1.5KB"; 500 bytes is below 1 KB and prints "500Bytes".
                            dsize = size / 1024.0; // If current size is greater
                                                   // than 1 kBytes, show it as
                                                   // kByte.
                            if (dsize >= 1.0) {
                                stringAux = df.format(dsize);
                                stringAux += "KB";
                            } else {
                                stringAux = String.valueOf(size);
                                stringAux += "Bytes";
                            }
                        }
                        data.context = stringAux;
                    } else
                        bDataValid = false;
                    break;
                case 14:
                    // When mPlayingUri is null, bDataValid stays true, so the Location row is
                    // still added with null text.
                    if (this.mPlayingUri != null) {
                        String strLocation = mMusicDB.getAudioFilePath(this.mPlayingUri);
                        if (strLocation != null) {
                            data.context = strLocation;
                        } else
                            bDataValid = false;
                    }
                    break;
                default:
                    continue;
            }

            // Only rows with a value are kept, so the rows on screen keep the label order of the
            // arrays.
            if (bDataValid) {
                data.title = this.mediaInfoDataList[j];
                data.textId = mediaInfoDataStringId[j];
                mediaInfoList.add(data);
            }
        }

        View itemLayout;
        for (int j = 0; j < mediaInfoList.size(); j++) {
            itemLayout = vi.inflate(R.layout.richinfo_credits_row, null);
            MediaInfoData item = mediaInfoList.get(j);

            if (item != null) {
                TextView title = (TextView) itemLayout.findViewById(R.id.richinfo_credits_role);
                TextView context = (TextView) itemLayout.findViewById(R.id.richinfo_credits_performer_name);
                if (context != null) {
                    context.setSelected(true);
                    context.setText(item.context);
                }

                if (title != null) {
                    title.setSelected(true);
                    // The row title comes from the string resource in textId; the English title
                    // field is not used for display.
                    title.setText(getResources().getString(item.textId));
                }
                centerViewLayout.addView(itemLayout);
            }

        }
        // The file path is looked up again here for the DRM section, which is appended after the
        // metadata rows.
        String filePath = null;
        if (this.mPlayingUri != null) {
            filePath = mMusicDB.getAudioFilePath(this.mPlayingUri);
        }
        if (filePath != null) {
            MusicDrmManager drmManager = new MusicDrmManager(getApplicationContext());
            try {
                // On FileNotFoundException the log below is the only effect, and bIsDrmFile keeps
                // its earlier value.
                bIsDrmFile = drmManager.IsDrmFile(filePath);
            } catch (FileNotFoundException e) {
                Log.e(TAG,
                        "FileNotFoundException is occured,DRM  Info Page," + e.toString());
            }

            // Drm File Info label
            if (bIsDrmFile) {
                Drm2Options option = drmManager.getOptionInfo();
                if (option != null) {
                    // A "forwarding impossible" row is added only when the DRM options forbid
                    // sending the file.
                    if (!option.bSendAs) {
                        itemLayout = vi.inflate(R.layout.richinfo_credits_row, null);
                        TextView title = (TextView) itemLayout.findViewById(R.id.richinfo_credits_role);
                        TextView context = (TextView) itemLayout.findViewById(R.id.richinfo_credits_performer_name);
                        title.setText(R.string.IDS_DRM_BODY_RIGHTSTATUS_FORWARDING);
                        context.setText(R.string.IDS_DRM_BODY_IMPOSSIBLE);
                        centerViewLayout.addView(itemLayout);
                    }
                }

                ArrayList<MusicDrmManager.MusicDrmDetailInfo> drmInfo = drmManager.getDetailRightsPermission();
                if (drmInfo != null) {
                    RelativeLayout subtitleLayout1;
                    TextView subtitleView1;
                    int permissionCount = drmInfo.size();
                    // The DRM info subtitle is only added when at least one permission entry
                    // exists.
                    if (permissionCount > 0) {
                        subtitleLayout1 = (RelativeLayout) vi.inflate(R.layout.richinfo_subtitle_normal, null);
                        subtitleView1 = (TextView) subtitleLayout1.findViewById(R.id.richinfo_subtitle_text);
                        subtitleView1.setSelected(true);
                        subtitleView1.setText(R.string.IDS_COM_BODY_DRM_INFO);
                        centerViewLayout.addView(subtitleLayout1);
                    }
                    for (int j = 0; j < permissionCount; j++) {
                        itemLayout = vi.inflate(R.layout.richinfo_drm_ro_info, null);
                        TextView roCountTextView = (TextView) itemLayout.findViewById(R.id.richinfo_drm_counts);
                        // Numbers each permission block as a fraction of the total, for example
                        // "(2/3)" for the second of three.
                        roCountTextView.setText(String.format("(%d/%d)", j + 1, permissionCount));

                        MusicDrmManager.MusicDrmDetailInfo permission = drmInfo.get(j);
                        // -1 marks a missing string resource; in that case the uses line keeps its
                        // layout text.
                        if (permission.usesStr != -1) {
                            TextView roUsesTextView = (TextView) itemLayout.findViewById(R.id.richinfo_drm_available_uses);
                            roUsesTextView.setText(String.format("%s : %s", getString(R.string.IDS_MUSIC_BODY_AVAILABLE_USES),
                                    getString(permission.usesStr)));
                        }

                        if (permission.typeStr[0] != -1) {
                            TextView roTypeTextView = (TextView) itemLayout.findViewById(R.id.richinfo_drm_type);
                            String drmTypeString = null;
                            // When both type resources are present they are joined with a hyphen,
                            // "first-second"; otherwise only the first is shown.
                            if (permission.typeStr[1] != -1) {
                                drmTypeString = String.format("%s-%s", getString(permission.typeStr[0]),
                                        getString(permission.typeStr[1]));
                            } else {
                                drmTypeString = getString(permission.typeStr[0]);
                            }
                            roTypeTextView
                                    .setText(String.format("%s : %s",
                                            getString(R.string.IDS_MUSIC_BODY_TYPE_CNOUN),
                                            drmTypeString));
                        }

                        if (permission.validityStr != null) {
                            TextView roValidityTextView = (TextView) itemLayout
                                    .findViewById(R.id.richinfo_drm_validity);
                            roValidityTextView
                                    .setText(String.format("%s : %s",
                                            getString(R.string.IDS_COM_BODY_VALIDITY),
                                            permission.validityStr));
                        }

                        centerViewLayout.addView(itemLayout);
                    }
                }
            }
        }

        // Without rich data this is the only page, so the page button is hidden instead of showing
        // a count.
        if (bHasRichInfo) {
            this.imageButtonPage.setText("7/7");
        } else
            this.imageButtonPage.setVisibility(View.GONE);
    }

    /**
     * One media info row: textId is the displayed label resource, title is the English label, and
     * context is the value text.
     */
    private class MediaInfoData {
        protected int textId = 0;

        protected String title = null;

        protected String context = null;

        public MediaInfoData() {
        }
    }

    /**
     * Builds page 5 from the album credit list, one role and performer row per credit. Null
     * entries are skipped.
     */
    private void createCreditView() {
        currentPage = 5;
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout subtitleLayout = (RelativeLayout) vi.inflate(R.layout.richinfo_subtitle_normal, null);
        TextView subtitleView = (TextView) subtitleLayout.findViewById(R.id.richinfo_subtitle_text);
        subtitleView.setText(R.string.credits);
        centerViewLayout.addView(subtitleLayout);

        // Reads parsedData.albumDetailInfo.credits without a null check, so parsedData and that
        // list must exist.
        for (int j = 0; j < parsedData.albumDetailInfo.credits.size(); j++) {
            vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemLayout = vi.inflate(R.layout.richinfo_credits_row, null);
            RichInformationData.Credit item = parsedData.albumDetailInfo.credits
                    .get(j);
            if (item != null) {
                TextView role = (TextView) itemLayout
                        .findViewById(R.id.richinfo_credits_role);
                TextView name = (TextView) itemLayout
                        .findViewById(R.id.richinfo_credits_performer_name);

                if (role != null)
                    role.setText(item.role);
                if (name != null)
                    name.setText(item.PerformerSimpleInfo.name);
                centerViewLayout.addView(itemLayout);
            }
        }
        this.imageButtonPage.setText("6/7");
    }

    /**
     * Builds page 4 from the performer's album list. Each row shows the decoded artwork, title and
     * rating.
     */
    private void createDiscographyView() {
        currentPage = 4;
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout subtitleLayout = (RelativeLayout) vi.inflate(
                R.layout.richinfo_subtitle_normal, null);
        TextView subtitleView = (TextView) subtitleLayout.findViewById(R.id.richinfo_subtitle_text);
        subtitleView.setText(R.string.discography);
        centerViewLayout.addView(subtitleLayout);

        // Shared by every row. It is closed and reset in each iteration's finally block, so a
        // later row never closes an earlier stream.
        InputStream iSt = null;

        for (int j = 0; j < parsedData.performerDetailInfo.albums.size(); j++) {
            vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemLayout = vi.inflate(R.layout.richinfo_discography_row, null);
            RichInformationData.AlbumInfo item = parsedData.performerDetailInfo.albums
                    .get(j);
            if (item != null) {
                ImageView imageView = (ImageView) itemLayout
                        .findViewById(R.id.richinfo_discography_art);
                TextView name = (TextView) itemLayout
                        .findViewById(R.id.richinfo_discography_name);
                TextView year = (TextView) itemLayout
                        .findViewById(R.id.richinfo_discography_year);
                ImageView rating = (ImageView) itemLayout.findViewById(R.id.richinfo_discography_rating);

                if (name != null) {
                    name.setText(item.title);
                    name.setSelected(true);
                }
                if (imageView != null) {
                    Bitmap bm = null;
                    try {
                        String artString = parsedData.performerDetailInfo.albums
                                .get(j).artwork.artwork;
                        if (artString != null) {
                            // Artwork is stored as Base64 text and decoded to image bytes. A null
                            // result leaves the row without art.
                            byte[] artByteArray = Base64Decoder.getDecodedString(artString);
                            if (artByteArray != null) {
                                iSt = new ByteArrayInputStream(artByteArray);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A sample size of 2 decodes at half width and half height, for
                                // example 400x400 source art becomes a 200x200 bitmap.
                                options.inSampleSize = 2;
                                options.outHeight = 116;
                                options.outWidth = 116;
                                bm = android.graphics.BitmapFactory.decodeStream(iSt, null, options);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        Log.e("MpRichInfo", String.format(
                                "Memory allocation failed getArtwork:index:%d", j));
                        // Out-of-memory is logged with the row index and rethrown. The finally
                        // block below still closes the stream and sets the image before it
                        // propagates.
                        throw e;
                    } finally {
                        if (iSt != null)
                            try {
                                iSt.close();
                                iSt = null;
                            } catch (IOException e) {
                                LogUtil.printVersion(this);
                                Log.e("MpRichInfo", "fail to read image.");
                                Log.e("MpRichInfo", String.format("IOException occured 2 :%s", e.toString()));
                            }
                        // Cleared to no artwork when decoding fails.
                        imageView.setImageBitmap(bm);
                    }
                    if (rating != null) {
                        rating.setImageResource(getRatingDrawableId(item));
                    }
                    // The row is added only when the art view exists in the inflated layout, so a
                    // row without that view is never shown.
                    centerViewLayout.addView(itemLayout);
                }
            }
        }
        this.imageButtonPage.setText("5/7");
    }

    /**
     * Builds page 0, which is the start page when rich data exists. It shows the album title with
     * its rating image, then every track of every disc.
     */
    private void createTrackListView() {
        currentPage = 0;

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout subtitleLayout = (RelativeLayout) vi.inflate(R.layout.richinfo_subtitle_with_image, null);
        TextView subtitleView = (TextView) subtitleLayout.findViewById(R.id.richinfo_subtitle_with_image_text);
        subtitleView.setText(parsedData.albumDetailInfo.albumSimpleInfo.title);
        subtitleView.setSelected(true);
        ImageView subtitleImage = (ImageView) subtitleLayout
                .findViewById(R.id.richinfo_subtitle_with_image_image);
        subtitleImage.setImageResource(getRatingDrawableId(parsedData.albumDetailInfo.albumSimpleInfo));
        centerViewLayout.addView(subtitleLayout);

        for (int disc = 0; disc < parsedData.albumDetailInfo.discs.size(); disc++) {
            // Track numbers restart at 1 on each disc, because i is reset for every disc.
            for (int i = 0; i < parsedData.albumDetailInfo.discs.get(disc).tracks.size(); i++) {
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemLayout = vi.inflate(R.layout.richinfo_tracklist_row, null);
                RichInformationData.TrackInfo item = parsedData.albumDetailInfo.discs.get(disc).tracks.get(i);

                if (item != null) {
                    TextView num = (TextView) itemLayout
                            .findViewById(R.id.richinfo_tracklist_row_num);
                    TextView title = (TextView) itemLayout
                            .findViewById(R.id.richinfo_tracklist_row_title);
                    TextView duration = (TextView) itemLayout.findViewById(R.id.richinfo_tracklist_row_duration);
                    if (num != null) {
                        num.setText(String.valueOf(i + 1));
                    }
                    if (title != null) {
                        title.setText(item.title);
                        title.setSelected(true);
                    }
                    if (duration != null)
                        duration.setText(MusicUtils.getTimeString(item.playLength * 1000, true));
                    centerViewLayout.addView(itemLayout);
                }
            }
        }
        this.imageButtonPage.setText("1/7");
    }

    /**
     * Builds page 1 from a subtitle and one inflated text row.
     */
    private void createLyricView() {
        currentPage = 1;

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout subtitleLayout = (RelativeLayout) vi.inflate(R.layout.richinfo_subtitle_normal, null);
        TextView subtitleView = (TextView) subtitleLayout.findViewById(R.id.richinfo_subtitle_text);
        subtitleView.setText(R.string.lyric);
        centerViewLayout.addView(subtitleLayout);

        vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemLayout = vi.inflate(R.layout.richinfo_review_row, null);
        TextView text = (TextView) itemLayout.findViewById(R.id.richinfo_review_text);
        centerViewLayout.addView(itemLayout);
        this.imageButtonPage.setText("2/7");
    }

    /**
     * Builds page 2 with the album review text from parsedData in a single row.
     */
    private void createReviewView() {
        currentPage = 2;
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout subtitleLayout = (RelativeLayout) vi.inflate(R.layout.richinfo_subtitle_normal, null);
        TextView subtitleView = (TextView) subtitleLayout.findViewById(R.id.richinfo_subtitle_text);
        subtitleView.setText(R.string.review);
        centerViewLayout.addView(subtitleLayout);

        vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemLayout = vi.inflate(R.layout.richinfo_review_row, null);
        TextView text = (TextView) itemLayout.findViewById(R.id.richinfo_review_text);
        text.setText(parsedData.albumDetailInfo.review);
        centerViewLayout.addView(itemLayout);
        this.imageButtonPage.setText("3/7");
    }

    /**
     * Builds page 3 with the performer biography text from parsedData in a single row.
     */
    private void createBiography() {
        currentPage = 3;
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout subtitleLayout = (RelativeLayout) vi.inflate(R.layout.richinfo_subtitle_normal, null);
        TextView subtitleView = (TextView) subtitleLayout.findViewById(R.id.richinfo_subtitle_text);
        subtitleView.setText(R.string.biography);
        centerViewLayout.addView(subtitleLayout);

        vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemLayout = vi.inflate(R.layout.richinfo_biography_row, null);
        TextView text = (TextView) itemLayout.findViewById(R.id.richinfo_biography_text);
        text.setText(parsedData.performerDetailInfo.biography);
        centerViewLayout.addView(itemLayout);
        this.imageButtonPage.setText("4/7");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
            case 0:
                CharSequence[] menuList;
                // The menu order must match the page indexes in doMakeView and currentPage, from
                // track list at 0 to media info at 6.
                menuList = new CharSequence[] {
                        getString(R.string.track_list), getString(R.string.lyric),
                        getString(R.string.review), getString(R.string.biography),
                        getString(R.string.discography), getString(R.string.credits),
                        getString(R.string.media_info)
                };
                mTwOptionPopupDialog = new AlertDialog.Builder(this);

                View popupView = getLayoutInflater().inflate(R.layout.richinfo_moveto_list, null);

                ListView list = (ListView) popupView.findViewById(R.id.richinfo_moveto_another_page_list);
                ArrayList<String> arrayFiles = new ArrayList<String>();
                for (int i = 0; i < menuList.length; i++) {
                    arrayFiles.add((String) menuList[i]);
                }
                list.setAdapter(new MoveToAnotherPageDialogAdapter(this,
                        R.layout.richinfo_moveto_row, arrayFiles));
                // A transparent cache color hint keeps the list from painting a solid background
                // while it scrolls over the popup.
                list.setCacheColorHint(0);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // dismissDialog throws IllegalArgumentException when dialog 0 was
                            // never shown through showDialog. That is ignored so the page still
                            // changes.
                            dismissDialog(0);
                        } catch (IllegalArgumentException ex) {
                            ;
                        }
                        // The clicked position is used directly as the page index.
                        doMakeView(position);
                    }
                });

                mTwOptionPopupDialog.setView(popupView);
                dialog = mTwOptionPopupDialog.create();
                break;
        }
        return dialog;
    }

    private void processIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "playing_uri" extra leaves mPlayingUri null, which meta.parse and the
            // Location and DRM lookups then receive.
            String uriString = intent.getStringExtra("playing_uri");
            if (uriString != null) {
                mPlayingUri = Uri.parse(uriString);
            }

            this.duration = intent.getLongExtra("media.duration", 0);
            mLaunchMode = intent.getIntExtra("media.launch.mode", -1);
        }
    }

    /**
     * Popup list adapter. Each row shows the page name and its 1-based page number.
     */
    private class MoveToAnotherPageDialogAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;

        public MoveToAnotherPageDialogAdapter(Context context, int textViewResourceId,
                ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused; a new row is inflated only when the list has none to
            // offer.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.richinfo_moveto_row, null);
            }
            String ti = items.get(position);
            if (ti != null) {
                TextView pageName = (TextView) v.findViewById(R.id.richinfo_page_name);
                TextView pageNumber = (TextView) v.findViewById(R.id.richinfo_page_number);

                if (pageName != null) {
                    pageName.setText(ti);
                }
                if (pageNumber != null) {
                    pageNumber.setText(String.valueOf(position + 1));
                }
            }
            return v;
        }
    }

    /**
     * Clamps the album rating into 0–5 before indexing ratingDrawableResourceId. For example, -2
     * maps to image 0, 7 maps to image 5 and 3 stays 3.
     */
    private int getRatingDrawableId(RichInformationData.AlbumInfo item) {
        int rating = item.rating;
        if (rating <= 0)
            rating = 0;
        else if (rating >= 5)
            rating = 5;

        return this.ratingDrawableResourceId[rating];
    }

    /**
     * Empties the content area and then builds the page for the given index, which runs from 0 to
     * 6. Any other index leaves the area empty.
     */
    private void doMakeView(int position) {

        // Removes the previous page's rows first, because every create* method only appends to
        // centerViewLayout.
        centerViewLayout.removeAllViewsInLayout();

        if (position == 0) {
            // going to track list
            createTrackListView();
        } else if (position == 1) {
            // going to lyric info.
            createLyricView();
        } else if (position == 2) {
            // going to review.
            createReviewView();
        } else if (position == 3) {
            // going to biography
            createBiography();
        } else if (position == 4) {
            // going to discography
            createDiscographyView();
        } else if (position == 5) {
            // going to credit
            createCreditView();
        } else if (position == 6) {
            // going to information
            createMediaInfoView();
        }
    }

    /**
     * Turns horizontal swipes on the content area into page changes.
     */
    public class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent ev) {
            if (ev == null)
                Log.d(TAG, "Main, Sweep, MotionEvent : NULL");
            // Returns false, so the down event is reported to the touch listener as not consumed.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {

            Log.d(TAG, "Fling");
            boolean bFling = false;
            // Without rich data only the media info page exists, so the fling is consumed without
            // changing the page.
            if (!bHasRichInfo) {
                bFling = true;
            } else if ((e2 != null) && (e1 != null)) {
                int dx = (int) (e2.getX() - e1.getX());
                // A page change needs more than 100 px of horizontal travel and more horizontal
                // than vertical speed. For example, dx = -150 with vx = -800 and vy = 200 moves to
                // the next page.
                if (Math.abs(dx) > MAJOR_MOVE && Math.abs(velocityX) > Math.abs(velocityY)) {

                    // A leftward swipe (negative velocity) moves forward. From page 6 the index
                    // becomes 7 and wraps to 0.
                    if (velocityX < 0) {

                        ++currentPage;
                        if (currentPage > 6) {
                            currentPage = 0;
                        }
                        doMakeView(currentPage);
                    } else {
                        // A rightward swipe moves back. From page 0 the index becomes -1 and wraps
                        // to 6.
                        --currentPage;
                        if (currentPage < 0) {
                            currentPage = 6;
                        }
                        doMakeView(currentPage);

                    }
                    bFling = true;

                } else {
                    Log.d(TAG, "Main, Sweep (no fling) - dx:" + Math.abs(dx));
                }
            } else {
                Log.d(TAG, "Main, Sweep (Event null) -  Event1: " + e1 + " Event2: " + e2);
            }

            return bFling;
        }
    }

    /**
     * Closes the screen when external storage is mounted, unmounted or ejected, so it cannot keep
     * showing a file whose storage has changed.
     */
    private BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG, "mMediaReceiver:onReceive() is called," + action);
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                finish();
                Log.e(TAG, "MEDIA_MOUNTED");
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                    action.equals(Intent.ACTION_MEDIA_EJECT)) {
                finish();
            }
        }
    };

    private BroadcastReceiver mLowBatteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Each battery-changed broadcast starts a new BatteryChecker, but only while no popup
            // is shown and no app finish has been flagged.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (BatteryChecker.mShowPopup == false && BatteryChecker.mFinishApp == false) {
                    // mContext is set in onCreate, before onResume registers this receiver, so the
                    // cast here gets this activity.
                    mBatteryChecker = new BatteryChecker((OnLowBatteryListener) mContext);
                    mBatteryChecker.execute(RichInformationMainActivity.this);
                }
            }
        }
    };

    @Override
    public Handler getHandler() {
        return new Handler();
    }
}
