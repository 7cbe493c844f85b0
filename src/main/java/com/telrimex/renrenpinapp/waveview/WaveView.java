package com.telrimex.renrenpinapp.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹背景：setProgress(0~100) 设置水位高度，每次设置时波形平移，形成上涨的波浪。
 */
public class WaveView extends View {
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x55FFFFFF);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w == 0)
			return;
		float level = h - h * progress / 100f;
		float amp = h / 20f;
		// 两层相位相反的正弦波
		for (int layer = 0; layer < 2; layer++) {
			double phase = progress * 0.3 + layer * Math.PI;
			path.reset();
			path.moveTo(0, h);
			for (int x = 0; x <= w; x += 4) {
				path.lineTo(x, level + amp * (float) Math.sin(2 * Math.PI * x / w + phase));
			}
			path.lineTo(w, h);
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}
