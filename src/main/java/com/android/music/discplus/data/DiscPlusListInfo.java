/*
 * Mutable holder pairing a cursor position range and a focused index with start and end angles,
 * plus a separate draw position and draw angles.
 */
package com.android.music.discplus.data;

public class DiscPlusListInfo {
    public int mCursorStartPosition = -1;
    public int mCursorEndPosition = -1;
    public String mFocusedIndex = null;
    public float mStartDegree = 0;
    public float mEndDegree = 0;
    public int mDrawPosition = -1;
    public float mDrawStartDegree = 0;
    public float mDrawEndDegree = 0;

    /**
     * Sets only the cursor range, the focused index and the angles, so the draw position stays -1
     * and both draw angles stay 0.
     */
    public DiscPlusListInfo(int cursorStartPosition,
            int cursorEndPosition, String focusedIndex, float startDegree, float endDegree) {
        mCursorStartPosition = cursorStartPosition;
        mCursorEndPosition = cursorEndPosition;
        mFocusedIndex = focusedIndex;
        mStartDegree = startDegree;
        mEndDegree = endDegree;
    }
}
