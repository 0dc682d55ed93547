/*
 * Drives a song-identification screen: once microphone access is granted it builds the layout,
 * plays an intro of background, star and button animations, and lets a circle button start or stop
 * recording through an IdentifySongManager. The manager reports back through the IdentifyCallBack
 * methods, which reset the button and status texts and release the transient audio focus taken
 * when recording began. Recognised tracks fill a list and the first three are stored through
 * IdentifyOpenHelper, while a slide moves the content up to reveal them and back down on the next
 * start. The activity is its own listener for most animator sets, tracking slide state and cycling
 * four stars through handler-posted runnables. It also binds to the playback service between
 * onStart and onStop and refreshes now-playing on play-state broadcasts.
 */
package com.android.music.identifysong;

import amigo.widget.AmigoListView;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.IMediaPlaybackService;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.LogUtil;
import com.android.music.utils.RuntimePermissionsManager;
import com.android.music.view.MusicStyleChangeImageButton;
import com.doreso.sdk.utils.DoresoMusicTrack;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;

public class IdentifySongsActivity extends MusicBaseActivity implements IdentifyCallBack, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "IdentifySongsActivityTag";
    private static final int DURATION = 1500;
    /**
     * True while the content layout sits in its rest position; flipped at the end of each slide,
     * so a start press after a result first slides the content back down.
     */
    private boolean isContentNormal = true;
    /**
     * True from the start to the end of a slide animation; button presses are ignored meanwhile.
     */
    private boolean isSlidingAnimation = false;
    /**
     * Screen height in pixels, used as the off-screen starting y of the result panel.
     */
    private int mWindowHeight;
    private Context mContext;
    private TextView mNoNetwork;
    private TextView mStatus1;
    private TextView mStatus2;
    private RelativeLayout mContentLayout;
    private LinearLayout mResultLayout;
    private CircleButton mStaStoButton;
    private AmigoListView mListView;
    private IdentifyOpenHelper mOpenHelper;
    private IdentifyResultAdapter mAdapter;
    private MusicStyleChangeImageButton mHistory;
    /**
     * Set true when listening starts and false again in each result callback.
     */
    private boolean isStartListen;

    private View mMusicRadar;
    private View mRadiationLayout;
    private TextView mCircleTextView;
    private View mForegroundView;
    private View mMaskView;
    private ImageView mRightUp;
    private ImageView mLeftDown;
    private ImageView mRightDown;
    private ImageView mLeftUp;

    private AnimatorSet mSplashAnimator;
    private AnimatorSet mSlideAnimator;
    private AnimatorSet mStatus1Animator;
    private AnimatorSet mScaleBgAnimator;
    private AnimatorSet mMaskAnimator;
    private AnimatorSet mTextBreathAnimator;

    /**
     * Star cycle counter, advanced when each splash animation starts and kept within 1 to 4;
     * onAnimationEnd reads it to choose the next star.
     */
    private int mCurrentStar = 0;
    
    private MusicUtils.ServiceToken mToken;
    private IMediaPlaybackService mService = null;
    
    private Handler mHandler = new Handler();

    /**
     * Set in onDestroy so that star runnables still queued on mHandler start no new animation.
     */
    private boolean mDestory = false;
	private IdentifySongManager mManager;

	private AudioManager mAudioManager;
	/**
	 * Created on each start press; it is both the listener for the focus request and the key that
	 * releaseAudioFocus abandons.
	 */
	private MyOnAudioFocusChangeListener mMyOnAudioFocusChangeListener;
	
	private static final int PERMISSION_REQUEST_CODE = 1010;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without microphone permission, setup waits for onRequestPermissionsResult; with it, the
		// screen is built at once.
		boolean requestPermission = RuntimePermissionsManager.needRequestPermission(this, Manifest.permission.RECORD_AUDIO);
		if (requestPermission) {
			String[] permissions = new String[]{ Manifest.permission.RECORD_AUDIO};
			requestPermissions(permissions, PERMISSION_REQUEST_CODE);
		} else {
			init();
		}
        // Applied whether or not the permission request is pending, so the window is laid out as
        // if the navigation bar were hidden from the first frame.
        View decorView = getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(systemUiVisibility);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result returns without building the screen and without finishing.
		if (null == permissions || permissions.length == 0 || null == grantResults || grantResults.length == 0) {
			return;
		}
		boolean result = false;
		// Any granted RECORD_AUDIO entry is enough; otherwise a toast explains and the activity
		// closes.
		for (int i = 0; i < permissions.length; i++) {
			if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					result = true;
					break;
				}
			}
		}
		if (result) {
			init();
		} else {
			Toast.makeText(this, getString(R.string.no_permission), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Builds the screen once the microphone may be used; onWindowFocusChanged waits for
	 * mContentLayout, which is set here, before starting the intro.
	 */
	private void init() {
        initChangeStatusbar(true, false);
        setContentView(R.layout.music_identifysong_activity);
        mContext = getApplicationContext();
        
        // Play-state and metadata broadcasts refresh the now-playing display; onDestroy
        // unregisters the receiver.
        IntentFilter f = new IntentFilter();
        f.addAction("com.android.music.playstatechanged");
        f.addAction("com.android.music.metachanged");
        registerReceiver(mPlayStatusListener, f);
        
        initTitle();
        initView();
        
        // The manager reports recording and recognition events back to this activity through its
        // IdentifyCallBack methods.
        mManager = new IdentifySongManager(this);
        mOpenHelper = IdentifyOpenHelper.getInstance(mContext);
        
        mWindowHeight = getResources().getDisplayMetrics().heightPixels;
        
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Replaces the base activity's gradient and mask with this screen's fixed background image.
	 */
	@Override
    public void setBackground() {
		mLayout.setMask(false);
        mLayout.setIsDrawGradientColor(false);
        mLayout.setBackgroundResource(
        			      R.drawable.music_identify_mainbg);
    }
	@Override
    public void refreshBgColor() {

    }

	private void initTitle() {
        MusicStyleChangeImageButton btn = (MusicStyleChangeImageButton) this.findViewById(R.id.back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("IdentifySongsActivityTag", "back button click");
                finish();
            }
        });
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.identify_songs);

        // The history button stays hidden until the circle button's intro animation ends.
        mHistory = (MusicStyleChangeImageButton) this.findViewById(R.id.scan);
        mHistory.setVisibility(View.GONE);
        mHistory.setImageResource(R.drawable.identify_history);
        mHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IdentifySongsActivity.this, IdentifySongHistory.class);
                startActivity(intent);
            }
        });

    }

    private void initView() {
        initStar();
        mListView = (AmigoListView) findViewById(R.id.list);
        mContentLayout = (RelativeLayout) findViewById(R.id.content);
        mResultLayout = (LinearLayout) findViewById(R.id.result);
        mMusicRadar = findViewById(R.id.identify_function_supplier_desc);
        mNoNetwork = (TextView) findViewById(R.id.no_network);
        mStatus1 = (TextView) findViewById(R.id.status1);
        mStatus2 = (TextView) findViewById(R.id.status2);

        mStatus1.setText(R.string.identify_songs_prompt_text1);
        mStatus2.setText(R.string.identify_songs_prompt_text2);
    }

    private void initStar() {
        mRadiationLayout = findViewById(R.id.radiationLayout);
        mForegroundView = findViewById(R.id.foreground);
        mMaskView = findViewById(R.id.mask);
        mRightUp = (ImageView) findViewById(R.id.star_right_up);
        mLeftDown = (ImageView) findViewById(R.id.star_left_down);
        mRightDown = (ImageView) findViewById(R.id.star_right_down);
        mLeftUp = (ImageView) findViewById(R.id.star_left_up);
    }

    /**
     * Hands the forty star frames to SceneAnimation, which plays them on the given image.
     */
    private void startColorView(ImageView image) {

        final int[] picture = {
                R.drawable.star_01, R.drawable.star_02, R.drawable.star_03,
                R.drawable.star_04, R.drawable.star_05, R.drawable.star_06,
                R.drawable.star_07, R.drawable.star_08, R.drawable.star_09,
                R.drawable.star_10, R.drawable.star_11, R.drawable.star_12,
                R.drawable.star_13, R.drawable.star_14, R.drawable.star_15,
                R.drawable.star_16, R.drawable.star_17, R.drawable.star_18,
                R.drawable.star_19, R.drawable.star_20, R.drawable.star_21,
                R.drawable.star_22, R.drawable.star_23, R.drawable.star_24,
                R.drawable.star_25, R.drawable.star_26, R.drawable.star_27,
                R.drawable.star_28, R.drawable.star_29, R.drawable.star_30,
                R.drawable.star_31, R.drawable.star_32, R.drawable.star_33,
                R.drawable.star_34, R.drawable.star_35, R.drawable.star_36,
                R.drawable.star_37, R.drawable.star_38, R.drawable.star_39,
                R.drawable.star_40
        };

        final SceneAnimation sa = new SceneAnimation(image, picture, 10);
        sa.start();
    }

    /**
     * Inflates the circle button, centres it in the content layout and starts its colour frames;
     * the button's callbacks then drive the text fade and breathing, and the click handler is
     * installed only after its intro ends.
     */
    private void initCircleButton() {

        // Runs from a delayed runnable, so it returns if the activity is already finishing or
        // destroyed.
        if(this == null || isFinishing() || isDestroyed()) {
            return;
        }
        FrameLayout mFrameLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.circle_button, null);

        int w = getResources().getDimensionPixelSize(R.dimen.circle_button_layout_width);
        int h = getResources().getDimensionPixelSize(R.dimen.circle_button_layout_height);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);

        mContentLayout.addView(mFrameLayout, p);

        // These views live inside the inflated frame, so the lookups must follow addView.
        mCircleTextView = (TextView) findViewById(R.id.start_text);
        mStaStoButton = (CircleButton) findViewById(R.id.start_btn);
        ImageView mColorView = (ImageView) findViewById(R.id.colorful_view);

        startColorView(mColorView);

        mStaStoButton.addCallBack(new CircleButton.CallBack() {
            @Override
            public void onCircleAlphaIn() {
                mCircleTextView.setVisibility(View.VISIBLE);
                startAlpha(mCircleTextView, false);
            }

            @Override
            public void onBreathIn() {
                startBreathIn(mCircleTextView);
            }

            @Override
            public void onBreathOut() {
                startBreathOut(mCircleTextView);
            }

            // When the intro ends: install the start/stop handler, fade in the status prompts,
            // show history, and start the star cycle with the right-up star, then the left-down
            // star two seconds later.
            @Override
            public void onAnimationEnd() {
               
                mStaStoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    	// Rapid repeat taps and taps during a slide are dropped, keeping manager
                    	// state and slide state in step.
                    	if (ClickUtils.isFastDoubleClick()) {
                            Log.i(TAG,"mStaStoButton,isFastDoubleClick   return");
                            return;
                        }
                    	
                    	if (isSlidingAnimation) {
                    		return;
                    	}
                    	
                        mResultLayout.setVisibility(View.GONE);
                        mMusicRadar.setVisibility(View.GONE);
                        
                        // A press while processing stops the manager; otherwise it takes audio
                        // focus, slides the content back down if a result is showing, switches to
                        // the recording prompt and starts the manager.
                        if (mManager.isProcessing()) {
                        	Log.i(TAG,"mStaStoButton,onClick,stop!!!");
							mManager.stop();
						}else{
							Log.i(TAG,"mStaStoButton,onClick,start!!!");
							dealMusicIsPlaying();
							if (!isContentNormal) {
	                        	startSlideAnimation(true);
							}
							mNoNetwork.setVisibility(View.INVISIBLE);
							mStatus2.setVisibility(View.GONE);
							mStatus1.setVisibility(View.VISIBLE);
                            isStartListen = true;
							startListen(1);
							mManager.start();
							mStaStoButton.setRecording(true);
							
						}
                        
                        // In both branches the button text fades out; the result callbacks fade it
                        // back in through showText.
                        startAlpha(mCircleTextView, true);
                    }
                });

                startStatusDescriptAnimation();
                mHistory.setVisibility(View.VISIBLE);

                // Only the first intro end starts the star cycle; later stars are chained from
                // onAnimationEnd.
                if (mSplashAnimator == null)
                    startSplashAnimation(mRightUp);

                mHandler.postDelayed(mSplashLeftDownRunnable, 2000);

            }

        	// A new listener replaces the previous one on each start, so releaseAudioFocus
        	// abandons only the latest request.
        	private void dealMusicIsPlaying() {
        		// Request transient focus so other playback pauses while recording
        		mMyOnAudioFocusChangeListener = new MyOnAudioFocusChangeListener();
        		mAudioManager.requestAudioFocus(mMyOnAudioFocusChangeListener , AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}
        });
    }

    private void startListen(int type) {
    	mStatus1.setText(R.string.identify_songs_recording3);
    }

    /**
     * Fades the circle button text back in over 600 ms.
     */
    private void showText() {
        startAlpha(mCircleTextView, false);
    }

    /**
     * isAlphaIn true fades the view out, from opaque to clear in 100 ms; false fades it in over
     * 600 ms.
     */
    private void startAlpha(View view, boolean isAlphaIn) {

        ObjectAnimator a;
        if (isAlphaIn) {
            a = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            a.setDuration(100);
        } else {
            a = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            a.setDuration(600);
        }
        a.setInterpolator(new LinearInterpolator());
        a.start();
    }

    /**
     * Shrinks the view to 96% over one second; startBreathIn restores it, and both are called from
     * the circle button's breath callbacks.
     */
    private void startBreathOut(View view) {

        PropertyValuesHolder proX1 = PropertyValuesHolder.ofFloat("scaleX", 1, 0.96f);
        PropertyValuesHolder proY1 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.96f);
        ObjectAnimator zoomOut = ObjectAnimator.ofPropertyValuesHolder(view, proX1, proY1);
        zoomOut.setDuration(1000);
        zoomOut.setInterpolator(new LinearInterpolator());
        zoomOut.start();
    }

    private void startBreathIn(View view) {
        PropertyValuesHolder proX = PropertyValuesHolder.ofFloat("scaleX", 0.96f, 1f);
        PropertyValuesHolder proY = PropertyValuesHolder.ofFloat("scaleY", 0.96f, 1f);
        ObjectAnimator zoomIn = ObjectAnimator.ofPropertyValuesHolder(view, proX, proY);
        zoomIn.setDuration(1000);
        zoomIn.setInterpolator(new LinearInterpolator());
        zoomIn.start();
    }

    /**
     * Fades in each status line while sliding it up 27 dp into its laid-out position, the first
     * for 333 ms and then the second; at density 3 each starts 81 px low. mStatus1Animator's end,
     * handled in onAnimationEnd, makes mStatus2 visible just as its own animation begins.
     */
    private void startStatusDescriptAnimation() {
        mStatus1.setVisibility(View.VISIBLE);
        float den = getResources().getDisplayMetrics().density;

        ObjectAnimator light1 = ObjectAnimator.ofFloat(mStatus1, "alpha", 0f, 1f);
        ObjectAnimator light2 = ObjectAnimator.ofFloat(mStatus2, "alpha", 0f, 1f);

        ObjectAnimator slide1 = ObjectAnimator.ofFloat(mStatus1, "y", mStatus1.getY() + 27 * den, mStatus1.getY());
        ObjectAnimator slide2 = ObjectAnimator.ofFloat(mStatus2, "y", mStatus2.getY() + 27 * den, mStatus2.getY());

        mStatus1Animator = new AnimatorSet();
        mStatus1Animator.play(light1).with(slide1);
        mStatus1Animator.setDuration(333);
        mStatus1Animator.addListener(this);

        AnimatorSet set2 = new AnimatorSet();
        set2.play(light2).with(slide2);
        set2.setDuration(333);

        AnimatorSet setAll = new AnimatorSet();
        setAll.setInterpolator(new DecelerateInterpolator());
        setAll.play(mStatus1Animator).before(set2);
        setAll.start();
    }


    /**
     * Darkens the mask to 30% opacity and then clears it again; the set's 3000 ms duration applies
     * to each half.
     */
    private void startMaskAnimation() {
        mMaskView.setVisibility(View.VISIBLE);
        ObjectAnimator dark = ObjectAnimator.ofFloat(mMaskView, "alpha", 0f, 0.3f);
        ObjectAnimator light = ObjectAnimator.ofFloat(mMaskView, "alpha", 0.3f, 0f);

        mMaskAnimator = new AnimatorSet();
        mMaskAnimator.play(dark).before(light);
        mMaskAnimator.setDuration(3000);
        mMaskAnimator.setInterpolator(new LinearInterpolator());
        mMaskAnimator.addListener(this);
        mMaskAnimator.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs the intro only on the first focus gain after init: mScaleBgAnimator stays non-null
        // once started, and mContentLayout is null while the permission request is pending.
        if (hasFocus && mScaleBgAnimator == null && mContentLayout != null) {
            startScaleBgAnimation();
            
            // The radiation layout and circle button appear 200 ms after the background scale
            // begins, and only if the activity is not finishing by then.
            mHandler.postDelayed(new Runnable() {
            	
				@Override
				public void run() {
					Activity activity=IdentifySongsActivity.this;
					if(activity == null || activity.isFinishing()){
			    			LogUtil.d(TAG, "Activity not active");
			    			return;
			    		}
						
					if(mRadiationLayout != null){
						mRadiationLayout.setVisibility(View.VISIBLE);
					}
					initCircleButton();
				}
			}, 200);
            
        }
    }

    /**
     * The foreground shrinks from 120% to full size while fading up to 80% opacity over 800 ms.
     */
    private void startScaleBgAnimation() {
        PropertyValuesHolder proX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f);
        PropertyValuesHolder proY = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f);
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(mForegroundView, proX, proY);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mForegroundView, "alpha", 0f, 0.8f);
        mScaleBgAnimator = new AnimatorSet();
        mScaleBgAnimator.play(scale).with(alpha);
        mScaleBgAnimator.setDuration(800);
        mScaleBgAnimator.setInterpolator(new LinearInterpolator());
        mScaleBgAnimator.start();
        mScaleBgAnimator.addListener(this);
    }

    /**
     * Spins a star 90 degrees while it grows from nothing, then another 90 while it shrinks away,
     * each half lasting 2000 ms. Angles are read from the view's current rotation, so a star left
     * at 180 degrees turns through 270 to 360 on its next run. Each call replaces mSplashAnimator,
     * so onAnimationEnd reacts only to the most recently started star.
     */
    private void startSplashAnimation(ImageView view) {
    	// Runnables queued before destruction can still fire; they stop here.
    	if (mDestory) {
			return;
		}
        PropertyValuesHolder proX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder proY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        PropertyValuesHolder proX1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder proY1 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);

        ObjectAnimator rotation1 = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), view.getRotation() + 90);
        ObjectAnimator rotation2 = ObjectAnimator.ofFloat(view, "rotation", view.getRotation() + 90, view.getRotation() + 180);
        ObjectAnimator zoomIn = ObjectAnimator.ofPropertyValuesHolder(view, proX, proY);
        ObjectAnimator zoomOut = ObjectAnimator.ofPropertyValuesHolder(view, proX1, proY1);
        zoomOut.addUpdateListener(this);

        mSplashAnimator = new AnimatorSet();
        AnimatorSet subset = new AnimatorSet();
        subset.play(rotation1).with(zoomIn);
        AnimatorSet subset1 = new AnimatorSet();
        subset1.play(rotation2).with(zoomOut);

        mSplashAnimator.play(subset).before(subset1);
        mSplashAnimator.setDuration(2000);
        mSplashAnimator.setInterpolator(new LinearInterpolator());
        mSplashAnimator.addListener(this);
        // The star is made visible just before the set starts, with its scale beginning at zero.
        view.setVisibility(View.VISIBLE);
        mSplashAnimator.start();
    }

    /**
     * true moves the content 100 dp down in 375 ms, back to rest; false moves it 100 dp up and
     * raises the result panel from the screen bottom to 324 dp above it over 800 ms. At density 3
     * on a 1920 px screen the content rises 300 px and the panel's top goes from 1920 to 948. The
     * music radar appears only when the panel arrives.
     */
    private void startSlideAnimation(boolean content) {
        mSlideAnimator = new AnimatorSet();
        float den = getResources().getDisplayMetrics().density;
        if (content) {
            ObjectAnimator anination1 = ObjectAnimator.ofFloat(mContentLayout, "y", mContentLayout.getY(), mContentLayout.getY() + 100 * den);
            mSlideAnimator.play(anination1);
            mSlideAnimator.setDuration(375);
        } else {
        	ObjectAnimator anination1 = ObjectAnimator.ofFloat(mContentLayout, "y", mContentLayout.getY(), mContentLayout.getY() - 100 * den);
            ObjectAnimator anination2 = ObjectAnimator.ofFloat(mResultLayout, "y", mWindowHeight, mWindowHeight - 324 * den);
            
            anination2.addListener(new AnimatorListenerAdapter(){
            	@Override
            	public void onAnimationEnd(Animator animation) {
            		mMusicRadar.setVisibility(View.VISIBLE);
            	}
            });
            mSlideAnimator.playTogether(anination1, anination2);
            mSlideAnimator.setDuration(800);
            
        }

        mSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mSlideAnimator.addListener(this);
        mSlideAnimator.start();
        // Only the upward slide shows the panel; before a downward slide the click handler has
        // already hidden it.
        if (content == false)
            mResultLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Forwards each volume report to the circle button; ignored until the button has been created.
     */
    @Override
    public void onRecordingVolume(double volume) {
        if (mStaStoButton != null) {
            mStaStoButton.setVolume(volume);
        }
    }

    /**
     * Shows the tracks and slides the result panel up; an exception from any step is logged and
     * the steps after it are skipped.
     */
    @Override
    public void onRecognizeSuccess(DoresoMusicTrack[] dmts) {
    	
	        try {
	            isStartListen = false;
	            mStatus1.setVisibility(View.GONE);
	            mStatus2.setVisibility(View.GONE);
	
	            // Null or empty results clear the adapter. Only indexes 0 to 2 are stored, so five
	            // results save three while the list shows all five.
	            if (dmts != null && dmts.length > 0) {
	                for (int i = 0; i < dmts.length; i++) {
	                    if (i < 3) {//take the first three, save it
	                        mOpenHelper.insert(dmts[i]);
	                    }
	                }
	
	                mAdapter = new IdentifyResultAdapter(this, dmts);
	                mListView.setAdapter(mAdapter);
	            } else {
	                mListView.setAdapter(null);
	            }
	
	            // The slide runs even when no track came back; the list is then empty.
	            startSlideAnimation(false);
	
	            Log.i(TAG, "onRecognizeSuccess");
	            mStaStoButton.setRecording(false);
	            mCircleTextView.setText(R.string.identify_songs_start_again);
	            showText();
	            releaseAudioFocus();
	        } catch (Exception e) {
	        	LogUtil.i(TAG, "onRecognizeSuccess e = "+ e.toString()); 
	        }
    }


    /**
     * Replaces the first status line with a failure text, puts a tip in the no-network line and
     * resets the button so the next press starts again.
     */
    @Override
    public void onRecognizeFail(int code, String msg) {
    	
    	try {
    		Log.i(TAG, "onRecognizeFail,code=" + code + ",msg=" + msg);
            isStartListen = false;
            mStatus1.setText(R.string.identify_songs_recognize_fail);
            mNoNetwork.setVisibility(View.VISIBLE);
            mNoNetwork.setText(R.string.identify_songs_recognize_fail_tip);
            mCircleTextView.setText(R.string.identify_songs_start_again);
            mStaStoButton.setRecording(false);
            showText();
            releaseAudioFocus();
		} catch (Exception e) {
			LogUtil.i(TAG, "onRecognizeFail e = "+ e.toString()); 
		}
    }

    /**
     * Restores both idle prompts and reports the error in a toast: code 4005 gets the
     * storage-space message, any other code is formatted into the error string together with its
     * message.
     */
    @Override
    public void onRecordError(int code, String msg) {
        try {
        	isStartListen = false;
            mStatus1.setText(R.string.identify_songs_prompt_text1);
            mStatus2.setVisibility(View.VISIBLE);
            mStatus2.setText(R.string.identify_songs_prompt_text2);
            if (code == 4005) {
				Toast.makeText(this, R.string.song_download_sdcard_space_less, Toast.LENGTH_SHORT).show();
			} else {
				final String errorTip = getString(R.string.identify_songs_recognize_error, code, msg);
				Toast.makeText(this, errorTip, Toast.LENGTH_SHORT).show();
			}
            Log.i(TAG, "onRecordError");
            
            mStaStoButton.setRecording(false);
            mNoNetwork.setVisibility(View.INVISIBLE);
            showText();
            releaseAudioFocus();
		} catch (Exception e) {
        	LogUtil.i(TAG, "onRecordError e = "+ e.toString()); 
		}
    }
    
    /**
     * Does nothing until a start press has created the listener.
     */
    private void releaseAudioFocus(){
    	if(mAudioManager != null && mMyOnAudioFocusChangeListener != null){
    		mAudioManager.abandonAudioFocus(mMyOnAudioFocusChangeListener);
    	}
    }

    /**
     * Hands a network action to NetworkGuard and shows the no-network text; button state and audio
     * focus are left as they are.
     */
    @Override
    public void onNoNetWork(boolean isWifiOpen) {
    	NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true, false, null));
        mNoNetwork.setVisibility(View.VISIBLE);
        mNoNetwork.setText(R.string.identify_songs_recording_no_network);
    }

    /**
     * Returns the screen to its idle prompts and confirms the save with a toast.
     */
    @Override
    public void onSaveSuccess() {
        isStartListen = false;
        Log.i(TAG, "onSaveSuccess");
        mStaStoButton.setRecording(false);

        mStatus1.setText(R.string.identify_songs_prompt_text1);
        mStatus2.setVisibility(View.VISIBLE);
        mStatus2.setText(R.string.identify_songs_prompt_text2);

        mNoNetwork.setVisibility(View.INVISIBLE);
        Toast.makeText(this, R.string.identify_songs_recording_save_success, Toast.LENGTH_SHORT).show();
        showText();
    }

    @Override
    public void onRecordEnd() {
        Log.i(TAG, "onRecordEnd");
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Set first so queued star runnables stop; the receiver is never registered when the
        // permission was refused, hence the try block around unregistering.
        mDestory = true;
        if (mManager != null) {
			mManager.onActivityDestory();
			mManager = null;
		}
        
        mOpenHelper = null;
        try {
            unregisterReceiver(mPlayStatusListener);
        } catch (Exception e) {
        	LogUtil.d(TAG, "maybe Receiver not registered");
        }
        super.onDestroy();
        
        releaseAudioFocus();
    }

    /**
     * Refreshes the now-playing display on each play-state or metadata broadcast registered in
     * init.
     */
    private BroadcastReceiver mPlayStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MusicUtils.updateNowPlaying(IdentifySongsActivity.this);
        }
    };


    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        if (animation == mScaleBgAnimator) {

        } else if (animation == mSplashAnimator) {
            // Star 1 (right-up) ends with no follow-up; after 2 (left-down) right-down waits 5 s,
            // after 3 (right-down) left-up starts at once, after 4 (left-up) right-up is queued at
            // 8 s and left-down at 10 s, and left-down becomes star 2 again, repeating the cycle.
            switch (mCurrentStar) {
            case 2:
                mHandler.postDelayed(mSplashmRightDownRunnable, 5000);
                break;
            case 3:
                startSplashAnimation(mLeftUp);
                break;
            case 4:
                mHandler.postDelayed(mSplashRightUpRunnable, 8000);
                mHandler.postDelayed(mSplashLeftDownRunnable, 10000);
                break;
            }
        } else if (animation == mSlideAnimator) {
            isSlidingAnimation = false;
            // Flips the flag: true becomes false after the upward slide and true again after the
            // downward one.
            isContentNormal = !isContentNormal ? true : false;
        } else if (animation == mStatus1Animator) {
            mStatus2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * A splash start advances the star counter, wrapping 5 back to 1 so it stays within 1 to 4; a
     * slide start blocks button presses until it ends.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        if (animation == mScaleBgAnimator) {

        } else if (animation == mSplashAnimator) {
            mCurrentStar++;
            if (mCurrentStar == 5)
                mCurrentStar = 1;
        } else if (animation == mSlideAnimator) {
            isSlidingAnimation = true;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }

    /**
     * Each runnable starts one star's splash once the delay posted by the intro or by
     * onAnimationEnd elapses.
     */
    private Runnable mSplashmRightDownRunnable = new Runnable() {

        @Override
        public void run() {
            startSplashAnimation(mRightDown);
        }
    };

    private Runnable mSplashRightUpRunnable = new Runnable() {

        @Override
        public void run() {
            startSplashAnimation(mRightUp);
        }
    };
    private Runnable mSplashLeftDownRunnable = new Runnable() {

        @Override
        public void run() {
            startSplashAnimation(mLeftDown);
        }
    };
    
    /**
     * Keeps the playback service interface while bound and refreshes now-playing as soon as it
     * connects.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            mService = IMediaPlaybackService.Stub.asInterface(service);
            MusicUtils.updateNowPlaying(IdentifySongsActivity.this, true);
        }
    };
    
    /**
     * Binds on every start and unbinds with the kept token on every stop, so the binding lasts
     * only while the screen is visible.
     */
    @Override
	protected void onStart() {
		super.onStart();
		this.mToken = MusicUtils.bindToService(this, mServiceConnection);
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		MusicUtils.unbindFromService(mToken);
	}
    /**
     * Ignores every focus change; the instance only serves as the listener passed to
     * requestAudioFocus and abandonAudioFocus.
     */
    private static class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener{

		@Override
		public void onAudioFocusChange(int focusChangeValue) {
		}
		
	};


}// Activity
