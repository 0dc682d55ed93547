/*
 * Keeps a process-wide cache of decoded thumbnails and fills it on a low-priority background
 * thread, so list rows can show a placeholder at once. GetImage returns the cached bitmap or a
 * default image. On a miss it pushes a request onto the front of CallImage and makes sure a loader
 * thread is running. The loader serves CallImage newest-first, then drains LoadFile, decodes each
 * entry through the ContentResolver and stores it. For tagged requests it posts a Message whose
 * Bundle names the row to refresh, while two recency lists bound the cache by evicting their
 * oldest keys. The cache and the stop flag are static, so every instance shares them and
 * cleanImageHashmap affects all of them.
 */
package com.android.music.list.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListType;
import com.android.music.list.adapter.MpListReorderThumnailTwoLineAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;

public class MpImageDataBuffer {
    /**
     * Derived limits: PageItemMax is 6*10 = 60, the size CallImage and CurrentImage are trimmed
     * back to. TotalPageItemMax is 60+20 = 80, the cap for LoadFile and DeleteFile.
     */
    final int LOADINDEX = 6;
    final int PageItemMax = LOADINDEX*10;
    final int TotalPageItemMax = PageItemMax + 20;
    private final String TAG = "MpImageDataBuffer";
    
    /**
     * Stop request read on each pass by whichever loader thread is running. Each constructor
     * replaces it with a fresh object whose flag is false, which discards any stop still pending.
     */
    static _threadStop threadStop = null;
    
    /**
     * Caller-supplied decode options, reused for every decode on the loader thread; the loader
     * sets inSampleSize to 2 before each decode, replacing whatever the caller put there.
     */
    BitmapFactory.Options mBitmapOptions = null;
    ContentResolver mResolver = null;
    int mWidth = 116;
    int mHeight = 116;
    
    /**
     * Placeholders returned while a bitmap is not cached. Index 0 serves the ViewItem overload,
     * indexes 0 to 4 are picked by cursor position, and 5 is used for list types 2 and 27, so the
     * Cursor overload needs at least six entries for those types.
     */
    Bitmap []defaultImage = null;
  
    Context context = null;       
    /**
     * Cache shared across all instances, keyed by Path + numberID for CallImage requests or by the
     * raw string for LoadFile entries. Entries leave only through eviction in the loader or
     * through cleanImageHashmap.
     */
    static Hashtable<String, _FilenameBitmap> FilenameBitmap = null;
    /**
     * The current loader, or null once it has exited; it is checked and replaced under the
     * CallImage lock.
     */
    _LoadFileThread LoadFileThread = null;   
   
    /**
     * Receives one Message per served request that carries a non-null Tag.
     */
    Handler handler = null;
    
    MusicDB mDB = null;
    
    public MpImageDataBuffer(Context mContext, Bitmap []defaultImageSet, BitmapFactory.Options options,  ContentResolver resolver, 
            Handler msghandler, int width, int height) {
        
        currentImageIndex = 0;
        
        // Created once and kept across instances, so thumbnails decoded for one list stay
        // available to the next.
        if (FilenameBitmap == null) {
            FilenameBitmap = new Hashtable<String, _FilenameBitmap>();
        }
        // Each instance gets its own request and recency queues, while the bitmap cache above
        // stays shared.
        LoadFile = new LinkedList<String>();
        DeleteFile = new LinkedList<String>();
        CallImage = new LinkedList<MpItem>();
        CurrentImage = new LinkedList<MpItem>();
        
        context = mContext;
        handler = msghandler;      
        defaultImage = defaultImageSet;
        mDB = MusicDB.createInstance(mContext);
        
        mBitmapOptions = options;
        mResolver = resolver;
        threadStop = new _threadStop();
        threadStop.stop = false;
        mWidth = width;
        mHeight = height;
    }
    
    /**
     * Drops requests not yet served from both queues; bitmaps already cached are kept. With both
     * queues empty, the loader returns on its next pass.
     */
    public void ClearLoadImage(){    
        synchronized(CallImage){
            CallImage.clear();
        }
        synchronized(LoadFile){
            LoadFile.clear();
        }
    }

