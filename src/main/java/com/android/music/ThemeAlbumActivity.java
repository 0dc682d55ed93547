/*
 * Shows one theme album: the launching intent supplies a code, name, description and picture URL,
 * which fill the title, an expandable description, an AutoRefreshListView driven by
 * ThemeAlbumAdapter, and a cover picture. The picture comes from the DrawableReference cache, or
 * is downloaded on a background thread that then posts UPDATE_THEME_PIC to mBgHandle. Application
 * background changes and the adapter's footer callback also reach the UI through mBgHandle.
 * Playback broadcasts are received only between onResume and onPause, while the music service is
 * bound, and refresh the now-playing bar and the adapter. A popup menu, opened by the menu button
 * or the menu key, starts the settings, search or bluetooth screens.
 */
package com.android.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.music.bluetooth.BluetoothPlayingModeActivity;
import com.android.music.utils.DrawableReference;
import com.android.music.utils.MusicExitController;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.ScrollAdapter;
import com.android.music.utils.ThemeAlbumAdapter;
import com.android.music.view.AutoRefreshListView;
import com.obtatec.statistics.GNStatisticsAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initialLayout registers this activity with the application for background changes and with
 * MusicExitController for exit requests, and onDestroy removes both registrations.
 */
public class ThemeAlbumActivity extends  Activity implements BackgroundChangeListener, 
                                              MusicExitController.MusicExitListener,ServiceConnection{

    private AutoRefreshListView mListView;
    private PopupWindow mMenu;
    private ImageButton mMenuButton;
    private TextView mDescription;
    private FrameLayout mOnlineTrackLayout;
    
    private MusicExitController mMusicExitController;
    
    private ThemeAlbumAdapter mContenAdapter;
    
    /**
     * Message codes handled by mBgHandle: UPDATE_THEME_PIC reloads the cover from the cache and
     * UPDATE_APP_BG reapplies the application background.
     */
    private final int UPDATE_THEME_PIC = 100;
    private final int UPDATE_APP_BG = 101;
    private InfoHolder mInfoHolder = new InfoHolder();
    private ImageView mThemePic;
    /**
     * Set once in onCreate, so the description ignores clicks that arrive within 900 ms of
     * creation.
     */
    private long mClickTime = 0;
    
    /**
     * Each notifyChange queues the footer reset 3000 ms later on mBgHandle; no earlier post is
     * removed, so several calls queue several resets.
     */
    private ScrollAdapter.RefreshListViewFoot mRefreshListFoot = new ScrollAdapter.RefreshListViewFoot(){
        
        @Override
        public void notifyChange() {
            mBgHandle.postDelayed(mFootViewHideRunnable, 3000);  
        }
    };
    
    private Runnable mFootViewHideRunnable = new Runnable() {
        
        @Override
        public void run() {
            mListView.setListFootView();  
        }
    };
    
    private MusicUtils.ServiceToken mToken; 
    
    /**
     * Registered in onResume and unregistered in onPause, so it only runs while the activity is in
     * the foreground.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MusicUtils.updateNowPlaying(ThemeAlbumActivity.this);
            // playback state changed, let the adapter refresh
            if (mContenAdapter != null) {
                // The adapter refresh is delayed by 200 ms rather than run at once.
                mContenAdapter.delayNotify(200);
            }
        }
    };
    
    /**
     * Filled once in onCreate from intent extras; each field defaults to an empty string, so later
     * trim and span calls never see null.
     */
    class InfoHolder{
        String mCode;
        String mName;
        String mDesc;
        String mPicUrl;
    }
    
    DrawableReference mDrawableReference = DrawableReference.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_track_layout);
        mClickTime = System.currentTimeMillis();
        Intent intent = getIntent();
        mInfoHolder.mCode = intent.getExtras().getString("code","");
        mInfoHolder.mName = intent.getExtras().getString("name","");
        mInfoHolder.mDesc = intent.getExtras().getString("description","");
        // Trimmed so that the enlarged first character set in initialLayout is a visible one
        // rather than a space.
        mInfoHolder.mDesc = mInfoHolder.mDesc.trim();
        mInfoHolder.mPicUrl = intent.getExtras().getString("url","");
        initialLayout();
    }

    private void initialLayout() {
        mOnlineTrackLayout = (FrameLayout) findViewById(R.id.online_track_layout);
        ((GnMusicApp) getApplication()).addCallback(this);
        // Needs mOnlineTrackLayout, so it must follow the findViewById above.
        setBackground();
        // The popup is built before the button listener so the listener finds mMenu set.
        createPopupMenu();
        mMenuButton = (ImageButton) findViewById(R.id.main_menu2);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View arg0) {
                // When the oversea flag is set, the button does nothing and the menu key remains
                // the only way to open the popup.
                if (mMenu != null && !MusicUtils.GN_OVERSEA_DISABLE_MENU_BUTTON_FOR_POPUP_MENU) {
                    mMenu.showAsDropDown(mMenuButton);
                }
            }

        });
        mMusicExitController = MusicExitController.getInstance();
        mMusicExitController.setMusicExitListener(this);
        mListView = (AutoRefreshListView)findViewById(R.id.online_track_list);
        // The adapter receives the footer callback and the album code and name; it also handles
        // group clicks and gets the list itself so it can work with the list directly.
        mContenAdapter = new ThemeAlbumAdapter(this,mRefreshListFoot,mInfoHolder.mCode,mInfoHolder.mName);
        mListView.setAdapter(mContenAdapter);
        mListView.setOnGroupClickListener(mContenAdapter);
        mContenAdapter.setExpandableListView(mListView);
        ImageButton back = (ImageButton)findViewById(R.id.online_track_back);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();                
            }
        });
        TextView title = (TextView)findViewById(R.id.online_title);
        title.setText(mInfoHolder.mName);
        
        mDescription = (TextView)findViewById(R.id.theme_description);
        SpannableStringBuilder builder = new SpannableStringBuilder(mInfoHolder.mDesc);
        // Enlarges only the first character (range 0 to 1) to 1.5 times, e.g. the "T" of "Theme
        // songs". An empty description makes setSpan throw; the exception is logged and the text
        // is shown without the span.
        try{
    	builder.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
        	Log.d("ThemeAlbumActivity", "setSpan error");
        }
        mDescription.setText(builder);
        mDescription.setVerticalFadingEdgeEnabled(true);
        mDescription.setFadingEdgeLength(20);
        mDescription.setOnClickListener(new View.OnClickListener() {
            
            // Toggle state kept per listener: false means collapsed, so the next accepted click
            // expands.
            boolean isExpandable=false;

            @Override
            public void onClick(View v) {
                // Clicks less than 900 ms from creation, in either direction, do nothing. A click
                // 500 ms after onCreate is ignored, one at 1200 ms expands the text, and the next
                // click collapses it to 4 lines.
                long span = System.currentTimeMillis() - mClickTime;
                if(Math.abs(span)>=900){
                    if(!isExpandable){
                        // Integer.MAX_VALUE lifts the line limit so the whole description shows.
                        mDescription.setMaxLines(Integer.MAX_VALUE);
                    }else{
                        mDescription.setMaxLines(4);
                    }
                    isExpandable = !isExpandable;
                }
                
            }
        });
        mThemePic = (ImageView)findViewById(R.id.theme_pic);
        downLoadPic();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The menu content is rebuilt on every start; mMenu is already set because onCreate built
        // it.
        if(mMenu!=null)
            setMenuContent();
    }
    
    @Override
    protected void onResume() {
        // Binding here and unbinding in onPause keeps the service connection and the receiver
        // registration paired, so unregisterReceiver in onPause never sees an unregistered
        // receiver.
        mToken = MusicUtils.bindToService(this);
        MusicUtils.updateNowPlaying(this);
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.android.music.playstatechanged");
        iF.addAction("com.android.music.metachanged");
        iF.addAction("com.android.music.queuechanged");
        iF.addAction("com.android.music.refreshbar");
        
        registerReceiver(mStatusListener, iF);
	    GNStatisticsAgent.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        MusicUtils.unbindFromService(mToken);
        unregisterReceiver(mStatusListener);
    	GNStatisticsAgent.onPause(this);
        super.onPause();
    }
    
    private void createPopupMenu() {
        // Width comes from the menu_item_width dimension, and the height wraps the list.
        mMenu = new PopupWindow(getResources().getDimensionPixelSize(R.dimen.menu_item_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // In order to support click outside to dismiss popup menu,
        // we must set the background, and then could get touchable,
        // could use setTouchInterceptor and setOutsideTouchable.
        mMenu.setBackgroundDrawable(new ColorDrawable());
        mMenu.setTouchable(true);
        mMenu.setFocusable(true);
        mMenu.setOutsideTouchable(true);
        // A touch outside the popup dismisses it and is consumed; every other touch passes through
        // to the popup.
        mMenu.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mMenu.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Fills the popup once at creation; onStart refills it.
        setMenuContent();
    }
    
    private void setMenuContent() {
        try {
            if (MusicUtils.GN_SRS_SUPPORT || MusicUtils.GN_DTS_SUPPORT) {
            	if (MusicUtils.sService != null) {
    	            MusicUtils.sService.getAudioId();
            	}
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        View popview = LayoutInflater.from(this).inflate(R.layout.menu_popup, null);
        ListView tmp = (ListView)popview.findViewById(R.id.menu_list);
        // The SimpleAdapter keeps this same list, so the items added below appear in the menu.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String[] from = { "item" };
        int[] to = { R.id.menu_item };
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.menu_item, from, to);
        // Menu positions follow the array order: 0 opens settings, 1 opens search, 2 opens
        // bluetooth playing mode, and any other position only closes the popup.
        String[] items = getResources().getStringArray(R.array.online_catalog_menu);
        for (String item : items) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("item", item);
            list.add(map); 
        }
        tmp.setAdapter(adapter);
        tmp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent in = new Intent(ThemeAlbumActivity.this,SettingActivity.class);
					    startActivity(in);
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(ThemeAlbumActivity.this, OnlineMusicSearchActivity.class);
                        startActivity(intent);
                        break;
                    case 2: 
        				Intent bluetoothIntent = new Intent(ThemeAlbumActivity.this, BluetoothPlayingModeActivity.class);
        				// If the bluetooth screen cannot be started, the failure is only logged
        				// and the popup still closes.
        				try {
        					startActivity(bluetoothIntent);
        				} catch (Exception e) {
        					Log.d("ThemeAlbumActivity", "could not find  BluetoothPlayingModeActivity");
        				}
        			break;
                    default:
                    	break;
                }
                mMenu.dismiss(); 
            }
        });
        mMenu.setContentView(popview);
        // Because the popup is focusable, the menu key goes to its content view; on key up it
        // closes the popup and reports the event as handled, while key down is left unhandled.
        mMenu.getContentView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (mMenu != null && mMenu.isShowing()) {
                                mMenu.dismiss();
                            }
                            handled = true;
                        }
                        break;
                }
                return handled;
            }
        });
    }
    
    /**
     * Undoes both registrations made in initialLayout.
     */
    protected void onDestroy() {
        super.onDestroy();
        ((GnMusicApp) getApplication()).removeCallback(this);
        mMusicExitController.removeMusicExitListener(this);
    }
    
    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread and may touch views posted from the download thread.
     */
    private Handler mBgHandle = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == UPDATE_APP_BG)
                setBackground();
            else if(msg.what == UPDATE_THEME_PIC){
                // Rebuilds the same path that downLoadPic used and reads it back through the
                // cache; if the cache returns null the image stays unchanged.
                String picPath = OnlineUtil.getFilePath(16, mInfoHolder.mCode, mInfoHolder.mPicUrl);
                Drawable d = mDrawableReference.getBitmapByName(picPath);
                if(d!=null)
                    mThemePic.setImageDrawable(d);
            }
        }
        
    };

    @Override
    public void onBackgroundChange() {
        // Sent as a message so the background change is applied on the UI thread, whichever thread
        // the callback comes from.
        mBgHandle.sendMessage(mBgHandle.obtainMessage(UPDATE_APP_BG));
    }
    
    private void setBackground() {
        Drawable bgDrawable = ((GnMusicApp) getApplication()).getBgDrawable();
        mOnlineTrackLayout.setBackgroundDrawable(bgDrawable);
    }

    @Override
    public void onExit() {
        this.finish();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder arg1) {
        // Refreshes the now-playing bar as soon as the service connects.
        MusicUtils.updateNowPlaying(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        
    }
    
    /**
     * A cached picture is shown at once. Otherwise a download starts only if external storage is
     * mounted, a network is available and OnlineUtil reports enough space; if any check fails, no
     * picture is loaded.
     */
    private void downLoadPic() {
        final String picPath = OnlineUtil.getFilePath(16, mInfoHolder.mCode, mInfoHolder.mPicUrl);
        Drawable bitmap = mDrawableReference.getBitmapByName(picPath);
        if (bitmap != null) {
            mThemePic.setImageDrawable(bitmap);
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && OnlineUtil.hasNetworkInfo(this)
                && OnlineUtil.isSDCardSpaceEnough()) {
            new Thread(){
                public void run() {
                    // mkdir creates only the last directory level of PIC_PATH.
                    File temp = new File(OnlineUtil.PIC_PATH);
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    URL url = null;
                    InputStream inputStream = null;
                    String tempPicPath = picPath;
                    try {
                        url = new URL(mInfoHolder.mPicUrl.trim());
                        HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
                        // Allows 6 seconds to connect and 90 seconds between reads.
                        conn.setConnectTimeout(6000);
                        conn.setReadTimeout(90000);
                        conn.setRequestMethod("GET");
                        int responseCode = conn.getResponseCode();
                        // Accepts status 200 or 302 and rejects HTML bodies, which would be pages
                        // rather than images.
                        if((responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
                                && (conn != null && !(conn.getContentType().contains("text/html")))) {
                            inputStream = conn.getInputStream();
                            // A non-null result from getFilePath counts as success and posts
                            // UPDATE_THEME_PIC, which loads the picture through the cache on the
                            // UI thread.
                            tempPicPath = OnlineUtil.getFilePath(inputStream, tempPicPath, null);
                            if (tempPicPath != null) {
                                mBgHandle.sendEmptyMessage(UPDATE_THEME_PIC);
                            }
                        }
                    } catch (MalformedURLException e) {
                        // Any failure is only logged; no message is sent, so the cover keeps its
                        // previous image.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.getCause();
                        e.printStackTrace();
                    }
                };
            }.start();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the popup under the menu button, and the key event is still passed on
        // to the superclass.
        if(keyCode == KeyEvent.KEYCODE_MENU
        && mMenu != null) {
            mMenu.showAsDropDown(mMenuButton);
        }           
        return super.onKeyUp(keyCode, event);
    }

}
