/*
 * Supplies the home search card with a hot word to show. Binding a UI starts a background task
 * that POSTs to the hot-word endpoint, parses the "chw" JSON array into mHotWords and returns a
 * random word or "". That task carries a message from mHandler, whose handleMessage casts msg.obj
 * to a String, falls back to words saved in preferences when it is "", otherwise saves the fetched
 * list, and pushes the word to the UI. mCurrentDisplayHotWord is shared by handleMessage,
 * updateCurrentHotWord and getRandomHotWord so a new pick avoids the word already shown. bindUi
 * must run before updateCurrentHotWord or the handler fires, since both call mSearchCardUI without
 * a null check.
 */
package com.obtatec.music.facade;

import android.os.Handler;
import android.os.Message;

import com.android.music.GnMusicApp;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.obtatec.music.facade.base.MusicPresenter;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索卡的热词Presenter层
 */
public class SearchCardHotWordPresenter implements MusicPresenter<SearchCardUI> {

    private static final String TAG = "CurrentSearchHotWordPresenter";
    /**
     * Appended to the server base from getTestOrProductAps, then followed by the version code and
     * "&tc=30".
     */
    private static final String CURRENT_SEARCH_HOT_WORD_URL = "/music/api/curhotword.do?v=";
    private static final int REQUES_SEARCH_HOT_WORD_NUM = 30;

    /**
     * Replaced as a whole from the worker thread and read on the handler thread, so volatile makes
     * each new list visible to readers.
     */
    private volatile ArrayList<String> mHotWords = new ArrayList<>();
    private SearchCardUI mSearchCardUI;

    /**
     * Created lazily and kept for the process, so whichever UI bound last receives every later
     * update.
     */
    private static SearchCardHotWordPresenter mInstance;
    private String mCurrentDisplayHotWord;

    private SearchCardHotWordPresenter() {
        //不能外部构造
    }

    @Override
    public void bindUi(SearchCardUI ui) {
        mSearchCardUI = ui;
        // Each bind starts a fresh network request.
        requestCurrentSearchHotWord();
    }

    public static SearchCardHotWordPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new SearchCardHotWordPresenter();
        }
        return mInstance;
    }

    public void requestCurrentSearchHotWord(){
        ThreadPoolManager.getInstance().executeForegroundTask(new Task(mHandler.obtainMessage()) {
            @Override
            public Object executeTask() {
                String apsNumber = OnlineUtil.getTestOrProductAps();
                StringBuilder urlBuilder = new StringBuilder(apsNumber);
                urlBuilder.append(CURRENT_SEARCH_HOT_WORD_URL)
                        .append(OnlineUtil.getVerCode(GnMusicApp.getInstance()));
                urlBuilder.append("&").append("tc=").append(REQUES_SEARCH_HOT_WORD_NUM);
                String responseString = OnlineUtil.getResponsetringByHttpURLConnection(urlBuilder.toString(),
                        "", "POST");
                LogUtil.i(TAG, "搜索热词集合：" + responseString);
                // With a response of {"chw":["a","b"]}, mHotWords becomes [a, b]. Any parse
                // failure gives an empty list.
                mHotWords = parseJsonStringToStringList(responseString);
                LogUtil.i(TAG, "hotWord.size:" + mHotWords.size());
                // An empty string is how handleMessage recognises a failed fetch.
                return mHotWords.size() > 0 ? getRandomHotWord() : "";
            }
        });
    }

    /**
     * 从本地读取热词
     * @return ArrayList<String>
     */
    private ArrayList<String> getHotWordsFromPreference() {
        String hotString = MusicPreference.getCurrentSearchHotWords(GnMusicApp.getInstance());
        // Reverses the ";" join in saveHotWordToPreference. An empty stored string splits into
        // [""], a one-element list, so the handler then picks "" and the card shows its default
        // text.
        String[] hotWordsArray = hotString.split(";");
        ArrayList<String> hotWordList = new ArrayList<>();
        for (String string : hotWordsArray) {
            hotWordList.add(string);
        }
        return hotWordList;
    }

    private void saveHotWordToPreference(ArrayList<String> hotWords) {
        // A failed or empty fetch returns early and keeps the previously stored words.
        if(hotWords == null || hotWords.size() == 0) {
            return;
        }
        // Joins with ";", so [a, b, c] is stored as "a;b;c".
        StringBuilder hotWordStringBuilder = new StringBuilder(hotWords.get(0));
        for (int i=1; i<hotWords.size(); i++) {
            hotWordStringBuilder.append(";").append(hotWords.get(i));
        }
        MusicPreference.saveCurrentSearchHotWords(GnMusicApp.getInstance(), hotWordStringBuilder.toString());
    }

    public void updateCurrentHotWord() {
        // Does nothing until some words have been loaded from the network or preferences.
        if (mHotWords == null || mHotWords.size() == 0) {
            return;
        }
        String newHotWord = getRandomHotWord();
        LogUtil.i(TAG, "移动到："+newHotWord);
        mSearchCardUI.onHotWordChanged(newHotWord);
        mCurrentDisplayHotWord = newHotWord;
    }

    public String getRandomHotWord() {
        String currentHotWord = "";
        // Copies the volatile reference once, so the size check and get use the same list even if
        // the worker swaps in a new one.
        ArrayList<String> hotWords = mHotWords;
        if (hotWords != null && hotWords.size() > 0) {
            Random random = new Random();
            int index = random.nextInt(hotWords.size());
            currentHotWord = hotWords.get(index);
            // Avoids repeating the shown word. With [a, b, c], "c" shown and index 2 drawn, the
            // wrap-around picks "a". A one-word list equal to the shown word still returns that
            // word.
            if (currentHotWord.equals(mCurrentDisplayHotWord)) {
                if (index < hotWords.size()-1) {
                    currentHotWord = hotWords.get(index +1);
                } else {
                    currentHotWord = hotWords.get(0);
                }
            }
        }
        return currentHotWord;
    }
    
    private ArrayList<String> parseJsonStringToStringList(String jsonString) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // A response without the "chw" array throws JSONException, which is logged. Words
                // added before a failure stay in the list.
                JSONArray hotWordarray = jsonObject.getJSONArray("chw");
                for (int i=0; i<hotWordarray.length(); i++) {
                    arrayList.add(hotWordarray.getString(i));
                }
            } catch (JSONException e) {
                LogUtil.i(TAG, "parseJsonStringToStringList:e:"+e);
            }
        }
        return arrayList;
    }

    /**
     * The no-argument Handler is tied to the looper of the thread that first calls getInstance.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String hotWord = (String)msg.obj;
            if ("".equals(hotWord)) {//获取网络热词失败，从preference里拿。
                mHotWords = getHotWordsFromPreference();
                // If preferences hold nothing usable, hotWord stays "" and onHotWordChanged shows
                // the default query text.
                if (mHotWords.size() > 0) {
                    hotWord = getRandomHotWord();
                }
            } else {//获取网络热词成功，保存到preference
                saveHotWordToPreference(mHotWords);
            }
            LogUtil.i(TAG, "hotWord:" + hotWord);
            mSearchCardUI.onHotWordChanged(hotWord);
            mCurrentDisplayHotWord = hotWord;
        }
    };

}
