/*
 * Stores operation cards in one local SQLite table and reads them back, through a single shared
 * database helper. Writes go through insertOperationCardsToDB, which gives every card in the batch
 * the same timestamp and turns each card into a row with convertCardToValues. Reads go through
 * queryAllOperationCard, which walks a cursor and rebuilds one card per row with
 * getOperationCardFromCursor. Each card's list of display songs is kept in a single text column:
 * on write, songs are joined with "::" and each song's name and singer with a comma, and on read
 * the text is split back the same way. Several methods empty the whole table without any filter.
 */
package com.obtatec.music.db;

import static com.obtatec.music.db.OperationCardNewsDBHelper.TABLE_OPERATION_CARD;
import static com.obtatec.music.db.OperationCardNewsDBHelper.TableOperationCardColumns.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.music.bean.OperationCards;
import com.android.music.bean.OperationCards.HomePageDisplaySong;
import com.android.music.bean.OperationCards.OperationCard;
import com.android.music.utils.LogUtil;

import java.util.ArrayList;

public class OperationCardDao {

    private static final String TAG = "OperationCardDao";
    /**
     * Separates songs inside the home_songs text, while a comma separates a song name from its
     * singer. A name that itself contains "::" or a comma therefore splits differently when it is
     * read back.
     */
    private static final String HOMEPAGE_DISPLAY_SONGS_DIVIDER_SIGNAL = "::";
    private OperationCardNewsDBHelper mOperationCardDBHelper = null;

    /**
     * Projection used by queryAllOperationCard. Every column that getOperationCardFromCursor looks
     * up with getColumnIndexOrThrow must be listed here, or that lookup throws
     * IllegalArgumentException for each row.
     */
    private String[] querycolumns = {
            COLUMN_TITLE,
            COLUMN_BRIEF_DESC,
            COLUMN_CARD_END_TIME,
            COLUMN_CARD_ID,
            COLUMN_CARD_JUMP_URL,
            COLUMN_CARD_POSITION,
            COLUMN_CARD_TYPE,
            COLUMN_IS_COULD_PLAYED,
            COLUMN_LABEL,
            COLUMN_PICTURE_URL,
            COLUMN_UPDATE_TIME,
            COLUMN_DB_ID,
            COLUMN_HOME_SONGS,
            COLUMN_LIST_BACKGROUD_PICTURE,
            COLUMN_LIST_NAME,
            COLUMN_LIST_ALIAS,
            COLUMN_LIST_MOODSIGN,
            COLUMN_LIST_START_COLOR,
            COLUMN_LIST_END_COLOR,
            SONG_LIST_DATA_FROM
    };

    public OperationCardDao(Context context) {
        mOperationCardDBHelper = new OperationCardNewsDBHelper(context);
    }

    private static volatile OperationCardDao sInstance = null;

