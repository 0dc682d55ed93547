package com.android.music.discplus.util;

import android.opengl.Matrix;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands every GL10 call on to the wrapped GL and keeps a copy of the model-view and projection
 * matrices as the calls change them, so the disc renderer can tell where a disc lands on the
 * screen (getMatrix).
 */
public class MatrixTrackingGL implements GL10 {
    private final GL10 mgl;
    private final ArrayList<float[]> mModelView = new ArrayList<float[]>();
    private final ArrayList<float[]> mProjection = new ArrayList<float[]>();
    private final ArrayList<float[]> mTexture = new ArrayList<float[]>();
    private ArrayList<float[]> mCurrent = mModelView;

    public MatrixTrackingGL(GL gl) {
        mgl = (GL10) gl;
        mModelView.add(identity());
        mProjection.add(identity());
        mTexture.add(identity());
    }

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    private float[] top() {
        return mCurrent.get(mCurrent.size() - 1);
    }

    /** The current model-view (GL_MODELVIEW) or projection (GL_PROJECTION) matrix, copied into m. */
    public void getMatrix(int mode, float[] m) {
        float[] src = (mode == GL_PROJECTION ? mProjection : mModelView).get(
                (mode == GL_PROJECTION ? mProjection : mModelView).size() - 1);
        System.arraycopy(src, 0, m, 0, 16);
    }

