/*
 * Shows an artist's Weibo feed on the singer screen, switching among four panels: a sign-in
 * prompt, a loading view, a no-account notice, or the feed list. The choice depends on network
 * state, a stored OAuth token and whether the artist name maps to a uid. When a fetch is needed,
 * getSingerWeiboData starts three asynchronous GET requests in a chain (profile, then counts, then
 * timeline), each listener starting the next and all sharing one parameter set. The listeners
 * store parsed results in fragment fields off the UI thread, and the timeline listener hands
 * everything to the adapter on the UI thread. setArtistName and setPicPath must be called before
 * onCreateView, which reads both.
 */
package com.android.music;

import amigoui.widget.AmigoListView;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.utils.ImageUtil;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerWeiboFragment extends Fragment {

    /**
     * Host activity, used as the Context and to post network results to the UI thread; left null
     * when the host is some other activity.
     */
    private SingerActivity mContext;
    private AmigoListView mWeiboListView;
    private SingerWeiboAdapter mWeiboListAdapter;
    private LinearLayout mInitLayout;
    private ImageView mArtistPicBg;
    private LinearLayout mDownloadLayout;
    private LinearLayout mAuthWeiboLayout;
    private TextView mAuthtext;
    private TextView mNoWeiboText;
    

    private String mArtistName;
    private String mPicPath;
    /**
     * Scaled background kept across view recreation, so initSingerPic decodes the file only once.
     */
    private Bitmap mArtistPicBitmap;
    private Timer mDownloadTimer;
    /**
     * Written by the profile listener's download and read later by initListview, whichever of the
     * two runs last.
     */
    private Bitmap mWeiboArtistPicBitmap;
    /**
     * Together with mScreenWidth, the base size that setSingerImageXY zooms from.
     */
    private float mDefaultImageHeight;
    private float mScreenWidth;
    /**
     * Set by initWeiboArtistUids from the artist name; null means the artist has no known account,
     * which routes to the no-Weibo panel.
     */
    private String mWeiboUids;
    /**
     * Display strings filled by the counts listener; they stay null if that response fails to
     * parse.
     */
    private String mWeiboFollowers;
    private String mWeiboFriends;
    private String mWeiboStatuses;
    /**
     * Set once the feed list is built, so later visits show it without refetching.
     */
    private boolean mIsDownloadEnd = false;
    /**
     * True while the request chain runs; every failure callback clears it so
     * displaySingerWeiboData can retry.
     */
    private boolean mIsDownLoadBegin = false;

    /**
     * Must be set before onCreateView, where the uid lookup reads it.
     */
    public void setArtistName(String artistName) {
        this.mArtistName = artistName;
    }

    public void setPicPath(String picPath) {
        this.mPicPath = picPath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof SingerActivity) {
            mContext = (SingerActivity) getActivity();
        } else {
            mContext = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the layout's root parameters are not applied against the
        // container.
        View view = inflater.inflate(R.layout.activity_singer_weibo, null);
        mWeiboListView = (AmigoListView) view.findViewById(R.id.msglist);
        mInitLayout = (LinearLayout) view.findViewById(R.id.initlayout);
        mArtistPicBg = (ImageView) view.findViewById(R.id.artistpicbg);
        mArtistPicBg.setImageResource(R.drawable.bg_default);
        mDownloadLayout = (LinearLayout) view.findViewById(R.id.download_layout);
        mAuthWeiboLayout = (LinearLayout) view.findViewById(R.id.authweibo_layout);
        mAuthtext = (TextView) view.findViewById(R.id.authtext);
        // Underlined so the sign-in text reads as a link; a click starts SSO authorization.
        mAuthtext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mAuthtext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                authWeibo();
            }

        });
        mNoWeiboText = (TextView) view.findViewById(R.id.noweibotext);
        // Both steps depend on the setters having run: the background needs mPicPath and the uid
        // lookup needs mArtistName.
        initSingerPic();
        initWeiboArtistUids();
        mDefaultImageHeight = getResources().getDimension(R.dimen.song_list_cover_height);
        // Screen width in pixels, the width the background has at its default height.
        mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        return view;
    }

    /**
     * First link of the chain: receives the profile response and starts the counts request.
     */
    RequestListener requestListenerUser = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // A parse failure in one step does not stop the chain. The order is user info, then
            // counts, then timeline, all with the same mWeiboparams.
            AsyncWeiboRunner.request(SINA_SINGER_FORWARD, mWeiboparams, "GET", requestListenerForward);
            // The avatar is fetched on the callback's thread after the counts request is queued,
            // so both proceed at once.
            downloadArtistPic(response);
        }

        @Override
        public void onIOException(IOException e) {
            // Clearing the flag lets the next displaySingerWeiboData call start the chain again.
            mIsDownLoadBegin = false;
        }

        @Override
        public void onError(WeiboException e) {
            mIsDownLoadBegin = false;
        }

        // Prefers avatar_large and falls back to profile_image_url; if neither key exists,
        // getString throws and the outer catch skips the picture.
        private void downloadArtistPic(String response) {
            try {
                JSONObject jsonObjectUser = new JSONObject(response);
                String phtoUrl = null;
                if (jsonObjectUser.has("avatar_large")) {
                    phtoUrl = jsonObjectUser.getString("avatar_large");
                }
                if (phtoUrl == null) {
                    phtoUrl = jsonObjectUser.getString("profile_image_url");
                }
                InputStream is = null;
                try {
                    is = OnlineUtil.getInputStreamByUrl(phtoUrl);
                    mWeiboArtistPicBitmap = BitmapFactory.decodeStream(is);
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The adapter is null until the timeline arrives; in that case
                            // initListview applies the saved bitmap itself.
                            if (mWeiboListAdapter != null) {
                                mWeiboListAdapter.setArtistPic(mWeiboArtistPicBitmap);
                                mWeiboListAdapter.notifyDataSetChanged();
                            }
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Second link: turns the counts response into display strings and starts the timeline request.
     */
    RequestListener requestListenerForward = new RequestListener() {
        int friendsNum;
        int followersNum;
        int statusesNum;

        @Override
        public void onComplete(String response) {
            // The timeline request is started after the counts are parsed. The count strings are
            // only read later, on the UI thread, in initListview.
            getArtistWeiboInfo(response);
            AsyncWeiboRunner.request(SINA_SINGER_WEIBO, mWeiboparams, "GET", requestListenerWeibo);
        }

        @Override
        public void onIOException(IOException e) {
            mIsDownLoadBegin = false;
        }

        @Override
        public void onError(WeiboException e) {
            mIsDownLoadBegin = false;
        }

        // The response is an array with one entry per requested uid; only the first entry is read.
        private void getArtistWeiboInfo(String response) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObjectItem = jsonArray.getJSONObject(0);
                followersNum = jsonObjectItem.getInt("followers_count");
                friendsNum = jsonObjectItem.getInt("friends_count");
                statusesNum = jsonObjectItem.getInt("statuses_count");
                // Large counts are shown in units of ten thousand using integer division: 123,456
                // followers passes 12 to the format string, and exactly 10,000 stays "10000".
                if (followersNum > 10000) {
                    int wfollowersNum = followersNum / 10000;
                    mWeiboFollowers = String.format(mContext.getResources().getString(R.string.singerweibo_follows1), wfollowersNum);
                } else {
                    mWeiboFollowers = String.valueOf(followersNum);
                }
                mWeiboFriends = String.valueOf(friendsNum);
                mWeiboStatuses = String.valueOf(statusesNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Last link: parses the timeline and builds the list on the UI thread.
     */
    RequestListener requestListenerWeibo = new RequestListener() {
        @Override
        public void onComplete(String response) {
            ArrayList list = getWeiboContentList(response);
            initListview(list);
        }

        // Marks the download finished before building a new adapter, so a later
        // displaySingerWeiboData goes straight to the list.
        void initListview(final ArrayList list) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsDownloadEnd = true;
                    mWeiboListAdapter = new SingerWeiboAdapter(mContext, list);
                    mWeiboListView.setAdapter(mWeiboListAdapter);
                    mWeiboListAdapter.setUids(mWeiboUids);
                    mWeiboListAdapter.setArtistInfo(mWeiboStatuses, mWeiboFriends, mWeiboFollowers);
                    mWeiboListAdapter.setFirstBgPath(mPicPath);
                    mWeiboListAdapter.setArtistName(mArtistName);
                    // The avatar may have arrived before the timeline; apply it now, since the
                    // download's own update found no adapter.
                    if (mWeiboArtistPicBitmap != null) {
                        mWeiboListAdapter.setArtistPic(mWeiboArtistPicBitmap);
                    }
                    displayWeiboLayout();
                    mWeiboListAdapter.notifyDataSetChanged();
                    mWeiboListView.invalidate();
                    // Image loading starts only after the adapter has all its data and the list is
                    // visible.
                    mWeiboListAdapter.startImageThread();
                }
            });

        }

        // Builds one map per status, up to WEIBO_NUMBER. A status missing created_at or text still
        // adds a map, which may be empty or hold only picture keys.
        ArrayList getWeiboContentList(String response) {
            ArrayList searchList = new ArrayList();
            try {
                JSONArray jsonArray;
                JSONObject jsonObject = new JSONObject(response);
                jsonArray = jsonObject.getJSONArray("statuses");
                // Caps the entries: 25 statuses give 10 rows, 3 give 3.
                int count = Math.min(WEIBO_NUMBER, jsonArray.length());
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                    Map<String, String> searchMap = new HashMap<String, String>();
                    if (jsonObjectItem.has("created_at") && jsonObjectItem.has("text")) {
                        searchMap.put("created_at", jsonObjectItem.getString("created_at"));
                        searchMap.put("text", jsonObjectItem.getString("text"));
                    }
                    if (jsonObjectItem.has("thumbnail_pic")) {
                        searchMap.put("thumbnail_pic", jsonObjectItem.getString("thumbnail_pic"));
                    }
                    if (jsonObjectItem.has("original_pic")) {
                        searchMap.put("original_pic", jsonObjectItem.getString("original_pic"));
                    }
                    // The retweet's text is read with getString, so a retweet without text throws
                    // and ends the whole parse at this item.
                    if (jsonObjectItem.has("retweeted_status")) {
                        JSONObject josonObjectReweeted = jsonObjectItem.getJSONObject("retweeted_status");
                        searchMap.put("retweetedtext", josonObjectReweeted.getString("text"));
                        if (josonObjectReweeted.has("thumbnail_pic")) {
                            searchMap.put("thumbnail_pic_retweeted", josonObjectReweeted.getString("thumbnail_pic"));
                        }
                        if (josonObjectReweeted.has("original_pic")) {
                            searchMap.put("original_pic_retweeted", josonObjectReweeted.getString("original_pic"));
                        }
                        if (josonObjectReweeted.has("user")) {
                            searchMap.put("retweeted_screen_name", josonObjectReweeted.getJSONObject("user").getString("screen_name"));
                        }
                    }
                    searchList.add(searchMap);
                }
                // trailing empty entry used as the list's button row
                Map searchMap = new HashMap<String, String>();
                // On a JSONException the list keeps the rows parsed so far but gets no trailing
                // entry.
                searchList.add(searchMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return searchList;
        }

        @Override
        public void onIOException(IOException e) {
            mIsDownLoadBegin = false;
        }

        @Override
        public void onError(WeiboException e) {
            mIsDownLoadBegin = false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * y is the wanted visible height of the background. At or above the default height the width
     * grows in proportion: with a default of 300, a screen of 720 and y of 450, the width becomes
     * 1080. Below the default only the height shrinks, floored at 0, and the width is left as it
     * was.
     */
    public void setSingerImageXY(float y) {
        if (mArtistPicBg != null) {
            float x = mScreenWidth;
            if (y >= mDefaultImageHeight) {
                x = y / mDefaultImageHeight * mScreenWidth;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mArtistPicBg.getLayoutParams();
                if (params != null) {
                    params.width = (int) x;
                    params.height = (int) y;
                    mArtistPicBg.setLayoutParams(params);
                    mArtistPicBg.invalidate();
                }
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mArtistPicBg.getLayoutParams();
                if (params != null) {
                    y = (y < 0) ? 0 : y;
                    params.height = (int) y;
                    mArtistPicBg.setLayoutParams(params);
                    mArtistPicBg.invalidate();
                }
            }
        }
    }

    private Weibo mWeibo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    /**
     * One parameter set serves all three requests and is rebuilt on each getSingerWeiboData call.
     */
    private WeiboParameters mWeiboparams;

    private static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    private static final String SINA_REDIRECT_URL = "https://id.vendor.example/user/sina/auth.do";
    private static final String SINA_SINGER_INFO = "https://api.weibo.com/2/users/show.json";
    private static final String SINA_SINGER_FORWARD = "https://api.weibo.com/2/users/counts.json";
    private static final String SINA_SINGER_WEIBO = "https://api.weibo.com/2/statuses/user_timeline.json";
    /**
     * Maximum number of statuses turned into list rows.
     */
    private static final int WEIBO_NUMBER = 10;

    /**
     * Loads the stored token into mAccessToken and reports whether it is still valid.
     */
    private boolean isWeiboAuth() {
        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
        return mAccessToken.isSessionValid();
    }

    /**
     * On a valid token it stores the token, then shows the no-Weibo panel or starts the fetch.
     * Errors and cancel do nothing, so the sign-in panel stays on screen.
     */
    class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            mAccessToken = new Oauth2AccessToken(token, expires_in);
            // An invalid token only shows a toast and nothing is stored.
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.keepAccessToken(mContext, mAccessToken);
                if (singerHasNoWeibo()) {
                    displayNoWeiboLayout();
                } else {
                    displayDownloadWeiboLayout();
                    // Unlike displaySingerWeiboData, this path does not check mIsDownLoadBegin
                    // before fetching.
                    getSingerWeiboData();
                }
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.singerweibo_register_fail), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

    /**
     * A new SSO handler is made for each attempt; it stays in mSsoHandler so weiboActivityResult
     * can finish the flow.
     */
    private void authWeibo() {
        mWeibo = Weibo.getInstance(SINA_APP_ID, SINA_REDIRECT_URL);
        mSsoHandler = new SsoHandler(mContext, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener());
    }

    /**
     * The host activity must forward its activity result here for SSO to complete; before
     * authWeibo runs this does nothing.
     */
    public void weiboActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Sets the in-progress flag first, so repeated displaySingerWeiboData calls during the chain
     * do not start a second one.
     */
    private void getSingerWeiboData() {
        mIsDownLoadBegin = true;
        mWeiboparams = new WeiboParameters();
        // The same uid is sent under both keys so one shared parameter set fits every endpoint in
        // the chain.
        mWeiboparams.add("uid", mWeiboUids);
        mWeiboparams.add("uids", mWeiboUids);
        mWeiboparams.add("access_token", AccessTokenKeeper.getAccessToken(mContext));
        AsyncWeiboRunner.request(SINA_SINGER_INFO, mWeiboparams, "GET", requestListenerUser);
    }

    /**
     * Each display method sets all six views, so the panels can be switched in any order without
     * leftover state.
     */
    void displayAuthWeiboLayout() {
        mWeiboListView.setVisibility(View.GONE);
        mInitLayout.setVisibility(View.VISIBLE);
        mDownloadLayout.setVisibility(View.GONE);
        mNoWeiboText.setVisibility(View.GONE);
        mAuthWeiboLayout.setVisibility(View.VISIBLE);
        mArtistPicBg.setVisibility(View.VISIBLE);
    }

    void displayDownloadWeiboLayout() {
        mWeiboListView.setVisibility(View.GONE);
        mInitLayout.setVisibility(View.VISIBLE);
        mDownloadLayout.setVisibility(View.VISIBLE);
        mNoWeiboText.setVisibility(View.GONE);
        mAuthWeiboLayout.setVisibility(View.GONE);
        mArtistPicBg.setVisibility(View.VISIBLE);
    }

    void displayNoWeiboLayout() {
        mWeiboListView.setVisibility(View.GONE);
        mInitLayout.setVisibility(View.VISIBLE);
        mDownloadLayout.setVisibility(View.GONE);
        mNoWeiboText.setVisibility(View.VISIBLE);
        mAuthWeiboLayout.setVisibility(View.GONE);
        mArtistPicBg.setVisibility(View.VISIBLE);
    }

    /**
     * The list replaces the background picture and the init area entirely.
     */
    void displayWeiboLayout() {
        mWeiboListView.setVisibility(View.VISIBLE);
        mInitLayout.setVisibility(View.GONE);
        mDownloadLayout.setVisibility(View.GONE);
        mNoWeiboText.setVisibility(View.GONE);
        mAuthWeiboLayout.setVisibility(View.GONE);
        mArtistPicBg.setVisibility(View.GONE);
    }

    /**
     * Shows the background and init area with no sub-panel.
     */
    void displayDragDownWeiboLayout() {
        mWeiboListView.setVisibility(View.GONE);
        mInitLayout.setVisibility(View.VISIBLE);
        mDownloadLayout.setVisibility(View.GONE);
        mNoWeiboText.setVisibility(View.GONE);
        mAuthWeiboLayout.setVisibility(View.GONE);
        mArtistPicBg.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for showing the tab. With no network it only alerts; otherwise it shows sign-in,
     * no-Weibo, the finished list, or the loading panel, and starts a fetch only if none is
     * running.
     */
    public void displaySingerWeiboData() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            OnlineUtil.showAlertIfHasnoNetwork();
        } else {
            if (!isWeiboAuth()) {
                displayAuthWeiboLayout();
            } else {
                if (singerHasNoWeibo()) {
                    displayNoWeiboLayout();
                } else if(mIsDownloadEnd){
                    displayWeiboLayout();
                }else{
                    displayDownloadWeiboLayout();
                    if(!mIsDownLoadBegin ){
                        getSingerWeiboData();
                    }
                }
            }
        }
    }

    public void stopTimer() {
        if (mDownloadTimer != null) {
            mDownloadTimer.cancel();
        }
    }

    /**
     * Reuses the cached bitmap when present; otherwise it decodes mPicPath once and keeps the
     * scaled result, leaving the default drawable if decoding fails.
     */
    private void initSingerPic() {
        if (mArtistPicBitmap != null) {
            mArtistPicBg.setImageBitmap(mArtistPicBitmap);
        } else {
            if (mPicPath != null) {
                mArtistPicBitmap = ImageUtil.decodeFile(mPicPath);
                if (mArtistPicBitmap != null) {
                    mArtistPicBitmap = setResizePicBG(mArtistPicBitmap);
                    mArtistPicBg.setImageBitmap(mArtistPicBitmap);
                }
            }
        }
    }

    /**
     * Scales both sides to the screen width, so the result is always square: a 400x300 picture on
     * a 1080-pixel screen is scaled by 2.7 and 3.6, giving 1080x1080.
     */
    private Bitmap setResizePicBG(Bitmap bm) {
        Matrix matrix = new Matrix();
        int x = bm.getWidth();
        int y = bm.getHeight();
        int width = getResources().getDisplayMetrics().widthPixels;
        float sx = (float) width / x;
        float sy = (float) width / y;
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(bm, 0, 0, x, y, matrix, false);
    }

    /**
     * Linear search for an exact, case-sensitive name match; the first match wins, and no match or
     * a null name leaves mWeiboUids null.
     */
    private void initWeiboArtistUids() {
        SingerWeiboSingerList mSingerWeiboSingerList = new SingerWeiboSingerList();
        SingerWeiboSingerList.Data[] mWeiboIdData = mSingerWeiboSingerList.getData();
        int lenth = mWeiboIdData.length;
        if (mArtistName != null) {
            for (int i = 0; i < lenth; i++) {
                if (mWeiboIdData[i].artist.equals(mArtistName)) {
                    mWeiboUids = mWeiboIdData[i].uids;
                    break;
                }
            }
        }
    }

    /**
     * A null uid is the only condition treated as the artist having no account.
     */
    private boolean singerHasNoWeibo() {
        if (mWeiboUids == null) {
            return true;
        }
        return false;
    }
}
