// Stand-in of the AMap search SDK's GeocodeSearch, written for this project: no service is
// asked; getFromLocationAsyn answers later on the main thread, with rCode 0 and the address
// of the district in DistrictTable whose centre is nearest to the query's point.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** 异步逆地理编码：结果在主线程回调 onRegeocodeSearched(result, 0) */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		main.post(() -> {
			OnGeocodeSearchListener l = listener;
			if (l == null) {
				return;
			}
			LatLonPoint p = query.point;
			int i = DistrictTable.nearest(p.getLatitude(), p.getLongitude());
			l.onRegeocodeSearched(new RegeocodeResult(DistrictTable.address(i)), 0);
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
