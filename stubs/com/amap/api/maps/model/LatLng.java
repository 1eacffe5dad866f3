// Stand-in of the AMap maps SDK's LatLng, written for this project: a point (latitude,
// longitude) as MapView's click listener hands it on.
package com.amap.api.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
