/* Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView): a plain placeholder map. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * 占位地图：底色、中心一个标记点，下面写标题和坐标（也作为 contentDescription）。
 */
public class MapView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String title = "";
	private String coords = "";

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(double latitude, double longitude, String title) {
		this.title = title == null ? "" : title;
		coords = String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
		setContentDescription(this.title + " " + coords);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = getResources().getDisplayMetrics().density;
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		canvas.drawColor(0xFFE9E5DC);
		paint.setColor(0xFFE53935);
		canvas.drawCircle(x, y, 10 * d, paint);
		paint.setColor(0xFF333333);
		paint.setTextSize(14 * d);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, x, y + 32 * d, paint);
		canvas.drawText(coords, x, y + 52 * d, paint);
	}
}
