/*
 * Draws an animated starfield: 50 white dots start near the display centre and drift outward along
 * the ray from the centre through each dot, with some fading out. onDraw moves every StarPoint by
 * a small random step. It swaps in a fresh star once one leaves the bounds or fades to zero, and
 * calls invalidate() so frames keep coming. Bounds use the full display size, not the view size.
 */
package com.android.music.identifysong;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Random;

public class RadiationLayout extends FrameLayout {
    private Paint mPaint = new Paint();

    public RadiationLayout(Context context) {
        super(context);
        init();
    }

    public RadiationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadiationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Random r;
    private ArrayList<StarPoint> mStars;
    private DisplayMetrics displayMetrics;
    private int w, h;

    private void init() {
        r = new Random();
        mStars = new ArrayList<StarPoint>();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // ViewGroups skip onDraw by default; without this no stars would be drawn.
        setWillNotDraw(false);// 重要

        displayMetrics = this.getResources().getDisplayMetrics();
        w = displayMetrics.widthPixels;
        h = displayMetrics.heightPixels;
        // The list always holds exactly 50 stars; onDraw replaces entries in place and never adds
        // or removes.
        for (int i = 0; i < 50; i++) {
            StarPoint sp = new StarPoint(displayMetrics);
            mStars.add(sp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            for (int i = 0; i < mStars.size(); i++) {
                StarPoint sp = mStars.get(i);
                mPaint.setColor(sp.color);
                boolean needReset = false;
                // Blinking stars lose one alpha step per frame; at 0 they are drawn invisibly and
                // replaced below.
                if (sp.alphaChange) {
                    if (sp.alpha == 0) {
                        mPaint.setAlpha(0);
                        needReset = true;
                    } else {
                        mPaint.setAlpha(sp.alpha--);
                    }
                } else {
                    mPaint.setAlpha(sp.alpha);
                }
                canvas.drawCircle(sp.x, sp.y, sp.radius, mPaint);
                float k;
                float n;
                // k and n are twice the star's offset from the display centre, so k/n is the slope
                // of the ray through the star and (x*h - y*w)/n is that line's y-intercept. A zero
                // is replaced by a random 1–101 to avoid division by zero.
                k = 2 * sp.y - h;
                n = 2 * sp.x - w;
                if (k == 0)
                    k = 100 * r.nextFloat() + 1;
                if (n == 0)
                    n = 100 * r.nextFloat() + 1;
                // Step size between 0.5 and 1.0 px per frame.
                float xy = r.nextFloat() / 2 + 0.5f;
                if (sp.x > w / 2.0f) {
                    // For steep rays (|slope| > 2) y is stepped and x solved from the line,
                    // otherwise x is stepped and y solved, so the solved axis never jumps far.
                    // Example on 1080×1920: a star at (740,1160) gives n=400, k=400, slope 1 and
                    // intercept (1420800-1252800)/400 = 420. So y becomes 740+xy+420 = 1160+xy and
                    // x becomes 740+xy, a diagonal step outward.
                    if (k / n > 2 || k / n < -2) {
                        if (sp.y >= h / 2f) {
                            sp.x = ((sp.y + xy) - (sp.x * h - sp.y * w) / n)
                                    * n / k;
                            sp.y += xy;
                        } else {
                            sp.x = ((sp.y - xy) - (sp.x * h - sp.y * w) / n)
                                    * n / k;
                            sp.y -= xy;
                        }
                    } else {
                        sp.y = ((sp.x + xy) * k / n) + (sp.x * h - sp.y * w)
                                / n;
                        sp.x += xy;
                    }
                } else if (sp.x < w / 2.0f) {
                    if (k / n > 2 || k / n < -2) {
                        if (sp.y >= h / 2f) {
                            sp.x = ((sp.y + xy) - (sp.x * h - sp.y * w) / n)
                                    * n / k;
                            sp.y += xy;
                        } else {
                            sp.x = ((sp.y - xy) - (sp.x * h - sp.y * w) / n)
                                    * n / k;
                            sp.y -= xy;
                        }
                    } else {
                        sp.y = ((sp.x - xy) * k / n) + (sp.x * h - sp.y * w)
                                / n;
                        sp.x -= xy;
                    }
                } else {
                    // A star exactly on the vertical centre line moves straight up or down.
                    if (sp.y >= h / 2f) {
                        sp.y += xy;
                    } else {
                        sp.y -= xy;
                    }
                }
                // A star that is off the display or faded out is replaced by a new one near the
                // centre.
                if (sp.x < -sp.radius || sp.x > w || sp.y < -sp.radius
                        || sp.y > h || needReset) {
                    sp = new StarPoint(displayMetrics);
                }
                mStars.set(i, sp);
            }
            invalidate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
