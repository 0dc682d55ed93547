/*
 * Lets the user pick a minimum and optional maximum audio file size on a two-thumb seek bar, and
 * writes the saved range into a preference's title or summary. popFilter loads the saved values,
 * repairs an inverted range, and wires checkbox and seek-bar listeners that refresh the size label
 * through setFilterTitle. The positive button in ConnectDialogButton writes the checkbox and both
 * thumbs back to MusicPreference, then rebuilds the summary. The size fields are shared state that
 * initParameters refills from preferences before each use. The label and seek-bar fields exist
 * only after popFilter has run.
 */
package com.android.music.seekbar;

import amigo.app.AmigoAlertDialog;
import amigo.preference.AmigoPreference;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.music.AlertDlgFac;
import com.android.music.R;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;

import java.text.DecimalFormat;

public class AudioFilter {
    
    private static final String LEFT_BRACKET = "(";
    private static final String RIGHT_BRACKET = ")";
    private static final String LOG_TAG = "AudioFilter";
    
    private AmigoAlertDialog mAlertDialog;
    
    private Context mContext;
    private RangeSeekBar mSeekBar;
    private CheckBox mUpperLimitBox;
    /**
     * Sizes are in bytes, as the 200K and 15M defaults below show.
     */
    private long mRightSize;
    private long mLeftSize;
    /**
     * When false, only the lower bound is shown, and the right size is left out of every text.
     */
    private boolean mIsUpperLimit;    
    
    private TextView mFilterSizeTv;    
    /**
     * Title prefix, read once in the constructor and reused by setPreferenceTitle.
     */
    private final String mFilterAudioFile;
    private AmigoPreference mPreference;
    
    public AudioFilter(Context context, AmigoPreference preference) {
        mContext = context;        
        mFilterAudioFile = mContext.getString(R.string.setting_filter);
        mPreference = preference;        
    }

    /**
     * Overwrites the in-memory values with the saved ones, so each display method that calls it
     * first shows what was last saved, not unsaved dialog edits.
     */
    private void initParameters() {
        mIsUpperLimit = MusicPreference.getUpperLimitCheck(mContext);
        mLeftSize = MusicPreference.getMinFilterSize(mContext);
        mRightSize = MusicPreference.getMaxFilterSize(mContext);  
    }
    
    /**
     * Resets only when the upper limit is on and the range is empty or inverted. For example, left
     * 5M and right 1M become 200K..15M. The reset is not persisted until the positive button saves
     * the bar's values.
     */
    private void adjustAbnormalSize()
    {
        if(mIsUpperLimit && (mLeftSize >= mRightSize))
        {
            LogUtil.i(LOG_TAG, "AbnormalSize, isUpperLimit == " + mIsUpperLimit + ", left == " + mLeftSize + ", right == " + mRightSize);
            LogUtil.i(LOG_TAG, "recover to original state.....");
            mLeftSize = 200 * 1024;//200K
            mRightSize = 15 * 1024 * 1024;//15M 
        }
    }

