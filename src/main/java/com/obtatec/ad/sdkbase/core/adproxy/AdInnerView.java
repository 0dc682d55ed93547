/*
 * Loads an ad's creative into memory and then shows it inside the parent of this transparent
 * overlay. renderAdView must run first, because it stores the ad and fetches the bytes for an
 * image creative (type 2) or a mixed icon-and-text creative (type 3), plus a remote logo. showView
 * then adds a GifView or MixView at index 0 of the parent and reads the bytes stored earlier.
 * drawtext, drawImg and drawAdLogo paint onto a canvas passed in, place items by gravity and
 * margins, and share one Paint. Every size comes from mWidth through getSize.
 */
package com.obtatec.ad.sdkbase.core.adproxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.ad.sdkbase.common.AbsAd.Ad;
import com.obtatec.ad.sdkbase.common.AbsAd.Ad.Mix;
import com.obtatec.ad.sdkbase.common.gifView.GifView;
import com.obtatec.ad.sdkbase.common.interfaces.AdInnerViewInterface;
import com.obtatec.ad.sdkbase.common.listeners.AdInnerViewOnDrawListener;
import com.obtatec.ad.sdkbase.common.utils.AdFileUtils;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.DrawableUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.imageloader.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 广告自画布控件
 * 
 */
public class AdInnerView extends FrameLayout implements AdInnerViewInterface {

	/**
	 * When drawtext gets this text with isCloseBtn true, it draws the shadowed outline instead of
	 * the dark box.
	 */
	public static String CLOSE_SIGN = "×";

	/**
	 * Text that starts with this prefix is measured only the first time, and those bounds are
	 * cached in mCloseTextBound. This keeps its box the same size even when the text after the
	 * prefix changes.
	 */
	public static String CLO_TEXT = "跳过";

	public static String AD_TEXT = "广告";

	private static String BASE_SDK_VR = UIUtils.getSDKbaseVer();

	/**
	 * Stays null until drawtext first draws text that starts with CLO_TEXT.
	 */
	private Rect mCloseTextBound;

	/**
	 * Created only when showView first shows a type 2 ad, and freed on detach.
	 */
	private GifView mImageView;

	// 原画布宽高
	private int mWidth;

	/**
	 * Both sizes are passed to GifView as its show dimension; only mWidth feeds getSize.
	 */
	private int mHeight;

	// 画笔
	private Paint mPaint;

	// 图文对象
	private MixView mMixView;

	// 广告对象
	private Ad mAdInfo;

	/**
	 * Holds either the remote logo from renderAdView or the asset logo loaded in drawAdLogo; it is
	 * recycled on detach.
	 */
	private Bitmap mLogo;

	/**
	 * Receives every canvas passed to onDraw, so whatever it draws appears over this view's
	 * content.
	 */
	private AdInnerViewOnDrawListener mOnDrawListener;

	public void setOnDrawListener(AdInnerViewOnDrawListener onDrawListener) {
		mOnDrawListener = onDrawListener;
	}

	public AdInnerView(Context context, int screenW) {
		// The default height is 16% of the width; for example, 1080 * 0.16 = 172.8, which
		// truncates to 172.
		this(context, screenW, (int) (screenW * 0.16));
	}

	public AdInnerView(Context context, int screenW, int screenH) {
		super(context);
		this.mWidth = screenW;
		this.mHeight = screenH;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Alpha 00 makes the background fully transparent. A non-null background also clears
		// ViewGroup's will-not-draw flag, so onDraw runs and the listener is called.
		setBackgroundColor(Color.parseColor("#00ff0000"));
	}

	@Override
	public boolean renderAdView(Ad adInfo) {
		// Kept for showView and drawAdLogo. The remote logo is fetched only when the switch and
		// source are both 1 and the URL is non-empty.
		mAdInfo = adInfo;
		if (adInfo != null && adInfo.mLogoSwitch == 1
				&& adInfo.mLogSource == 1 && !TextUtils.isEmpty(adInfo.mLogoUrl)) {
			mLogo = ImageLoader.getBitmap(adInfo.mLogoUrl);
		}
		
		// 获取资源到内存
		boolean renderResult = false;
		switch (adInfo.mCreativeType) {
		case 2:
			renderResult = renderImageAd(adInfo);
			break;
		case 3:
			renderResult = rendMixAd(adInfo);
			break;
		default:
			// Any other creative type returns false.
			break;
		}
		return renderResult;
	}

