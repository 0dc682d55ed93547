/*
 * Builds the data behind a circular list view. A singleton loads a MusicDB cursor on a background
 * thread and cuts it into DiscPlusListInfo sectors, each a run of cursor rows with a label and
 * start and end angles within 0 to 360. Three loaders cut by alphabet letter, by single named row,
 * or by decade and year, and each reports to up to two DataUpdateListeners through start, update
 * and end. getTypeDiscPlusListInfos starts a load, stopThread and clearDiscPlusListInfos end it,
 * and reDefineDiscPlusListInfos later regroups sectors too narrow to draw alone. The loader and
 * its callers share the cursor and the sector list, locking on those objects, and mIsThreadStop
 * makes the loader loops quit.
 */
package com.android.music.discplus.data;

import android.content.Context;
import android.database.Cursor;

import com.android.music.R;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;
import com.android.music.common.manager.MusicAppManageFilter;
import com.android.music.common.manager.MusicAppManager;
import com.android.music.common.util.ListType;
import com.android.music.common.util.ListUtil;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.discplus.util.DiscPlusUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class DiscPlusData {

    /**
     * Receives loader progress. start gets the cursor row count before any sector is added, and
     * update follows each sector appended to mDiscPlusListInfos. end comes when a load finishes or
     * is stopped, and isContinued answers a repeated request for data that is already loaded or
     * loading. start and update are skipped once mIsThreadStop is set, but end is not.
     */
    public static interface DataUpdateListener {
        public void start(int nTotal);
        public void update();
        public void isContinued(boolean isContinued);
        public void end();
    }

    static private DiscPlusData mInstance = null;
    private Context mContext = null;
    private MusicDB mMusicDB = null;
    /**
     * Index letters read from the alphabet_indexlist string each time the alphabet loader runs.
     * Every character is one bucket, and the last character is the catch-all bucket for rows that
     * match no earlier letter.
     */
    private String mAlphabet = null;
    /**
     * Cursor over the rows of the current type, replaced by each load. Sector start and end
     * positions refer to its rows, and reads lock on it because the loader thread moves it while
     * other callers read from it.
     */
    public Cursor mDiscPlusListCursor = null;
    /**
     * Current list type, -1 until setDiscPlusType or getTypeDiscPlusListInfos assigns one; a load
     * reads it once at its start.
     */
    public int mDiscPlusType = -1;
    public int mDiscPlusNowPosition = 0;
    public boolean mIsPlayed = false;
    public boolean mLoopStop = false;
    /**
     * Starts true, so no load counts as running. getTypeDiscPlusListInfos clears it just before
     * starting a thread, every loader loop checks it on each row, and endListener and stopThread
     * set it again.
     */
    public boolean mIsThreadStop = true;
    /**
     * Sectors of the current load in angle order. Loaders clear and refill this same list, so
     * anyone holding the reference sees it grow, and code that walks or edits it locks on it.
     */
    public ArrayList<DiscPlusListInfo> mDiscPlusListInfos = null;
    /**
     * Reset to null at the start of every load and by clearDiscPlusListInfos.
     */
    public ArrayList<DiscPlusListInfo> mReDefineDiscPlusListInfos = null;
    /**
     * Rows for the list under the disc, rebuilt in place by getTypeDiscPlusListView, which returns
     * this same list.
     */
    public ArrayList<ListViewData> mListViewDatas = null;
    /**
     * The running loader thread, or null; endListener clears it when a load ends.
     */
    private Thread mDataThread = null;
    private DataUpdateListener mDiscViewDataUpdateListener = null;
    private DataUpdateListener mTopViewDataUpdateListener = null;
    /**
     * Alphabet loader. Rows are taken in cursor order and letter buckets in string order, so the
     * single pass expects rows to arrive in letter order. A row that misses the current letter
     * makes the letter advance while the same row is tried again. A run of matching rows becomes
     * one sector whose angle is its share of all rows times 360. Rows before the first match, and
     * rows left once the letters run out, go to the last character's catch-all sector.
     */
    private Runnable doAlphabetViewTypeDiscPlusListInfo = new Runnable() {
        public void run() {
            // If the database cannot be created, the loader returns before the query, so no start
            // or end notification is sent.
            if(mMusicDB == null) {
                mMusicDB = MusicDB.createInstance(mContext.getApplicationContext());
                if(mMusicDB == null) return;
            }
            mAlphabet = mContext.getString(R.string.alphabet_indexlist);
            if(mReDefineDiscPlusListInfos != null) {
                synchronized(mReDefineDiscPlusListInfos) {
                    mReDefineDiscPlusListInfos = null;
                }
            }
            // Clearing in place keeps any reference callers hold pointing at the list being
            // refilled. A new list is made only after clearDiscPlusListInfos has dropped it.
            if(mDiscPlusListInfos == null) {
                mDiscPlusListInfos = new ArrayList<DiscPlusListInfo>();
            } else {
                synchronized(mDiscPlusListInfos) {
                    mDiscPlusListInfos.clear();
                }
            }
            // The previous cursor is closed under its own lock, so a reader on another thread
            // finishes its move and read first.
            if(mDiscPlusListCursor != null) {
                synchronized(mDiscPlusListCursor) {
                    mDiscPlusListCursor.close();
                    mDiscPlusListCursor = null;
                }
            }
            int settingMenuListCount = 0;
            // The type is read once, so a change to mDiscPlusType during the pass does not affect
            // it.
            int type = mDiscPlusType;
            Cursor lCursor = mMusicDB.getMusicListCursor(type, null, null, null);
            Cursor cursor;
            // For type 2 the query result goes through getMergedCursor, and settingMenuListCount
            // counts the leading rows that the first-letter search must skip.
            if(type == 2) {
                cursor = mMusicDB.getMergedCursor(lCursor, type);
                String setting = MusicValueSaveController.getPlaylistMenu(mContext);
                String strToken = null;
                ArrayList<Integer> musicMenuIDs = new ArrayList<Integer>();
                // The saved setting is a list of integers separated by "|". A token that is not a
                // number makes Integer.parseInt throw NumberFormatException, which ends the
                // thread, and an empty setting yields no IDs.
                StringTokenizer _stok = new StringTokenizer(setting, "|");
                while(_stok.hasMoreElements()) {
                    strToken = _stok.nextElement().toString();
                    musicMenuIDs.add(Integer.parseInt(strToken));
                }
                int nMusicMenuIDCount = musicMenuIDs.size();
                // Count the menu entries merged in front of the playlists, which take no part in the index
                int iListID = 10;
                // The pass at i = -1 uses the preset 10, so one entry is always counted before the
                // saved IDs. For the setting "10|12|3" the count is 1 + 2 = 3, since 3 lies
                // outside 10 to 13.
                for(int i = -1; i < nMusicMenuIDCount; i++) {
                    if(i != -1) iListID = musicMenuIDs.get(i);
                    if(iListID >= 10 && iListID <= 13) {
                        settingMenuListCount++;
                    }
                }
            } else {
                cursor = lCursor;
            }
            // A null cursor counts as zero rows, and the listeners still get start(0) and end.
            int cursorCount = getCursorCount(cursor);
            int firstCursorIndex = -1;
            int firstAlphabetIndex = -1;
            // Assigned before the walk, so other callers can already read rows of the new cursor
            // while sectors are still being added.
            mDiscPlusListCursor = cursor;
            startListener(cursorCount);
            if(cursorCount > 0) {
                // alphabetArraryLen is the index of the last character, the catch-all bucket, so
                // the letter searches below stop before it. alphabetLastIndex holds the same
                // value.
                int alphabetArraryLen = mAlphabet.length()-1;
                int alphabetLastIndex = alphabetArraryLen;
                // Column holding the text that decides a row's letter.
                int typeOriginal = ListType.getDiscPlusViewTypeOrderIndexByTitle(type);
                String strOrder = null;
                // Finds the first row, from settingMenuListCount on, that falls in any letter but
                // the last. Those two indexes seed the sector walk, and the rows before that row
                // are later counted into the catch-all sector.
                for(int i = settingMenuListCount; i < cursorCount && !mIsThreadStop; i++) {
                    if(mDiscPlusListCursor == null) {
                        endListener();
                        return;
                    }
                    synchronized(mDiscPlusListCursor) {
                        mDiscPlusListCursor.moveToPosition(i);
                        strOrder = mDiscPlusListCursor.getString(typeOriginal);
                    }
                    // compareAlphabetIndex is true when the text equals letter j, or sorts at or
                    // after it and before letter j + 1. At the second-to-last index it compares
                    // the letter against itself, so only text equal to that letter matches.
                    for(int j = 0; j < alphabetArraryLen; j++) {
                        String idxAlphabet = Character.toString(mAlphabet.charAt(j));
                        if(compareAlphabetIndex(type, strOrder, j)) {
                            firstCursorIndex = i;
                            firstAlphabetIndex = j;
                            break;
                        }
                    }
                    if(firstCursorIndex != -1 && firstAlphabetIndex != -1) {
                        break;
                    }
                }
                // No row fits any letter, so one catch-all sector covers every row, from 0 to 360
                // degrees.
                if(firstCursorIndex == -1 || firstAlphabetIndex == -1) {
                    String idxAlphabet = Character.toString(mAlphabet.charAt(alphabetLastIndex));
                    int endposition = cursorCount - 1;
                    if(mDiscPlusListInfos != null) {
                        synchronized(mDiscPlusListInfos) {
                            mDiscPlusListInfos.add(new DiscPlusListInfo(0, endposition, idxAlphabet, 0.f, 360.0f));
                        }
                    } else {
                        endListener();
                        return;
                    }
                    updateListener();
                } else {
                    // Walks from the first matching row. isStart marks an open run under
                    // oldAlphabetIndex starting at cursorStartPosition, startDegree is where the
                    // next sector begins, isPass records that the letter advanced after the last
                    // row closed a run, and isLastIndex records that the last row still fits a
                    // letter. Example with 8 rows, rows 0 to 2 under the first letter and rows 3
                    // to 7 under the next one (not the last character): row 3 closes rows 0 to 2
                    // as 3/8 of 360, so 0 to 135, and the last row closes rows 3 to 7 as 5/8, so
                    // 135 to 360.
                    float startDegree = 0.0f;
                    boolean isStart = false;
                    boolean isPass = false;
                    boolean isLastIndex = false;
                    int cursorStartPosition = -1;
                    int alphabetIndex = firstAlphabetIndex;
                    int oldAlphabetIndex = -1;
                    int i = firstCursorIndex;
                    // The walk also quits when a stop is requested or the list has been dropped,
                    // keeping the sectors written so far.
                    while(i < cursorCount && !mIsThreadStop && mDiscPlusListInfos != null) {
                        if(mDiscPlusListCursor == null) {
                            break;
                        }
                        synchronized(mDiscPlusListCursor) {
                            mDiscPlusListCursor.moveToPosition(i);
                            strOrder = mDiscPlusListCursor.getString(typeOriginal);
                        }
                        String idxAlphabet = Character.toString(mAlphabet.charAt(alphabetIndex));
                        // A matching row opens a run only if none is open, so later matches just
                        // extend it.
                        if(compareAlphabetIndex(type, strOrder, alphabetIndex)) {
                            if(!isStart) {
                                isStart = true;
                                oldAlphabetIndex = alphabetIndex;
                                cursorStartPosition = i;
                            }
                        } else {
                            // A miss closes the open run at the previous row. Its span is the
                            // run's row count over all rows, and an exact 360 stands as the end
                            // angle instead of being added to startDegree.
                            if(isStart && oldAlphabetIndex > -1 && cursorStartPosition > -1) {
                                int lStartPosition = cursorStartPosition;
                                int endPosition = i-1;
                                float endDegree = (float)(i-cursorStartPosition)/(float)cursorCount*360.0f;
                                idxAlphabet = Character.toString(mAlphabet.charAt(oldAlphabetIndex));
                                if(mDiscPlusListInfos != null) {
                                    synchronized(mDiscPlusListInfos) {
                                        mDiscPlusListInfos.add(new DiscPlusListInfo(lStartPosition, endPosition, idxAlphabet, startDegree, (endDegree==360.0f)? endDegree : startDegree+endDegree));
                                    }
                                } else {
                                    break;
                                }
                                updateListener();
                                startDegree += endDegree;
                                isStart = false;
                                oldAlphabetIndex = -1;
                                cursorStartPosition = -1;
                                // When the miss is on the last row, the letter advances once,
                                // isPass blocks any further advancing, and the last row is checked
                                // against that next letter for the closing steps below.
                                if(i == cursorCount-1) {
                                    alphabetIndex++;
                                    isPass = true;
                                    idxAlphabet = Character.toString(mAlphabet.charAt(alphabetIndex));
                                    if(compareAlphabetIndex(type, strOrder, alphabetIndex)) {
                                        isLastIndex = true;
                                    }
                                }
                            }
                            // Without isPass, a miss moves to the next letter, and continue
                            // retests the same row because i is not incremented. Advancing stops
                            // at the catch-all index.
                            if(!isPass && alphabetIndex != alphabetArraryLen) {
                                alphabetIndex++;
                                continue;
                            }
                        }
                        // Reaching the catch-all index puts row i and every row after it in the
                        // last character's sector, up to 360 degrees. The end position
                        // firstCursorIndex + cursorCount - 1 passes the last row by
                        // firstCursorIndex, so the range also counts the rows skipped before the
                        // first match as though they followed the last row. With 10 rows,
                        // firstCursorIndex 2 and i 7, it runs from 7 to 11, five rows.
                        if(alphabetIndex == alphabetArraryLen) {
                            int lStartPosition = i;
                            int endPosition = firstCursorIndex+(cursorCount-1);
                            idxAlphabet = Character.toString(mAlphabet.charAt(alphabetIndex));
                            if(mDiscPlusListInfos != null) {
                                synchronized(mDiscPlusListInfos) {
                                    mDiscPlusListInfos.add(new DiscPlusListInfo(lStartPosition, endPosition, idxAlphabet, startDegree, 360.0f));
                                }
                            } else {
                                break;
                            }
                            updateListener();
                            break;
                        } else if(i == cursorCount-1) {
                            if(!isPass && cursorStartPosition != -1) {
                                int lStartPosition = cursorStartPosition;
                                int lEndPosition = i;
                                float endDegree = (float)(((i-cursorStartPosition) > 0)?(i-cursorStartPosition)+1 : 1)/(float)cursorCount*360.0f;
                                float degree = startDegree+endDegree;
                                idxAlphabet = Character.toString(mAlphabet.charAt(alphabetIndex));
                                if(mDiscPlusListInfos != null) {
                                    synchronized(mDiscPlusListInfos) {
                                        mDiscPlusListInfos.add(new DiscPlusListInfo(lStartPosition, lEndPosition, idxAlphabet, startDegree, degree));
                                    }
                                } else {
                                    break;
                                }
                                updateListener();
                                startDegree += endDegree;
                                // Any angle left over goes to a catch-all sector covering row 0 up
                                // to the row before the first match, or just row 0 when the first
                                // row matched.
                                if(degree < 360.0f) {
                                    idxAlphabet = Character.toString(mAlphabet.charAt(alphabetLastIndex));
                                    int endPosition = 0;
                                    if(firstCursorIndex == 0) {
                                        endPosition = 0;
                                    } else {
                                        endPosition = firstCursorIndex-1;
                                    }
                                    if(mDiscPlusListInfos != null) {
                                        synchronized(mDiscPlusListInfos) {
                                            mDiscPlusListInfos.add(new DiscPlusListInfo(0, endPosition, idxAlphabet, startDegree, 360.0f));
                                        }
                                    } else {
                                        break;
                                    }
                                    updateListener();
                                }
                            } else {
                                // Here the last row either closed a run earlier (isPass) or never
                                // opened one. If letters remain, the search continues for one that
                                // fits the last row. A fit gives that row its own sector of
                                // 1/cursorCount of the circle, or all of it when firstCursorIndex
                                // is 0, and resets i to 0 as the start of the catch-all that
                                // follows.
                                if(startDegree < 360.0f) {
                                    if(isPass && cursorStartPosition == -1) {
                                        for(; alphabetIndex < alphabetArraryLen; alphabetIndex++) {
                                            String tempAlphabet = Character.toString(mAlphabet.charAt(alphabetIndex));
                                            if(compareAlphabetIndex(type, strOrder, alphabetIndex)) {
                                                isLastIndex = true;
                                                break;
                                            }
                                        }
                                    }
                                    if(isLastIndex) {
                                        int lStartPosition = i;
                                        int lEndPosition = i;
                                        float endDegree = ((firstCursorIndex == 0)? 360.0f: (float)1/(float)cursorCount*360.0f);
                                        float degree = startDegree+endDegree;
                                        idxAlphabet = Character.toString(mAlphabet.charAt(alphabetIndex));
                                        if(mDiscPlusListInfos != null) {
                                            synchronized(mDiscPlusListInfos) {
                                                mDiscPlusListInfos.add(new DiscPlusListInfo(lStartPosition, lEndPosition, idxAlphabet, startDegree, degree));
                                            }
                                        } else {
                                            break;
                                        }
                                        updateListener();
                                        startDegree += endDegree;
                                        i = 0;
                                    }
                                    // Whatever angle remains becomes the catch-all sector. It runs
                                    // from row 0 to just before the first match when the last row
                                    // got its own sector. Otherwise it runs from the last row
                                    // through firstCursorIndex + cursorCount - 1, the same
                                    // wrap-around count as above.
                                    if(startDegree < 360.0f) {
                                        int lStartPosition = i;
                                        int endPosition = (isLastIndex)? firstCursorIndex-1: (cursorCount-1)+firstCursorIndex;
                                        idxAlphabet = Character.toString(mAlphabet.charAt(alphabetLastIndex));
                                        if(mDiscPlusListInfos != null) {
                                            synchronized(mDiscPlusListInfos) {
                                                mDiscPlusListInfos.add(new DiscPlusListInfo(lStartPosition, endPosition, idxAlphabet, startDegree, 360.0f));
                                            }
                                        } else {
                                            break;
                                        }
                                        updateListener();
                                    }
                                }
                                // The last row is handled either way, so the walk ends here.
                                break;
                            }
                        }
                        i++;
                    }
                }
            }
            // End is reported on every path that ran the query, including a stop partway through.
            endListener();
        }
    };
    /**
     * Name loader. Every row with a real name gets its own sector of 1/cursorCount of the circle,
     * in cursor order, labeled with that name. Rows whose name is null or "<unknown>" get no
     * sector during the pass. If any occur and angle is left, one "<unknown>" sector for the last
     * such row takes the remainder. Example with 4 rows and row 1 unknown: rows 0, 2 and 3 get 0
     * to 90, 90 to 180 and 180 to 270, and row 1 gets 270 to 360.
     */
    private Runnable doNameViewTypeDiscPlusListInfo = new Runnable() {
        public void run() {
            if(mMusicDB == null) {
                mMusicDB = MusicDB.createInstance(mContext.getApplicationContext());
                if(mMusicDB == null) return;
            }
            if(mReDefineDiscPlusListInfos != null) {
                synchronized(mReDefineDiscPlusListInfos) {
                    mReDefineDiscPlusListInfos = null;
                }
            }
            if(mDiscPlusListInfos == null) {
                mDiscPlusListInfos = new ArrayList<DiscPlusListInfo>();
            } else {
                synchronized(mDiscPlusListInfos) {
                    mDiscPlusListInfos.clear();
                }
            }
            if(mDiscPlusListCursor != null) {
                synchronized(mDiscPlusListCursor) {
                    mDiscPlusListCursor.close();
                    mDiscPlusListCursor = null;
                }
            }
            int type = mDiscPlusType;
            Cursor cursor = mMusicDB.getMusicListCursor(type, null, null, null);
            int cursorCount = getCursorCount(cursor);
            mDiscPlusListCursor = cursor;
            startListener(cursorCount);
            if(mDiscPlusListCursor != null && cursorCount > 0) {
                String strFocused = null;
                float degree = 0.0f;
                float startDegree = 0.0f;
                float endDegree = 0.0f;
                // Column of the row title for this type, the text used as each sector's label.
                int nameIndex = ListType.getDiscPlusTypeItemTitleIndex(type);
                boolean isUnkonwn = false;
                int unknownIndex = 0;
                for(int i = 0; i < cursorCount && !mIsThreadStop; i++ ) {
                    if(mDiscPlusListInfos == null) break;
                    if(mDiscPlusListCursor == null) {
                        endListener();
                        return;
                    }
                    synchronized(mDiscPlusListCursor) {
                        mDiscPlusListCursor.moveToPosition(i);
                        strFocused = mDiscPlusListCursor.getString(nameIndex);
                    }
                    String strTemp = null;
                    boolean isSkipped = false;
                    if(strFocused == null || strFocused.equals("<unknown>")) {
                        isUnkonwn = true;
                        unknownIndex = i;
                        isSkipped = true;
                        strTemp = "<unknown>";
                    } else {
                        strTemp = strFocused;
                    }
                    if(!isSkipped) {
                        startDegree = degree;
                        // The last row closes the circle at 360 only when no unknown row has been
                        // seen, because otherwise the unknown sector still needs room.
                        if(!isUnkonwn && i == cursorCount-1) {
                            endDegree = 360.0f;
                        } else {
                            endDegree = (float)1/(float)cursorCount*360.0f;
                        }
                        if(mDiscPlusListInfos != null) {
                            synchronized(mDiscPlusListInfos) {
                                mDiscPlusListInfos.add(new DiscPlusListInfo(i, i, strTemp, startDegree, ((endDegree == 360.0f)? endDegree : startDegree + endDegree)));
                            }
                        } else {
                            break;
                        }
                        degree += endDegree;
                        updateListener();
                    } else {
                        continue;
                    }
                }
                // The unknown sector uses the last unknown row's index as both start and end, so
                // one sector standing for several unknown rows points at only one of them.
                if(isUnkonwn && degree < 360.0f && !mIsThreadStop) {
                    if(mDiscPlusListInfos != null) {
                        synchronized(mDiscPlusListInfos) {
                            mDiscPlusListInfos.add(new DiscPlusListInfo(unknownIndex, unknownIndex, "<unknown>", degree, 360.0f));
                        }
                    } else {
                        endListener();
                        return;
                    }
                    updateListener();
                }
            }
            endListener();
        }
    };
    /**
     * Year loader. Each row's year_name value maps through getNumberTypeFocusedIndex to a label,
     * and consecutive rows with the same label form one sector whose angle is their count over all
     * rows. Rows without a parsable year are left out and, if angle remains, share one final
     * "<unknown>" sector. Example with five rows with years 1985, 1988, 1992, 2001 and none, at 72
     * degrees each: "1980s" covers rows 0 to 1 at 0 to 144, "1990s" row 2 at 144 to 216, "2001"
     * row 3 at 216 to 288, and "<unknown>" row 4 at 288 to 360.
     */
    public Runnable doNumberViewTypeDiscPlusListInfo = new Runnable() {
        public void run() {
            if(mMusicDB == null) {
                mMusicDB = MusicDB.createInstance(mContext.getApplicationContext());
                if(mMusicDB == null) return;
            }
            if(mReDefineDiscPlusListInfos != null) {
                synchronized(mReDefineDiscPlusListInfos) {
                    mReDefineDiscPlusListInfos = null;
                }
            }
            if(mDiscPlusListInfos == null) {
                mDiscPlusListInfos = new ArrayList<DiscPlusListInfo>();
            } else {
                synchronized(mDiscPlusListInfos) {
                    mDiscPlusListInfos.clear();
                }
            }
            if(mDiscPlusListCursor != null) {
                synchronized(mDiscPlusListCursor) {
                    mDiscPlusListCursor.close();
                    mDiscPlusListCursor = null;
                }
            }
            int type = mDiscPlusType;
            Cursor cursor = mMusicDB.getMusicListCursor(type, null, null, null);
            int cursorCount = getCursorCount(cursor);
            mDiscPlusListCursor = cursor;
            startListener(cursorCount);
            if(mDiscPlusListCursor != null && cursorCount > 0) {
                float degree = 0.0f;
                float startDegree = 0.0f;
                float endDegree = 0.0f;

                // The old* values describe the run still open: its first row, its latest labeled
                // row, its label and its start angle. A run is written only when a different label
                // or the last row arrives.
                int oldCursorStartPosition = 0;
                int oldCursorEndPosition = 0;
                String oldFocusedIndex = null;
                float oldStartDegree = 0.0f;

                // The year column is looked up by name on the result cursor rather than through
                // ListType.
                int yearNameIndex = mDiscPlusListCursor.getColumnIndex("year_name");
                boolean isUnkonwn = false;
                int unknownIndex = 0;
                for(int i = 0; i < cursorCount && !mIsThreadStop; i++ ) {
                    if(mDiscPlusListInfos == null) break;
                    if(mDiscPlusListCursor == null) {
                        endListener();
                        return;
                    }
                    String strYear = null;
                    synchronized(mDiscPlusListCursor) {
                        mDiscPlusListCursor.moveToPosition(i);
                        strYear = mDiscPlusListCursor.getString(yearNameIndex);
                    }
                    String strTemp = getNumberTypeFocusedIndex(strYear);
                    boolean isSkipped = false;
                    if(strTemp == null || strTemp.equals("<unknown>")) {
                        isUnkonwn = true;
                        unknownIndex = i;
                        isSkipped = true;
                    }
                    if(!isSkipped) {
                        startDegree = degree;
                        if(!isUnkonwn && i == cursorCount-1) {
                            endDegree = 360.0f;
                        } else {
                            endDegree = (float)1/(float)cursorCount*360.0f;
                        }
                        if(mDiscPlusListInfos == null) break;
                        // The first labeled row opens the run, unless it is also the last row, in
                        // which case it is written straight away.
                        if(oldFocusedIndex == null) {
                            if(i == cursorCount-1) {
                                mDiscPlusListInfos.add(new DiscPlusListInfo(i, i, strTemp, startDegree, ((endDegree == 360.0f)? endDegree : startDegree+endDegree)));

                            } else {
                                oldCursorStartPosition = i;
                                oldFocusedIndex = strTemp;
                                oldStartDegree = startDegree;
                            }

                        } else if(!oldFocusedIndex.equals(strTemp)) {
                            synchronized(mDiscPlusListInfos) {

                                if(i == cursorCount-1) {
                                    mDiscPlusListInfos.add(new DiscPlusListInfo(oldCursorStartPosition, i-1, oldFocusedIndex, oldStartDegree, startDegree));
                                    mDiscPlusListInfos.add(new DiscPlusListInfo(i, i, strTemp, startDegree, ((endDegree == 360.0f)? endDegree : startDegree+endDegree)));
                                } else {
                                    mDiscPlusListInfos.add(new DiscPlusListInfo(oldCursorStartPosition, i-1, oldFocusedIndex, oldStartDegree, startDegree));

                                    oldCursorStartPosition = i;
                                    oldFocusedIndex = strTemp;
                                    oldStartDegree = startDegree;
                                }
                            }

                        } else {
                            // Same label on the last row, so the open run is written through this
                            // row.
                            if(i == cursorCount-1) {
                                mDiscPlusListInfos.add(new DiscPlusListInfo(oldCursorStartPosition, i, oldFocusedIndex, oldStartDegree,  ((endDegree == 360.0f)? endDegree : startDegree+endDegree)));
                            }
                        }
                        degree += endDegree;
                        // Unknown rows in between do not end a run. A run's row range may
                        // therefore include them, while its angle counts only the labeled rows.
                        oldCursorEndPosition = i;
                        updateListener();
                    } else {
                        continue;
                    }
                }
                if(isUnkonwn && degree < 360.0f && !mIsThreadStop) {
                    if(mDiscPlusListInfos == null) {
                        endListener();
                        return;
                    }
                    synchronized(mDiscPlusListInfos) {
                        // A run still open here was not written in the loop because the last row
                        // was unknown. It is written up to the angle reached before the unknown
                        // sector.
                        if(oldFocusedIndex != null && oldCursorEndPosition != cursorCount-1) {
                            mDiscPlusListInfos.add(new DiscPlusListInfo(oldCursorStartPosition, oldCursorEndPosition, oldFocusedIndex, oldStartDegree, degree));
                        }
                        mDiscPlusListInfos.add(new DiscPlusListInfo(unknownIndex, unknownIndex, "<unknown>", degree, 360.0f));
                    }
                    updateListener();
                }
            }
            endListener();
        }
    };
    /**
     * Primary strength makes only base-letter differences count, so case and accent variants fall
     * into the same letter bucket.
     */
    private Collator mCollator = Collator.getInstance();

    /**
     * Keeps the first caller's context and opens the database. The strength is set here because
     * the field initializer alone leaves the collator at its default strength.
     */
    private DiscPlusData(Context context) {
        mContext = context;
        mMusicDB = MusicDB.createInstance(mContext.getApplicationContext());
        mCollator.setStrength(Collator.PRIMARY);
    }

    public void setDiscViewDataUpdateListener(DataUpdateListener listener) {
        mDiscViewDataUpdateListener = listener;
    }

    public void setTopViewDataUpdateListener(DataUpdateListener listener) {
        mTopViewDataUpdateListener = listener;
    }

    /**
     * Restores the list type and focus from the manager's filter. When there is no filter, it
     * installs a default one with type 1 and focus 0. The collator is recreated, so a change of
     * the default locale since the last call is picked up.
     */
    public void setDiscPlusType() {
        mCollator = Collator.getInstance();
        mCollator.setStrength(Collator.PRIMARY);
        MusicAppManageFilter mgrFilter = MusicAppManager.getInstance().getManagFilter();
        if(mgrFilter == null) {
            mgrFilter = new MusicAppManageFilter();
            mgrFilter.listType = 1;
            mgrFilter.focusIndex = 0;
            mgrFilter.manageMode = 1;
            mgrFilter.runingState = 13;
            MusicAppManager.getInstance().setManageFilter(mgrFilter);
            mDiscPlusType = 1;
            setDiscPlusNowPosition(0);
        } else {
            // The filter's listType is mapped through ListType.getMainListType, and
            // setDiscPlusNowPosition writes the same focus back into the filter.
            mDiscPlusType = ListType.getMainListType(mgrFilter.listType);
            setDiscPlusNowPosition(mgrFilter.focusIndex);
        }
    }

    /**
     * Stops a load and waits for it. The flag makes the loader loops exit at their next check,
     * join blocks until the thread returns, and an interrupt during the wait is passed on to the
     * loader thread. When a running load is stopped, listeners hear end both from the loader and
     * from here.
     */
    public void stopThread() {
        mIsThreadStop = true;
        // Copied to a local because endListener on the loader thread sets the field to null while
        // this method waits.
        Thread thread = mDataThread;
        if(thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                thread.interrupt();
            }
            mDataThread = null;
            endListener();
        }
    }

    /**
     * Lazy singleton. The lock makes concurrent first calls share one instance, and any context
     * passed after the first call is ignored.
     */
    static public synchronized DiscPlusData createInstance(Context context) {
        if(mInstance == null) {
            mInstance = new DiscPlusData(context);
        }
        return mInstance;
    }

    /**
     * Stops any load before closing the cursor, so the loader is no longer reading rows when it
     * closes. It then drops the sector lists and list rows, so the next getTypeDiscPlusListInfos
     * sees a null list and reloads.
     */
    public void clearDiscPlusListInfos() {
        stopThread();
        if(mDiscPlusListCursor != null) {
            synchronized(mDiscPlusListCursor) {
                mDiscPlusListCursor.close();
                mDiscPlusListCursor = null;
            }
        }
        if(mReDefineDiscPlusListInfos != null) {
            synchronized(mReDefineDiscPlusListInfos) {
                mReDefineDiscPlusListInfos = null;
            }
        }
        if(mDiscPlusListInfos != null) {
            synchronized(mDiscPlusListInfos) {
                mDiscPlusListInfos.clear();
                mDiscPlusListInfos = null;
            }
        }
        if(mListViewDatas != null) {
            mListViewDatas.clear();
            mListViewDatas = null;
        }
        System.gc();
    }

    /**
     * Row count, with a null cursor counting as zero.
     */
    private int getCursorCount(Cursor cursor) {
        int cursorCount = 0;
        if(cursor == null) {
            cursorCount = 0;
        } else {
            cursorCount = cursor.getCount();
        }
        return cursorCount;
    }

    /**
     * Reads allItemCount from the manager filter, which is dereferenced directly, so the manager
     * must already hold one.
     */
    public int getAudioItemCount() {
        MusicAppManageFilter mgrfilter = MusicAppManager.getInstance().getManagFilter();
        return mgrfilter.allItemCount;
    }

    /**
     * Gathers what one row shows: its label (focuedIndex), title, artist and an image id.
     * Out-of-range input returns an object with null texts and resId 0, while a failed move
     * returns null. getString turns null values into "<unknown>". For type 5 the top view shows
     * the passed label as the title, type 6 reads the title from the column after the usual one,
     * and type 8 and unlisted types set no label.
     */
    public DiscPlusListInfoInData getDiscPlusListInfo(boolean isTopView, int position, String focuedIndex, int type, Cursor cursor, int cursorCount) {
        String lFocuedIndex = null;
        String itemTitle = null;
        String artistName = null;
        long resId = 0;

        if(cursor != null && position >= 0 && position < cursorCount && cursorCount > 0) {
            // Locking on the cursor keeps another thread from moving it between the move and the
            // reads.
            synchronized(cursor) {
                if(!cursor.moveToPosition(position)) {
                    return null;
                }
                switch(type) {
                    case 1:
                        lFocuedIndex = getString(focuedIndex);
                        itemTitle = getString(cursor.getString(ListType.getDiscPlusTypeItemTitleIndex(type)));
                        artistName = getString(cursor.getString(ListType.getDiscPlusTypeArtistNameIndex(type)));
                        break;

                    case 2:
                        lFocuedIndex = getString(focuedIndex);
                        itemTitle = getString(cursor.getString(ListType.getDiscPlusTypeItemTitleIndex(type)));
                        break;

                    case 3:
                        lFocuedIndex = getString(focuedIndex);
                        itemTitle = getString(cursor.getString(ListType.getDiscPlusTypeItemTitleIndex(type)));
                        artistName = getString(cursor.getString(ListType.getDiscPlusTypeArtistNameIndex(type)));
                        break;

                    case 4:
                        lFocuedIndex = getString(focuedIndex);
                        itemTitle = getString(cursor.getString(ListType.getDiscPlusTypeItemTitleIndex(type)));
                        break;

                    case 5:
                        if(isTopView) {
                            itemTitle = getString(focuedIndex);
                        } else {
                            itemTitle = getString(cursor.getString(ListType.getDiscPlusTypeItemTitleIndex(type)));
                        }
                        break;

                    case 6:
                        lFocuedIndex = getString(focuedIndex);
                        itemTitle = getString(cursor.getString(ListType.getDiscPlusTypeItemTitleIndex(type)+1));
                        break;

                    case 7:
                    case 9:
                        lFocuedIndex = getString(focuedIndex);
                        itemTitle = getString(cursor.getString(ListType.getDiscPlusTypeItemTitleIndex(type)));
                        break;

                    case 8:
                        itemTitle = getString(cursor.getString(ListType.getDiscPlusTypeItemTitleIndex(type)));
                        break;

                    default:
                        break;
                }
                // The image id comes from DiscPlusUtils.getGenreThumbnailRsrcID on the title for
                // type 5, from the id column for type 2, and from the album_id column for every
                // other type.
                int idIndex = ListType.getDiscPlusTypeIdIndex(type);

                if(type == 5) {
                    resId = DiscPlusUtils.getGenreThumbnailRsrcID(itemTitle);

                } else if(type == 2) {

                    resId = cursor.getLong(idIndex);
                } else {

                    resId = cursor.getLong(cursor.getColumnIndex("album_id"));
                }
            }
        }
        return new DiscPlusListInfoInData(lFocuedIndex, itemTitle, artistName, resId);
    }

    /**
     * Smallest angle a sector may have to be drawn alone: 15 degrees for view type 103 and 25 for
     * any other.
     */
    private float getDrawMinDegree(int viewType) {
        return (viewType == 103)? 15.0f : 25.0f;
    }

    /**
     * Tells whether the sector at index, whose own span is drawDegree, can reach the minimum draw
     * angle by adding the spans of the sectors after it, in order. Example with a minimum of 15
     * and spans 5, 4 and 7 from index on: 5 + 4 = 9, then 16, so the result is true. It is false
     * when the remaining sectors together fall short, as near the end of the list. The caller
     * passes position equal to index, so the guard lets every following span be added.
     */
    private boolean isAbleDrawPosition(int viewType, int index, int position, float drawDegree, ArrayList<DiscPlusListInfo> discPlusListInfos) {
        DiscPlusListInfo discPlusListInfo = null;
        int drawPosition = 0;
        int oldPosition = -1;
        float degree = drawDegree;
        float startDegree = 0.f;
        float endDegree = 0.f;
        boolean isAbleDraw = false;

        int loopCount = discPlusListInfos.size();
        for(int i = index+1; i < loopCount; i++) {
            discPlusListInfo = discPlusListInfos.get(i);
            drawPosition = i;
            startDegree = discPlusListInfo.mStartDegree;
            endDegree = discPlusListInfo.mEndDegree;
            if(position != drawPosition && oldPosition != position) {
                degree += (endDegree-startDegree);
                oldPosition = drawPosition;
            }
            if(degree >= getDrawMinDegree(viewType)) {
                isAbleDraw = true;
                break;
            }
        }
        return isAbleDraw;
    }

    /**
     * Writes one group's draw position and angles onto the sectors from index back to drawPosition
     * inclusive, so every member points at the group's first sector. A drawPosition of -1 never
     * stops the walk early, so it runs down to 0. The size checks end the walk when either list
     * holds fewer entries than the index.
     */
    private void reDefineSubDiscPlusListInfos(int index, int drawPosition, float drawStartDegree, float drawEndDegree, ArrayList<DiscPlusListInfo> discPlusLIstInfos) {
        DiscPlusListInfo discPlusListInfo = null;
        for(int i = index; i >= 0; i--) {
            if(discPlusLIstInfos == null || discPlusLIstInfos.size() <= i) {
                break;
            }
            synchronized(mDiscPlusListInfos) {
                if(mDiscPlusListInfos == null || (mDiscPlusListInfos != null && mDiscPlusListInfos.size() < i)) break;

                discPlusListInfo = discPlusLIstInfos.get(i);
                if(discPlusListInfo != null) {
                    discPlusListInfo.mDrawPosition = drawPosition;
                    discPlusListInfo.mDrawStartDegree = drawStartDegree;
                    discPlusListInfo.mDrawEndDegree = drawEndDegree;
                }
            }
            if(drawPosition == i) {
                break;
            }
        }
    }

    /**
     * Sets each sector's draw position and draw angles. For view types 103 and 101, every sector
     * gets an equal slice, which overwrites its own angles too. Otherwise, narrow sectors are
     * grouped with the ones after them until a group reaches getDrawMinDegree, and
     * reDefineSubDiscPlusListInfos stamps each group onto its members. Returns the same list, or
     * null when an element could not be read.
     */
    public ArrayList<DiscPlusListInfo> reDefineDiscPlusListInfos(int viewType, ArrayList<DiscPlusListInfo> discPlusListInfos) {
        DiscPlusListInfo discPlusListInfo = null;
        int position = 0;
        int drawPosition = -1;
        float startDegree = 0.0f;
        float endDegree = 0.0f;
        float drawStartDegree = 0.0f;
        float drawEndDegree = 0.0f;
        float degree = 0.0f;
        boolean isDraw = false;
        int oldDrawPosition = -1;

        int loopCount = (discPlusListInfos==null)? 0 :discPlusListInfos.size();
        if(loopCount > 0) {
            if(viewType == 103
                    || viewType == 101) {
                // Equal slices of 360/n, with the last one ending at exactly 360 so float rounding
                // leaves no gap. With 3 sectors: 0 to 120, 120 to 240 and 240 to 360.
                float divideDegree = (float)360/(float)loopCount;
                drawStartDegree = 0;
                drawEndDegree = 0;
                for(int i = 0; i < loopCount; i++ ) {
                    drawEndDegree = (i == loopCount-1)? 360 : drawStartDegree+divideDegree;
                    discPlusListInfo = null;
                    if(mDiscPlusListInfos != null) {
                        synchronized(mDiscPlusListInfos) {
                            if(discPlusListInfos == null || (discPlusListInfos != null && discPlusListInfos.size() <= i)) {
                                discPlusListInfo = null;
                            } else {
                                discPlusListInfo = discPlusListInfos.get(i);
                            }

                        }
                    }
                    if(discPlusListInfo == null) {
                        discPlusListInfos = null;
                        break;
                    }
                    discPlusListInfo.mStartDegree = drawStartDegree;
                    discPlusListInfo.mEndDegree = drawEndDegree;
                    discPlusListInfo.mDrawPosition = i;
                    discPlusListInfo.mDrawStartDegree = drawStartDegree;
                    discPlusListInfo.mDrawEndDegree = drawEndDegree;
                    drawStartDegree+= divideDegree;
                }

            } else {
                // The loop runs only while mIsThreadStop is true, meaning no load is filling the
                // list. Otherwise nothing changes and the list comes back as given.
                for(int i = 0; i < loopCount && mIsThreadStop; i++ ) {
                    discPlusListInfo = null;
                    if(discPlusListInfos != null && mDiscPlusListInfos != null) {
                        synchronized(mDiscPlusListInfos) {

                            if(discPlusListInfos == null || (discPlusListInfos != null && discPlusListInfos.size() <= i)) {
                                discPlusListInfo = null;
                            } else {
                                discPlusListInfo = discPlusListInfos.get(i);
                            }
                        }
                    }
                    if(discPlusListInfo == null) {
                        discPlusListInfos = null;
                        break;
                    }
                    // isDraw marks an open group starting at drawPosition and drawStartDegree.
                    // drawEndDegree follows the latest sector, and oldDrawPosition holds where the
                    // last group closed. Example with a minimum of 25 and spans 10, 10, 10 and 40:
                    // sector 0 opens a group because 10 + 10 + 10 reaches 25, and sector 2 closes
                    // it at 30, so sectors 0 to 2 are stamped 0 to 30. Sector 3 then forms its own
                    // group, 30 to 70.
                    position = i;
                    startDegree = discPlusListInfo.mStartDegree;
                    endDegree = discPlusListInfo.mEndDegree;
                    degree = endDegree-startDegree;
                    if(degree < getDrawMinDegree(viewType)) {
                        drawEndDegree = endDegree;
                        // A narrow sector opens a group only if it and the sectors after it can
                        // reach the minimum. If not, drawPosition and drawStartDegree keep their
                        // values, and the stamp below stretches the previous group over this
                        // sector. That is how narrow trailing sectors join the group before them.
                        if(!isDraw) {
                            if(oldDrawPosition != position) {

                                if(isAbleDrawPosition(viewType, i, position, degree, discPlusListInfos)) {
                                    if(oldDrawPosition == -1) {
                                        oldDrawPosition = position;
                                    }
                                    drawPosition = position;
                                    drawStartDegree = startDegree;
                                    isDraw = true;
                                }
                            }
                        } else {
                            degree = (drawEndDegree-drawStartDegree);
                            if(degree >= getDrawMinDegree(viewType)) {
                                isDraw = false;
                                oldDrawPosition = position;
                            }
                        }
                    } else {

                        // A wide sector that arrives while a group is open joins that group and
                        // closes it. Otherwise it starts a group of its own.
                        if(!isDraw) {
                            if(oldDrawPosition != position) {
                                drawPosition = position;
                                drawStartDegree = startDegree;
                            } else {
                                isDraw = false;
                                oldDrawPosition = position;
                            }
                        } else {
                            isDraw = false;
                            oldDrawPosition = position;
                        }
                        drawEndDegree = endDegree;
                    }
                    // A group is stamped whenever none is open, so a one-sector group is stamped
                    // at once and a longer group when it closes.
                    if(!isDraw) {

                        reDefineSubDiscPlusListInfos(i, drawPosition, drawStartDegree, drawEndDegree, discPlusListInfos);
                    }
                }
            }
        }
        return discPlusListInfos;
    }

    /**
     * Starts a load when isDataChang is set, when nothing is loaded, when the type differs from
     * the loaded one, or when byDataViewType is 200 and the list is empty; otherwise it only
     * reports through isContinuedListener. Types 1 to 4, 6, 7 and 9 use the alphabet loader, 5 the
     * name loader and 8 the year loader. Any other type drops the sector list and starts nothing.
     */
    public void getTypeDiscPlusListInfos(boolean isDataChang, int type, int byDataViewType) {
        if(isDataChang == true
                || mDiscPlusListInfos == null
                || mDiscPlusType != type
                || (byDataViewType == 200 && mDiscPlusListInfos != null && mDiscPlusListInfos.size() <= 0)) {

            // The old load is stopped and joined before the type and the flag change, so two
            // loaders never run at once.
            stopThread();
            mDiscPlusType = type;
            mIsThreadStop = false;
            switch(type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 9:
                    mDataThread = new Thread(null, doAlphabetViewTypeDiscPlusListInfo, "DataThread");
                    break;
                case 5:
                    mDataThread = new Thread(null, doNameViewTypeDiscPlusListInfo, "DataThread");
                    break;
                case 8:
                    mDataThread = new Thread(null, doNumberViewTypeDiscPlusListInfo, "DataThread");
                    break;
                default:
                    mDiscPlusListInfos = null;
                    break;
            }
            if(mDataThread != null) {
                mDataThread.start();
            }
        } else {
            isContinuedListener();
        }
    }

    /**
     * Builds the list rows for the disc's current item into mListViewDatas and returns that list,
     * or null when no load has produced a cursor and a sector list. Type 1 copies every row of the
     * main cursor. Other types read the id and title at position, then query the sub list that
     * ListType.getDiscPlusSubListType gives for them, filtered by that id and title.
     */
    public ArrayList<ListViewData> getTypeDiscPlusListView(int type, int position) {
        ArrayList<ListViewData> discPlusListView = null;
        if(mDiscPlusListCursor != null && mDiscPlusListInfos != null) {
            if(mMusicDB == null) {
                mMusicDB = MusicDB.createInstance(mContext.getApplicationContext());
                if(mMusicDB == null) return null;
            }
            if(mListViewDatas == null) {
                mListViewDatas = new ArrayList<ListViewData>();
            } else {
                mListViewDatas.clear();
            }
            if(mDiscPlusListCursor != null && mDiscPlusListInfos != null) {
                int cursorCount = 0;
                int idIndex = 0;
                int audioIdIndex = 0;
                int nameIndex = 0;
                switch(type) {
                    case 1:
                        cursorCount = getCursorCount(mDiscPlusListCursor);
                        idIndex = ListType.getDiscPlusTypeIdIndex(type);
                        audioIdIndex = ListType.getDiscPlusTypeAudioIdIndex(type);
                        nameIndex = ListType.getDiscPlusTypeItemTitleIndex(type);
                        for(int i = 0; i < cursorCount; i++ ) {
                            if(mDiscPlusListCursor == null) {
                                continue;
                            }
                            synchronized(mDiscPlusListCursor) {
                                mDiscPlusListCursor.moveToPosition(i);
                                int id = mDiscPlusListCursor.getInt(idIndex);
                                long audioId = mDiscPlusListCursor.getLong(audioIdIndex);
                                String title = mDiscPlusListCursor.getString(nameIndex);
                                mListViewDatas.add(new ListViewData(id, audioId, title));
                            }
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        long id = 0;
                        String strGenres = null;
                        if(mDiscPlusListCursor != null) {
                            synchronized(mDiscPlusListCursor) {
                                mDiscPlusListCursor.moveToPosition(position);
                                id = mDiscPlusListCursor.getLong(ListType.getDiscPlusTypeIdIndex(type));
                                strGenres = mDiscPlusListCursor.getString(ListType.getDiscPlusTypeItemTitleIndex(type));
                            }
                        }
                        // The sub query runs only when the row has a positive id or a non-empty
                        // title, otherwise the list stays empty. The id is narrowed to int for the
                        // filter setting.
                        if(id > 0 || (strGenres != null && strGenres.length() > 0)) {
                            int subListType = ListType.getDiscPlusSubListType(mContext, type, strGenres);
                            MpListFilter filter = new MpListFilter();
                            filter.filter = new MpListFilter.MpListFilterSetting[1];
                            filter.filter[0] = filter.
                                    new MpListFilterSetting(true, (int)id, strGenres);
                            Cursor cursor = mMusicDB.getMusicListCursor(subListType, filter, null, null);
                            if(cursor != null) {
                                cursorCount = getCursorCount(cursor);
                                idIndex = ListType.getDiscPlusTypeIdIndex(subListType);
                                audioIdIndex = ListType.getDiscPlusTypeAudioIdIndex(subListType);
                                nameIndex = ListType.getDiscPlusTypeItemTitleIndex(subListType);
                                cursor.moveToFirst();
                                for(int i = 0; i < cursorCount; i++) {
                                    int idS = cursor.getInt(idIndex);
                                    long audioId = cursor.getLong(audioIdIndex);
                                    String title = cursor.getString(nameIndex);
                                    // With ListUtil.FEATURE_MUSIC_PLAYLIST() on and sub list type
                                    // 14, a row whose _data file is missing is kept, with a title
                                    // that ListUtil.getTitle takes from the path and an audioId of
                                    // -1.
                                    if(ListUtil.FEATURE_MUSIC_PLAYLIST()) {
                                        if(subListType == 14) {
                                            File file;
                                            String data = cursor.getString(cursor.getColumnIndex("_data"));
                                            file = new File(data);
                                            if (file.exists() == false) {
                                                title = ListUtil.getTitle(cursor.getString(cursor.getColumnIndex("_data")));
                                                audioId = -1;
                                            }
                                        }
                                    }
                                    mListViewDatas.add(new ListViewData(idS, audioId, title));
                                    cursor.moveToNext();
                                }
                                // This sub cursor belongs to the call and is closed here, while
                                // the main cursor stays open.
                                cursor.close();
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
            discPlusListView = mListViewDatas;
        }
        return discPlusListView;
    }

    /**
     * Notifies the top view before the disc view, and sends nothing once the load has been
     * stopped.
     */
    private void startListener(int cursorCount) {
        if (mTopViewDataUpdateListener != null && !mIsThreadStop) {
            mTopViewDataUpdateListener.start(cursorCount);
        }

        if(mDiscViewDataUpdateListener != null && !mIsThreadStop) {
            mDiscViewDataUpdateListener.start(cursorCount);
        }
    }

    /**
     * Answers a request that did not start a new load: true while the loader thread is alive,
     * otherwise false, and the thread reference is dropped. endListener sets mIsThreadStop when a
     * load finishes, so after a finished load neither listener is called here. The false branch
     * runs only while the flag is still clear and no live thread remains.
     */
    private void isContinuedListener() {
        if(mTopViewDataUpdateListener != null && !mIsThreadStop) {
            if(mDataThread != null
                    && ((mDataThread != null) ? mDataThread.getState() != Thread.State.TERMINATED : false )) {
                mTopViewDataUpdateListener.isContinued(true);
            } else {
                mTopViewDataUpdateListener.isContinued(false);
                mDataThread = null;
            }
        }
        if(mDiscViewDataUpdateListener != null && !mIsThreadStop) {
            if(mDataThread != null
                    && ((mDataThread != null) ? mDataThread.getState() != Thread.State.TERMINATED : false)) {
                mDiscViewDataUpdateListener.isContinued(true);
            } else {
                mDiscViewDataUpdateListener.isContinued(false);
                mDataThread = null;
            }
        }
    }

    private void updateListener() {
        if (mTopViewDataUpdateListener != null && !mIsThreadStop) {
            mTopViewDataUpdateListener.update();
        }

        if(mDiscViewDataUpdateListener != null && !mIsThreadStop) {
            mDiscViewDataUpdateListener.update();
        }
    }

    /**
     * Marks the load stopped and forgets the thread before notifying. A listener that starts a new
     * load from end therefore keeps its new thread reference. end goes out even after a stop.
     */
    private void endListener() {

        mIsThreadStop = true;
        mDataThread = null;

        if (mTopViewDataUpdateListener != null) {
            mTopViewDataUpdateListener.end();
        }

        if(mDiscViewDataUpdateListener != null) {
            mDiscViewDataUpdateListener.end();
        }
    }

    /**
     * Stores the focus and mirrors it into the manager filter's focusIndex. The filter is
     * dereferenced directly, so setDiscPlusType's default must already be in place when none was
     * saved.
     */
    public void setDiscPlusNowPosition(int nowPosition) {
        mDiscPlusNowPosition = nowPosition;
        MusicAppManageFilter mgrFitter = MusicAppManager.getInstance().getManagFilter();
        mgrFitter.focusIndex = nowPosition;
    }

    /**
     * Maps a year string to a label. Years before 1960 give "-1960s", years 1960 to 1999 give
     * their decade, and years from 2000 on give the year itself, such as "2005". Text that is not
     * an integer, null included, gives null, which the year loader treats as unknown.
     */
    private String getNumberTypeFocusedIndex(String strYear) {
        String focusedIndex = null;
        int year = 0;
        try {
            year = Integer.valueOf( strYear );
        } catch( Exception e ) {
            return focusedIndex;
        }
        if( year < 1960 ) {

            // floor(196.0) * 10 is the constant 1960.
            int z = (int)( Math.floor( 196.0 ) * 10 );
            focusedIndex = "-"  + z + "s";
        } else if( year < 2000 ) {

            // Multiplying by 0.1, flooring and multiplying by 10 drops the last digit: 1987 gives
            // 198.7, then 198, then 1980.
            int z = (int)( Math.floor( year * 0.1f ) * 10 );
            focusedIndex = z + "s";
        } else {
            focusedIndex = String.valueOf(year);
        }
        return focusedIndex;
    }

    /**
     * Replaces a null column value with "<unknown>" for display.
     */
    private String getString(String string) {
        return (string==null)? "<unknown>": string;
    }

    /**
     * Tests whether word belongs to the letter at leftIndex, comparing against that letter and the
     * next for the listed types; any other type never matches. rightIndex is leftIndex + 1 only
     * while that stays below the last character, and otherwise it equals leftIndex.
     */
    private boolean compareAlphabetIndex(int type, String word, int leftIndex) {
        boolean rtn = false;
        int alphabetArraryLen = mAlphabet.length();
        int rightIndex = (leftIndex+1 < alphabetArraryLen-1)? leftIndex+1: leftIndex;

        switch(type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 27:
                rtn = compareForCollatorAlphabetIndex(word, leftIndex, rightIndex);
                break;

            case 5:
            case 8:
            case 9:
                rtn = compareForCollatorAlphabetIndex(word, leftIndex, rightIndex);
                break;

            default:
                break;
        }
        return rtn;
    }

    /**
     * True when word equals the left letter at collator strength, or sorts at or after it and
     * before the right letter. Example with B as left and C as right: "Bach" matches, while "C"
     * and "apple" do not. When left and right are the same letter, only an equal word matches.
     */
    private boolean compareForCollatorAlphabetIndex(String word, int iLeft, int iRight) {
        String leftIndexStr = Character.toString(mAlphabet.charAt(iLeft));
        String rightIndexStr = Character.toString(mAlphabet.charAt(iRight));
        int lValue = mCollator.compare(word, leftIndexStr);
        int rValue = mCollator.compare(word, rightIndexStr);
        if(lValue == 0) return true;
        else if(lValue >= 0 && rValue < 0) return true;
        return false;
    }
}
