/* Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView): a plain placeholder map. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * 占位地图：底色、中心画标记点的图标，下面写中心坐标（也作为 contentDescription）。
 */
public class MapView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final BaiduMap map = new BaiduMap(this);
	private Drawable icon;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** 占位地图没有要恢复、暂停或释放的绘制 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void update() {
		icon = map.marker == null || map.marker.icon == null ? null
				: getResources().getDrawable(map.marker.icon.resId);
		setContentDescription(map.center == null ? null
				: String.format(Locale.US, "%.6f, %.6f", map.center.latitude, map.center.longitude));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = getResources().getDisplayMetrics().density;
		int x = getWidth() / 2;
		int y = getHeight() / 2;
		canvas.drawColor(0xFFE9E5DC);
		if (icon != null) {
			int w = icon.getIntrinsicWidth() / 2;
			int h = icon.getIntrinsicHeight();
			icon.setBounds(x - w, y - h, x + w, y);
			icon.draw(canvas);
		}
		if (getContentDescription() != null) {
			paint.setColor(0xFF333333);
			paint.setTextSize(14 * d);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(getContentDescription().toString(), x, y + 24 * d, paint);
		}
	}
}
