/*
 * Two static string helpers: a blank check and encoding of a query value.
 */
package com.example.ejiefangandroid.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

	/**
	 * null、空串或只有空白都算空
	 */
	public static boolean isEmpty(String str) {
		// Trimming first means "  " counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 查询串里的一个值: UTF-8 编码, 空格写成 %20
	 */
	public static String encodeParam(String value) {
		try {
			// URLEncoder writes a space as +, so "a b" becomes a+b and is then turned into a%20b.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch exists only to satisfy the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}
}
