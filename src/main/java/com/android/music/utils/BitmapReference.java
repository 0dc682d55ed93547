/*
 * Caches bitmaps decoded from files in a single lazily created instance, keyed by file path and
 * held through soft references so the garbage collector can reclaim them. Every lookup first
 * purges entries whose references the collector has queued. It then returns the cached bitmap, or
 * decodes the file again and caches the result.
 */
package com.android.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapReference {

	private static BitmapReference sBitmapReference;
	/**
	 * Maps each file path to the soft reference holding its decoded bitmap.
	 */
	private Hashtable<String, BitmapInstance> mBitmapList;
	/**
	 * Each BitmapInstance is registered here, and the collector enqueues it once its bitmap is
	 * cleared.
	 */
	private ReferenceQueue<Bitmap> mReferenceQueue;
	private BitmapFactory.Options mOptions;

	/*
	 * 构造函数私有，设置成单例模式
	 * 
	 */
	public static BitmapReference getInstance() {
		if (sBitmapReference == null) {
			sBitmapReference = new BitmapReference();
		}
		return sBitmapReference;
	}

	private BitmapReference() {
		mBitmapList = new Hashtable<String, BitmapInstance>();
		mReferenceQueue = new ReferenceQueue<Bitmap>();
		mOptions = new BitmapFactory.Options();
		// 设置16位图像的精度
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/*
	 * 从缓存中获取位图数据
	 * 
	 * @param filename
	 * 
	 * @return 位图，获取不到时为 null
	 */
	public Bitmap getBitmapByName(String filename) {
		Bitmap b = null;
		cleanCache();
		if (filename != null) {
			if (mBitmapList.containsKey(filename)) {
				BitmapInstance bi = mBitmapList.get(filename);
				// The soft reference may already be cleared; the file is then decoded again below.
				b = bi.get();
			}
			if (b == null) {
				// If the file cannot be decoded the result stays null and nothing is cached, so
				// the next call tries again.
				b = BitmapFactory.decodeFile(filename, mOptions);
				if (b != null) {
					addItem(filename, b);
				}
			}
		}
		return b;
	}

	/*
	 * 向缓存中添加位图数据
	 * 
	 * @param id
	 * 
	 * @param b
	 */
	private void addItem(String id, Bitmap b) {
		Log.d("BitmapReference", "addItem() name=" + id);
		mBitmapList.put(id, new BitmapInstance(id, b, mReferenceQueue));
	}

	/*
	 * 清除缓存对象
	 * 
	 */
	private void cleanCache() {
		BitmapInstance bi = null;

		// 获得被回收的对象
		while ((bi = (BitmapInstance) mReferenceQueue.poll()) != null) {
			// 从哈希表中移除，否则下次取出空指针
			mBitmapList.remove(bi.mId);
		}
	}

	/*
	 * 清空缓存
	 */
	public void clearCache() {
		// 对缓存的垃圾回收
		cleanCache();
		mBitmapList.clear();
		// 提醒系统回收垃圾
		System.gc();
	}

	/*
	 * 方便管理软引用的对象
	 */
	class BitmapInstance extends SoftReference<Bitmap> {
		/**
		 * The file path is kept so a queued reference can remove its own map entry.
		 */
		private String mId;

		public BitmapInstance(String filename, Bitmap b,
				ReferenceQueue<Bitmap> q) {
			super(b, q);
			mId = filename;
		}
	}

}
