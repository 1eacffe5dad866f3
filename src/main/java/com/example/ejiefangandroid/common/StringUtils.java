package com.example.ejiefangandroid.common;

public class StringUtils {

	/**
	 * null、空串或只有空白都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
