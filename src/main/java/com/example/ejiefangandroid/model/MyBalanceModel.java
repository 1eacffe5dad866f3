/*
 * Plain bean for one account entry. Its description, date and amount are all strings, and
 * MyBalanceAdapter shows them unchanged.
 */
package com.example.ejiefangandroid.model;

/**
 * 账户明细的一条
 */
public class MyBalanceModel {

	private String describe;
	private String date;
	private String money;

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
