/*
 * Holds a width and height in screen pixels and converts them to density-independent pixels.
 */
package com.dortanor.core;

import android.util.DisplayMetrics;

/**
 * Width and height in screen pixels.
 */
public class SizePx {
	private float width;
	private float height;

	public SizePx(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * dp = px * 160 / dpi
	 */
	public SizeDp convertToDP(int dpi) {
		// Multiplies before dividing: 1080 px at 480 dpi gives 1080 * 160 / 480 = 360 dp.
		return new SizeDp(width * DisplayMetrics.DENSITY_DEFAULT / dpi,
				height * DisplayMetrics.DENSITY_DEFAULT / dpi);
	}
}
