/*
 * Saves a map as strings into the SharedPreferences file named by key and reads it back as a map;
 * saveUser replaces the whole file and getUser copies all of it.
 */
package com.example.ejiefangandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 用 SharedPreferences 保存登录用户的信息，下次启动时读回来。
 * 每个 key 一个文件，值都按字符串存。
 */
public class PreferencesService {

	private Context context;

	public PreferencesService(Context context) {
		this.context = context;
	}

	/**
	 * 保存信息，替换这个 key 以前存的全部内容
	 */
	public void saveUser(String key, Map<String, Object> map) {
		SharedPreferences.Editor editor = context.getSharedPreferences(key,
				Context.MODE_PRIVATE).edit();
		// Clearing first drops old keys that the new map lacks.
		editor.clear();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			// A null value is stored as "", so getUser never returns null values.
			editor.putString(entry.getKey(), value == null ? "" : value.toString());
		}
		editor.commit();
	}

	/**
	 * 读出保存的信息，没有保存过时是空的 Map
	 */
	public Map<String, Object> getUser(String key) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.putAll(context.getSharedPreferences(key, Context.MODE_PRIVATE)
				.getAll());
		return map;
	}
}
