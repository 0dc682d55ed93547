package com.android.music.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the list of mounted storages (id 1 internal, 2 SD card, 3 other removable storage) and tells
 * a listener when a storage comes or goes.
 */
public class DefaultStorageManager {
    private static final String TAG = "DefaultStorageManager";
    public static final int STORAGE_INTERNAL = 1;
    public static final int STORAGE_SD = 2;
    public static final int STORAGE_OTHER = 3;
    /** The state handed to the listener when the mounted storages changed. */
    public static final int STATE_CHANGED = -1;

    public interface onUsbStateChangedListener {
        void onUsbStateChanged(int state);
    }

    private static final DefaultStorageManager sInstance = new DefaultStorageManager();

    private final List<StorageItem> mMounted = new CopyOnWriteArrayList<StorageItem>();
    private Context mContext;
    private onUsbStateChangedListener mListener;

    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "media event " + intent.getAction());
            updateMountPointList(context);
            onUsbStateChangedListener listener = mListener;
            if (listener != null) {
                listener.onUsbStateChanged(STATE_CHANGED);
            }
        }
    };

    public static DefaultStorageManager getInstance() {
        return sInstance;
    }

    public synchronized void updateMountPointList(Context context) {
        mContext = context.getApplicationContext();
        List<StorageItem> mounted = new ArrayList<StorageItem>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        boolean sdFound = false;
        if (sm != null) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (!Environment.MEDIA_MOUNTED.equals(volume.getState()) || volume.getDirectory() == null) {
                    continue;
                }
                int id;
                if (volume.isPrimary()) {
                    id = STORAGE_INTERNAL;
                } else if (volume.isRemovable() && !sdFound) {
                    id = STORAGE_SD;
                    sdFound = true;
                } else {
                    id = STORAGE_OTHER;
                }
                mounted.add(new StorageItem(id, volume.getDirectory().getPath()));
            }
        }
        mMounted.clear();
        mMounted.addAll(mounted);
    }

    public List<StorageItem> getMountedStorageList() {
        return mMounted;
    }

    public boolean isStorageMounted(int id) {
        return getStorageMountPath(id) != null;
    }

    /** The mount path of the storage with the id, null when it is not mounted. */
    public synchronized String getStorageMountPath(int id) {
        for (StorageItem item : mMounted) {
            if (item.getId() == id) {
                return item.getPath();
            }
        }
        return null;
    }

    public synchronized void registerUsbEventListener(onUsbStateChangedListener listener) {
        unregisterUsbEventListener();
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        mContext.registerReceiver(mMediaReceiver, filter);
    }

    public synchronized void unregisterUsbEventListener() {
        if (mListener != null) {
            mListener = null;
            mContext.unregisterReceiver(mMediaReceiver);
        }
    }
}
