/*
 * Loads home-page operation cards on a background task, merges the server copy with the stored
 * copy, and hands the result to a Handler that redraws the cards through an OperationCardManager
 * and rewrites the card table. Each request reads the database first. It then takes server cards
 * only when the server timestamp is newer than the one passed in, fills up to three preview songs
 * for song-list and chart cards, and keeps stored receive times for cards already seen. The
 * singleton registers a network listener when it is built, so a reconnection repeats the request
 * with the last timestamp. A card's play action fetches its songs and plays them through the same
 * Handler.
 */
package com.obtatec.music.facade;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.music.AppConfig;
import com.android.music.BoardHelper;
import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.bean.OperationCards;
import com.android.music.bean.OperationCards.HomePageDisplaySong;
import com.android.music.bean.OperationCards.OperationCard;
import com.android.music.network.MakeUrlHelper;
import com.android.music.network.NetException;
import com.android.music.network.service.BaseGetRequest;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetWorkMonitor;
import com.android.music.utils.NetWorkMonitor.LinkNetWorkListener;
import com.android.music.utils.StringUtil;
import com.obtatec.music.db.OperationCardDao;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single process-wide instance. The card lists and the timestamp are written inside background
 * tasks and read from the handler's thread and from callers.
 */
public class OperationCardPresenter {
    private static final String TAG = "OperationCardPresenter";
    /**
     * Message codes the handler switches on. UPDATE_OPERATION_CARD carries the merged card list,
     * and GET_SONGLIST_SUCCESS carries the songs to play, with the card type in arg1.
     */
    private static final int GET_SONGLIST_SUCCESS = 3;
    private static final int UPDATE_OPERATION_CARD = 0;
    /**
     * Caps the preview songs per card: a card that fetched 5 songs shows 3, and one that fetched 2
     * shows 2.
     */
    private static final int MAX_SONG_ROW_COUNT = 3;//运营卡片中歌曲多行显示行数
    private static OperationCardPresenter mInstance;
    private OperationCardManager mOperationCardManager;
    private List<OperationCards.OperationCard> mCardListFromNet;
    private ArrayList<OperationCards.OperationCard> mCardListFromDB;
    private ArrayList<OperationCards.OperationCard> mFinalCardList;
    /**
     * Guards the clear-then-insert pair in updateCardDatabase, so two writes can't interleave and
     * leave the table half replaced.
     */
    private Object synchronizedLockObject = new Object();
    /**
     * Timestamp the next request is compared against. It is raised to the server's value when a
     * newer card set arrives, and reused on reconnect.
     */
    private long mOperationCardTimeStamp = 0;
    /**
     * True from the start of a request task until it returns. bindManager and the reconnect
     * listener start no new request while it is set.
     */
    private AtomicBoolean isRequesting = new AtomicBoolean(false);
    
    
    /**
     * A no-argument Handler binds to the looper of the thread that builds the first instance, so
     * card views are redrawn and songs played on that thread.
     */
    private Handler mHandler = new Handler(){
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case UPDATE_OPERATION_CARD:
                    LogUtil.i(TAG, "UPDATE_OPERATION_CARD："+ "");
                    ArrayList<OperationCard> finalCardList = (ArrayList<OperationCard>)msg.obj;

                    // A null or empty list leaves the current views as they are, but it is still
                    // stored as mFinalCardList below.
                    if(finalCardList != null && finalCardList.size() > 0 && mOperationCardManager != null){
                        LogUtil.i(TAG, "最终卡片的数量："+ finalCardList.size());
                        mOperationCardManager.clearOprationCardView();
                        mOperationCardManager.addCardView(finalCardList, true);
                    }
                    mFinalCardList = finalCardList;
                    // updateCardDatabase skips null or empty lists, so the stored cards survive a
                    // request that brought nothing newer.
                    updateCardDatabase(finalCardList);
                    break;
                case GET_SONGLIST_SUCCESS:
                    // Only a list result is played; a null fetch result falls through and nothing
                    // plays.
                    if(msg.obj instanceof ArrayList<?>){
                    	String playName = "歌单总播放";
                    	// arg1 holds the card type set in getSongListForPlay. Type 2 labels
                    	// playback as a chart, and any other type as a song list.
                    	if(msg.arg1 == 2){
                    		playName = "榜单总播放";
                    	}
                        // Plays the whole fetched list starting at index 0.
                        MusicUtils.playOnlineListAll(GnMusicApp.getInstance(), (List<TrackInfoItem>)msg.obj,0, playName, "0");
                    }
                    break;
            }
        };
    };
    
    
    
    /**
     * Called by NetWorkMonitor when the network returns. It repeats the request with the last
     * timestamp only if a manager is bound and no request is running.
     */
    private LinkNetWorkListener linkNetWorkListener = new LinkNetWorkListener() {
        
        @Override
        public void responseForGetNetWork() {
            LogUtil.i(TAG,"mOperationCardManager:"+mOperationCardManager);

            if(mOperationCardManager != null && !isRequesting.get()){
                LogUtil.i(TAG,"relink net to request card");
                requestOperattionCardDatas(mOperationCardTimeStamp);
            }
        }
    };
        
    
    
    /**
     * Only swaps the target manager; unlike bindManager it starts no request.
     */
    public void setManager(OperationCardManager manager){
      mOperationCardManager = manager;
    }
    
    /**
     * With careTimeStamp true the in-memory timestamp is reused. With false the saved one from
     * MusicPreference is used. A fresh instance holds 0, so passing the in-memory value then
     * accepts any server set with a positive timestamp.
     */
    public void bindManager(OperationCardManager manager, boolean careTimeStamp){
        mOperationCardManager = manager;
        if(!isRequesting.get()){
            if(careTimeStamp){
                LogUtil.i(TAG, "homepage onresume request:care timestamp");
                requestOperattionCardDatas(mOperationCardTimeStamp);
            }else{
                LogUtil.i(TAG, "homepage onresume request:no care timestamp");
                requestOperattionCardDatas(MusicPreference.getOperationCardTimeStamp(GnMusicApp.getInstance()));
            }
        }
     }
    
    public boolean isRequesting(){
        return isRequesting.get();
    }
    
    /**
     * Replaces the stored cards in a background task: it clears the table and then inserts the
     * list, under the shared lock.
     */
    private void updateCardDatabase(final ArrayList<OperationCard> finalCardList){
        ThreadPoolManager.getInstance().executeBackgroundTask(new Task(null){

            @Override
            public Object executeTask() {
                synchronized (synchronizedLockObject) {// 确保不会同时insert和deleteAll,先删除，再插入
                    
                    if(finalCardList != null && finalCardList.size() > 0){
                        OperationCardDao operationCardDao = OperationCardDao.getInstance(GnMusicApp.getInstance());
                        operationCardDao.clearOperationCard();
                        operationCardDao.insertOperationCardsToDB(finalCardList);
                    }
                }
                return null;
            }
            
        });
    }
    
    
    /**
     * Called only from the private constructor, so the listener is registered once per instance.
     */
    private void registLinkNetWorkListener(){

        NetWorkMonitor.getInstance().registLinkNetWorkListener(linkNetWorkListener);
    }
    
    /**
     * Creates the instance lazily; synchronized so that concurrent first calls build only one
     * instance.
     */
    public static synchronized OperationCardPresenter getInstance(){
        if(mInstance == null){
           mInstance = new OperationCardPresenter();
        }
        return mInstance;
    }
    
    private OperationCardPresenter(){
        registLinkNetWorkListener();
    }
    
    /**
     * Records the timestamp, then runs the whole load in a background task whose result travels
     * back as an UPDATE_OPERATION_CARD message.
     */
    public void requestOperattionCardDatas(long operationCardTimeStamp){
        mOperationCardTimeStamp = operationCardTimeStamp;
        
        // The Task carries this message, and the handler reads an ArrayList of cards from its obj,
        // matching what executeTask returns.
        Message message = mHandler.obtainMessage();
        message.what = UPDATE_OPERATION_CARD;
        ThreadPoolManager.getInstance().executeBackgroundTask(new Task(message){

            @Override//在io线程中执行
            public Object executeTask() {
                // Set inside the task and cleared just before it returns, so the flag covers the
                // database read, the fetch and the merge.
                isRequesting.set(true);
                mCardListFromDB = getOperationCardListFromDB();
                LogUtil.i(TAG, "operationCardList from db："+ mCardListFromDB);
                ArrayList<OperationCards.OperationCard> finalCardList = null;
                
                // The fetch is gated twice: by isEnableNetwork here and by isNetworkEnabled inside
                // getOperationCardFromNet.
                if(AppConfig.getInstance().isEnableNetwork()){
                    mCardListFromNet = getOperationCardFromNet(operationCardTimeStamp);
                }else{
                    mCardListFromNet = null;
                    LogUtil.i(TAG, "there is no net when request operation card");
                }
               
                //CardFromNet可能为null
                if(mCardListFromNet != null && mCardListFromNet.size() != 0){
                    // Every server card is stamped with the current time before the merge, so only
                    // cards not found in the database keep this time.
                    mCardListFromNet = setReceiveTimeForCards(mCardListFromNet);
                    finalCardList = getFinalOperationCards(mCardListFromNet, mCardListFromDB);
                }
                
                isRequesting.set(false);
                LogUtil.i(TAG, "CardFromNet："+ mCardListFromNet+";finalCardList:"+finalCardList);
                return finalCardList;
            }
            
        });
    }
    
    /**
     * Last list delivered through the handler; null until then or after a request with nothing
     * newer.
     */
    public ArrayList<OperationCards.OperationCard> getFinalCardList(){
        return mFinalCardList;
    }
    
    /**
     * Written by the request task; null when no newer set arrived.
     */
    public List<OperationCards.OperationCard> getCardListFromNet(){
        return mCardListFromNet;
    }
    
    /**
     * Returns the server list only when its timestamp exceeds the one given. For example, server
     * 1200 against 1000 returns the cards and saves 1200, while 1000 against 1000 returns null. A
     * NetException is logged and also yields null.
     */
    private ArrayList<OperationCards.OperationCard> getOperationCardFromNet(long operationCardTimeStamp){
        OperationCards cardsFromNet = null;
        if (AppConfig.getInstance().isNetworkEnabled()) {
            try {
                cardsFromNet = new OperationCardsGetService(GnMusicApp.getInstance()).getData();
            } catch (NetException e) {
                LogUtil.e(TAG, "requestDailyRecommendMusic FAIL");
                LogUtil.i(TAG, "getOperationCardFromNet:e:" + e);
            }
        } else {
            LogUtil.d(TAG, "requestDailyRecommendMusic network disabled");
        }
        ArrayList<OperationCard> operationCardListFromNet = null;
        LogUtil.i(TAG, "cardsFromNet:" + cardsFromNet);

        if (cardsFromNet != null) {

            if (cardsFromNet != null && cardsFromNet.getOperationCardList() != null
                    && cardsFromNet.getOperationCardList().size() > 0) {
                for (OperationCards.OperationCard card : cardsFromNet.getOperationCardList()) {

                    LogUtil.i(TAG, "card from net name："+card.getTitle() + "card id:"+card.getDataBaseId() + "songlist id："+card.getCardId()+"dataFrom："+card.getSongListDataFrom());
                }
            }
            LogUtil.i(TAG, "timestamp："+ cardsFromNet.getTimeStamp() + "---" + operationCardTimeStamp);
        }

        // Saving the newer timestamp lets a later bindManager call with careTimeStamp false skip a
        // set it has already seen.
        if (cardsFromNet != null && cardsFromNet.getTimeStamp() > operationCardTimeStamp) {
            mOperationCardTimeStamp = cardsFromNet.getTimeStamp();
            MusicPreference.saveOperationCardTimeStamp(GnMusicApp.getInstance(), mOperationCardTimeStamp);
            operationCardListFromNet = cardsFromNet.getOperationCardList();
            operationCardListFromNet = initCardSongListOrTopListOnHomePage(operationCardListFromNet);
        }
        return operationCardListFromNet;
    }

    //请求到首页运营卡片后，初始化运营卡片中的歌单和榜单卡片：
    private ArrayList<OperationCard> initCardSongListOrTopListOnHomePage(ArrayList<OperationCard> operationCardListFromNet){
        // Only card types 1 and 2 get preview songs. Type 1 fetches by song-list id, and type 2
        // fetches by chart id with the arguments 1 and 3.
        for(OperationCard operationCard : operationCardListFromNet){
            if(operationCard.getCardType() != 1 
                    && operationCard.getCardType() != 2){
                continue;
            }
            List<TrackInfoItem> songs = new ArrayList<TrackInfoItem>();
            if(operationCard.getCardType() == 1){
                songs = BoardHelper.getAllSongBySongListId(operationCard.getCardId(), operationCard.getSongListDataFrom());
            }else if(operationCard.getCardType() == 2){
                songs = BoardHelper.getAllSongByTopListId(operationCard.getSongListDataFrom(),operationCard.getCardId(), 1, 3);
            }
            
            // A null fetch counts as zero songs, and the count is capped at MAX_SONG_ROW_COUNT;
            // for example, 7 songs give 3 rows.
            int songSize = (songs == null ? 0 : songs.size());
            int songShowMaxSize = (songSize < MAX_SONG_ROW_COUNT ? songSize : MAX_SONG_ROW_COUNT);
           ArrayList<HomePageDisplaySong> displaySongs = new ArrayList<HomePageDisplaySong>();
            
           for(int i = 0;i<songShowMaxSize;i++){
               HomePageDisplaySong song = new HomePageDisplaySong();
               song.setSongName(songs.get(i).getTitle());
               song.setSingerName(songs.get(i).getArtist());
               displaySongs.add(song);
           }
           // With no songs fetched, the card's display songs are left untouched rather than set to
           // an empty list.
           if(displaySongs.size() > 0){
               operationCard.setDisplaySongs(displaySongs);
           }
        }
        return operationCardListFromNet;
    }
    
    
    /**
     * A null query result becomes an empty list, so the merge still runs and keeps every server
     * card.
     */
    private ArrayList<OperationCard> getOperationCardListFromDB(){
        LogUtil.i(TAG, "访问数据库开始");
        OperationCardDao operationCardDao = OperationCardDao.getInstance(GnMusicApp.getInstance());
        OperationCards operationCards = operationCardDao.queryAllOperationCard();
        return (operationCards != null ? operationCards.getOperationCardList() : new ArrayList<OperationCard>());
    }
    
    //为每个卡片赋上setReceiveTime
    private List<OperationCard> setReceiveTimeForCards(List<OperationCard> operationCardList){
        if(operationCardList == null){
            LogUtil.i(TAG, "operationCardList == null");
            return null;
        }
        
        // The time is taken once before the loop, so all cards in one response share the same
        // millisecond value.
        long currentTime = System.currentTimeMillis();
        for(OperationCard card : operationCardList){
            card.setReceiveTime(currentTime);
        }
        return operationCardList;
    }
    
    //网络卡片若在数据库中已存在（dataBaseId和cardId都相同），沿用数据库中的接收时间
    private ArrayList<OperationCard> getFinalOperationCards(List<OperationCard> cardListFromNet ,ArrayList<OperationCard> cardListFromDB){
        ArrayList<OperationCard> finalCardList = new ArrayList<OperationCard>();
        
        // Null on either side returns null. An empty database list keeps every server card with
        // its fresh receive time.
        if(cardListFromNet == null || cardListFromDB == null){
            return null;
        }
        // The result holds every server card in server order, and cards found only in the database
        // are dropped. A match needs equal dataBaseId and equal cardId. For example, server card
        // (4, "a") takes the stored time of database card (4, "a") but not of (4, "b"). If several
        // stored cards match, the last one wins.
        for(OperationCard cardFromNet : cardListFromNet){
            for(OperationCard cardFromDB : cardListFromDB){
                if(cardFromNet.getDataBaseId() == cardFromDB.getDataBaseId() && StringUtil.isEqual(cardFromNet.getCardId(), cardFromDB.getCardId())){
                    cardFromNet.setReceiveTime(cardFromDB.getReceiveTime());
                }
            }
            finalCardList.add(cardFromNet);
        }
        LogUtil.i(TAG, "finalCardList.size:"+finalCardList.size());
        return finalCardList;
    } 
    
    /**
     * List read from the database at the start of the last request.
     */
    public ArrayList<OperationCards.OperationCard> getCardListFromDB(){
        return mCardListFromDB;
    }
    
    //获取卡片中的歌单信息并播放
    public void getSongListForPlay(final OperationCards.OperationCard card){
        // arg1 carries the card type so that the handler can choose the playback label.
        Message msg  = mHandler.obtainMessage();
        msg.what = GET_SONGLIST_SUCCESS;
        msg.arg1 = card.getCardType();
        // Runs as a foreground task. Type 1 fetches the song list by id, and every other type is
        // treated as a chart fetched with the arguments 1 and 30.
        ThreadPoolManager.getInstance().executeForegroundTask(new Task(msg) {
            
            @Override
            public Object executeTask() {
                List<TrackInfoItem> songList;
                if(card.getCardType() == 1){
                    songList = BoardHelper.getAllSongBySongListId(card.getCardId(), card.getSongListDataFrom());
                }else{
                    songList = BoardHelper.getAllSongByTopListId(card.getSongListDataFrom(),card.getCardId(), 1, 30);
                }
                     return songList;
            }
        });
    }
    
    /**
     * Builds the card request URL and parses the reply into OperationCards with Gson.
     */
    private static class OperationCardsGetService extends BaseGetRequest<OperationCards> {
		
        public OperationCardsGetService(Context context) {
            super(context);
        }
        
        @Override
        protected String makeUrl() throws NetException {
            // The query carries the app version, device model, IMEI and a fixed st value of 5,
            // appended to the domain URL.
            String url = String.format(
                    MakeUrlHelper.getDomainUrl() + "allCardsGet.do?v=%s&mt=%s&imei=%s&st=%d",
                    DeviceUtil.getVersionName(), DeviceUtil.getModelTpye(),
                    DeviceUtil.getIMEI(), 5);
            LogUtil.d("BaseGetRequest", "requestDailyRecommendMusic url=" + url);

            return url;
        }

        @Override
        protected OperationCards parseJson(String responseStr) throws NetException {
            // Parse errors are logged and swallowed, so the method returns null, which
            // getOperationCardFromNet treats as no data.
            OperationCards cardsFromNet = null;
            try {

                LogUtil.i("BaseGetRequest", "operationCardList data string："+responseStr);
                Gson gson = new Gson();
                cardsFromNet = gson.fromJson(responseStr, OperationCards.class);
            } catch (Exception e) {
                LogUtil.i("BaseGetRequest", "OperationCard:responseStr:"+responseStr);
                LogUtil.i("BaseGetRequest", "requestDailyRecommendMusic:e:" + e);
            }
            return cardsFromNet;
        }
    }
}
