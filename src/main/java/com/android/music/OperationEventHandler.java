/*
 * Builds navigation intents for operation items and prefetches track details for playback items. A
 * subclass sets the current OperationItem. Its abstract handlers then call the protected builders,
 * which read that item's target id, name, source or link URL and return an Intent, or null when a
 * required field is missing. queryMediaPlaybackInfo looks up track info for every playback-type
 * item on a worker thread. It delivers the result through the internal Handler, which stores the
 * map and calls doAfterQueryMediaInfo, and getInitialPlaybackInfo and getTrackInfoItemBySongId
 * read that stored map afterwards.
 */
package com.android.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.music.bean.SongList;
import com.android.music.jumpmanage.OperationItem;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.StringUtil;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//运营跳转的处理类
public abstract class OperationEventHandler {
    
    private static final String LOG_TAG = "OperationEventHandler";
    
    protected Context mContext;
    /**
     * The protected builders and getInitialPlaybackInfo read from this item, so it must be set
     * before any of them runs, or they throw NullPointerException.
     */
    protected OperationItem mCurrentOperationItem;
    
    public static final int LINK_TYPE_BROWSER = 0;//浏览器
    public static final int LINK_TYPE_SONGBOARD = 1;//歌曲榜
    public static final int LINK_TYPE_BILLBOARD = 2;//排行榜
    public static final int LINK_TYPE_SINGER = 3;//歌手
    public static final int LINK_TYPE_SETTING = 4;//设置页面
    public static final int LINK_TYPE_USER_FEEDBACK = 5;//意见反馈
    public static final int LINK_TYPE_DTS = 6;//声音效果
    public static final int LINK_TYPE_ABOUT = 7;//关于页面
    public static final int LINK_TYPE_SEARCHRESULT = 8;//搜索歌手或者歌曲
    public static final int LINK_TYPE_MEDIA_PLAYBACK = 9;//播放
    public static final int LINK_TYPE_APPUPGRADE = 10;//应用中心更新列表
    public static final int LINK_TYPE_CHANGE_BACKGROUND = 11;//更换背景
    public static final int LINK_TYPE_APP_RECOMMEND = 12;//应用推荐
    public static final int LINK_TYPE_MUSICCENTER = 13;//MusicCenterActivity
    public static final int LINK_TYPE_ADVERTISEMENT = 14;//开机广告
    public static final int LINK_TYPE_SHOW = 15;//上次的Activity显示出来
    public static final int LINK_TYPE_RADIO = 16;//电台中的电台一键播放等
    public static final int LINK_TYPE_IDENTIFYSONG = 17;//听歌识曲,查询歌曲信息
    
    /**
     * This is the only message code the handler acts on; any other what value is ignored.
     */
    private static final int QUERY_MEDIA_INFO_COMPELETE = 0;//处理查询media信息的Message
    /**
     * Track info keyed by the raw targetId string. Each completed query replaces the whole map,
     * and it becomes null when the query was given an empty list, because that message carries no
     * obj.
     */
    private Map<String, TrackInfoItem> mMediaMap = new HashMap<String, TrackInfoItem>();
    
    public OperationEventHandler(Context context) {
        mContext = context;
    }
    
    public void setCurrentOperationItem(OperationItem operationItem) {
        mCurrentOperationItem = operationItem;
    }
    
    public void setContext(Context context) {
        mContext = context;
    }
    
    //处理运营跳转页面
    public abstract void handleOperationJumpEvent();
    
    //处理歌曲榜跳转
    public abstract void handleSongBoard();
    
    //处理排行榜跳转
    public abstract void handleBillBoard();
    
    //处理浏览器跳转
    public abstract void handleBrowser();
    
    //处理播放
    public abstract void handleMediaPlayback();
    
    //更新应用
    public abstract void handleAppUpgrade();
    
