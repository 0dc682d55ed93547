/*
 * Keeps a small home-screen music widget in step with MediaPlaybackService. The service calls
 * notifyChange, which coalesces change events through mHandler into performUpdate. performUpdate
 * then posts one delayed message per widget id, and the handler builds RemoteViews with the title,
 * the play or pause icon and the album art, wires the buttons and pushes the views. Framework
 * callbacks (onUpdate, onEnabled and the theme-change broadcast) go through upBgBitmap instead.
 * That method either asks a running service, by broadcast, to redraw, or draws only the default
 * background. mContext is shared state set by the callbacks and the service entry points, and the
 * cached artist bitmap is reused across updates until the artist or album changes.
 */
package com.android.music;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.ThemeUtils;
import com.obtatec.theme.export.ThemeAppBgReader;

public class MediaSmallWidgetProvider extends AppWidgetProvider {
    
	/**
	 * Value of the "command" extra in the broadcasts built by onUpdate and upBgBitmap.
	 */
	public static final String CMDAPPWIDGETUPDATE = "smallwidgetupdate";
	private static final String TAG = "MediaSmallWidgetProvider";
	
	/**
	 * Created lazily by getInstance; the framework builds its own receiver instances for
	 * broadcasts, so fields set on one object are not seen by another.
	 */
	private static MediaSmallWidgetProvider sInstance;
	private Bitmap mLockScreenDefaultBg; // 锁屏默认背影
	/**
	 * Cached art for mArtistName and mAlbumName; updateUI reloads it only when either of these
	 * changes.
	 */
	private Bitmap mArtistBitmap;
	private String mArtistName;
	private String mAlbumName;
	/**
	 * The application context, taken from the context each callback is given.
	 */
	private Context mContext;
	private static final String APPLY_THEME_ACTION = "com.obtatec.intent.action.theme.change";
	private static final int MSG_WIDGET_UPDATE = 0x00;
	/**
	 * MSG_WIDGET_UPDATE triggers performUpdate for all widgets, while MSG_WIDGET_UPDATE_UI renders
	 * the single widget id carried in arg1.
	 */
	private static final int MSG_WIDGET_UPDATE_UI = 0x01;

	/**
	 * Synchronized so that two threads making the first call still end up with one shared
	 * instance.
	 */
	static synchronized MediaSmallWidgetProvider getInstance() {
		if (sInstance == null) {
			sInstance = new MediaSmallWidgetProvider();
		}
		return sInstance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,  
			int[] appWidgetIds) {  
		Intent updateIntent = new Intent(
				"com.obtatec.music.musicservicecommand");
		updateIntent.putExtra("command",
				MediaSmallWidgetProvider.CMDAPPWIDGETUPDATE);
		updateIntent.putExtra("appWidgetIds", appWidgetIds);
		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, so
		// nothing is launched from the manifest; when the service is not running, upBgBitmap below
		// still draws a background.
		updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(updateIntent);
		LogUtil.i(TAG, "onUpdate---初始化主题");
		upBgBitmap();
	}

