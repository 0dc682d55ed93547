/*
 * An image button that fades in over 130 ms and becomes clickable, or fades out and stops taking
 * clicks, both on an accelerate-decelerate curve. Its clickable flag also marks whether the button
 * is shown, which the press-state handling relies on.
 */
package com.obtatec.music.facade.infostream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

public class ReturnTopView extends ImageView{

    public ReturnTopView(Context context) {
        super(context);
    }
    
    public ReturnTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReturnTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void appearAnima(){
        ReturnTopView.this.animate().alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(130).start();
        // Clickability changes at once while the alpha animates, so the button can be tapped
        // during the fade-in.
        setClickable(true);
    };
    public void disappearAnima(){
        ReturnTopView.this.animate().alpha(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(130).start();
        // Clicks stop at once, even while the button is still fading out.
        setClickable(false);
    };
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A pressed view dims to 0.8; any other state of the shown (clickable) button sets full
        // opacity, and the faded-out button stays hidden.
        if (isPressed()) {
            setAlpha(0.8f);
        }else if (isClickable()){
            setAlpha(1.0f);
        }
    }
}
