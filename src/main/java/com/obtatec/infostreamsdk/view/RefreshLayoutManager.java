package com.obtatec.infostreamsdk.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical layout of the news list.
 */
public class RefreshLayoutManager extends LinearLayoutManager {

    public RefreshLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
