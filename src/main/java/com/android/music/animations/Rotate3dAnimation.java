package com.android.music.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its Y axis in 3D, from one angle to another, around the given centre, pushed
 * back by the depth. A listener hears each interpolated time.
 */
public class Rotate3dAnimation extends Animation {

    public interface InterpolatedTimeListener {
        void interpolatedTime(float interpolatedTime);
    }

    private final Rotate3DAnimParams mParams;
    private Camera mCamera;
    private InterpolatedTimeListener mListener;

    public Rotate3dAnimation(Rotate3DAnimParams params) {
        mParams = params;
    }

    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        mListener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (mListener != null) {
            mListener.interpolatedTime(interpolatedTime);
        }
        float from = mParams.getFromDegrees();
        float degrees = from + (mParams.getToDegrees() - from) * interpolatedTime;
        float centerX = mParams.getRotateCenterX();
        float centerY = mParams.getRotateCenterY();
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.translate(0.0f, 0.0f, mParams.getDepthZ() * interpolatedTime);
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
