package com.android.music.utils;

import android.widget.Toast;

import com.android.music.GnMusicApp;
import com.android.music.R;

/**
 * Short toasts shown through the application's context.
 */
public class ToastUtils {

    public static void showToast(String text) {
        Toast.makeText(GnMusicApp.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(GnMusicApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetworkToast() {
        showToast(R.string.no_network);
    }
}
