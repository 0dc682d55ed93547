package com.android.music.player.data;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;

/**
 * MusicPlayer에서 사용하는 MusicDB의 Wrapper 클래스<br>
 * DB에서 원하는 Uri를 fetch 해온다.
 *
 */
public class MusicPlayerController {
    private static final String TAG = MusicPlayerController.class.getSimpleName();

    // Launch 모드 - 0: 일반 재생, 1: preview, 3: My Files
    private int mLaunchMode = 0;
    /**
     * This is passed to the iterator only in normal mode. There, 1 replays the current item, 2
     * stops after the last item, and any other value wraps to the first item.
     */
    private int mRepeatMode = 0;

    /**
     * The My Files fields are read and advanced only while mLaunchMode is 3. myFiles_iPos is a
     * position inside the bucket list, not a media _id.
     */
    private int myFiles_sortOrder = -1;
    private String myFiles_filePath = null;
    private int myFiles_iPos = -1;
    private String myFiles_bucketID = null;

    /**
     * Preview mode (1) returns this Uri. It is also the last resolved item in My Files mode (3).
     */
    private Uri previewUri = null;

    private MusicPlayerIterator mMusicPlayerIterator;

    /**
     * MusicPlayerController 생성자
     *
     * @param mMusicDB MusicDB 객체
     * @param mContext 저장소에 접근하기 위한 Context 객체
     */
    public MusicPlayerController(MusicDB mMusicDB, Context mContext) {
        mMusicPlayerIterator = new MusicPlayerIterator(mMusicDB, mContext);
    }

    /**
     * _id를 이용해서 초기화
     *
     * @param _id 음악 스트림을 초기화시킬 아이템의 _id
     * @param mFilter 각 조건별 filter를 저장하고 있는 MpListFilter 객체
     * @return true 음악 스트림 초기화가 성공할 경우<br>
     *          false 음악 스트림 초기화가 실패할 경우
     */
    public boolean initIterator(int _id, MpListFilter mFilter) {
        return mMusicPlayerIterator.initIterator(_id, mFilter);
    }

    /**
     * Uri를 이용해서 초기화
     *
     * @param fileUri 음악 스트림을 초기화시킬 Uri
     * @param mFilter 각 조건별 filter를 저장하고 있는 MpListFilter 객체
     * @return true 음악 스트림 초기화가 성공할 경우<br>
     *          false 음악 스트림 초기화가 실패할 경우
     */
    public boolean initIterator(Uri fileUri, MpListFilter mFilter) {
        return mMusicPlayerIterator.initIterator(fileUri, mFilter);
    }

    /**
     * MusicPlayerIterator에 사용되는 shuffle 옵션값 반환
     *
     * @return true shuffle 설정 상태<br>
     *          false shuffle 미설정 상태
     */
    public boolean getShuffle() {
        return mMusicPlayerIterator.getShuffle();
    }

    /**
     * MusiPlayerIterator에 사용되는 shuffle 옵션 설정
     *
     * @param bShuffle 적용시킬 shuffle 옵션값
     */
    public void setShuffle(boolean bShuffle) {
        mMusicPlayerIterator.setShuffle(bShuffle);
    }

    /**
     * Cursor에서 현재 아이템의 위치값 반환
     * @return Cursor에서 현재 아이템의 위치값 반환
     */
    public int getCurrentPosition() {
        return mMusicPlayerIterator.getCurPos();
    }

    /**
     * 현재 아이템의 _id값 반환
     * @return 현재 아이템의 _id값 반환
     */
    public int getCurrent_ID() {
        return mMusicPlayerIterator.getCur_ID();
    }

    /**
     * 현재 리스트의 아이템 수 반환
     * @return 현재 리스트의 아이템 수 반환
     */
    public int getItemCount() {
        return mMusicPlayerIterator.getItemCount();
    }

    /**
     * DB에서 이용해서 직접 아이템 수 fetch 해오기
     * @return DB에서 이용해서 직접 아이템 수 fetch 해오기
     */
    public int getItemCountFromDB() {
        return mMusicPlayerIterator.getItemCountFromDB();
    }

