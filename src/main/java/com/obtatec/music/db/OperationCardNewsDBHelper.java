/*
 * Opens the SQLite file operation_card_news.db at schema version 2. It declares column-name
 * constants for a news table and an operation-card table, along with the SQL that creates both. On
 * first open, onCreate builds both tables at the current schema, and a database still at version 1
 * is brought up by onUpgrade, which adds the song_list_data_from column to operation_card. The DAO
 * imports these column constants, so the names used in queries must match the ones in the CREATE
 * statements here.
 */
package com.obtatec.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.android.music.utils.LogUtil;

public class OperationCardNewsDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "OperationCardNewsDBHelper";

    public static final String TABLE_OPERATION_CARD = "operation_card";
    public static final String TABLE_NEWS = "news";

    private static final String DB_NAME = "operation_card_news.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
     * as oldVersion. onUpgrade acts only when oldVersion is 1, so any later bump needs its own
     * branch there.
     */
    private static final int DB_VERSION = 2;

    public OperationCardNewsDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Column names for the news table. _ID, inherited from BaseColumns, is the "_id" autoincrement
     * primary key in CREATE_TABLE_NEWS.
     */
    public static interface TableNewsColumns extends BaseColumns {
        public static final String COLUMN_NEWS_ID = "news_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_TEMPLATE = "template";
        public static final String COLUMN_SOURCE = "source";
        public static final String COLUMN_TAG = "tag";
        public static final String COLUMN_LINK_URL = "linkUrl";
        public static final String COLUMN_PICURL1 = "picUrl1";
        public static final String COLUMN_PICURL2 = "picUrl2";
        public static final String COLUMN_PICURL3 = "picUrl3";
        public static final String COLUMN_HAS_VEDIO = "hasVedio";
        public static final String COLUMN_IS_TOP = "isTopNews";
        public static final String COLUMN_TS = "arrival_tt";
        public static final String COLUMN_AD_ID = "adId";
        public static final String COLUMN_GROUP_ID = "groupId";
        public static final String COLUMN_LOG_EXTRA = "logExtra";
        public static final String COLUMN_ARRIVAL_TS = "arrival_ts";
    }

    /**
     * Column names for the operation-card table; COLUMN_ID has the same "_id" value as the
     * inherited _ID. COLUMN_TITLE differs from the news title column, and the DAO's static
     * wildcard import reaches only this interface's names.
     */
    public static interface TableOperationCardColumns extends BaseColumns {
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_TITLE = "_title";
        public static final String COLUMN_BRIEF_DESC = "brief_desc";
        public static final String COLUMN_LABEL = "_label";
        public static final String COLUMN_PICTURE_URL = "picture_url";
        public static final String COLUMN_CARD_JUMP_URL = "card_jump_url";
        public static final String COLUMN_IS_COULD_PLAYED = "_is_could_played";
        public static final String COLUMN_CARD_TYPE = "card_type";
        public static final String COLUMN_CARD_POSITION = "card_position";
        public static final String COLUMN_CARD_END_TIME = "end_time";
        public static final String COLUMN_CARD_ID = "card_id";
        public static final String COLUMN_UPDATE_TIME = "update_time";
        public static final String COLUMN_DB_ID = "db_id";
        public static final String COLUMN_HOME_SONGS = "home_songs";
        public static final String COLUMN_LIST_BACKGROUD_PICTURE = "list_background_picture";
        public static final String COLUMN_LIST_NAME = "list_name";
        public static final String COLUMN_LIST_ALIAS = "list_alias";
        public static final String COLUMN_LIST_MOODSIGN = "mood_sign";
        public static final String COLUMN_LIST_START_COLOR = "list_start_color";
        public static final String COLUMN_LIST_END_COLOR = "list_end_color";
        public static final String SONG_LIST_DATA_FROM = "song_list_data_from";
    }

    /**
     * IF NOT EXISTS makes running the statement again harmless when the table is already there.
     */
    private static final String CREATE_TABLE_NEWS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NEWS
            + " ("
            + TableNewsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TableNewsColumns.COLUMN_NEWS_ID + " TEXT,"
            + TableNewsColumns.COLUMN_TITLE + " TEXT,"
            + TableNewsColumns.COLUMN_TEMPLATE + " INTEGER,"
            + TableNewsColumns.COLUMN_TAG + " TEXT,"
            + TableNewsColumns.COLUMN_SOURCE + " TEXT,"
            + TableNewsColumns.COLUMN_PICURL1 + " TEXT,"
            + TableNewsColumns.COLUMN_PICURL2 + " TEXT,"
            + TableNewsColumns.COLUMN_PICURL3 + " TEXT,"
            + TableNewsColumns.COLUMN_LINK_URL + " TEXT,"
            + TableNewsColumns.COLUMN_HAS_VEDIO + " INTEGER,"
            + TableNewsColumns.COLUMN_IS_TOP + " INTEGER,"
            + TableNewsColumns.COLUMN_AD_ID + " TEXT,"
            + TableNewsColumns.COLUMN_LOG_EXTRA + " TEXT,"
            + TableNewsColumns.COLUMN_GROUP_ID + " TEXT,"
            + TableNewsColumns.COLUMN_ARRIVAL_TS + " INTEGER);";

    /**
     * The last column, song_list_data_from, matches the one the upgrade from version 1 adds, so
     * new and upgraded databases end up with the same columns.
     */
    private static final String CREATE_TABLE_OPERATION_CARD = "CREATE TABLE IF NOT EXISTS "
            + TABLE_OPERATION_CARD
            + "( "
            + TableOperationCardColumns.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TableOperationCardColumns.COLUMN_DB_ID + " INTEGER,"
            + TableOperationCardColumns.COLUMN_CARD_JUMP_URL + " TEXT,"
            + TableOperationCardColumns.COLUMN_TITLE + " TEXT,"
            + TableOperationCardColumns.COLUMN_BRIEF_DESC + " TEXT,"
            + TableOperationCardColumns.COLUMN_CARD_ID + " TEXT,"
            + TableOperationCardColumns.COLUMN_LABEL + " TEXT,"
            + TableOperationCardColumns.COLUMN_PICTURE_URL + " TEXT,"
            + TableOperationCardColumns.COLUMN_CARD_TYPE + " INTEGER,"
            + TableOperationCardColumns.COLUMN_IS_COULD_PLAYED + " TEXT,"
            + TableOperationCardColumns.COLUMN_CARD_POSITION + " TEXT,"
            + TableOperationCardColumns.COLUMN_CARD_END_TIME + " TEXT,"
            + TableOperationCardColumns.COLUMN_HOME_SONGS + " TEXT,"
            + TableOperationCardColumns.COLUMN_LIST_BACKGROUD_PICTURE + " TEXT,"
            + TableOperationCardColumns.COLUMN_LIST_NAME + " TEXT,"
            + TableOperationCardColumns.COLUMN_LIST_ALIAS + " TEXT,"
            + TableOperationCardColumns.COLUMN_LIST_MOODSIGN + " TEXT,"
            + TableOperationCardColumns.COLUMN_LIST_START_COLOR + " TEXT,"
            + TableOperationCardColumns.COLUMN_LIST_END_COLOR + " TEXT,"
            + TableOperationCardColumns.COLUMN_UPDATE_TIME + " INTEGER,"
            + TableOperationCardColumns.SONG_LIST_DATA_FROM + " INTEGER"
            + ");";

    /**
     * SQLiteOpenHelper calls this only when the database file has no version yet, so both tables
     * are created together at schema version 2.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_NEWS);
        db.execSQL(CREATE_TABLE_OPERATION_CARD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "DB update");
        if (oldVersion == 1) {
            LogUtil.i(TAG, "add column song_list_data_from");
            // The hard-coded names equal TABLE_OPERATION_CARD and SONG_LIST_DATA_FROM. ADD COLUMN
            // leaves existing rows NULL in the new column, and a cursor's getInt reads those as 0.
            db.execSQL("ALTER TABLE operation_card ADD COLUMN song_list_data_from INTEGER;");
        }
    }

}
