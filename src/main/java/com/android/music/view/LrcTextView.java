package com.android.music.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.music.R;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LrcLine;

import java.util.List;

/**
 * The scrolling lyrics: the current line sits in the middle, highlighted, with the lines before
 * and after it above and below. A long press enters the edit mode (the lyric state), a tap on
 * empty lyrics asks for a lyric search.
 */
public class LrcTextView extends View {

	/** What the view tells its screen. */
	public interface DragTextEvent {
		void changeEditMode(boolean isEdit);

		void searchLrc();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGestures;
	private List<LrcLine> mLines;
	private int mIndex = -1;
	private boolean mHasTime;
	private float mIncrement;
	private boolean mEditMode;
	private float mLineHeight;
	private DragTextEvent mEvent;
	private View mIdentification;

	public LrcTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x99ffffff);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mLines != null && !mLines.isEmpty()) {
					setLrcState(true);
				}
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if ((mLines == null || mLines.isEmpty()) && mEvent != null) {
					mEvent.searchLrc();
				}
				return true;
			}
		});
	}

	/** Sets the text sizes and colours of the player's lyrics. */
	public void init() {
		float size = DisplayUtils.sp2px(getContext(), 16);
		mPaint.setTextSize(size);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setTextSize(size);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setColor(getResources().getColor(R.color.single_lrc_color, null));
		mLineHeight = size * 2;
	}

	/** The lock screen shows the other lines brighter. */
	public void initLockScreenData() {
		mPaint.setColor(0xccffffff);
	}

	public void initActivity(Activity activity) {
	}

	public void setTextEvent(DragTextEvent event) {
		mEvent = event;
	}

	/** The view shown with the lyrics that tells where they come from. */
	public void setLrcIdentificationEvent(View identification) {
		mIdentification = identification;
		updateIdentification();
	}

	private void updateIdentification() {
		if (mIdentification != null) {
			boolean show = mLines != null && !mLines.isEmpty() && !mEditMode;
			mIdentification.setVisibility(show ? VISIBLE : INVISIBLE);
		}
	}

	public void setLyricLines(List<LrcLine> lines) {
		mLines = lines;
		mIndex = lines == null || lines.isEmpty() ? -1 : 0;
		updateIdentification();
		invalidate();
	}

	public void setLyricIndex(int index) {
		if (index != mIndex) {
			mIndex = index;
			invalidate();
		}
	}

	/** The text of the current line, null without one. */
	public String getCurrentLrc() {
		if (mLines == null || mIndex < 0 || mIndex >= mLines.size()) {
			return null;
		}
		return mLines.get(mIndex).getLrcStr();
	}

	public void resetCurrentLrc() {
		mIndex = -1;
	}

	public void setHasTime(boolean hasTime) {
		mHasTime = hasTime;
	}

	/** The seconds the lyrics are shifted by. */
	public void setIncrement(float increment) {
		mIncrement = increment;
	}

	/** True while the lyrics are in edit mode. */
	public boolean getLrcState() {
		return mEditMode;
	}

	public void setLrcState(boolean isEdit) {
		if (mEditMode != isEdit) {
			mEditMode = isEdit;
			updateIdentification();
			if (mEvent != null) {
				mEvent.changeEditMode(isEdit);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLines == null || mLines.isEmpty()) {
			return;
		}
		if (mLineHeight == 0) {
			init();
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		int current = mHasTime ? Math.max(mIndex, 0) : 0;
		float top = mHasTime ? centerY - current * mLineHeight : mLineHeight;
		for (int i = 0; i < mLines.size(); i++) {
			float y = top + i * mLineHeight;
			if (y < -mLineHeight || y > getHeight() + mLineHeight) {
				continue;
			}
			String text = mLines.get(i).getLrcStr();
			canvas.drawText(text == null ? "" : text, centerX, y,
					mHasTime && i == mIndex ? mCurrentPaint : mPaint);
		}
	}
}
