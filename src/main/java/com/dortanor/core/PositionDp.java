package com.dortanor.core;

/**
 * Size and margins of a view in density-independent pixels.
 */
public class PositionDp {
	private SizeDp size;
	private float top;
	private float bottom;
	private float left;
	private float right;

	public PositionDp(SizeDp size, float top, float bottom, float left,
			float right) {
		this.size = size;
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}

	public SizeDp getSize() {
		return size;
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
	 * Width, left and right take scaleWidth; height, top and bottom take scaleHeight.
	 */
	public PositionDp scale(float scaleWidth, float scaleHeight) {
		return new PositionDp(new SizeDp(size.getWidth() * scaleWidth,
				size.getHeight() * scaleHeight), top * scaleHeight, bottom
				* scaleHeight, left * scaleWidth, right * scaleWidth);
	}
}
