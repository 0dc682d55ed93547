/*
 * Keeps one shared list of disc entries, rebuilt from DiscPlusData's cursor, plus a
 * key-to-Drawable image cache that a DiscView reads. The data listener's start and isContinued
 * callbacks raise mImageLoadStop, clear and refill the list through getDiscPlusListInfo, notify
 * the view, then lower the flag. While the flag is up, the getters return null and loading does
 * nothing. prepareImageload evicts images far from the current position, then calls loadImage,
 * which picks artwork by disc type, falls back to a default resource, caches the result and
 * records the key it used in the entry. getImage locks an entry so that eviction skips it until
 * unLockHashMap.
 */
package com.android.music.discplus.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.android.music.discplus.data.DiscPlusData;
import com.android.music.discplus.data.DiscPlusListInfoInData;
import com.android.music.discplus.view.DiscView;

import java.util.ArrayList;
import java.util.Hashtable;

public class DiscPlusManager {
    static final String TAG = DiscPlusManager.class.getSimpleName();
    /**
     * Entries in cursor order, so a list index equals a cursor position. strKey starts as the id
     * string and is replaced by loadImage with the key it actually cached under.
     */
    private ArrayList<DiscInfo> mDiscInfo = null;
    /**
     * Image cache keyed by strKey. Several entries can share one key, such as the same default
     * playlist resource id, so one cached image can serve many positions.
     */
    private Hashtable<String, _Image> mImage = null;
    private Context mContext;
    private DiscView mDiscView;
    /**
     * True while the list is being rebuilt or after a clear. deleteImage, the string getters,
     * getImage and loadImage do nothing while it is true. It starts true, so nothing loads until a
     * data callback lowers it.
     */
    private boolean mImageLoadStop = true;
    private static DiscPlusManager mInstance = null;
    /**
     * Width and height bounds passed to getArtwork and getArtwork2.
     */
    public static int SCOPE_RANGE = 256;
    private DiscPlusData mDiscPlusData = null;

    class _Image {
        Drawable image;
        boolean isDefault;
        /**
         * Set by getImage. removeHashMap skips locked entries, and only unLockHashMap or a fresh
         * insertHashMap clears the flag.
         */
        boolean lock;
    }

    /**
     * str1 holds the item title and str2 the artist name. strKey and resStrIds both start as the
     * id string.
     */
    class DiscInfo {
        String strKey;
        String resStrIds;
        String str1;
        String str2;
    }

    public DiscPlusManager(Context context) {
        mContext = context;
        mImageLoadStop = true;
        // clearData allocates the list and the cache before the listener is registered, so a
        // callback that arrives right after registration finds both non-null.
        clearData();
        mDiscPlusData = DiscPlusData.createInstance(mContext.getApplicationContext());
        mDiscPlusData.setDiscViewDataUpdateListener(mDataUpdateListener);
    }

