/*
 * Caches drawables decoded from file paths, keyed by path, and holds each through a soft reference
 * so the garbage collector can reclaim images when memory is short. Reclaimed references land on a
 * shared queue. Each lookup first drains that queue and drops the matching map entries, then
 * checks the map, and on a miss decodes the file and caches the result.
 */
package com.android.music.utils;

import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class DrawableReference {
    
    private static final String TAG = "DrawableReference";

    private static DrawableReference sDrawableReference = null;
    
    private Hashtable<String, DrawableInstance> mDrawableList = new Hashtable<String, DrawableInstance>();
    
    private ReferenceQueue<Drawable> mReferenceQueue = new ReferenceQueue<Drawable>();
    
    public static DrawableReference getInstance() {
        if (sDrawableReference == null) {
            sDrawableReference = new DrawableReference();
        }
        
        return sDrawableReference;
    }
    
    private DrawableReference(){
        
    }
    
    /**
     * Get Drawable by name.
     * The Drawable will be cached.
     * 
     * @param name
     *           The name of Drawable
     * @return
     *          The specified Drawable.
     */
    public Drawable getBitmapByName(String name) {
        
        cleanCache();
        
        Drawable drawable = null;
        if (name == null) {
            return drawable;
        }
        
        if (mDrawableList.containsKey(name)) {
            // get() can return null when the reference was cleared but not yet queued, which falls
            // through to a reload from disk.
            drawable = mDrawableList.get(name).get();
        }
        if (drawable == null) {
            // A null result from a path that cannot be decoded is not cached, so later calls try
            // the file again.
            drawable = Drawable.createFromPath(name);
            if (drawable != null) {
                addItem(name, drawable);
            }
        }
        
        return drawable;
    }
    
    private void addItem(String path, Drawable drawable) {
        
        LogUtil.d(TAG, "addItem() name=" + path);
        mDrawableList.put(path, new DrawableInstance(path, drawable, mReferenceQueue));
    }

    private void cleanCache() {
        DrawableInstance instance;
        // Each queued reference carries its path, so its entry can be removed from the map by key.
        while ((instance = (DrawableInstance)mReferenceQueue.poll()) != null) {
            
            LogUtil.d(TAG, "cleanCache() instance.mId=" + instance.mId);
            mDrawableList.remove(instance.mId);
        }
    }
    
    /** 
     * Clear all the cached Drawable.
     */
    public void clearCache() {
        cleanCache();
        mDrawableList.clear();
        // Also asks the runtime to collect, so the dropped drawables can be freed sooner.
        System.gc();
    }

    static class DrawableInstance extends SoftReference<Drawable>{
        private String mId;
        
        public DrawableInstance(String id , Drawable r, ReferenceQueue<Drawable> q) {
            super(r, q);
            mId = id;
        }
    }
}
