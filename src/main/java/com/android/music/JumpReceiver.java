/*
 * Turns a widget's jump broadcast into an activity launch. onReceive acts only when the type extra
 * equals widget_jump; startWidgetJumpIntent then reads an OperationItem parcelable and picks an
 * intent builder by its link type. A builder that lacks its required fields returns null, and then
 * nothing is started. A built intent is started in a new task and followed by a keyguard
 * broadcast, and any failure is logged and swallowed.
 */
package com.android.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.music.bean.SongList;
import com.android.music.identifysong.IdentifySongsActivity;
import com.android.music.jumpmanage.OperationItem;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.StringUtil;

public class JumpReceiver extends BroadcastReceiver {

	/**
	 * Action of the broadcast sent after each launch that did not throw.
	 */
	private static final String ACTION_DISABLE_KEYGUARD = "com.obtatec.action.DISABLE_KEYGUARD";
	public static final String ACTION_JUMP = "com.android.music.jumpreceiver";
	public static final String TYPE = "type";
	public static final String TYPE_WIDGET_JUMP = "widget_jump";
	private static final String TAG = "MediaAppJumpReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra(TYPE);
		LogUtil.i(TAG,"startNotificationIntent type=" + type);
		// Intents with no type extra, or with any other type, are ignored.
		if(type != null && type.equals(TYPE_WIDGET_JUMP)) {
			startWidgetJumpIntent(context,intent);
		}
	}
	
	private void startWidgetJumpIntent(Context context,Intent intent) {
		// The item must be stored under the key operationitem; if it is missing, handling ends.
		OperationItem operationItem = intent.getParcelableExtra("operationitem");
		if (operationItem == null) {
			return;
		}
		LogUtil.i(TAG,"startIntent operationItem.getLinkType()=" + operationItem.getLinkType());
		Intent res = null;
		// A link type not matched here leaves res null, so nothing is launched.
		switch (operationItem.getLinkType()) {
		case OperationEventHandler.LINK_TYPE_BROWSER:
			res = getBrowserIntent(context,operationItem);
			break;
		case OperationEventHandler.LINK_TYPE_SONGBOARD:
			res = getSongBoardIntent(context,operationItem);
			break;
		case OperationEventHandler.LINK_TYPE_BILLBOARD:
			res = getBillBoardIntent(context,operationItem);
			break;
		case OperationEventHandler.LINK_TYPE_RADIO:
			res = getRadioIntent(context,operationItem);
			break;
		case OperationEventHandler.LINK_TYPE_SHOW:
			res = getShowIntent();
			break;
		case OperationEventHandler.LINK_TYPE_IDENTIFYSONG:
			// Song identification opens only when AppConfig enables it; otherwise res stays null.
			if(AppConfig.getInstance().getIsHaveIdentifySongs()){
				res = new Intent(context, IdentifySongsActivity.class);
			}
			break;
		}
		if(null != res){
			try {
				// A receiver's context is not an activity, so NEW_TASK is required for
				// startActivity.
				res.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(res);
				LogUtil.i(TAG,"startWidgetIntent");
				// Runs only when startActivity returned without throwing.
				startUnlockScreenIntent(context);
			} catch (Throwable e) {
				LogUtil.i(TAG,"startWidgetIntent e=" + e.toString());
			}
		}
	}

	private void startUnlockScreenIntent(Context context) {
		Intent intent = new Intent(ACTION_DISABLE_KEYGUARD);
		context.sendBroadcast(intent);
	}
	
	private Intent getSongBoardIntent(Context context, OperationItem operationItem) {
		Intent intent = null;
		String id = operationItem.getTargetId();
		String title = operationItem.getTargetName();
		if(id != null && title != null){
			// The id string is converted to a long and wrapped with the title in a SongList for
			// JumpItentUtil. If id or title is null, the method returns null.
			SongList songList = new SongList(StringUtil.transeStringToLong(id),title,null,null,null,1);
			intent = JumpItentUtil.getJumpToSongListActivityIntent(context, false, songList);
		}
		return intent;
	}

	private Intent getBillBoardIntent(Context context,
			OperationItem operationItem) {
		Intent intent = null;
		String id = operationItem.getTargetId();
		String title = operationItem.getTargetName();
		// TopListActivity gets id, title and content source in a Bundle under data. CLEAR_TOP
		// finishes any activities above an existing instance.
		if (id != null && title != null) {
			intent = new Intent(context,TopListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
		    bundle.putString("title", title);
		    bundle.putInt("songListFrom", operationItem.getContentFrom());
		    intent.putExtra("data", bundle);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	private Intent getBrowserIntent(Context context,
			OperationItem operationItem) {
		Intent intent = null;
		String link_url = operationItem.getLinkUrl();
		if (link_url == null) {
			return intent;
		}
		intent = new Intent();
        // A link ending in .apk, such as a download path, goes to whichever app views that URI.
        // Any other link opens in MusicJumpWebView with the url in link_url.
        if(link_url.endsWith(".apk")){ //跳转到browser
	        Uri uri = Uri.parse(link_url);
	        if(uri==null){
	        	return null;
	        }
	        intent.setData(uri);
			intent.setAction(Intent.ACTION_VIEW);
        }else{ //跳转到webview
   
	        intent.putExtra("link_url", link_url);
	    	intent.setClass(context,MusicJumpWebView.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
	    
		return intent;
	}
	
	/**
	 * Uses no item fields: it sends a fixed action and a fixed custom-scheme URI to an external
	 * app.
	 */
	private Intent getShowIntent(){
		String yy = "garvato://3g.yy.com:80";
		yy=yy+"?bundle_extra_type=0";
		Intent intent=null;
	    intent = new Intent();
		intent.setAction("com.duowan.mobile.amigo.entry");
		intent.setData(Uri.parse(yy));
		return intent;
	}
	
	private Intent getRadioIntent(Context context,OperationItem operationItem){
		Intent intent = new Intent();	
		intent.setClass(context, MusicJumpWebView.class);
		// A non-empty link url is opened together with the radio flag extra. A null or empty url
		// falls back to a fixed category page, with no flag set.
		if(operationItem.getLinkUrl()!=null && !operationItem.getLinkUrl().equals("")){
			intent.putExtra("link_url", operationItem.getLinkUrl());
			intent.putExtra(" radio_station", true);
		}else{
			final String show_main_url = "http://m.kaolafm.com/category/255"; 
			intent.putExtra("link_url", show_main_url);
		}
			
		return intent;
	}
}
