/*
 * Plain bean for one coupon. Type name, id, and the start and end of validity are strings; the
 * discount is a whole-number int.
 */
package com.example.ejiefangandroid.model;

/**
 * 优惠券
 */
public class MyyouhuiModel {

	private String typeName;
	private String id;
	private String startTime;
	private String endTime;
	/**
	 * Whole yuan only. MyYouhuiAdapter prints it with no decimals after the ￥ sign.
	 */
	private int discountAmount;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(int discountAmount) {
		this.discountAmount = discountAmount;
	}
}
