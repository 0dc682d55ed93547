package com.android.music.utils;

import android.graphics.Bitmap;

public class BlurBitmapParam {

    private Bitmap.Config mBmpConfig;
    /**
     * The horizontal blur radius.
     */
    private float mHorizontalBlurRadius;

    /**
     * The vertical blur radius.
     */
    private float mVerticalBlurRadius;

    /**
     * The number of iterations of the blurring algorithm.
     */
    private int mBlurIterationNumber;

    public BlurBitmapParam() {
    	mBmpConfig=Bitmap.Config.ARGB_4444;
    }

    /**
     * @param horizontalBlurRadius
     *            The horizontal blur radius.
     * @param verticalBlurRadius
     *            The vertical blur radius.
     * @param blurIterationNumber
     *            The number of iterations of the blurring algorithm.
     */
    public BlurBitmapParam(float horizontalBlurRadius, float verticalBlurRadius, int blurIterationNumber) {
    	mBmpConfig=Bitmap.Config.ARGB_4444;
        this.mHorizontalBlurRadius = horizontalBlurRadius;
        this.mVerticalBlurRadius = verticalBlurRadius;
        this.mBlurIterationNumber = blurIterationNumber;
    }
    
    public Bitmap.Config getmBmpConfig() {
		return mBmpConfig;
	}

	public void setmBmpConfig(Bitmap.Config mBmpConfig) {
		this.mBmpConfig = mBmpConfig;
	}

    /**
     * Sets the horizontal blur radius.
     * 
     * @param horizontalBlurRadius
     *            The new horizontal blur radius.
     */
    public void setHorizontalBlurRadius(float horizontalBlurRadius) {
        this.mHorizontalBlurRadius = horizontalBlurRadius;
    }

    /**
     * Returns the horizontal blur radius.
     * 
     * @return The horizontal blur radius.
     */
    public float getHorizontalBlurRadius() {
        return mHorizontalBlurRadius;
    }

    /**
     * Sets the vertical blur radius.
     * 
     * @param verticalBlurRadius
     *            The new vertical blur radius.
     */
    public void setVerticalBlurRadius(float verticalBlurRadius) {
        this.mVerticalBlurRadius = verticalBlurRadius;
    }

    /**
     * Returns the vertical blur radius.
     * 
     * @return The vertical blur radius.
     */
    public float getVerticalBlurRadius() {
        return mVerticalBlurRadius;
    }

    /**
     * Sets the blur iteration number.
     * 
     * @param blurIterationNumber
     *            The new blur iteration number.
     */
    public void setBlurIterationNumber(int blurIterationNumber) {
        this.mBlurIterationNumber = blurIterationNumber;
    }

    /**
     * Returns the blur iteration number.
     * 
     * @return The blur iteration number.
     */
    public int getBlurIterationNumber() {
        return mBlurIterationNumber;
    }

}
