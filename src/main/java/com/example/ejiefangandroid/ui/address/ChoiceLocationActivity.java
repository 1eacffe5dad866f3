/*
 * Full-screen map screen that ends on the first tap. It hands the point back through shared
 * application state instead of a result intent. The MapView is only usable after its own onCreate
 * has run, so getMap and the click listener come after that call.
 */
package com.example.ejiefangandroid.ui.address;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.navbar.NavBar;

/**
 * 地图选点界面
 * The point touched goes to ToolApplication; Public_Address_Activity reverse-geocodes it in onStart.
 */
public class ChoiceLocationActivity extends Activity implements AMap.OnMapClickListener {
	NavBar navbar;
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choicelocationsource_activity);
		navbar = new NavBar(this);
		navbar.setTitle("选择位置");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 必须要写
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(this);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		ToolApplication.setLatLng(latLng);
		// Finishing right after storing means each visit picks one point. A later tap cannot
		// replace it unless the screen is opened again.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle call is forwarded to the MapView so the map pauses, resumes, saves its
		// state and frees its resources together with the activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
