package com.telrimex.renrenpinapp.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：双指缩放（1~3倍），放大后拖动，双击还原，单击回调 OnPhotoTapListener。
 */
public class PhotoView extends ImageView {
	private Matrix zoom;
	private float scale = 1f;
	private PhotoViewAttacher.OnPhotoTapListener tapListener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		zoom = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						float f = Math.max(1f, Math.min(3f, scale * d.getScaleFactor())) / scale;
						scale *= f;
						zoom.postScale(f, f, d.getFocusX(), d.getFocusY());
						apply();
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					zoom.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				reset();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null)
					tapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		tapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用这里，此时 zoom 还未创建
		if (zoom != null)
			reset();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		apply();
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大时不让 ViewPager 抢走拖动
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		return true;
	}

	private void reset() {
		zoom.reset();
		scale = 1f;
		apply();
	}

	/** 先按 FIT_CENTER 放入控件，再叠加缩放平移 */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null || zoom == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		m.postConcat(zoom);
		setImageMatrix(m);
	}
}
