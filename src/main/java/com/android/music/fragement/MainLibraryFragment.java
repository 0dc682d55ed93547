/*
 * Builds the online music library home page: a single list row that holds four entry tiles and
 * three recommended song collections, each of which opens another screen or starts playback.
 * onCreate starts background threads that load the tile data from a cached JSON preference and, at
 * most once every 24 hours, from the server, while the collection data comes from a cached Gson
 * preference and then from the server. Every worker thread returns its result by posting a message
 * to mHandler. The handler swaps in the new list on the main thread and calls
 * notifyDataSetChanged, so the adapter's getView rebinds text, images and click listeners onto the
 * shared view mView. Clicks go through AbsInterceptGprs gates via startClick, and each gate's
 * onOKClick holds the navigation to run.
 */
package com.android.music.fragement;

import amigo.widget.AmigoListView;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.CollectDetailItem;
import com.android.music.CollectRecommendItem;
import com.android.music.GnMusicApp;
import com.android.music.LibraryFaceItem;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.SongBoardActivity;
import com.android.music.SongListActivity;
import com.android.music.TopBoardsActivity;
import com.android.music.MusicCenterActivity;
import com.android.music.boardsort.SongBoardSortActivity;
import com.android.music.identifysong.ClickUtils;
import com.android.music.onlineartist.OnlineArtistsMainActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.songboard.AbsInterceptGprs;
import com.android.music.utils.ApkInstallUtils;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.PlayAnimationutil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.MusicStyleChangeRelativeLayout;
import com.obtatec.music.alert.OnPlayMusicNoWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment owns the shared content view, the tile list and the collection list, and only the
 * main-thread handler replaces those lists.
 */
public class MainLibraryFragment extends Fragment {
    private final static String TAG = "MainLibraryFragment";
    private final static int INT_TYPE_TO_HOME_GODDESS = 2;
    private final static int INT_TYPE_TO_HOME_FUN = 4;
    private final static int INT_TYPE_TO_HOME_JINGBAO = 3;
    private final static int INT_TYPE_TO_HOME_HOT = 0;
    private final static int INT_TYPE_TO_HOME_MUSIC = 5;
    private final static int INT_TYPE_TO_HOME_MENGXI = 6;
    private final static String SHOW_MAIN_URL = "http://m.kaolafm.com/category/255";
    /**
     * View tags set on clickable views; mMenuOnclickListener reads a tag back to choose which gate
     * to start. The values 11 to 13 also pick index 0 to 2 of mDetailList.
     */
    private final static int TYPE_SONGLIST = 0;
    private final static int TYPE_TOPLIST = 1;
    private final static int TYPE_RADIO = 2;
    private final static int TYPE_ARTISTLIB = 3;
    private final static int TYPE_SONGBOARD = 4;
    private final static int TYPE_YY = 5;
    private final static int TYPE_COLLECT = 10;
    private final static int TYPE_COLLECTITEMONE = 11;
    private final static int TYPE_COLLECTITEMTWO = 12;
    private final static int TYPE_COLLECTITEMTHREE = 13;
    private final static String XIMALAYAFM_FIND_VERSION = "1.4.5";
    /**
     * Tile data from the server or the preference cache, replaced whole on the main thread by
     * LIBRARTFACE_UPDATE; null until the first message arrives.
     */
    private ArrayList<LibraryFaceItem> mLibraryFaceItems;
    /**
     * Handler message code for a new tile list. It must stay distinct from COLLECTS_UPDATE,
     * GET_SONGLIST_COMPLETED and GET_SONGLIST_NULL, because handleMessage switches on it.
     */
    private static final int LIBRARTFACE_UPDATE = 8;
    /**
     * Tile ids compared with LibraryFaceItem.getmId() in updateLibraryFace; each id fills one
     * tile, and any other id is ignored.
     */
    private static final int LIBRARTFACE_BOARDS = 1;
    private static final int LIBRARTFACE_BILLBOARD = 2;
    private static final int LIBRARTFACE_FM = 3;
    private static final int LIBRARTFACE_SINGERS = 4;
    ImageView mSoundIm;
    TextView mSoundTv;
    TextView mSoundName;
    TextView mSoundDes;
    ImageView mSoundTrigon;
    ImageView mBillIm;
    TextView mBillTv;
    TextView mBillName;
    TextView mBillDes;
    ImageView mBillTrigon;
    ImageView mFmIm;
    TextView mFmTv;
    TextView mFmName;
    TextView mFmDes;
    ImageView mFmTrigon;
    ImageView mSingersIm;
    TextView mSingersTv;
    TextView mSingersName;
    TextView mSingersDes;
    ImageView mSingersTrigon;
    TextView mcollectionName;
    TextView mcollectionDes;
    ImageView mcollectionTrigon;
    View mLine;

    MusicStyleChangeRelativeLayout layout1;
    MusicStyleChangeRelativeLayout layout2;
    MusicStyleChangeRelativeLayout layout3;

    TextView title1;
    TextView title2;
    TextView title3;
    TextView style11;
    TextView style12;
    TextView style13;
    TextView style21;
    TextView style22;
    TextView style23;
    TextView style31;
    TextView style32;
    TextView style33;
    TextView playCount1;
    TextView playCount2;
    TextView playCount3;
    ImageView listen1;
    ImageView listen2;
    ImageView listen3;

    View mLine11;
    View mLine12;
    View mLine21;
    View mLine22;
    View mLine31;
    View mLine32;

    /**
     * Created in onCreate and shared by the list view; it always reports exactly one row.
     */
    private MainLibraryAdapter mMainLibraryAdapter;
    /**
     * Serves as both the preferences file name and the key that stores the raw tile JSON.
     */
    private static final String LIBRARTFACE_INFOS = "libraryfaceinfos";
    /**
     * Key passed to MusicUtils for the timestamp of the last successful tile fetch; onCreate
     * measures the minutes elapsed since it.
     */
    private static final String LIBRARTFACE_TIME = "LibraryFaceTime";
    private Context mContext;
    /**
     * The one inflated content row, reused by every getView call; initView fills it once, and the
     * adapter falls back to an empty View while it is null.
     */
    private View mView;
    private LayoutInflater mInflater;

    /**
     * Page size asked of the server; it matches the three collection cards bound in
     * initCollectClickEvent.
     */
    private static final int COLLECT_ITEMS_PAGE_SIZE = 3;

    // 设置图片前景的选项
    private DisplayImageOptions options;

