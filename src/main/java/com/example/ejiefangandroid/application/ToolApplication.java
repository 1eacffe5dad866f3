/*
 * Keeps the logged-in User and a map LatLng in static fields, so any code in the process can read
 * or replace them without a Context.
 */
package com.example.ejiefangandroid.application;

import android.app.Application;

import com.amap.api.maps.model.LatLng;
import com.example.ejiefangandroid.model.User;

public class ToolApplication extends Application{
	private static User user = null;
	private static LatLng latLng=null;
	
	public static LatLng getLatLng() {
		return latLng;
	}

	public static void setLatLng(LatLng latLng) {
		ToolApplication.latLng = latLng;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Counts as logged in only when a user is set and its id is not the empty string.
	 */
	public static boolean checkUserLogin(){
		if(null != user && !"".equals(user.getId())){
			return true;
		}
		return false;
	}
	public static String getLoginUserId(){
		if(null != user ){
			return user.getId();
		}
		return "";
	}
	

	public static User getLoginUser() {
		return user;
	}

	public static void setUser(User u) {
		user= u;
	}

}
