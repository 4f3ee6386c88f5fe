/*
 * Holds a view's size and four margins in screen pixels, and turns all five into
 * density-independent pixels for a given dpi as a new PositionDp.
 */
package com.dortanor.core;

import android.util.DisplayMetrics;

/**
 * Size and margins of a view in screen pixels.
 */
public class PositionPx {
	private SizePx size;
	private float top;
	private float bottom;
	private float left;
	private float right;

	public PositionPx(SizePx size, float top, float bottom, float left,
			float right) {
		this.size = size;
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	/**
	 * Size and margins alike become px * 160 / dpi.
	 */
	public PositionDp convertToDp(int dpi) {
		// DENSITY_DEFAULT is 160, so at 480 dpi the factor is 1/3 and a 90 px margin becomes 30
		// dp; float division makes a dpi of 0 give an infinite factor.
		float factor = (float) DisplayMetrics.DENSITY_DEFAULT / dpi;
		return new PositionDp(size.convertToDP(dpi), top * factor, bottom
				* factor, left * factor, right * factor);
	}
}