    /**
     * Recommended collections, read by index 0 to 2 for the three cards, their clicks and their
     * play buttons. COLLECTS_UPDATE replaces it on the main thread.
     */
    private ArrayList<CollectDetailItem> mDetailList;

    private Gson mGson;

    /**
     * In-memory bitmap cache keyed by icon URL and sized in bytes. clearMemoryCache nulls it in
     * onDestroy.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    private ImageLoader mImageLoader;

    private static final int COLLECTS_UPDATE = 9;

    private static final String XIMALAYAFM = "com.ximalaya.ting.android.gionee";
    /**
     * Results of playAllSong: a non-empty track list to play, or nothing to play.
     */
    private static final int GET_SONGLIST_COMPLETED = 14;
    private static final int GET_SONGLIST_NULL = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, so the fragment holds no reference to the activity through
        // this field.
        mContext = GnMusicApp.getInstance().getApplicationContext();
        mGson = new Gson();
        mMainLibraryAdapter = new MainLibraryAdapter();
        mDetailList = new ArrayList<CollectDetailItem>();
        mImageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk and decoded as RGB_565 (2 bytes per pixel
        // instead of 4) to halve bitmap memory.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).
                        bitmapConfig(Bitmap.Config.RGB_565).build();
        // The cache must exist before the tile thread starts, because that thread calls
        // getLibraryFaceCacheBitmap, which reads mMemoryCache.
        initMemoryCache();
        initLibraryFaceThread();
        initCollect();
        // Minutes since the last successful fetch. At 0 or less, or at 1440 or more (24 hours),
        // the tiles are fetched again. For example, 1500 minutes triggers a fetch, while 60
        // minutes leaves only the cached data.
        long time = MusicUtils.getTimeDifferenceByMinute(mContext, LIBRARTFACE_TIME);
        if (time <= 0 || time >= 1440) {
            MyLibraryFaceThread mMyLibraryFaceThread = new MyLibraryFaceThread();
            mMyLibraryFaceThread.start();
        }
    }

