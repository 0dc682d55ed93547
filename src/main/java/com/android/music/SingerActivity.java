/*
 * Shows the local tracks of one artist as a draggable song list stacked over an artist picture,
 * with an overlaid title bar. onCreate reads the artist name and numeric id from the intent,
 * builds a MediaStore filter for the list fragment, pairs it with the picture fragment through
 * setLayout, binds to the playback service and adds the title bar. When the list is dragged,
 * gnMusicDragEvent resizes the picture and toggles the title background. The picture fragment can
 * fetch an online artist image. Outside the white theme, a background thread blurs a cached singer
 * picture into the window background.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;
import amigo.changecolors.ChameleonColorManager;
import amigo.widget.AmigoListView;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.activity.GnmusicLayeredPageForSingerActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.tracklist.NativeListFragment;
import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.GnMusicDragEvent;
import com.android.music.view.GnMusicDragListView;
import com.android.music.view.GradientRelativeLayout;
import com.android.music.view.MusicStyleChangeImageButton;
import com.obtatec.music.search.MusicSearchResult;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示本地歌手的Activity
 */
public class SingerActivity extends GnmusicLayeredPageForSingerActivity implements
		ServiceConnection {

	/**
	 * Artist name from the "artist" extra; it falls back to "" when the extra is absent. It is
	 * used as the title, the online search key and the source for the split-name dialog.
	 */
	public String mArtistName;
	/**
	 * MediaStore artist id parsed from the "artistid" extra; -1 drops the artist clause from the
	 * track query.
	 */
	public int mNativeArtistId = -1;
	private NativeSongListFragment mFragmentUp;
	private SingerPicFragment mFragmentDown;
	private MusicUtils.ServiceToken mToken;
	/**
	 * SQL selection built by initQueryRequirement and handed to the list fragment as its "where"
	 * argument.
	 */
	private StringBuilder mWhere;
	/**
	 * Set in onPause so onResume re-queries tracks only when returning from a pause, not on the
	 * first resume.
	 */
	private boolean mPause = false;
	private View mTitleBarView;
	private ImageView mTitleBgView;
	/**
	 * Separators tried in order when the artist name may hold several singers; they cover ASCII
	 * and full-width commas and semicolons.
	 */
	private String[] mSplit = new String[] {",", ";", "，", "；"};
	private GradientRelativeLayout mBaseLayout;
	private static final String TAG = "SingerActivity";
	private MusicStyleChangeImageButton mImageButton;
	/**
	 * Blurred window background made on a worker thread by initBlurBg and recycled in onDestroy.
	 */
	private Bitmap mBaseBg;
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };
    
	/**
	 * Callbacks registered on the song list's drag view in
	 * NativeSongListFragment.doOnListViewInitEnd; only the scroll callback does work.
	 */
	private GnMusicDragEvent gnMusicDragEvent = new GnMusicDragEvent() {

		@Override
		public void doWhenLayoutToDown() {

		}
		// y is the current height of the upper picture area. While it is at least the title bar
		// height, the title background is hidden so the picture shows through; once the list
		// covers it, the background becomes opaque. The same y then resizes the picture.
		@Override
		public void doWhenLayoutScroll(float y) {
			if (y >= mTitleBarView.getHeight()) {
				mTitleBgView.setAlpha(0f);
			} else {
				mTitleBgView.setAlpha(1f);
			}
			if (mFragmentDown != null) {
				mFragmentDown.setSingerImageXY(y);
			}
		}
		
		@Override
		public void doWhenLayoutToTop() {
			
		}
		
		@Override
		public void doWhenLayoutToMid() {
			
		}
	};

    /**
     * Order matters: the artist id must be parsed before initNativeFragment builds the query, both
     * fragments must exist before setLayout, and mArtistName must be set before initTitleBar uses
     * it as the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        mArtistName = intent.getStringExtra("artist");
        if (mArtistName == null) {
        	mArtistName = "";
            LogUtil.e(TAG, "onCreate mArtistName is null set to default");
        }
        
        // The extra must be a decimal integer string; Integer.parseInt throws on null or
        // non-numeric input.
        String id = intent.getStringExtra("artistid");
        mNativeArtistId = Integer.parseInt(id);
        initNativeFragment();
        
        mFragmentDown = new SingerPicFragment();
        setLayout(mFragmentUp, mFragmentDown);

        mToken = MusicUtils.bindToService(this, this);
        initTitleBar();
        if (SkinMgr.getInstance().getThemeType() != SkinMgr.THEME_TYPE_WHITE) {
            initBlurBg();
        }
    }
	
	/**
	 * For artist id 5 this yields "title != '' AND artist_id=5 AND is_music=1", using MediaStore's
	 * column names. With id -1 it matches every non-empty-titled music track.
	 */
	private void initQueryRequirement() {
        mWhere = new StringBuilder();
        mWhere.append(MediaStore.Audio.Media.TITLE + " != ''");
        if (mNativeArtistId != -1) {
        	mWhere.append(" AND " + MediaStore.Audio.Media.ARTIST_ID + "="
                + mNativeArtistId);
        }
        mWhere.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
    }

    /**
     * The fragment receives its query only through arguments, so they are set here before
     * setLayout attaches it. Rows are ordered by TITLE_KEY.
     */
    private void initNativeFragment() {
        mFragmentUp = new NativeSongListFragment();
        mFragmentUp.setSortViewVisible(false);
        Bundle bundle = new Bundle();
        initQueryRequirement();
        bundle.putString("where", mWhere.toString());
        bundle.putString("orderby", MediaStore.Audio.Media.TITLE_KEY);
        mFragmentUp.setArguments(bundle);
    }
    

	/**
	 * Song list shown in the upper layer. It links its drag list view to the activity's layered
	 * layout and hides the online-list operation row.
	 */
	public static class NativeSongListFragment extends NativeListFragment {

		private SingerActivity mActivity;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The host is assumed to be a SingerActivity; the cast fails under any other activity.
			mActivity = (SingerActivity) getActivity();
		}

		/**
		 * Runs after the list view exists. It gives the drag view both layers and the page height,
		 * the cover, title and margin dimensions that bound dragging, and the activity's drag
		 * callbacks.
		 */
		@Override
		public void doOnListViewInitEnd() {
			super.doOnListViewInitEnd();
			
			float layoutHeight = getResources().getDimension(R.dimen.song_list_cover_height);
			float titleHeight = getResources().getDimension(R.dimen.titlebar_height);
			float layoutTop = getResources().getDimension(R.dimen.singerlayout_margin_bottom);
			
			GnMusicDragListView mDraglistView = getListView();
			mDraglistView.setContentView(mActivity.getLayoutUp(), mActivity.getLayoutDown(), mActivity.getLayeredPageHeight());
			mDraglistView.setLayoutPosition((int)layoutHeight, titleHeight, layoutTop);
			mDraglistView.setInterface(mActivity.gnMusicDragEvent);
		}

		@Override
		protected int getInfoMarginTop() {
			// 布局如发生改变，本处高度需要进行相应修改
			float dimension = mContext.getResources().getDimension(R.dimen.info_margintop_has_slide);
			return (int) dimension;
		}
		
		@Override
		protected void initSongListOperateItem(View view) {
		    view.findViewById(R.id.net_songlist_operate_item).setVisibility(View.GONE);
		}
		
		/**
		 * Re-runs the parent's track query, so the list reflects media changes made while the
		 * activity was paused.
		 */
		public void reInitTrackCursor() {
			initTrackCursor();
		}
		
	}
    /**
     * Artist picture in the lower layer. setSingerImageXY resizes it from drag offsets. An
     * optional online image replaces the default background, and a homepage link opens the online
     * artist page.
     */
    public static class SingerPicFragment extends Fragment {
		private ImageLoader mImageLoader;
		private RelativeLayout mSignerHomepageLayout;
		private ImageView mArtistPicBg;
		private RelativeLayout mPicLayout;
		/**
		 * Cover height from resources; it is the threshold between stretching and shrinking in
		 * setSingerImageXY.
		 */
		private float mDefaultImageHeight;
		private SingerActivity mActivity;
		private float mScreenWidth;
		private View mPictureView ;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mImageLoader = ImageLoader.getInstance();
			mActivity = (SingerActivity) getActivity();
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View singerPicView = inflater.inflate(R.layout.singer_pic_fragment, null);
			mPictureView = singerPicView.findViewById(R.id.artistpictureView);
			mArtistPicBg = (ImageView) singerPicView.findViewById(R.id.artistpicbg);
		    // A failed decode of the default drawable is logged so the view still inflates without
		    // a picture.
		    try {
                mArtistPicBg.setImageResource(R.drawable.bg_default);
            } catch (OutOfMemoryError e) {
                LogUtil.i(TAG, "singeractivity onCreateView e=" + e.toString());
            }

			mPicLayout = (RelativeLayout)singerPicView.findViewById(R.id.piclayout);
			mSignerHomepageLayout = (RelativeLayout)singerPicView.findViewById(R.id.singerhomelayout);
			// In local-only mode the online homepage link is hidden and gets no listener.
			if (AppConfig.getInstance().getIsLocal()) {
				mSignerHomepageLayout.setVisibility(View.GONE);
			} else {
				mSignerHomepageLayout.setOnClickListener(mSingerHomeClickListener);
			}
			mDefaultImageHeight = getResources().getDimension(R.dimen.song_list_cover_height);
			mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			initSingerPic();
			doOnCreateViewFinished();
			return singerPicView;
		}
	
		protected void doOnCreateViewFinished() {
			
		}
	
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
		/**
		 * If the name contains a separator, the first separator found splits it and the user picks
		 * one singer. Otherwise the whole name opens the online artist page directly. For example,
		 * "A，B" splits on the full-width comma into "A" and "B".
		 */
		View.OnClickListener mSingerHomeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				for (int i = 0; i < mActivity.mSplit.length; i++) {
					if (mActivity.mArtistName.contains(mActivity.mSplit[i])) {
						String[] artistSplit = mActivity.mArtistName
								.split(mActivity.mSplit[i]);
						mActivity.checkWhetherShowPop(artistSplit);
						return;
					}
				}
				mActivity.startIntentToOnlineArtist(mActivity.mArtistName);
			}
		};

		/**
		 * At or above the cover height, the picture grows in both dimensions by y divided by cover
		 * height. With a cover of 200 px, y of 300 and a 1080 px screen, it becomes 1620 x 300.
		 * Below the cover height only the heights change, to y clamped at 0, and widths keep their
		 * last value.
		 */
		public void setSingerImageXY(float y) {
			if (mPictureView != null) {

				float imageWidth = 0;
				if (y >= mDefaultImageHeight) {
					float ratio =  y / mDefaultImageHeight;
					imageWidth = ratio * mScreenWidth;
					RelativeLayout.LayoutParams pLayoutParams = (RelativeLayout.LayoutParams) mPicLayout
							.getLayoutParams();
					FrameLayout.LayoutParams iLayoutParams = (FrameLayout.LayoutParams) mPictureView
							.getLayoutParams();
					if (pLayoutParams != null) {
						pLayoutParams.width = (int) imageWidth;
						pLayoutParams.height = (int) y;
						
						iLayoutParams.width = (int) imageWidth;
						iLayoutParams.height = (int) y;
						mPicLayout.setLayoutParams(pLayoutParams);
						mPictureView.setLayoutParams(iLayoutParams);
						mPicLayout.invalidate();
					}
				} else {
					RelativeLayout.LayoutParams pLayoutParams = (RelativeLayout.LayoutParams) mPicLayout
							.getLayoutParams();
					FrameLayout.LayoutParams iLayoutParams = (FrameLayout.LayoutParams) mPictureView
							.getLayoutParams();
					if (pLayoutParams != null) {
						float layoutHeight = (y < 0) ? 0 : y;
						float pictureHeight = (y < 0) ? 0 : y;
						pLayoutParams.height = (int) layoutHeight;
						iLayoutParams.height = (int) pictureHeight;
						mPicLayout.setLayoutParams(pLayoutParams);
						mPictureView.setLayoutParams(iLayoutParams);
						mPicLayout.invalidate();
					}

				}
			}
		}

		/**
		 * Does nothing without network. Otherwise it searches online for the artist name
		 * (arguments 1, 1) on a pool thread, takes the first artist result's large image URL, and
		 * starts the image load on the UI thread.
		 */
		public void initSingerPic() {
			boolean network = AppConfig.getInstance().isNetworkEnabled();
			if (network) {
				ThreadPoolManager.getInstance().executeForegroundTask(
						new Task() {
							@Override
							public Object executeTask() {
								MusicSearchResult songs = RealServerFactory
										.getOnlineMusicServer().searchMusic(
												mActivity.mArtistName, 1, 1);
								if (songs != null) {
									final List<TrackInfoItem> infoList = songs
											.getArtistList();
									if (infoList != null && infoList.size() > 0) {
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mImageLoader.loadImage(
														infoList.get(0).getArtistLargeImageUrl(),
														new ImageLoadingListener() {
															@Override
															public void onLoadingStarted(
																	String arg0,
																	View arg1) {
															}

															@Override
															public void onLoadingFailed(
																	String arg0,
																	View arg1,
																	FailReason arg2) {
															}

															@Override
															public void onLoadingComplete(
																	String arg0,
																	View arg1,
																	Bitmap bitmap) {
																// Cropped to the cover's aspect ratio before
																// display; the crop helper returns null if cropping
																// fails.
																if (bitmap != null) {
                                                                    Bitmap targetBitmap = setResizePicBG(bitmap);
																	mArtistPicBg.setImageBitmap(targetBitmap);
																}
															}

															@Override
															public void onLoadingCancelled(
																	String arg0,
																	View arg1) {
															}
														});
											}
										});
									
									}
								}
								return null;
							}
						});
			}
		}
		
		/**
		 * Keeps the top strip of the full bitmap width, with height scaled by cover height over
		 * screen width. A 1000 px wide image with a 300 px cover on a 1080 px screen gives a 1000
		 * x 277 crop. If that height exceeds the bitmap, createBitmap throws; the error is logged
		 * and null is returned.
		 */
		private Bitmap setResizePicBG(Bitmap bm) {
		        Bitmap resizeBmp = null;
                try {
                Matrix matrix = new Matrix();
                if (bm != null) {
                    int height = bm.getWidth();
                    float screenWidth = getResources().getDisplayMetrics().widthPixels;
                    float coverHeight = getResources().getDimension(R.dimen.song_list_cover_height);

                    int heightOfCrop = (int) (height * coverHeight / screenWidth);
                    resizeBmp = Bitmap.createBitmap(bm, 0, 0, height, heightOfCrop,
                    matrix, false);
                }
                } catch (Throwable th) {
                LogUtil.i(TAG, "createBitmap e:" + th);
                }
                return resizeBmp;
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the first resume; the fragment loads its own tracks at start.
		if (mFragmentUp != null && mPause) {
			mFragmentUp.reInitTrackCursor();
			mPause = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPause = true;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	/**
	 * Releases the service binding made in onCreate and frees the blurred background bitmap, if
	 * one was produced.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicUtils.unbindFromService(mToken);
		if (mBaseBg != null && !mBaseBg.isRecycled()) {
		    mBaseBg.recycle();
		}
	}
	
	/**
	 * Inflates the title bar into the base class's title layout, shows the artist name, and styles
	 * the back button and colours from the current skin.
	 */
	protected void initTitleBar() {
        LayoutInflater layoutInflater = getLayoutInflater();
        mTitleBarView = (RelativeLayout) layoutInflater.inflate(R.layout.activity_singer_titlebar, null);
        TextView titleView = (TextView) mTitleBarView.findViewById(R.id.titlebar);
        titleView.setText(mArtistName);
        mTitleBgView = (ImageView) mTitleBarView.findViewById(R.id.title_bg_view);
        // 拦截该事件，防止点到后面的ListView
        mTitleBarView.setOnClickListener(null);
        mImageButton = (MusicStyleChangeImageButton) mTitleBarView.findViewById(R.id.tracklist_back);
        mImageButton.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View view) {   
                finish();   
            }   
        });
        
        // Under the white theme the back icon is either tinted by the colour manager or swapped
        // for the white-skin drawable.
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            if (ChameleonColorManager.isNeedChangeColor()) {
                SkinMgr.getInstance().changeIconColor(mImageButton);
            } else {
                mImageButton.setImageResource(R.drawable.icon_title_back_skin_white);
            }
        }
        titleView.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
        mTitleBarView.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
        getTitleLayout().addView(mTitleBarView);
    }
	
	protected void removeTitle() {
        this.getTitleLayout().setVisibility(View.GONE);
    }

    @Override
    protected boolean isLayoutBottomToTitle() {
        return false;
    }

    @Override
    protected void initTitle() {
        
    }

    /**
     * Lists the given singers in a single-choice dialog. Tapping a row opens that singer's online
     * page and closes the dialog. Each row gets its own map under the "ItemText" key, which the
     * adapter binds to R.id.singertv.
     */
    public void showAlertToSelectSinger(String[] singers) {
        final AmigoAlertDialog sleepDialog = AlertDlgFac.createDlg(this);
        AmigoListView lv = new AmigoListView(this);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < singers.length; i++) {
            map.put("ItemText", singers[i]);
            listItem.add(map);
            // A fresh map is needed per row; reusing one map would make every row show the last
            // name.
            map = new HashMap<String, Object>();
        }
        SimpleAdapter lvAdpter = new SimpleAdapter(this, listItem, R.layout.singer_activity_select_adapter, new String[] {
                "ItemText"
            }, new int[] {
                R.id.singertv
            });
        lv.setAdapter(lvAdpter);
        lv.setChoiceMode(AmigoListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                startIntentToOnlineArtist(singers[position]);
                sleepDialog.dismiss();
            }
        });
        sleepDialog.setTitle(R.string.onlineartist_alubm_dialog_title);
        sleepDialog.setInverseBackgroundForced(true);
        sleepDialog.setView(lv);
        sleepDialog.show();
    }
    
    @Override
    public void refreshPlayingItem() {
        if (mFragmentUp != null) {
            mFragmentUp.notifyDataSetChanged();
        }
    }
    
    private void startIntentToOnlineArtist(String singerName) {
        startActivity(JumpItentUtil.getJumpToOnlineArtistMainActivityIntent(
                this, singerName, null, false, null, null));
    }
    
    /**
     * 过滤掉空白项后弹出歌手选择框，若没有有效歌手名则给出提示
     */
    public void checkWhetherShowPop(String[] artistSplit) {
        if (artistSplit.length > 0) {
            List<String> artistList = new ArrayList<String>();
            for (int j = 0; j < artistSplit.length; j++) {
                if (!"".equals(artistSplit[j].trim())) {
                    artistList.add(artistSplit[j].trim());
                }
            }
            if (artistList.size() > 0) {
                String[] artistArray = artistList.toArray(new String[0]);
                showAlertToSelectSinger(artistArray);
            } else {
                Toast.makeText(
                        this,
                        this.getResources().getString(R.string.onlineartist_info_warn),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(
                    this,
                    this.getResources().getString(R.string.onlineartist_info_warn),
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Runs off the UI thread. If a cached picture exists for the artist, it is decoded and scaled
     * to the screen size, blurred with the given parameters, and then set as the window background
     * on the UI thread with the layout's gradient turned off. Any error is printed and the default
     * background remains.
     */
    private void initBlurBg() {
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    WindowManager wm = (WindowManager) SingerActivity.this.getSystemService(
                            Context.WINDOW_SERVICE);
                    int height = wm.getDefaultDisplay().getHeight();
                    int width = wm.getDefaultDisplay().getWidth();
                    mBaseLayout = (GradientRelativeLayout)findViewById(R.id.musicbaselayout);
                    String path = CacheDirUtils.getExistSingerPicPath(mArtistName);
                    if (path != null) {
                        Bitmap bmp1 =  ImageUtil.decodeFile(path);
                        int widthCur = width;
                        // Bumping a matching dimension by one pixel forces createScaledBitmap to
                        // return a new bitmap rather than the source, because both are recycled
                        // below.
                        if (widthCur == bmp1.getWidth()) {
                            widthCur += 1;
                        }
                        int heightCur = height;
                        if (heightCur == bmp1.getHeight()) {
                            heightCur += 1;
                        }
                        
                        Bitmap scaledBmp1 = Bitmap
                                .createScaledBitmap(bmp1, widthCur, heightCur, true);
                        mBaseBg = BlurBitmapUtils.getBlurBitmap(scaledBmp1,
                                new BlurBitmapParam(180F, 180F, 2));
                        scaledBmp1.recycle();
                        bmp1.recycle();
                    
                        runOnUiThread(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                BitmapDrawable mBgDrawable = new BitmapDrawable(getResources(),
                                        mBaseBg);
                                
                                // Gradient drawing is switched off so the layout does not paint
                                // over the new window background.
                                mBaseLayout.setIsDrawGradientColor(false);
                                
                              //设置背景：
                                getWindow().setBackgroundDrawable(mBgDrawable);
                            }
                        });
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }).start();
    }
}
