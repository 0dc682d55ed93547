/*
 * Shows the details of one online album: company, language, type, release time, style and an
 * introduction. The album id, title and artist name come from the launching intent. The details
 * are fetched over HTTPS on a worker thread as JSON, then passed to the main thread through
 * mHandler, which shows them or a no-result message. A shared status panel, mInfoView, switches
 * between a progress view, a no-network or no-result message with a retry icon, and a mobile-data
 * warning with a confirm button. Separately, a cached artist picture, if present, is blurred on
 * another thread and set as the page background.
 */
package com.android.music.onlineartist;

import amigo.widget.AmigoButton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.GradientRelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.json.JSONObject;

public class OnlineArtistAlbumInfoActivity extends MusicBaseActivity {
    /**
     * Handler message that carries the fetched AlbumInfomation, or null, from the worker thread.
     */
    private static final int MSG_ALBUMINFO_COMPLETE = 0;
    
    
    /**
     * Any introduction line containing this label is dropped by getFilterAlbumInfo.
     */
    private static final String FILTER = "专辑介绍：";
    /**
     * Flags for showNoResultInfo that choose the message and whether the icon retries.
     */
    private static final int NO_NETWORK = 0;        
    private static final int NO_RESULT = 1;
    
    private TextView mTitle;
    private TextView mCompany;
    private TextView mLanguage;
    private TextView mPublishtime;
    private TextView mType;
    private TextView mStylecontent;
    private TextView mInfoContent;
    private View mInfoView;
    private RelativeLayout mAllLayout; 
    
    private String mAlbumTitle;
    private String mArtistName;
    private long   mAlbumId;
    
    /**
     * Blurred background bitmap made on a worker thread; cleared in onDestroy.
     */
    private Bitmap mBaseBg;
    private GradientRelativeLayout mBaseLayout;
    
    /**
     * Created on the main thread, so messages sent from the fetch thread are handled on the UI
     * thread where views can be changed.
     */
    Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case MSG_ALBUMINFO_COMPLETE:
                {
                    AlbumInfomation content = (AlbumInfomation)msg.obj;
                    // A null result means the request failed or returned nothing, so the content
                    // layout is hidden and the no-result message is shown instead.
                    if(content != null){
                        hideStateInfo();
                        mAllLayout.setVisibility(View.VISIBLE);
                        setView(content);
                    }else{
                        mAllLayout.setVisibility(View.GONE);
                        showNoResultInfo(NO_RESULT);
                    }
                }
                    break;
                    
