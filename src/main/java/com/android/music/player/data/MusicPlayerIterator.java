/*
 * Keeps track of the current track within one list that an MpListFilter selects from MusicDB, and
 * moves forward or backward through that list, in order or shuffled. Each init method resets state
 * and then sets the current Uri, audio id, list row id (_id) and file path. getNext and getPrev
 * re-read the item count from the DB each time, find the current position, step with wrap-around,
 * and reload all four values from the new position. In shuffle mode, shuffleList holds a random
 * order of list positions and curIndex points into that order. An init method must run first,
 * because most DB lookups need listFilter.
 */
package com.android.music.player.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;

import java.util.ArrayList;
import java.util.Random;

public class MusicPlayerIterator {
    private static final String TAG = MusicPlayerIterator.class.getSimpleName();
    /**
     * Number of items in the current list, refreshed by getCursorCount; -1 after initItemList
     * means it has not been read yet.
     */
    private int count;
    private boolean isShuffleMode;
    /**
     * In shuffle mode this is an index into shuffleList, not a list position; createShuffleIndex
     * resets it to 0.
     */
    private int curIndex = -1;
    /**
     * A random order of list positions 0..count-1, each appearing once.
     */
    private ArrayList<Integer> shuffleList = new ArrayList<Integer> ();
    private MusicDB db = null;
    private Cursor mCursor = null;
    private MpListFilter listFilter = null;
    private Uri curUri = null;
    /**
     * Row id of the current item within the list; for list types 14 and 10 it differs from the
     * audio id.
     */
    private int _id = -1;
    private int curAudioId = -1;
    private String curFilePath = null;
    private Context mContext = null;

    /**
     * MusicDB의 wrapper 클래스 기본 생성자
     * @param mMusicDB DB에 액세스할 MusicDB 객체
     * @param context Context
     */
    public MusicPlayerIterator(MusicDB mMusicDB, Context context) {
        db = mMusicDB;
        mContext = context;
    }

