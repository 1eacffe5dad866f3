/*
 * Plain bean for one clothing category: numeric id, name, numeric parent id and a double price.
 * The parent id lets a flat list be grouped into top-level categories and their children.
 */
package com.example.ejiefangandroid.model;

/**
 * 衣物分类，parentid 为 0 的是大类
 */
public class ClothesKindsModel {

	private int id;
	private String name;
	private int parentid;
	private double price;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