    /**
     * Loads the cached tiles off the main thread, because it reads preferences and decodes bitmap
     * files.
     */
    private void initLibraryFaceThread() {
        Thread mLibraryThread = new Thread() {

            @Override
            public void run() {
                initLibraryFace();
            }

        };
        mLibraryThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the content row when it was not created in onCreateView, then refreshes the
        // list so getView binds the new view.
        if (mView == null) {
            LogUtil.i(TAG, "onResume mView == null");
            initView();
            if (mMainLibraryAdapter != null) {
                mMainLibraryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created with the thread that builds the fragment (the main thread), so every case runs there
     * and can touch views and replace the shared lists. Exceptions are caught so that a bad
     * message cannot crash the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case LIBRARTFACE_UPDATE: {
                        // Replacing the list, rather than merging into it, means the last tile
                        // message to arrive wins, whether it comes from the cached load or the
                        // network load.
                        mLibraryFaceItems = (ArrayList<LibraryFaceItem>) msg.obj;
                        if (mMainLibraryAdapter != null) {
                            mMainLibraryAdapter.notifyDataSetChanged();
                        }
                    }
                        break;

                    case COLLECTS_UPDATE: {
                        mDetailList = (ArrayList<CollectDetailItem>) msg.obj;
                        if (mMainLibraryAdapter != null) {
                            mMainLibraryAdapter.notifyDataSetChanged();
                        }
                        break;
                    }

                    case GET_SONGLIST_COMPLETED: {
                        ArrayList<TrackInfoItem> songList = (ArrayList<TrackInfoItem>) msg.obj;
                        // Starts playback at track 0 of the fetched collection, passing a source
                        // label and a type code to MusicUtils.
                        MusicUtils.playOnlineListAll(GnMusicApp.getInstance(), songList, 0, "精选集播放", "7");
                    }
                        break;

                    case GET_SONGLIST_NULL: {
                        MusicUtils.showToast(GnMusicApp.getInstance(), R.string.emptyplaylist);
                    }
                        break;

                    default:
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    SkinMgr mgr = SkinMgr.getInstance();

    /**
     * Parses the tile JSON saved by the last network fetch and attaches any bitmap found in memory
     * or on disk. A parse failure yields an empty list, so the update message may carry zero
     * items; failures here are only logged.
     */
    private void initLibraryFace() {
        try {
            SharedPreferences pre = GnMusicApp.getInstance().getSharedPreferences(LIBRARTFACE_INFOS, Context.MODE_PRIVATE);
            String libraryInfo = pre.getString(LIBRARTFACE_INFOS, "");
            ArrayList<LibraryFaceItem> libraryFaceItems = parseJsonAndLibraryFaceItems(libraryInfo);
            int size = libraryFaceItems.size();
            for (int i = 0; i < size; i++) {
                LibraryFaceItem libraryFaceItem = libraryFaceItems.get(i);
                Bitmap libraryFaceIconBitmap = getLibraryFaceCacheBitmap(libraryFaceItem);
                libraryFaceItem.setMiconBitmap(libraryFaceIconBitmap);
            }
            Message message = mHandler.obtainMessage();
            message.what = LIBRARTFACE_UPDATE;
            message.obj = libraryFaceItems;
            mHandler.sendMessage(message);
        } catch (Throwable e) {
            LogUtil.i(TAG, "initLibraryFace e=" + e.toString());
        }
    }

    /**
     * Binds the adapter to the list on every call but builds the shared row only once, so a
     * recreated fragment view keeps the same mView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The list layout is attached by the caller (attachToRoot false), as Fragment.onCreateView
        // requires.
        View rootView = mInflater.inflate(R.layout.fg_main_library, container, false);
        AmigoListView listview = (AmigoListView) rootView.findViewById(R.id.main_library_listview);
        listview.setAdapter(mMainLibraryAdapter);
        if (mView == null) {
            initView();
        }
        return rootView;
    }

    /**
     * Inflates the row with no parent, because the adapter returns it as a list item. It then
     * binds the fields and applies the theme colours; any failure is logged and leaves mView as it
     * was.
     */
    private void initView() {
        try {
            mView = mInflater.inflate(R.layout.fg_main_library_item, null);
            if (mView != null) {
                initView(mView);
                settingView();
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, " v--mLayoutInflater.inflate=" + e.toString());
        }
    }

    /**
     * Looks up the bitmap first in memory and then on disk. The key is the icon URL and the file
     * path comes from FilePathUtils for the same item. A disk hit is put in memory so later calls
     * skip decoding. The method returns null when neither holds it, or when the cache was already
     * cleared, because the resulting exception is caught.
     */
    private Bitmap getLibraryFaceCacheBitmap(LibraryFaceItem item) {
        if (item == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            String key = item.getmFocusIconUrl();
            String path = FilePathUtils.getLibraryFacePicPath(item);
            bitmap = mMemoryCache.get(key);
            if (bitmap == null && FileUtil.isExist(path)) {
                bitmap = ImageUtil.getBitmapFromFilePath(path);
                if (bitmap != null) {
                    mMemoryCache.put(key, bitmap);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Evicts every bitmap and drops the cache reference. Threads still running afterwards then get
     * null from getLibraryFaceCacheBitmap.
     */
    private void clearMemoryCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
            mMemoryCache = null;
        }
    }

    private void initMemoryCache() {
        // Cache budget is one eighth of the maximum heap in bytes; for example, a 256 MB heap
        // gives a 32 MB cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int mCacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public void onDestroy() {
        clearMemoryCache();
        super.onDestroy();
    }

    /**
     * Caches every themed or data-bound child of the content row. It must run before settingView
     * and before the adapter binds data, because both use these fields without null checks.
     */
    private void initView(View v) {
        mSoundIm = (ImageView) v.findViewById(R.id.sound_list_im2);
        mSoundTv = (TextView) v.findViewById(R.id.sound_list_tv3);
        mSoundName = (TextView) v.findViewById(R.id.sound_list_tv);
        mSoundDes = (TextView) v.findViewById(R.id.sound_list_tv2);
        mSoundTrigon = (ImageView) v.findViewById(R.id.sound_list_im);
        mBillIm = (ImageView) v.findViewById(R.id.lib_billboard_im2);
        mBillTv = (TextView) v.findViewById(R.id.lib_billboard_tv3);
        mBillName = (TextView) v.findViewById(R.id.img_lib_billboard_tv);
        mBillDes = (TextView) v.findViewById(R.id.lib_billboard_tv2);
        mBillTrigon = (ImageView) v.findViewById(R.id.lib_billboard_im);
        mFmIm = (ImageView) v.findViewById(R.id.lib_fm_im2);
        mFmTv = (TextView) v.findViewById(R.id.lib_fm_tv3);
        mFmName = (TextView) v.findViewById(R.id.img_lib_fm_tv);
        mFmDes = (TextView) v.findViewById(R.id.lib_fm_tv2);
        mFmTrigon = (ImageView) v.findViewById(R.id.lib_fm_im);
        mSingersIm = (ImageView) v.findViewById(R.id.lib_singers_im2);
        mSingersTv = (TextView) v.findViewById(R.id.lib_singers_tv3);
        mSingersName = (TextView) v.findViewById(R.id.img_lib_singers_tv);
        mSingersDes = (TextView) v.findViewById(R.id.lib_singers_tv2);
        mSingersTrigon = (ImageView) v.findViewById(R.id.lib_singers_im);
        mcollectionName = (TextView) v.findViewById(R.id.collection_name);
        mcollectionDes = (TextView) v.findViewById(R.id.toomnibus_tv);
        mcollectionTrigon = (ImageView) v.findViewById(R.id.toomnibus);
        mLine = v.findViewById(R.id.line);
        layout1 = (MusicStyleChangeRelativeLayout) v.findViewById(R.id.collect1);
        title1 = (TextView) v.findViewById(R.id.omnibusdetail1_title);
        style11 = (TextView) v.findViewById(R.id.omnibusdetail1_style1);
        style12 = (TextView) v.findViewById(R.id.omnibusdetail1_style2);
        style13 = (TextView) v.findViewById(R.id.omnibusdetail1_style3);
        playCount1 = (TextView) v.findViewById(R.id.omnibusdetail1_count);
        listen1 = (ImageView) v.findViewById(R.id.collect_listen1);
        mLine11 = v.findViewById(R.id.view11);
        mLine12 = v.findViewById(R.id.view12);

        layout2 = (MusicStyleChangeRelativeLayout) v.findViewById(R.id.collect2);
        title2 = (TextView) v.findViewById(R.id.omnibusdetail2_title);
        style21 = (TextView) v.findViewById(R.id.omnibusdetail2_style1);
        style22 = (TextView) v.findViewById(R.id.omnibusdetail2_style2);
        style23 = (TextView) v.findViewById(R.id.omnibusdetail2_style3);
        playCount2 = (TextView) v.findViewById(R.id.omnibusdetail2_count);
        listen2 = (ImageView) v.findViewById(R.id.collect_listen2);
        mLine21 = v.findViewById(R.id.view21);
        mLine22 = v.findViewById(R.id.view22);

        layout3 = (MusicStyleChangeRelativeLayout) v.findViewById(R.id.collect3);
        title3 = (TextView) v.findViewById(R.id.omnibusdetail3_title);
        style31 = (TextView) v.findViewById(R.id.omnibusdetail3_style1);
        style32 = (TextView) v.findViewById(R.id.omnibusdetail3_style2);
        style33 = (TextView) v.findViewById(R.id.omnibusdetail3_style3);
        playCount3 = (TextView) v.findViewById(R.id.omnibusdetail3_count);
        listen3 = (ImageView) v.findViewById(R.id.collect_listen3);
        mLine31 = v.findViewById(R.id.view31);
        mLine32 = v.findViewById(R.id.view32);
    }

    /**
     * The white and colorful themes set their own drawables and lines. Other values leave the
     * layout defaults. Colors are ARGB, so 0x20000000 is black at alpha 0x20 (about 12%) and
     * 0x50000000 is about 31%.
     */
    public void settingView() {
        // Item names use the primary colour, descriptions and tags the secondary colour, and play
        // counts the third colour, all taken from the current skin.
        mSoundTv.setTextColor(mgr.getContentColorSecondaryOnBackgroud());
        mSoundName.setTextColor(mgr.getContentColorPrimaryOnBackgroud());
        mSoundDes.setTextColor(mgr.getContentColorSecondaryOnBackgroud());

        mBillTv.setTextColor(mgr.getContentColorSecondaryOnBackgroud());
        mBillName.setTextColor(mgr.getContentColorPrimaryOnBackgroud());
        mBillDes.setTextColor(mgr.getContentColorSecondaryOnBackgroud());

        mFmTv.setTextColor(mgr.getContentColorSecondaryOnBackgroud());
        mFmName.setTextColor(mgr.getContentColorPrimaryOnBackgroud());
        mFmDes.setTextColor(mgr.getContentColorSecondaryOnBackgroud());

        mSingersTv.setTextColor(mgr.getContentColorSecondaryOnBackgroud());
        mSingersName.setTextColor(mgr.getContentColorPrimaryOnBackgroud());
        mSingersDes.setTextColor(mgr.getContentColorSecondaryOnBackgroud());

        mcollectionName.setTextColor(mgr.getContentColorPrimaryOnBackgroud());
        mcollectionDes.setTextColor(mgr.getContentColorSecondaryOnBackgroud());

        title1.setTextColor(mgr.getContentColorPrimaryOnBackgroud());
        title2.setTextColor(mgr.getContentColorPrimaryOnBackgroud());
        title3.setTextColor(mgr.getContentColorPrimaryOnBackgroud());

        playCount1.setTextColor(mgr.getContentColorThirdlyOnBackgroud());
        playCount2.setTextColor(mgr.getContentColorThirdlyOnBackgroud());
        playCount3.setTextColor(mgr.getContentColorThirdlyOnBackgroud());

        setTagStyleColor(style11, style12, style13);
        setTagStyleColor(style21, style22, style23);
        setTagStyleColor(style31, style32, style33);

        if (mgr.getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mSoundTrigon.setImageResource(R.drawable.more_12_skin_white);
            mBillTrigon.setImageResource(R.drawable.more_12_skin_white);
            mFmTrigon.setImageResource(R.drawable.more_12_skin_white);
            mSingersTrigon.setImageResource(R.drawable.more_12_skin_white);
            mcollectionTrigon.setImageResource(R.drawable.more_12_skin_white);

            mLine.setBackgroundColor(0x20000000);
            layout1.setBackgroundResource(R.drawable.collect_bg_red_skin_white);
            layout2.setBackgroundResource(R.drawable.collect_bg_orange_skin_white);
            layout3.setBackgroundResource(R.drawable.collect_bg_yellow_skin_white);

            setTagStyleBackground(style11, style12, style13);
            setTagStyleBackground(style21, style22, style23);
            setTagStyleBackground(style31, style32, style33);

            listen1.setBackgroundResource(R.drawable.icon_song_list_love_gay);
            listen2.setBackgroundResource(R.drawable.icon_song_list_love_gay);
            listen3.setBackgroundResource(R.drawable.icon_song_list_love_gay);

            mLine11.setBackgroundColor(0x50000000);
            mLine12.setBackgroundColor(0x20000000);
            mLine21.setBackgroundColor(0x50000000);
            mLine22.setBackgroundColor(0x20000000);
            mLine31.setBackgroundColor(0x50000000);
            mLine32.setBackgroundColor(0x20000000);
        } else if (mgr.getThemeType() == SkinMgr.THEME_TYPE_COLORFUL) {
            mSoundTrigon.setImageResource(R.drawable.more_12);
            mBillTrigon.setImageResource(R.drawable.more_12);
            mFmTrigon.setImageResource(R.drawable.more_12);
            mSingersTrigon.setImageResource(R.drawable.more_12);
            mcollectionTrigon.setImageResource(R.drawable.more_12);
            mLine.setBackgroundColor(0x20FFFFFF);

        }
    }

    /**
     * Gives the three tag labels of one card the skin's secondary text colour.
     */
    private void setTagStyleColor(TextView style1, TextView style2, TextView style3) {
        style1.setTextColor(mgr.getContentColorSecondaryOnBackgroud());
        style2.setTextColor(mgr.getContentColorSecondaryOnBackgroud());
        style3.setTextColor(mgr.getContentColorSecondaryOnBackgroud());
    }

    /**
     * Sets the white-skin tag background and then 8dp of horizontal padding. The padding is set
     * after the background, because setting a background with its own padding replaces the view's
     * padding.
     */
    private void setTagStyleBackground(TextView style1, TextView style2, TextView style3) {
        final int padding = DisplayUtils.dip2px(mContext, 8);
        style1.setBackgroundResource(R.drawable.collect_tab_skin_white);
        style2.setBackgroundResource(R.drawable.collect_tab_skin_white);
        style3.setBackgroundResource(R.drawable.collect_tab_skin_white);

        style1.setPadding(padding, 0, padding, 0);
        style2.setPadding(padding, 0, padding, 0);
        style3.setPadding(padding, 0, padding, 0);
    }

    /**
     * Copies the tiles into the four entry rows by id. A tile without a bitmap keeps the current
     * image, but its description is always set. It does nothing until the first LIBRARTFACE_UPDATE
     * message has set the list.
     */
    private void updateLibraryFace() {
        if (mLibraryFaceItems == null) {
            LogUtil.i(TAG, "updateLibraryFace()--mLibraryFaceItems == null--return");
            return;
        }
        int libraryNumbers = mLibraryFaceItems.size();
        for (int i = 0; i < libraryNumbers; i++) {
            LibraryFaceItem libraryFaceItem = mLibraryFaceItems.get(i);
            int id = libraryFaceItem.getmId();
            if (id == LIBRARTFACE_BOARDS) {
                Bitmap bit = libraryFaceItem.getMiconBitmap();
                if (bit != null) {
                    mSoundIm.setImageBitmap(bit);
                }
                mSoundTv.setText(libraryFaceItem.getmDescription());
            }
            if (id == LIBRARTFACE_BILLBOARD) {
                Bitmap bit = libraryFaceItem.getMiconBitmap();
                if (bit != null) {
                    mBillIm.setImageBitmap(bit);
                }
                mBillTv.setText(libraryFaceItem.getmDescription());
            }
            if (id == LIBRARTFACE_FM) {
                Bitmap bit = libraryFaceItem.getMiconBitmap();
                if (bit != null) {
                    mFmIm.setImageBitmap(bit);
                }
                mFmTv.setText(libraryFaceItem.getmDescription());
            }
            if (id == LIBRARTFACE_SINGERS) {
                Bitmap bit = libraryFaceItem.getMiconBitmap();
                if (bit != null) {
                    mSingersIm.setImageBitmap(bit);
                }
                mSingersTv.setText(libraryFaceItem.getmDescription());
            }
        }
    }

    /**
     * A one-row adapter whose only row is the fragment's shared mView. Each getView call rebinds
     * tile data, collection data and click listeners, so notifyDataSetChanged is how new data
     * reaches the screen.
     */
    class MainLibraryAdapter extends BaseAdapter {
        /**
         * Each AbsInterceptGprs field is a gate for one entry. The menu listener calls startClick,
         * and onOKClick holds the action taken once the gate passes.
         */
        private AbsInterceptGprs mSonglistAbsInterceptGprs = new AbsInterceptGprs(getActivity()) {

            @Override
            protected void onOKClick() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SongBoardActivity.class);
                startActivity(intent);
            }

        };

        private AbsInterceptGprs mAllCollectAbsInterceptGprs = new AbsInterceptGprs(getActivity()) {

            @Override
            protected void onOKClick() {
            }

        };

        private AbsInterceptGprs mCollectDetailAbsInterceptGprs = new AbsInterceptGprs(getActivity()) {

            // Opens the chosen collection's song list. The tag selects index 0, 1 or 2 of
            // mDetailList, and that item's id, name, cover URL, tags and play count go into a
            // bundle under the keys that SongListActivity reads. Errors are caught and printed.
            @Override
            protected void onOKClick(Object tagObj) {
                try {
                    int tag = (Integer) tagObj;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SongListActivity.class);
                    Bundle bundle = new Bundle();
                    switch (tag) {
                        case TYPE_COLLECTITEMONE:
                            bundle.putString("id", String.valueOf(mDetailList.get(0).getListid()));
                            bundle.putString("title", mDetailList.get(0).getCollectname());
                            bundle.putString("boardCoverUrl", mDetailList.get(0).getCollectlogo());
                            bundle.putStringArrayList("tagArray", mDetailList.get(0).getTagArray());
                            bundle.putLong("bordPlayCount", mDetailList.get(0).getPlaycount());
                            break;

                        case TYPE_COLLECTITEMTWO:
                            bundle.putString("id", String.valueOf(mDetailList.get(1).getListid()));
                            bundle.putString("title", mDetailList.get(1).getCollectname());
                            bundle.putString("boardCoverUrl", mDetailList.get(1).getCollectlogo());
                            bundle.putStringArrayList("tagArray", mDetailList.get(1).getTagArray());
                            bundle.putLong("bordPlayCount", mDetailList.get(1).getPlaycount());
                            break;

                        case TYPE_COLLECTITEMTHREE:
                            bundle.putString("id", String.valueOf(mDetailList.get(2).getListid()));
                            bundle.putString("title", mDetailList.get(2).getCollectname());
                            bundle.putString("boardCoverUrl", mDetailList.get(2).getCollectlogo());
                            bundle.putStringArrayList("tagArray", mDetailList.get(2).getTagArray());
                            bundle.putLong("bordPlayCount", mDetailList.get(2).getPlaycount());
                            break;

                    }
                    intent.putExtra("data", bundle);
                    intent.putExtra("isFromCollect", true);
                    // CLEAR_TOP reuses an existing SongListActivity in the task instead of
                    // stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onOKClick() {
                initWhenHasNetworkNotifyActivity();
            }

        };

        private AbsInterceptGprs mToplistAbsInterceptGprs = new AbsInterceptGprs(getActivity()) {

            @Override
            protected void onOKClick() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TopBoardsActivity.class);
                startActivity(intent);
            }

        };

        private AbsInterceptGprs mRadioAbsInterceptGprs = new AbsInterceptGprs(getActivity()) {

            @Override
            protected void onOKClick() {
                startFM();
            }

            // If the FM app is in the encrypted space, it shows a toast instead. Otherwise,
            // installed versions at or above XIMALAYAFM_FIND_VERSION open the find page URI and
            // older ones open the plain open URI. For example, version 1.5.0 against 1.4.5
            // compares at 0 or above, so the find page opens.
            private void startFM() {
                try {
                    String version = getFMVersionName();
                    LogUtil.i(TAG, "version=" + version);
                    Intent gioneeTingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("gioneeTing://open"));
                    boolean IsXimalayaEncryptSpaceApp = MusicUtils.isEncryptSpaceApp(XIMALAYAFM, gioneeTingIntent);
                    LogUtil.i(TAG, "ximalaya dongjie=" + IsXimalayaEncryptSpaceApp);
                    if (IsXimalayaEncryptSpaceApp) {
                        Toast.makeText(mContext, R.string.dongjie_FM, Toast.LENGTH_LONG).show();
                    } else {
                        if (ApkInstallUtils.versionCompare(version, XIMALAYAFM_FIND_VERSION) >= 0) {
                            LogUtil.i(TAG, "find");
                            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("gioneeTing://openfind"));
                            startActivity(mIntent);
                        } else {
                            LogUtil.i(TAG, "shouyinji");
                            Intent gioneeTingIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("gioneeTing://open"));
                            startActivity(gioneeTingIntent1);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, "FM click exception e=" + e.toString());
                }
            }

            // Returns the FM package's versionName, or null when the package lookup throws, for
            // instance when it is not installed.
            private String getFMVersionName() {
                String s = null;
                try {
                    PackageInfo pi = mContext.getPackageManager().getPackageInfo(XIMALAYAFM, 0);
                    s = pi.versionName;
                } catch (Throwable e) {

                }
                return s;
            }
        };