    /**
     * 다음 아이템의 Uri 반환
     * @param ignoreRepeatOne 반복 재생 설정을 무시할지 여부
     * @return 다음 아이템의 Uri 반환
     */
    public Uri getNext(boolean ignoreRepeatOne) {
        Uri mediaUri;
        // My Files mode steps by position and wraps at the end. For example, with 5 items,
        // position 4 becomes 5, which wraps to 0.
        if (mLaunchMode == 3) {
            myFiles_iPos++;
            int nCount = mMusicPlayerIterator.getItemCountInMxList(myFiles_bucketID, null);
            if (myFiles_iPos >= nCount) {
                myFiles_iPos = 0;
            }
            myFiles_filePath = mMusicPlayerIterator.getItemFilePathMxList(myFiles_sortOrder, myFiles_bucketID, myFiles_iPos);
            int _id = mMusicPlayerIterator.getFile_ID(myFiles_filePath);
            // If the path has no media _id, previewUri keeps the previous item. The path is then
            // reset from that Uri so that the path and Uri still describe the same item. The
            // position stays advanced.
            if (_id >= 0) {
                previewUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _id);
            } else {
                myFiles_filePath = mMusicPlayerIterator.getFilePath(previewUri);
            }
            mediaUri = previewUri;
        } else if (mLaunchMode == 1) {
            // Preview mode never advances. Next returns the same Uri.
            mediaUri = previewUri;
        } else {
            // Only this branch applies mRepeatMode and ignoreRepeatOne.
            mediaUri = mMusicPlayerIterator.getNext(ignoreRepeatOne, mRepeatMode);
            Log.d(TAG, "getNext:LAUNCH_NORMAL [" + mediaUri + "]");
        }
        return mediaUri;
    }

    /**
     * 이전 아이템의 Uri 반환
     * @return 이전 아이템의 Uri 반환
     */
    public Uri getPrev() {
        // This local shadows the field. Writes use this.previewUri to update the field, and the
        // local is only the return value.
        Uri previewUri;
        if (mLaunchMode == 3) {
            myFiles_iPos--;
            // Wraps backward. For example, position 0 becomes -1, which becomes nCount - 1. If
            // nCount is 0, the position ends at -1.
            if (myFiles_iPos < 0) {
                int nCount = mMusicPlayerIterator.getItemCountInMxList(myFiles_bucketID, null);
                myFiles_iPos = nCount - 1;
            }
            myFiles_filePath = mMusicPlayerIterator.getItemFilePathMxList(myFiles_sortOrder, myFiles_bucketID, myFiles_iPos);
            int _id = mMusicPlayerIterator.getFile_ID(myFiles_filePath);
            if (_id >= 0) {
                this.previewUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _id);
            } else {
                myFiles_filePath = mMusicPlayerIterator.getFilePath(this.previewUri);
            }
            previewUri = this.previewUri;
        } else {
            previewUri = mLaunchMode == 1 ? this.previewUri : mMusicPlayerIterator.getPrev();
        }
        return previewUri;
    }

    /**
     * 현재 아이템의 Uri 반환
     * @return 현재 아이템의 Uri 반환
     */
    public Uri getCurrentMediaUri() {
        Uri previewUri;
        // Every mode other than 0 answers from previewUri. This includes My Files mode.
        if (mLaunchMode != 0) {
            Log.e(TAG, "getCurrentMediaUri():LAUNCH_PREVIEW:" + this.previewUri);
            previewUri = this.previewUri;
        } else
            previewUri = mMusicPlayerIterator.getCurItem();
        return previewUri;
    }

    /**
     * 현재 아이템의 Uri 설정
     * @param uri 현재 아이템에 대한 Uri
     */
    public void setCurrentMedia(Uri uri) {
        mMusicPlayerIterator.setCurItem(uri);
    }

    /**
     * 현재 아이템이 저장되어있는 리스트의 Type 반환
     * @return 현재 아이템이 저장되어있는 리스트의 Type 반환
     */
    public int getCurrentMediaListType() {
        return mMusicPlayerIterator.getCurListType();
    }

    /**
     * 현재 아이템의 파일 경로 반환
     * @return 현재 아이템의 파일 경로 반환
     */
    public String getCurrentFilePath() {
        String curFilePath;
        // Mode 0 uses the iterator's cached path. Mode 3 uses the path set by the last step. Other
        // modes resolve the path from previewUri on each call.
        if (mLaunchMode == 0)
            curFilePath = mMusicPlayerIterator.getCurFilePath();
        else if (mLaunchMode == 3){
            curFilePath = myFiles_filePath;
        } else {
            Log.e(TAG, "getCurrentFilePath():LAUNCH_PREVIEW:" + previewUri);
            curFilePath = mMusicPlayerIterator.getFilePath(previewUri);
        }
        return curFilePath;
    }

    /**
     * Launch 모드 반환
     * @return Launch 모드 반환
     */
    public int getLaunchMode() {
        return mLaunchMode;
    }

    /**
     * Repeat 모드 값 반환
     * @return Repeat 모드 값 반환
     */
    public int getRepeatMode() {
        return mRepeatMode;
    }

    /**
     * 반복 재생 설정
     * @param repeat 반복 재생 설정값
     */
    public void setRepeatMode(int repeat) {
        mRepeatMode = repeat;
    }

    /**
     * 현재 아이템의 Audio id값 반환
     * @return 현재 아이템의 Audio id값 반환
     */
    public int getCurAudioId() {
        return mMusicPlayerIterator.getCurAudioId();
    }

    /**
     * MpListFilter 객체 반환
     * @return MpListFilter 객체 반환
     */
    public MpListFilter getMpListFilter() {
        return mMusicPlayerIterator.getMpListFilter();
    }

    /**
     * 음악 스트림의 인덱스 초기화
     */
    public void initIndex() {
        mMusicPlayerIterator.initIndex();
    }
}
