/*
 * Plain bean for one clothing line in an order. OrderDetailAdapter prints the int count and float
 * price as, for example, x3 and ￥12.0.
 */
package com.example.ejiefangandroid.model;

/**
 * 订单详情里的一种衣物
 */
public class OrderFormDetailModel {

	private String name;
	private int count;
	private float price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
