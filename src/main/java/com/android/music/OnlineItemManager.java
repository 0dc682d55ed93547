/*
 * Hands out randomly chosen default artwork for online list items from a lazily created shared
 * instance. Song entries pair an image with a start and end colour taken from parallel arrays at
 * the same index. Both random methods remember their last index and redraw until a different one
 * comes up, so two calls in a row never return the same entry.
 */
package com.android.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OnlineItemManager {

    private static OnlineItemManager mManager = null;
    private static int [] TOP_IMAGE_IDs = {
            R.drawable.bg_top_default_1,
            R.drawable.bg_top_default_2,
            R.drawable.bg_top_default_3,
            R.drawable.bg_top_default_4};

    private static int [] SONG_IMAGE_IDs = {
            R.drawable.bg_default_1,
            R.drawable.bg_default_2,
            R.drawable.bg_default_3,
            R.drawable.bg_default_4};

    private static int [] SONG_START_COLORs = {
            0xff801537,
            0xff5A215F,
            0xff23495B,
            0xff616318};

    private static int [] SONG_END_COLORs = {
            0xffB71C4B,
            0xff832984,
            0xff31637C,
            0xff7E8226};

    public static class SongListItemViewInfo{
        public int imageid;
        public int startcolor;
        public int endcolor;
        public SongListItemViewInfo(){}
        public SongListItemViewInfo(int id,int sc,int ec){
            imageid = id;
            startcolor = sc;
            endcolor = ec;
        }
    }

    private List<SongListItemViewInfo> mSongList;
    /**
     * -1 means nothing has been chosen yet, so the first draw accepts any index.
     */
    private int mSongListCurrent = -1;
    private int mTopListCurrent = -1;
    private Random mRandom;

    private OnlineItemManager(){
        mRandom = new Random();
        initList();
    }

    public static OnlineItemManager getInstance(){
        if(mManager == null) mManager =  new OnlineItemManager();
        return mManager;
    }


    private void initList(){
        mSongList = new ArrayList<SongListItemViewInfo>();
        try {
            for (int i = 0; i < SONG_IMAGE_IDs.length; i++) {
                // A colour array shorter than the image array throws here. The catch then leaves
                // the list holding only the entries built before the failure.
                mSongList.add(new SongListItemViewInfo(SONG_IMAGE_IDs[i], SONG_START_COLORs[i], SONG_END_COLORs[i]));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public SongListItemViewInfo getSongListRandomInfo(){

        // An empty list is rebuilt before drawing.
        if(mSongList == null || mSongList.size() == 0) initList();

        int tmp = 0;
        do{
            // The draw spans the image array, not the list, so the bounds check below sends an
            // index past the end of a partly filled list back to 0.
            tmp = mRandom.nextInt(SONG_IMAGE_IDs.length);
        }while (tmp == mSongListCurrent);
        mSongListCurrent = tmp;
        if(mSongListCurrent >= mSongList.size()) mSongListCurrent = 0;

        return mSongList.get(mSongListCurrent);

    }

    public int getTopListRandomBg(){
        int tmp = 0;
        do{
            // Redrawing until the index differs from the previous call keeps the same background
            // from repeating back to back.
            tmp = mRandom.nextInt(TOP_IMAGE_IDs.length);
        }while (tmp == mTopListCurrent);
        mTopListCurrent = tmp;
        if(mTopListCurrent >= TOP_IMAGE_IDs.length) mTopListCurrent = 0;

        return TOP_IMAGE_IDs[mTopListCurrent];
    }
}
