/*
 * Static helpers that build the bitmaps a disc-style player screen shows: genre thumbnails,
 * decoded album art, default disc images and composited disc layers. setDefaultImage must run
 * first, because it creates the scratch bitmap, its canvas, the bounds rectangle and the mask
 * drawables that getDiscImage, getDiscNoitem, getBlendImage and getTopImage use without null
 * checks. Each of those four methods erases and redraws the same mScaleBitmap and returns that one
 * object, so each call overwrites what the previous call returned. getArtwork, getArtwork2 and
 * getRes share one BitmapFactory.Options instance and reset its fields before decoding.
 */
package com.android.music.discplus.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.android.music.R;
import com.android.music.discplus.activity.DiscPlus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DiscPlusUtils {
    private static final String TAG = DiscPlus.class.getSimpleName();
	/**
	 * Starts with one empty slot, so its length differs from the five default resource ids; that
	 * difference is what makes the first setDefaultImage call decode all five images.
	 */
	public static Bitmap[] mDefaultImage = new Bitmap[1];
	
	// Default disc image		
	public static int[] mDefaultImageResId = {
			R.drawable.music_play_disc_default_01,
			R.drawable.music_play_disc_default_02,
			R.drawable.music_play_disc_default_03,
			R.drawable.music_play_disc_default_04,
			R.drawable.music_play_disc_default_05
		};
    
	/** Genre Thumbnail id hash map*/
    private static final HashMap<String, Integer> mGenreRsrcIdMap = new HashMap<String, Integer>();
    	
    /**
     * Get the genre thumbnail resource id, or -1 if the genre is unknown.
     */
    public static int getGenreThumbnailRsrcID(String strGenre) {
    
        // Stays -1 for any genre string not in the table, including null, because the map holds no
        // null key.
        int iThumbID = -1;
        
        /** init the genre hash map */
        if (mGenreRsrcIdMap.isEmpty()) {
            // Fills the map on the first lookup only; it is never cleared, so later calls go
            // straight to the lookup.
            initGenreHashMap();
        }
        
        /** get value */
        if (mGenreRsrcIdMap.containsKey(strGenre)) {
            iThumbID = mGenreRsrcIdMap.get(strGenre);
        }
        
        return iThumbID;
    }
	/*
	 * Genres definition
	 * */         
    private static final String[] SEC_GENRES_STR = {
        "Alternative/Indie",
        "Blues",
        "Children's",
        "Classical",
        "Comedy/Spoken",
        "Country",
        "Dance",
        "Easy Listening",
        "Electronic",
        "Folk",
        "Religious",
        "House",
        "Holiday",
        "Jazz",
        "Latin",
        "Others",
        "Soundtrack",
        "New Age",
        "Pop",
        "R&B/Soul",
        "Rap/Hip Hop",
        "Reggae",
        "Rock",
        "Trance",
        "<unknown>",
        "Vocal",
        "World"
    };
    
    /**
     * Parallel to SEC_GENRES_STR, index for index; both hold 27 entries, and initGenreHashMap
     * reads this array by the string array's index, so the two must keep the same length and
     * order.
     */
    private static final int[] SEC_GENRES_RSRCID = {
        R.drawable.music_genre_image_alternative_indie,
        R.drawable.music_genre_image_blues,
        R.drawable.music_genre_image_childrens,
        R.drawable.music_genre_image_classical,
        R.drawable.music_genre_image_comedy_spoken,
        R.drawable.music_genre_image_country,
        R.drawable.music_genre_image_dance,
        R.drawable.music_genre_image_easylistening,
        R.drawable.music_genre_image_electronic,
        R.drawable.music_genre_image_folk,
        R.drawable.music_genre_image_religious,
        R.drawable.music_genre_image_house,
        R.drawable.music_genre_image_holiday,
        R.drawable.music_genre_image_jazz,
        R.drawable.music_genre_image_latin,
        R.drawable.music_genre_image_others,
        R.drawable.music_genre_image_soundtrack,
        R.drawable.music_genre_image_new_age,
        R.drawable.music_genre_image_pop,
        R.drawable.music_genre_image_rnb_soul,
        R.drawable.music_genre_image_rap_hiphop,
        R.drawable.music_genre_image_reggae,
        R.drawable.music_genre_image_rock,
        R.drawable.music_genre_image_trance,
        R.drawable.music_genre_image_unknown,  // Unknown
        R.drawable.music_genre_image_vocal,
        R.drawable.music_genre_image_world,
    };
    
    private static void initGenreHashMap() {
        for (int i = 0; i < SEC_GENRES_STR.length; i++) {
            // Keys are exact, case-sensitive strings, e.g. "Blues" at index 1 maps to the blues
            // image at index 1, while "blues" finds nothing.
            mGenreRsrcIdMap.put(SEC_GENRES_STR[i], SEC_GENRES_RSRCID[i]);
        }
    }
    
	// Disc image frame
	public static Bitmap mScaleBitmap = null;
	public static Drawable mJacketMask = null;
	public static Drawable mDiscEffect = null;
	public static Drawable mBlendMask = null;
	
	/**
	 * Wraps mScaleBitmap, so every draw through this canvas lands in that shared bitmap.
	 */
	private static Canvas mOverlayCanvas = null;
	public static Rect mDiscRect = null;
	
	/**
	 * Each object is created only while its field is null, so repeated calls rebuild nothing
	 * except the default images when their count changes.
	 */
	public static void setDefaultImage(Context context) {
		// The disc is a square SCOPE_RANGE pixels on each side, and every drawable below is
		// stretched to that square.
		int w = DiscPlusManager.SCOPE_RANGE;
		int h = DiscPlusManager.SCOPE_RANGE;
		
		if (mScaleBitmap == null) {
			mScaleBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}

				
		if (mOverlayCanvas == null) {
			mOverlayCanvas = new Canvas(mScaleBitmap);
		}

		if (mDiscRect == null) {
			mDiscRect = new Rect(0, 0, w, h);
		}
		
		if (mJacketMask == null) {
			mJacketMask = context.getResources().getDrawable(R.drawable.music_play_disc_jacket_mask);
			mJacketMask.setBounds(mDiscRect);
			// SRC_OUT with opaque black paints black wherever the mask image is transparent and
			// clears where it is opaque, so the mask's shape is punched out of a black field.
			mJacketMask.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_OUT);
		}
		
		if (mDiscEffect == null) {
			mDiscEffect = context.getResources().getDrawable(R.drawable.music_play_disc_effect);
			mDiscEffect.setBounds(mDiscRect);
		}
		
		if (mBlendMask == null) {
			mBlendMask = context.getResources().getDrawable(R.drawable.music_play_disc_jacket_blend);
			mBlendMask.setBounds(mDiscRect);
		}
		
		
		int size = mDefaultImageResId.length;
		// First call: length 1 versus 5, so the old slot is recycled and five bitmaps are decoded;
		// later calls find 5 equal 5 and skip the reload.
		if (mDefaultImage.length != size) {
			
						 
			for (int i = 0; i < mDefaultImage.length; i ++) {
				if (mDefaultImage[i] != null) {
					// Frees the old pixel memory before the reference is dropped.
					mDefaultImage[i].recycle();
				}
				mDefaultImage[i] = null;
			}

			mDefaultImage = new Bitmap[size];
			for (int i = 0; i < mDefaultImage.length; i ++) {
				// getRes returns null after an OutOfMemoryError, so any slot here can be null.
				mDefaultImage[i] = getRes(context, mDefaultImageResId[i]);
			}
		}
       					
	}
    
	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
	
	/**
	 * Builds the album-art content URI from the album id and returns null when the file is missing
	 * or decoding runs out of memory.
	 */
	public static Bitmap getArtwork(Context context, long id, int w, int h) {
		Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, id);

		Bitmap bitmap = null;
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			try {
				fd = res.openFileDescriptor(uri, "r");
				int sampleSize = 1;

				// Compute a power-of-two scale factor
				// and pass that to sBitmapOptions.inSampleSize
				sBitmapOptions.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this pass reads only the image's width and height
				// into the options and allocates no pixels.
				BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptions);
				int nextWidth = sBitmapOptions.outWidth;
				int nextHeight = sBitmapOptions.outHeight;
				while (true) {
					// Stops once either side fits. Example: 1000x600 with w=h=300 halves once to
					// 500x300 with sample size 2, then stops because 300 <= 300, so the width can
					// stay above the target.
					if (nextWidth <= w || nextHeight <= h) {
						break;
					}
					sampleSize <<= 1;
					nextWidth >>= 1;
					nextHeight >>= 1;
				}
					
				sBitmapOptions.inSampleSize = sampleSize;
				sBitmapOptions.outWidth = nextWidth;
				sBitmapOptions.outHeight = nextHeight;
				sBitmapOptions.inJustDecodeBounds = false;
				// Second pass decodes the pixels, subsampled by the power of two found above.
				bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptions);

			} catch (FileNotFoundException e) {

			} catch (OutOfMemoryError ex) {

			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {

					}
				}
			}
		}
		return bitmap;
	}
	
	public static Bitmap getArtwork2(Context context, Uri uri, int w, int h) {
        ContentResolver res = context.getContentResolver();
        Bitmap bitmap = null;
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri, "r");
                int sampleSize = 1;

                // Compute the closest power-of-two scale factor
                // and pass that to sBitmapOptions.inSampleSize
                sBitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptions);
                int nextWidth = sBitmapOptions.outWidth;
                int nextHeight = sBitmapOptions.outHeight;
                while (true) {
                    // Unlike getArtwork, both sides must fit. The same 1000x600 at 300x300 goes to
                    // 500x300 (size 2), then 250x150 (size 4) before stopping.
                    if (nextWidth <= w && nextHeight <= h) {
                        break;
                    }
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }
                    
                sBitmapOptions.inSampleSize = sampleSize;
                sBitmapOptions.outWidth = nextWidth;
                sBitmapOptions.outHeight = nextHeight;
                sBitmapOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptions);

            } catch (FileNotFoundException e) {

            } catch (OutOfMemoryError ex) {

            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return bitmap;
    }
	
	/**
	 * Decodes a raw resource at full size; returns null if memory runs out.
	 */
	public static Bitmap getRes(Context context, Integer id) {
		InputStream is = context.getResources().openRawResource(id);
		Bitmap bitmap = null;
		try {
			// The shared options may still carry a sample size from an earlier artwork decode, so
			// it is reset here to keep default images from being downsampled.
			sBitmapOptions.inSampleSize = 1;
			sBitmapOptions.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(is, null, sBitmapOptions);
		} catch (OutOfMemoryError ex) {
            Log.e(TAG, "OutOfMemoryError" + ex);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return bitmap;
	}
	
	/**
	 * The caller's drawable gets its bounds changed to the disc rectangle as a side effect.
	 */
	public static Bitmap getDiscImage(Context context, Drawable image, boolean isDefault) {
		   if (image == null) {
    	        return null;
    	      }

    	      Bitmap bitmap = null;
    	      try {
    	          // Clears the whole bitmap to transparent so nothing from the previous composite
    	          // shows through.
    	          mScaleBitmap.eraseColor(0);
    	          image.setBounds(mDiscRect);
    	          image.draw(mOverlayCanvas);
    	          if (!isDefault) {
    	              // Order matters: the mask is drawn over the artwork to black out the area
    	              // outside the jacket shape, then the effect layer goes on top of both.
    	              mJacketMask.draw(mOverlayCanvas);
    	              mDiscEffect.draw(mOverlayCanvas);
    	          }
    	          bitmap = mScaleBitmap;
    	      } catch (OutOfMemoryError ex) {
    	            Log.e(TAG, "OutOfMemoryError" + ex);
    	      }
    	      return bitmap;
	}
	
	public static Bitmap getDiscNoitem(Context context) {
		  Bitmap bitmap = null;
	      try {
	          DiscPlusUtils.mScaleBitmap.eraseColor(0);
	          // Loads the drawable afresh on every call; only the shared bitmap and canvas are
	          // reused.
	          Drawable drawable = context.getResources().getDrawable(R.drawable.music_play_disc_noitem);
	          drawable.setBounds(mDiscRect);
	          drawable.draw(mOverlayCanvas);
	          bitmap = DiscPlusUtils.mScaleBitmap;
	      } catch (OutOfMemoryError ex) {
	            Log.e(TAG, "OutOfMemoryError" + ex);
	      }
	      return bitmap;
	}
	
	public static Bitmap getBlendImage(Context context) {
		Bitmap bitmap = null;
		try {
			mScaleBitmap.eraseColor(0);
			// Only the blend mask is drawn; its bounds were set in setDefaultImage.
			mBlendMask.draw(mOverlayCanvas);
			bitmap = mScaleBitmap;
		} catch (OutOfMemoryError ex) {
			Log.e(TAG, "OutOfMemoryError" + ex);
		}
		return bitmap;
	}
	
	public static Bitmap getTopImage(Context context) {
		Bitmap bitmap = null;
		try {
			mScaleBitmap.eraseColor(0);
			Drawable drawable = context.getResources().getDrawable(R.drawable.music_play_disc_index_cycle_bg);
			drawable.setBounds(mDiscRect);
			drawable.draw(mOverlayCanvas);
			Drawable dCycle = context.getResources().getDrawable(R.drawable.music_play_disc_index_cycle);
			dCycle.setBounds(mDiscRect);
			// Draws the cycle layer at half opacity (128 of 255) over the fully opaque background.
			dCycle.setAlpha(0x80);
			dCycle.draw(mOverlayCanvas);

			// Restores full opacity, since drawables loaded from one resource can share state
			// unless mutated and later users would otherwise get the half-transparent version.
			dCycle.setAlpha(0xFF);
			
			bitmap = mScaleBitmap;
		} catch (OutOfMemoryError ex) {
			Log.e(TAG, "OutOfMemoryError" + ex);
		}
		return bitmap;
	}
	
	public static int getResourceId(int pos) {
		int idSize = mDefaultImageResId.length;
		// Wraps any position onto the five default images, e.g. pos 7 gives 7 % 5 = 2, the third
		// image; pos must be zero or more, since a negative remainder would index outside the
		// array.
		int index = pos % idSize;		

		return mDefaultImageResId[index];
	}
	
	public static int getDefaultPlaylistRsrcID(int listType) {
        int rsrcID;
        // Values 10 through 13 each select their own image; every other value, including
        // negatives, falls to the generic playlist image.
        switch (listType) {
            case 10:
                rsrcID = R.drawable.dot_quicklist_large;
                break;
            case 11:
                rsrcID = R.drawable.dot_mostplayed_large;
                break;
            case 12:
                rsrcID = R.drawable.dot_recentlyplayed_large;
                break;
            case 13:
                rsrcID = R.drawable.dot_recentlyadded_large;
                break;
            default:
                rsrcID = R.drawable.dot_playlist_large;
                break;
        }
        
        return rsrcID;
    }
	
}
