/*
 * Keeps the search history as one shared list, loaded from preferences under "HistoryWords" on the
 * first getInstance call. Words are kept newest first, without duplicates and at most ten. Each
 * add, delete or clear writes the whole list back to preferences at once. getHistoryWords hands
 * out the live list, so callers see later changes.
 */
package com.android.music;

import android.text.TextUtils;

import com.android.music.utils.MusicPreference;

import java.util.ArrayList;

public class SearchHistory {

    private static final String HISTORY_WORDS = "HistoryWords";

    private static SearchHistory searchHistory;

    private ArrayList<String> mHistoryWords;

    public synchronized static SearchHistory getInstance() {
        if (searchHistory == null) {
            searchHistory = new SearchHistory();
            searchHistory.mHistoryWords = MusicPreference.getStrListFromPref(
                    GnMusicApp.getInstance(), HISTORY_WORDS);

        }
        return searchHistory;
    }

    public ArrayList<String> getHistoryWords() {
        return mHistoryWords;
    }

    public void clearHistory() {
        mHistoryWords.clear();
        MusicPreference.saveStrListToPref(GnMusicApp.getInstance(), HISTORY_WORDS,
                mHistoryWords);
    }

    /**
     * Null or empty words are ignored. A word already present moves to the front instead of
     * appearing twice. For example, with ten words stored, re-adding the fourth keeps ten, while
     * adding a new word drops the oldest.
     */
    public void addHistoryWord(String search) {
        if (TextUtils.isEmpty(search)) {
            return;
        }

        for (int i = 0; i < mHistoryWords.size(); ++i) {
            String singleWord = mHistoryWords.get(i);
            if (singleWord.equals(search)) {
                mHistoryWords.remove(i);
                break;
            }
        }

        mHistoryWords.add(0, search);
        while (mHistoryWords.size() > 10) {
            mHistoryWords.remove(mHistoryWords.size() - 1);
        }
        MusicPreference.saveStrListToPref(GnMusicApp.getInstance(), HISTORY_WORDS,
                mHistoryWords);
    }
    
    /**
     * Removes the first equal entry, if any. The list is saved even when nothing matched.
     */
    public void deleteHistoryWord(String search) {
        if (TextUtils.isEmpty(search)) {
            return;
        }

        for (int i = 0; i < mHistoryWords.size(); ++i) {
            String singleWord = mHistoryWords.get(i);
            if (singleWord.equals(search)) {
                mHistoryWords.remove(i);
                break;
            }
        }
        
        MusicPreference.saveStrListToPref(GnMusicApp.getInstance(), HISTORY_WORDS,
                mHistoryWords);
    }

}
