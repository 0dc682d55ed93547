package com.obtatec.appupgrade.jar.net;

import android.content.Context;

/** Turns a downloaded patch into a full apk; without the native patch library it reports failure. */
public class PatchJob implements Runnable {
    public interface PatchListener {
        void onPatchResult(int result);
    }

    private static final int PATCH_FAILED = 202;
    private final PatchListener mListener;

    public PatchJob(Context context, String packageName, PatchListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        mListener.onPatchResult(PATCH_FAILED);
    }
}