    /**
     * Double-checked lazy creation: the volatile field lets other threads see a fully built
     * instance without taking the lock. The helper keeps the context of the first caller, and
     * later context arguments are ignored.
     */
    public static OperationCardDao getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NewsDao.class) {
                if (sInstance == null) {
                    sInstance = new OperationCardDao(context);
                }
            }
        }
        return sInstance;
    }

    public SQLiteDatabase getDB() {
        return mOperationCardDBHelper.getReadableDatabase();
    }

    /**
     * All cards in one call share this updateTime, so the rows from one batch carry equal
     * update_time values. Returns the row id of the last insert, or -1 when the list is empty; a
     * failed insert earlier in the list is only logged.
     */
    public long insertOperationCardsToDB(ArrayList<OperationCard> operationCardList) {

        long updateTime = System.currentTimeMillis();
        long id = -1;
        SQLiteDatabase db = mOperationCardDBHelper.getWritableDatabase();
        for (OperationCard operationCard : operationCardList) {
            id = insertOperationCardToDB(operationCard, updateTime, db);
            LogUtil.i(TAG, "插入结果：id：" + id);
        }

        return id;
    }

    public void clearOperationCardTable() {
        SQLiteDatabase db = mOperationCardDBHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_OPERATION_CARD);
    }

    /**
     * Removes every row whose card_id equals cardId, so duplicate card ids all go at once.
     */
    public void deleteOperationCardBaseOnCardId(String cardId) {
        SQLiteDatabase db = mOperationCardDBHelper.getWritableDatabase();
        db.delete(TABLE_OPERATION_CARD, "card_id = ?", new String[] {cardId});
    }

    public void clearOperationCard() {
        SQLiteDatabase db = mOperationCardDBHelper.getWritableDatabase();
        db.execSQL("delete from " + TABLE_OPERATION_CARD);
    }

    /**
     * Returns null when the query throws or yields no cursor. An empty table instead gives an
     * OperationCards holding an empty list. Exceptions are logged and not rethrown, and the
     * finally block closes the cursor on every path.
     */
    public OperationCards queryAllOperationCard() {
        Cursor cursor = null;
        OperationCards operationCards = null;
        SQLiteDatabase db = mOperationCardDBHelper.getWritableDatabase();
        try {
            cursor = db.query(TABLE_OPERATION_CARD, querycolumns, null, null, null, null, null);
            if (db.isOpen() && cursor != null) {
                LogUtil.i(TAG, "查询到的数量:" + cursor.getCount());
                operationCards = parseCursorToOperationCards(cursor);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "数据库异常：" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return operationCards;
    }

    private OperationCards parseCursorToOperationCards(Cursor cursor) {
        OperationCards odc = new OperationCards();
        ArrayList<OperationCard> oc = new ArrayList<OperationCard>();

        // On an empty cursor moveToFirst is false, so the list stays empty. Otherwise the loop
        // reads getCount rows and advances the cursor after each one.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                oc.add(getOperationCardFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        odc.setOperationCardList(oc);
        return odc;
    }

    private OperationCard getOperationCardFromCursor(Cursor c) {
        OperationCard oc = new OperationCard();
        oc.setTitle(c.getString(c.getColumnIndexOrThrow(COLUMN_TITLE)));
        oc.setPosition(c.getString(c.getColumnIndexOrThrow(COLUMN_CARD_POSITION)));
        oc.setBriefDesc(c.getString(c.getColumnIndexOrThrow(COLUMN_BRIEF_DESC)));
        oc.setCardId(c.getString(c.getColumnIndexOrThrow(COLUMN_CARD_ID)));
        oc.setCardType(c.getInt(c.getColumnIndexOrThrow(COLUMN_CARD_TYPE)));
        oc.setEndTime(c.getString(c.getColumnIndexOrThrow(COLUMN_CARD_END_TIME)));
        oc.setIsCouldPlayed(c.getString(c.getColumnIndexOrThrow(COLUMN_IS_COULD_PLAYED)));
        oc.setLabel(c.getString(c.getColumnIndexOrThrow(COLUMN_LABEL)));
        oc.setPicJumpUrl(c.getString(c.getColumnIndexOrThrow(COLUMN_CARD_JUMP_URL)));
        oc.setPicUrl(c.getString(c.getColumnIndexOrThrow(COLUMN_PICTURE_URL)));
        oc.setReceiveTime(c.getLong(c.getColumnIndex(COLUMN_UPDATE_TIME)));
        // dataBaseId comes from the db_id column, not from the table's own _id primary key.
        oc.setDataBaseId(c.getLong(c.getColumnIndex(COLUMN_DB_ID)));
        oc.setDisplaySongs(
                parseHomeSongStringToSongs(
                c.getString(c.getColumnIndexOrThrow(COLUMN_HOME_SONGS))));
        oc.setSongListBackgroundPicture(
                c.getString(c.getColumnIndexOrThrow(COLUMN_LIST_BACKGROUD_PICTURE)));
        oc.setListName(c.getString(c.getColumnIndexOrThrow(COLUMN_LIST_NAME)));
        oc.setListAlias(c.getString(c.getColumnIndexOrThrow(COLUMN_LIST_ALIAS)));
        oc.setMoodSign(c.getString(c.getColumnIndexOrThrow(COLUMN_LIST_MOODSIGN)));
        oc.setStartColor(c.getString(c.getColumnIndexOrThrow(COLUMN_LIST_START_COLOR)));
        oc.setEndColor(c.getString(c.getColumnIndexOrThrow(COLUMN_LIST_END_COLOR)));
        if (c.getColumnIndexOrThrow(SONG_LIST_DATA_FROM) != -1) {
            oc.setSongListFrom(c.getInt(c.getColumnIndexOrThrow(SONG_LIST_DATA_FROM)));
        }
        // Every card rebuilt from this table is tagged with whereFrom 1.
        oc.setWhereFrom(1);
        return oc;
    }

    /**
     * Example: "A,B,C::D" splits on "::" into "A,B,C" and "D". The first gives song name A and
     * singers "B,C", rebuilt by rejoining chips 1 to n-1 with commas. The second has no comma, so
     * its singer stays unset. An empty string still yields one song whose name is empty, because
     * splitting "" gives [""].
     */
    private ArrayList<HomePageDisplaySong> parseHomeSongStringToSongs(String songs) {
        ArrayList<HomePageDisplaySong> homePageDisplaySongs = new ArrayList<HomePageDisplaySong>();
        String[] songStrings = songs.split(HOMEPAGE_DISPLAY_SONGS_DIVIDER_SIGNAL);
        if (songStrings.length > 0) {
            for (int i = 0; i < songStrings.length; i++) {
                String[] songChips = songStrings[i].split(",");
                HomePageDisplaySong song = new HomePageDisplaySong();
                song.setSongName(songChips[0]);
                if (songChips.length >= 2) {
                    String singers = "";
                    for (int j = 1; j < songChips.length - 1; j++) {
                        singers += songChips[j] + ",";
                    }
                    // The last chip is added without a trailing comma, so the loop plus this line
                    // rejoin the singer chips exactly with commas.
                    singers += songChips[(songChips.length) - 1];
                    song.setSingerName(singers);
                }
                homePageDisplaySongs.add(song);
            }
        }
        return homePageDisplaySongs;
    }

    /**
     * Returns -2 when db is null or when converting or inserting throws before a row id is
     * returned. Returns -1 when SQLiteDatabase.insert reports a failure.
     */
    private long insertOperationCardToDB(OperationCard operationCard, long updateTime, SQLiteDatabase db) {
        long rowId = -2L;
        if (db != null) {
            try {
                ContentValues values = convertCardToValues(operationCard, updateTime);
                rowId = db.insert(TABLE_OPERATION_CARD, null, values);
            } catch (Exception e) {
                LogUtil.i(TAG, "insertOperationCardToDB:e:" + e);
            }
            LogUtil.i(TAG, "插入的rowId：" + rowId);
        }
        return rowId;
    }

    /**
     * _id is not put, so SQLite assigns it through AUTOINCREMENT. update_time is the batch time
     * passed in, not a value taken from the card.
     */
    private ContentValues convertCardToValues(OperationCard operationCard, long updateTime) {
        String homePageSongString = transeDisPlaySongsToString(operationCard.getDisplaySongs());
        ContentValues values = new ContentValues();
        values.put(COLUMN_CARD_ID, operationCard.getCardId());
        values.put(COLUMN_CARD_JUMP_URL, operationCard.getPicJumpUrl());
        values.put(COLUMN_TITLE, operationCard.getTitle());
        values.put(COLUMN_BRIEF_DESC, operationCard.getBriefDesc());
        values.put(COLUMN_LABEL, operationCard.getLabel());
        values.put(COLUMN_PICTURE_URL, operationCard.getPicUrl());
        values.put(COLUMN_CARD_TYPE, operationCard.getCardType());
        values.put(COLUMN_IS_COULD_PLAYED, operationCard.getIsCouldPlayed());
        values.put(COLUMN_CARD_POSITION, operationCard.getPosition());
        values.put(COLUMN_CARD_END_TIME, operationCard.getEndTime());
        values.put(COLUMN_DB_ID, operationCard.getDataBaseId());
        values.put(COLUMN_UPDATE_TIME, updateTime);
        values.put(COLUMN_HOME_SONGS, homePageSongString);
        values.put(COLUMN_LIST_BACKGROUD_PICTURE, operationCard.getSongListBackgroundPicture());
        values.put(COLUMN_LIST_NAME, operationCard.getListName());
        values.put(COLUMN_LIST_ALIAS, operationCard.getListAlias());
        values.put(COLUMN_LIST_MOODSIGN, operationCard.getMoodSign());
        values.put(COLUMN_LIST_START_COLOR, operationCard.getStartColor());
        values.put(COLUMN_LIST_END_COLOR, operationCard.getEndColor());
        values.put(SONG_LIST_DATA_FROM, operationCard.getSongListDataFrom());
        return values;
    }

    /**
     * Inverse of parseHomeSongStringToSongs. For example, (A, "B,C") and (D, null) become
     * "A,B,C::D,null", because StringBuilder appends a null String as "null", which reads back as
     * singer "null". A null or empty list gives "".
     */
    private String transeDisPlaySongsToString(ArrayList<HomePageDisplaySong> homePageDisplaySongs) {
        String songsString = "";
        if (homePageDisplaySongs != null && homePageDisplaySongs.size() > 0) {
            StringBuilder homePageDisPlaySongStringBuilder = new StringBuilder(
                    homePageDisplaySongs.get(0).getSongName());
            homePageDisPlaySongStringBuilder
                    .append(",")
                    .append(homePageDisplaySongs.get(0).getSingerName());
            final int num = homePageDisplaySongs.size();
            for (int i = 1; i < num; i++) {
                homePageDisPlaySongStringBuilder
                        .append(HOMEPAGE_DISPLAY_SONGS_DIVIDER_SIGNAL)
                        .append(homePageDisplaySongs.get(i).getSongName())
                        .append(",")
                        .append(homePageDisplaySongs.get(i).getSingerName());
            }
            songsString = homePageDisPlaySongStringBuilder.toString();
        }
        return songsString;
    }

    /**
     * A null where-clause removes all rows and keeps the table, the same effect as
     * clearOperationCardTable and clearOperationCard.
     */
    public void dropTableData() {
        SQLiteDatabase db = mOperationCardDBHelper.getWritableDatabase();
        db.delete(TABLE_OPERATION_CARD, null, null);
    }

}
