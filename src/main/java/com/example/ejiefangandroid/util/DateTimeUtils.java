/*
 * Reads server date strings with or without a time and writes dates as year-month-day; shijiancha
 * builds on convertFromStrYMD to give the whole minutes elapsed since a server time.
 */
package com.example.ejiefangandroid.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期的读写。服务器的时间是 "yyyy-MM-dd HH:mm:ss"，有时只有日期。
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeUtils {

	/**
	 * Longest pattern first: parse reads only a prefix, so "yyyy-MM-dd" tried first would accept a
	 * full timestamp and drop its time.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * 字符串转成日期，带不带时间都可以；读不出来时返回 null
	 */
	public static Date convertFromStrYMD(String str) {
		if (str == null) {
			return null;
		}
		str = str.trim();
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				return format.parse(str);
			} catch (ParseException e) {
				// 换下一个格式
			}
		}
		return null;
	}

	/**
	 * 日期转成 "yyyy-MM-dd"，null 时是空串
	 */
	public static String getTimeStrYMD(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 时间差：从 createDate 到现在过了多少整分钟。
	 * 读不出来或在将来的时间算 0 分钟。
	 */
	public static int shijiancha(String createDate) {
		Date date = convertFromStrYMD(createDate);
		if (date == null) {
			return 0;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) {
			return 0;
		}
		// Integer division drops the partial minute: 150000 ms gives 2.
		return (int) (diff / (60 * 1000));
	}
}