    private void multiply(float[] by) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, top(), 0, by, 0);
        System.arraycopy(result, 0, top(), 0, 16);
    }

    public void glMatrixMode(int mode) {
        mgl.glMatrixMode(mode);
        mCurrent = mode == GL_PROJECTION ? mProjection : mode == GL_MODELVIEW ? mModelView : mTexture;
    }

    public void glLoadIdentity() {
        mgl.glLoadIdentity();
        Matrix.setIdentityM(top(), 0);
    }

    public void glPushMatrix() {
        mgl.glPushMatrix();
        mCurrent.add(top().clone());
    }

    public void glPopMatrix() {
        mgl.glPopMatrix();
        if (mCurrent.size() > 1) {
            mCurrent.remove(mCurrent.size() - 1);
        }
    }

    public void glTranslatef(float x, float y, float z) {
        mgl.glTranslatef(x, y, z);
        Matrix.translateM(top(), 0, x, y, z);
    }

    public void glRotatef(float angle, float x, float y, float z) {
        mgl.glRotatef(angle, x, y, z);
        float[] r = new float[16];
        Matrix.setRotateM(r, 0, angle, x, y, z);
        multiply(r);
    }

    public void glScalef(float x, float y, float z) {
        mgl.glScalef(x, y, z);
        Matrix.scaleM(top(), 0, x, y, z);
    }

    public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
        mgl.glFrustumf(left, right, bottom, top, near, far);
        float[] f = new float[16];
        Matrix.frustumM(f, 0, left, right, bottom, top, near, far);
        multiply(f);
    }

    public void glOrthof(float left, float right, float bottom, float top, float near, float far) {
        mgl.glOrthof(left, right, bottom, top, near, far);
        float[] o = new float[16];
        Matrix.orthoM(o, 0, left, right, bottom, top, near, far);
        multiply(o);
    }

    public void glMultMatrixf(float[] m, int offset) {
        mgl.glMultMatrixf(m, offset);
        float[] by = new float[16];
        System.arraycopy(m, offset, by, 0, 16);
        multiply(by);
    }

    public void glMultMatrixf(java.nio.FloatBuffer m) {
        float[] by = new float[16];
        m.duplicate().get(by);
        mgl.glMultMatrixf(m);
        multiply(by);
    }

    public void glLoadMatrixf(float[] m, int offset) {
        mgl.glLoadMatrixf(m, offset);
        System.arraycopy(m, offset, top(), 0, 16);
    }

    public void glLoadMatrixf(java.nio.FloatBuffer m) {
        mgl.glLoadMatrixf(m);
        m.duplicate().get(top());
    }

    public void glActiveTexture(int p0) {
        mgl.glActiveTexture(p0);
    }

    public void glAlphaFunc(int p0, float p1) {
        mgl.glAlphaFunc(p0, p1);
    }

    public void glAlphaFuncx(int p0, int p1) {
        mgl.glAlphaFuncx(p0, p1);
    }

    public void glBindTexture(int p0, int p1) {
        mgl.glBindTexture(p0, p1);
    }

    public void glBlendFunc(int p0, int p1) {
        mgl.glBlendFunc(p0, p1);
    }

    public void glClear(int p0) {
        mgl.glClear(p0);
    }

    public void glClearColor(float p0, float p1, float p2, float p3) {
        mgl.glClearColor(p0, p1, p2, p3);
    }

    public void glClearColorx(int p0, int p1, int p2, int p3) {
        mgl.glClearColorx(p0, p1, p2, p3);
    }

    public void glClearDepthf(float p0) {
        mgl.glClearDepthf(p0);
    }

    public void glClearDepthx(int p0) {
        mgl.glClearDepthx(p0);
    }

    public void glClearStencil(int p0) {
        mgl.glClearStencil(p0);
    }

    public void glClientActiveTexture(int p0) {
        mgl.glClientActiveTexture(p0);
    }

    public void glColor4f(float p0, float p1, float p2, float p3) {
        mgl.glColor4f(p0, p1, p2, p3);
    }

    public void glColor4x(int p0, int p1, int p2, int p3) {
        mgl.glColor4x(p0, p1, p2, p3);
    }

    public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) {
        mgl.glColorMask(p0, p1, p2, p3);
    }

    public void glColorPointer(int p0, int p1, int p2, java.nio.Buffer p3) {
        mgl.glColorPointer(p0, p1, p2, p3);
    }

    public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, java.nio.Buffer p7) {
        mgl.glCompressedTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7);
    }

    public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, java.nio.Buffer p8) {
        mgl.glCompressedTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8);
    }

    public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
        mgl.glCopyTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7);
    }

    public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
        mgl.glCopyTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7);
    }

    public void glCullFace(int p0) {
        mgl.glCullFace(p0);
    }

    public void glDeleteTextures(int p0, int[] p1, int p2) {
        mgl.glDeleteTextures(p0, p1, p2);
    }

    public void glDeleteTextures(int p0, java.nio.IntBuffer p1) {
        mgl.glDeleteTextures(p0, p1);
    }

    public void glDepthFunc(int p0) {
        mgl.glDepthFunc(p0);
    }

    public void glDepthMask(boolean p0) {
        mgl.glDepthMask(p0);
    }

    public void glDepthRangef(float p0, float p1) {
        mgl.glDepthRangef(p0, p1);
    }

    public void glDepthRangex(int p0, int p1) {
        mgl.glDepthRangex(p0, p1);
    }

    public void glDisable(int p0) {
        mgl.glDisable(p0);
    }

    public void glDisableClientState(int p0) {
        mgl.glDisableClientState(p0);
    }

    public void glDrawArrays(int p0, int p1, int p2) {
        mgl.glDrawArrays(p0, p1, p2);
    }

    public void glDrawElements(int p0, int p1, int p2, java.nio.Buffer p3) {
        mgl.glDrawElements(p0, p1, p2, p3);
    }

    public void glEnable(int p0) {
        mgl.glEnable(p0);
    }

    public void glEnableClientState(int p0) {
        mgl.glEnableClientState(p0);
    }

    public void glFinish() {
        mgl.glFinish();
    }

    public void glFlush() {
        mgl.glFlush();
    }

    public void glFogf(int p0, float p1) {
        mgl.glFogf(p0, p1);
    }

    public void glFogfv(int p0, float[] p1, int p2) {
        mgl.glFogfv(p0, p1, p2);
    }

    public void glFogfv(int p0, java.nio.FloatBuffer p1) {
        mgl.glFogfv(p0, p1);
    }

    public void glFogx(int p0, int p1) {
        mgl.glFogx(p0, p1);
    }

    public void glFogxv(int p0, int[] p1, int p2) {
        mgl.glFogxv(p0, p1, p2);
    }

    public void glFogxv(int p0, java.nio.IntBuffer p1) {
        mgl.glFogxv(p0, p1);
    }

    public void glFrontFace(int p0) {
        mgl.glFrontFace(p0);
    }

    public void glFrustumx(int p0, int p1, int p2, int p3, int p4, int p5) {
        mgl.glFrustumx(p0, p1, p2, p3, p4, p5);
    }

    public void glGenTextures(int p0, int[] p1, int p2) {
        mgl.glGenTextures(p0, p1, p2);
    }

    public void glGenTextures(int p0, java.nio.IntBuffer p1) {
        mgl.glGenTextures(p0, p1);
    }

    public int glGetError() {
        return mgl.glGetError();
    }

    public void glGetIntegerv(int p0, int[] p1, int p2) {
        mgl.glGetIntegerv(p0, p1, p2);
    }

    public void glGetIntegerv(int p0, java.nio.IntBuffer p1) {
        mgl.glGetIntegerv(p0, p1);
    }

    public java.lang.String glGetString(int p0) {
        return mgl.glGetString(p0);
    }

    public void glHint(int p0, int p1) {
        mgl.glHint(p0, p1);
    }

    public void glLightModelf(int p0, float p1) {
        mgl.glLightModelf(p0, p1);
    }

    public void glLightModelfv(int p0, float[] p1, int p2) {
        mgl.glLightModelfv(p0, p1, p2);
    }

    public void glLightModelfv(int p0, java.nio.FloatBuffer p1) {
        mgl.glLightModelfv(p0, p1);
    }

    public void glLightModelx(int p0, int p1) {
        mgl.glLightModelx(p0, p1);
    }

    public void glLightModelxv(int p0, int[] p1, int p2) {
        mgl.glLightModelxv(p0, p1, p2);
    }

    public void glLightModelxv(int p0, java.nio.IntBuffer p1) {
        mgl.glLightModelxv(p0, p1);
    }

    public void glLightf(int p0, int p1, float p2) {
        mgl.glLightf(p0, p1, p2);
    }

    public void glLightfv(int p0, int p1, float[] p2, int p3) {
        mgl.glLightfv(p0, p1, p2, p3);
    }

    public void glLightfv(int p0, int p1, java.nio.FloatBuffer p2) {
        mgl.glLightfv(p0, p1, p2);
    }

    public void glLightx(int p0, int p1, int p2) {
        mgl.glLightx(p0, p1, p2);
    }

    public void glLightxv(int p0, int p1, int[] p2, int p3) {
        mgl.glLightxv(p0, p1, p2, p3);
    }

    public void glLightxv(int p0, int p1, java.nio.IntBuffer p2) {
        mgl.glLightxv(p0, p1, p2);
    }

    public void glLineWidth(float p0) {
        mgl.glLineWidth(p0);
    }

    public void glLineWidthx(int p0) {
        mgl.glLineWidthx(p0);
    }

    public void glLoadMatrixx(int[] p0, int p1) {
        mgl.glLoadMatrixx(p0, p1);
    }

    public void glLoadMatrixx(java.nio.IntBuffer p0) {
        mgl.glLoadMatrixx(p0);
    }

    public void glLogicOp(int p0) {
        mgl.glLogicOp(p0);
    }

    public void glMaterialf(int p0, int p1, float p2) {
        mgl.glMaterialf(p0, p1, p2);
    }

    public void glMaterialfv(int p0, int p1, float[] p2, int p3) {
        mgl.glMaterialfv(p0, p1, p2, p3);
    }

    public void glMaterialfv(int p0, int p1, java.nio.FloatBuffer p2) {
        mgl.glMaterialfv(p0, p1, p2);
    }

    public void glMaterialx(int p0, int p1, int p2) {
        mgl.glMaterialx(p0, p1, p2);
    }

    public void glMaterialxv(int p0, int p1, int[] p2, int p3) {
        mgl.glMaterialxv(p0, p1, p2, p3);
    }

    public void glMaterialxv(int p0, int p1, java.nio.IntBuffer p2) {
        mgl.glMaterialxv(p0, p1, p2);
    }

    public void glMultMatrixx(int[] p0, int p1) {
        mgl.glMultMatrixx(p0, p1);
    }

    public void glMultMatrixx(java.nio.IntBuffer p0) {
        mgl.glMultMatrixx(p0);
    }

    public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) {
        mgl.glMultiTexCoord4f(p0, p1, p2, p3, p4);
    }

    public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) {
        mgl.glMultiTexCoord4x(p0, p1, p2, p3, p4);
    }

    public void glNormal3f(float p0, float p1, float p2) {
        mgl.glNormal3f(p0, p1, p2);
    }

    public void glNormal3x(int p0, int p1, int p2) {
        mgl.glNormal3x(p0, p1, p2);
    }

    public void glNormalPointer(int p0, int p1, java.nio.Buffer p2) {
        mgl.glNormalPointer(p0, p1, p2);
    }

    public void glOrthox(int p0, int p1, int p2, int p3, int p4, int p5) {
        mgl.glOrthox(p0, p1, p2, p3, p4, p5);
    }

    public void glPixelStorei(int p0, int p1) {
        mgl.glPixelStorei(p0, p1);
    }

    public void glPointSize(float p0) {
        mgl.glPointSize(p0);
    }

    public void glPointSizex(int p0) {
        mgl.glPointSizex(p0);
    }

    public void glPolygonOffset(float p0, float p1) {
        mgl.glPolygonOffset(p0, p1);
    }

    public void glPolygonOffsetx(int p0, int p1) {
        mgl.glPolygonOffsetx(p0, p1);
    }

    public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, java.nio.Buffer p6) {
        mgl.glReadPixels(p0, p1, p2, p3, p4, p5, p6);
    }

    public void glRotatex(int p0, int p1, int p2, int p3) {
        mgl.glRotatex(p0, p1, p2, p3);
    }

    public void glSampleCoverage(float p0, boolean p1) {
        mgl.glSampleCoverage(p0, p1);
    }

    public void glSampleCoveragex(int p0, boolean p1) {
        mgl.glSampleCoveragex(p0, p1);
    }

    public void glScalex(int p0, int p1, int p2) {
        mgl.glScalex(p0, p1, p2);
    }

    public void glScissor(int p0, int p1, int p2, int p3) {
        mgl.glScissor(p0, p1, p2, p3);
    }

    public void glShadeModel(int p0) {
        mgl.glShadeModel(p0);
    }

    public void glStencilFunc(int p0, int p1, int p2) {
        mgl.glStencilFunc(p0, p1, p2);
    }

    public void glStencilMask(int p0) {
        mgl.glStencilMask(p0);
    }

    public void glStencilOp(int p0, int p1, int p2) {
        mgl.glStencilOp(p0, p1, p2);
    }

    public void glTexCoordPointer(int p0, int p1, int p2, java.nio.Buffer p3) {
        mgl.glTexCoordPointer(p0, p1, p2, p3);
    }

    public void glTexEnvf(int p0, int p1, float p2) {
        mgl.glTexEnvf(p0, p1, p2);
    }

    public void glTexEnvfv(int p0, int p1, float[] p2, int p3) {
        mgl.glTexEnvfv(p0, p1, p2, p3);
    }

    public void glTexEnvfv(int p0, int p1, java.nio.FloatBuffer p2) {
        mgl.glTexEnvfv(p0, p1, p2);
    }

    public void glTexEnvx(int p0, int p1, int p2) {
        mgl.glTexEnvx(p0, p1, p2);
    }

    public void glTexEnvxv(int p0, int p1, int[] p2, int p3) {
        mgl.glTexEnvxv(p0, p1, p2, p3);
    }

    public void glTexEnvxv(int p0, int p1, java.nio.IntBuffer p2) {
        mgl.glTexEnvxv(p0, p1, p2);
    }

    public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, java.nio.Buffer p8) {
        mgl.glTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8);
    }

    public void glTexParameterf(int p0, int p1, float p2) {
        mgl.glTexParameterf(p0, p1, p2);
    }

    public void glTexParameterx(int p0, int p1, int p2) {
        mgl.glTexParameterx(p0, p1, p2);
    }

    public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, java.nio.Buffer p8) {
        mgl.glTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8);
    }

    public void glTranslatex(int p0, int p1, int p2) {
        mgl.glTranslatex(p0, p1, p2);
    }

    public void glVertexPointer(int p0, int p1, int p2, java.nio.Buffer p3) {
        mgl.glVertexPointer(p0, p1, p2, p3);
    }

    public void glViewport(int p0, int p1, int p2, int p3) {
        mgl.glViewport(p0, p1, p2, p3);
    }
}
