/*
 * Builds a splash ad's view tree in code. getImageLayout or getVideoLayout must run first. Each
 * creates a fresh root FrameLayout holding the image or video content, a welcome image, a bottom
 * logo and a top-left tag row, and stores these in the fields that the getters return. layoutSkip
 * then adds a skip control to that same root, either taken from the app config or built here.
 * hideWelcome and showTagLayout change the visibility of the stored views afterwards.
 */
package com.tencent.tads.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.service.AppTadConfig;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.view.SplashImageView;
import com.tencent.tads.view.SplashLogoImageView;

public final class SplashLayout
{
  private static final String TAG = "SplashLayout";
  /**
   * Only getVideoLayout assigns this, so it stays null until that method runs.
   */
  private AdVideoView mAdVideoView;
  private StrokeTextView mAdvTag;
  private SplashLogoImageView mBottomLogo;
  private Context mContext;
  private StrokeTextView mDspTag;
  private FrameLayout mFrameLayout;
  private RelativeLayout mRLayout;
  /**
   * Each layoutSkip call replaces this with whichever of the three skip variants it chooses.
   */
  private View mSkipView;
  /**
   * Only getImageLayout assigns this, and there it wraps the welcome image; getVideoLayout leaves
   * it unchanged.
   */
  private FrameLayout mSplashContainer;
  private ImageView mWelcomeImgView;
  private View mWelcomeView;
  private LinearLayout tagLayout;

  public SplashLayout(Context context)
  {
    this.mContext = context;
  }

