/*
 * Plain bean for one booking line: category name and id, unit price, item count and total price.
 * All of these are held as strings, so any arithmetic needs parsing by the caller. Nothing here
 * keeps the total equal to price times count.
 */
package com.example.ejiefangandroid.model;

/**
 * 预约单里的一行：品类、单价、数量、总价
 */
public class BesModel {

	private String category;
	private String categoryId;
	private String danjia;
	private String productCount;
	private String zongjia;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getDanjia() {
		return danjia;
	}

	public void setDanjia(String danjia) {
		this.danjia = danjia;
	}

	public String getProductCount() {
		return productCount;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public String getZongjia() {
		return zongjia;
	}

	public void setZongjia(String zongjia) {
		this.zongjia = zongjia;
	}
}