    /**
     * _id를 이용해서 초기화
     * @param _id 음악 스트림을 초기화시킬 아이템의 _id
     * @param filter 각 조건별 filter를 저장하고 있는 MpListFilter 객체
     * @return true 음악 스트림 초기화가 성공할 경우<br>
     *          false 음악 스트림 초기화가 실패할 경우
     */
    public boolean initIterator(int _id, MpListFilter filter) {
        // Clears the previous item and count first, so a failed init leaves no stale current item.
        initItemList();
        listFilter = filter;
        // count값을 구한다.
        if(listFilter == null){
            Log.e(TAG, "initIterator: filter==null");
            return false;
        }
        Log.d(TAG, "initIterator_2:"+_id+","+listFilter.listType+","+listFilter.filter[0].iFilter_ID+","+listFilter.filter[0].strFilterData);
        // The count must be known before the sanity check below and before the shuffle order is
        // built.
        getCursorCount();
        // _id 값을 저장한다.
        this._id = _id;
        // curAudioId값을 구한다.
        if((listFilter.listType == 14) || (listFilter.listType == 10)) {
            // For types 14 and 10, _id is a row id within the list, so the audio id comes from the
            // Uri built from that row; for other types _id is already the MediaStore audio id.
            curUri = setCurUriWith_Id(this._id);
            curAudioId = getAudioIdFromUri(curUri.toString());
        } else {
            curAudioId = this._id;
            curUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _id);
        }
        // The file path is resolved even when the sanity check below then returns false.
        curFilePath = getFilePath(curUri);
        // Sanity Check
        if((count <= 0) || (_id < 0)){
            Log.e(TAG, "initIterator_2() count<=0 || _id<0");
            return false;
        }
        // Builds a shuffle order that starts with the current item, so shuffling does not change
        // the track that is playing.
        if(isShuffleMode)
            createShuffleIndex(db.getItemPosition(listFilter, curUri, _id), false);
        return true;
    }

    /**
     * Uri를 이용해서 초기화
     * @param fileUri 음악 스트림을 초기화시킬 Uri
     * @param mFilter 각 조건별 filter를 저장하고 있는 MpListFilter 객체
     * @return true 음악 스트림 초기화가 성공할 경우<br>
     *          false 음악 스트림 초기화가 실패할 경우
     */
    public boolean initIterator(Uri fileUri, MpListFilter mFilter) {
        initItemList();
        // Sanity Check
        if((fileUri == null)||(mFilter == null)){
            Log.e(TAG, "initIterator_3() fileUri == null || mFilter == null");
            return false;
        }
        Log.d(TAG, "initIterator_3(" + fileUri + "," + mFilter.listType + ")");

        listFilter = mFilter;
        curUri = fileUri;
        curAudioId = getAudioIdFromUri(curUri.toString());
        // The position hint -1 asks the DB to find the row by audio id alone.
        _id = db.get_ID(listFilter, curAudioId, -1);
        curFilePath = getFilePath(curUri);

        getCursorCount();

        // sannity check
        if(count <= 0){
            Log.e(TAG, "initIterator_3() count <= 0");
            return false;
        }
        if(isShuffleMode)
            createShuffleIndex(db.getItemPosition(listFilter, curUri, _id), false);
        return true;
    }

    /**
     * MusicPlayerIterator에 사용되는 shuffle 옵션값 반환
     * @return true shuffle 설정 상태<br>
     *          false shuffle 미설정 상태
     */
    public boolean getShuffle() {
        return isShuffleMode;
    }

    /**
     * MusiPlayerIterator에 사용되는 shuffle 옵션 설정
     * @param bShuffle 적용시킬 shuffle 옵션값
     */
    public void setShuffle(boolean bShuffle) {
        Log.d(TAG, "setShuffle(" + bShuffle + ")");
        // Acts only when the mode changes: turning shuffle on rebuilds the order with the current
        // item first, and turning it off drops the order.
        if (isShuffleMode != bShuffle) {
            isShuffleMode = bShuffle;
            if (isShuffleMode) {
                getCursorCount();
                // sannity check
                if(count <= 0) {
                    Log.e(TAG, "isShuffleMode == true, setShuffle(): count <= 0");
                    return;
                } else
                    createShuffleIndex(db.getItemPosition(listFilter, curUri, _id), false);
            } else {
                curIndex = -1;
                shuffleList.clear();
            }
        }
    }

    /**
     * Cursor에서 현재 아이템의 위치값 반환
     * @return Cursor에서 현재 아이템의 위치값 반환
     */
    public int getCurPos() {
        int index = -1;

        // Returns a list position, not a shuffle index. If the Uri stored at shuffleList[curIndex]
        // no longer matches curUri (for example, the list changed), the position is looked up
        // again and the order is rebuilt around it.
        if(isShuffleMode){
            if(shuffleList.isEmpty() || (curIndex < 0) || (curUri == null)){
                Log.e(TAG, String.format("getCurPos(): shuffleList.isEmpty() || curIndex=%d", curIndex));
                return index;
            }
            int index2 = shuffleList.get(curIndex);
            Uri Uri2 = db.getItemContentUri(listFilter, index2);
            if((Uri2 != null) && (curUri.compareTo(Uri2) == 0)){
                index = index2;
            } else {
                index = db.getItemPosition(listFilter, curUri, _id);
                getCursorCount();
                createShuffleIndex(index, false);
            }
        } else if((listFilter != null) && (curUri != null)){
            index = db.getItemPosition(listFilter, curUri, _id);
        }
        Log.d(TAG, String.format("getCurPos(), shuffle:%s,index:%d,curIndex=%d", isShuffleMode, index, curIndex));
        return index;
    }

    /**
     * 현재 아이템의 _id값 반환
     * @return 현재 아이템의 _id값 반환
     */
    public int getCur_ID() {
        Log.d(TAG, "getCur_ID()[" + _id + "]");
        return _id;
    }

    /**
     * 현재 아이템의 Audio Id값 반환
     * @return 현재 아이템의 Audio Id값 반환
     */
    public int getCurAudioId() {
        if(curUri == null) {
            Log.e(TAG, "getCurAudioId():curUri == null, [-1]");
            return -1;
        } else {
            Log.d(TAG, "getCurAudioId()[" + curAudioId + "]");
            return curAudioId;
        }
    }

    /**
     * 현재 아이템이 저장되어있는 리스트의 Type 반환
     * @return 현재 아이템이 저장되어있는 리스트의 Type 반환
     */
    public int getCurListType() {
        // Falls back to type 1 when no filter has been set.
        int listType = 1;
        if(listFilter != null)
            listType = listFilter.listType;
        return listType;
    }

    /**
     * 현재 아이템의 파일 경로 반환
     * @return 현재 아이템의 파일 경로 반환
     */
    public String getCurFilePath() {
        Log.d(TAG, "getCurFilePath()[" + curFilePath + "]");
        return curFilePath;
    }


    public String getFilePath(Uri uri){
        String filePath = null;

        if (uri.toString().startsWith("file://")) {
            String uriString = uri.toString();
            filePath = Uri.decode(uriString.substring(7));
        } else if (listFilter != null && listFilter.listType == 14){
            filePath = db.getAudioFilePath(listFilter, _id);
        } else {
            filePath = db.getAudioFilePath(uri);
        }
        Log.d(TAG, "getFilePath()["+filePath+"]");
        return filePath;
    }

    /**
     * 현재 리스트의 아이템 수 반환
     * @return 현재 리스트의 아이템 수 반환
     */
    public int getItemCount() {
        return count;
    }

    /**
     * DB에서 이용해서 직접 아이템 수 fetch 해오기
     * @return DB에서 이용해서 직접 아이템 수 fetch 해오기
     */
    public int getItemCountFromDB() {
        // Unlike getItemCount, this queries the DB again before returning.
        getCursorCount();
        return count;
    }

    /**
     * 다음 아이템의 Uri 반환
     * @param ignoreRepeatOne 반복 재생 설정을 무시할지 여부
     * @param repeatMode 반복 재생 모드 (1: 한 곡 반복, 2: 반복 안 함)
     * @return 다음 아이템의 Uri 반환
     */
    public Uri getNext(boolean ignoreRepeatOne, int repeatMode) {
        Log.d(TAG, String.format("getNext(%s,%d) is called", ignoreRepeatOne, repeatMode));
        // The count from before the refresh is kept so a change in list size can be detected,
        // which forces the shuffle order to be rebuilt.
        int tempCount = count;
        getCursorCount();
        int index = 0;
        if(count <= 0) {
            return null;
        } else {
            if(isShuffleMode) {
                index = curIndex;
            } else {
                // If the current item can no longer be found in the list, playback restarts at
                // list position 0.
                index = db.getItemPosition(listFilter, curUri, _id);
                if (index < 0) {
                    Log.e(TAG, "getNext(), current file is removed");
                    curUri = db.getItemContentUri(listFilter, 0);
                    curIndex = 0;
                    curAudioId = getAudioIdFromUri(curUri.toString());
                    _id = db.get_ID(listFilter, curAudioId, index);
                    curFilePath = getFilePath(curUri);
                    return curUri;
                }
            }
            // repeatMode 2 stops after the last item, and repeatMode 1 returns the same Uri again;
            // ignoreRepeatOne skips both checks.
            if( ignoreRepeatOne == false ){
                if((repeatMode == 2) && (index == (count - 1))){
                    Log.d(TAG, "getNext() : REPEAT_OFF, last song was played, so stop.");
                    return null;
                } else if (repeatMode == 1) {
                    Log.d(TAG, "getNext() : REPEAT_ONE, current song is played again.");
                    return curUri;
                }
            }
            // index 및 처리
            if(index >= (count - 1)) {
                index = 0;
                if(isShuffleMode) {
                    createShuffleIndex(count - 1, true);
                }
                curIndex = index;
            } else {
                index++;

                if(isShuffleMode) {
                    curIndex = index;
                    // When the list size has changed or the order is too short, the order is
                    // rebuilt with list position index first, so curIndex becomes 0; e.g. index 4
                    // gives shuffleList[0] == 4.
                    if((count != tempCount) || (index >= shuffleList.size())) {
                        Log.d(TAG, "getNext() : isShuffleMode && count(" + count + ") != tempCount(" + tempCount + ")");
                        createShuffleIndex(index, false);
                        index = curIndex;
                    }
                }
            }
            // In shuffle mode, index selects a slot in shuffleList, and the stored list position
            // is what the DB is asked for.
            curUri = db.getItemContentUri(listFilter, isShuffleMode ?  shuffleList.get(index) : index);
            if(curUri == null){
                Log.e(TAG, "getNext() curUri==null");
                // A null lookup resets all current-item state, and null is returned.
                initItemList();
            } else {
                curAudioId = getAudioIdFromUri(curUri.toString());

                // The position is passed along with the audio id so the DB can find the matching
                // row in lists that contain the same track more than once.
                _id = db.get_ID(listFilter, curAudioId, isShuffleMode ?  shuffleList.get(index) : index);
                curFilePath = getFilePath(curUri);
            }

            Log.d(TAG, String.format("getNext():count[%d],_id[%d],curUri[%s]", count, _id, curUri));
            return curUri;
        }
    }

    /**
     * 이전 아이템의 Uri 반환
     * @return 이전 아이템의 Uri 반환
     */
    public Uri getPrev() {
        // Mirrors getNext without the repeat-mode checks: stepping back from position 0 wraps to
        // count-1.
        int tempCount = count;
        getCursorCount();
        int index = 0;
        if(count <= 0) {
            return null;
        } else {
            if(isShuffleMode) {
                index = curIndex;
            } else {
                index = db.getItemPosition(listFilter, curUri, _id);
                if (index < 0) {
                    Log.e(TAG, "getPrev(), current file is removed");
                    curUri = db.getItemContentUri(listFilter, 0);
                    curIndex = 0;
                    curAudioId = getAudioIdFromUri(curUri.toString());
                    _id = db.get_ID(listFilter, curAudioId, index);
                    curFilePath = getFilePath(curUri);
                    return curUri;
                }
            }
            // index 처리
            if(index <= 0) {
                index = count - 1;
            } else {
                index--;
            }
            if(isShuffleMode) {
                curIndex = index;
                // Rebuilding puts list position index first and resets curIndex to 0, so the item
                // chosen by the step is still the one played.
                if((count != tempCount) || (index >= shuffleList.size())) {
                    Log.d(TAG, "getPrev() : isShuffleMode && count(" + count + ") != tempCount(" + tempCount + ")");
                    createShuffleIndex(index, false);
                    index = curIndex;
                }
            }
            curUri = db.getItemContentUri(listFilter, isShuffleMode ?  shuffleList.get(index) : index);
            if(curUri == null){
                Log.e(TAG, "getPrev() curUri==null");
                initItemList();
            } else {
                curAudioId = getAudioIdFromUri(curUri.toString());
                _id = db.get_ID(listFilter, curAudioId, isShuffleMode ?  shuffleList.get(index) : index);
                curFilePath = getFilePath(curUri);
            }
            return curUri;
        }
    }

    /**
     * 현재 아이템의 Uri 반환
     * @return 현재 아이템의 Uri 반환
     */
    public Uri getCurItem() {
        return curUri;
    }

    /**
     * 현재 아이템의 Uri 설정
     * @param uri 현재 아이템에 대한 Uri
     */
    public void setCurItem(Uri uri) {
        Log.d(TAG, "setCurItem()" + (uri != null ? uri.toString() : null));
        curUri = uri;
        // A null Uri clears the audio id, _id and path; otherwise each is derived from the Uri in
        // turn.
        curAudioId = curUri == null ? -1 : getAudioIdFromUri(curUri.toString());
        _id = curAudioId == -1 ? -1 : db.get_ID(listFilter, curAudioId, -1);
        if (curUri != null)
            curFilePath = getFilePath(curUri);
        else
            curFilePath = null;
    }

    /**
     * shuffle을 사용하기 위한 index를 생성해주는 메소드
     * @param position 아이템 위치값
     * @param rearrange 다시 새로 shuffle 목록에 적용시킬지 여부
     */
    private void createShuffleIndex(int position, boolean rearrange) {
        Log.d(TAG, "createShuffleIndex(position:"+position+",rearrange="+rearrange+")");
        int count = this.count;
        ArrayList<Integer> tempList = new ArrayList<Integer>();

        // A position out of range falls back to 0, refreshes the count and forces a plain rebuild,
        // because there is no valid previous order to rearrange.
        if((position < 0) || (position >= this.count)){
            position = 0;
            getCursorCount();
            rearrange = false;
        }

        if(this.count > 0) {
            //generate list from 0 to this.count
            for (int i = 0; i < this.count; i++)
                tempList.add(i);

            int lastIndex = -1;
            int loopStartPos = 1;
            // When rearranging, the item at position in the old order is remembered as the last
            // one played and every slot is drawn at random. Otherwise position is fixed in slot 0
            // and only the other slots are drawn, which is why the loop starts at 1.
            if (rearrange) {
                loopStartPos = 0;
                lastIndex = shuffleList.get(position).intValue();
                shuffleList.clear();
            } else {
                loopStartPos = 1;
                shuffleList.clear();
                tempList.remove(position);
                shuffleList.add(Integer.valueOf(position));
            }

            //generate shuffle list from tempList
            Random rand = new Random(System.currentTimeMillis());
            // Each pass picks a random remaining position and removes it from tempList, so each
            // position is used once. Example: count 4, position 2 leaves tempList [0,1,3], and
            // three draws fill slots 1 to 3.
            for (int loop = loopStartPos; loop < this.count; loop++) {
                int nRemainCount = this.count - loop;
                int nRand = rand.nextInt(nRemainCount);
                // 새 목록의 첫 곡이 직전 목록의 마지막 곡과 겹치지 않도록 다시 뽑는다.
                while ((loop == 0) && (nRemainCount > 1) && (lastIndex != -1) && (lastIndex == tempList.get(nRand))) {
                    nRand = rand.nextInt(nRemainCount);
                }
                shuffleList.add(tempList.get(nRand));
                tempList.remove(nRand);
            }
            // The current item is now the first slot of the new order.
            curIndex = 0;
        }
    }

    /**
     * count, curUri, _id를 초기화
     */
    private void initItemList() {
        curUri = null;
        curAudioId = -1;
        curFilePath = null;
        // listFilter and isShuffleMode are kept, so a later init or setShuffle can still use them.
        count = -1;
        shuffleList.clear();
        _id = -1;
    }

    public MpListFilter getMpListFilter() {
        return listFilter;
    }

    public void initIndex() {
        if(listFilter == null || curUri == null)
            return;
        // Looks up _id again from the path and audio id, for cases where the row id of the current
        // track may have changed.
        _id = db.get_ID_PlaylistTracklist(listFilter, curFilePath, curAudioId);

        if(isShuffleMode) {
            getCursorCount();
            // sannity check
            if(count <= 0) {
                Log.e(TAG, "checkIndex, isShuffleMode == true, setShuffle(): count <= 0");
                return;
            } else
                createShuffleIndex((_id <= 0) ? 0 : db.getItemPosition(listFilter, curUri, _id), false);
        }
    }

    /**
     * cursor 객체에 전체 아이템 count를 대입해주는 메소드
     */
    private void getCursorCount() {
        if(listFilter == null){
            Log.e(TAG, "getCursorCount(): listFilter==null");
            return;
        }
        // Any cursor left open is closed before a new query, so only one count cursor is ever
        // held.
        if(mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        // 14: playlist 리스트 타입
        if (listFilter.listType == 14) {
            // Playlists are counted by the playlist id stored in the first filter entry.
            count = db.getItemCountInPlaylist(listFilter.filter[0].iFilter_ID);
        } else {
            // Queries a single count(_id) column; if the cursor has no first row, count keeps its
            // previous value.
            mCursor = db.getMusicListCursor(listFilter.listType, listFilter, new String []{"count(_id)",}, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    count = mCursor.getInt(0);
                }
                mCursor.close();
                mCursor = null;
            } else {
                // A null cursor is treated as an empty list.
                count = 0;
            }
        }
        Log.d(TAG, String.format("getCursorCount(): count[%d]", count));
    }

    private int getAudioIdFromUri(String uri){
        // Audio Id값을 구한다.
        int id = -1;
        if(uri == null){
            Log.e(TAG, "getAudioIdFromUri(null) is called");
            return id;
        }
        // A content Uri yields its last path segment as the id, e.g. ".../audio/media/42" gives
        // 42; a trailing slash leaves -1. A file Uri is decoded to a path and looked up by path;
        // any other scheme gives -1.
        if(uri.startsWith("content://")) {
            String tempString = uri;
            int idxValue = tempString.lastIndexOf("/");
            if(idxValue < tempString.length()-1)
                id = Integer.parseInt(tempString.substring(idxValue+1));
        } else if(uri.startsWith("file://")) {
            String uriString = uri;
            uri = Uri.decode(uriString.substring(7));
            id = getFile_ID(uri);
        }
        Log.d(TAG, String.format("getAudioIdFromUri(uri=%s) :id=[%d]", uri, id));
        return id;
    }

    /**
     * Maps a row id within the list to its audio id and builds the external MediaStore audio Uri
     * for it. It throws an Error when no filter is set.
     */
    private Uri setCurUriWith_Id(int _id){
        Uri uri = null;
        if(listFilter != null)
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.getAudioID(listFilter, _id));
        else {
            String strError = String.format("setCurUriAndId(%d) listFilter==null", _id);
            Log.e(TAG, strError);
            throw new Error(strError);
        }
        Log.d(TAG, String.format("setCurUriWith_Id(%d):uri=%s", _id, uri));
        return uri;
    }

    /**
     * Returns the path at position iPos in a bucket's list in the given sort order;
     * MusicPlayerController uses it to step through files in launch mode 3.
     */
    public String getItemFilePathMxList(int myFileSortOrder, String bucketID, int iPos) {
        if(db == null) {
            Log.e(TAG, "getItemFilePathMxList() db == null");
            return null;
        }
        return db.getItemFilePathMxList(myFileSortOrder, bucketID, iPos);
    }

    /**
     * Returns 0 when there is no DB; the controller wraps its mode-3 position against this count.
     */
    public int getItemCountInMxList(String bucketID, String filePath) {
        int nCount = 0;
        if(db == null) {
            Log.e(TAG, "getItemCountInMxList() db == null");
            return nCount;
        }

        nCount = db.getItemCountInMxList(bucketID, filePath);
        Log.d(TAG, "getItemCountInMxList return - " + nCount);

        return nCount;
    }

    /**
     * The long id from the DB is cast to int; a null path gives -1, which callers check with _id
     * >= 0.
     */
    public int getFile_ID(String filePath) {
        int _id = -1;
        if (filePath == null) {
            Log.e(TAG, "getFile_ID(filePath == null)");
            return _id;
        }

        _id = (int)db.getFileId(filePath);
        return _id;
    }

}
