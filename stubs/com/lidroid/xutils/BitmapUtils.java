// Replacement of xUtils 2's BitmapUtils, written for this project: display() loads the image
// at an address (HttpURLConnection, so the JVM's proxy settings apply) and decodes it on a
// worker thread, then sets it on the view on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	// 每个 view 最后一次要显示的地址 (只在主线程读写)，旧的结果不再覆盖新的
	private static final Map<View, String> LAST_URL = new WeakHashMap<View, String>();

	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public <T extends View> void display(final T container, final String url) {
		LAST_URL.put(container, url);
		LOADERS.execute(() -> {
			final Bitmap bitmap = load(url);
			if (bitmap == null) {
				return;
			}
			MAIN.post(() -> {
				if (!url.equals(LAST_URL.get(container))) {
					return;
				}
				if (container instanceof ImageView) {
					((ImageView) container).setImageBitmap(bitmap);
				} else {
					container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
				}
			});
		});
	}

	// 工作线程：下载并解码，失败时返回 null
	private static Bitmap load(String url) {
		URLConnection conn = null;
		try {
			conn = new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() / 100 != 2) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "load failed: " + url, e);
			return null;
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}
}