	/**
	 * A null id array means every placed instance of this provider; one RemoteViews object with
	 * the paused icon is pushed to each id.
	 */
	public void defaultAppWidget(Context context, int[] appWidgetIds) {
		LogUtil.i(TAG, "defaultAppWidget()");
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		if(appWidgetIds == null){
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
					context, MediaSmallWidgetProvider.this.getClass()));
		}
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.album_infozone_appwidget_small);
		views.setImageViewResource(R.id.control_play,
				R.drawable.smallwidget_selector_parse);
		views.setViewVisibility(R.id.alllinearlayout, View.VISIBLE);
		if(appWidgetIds != null){
			for(int i=0; i<appWidgetIds.length; i++){
				int appWidgetId = appWidgetIds[i];
				linkButtons(context, views, false, appWidgetId );
				pushUpdate(appWidgetManager, appWidgetId, views );
			}
		}
	}

	/**
	 * Builds four click targets: the album picture opens the playback viewer, and the play, next
	 * and previous buttons send explicit command intents to MediaPlaybackService.
	 */
	private void linkButtons(Context context, RemoteViews views,
			boolean playerActive, int appWidgetId) {
		LogUtil.i(TAG, "linkButtons()--begin");
		Intent intent;
		PendingIntent pendingIntent;
		final ComponentName serviceName = new ComponentName(context,
				MediaPlaybackService.class);
		// 增加来源识别
		final Uri sendSourceUri = Uri.parse("music://com.obtatec.music.command"
				+ "?" + "cmd_send_from" + "=" + "small_widget");

		intent = new Intent("com.android.music.PLAYBACK_VIEWER");
		// All intents share request code 0 but carry different actions, so each button keeps its
		// own PendingIntent.
		pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.ablumpic, pendingIntent);

		// Now the buttons
		intent = makeIntent("com.obtatec.music.musicservicecommand.togglepause",serviceName, sendSourceUri);
		// Only the toggle-pause intent carries this extra; next and previous do not.
		intent.putExtra("if_notifi_widget", true);
		pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.control_play, pendingIntent);

		intent = makeIntent("com.obtatec.music.musicservicecommand.next",serviceName,sendSourceUri);
		pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.control_next, pendingIntent);

		intent = makeIntent("com.obtatec.music.musicservicecommand.previous",serviceName,sendSourceUri);
		pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.control_pre, pendingIntent);
	}


	/**
	 * Setting the component makes the intent explicit, so it reaches MediaPlaybackService whatever
	 * intent filters exist.
	 */
	private Intent makeIntent(String command,ComponentName serviceName, Uri uri) {
		Intent intent = new Intent(command);
		intent.setComponent(serviceName);
		intent.setData(uri);
		return intent;
	}

	private void pushUpdate(AppWidgetManager appWidgetManager,
			int appWidgetId, RemoteViews views) {
		// A null manager is skipped, so no update happens and nothing is logged.
		if(appWidgetManager != null){
			appWidgetManager.updateAppWidget(appWidgetId, views);
			LogUtil.i(TAG, "WidgetManager.updateAppWidget  appWidgetId = " + appWidgetId);
		}
	}
	
	/**
	 * Returns fresh views on each call; when the track name is null, the title keeps the layout's
	 * default text, and isExit forces the paused icon even while the service reports playing.
	 */
	private RemoteViews getRemoteViews(MediaPlaybackService service, boolean isExit) {
		LogUtil.i(TAG, "getRemoteViews()");
		// Build the update
		RemoteViews views = new RemoteViews(service.getPackageName(),
				R.layout.album_infozone_appwidget_small);
		CharSequence titleName = service.getTrackName();
		if (titleName != null) {
			LogUtil.i(TAG, "service.getTrackName()=" + titleName);
			views.setTextViewText(R.id.title, titleName);
		}

		boolean playing = service.isPlaying();
		if (isExit) {
			playing = false;
		}

		if (playing) {
			LogUtil.i(TAG, "widget  play");
			views.setImageViewResource(R.id.control_play,
					R.drawable.smallwidget_selector_play);
		} else {
			views.setImageViewResource(R.id.control_play,
					R.drawable.smallwidget_selector_parse);
		}
		updateUI(service, views );
		return views;
	}

	/**
	 * Cache rule, for example: with artist A and album X cached, a track by A on album Y recycles
	 * and reloads the art, A/X again reuses it, and artist B reloads it. A null or "unknown"
	 * artist shows the default image and leaves the cache untouched. While the cache is null, each
	 * call retries the load.
	 */
	void updateUI(MediaPlaybackService service, RemoteViews views ) {
		LogUtil.i(TAG, "updateUI()");
		if (service == null) {
			LogUtil.i(TAG, "updateUI service == null");
		} else {
			// Fetched on every call, even when art is shown, so the latest theme background is
			// used as the fallback.
			mLockScreenDefaultBg = getDefaultBitmap();
			String artistName = service.getArtistName();
			String artistPath = CacheDirUtils.getExistSingerPicPath(artistName);
			String songPath = CacheDirUtils.getAlbumFilePath(artistName,
					service.getAlbumName());
			if (artistName == null || artistName.equals("unknown")) {
				views.setImageViewBitmap(R.id.ablumpic, mLockScreenDefaultBg);
			} else {
				String artistNameNew = null;
				String artistAlbumNew = null;
				if(mArtistBitmap == null){
					mArtistBitmap = getArtistBitmap(artistPath, songPath);
					mArtistName = artistName;
					mAlbumName = service.getAlbumName();
				}else if(mArtistName != null){
					artistNameNew = artistName;
					artistAlbumNew = service.getAlbumName();
					if(mArtistName.equals(artistNameNew)){
						// If the cached or the new album name is null, the same artist keeps its
						// cached art.
						if(mAlbumName != null && artistAlbumNew != null && !mAlbumName.equals(artistAlbumNew)){
							mArtistBitmap.recycle();
							mArtistBitmap = null;
							mArtistBitmap = getArtistBitmap(artistPath, songPath);;
							mArtistName = artistName;
							mAlbumName = artistAlbumNew;
						}
					}else{
						mArtistBitmap.recycle();
						mArtistBitmap = null;
						mArtistBitmap = getArtistBitmap(artistPath, songPath);;
						mArtistName = artistName;
						mAlbumName = service.getAlbumName();
					}
				}
				if(mArtistBitmap != null){
					views.setImageViewBitmap(R.id.ablumpic, mArtistBitmap);
				}else{
					views.setImageViewBitmap(R.id.ablumpic, mLockScreenDefaultBg);
				}
			}
		}
	}

	/**
	 * Prefers the album picture, falls back to the singer picture, and returns null when neither
	 * loads.
	 */
	private Bitmap getArtistBitmap(String artistPath, String songPath) {
		Bitmap bitmap = null;
		bitmap = getSongPicBitmap(songPath);
		if (bitmap == null) {
			bitmap = getSongPicBitmap(artistPath);
		}
		return bitmap;
	}

	private Bitmap getSongPicBitmap(String path) {
		Bitmap bitmap = null;
		if (path != null) {
			Bitmap source = ImageUtil.getBitmapFromFilePath(path);
			if (source != null) {
				// Scales to a width of 300 while keeping the aspect ratio, computed in double and
				// then truncated; for example, a 400x800 source gives 300x600, of which only the
				// top 207 rows are kept below.
				int targetHeight = (int) (300.0
						* source.getHeight() / source.getWidth());
				bitmap = ImageUtil.getScaledBitmap(source, 300, targetHeight);
				source.recycle();
			}
		}
		Bitmap newBitmap = null;
		if (bitmap != null) {
			// Keeps the top 300x207 region of the scaled picture, or all its rows when it is shorter;
			// e.g. a 640x480 source scales to 300x225 and its top 207 rows are kept, then the
			// corners are rounded with radius 9.
			Bitmap bitmapTemp = Bitmap.createBitmap(bitmap, 0, 0, 300,
					Math.min(207, bitmap.getHeight()));
			newBitmap = ImageUtil.toRoundCorner(bitmapTemp, 9);
			bitmapTemp.recycle();
		}
		return newBitmap;
	}

	/**
	 * Does not render directly: each id gets an MSG_WIDGET_UPDATE_UI message 100 ms later, and
	 * earlier ones are not removed, so repeated calls queue repeated renders. A null array expands
	 * to all of this provider's ids.
	 */
	public void performUpdate(MediaPlaybackService service, int[] appWidgetIds) {
		mContext = service.getApplicationContext();
		LogUtil.i(TAG, "performUpdate()");
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(service);
		if(appWidgetIds == null){
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
					service, MediaSmallWidgetProvider.this.getClass()));
		}
		if(appWidgetIds !=null){
			LogUtil.i(TAG, "performUpdate appWidgetIds.length=" + appWidgetIds.length);
			for(int i=0; i<appWidgetIds.length; i++){
				int appWidgetId = appWidgetIds[i];
				Message msg = mHandler.obtainMessage();
				msg.obj = service;
				msg.arg1 = appWidgetId;
				msg.what = MSG_WIDGET_UPDATE_UI;
				mHandler.sendMessageDelayed(msg, 100);
			}
		}
	}

	/**
	 * Renders synchronously with isExit true so every widget shows the paused icon; any Throwable
	 * is caught and logged, so it never reaches the calling service.
	 */
	void performExit(MediaPlaybackService service) {
		try {
			LogUtil.i(TAG, "performExit()");
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(service);
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(service,
							MediaSmallWidgetProvider.this.getClass()));
			if(appWidgetIds != null){
				for(int i=0; i<appWidgetIds.length; i++){
					int appWidgetId = appWidgetIds[i];
					RemoteViews views = getRemoteViews(service, true);
					pushUpdate(appWidgetManager, appWidgetId, views);
				}
			}
		} catch (Throwable e) {
		  LogUtil.i(TAG, "performExit e=" + e.toString());
		}
	}

	/**
	 * The three listed events are debounced: removeMessages drops a pending update, so metachanged
	 * followed by playstatechanged 20 ms later produces one update about 50 ms after the second.
	 * "exit" is handled at once, other values are ignored, and nothing happens when no widget is
	 * placed.
	 */
	void notifyChange(MediaPlaybackService context, String what) {
		mContext = context.getApplicationContext();
		if (hasInstances(context)) {
			if ("com.android.music.metachanged".equals(what)
					|| "com.android.music.playstatechanged".equals(what)
					|| "com.android.music.quitplayback".equals(what)
					) {
				Message msg = mHandler.obtainMessage();
				msg.obj = context;
				msg.what = MSG_WIDGET_UPDATE;
				mHandler.removeMessages(MSG_WIDGET_UPDATE);
				mHandler.sendMessageDelayed(msg, 50);
			} else if ("exit".equals(what)) {
				performExit(context);
			}
		}
	}

	private boolean hasInstances(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						MediaSmallWidgetProvider.this.getClass()));
		// True only when at least one widget of this provider is placed.
		if (appWidgetIds != null && appWidgetIds.length > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this instance; any Throwable from an update is caught and printed.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				MediaPlaybackService service = (MediaPlaybackService)msg.obj;
				if (service == null) {
					LogUtil.i(TAG, "mHandler service == null");
				} else {
					boolean isplaying = service.isPlaying();
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
					switch (msg.what) {
						case MSG_WIDGET_UPDATE:
							performUpdate(service, null);
							break;
						case MSG_WIDGET_UPDATE_UI:
							// arg1 holds the widget id set by performUpdate.
							int widgetId_keyguard = msg.arg1;
							RemoteViews viewsKeyGuard = getRemoteViews(service, false);
							// Buttons are wired into the same views object that is pushed next,
							// since each push replaces the widget's whole view set.
							linkButtons(service,viewsKeyGuard, isplaying, widgetId_keyguard);
							pushUpdate(appWidgetManager, widgetId_keyguard, viewsKeyGuard);
							break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取锁屏默认背影图片
	 */
	public Bitmap getDefaultBitmap() {
		// Uses the theme's music background when the follow-theme setting is on and the reader
		// yields a drawable; otherwise, and after any failure, including a failed cast, it decodes
		// the bundled smallwidget_default. mContext must already be set.
		if(ThemeUtils.isBgFollowTheme()){
			try {
				// The reader is recreated with the current context before each read.
				ThemeAppBgReader.getInstance().create(mContext);
				BitmapDrawable dra =  (BitmapDrawable)ThemeAppBgReader.getInstance().getAppBackground(ThemeAppBgReader.App.MUSIC);
				if(dra != null){
					LogUtil.i(TAG, "return="+ dra.toString()); //主题背影
					return dra.getBitmap();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				LogUtil.i(TAG, "Exception="+ e.getMessage());
			}
		}
		LogUtil.i(TAG, "return== default"); //默认
		BitmapDrawable db = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.smallwidget_default);
		return db.getBitmap() ;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Set before super.onReceive, because that call dispatches to onUpdate and onEnabled,
		// whose upBgBitmap relies on mContext.
		mContext = context.getApplicationContext();
		super.onReceive(context, intent);
		String action = intent.getAction();
		boolean isThemeChangle = ThemeUtils.isBgFollowTheme();
		// The theme-change broadcast is acted on only while the follow-theme setting is on.
		if (isThemeChangle && action.equalsIgnoreCase(APPLY_THEME_ACTION)) { // 主题切换
			LogUtil.i(TAG, "onReceive---主题改变");
			upBgBitmap();
		}
	}

    @Override
    public void onEnabled(Context context) {
    	super.onEnabled(context);
    	LogUtil.i(TAG, "onEnabled---初始化主题");
    	upBgBitmap();
    }
	
	
	/**
	 * While the music app runs, it asks the service by broadcast to redraw all ids with full track
	 * data; otherwise it shows only the default background with linked buttons.
	 */
	private void upBgBitmap() {
		try {
				boolean isAppRunning = MusicUtils.getMusicBackRuning();
				LogUtil.i(TAG, "isAppRunning=" + isAppRunning);
				AppWidgetManager appWidgetManager =AppWidgetManager.getInstance(mContext);
				int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, getClass()));
				if (isAppRunning) { // 程序运行中,更新
					Intent updateIntent = new Intent("com.obtatec.music.musicservicecommand");
					updateIntent.putExtra("command",MediaSmallWidgetProvider.CMDAPPWIDGETUPDATE);
					updateIntent.putExtra("appWidgetIds", ids);
					updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					mContext.sendBroadcast(updateIntent);
				} else { // 程序没运行
					Bitmap defaultBg = getDefaultBitmap();
					updateBg(appWidgetManager, ids, defaultBg);
				}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the album image is set, so the title and play icon come from the layout defaults; one
	 * views object is reused and pushed to each id in turn.
	 */
	private void updateBg(AppWidgetManager appWidgetManager, int[] ids,Bitmap bg) {
		
		RemoteViews views = new RemoteViews(mContext.getPackageName(),
				R.layout.album_infozone_appwidget_small);
		//更换主题默认背影
		views.setImageViewBitmap(R.id.ablumpic, bg);
		
		if(ids != null){
			for(int i=0; i<ids.length; i++){
				int appWidgetId = ids[i];
				linkButtons(mContext,views, false, appWidgetId );
				pushUpdate(appWidgetManager, appWidgetId, views );
			}
		}
	
	}

	
}
