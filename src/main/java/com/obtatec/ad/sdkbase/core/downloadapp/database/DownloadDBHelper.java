/*
 * Defines the SQLite schema for downloaded apps, one row per app keyed by its download URL, and
 * builds or migrates it through the platform's open-helper callbacks. The column-name constants
 * are shared with the manager class, which uses them in its inserts, queries, updates and deletes.
 * ADD_SQL lists its columns in the same order in which that class binds its values. On first use
 * onCreate runs CREATE_TABLE, and on a version bump onUpgrade appends the columns that later
 * versions added.
 */
package com.obtatec.ad.sdkbase.core.downloadapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;

/**
 * <p> Description : adsdk 库内部数据库</p>
 */
public class DownloadDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DownloadDBHelper";

    /**
     * 数据库名
     */
    public static final String DATABASE_NAME = "download_info.db";
    /**
     * 数据库表名
     */
    public static final String TABLE_NAME = "download_info";
    /**
     * app名称
     */
    public static final String FILE_NAME = "name";
    /**
     * 文件大小
     */
    public static final String FILE_SIZE = "size";
    /**
     * 描述信息
     */
    public static final String FILE_DESC = "desc";
    /**
     * 下载链接
     */
    public static final String FILE_DOWN_URL = "down_url";
    /**
     * 开始下载监测
     */
    public static final String START_DOWNLOAD_TRACKER = "start_download_tracker";
    /**
     * These start trackers for the 4G and order variants, the matching downloaded columns below
     * and the integer download type are appended by onUpgrade for every database older than
     * version 4.
     */
    public static final String START_4G_DOWNLOAD_TRACKER = "start_4g_download_tracker";
    public static final String START_ORDER_DOWNLOAD_TRACKER = "start_order_download_tracker";
    public static final String START_DOWNLOAD_TYPE = "start_download_type";
    /**
     * 完成下载监测
     */
    public static final String DOWNLOADED_TRACKER = "downloaded_tracker";
    public static final String DOWNLOADED_4G_TRACKER = "downloaded_4g_tracker";
    public static final String DOWNLOADED_ORDER_TRACKER = "downloaded_order_tracker";
    /**
     * 安装成功监测
     */
    public static final String INSTALLED_TRACKER = "installed_tracker";
    /**
     * 应用图标
     */
    public static final String APP_ICON = "app_icon";
    /**
     * app版本号
     */
    public static final String APP_VERSION = "app_version";
    /**
     * 预留字段1
     */
    public static final String RESERVE_1 = "reserve_1";
    /**
     * 预留字段2
     */
    public static final String RESERVE_2 = "reserve_2";
    /**
     * 激活app的监测
     */
    public static final String OPEN_TRACKER = "open_tracker";
    /**
     * 点击监测
     */
    public static final String CLICK_TRACKER = "click_tracker";
    /**
     * 打开app监测
     */
    public static final String LAUNCH_TRACKER = "launch_tracker";
    /**
     * 文件下载路径
     */
    public static final String FILE_DOWN_PATH = "down_path";
    /**
     * apk下载状态
     */
    public static final String FILE_STATE = "file_state";
    /**
     * deep link
     */
    public static final String DEEP_LINK = "deep_link";
    /**
     * 过期时间
     */
    public static final String EXPIRATION_TIME = "expiration_time";
    /**
     * 开始下载时间戳
     */
    public static final String START_TIME = "start_time";
    /**
     * 开始下载的网络环境
     */
    public static final String NET_TYPE = "net_type";
    /**
     * 下载文件的 ETag
     */
    public static final String E_TAG = "e_tag";

    /**
     * Raising this value makes the platform call onUpgrade on existing databases with the stored
     * and new numbers. A fresh install skips onUpgrade and gets the full CREATE_TABLE schema.
     */
    private static final int DATABASE_VERSION = 4;

    public DownloadDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AdLogUtils.i(TAG + " onCreate:oldVersion:");

        db.execSQL(CREATE_TABLE);
    }

    /**
     * The download URL is the primary key, so each URL holds at most one row. IF NOT EXISTS keeps
     * a rerun from failing when the table is already there.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS download_info ( "
            + FILE_NAME + " TEXT , "
            + FILE_SIZE + " INTEGER , "
            + FILE_DESC + " TEXT , "

            + FILE_DOWN_URL + " TEXT , "//主键,下载链接
            + START_DOWNLOAD_TRACKER + " TEXT , "
            + START_4G_DOWNLOAD_TRACKER + " TEXT , "
            + START_ORDER_DOWNLOAD_TRACKER + " TEXT , "
            + DOWNLOADED_TRACKER + " TEXT , "
            + DOWNLOADED_4G_TRACKER + " TEXT , "
            + DOWNLOADED_ORDER_TRACKER + " TEXT , "
            + START_DOWNLOAD_TYPE + " INTEGER , "

            + INSTALLED_TRACKER + " TEXT , "
            + APP_ICON + " TEXT , "
            + APP_VERSION + " TEXT , "
            + RESERVE_1 + " TEXT , "
            + RESERVE_2 + " TEXT , "

            + OPEN_TRACKER + " TEXT , "
            + CLICK_TRACKER + " TEXT , "
            + LAUNCH_TRACKER + " TEXT , "
            + FILE_DOWN_PATH + " TEXT , " //apk 下载路径
            + DEEP_LINK + " TEXT , " // apk deeplink
            + FILE_STATE + " INTEGER , " //apk 下载状态
            + EXPIRATION_TIME + " INTEGER , " //有效期 单位毫秒
            + START_TIME + " INTEGER , " //开始下载时间戳,毫秒
            + NET_TYPE + " INTEGER , " //开始下载的网络环境
            + E_TAG + " TEXT ,"

            + "PRIMARY KEY(" + FILE_DOWN_URL + ")"
            + ");";

    /**
     * REPLACE drops any row with the same down_url before inserting, so re-adding a URL rewrites
     * the whole row. app_icon, app_version, reserve_1 and reserve_2 are not listed, so they end up
     * null. The 22 placeholders are filled in order by the manager's add method.
     */
    public static final String ADD_SQL = "REPLACE INTO download_info(name , size , desc , down_url , start_download_tracker , start_4g_download_tracker , start_order_download_tracker , downloaded_tracker , downloaded_4g_tracker , downloaded_order_tracker , start_download_type , installed_tracker , open_tracker , click_tracker , launch_tracker , down_path , deep_link , file_state , expiration_time , start_time , net_type , e_tag) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 升级表结构时调用，添加字段
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AdLogUtils.i(TAG + " onUpgrade:oldVersion:" + oldVersion + "newVersion:" + newVersion);
        // Version 1 lacked both the launch and start tracker columns, and version 2 lacked only
        // the start tracker column, so these are added just for those versions.
        if (oldVersion == 1) {
            addColumn(db, LAUNCH_TRACKER);
            addColumn(db, START_DOWNLOAD_TRACKER);
        }
        if (oldVersion == 2) {
            addColumn(db, START_DOWNLOAD_TRACKER);
        }
        // These columns are added for every old version, each as TEXT through addColumn, including
        // the integer download type.
        addColumn(db, START_4G_DOWNLOAD_TRACKER);
        addColumn(db, START_ORDER_DOWNLOAD_TRACKER);
        addColumn(db, DOWNLOADED_4G_TRACKER);
        addColumn(db, DOWNLOADED_ORDER_TRACKER);
        addColumn(db, START_DOWNLOAD_TYPE);

        addColumn(db, DEEP_LINK);
        addColumn(db, E_TAG);
    }

    /**
     * Issues one ALTER TABLE ADD COLUMN statement; a failing statement throws out of onUpgrade
     * before the remaining columns are added.
     */
    private void addColumn(SQLiteDatabase db, String targetColumn) {
        String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + targetColumn + " TEXT";
        db.execSQL(sql);
        AdLogUtils.i(TAG + " addColumn:" + targetColumn);
    }
}
