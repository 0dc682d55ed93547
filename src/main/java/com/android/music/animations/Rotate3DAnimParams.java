/*
 * Mutable holder for the parameters of a 3D rotation (start and end angles, pivot point and
 * depth), filled in by setters and passed whole to the Rotate3dAnimation constructor.
 */
package com.android.music.animations;

public class Rotate3DAnimParams {
	/**
	 * Stays 0 unless setDepthZ is called, which getRotationAnimation never does.
	 */
	private float mDepthZ;
	private float mFromDegree;
	private float mToDegrees;
	private float mRotateCenterX;
	private float mRotateCenterY;

	public void setDepthZ(float depthZ) {
		mDepthZ = depthZ;
	}

	public float getDepthZ() {
		return mDepthZ;
	}

	public void setFromDegrees(float fromDegrees) {
		mFromDegree = fromDegrees;
	}

	public float getFromDegrees() {
		return mFromDegree;
	}

	public void setToDegrees(float ToDegrees) {
		mToDegrees = ToDegrees;
	}

	public float getToDegrees() {
		return mToDegrees;
	}

	public void setRotateCenterX(float rotateCenterX) {
		mRotateCenterX = rotateCenterX;
	}

	public float getRotateCenterX() {
		return mRotateCenterX;
	}

	public void setRotateCenterY(float rotateCenterY) {
		mRotateCenterY = rotateCenterY;
	}

	public float getRotateCenterY() {
		return mRotateCenterY;
	}
}
