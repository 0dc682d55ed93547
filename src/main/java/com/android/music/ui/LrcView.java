/*
 * Draws one lyric line in karaoke style: text before a progress point is yellow and text after it
 * is gray. A LinearGradient whose two stops sit at the same fraction gives the hard colour edge.
 * The placeholder string "......" is drawn instead as six dots that fill with yellow one after
 * another. setLRC measures the line's width and picks a horizontal start from the gravity.
 * updateColorPosition stores the clamped fraction and invalidates, and onDraw wipes the canvas and
 * paints.
 */
package com.android.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.music.R;

public class LrcView extends TextView{

	private final String TAG = "LrcView";
	private float mTextSize;  //字体大小
	private float mTotalLen; //歌词占用绘图区的长度
	/**
	 * Horizontal x where drawing begins: 0 for start gravity, otherwise the line is right-aligned
	 * within mLrcMaxLength.
	 */
	private float mDrawStart;
	private float mLrc_Gravity; //歌词绘制方向
	private float mColorOffset;  //歌词绘制颜色变化
	private float mCircle_Radius; //动词点半径
	private float mCircle_padding;  //动词点间距
	private float mLrcMaxLength;
	private Paint LGp;
	private Paint Grayp;
	private Paint Yellowp;
	
	/**
	 * One circle per character of the placeholder, which gives six dots.
	 */
	private Circle[] mCircles;
	
	private String Lrc;
	
	private final int REFRESH_LRC_VIEW = 0x0;
	
	private class Circle{
		public float x;
		public float y;
		public float radius;
		public float padding;
		public float offsetColor;
	}
	
	public LrcView(Context context) {
		super(context);
		init();
	}
	
	public LrcView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	public LrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mTextSize = getResources().getDimension(R.dimen.lrc_text_size);		
		mCircle_Radius = getResources().getDimension(R.dimen.lrc_circle_radius);
		mCircle_padding = getResources().getDimension(R.dimen.lrc_circle_padding);
		mLrcMaxLength = getResources().getDimension(R.dimen.lrc_layout_w);
		float lrclayout_h = getResources().getDimension(R.dimen.lrc_layout_h);
		
		String dd = "......";
		mCircles = new Circle[dd.length()];
		for(int i = 0; i < mCircles.length; i++) {
			Circle c = new Circle();
			c.radius = mCircle_Radius;
			c.padding = mCircle_padding;
			
			// Each dot takes a cell 2*(radius+padding) wide and is centred in it; for example,
			// radius 4 and padding 2 put the centres at 6, 18, 30 and so on.
			c.x = c.radius + c.padding + (c.radius + c.padding) * 2 * i;
			// Places the dot so it is centred within the top half of the layout height.
			c.y = (lrclayout_h / 2 - c.radius*2)/2;
			c.offsetColor = -1.0f;
			mCircles[i] = c;
		}
		
		LGp = new Paint(Paint.ANTI_ALIAS_FLAG);
		LGp.setAntiAlias(true);

		Grayp = new Paint(Paint.ANTI_ALIAS_FLAG);
		Grayp.setColor(Color.GRAY);
		
		Yellowp = new Paint(Paint.ANTI_ALIAS_FLAG);
		Yellowp.setColor(Color.YELLOW);
	}
	
	
	public void setLrcGravity(int gravity) {
		mLrc_Gravity = gravity;
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			
		// CLEAR wipes every pixel, including anything super.onDraw painted, so only what this
		// method draws is left.
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		if(Lrc == null) return;
		
		if(!Lrc.equals("......")) {
			p = new Paint(Paint.ANTI_ALIAS_FLAG);	
			p.setTextSize(mTextSize);	
			p.setTypeface(Typeface.DEFAULT_BOLD);
		
			// With both stops at mColorOffset, the colour switches sharply from yellow to gray at
			// mDrawStart + mColorOffset*mTotalLen, and CLAMP keeps the end colours beyond that.
			// For example, width 200 at 0.25 is yellow for the first 50 px.
			Shader mShader = new LinearGradient(0+mDrawStart ,0,mDrawStart + mTotalLen,0, 
					new int[]{Color.YELLOW,Color.GRAY}, 
					new float[]{mColorOffset,mColorOffset}, 
					Shader.TileMode.CLAMP);
		
			p.setShader(mShader);
			// The text size is used as the baseline y, so the glyphs sit just inside the top edge.
			canvas.drawText(Lrc, mDrawStart, mTextSize, p);
		}else {
			// Converts the fraction to pixels along the dot row; mTotalLen covers exactly six
			// cells, so 1.0 reaches past the last dot.
			float curpos = mColorOffset * mTotalLen;
			int i = 0;
			for(Circle c:mCircles) {
				i++;
				c.offsetColor = -1;
				// A dot is fully yellow once passed, gets a sharp gradient if curpos lies within
				// its diameter, and is gray if not yet reached.
				if(curpos > c.x + c.radius) {
					canvas.drawCircle(c.x + mDrawStart, c.y, c.radius, Yellowp);
				}else if(curpos >= c.x - c.radius && curpos <= c.x + c.radius){
					
					// This gives the fraction across the dot; for example, centre 18, radius 4 and
					// curpos 20 gives (20-14)/8 = 0.75.
					c.offsetColor = (curpos - (c.x - c.radius)) / (c.radius*2); 
					Shader mShader = new LinearGradient((int)(c.x - c.radius + mDrawStart),0,(int)(c.x+c.radius+mDrawStart),0, 
							new int[]{Color.YELLOW,Color.GRAY}, 
							new float[]{c.offsetColor,c.offsetColor}, 
							Shader.TileMode.CLAMP);
					
					LGp.setShader(mShader);
					canvas.drawCircle(c.x + mDrawStart, c.y, c.radius, LGp);
					
				}else {
					canvas.drawCircle(c.x + mDrawStart, c.y, c.radius, Grayp);
				}
				
			}
			
		}
	}
	
	public void setLRC(String lrc) {
		// Null or the same string is ignored, which keeps the measured width and start unchanged;
		// gravity must be set before this for the start to use it.
		if(lrc == null || lrc.equals(Lrc))
			return;
		
		this.Lrc = lrc;
		
		if(Lrc == null) {
			return;
		}
		
		if(Lrc.equals("......")) {
			// For the dots the width is computed instead of measured: six cells of
			// 2*(padding+radius).
			mTotalLen = Lrc.length() * (mCircle_padding + mCircle_Radius) * 2;
		}else {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setTextSize(mTextSize);
			p.setTypeface(Typeface.DEFAULT_BOLD);
		
			mTotalLen = p.measureText(Lrc);
		}
	
		if(mLrc_Gravity == 0) {
			mDrawStart = 0;
		}else {
			// For example, a max of 300 and a width of 220 start the line at 80, while text wider
			// than the max starts at 0.
			mDrawStart = (mLrcMaxLength - mTotalLen) < 0 ? 0: (mLrcMaxLength - mTotalLen);
		}	
	}
	
	public void updateColorPosition(float pos) {

		mColorOffset = pos;
		// Negative values become 0.001 rather than 0. Because Float.compare ranks NaN above every
		// number, NaN ends up as 1.0.
		if(Float.compare(mColorOffset, 0.0f)<0)
			mColorOffset = 0.001f;
		
		if(Float.compare(mColorOffset, 1.0f)>0)
			mColorOffset = 1.0f;
		invalidate();
	}
}
