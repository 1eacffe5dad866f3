/*
 * Plain bean for one delivery address. All location fields are strings, including longitude and
 * latitude, and isDefault is an int. Being Serializable lets the whole object travel as an Intent
 * extra, which is how the address list hands it to the form for editing.
 */
package com.example.ejiefangandroid.model;

import java.io.Serializable;

/**
 * 收货地址，编辑时放在 Intent 的 "arraylist" 里
 */
public class AddressglModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String district;
	private String detailAddress;
	private String longitude;
	private String latitude;
	/**
	 * The list adapters test for exactly 1. A successful set-default sets the chosen address to 1
	 * and every other address in the list to 0.
	 */
	private int isDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
