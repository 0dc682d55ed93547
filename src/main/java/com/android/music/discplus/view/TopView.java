/*
 * Hosts the jog-dial panel. It inflates the topview layout into itself and wires a type menu
 * button, a type selector grid and a play/pause button. The TouchJogDial is fed with the list
 * infos of the selected type, taken from the shared DiscPlusData. changeTopView registers
 * mDataUpdateListener and requests a type's list; the listener's start, isContinued, update and
 * end callbacks each call setDataChange, which rebuilds the cycle list and pushes it to the dial.
 * mOldNowPosition carries the dial position from one push to the next. Through PanelSwitcher the
 * view can ask for the disc panel or a render-mode reset.
 */
package com.android.music.discplus.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.music.R;
import com.android.music.common.manager.MusicAppManageFilter;
import com.android.music.common.manager.MusicAppManager;
import com.android.music.common.util.ListType;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.discplus.data.DiscPlusData;
import com.android.music.discplus.data.DiscPlusListInfo;
import com.android.music.discplus.util.DiscPlusManager;
import com.android.music.player.service.ICorePlayerService;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TopView extends FrameLayout {
    private Context mContext = null;
    private RelativeLayout mTopView = null;
    private int mDiscPlusDataType = -1;
    private DiscPlusData mDiscPlusData = null;
    private TouchJogDial mTouchJogDial = null;
    private Button mTypeMainBtn       = null;
    private LinearLayout mTypeSelect  = null;
    private ImageView mPlayBtn        = null;
    private PanelSwitcher mPanelSwitcher = null;
    /**
     * Cycle list last built by setDataChange. changeTopView treats a non-empty list as already
     * loaded when the same type is reselected.
     */
    private ArrayList<DiscPlusListInfo> mDiscIndexCycleDataList = null;
    private DiscPlusData.DataUpdateListener mDataUpdateListener = null;
    /**
     * Set by start while view type 101 loads; a second start before end first sends a final push
     * for the earlier load.
     */
    private boolean mIsDataThreadStart = false;
    /**
     * Previous dial position sent with each push. -1 after a type change from the menu; replaced
     * by the current position after each final push and each time the view becomes visible.
     */
    private int mOldNowPosition = -1;
    
    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;
        initSetting();
        // Every callback clears the dial's mIsDataChange flag before pushing data; changeTopView
        // sets that flag when it requests a type.
        mDataUpdateListener = new DiscPlusData.DataUpdateListener() {
            @Override
            public void start(int type) {
                int viewType = ListType.getDiscPlusViewType(mDiscPlusDataType);
                if (101 == viewType) {
                    // A start arriving while an earlier load is still marked started first gets a
                    // final push, so mOldNowPosition is updated before the new load begins.
                    if (mIsDataThreadStart) {
                        if (null != mTouchJogDial) {
                            mTouchJogDial.mIsDataChange = false;
                        }
                        setDataChange(true);
                        mIsDataThreadStart = false;
                    }
                    if (null != mTouchJogDial) {
                        mTouchJogDial.mIsDataChange = false;
                    }
                    setDataChange(false);
                    mIsDataThreadStart = true;
                }
            }
            @Override
            public void isContinued(boolean isThreadStop) {
                int viewType = ListType.getDiscPlusViewType(mDiscPlusDataType);
                // Trace: view type 101 always gets an intermediate push. Any other type gets a
                // final push only while the thread is not stopped, and a stopped thread of another
                // type gets nothing.
                if (!isThreadStop || 101 == viewType) {
                    if (101 == viewType) {
                        if (null != mTouchJogDial) {
                            mTouchJogDial.mIsDataChange = false;
                        }
                        setDataChange(false);
                    } else {
                        if (null != mTouchJogDial) {
                            mTouchJogDial.mIsDataChange = false;
                        }
                        setDataChange(true);
                    }
                }
            }
            @Override
            public void update() {
                // Intermediate refreshes are skipped while the panel is hidden.
                if (getVisibility() == VISIBLE) {
                    int viewType = ListType.getDiscPlusViewType(mDiscPlusDataType);
                    if (101 == viewType) {
                        if (null != mTouchJogDial) {
                            mTouchJogDial.mIsDataChange = false;
                        }
                        setDataChange(false);
                    }
                }
            }
            @Override
            public void end() {
                if (null != mTouchJogDial) {
                    mTouchJogDial.mIsDataChange = false;
                }
                setDataChange(true);
                mIsDataThreadStart = false;
            }
        };
    }
    
    /**
     * isDataThreadStop marks a final push. Only then is the current position saved as
     * mOldNowPosition, so intermediate pushes all receive the same earlier position. Nothing
     * happens without DiscPlusData, and nothing reaches the dial without it.
     */
    private void setDataChange(boolean isDataThreadStop) {
        if (null != mDiscPlusData) {
            int viewType = ListType.getDiscPlusViewType(mDiscPlusDataType);
            mDiscIndexCycleDataList = mDiscPlusData.reDefineDiscPlusListInfos(viewType, mDiscPlusData.mDiscPlusListInfos);
            if (null != mTouchJogDial) {
                mTouchJogDial.setTypeIndexDataInfos(isDataThreadStop,
                        mOldNowPosition,
                        mDiscPlusDataType,
                        mDiscPlusData,
                        mDiscIndexCycleDataList);
                if (isDataThreadStop) {
                    mOldNowPosition = mDiscPlusData.mDiscPlusNowPosition;
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initTopView();
    }
    
    /**
     * Runs from the constructor. Each new TopView clears the shared DiscPlusData list infos and
     * starts from its stored type.
     */
    private void initSetting() {
        if (null == mDiscPlusData) {
            mDiscPlusData = DiscPlusData.createInstance(mContext.getApplicationContext());
        }
        mDiscPlusData.clearDiscPlusListInfos();
        mDiscPlusDataType = mDiscPlusData.mDiscPlusType;
    }
    
    private void initTopView() {
        if (mContext != null) {
            LayoutInflater factory = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // Inflated without a parent and added to this view only at the end of the method,
            // after every listener is attached.
            mTopView = (RelativeLayout)factory.inflate(R.layout.topview, null);
            mTouchJogDial = (TouchJogDial)mTopView.findViewById(R.id.touchview_jogdial);
            RelativeLayout cursor = (RelativeLayout)mTopView.findViewById(R.id.topview_cycle_cursor_data);
            
            mTouchJogDial.setCycleCursorIndexData(this, cursor);
            mTouchJogDial.setArrowUp(mTopView);
            
            // Loads the current type without telling the manager about a type change or resetting
            // the filter; outside landscape this call does nothing.
            changeTopView(false, false, mDiscPlusDataType);
            
            Button btn = (Button)mTopView.findViewById(R.id.topview_type_main);
            mTypeMainBtn = btn;
            mTypeMainBtn.setText(getTypeStringResId(mDiscPlusDataType));
            mTypeMainBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // mTypeSelect is assigned below this listener, but the field is read at click
                    // time, so it is set by then.
                    if (null != mTypeSelect) {
                        if (mTypeSelect.getVisibility() == VISIBLE) {
                            mTypeSelect.setVisibility(INVISIBLE);
                        } else {
                            mTypeSelect.setVisibility(VISIBLE);
                            
                            int rowCount = mTypeSelect.getChildCount();
                            for (int i = 0; i < rowCount; i++) {
                                ViewGroup tr = (ViewGroup)mTypeSelect.getChildAt(i);
                                int colCount = tr.getChildCount();
                                for (int j = 0; j < colCount; j++) {
                                    View column = tr.getChildAt(j);
                                    if (column instanceof Button &&
                                            column.getVisibility() == View.VISIBLE) {
                                        // Opening the selector marks as selected the visible
                                        // button whose tag equals the current type, and unmarks
                                        // the others.
                                        if ((Integer)column.getTag() == mDiscPlusDataType) {
                                            column.setSelected(true);
                                        } else {
                                            column.setSelected(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            
            mTypeSelect = (LinearLayout)mTopView.findViewById(R.id.topview_type_select);
            mTypeSelect.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
            
            ImageView iv = (ImageView)mTopView.findViewById(R.id.topview_btn_play);
            mPlayBtn = iv;
            mPlayBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ICorePlayerService player = MusicPlayerUtil.sService;
                    if (null == player) {
                        return;
                    }
                    try {
                        boolean bIsPlaying = player.isPlaying();
                        // If nothing is loaded, the last played file is prepared instead of
                        // calling play. The icon is then refreshed from the service's new state.
                        if (bIsPlaying) {
                            player.pause();
                        } else {
                            if (player.getCurrentMedia() == null) {
                                player.prepareWithLastPlayedFile(true);
                            } else {
                                player.play();
                            }
                        }
                        setPlayButtonImage();
                    } catch (RemoteException re) {
                        Log.e("TopView", "topview_btn_play : onTouch.ACTION_UP " + re.toString());
                    }
                }
            });
            
            setMenuType();
            addView(mTopView);
        }
    }
    
    public void setPanelSwitcher(PanelSwitcher view) {
        mPanelSwitcher = view;
    }

    public void changeDiscView() {
        if (null != mPanelSwitcher) {
            mPanelSwitcher.moveUp();
        }
    }
    
    public void resetRenderMode() {
        if (null != mPanelSwitcher) {
            mPanelSwitcher.resetRenderMode();
        }
    }
    
    /**
     * Reads the service at call time; leaves the icon unchanged if the service or button is
     * missing or the remote call fails.
     */
    public void setPlayButtonImage() {
        try {
            ICorePlayerService player = MusicPlayerUtil.sService;
            if (null != player && 
                    null != mPlayBtn) {
                if (player.isPlaying()) {
                    mPlayBtn.setImageResource(R.drawable.music_play_disc_icon_pause);
                } else {
                    mPlayBtn.setImageResource(R.drawable.music_play_disc_icon_play);
                }
            }
        } catch (RemoteException re) {
            Log.d("TopView", "setPlayButtonImage(), "
                  + "RemoteException," + re.toString());
        }
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        
        if (visibility == VISIBLE) {
            // Becoming visible snapshots the current position so the next final data push starts
            // from it.
            mOldNowPosition = mDiscPlusData.mDiscPlusNowPosition;
            if (null == mTopView) {
                initTopView();
            }
            setPlayButtonImage();
            // The 0.6 to 1.0 fade over 500 ms runs only on an actual change from hidden to
            // visible, not on a repeated VISIBLE call.
            if (oldVisibility != VISIBLE) {
                AlphaAnimation alphaAnimation =
                    new AlphaAnimation(0.6f, 1.0f);
                alphaAnimation.setDuration(500L);
                mTopView.setAnimation(alphaAnimation);
            }
        } else {
            // Hiding removes the dial's cursor overlay and the flick-up hint, so neither is
            // showing when the panel returns.
            if (null != mTouchJogDial) {
                mTouchJogDial.invisibleCycleCursorIndexData();
            }
            mTopView.setAnimation(null);
            ImageView iv = (ImageView)mTopView.findViewById(R.id.topview_flickup);
            iv.setVisibility(INVISIBLE);
        }
    }
    
    /**
     * After the dial reference is dropped, the listener callbacks skip dial work and changeTopView
     * returns at once.
     */
    public void onDestroy() {
        if (null != mTouchJogDial) {
            mTouchJogDial.clearTouchJogDial();
            mTouchJogDial = null;
        }
    }
    
    /**
     * Builds the selector buttons. Types 1 and 2 always come first, then each saved menu value
     * from 3 to 8 in saved order; a non-numeric token makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void setMenuType() {
        if (null != mTypeSelect) {
            String menu = MusicValueSaveController.getMusicMenu(mContext);
            StringTokenizer st = new StringTokenizer(menu, "|");
            
            ArrayList<Integer> menuTypeList = new ArrayList<Integer>();
            menuTypeList.add(1); // All
            menuTypeList.add(2); // Playlist
            
            while (st.hasMoreElements()) {
                String value = st.nextElement().toString();
                int menuType = Integer.valueOf(value);
                if (3 <= menuType &&
                        8 >= menuType) {
                    menuTypeList.add(menuType); // Add Option Setting Menu
                }
            }
            
            int type = -1;
            int resId = -1;
            int i = 0;
            int maxSize = menuTypeList.size();
            // first four entries go to column 0, the rest to column 1
            int maxColumSize = 4;
            // Example: list [1, 2, 3, 4, 5]. i = 4 gives translateI 0, so type 5 becomes row 0's
            // second button.
            for (i = 0; i < maxSize; i++) {
                int translateI = i;
                if (translateI > maxColumSize - 1) {
                    translateI = i - 4;
                }
                ViewGroup tr = (ViewGroup)mTypeSelect.getChildAt(translateI);
                
                type = menuTypeList.get(i);
                Button btn = null;
                
                if (i > maxColumSize - 1) {
                    btn = (Button)tr.getChildAt(1);
                } else {
                    btn = (Button)tr.getChildAt(0);
                }
                
                // The tag carries the type, which the click listeners read back.
                btn.setTag(Integer.valueOf(type));
                
                resId = getTypeStringResId(type);
                btn.setText(resId);
                btn.setOnClickListener(mOnClickListener);
                btn.setVisibility(VISIBLE);
            }
            
            if (null != menuTypeList) {
                menuTypeList.clear();
            }
        }
    }
    
    /**
     * Does nothing outside landscape or without a dial. is is passed through to the data request.
     * When isInit is true, only a genuine menu choice reloads: reselecting the same type while its
     * cycle list is non-empty returns early.
     */
    public void changeTopView(boolean isInit, boolean is, int type) {
        Configuration configuration = (mContext.getResources()).getConfiguration();
        
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE ||
                null == mTouchJogDial) {
            return;
        }
        
        if (!is &&
                isInit &&
                mDiscPlusDataType == type &&
                mDiscIndexCycleDataList != null &&
                mDiscIndexCycleDataList.size() > 0) {
            return;
        }
        
        if (null == mDiscPlusData) {
            mDiscPlusData = DiscPlusData.createInstance(mContext.getApplicationContext());
        }
        
        // A menu-driven change tells the shared manager before the new list is requested.
        if (isInit) {
            DiscPlusManager dataManager = DiscPlusManager.createInstance(mContext.getApplicationContext());
            dataManager.changeType();
        }
        mTouchJogDial.mIsDataChange = true;
        
        mDiscPlusDataType = type;
        mDiscPlusData.setTopViewDataUpdateListener(mDataUpdateListener);
        // The listener is registered before the request so that the callbacks for this load reach
        // this view.
        mDiscPlusData.getTypeDiscPlusListInfos(is, type, 200);
        
        // A menu change also records the type in the app filter and drops the old position;
        // otherwise the current position is kept.
        if (isInit) {
            MusicAppManageFilter filter = MusicAppManager.getInstance().getManagFilter();
            filter.listType = type;
            mOldNowPosition = -1;
        } else {
            mOldNowPosition = mDiscPlusData.mDiscPlusNowPosition;
        }
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (null != mTypeMainBtn &&
                    null != mTypeSelect) {
                Integer tag = (Integer)v.getTag();
                int resId = getTypeStringResId(tag);
                
                // Unknown tags map to -1 and are ignored. A known type resets the position to 0,
                // relabels the main button, closes the selector and reloads through the isInit
                // path.
                if (resId > -1) {
                    mDiscPlusData.setDiscPlusNowPosition(0);
                    mTypeMainBtn.setText(resId);
                    mTypeSelect.setVisibility(INVISIBLE);
                    changeTopView(true, false, tag);
                }
            }
        }
    };
    
    /**
     * Maps types 1 to 9 to label string ids; any other value gives -1.
     */
    private int getTypeStringResId(int type) {
        int resId = -1;
        
        switch(type) {
        case 1:
            resId = R.string.all;
            break;
        case 2:
            resId = R.string.playlists;
            break;
        case 3:
            resId = R.string.albums;
            break;
        case 4:
            resId = R.string.artists;
            break;
        case 5:
            resId = R.string.genres;
            break;
        case 6:
            resId = R.string.folders;
            break;
        case 7:
            resId = R.string.composers;
            break;
        case 8:
            resId = R.string.years;
            break;
        case 9:
            resId = R.string.podcasts;
            break;
        default:
            break;
        }
        
        return resId;
    }
    
    /**
     * Called by PanelSwitcher before this panel is shown again.
     */
    public void setNowPosition() {
        if (null != mTouchJogDial) {
            mTouchJogDial.setNowDegree();
        }
    }
    
    /**
     * Without a dial no fling start point qualifies, so PanelSwitcher will not switch from this
     * panel.
     */
    public boolean getMoveUp(int eventX, int eventY) {
        boolean ret = false;
        
        if (null != mTouchJogDial) {
            ret = mTouchJogDial.isMoveUpPosition(eventX, eventY);
        }
        
        return ret;
    }
    
    public void closeTypeSelect() {
        if (null != mTypeSelect) {
            mTypeSelect.setVisibility(INVISIBLE);
        }
    }
}
