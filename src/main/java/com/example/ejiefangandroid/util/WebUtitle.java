/*
 * A blocking HTTP GET that returns the body as UTF-8 text, or "-5" on any I/O failure or non-2xx
 * status.
 */
package com.example.ejiefangandroid.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的网络请求，要在子线程里调用
 */
public class WebUtitle {

	/**
	 * GET 请求，返回内容（UTF-8）；连接失败或服务器出错时返回 "-5"
	 */
	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			// Only spaces are escaped; every other character reaches URL as given.
			conn = (HttpURLConnection) new URL(url.replace(" ", "%20"))
					.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return "-5";
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				// Decoding only after the whole body is read keeps multi-byte characters that were
				// split across 4096-byte reads intact.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "-5";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
