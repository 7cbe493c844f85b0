/*
 * Image view that clips its own drawing to a circle, or to a rounded rectangle when type is 1, and
 * rebuilds the clip path on every draw.
 */
package com.telrimex.renrenpinapp.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件；type 为 1 时画成圆角矩形，圆角半径由 setCivRadius 设置。
 */
public class CustomImageView extends ImageView {
	private int type;
	private int civRadius;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	/**
	 * The two-argument constructor leaves type at 0, so views inflated from a layout always draw
	 * as circles.
	 */
	public CustomImageView(Context context, int type) {
		this(context, null);
		this.type = type;
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCivRadius(int civRadius) {
		this.civRadius = civRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		path.reset();
		if (type == 1) {
			rect.set(0, 0, w, h);
			path.addRoundRect(rect, civRadius, civRadius, Path.Direction.CW);
		} else {
			// The circle is centred in the view with half the shorter side as its radius, so a
			// 100x60 view gets radius 30 at (50, 30).
			path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		}
		// Save and restore keep the clip from affecting whatever the canvas draws after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