        private AbsInterceptGprs mArtistLibAbsInterceptGprs = new AbsInterceptGprs(getActivity()) {

            @Override
            protected void onOKClick() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), OnlineArtistsMainActivity.class);
                startActivity(intent);
            }

        };

        private AbsInterceptGprs mSongBoardsInterceptGprs = new AbsInterceptGprs(getActivity()) {

            @Override
            protected void onOKClick() {
                Intent intent = new Intent();
                intent.putExtra("song_board_context", "MainLibraryFragment");
                intent.setClass(getActivity(), SongBoardSortActivity.class);
                startActivity(intent);
            }

        };

        /**
         * Opens the live-streaming app through a custom action and URI. Exceptions, for example
         * when no activity handles the intent, are caught and printed.
         */
        private AbsInterceptGprs mYYAbsInterceptGprs = new AbsInterceptGprs(getActivity()) {

            @Override
            protected void onOKClick() {
                try {
                    String uri = "garvato://3g.yy.com:80?bundle_extra_type=0";
                    final Intent intent = new Intent();
                    intent.setAction("com.duowan.mobile.amigo.entry");
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        };

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                initViews(mView);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // While the row has not been inflated, a blank View is returned so the list still gets
            // a non-null item.
            return mView == null ? new View(getActivity()) : mView;
        }

        private void initViews(View rootView) {
            try {
                // Clears any click listener on the row itself, so that only the child tiles and
                // cards react to taps.
                rootView.setOnClickListener(null);
                initMenuClickEvent(rootView);
                initCollectClickEvent(rootView);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the FM tile only when its app is installed and not in the encrypted space; this
         * method never hides it. It refreshes the tile contents, then tags each entry with its
         * TYPE_ value and shares one click listener among all of them.
         */
        private void initMenuClickEvent(View rootView) {
            LinearLayout allSongBoard = (LinearLayout) rootView.findViewById(R.id.img_lib_songboard);
            LinearLayout billBoard = (LinearLayout) rootView.findViewById(R.id.img_lib_billboard);
            LinearLayout fm = (LinearLayout) rootView.findViewById(R.id.img_lib_fm);
            LinearLayout singers = (LinearLayout) rootView.findViewById(R.id.img_lib_singers);
            LinearLayout collectll = (LinearLayout) rootView.findViewById(R.id.toomnibus_ll);

            boolean isXimalayaExist = MusicUtils.isPackageExist(XIMALAYAFM);
            Intent gioneeTingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("gioneeTing://open"));
            boolean IsXimalayaEncryptSpaceApp = MusicUtils.isEncryptSpaceApp(XIMALAYAFM, gioneeTingIntent);
            LogUtil.i(TAG, "ximalaya dongjie=" + IsXimalayaEncryptSpaceApp);
            if (isXimalayaExist && !IsXimalayaEncryptSpaceApp) {
                LogUtil.i(TAG, "isXimalayaExist=" + isXimalayaExist);
                fm.setVisibility(View.VISIBLE);
            }
            updateLibraryFace();
            allSongBoard.setTag(TYPE_SONGLIST);
            allSongBoard.setOnClickListener(mMenuOnclickListener);

            billBoard.setTag(TYPE_TOPLIST);
            billBoard.setOnClickListener(mMenuOnclickListener);

            fm.setTag(TYPE_RADIO);
            fm.setOnClickListener(mMenuOnclickListener);

            singers.setTag(TYPE_ARTISTLIB);
            singers.setOnClickListener(mMenuOnclickListener);

            collectll.setTag(TYPE_COLLECT);
            collectll.setOnClickListener(mMenuOnclickListener);
        }

        /**
         * Binds the collection header and the three cards. Each card shows its name, cover,
         * formatted play count and tags. The card and its play button share one tag,
         * TYPE_COLLECTITEMONE, TWO or THREE, so both resolve to the same mDetailList index.
         */
        private void initCollectClickEvent(View rootView) {
            LinearLayout fl1 = (LinearLayout) rootView.findViewById(R.id.collectll);
            ImageView logo1 = (ImageView) rootView.findViewById(R.id.omnibus1_iv);
            ImageButton play1 = (ImageButton) rootView.findViewById(R.id.omnibus1_play);
            ImageView logo2 = (ImageView) rootView.findViewById(R.id.omnibus2_iv);
            ImageButton play2 = (ImageButton) rootView.findViewById(R.id.omnibus2_play);
            ImageView logo3 = (ImageView) rootView.findViewById(R.id.omnibus3_iv);
            ImageButton play3 = (ImageButton) rootView.findViewById(R.id.omnibus3_play);
            fl1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The header click order: a tap within 1000 ms of the previous one is ignored,
                    // no network shows a toast, Wi-Fi-only mode on mobile data goes through the
                    // gate, and otherwise the collections are fetched again.
                    if (ClickUtils.isFastDoubleClick(1000)) {
                        LogUtil.i(TAG, "mNextListener quick");
                    } else if (!AppConfig.getInstance().isNetworkEnabled()) {
                        MusicUtils.showToast(GnMusicApp.getInstance(), R.string.network_error);
                    } else if (AppConfig.getInstance().isWifiSwitchOpenAndMobileConnect()) {
                        mCollectDetailAbsInterceptGprs.startClick();
                    } else {
                        new GetCollectInfoThread().start();
                    }

                }

            });
            // Cards are filled from indexes 0, 1 and 2 in turn, matching COLLECT_ITEMS_PAGE_SIZE.
            if (mDetailList.get(0) != null) {
                title1.setText(mDetailList.get(0).getCollectname().trim());
                mImageLoader.displayImage(mDetailList.get(0).getCollectlogo(), logo1, options);
                playCount1.setText(FileUtil.transferUnit(mDetailList.get(0).getPlaycount()));
                setTagArray(mDetailList.get(0), style11, style12, style13);
            }
            if (mDetailList.get(1) != null) {
                title2.setText(mDetailList.get(1).getCollectname().trim());
                mImageLoader.displayImage(mDetailList.get(1).getCollectlogo(), logo2, options);
                playCount2.setText(FileUtil.transferUnit(mDetailList.get(1).getPlaycount()));
                setTagArray(mDetailList.get(1), style21, style22, style23);

            }
            if (mDetailList.get(2) != null) {
                title3.setText(mDetailList.get(2).getCollectname().trim());
                mImageLoader.displayImage(mDetailList.get(2).getCollectlogo(), logo3, options);
                playCount3.setText(FileUtil.transferUnit(mDetailList.get(2).getPlaycount()));
                setTagArray(mDetailList.get(2), style31, style32, style33);
            }
            layout1.setTag(TYPE_COLLECTITEMONE);
            layout1.setOnClickListener(mMenuOnclickListener);
            play1.setTag(TYPE_COLLECTITEMONE);
            play1.setOnClickListener(mPlayOnClickListener);

            layout2.setTag(TYPE_COLLECTITEMTWO);
            layout2.setOnClickListener(mMenuOnclickListener);
            play2.setTag(TYPE_COLLECTITEMTWO);
            play2.setOnClickListener(mPlayOnClickListener);

            layout3.setTag(TYPE_COLLECTITEMTHREE);
            layout3.setOnClickListener(mMenuOnclickListener);
            play3.setTag(TYPE_COLLECTITEMTHREE);
            play3.setOnClickListener(mPlayOnClickListener);
        }

        /**
         * Starting playback is queued with NetworkGuard wrapped in OnPlayMusicNoWlanCallback, so
         * the runnable runs only when that callback lets it. The runnable starts the fly-to-player
         * animation from the button's screen position and fetches the matching collection.
         */
        private View.OnClickListener mPlayOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                try {

                    NetworkGuard.getInstance().enqueueNetworkAction(new OnPlayMusicNoWlanCallback(new Runnable() {

                        @Override
                        public void run() {
                            // Filled with the x and y on-screen position of the tapped button,
                            // which is where the animation starts.
                            int[] start_location = new int[2];
                            int tag = (Integer) view.getTag();
                            switch (tag) {
                                case TYPE_COLLECTITEMONE:
                                    view.getLocationOnScreen(start_location);

                                    PlayAnimationutil.doAnim(start_location, getActivity());
                                    playAllSong(mDetailList.get(0));
                                    break;

                                case TYPE_COLLECTITEMTWO:
                                    view.getLocationOnScreen(start_location);
                                    PlayAnimationutil.doAnim(start_location, getActivity());
                                    playAllSong(mDetailList.get(1));
                                    break;

                                case TYPE_COLLECTITEMTHREE:
                                    view.getLocationOnScreen(start_location);
                                    PlayAnimationutil.doAnim(start_location, getActivity());
                                    playAllSong(mDetailList.get(2));
                                    break;

                            }

                        }

                    }));
                } catch (Throwable e) {
                    LogUtil.i(TAG, "mPlayOnClickListener e=" + e.toString());
                }
            }

        };

        /**
         * Fetches the collection's tracks on a new thread and reports back to mHandler. If no
         * server is available, nothing is posted.
         */
        private void playAllSong(final CollectDetailItem item) {
            Thread thread = new Thread() {

                @Override
                public void run() {
                    OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
                    if (server != null) {
                        ArrayList<TrackInfoItem> songList = (ArrayList<TrackInfoItem>) server.getCollectSongListItem(item.getListid(), false);

                        if (songList == null || songList.size() == 0) {
                            mHandler.sendEmptyMessage(GET_SONGLIST_NULL);
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.obj = songList;
                            message.what = GET_SONGLIST_COMPLETED;
                            // Drops any completed-fetch message still pending, so that if several
                            // fetches finish close together only the newest list is played.
                            mHandler.removeMessages(GET_SONGLIST_COMPLETED);
                            mHandler.sendMessage(message);
                        }
                    }
                }

            };
            thread.start();
        }

        View.OnClickListener mMenuOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every view using this listener must carry an Integer tag; the tag picks the gate
                // whose startClick runs.
                int type = (Integer) view.getTag();
                switch (type) {
                    case TYPE_SONGLIST:
                        mSonglistAbsInterceptGprs.startClick();
                        break;
                    case TYPE_TOPLIST:
                        mToplistAbsInterceptGprs.startClick();
                        break;
                    case TYPE_RADIO:
                        mRadioAbsInterceptGprs.startClick();
                        break;
                    case TYPE_ARTISTLIB:
                        mArtistLibAbsInterceptGprs.startClick();
                        break;

                    case TYPE_SONGBOARD:
                        mSongBoardsInterceptGprs.startClick();
                        break;

                    case TYPE_YY:
                        mYYAbsInterceptGprs.startClick();
                        break;

                    case TYPE_COLLECT:
                        mAllCollectAbsInterceptGprs.startClick();
                        break;

                    case TYPE_COLLECTITEMONE:
                    case TYPE_COLLECTITEMTWO:
                    case TYPE_COLLECTITEMTHREE:
                        // The tag is passed on so that onOKClick(Object) can pick the card's
                        // index.
                        mCollectDetailAbsInterceptGprs.startClick(view.getTag());
                        break;
                    default:
                        break;
                }
            }

        };

        /**
         * Shows at most three tags. For example, four tags are capped to three and all three
         * labels are shown, while two tags hide the third label. With one tag, style1 is set only
         * if the tag is non-blank. With zero tags no case matches, and the labels keep whatever
         * they showed before.
         */
        private void setTagArray(CollectDetailItem item, TextView style1, TextView style2, TextView style3) {
            int size = item.getTagArray().size();
            if (size > 3) {
                size = 3;
            }
            switch (size) {
                case 1:
                    style3.setVisibility(View.GONE);
                    style2.setVisibility(View.GONE);
                    if (item.getTagArray().get(0) != null) {
                        if (!item.getTagArray().get(0).trim().equals("")) {
                            style1.setText(item.getTagArray().get(0));
                        }
                    }
                    break;
                case 2:
                    style3.setVisibility(View.GONE);
                    style2.setVisibility(View.VISIBLE);
                    style2.setText(item.getTagArray().get(1));
                    style1.setText(item.getTagArray().get(0));
                    break;
                case 3:
                    style3.setVisibility(View.VISIBLE);
                    style2.setVisibility(View.VISIBLE);
                    style3.setText(item.getTagArray().get(2));
                    style2.setText(item.getTagArray().get(1));
                    style1.setText(item.getTagArray().get(0));
                    break;
            }
        }
    }

    /**
     * Fetches the tiles from the server, downloads any icon missing on disk, loads each bitmap
     * through the cache and posts LIBRARTFACE_UPDATE.
     */
    private class MyLibraryFaceThread extends Thread {
        public MyLibraryFaceThread() {

        }

        public void run() {
            try {
                ArrayList<LibraryFaceItem> libraryFaceItems = getLibraryFaceItems();
                int size = libraryFaceItems.size();
                // The time stamp is written only after a non-empty result, so a failed fetch is
                // retried the next time onCreate runs.
                if (libraryFaceItems != null && size > 0) {
                    MusicUtils.setTimePoint(mContext, LIBRARTFACE_TIME);
                }
                for (int i = 0; i < size; i++) {
                    LibraryFaceItem libraryFaceItem = libraryFaceItems.get(i);
                    libraryFaceItem.getmFocusIconUrl();

                    // Ensures the icon directory exists before each download writes into it.
                    FileUtil.createNewDirectory(FilePathUtils.getLibraryFacePath());
                    String path = FilePathUtils.getLibraryFacePicPath(libraryFaceItem);

                    // Only missing files are downloaded; an icon already on disk is reused,
                    // because its path is derived from the item.
                    if (!FileUtil.isExist(path)) {
                        OnlineUtil.downloadSingleFile(libraryFaceItem.getmFocusIconUrl(), path);
                    }
                    Bitmap libraryFaceIconBitmap = getLibraryFaceCacheBitmap(libraryFaceItem);
                    libraryFaceItem.setMiconBitmap(libraryFaceIconBitmap);
                }
                Message message = mHandler.obtainMessage();
                message.what = LIBRARTFACE_UPDATE;
                message.obj = libraryFaceItems;
                mHandler.sendMessage(message);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private ArrayList<LibraryFaceItem> getLibraryFaceItems() {

            return getAllLibraryFaceItem(mContext);

        }

    }

    private static String getLibraryFaceRequestUrl() {
        // Joins the environment's base address, the module endpoint and this app's version name as
        // the v query parameter.
        return OnlineUtil.getTestOrProductAps() + "/music/api/musicLibModuleGet.do?v=" + DeviceUtil.getVersionName();
    }

    /**
     * Runs a blocking HTTPS GET, so it must be called off the main thread. It saves the raw
     * response under LIBRARTFACE_INFOS for initLibraryFace to parse on the next start, then
     * returns the parsed items.
     */
    public static ArrayList<LibraryFaceItem> getAllLibraryFaceItem(Context context) {
        String httpUrl = getLibraryFaceRequestUrl();
        String responseJson = OnlineUtil.getResponseStringByHttpsURLConnection(httpUrl, "GET");
        SharedPreferences prefs = context.getSharedPreferences(LIBRARTFACE_INFOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(LIBRARTFACE_INFOS, responseJson);
        // commit writes synchronously, so the cache is on disk before parsing starts.
        edit.commit();
        return parseJsonAndLibraryFaceItems(responseJson);
    }

    /**
     * Expects a root object whose array "l" holds items with "i" (id), "m", "d" (description) and
     * "f" (icon URL). Missing fields default to 0 or "". A null input gives an empty list, and any
     * parse error clears what was already built, so the result is either complete or empty. For
     * example, {"l":[{"i":2,"d":"x"}]} gives one item with id 2, description x and an empty URL.
     */
    private static ArrayList<LibraryFaceItem> parseJsonAndLibraryFaceItems(String responseJson) {
        ArrayList<LibraryFaceItem> myLibraryFaceItems = new ArrayList<LibraryFaceItem>();
        if (responseJson != null) {
            try {
                JSONArray jsonArrayParent = new JSONObject(responseJson).getJSONArray("l");
                if (jsonArrayParent != null) {
                    int jsonArrayParentLength = jsonArrayParent.length();
                    for (int index = 0; index < jsonArrayParentLength; index++) {
                        JSONObject objectParent = jsonArrayParent.getJSONObject(index);
                        LibraryFaceItem item = new LibraryFaceItem();
                        item.setmId(objectParent.has("i") ? objectParent.getInt("i") : 0);
                        item.setmModule(objectParent.has("m") ? objectParent.getString("m") : "");
                        item.setmDescription(objectParent.has("d") ? objectParent.getString("d") : "");
                        item.setmFocusIconUrl(objectParent.has("f") ? objectParent.getString("f") : "");
                        myLibraryFaceItems.add(item);
                    }
                }

            } catch (Throwable e) {
                myLibraryFaceItems.clear();
                LogUtil.d(TAG, "parse responseJson error");
                e.printStackTrace();
            }
        }
        return myLibraryFaceItems;
    }

    /**
     * Fills mDetailList from the collections cached by MusicPreference, converting each
     * recommendation item into a detail item field by field. Whatever the cache holds, a network
     * refresh then starts when the network is enabled.
     */
    @SuppressWarnings("unchecked")
    private void initCollect() {
        try {
            String json = MusicPreference.getCollectItem(mContext);
            if (json != null) {
                // The TypeToken keeps the generic List type so that Gson builds
                // CollectRecommendItem objects.
                List<CollectRecommendItem> collectRecommendList = (List<CollectRecommendItem>) mGson.fromJson(json, new TypeToken<List<CollectRecommendItem>>() {
                }.getType());
                int size = 0;
                if (collectRecommendList != null) {
                    size = collectRecommendList.size();
                }
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        CollectDetailItem item = new CollectDetailItem();
                        item.setCollectname(collectRecommendList.get(i).getCollectName());
                        item.setCollectlogo(collectRecommendList.get(i).getCollectLogo());
                        item.setPlaycount(collectRecommendList.get(i).getPlayCount());
                        item.setTagArray(collectRecommendList.get(i).getTag_array());
                        item.setListid(collectRecommendList.get(i).getListId());
                        mDetailList.add(item);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i(TAG, e.toString());
        } finally {
            // This runs in finally, so a corrupt or missing cache does not stop the network
            // refresh.
            if (AppConfig.getInstance().isEnableNetwork()) {
                new GetCollectInfoThread().start();
            }
        }
    }

    /**
     * Asks the host activity to initialise for a network that is now present. This assumes the
     * host is a MusicCenterActivity and skips the call when the fragment is detached.
     */
    private void initWhenHasNetworkNotifyActivity() {
        MusicCenterActivity activity = (MusicCenterActivity) getActivity();
        if (activity != null) {
            activity.initWhenHasNetwork();
        }
    }

    /**
     * Fetches the collections again only when the caller reports that there was no network when
     * the fragment started.
     */
    public void initWhenHasNetwork(boolean isNoNetworkWhenInit) {
        if (isNoNetworkWhenInit) {
            GetCollectInfoThread thread = new GetCollectInfoThread();
            thread.start();
        }
    }

    /**
     * Fetches the recommended collections off the main thread and posts them as COLLECTS_UPDATE.
     * The list is never null, so an empty result makes the handler clear mDetailList.
     */
    private class GetCollectInfoThread extends Thread {

        @Override
        public void run() {
            ArrayList<CollectDetailItem> detailItemList = getCollectDetailList();
            Message message = mHandler.obtainMessage();
            message.what = COLLECTS_UPDATE;
            message.obj = detailItemList;
            mHandler.sendMessage(message);
        }

    }

    /**
     * Passes 1 and COLLECT_ITEMS_PAGE_SIZE (3) to the server. The server list is returned only
     * when it is non-empty; otherwise a new empty list is returned. Never returns null.
     */
    public ArrayList<CollectDetailItem> getCollectDetailList() {
        ArrayList<CollectDetailItem> detailItemList = new ArrayList<CollectDetailItem>();
        // Without a server, the empty list built above is returned.
        OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
        if (server != null) {
            ArrayList<CollectDetailItem> recommendItemList = (ArrayList<CollectDetailItem>) server.getCollectRecommendItem(1, COLLECT_ITEMS_PAGE_SIZE);
            if (recommendItemList != null && recommendItemList.size() != 0) {
                return recommendItemList;
            }
        }
        return detailItemList;
    }
}
