/*
 * Plain bean for one row of the order list: creation date, id, order number, state, send and take
 * times, and total price. All are held as strings, so sorting or summing any of them needs parsing
 * by the caller. The order state is a raw string, and no values for it are defined here.
 */
package com.example.ejiefangandroid.model;

/**
 * 订单列表的一行
 */
public class OrderFormModel {

	private String createDate;
	private String id;
	private String orderNumber;
	private String orderState;
	private String sendTime;
	private String takeTime;
	private String totalPrice;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(String takeTime) {
		this.takeTime = takeTime;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
