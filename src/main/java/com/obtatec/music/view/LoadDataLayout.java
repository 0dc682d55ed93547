package com.obtatec.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.music.R;

/**
 * Covers a list while its data loads: status 10 shows a spinner, 11 (loaded) hides the layout,
 * 12 shows the empty text and 13 the no-network text. In states 12 and 13 a tap asks the reload
 * listener to load again.
 */
public class LoadDataLayout extends LinearLayout {
    public static final int STATUS_LOADING = 10;
    public static final int STATUS_SUCCESS = 11;
    public static final int STATUS_EMPTY = 12;
    public static final int STATUS_NO_NETWORK = 13;

    public interface OnReloadListener {
        void onReload(View v, int status);
    }

    private final ProgressBar mProgress;
    private final TextView mTip;
    private CharSequence mEmptyText;
    private int mStatus = STATUS_LOADING;
    private OnReloadListener mReloadListener;

    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mTip = new TextView(context);
        mTip.setGravity(Gravity.CENTER);
        addView(mProgress);
        addView(mTip);
        mEmptyText = context.getText(R.string.search_return_empty);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mStatus == STATUS_EMPTY || mStatus == STATUS_NO_NETWORK) && mReloadListener != null) {
                    mReloadListener.onReload(v, mStatus);
                }
            }
        });
        setStatus(STATUS_LOADING);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        mReloadListener = listener;
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        if (mStatus == STATUS_EMPTY) {
            mTip.setText(text);
        }
    }

    /** Sets the colour (a colour resource) of the tip texts. */
    public void setAllTipTextColor(int colorResId) {
        mTip.setTextColor(getResources().getColor(colorResId, null));
    }

    public void setStatus(int status) {
        mStatus = status;
        setVisibility(status == STATUS_SUCCESS ? GONE : VISIBLE);
        mProgress.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        mTip.setVisibility(status == STATUS_EMPTY || status == STATUS_NO_NETWORK ? VISIBLE : GONE);
        if (status == STATUS_EMPTY) {
            mTip.setText(mEmptyText);
        } else if (status == STATUS_NO_NETWORK) {
            mTip.setText(R.string.no_network);
        }
    }
}
