/*
 * Keeps the history of local searches as one shared list, stored under "LocalHistoryWords" so it
 * stays apart from the online search history. The list is loaded on the first getInstance call.
 * Adding a word puts it first, removes any earlier copy and trims the list to ten entries. Each
 * add, delete or clear rewrites the preference.
 */
package com.android.music;

import android.text.TextUtils;

import com.android.music.utils.MusicPreference;

import java.util.ArrayList;

public class SearchLocalHistory {

    private static final String HISTORY_WORDS = "LocalHistoryWords";

    private static SearchLocalHistory searchHistory;

    private ArrayList<String> mHistoryWords;

    public synchronized static SearchLocalHistory getInstance() {
        if (searchHistory == null) {
            searchHistory = new SearchLocalHistory();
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
     * Null or empty words are ignored. For example, adding "a" to [b, a, c] gives [a, b, c]. An
     * eleventh distinct word pushes out the oldest entry.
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
     * Removes the first equal entry, if any, and saves the list even when nothing matched.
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
