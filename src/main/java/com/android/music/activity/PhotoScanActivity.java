/*
 * Displays a set of photos full screen in a swipeable pager and, for the user's own photos, lets
 * them delete the photo on screen through a server request. The photo URLs and ids come from the
 * launching intent or from the semicolon-separated lists saved in preferences, and the pager shows
 * them in reverse list order. A delete runs the HTTP call on a worker thread, and the main-thread
 * handler then updates the lists, the pager and the stored counters. Tapping a photo toggles a
 * full-screen mode that animates the title bar away. On leaving, the URLs removed so far are
 * returned to the caller under the result code 5.
 */
package com.android.music.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.bean.NetRequestResult;
import com.android.music.identifysong.ClickUtils;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Loginer;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.view.TouchImageView;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PhotoScanActivity extends MusicBaseActivity {
    private static final String TAG                 = "PhotoScanActivity";   // tag名
    private ImageLoader         mImageLoader;                                // 图片加载器
    /**
     * Photo URLs in stored order; pager position p shows the element at index size - 1 - p, so the
     * last URL is the first page.
     */
    private ArrayList<String>   mPhotoUrls          = new ArrayList<String>();
    /**
     * Photo ids matched to mPhotoUrls by index, so a removal must take the same index from both
     * lists to keep them aligned.
     */
    private ArrayList<String>   mPhotoIds           = new ArrayList<String>();
    /**
     * URLs deleted during this visit, handed back to the caller in the result intent.
     */
    private ArrayList<String>   mDelPhoUrls         = new ArrayList<String>();
    private MyPhotoPagerAdapter mPhotoAdapter;
    private static final String CURRENT_PIC_URL     = "currentPicUrl";       // 当前点击图片的url
    /**
     * Holds a pager position, not a list index; it is turned into a list index as size - 1 -
     * mCurrentPhotoIndex.
     */
    private int                 mCurrentPhotoIndex;                          // 当前显示图片的位置
    private static final String DELETE_PHOTO_URLS   = "deletePhotoUrls";     // 删除图片的url
    private ViewPager           mPhotoVp;
    private ImageButton         mBackButton;
    private RelativeLayout      rl_title;
    /**
     * True while the title bar is visible; it is flipped on every tap of a photo.
     */
    private Boolean             isMenuShow          = true;
    private ObjectAnimator      mAlpAnimation1;
    private ObjectAnimator      mAlpAnimation2;
    private ObjectAnimator      mTransAnimation1;
    private ObjectAnimator      mTransAnimation2;
    private View                title_bg;
    /**
     * Result code sent with setResult on every path that returns the deleted URLs.
     */
    private static final int    RESULT_CODE_PHOTO_SCAN = 5;
    private int                 mStatusBarHeight;
    /**
     * Equals OTHER when the photos belong to another user; the lists then come from the intent and
     * deleting is hidden.
     */
    private String              mEntry                 = "";
    private static final String OTHER                  = "other";
    /**
     * Cleared while a delete request is in flight so that a second request cannot start, and set
     * again by the handler whatever the outcome.
     */
    private boolean             isCanDelete            = true;
    private String              mOtherNickName;
    private Loginer             mLoginer;
    /**
     * Relative delete endpoint; deletePhoto appends the version code and "&i=" plus the photo id,
     * then puts the server base address in front.
     */
    private static final String DELETE_PHOTO_URL       = "/music/acc/userAlbumDel.do?v=";
    private static final String UPLOAD_PIC_PATH        = "uploadPicpath";
    private static final int    DELETE_SUCCESS         = 0;
    private static final int    DELETE_FAIL            = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        initChangeStatusbar(true, false);
        setContentView(R.layout.activity_photo_scan);
        mLayout.setBackgroundColor(0xFF000000);
        getWindow().getDecorView().setBackgroundColor(0xFF000000);
        mImageLoader = ImageLoader.getInstance();
        mLoginer = Loginer.getInstance();
        // initPicData must run before initView, which reads mEntry and mCurrentPhotoIndex;
        // initAnimation comes after initView because it animates views that initView looks up.
        initPicData();
        initView();
        initAnimation();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // 实现状态栏浸入式
    }
    
    /**
     * Created during activity construction, so it is bound to the main thread and may safely touch
     * views when worker threads post results.
     */
    private Handler mHandler = new Handler() {
                                 public void handleMessage(Message msg) {
                                     // Reset before the outcome is checked, so another delete can
                                     // start after either a success or a failure.
                                     isCanDelete = true;
                                     if (msg.what == DELETE_SUCCESS) {
                                         // Converts the pager position to a list index; with 5
                                         // photos on page 1 this removes list index 3, and the id
                                         // at the same index is removed next.
                                         mDelPhoUrls.add(mPhotoUrls.remove(mPhotoUrls.size() - 1 - mCurrentPhotoIndex));
                                         mPhotoIds.remove(mPhotoIds.size() - 1 - mCurrentPhotoIndex);
                                         if (mPhotoAdapter != null) {
                                             mPhotoAdapter.notifyDataSetChanged();
                                         }
                                         LogUtil.i(TAG, "还剩余的图片数：" + mPhotoUrls.size());
                                         if (mPhotoUrls.size() == 0) {
                                             Intent intent = new Intent();
                                             intent.putStringArrayListExtra(DELETE_PHOTO_URLS, mDelPhoUrls);
                                             setResult(RESULT_CODE_PHOTO_SCAN, intent);// 将删除的图片url返回过去
                                             finish();
                                         } else {
                                             // Keeps the position in range after deleting the last
                                             // page: with 5 photos on page 4, 4 remain, so 4
                                             // equals the size and the position becomes 3.
                                             if (mCurrentPhotoIndex == mPhotoUrls.size()) {
                                                 mCurrentPhotoIndex = mCurrentPhotoIndex - 1;
                                             }
                                             // A new adapter is set because the inherited
                                             // getItemPosition keeps existing pages in place, so
                                             // notifyDataSetChanged alone would leave the removed
                                             // photo's page on screen.
                                             mPhotoAdapter = new MyPhotoPagerAdapter();
                                             mPhotoVp.setAdapter(mPhotoAdapter);
                                             mPhotoVp.setCurrentItem(mCurrentPhotoIndex);
                                         }
                                         // Lowers the stored photo count by one for each
                                         // successful delete, on both the branch that finishes and
                                         // the one that stays.
                                         int num = MusicPreference.getUserCurrentPicNum(GnMusicApp.getInstance());
                                         MusicPreference.setUserCurrentPicNum(GnMusicApp.getInstance(), num - 1);
                                         Toast.makeText(GnMusicApp.getInstance(),
                                                 getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT)
                                                 .show();
                                     }
                                     else if (msg.what == DELETE_FAIL) {
                                         Toast.makeText(GnMusicApp.getInstance(),
                                                 getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT)
                                                 .show();
                                     }
                                 }
                             };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single delete action, id 1, shown in the action bar when there is room.
        MenuItem mDeleItem = menu.add(0, 1, 0, R.string.delete_item).setIcon(R.drawable.icon_delete_white_skin_white);
        mDeleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mDeleItem.setEnabled(true);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item leads to a delete; the request goes through the network guard's
        // callback and a rapid second tap is ignored.
        NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true, true, new Runnable() {
            
            @Override
            public void run() {
                if (!ClickUtils.isDoubleClick()) {
                    deletePhoto();
                }
            }
        }));
        return super.onOptionsItemSelected(item);
    }
    
    private void initAnimation() {
        // The title background moves up by the status bar height plus 50 dp in pixels; for example
        // a 72 px status bar and 150 px for 50 dp give a move from 0 to -222 px.
        mStatusBarHeight = DisplayUtils.getStatusBarHeight(this);
        // Pairs 1 and 2 are opposites: 1 hides the title (fade out, slide up) and 2 shows it
        // again, all over 300 ms.
        mAlpAnimation1 = ObjectAnimator.ofFloat(rl_title, "alpha", 1.0f, 0.0f);
        mAlpAnimation1.setDuration(300);
        mAlpAnimation2 = ObjectAnimator.ofFloat(rl_title, "alpha", 0.0f, 1.0f);
        mAlpAnimation2.setDuration(300);
        mTransAnimation1 = ObjectAnimator.ofFloat(title_bg, "translationY", new float[]{
                0.0F, -(mStatusBarHeight + DisplayUtils.dip2px(GnMusicApp.getInstance(), 50))});
        mTransAnimation1.setDuration(300);
        mTransAnimation2 = ObjectAnimator.ofFloat(title_bg, "translationY", new float[]{
                -(mStatusBarHeight + DisplayUtils.dip2px(GnMusicApp.getInstance(), 50)), 0.0F});
        mTransAnimation2.setDuration(300);
    }
    
    @Override
    public void setBackground() {
        mLayout.setMask(false);
        mLayout.setIsDrawGradientColor(false);
        mLayout.setBackgroundColor(Color.parseColor("#ff1a1a1a"));
    }
    
    /**
     * The extra under CURRENT_PIC_URL is the URL of the photo the user tapped, which decides the
     * first page shown.
     */
    private void initPicData() {
        Intent intent = getIntent();
        String urls = intent.getStringExtra(CURRENT_PIC_URL); // 上个个界面传过来点击的图片的url
        mEntry = (String) intent.getExtra("isFromOther");
        mOtherNickName = intent.getStringExtra("otherNickName");
        if (mEntry.equals(OTHER)) {
            mPhotoUrls = intent.getStringArrayListExtra("photoUrls");
            mPhotoIds = intent.getStringArrayListExtra("photoIds");
        }
        else {
            // Own photos come from preferences as strings joined by ';'; empty pieces such as
            // those from "a;;b" are skipped, so the URL and id lists line up only when both
            // strings have the same number of non-empty entries.
            String photoUrlString = MusicPreference.getUserPicUrls(GnMusicApp.getInstance());
            String photoIdString = MusicPreference.getUserPicIds(GnMusicApp.getInstance());
            LogUtil.i(TAG, "photoUrlString:" + photoUrlString);
            LogUtil.i(TAG, "photoIdString:" + photoIdString);
            String[] urlstrings = photoUrlString.split(";");
            String[] idstrings = photoIdString.split(";");
            for (String url : urlstrings) {
                if (!url.equals("")) {
                    mPhotoUrls.add(url);
                    LogUtil.i(TAG, "url:" + url + "\n");
                }
            }
            for (String idstring : idstrings) {
                if (!idstring.equals("")) {
                    mPhotoIds.add(idstring);
                    LogUtil.i(TAG, "idString:" + idstring + "\n");
                }
            }
            
            LogUtil.i(TAG, "photoUrlString:" + photoUrlString);
            LogUtil.i(TAG, "photoIdString:" + photoIdString);
        }
        int index = mPhotoUrls.size();
        // Converts the tapped URL's list index to a pager position: with 5 URLs and the tapped one
        // at index 1, the position is 5 - 1 - 1 = 3, and page 3 shows index 5 - 1 - 3 = 1 again.
        mCurrentPhotoIndex = index - mPhotoUrls.indexOf(urls) - 1;
        LogUtil.i(TAG, "浏览页的Url数目：" + index);
        LogUtil.i(TAG, "浏览页接收的位置：" + mCurrentPhotoIndex);
    }
    
    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        title_bg = findViewById(R.id.title_bg);
        TextView title1 = (TextView) findViewById(R.id.title1);
        mBackButton = (ImageButton) findViewById(R.id.back1);
        mPhotoVp = (ViewPager) findViewById(R.id.vp_photo);
        // For another user's photos the nickname is the title and the options menu stays hidden,
        // so no delete can be chosen.
        if (mEntry.equals(OTHER)) {
            title1.setText(mOtherNickName);
            setOptionsMenuHideMode(true);
        }
        else {
            title1.setText(getResources().getString(R.string.personal_photo));
        }
        
        // Back button clicks go to mBackClickListener, which returns the deleted URLs.
        mBackButton.setOnClickListener(mBackClickListener);
        mPhotoAdapter = new MyPhotoPagerAdapter();
        mPhotoVp.setAdapter(mPhotoAdapter);
        mPhotoVp.setCurrentItem(mCurrentPhotoIndex);
    }
    
    /**
     * Returns the deleted URLs under RESULT_CODE_PHOTO_SCAN on every entry, including another
     * user's photos, unlike the hardware back key; repeated quick taps are ignored.
     */
    private View.OnClickListener mBackClickListener           = new View.OnClickListener() {
                                                                  
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      if (!ClickUtils.isDoubleClick()) {
                                                                          Intent intent = new Intent();
                                                                          intent.putStringArrayListExtra(
                                                                                  DELETE_PHOTO_URLS, mDelPhoUrls);
                                                                          setResult(RESULT_CODE_PHOTO_SCAN, intent);// 将删除的图片url返回过去
                                                                          finish();
                                                                      }
                                                                  }
                                                              };
    
    /**
     * Bound to every page and its image, it switches between full screen with the title hidden and
     * normal mode with the title shown.
     */
    private View.OnClickListener mShowOrHideMenuClickListener = new View.OnClickListener() {
                                                                  
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      Window win = getWindow();
                                                                      if (isMenuShow.booleanValue()) {
                                                                          win.setFlags(
                                                                                  WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
                                                                          mAlpAnimation1.start();
                                                                          mTransAnimation1.start();
                                                                          // The back button is disabled while the title is
                                                                          // faded out so that a tap on the invisible button
                                                                          // does nothing.
                                                                          mBackButton.setEnabled(false);
                                                                          // Only the own-photos entry changes the menu; for
                                                                          // another user's photos it was hidden in initView
                                                                          // and stays hidden.
                                                                          if (!mEntry.equals(OTHER)) {
                                                                              setOptionsMenuHideMode(true);
                                                                          }
                                                                      }
                                                                      else {
                                                                          win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去除全屏
                                                                          mAlpAnimation2.start();
                                                                          mTransAnimation2.start();
                                                                          mBackButton.setEnabled(true);
                                                                          if (!mEntry.equals(OTHER)) {
                                                                              setOptionsMenuHideMode(false);
                                                                          }
                                                                      }
                                                                      isMenuShow = isMenuShow.booleanValue() ? false
                                                                              : true; // 切换菜单的显示状态
                                                                  }
                                                              };
    
    /**
     * Pages are built from the shared lists, so any removal from mPhotoUrls must be followed by a
     * new adapter or a data change notice.
     */
    private class MyPhotoPagerAdapter extends PagerAdapter
    {
        
        @Override
        public int getCount() {
            return mPhotoUrls.size();
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is inflated fresh and added to the container here, then removed in
            // destroyItem.
            View picView = View.inflate(GnMusicApp.getInstance(), R.layout.photo_vp_item, null);
            TouchImageView tiv_photo = (TouchImageView) picView.findViewById(R.id.tiv_photo);
            // Reads in reverse order, so position 0 shows the last URL in the list.
            ImageLoader.getInstance().displayImage(mPhotoUrls.get(mPhotoUrls.size() - 1 - position), tiv_photo);
            LogUtil.i(TAG, "mPhotoUrls[position]:" + position + ":"
                    + mPhotoUrls.get(mPhotoUrls.size() - 1 - position));
            // Both the page and the zoomable image get the toggle listener, so a tap on the image
            // or outside it switches the title bar.
            picView.setOnClickListener(mShowOrHideMenuClickListener);
            tiv_photo.setOnClickListener(mShowOrHideMenuClickListener);
            container.addView(picView);
            return picView;
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
    
    private void deletePhoto() {
        // Only one delete at a time; the flag is set again in mHandler.
        if (isCanDelete) {
            isCanDelete = false;
            // Takes the page on screen now; the worker thread and the handler both use this value
            // to find the same list index.
            mCurrentPhotoIndex = mPhotoVp.getCurrentItem();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The id comes from the same reversed index the handler later removes, so
                        // the deleted photo and the removed entry are the same one.
                        String urlPath = DELETE_PHOTO_URL + OnlineUtil.getVerCode(GnMusicApp.getInstance()) + "&i="
                                + mPhotoIds.get(mPhotoIds.size() - 1 - mCurrentPhotoIndex);
                        // The auth string is computed for the relative path only, before the
                        // server base address is put in front.
                        String localAuthString = mLoginer.getAuthorise(urlPath);// 获取本地认证
                        String requestInfoUrl = OnlineUtil.getTestOrProductAps() + urlPath;
                        String str = OnlineUtil.getJSONStringByHttpURLConnection(GnMusicApp.getInstance(),
                                requestInfoUrl, "", "POST", localAuthString);
                        // A null response, a reply whose code is not 200, and any exception all
                        // end in DELETE_FAIL, so the handler always receives one message.
                        if (str == null) {
                            mHandler.sendEmptyMessage(DELETE_FAIL);
                        }
                        else {
                            NetRequestResult netResult = OnlineUtil.getNetRequestResult(str);
                            if (netResult.getRc() == 200) {
                                mHandler.sendEmptyMessage(DELETE_SUCCESS);
                                // On success the stored count of free photo slots goes up by one;
                                // this runs on the worker thread after the success message is
                                // posted.
                                int num = MusicPreference.getUserSurplusPhotoNum(GnMusicApp.getInstance());
                                MusicPreference.setUserSurplusPhotoNum(GnMusicApp.getInstance(), num + 1);
                            }
                            else {
                                mHandler.sendEmptyMessage(DELETE_FAIL);
                            }
                        }
                    }
                    catch (Exception e) {
                        mHandler.sendEmptyMessage(DELETE_FAIL);
                        LogUtil.i(TAG, "deletePhoto:e" + e);
                    }
                }
            }).start();
        }
    }
    
    // 获取网络图片
    Bitmap getBitmap(String url) {
        // Returns null if the URL is malformed or the connection, read or decode throws, since
        // every exception is caught here.
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;
            
            // The reported content length is read before connecting and is used as the size of the
            // read buffer.
            int length = http.getContentLength();
            
            conn.connect();
            // 获得图像的字符流
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, length);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭输入流
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumeEvent = false;
        // Only the first back press is handled; repeats of a held key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Another user's photos cannot be deleted here, so the activity finishes without
            // setting a result.
            if (!mEntry.equals(OTHER)) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra(DELETE_PHOTO_URLS, mDelPhoUrls);
                setResult(RESULT_CODE_PHOTO_SCAN, intent);// 将删除的图片url返回过去
            }
            finish();
            isConsumeEvent = true;
        }
        return isConsumeEvent;
    }
}
