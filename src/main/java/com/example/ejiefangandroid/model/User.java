/*
 * Serializable bean for the logged-in user. Every field is a string, including the balance, which
 * callers must parse when they need a number. Being Serializable lets it be put in a Bundle or an
 * Intent. The payment screens read only its id, from the application's logged-in user, to build
 * request URLs.
 */
package com.example.ejiefangandroid.model;

import java.io.Serializable;

/**
 * 登录用户，LoginActivity 和 UseHomeActivity 建立，放在 ToolApplication 里
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String image;
	private String name;
	private String balance;
	private String invertCode;
	private String mobile;
	private String pawd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getInvertCode() {
		return invertCode;
	}

	public void setInvertCode(String invertCode) {
		this.invertCode = invertCode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPawd() {
		return pawd;
	}

	public void setPawd(String pawd) {
		this.pawd = pawd;
	}
}
