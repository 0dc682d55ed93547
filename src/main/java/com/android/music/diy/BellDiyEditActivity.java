/*
 * Lets the user pick a start and end point inside an audio track, preview that range, and pass it
 * on to BellDiySaveActivity. onCreate asks for RECORD_AUDIO when needed, then init reads the
 * intent extras, builds the preview MediaPlayer, wires the views and attaches a Visualizer whose
 * FFT data drives the VisualizerView. The two seek bars clamp each other and turn their progress
 * into mStartTime and mEndTime in milliseconds. Preview runs as start, then asynchronous prepare,
 * then onPrepared, which seeks to the start and plays after a delay. While the preview plays, a
 * 200 ms polling runnable moves the wave cursor and stops playback at the end point. Stopping,
 * completion, errors and audio focus loss all reset the player, the visualizer and the polling.
 */
package com.android.music.diy;

import amigo.app.AmigoActionBar;
import amigo.app.AmigoAlertDialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.LogUtil;
import com.android.music.utils.RuntimePermissionsManager;
import com.android.music.utils.SkinMgr;

public class BellDiyEditActivity extends MusicBaseActivity implements View.OnClickListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "BellDiyActivity";

    private Context mContext;

    /**
     * Playback source set in parseIntent: the Uri from SettingUtils.getRingtoneUri when it is
     * non-null, otherwise the path extra parsed as a Uri.
     */
    private Uri mUri;
    private String mId;
    private String mName;
    private String mPath;
    /**
     * Track length in milliseconds, kept as a decimal string; it starts as the "duration" extra
     * and is replaced by the measured duration once the probe player is prepared. Every
     * Integer.parseInt of it expects plain digits.
     */
    private String mTotalDuration;
    private String mSize;

    private ImageButton mPlayButton;
    private Button mPlayPauseText;
    private TextView mCancleButton;
    private TextView mSaveButton;
    private ImageButton mStartLeft;
    private ImageButton mStartRight;
    private ImageButton mEndLeft;
    private ImageButton mEndRight;
    private SeekBar mStartSeekBar;
    private SeekBar mEndSeekBar;
    private TextView mTitle;
    private TextView mTimeView;
    private TextView mStartText;
    private TextView mEndText;

    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private LayoutInflater mLayoutInflater;

    private VisualizerView mWave;
    private Visualizer mVisualizer;

    private Handler mHandler;
    
    private AmigoActionBar mActionBar;

    private int mScreenWidth;
    private TextMoveLayout mStartPostTextLayout, mEndPostTextLayout;
    private int leftMargin;

    /**
     * Selection bounds in milliseconds, derived from the seek bars; saving requires mEndTime -
     * mStartTime to be at least DIY_MIN_TIME.
     */
    private int mStartTime;
    private int mEndTime;
    /**
     * Selection length as a string (end minus start); it is the denominator of the time text while
     * previewing.
     */
    private String mSelectDuration;
    /**
     * Minimum selection length for saving: 2000 ms.
     */
    private static final int DIY_MIN_TIME  = 2 * 1000;

    private static final int PERMISSION_REQUEST_CODE = 1010;

    private SeekBar.OnSeekBarChangeListener mStartSBChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Any running preview is stopped before the range moves, so the next preview starts
            // from the new start point.
            stop();

            int endProgress = mEndSeekBar.getProgress();
            // The start never passes the end: with the end bar at 400, dragging the start to 450
            // leaves it at 400.
            progress = progress < endProgress ? progress : endProgress;

            // Writing the clamped value back keeps the thumb from crossing the end thumb.
            seekBar.setProgress(progress);
            mWave.updateStartArea(progress);
            // Progress is read as thousandths of the track: duration "30000" and progress 250 give
            // 250 * 30.0 = 7500 ms.
            mStartTime = (int) (progress * (Integer.parseInt(mTotalDuration) / 1000.0f));

            // The label's x is the width left after four margins, split into 1000 steps. For
            // example, width 1080 and margin 20 give 1000 / 1000 * 250 = 250 px for progress 250.
            float x = (mScreenWidth - leftMargin * 4) / 1000.0f * progress;
            // layout() places the label directly inside its TextMoveLayout, in a fixed vertical
            // band from 20 to 120 px.
            mStartText.layout((int) x, 20, mScreenWidth, 120);

            updateTimeShow();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The floating time label is shown only while the thumb is being dragged.
            mStartPostTextLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mStartPostTextLayout.setVisibility(View.GONE);

        }
    };

    private SeekBar.OnSeekBarChangeListener mEndSBChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            stop();

            int startProgress = mStartSeekBar.getProgress();
            // Mirror of the start clamp: the end never falls below the start progress.
            progress = progress > startProgress ? progress : startProgress;

            seekBar.setProgress(progress);
            mWave.updateEndArea(progress);

            float x = (mScreenWidth - leftMargin * 4) / 1000.0f * progress;
            mEndText.layout((int) x, 20, mScreenWidth, 120);

            // Same mapping as the start: progress 800 on a 30000 ms track gives 24000 ms.
            mEndTime = (int) (progress * (Integer.parseInt(mTotalDuration) / 1000.0f));
            updateTimeShow();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mEndPostTextLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mEndPostTextLayout.setVisibility(View.GONE);

        }
    };
    /**
     * Each press on this button moves the start bar back 2 progress units, which goes through the
     * clamping listener. Moves keep the label visible, and any other action, such as up or cancel,
     * hides it. Returning true consumes the whole gesture.
     */
    private View.OnTouchListener mStartLeftTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                mStartPostTextLayout.setVisibility(View.VISIBLE);
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mStartSeekBar.setProgress(mStartSeekBar.getProgress() - 2);
            } else
                mStartPostTextLayout.setVisibility(View.GONE);
            return true;
        }

    };

    /**
     * Same as the left button, but one press moves the start bar forward 2 units, still capped at
     * the end bar.
     */
    private View.OnTouchListener mStartRightTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                mStartPostTextLayout.setVisibility(View.VISIBLE);
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mStartSeekBar.setProgress(mStartSeekBar.getProgress() + 2);
            } else
                mStartPostTextLayout.setVisibility(View.GONE);
            return true;
        }

    };
    /**
     * Moves the end bar back 2 units per press; the end listener keeps it at or above the start
     * bar.
     */
    private View.OnTouchListener mEndLeftTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                mEndPostTextLayout.setVisibility(View.VISIBLE);
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mEndSeekBar.setProgress(mEndSeekBar.getProgress() - 2);
            } else
                mEndPostTextLayout.setVisibility(View.GONE);
            return true;
        }

    };

    /**
     * Moves the end bar forward 2 units per press, showing the end label while the finger is down.
     */
    private View.OnTouchListener mEndRightTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                mEndPostTextLayout.setVisibility(View.VISIBLE);
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mEndSeekBar.setProgress(mEndSeekBar.getProgress() + 2);
            } else
                mEndPostTextLayout.setVisibility(View.GONE);
            return true;
        }
    };

    /**
     * Polls the player every 200 ms while posted. It maps the current position to a 0..1 fraction
     * for the wave cursor and stops the preview once the end point is reached. The chain ends
     * through the early return here or through removeCallbacks in resetStatus.
     */
    private Runnable mUpdateTimeRunnable = new Runnable() {

        @Override
        public void run() {
            if (mMediaPlayer != null) {
                int currentTime = mMediaPlayer.getCurrentPosition();
                int duration = Integer.parseInt(mTotalDuration);
                // Fraction of the whole track, e.g. 12000 ms of 30000 ms gives 0.4.
                float progress = currentTime / (float) duration;
                mWave.updateProgress(progress);

                // The end position is taken from the player's own duration: progress 800 on a
                // 30000 ms track gives 24000 ms.
                int endPos = (int) (mEndSeekBar.getProgress() * (mMediaPlayer.getDuration() / 1000.0f));
                if (currentTime >= endPos) {
                    stop();
                    return;
                } else {
                    // Elapsed time counts from the selection start; a negative difference, for
                    // example just before the seek lands, formats as "00:00".
                    String timeString = formatDuration(String.valueOf(currentTime - mStartTime));
                    mTimeView.setText(timeString + " / " + formatDuration(mSelectDuration));
                }
            }
            // The runnable reschedules itself, including when the player is null, until
            // resetStatus removes it.
            mHandler.postDelayed(mUpdateTimeRunnable, 200);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while editing; the flag is cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Visualizer capture is tied to RECORD_AUDIO. init still runs right away, so the first
        // setupVisualizer may fail, and it is retried from onRequestPermissionsResult after a
        // grant.
        boolean requestPermission = RuntimePermissionsManager.needRequestPermission(this,
                "android.permission.RECORD_AUDIO");
        if (requestPermission) {
            String[] permissions = {
                    "android.permission.RECORD_AUDIO"
            };
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }

        init();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty or missing result arrays are ignored, as when the request is interrupted.
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            return;
        }
        boolean havePermission = false;
        // Only a RECORD_AUDIO grant matters; the loop stops at the first granted entry.
        for (int i = 0; i < permissions.length; i ++) {
            if (permissions[i].equals("android.permission.RECORD_AUDIO")) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
                    havePermission = true;
                    break;
                }
            }
        }
        if (havePermission) {
            // Rebuilds the visualizer now that capture is allowed; after a denial the wave gets no
            // FFT data.
            setupVisualizer();
        }
    }

    /**
     * Order matters here: the layout must be set before views are looked up. parseIntent uses
     * mContext and must run before initViews, which shows mName and mTotalDuration. initPlayer
     * must run before setupVisualizer, which reads the player's audio session id.
     */
    public void init() {

        // Margin used in the floating label x-position formula in both seek bar listeners.
        leftMargin = getResources().getDimensionPixelSize(R.dimen.bell_diy_margin_VisualizerView);
        mContext = getApplicationContext();
        mLayoutInflater = getLayoutInflater();
        setContentView(R.layout.bell_diy_activity);
        mHandler = new Handler();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Screen width in pixels, used to position and size the floating time labels.
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

        parseIntent();
        initPlayer();
        initViews();
        setupVisualizer();
    }

    private void initViews() {
        mPlayButton = (ImageButton) findViewById(R.id.play_button);
        mStartLeft = (ImageButton) findViewById(R.id.start_left);
        mStartRight = (ImageButton) findViewById(R.id.start_right);
        mEndLeft = (ImageButton) findViewById(R.id.end_left);
        mEndRight = (ImageButton) findViewById(R.id.end_right);
        mWave = (VisualizerView) findViewById(R.id.audio_wave);
        mStartSeekBar = (SeekBar) findViewById(R.id.startpos);
        mEndSeekBar = (SeekBar) findViewById(R.id.endpos);
        mTimeView = (TextView) findViewById(R.id.time);

        mCancleButton = (TextView) findViewById(R.id.cancel);
        mSaveButton = (TextView) findViewById(R.id.save);
        mTitle = (TextView) findViewById(R.id.title);
        mPlayPauseText = (Button) findViewById(R.id.pp_text);
        mStartPostTextLayout = (TextMoveLayout) findViewById(R.id.startpos_textLayout);
        mEndPostTextLayout = (TextMoveLayout) findViewById(R.id.endpos_textLayout);

        mPlayPauseText.setOnClickListener(this);
        mCancleButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mStartLeft.setOnTouchListener(mStartLeftTouch);
        mStartRight.setOnTouchListener(mStartRightTouch);
        mEndLeft.setOnTouchListener(mEndLeftTouch);
        mEndRight.setOnTouchListener(mEndRightTouch);

        // The floating start and end labels are created in code and added to the TextMoveLayout
        // containers, which are hidden until a drag begins.
        mStartText = new TextView(mContext);
        mEndText = new TextView(mContext);
        mStartText.setTextColor(Color.rgb(0, 161, 229));
        mStartText.setTextSize(16);
        mEndText.setTextColor(Color.rgb(0, 161, 229));
        mEndText.setTextSize(16);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mStartPostTextLayout.addView(mStartText, layoutParams);
        mEndPostTextLayout.addView(mEndText, layoutParams);

        // Starting positions: the start label at the left edge, the end label 150 px from the
        // right edge.
        mStartText.layout(0, 20, mScreenWidth, 120);
        mEndText.layout(mScreenWidth - 150, 20, mScreenWidth, 120);

        mStartSeekBar.setOnSeekBarChangeListener(mStartSBChangeListener);
        mEndSeekBar.setOnSeekBarChangeListener(mEndSBChangeListener);

        mTitle.setText(mName);
        // Before any selection is made, the time text shows the whole track length from the
        // intent.
        mTimeView.setText(formatDuration(mTotalDuration));

        initViewsText();
    }

    /**
     * Text colours come from SkinMgr. The white theme gets the black arrow drawables and a dark
     * time text; every other theme gets the white ones.
     */
    private void initViewsText() {
        mCancleButton.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        mSaveButton.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        mPlayPauseText.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        mTitle.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());

        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mTimeView.setTextColor(Color.parseColor("#50000000"));
            mStartLeft.setBackgroundResource(R.drawable.forward_black);
            mStartRight.setBackgroundResource(R.drawable.backward_black);
            mEndLeft.setBackgroundResource(R.drawable.forward_black);
            mEndRight.setBackgroundResource(R.drawable.backward_black);
        } else {
            mTimeView.setTextColor(Color.parseColor("#50ffffff"));
            mStartLeft.setBackgroundResource(R.drawable.forward_white);
            mStartRight.setBackgroundResource(R.drawable.backward_white);
            mEndLeft.setBackgroundResource(R.drawable.forward_white);
            mEndRight.setBackgroundResource(R.drawable.backward_white);
        }
    }

    /**
     * The player is created without a data source; start() sets the source for each preview.
     * Creation failures are only printed, which leaves mMediaPlayer null.
     */
    private void initPlayer() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();

        // All extras are read as strings, including duration and size.
        mId = intent.getStringExtra("id");
        mName = intent.getStringExtra("name");
        mPath = intent.getStringExtra("path");
        mTotalDuration = intent.getStringExtra("duration");
        mSize = intent.getStringExtra("size");
        // Needs mContext, which init sets before calling this method.
        Uri ringtoneUri = SettingUtils.getRingtoneUri(mContext, mPath);
        if (ringtoneUri != null) {
            mUri = ringtoneUri;
        } else {
            mUri = Uri.parse(mPath);
        }
        // A throwaway player measures the real duration asynchronously and releases itself when
        // prepared. If setDataSource fails, prepareAsync throws from the idle state and the outer
        // catch logs it, so the duration from the intent is kept.
        try {
            // Separate player used only to read the real duration of the source
            MediaPlayer tempMediaPlayer = new MediaPlayer();
            tempMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                tempMediaPlayer.setDataSource(mContext, mUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tempMediaPlayer.prepareAsync();
            tempMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The measured duration replaces the extra, and the selection is reset to the
                    // whole track by setting the end and the selection length. mStartTime is left
                    // unchanged.
                    mTotalDuration = mp.getDuration() + "";
                    mSelectDuration = mTotalDuration;
                    mEndTime = Integer.parseInt(mTotalDuration);
                    mTimeView.setText(formatDuration(mTotalDuration));
                    mp.release();
                }
            });
        } catch (Exception e) {
            LogUtil.i(TAG, "parseIntent e = " + e.toString());
        }
    }

    private void setupVisualizer() {
        try {
            // Any earlier visualizer is released first, so only one is bound, to the current
            // player's session.
            if (mVisualizer != null) {
                mVisualizer.release();
                mVisualizer = null;
            }
            int audioSessionId = mMediaPlayer.getAudioSessionId();
            LogUtil.i(TAG, "setupVisualizer audioSessionId=" + audioSessionId);
            mVisualizer = new Visualizer(audioSessionId);
            // Uses the largest capture size and asks for FFT data only (waveform false, fft true)
            // at half the maximum capture rate. Any failure is logged, and the wave simply
            // receives no data.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            mVisualizer.setDataCaptureListener(new case_visual_mode_linear(), Visualizer.getMaxCaptureRate() / 2,
                    false, true);
        } catch (Exception e) {
            LogUtil.i(TAG, "setupVisualizer e=" + e.toString());
            return;
        }
    }

    /**
     * Forwards FFT bytes to the wave view. The waveform callback stays empty because waveform
     * capture is not requested.
     */
    class case_visual_mode_linear implements Visualizer.OnDataCaptureListener {
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        }

        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            mWave.updateVisualizer(fft);
        }
    }

    /**
     * Recomputes the selection length and both label texts from the current bounds. For example,
     * start 7500 and end 24000 give 16500 ms, which shows as "00:16".
     */
    private void updateTimeShow() {

        mSelectDuration = String.valueOf((mEndTime - mStartTime));
        String timeString = formatDuration(mSelectDuration);
        mTimeView.setText(timeString);
        Log.d("jdoe", "" + formatDuration(String.valueOf(mEndTime)));
        mStartText.setText(formatDuration(String.valueOf(mStartTime)));

        mEndText.setText(formatDuration(String.valueOf(mEndTime)));

    }

    public void onClick(View v) {
        // Every click is wrapped in a catch of Throwable, so a failure is printed instead of
        // crashing the screen.
        try{
        switch (v.getId()) {

        case View.NO_ID:
            showExitDialog();
            break;

        case R.id.cancel:
            showExitDialog();
            break;

        case R.id.save: {
            // Selections shorter than 2000 ms are refused with a toast; for example, 1500 ms is
            // rejected and 2000 ms is accepted.
            if ((mEndTime - mStartTime) < DIY_MIN_TIME) {

                Toast.makeText(mContext, R.string.bell_diy_duration_not_zero, Toast.LENGTH_SHORT).show();
            } else {
                // Passes on all the original extras, plus start_time and end_time as int
                // milliseconds; request code 99 is matched in onActivityResult.
                Intent intent = new Intent(this, BellDiySaveActivity.class);
                intent.putExtra("id", mId);
                intent.putExtra("name", mName);
                intent.putExtra("path", mPath);
                intent.putExtra("duration", mTotalDuration);
                intent.putExtra("size", mSize);
                intent.putExtra("start_time", mStartTime);
                intent.putExtra("end_time", mEndTime);
                
                startActivityForResult(intent, 99);
            }
        }
            break;
        case R.id.pp_text: {
            // Toggles the preview: stop while playing, otherwise start.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                stop();
            } else {
                start();
            }
        }
            break;
        case R.id.start_left: {
            mStartSeekBar.setProgress(mStartSeekBar.getProgress() - 2);
        }
            break;
        case R.id.start_right: {
            mStartSeekBar.setProgress(mStartSeekBar.getProgress() + 2);
        }
            break;
        case R.id.end_left: {
            mEndSeekBar.setProgress(mEndSeekBar.getProgress() - 2);
        }
            break;
        case R.id.end_right: {
            mEndSeekBar.setProgress(mEndSeekBar.getProgress() + 2);
        }
            break;
        default:
            break;
        }
        }catch(Throwable e){
        	e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor also finishes only when the save screen returns result code 100 for request
        // 99; any other result leaves it open.
        if (requestCode == 99 && resultCode == 100) {
            finish();
        }
    }

    /**
     * requestAudioFocus returns AUDIOFOCUS_REQUEST_FAILED when focus is refused.
     */
    private boolean requestAudioFocusFailed() {
        // Passing this as the listener routes later focus changes to onAudioFocusChange.
        return (mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_FAILED);
    }

    private void start() {

        // An empty selection, with the start equal to the end, never starts a preview.
        if ((mEndTime - mStartTime) == 0) {
            return;
        }

        if (requestAudioFocusFailed()) {
            Toast.makeText(getApplicationContext(), getString(R.string.audiofocus_request_failed_message),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            // After a permanent focus loss the player was released, so a new one is made and the
            // visualizer is rebound to its new session id.
            if (mMediaPlayer == null) {
                initPlayer();
                setupVisualizer();
            }
            try {
                Log.i("GnMusicTag", "mUri=" + mUri.toString());
                // setDataSource needs an idle player; destory and the focus handlers reset it, so
                // it can be set again for each preview.
                mMediaPlayer.setDataSource(mContext, mUri);
                // The button switches to pause before preparing finishes; playback itself
                // continues in onPrepared.
                mPlayButton.setImageResource(R.drawable.bell_diy_pause_selector);
                mPlayPauseText.setText(R.string.bell_diy_pause);
                mMediaPlayer.prepareAsync();
            } catch (Throwable e) {
                Log.i("GnMusicTag", "Throwable e  =" + e);
            }
        }
    }

    private void stop() {
        // Does nothing unless audio is actually playing; for example, during preparation isPlaying
        // is still false.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mPlayButton.setImageResource(R.drawable.bell_diy_play_selector);
            mPlayPauseText.setText(R.string.bell_diy_prelisten);
            mMediaPlayer.stop();
            destory();
        }
    }

    /**
     * Disables capture, stops the polling runnable and puts the selection length back in the time
     * text.
     */
    private void resetStatus() {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
        }
        mHandler.removeCallbacks(mUpdateTimeRunnable);
        mTimeView.setText(formatDuration(mSelectDuration));
    }

    private String formatDuration(String data) {
        // Null, blank or negative input gives "00:00"; non-numeric input does too, through the
        // caught NumberFormatException.
        if (data == null || "".equals(data.trim()) || data.startsWith("-")) {
            return "00:00";
        }
        String result = "00:00";
        try {
            // Milliseconds are truncated to whole seconds: 7999 gives 7, so "00:07".
            int seconds = Integer.parseInt(data) / 1000;
            if (seconds < 10)
                result = "00:0" + seconds;
            else if (seconds < 60) {
                result = "00:" + seconds;
            } else {
                // For example, 75000 ms gives 75 s, which is 1 minute and 15 seconds, shown as
                // "01:15"; minutes are not capped at 59.
                int minutes = seconds / 60;
                int secs = seconds % 60;
                if (minutes < 10)
                    if (secs < 10)
                        result = "0" + minutes + ":0" + secs;
                    else
                        result = "0" + minutes + ":" + secs;
                else if (secs < 10)
                    result = minutes + ":0" + secs;
                else
                    result = minutes + ":" + secs;
            }
        } catch (NumberFormatException e) {

        }

        return result;
    }

    private void showExitDialog() {

        // The preview is stopped before the dialog appears. Confirming finishes the activity; the
        // negative button only dismisses the dialog.
        stop();
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setTitle(R.string.bell_diy_cancel_title);
        builder.setMessage(R.string.bell_diy_cancel_message);
        builder.setPositiveButton(R.string.bell_diy_cancel_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        builder.setNegativeButton(R.string.bell_diy_cancel_no, null);
        builder.create().show();

    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // reset returns the player to idle so a later start can set the data source again.
        // Returning false makes MediaPlayer also invoke the completion listener.
        mp.reset();
        resetStatus();
        return false;
    }

    /**
     * Seeks to the selection start, enables capture and starts polling at once; the actual start
     * waits for preDelay.
     */
    public void onPrepared(MediaPlayer mp) {
        mMediaPlayer.seekTo(mStartTime);
        if (mVisualizer != null) {
            mVisualizer.setEnabled(true);
        }
        mHandler.postDelayed(mUpdateTimeRunnable, 0);

        // The further the seek position, the longer playback start is delayed
        int preDelay = 0;
        if (mStartTime < 300000) {
            preDelay = 0;
        } else if (mStartTime < 600000) {
            preDelay = 500;
        } else if (mStartTime < 1200000) {
            preDelay = 1000;
        } else {
            preDelay = 1500;
        }

        // The delayed start checks for null because a focus loss during the wait can release the
        // player.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (null != mMediaPlayer) {
                    mMediaPlayer.start();
                } else {
                    LogUtil.i(TAG, "onPrepared mMediaPlayer == null");
                }
            }
        }, preDelay);
    }

    /**
     * Restores the play icon and text, then runs the shared teardown.
     */
    public void onCompletion(MediaPlayer mp) {
        Log.i("GnMusicTag", "onCompletion------------------------");
        mPlayButton.setImageResource(R.drawable.bell_diy_play_selector);
        mPlayPauseText.setText(R.string.bell_diy_prelisten);
        destory();
    }

    /**
     * Shared teardown: reset status, clear the wave's playback state, drop audio focus and return
     * the player to idle. The player object itself is kept for the next preview.
     */
    private void destory() {
        resetStatus();
        mWave.onPlayStop();
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
        // A permanent loss releases the player and nulls it, so the next start or focus gain
        // builds a new one.
        case AudioManager.AUDIOFOCUS_LOSS:
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                resetStatus();
                mPlayButton.setImageResource(R.drawable.bell_diy_play_selector);
                mPlayPauseText.setText(R.string.bell_diy_prelisten);
            }

            break;
        // A transient loss keeps the player object but resets it to idle, discarding the current
        // preview.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
                mMediaPlayer.reset();
                resetStatus();
                mPlayButton.setImageResource(R.drawable.bell_diy_play_selector);
                mPlayPauseText.setText(R.string.bell_diy_prelisten);
            }

            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // When ducking, the volume drops to 10% on both channels while the preview keeps
            // playing.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.setVolume(0.1f, 0.1f);

            break;
        // On focus gain a missing player is recreated; otherwise a stopped preview is started
        // again. Full volume is then restored and the pause icon is shown.
        case AudioManager.AUDIOFOCUS_GAIN:

            if (null == mMediaPlayer) {
                initPlayer();
            } else {
                if (!mMediaPlayer.isPlaying())
                    start();
            }
            mMediaPlayer.setVolume(1.0f, 1.0f);

            mPlayButton.setImageResource(R.drawable.bell_diy_pause_selector);
            mPlayPauseText.setText(R.string.bell_diy_pause);
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any preview, which also gives up audio focus.
        stop();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog as cancel.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // Releases the player, audio focus and visualizer, removes pending polling and clears the
        // keep-screen-on flag set in onCreate.
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }

        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimeRunnable);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
