// Stand-in of the AMap maps SDK's MapView, written for this project: no map tiles; it draws a
// plain placeholder (a light fill, a grid and the names of DistrictTable's districts at their
// places) and turns a tap (ACTION_UP close to its ACTION_DOWN) into a LatLng by a fixed
// linear mapping of the view onto DistrictTable's box (left→right = WEST→EAST,
// top→bottom = NORTH→SOUTH), handed to AMap's OnMapClickListener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.DistrictTable;

public class MapView extends FrameLayout {
	private final AMap map = new AMap();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private final float density;
	private float downX, downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		density = context.getResources().getDisplayMetrics().density;
	}

	public AMap getMap() {
		return map;
	}

	// 生命周期：占位地图没有要做的事
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) <= touchSlop
					&& Math.abs(event.getY() - downY) <= touchSlop) {
				map.click(toLatLng(event.getX(), event.getY()));
			}
			return true;
		default:
			return true;
		}
	}

	// 视图坐标 → 经纬度 (未布局时取中心)
	private LatLng toLatLng(float x, float y) {
		double fx = getWidth() > 0 ? clamp(x / getWidth()) : 0.5;
		double fy = getHeight() > 0 ? clamp(y / getHeight()) : 0.5;
		double lon = DistrictTable.WEST + fx * (DistrictTable.EAST - DistrictTable.WEST);
		double lat = DistrictTable.NORTH - fy * (DistrictTable.NORTH - DistrictTable.SOUTH);
		return new LatLng(lat, lon);
	}

	private static double clamp(double f) {
		return Math.max(0, Math.min(1, f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(0xFFEEF3E6);
		paint.setStrokeWidth(1);
		paint.setColor(0xFFD6DECB);
		for (int i = 1; i < 4; i++) {
			canvas.drawLine(w * i / 4f, 0, w * i / 4f, h, paint);
			canvas.drawLine(0, h * i / 4f, w, h * i / 4f, paint);
		}
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < DistrictTable.size(); i++) {
			float x = (float) ((DistrictTable.longitude(i) - DistrictTable.WEST)
					/ (DistrictTable.EAST - DistrictTable.WEST) * w);
			float y = (float) ((DistrictTable.NORTH - DistrictTable.latitude(i))
					/ (DistrictTable.NORTH - DistrictTable.SOUTH) * h);
			paint.setColor(0xFF5B8DD6);
			canvas.drawCircle(x, y, 4 * density, paint);
			paint.setColor(0xFF555555);
			canvas.drawText(DistrictTable.district(i), x, y - 8 * density, paint);
		}
	}
}
