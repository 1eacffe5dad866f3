// Replacement of xUtils 2's RequestParams, written for this project: the text and file parts of a
// request; HttpUtils sends them as the body of a multipart/form-data POST.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {
	private final List<String> names = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();
	private final List<String> textNames = new ArrayList<String>();
	private final List<String> texts = new ArrayList<String>();
	private final String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");

	public RequestParams() {
	}

	/** 添加文本参数 */
	public void addBodyParameter(String name, String value) {
		textNames.add(name);
		texts.add(value);
	}

	/** 添加文件参数 (文件名即 file 的名字) */
	public void addBodyParameter(String name, File file) {
		names.add(name);
		files.add(file);
	}

	/** Content-Type of the body that writeTo writes (used by HttpUtils). */
	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/** Writes the multipart/form-data body (used by HttpUtils on its worker thread). */
	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int i = 0; i < texts.size(); i++) {
			String part = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + textNames.get(i) + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ texts.get(i) + "\r\n";
			out.write(part.getBytes(StandardCharsets.UTF_8));
		}
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + names.get(i)
					+ "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + type + "\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.UTF_8));
			try (InputStream in = new FileInputStream(file)) {
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
	}
}