    public void popFilter() {
       
        View layout = LayoutInflater.from(mContext).inflate(R.layout.scanner_filter,null);
        mFilterSizeTv = (TextView) layout.findViewById(R.id.filterSize);
        final TextView maxSize = (TextView)layout.findViewById(R.id.maxsize);        
        
        mSeekBar = (RangeSeekBar)layout.findViewById(R.id.sBar);
        // Progress units are bytes, so the bar spans 0 to 15M, the same as the default upper
        // bound.
        mSeekBar.setMax(15 * 1024 * 1024);   
        
        initParameters();
                
        mSeekBar.setUpperLimit(mIsUpperLimit);    
        // Runs after loading and before the thumbs are placed, so the bar starts from a corrected
        // range.
        adjustAbnormalSize();                
        mSeekBar.setLeftProgress((int)mLeftSize);   
        mSeekBar.setRightProgress((int)mRightSize);  
        // Both the label and the bar are assigned above; without them setFilterTitle would return
        // early and leave the label blank.
        setFilterTitle(mLeftSize, mRightSize);
                
        mUpperLimitBox = (CheckBox)layout.findViewById(R.id.upper_limit_box);
        mUpperLimitBox.setChecked(mIsUpperLimit);
        // Dims the max-size label to a quarter opacity while no upper limit applies.
        maxSize.setAlpha(mIsUpperLimit ? 1.0f : 0.25f);
        mUpperLimitBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                maxSize.setAlpha(isChecked ? 1.0f : 0.25f);
                mSeekBar.setUpperLimit(isChecked);
                // Re-reads both thumbs, because toggling changes the text format even though no
                // thumb moved.
                setFilterTitle(mSeekBar.getLeftProgress(), mSeekBar.getRightProgress());
            }
            
        });
        
        mSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {

            @Override
            public void onLeftStartTracking() {
                
            }            

            @Override
            public void onLeftProgressChanged(int progress) {
                // The moving thumb arrives as the argument, and the other is read from the bar.
                setFilterTitle(progress, mSeekBar.getRightProgress());
            }

            @Override
            public void onLeftStopTracking(int progress) {
                
            }

            @Override
            public void onRightStartTracking() {
                
            }            

            @Override
            public void onRightProgressChanged(int progress) {
               setFilterTitle(mSeekBar.getLeftProgress(), progress);
            }

            @Override
            public void onRightStopTracking(int process) {
                
            }
            
        });      
        
        // One listener serves both buttons. Only the positive case does work, so Cancel saves
        // nothing.
        DialogInterface.OnClickListener listener = new ConnectDialogButton(mContext);
        
        mAlertDialog = AlertDlgFac.createDlg(mContext);
        mAlertDialog.setTitle(R.string.filterTitle);
        mAlertDialog.setInverseBackgroundForced(true);
        mAlertDialog.setView(layout);
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.dialog_ok), listener);
        mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.dialog_cancel), listener);
        mAlertDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void dismissPopFilter()
    {
        if (mAlertDialog != null && mAlertDialog.isShowing())
        {
            mAlertDialog.dismiss();
        }
    }
    
    /**
     * Example: 204800 and 15728640 with the upper limit on give the prefix followed by "(200K -
     * 15.0M)". With the limit off, only "(200K)" is appended.
     */
    public void setPreferenceTitle()
    {
        initParameters();
        if(mIsUpperLimit)
        {
            mPreference.setTitle(mFilterAudioFile + " (" + StoreUnits.getSizeStr(mLeftSize, true) + " - "
                    + StoreUnits.getSizeStr(mRightSize, true) + ")");
        }else
        {
            mPreference.setTitle(mFilterAudioFile + " (" + StoreUnits.getSizeStr(mLeftSize, false) + ")");
        }
    }
    
    /**
     * Without an upper limit, the minimum size is inserted into the filter_dialog_tmsg_bigger
     * format string instead of showing a range.
     */
    public void setSummary()
    {
        initParameters();
        if(mIsUpperLimit)
        {
            mPreference.setSummary(StoreUnits.getSizeStr(mLeftSize, true) + " - " 
                        + StoreUnits.getSizeStr(mRightSize, true)); 
        }else
        {
            String tmsg = mContext.getString(R.string.filter_dialog_tmsg_bigger, StoreUnits.getSizeStr(mLeftSize, false));
            mPreference.setSummary(tmsg);           
        }
    }
    
    /**
     * Both fields stay null until popFilter inflates the layout. The mode comes from the bar's
     * flag rather than mIsUpperLimit, so the label follows the checkbox before anything is saved.
     */
    private void setFilterTitle(long left, long right) {
        if(mFilterSizeTv == null || mSeekBar == null)
        {
            return;
        }
        
        if (mSeekBar.getIsUpperLimit()) {
            mFilterSizeTv.setText(StoreUnits.getSizeStr(left, true) + " - " + StoreUnits.getSizeStr(right, true));
        } else {
            String tmsg = mContext.getString(R.string.filter_dialog_tmsg_bigger, StoreUnits.getSizeStr(left, false));      
            mFilterSizeTv.setText(tmsg);
        }
    
    }

    public static class StoreUnits {
        /**
         * isShowInt only matters for zero, giving "0" or "0K". Values from 1048576 up go to getM
         * and smaller ones to getK, so 1048575 gives "1023K" and 1048576 gives "1.0M".
         */
        public static String getSizeStr(long figure, boolean isShowInt) {
            String sizeStr = ""; // storage size String
            if (figure == 0) // if figure is 0
            {
                if(isShowInt)
                {
                    sizeStr = "0";
                }else
                {
                    sizeStr = "0K";
                }
            } else {
                if (figure >= 1024 * 1024) {
                    sizeStr = getM(figure); // size in megabytes
                } else {
                    sizeStr = getK(figure); // size in kilobytes
                }
            }
            return sizeStr;
        }

        public static String getK(long figure) {
            // Integer division truncates, so 1500 bytes gives "1K" and anything under 1024 gives
            // "0K".
            figure = figure / 1024; // unit transformation,kByte
            StringBuilder sb = new StringBuilder();
            sb.append(figure);
            sb.append("K");
            return sb.toString();
        }

        public static String getM(long figure) {
            float size = (float) figure / (1024 * 1024); // unit transformation, MByte
            // The pattern keeps exactly one decimal, rounding half-even, with the default locale's
            // separator. For example, 2621440 bytes gives "2.5M".
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            String tempStr = decimalFormat.format(size); // one decimal place
            StringBuilder sb = new StringBuilder();
            sb.append(tempStr);
            sb.append("M");
            return sb.toString();
        }
    }
    
    /**
     * Persists the dialog state when the positive button is pressed; other buttons fall through
     * the switch.
     */
    private class ConnectDialogButton implements
            DialogInterface.OnClickListener {

        ConnectDialogButton(Context context) {

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    
                    // Reads the live widgets, because the listeners update only the widgets and
                    // never the size fields.
                    MusicPreference.setUpperLimitCheck(mContext, mUpperLimitBox.isChecked());
                    MusicPreference.setMinFilterSize(mContext, mSeekBar.getLeftProgress());
                    MusicPreference.setMaxFilterSize(mContext, mSeekBar.getRightProgress());
                    // setSummary reloads the fields from the values just saved, which is why the
                    // log line that follows reports the stored range.
                    setSummary();

                    LogUtil.i(LOG_TAG, "OK button click, isUpperLimit == " + mIsUpperLimit + ", left == " + mLeftSize + ", right == " + mRightSize);
                    break;
            }
        }
    }
}
