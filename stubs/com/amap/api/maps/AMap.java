// Stand-in of the AMap maps SDK's AMap, written for this project: the map object of a
// MapView; it only keeps the map-click listener that MapView calls for a tap.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMap {
	private OnMapClickListener onMapClickListener;

	AMap() {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	// MapView 在主线程调用
	void click(LatLng latLng) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(latLng);
		}
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}
}