    /**
     * Cache entry pairing a bitmap with a count. The loader sets the count to 1 on insert and
     * removes the entry when an eviction would bring it to 0.
     */
    class _FilenameBitmap {
        Bitmap IdBitmap;
        int IndexCount;
    }
    
    /**
     * One pending load request. Path + numberID forms both the URI string and the cache key, while
     * dbid, Tag and position are only carried through to the handler message.
     */
    class MpItem {
        String dbid;
        String Path;
        String numberID;
        String Tag;
        int position;
    }
    
    class _threadStop {
        boolean stop;     
    }

    /**
     * Keys served from CallImage, oldest first; the loader trims it to PageItemMax by evicting
     * from the front.
     */
    LinkedList<MpItem> CurrentImage = null;
    int currentImageIndex;
    
    /**
     * Pending requests with the newest at the head. GetImage adds at the front and the loader
     * polls the front, so the most recently requested rows load first.
     */
    LinkedList<MpItem> CallImage = null;
    /**
     * Raw URI strings loaded only once CallImage is empty; beyond TotalPageItemMax, the oldest
     * entries at the front are dropped unserved.
     */
    LinkedList<String> LoadFile = null;
    /**
     * Recency list for keys loaded from LoadFile, capped at TotalPageItemMax just as CurrentImage
     * is capped at PageItemMax.
     */
    LinkedList<String> DeleteFile = null;
    
    /**
     * Static so it can be called without an instance. It asks the running loader to exit and
     * empties the shared cache while holding the cache lock, which the loader also takes while
     * evicting. The flag stays set until a loader reads it or a new instance replaces threadStop.
     */
    public static void cleanImageHashmap(){           
        if(FilenameBitmap!=null){
            synchronized (FilenameBitmap) {
                synchronized (threadStop) {
                    threadStop.stop = true;
                }
                FilenameBitmap.clear();
            }
        }
    }

    /**
     * Picks a placeholder by cursor row so neighbouring rows differ: position 7 gives 7 % 5 = 2,
     * so defaultImage[2]. Returns null when the array or that slot is null.
     */
    public Bitmap GetDefaultImage(Cursor c){  
    
        Bitmap tempimage;
        if (defaultImage == null){
            tempimage= null;
        }else if (defaultImage[ c.getPosition() % 5] == null){
            tempimage= null;
        }else{
            tempimage= defaultImage[ c.getPosition() % 5];
        }
        return tempimage;
    }