                default:
                    break;
            }
        }
    };
    
  /**
   * Views must be bound in initView before the status panel is touched. The fetch is started
   * whether or not the network check passed, so its result later replaces whatever status
   * showContent put up.
   */
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.onlineartist_album_info_activity);
      parseIntent();
      initTitle();
      initView();
      if(AppConfig.getInstance().isEnableNetwork()){
          showProgress();
      }else{
          showContent();
      }
      InitArtistImageView();
      startAsyGetAlbumInfo();
  }
  
  @Override
  protected void onDestroy() {
      super.onDestroy();
      if(mBaseBg != null){
          ImageUtil.clear(mBaseBg);
      }
  }
  
  private void parseIntent()
  {
      Intent intent = getIntent();
      // Missing extras give an id of -1 and null strings; a null title leaves the layout's text in
      // place.
      mAlbumId = intent.getLongExtra("albumid", -1);
      mAlbumTitle = intent.getStringExtra("albumtitle");
      mArtistName = intent.getStringExtra("artistname");
  }
  
  /**
   * Each label is followed by a colon and two spaces; empty fields still show their label.
   */
  private void setView(AlbumInfomation content)
  {
      mCompany.setText(getResources().getString(R.string.onlineartist_alubm_company) + ":  " + content.company);
      mLanguage.setText(getResources().getString(R.string.onlineartist_alubm_language) + ":  " + content.language);
      mType.setText(getResources().getString(R.string.onlineartist_alubm_type) + ":  " + content.type);
      mPublishtime.setText(getResources().getString(R.string.onlineartist_alubm_displaytime) + ":  " + content.publishtime);
      mStylecontent.setText(content.style);
      mInfoContent.setText(getFilterAlbumInfo(content.introduction) );
  }
  
  /**
   * Splits the text into lines, drops every line that contains FILTER, and joins the rest with
   * CRLF plus a space. Example: "A", a FILTER line, then "B" becomes "A\r\n B\r\n ". If reading
   * fails, the original text is returned unchanged.
   */
  private String getFilterAlbumInfo(String beforeString){
      StringReader sr = new StringReader(beforeString); 
      BufferedReader br = new BufferedReader(sr); 
      String temp = null; 
      StringBuffer sb = new StringBuffer(4096);
      try{
          while((temp = br.readLine()) != null){
              
              if( false == temp.contains(FILTER)){
                  sb.append(temp).append("\r\n ");
              }
          }
          sr.close(); 
          br.close(); 
                    
      }catch(IOException e){ 
          e.printStackTrace(); 
              return beforeString;
      } 
      
      beforeString = sb.toString();
      return beforeString;
  }
  
  //进度条
  public void showProgress() {
      if(mInfoView != null){
          ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
          iv.setVisibility(View.GONE);
          TextView tv = (TextView)mInfoView.findViewById(R.id.info_message);
          tv.setVisibility(View.GONE);
          View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
          rl_trafficbutton.setVisibility(View.GONE);
          LinearLayout progressLayout =  (LinearLayout)mInfoView.findViewById(R.id.progresslayout);
          progressLayout.setVisibility(View.VISIBLE);
          mInfoView.setVisibility(View.VISIBLE);
      }
  }
  

  //无网或无结果
  public void showNoResultInfo(int flag) {
      if(mInfoView != null){
          TextView tv = (TextView)mInfoView.findViewById(R.id.info_message);
          tv.setVisibility(View.VISIBLE);
          
          ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
          iv.setVisibility(View.VISIBLE);
          iv.setClickable(true);
          LinearLayout progressLayout =  (LinearLayout)mInfoView.findViewById(R.id.progresslayout);
          progressLayout.setVisibility(View.GONE);
          View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
          rl_trafficbutton.setVisibility(View.GONE);
          // Only the no-network case gives the icon a retry action, which shows progress and
          // starts the fetch again. The white theme also gets its own message colour.
          if (flag == NO_NETWORK){
              tv.setText(R.string.neterror_refurbish);
              if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
                  tv.setTextColor(SkinMgr.getInstance().getNoNetContentColorBelowAmigo());
              }
              iv.setOnClickListener(new View.OnClickListener(){
                  public void onClick(View view) {
                      showProgress();
                      startAsyGetAlbumInfo();
                  } 
                  
              });
          }else if (flag == NO_RESULT){
              tv.setText(R.string.no_music_find);
          }
          mInfoView.setVisibility(View.VISIBLE);
      }      
  }
  
  /**
   * The mobile-data warning is checked first, so it wins over the plain no-network message; if
   * neither applies, the panel is left as it is.
   */
  private void showContent() {
      if(AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()){
          showWLANSwitchWarnInfo();
      }else if(!AppConfig.getInstance().isEnableNetwork()){
          showNoResultInfo(NO_NETWORK);
      }
  }
  
  //流量提示信息
  public void showWLANSwitchWarnInfo() {
      if(mInfoView != null){
          TextView tv = (TextView)mInfoView.findViewById(R.id.info_message);
          tv.setVisibility(View.VISIBLE);
          tv.setText(R.string.traffic_tips_content);
          
          ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
          iv.setVisibility(View.VISIBLE);
          iv.setClickable(false);
          LinearLayout progressLayout =  (LinearLayout)mInfoView.findViewById(R.id.progresslayout);
          progressLayout.setVisibility(View.GONE);
          View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
          rl_trafficbutton.setVisibility(View.VISIBLE);
          
          AmigoButton button = (AmigoButton)mInfoView.findViewById(R.id.standard_button);
          button.setOnClickListener(new View.OnClickListener(){
              public void onClick(View view) {
                  // Confirming turns off the WLAN-only preference before retrying, so the new
                  // request is allowed over mobile data.
                  MusicPreference.setConnectNetOnlyWlan(OnlineArtistAlbumInfoActivity.this, false);
                  showProgress();
                  startAsyGetAlbumInfo();
              }
          });
          
          mInfoView.setVisibility(View.VISIBLE);
      }
  }

  public void hideStateInfo() {
      if(mInfoView != null){
          mInfoView.setVisibility(View.GONE);
      }
  }
  
  /**
   * Each call starts a new thread; repeated retries can run several fetches, and each posts its
   * own result message.
   */
  private void startAsyGetAlbumInfo(){
      new Thread(new Runnable() {
          @Override
          public void run() {
              AlbumInfomation infomation = getAlbumInfo();
              Message msg = mHandler.obtainMessage(MSG_ALBUMINFO_COMPLETE);
              msg.obj = infomation;
              mHandler.sendMessage(msg);
          }
      }).start();
  }

  
  /**
   * Runs on the worker thread. The URL is the base address plus the album-details path with the
   * album id as the xai parameter. A network exception leaves the response null, which returns
   * null. Parsed fields are read by short keys, and any key that is missing keeps its empty
   * default. If the JSON does not parse, the partly filled object is still returned, so the page
   * shows empty fields rather than the no-result message.
   */
  private AlbumInfomation getAlbumInfo(){
      String head = OnlineUtil.getTestOrProductAps();
      StringBuilder builder = new StringBuilder(head);
      builder.append("/music/api/artistAlbumDetailGet.do?xai=").append(String.valueOf(mAlbumId));
      String request = builder.toString();
      String response = null;
      try {
          response = OnlineUtil.getResponseStringByHttpsURLConnection(request, "GET");
      } catch (Exception e1) {
          e1.printStackTrace();
      }
      
      if(response == null){
          return null;
      }
      
      AlbumInfomation infomation = new AlbumInfomation();
      try{
          JSONObject jsonObjet = new JSONObject(response);
          
          if(jsonObjet.has("l")){
              infomation.language = jsonObjet.getString("l");
          }
          if(jsonObjet.has("rc")){
              infomation.company = jsonObjet.getString("rc");
          }
          if(jsonObjet.has("pt")){
              infomation.publishtime = jsonObjet.getString("pt");
          }
          if(jsonObjet.has("at")){
              infomation.type = jsonObjet.getString("at");
          }
          if(jsonObjet.has("as")){
              infomation.style = jsonObjet.getString("as");
          }
          if(jsonObjet.has("ai")){
              infomation.introduction = jsonObjet.getString("ai");
          }
          
          
      }catch(Exception e)
      {
          e.printStackTrace();
      }
      return infomation;

  }

  
  private void initTitle() {
      //return button
      ImageButton imageButton = (ImageButton) findViewById(R.id.back);
      imageButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              finish();
          }
      });
      //title
      TextView title = (TextView) findViewById(R.id.title);
      title.setText(getResources().getString(R.string.onlineartist_alubm_info));
      
  }
  
  
  /**
   * Binds the views used by setView and the status methods, and colours titles with the primary
   * skin colour and details with the secondary one.
   */
  private void initView()
  {
      mTitle = (TextView)findViewById(R.id.albumtitle);
      if(mAlbumTitle != null){
          mTitle.setText(mAlbumTitle);
      }
      mCompany = (TextView)findViewById(R.id.company);
      mLanguage = (TextView)findViewById(R.id.language);
      mType = (TextView)findViewById(R.id.type);
      mPublishtime = (TextView)findViewById(R.id.publishtime);
      mStylecontent = (TextView)findViewById(R.id.stylecontent);
      mInfoContent = (TextView)findViewById(R.id.infocontent);
      mInfoView = findViewById(R.id.info_stub);
      mAllLayout = (RelativeLayout)findViewById(R.id.alllayout);
      
      TextView styletitle = (TextView)findViewById(R.id.styletitle);
      TextView infotitle = (TextView)findViewById(R.id.infotitle);
      infotitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
      styletitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
      mTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
      mCompany.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
      mLanguage.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
      mType.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
      mPublishtime.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
      mStylecontent.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
      mInfoContent.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
  }
  
  /**
   * Builds the blurred background only when a cached picture exists for the artist name.
   */
  private void InitArtistImageView(){
      String picResourcePath = CacheDirUtils.getExistSingerPicPath(mArtistName);
      if(picResourcePath != null){
          initBlurBg();
      }
  }
  
  /**
   * Decoding, scaling and blurring run on a new thread; only the final background change is posted
   * back with runOnUiThread. Any failure, including a null decode, is caught and logged, and the
   * default background stays.
   */
  private void initBlurBg(){
      new Thread(new Runnable() {
          public void run() {
              try {
                  WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                  int screenHeight = wm.getDefaultDisplay().getHeight();
                  int screenWidth = wm.getDefaultDisplay().getWidth();
                  
                  mBaseLayout = (GradientRelativeLayout)findViewById(R.id.musicbaselayout);
                 
                  String path = CacheDirUtils.getExistSingerPicPath(mArtistName);
                  if(path != null){
                      Bitmap bitmap = ImageUtil.decodeFile(path);
                      
                      // When a dimension already equals the screen size it is enlarged by one
                      // pixel, so the requested size never matches the decoded size on that side.
                      // The two bitmaps are recycled separately below.
                      int width = bitmap.getWidth() == screenWidth ? screenWidth + 1 : screenWidth;
                      int height = bitmap.getHeight() == screenHeight ? screenHeight + 1 : screenHeight;
                      Bitmap bmp1 = Bitmap.createScaledBitmap(bitmap, width, height, true);
                      
                      // Blurs the screen-sized copy with parameters 180, 180 and 2; the result is
                      // kept in mBaseBg and freed in onDestroy.
                      mBaseBg = BlurBitmapUtils.getBlurBitmap(bmp1, new BlurBitmapParam(180f, 180f, 2));
                      
                      bmp1.recycle();
                      bitmap.recycle();
                      
                      OnlineArtistAlbumInfoActivity.this.runOnUiThread(new Runnable() {
                          @SuppressLint("NewApi")
                          public void run(){
                              // The gradient is turned off so it does not draw over the picture.
                              // White-background skins put the bitmap on the layout, and others
                              // put it on the window.
                              mBaseLayout.setIsDrawGradientColor(false);
                              
                              if(SkinMgr.getInstance().getIsWhiteBackgound()){
                                  mBaseLayout.setUserBackground(mBaseBg);
                              }else{
                                  BitmapDrawable drawable = new BitmapDrawable(mBaseBg);
                                  OnlineArtistAlbumInfoActivity.this.getWindow().setBackgroundDrawable(drawable);
                              }
                          }
                      });
                  }
                      
              }catch (Throwable e) {
                  e.printStackTrace();
              }
          }
      }).start();
  }


  /**
   * Every field defaults to an empty string, so keys missing from the response show as blank text,
   * not "null".
   */
  static class AlbumInfomation {
      String language = "";
      String company = "";
      String publishtime = "";
      String type = "";
      String style = "";
      String introduction = "";
  }
  
}