    //查询媒体信息完成之后需要做的事
    public abstract void doAfterQueryMediaInfo();
    
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object. That thread must have a looper, and doAfterQueryMediaInfo runs on
     * it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case QUERY_MEDIA_INFO_COMPELETE:
                mMediaMap = (Map<String, TrackInfoItem>) msg.obj;
                // The map is assigned before the callback so that subclass code calling
                // getTrackInfoItemBySongId inside doAfterQueryMediaInfo already sees the new
                // results.
                doAfterQueryMediaInfo();
                break;

            default:
                break;
            }
        }
        
    };
    
    /**
     * Returns null when the target id or name is null. If the main activity is already running, it
     * opens the song list screen directly; otherwise it uses the entry action with a songlist-type
     * data URI carrying the id, so the app starts through its entry point.
     */
    protected Intent getSongBoardIntent() {
        Intent intent = null;
        
        String boardId = mCurrentOperationItem.getTargetId();
        String boardTitle = mCurrentOperationItem.getTargetName();
        int dataFrom = mCurrentOperationItem.getContentFrom();
        LogUtil.d(LOG_TAG, "Board Id == " + boardId);
        LogUtil.d(LOG_TAG, "Board Title == " + boardTitle);
        if (boardId != null && boardTitle != null) {
            intent = new Intent();
            if (GnMusicApp.getInstance().isMainActivityStarted()) {
                SongList songList = new SongList(StringUtil.transeStringToLong(boardId), boardTitle, null, null, null, dataFrom);
                intent = JumpItentUtil.getJumpToSongListActivityIntent(mContext, false, songList);
            } else {
                intent.setAction("com.obtatec.music.entry");
                String strData = "http://music.vendor.example:80?bundle_extra_type=songlist&id="
                        + boardId;
                intent.setData(Uri.parse(strData));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        
        return intent;
    }
    
    /**
     * Uses the same two routes as getSongBoardIntent. The direct route passes id, title and source
     * in a "data" bundle to TopListActivity. The entry URI also carries the title, percent-encoded
     * so spaces or ampersands cannot break the query string, e.g. "Top & New" becomes
     * "Top%20%26%20New".
     */
    protected Intent getBillBoardIntent() {
        Intent intent = null;
        
        String boardId = mCurrentOperationItem.getTargetId();
        String boardTitle = mCurrentOperationItem.getTargetName();
        int dataFrom = mCurrentOperationItem.getContentFrom();
        
        if (boardId != null && boardTitle != null) {
            intent = new Intent();
            if (GnMusicApp.getInstance().isMainActivityStarted()) {
                Bundle bundle = new Bundle();
                bundle.putString("id", boardId);
                bundle.putString("title", boardTitle);
                bundle.putInt("songListFrom", dataFrom);
                intent.putExtra("data", bundle);
                intent.setClass(mContext, TopListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setAction("com.obtatec.music.entry");
                String strData = "http://music.vendor.example:80?bundle_extra_type=toplist&id="
                        + boardId + "&title=" + Uri.encode(boardTitle);
                intent.setData(Uri.parse(strData));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        return intent;
    }
    
    /**
     * Returns null for a null or empty link URL. Routes are tried in order: an .apk link gets a
     * plain view intent, the custom scheme maps to a fixed entry intent, a running main activity
     * gets the in-app web view, and otherwise the whole URL goes into the h5 parameter of the
     * entry URI.
     */
    protected Intent getBrowserIntent() {
        Intent intent = null;
        
        String url = mCurrentOperationItem.getLinkUrl();
        LogUtil.d(LOG_TAG, "getBrowserIntent url == " + url);
        if (url != null && !url.equals("")) {
            intent = new Intent();
            // The suffix test comes first, so an .apk link that also uses the custom scheme still
            // takes this view route.
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    intent = null;
                } else {
                    intent.setData(uri);
                    intent.setAction(Intent.ACTION_VIEW);
                }
            } else if (url.startsWith("garvato://")) {
                // The link's own path and query are discarded, so any link with this scheme yields
                // the same fixed data URI.
                String strData = "garvato://3g.yy.com:80?bundle_extra_type=0";
                intent.setAction("com.duowan.mobile.amigo.entry");
                intent.setData(Uri.parse(strData));
            } else if (GnMusicApp.getInstance().isMainActivityStarted()) {
                intent.putExtra("link_url", url);
                intent.setClass(mContext, MusicJumpWebView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setAction("com.obtatec.music.entry");
                // Encoding the whole URL keeps its own ? and & from being read as parameters of
                // the outer entry URI.
                url = Uri.encode(url);
                String strData = "http://music.vendor.example:80?bundle_extra_type=http&h5=" + url;
                intent.setData(Uri.parse(strData));
            }
        }

        return intent;
    }
    
    /**
     * The message is obtained up front so both paths report to the same handler. An empty list
     * sends it at once with no obj, which leaves the stored map null.
     */
    public void queryMediaPlaybackInfo(final List<? extends OperationItem> operations) {
        Message msg = mHandler.obtainMessage(QUERY_MEDIA_INFO_COMPELETE);
        
        if (MusicUtils.isListEmpty(operations)) {
            LogUtil.e(LOG_TAG, "queryMediaPlaybackInfo empty OperationItem list");
            msg.sendToTarget();
            return;
        }
        
        // Lookups run on the pool's time-consuming task queue, not on the caller's thread, because
        // each one calls the online music server.
        ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task(msg) {
            
            @Override
            public Object executeTask() {
                Map<String, TrackInfoItem> map = new HashMap<String, TrackInfoItem>();
                
                for (int i = 0; i < operations.size(); i++) {
                    OperationItem item = operations.get(i);
                    // Only items of the playback link type are looked up; all others are skipped.
                    if (item.getLinkType() == LINK_TYPE_MEDIA_PLAYBACK) {
                        String itemId = item.getTargetId();
                        if (TextUtils.isEmpty(itemId)) {
                            LogUtil.e(LOG_TAG, "queryMediaPlaybackInfo empty targetId");
                        } else {
                            try {
                                // A non-numeric id such as "abc" throws here and is caught below,
                                // so only that item is skipped. The map key stays the raw string,
                                // so "0123" is queried as 123 but stored under "0123".
                                int songId = Integer.parseInt(itemId);
                                TrackInfoItem infoItem = RealServerFactory.getOnlineMusicServer().getTrackInfoFromId(songId);
                                LogUtil.d(LOG_TAG, "queryMediaPlaybackInfo get TrackInfoItem by songId " + songId + ", item is " + (infoItem != null ? infoItem.getTitle() : "EMPTY"));
                                // A null result is stored too, so the key exists but a lookup for
                                // it still returns null.
                                map.put(itemId, infoItem);
                            } catch (Exception e) {
                                // A parse or lookup failure for one item is only logged, and the
                                // loop goes on with the remaining items.
                                LogUtil.e(LOG_TAG,
                                        "queryMediaPlaybackInfo failed to get TrackInfoItem");
                                e.printStackTrace();
                            }
                        }
                    }
                }
                
                return map;
            }
        });
    }
    
    /**
     * Wraps the current item's track info in a one-element list. It returns null when the target
     * id is empty or the stored map has no info for it, so callers must check before starting
     * playback.
     */
    protected List<TrackInfoItem> getInitialPlaybackInfo() {
        List<TrackInfoItem> list = null;
        String itemId = mCurrentOperationItem.getTargetId();
        if (TextUtils.isEmpty(itemId)) {
            LogUtil.e(LOG_TAG, "getInitialPlaybackInfo empty targetId");
            return null;
        } else {
            TrackInfoItem infoItem = getTrackInfoItemBySongId(itemId);
            if (infoItem == null) {
                LogUtil.e(LOG_TAG, "getInitialPlaybackInfo empty TrackInfoItem");
                return null;
            } else {
                list = new ArrayList<TrackInfoItem>();
                list.add(infoItem);
            }
        }
        
        return list;
    }
    
    public TrackInfoItem getTrackInfoItemBySongId(String songId) {
        // Covers the null map left by an empty query and the empty initial map before any query
        // completes; both give null.
        if (mMediaMap == null || mMediaMap.size() == 0) {
            return null;
        } else {
            return mMediaMap.get(songId);
        }
    }
    
}