  /**
   * Must run after mFrameLayout is set, because it adds the logo and the tag row to it. Since they
   * are added after the content, both draw on top of it.
   */
  private void createAdInforUI()
  {
    this.mBottomLogo = new SplashLogoImageView(this.mContext);
    // Full width and wrap-content height, with Gravity.BOTTOM pinning the logo to the bottom edge.
    FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    logoParams.gravity = Gravity.BOTTOM;
    this.mBottomLogo.setScaleType(AppTadConfig.getInstance().getLogoScaleType());
    int logoRes = AppTadConfig.getInstance().getLogoRes();
    SLog.d("SplashLayout", "createAdInforUI, logoRes: " + logoRes);
    // A positive configured resource ID takes priority, and adjustViewBounds lets the wrap-content
    // height follow the image's aspect ratio. With no resource, reSize receives the logo params
    // only when SplashManager.needLogoCover is set.
    if (logoRes > 0)
    {
      this.mBottomLogo.setImageResource(logoRes);
      this.mBottomLogo.setAdjustViewBounds(true);
    }
    else if (SplashManager.needLogoCover)
    {
      this.mBottomLogo.reSize(logoParams);
    }
    this.mBottomLogo.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        SLog.d("SplashLayout", "logo is clicked!");
      }
    });
    // The logo starts hidden, and callers reach it through getBottomLogo to show it.
    this.mBottomLogo.setVisibility(View.GONE);
    this.mFrameLayout.addView(this.mBottomLogo, logoParams);
    this.tagLayout = new LinearLayout(this.mContext);
    FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.tagLayout.setOrientation(LinearLayout.HORIZONTAL);
    // The row and both tags start GONE. showTagLayout reveals the row, but each tag stays hidden
    // until it is made visible through its getter.
    this.tagLayout.setVisibility(View.GONE);
    tagParams.gravity = Gravity.TOP | Gravity.LEFT;
    int margin = TadUtil.dip2px(10);
    tagParams.setMargins(margin, margin, margin, margin);
    this.mAdvTag = new StrokeTextView(this.mContext);
    this.mAdvTag.setTextSize(10.0F);
    this.mAdvTag.setTextColor(Color.WHITE);
    this.mAdvTag.setVisibility(View.GONE);
    // The 2dp right padding separates the ad tag from the DSP tag that follows it in the
    // horizontal row.
    this.mAdvTag.setPadding(0, 0, TadUtil.dip2px(2), 0);
    this.tagLayout.addView(this.mAdvTag);
    this.mDspTag = new StrokeTextView(this.mContext);
    this.mDspTag.setTextSize(10.0F);
    // The DSP tag is semi-transparent white, so it appears dimmer than the solid white ad tag.
    this.mDspTag.setTextColor(Color.parseColor("#7fffffff"));
    this.mDspTag.setVisibility(View.GONE);
    this.tagLayout.addView(this.mDspTag);
    this.mFrameLayout.addView(this.tagLayout, tagParams);
  }

  private ImageView genWelcomeImageView()
  {
    return new SplashImageView(this.mContext);
  }

  public AdVideoView getAdVideoView()
  {
    return this.mAdVideoView;
  }

  public StrokeTextView getAdvTag()
  {
    return this.mAdvTag;
  }

  public SplashLogoImageView getBottomLogo()
  {
    return this.mBottomLogo;
  }

  public StrokeTextView getDspTag()
  {
    return this.mDspTag;
  }

  /**
   * Builds a fresh tree on every call and overwrites the shared fields. The structure is root
   * FrameLayout, then RelativeLayout, then splash container, then welcome image, followed by the
   * logo and tag row.
   */
  public FrameLayout getImageLayout()
  {
    this.mFrameLayout = new FrameLayout(this.mContext);
    this.mRLayout = new RelativeLayout(this.mContext);
    this.mSplashContainer = new FrameLayout(this.mContext);
    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    imageParams.gravity = Gravity.CENTER_HORIZONTAL;
    this.mWelcomeImgView = genWelcomeImageView();
    String visibility = this.mWelcomeImgView == null ? "null" : String.valueOf(this.mWelcomeImgView.getVisibility());
    SLog.d("SplashLayout", "getImageLayout, mWelcomeImgView.visibility: " + visibility);
    // The current visibility is logged first, then forced to VISIBLE regardless of what
    // SplashImageView set.
    this.mWelcomeImgView.setVisibility(View.VISIBLE);
    this.mSplashContainer.addView(this.mWelcomeImgView, imageParams);
    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.mRLayout.addView(this.mSplashContainer, containerParams);
    FrameLayout.LayoutParams relativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.mFrameLayout.addView(this.mRLayout, relativeParams);
    createAdInforUI();
    return this.mFrameLayout;
  }

  public View getSkipView()
  {
    return this.mSkipView;
  }

  public FrameLayout getSplashContainer()
  {
    return this.mSplashContainer;
  }

  /**
   * Builds a fresh tree: root FrameLayout, then RelativeLayout, then LinearLayout, then
   * AdVideoView. The welcome image is added to the root after the video, so it draws over the
   * video until hideWelcome hides it.
   */
  public FrameLayout getVideoLayout()
  {
    this.mFrameLayout = new FrameLayout(this.mContext);
    this.mRLayout = new RelativeLayout(this.mContext);
    LinearLayout videoLinearLayout = new LinearLayout(this.mContext);
    this.mAdVideoView = new AdVideoView(this.mContext.getApplicationContext());
    LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    videoParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    videoLinearLayout.addView(this.mAdVideoView, videoParams);
    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.mRLayout.addView(videoLinearLayout, linearParams);
    FrameLayout.LayoutParams relativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.mFrameLayout.addView(this.mRLayout, relativeParams);
    FrameLayout.LayoutParams welcomeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.mWelcomeImgView = genWelcomeImageView();
    this.mFrameLayout.addView(this.mWelcomeImgView, welcomeParams);
    createAdInforUI();
    return this.mFrameLayout;
  }

  public ImageView getWelcomeImgView()
  {
    return this.mWelcomeImgView;
  }

  public View getWelcomeView()
  {
    return this.mWelcomeView;
  }

  /**
   * The null checks let this run before any layout exists. Only visibility changes; the views stay
   * attached to their parents.
   */
  public void hideWelcome()
  {
    if (this.mWelcomeImgView != null)
      this.mWelcomeImgView.setVisibility(View.GONE);
    if (this.mWelcomeView != null)
      this.mWelcomeView.setVisibility(View.GONE);
  }

  /**
   * Needs mFrameLayout from getImageLayout or getVideoLayout, because the chosen skip view is
   * added to it at the end.
   */
  public void layoutSkip(int orderSkipBottomMargin, String orderSkipText)
  {
    FrameLayout.LayoutParams skipParams = AppTadConfig.getInstance().getSkipParams();
    this.mSkipView = AppTadConfig.getInstance().getSkipView();
    // The config view and params are used only as a pair, and if either is missing the code falls
    // through to the built-in variants. The config view keeps whatever visibility it already had.
    if ((this.mSkipView != null) && (skipParams != null))
    {
      // skip view supplied by the app config: detach it before adding it here
      TadUtil.safeRemoveChildView(this.mSkipView);
    }
    else if (orderSkipBottomMargin > 0 && AppTadConfig.getInstance().isUseOrderSkip())
    {
      // This branch needs a positive orderSkipBottomMargin and the config flag. For example, a
      // margin of 50 gives a 60x36dp button at the bottom right with a bottom margin of dip2px(10)
      // + 50, where the 50 is added unconverted. The right margin becomes dip2px(13), replacing
      // the value set by setMargins.
      SLog.d("SplashLayout", "layoutSkip isUseOrderSkip = true, bottomMargin: "
              + orderSkipBottomMargin);
      skipParams = new FrameLayout.LayoutParams(TadUtil.dip2px(60), TadUtil.dip2px(36));
      int margin = TadUtil.dip2px(10);
      skipParams.setMargins(margin, margin, margin, margin + orderSkipBottomMargin);
      skipParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      skipParams.rightMargin = TadUtil.dip2px(13);
      TextView orderSkipView = new TextView(this.mContext);
      // A null or empty text falls back to a built-in label.
      if (orderSkipText == null || orderSkipText.length() <= 0)
        orderSkipText = "跳过";
      orderSkipView.setText(orderSkipText);
      orderSkipView.setTextSize(14.0F);
      orderSkipView.setTextColor(Color.WHITE);
      orderSkipView.setGravity(Gravity.CENTER);
      // Gives the button a translucent dark background with 4dp rounded corners and a 3px light
      // border. Unlike the image variant, this button is left visible.
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setColor(Color.parseColor("#72000000"));
      gradientDrawable.setCornerRadius(TadUtil.dip2px(4));
      gradientDrawable.setStroke(3, Color.parseColor("#99ffffff"));
      orderSkipView.setBackgroundDrawable(gradientDrawable);
      this.mSkipView = orderSkipView;
    }
    else
    {
      // The fallback is a transparent wrapper pinned top-right with 3dp margins, holding a 71x21dp
      // image from the app's assets. The 10dp padding makes the wrapper larger than the image it
      // holds.
      LinearLayout orderSkipParent = new LinearLayout(this.mContext);
      orderSkipParent.setBackgroundColor(Color.TRANSPARENT);
      skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      skipParams.gravity = (Gravity.TOP | Gravity.RIGHT);
      skipParams.topMargin = TadUtil.dip2px(3);
      skipParams.rightMargin = TadUtil.dip2px(3);
      int padding = TadUtil.dip2px(10);
      orderSkipParent.setPadding(padding, padding, padding, padding);
      LinearLayout.LayoutParams orderSkipTextParams = new LinearLayout.LayoutParams(TadUtil.dip2px(71), TadUtil.dip2px(21));
      ImageView orderSkip = new ImageView(this.mContext);
      Drawable skipDrawable = TadUtil.drawableFromAssets("images/ad_skip.png", 1.0F);
      SLog.d("SplashLayout", "layoutSkip isUseOrderSkip = false, skipDrawable: " + skipDrawable);
      orderSkip.setBackgroundDrawable(skipDrawable);
      orderSkipParent.addView(orderSkip, orderSkipTextParams);
      // Starts GONE, so a caller must show it through getSkipView.
      orderSkipParent.setVisibility(View.GONE);
      this.mSkipView = orderSkipParent;
    }
    this.mFrameLayout.addView(this.mSkipView, skipParams);
  }

  /**
   * Reveals only the tag row. The row is null until a layout method has run, and until then this
   * does nothing.
   */
  public void showTagLayout()
  {
    if (this.tagLayout != null)
      this.tagLayout.setVisibility(View.VISIBLE);
  }
}
