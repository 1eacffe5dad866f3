// Stand-in of the AMap search SDK's RegeocodeResult, written for this project: the answer of
// GeocodeSearch.getFromLocationAsyn.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