    /**
     * Linear search for the first non-null item whose Path equals value and whose numberID equals
     * value1; returns its index or -1. The loader uses it to move an already tracked key to the
     * end of CurrentImage instead of listing it twice.
     */
    public int IsValueMpItem(LinkedList<MpItem> list, String value, String value1) {
        int index = -1;
        for(int i=0; i<list.size(); i++) {
            MpItem  temp = list.get(i);
            if (temp != null) {
                if (temp.numberID.equals(value1) && temp.Path.equals(value)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    
    /**
     * Same search over strings, used to dedupe DeleteFile; null elements are skipped and -1 means
     * not found.
     */
    public int IsValueList(LinkedList<String> list, String value) {
        int index = -1;
        for(int i=0; i<list.size(); i++) {
            String temp = list.get(i);
            if (temp != null) {
                if ( temp.equals(value)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    
    /**
     * Row image for the reorder adapter. A cached bitmap is returned directly; on a miss
     * defaultImage[0] is returned and a request carrying the row id and position is queued, so the
     * handler message later names the row to redraw.
     */
    public Bitmap GetImage(MpListReorderThumnailTwoLineAdapter.ViewItem viewItem, int type, String Path, String numberID, String Tag) {
        
        int i = 0;
        int LoadFileCount = 0;
        int CallImageCount = 0;

        //get the image from the hashmap
        _FilenameBitmap file_tempimage = FilenameBitmap.get(Path + numberID);
        Bitmap img;
        if (file_tempimage == null) {
            String dbId = Integer.toString(viewItem.mId);
            img = defaultImage[0];

            MpItem data = new MpItem();
            data.dbid = dbId;
            data.Path = Path;
            data.numberID = numberID;
            data.Tag = Tag;
            data.position = viewItem.mPosition;
            // Keeps CallImage bounded: with 65 pending, the 5 oldest at the tail are dropped to
            // leave 60, then the new request goes to the head, so at most 61 remain and the rows
            // scrolled away longest are the ones discarded.
            synchronized(CallImage){
                CallImageCount = CallImage.size();
                if (CallImageCount > PageItemMax) {
                    for (i = 0; i < (CallImageCount - PageItemMax); i++) {
                        synchronized(CallImage){
                            CallImage.removeLast();
                        }
                    }
                }
                
                CallImage.addFirst(data);
            }
                                    
        } else {
            img = file_tempimage.IdBitmap;
        }
        
        // Trims LoadFile from its oldest end down to TotalPageItemMax: with 83 entries, 3 are
        // removed.
        LoadFileCount = LoadFile.size();
        if (LoadFileCount > TotalPageItemMax) {
            LoadFileCount -= TotalPageItemMax;
            while(LoadFileCount > 0) {
                synchronized(LoadFile){
                    LoadFile.removeFirst();
                    LoadFileCount --;
                }
            }
        }
        // start the loader thread if it is not running
        synchronized(CallImage){
            // A null field means the last loader has exited, because it clears the field under
            // this same lock right after finding CallImage empty. So a request queued above is
            // either seen by that loader or leads to a new one starting here. Priority is
            // NORM_PRIORITY-3, which is 5-3 = 2.
            if(LoadFileThread == null
                    || LoadFileThread.getState() == Thread.State.NEW
                    || LoadFileThread.getState() == Thread.State.TERMINATED){
                LoadFileThread = new _LoadFileThread();
                LoadFileThread.setPriority(Thread.NORM_PRIORITY-3);
                LoadFileThread.start();
            }
        }
        
        return img;
    }
    
    /**
     * Cursor-based variant: the request id comes from ListType.getTagIdString and position is left
     * at its default 0, so handler messages for these requests carry position 0.
     */
    public Bitmap GetImage(Cursor c, int listType, String Path, String numberID, String Tag) {
        
        int i = 0;
        int LoadFileCount = 0;
        int CallImageCount = 0;

        //get the image from the hashmap
        _FilenameBitmap file_tempimage = FilenameBitmap.get(Path + numberID);
        Bitmap img;
        if (file_tempimage == null) {
            // Types 2 and 27 share the placeholder at index 5 instead of rotating it by row.
            if (2 == listType || 27 == listType){
                img = defaultImage[5];
            }else {
                img = GetDefaultImage(c);
            }
        
            String dbId = ListType.getTagIdString(listType, c);        
            MpItem data = new MpItem();
            data.dbid = dbId;
            data.Path = Path;
            data.numberID = numberID;
            data.Tag = Tag;
            // Same bounding as the other overload: trim the tail to PageItemMax, then push the new
            // request at the head.
            synchronized(CallImage){
                CallImageCount = CallImage.size();
                if (CallImageCount > PageItemMax) {
                     for (i = 0; i < (CallImageCount - PageItemMax); i++) {
                         synchronized(CallImage){
                             CallImage.removeLast();
                         }
                     }
                 }
                 CallImage.addFirst(data);
            }
                                    
        } else {
            img = file_tempimage.IdBitmap;
        }
        
        LoadFileCount = LoadFile.size();
        if (LoadFileCount > TotalPageItemMax) {
            LoadFileCount -= TotalPageItemMax;
            while(LoadFileCount > 0) {
                synchronized(LoadFile){
                    LoadFile.removeFirst();
                    LoadFileCount --;
                }
            }
        }
        // start the loader thread if it is not running
        synchronized(CallImage){
            if(LoadFileThread == null
                    || LoadFileThread.getState() == Thread.State.NEW
                    || LoadFileThread.getState() == Thread.State.TERMINATED){
                LoadFileThread = new _LoadFileThread();
                LoadFileThread.setPriority(Thread.NORM_PRIORITY-3);
                LoadFileThread.start();
            }
        }
        
        return img;
    }
    
    /**
     * Background loader that runs until a stop is requested or both queues are empty. CallImage
     * takes priority: LoadFile is served only on passes where CallImage is empty.
     */
    class _LoadFileThread extends Thread {
        public void run() {   
            int intemp = 0;
            int countmax = 0;
            int count = 0;
            Bitmap tempimage;
            InputStream in;
            while (true) {
                 // Checked before each pass. Clearing the flag on exit lets a later loader run
                 // without being stopped by the same request.
                 synchronized(threadStop) {
                    if (threadStop.stop) {
                        threadStop.stop = false;
                        break;
                    }
                 }
       
                try {
                    // Short pause on each pass so the loop does not spin while the queues are
                    // being filled.
                    sleep(10L); 
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            
                synchronized(CallImage){
                    countmax = CallImage.size();
                }
                // The size is read under one lock and the item polled under another; poll returns
                // null if the queue emptied in between, which the null check below covers.
                if (countmax > 0) {
                    
                    MpItem temp = null;
                    synchronized(CallImage){
                        temp = CallImage.poll();
                    }
                    // Requests without a numberID are dropped with no message. Keys already cached
                    // skip decoding but still get a message and a recency update.
                    if (temp != null && temp.numberID != null) {
                        if (!FilenameBitmap.containsKey(temp.Path.concat(temp.numberID))) {                                
                            in = null;
                            try {
                                // The key doubles as the content URI. inSampleSize 2 decodes at
                                // half width and half height, so a 232x232 source becomes 116x116.
                                // Any continue here skips caching, messaging and recency tracking
                                // for this request, while the finally block still closes the
                                // stream.
                                Uri uri = Uri.parse(temp.Path.concat(temp.numberID));
                                in = mResolver.openInputStream(uri);
                                mBitmapOptions.inSampleSize = 2;
                                mBitmapOptions.outHeight = mHeight;
                                mBitmapOptions.outWidth =  mWidth;
                                tempimage = BitmapFactory.decodeStream(in, null, mBitmapOptions);
                                if (tempimage == null) {
                                    continue;
                                }
                            } catch (FileNotFoundException ex) {
                                continue;
                            } catch (IllegalStateException e) {
                                continue;
                            }  finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException ex) {
                                        Log.e(TAG, "IOException occured:"+ex.toString());
                                    }
                                }
                            }
                            // New entries start with count 1, so a single eviction removes them.
                            _FilenameBitmap temp2 = new _FilenameBitmap();
                            temp2.IdBitmap = tempimage;
                            temp2.IndexCount = 1;
                            FilenameBitmap.put(temp.Path.concat(temp.numberID), temp2);
                        }                                                                 
                        // Only tagged requests notify the handler; dbid, path, index, Tag and
                        // position are the Bundle keys the receiving handler must use.
                        if (temp.Tag != null) {                                 
                            Message msg = handler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putString("dbid", temp.dbid);
                            b.putString("path", temp.Path);
                            b.putString("index", temp.numberID);
                            b.putString("Tag", temp.Tag);
                            b.putInt("position",temp.position);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                        
                        // Moves the key to the newest end of CurrentImage, removing an earlier
                        // copy first so each key appears once.
                        intemp = IsValueMpItem(CurrentImage, temp.Path, temp.numberID);
                        if (intemp != -1) {
                            CurrentImage.remove(intemp);
                        }                                                   
                        CurrentImage.addLast(temp);   
    
                        // Evicts from the oldest end until PageItemMax remain: at 62 entries, 2
                        // are polled and their cache entries dropped. A missing cache entry, as
                        // after cleanImageHashmap, ends eviction for this pass.
                        if (CurrentImage.size() > PageItemMax) {
                            countmax = CurrentImage.size();
                            countmax = countmax - PageItemMax;
                            count = 0;
                            while (count < countmax) {
                                temp = CurrentImage.poll();
                                if (temp == null) {
                                    break;
                                }
                                synchronized(FilenameBitmap){
                                    _FilenameBitmap temp2 = FilenameBitmap.get(temp.Path.concat(temp.numberID));
                                    if (temp2 == null) {
                                        break;
                                    }
                                    // Removes the entry when its count would reach 0; the
                                    // decrement that follows still applies to the detached object.
                                    if ((temp2.IndexCount-1) == 0) {
                                        FilenameBitmap.remove(temp.Path.concat(temp.numberID));
                                    }
                                    temp2.IndexCount -= 1;
                                    count ++;
                                }                                                                                       
                            }
                        }
                    }
     
                } else {
                    // CallImage is empty, so LoadFile is served: first its oldest entries beyond
                    // TotalPageItemMax are dropped, then its size is taken for the exit check.
                    synchronized(LoadFile){                      
                        countmax  = LoadFile.size();
                        if (countmax > TotalPageItemMax) {
                            countmax = LoadFile.size();
                            countmax = countmax - TotalPageItemMax;
                            for (count = 0; count < countmax; count++ ) {                        
                                LoadFile.removeFirst();
                            }
                        }           
                        countmax = LoadFile.size();
                    }                
                    // Exits only when both queues are empty, decided under the CallImage lock that
                    // GetImage also holds when it queues a request and when it checks this thread.
                    // The field is cleared only if it still points to this thread, so a newer
                    // loader's reference stays intact. If CallImage refilled meanwhile, the loop
                    // goes on.
                    if (countmax <= 0) {                        
                        synchronized(CallImage){
                            if (CallImage.isEmpty()) {
                                if (LoadFileThread == this) {
                                    LoadFileThread = null;
                                }
                                return;
                            }
                        }
                        continue;
                    }
                    
                    String tempstring = null;
                    synchronized(LoadFile){
                        tempstring = LoadFile.poll();                    
                    }
                    
                    if (tempstring != null) {
                        // Same decode as the CallImage path but without setting the target size;
                        // the string itself is both URI and cache key.
                        if (!FilenameBitmap.containsKey(tempstring)) {
                            in = null;
                            try {
                                in = mResolver.openInputStream(Uri.parse(tempstring));
                                mBitmapOptions.inSampleSize = 2;
                                tempimage = BitmapFactory.decodeStream(in, null, mBitmapOptions);
                                if (tempimage == null) {                    
                                    continue;
                                }
                            } catch (FileNotFoundException ex) {                       
                                continue;
                            } catch (IllegalStateException e) {                    
                                continue;
                            }  finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException ex) {
                                        Log.e(TAG, "IOException occured:"+ex.toString());
                                    }
                                }
                            }
                            _FilenameBitmap temp = new _FilenameBitmap();
                            temp.IdBitmap = tempimage;
                            temp.IndexCount = 1;
                            FilenameBitmap.put(tempstring, temp);
                        }
                        
                        // DeleteFile tracks these keys the way CurrentImage tracks CallImage keys,
                        // with the larger TotalPageItemMax limit; LoadFile entries send no handler
                        // message.
                        intemp = IsValueList(DeleteFile, tempstring);
                        if (intemp != -1) {
                            DeleteFile.remove(intemp);
                        }                                                   
                        DeleteFile.addLast(tempstring);   
    
                        if (DeleteFile.size() > TotalPageItemMax) {
                            countmax = DeleteFile.size();
                            countmax = countmax - TotalPageItemMax;
                            count = 0;
                            while (count < countmax) {
                                tempstring = DeleteFile.poll();
                                if (tempstring == null) {
                                    break;
                                }
                                synchronized(FilenameBitmap){
                                    _FilenameBitmap temp2 = FilenameBitmap.get(tempstring);
                                    if (temp2 == null) {
                                        break;
                                   }
                                    if ((temp2.IndexCount-1) == 0) {
                                        FilenameBitmap.remove(tempstring);
                                   }
                                    temp2.IndexCount -= 1;
                                    count ++;
                                }                                                                                       
                            }
                        }
                    }
                }                                               
            }
         }
    }
}