    private DiscPlusData.DataUpdateListener mDataUpdateListener = new DiscPlusData.DataUpdateListener() {
        @Override
        public void end() {
        }

        @Override
        public void start(int currentCount) {
            int count = currentCount;

            // Raising the flag first makes the getters and loaders return nothing while the list
            // is cleared and refilled.
            mImageLoadStop = true;

            clearData();

            DiscPlusData lDiscPlusData = DiscPlusData.createInstance(mContext.getApplicationContext());
            Cursor cursor = lDiscPlusData.mDiscPlusListCursor;
            int discPlusType = lDiscPlusData.mDiscPlusType;
            // Uses the count passed in, not the cursor's count. A position whose info is null
            // still gets an entry with a null key and texts, so indices stay aligned with cursor
            // positions.
            for (int i = 0; i < count; i++) {
                String idStrTitle = null;
                String idStrAlbum = null;
                String idStr = null;
                DiscPlusListInfoInData discIndexCycleCursorData = lDiscPlusData.getDiscPlusListInfo(false, i, null, discPlusType, cursor, count);
                if (discIndexCycleCursorData != null) {
                    idStrTitle = discIndexCycleCursorData.mItemTitle;
                    idStrAlbum = discIndexCycleCursorData.mArtistName;
                    idStr = Long.toString(discIndexCycleCursorData.mResId);
                }
                DiscInfo temp = new DiscInfo();
                temp.strKey = idStr;
                temp.resStrIds = idStr;
                temp.str1 = idStrTitle;
                temp.str2 = idStrAlbum;
                mDiscInfo.add(temp);
            }

            if (mDiscView != null) {
                mDiscView.onDataChanged();
            }

            // Loading resumes only after the view has been told about the new data.
            mImageLoadStop = false;
        }

        @Override
        public void isContinued(boolean needSendCancelBroadCast) {
            // Only a true argument rebuilds the list, here from the cursor's own count. With false
            // the existing entries stay, but the view is still notified and loading is re-enabled.
            if (needSendCancelBroadCast) {
                mImageLoadStop = true;

                clearData();

                DiscPlusData lDiscPlusData = DiscPlusData.createInstance(mContext.getApplicationContext());
                Cursor cursor = lDiscPlusData.mDiscPlusListCursor;
                int count = cursor.getCount();
                int discPlusType = lDiscPlusData.mDiscPlusType;
                for (int i = 0; i < count; i++) {
                    String idStrTitle = null;
                    String idStrAlbum = null;
                    String idStr = null;
                    DiscPlusListInfoInData discIndexCycleCursorData = lDiscPlusData.getDiscPlusListInfo(false, i, null, discPlusType, cursor, count);
                    if (discIndexCycleCursorData != null) {
                        idStrTitle = discIndexCycleCursorData.mItemTitle;
                        idStrAlbum = discIndexCycleCursorData.mArtistName;
                        idStr = Long.toString(discIndexCycleCursorData.mResId);
                    }
                    DiscInfo temp = new DiscInfo();
                    temp.strKey = idStr;
                    temp.resStrIds = idStr;
                    temp.str1 = idStrTitle;
                    temp.str2 = idStrAlbum;
                    mDiscInfo.add(temp);
                }
            }

            if (mDiscView != null) {
                mDiscView.onDataChanged();
            }

            mImageLoadStop = false;
        }

        @Override
        public void update() {
        }
    };

    public boolean isManagerStop() {
        // True means the list is being rebuilt, has been cleared, or has no view.
        return mImageLoadStop;
    }

    private void deleteImage(int recId) {
        // Errors such as an out-of-range index are swallowed. Locked images survive because
        // removeHashMap skips them.
        if (!mImageLoadStop) {
            try {
                String key = mDiscInfo.get(recId).strKey;
                removeHashMap(key);
            } catch (Exception e) {
            }
        }
    }

