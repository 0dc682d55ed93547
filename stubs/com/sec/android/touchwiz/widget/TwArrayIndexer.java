// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.widget.SectionIndexer;

import java.util.List;
import java.util.Locale;

/** Sections of a sorted list of words by their first letter; the alphabet names the sections. */
public class TwArrayIndexer implements SectionIndexer {
    private final List<String> mWords;
    private final String[] mSections;

    public TwArrayIndexer(List<String> words, CharSequence alphabet) {
        mWords = words;
        mSections = new String[alphabet.length()];
        for (int i = 0; i < mSections.length; i++) {
            mSections[i] = String.valueOf(alphabet.charAt(i));
        }
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        String letter = mSections[Math.max(0, Math.min(section, mSections.length - 1))];
        for (int i = 0; i < mWords.size(); i++) {
            if (mWords.get(i).toUpperCase(Locale.US).compareTo(letter) >= 0) {
                return i;
            }
        }
        return mWords.size();
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mWords.size() || mWords.get(position).isEmpty()) {
            return 0;
        }
        String first = mWords.get(position).substring(0, 1).toUpperCase(Locale.US);
        for (int i = mSections.length - 1; i >= 0; i--) {
            if (first.compareTo(mSections[i]) >= 0) {
                return i;
            }
        }
        return 0;
    }
}
