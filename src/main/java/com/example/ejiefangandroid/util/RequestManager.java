/*
 * Holds one shared BitmapUtils tied to the application context; init must run before
 * getBitmapUtils, which throws otherwise.
 */
package com.example.ejiefangandroid.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 共用的图片加载，用之前先 init（首页在显示广告之前调用）
 */
public class RequestManager {

	private static Context appContext = null;
	private static BitmapUtils bitmapUtils = null;

	public static void init(Context context) {
		// Falls back to the given context when there is no application context; a new BitmapUtils
		// is built only on the first call or for a different context.
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// 同一个应用只建一次
		if (bitmapUtils == null || appContext != app) {
			appContext = app;
			bitmapUtils = new BitmapUtils(app);
		}
	}

	public static BitmapUtils getBitmapUtils() {
		if (bitmapUtils == null) {
			throw new IllegalStateException("RequestManager.init was not called");
		}
		return bitmapUtils;
	}
}
