package com.android.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's confirm dialog: a title, a message, and a positive and a neutral button whose clicks
 * go to the listeners given at creation.
 */
public class MusicDialog extends AlertDialog {
    private final DialogInterface.OnClickListener mPositiveListener;
    private final DialogInterface.OnClickListener mNeutralListener;

    public MusicDialog(Context context, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener neutralListener) {
        super(context);
        mPositiveListener = positiveListener;
        mNeutralListener = neutralListener;
    }

    public void setPositiveButton(CharSequence text) {
        setButton(BUTTON_POSITIVE, text, mPositiveListener);
    }

    public void setNeutralButton(CharSequence text) {
        setButton(BUTTON_NEUTRAL, text, mNeutralListener);
    }
}