	/**
	 * Stores the bytes on adInfo.mImgByte, where showView reads them; returns true only when they
	 * are non-empty.
	 */
	private boolean renderImageAd(Ad adInfo) {
		String imgurl = adInfo.mImgurl;
		long curTime = System.currentTimeMillis();
		adInfo.mImgByte = ImageLoader.getByteArray(imgurl);
		AdLogUtils.i("end call ImageLoader.getByteArray() cast "
				+ (System.currentTimeMillis() - curTime));

		if (adInfo.mImgByte != null && adInfo.mImgByte.length > 0) {
			return true;
		}

		return false;
	}

	/**
	 * The icon always comes from imgurl. When acimgurl is empty, the action icon is a bundled
	 * asset picked by interaction type, with types 3 and up mapped to 1: type 2 loads ac_2.png,
	 * type 5 loads ac_1.png. An IOException leaves acicon unset but does not stop the check,
	 * because validity depends only on a non-empty icon and title.
	 */
	private boolean rendMixAd(Ad adInfo) {
		boolean valid = true;
		InputStream is = null;
		Mix mix = adInfo.mMix;
		try {
			mix.icon = ImageLoader.getByteArray(mix.imgurl);
			if (TextUtils.isEmpty(mix.acimgurl)) {
				is = getContext().getAssets().open(
						String.format("gionee_ad/ac_%s.png",
								adInfo.mInteractionType >= 3 ? 1
										: adInfo.mInteractionType));
				if (is != null) {
					mix.acicon = AdFileUtils.getByteFromStream(is);
				}
			} else {
				mix.acicon = ImageLoader.getByteArray(mix.acimgurl);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even when open threw; in that case is is still null.
			AdFileUtils.close(is);
		}
		if (mix.icon == null || mix.icon.length <= 0
				|| TextUtils.isEmpty(mix.title)) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Needs renderAdView to have set mAdInfo and this view to have a ViewGroup parent. Children go
	 * in at index 0 so the parent draws them beneath this overlay.
	 */
	public boolean showView() {
		ViewGroup parent = ((ViewGroup) getParent());

		// 渲染图像
		boolean result = false;
		switch (mAdInfo.mCreativeType) {
		case 2:
			if (mImageView == null) {
				mImageView = new GifView(getContext());
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				parent.addView(mImageView, 0, new LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

			}
			byte[] imagByte = mAdInfo.mImgByte;
			// A non-null Bitmap is taken as a static image; null sends the bytes down the GIF
			// path.
			Bitmap bitmap = ImageLoader.adapterData(mImageView, imagByte);
			if(bitmap == null){
				mImageView.setGifImageType(GifView.GifImageType.COVER);
				AdLogUtils.i("Gif图片w" + mWidth);
				AdLogUtils.i("Gif图片h" + mHeight);
				mImageView.setShowDimension(mWidth, mHeight);
				mImageView.setGifImage(imagByte);
				AdLogUtils.i("Gif图片");
			}else{
				AdLogUtils.i("常规图片");
				mImageView.setImageBitmap(bitmap);
			}
			
			// Drops the stored bytes once they are handed over. This call still returns true
			// through the local copy, but a second call for the same ad gets null bytes and
			// returns false.
			mAdInfo.mImgByte = null;
			if (imagByte != null) {
				result = true;
			}
			break;
		case 3:
			if (mMixView == null) {
				mMixView = new MixView(getContext());
				parent.addView(mMixView, 0, new LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			result = mMixView.showMix(mAdInfo.mMix);
			break;
		default:
			return false;
		}

		// Both children can exist if earlier ads had different types, so only the one for the
		// current type is left visible.
		if (mImageView != null) {
			mImageView
					.setVisibility(mAdInfo.mCreativeType == 2 ? VISIBLE
							: INVISIBLE);
		}

		if (mMixView != null) {
			mMixView
					.setVisibility(mAdInfo.mCreativeType == 3 ? VISIBLE
							: INVISIBLE);
		}
		parent.setVisibility(VISIBLE);
		return result;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mLogo != null && !mLogo.isRecycled()) {
			mLogo.recycle();
			mLogo = null;
		}
		if (mImageView != null) {
			mImageView.free();
		}
		
		System.gc();
	}

	/**
	 * Measures the text and builds a box of text bounds plus padding on each side, placed by
	 * gravity. Example: RIGHT|TOP with measured width 1080, marginRight 20, text width 100 and
	 * padding 10 gives right 1060 and left 940. The result comes from DrawableUtils.getArea with
	 * the box and getSize(0.35).
	 */
	public RectF drawtext(Canvas canvas, String text, int textSize,
			int marginLeft, int marginRight, int marginTop, int marginButtom,
			int padding, int grave, boolean isCloseBtn) {
		RectF textRect = new RectF();
		Rect textBound = new Rect();
		mPaint.setTextSize(textSize);
		if (text.startsWith(CLO_TEXT)) {
			if (mCloseTextBound == null) {
				mPaint.getTextBounds(text, 0, text.length(), textBound);
				mCloseTextBound = new Rect();
				mCloseTextBound.set(textBound.left, textBound.top,
						textBound.right, textBound.bottom);
			} else {
				textBound.set(mCloseTextBound);
			}
		} else {
			mPaint.getTextBounds(text, 0, text.length(), textBound);
		}

		// The mask keeps only the horizontal bits: RIGHT|BOTTOM (0x55) gives 0x5 here and 0x50
		// below. Values other than an exact LEFT or RIGHT leave left and right at 0.
		int horizontal = grave & 0xf;
		if (horizontal == Gravity.LEFT) {
			textRect.left = marginLeft;
			textRect.right = textRect.left + textBound.width() + padding * 2;
		} else if (horizontal == Gravity.RIGHT) {
			textRect.right = getMeasuredWidth() - marginRight;
			textRect.left = textRect.right - textBound.width() - padding * 2;
		}
		int vertical = grave & 0xf0;
		if (vertical == Gravity.TOP) {
			textRect.top = marginTop;
			textRect.bottom = textRect.top + textBound.height() + padding * 2;
		} else if (vertical == Gravity.BOTTOM) {
			textRect.bottom = getHeight() - marginButtom;
			textRect.top = textRect.bottom - textBound.height() - padding * 2;
		}

		// Plain text and the close sign get a grey shadowed outline first. Other close-button text
		// gets a translucent dark rectangle. Both cases are then filled below.
		if (!isCloseBtn || CLOSE_SIGN.equals(text)) {
			mPaint.setShadowLayer(25, 0, 0, 0xFF888888);
			mPaint.setColor(Color.parseColor("#4d000000"));
			mPaint.setStrokeWidth(2);
			mPaint.setStyle(Paint.Style.STROKE);
			// The baseline sits padding + 2 px above the box bottom.
			canvas.drawText(text, textRect.left + padding, textRect.bottom
					- padding - 2, mPaint);
		} else {
			mPaint.setColor(Color.parseColor("#50000000"));
			canvas.drawRect(textRect, mPaint);
		}

		// mPaint is shared across calls, so colour, stroke width and style are set again here
		// before the fill.
		mPaint.setColor(Color.parseColor("#ddfefefe"));
		mPaint.setStrokeWidth(3);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, textRect.left + padding, textRect.bottom
				- padding - 2, mPaint);
		return DrawableUtils.getArea(this, textRect, getSize(0.35));

	}

	/**
	 * Places the bitmap at its own size with the same gravity rules as drawtext, without scaling.
	 * A null bitmap draws nothing and returns null.
	 */
	public RectF drawImg(Canvas canvas, Bitmap bitmap, int marginLeft,
			int marginRight, int marginTop, int marginButtom, int grave) {
		if (bitmap == null) {
			return null;
		} else {
			RectF imgRectF = new RectF();
			int imgWidth = bitmap.getWidth();
			int imgHeight = bitmap.getHeight();
			int gravity = grave & 0xf;
			if (gravity == Gravity.LEFT) {
				imgRectF.left = marginLeft;
				imgRectF.right = imgRectF.left + imgWidth;
			} else if (gravity == Gravity.RIGHT) {
				imgRectF.right = getMeasuredWidth() - marginRight;
				imgRectF.left = imgRectF.right - imgWidth;
			}
			int y = grave & 0xf0;
			if (y == Gravity.TOP) {
				imgRectF.top = marginTop;
				imgRectF.bottom = imgRectF.top + imgHeight;
			} else if (y == Gravity.BOTTOM) {
				imgRectF.bottom = getHeight() - marginButtom;
				imgRectF.top = imgRectF.bottom - imgHeight;
			}
			canvas.drawBitmap(bitmap, imgRectF.left, imgRectF.top, mPaint);
			return DrawableUtils.getArea(this, imgRectF, 0);
		}
	}

	/**
	 * Draws only when mLogoSwitch is 1. The bundled asset logo is used when the source is not
	 * remote, the URL is empty or the remote load gave nothing. The logo goes in the bottom-right
	 * corner, moved down by extraMarginTop: for width 1080, height 172 and a 60x30 logo, it lands
	 * at (1020, 142).
	 */
	public void drawAdLogo(Canvas canvas, float scale, int extraMarginTop) {
		AdLogUtils.i("getLogo adInfo == null : " + (mAdInfo == null));
		if (mAdInfo == null || mAdInfo.mLogoSwitch != 1) {
			return;
		}
		AdLogUtils.i("显示logo");
		if (mAdInfo.mLogSource != 1 || TextUtils.isEmpty(mAdInfo.mLogoUrl)
				|| mLogo == null) {
			AdLogUtils.i("显示本地logo");
			try {
				InputStream is = getContext().getAssets().open(
						"gionee_ad/trade_logo.png");
				mLogo = BitmapFactory.decodeStream(is);
				AdFileUtils.close(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (mLogo != null) {
			try {
				Bitmap dstbmp = Bitmap.createBitmap(mLogo, 0, 0,
						mLogo.getWidth(), mLogo.getHeight());
				AdLogUtils.i("getWidth(): " + getWidth());
				AdLogUtils.i("dstbmp.getWidth(): " + dstbmp.getWidth());
				AdLogUtils.i("getHeight(): " + getHeight());
				AdLogUtils.i("dstbmp.getHeight(): " + dstbmp.getHeight());
				canvas.drawBitmap(dstbmp, getWidth() - dstbmp.getWidth(),
						getHeight() - dstbmp.getHeight() + extraMarginTop, null);
			} catch (Exception e) {
				e.printStackTrace();
				AdLogUtils.i("展示Logo失败");
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mOnDrawListener != null) {
			mOnDrawListener.onAdDraw(canvas);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Icon on the left, action icon on the right, title and subtitle between them. The fixed ids
	 * let the RIGHT_OF and LEFT_OF rules and findViewById find these children.
	 */
	public class MixView extends RelativeLayout {
		private static final int AC_ICON_ID = 17;

		private static final int ICON_ID = 16;

		private static final int SUB_TITLE_ID = 19;

		private static final int TITLE_ID = 18;

		public MixView(Context context) {
			super(context);
			init();
		}

		private void init() {
			setBackgroundColor(Color.parseColor("#333333"));

			initIcon();
			initAcIcon();
			initTitle();
			initSubTitle();

		}

		private void initIcon() {
			GifView icon = new GifView(getContext());
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			icon.setId(ICON_ID);
			// A square of getSize(0.74), centred vertically and inset getSize(0.2) from the left.
			LayoutParams rl_Params = new LayoutParams(getSize(0.74),
					getSize(0.74));
			rl_Params.leftMargin = getSize(0.2);
			rl_Params.addRule(RelativeLayout.CENTER_VERTICAL);
			icon.setLayoutParams(rl_Params);
			addView(icon, rl_Params);

		}

		private void initAcIcon() {
			GifView ac_icon = new GifView(getContext());
			ac_icon.setScaleType(ImageView.ScaleType.FIT_XY);
			ac_icon.setId(AC_ICON_ID);
			// getSize(0.54) wide by getSize(0.44) high, right-aligned with a right margin of
			// getSize(0.54).
			LayoutParams rl_Params = new LayoutParams(getSize(0.54),
					getSize(0.44));
			rl_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl_Params.addRule(RelativeLayout.CENTER_VERTICAL);
			rl_Params.rightMargin = getSize(0.54);
			ac_icon.setLayoutParams(rl_Params);
			addView(ac_icon, rl_Params);
		}

		private void initTitle() {
			TextView title = new TextView(getContext());
			title.setIncludeFontPadding(false);
			title.setId(TITLE_ID);
			title.setSingleLine();
			title.setTextColor(Color.parseColor("#ffffff"));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(0.24));
			LayoutParams rl_Params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, getSize(0.28));

			// The title is one line, getSize(0.28) tall, placed between the two icons and aligned
			// with the icon's top.
			rl_Params.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
			rl_Params.addRule(RelativeLayout.ALIGN_TOP, ICON_ID);
			rl_Params.addRule(RelativeLayout.LEFT_OF, AC_ICON_ID);
			rl_Params.leftMargin = getSize(0.18);
			rl_Params.rightMargin = getSize(0.4);
			title.setLayoutParams(rl_Params);
			addView(title, rl_Params);
		}

		private void initSubTitle() {
			TextView subtitle = new TextView(getContext());
			subtitle.setIncludeFontPadding(false);
			subtitle.setId(SUB_TITLE_ID);
			subtitle.setGravity(Gravity.CENTER_VERTICAL);
			subtitle.setMaxLines(2);
			// Placeholder text that showMix replaces.
			subtitle.setText("副标题");
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(0.16));
			subtitle.setTextColor(Color.parseColor("#80ffffff"));
			subtitle.setTextColor(Color.WHITE);
			LayoutParams rlParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, getSize(0.40));
			rlParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
			rlParams.addRule(RelativeLayout.LEFT_OF, AC_ICON_ID);
			rlParams.addRule(RelativeLayout.BELOW, TITLE_ID);
			rlParams.topMargin = getSize(0.1);
			rlParams.leftMargin = getSize(0.18);
			rlParams.rightMargin = getSize(0.4);
			subtitle.setLayoutParams(rlParams);
			addView(subtitle, rlParams);

		}

		/**
		 * 把该图文显示出来
		 */
		private boolean showMix(Mix mix) {
			// Fills the texts and icons from the Mix. It returns true even when neither icon has
			// bytes, and false only if an exception escapes the outer try.
			try {
				TextView tv_title = (TextView) findViewById(TITLE_ID);
				TextView tv_subTitle = (TextView) findViewById(SUB_TITLE_ID);
				tv_title.setText(mix.title);
				tv_subTitle.setText(mix.subTitle);

				// 服务器下发的颜色字段可能格式错误，
				// 所以此处对颜色字段的异常单独进行捕获，使其不影响客户端显示逻辑
				try {
					// Colour fields are hex without '#'. The subtitle adds alpha 80 in front, so
					// "ffffff" becomes "#80ffffff". A bad value skips every setter after it, so a
					// bad textColor also leaves the background unchanged.
					tv_title.setTextColor(Color.parseColor("#"
							+ mix.textColor));
					this.setBackgroundColor(Color.parseColor("#"
							+ mix.bgColor));
					tv_subTitle.setTextColor(Color.parseColor("#80"
									+ mix.textColor));
				} catch (Exception e) {
					AdLogUtils.w("服务器给的图文中，颜色字段格式不对");
				}

				if (mix.icon != null && mix.icon.length != 0) {
					GifView iv_icon = (GifView) findViewById(ICON_ID);
					// A static icon gets rounded corners of radius getSize(0.08); a null decode
					// falls back to a GIF cover and animation.
					Bitmap icon = ImageLoader.adapterData(iv_icon, mix.icon);
					if (icon != null) {
						icon = DrawableUtils.getRoundedCornerBitmap(icon,
								getSize(0.08));
						iv_icon.setImageBitmap(icon);
					} else {
						iv_icon.setGifImageType(GifView.GifImageType.COVER);
						iv_icon.setShowDimension(getSize(0.74), getSize(0.74));
						iv_icon.showCover();
						iv_icon.setGifImage(mix.icon);
						iv_icon.showAnimation();
					}
					// Clearing the bytes means showing the same Mix again skips the icon.
					mix.icon = null;
				}
				if (mix.acicon != null && mix.acicon.length != 0) {
					GifView iv_ic_icon = (GifView) findViewById(AC_ICON_ID);
					Bitmap acicon = ImageLoader.adapterData(iv_ic_icon,
							mix.acicon);
					if (acicon != null) {
						acicon = DrawableUtils.getRoundedCornerBitmap(acicon,
								getSize(0.04));
						iv_ic_icon.setImageBitmap(acicon);
					} else {
						iv_ic_icon.setGifImageType(GifView.GifImageType.COVER);
						iv_ic_icon.setShowDimension(getSize(0.54),
								getSize(0.44));
						iv_ic_icon.setGifImage(mix.acicon);
					}

					mix.acicon = null;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Invalidates the title and subtitle on every draw of this layout.
			findViewById(TITLE_ID).invalidate();
			findViewById(SUB_TITLE_ID).invalidate();
		}
	}

	/**
	 * Scales from 14% of mWidth: with width 1080, getSize(0.74) = 1080 * 0.14 * 0.74 = 111.888,
	 * which truncates to 111.
	 */
	private int getSize(double scale) {
		return (int) (mWidth * 0.14 * scale);
	}

}
