package com.android.music.discplus.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.android.music.discplus.util.MatrixTrackingGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws DiscView's items as discs standing on a turning ring, the current one in front. Spinning
 * turns the ring by a number of degrees each frame until it is stopped; then it eases to the
 * nearest disc, which becomes the current selection. It runs the view's animation, touch and
 * list-change callbacks from the drawing thread, and finds the disc under a touch from the
 * matrices of the last frame.
 */
public class DiscRenderer implements GLSurfaceView.Renderer {
    private static final int MAX_DISC_COUNT = 30;
    private static final float RING_RADIUS = 3.0f;
    private static final float DISC_SIZE = 1.0f;
    private static final int ANIMATION_FRAMES = 15;

    /** Moving modes: still, spinning, easing to a disc. */
    private static final int MOVING_NONE = 0;
    private static final int MOVING_SPIN = 1;
    private static final int MOVING_SNAP = 2;

    private final DiscView mView;

    /** The ring's turn of this moment and its whole turn since the last reset, in degrees. */
    public float mRollingAngle;
    public float allover_Angle;

    private int mCount;
    private int mSelection;
    private int mMovingMode = MOVING_NONE;
    private float mSpinStep;
    private int mSurfaceState;
    private int mAnimationFrames;
    private boolean mTouchPending;
    private boolean mChangeListPending;

    private int mTexture = -1;
    private boolean mTextureLoaded;
    private int mWidth = 1;
    private int mHeight = 1;
    private final float[] mModelView = new float[16];
    private final float[] mProjection = new float[16];
    private final FloatBuffer mQuad = floats(-DISC_SIZE, -DISC_SIZE, 0, DISC_SIZE, -DISC_SIZE, 0,
            -DISC_SIZE, DISC_SIZE, 0, DISC_SIZE, DISC_SIZE, 0);
    private final FloatBuffer mTexCoords = floats(0, 1, 1, 1, 0, 0, 1, 0);

    public DiscRenderer(DiscView view) {
        mView = view;
        Matrix.setIdentityM(mModelView, 0);
        Matrix.setIdentityM(mProjection, 0);
    }

