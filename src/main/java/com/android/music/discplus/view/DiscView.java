/*
 * Shows a rotating 3D disc wheel under an inflated overlay that holds the title text, play button,
 * down arrow and a sub-item ListView. A DiscRenderer draws the wheel on a GLSurfaceView that
 * exists only when the view is built in landscape. Touches and keys are routed by mCurrentView (0
 * wheel, 2 list) into drags, flicks and taps that spin the wheel, open or close the list, or call
 * the player service. Transitions take two steps: preAnimationEffect prepares the widgets, then
 * showChangeDiscAnimation starts the renderer and stores an end runnable that usually calls
 * postAnimationEffect, which may chain another effect through mAnimationEffectNext. Handler
 * messages collapse refreshes and drop the GL render mode to on-demand after five idle seconds.
 */
package com.android.music.discplus.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.common.util.ListType;
import com.android.music.common.util.ListUtil;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.discplus.data.DiscPlusData;
import com.android.music.discplus.data.ListViewData;
import com.android.music.discplus.util.DiscPlusManager;
import com.android.music.discplus.util.DiscPlusUtils;
import com.android.music.discplus.util.MatrixTrackingGL;
import com.android.music.player.service.ICorePlayerService;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL;

/**
 * The host is expected to inflate it (so onFinishInflate builds the children), call
 * setPanelSwitcher before onResume, mirror onResume and onPause, and call onDestroy last. Most
 * members do nothing when mRenderer or mSurfaceView is null, as in portrait.
 */
public class DiscView extends FrameLayout {

    static final String TAG = DiscView.class.getSimpleName();

    /**
     * Runs on the looper of the thread that constructs the view. 1100 is sent by onDataChanged and
     * refreshes the texts plus play-button and fog visibility. 1200 is the idle timer that keeps
     * continuous rendering while an animation runs or textures are still loading. 1300 only
     * refreshes the texts, and 1400 refreshes and then stops the wheel. 1500 is the delayed manual
     * stop requested by a touch-down during a spin. Most senders remove a pending message of the
     * same code first, so bursts collapse into one run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1100:
                    // 画像ファイルロード完了
                    /* データ再設定 */
                    viewMedia();
                    /* 再生ボタン・黒網 更新 */
                    if (getCurrentView() == 0) {
                        // The play button hides when getAudioItemCount() is zero; currentPosition
                        // holds getTotalCount(), so the fog hides only on an empty wheel.
                        int audioItemCount = getPlusData().getAudioItemCount();
                        int currentPosition = getTotalCount();
                        mCDPlay.btn.setVisibility((audioItemCount == 0) ? ImageView.INVISIBLE
                                : ImageView.VISIBLE);
                        mScrFog.setVisibility((currentPosition == 0) ? ImageView.INVISIBLE
                                : ImageView.VISIBLE);
                    }
                    break;
                case 1200:
                    // 定周期更新開始
                    if (mSurfaceView != null && mRenderer != null) {
                        // The 5 s timer is kept alive while an animation is running (status 1) or
                        // the renderer still reports unloaded textures; only when both are done
                        // does rendering fall back to on-demand frames.
                        boolean animation = true;
                        if (getAnimationStatus() != 1 &&
                            mRenderer.isAllTextureLoaded()) {
                            animation = false;
                        }
                        if (animation) {
                            // テクスチャ未ロードが完了していない時は、周期更新され続ける
                            mHandler.sendEmptyMessageDelayed(1200, 5000L);
                        } else {
                            /* 未ロードが完了したならば停止 */
                            setRenderMode(false);
                        }
                    }
                    break;
                case 1300:
                    // データ更新
                    /* データ再設定 */
                    viewMedia();
                    break;
                case 1400:
                    // DISC停止要求
                    // データ再設定
                    viewMedia();
                    // 回転停止アニメーション
                    stopAnimation();
                    break;
                // Posted 100 ms after a touch-down that interrupts a spin; an ACTION_MOVE in drag
                // mode removes it, so dragging takes over instead of stopping.
                case 1500:
                    setSpinStop();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Context mContext;

    /* アニメーション関連 */
    private int mAnimationEffect = 0;
    /**
     * Effect to start when the current stop effect (3) ends; postAnimationEffect sets it for 8 and
     * 10 and clears it after use.
     */
    private int mAnimationEffectNext = 0;
    /**
     * Set to 1 by showChangeDiscAnimation until a stop effect finishes with nothing chained, then
     * 2; 0 before the first animation.
     */
    private int mAniMationStatus = 0;
    /**
     * 0 wheel, 1 top view, 2 list; it selects the touch handler in dispatchTouchEvent and the
     * layout that viewMedia applies.
     */
    private int mCurrentView = 0;
    /**
     * Duration of the list and title-copy slides in effects 9 and 10.
     */
    private long mAnimationDurationMillisec = 500L;
    /**
     * Callbacks kept until the matching runOnAnimationEnd, runOnTouchRunnableEnd or
     * runOnChangeListViewStart call posts them. A non-null touch callback blocks new tap handling,
     * and a non-null list callback makes setChangeListView ignore new requests.
     */
    private Runnable mRunOnAnimationEnd = null;
    private Runnable mRunOnTouchRunnableEnd = null;
    private Runnable mRunOnChangeListViewStart = null;

    /**
     * Number of discs placed on the wheel: getTotalCount() clamped to the renderer maximum by
     * setDISCAndgle. Item angle, drag distance and flick length all derive from it.
     */
    public int DISC_INDEX_NUM = 0;
    /**
     * Pixels of horizontal drag per item and degrees per item, sampled on each fresh touch-down;
     * distance2Angle scales a drag by their ratio.
     */
    private int mMoveDistance = 0;
    private int mDiscAngle = 0;

    /* タッチ関連 */
    private int mTouchMode = -1;
    /**
     * Last touch point, or Integer.MIN_VALUE after a gesture ends. In drag mode the X value
     * advances with each applied spin step, so every move is measured from the previous one.
     */
    private int mTouchXPosition = 0;
    private int mTouchYPosition = 0;
    /**
     * Set once a synthetic cancel has been sent to the list during the current gesture; from then
     * until the next ACTION_DOWN the list handler keeps events away from child views.
     */
    private boolean mSendCancelEvent = false;

    /* リソース関連 */
    private boolean mAlphaAnimation = false;
    /**
     * True when height is below width; set by onLayout and onResume, cleared by onPause, and
     * required by isDrawing.
     */
    private boolean isLandscape = false;
    /**
     * True once the renderer accepted DiscPlusData's saved position; until then several paths
     * retry setCurrentSelection.
     */
    private boolean mPositionSynced = false;
    /**
     * Marks that touch handling already toggled playback, so the button's OnClickListener for the
     * same tap skips once.
     */
    private boolean mTouchPressed = false;
    /**
     * Touch point captured for the pending touch runnable, reset to Integer.MIN_VALUE after it
     * runs.
     */
    private int mTouchRunnableX;
    private int mTouchRunnableY;

    /* スクリーン各部品 */
    private CDList mCDList = null;
    private CDFocus mCenterCD = null;
    private CDPlay mCDPlay = null;
    private Arrow mArrowDown = null;
    private DiscInfoText mDiscInfoText = null;
    private AnimationText mAnimationText = null;

    /**
     * Opens the sub list for the selected disc; it is created once in initDiscView.
     */
    private ListViewRunnable mListViewRunnable = null;

    /* タッチ追従用 */
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    /* レシーバ等 */
    private PanelSwitcher mPanelSwitcher;

    /**
     * Horizontal list slides rebuilt in onSizeChanged; effects 9 and 10 use them, so they need a
     * completed layout first.
     */
    private TranslateAnimation inAnimationList;
    private TranslateAnimation outAnimationList;

    /**
     * Raised by onDataChanged and lowered by dataChangeApplied.
     */
    private boolean mDataChanged = false;

    /**
     * Inflated overlay, added above the GL surface.
     */
    private RelativeLayout mDiscView;

    /* DISC再生ボタン */
    private class CDPlay {
        /**
         * rc is reused for hit tests, isPlaying mirrors the service and chooses the icon, and
         * isEnable comes from checkPlayBtn.
         */
        ImageView btn;
        Rect rc;
        boolean pressed;
        boolean isPlaying;
        boolean isEnable;
    }

    /* DISC ↓ボタン */
    private class Arrow {
        /**
         * arrow is the tap target that leads to the top view, and flick is its highlight, shown
         * while pressed.
         */
        ImageView arrow;
        ImageView flick;
        Rect rc;
        boolean pressed;
    }

    /* DISC情報 */
    private class DiscInfoText {
        /**
         * Title (str1) and artist (str2) under the wheel; infoScreen is also a hit area in the
         * list view.
         */
        TextView str1;
        TextView str2;
        LinearLayout infoScreen;
        Rect rc;
        boolean pressed;
    }

    /* リスト表示用 */
    private class AnimationText {
        /**
         * Copy of the title lines that slides in and out with the list.
         */
        TextView str1;
        TextView str2;
        LinearLayout aniScreen;
    }

    /* リストアイテム */
    private class CDList {
        ListView list;
        Rect rc;
        boolean pressed;
    }

    /* 中央アイテム */
    private class CDFocus {
        ImageView cd;
        Rect rc;
    }

    /**
     * Null when the view was built in portrait; renderer-dependent calls then do nothing.
     */
    private GLSurfaceView mSurfaceView;

    private ImageView mScrFog; // DiscView背景黒画像
    private DiscRenderer mRenderer; // 3D描画用 OpenGLレンダラ

