package com.obtatec.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.music.R;

/**
 * The loading state of an online list: 10 loading, 11 loaded (hidden), 12 no data, 13 no
 * network or a failed request. In the no-data and error states a tap asks the listener to load
 * again.
 */
public class LoadDataLayout extends FrameLayout {
    private static final int LOADING = 10;
    private static final int SUCCESS = 11;
    private static final int EMPTY = 12;
    private static final int ERROR = 13;

    public interface OnReloadListener {
        void onReload(View v, int status);
    }

    private ProgressBar mProgressBar;
    private TextView mTipView;
    private String mEmptyText;
    private int mStatus = LOADING;
    private OnReloadListener mOnReloadListener;

    public LoadDataLayout(Context context) {
        this(context, null);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadDataLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        mTipView = new TextView(context);
        mTipView.setGravity(Gravity.CENTER);
        box.addView(mProgressBar);
        box.addView(mTipView);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mEmptyText = context.getString(R.string.nodata_online);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mStatus == EMPTY || mStatus == ERROR) && mOnReloadListener != null) {
                    mOnReloadListener.onReload(v, mStatus);
                }
            }
        });
        setStatus(LOADING);
    }

    public void setStatus(int status) {
        mStatus = status;
        switch (status) {
            case SUCCESS:
                setVisibility(View.GONE);
                return;
            case EMPTY:
                mProgressBar.setVisibility(View.GONE);
                mTipView.setText(mEmptyText);
                break;
            case ERROR:
                mProgressBar.setVisibility(View.GONE);
                mTipView.setText(R.string.no_network_try_again);
                break;
            default:
                mProgressBar.setVisibility(View.VISIBLE);
                mTipView.setText(R.string.loading);
                break;
        }
        setVisibility(View.VISIBLE);
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        if (mStatus == EMPTY) {
            mTipView.setText(text);
        }
    }

    public void setAllTipTextColor(int colorResId) {
        mTipView.setTextColor(getResources().getColor(colorResId));
    }

    public void setOnReloadListener(OnReloadListener listener) {
        mOnReloadListener = listener;
    }
}
