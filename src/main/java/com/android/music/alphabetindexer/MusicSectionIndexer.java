package com.android.music.alphabetindexer;

import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.SectionIndexer;

import com.android.music.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Groups cursor rows by the first letter of their TITLE for fast-scroll sections; "#" collects
 * titles with no letter and sorts last.
 */
public class MusicSectionIndexer implements SectionIndexer{
    private static final String LOG_TAG = "MusicSectionIndexer";
    private String[] mSections;
    private Integer[] mPositions;
    private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
    private Cursor mCursor;
    private static HanyuPinyinOutputFormat sFormat = 
        new HanyuPinyinOutputFormat();
    
    static{
        sFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        sFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }
    
    public MusicSectionIndexer(Cursor cursor) {
        updateSections(cursor);
    }
    
    /**
     * Takes ownership of the cursor: the previous one is closed unless it is already closed. A
     * null cursor keeps the old sections. Failures while building are logged, not thrown.
     */
    public void updateSections(Cursor cursor) {
        if(mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
        mCursor = cursor;
        if (mCursor != null) {
            try{
                initSections();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "music section error == " + e.toString());
            }
        }
    }
    
    /**
     * Records the row position of the first row for each new letter, so mPositions is strictly
     * increasing, which the binary search below needs. mPositions keeps first-appearance order
     * while mSections is sorted, so the two are matched through mSectionMap.
     */
    private void initSections() {
        int position = 0;
        List<Integer> positions = new ArrayList<Integer>();
        mSectionMap.clear();
        LogUtil.i(LOG_TAG, "mCursor.size() == " + mCursor.getCount());
        PinyinMgr pinyinMrg = PinyinMgr.getInstance();
        mCursor.moveToFirst();
        while(!mCursor.isAfterLast()) {
            String title = pinyinMrg.getFirstLetter(mCursor.getString(
                mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)).trim());
            if (!mSectionMap.containsKey(title)) {
                mSectionMap.put(title, position);
                positions.add(position);
            }
            mCursor.moveToNext();
            position++;
        }
        Set<String> keySet = mSectionMap.keySet();
        List<String> sectionList = new ArrayList<String>(keySet);
        Collections.sort(sectionList, new SortComparator());
        String[] sections = new String[sectionList.size()];
        mSections = sectionList.toArray(sections);
        Integer[] pInteger = new Integer[positions.size()];
        mPositions =  positions.toArray(pInteger);
    }
    
    /**
     * Puts "#" after every other key; other keys use String.compareTo, giving for example "A" <
     * "B" < "#".
     */
    private static class SortComparator implements Comparator<String>, Serializable {
		private static final long serialVersionUID = 1L;

		public int compare(String str1, String str2) {
            int ret = 0;
            if (str1.equals("#") && str2.equals("#")) {
                ret = 0;
            } else if (str1.equals("#") && !str2.equals("#")) {
                ret = 1;
            } else if (!str1.equals("#") && str2.equals("#")) {
                ret = -1;
            } else if (!str1.equals("#") && !str2.equals("#")) {
                ret = str1.compareTo(str2);
            }
            return ret;
        }

    }
    
    /**
     * Returns a copy so callers cannot reorder the sections; null until sections have been built.
     */
    public Object[] getSections() {
        return mSections == null ? null : mSections.clone();
    }

    public int getPositionForSection(int section) {
        if (mSections == null || section < 0 || section >= mSections.length) {
            return -1;
        }

        return mSectionMap.get(mSections[section]);
    }

    public int getSectionForPosition(int position) {
        if (position < 0) {
            return -1;
        }
        
        // Empty cursor: binarySearch returns -1, so the result is -(-1)-2 = -1. For a non-empty
        // cursor the first recorded position is 0, so any position >= 0 maps to a section >= 0.
        int index = 0;
        try{
            index = Arrays.binarySearch(mPositions, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Consider this example: section positions are 0, 3, 5; the supplied
        // position is 4. The section corresponding to position 4 starts at
        // position 3, so the expected return value is 1. Binary search will not
        // find 4 in the array and thus will return -insertPosition-1, i.e. -3.
        // To get from that number to the expected value of 1 we need to negate
        // and subtract 2. mPositions is in cursor order and mSections sorted, so that start is
        // then looked up among the sections' starts.
        index = index >= 0 ? index : -index - 2;
        for (int i = 0; index >= 0 && mSections != null && i < mSections.length; i++) {
            if (mSectionMap.get(mSections[i]).equals(mPositions[index])) {
                return i;
            }
        }
        return index;
    }
}
