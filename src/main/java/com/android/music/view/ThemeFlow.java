/*
 * An endlessly scrolling banner gallery. The adapter holds five placeholder banners, reports
 * Integer.MAX_VALUE items and maps every position onto them modulo five, starting from the middle
 * so the user can scroll either way. The banner list is queried at construction and again on each
 * scroll until a non-empty list arrives. Missing thumbnails are collected while views are built
 * and fetched in debounced batches, and each received file is matched back to its banner by code.
 * While attached, a runnable advances the selection every five seconds unless the user moved it. A
 * tap opens the banner's album screen or, without network, broadcasts an alert.
 */
package com.android.music.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.music.R;
import com.android.music.ThemeAlbumActivity;
import com.android.music.onlineserver.BannerInfoItem;
import com.android.music.utils.AsyncOnlineQueryHandler;
import com.android.music.utils.DrawableReference;
import com.android.music.utils.OnlineUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeFlow extends Gallery{

		private final String Tag="ThemeFlow";
		private int mCoveflowCenter;
	    private Camera mCamera;
	    private int mMaxRotationAngle;
	    private int mMaxZoom;
	    private int mGalleryHieght ; 
	    /**自动轮播时间间隔*/
	    private static final int SLIDESLOT=5000;
	    /**轮播广告数*/
	    public static final int TOTALTHEME=5;
	    /**是否重置间隔时间*/
	    private boolean mIsReset=true;
	    
	    public long ItemId;	    
		public int ItemPosition;
		
	//Constructor
		public ThemeFlow(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        mCamera = new Camera();
	        mMaxRotationAngle = 50;  // 此参数 控制了 图片的旋转度数
	        mMaxZoom = -200; // 此参数为 最大缩放等级
	        mGalleryHieght = context.getResources().getDimensionPixelSize(R.dimen.banner_height);
	        setAdapter(new FolwAdapter());   
	        // Starting at Integer.MAX_VALUE/2 = 1073741823 leaves room to scroll far in both
	        // directions. Since 1073741823 % 5 = 3, the fourth banner is selected first.
	        setSelection(Integer.MAX_VALUE/2);
	        setOnItemClickListener(mItemClick);
	        
	    }  
	
	   //--- AutoSildeRunnable Class ---//
     
	    private class AutoSildeRunnable implements Runnable{
	    /**
	     * Selection seen at the previous run; it starts at 0.
	     */
	    private int mAutoPos;	    	
			@Override
			public void run() {
				Log.d(Tag,"mAutoSildeRunnable()");
				// advance only if the selection hasn't changed since the last run
				int pos=getSelectedItemPosition();
				// A changed selection is only recorded, so after a user scroll the earliest
				// advance is one interval later. An unchanged selection advances by one with
				// animation.
				if(pos!=mAutoPos){
					 mAutoPos=pos;
				}else{
					Log.d(Tag,"mAutoSildeRunnable() setSelection()");
					mAutoPos=pos+1;					
					if(mAutoPos>0)
					setSelection(mAutoPos, true); 
				}
				// Reposting from inside run keeps the cycle going until onDetachedFromWindow
				// removes the callback.
				postDelayed(this, SLIDESLOT);				
			}
		
	    }
		AutoSildeRunnable mAutoSildeRunnable= new AutoSildeRunnable();

////////////////////////////////////////
	    
		private int getCenterOfCoverflow() {
	        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	    }

	    private static int getCenterOfView(View view) {
	        return view.getLeft() + view.getWidth() / 2;
	    }

	    protected int getChildDrawingOrder(int childCount, int i) {
	        // Children before the middle index draw in order and the rest in reverse, so the
	        // middle child draws last and on top. With 5 children, i = 0..4 draws children 0, 1,
	        // 4, 3, 2.
	        int selectedIndex = childCount / 2;
	        if (i < selectedIndex)
	            return i;
	        return (childCount - 1) - (i - selectedIndex);
	    }
	    
	    private void transformImageBitmap(ImageView child, Transformation t, int rotationAngle) {
	    	
	        mCamera.save();
	        final Matrix imageMatrix = t.getMatrix();
	        final int imageHeight = child.getLayoutParams().height;
	        final int imageWidth = child.getLayoutParams().width;
	        final int rotation = Math.abs(rotationAngle);
	        
	        mCamera.translate(0.0f, 0.0f, 100.0f);
	         
	        //这个参数 控制了图片的缩小的程度
	        if (rotation < mMaxRotationAngle) {
	        	float zoomAmount = mMaxZoom + (rotation * 1.8f);
	        	Log.d(Tag,"zoomAmount="+zoomAmount);
	            mCamera.translate(0.0f, 0.0f, zoomAmount);
	        }
	        Log.d(Tag,"rotationAngle="+rotationAngle);
	        mCamera.rotateY(rotationAngle);
	        //在使用矩阵调整刚生成图像的位置
	        mCamera.getMatrix(imageMatrix);
	        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
	        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
	        mCamera.restore();
	    }

	    @Override
	    protected boolean getChildStaticTransformation(View child, Transformation t) {
	        return super.getChildStaticTransformation(child, t);
	    }

	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        mCoveflowCenter = getCenterOfCoverflow();
	        super.onSizeChanged(w, h, oldw, oldh);
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	
	        // Each scroll retries the banner query. requestBannerList ignores the call once a list
	        // has arrived or while a query is in flight.
	        if (getAdapter() instanceof FolwAdapter) {
	        	FolwAdapter flowAdapter = (FolwAdapter) getAdapter();
	            flowAdapter.requestBannerList();
	           
	        }
	        
	        return super.onScroll(e1, e2, distanceX, distanceY);
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    	// Any touch re-enables the deferred thumbnail download that a network error with code
	    	// 100 turns off.
	    	mIsReset=true;
	        return super.onTouchEvent(event);       
	    }

	    class FolwAdapter extends BaseAdapter{	    	
	    	/**
	    	 * mIsPicLoading is true while a thumbnail batch downloads. mIsBannerListRequesting is
	    	 * true while the list query is in flight. mIsBannerListOk is set once a non-empty list
	    	 * arrives and stops further queries.
	    	 */
	    	boolean mIsPicLoading = false;
	    	boolean mIsBannerListRequesting=false;
	    	boolean mIsBannerListOk = false;

	    	/**
	    	 * Filled with TOTALTHEME placeholders in the constructor and updated in place, so
	    	 * indexes 0 to 4 exist and getCount never sees an empty list.
	    	 */
	    	List<BannerInfoItem> mThemeList = new ArrayList<BannerInfoItem>(TOTALTHEME);
	    	DrawableReference mDrawableReference = DrawableReference.getInstance();  
	    	/**
	    	 * Codes of the batch currently downloading, mapped code to small picture name.
	    	 * CreateThemeView does not queue these again.
	    	 */
	    	Map<String,String> mLostPicCode= new HashMap<String,String>();
	    	/**
	    	 * Codes waiting for the next batch, filled by CreateThemeView and emptied when a batch
	    	 * starts.
	    	 */
	    	Map<String,String> mRealLostPicCode=new HashMap<String,String>();
	    	private Runnable mDownListRunnable = new Runnable() {
				public void run() {
					// The batch is sent only while mIsReset is true.
					if (mIsReset) {
						downLoadThemePic();						
					}
				}
			};
			  	

			DownloadThemeHandler mDownloadThemeHandler = new DownloadThemeHandler(getContext().getApplicationContext());


	        private class DownloadThemeHandler extends AsyncOnlineQueryHandler {

				public DownloadThemeHandler(Context context) {
				    super(context);
				}

				/** {@inheritDoc} */
				@Override
				public void networkInfo(int resultCode, int errorCode) {

				}
				
				
				@Override
				protected void onNetworkInfo (int resultCode, int errorCode){
					super.onNetworkInfo(resultCode, errorCode);
					// reason 100 stops the deferred picture download
					if(errorCode==100){
					mIsReset=false;
					}
					
				}
				
				@Override 
				public void onReceive(int id,String filePath) {
					super.onReceive(id, filePath);
					Log.d(Tag, "filePath=" + filePath);
					if (filePath != null) {
						// A downloaded file is matched to a banner by a "$$code$$" marker in its
						// path. Only the first match is updated, and the redraw then loads it
						// through getSmallPicPath.
						for (BannerInfoItem rec : mThemeList) {
							if (filePath.contains("$$" + rec.getCode() + "$$")) {
								rec.setSmallPicPath(filePath);
								notifyDataSetChanged();
								break;
							}
						}
					}
				}				
				
				protected void onDownloadPicturesComplete(int resultCode,List<String> mFilePaths) {
					   Log.d("AsyncOnlineQueryHandler", "onDownloadPicturesComplete()");  
				    super.onDownloadPicturesComplete(resultCode,mFilePaths);
				    // Clearing the in-flight codes lets still-missing thumbnails be queued again
				    // by a later getView. Codes queued during the batch wait in mRealLostPicCode
				    // until the next scheduled run.
				    mLostPicCode.clear();
				    mIsPicLoading = false;
				}
				
				protected void onQueryBannerListComplete(int errorCode,List<BannerInfoItem> items){
					super.onQueryBannerListComplete(errorCode,items);
					Log.d("ThemeFlow", "onQueryBannerListComplete()");
					// The in-flight flag is cleared whatever the result, so a failed or empty
					// reply lets the next scroll query again.
					mIsBannerListRequesting=false;
					if (items!=null&&!items.isEmpty()){
						mIsBannerListOk = true;
					    int i=0;					       					    
					    for(BannerInfoItem item:items){
					    	// Returned items are copied in order into the existing placeholder
					    	// objects rather than replacing them.
					    	mThemeList.get(i++).reset(item);
					    }
				        
					    notifyDataSetChanged();
				    }
				}

			    public void startQueryBannerList(int page, int pageSize) {
			    	// Setting the flag before the query starts keeps scrolls during the request
			    	// from issuing another query.
			    	mIsBannerListRequesting=true;
			    	super.startQueryBannerList(page, pageSize, 10008);
			    }

				
			}

		
	    	
	    	public FolwAdapter(){
	    		for(int i=0;i<TOTALTHEME;i++){
	    			mThemeList.add(new BannerInfoItem());
	    		}	   		
	    		requestBannerList();
	    	}
	    	
	    	public void requestBannerList() {
			    if (!mIsBannerListOk && !mIsBannerListRequesting) {
			    	Log.d(Tag, "FolwAdapter.requestBannerList()");
			    	mDownloadThemeHandler.startQueryBannerList(1, TOTALTHEME);
			    }
			}
	    	
			@Override
			public int getCount() {
				// Position p always maps to banner p % TOTALTHEME. For example, 1073741824 maps to
				// banner 4.
				return mThemeList.isEmpty()?0:Integer.MAX_VALUE;
			}

			@Override
			public Object getItem(int position) {
				return mThemeList.get(position%TOTALTHEME);
			}

			@Override
			public long getItemId(int position) {
				return position%TOTALTHEME;
			}
			@Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            final int newPos=position%TOTALTHEME;            
	            return CreateThemeView(newPos,(ImageView)convertView);
	        }
		

			private View CreateThemeView(int pos,ImageView ItemImage){
				 ImageView themePic=ItemImage;
				// A recycled view passed in by the gallery is reused; otherwise a new one is made.
				if(themePic==null){
					themePic=new ImageView(getContext());
				}
				if(pos<mThemeList.size()){
					
	            BannerInfoItem item= mThemeList.get(pos);	            
	            String picCode = item.getCode();
		        String picName = item.getPicsmall();
		        // A banner with a code and a picture name but no local file is queued unless it is
		        // in the running batch. A repeated code overwrites the same entry.
		        if (item.getSmallPicPath().equals("") && !"".equals(picCode) && !"".equals(picName)) {
		        	if (!mLostPicCode.containsKey(picCode)) {
						mRealLostPicCode.put(picCode, picName);			
						
						if (!mIsPicLoading) {
							// Removing and reposting on each queued view delays the download until
							// 2000 ms pass with no new queueing. This way one batch gathers every
							// banner laid out together.
							removeCallbacks(mDownListRunnable);
							postDelayed(mDownListRunnable, 2000);
						}					
					}					
				}
				
				
				Drawable drawable = mDrawableReference.getBitmapByName(item.getSmallPicPath());
				if(drawable==null)
					drawable = getContext().getResources().getDrawable(R.drawable.default_theme_lcover);     		 
				// The width keeps the drawable's aspect ratio at the banner height, multiplying
				// before dividing to keep integer precision. For example, a 400x200 drawable at a
				// height of 150 px gives 400*150/200 = 300 px.
				int drawableWidth = drawable.getIntrinsicWidth()*mGalleryHieght;
				int drawableHight = drawable.getIntrinsicHeight();
				drawableWidth/=drawableHight;		   
                themePic.setScaleType(ImageView.ScaleType.FIT_XY); 
		        themePic.setLayoutParams(new Gallery.LayoutParams(drawableWidth,
		        		LayoutParams.FILL_PARENT)); 
		        themePic.setImageDrawable(drawable);             
								
				}
	            return themePic;
			}
			
			public void quitRunnable(){		
				if(mDownListRunnable!=null){
				Log.d("memleak","ThemeFolw quitRunnable()");
				removeCallbacks(mDownListRunnable);
				}
			}
			
			private void downLoadThemePic() {
				// Nothing is sent while a batch runs or when no codes are waiting.
				if(mIsPicLoading || mRealLostPicCode.size()==0) 
					return;
				
				mIsPicLoading = true;
				// The pending codes become the in-flight batch and the pending map is emptied, so
				// codes queued during this download form the next batch.
				mLostPicCode = new HashMap<String, String>(mRealLostPicCode);
		    	mRealLostPicCode.clear();
				
				// keySet and values of the same unmodified HashMap iterate in matching order, so
				// the two lists stay parallel by index.
				List<String> picCodeList = new ArrayList<String>(mLostPicCode.keySet());
			    List<String> picSmallList = new ArrayList<String>(mLostPicCode.values());
		    	mDownloadThemeHandler.downloadBannerPicturesList(4, 11003, picCodeList, picSmallList);
			}

	    }

	    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Without network, only an alert broadcast carrying the package name is sent, and
            	// no screen opens.
            	if(!OnlineUtil.hasNetworkInfo(ThemeFlow.this.getContext())){
            		Intent intent =new Intent("gn.android.intent.action.SHOW_3GWIFIALERT");
            		intent.putExtra("appname", getContext().getPackageName());
            		getContext().sendBroadcast(intent);
            	}else{
	            	// The position is reduced to 0..4 before lookup, matching the adapter's modulo
	            	// mapping.
	            	final int nc = position%TOTALTHEME;
	            	Intent intent=new Intent();
	            	intent.setClass(ThemeFlow.this.getContext(),ThemeAlbumActivity.class );          	
	            	BannerInfoItem info= (BannerInfoItem) parent.getItemAtPosition(nc);	            	
	            	String code=info.getCode();
	            	// A banner whose code is null or empty opens nothing. Otherwise its code,
	            	// name, description and big picture URL go to the album screen.
	            	if(!"".equals(code)&&code!=null){
	            	intent.putExtra("code", code);
	            	
	            	intent.putExtra("name",info.getName());
	            	intent.putExtra("description",info.getDesc());
	            	intent.putExtra("url",info.getPicBig());
	            	getContext().startActivity(intent);
	            	}
            	}
            }
    	};
	    
	    @Override
	    protected void onDetachedFromWindow() {
	        // Both the auto-slide and the pending thumbnail download are removed, so neither fires
	        // after detaching.
	        removeCallbacks(mAutoSildeRunnable);
	        ((FolwAdapter)getAdapter()).quitRunnable();	    	
	    	
	        super.onDetachedFromWindow();
	    }
	    
	    @Override 
	    protected void onAttachedToWindow() {
	        // The first auto-slide check runs five seconds after attaching, and run then reposts
	        // itself every SLIDESLOT.
	        postDelayed(mAutoSildeRunnable, 5000);	    	
	    	
	        super.onAttachedToWindow();
	        
	    }
		
}
