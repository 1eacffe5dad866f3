// Stand-in of the AMap search SDK's RegeocodeAddress, written for this project: the address
// that the stand-in geocoder found (one row of its district table).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String province;
	private final String city;
	private final String district;
	private final String township;
	private final String neighborhood;

	RegeocodeAddress(String province, String city, String district, String township,
			String neighborhood) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.township = township;
		this.neighborhood = neighborhood;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getTownship() {
		return township;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	// 省 + 区 + 街道 + 社区 (直辖市的市名与省名相同，不重复)
	public String getFormatAddress() {
		String head = province.equals(city) ? province : province + city;
		return head + district + township + neighborhood;
	}
}