    private static FloatBuffer floats(float... values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public int getMaxDiscCount() {
        return MAX_DISC_COUNT;
    }

    /** The degrees between two of count discs on the ring. */
    public int ret_Divide_Degree(int count) {
        return count <= 0 ? 360 : 360 / count;
    }

    private float divide() {
        return mCount <= 0 ? 360 : 360f / mCount;
    }

    private int count() {
        return Math.min(mView.getTotalCount(), MAX_DISC_COUNT);
    }

    public int getCurrentSelection() {
        return mSelection;
    }

    /** Turns the ring so that disc index is in front (at once when reset). */
    public boolean setCurrentSelection(int index, boolean reset) {
        mCount = count();
        if (mCount <= 0 || index < 0) {
            return false;
        }
        mSelection = index % mCount;
        allover_Angle = -mSelection * divide();
        if (reset) {
            mRollingAngle = allover_Angle;
            mMovingMode = MOVING_NONE;
        } else {
            mMovingMode = MOVING_SNAP;
        }
        return true;
    }

    public boolean isRolling() {
        return mMovingMode != MOVING_NONE;
    }

    public int getMovingMode() {
        return mMovingMode;
    }

    public void spinDISCStart(int degree, boolean isTouch) {
        mSpinStep = degree;
        mMovingMode = MOVING_SPIN;
    }

    public void spinDISCStop() {
        snapToNearest();
    }

    public void dragDISCStop() {
        snapToNearest();
    }

    private void snapToNearest() {
        mCount = count();
        if (mCount <= 0) {
            mMovingMode = MOVING_NONE;
            return;
        }
        int steps = Math.round(-mRollingAngle / divide());
        mSelection = ((steps % mCount) + mCount) % mCount;
        allover_Angle = -steps * divide();
        mMovingMode = MOVING_SNAP;
    }

    public int getSurfaceState() {
        return mSurfaceState;
    }

    public void setSurfaceState(int state) {
        mSurfaceState = state;
    }

    public boolean isAllTextureLoaded() {
        return mTextureLoaded;
    }

    public void releaseTexture(int index) {
        mTextureLoaded = false;
    }

    public void showChangeDiscAnimation() {
        mAnimationFrames = ANIMATION_FRAMES;
    }

    public void startTouchRunnable() {
        mTouchPending = true;
    }

    public void setChangeListViewStart() {
        mChangeListPending = true;
    }

    public void onDestroy() {
        mTextureLoaded = false;
        mTexture = -1;
    }

    /** Where a point of the ring lands on the screen, from the last frame's matrices. */
    private float[] project(float angle) {
        double rad = Math.toRadians(angle);
        float[] p = { (float) (RING_RADIUS * Math.sin(rad)), 0,
                (float) (RING_RADIUS * Math.cos(rad)), 1 };
        float[] eye = new float[4];
        float[] clip = new float[4];
        Matrix.multiplyMV(eye, 0, mModelView, 0, p, 0);
        Matrix.multiplyMV(clip, 0, mProjection, 0, eye, 0);
        float w = clip[3] == 0 ? 1 : clip[3];
        return new float[] { (clip[0] / w + 1) / 2 * mWidth, (1 - clip[1] / w) / 2 * mHeight,
                Math.abs(DISC_SIZE * mProjection[5] / w * mHeight / 2), w };
    }

    /**
     * The disc under (x, y): out[0] its index (left as it is when none is hit), out[1] 1 when it
     * stands on the left of the front disc, 2 on the right.
     */
    public void distanceObject(int[] out, int x, int y) {
        mCount = count();
        float best = Float.MAX_VALUE;
        for (int i = 0; i < mCount; i++) {
            float[] s = project(i * divide() + mRollingAngle);
            float d = (float) Math.hypot(s[0] - x, s[1] - y);
            if (d <= s[2] && s[3] < best) {
                best = s[3];
                out[0] = i;
                out[1] = s[0] < mWidth / 2f ? 1 : 2;
            }
        }
    }

    public Rect getCurSelObjectRect() {
        float[] s = project(mSelection * divide() + mRollingAngle);
        return new Rect((int) (s[0] - s[2]), (int) (s[1] - s[2]), (int) (s[0] + s[2]),
                (int) (s[1] + s[2]));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0, 0, 0, 0);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mTextureLoaded = false;
        mTexture = -1;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = Math.max(width, 1);
        mHeight = Math.max(height, 1);
        gl.glViewport(0, 0, mWidth, mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45, (float) mWidth / mHeight, 1, 20);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    private void loadTexture(GL10 gl) {
        Bitmap disc = mView.getDiscNoitem();
        if (disc == null) {
            return;
        }
        if (mTexture < 0) {
            int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            mTexture = ids[0];
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, disc, 0);
        mTextureLoaded = true;
    }

    /** Moves the ring one frame: a spin turns it, an easing closes a third of the way to its disc. */
    private void step() {
        if (mMovingMode == MOVING_SPIN) {
            mRollingAngle += mSpinStep;
        } else if (mMovingMode == MOVING_SNAP) {
            float left = allover_Angle - mRollingAngle;
            if (Math.abs(left) < 0.5f) {
                mRollingAngle = allover_Angle;
                mMovingMode = MOVING_NONE;
            } else {
                mRollingAngle += left / 3;
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        if (!mView.isDataChangeApplied()) {
            mCount = count();
            mView.dataChangeApplied();
        }
        if (mTouchPending) {
            mTouchPending = false;
            mView.runOnTouchRunnableEnd();
        }
        if (mChangeListPending) {
            mChangeListPending = false;
            mView.runOnChangeListViewStart();
        }
        if (mAnimationFrames > 0 && --mAnimationFrames == 0) {
            mView.runOnAnimationEnd();
        }
        if (!mView.isDrawing()) {
            return;
        }
        if (!mTextureLoaded) {
            loadTexture(gl);
        }
        step();
        mCount = count();
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -RING_RADIUS * 3);
        if (gl instanceof MatrixTrackingGL) {
            ((MatrixTrackingGL) gl).getMatrix(GL10.GL_MODELVIEW, mModelView);
            ((MatrixTrackingGL) gl).getMatrix(GL10.GL_PROJECTION, mProjection);
        }
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mQuad);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
        if (mTexture >= 0) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
        }
        for (int i = 0; i < mCount; i++) {
            double rad = Math.toRadians(i * divide() + mRollingAngle);
            gl.glPushMatrix();
            gl.glTranslatef((float) (RING_RADIUS * Math.sin(rad)), 0,
                    (float) (RING_RADIUS * Math.cos(rad)));
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glPopMatrix();
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
