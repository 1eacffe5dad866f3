// Part of the stand-in of the AMap services, written for this project (no AMap class): the
// small table of districts that GeocodeSearch answers from and MapView draws, and the box
// of coordinates that MapView spreads over its area.
package com.amap.api.services.geocoder;

public final class DistrictTable {
	public static final String PROVINCE = "北京市";
	public static final String CITY = "北京市";

	// 区、街道、社区、中心点 (纬度, 经度)
	private static final String[] DISTRICT = { "朝阳区", "海淀区", "东城区", "西城区", "丰台区" };
	private static final String[] TOWNSHIP = { "建外街道", "中关村街道", "东华门街道", "金融街街道", "丰台街道" };
	private static final String[] NEIGHBORHOOD = { "国贸", "中关村", "王府井", "金融街", "丰台科技园" };
	private static final double[] LATITUDE = { 39.94, 39.99, 39.93, 39.92, 39.85 };
	private static final double[] LONGITUDE = { 116.50, 116.30, 116.42, 116.36, 116.30 };

	// MapView 显示的范围
	public static final double NORTH = 40.03;
	public static final double SOUTH = 39.81;
	public static final double WEST = 116.24;
	public static final double EAST = 116.56;

	private DistrictTable() {
	}

	public static int size() {
		return DISTRICT.length;
	}

	public static String district(int i) {
		return DISTRICT[i];
	}

	public static double latitude(int i) {
		return LATITUDE[i];
	}

	public static double longitude(int i) {
		return LONGITUDE[i];
	}

	/** 离该点最近的区的序号 */
	public static int nearest(double latitude, double longitude) {
		double k = Math.cos(Math.toRadians(latitude));
		int best = 0;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < DISTRICT.length; i++) {
			double dy = latitude - LATITUDE[i];
			double dx = (longitude - LONGITUDE[i]) * k;
			double d = dx * dx + dy * dy;
			if (d < bestD) {
				bestD = d;
				best = i;
			}
		}
		return best;
	}

	static RegeocodeAddress address(int i) {
		return new RegeocodeAddress(PROVINCE, CITY, DISTRICT[i], TOWNSHIP[i], NEIGHBORHOOD[i]);
	}
}
