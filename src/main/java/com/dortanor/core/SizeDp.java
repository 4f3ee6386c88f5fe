/*
 * Width and height in density-independent pixels, as made by SizePx.convertToDP and scaled by
 * PositionDp.
 */
package com.dortanor.core;

/**
 * Width and height in density-independent pixels.
 */
public class SizeDp {
	private float width;
	private float height;

	public SizeDp(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
