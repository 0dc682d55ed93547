// Stand-in for the Tencent ad SDK's material fetcher (ad services are not rebuilt).
package com.tencent.tads.fodder;

import com.tencent.tads.data.TadOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TadFodderFetcher implements Runnable {
    public interface OnTaskFinishListener {
        void onTaskFinish(String vid);
    }

    private final TadOrder mOrder;
    private final TadFodderItem mItem;
    private final String mUrl;
    private final String mName;
    private final String mTmpName;
    private final int mType;
    private final OnTaskFinishListener mListener;

    public TadFodderFetcher(TadOrder order, TadFodderItem item, String name, String tmpName, int type,
            OnTaskFinishListener listener) {
        this(order, item, item.url, name, tmpName, type, listener);
    }

    public TadFodderFetcher(TadOrder order, String url, String name, String tmpName, int type,
            OnTaskFinishListener listener) {
        this(order, null, url, name, tmpName, type, listener);
    }

    private TadFodderFetcher(TadOrder order, TadFodderItem item, String url, String name, String tmpName,
            int type, OnTaskFinishListener listener) {
        mOrder = order;
        mItem = item;
        mUrl = url;
        mName = name;
        mTmpName = tmpName;
        mType = type;
        mListener = listener;
    }

    /** Fetches the file into the temporary name, then moves it to its final name. */
    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            InputStream in = conn.getInputStream();
            File tmp = new File(mTmpName);
            FileOutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            int total = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
            }
            out.close();
            in.close();
            if (tmp.renameTo(new File(mName)) && mItem != null) {
                mItem.size = total;
                mItem.progress = total;
                mItem.update();
            }
        } catch (Exception e) {
            new File(mTmpName).delete();
        }
        if (mListener != null) {
            mListener.onTaskFinish(mItem != null ? mItem.vid : mUrl);
        }
    }
}