    public void setMediaScannerReceive(String action) {
        // Reacts only to a media unmount, and only when a view is set, its animation status is not
        // 1 and its current view is 2. It then runs the pre-effect and plays the change-disc
        // animation, and applies the post-effect when that animation ends.
        if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            int effect = 10;
            if (mDiscView != null) {
                if (mDiscView.getAnimationStatus() != 1) {
                    if (mDiscView.getCurrentView() == 2) {
                        mDiscView.preAnimationEffect(effect);

                        Runnable onAnimationEnd = new Runnable() {
                            @Override
                            public void run() {
                                int effect = 10;
                                mDiscView.postAnimationEffect(effect);
                            }
                        };

                        mDiscView.showChangeDiscAnimation(onAnimationEnd, effect);
                    }
                }
            }
        }
    }

    /*
     * Returns the shared instance, creating it on first use.
     */
    public static synchronized DiscPlusManager createInstance(Context context) {
        // The context from the first call is kept, and contexts passed on later calls are ignored.
        if (mInstance == null) {
            mInstance = new DiscPlusManager(context);
        }
        return mInstance;
    }

    /*
     * Stops image loading and clears the data after a type change.
     */
    public void changeType() {
        // Unlike the data callbacks, this leaves the flag raised and the list empty, so loading
        // stays stopped until a later callback lowers it.
        mImageLoadStop = true;
        clearData();
        if (mDiscView != null) {
            mDiscView.onDataChanged();
        }
    }

    /*
     * Clears the cached images and the disc entries.
     */
    public void clearData() {
        // Allocates each collection only on first use and otherwise clears it. After any call both
        // are non-null and empty, and the same mImage object stays the monitor for the
        // synchronized blocks.
        if (mImage == null) {
            mImage = new Hashtable<String, _Image>();
        }
        if (mImage != null) {
            mImage.clear();
        }
        if (mDiscInfo == null) {
            mDiscInfo = new ArrayList<DiscInfo>();
        }
        if (mDiscInfo != null) {
            mDiscInfo.clear();
        }
    }

    /*
     * Releases the lock on the cached image of the given entry.
     */
    public void unLockHashMap(int index) {
        String key = "";
        // A bad index is swallowed. An entry with a null key skips the cache lookup.
        try {
            key = mDiscInfo.get(index).strKey;
        } catch (Exception e) {
        }
        synchronized (mImage) {
            _Image hashImage = key == null ? null : mImage.get(key);
            if (hashImage != null) {
                hashImage.lock = false;
            }
        }
    }
    /*
     * Returns the cached image for the key, or null.
     */
    public Drawable isHashMap(String key) {
        Drawable image = null;
        // Reads without holding the mImage block; only the Hashtable get itself is synchronized.
        _Image hashImage = mImage.get(key);
        if (hashImage != null) {
            image = hashImage.image;
        }
        return image;
    }
    /*
     * Returns the cache entry for the key.
     */
    public _Image getHashMap(String key) {
        return mImage.get(key);
    }
    /*
     * Removes the cache entry for the key unless it is locked.
     */
    public void removeHashMap(String key) {
        synchronized (mImage) {
            // Missing keys are ignored. Locked entries stay cached.
            _Image hashImage = mImage.get(key);
            if (hashImage != null) {
                if (!hashImage.lock) {
                    mImage.remove(key);
                }
            }
        }
    }
    /*
     * Adds an image to the cache.
     */
    public void insertHashMap(String key, Drawable image, boolean isDefault) {
        synchronized (mImage) {
            // Replaces any existing entry for the key, even a locked one, and the new entry starts
            // unlocked.
            _Image temp = new _Image();
            temp.image = image;
            temp.isDefault = isDefault;
            temp.lock = false;
            mImage.put(key, temp);
        }
    }
    /*
     * Sets the DiscView; a null view stops loading and clears the data.
     */
    public void setDiscView(DiscView discView) {
        mDiscView = discView;
        // A non-null view leaves the flag and the data as they are.
        if (mDiscView == null) {
            mImageLoadStop = true;
            clearData();
            System.gc();
        }
    }
    /*
     * Returns the number of disc entries.
     */
    public int getCount() {
        int count = 0;
        // Ignores mImageLoadStop, so during a rebuild it reports the entries added so far while
        // the getters still return null.
        if (mDiscInfo != null) {
            count = mDiscInfo.size();
        }
        return count;
    }
    /*
     * Returns the first text of the entry at position.
     */
    public String getString1(int position) {
        String str = null;
        // Returns null while loading is stopped or for a bad position.
        if (!mImageLoadStop) {
            try {
                str = mDiscInfo.get(position).str1;
            } catch (Exception e) {
            }
        }
        return str;
    }

    /*
     * Returns the second text of the entry at position.
     */
    public String getString2(int position) {
        String str = null;
        // Same rules as getString1, reading the artist name instead of the title.
        if (!mImageLoadStop) {
            try {
                str = mDiscInfo.get(position).str2;
            } catch (Exception e) {
            }
        }
        return str;
    }

    /**
     * Returns the disc image of the entry at position and locks its cache entry.
     */
    public Bitmap getImage(int position) {
        Bitmap bmp = null;
        // Returns null until loadImage has cached an image under the entry's key.
        if (!mImageLoadStop) {
            try {
                String key = mDiscInfo.get(position).strKey;
                _Image hashImage = getHashMap(key);
                if (hashImage != null) {
                    // Locks the entry before converting it, so eviction in prepareImageload keeps
                    // it; the caller releases it with unLockHashMap.
                    hashImage.lock = true;
                    Drawable image = hashImage.image;
                    bmp = DiscPlusUtils.getDiscImage(mContext.getApplicationContext(), image, hashImage.isDefault);
                }
            } catch (Exception e) {
            }
        }
        return bmp;
    }
    /*
     * Loads the image of the entry at position into the cache.
     */
    private void loadImage(int position) {
        // Ends up as the key the image is cached under, and it is written back to the entry at the
        // end.
        String strKey = null;

        if (!mImageLoadStop) {
            try {
                DiscInfo info = mDiscInfo.get(position);
                if (info != null) {
                    // If an image is already cached under the recorded key, nothing is loaded, but
                    // the view still reloads the item.
                    Drawable hashImage = info.strKey == null ? null : isHashMap(info.strKey);
                    if (hashImage == null) {
                        Bitmap bitmap = null;
                        int recId;

                        String resStrId = info.resStrIds;
                        if (resStrId != null && mDiscPlusData != null) {
                            String _id = resStrId;
                            // Parsed through Integer, so the id has to fit in an int. A
                            // NumberFormatException reaches the outer catch, and that position
                            // stays unloaded.
                            long id = (long) (Integer.valueOf(_id));

                            int discPlusType = mDiscPlusData.mDiscPlusType;

                            // type 2: playlists
                            if (discPlusType == 2) {
                                Cursor cursor = mDiscPlusData.mDiscPlusListCursor;
                                if (cursor != null) {
                                    String uriImg;
                                    String filledColumn;
                                    // Holding the cursor lock keeps the move and both reads
                                    // together, so another thread can't reposition the cursor in
                                    // between.
                                    synchronized (cursor) {
                                        cursor.moveToPosition(position);
                                        uriImg = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
                                        filledColumn = cursor.getString(cursor.getColumnIndex("_data"));
                                    }
                                    // Positive ids use the thumbnail file if one exists and
                                    // otherwise the default playlist image for 2. Other ids are
                                    // default playlists whose number comes from _data.
                                    if (id > 0) {
                                        if (uriImg != null) {
                                            strKey = uriImg;
                                            hashImage = isHashMap(strKey);
                                            if (hashImage == null) {
                                                bitmap = DiscPlusUtils.getArtwork2(mContext
                                                        .getApplicationContext(), Uri
                                                        .parse("file://" + uriImg), SCOPE_RANGE,
                                                        SCOPE_RANGE);
                                            }
                                        } else {
                                            recId = DiscPlusUtils.getDefaultPlaylistRsrcID(2);
                                            strKey = Long.toString(recId);
                                            hashImage = isHashMap(strKey);
                                            if (hashImage == null) {
                                                bitmap = DiscPlusUtils.getRes(mContext.getApplicationContext(), recId);
                                            }
                                        }
                                    } else {
                                        // default playlists carry their number after the file name prefix
                                        String data = filledColumn;
                                        int id2 = 2;
                                        if (data != null) {
                                            // The digits after the prefix choose the default
                                            // image: "Music_Default_Playlist3" gives 3, and a null
                                            // _data keeps 2.
                                            id2 = Integer.parseInt(data.substring("Music_Default_Playlist".length()));
                                        }
                                        recId = DiscPlusUtils.getDefaultPlaylistRsrcID(id2);
                                        strKey = Long.toString(recId);
                                        hashImage = isHashMap(strKey);
                                        if (hashImage == null) {
                                            bitmap = DiscPlusUtils.getRes(mContext.getApplicationContext(), recId);
                                        }
                                    }
                                }

                            } else if (discPlusType == 5) {
                                // Id -1 takes its artwork from the cursor row's album_id. Any
                                // other id is passed to getRes directly as a resource id.
                                if (id == -1) {
                                    Cursor cursor = mDiscPlusData.mDiscPlusListCursor;
                                    if (cursor != null) {
                                        long albumId;
                                        synchronized (cursor) {
                                            cursor.moveToPosition(position);
                                            albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                                        }
                                        strKey = Long.toString(albumId);
                                        hashImage = isHashMap(strKey);
                                        if (hashImage == null) {
                                            bitmap = DiscPlusUtils.getArtwork(mContext
                                                    .getApplicationContext(), albumId, SCOPE_RANGE,
                                                    SCOPE_RANGE);
                                        }
                                    }
                                } else {
                                    recId = (int) id;
                                    strKey = Long.toString(recId);
                                    hashImage = isHashMap(strKey);
                                    if (hashImage == null) {
                                        bitmap = DiscPlusUtils.getRes(mContext.getApplicationContext(), recId);
                                    }
                                }
                            } else {
                                // Every other type treats the id as an album id for getArtwork.
                                strKey = Long.toString(id);
                                hashImage = isHashMap(strKey);
                                if (hashImage == null) {
                                    bitmap = DiscPlusUtils.getArtwork(mContext.getApplicationContext(), id,
                                            SCOPE_RANGE, SCOPE_RANGE);
                                }
                            }
                        }

                        // Skipped when the chosen key already has an image. Otherwise bitmap is
                        // null if decoding failed or no branch ran, for example with a null
                        // resStrIds or a null cursor.
                        if (hashImage == null) {
                            boolean isDefault = false;
                            if (bitmap == null) {
                                // Only an OutOfMemoryError in this fallback is caught and logged;
                                // other errors go to the outer catch.
                                try {
                                    // no artwork: fall back to a default image
                                    recId = DiscPlusUtils.getResourceId(position);
                                    strKey = Long.toString(recId);
                                    hashImage = isHashMap(strKey);
                                    if (hashImage == null) {
                                        // isDefault is true only when this fallback image is
                                        // decoded now; later cache hits reuse the stored flag,
                                        // which getImage passes to getDiscImage.
                                        isDefault = true;
                                        bitmap = DiscPlusUtils.getRes(mContext.getApplicationContext(), recId);
                                    }
                                } catch (OutOfMemoryError e) {
                                    Log.e(TAG, "loadImage OutOfMemoryError" + e);
                                }
                            }

                            // If every attempt failed, nothing is cached but strKey is still
                            // stored. isImageLoaded then stays false, so a later prepareImageload
                            // retries.
                            if (bitmap != null) {
                                insertHashMap(strKey, new BitmapDrawable(bitmap), isDefault);
                            }
                        }

                        // Stores the key actually used, such as a thumbnail path, an album id or a
                        // resource id, so later lookups for this position hit the cache.
                        info.strKey = strKey;
                    }

                    // The view is asked to redraw the item after a fresh load and after a cache
                    // hit alike.
                    if (mDiscView != null) {
                        mDiscView.reloadItemData(position);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean isImageLoaded(int position) {
        // A bad position counts as loaded, because the exception skips straight to return true, so
        // prepareImageload won't try to load it. A null key or a missing cache entry returns
        // false.
        try {
            String key = mDiscInfo.get(position).strKey;
            Drawable hashImage = key == null ? null : isHashMap(key);
            if (hashImage == null) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Evicts cached images far from the current position and loads the image at loadPosition.
     *
     * @param loadPosition position to load
     * @param curPosition  current position
     */
    public void prepareImageload(int loadPosition, int curPosition) {
        try {
            // Does nothing while loading is stopped. Any exception ends the call silently.
            if (!mImageLoadStop) {
                final int count = getCount();
                final int hashSize = mImage.size();
                // keep only the images within 20 entries around the current position
                if (count > 40 && hashSize >= 40) {
                    int last = curPosition + 20;
                    int first = curPosition - 20;
                    // Example: with count 100 and curPosition 5, last is 25 and first becomes -15
                    // + 100 = 85. The loop deletes 25 through 85 and keeps 86–99 and 0–24.
                    last = last % count;
                    // Adds count until first is non-negative, so a window that reaches below index
                    // 0 wraps to the end of the list.
                    while (first < 0) {
                        first += count;
                    }
                    first = first % count;

                    for (int i = last; i < count; i++) {
                        // Stops early while the view is rolling and leaves the remaining evictions
                        // for a later call.
                        if (mDiscView != null && mDiscView.isRolling()) {
                            break;
                        }
                        deleteImage(i);
                        // The check comes after deleteImage, so the first index itself is also
                        // evicted.
                        if (i == first) {
                            break;
                        }

                        // Wraps to index 0 after the last one, because i++ turns -1 into 0.
                        if (i == (count - 1)) {
                            i = -1;
                        }
                    }
                }
                // Loads at most one position per call.
                if (!this.isImageLoaded(loadPosition)) {
                    loadImage(loadPosition);
                }
            }
        } catch (Exception e) {

        }
    }
}