	/**
	 * Only keeps the context; the widgets are built by initDiscView, which onFinishInflate calls
	 * after XML inflation.
	 */
	public DiscView(Context context) {
		super(context);
		mContext = context;
	}
	public DiscView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 再生インジケータ同期
	 */
    public void setPlaying() {
        // Reads the playback state and updates the play icon. If the list is showing, it then
        // re-marks the playing row for the selected disc's sub list. Service failures are logged
        // and leave the earlier values.
        ICorePlayerService service = MusicPlayerUtil.sService;
        if (service != null) {
            // 再生ボタン情報・DISCView再生ボタンアイコンアップデート
            try {
                // mCDList serves as the liveness check: onDestroy nulls it together with the other
                // widgets.
                if (mCDList != null) {
                    mCDPlay.isPlaying = service.isPlaying();
                    upDateMediaBtn();
                }
            } catch (RemoteException ex) {
                Log.e(TAG, "setPlaying" + ex.toString());
            }
        }

        if (mCDList == null) {
            return;
        }

        // リストビューの再生アイテム表示切り替え
        if (mCDList.list.getVisibility() == ListView.VISIBLE) {
            // リスト再生アイテム再設定
            DiscListAdapter adapter = (DiscListAdapter)mCDList.list.getAdapter();
            if (adapter != null) {
                /* リスト再生中のアイテムがあれば設定 */
                long currentId = 0, playingId = 0;
                // currentId and playingId stay 0 when the service is missing or throws, and the
                // last setPlayingAudioId call below uses them.
                if (service != null) {
                    try {
                        currentId = service.getCurrent_ID();
                        playingId = service.getAudioId();
                    } catch (RemoteException e) {
                        Log.e(TAG, "getCurrentMediaAudioId() : " + e.toString());
                    }
                }
                int discPlusType = getPlusData().mDiscPlusType;
                int positions = getCurrentSelection();
                Cursor c = getPlusData().mDiscPlusListCursor;
                // Acts only when the cursor has a row at the selection; getCurrentSelection falls
                // back to 0.
                if (c != null && positions >= 0) {
                    if (c == null || c.getCount() > positions) {
                        c.moveToPosition(positions);
                        // The selected row's title decides which sub list type the adapter is
                        // showing.
                        String str = c.getString(ListType.getDiscPlusTypeItemTitleIndex(discPlusType));
                        int listType = ListType.getDiscPlusSubListType(mContext,
                                discPlusType, str);

                        if (service != null) {
                            try {
                                adapter.setPlayingAudioId(listType,
                                        service.getCurrent_ID(), service.getAudioId());
                            } catch (RemoteException e) {
                                Log.e(TAG, "getCurrentMediaAudioId() : " + e.toString());
                            }
                        }
                        // This call replaces the marking made just above with the ids read
                        // earlier, and notifyDataSetChanged redraws the rows.
                        adapter.setPlayingAudioId(listType, currentId, playingId);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

	@Override
	protected void onFinishInflate() {
		// Builds and adds the children once inflation finishes, so the overlay exists before the
		// first measure.
		initDiscView(mContext);
		super.onFinishInflate();
	}

	public void setPanelSwitcher(PanelSwitcher view) {
		mPanelSwitcher = view;
	}

	/**
	 * Used by an arrow tap and by a downward flick on the centre disc.
	 */
	public void changeTopView() {
	    if (mPanelSwitcher != null) {
			mPanelSwitcher.moveDown();
		}
	}

    public void initDiscView(Context pContext) {
        // Holders are created only when missing, so a second call reuses them, but it still
        // inflates and adds a fresh overlay each time.
        if (mCenterCD == null) {
            mCenterCD = new CDFocus();
        }
        if (mCDPlay == null) {
            mCDPlay = new CDPlay();
        }
        if (mArrowDown == null) {
            mArrowDown = new Arrow();
        }
        if (mDiscInfoText == null) {
            mDiscInfoText = new DiscInfoText();
        }
        if (mAnimationText == null) {
            mAnimationText = new AnimationText();
        }
        if (mListViewRunnable == null) {
            mListViewRunnable = new ListViewRunnable();
        }
        if (mCDList == null) {
            mCDList = new CDList();
        }

        // Animation state starts idle on the wheel view, with fade-in enabled.
        mAnimationDurationMillisec = 500L;

        mAnimationEffect = 0;
        mAnimationEffectNext = 0;
        mAniMationStatus = 0;
        mCurrentView = 0;
        mAlphaAnimation = true;

        // LayoutInflaterを取得
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // LayoutInflaterをもとに、discview.xmlのレイアウト設定をインスタンス化
        mDiscView = (RelativeLayout) inflater.inflate(R.layout.discview, null);
        // The overlay fills this view and is added last, after the surface view.
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // OpenGLは横持ち時のみ初期化する

        if (this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // OpenGL初期化
            mRenderer = new DiscRenderer(this);
            // The renderer exists only if the configuration is landscape at build time; rotating
            // later does not create one here. The surface view gets the application context, while
            // the renderer gets this DiscView.
            mSurfaceView = new GLSurfaceView(mContext.getApplicationContext());
            // Every GL instance the surface view hands out is wrapped in MatrixTrackingGL before
            // the renderer receives it.
            mSurfaceView.setGLWrapper(new GLSurfaceView.GLWrapper() {
                @Override
                public GL wrap(GL gl) {
                    return new MatrixTrackingGL(gl);
                }
            });
            mSurfaceView.setRenderer(mRenderer);

            // サーフェイス生成時のコールバック設定
            mSurfaceView.setFocusable(false);
            // The surface callbacks report surface state to the renderer, and creation starts the
            // opening effect 1.
            mSurfaceView.getHolder().addCallback(mSHCallback);
            mSurfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
        }

        FrameLayout.LayoutParams glp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        glp.gravity = Gravity.CENTER;

        // ID設定したレイアウトからの各部品アドレスを取得
        mCDList.list = (ListView)mDiscView.findViewById(R.id.discplusview_disc_listview);
        // Hit rects are allocated once here and refilled by getHitRect on each touch.
        mCDList.rc = new Rect();
        mCDList.pressed = false;

        mScrFog = (ImageView)mDiscView.findViewById(R.id.discview_screen_fog);

        // getTotalCount() is the item count; the fog hides on an empty wheel.
        int currentPosition = getTotalCount();
        mScrFog.setVisibility((currentPosition == 0) ? ImageView.INVISIBLE : ImageView.VISIBLE);

        mCenterCD.cd = (ImageView)mDiscView.findViewById(R.id.discview_disc_focus);
        mCenterCD.rc = new Rect();

        mCDPlay.btn = (ImageView)mDiscView.findViewById(R.id.discplusview_disc_playbtn);
        mCDPlay.rc = new Rect();
        mCDPlay.isPlaying = false;
        mCDPlay.pressed = false;

        // A tap already handled in execTouchAtDiscView sets mTouchPressed, and this listener then
        // skips once and clears it, so playback toggles only once.
        mCDPlay.btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // タッチ処理側で再生済みの場合はクリックを無視する
					if (!mTouchPressed) {
						onClickCDPlay();
					} else {
                        mTouchPressed = false;
                    }
            }
        });

        mDiscInfoText.infoScreen = (LinearLayout)mDiscView.findViewById(R.id.discplusview_disc_info);
        mDiscInfoText.str1 = (TextView)mDiscView.findViewById(R.id.discplusview_item_title);
        mDiscInfoText.str2 = (TextView)mDiscView.findViewById(R.id.discplusview_artist_name);
        mDiscInfoText.rc = new Rect();
        mDiscInfoText.pressed = false;

        mAnimationText.aniScreen = (LinearLayout)mDiscView.findViewById(R.id.transition_animation_screen);
        mAnimationText.str1 = (TextView)mDiscView.findViewById(R.id.transition_animation_screen_str1);
        mAnimationText.str2 = (TextView)mDiscView.findViewById(R.id.transition_animation_screen_str2);
        mAnimationText.aniScreen.setVisibility(ImageView.INVISIBLE);

        mArrowDown.arrow = (ImageView)mDiscView.findViewById(R.id.discview_disc_arrow_down);
        mArrowDown.flick = (ImageView)mDiscView.findViewById(R.id.discview_flick_down);
        mArrowDown.rc = new Rect();
        mArrowDown.pressed = false;

        // タッチ追従用変数生成
        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        // These thresholds drive the slop check and flick detection in both touch handlers.
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        // The surface is added first and the overlay second; FrameLayout draws children in the
        // order added, so the overlay sits on top.
        if (mSurfaceView != null) {
            addView(mSurfaceView, glp);
        }

        addView(mDiscView, vlp);
    }

    /**
     * ListViewAdapterの設定
     */
    private void initAdapter(ArrayList<ListViewData> data) {
        // Builds a DiscListAdapter from data, marks the playing row, and installs it with an item
        // click handler. This happens only when the cursor has a row at the current selection;
        // otherwise the list keeps its previous adapter. The passed list is emptied afterwards,
        // including ListViewRunnable's own field when it is the caller.
        if (mDiscView != null) {
            final ICorePlayerService serv = MusicPlayerUtil.sService;
            final DiscListAdapter adapter = new DiscListAdapter(mContext, serv, data);

            /* 再生中のアイテムがあれば設定 */
            final int discPlusType = getPlusData().mDiscPlusType;
            int positions = getCurrentSelection();

            // The cursor, title and list type are captured as finals for the click listener.
            final Cursor c = getPlusData().mDiscPlusListCursor;
            if (c != null && positions >= 0) {
                if (c == null || c.getCount() > positions) {
                    c.moveToPosition(positions);
                    final String str = c.getString(ListType.getDiscPlusTypeItemTitleIndex(discPlusType));
                    final int listType = ListType.getDiscPlusSubListType(mContext,
                            discPlusType, str);
                    if (serv != null) {
                        try {
                            adapter.setPlayingAudioId(listType, serv.getCurrent_ID(), serv.getAudioId());
                        } catch (RemoteException e) {
                            Log.e(TAG, "getCurrentMediaAudioId() : " + e.toString());
                        }
                    }

                    if (mCDList != null) {
                        /* リストビューにアダプターを設定 */
                        mCDList.list.setAdapter(adapter);

                        /* リスト選択時のハイライトをなくす */
                        mCDList.list.setSelector(new PaintDrawable(Color.TRANSPARENT));
                    }
                    data.clear();

                    if (mCDList != null) {
                        // A tap on the row that is already playing in this sub list toggles pause
                        // and play. Any other row starts playback from that row through
                        // setPlayIterator. The highlight is refreshed after either action.
                        mCDList.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                        int arg2, long arg3) {
                                    Log.d("DiscView", "ItemClick Position : " + arg2);

                                    if (serv != null) {
                                        ListViewData item = (ListViewData)adapter.getItem(arg2);

                                        // A null item leaves the id at 0, which the check below
                                        // rejects.
                                        long mediaAudioId = 0;
                                        if (item == null) {
                                            /* nop */
                                        } else {
                                            mediaAudioId = item.mAudioId;
                                        }

                                        if (mediaAudioId <= 0) {
                                            /* オーディオIDが不正値：処理しない */
                                            return;
                                        }

                                        try {
                                            boolean isPlaying = serv.isPlaying();
                                            int playingListNum = serv.getTotalMediaCount();
                                            long currentID = serv.getCurrent_ID();
                                            long currentAudioId = serv.getAudioId();

                                            //その表示サブリストの再生中アイテムであるかチェック
                                            boolean isThisAlbum = false;
                                            // The row counts as playing when the service has a
                                            // queue, the audio id matches and the service's
                                            // current id equals the row's mId.
                                            if (playingListNum > 0
                                                && mediaAudioId == currentAudioId
                                                && currentID == item.mId) {
                                                isThisAlbum = true;
                                            }

                                            if (isThisAlbum) {
                                                /* 同じアイテムか*/
                                                if (isPlaying) {
                                                    /* 再生中→一時停止 */
                                                    serv.pause();
                                                } else {
                                                    /* 停止→再開 */
                                                    serv.play();
                                                }
                                            } else {
                                                /* 別のアイテム→オーディオアイテム設定しサービスに送信 */
                                                int selectPos = item.mId;

                                                // List types 10 to 13 start playback by item alone.
                                                // Other types also pass the disc id from the cursor
                                                // (or -1 for disc types 5 to 9) and the disc title.
                                                boolean isTargetAlbum = (listType == 10 ||
                                                                         listType == 11 ||
                                                                         listType == 12 ||
                                                                         listType == 13);
                                                if (isTargetAlbum) {
                                                    setPlayIterator(serv, selectPos, listType,
                                                                    -1, null, -1, null);
                                                } else {
                                                    int discAssortValue =
                                                        (discPlusType == 6 ||
                                                         discPlusType == 7 ||
                                                         discPlusType == 8 ||
                                                         discPlusType == 5 ||
                                                         discPlusType == 9) ? -1 :
                                                            c.getInt(ListType.getDiscPlusTypeIdIndex(discPlusType));
                                                    setPlayIterator(serv, selectPos, listType,
                                                            discAssortValue, str, -1, null);
                                                }
                                            }

                                            // The highlight uses the ids read before the pause or
                                            // play call.
                                            adapter.setPlayingAudioId(listType, currentID, currentAudioId);
                                            adapter.notifyDataSetChanged();
                                        }  catch (RemoteException ex) {
                                            Log.e(TAG, "initAdapter" + ex.toString());
                                        }
                                    }

                                    mCDList.list.invalidate();
                                }
                            });
                    }
                }
            }
        }
    }

    /**
     * 再生ボタンタップ処理
     */
    public void onClickCDPlay() {
        // When the service has nothing loaded, starts the selected disc. Type 1 queues the disc's
        // own id; other types queue the first sub list entry, and list types 10 to 13 pass no disc
        // id or title. Otherwise it toggles pause and play from the cached isPlaying. The icon
        // then follows the service's reported state, or shows play when there is no service.
        if (mCDPlay != null) {
            /* 再生・一時停止 */
            final ICorePlayerService service = MusicPlayerUtil.sService;
            try {
                if (service != null) {
                    String path = service.getCurrentMedia();
                    if (path == null) {
                        /* 再生中のアイテムがないときは、選択済みのアイテムを再生させる */
                        int discPlusType = getPlusData().mDiscPlusType;
                        int positions = getCurrentSelection();
                        Cursor c = getPlusData().mDiscPlusListCursor;
                        if (c == null || positions < 0 || (c != null && c.getCount() <= positions)) {
                            /* 選択アイテムMissのため処理しない */
                            return;
                        }

                        c.moveToPosition(positions);
                        int discAssortValue;

                        // Disc types 7 and 8 pass -1 instead of reading the id column.
                        if (discPlusType != 7 && discPlusType != 8) {
                            discAssortValue =
                                    c.getInt(ListType.getDiscPlusTypeIdIndex(discPlusType));
                        } else {
                            discAssortValue = -1;
                        }

                        if (discPlusType == 1) {
                            /* 現在の選択アイテムのみ再生アイテムへ設定 */
                            setPlayIterator(service, discAssortValue, discPlusType,
                                    -1, null,
                                    -1, null);
                        } else {
                            String str = c.getString(ListType.getDiscPlusTypeItemTitleIndex(discPlusType));
                            int listType = ListType.getDiscPlusSubListType(mContext,
                                    discPlusType, str);
                            ArrayList<ListViewData> list = getPlusData().getTypeDiscPlusListView(discPlusType, positions);
                            if (list == null || (list != null && list.size() <= 0)) {
                                /* 選択アイテムに紐づく下位データなし */
                                return;
                            }

                            // Playback starts from the first sub list entry's mId.
                            int itemNo = list.get(0).mId;

                            if ((listType == 10)
                                || (listType == 11)
                                || (listType == 12)
                                || (listType == 13)) {

                                str = null;

                                setPlayIterator(service, itemNo, listType,
                                        -1, str,
                                        -1, null);
                            } else {
                                setPlayIterator(service, itemNo, listType,
                                        discAssortValue, str,
                                        -1, null);
                            }
                        }
                    } else {
                        /* 再生 */
                        if (mCDPlay.isPlaying) {
                            service.pause();
                        } else {
                            service.play();
                        }
                    }
                    mCDPlay.isPlaying = service.isPlaying();
                } else {
                    mCDPlay.isPlaying = false;
                }
                upDateMediaBtn();
            } catch (RemoteException ex) {
                Log.e(TAG, "onClickCDPlay" + ex.toString());
            }
        }
    }

    /**
     *  CDフォーカスのタップ処理(再生に関与する)
     */
    public void onClickCDFocus() {
        // Does nothing on an empty wheel. Types other than 1 open the sub list through
        // ListViewRunnable. Type 1 plays the selection directly in a runnable posted to the
        // surface view, which View.post runs on the UI thread; without a surface view it is
        // skipped.
        final int type = getPlusData().mDiscPlusType;
        int currentPosition = getTotalCount();

        if (currentPosition > 0) {

            if (type != 1) {
                if (mListViewRunnable != null) {
                    /* リスト表示 */
                    mListViewRunnable.startListViewShow();
                }
            } else if (mSurfaceView != null) {
                /* 選択アイテムを直接再生 */
                mSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            ICorePlayerService service = MusicPlayerUtil.sService;
                            if (service != null) {
                                int positions = getCurrentSelection();
                                Cursor c = getPlusData().mDiscPlusListCursor;
                                if (c == null || positions < 0) {
                                    /* 選択アイテムMissのため処理しない */
                                    return;
                                }
                                if (c == null || c.getCount() > positions) {
                                    c.moveToPosition(positions);
                                        setPlayIterator(service, c.getInt(ListType.getDiscPlusTypeIdIndex(type)),
                                            type, -1, null, -1, null);
                                    if (mCDPlay != null) {
                                        try {
                                            mCDPlay.isPlaying = service.isPlaying();
                                        } catch (RemoteException ex) {
                                            Log.e(TAG, "onClickCDFocus" + ex.toString());
                                        }
                                        upDateMediaBtn();
                                    }
                                }
                            }
                        }
                    });
            }
        }
    }

    private void setPlayIterator(ICorePlayerService service,
            int itemNo, int listType, int discAssortValue , String discAssortStr, int adapterType,  String assortFile) {
        // Forwards the request, then sets mIsPlayed even when the remote call threw.
        try {
            service.setPlayIterator( itemNo, listType, discAssortValue , discAssortStr, adapterType,  assortFile) ;
        } catch (RemoteException e) {
            Log.e(TAG, "setPlayIterator e : " + e.toString());
        }
        getPlusData().mIsPlayed = true;
    }

    /**
     * ViewSizeChange
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //リスト表示アニメーション(右から)
        inAnimationList = new TranslateAnimation(w * 190.0F / 207.0F,
                0.0F,
                0.0F,
                0.0F);
        //リスト表示消去アニメーション(右へ)
        outAnimationList = new TranslateAnimation(0.0F,
                w * 190.0F / 207.0F,
                0.0F,
                0.0F);
        // The slides built above move the list by 190/207 of the new width; for example, a 1035 px
        // wide view gives 950 px. Both slides last 500 ms.
        inAnimationList.setDuration(500L);
        outAnimationList.setDuration(500L);
    }

	/**
	 * Reapplies the disc count and angle reset, then derives the orientation from the current
	 * size; before the first layout both sizes are 0, which gives false. It then resumes the GL
	 * thread and brings the panel forward.
	 */
	public void onResume() {
	    /* DISC角度設定 */
	    setDISCAndgle();

	    if (getHeight() < getWidth()) {
	        isLandscape = true;
	    } else {
	        isLandscape = false;
	    }
	    if (mSurfaceView != null) {
	        mSurfaceView.onResume();
	    }
	    mPanelSwitcher.setBringToFrontView();
	}

	/**
	 * Stops the GL thread; isDrawing reports false until onResume or a changed layout sets
	 * isLandscape again.
	 */
	public void onPause() {
	    if (mSurfaceView != null) {
	        mSurfaceView.onPause();
	    }
	    isLandscape = false;
	}

	public void onDestroy() {
	    // Pending handler messages are removed first, so no delayed refresh, idle timer or stop
	    // runs against the fields nulled below.
	    mHandler.removeCallbacksAndMessages(null);
	    /* 各部品の破棄 */
	    if (mListViewRunnable != null) {
	        mListViewRunnable.onDestroy();
	    }
	    if (mRenderer != null) {
	        mRenderer.onDestroy();
	    }
	    mDiscView.removeAllViews();
	    removeAllViews();

	    mScrFog = null;
	    mCDList = null;
	    mCenterCD = null;
	    mCDPlay = null;
	    mArrowDown = null;
	    mDiscInfoText = null;
	    mAnimationText = null;
	    mListViewRunnable = null;

	    inAnimationList = null;
	    outAnimationList = null;

	    mSurfaceView = null;
	    mRenderer = null;
	    mDiscView = null;
	    mPanelSwitcher  = null;
	}
	/**
	 * DiscPlusマネージャ取得
	 */
	public DiscPlusManager getDataManager() {
	    // Obtained through createInstance with the application context on every call rather than
	    // cached; getPlusData works the same way.
	    return DiscPlusManager.createInstance(mContext.getApplicationContext());
	}

	/**
	 * DiscPlusデータクラス取得
	 */
	public DiscPlusData getPlusData() {
	    return DiscPlusData.createInstance(mContext.getApplicationContext());
	}

	/**
	 * 各リスト項目の角度を設定。
	 */
	public void setDISCAndgle() {
        // Clamps the item count to the renderer maximum (30 items with a maximum of 20 gives
        // DISC_INDEX_NUM 20). It also zeroes the renderer's rolling angles when there is at least
        // one item. Without a renderer DISC_INDEX_NUM keeps its last value.
        int mCnt = 0;

	    if (mRenderer != null) {
	        // 対象の総数を取得
	        mCnt = getTotalCount();
	        // 最大数を超えているとき
	        if (mCnt > mRenderer.getMaxDiscCount()) {
	            // 最大数に合わせる
	            mCnt = mRenderer.getMaxDiscCount();
	        }
	        DISC_INDEX_NUM = mCnt;
	        int viewDiscCnt = DISC_INDEX_NUM/4;
	        if(mCnt != 0 && mRenderer != null){
	            mRenderer.mRollingAngle = 0;
	            mRenderer.allover_Angle = 0;
	        }
	    }
	}

    /**
     * The renderer fills aNums with the tapped object's index and a side code, 1 or 2; the seed 3
     * matches neither. A hit on the selection acts as a focus tap. Otherwise positions up to five
     * away are searched with wrap-around: side 1 counts back and spins by +i, side 2 counts
     * forward and spins by -i. Example: 10 items, selection 1, side 1, hit 8 gives 1-3+10 = 8 at
     * i=3, so spinDISCbyIndex(3). No hit or no items spins by 0; a farther hit does nothing.
     */
    private void spinDISCbyObjectClick(int _x, int _y) {
        int count = getTotalCount();
        int pos = 0;
        int listPagination = getCurrentSelection();
        int aNums[] = {0,0};
        aNums[0] = Integer.MIN_VALUE;
        aNums[1] = 3;

        if (mRenderer != null) {
            mRenderer.distanceObject(aNums,_x, _y);
        }
        int ObjectDatacount = aNums[0];
        int ObjectDataDirection = aNums[1];

        if (count > 0 && ObjectDatacount != Integer.MIN_VALUE) {
            for(int i = 0 ; i <= 5 ; i++) {
                if(ObjectDatacount == listPagination){
                    onClickCDFocus();
                    return;
                }
                if(ObjectDataDirection == 1){
                    pos = listPagination - i;
                    if( pos < 0){
                        pos += count;
                    }
                    if(ObjectDatacount == pos){
                        if (i == 0) {
                            onClickCDFocus();
                            return;
                        } else {
                            spinDISCbyIndex(i);
                            return;
                        }
                    }
                }else if(ObjectDataDirection == 2){
                    pos = listPagination + i;
                    if( pos > count - 1){
                        pos -= count;
                    }
                    if(ObjectDatacount == pos){
                        i = i * -1;
                        if (i == 0) {
                            onClickCDFocus();
                            return;
                        } else {
                            spinDISCbyIndex(i);
                            return;
                        }
                    }
                }
            }
        } else
            spinDISCbyIndex(0);
        return;
    }

	/**
	 * Pixels of horizontal drag that equal one item. rwidth is 3.1/8 of the width, and below 90
	 * degrees the quarter item angle is turned into rwidth·sin, truncated and scaled by 0.88.
	 * Example: a width of 1280 gives rwidth 496; an item angle of 36 gives 9°, and 496·0.1564 is
	 * 77, times 0.88 is 67. The result is 0 with no renderer or fewer than 2 items, which turns
	 * off drag spinning.
	 */
	private int calcDistance() {
		int ret;

		if (mRenderer == null){
			ret = 0;
		} else {
			int halfwidth = getWidth() >> 1;
			int rwidth = (int)(halfwidth * 3.1 / 4.0);
			int rollAngle = mRenderer.ret_Divide_Degree(DISC_INDEX_NUM)/4;
			if (rollAngle < 90) {
				ret = (int)((int)(rwidth * Math.sin(Math.toRadians(rollAngle))) * 0.88f);
			} else if (rollAngle < 180) {
				ret = rwidth;
			} else {
				ret = rwidth * 2;
			}
			if (DISC_INDEX_NUM < 2){
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * The renderer's angle for DISC_INDEX_NUM items, or 0 without a renderer.
	 */
	private int getDiscAngle() {
		int rollAngle;
		if (mRenderer == null){
			rollAngle = 0;
		} else {
			rollAngle = mRenderer.ret_Divide_Degree(DISC_INDEX_NUM);
		}
			return rollAngle;
	}

	/**
	 * Integer scaling of a drag length to degrees; the caller guards mMoveDistance against 0.
	 * Example: angle 36, distance 67 and a 100 px drag give 3600/67 = 53 degrees.
	 */
	private int distance2Angle(int distance) {
		return (mDiscAngle * distance) / mMoveDistance;
	}

	/**
	 * DISCの各アイテムを角度範囲分だけ回転させる
	 *
	 * @param range 回転角度[degree]
	 */
	private void spinDISCbyAngle(int range, boolean isTouch) {
		// Acts only while idle or during a stop or rolling effect, so list transitions are not
		// disturbed. The rolling effect starts first, and then the offset is queued to the GL
		// thread.
		int effect = getAnimationEffect();
		if (effect == 0 || effect == 3 ||
				effect == 4) {
			// 回転アニメーション開始
			rollingAnimation();
			// 角度範囲分回転ずらす
			setSpinDegree(range, isTouch);
		}
	}

	/**
	 * Spins by whole items: range times the renderer's item angle, with the sign giving the
	 * direction. A range of 0 still starts the rolling effect, with a zero offset.
	 */
	private void spinDISCbyIndex(int range) {
		if (mRenderer != null) {
			int effect = getAnimationEffect();
			if (effect == 0 || effect == 3 ||
					effect == 4) {
				// 回転角を求める
				int rollAngle = mRenderer.ret_Divide_Degree(DISC_INDEX_NUM);
				int firstRange = rollAngle * range;
				// 回転アニメーション開始
				rollingAnimation();
				// 角度範囲分回転ずらす
				setSpinDegree(firstRange, false);
			}
		}
	}

	/**
	 * フリック速度によるDISC回転処理。
	 * @param velocity フリック速度[pix/s]
	 */
	private void spinDISCbyVelocity(int velocity) {
		// Maps fling speed to whole items: |velocity|·(DISC_INDEX_NUM/4)/maximum velocity, at
		// least 1. Example: -4000 px/s with 20 discs and a maximum of 8000 gives 4000·5/8000 = 2
		// items backwards. With fewer than 4 discs the product is 0, so one item is used. Mode 2
		// makes the next touch-down request a stop.
		if (mRenderer != null) {
			int effect = getAnimationEffect();
			if (effect == 0 || effect == 3
					|| effect == 4) {
				// フリックであることを示す
				mTouchMode = 2;
				int rollAngle;
				int firstRange;
				// スクロール速度から移動量を算出
				int rollDiscCount = (Math.abs(velocity) * (DISC_INDEX_NUM / 4)) / mMaximumVelocity;
				if (rollDiscCount == 0) {
					rollDiscCount = 1;
				}
				// 回転角を求める
				rollAngle = mRenderer.ret_Divide_Degree(DISC_INDEX_NUM);
				firstRange = rollDiscCount * rollAngle;
				// 回転アニメーション開始
				rollingAnimation();
				if (velocity < 0) {
					// 角度範囲分回転ずらす
					setSpinDegree(-firstRange, false);
				} else {
					// 角度範囲分回転ずらす
					setSpinDegree(firstRange, false);
				}
			}
		}
	}
	/**
	 * カーソルキー・リモコンキーのキーイベント処理。
	 */
	public boolean processKeyEvent(KeyEvent event) {
	    // Only key-downs on the wheel view act, yet every key restarts continuous rendering, and
	    // true is returned in all cases.
	    int currentView = getCurrentView();
	    int keyCode = event.getKeyCode();
	    resetRenderMode();
	    boolean ret = true;

	    switch (currentView) {
	        case 0:
	            int keyAction = event.getAction();
	            if (keyAction == KeyEvent.ACTION_DOWN) {
	                int movingMode = getMovingMode();
	                switch (keyCode) {
	                    case KeyEvent.KEYCODE_DPAD_LEFT:
	                        // A left press while getMovingMode is 2, or a right press while it is
	                        // 1, stops the spin instead of adding a step.
	                        if (movingMode == 2) {
	                            // マニュアルストップ
	                            setSpinStop();
	                        } else {
	                            spinDISCbyIndex(-1);
	                        }
	                        break;
	                    case KeyEvent.KEYCODE_DPAD_RIGHT:
	                        if (movingMode == 1) {
	                            // マニュアルストップ
	                            setSpinStop();
	                        } else {
	                            spinDISCbyIndex(1);
	                        }
	                        break;
	                }
	            }
	            break;
	    }
	    return ret;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    int currentView = getCurrentView();
        // Cleared on every event. The flag set by a play tap on ACTION_UP lasts only until the
        // button's click, which Android performs after that event, or until the next event.
        mTouchPressed = false;
	    resetRenderMode();
	    // isEatTouch true means the event goes on to child views through super; in view 1 every
	    // event goes to the children.
	    boolean isEatTouch = true;
	    switch (currentView) {
	        case 0:
	            isEatTouch = execTouchAtDiscView(ev);
	            break;
	        case 2:
	            isEatTouch = execTouchAtListView(ev);
	            break;
	    }
	    boolean ret = true;
	    // Exceptions from children are swallowed and the event is reported as handled.
	    try {
	        if (isEatTouch) {
	            ret = super.dispatchTouchEvent(ev);
	        }
	    } catch (Exception e) {
	        // 子ビューで発生した例外は無視する
	    }
	    return ret;
	}

	public boolean execTouchAtListView(MotionEvent ev) {
	    // Returns whether children should get the event. A press on the list is forwarded to it,
	    // and a press on the info panel is forwarded only on move and up. A press elsewhere
	    // cancels the list and is kept from the children. Releasing it without a flick or running
	    // animation schedules a check that closes the list (effect 10) if the point lies on the
	    // selected disc.
	    boolean isEatTouch = false;
	    if (mDiscInfoText != null && mCDList != null) {
	        // The tracker is obtained lazily and recycled on up or cancel, so each gesture
	        // measures its own velocity.
	        if (mVelocityTracker == null) {
	            mVelocityTracker = VelocityTracker.obtain();
	        }
	        mVelocityTracker.addMovement(ev);
	        final int action = ev.getAction();

	        final int x = (int)ev.getX();
	        final int y = (int)ev.getY();

	        switch(action) {
	            // タッチ開始時
	            case MotionEvent.ACTION_DOWN:
	                mSendCancelEvent = false;
	                mTouchXPosition = x;
	                mTouchYPosition = y;
	                /* タッチ領域を獲得 */
	                mDiscInfoText.infoScreen.getHitRect(mDiscInfoText.rc); // リストのアーティスト名
	                mCDList.list.getHitRect(mCDList.rc);
	                if (mCDList.rc.contains(x, y)) {
	                    // リスト部
	                    mCDList.pressed = true;
	                    isEatTouch = true;
	                } else if (mDiscInfoText.rc.contains(x, y)) {
	                    // アーティスト名部
	                    mDiscInfoText.pressed = true;
	                } else {
	                    // リスト外部
	                    mCDList.pressed = false;
	                    mDiscInfoText.pressed = false;
	                }
	                // リスト外のタッチはリストにキャンセルイベントを渡す
	                if (!mCDList.pressed) {
	                    // A synthetic ACTION_CANCEL clears any pressed row in the list.
	                    MotionEvent ce = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL,
	                                                        x, y, 0);
	                    mCDList.list.onTouchEvent(ce);
	                    ce.recycle();
	                    mSendCancelEvent = true;
	                }
	                break;
	            case MotionEvent.ACTION_UP:
	                // 指を離す処理
	                final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the maximum fling speed; a flick on
                    // either axis counts.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    // X軸速度、Y軸速度を局所変数にコピー
                    final int initialXVelocity = (int) velocityTracker.getXVelocity();
                    final int initialYVelocity = (int) velocityTracker.getYVelocity();
                    // フリック判定
                    final boolean isFlick = ((Math.abs(initialXVelocity) > mMinimumVelocity) |
                                              Math.abs(initialYVelocity) > mMinimumVelocity);
                    if (mCDList.pressed) {
                        if (!mCDList.rc.contains(x, y)) {
                            // リスト外で指を離された場合は、キャンセルイベントを流す
                            MotionEvent ce = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL,
                                                                x, y, 0);
                            mCDList.list.onTouchEvent(ce);
                            ce.recycle();
                            mSendCancelEvent = true;
                        } else {
	                        isEatTouch = true;
                        }
                    } else if (mDiscInfoText.pressed) {
                        isEatTouch = true;
                    } else {
                        // Only one touch runnable may be pending; it runs when
                        // runOnTouchRunnableEnd is called.
                        if (getAnimationStatus() != 1 && !isFlick
                            && mRunOnTouchRunnableEnd == null) {
                            // クリック可能な領域を含んでいれば、一旦追加しクリック処理に飛ばす
                            setTouchRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mSurfaceView != null && mRenderer != null) {
                                            Rect rect = mRenderer.getCurSelObjectRect();
                                            // The animation status is checked again, because it
                                            // may have changed since the release.
                                            if (rect != null && rect.contains(mTouchRunnableX, mTouchRunnableY)
                                                    && getAnimationStatus() != 1) {
                                                // クリック処理に飛ばす
                                                preAnimationEffect(10);
                                                showChangeDiscAnimation(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            postAnimationEffect(10);
                                                            mRunOnTouchRunnableEnd = null;
                                                        }
                                                    }, 10);
                                            } else {
                                                mRunOnTouchRunnableEnd = null;
                                            }
                                        }
                                        mTouchRunnableX = Integer.MIN_VALUE;
                                        mTouchRunnableY = Integer.MIN_VALUE;
                                    }
                                }, x, y);
                        }
                    }
                    // INITIALIZE
                    mTouchXPosition = Integer.MIN_VALUE;
                    mTouchYPosition = Integer.MIN_VALUE;
                    mCDList.pressed = false;
                    mDiscInfoText.pressed = false;
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    break;
	            case MotionEvent.ACTION_MOVE:
	                // 移動時
                    if (mCDList.pressed) {
                        if (!mCDList.rc.contains(x, y)) {
                            // リスト外へ移動した場合は、キャンセルイベントを流す
                            MotionEvent ce = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL,
                                                                x, y, 0);
                            mCDList.list.onTouchEvent(ce);
                            ce.recycle();
                            mSendCancelEvent = true;
                        } else {
	                        isEatTouch = true;
                        }
                    } else if (mDiscInfoText.pressed) {
                        isEatTouch = true;
                    }
	                break;
	            case MotionEvent.ACTION_CANCEL:
	                // キャンセル時
                    mTouchXPosition = Integer.MIN_VALUE;
                    mTouchYPosition = Integer.MIN_VALUE;
                    mCDList.pressed = false;
                    mDiscInfoText.pressed = false;
                    isEatTouch = true;
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
	                break;
	        }
	        if (mSendCancelEvent) {
	            isEatTouch = false;
	        }
	    }
	    return isEatTouch;
	}

	public boolean execTouchAtDiscView(MotionEvent ev) {
	    // Returns whether child views get the event; only presses on the arrow or play button are
	    // forwarded. A touch-down either requests a delayed stop during a spin, or starts a fresh
	    // tap in mode 0 with new hit rects and drag scale. Moving beyond the slop enters drag
	    // mode, which spins the wheel step by step. Releasing ends a drag with a flick spin or a
	    // downward-flick check, or completes a tap on the arrow, the play button or a disc.
	    boolean isEatTouch = false;
	    if (mDiscInfoText != null && mCDList != null && mCDPlay != null
	        && mArrowDown != null) {
	        if (mVelocityTracker == null) {
	            mVelocityTracker = VelocityTracker.obtain();
	        }
	        mVelocityTracker.addMovement(ev);
	        final int action = ev.getAction();

	        final int x = (int)ev.getX();
	        final int y = (int)ev.getY();
	        int animationStatus = getAnimationStatus();
	        switch (action) {
	        // タッチ開始時
	        case MotionEvent.ACTION_DOWN:
	            // A touch-down during a flick spin or animation stops the wheel 100 ms later,
	            // unless a move turns it into a drag.
	            if (mTouchMode == 2 || animationStatus == 1) {
	                // ホイール回転中に指をクリックされた場合を考慮し、マニュアルストップを
	                // 発効する
	                mTouchMode = 1;
	                mHandler.removeMessages(1500);
	                mHandler.sendEmptyMessageDelayed(1500, 100L);
	            } else {
	                mTouchMode = 0;
	            }
	            mTouchXPosition = x;
	            mTouchYPosition = y;
	            if (mTouchMode == 0) {
                    mDiscInfoText.infoScreen.getHitRect(mDiscInfoText.rc);
                    // After reading the arrow rect, the target is widened by 30 px on each side
                    // and 20 px downwards.
                    mArrowDown.arrow.getHitRect(mArrowDown.rc);
	                // タッチ領域を広げる
                    mArrowDown.rc.left -= 30;
                    mArrowDown.rc.right += 30;
                    mArrowDown.rc.bottom += 20;
	                // 各項目が移動する距離を取得
	                mMoveDistance = calcDistance();
	                // 各項目が表す角度を取得
	                mDiscAngle = getDiscAngle();
	                mCDPlay.btn.getHitRect(mCDPlay.rc);
                    // The play button rect is converted from its parent's coordinates into the
                    // overlay's, the space the touch points are compared in.
                    mDiscView.offsetDescendantRectToMyCoords((View)mCDPlay.btn.getParent(), mCDPlay.rc);

	                // 再生ボタン、矢印ボタン上でのタッチ判定
	                if (mArrowDown.rc.contains(x, y)) {
	                    // アニメーション中はリスト表示を抑制
                        if (animationStatus != 1) {
                            mArrowDown.pressed = true;
                            mArrowDown.flick.setVisibility(ImageView.VISIBLE);
                        }
                        isEatTouch = true;
	                } else if (mCDPlay.rc.contains(x, y)) {
	                    // Refreshes isEnable, so a disabled button shows no press and ignores the
	                    // tap on release.
	                    checkPlayBtn();
	                    mCDPlay.pressed = true;
	                    mCDPlay.btn.setPressed(mCDPlay.isEnable);
	                    isEatTouch = true;
	                }
	            }
	            break;
	            // 指を離す処理
	        case MotionEvent.ACTION_UP:
	            // End of a drag or of an interrupted spin: the drag is released on the GL thread,
	            // and a fast enough release then becomes a flick.
	            if (mTouchMode == 1) {
	                final VelocityTracker velocityTracker = mVelocityTracker;
	                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
	                // X軸速度、Y軸速度を局所変数にコピー
	                final int initialXVelocity = (int) velocityTracker.getXVelocity();
	                final int initialYVelocity = (int) velocityTracker.getYVelocity();
	                // フリック判定
	                final boolean isFlick = ((Math.abs(initialXVelocity) > mMinimumVelocity) |
	                        Math.abs(initialYVelocity) > mMinimumVelocity);
	                // 水平方向の速度が垂直方向の速度より速かった場合水平方向のフリックとみなす
	                boolean isHorizonFlick = (Math.abs(initialXVelocity) > Math.abs(initialYVelocity));
	                setDragStop();
	                if (isFlick) {
	                    if (isHorizonFlick) {
	                        // 水平方向のフリック処理
	                        spinDISCbyVelocity(initialXVelocity);
	                    } else {
	                        // 下方向へのフリック時、中央アイテム上ならトップビューへ切替
	                        if (getAnimationStatus() != 1 &&
	                                mRunOnTouchRunnableEnd == null &&
	                                initialYVelocity > 0) {
	                            // On a downward flick, the recorded touch point is checked against
	                            // the selected disc's rect when the runnable fires, and a hit
	                            // opens the top view.
	                            setTouchRunnable(new Runnable() {
	                                    @Override
	                                    public void run() {
	                                        if (mSurfaceView != null && mRenderer != null) {
	                                            Rect rect = mRenderer.getCurSelObjectRect();
	                                            if (rect != null && rect.contains(mTouchRunnableX, mTouchRunnableY)) {
	                                                changeTopView();
	                                            }

	                                        }
	                                        mRunOnTouchRunnableEnd = null;
	                                        mTouchRunnableX = Integer.MIN_VALUE;
	                                        mTouchRunnableY = Integer.MIN_VALUE;
	                                    }
	                                }, mTouchXPosition, mTouchYPosition);
	                        }
	                    }
	                }
	            } else if (mTouchMode == 0) {
	                // Arrow or play presses that stayed within the slop are handled here; a press
	                // that became a drag only updates highlights.
	                if (mArrowDown.pressed) {
	                    // 矢印ボタン表示中
	                    if (mArrowDown.rc.contains(x, y)) {
	                        // タッチ範囲内の場合
	                        changeTopView();
	                    }
	                    isEatTouch = true;
	                } else if (mCDPlay.pressed) {
	                    if (mCDPlay.rc.contains(x, y)) {
	                        // 停止中・再生中 とも有効・無効判定のみ
	                        if (mCDPlay.isEnable) {
                                // onClick側での二重処理を防ぐ
	                            mTouchPressed = true;
	                            /* タップのみで一時停止・再生 */
                                    onClickCDPlay();
	                        }
	                    }
	                    isEatTouch = true;
	                } else {
	                    // A plain tap elsewhere is resolved later by spinDISCbyObjectClick against
	                    // the renderer's object positions.
	                    if (getAnimationStatus() != 1 &&
	                            mRunOnTouchRunnableEnd == null) {
	                        // クリック可能な領域を含んでいれば、一旦追加しクリック処理に飛ばす
	                        setTouchRunnable(new Runnable() {
	                                @Override
	                                public void run() {
	                                    if (mSurfaceView != null) {
                                                spinDISCbyObjectClick(mTouchRunnableX, mTouchRunnableY);
	                                    }
	                                    mRunOnTouchRunnableEnd = null;
	                                    mTouchRunnableX = Integer.MIN_VALUE;
	                                    mTouchRunnableY = Integer.MIN_VALUE;
	                                }
	                            }, x, y);
	                    }
	                }
	                // Only a completed tap returns to idle; after a drag the mode stays 1, or 2
	                // after a flick, until the next touch-down chooses again.
	                mTouchMode = -1;
	            }
	            // Press state and highlights are cleared after every release, whatever the mode.
	            mArrowDown.pressed = false;
	            mArrowDown.flick.setVisibility(ImageView.INVISIBLE);
	            mCDPlay.btn.setPressed(false);
	            mCDPlay.pressed = false;
	            if (mVelocityTracker != null) {
	                mVelocityTracker.recycle();
	                mVelocityTracker = null;
	            }
	            break;
	            // スライドドラッグによる回転処理。
	        case MotionEvent.ACTION_MOVE:
	            // 移動時
	            if (mTouchMode == 1) {
	                // Moving cancels a pending manual stop, so the drag controls the wheel
	                // instead.
	                mHandler.removeMessages(1500);
	                // An arrow or play press that passed the slop now only moves its highlight
	                // with the finger.
	                if (mArrowDown.pressed) {
	                    // 矢印ボタン領域上にいる場合
	                    if (mArrowDown.rc.contains(x, y) && animationStatus != 1) {
	                        // 矢印表示中
	                        mArrowDown.flick.setVisibility(ImageView.VISIBLE);
	                    } else {
	                        mArrowDown.flick.setVisibility(ImageView.INVISIBLE);
	                    }
	                    isEatTouch = true;
	                } else if (mCDPlay.pressed) {
	                    if (mCDPlay.rc.contains(x, y)) {
	                        // 再生ボタン領域上にいる場合、無効・有効のみ
                            mCDPlay.btn.setPressed(mCDPlay.isEnable);
	                    } else {
	                        // 終了
	                        mCDPlay.btn.setPressed(false);
	                    }
	                    isEatTouch = true;
	                } else {
	                    // Example: a 30 px step to the left, with angle 36 and distance 67, spins
	                    // by -(36·30/67) = -16 degrees. No step is applied, and X does not
	                    // advance, when mMoveDistance is 0.
	                    int len = Math.abs(x - mTouchXPosition);
	                    // 指の動きに合わせてモデル更新
	                    int direction;
	                    if ((x - mTouchXPosition) < 0) {
	                        direction = -1;
	                    } else {
	                        direction = 1;
	                    }
	                    if (mMoveDistance != 0) {
	                        int rotAngle = direction * distance2Angle(len);
	                        spinDISCbyAngle(rotAngle, true);
	                        mTouchXPosition = x;
	                    }
	                    mTouchYPosition = y;
	                }
	            } else if (mTouchMode == 0) {
	                // 移動量が指定以上になった場合はモード変更
	                int len = Math.abs(x - mTouchXPosition);
	                // Only horizontal travel counts toward the slop.
	                if (len > mTouchSlop) {
	                    mTouchMode = 1;
	                }
	            }
	            break;
	        case MotionEvent.ACTION_CANCEL:
	            // キャンセル時
	            mTouchMode = -1;
	            // A cancel releases the drag on the GL thread and clears all press state.
	            setDragStop();
	            if (mArrowDown != null) {
	                mArrowDown.pressed = false;
	                mArrowDown.flick.setVisibility(ImageView.INVISIBLE);
	                if (mCDPlay != null) {
	                    mCDPlay.btn.setPressed(false);
	                    mCDPlay.pressed = false;
	                    if (mVelocityTracker != null) {
	                        mVelocityTracker.recycle();
	                        mVelocityTracker = null;
	                    }
	                }
	            }
	            break;
	        }
	    }
	    return isEatTouch;
	}

	/**
	 * アーティスト領域の情報更新。
	 */
	public void updateText() {
	    // The refresh is queued rather than run directly, so it happens on the handler's thread
	    // and repeated requests collapse into one.
	    mHandler.removeMessages(1300);
	    mHandler.sendEmptyMessage(1300);
	}
	/**
	 * 回転を停止させ、選択アイテムの位置を中央に移動するアニメーションの開始。
	 */
	public void requestDiscStop() {
	    // Same collapsing as updateText; message 1400 refreshes the texts before stopping.
	    mHandler.removeMessages(1400);
	    mHandler.sendEmptyMessage(1400);
	}

	/**
	 * 回転を停止させる。
	 */
	public void stopAnimation() {
		// Acts only while an animation is running. Effect 3's end runs postAnimationEffect(3),
		// which reveals the wheel controls or starts a chained effect.
		if (getAnimationStatus() == 1) {
			preAnimationEffect(3);
			showChangeDiscAnimation(
				new Runnable() {
					@Override
					public void run() {
						postAnimationEffect(3);
				    }
			    }, 3)
			;
	    }
	}

    /**
     * 回転アニメーション開始とアーティスト名のフェードイン処理。
     */
    public void rollingAnimation() {
        // Effect 4 has no end callback; the info panel fades in over 500 ms if it was hidden.
        preAnimationEffect(4);
        showChangeDiscAnimation(null, 4);
        if (mDiscInfoText != null && mDiscInfoText.infoScreen.getVisibility() != LinearLayout.VISIBLE) {
            AlphaAnimation am = new AlphaAnimation(0f , 1f);
            am.setDuration(500L);
            mDiscInfoText.infoScreen.setAnimation(am);
            mDiscInfoText.infoScreen.setVisibility(LinearLayout.VISIBLE);
        }
    }

	/**
	 * DISC画面の再表示処理
	 */
	public void viewMedia() {
	    // Does nothing while hidden. Syncs the position and saves it to DiscPlusData, then fills
	    // the title (and the artist for types 1 and 3) or the no-item text. Finally it applies the
	    // current view's layout: view 1 posts showTopView unless the surface state is 0, and view
	    // 2 rebuilds the list adapter and list layout.
	    if (getVisibility() == VISIBLE) {
	        // モード同期確立されていない場合、再同期
	        if (!mPositionSynced) {
	            mPositionSynced = setCurrentSelection(getPlusData().mDiscPlusNowPosition);
	        }

	        if (mPositionSynced) {
	            // 位置同期確立済の場合

	            // 表示位置の保存
	            getPlusData().setDiscPlusNowPosition(getCurrentSelection());

	            // An empty wheel shows the no-item text for the current disc type and hides the
	            // second line.
	            if (getTotalCount() < 1) {
	                // データ無しの場合
	                if (mDiscInfoText != null) {
	                    mDiscInfoText.str1.setTextColor(
	                            mContext.getResources().getColor(33882203));
	                    mDiscInfoText.str1.setText(ListUtil.getNoItemString(
	                            mContext.getApplicationContext(),
	                            getPlusData().mDiscPlusType));
	                    mDiscInfoText.str1.setSelected(true);
	                    mDiscInfoText.str2.setVisibility(View.INVISIBLE);
	                }
	            } else {
	                String str1 = getDataManager().getString1(getCurrentSelection());
	                String str2 = getDataManager().getString2(getCurrentSelection());
	                // タイトルが無い場合は"<unknown>"を表示する
	                if (str1 == null) {
	                    str1 = "<unknown>";
	                }
	                if(mDiscInfoText != null && mAnimationText != null){
	                    mDiscInfoText.str1.setTextColor(
	                            mContext.getResources().getColor(33882112));
	                    mDiscInfoText.str1.setText(str1);
	                    mDiscInfoText.str1.setSelected(true);
	                    mAnimationText.str1.setText(str1);
	                    mAnimationText.str1.setVisibility(View.VISIBLE);
	                    // アーティスト名
	                    int discType = getPlusData().mDiscPlusType;

	                    // Only disc types 1 and 3 show a second line.
	                    if (discType != 1 && discType != 3) {
	                        mDiscInfoText.str2.setVisibility(View.INVISIBLE);
	                        mAnimationText.str2.setVisibility(View.INVISIBLE);
	                    } else {
	                        if (str2 == null) {
	                            str2 = "<unknown>";
	                        }
	                        mDiscInfoText.str2.setText(str2);
	                        mDiscInfoText.str2.setSelected(true);
	                        mAnimationText.str2.setText(str2);
	                        mAnimationText.str2.setVisibility(View.VISIBLE);
	                    }
	                }
	            }

	            int currentViewType = getCurrentView();
	            if (currentViewType == 1) {
	                mHandler.post(new Runnable() {
	                        @Override
	                        public void run() {
	                            if (mRenderer.getSurfaceState() != 0)
	                                mPanelSwitcher.showTopView();
	                    }
	                    });
	            } else if (currentViewType == 2) {
	                int selectionPos = getCurrentSelection();
	                int type = getPlusData().mDiscPlusType;
	                ArrayList<ListViewData> listData = getPlusData().getTypeDiscPlusListView(type, selectionPos);
	                // An empty list is passed when there is no sub data; initAdapter empties
	                // whatever list it receives.
	                initAdapter(listData != null ? listData : new ArrayList<ListViewData>());
	                if(mDiscInfoText != null && mAnimationText != null && mCDPlay != null
	                   && mCDList != null && mArrowDown != null){
	                    mAnimationText.aniScreen.setVisibility(ImageView.INVISIBLE);
	                    mCDPlay.btn.setVisibility(ImageView.GONE);
	                    mArrowDown.arrow.setVisibility(ImageView.GONE);
	                    mScrFog.setVisibility(ImageView.INVISIBLE);
	                    mArrowDown.flick.setVisibility(ImageView.INVISIBLE);
	                    mDiscInfoText.infoScreen.setVisibility(LinearLayout.VISIBLE);
	                    mCDList.list.setVisibility(ImageView.VISIBLE);
	                    mDiscInfoText.infoScreen.setBackgroundColor(Color.BLACK);
	                }
	            }
	        }
	    }
	}

	/**
	 * DiscPlusの再生ボタン表示更新。
	 */
	public void upDateMediaBtn() {
		// The icon shows the available action: pause while playing, play otherwise.
		if (mCDPlay != null) {
			if (mCDPlay.isPlaying) {
				mCDPlay.btn.setImageResource(R.drawable.music_play_disc_icon_pause);
			} else {
				mCDPlay.btn.setImageResource(R.drawable.music_play_disc_icon_play);
			}
		}
	}

	public Bitmap getDiscNoitem() {
	    return DiscPlusUtils.getDiscNoitem(mContext.getApplicationContext());
	}

	public Bitmap getBlendImage() {
	    return DiscPlusUtils.getBlendImage(mContext.getApplicationContext());
	}

	public Bitmap getTopImage() {
	    return DiscPlusUtils.getTopImage(mContext.getApplicationContext());
	}

	/**
	 * 現在表示しているView種別取得。
	 */
	public final int getCurrentView() {
	    return mCurrentView;
	}

	/**
	 * 現在のアニメーションステータス取得。
	 */
	public final int getAnimationStatus() {
	    return mAniMationStatus;
	}

	/**
	 * 現在のアニメーションエフェクトモード取得。
	 */
	public final int getAnimationEffect() {
	    return mAnimationEffect;
	}

	/**
	 * 現在表示しているView種別設定。
	 */
	public void setCurrentView(int view) {
	    mCurrentView = view;
	}

	/**
	 * 現在のアニメーションエフェクトモード設定。
	 */
	public void setAnimationEffect(int effect) {
	    mAnimationEffect = effect;
	}

	/**
	 * ナビ画面表示中は表示位置を同期する。
	 */
	public int topViewSyncNowPosition() {
	    // In the top view, every getCurrentSelection call re-pushes DiscPlusData's position to the
	    // renderer; the return value is always 0.
	    if (getCurrentView() == 1) {
	        setCurrentSelection(getPlusData().mDiscPlusNowPosition);
	    }
	    return 0;
	}

	public final int getAnimationEffectNext() {
	    return mAnimationEffectNext;
	}

    /**
     * アニメーション開始前処理Preアニメーションエフェクト
     */
    public void preAnimationEffect(int effect) {
        // Marquee scrolling on the title lines pauses during the animation; postAnimationEffect(3)
        // turns it back on.
        if (mDiscInfoText != null) {
            mDiscInfoText.str1.setSelected(false);
            mDiscInfoText.str2.setSelected(false);
        }
        switch (effect) {
                // Rolling marks the view as the wheel again and fades the arrow in if it was
                // hidden.
                case 4:
                mCurrentView = 0;
                if (mArrowDown != null && mArrowDown.arrow.getVisibility() != LinearLayout.VISIBLE) {
                    AlphaAnimation arrowdownanime = new AlphaAnimation(0f, 1f);
                    arrowdownanime.setDuration(500L);
                    mArrowDown.arrow.setAnimation(arrowdownanime);
                    mArrowDown.arrow.setVisibility(LinearLayout.VISIBLE);
                }
                break;

            // Effect 2 only requests a stop.
            case 2:
                stopAnimation();
                break;

            // Restores the wheel overlay; the fog hides on an empty wheel.
            case 5:
                if (mArrowDown != null && mDiscInfoText != null && mAnimationText != null) {
                    mArrowDown.flick.setVisibility(ImageView.INVISIBLE);
                    mDiscInfoText.infoScreen.setVisibility(LinearLayout.VISIBLE);
                    mAnimationText.aniScreen.setVisibility(LinearLayout.INVISIBLE);
                    int totalCount = getTotalCount();
                    mScrFog.setVisibility((totalCount == 0) ? ImageView.INVISIBLE : ImageView.VISIBLE);
                }
                break;

            // Before the top view, the synced position is saved and the whole overlay is hidden.
            case 6:
                // モード同期確立されていない場合、再同期
                if (!mPositionSynced) {
                    mPositionSynced = setCurrentSelection(getPlusData().mDiscPlusNowPosition);
                }
                if (mPositionSynced) {
                    getPlusData().setDiscPlusNowPosition(getCurrentSelection());
                }
                if (mArrowDown != null && mDiscInfoText != null && mAnimationText != null && mCDList != null) {
                    mArrowDown.flick.setVisibility(ImageView.INVISIBLE);
                    mCDList.list.setVisibility(ListView.INVISIBLE);
                    mDiscInfoText.infoScreen.setVisibility(LinearLayout.GONE);
                    mAnimationText.aniScreen.setVisibility(LinearLayout.GONE);
                    mArrowDown.arrow.setVisibility(ImageView.INVISIBLE);
                }
                break;

            // Opens the list. The title copy slides horizontally from a centred offset to its
            // layout position, keeping a fixed vertical offset. Example: a 1280×720 view with a
            // 400×80 copy moves from +440 to 0 in x at +640 in y. Meanwhile the list slides in
            // from the right. Both slides start only when runOnChangeListViewStart posts the
            // runnable registered here.
            case 9:
                mCurrentView = 2;
                if (mAnimationText != null){
                    mScrFog.setVisibility(ImageView.INVISIBLE);
                    mArrowDown.flick.setVisibility(ImageView.INVISIBLE);
                    mArrowDown.arrow.setVisibility(ImageView.GONE);
                    mDiscInfoText.infoScreen.setBackgroundColor(Color.BLACK);
                    int animationScreenWidth = mAnimationText.aniScreen.getWidth();
                    int animationScreenHeight = mAnimationText.aniScreen.getHeight();
                    int startPointx = (this.getWidth() - animationScreenWidth) / 2;
                    int startPointy = this.getHeight() - animationScreenHeight;
                    final TranslateAnimation inAnimationScreen = new TranslateAnimation(
                            startPointx,
                            0.0F,
                            startPointy,
                            startPointy);
                    inAnimationScreen.setDuration(mAnimationDurationMillisec);
                    inAnimationScreen.setAnimationListener(
                        new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    if (mAnimationText != null && mCDPlay != null) {
                                        mCDPlay.btn.setVisibility(ImageView.GONE);
                                        mAnimationText.aniScreen.setVisibility(ImageView.VISIBLE);
                                    }
                                }

                            @Override
                                public void onAnimationRepeat(Animation animation) {
                            }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (mAnimationText != null && mCDPlay != null) {
                                mAnimationText.aniScreen.setVisibility(ImageView.GONE);
                                        mCDPlay.btn.setVisibility(ImageView.GONE);
                                mDiscInfoText.infoScreen.setVisibility(LinearLayout.VISIBLE);
                                    }
                            }
                        });

                    inAnimationList.setDuration(mAnimationDurationMillisec);
                    //CDListのアニメーション終了後ListViewを表示する
                    inAnimationList.setAnimationListener(
                        new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                            }
                                @Override
                                public void onAnimationRepeat(Animation animation) {
                            }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The list is shown again when its slide ends, as it was when
                                    // the slide started.
                                    mCDList.list.setVisibility(ListView.VISIBLE);
                                }
                    });

                    setChangeListView(new Runnable() {
                    @Override
                    public void run() {
                        if ( mAnimationText != null && mCDPlay != null && mCDList != null)  {
                            mDiscInfoText.infoScreen.setVisibility(LinearLayout.INVISIBLE);
                            mCDPlay.btn.setVisibility(ImageView.INVISIBLE);
                            mCDList.list.setVisibility(ListView.VISIBLE);
                            mCDList.list.startAnimation(inAnimationList);
                            mAnimationText.aniScreen.startAnimation(inAnimationScreen);
                            mRunOnChangeListViewStart = null;
                        }
                    }
                    });
                }
                break;

            // Closes the list: the list slides out to the right and is removed at the end, while
            // the title copy slides back to its offset. When the copy's slide ends, the play
            // button returns if the selection has audio items, and the copy is removed.
            case 10:
                if (mAnimationText != null) {
                    mArrowDown.flick.setVisibility(ImageView.INVISIBLE);
                    mCDPlay.btn.setVisibility(ImageView.INVISIBLE);
                    mDiscInfoText.infoScreen.setVisibility(LinearLayout.INVISIBLE);

                    outAnimationList.setDuration(mAnimationDurationMillisec);
                    outAnimationList.setAnimationListener(
                        new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                            }
                                @Override
                                public void onAnimationRepeat(Animation animation) {
                            }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (mCDList != null)    {
                                        mCDList.list.setVisibility(ListView.GONE);
                                    }
                                }
                    });
                    int animationScreenWidth = mAnimationText.aniScreen.getWidth();
                    int animationScreenHeight = mAnimationText.aniScreen.getHeight();
                    int endPointx  = (this.getWidth() - animationScreenWidth) / 2;
                    int endPointy = this.getHeight() - animationScreenHeight;
                    TranslateAnimation outAnimationScreen = new TranslateAnimation(
                            0.0F,
                            endPointx,
                            endPointy,
                            endPointy);
                    outAnimationScreen.setDuration(mAnimationDurationMillisec);
                    outAnimationScreen.setAnimationListener(
                        new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    if (mAnimationText != null) {
                                mAnimationText.aniScreen.setVisibility(LinearLayout.VISIBLE);
                            }
                            }
                                @Override
                                public void onAnimationRepeat(Animation animation) {
                            }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (mAnimationText != null && mCDPlay != null && mDiscInfoText != null) {
                                mDiscInfoText.infoScreen.setBackgroundColor(Color.TRANSPARENT);
                                int audioItemCount = getPlusData().getAudioItemCount();
                                mCDPlay.btn.setVisibility((audioItemCount == 0) ? ImageView.INVISIBLE
                                                          : ImageView.VISIBLE);
                                mDiscInfoText.infoScreen.setVisibility(LinearLayout.VISIBLE);
                                mAnimationText.aniScreen.setVisibility(LinearLayout.GONE);
                            }
                    }
                    });
                    mCDList.list.startAnimation(outAnimationList);
                    mAnimationText.aniScreen.startAnimation(outAnimationScreen);
                }
            break;
        }
    }

	/**
	 * アニメーション終了後処理PostAnimationEffect
	 * Preで設定した物を壊す。また、停止もこれの遷移で行う。
	 */
	public void postAnimationEffect(int effect) {
	    // The stored callback is cleared first, so the effects below can register a new one
	    // through stopAnimation. Opening the list runs effects 8, 3, 9 and 3, because 8 queues 9;
	    // closing runs 10, 3, 7 and 3, because 10 queues 7. A stop that ends with nothing queued
	    // sets the status to 2.
	    mRunOnAnimationEnd = null;
	    switch (effect) {
	        // Opening effect after the surface is created: stop the wheel, then refresh the texts,
	        // fog and play state.
	        case 1:
	            mAlphaAnimation = true;
	            stopAnimation();
	            viewMedia();
	            int currentPosition = getTotalCount();
	            if(mScrFog != null){
	                mScrFog.setVisibility((currentPosition == 0) ? ImageView.INVISIBLE : ImageView.VISIBLE);
	            }
	            setPlaying();
	            break;

	        // Arrived at the top view: the title texts are cleared.
	        case 6:
	            mCurrentView = 1;
	            if (mDiscInfoText != null) {
	                mDiscInfoText.str1.setText(null);
	                mDiscInfoText.str2.setText(null);
	            }
	            mAlphaAnimation = true;
	            stopAnimation();
	            break;

	        case 3:
	            // Controls return only on the wheel view with nothing queued, so the intermediate
	            // stops in the list chains keep them hidden.
	            if (getCurrentView() == 0 && mAnimationEffectNext == 0) {
	                // ボタンアニメーション起動

	                if(mArrowDown != null && mArrowDown.arrow.getVisibility() != LinearLayout.VISIBLE) {
	                    AlphaAnimation am = new AlphaAnimation(0f, 1f);
	                    am.setDuration(500L);
	                    mArrowDown.arrow.setAnimation(am);
	                    mArrowDown.arrow.setVisibility(LinearLayout.VISIBLE);
	                }
	                int audioItemCount = getPlusData().getAudioItemCount();
	                if (mCDPlay != null) {
	                    mCDPlay.btn.setVisibility((audioItemCount == 0) ? ImageView.INVISIBLE
	                                              : ImageView.VISIBLE);
	                }
	                if (mDiscInfoText != null) {
	                    int currentPosition2 = getTotalCount();
	                    mDiscInfoText.str1.setVisibility(LinearLayout.VISIBLE);
	                    mDiscInfoText.str2.setVisibility((currentPosition2 == 0) ? ImageView.INVISIBLE
	                                                   : ImageView.VISIBLE);
	                    if (mDiscInfoText.infoScreen.getVisibility() != LinearLayout.VISIBLE) {
	                        if (mAlphaAnimation) {
	                            AlphaAnimation arrowdownanime = new AlphaAnimation(0f, 1f);
	                            arrowdownanime.setDuration(500L);
	                            mDiscInfoText.infoScreen.setAnimation(arrowdownanime);
	                        }
	                        mDiscInfoText.infoScreen.setVisibility(LinearLayout.VISIBLE);
	                    }
	                }
	            }
	            if (mDiscInfoText != null) {
	                mDiscInfoText.str1.setSelected(true);
	                mDiscInfoText.str2.setSelected(true);
	            }
	            mAnimationEffect = 0;
	            final int effectnext = getAnimationEffectNext();
	            if (effectnext != 0) {
	                // 次のアニメーションエフェクトが存在
	                preAnimationEffect(effectnext);
	                showChangeDiscAnimation(
	                                    new Runnable() {
	                                        @Override
	                                        public void run() {
	                                            postAnimationEffect(effectnext);
	                                    }
	                                    },
	                                    effectnext);
	            } else {
	                mAniMationStatus = 2;
	            }
	            mAnimationEffectNext = 0;
				// Each finished stop restarts the 5 s idle timer, and a flick spin's mode 2 ends
				// here.
				mHandler.removeMessages(1200);
				mHandler.sendEmptyMessageDelayed(1200, 5000L);
				if (mTouchMode == 2) {
					mTouchMode = -1;
				}
	            break;

	        // Returning to the wheel from the top view: stop, then refresh the texts and fog.
	        case 5:
	            mCurrentView = 0;
	            mAlphaAnimation = true;
	            stopAnimation();
	            int currentPosition3 = getTotalCount();
	            // DISC画面再表示
	            viewMedia();
	            if(mScrFog != null){
	                mScrFog.setVisibility((currentPosition3 == 0) ? ImageView.INVISIBLE : ImageView.VISIBLE);
	            }
	            break;

	        case 7:
	            stopAnimation();
	            break;

	        // The list opens only after the wheel has stopped.
	        case 8:
	            mAnimationEffectNext = 9;
	            stopAnimation();
	            break;

	        // In the list view the info panel appears without a fade.
	        case 9:
	            mCurrentView = 2;
	            mAlphaAnimation = false;
	            // 回転止める
	            stopAnimation();
	            break;

	        // Back on the wheel after closing the list; effect 7 runs one more stop, whose end
	        // reveals the controls.
	        case 10:
	            mCurrentView = 0;
	            int totalCount = getTotalCount();
	            if (mScrFog != null) {
	                mScrFog.setVisibility((totalCount == 0) ? ImageView.INVISIBLE : ImageView.VISIBLE);
	            }
	            mAnimationEffectNext = 7;
	            mAlphaAnimation = false;
	            stopAnimation();
	            break;
	    }
	}

	/**
	 * 回転エフェクト起動処理。
	 */
	public void showChangeDiscAnimation(Runnable endRunnable, int effect) {
	    // Without a renderer nothing is recorded, so the end callback never runs and the status
	    // does not change.
	    if (mRenderer != null) {
	        mAnimationEffect = effect;
	        mAniMationStatus = 1;
	        mRunOnAnimationEnd = endRunnable;
	        mRenderer.showChangeDiscAnimation();
	    }
	}

	public void runOnAnimationEnd() {
	    // The field is read once and posted, so the callback runs on the UI thread whichever
	    // thread calls this. It stays set until postAnimationEffect or a new
	    // showChangeDiscAnimation replaces it.
	    Runnable run = mRunOnAnimationEnd;
	    if (run != null) {
	        post(run);
	    }
	}

	public void setTouchRunnable(Runnable endRunnable, int x, int y) {
	    // Stores the point for the runnable, which checks it against the renderer's object rects;
	    // without a renderer the tap is dropped.
	    if (mRenderer != null) {
	        mTouchRunnableX = x;
	        mTouchRunnableY = y;
	        mRunOnTouchRunnableEnd = endRunnable;
	        mRenderer.startTouchRunnable();
	    }
	}

	public void runOnTouchRunnableEnd() {
	    Runnable run = mRunOnTouchRunnableEnd;
	    if (run != null) {
	        post(run);
	    }
	}

	public void setChangeListView(Runnable startRunnable) {
	    // Ignored while a start runnable is pending; the runnable clears the field itself when it
	    // runs.
	    if (mRunOnChangeListViewStart == null && mRenderer != null) {
	        mRunOnChangeListViewStart = startRunnable;
	        mRenderer.setChangeListViewStart();
	    }
	}

	public void runOnChangeListViewStart() {
	    Runnable run = mRunOnChangeListViewStart;
	    if (run != null) {
	        post(run);
	    }
	}

	public boolean getMoveDown(int x, int y) {
	    // 中央アイテムのタップ判定
	    boolean isMoveDown = false;
	    // Tests the point against the centre focus image's hit rect, which is in its parent's
	    // coordinates.
	    if (mCenterCD != null) {
	        mCenterCD.cd.getHitRect(mCenterCD.rc);
	        if (mCenterCD.rc.contains(x, y)) {
	            isMoveDown = true;
	        }
	    }
	    return isMoveDown;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    int width = r - l;
	    int heigth = b - t;
	    // Orientation is re-evaluated only when the bounds changed.
	    if (changed) {
	        /* ランドスケープ判定 */
	        if (heigth < width) {
	            isLandscape = true;
	        } else {
	            isLandscape = false;
	        }
	    }

	    super.onLayout(changed, l, t, r, b);
	}

	// コールバック
	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		/**
		 * 変更時
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// Surface states used here are 1 created, 2 changed and 0 destroyed; viewMedia skips
			// showing the top view while the state is 0.
			if (mRenderer != null) {
			    mRenderer.setSurfaceState(2);
			}
		}

		/**
		 * 破棄時
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mRenderer != null) {
				mRenderer.setSurfaceState(0);
			}
		}

		/**
		 * 生成時
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A new surface resyncs the position, reapplies the data and plays the opening effect
			// 1.
			if (mRenderer != null) {
			    mRenderer.setSurfaceState(1);
			    // 位置同期
			    mPositionSynced = setCurrentSelection(getPlusData().mDiscPlusNowPosition);
			    onDataChanged();
				preAnimationEffect(1);
				showChangeDiscAnimation(
					         new Runnable() {
								@Override
								public void run() {
								    postAnimationEffect(1);
								}
							}, 1);
			}
		}
	};

	public boolean isDrawing() {
		// モード同期確立されていない場合、再同期
		if (!mPositionSynced) {
			mPositionSynced = setCurrentSelection(getPlusData().mDiscPlusNowPosition);
		}
		// The sync above has already run; drawing needs landscape bounds and a synced position.
		return isLandscape & mPositionSynced;
	}

	public void resetRenderMode() {
		// 周期更新モードへ
		setRenderMode(true);
		// Every touch or key restarts this 5 s countdown, and message 1200 returns to on-demand
		// rendering once idle.
		mHandler.removeMessages(1200);
		mHandler.sendEmptyMessageDelayed(1200, 5000L);
	}

	public void setRenderMode(boolean continuously) {
	    // The mode is switched and logged only when it actually changes.
	    if (mSurfaceView != null) {
	        if (continuously) {
	            if (mSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
	                mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	                Log.i(TAG, "RENDERMODE CONTINUOUSLY");
	            }
	        } else {
	            if (mSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
	                mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	                Log.i(TAG, "RENDERMODE WHEN DIRTY");
	            }
	        }
	    }
	}

	public void checkPlayBtn() {
	    // Enabled when the selection has sub items; otherwise it depends on the service reporting
	    // an audio id of 0 or more. A missing or failing service leaves -1 and disables the
	    // button. On an empty wheel isEnable keeps its previous value.
	    int allCount = getTotalCount();

	    if (allCount > 0 && mCDPlay != null) {
	        int discPlusType = getPlusData().mDiscPlusType;
	        int positions = getCurrentSelection();
	        ArrayList<ListViewData> array = getPlusData().getTypeDiscPlusListView(discPlusType, positions);
	        if (array != null && array.size() > 0) {
	            /* 再生ボタン有効(再生可能アイテムあり) */
	            mCDPlay.isEnable = true;
	        } else {
	            /* 再生中アイテムIDを取得し再生中アイテムの有無を確認 */
	            ICorePlayerService service = MusicPlayerUtil.sService;
	            long id = -1;
	            if (service != null) {
	                try {
	                    id = service.getAudioId();
	                } catch (RemoteException ex) {
	                    Log.e(TAG, "setPlaying" + ex.toString());
	                }
	            }
	            if (id < 0) {
	                /* 再生中アイテムがない→再生ボタン無効(再生可能アイテムなし) */
	                mCDPlay.isEnable = false;
	            } else {
	                /* 再生ボタン有効(再生可能アイテムあり) */
	                mCDPlay.isEnable = true;
	            }
	        }
	        mCDPlay.btn.setEnabled(mCDPlay.isEnable);
	    }
	}

	/**
	 * Lowers the flag raised by onDataChanged; isDataChangeApplied reads its inverse.
	 */
	public void dataChangeApplied() {
	    mDataChanged = false;
	}

	boolean isDataChangeApplied() {
	    return !mDataChanged;
	}

	public void onDataChanged() {
	    // With a surface, marks the data as pending and requests a frame. It then recomputes the
	    // disc count, queues the 1100 refresh and restarts continuous rendering. Without a surface
	    // the flag is only cleared.
	    if (mSurfaceView != null) {
	        mDataChanged = true;
	        mSurfaceView.requestRender();
	        setDISCAndgle();
	        mHandler.removeMessages(1100);
	        mHandler.sendEmptyMessage(1100);
	        resetRenderMode();
	    } else {
	        mDataChanged = false;
	    }
	}

	public int getTotalCount() {
	        // The data manager's full count, not the renderer-clamped DISC_INDEX_NUM.
	        return getDataManager().getCount();
	}

	public void reloadItemData(int index) {
	    if (mRenderer != null) {
	        mRenderer.releaseTexture(index);
	    }
	}

	public boolean setCurrentSelection(int index) {
	    // Refused when the manager is stopped or there is no renderer. A jump larger than half the
	    // maximum disc count asks the renderer to reset position and angle: with a maximum of 20,
	    // going from 2 to 15 gives 13 > 10. Returns whether the renderer accepted the index.
	    boolean ret = false;
	    if (!getDataManager().isManagerStop() && mRenderer != null) {
	        // 大きくかけ離れていたら、位置と角度を初期化する。
	        int oldIndex = mRenderer.getCurrentSelection();
	        boolean reset = false;
	        if (Math.abs((oldIndex - index)) > (getMaxDiscCount()/2) ) {
	            reset = true;
	        }
	        ret = mRenderer.setCurrentSelection(index, reset);
	    }
	    return ret;
	}

	public int getCurrentSelection() {
	    // Also syncs from DiscPlusData in the top view. Returns 0 without a renderer or items, the
	    // same as the first item.
	    if (mRenderer != null) {
	        topViewSyncNowPosition();
	        if (getTotalCount() > 0) {
	            return mRenderer.getCurrentSelection();
	        }
	    }
	    return 0;
	}

	public boolean isRolling() {
	    return mRenderer != null ? mRenderer.isRolling() : false;
	}

	public int getMovingMode() {
	    return mRenderer != null ? mRenderer.getMovingMode() : 0;
	}

	public int getMaxDiscCount() {
	    return mRenderer != null ? mRenderer.getMaxDiscCount() : 0;
	}

	public void setSpinDegree(final int range, final boolean isTouch) {
	    // Queued onto the GL thread, so the renderer changes its spin state on its own thread. The
	    // renderer field is read when the event runs, so a destroyed view skips it.
	    if (mSurfaceView != null) {
	        mSurfaceView.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                    if (mRenderer != null) {
	                        mRenderer.spinDISCStart(range, isTouch);
	                    }
	                }
	            });
	    }
	}

	public void setSpinStop() {
	    // Queued to the GL thread like setSpinDegree.
	    if (mSurfaceView != null) {
	        mSurfaceView.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                    if (mRenderer != null) {
	                        mRenderer.spinDISCStop();
	                    }
	                }
	            });
	    }
	}

	public void setDragStop() {
	    // Ends a finger drag on the GL thread; it is called on every release and cancel.
	    if (mSurfaceView != null) {
	        mSurfaceView.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                    if (mRenderer != null) {
	                        mRenderer.dragDISCStop();
	                    }
	                }
	            });
	    }
	}

	public GLSurfaceView getSurfaceView() {
		return mSurfaceView;
	}

    /**
     * Opens the sub list for the selection. startListViewShow loads the data and posts this
     * runnable, or spins by 0 when there is none. run builds the adapter and plays effect 8,
     * starting the 8, 3, 9, 3 chain. A run that finds an animation in progress does nothing.
     */
    private class ListViewRunnable implements Runnable {

        private ArrayList<ListViewData> listViewDatas;
        public void startListViewShow() {
            int resultPositions = getCurrentSelection();
            int type = getPlusData().mDiscPlusType;
            listViewDatas = getPlusData().getTypeDiscPlusListView(type,
                                                                  resultPositions);
            if (listViewDatas != null && listViewDatas.size() > 0) {
                DiscView.this.post(this);
            } else {
                // 　リスト表示不可
                DiscView.this.spinDISCbyIndex(0);
            }
        }

        @Override
        public void run() {
            if (getAnimationStatus() != 1) {
                /* アダプター設定 */
                initAdapter(listViewDatas);
                preAnimationEffect(8);
                showChangeDiscAnimation(
                    new Runnable() {
                            @Override
                            public void run() {
                                postAnimationEffect(8);
                        }
                        },
                    8);
            }
        }

        /**
         * Empties the cached list when the view is destroyed.
         */
        public void onDestroy() {
            if (listViewDatas != null) {
                listViewDatas.clear();
            }
        }
    }

}
