/*
 * 服务端替身: the stand-in of the app's server, for running and testing the app on this machine.
 * A small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1; the data live in memory (Store),
 * seeded at start from stubs/appserver/seed.json (relative to the working directory, the project root).
 * The app reaches it through http.proxyHost/http.proxyPort, so request URIs are absolute
 * (http://app.example/App/User/Login.aspx?mobile=…): the host is ignored, the path picks the answer;
 * the parameters come from the query and from the text parts of a multipart/form-data body.
 */
package appserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Runs each request on an eight-thread pool: the whole body is read, then the query and the text
 * parts of a multipart body are merged into one case-insensitive map where a query value wins over
 * a part of the same name, and the first part with a filename is kept as the upload. The path then
 * picks the answer: /UpdateFile/ serves a stored image, wap pages get generated HTML, and any
 * other path, with .aspx cut off, goes to Store. Store's answer is written as JSON with result,
 * message and info, with 404 for an unknown endpoint and 500 for a runtime error.
 */
public class AppServer {

	static final String SEED = "stubs/appserver/seed.json";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;

	private AppServer(int port) throws Exception {
		store = new Store(new String(Files.readAllBytes(Paths.get(SEED)), UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newFixedThreadPool(8);
		server.setExecutor(executor);
		server.start();
	}

	/** 启动 (port 0 = 任一空闲端口) */
	public static AppServer start(int port) {
		try {
			return new AppServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException("bad seed " + SEED, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** 最近发到这个手机号的验证码 (短信的替身, 给测试读); 没有时为 null */
	public String sentCode(String mobile) {
		synchronized (store) {
			return store.codes.get(mobile);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("AppServer listening on " + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			if (path == null) {
				path = "/";
			}
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			Part upload = null;
			for (Part part : parts(ex.getRequestHeaders().getFirst("Content-Type"), body)) {
				if (part.name() != null) {
					upload = upload == null ? part : upload;
				} else {
					p.putIfAbsent(part.field(), new String(part.data(), UTF_8));
				}
			}
			if (path.startsWith("/UpdateFile/")) {
				String name = path.substring("/UpdateFile/".length());
				byte[] file = store.files.get(name);
				if (file == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
				} else {
					send(ex, 200, imageType(name), file);
				}
				return;
			}
			if (path.contains("/wap/") && (path.endsWith(".htm") || path.endsWith("/shareApp.aspx"))) {
				send(ex, 200, "text/html; charset=utf-8", page(path, p));
				return;
			}
			if (path.endsWith(".aspx")) {
				path = path.substring(0, path.length() - 5);
			}
			Store.Answer a;
			if (path.equals("/App/UploadImage")) {
				a = store.upload(upload == null ? null : upload.name(), upload == null ? null : upload.data());
			} else {
				a = store.call(path.substring(1), p);
			}
			if (a == null) {
				send(ex, 404, "application/json; charset=utf-8", json(Store.fail("接口不存在")));
			} else {
				send(ex, 200, "application/json; charset=utf-8", json(a));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", json(Store.fail("服务器错误")));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	static byte[] json(Store.Answer a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", a.success ? "success" : "fail");
		m.put("message", a.message);
		m.put("info", a.info == null ? "" : a.info);
		return new JSONObject(m).toString().getBytes(UTF_8);
	}

	/** 查询串参数 (名字不分大小写); 值按 UTF-8 解码, 也接受未编码的 UTF-8 字节 */
	static Map<String, String> params(String rawQuery) {
		Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (rawQuery == null) {
			return p;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!k.isEmpty()) {
				p.putIfAbsent(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return p;
	}

	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				out.write(c);
			} else {
				int cp = s.codePointAt(i);
				byte[] b = new String(Character.toChars(cp)).getBytes(UTF_8);
				out.write(b, 0, b.length);
				i += Character.charCount(cp) - 1;
			}
		}
		return new String(out.toByteArray(), UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** multipart/form-data 的一个部分: 字段名, 文件名 (文本部分为 null) 和内容 */
	record Part(String field, String name, byte[] data) {
	}

	static List<Part> parts(String contentType, byte[] body) {
		List<Part> parts = new ArrayList<>();
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!m.find()) {
			return parts;
		}
		byte[] delim = ("--" + m.group(1)).getBytes(ISO_8859_1);
		byte[] next = ("\r\n--" + m.group(1)).getBytes(ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int head = pos + delim.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), head);
			if (headEnd < 0) {
				return parts;
			}
			int end = indexOf(body, next, headEnd + 4);
			if (end < 0) {
				return parts;
			}
			String h = new String(body, head, headEnd - head, UTF_8);
			Matcher n = Pattern.compile("; name=\"([^\"]*)\"").matcher(h);
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			parts.add(new Part(n.find() ? n.group(1) : "", f.find() ? f.group(1) : null,
					Arrays.copyOfRange(body, headEnd + 4, end)));
			pos = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String imageType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	/** wap 页面: 一个小 HTML 页 */
	static byte[] page(String path, Map<String, String> p) {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.(htm|aspx)$", "");
		String title;
		switch (name) {
		case "userAgreement":
			title = "用户协议";
			break;
		case "AppHelp":
			title = "使用帮助";
			break;
		case "serviceRange":
			title = "服务范围";
			break;
		case "couponHelp":
			title = "优惠券说明";
			break;
		case "shareApp":
			title = "邀请好友";
			break;
		default:
			title = name;
		}
		String text = name.equals("shareApp") ? "邀请码：" + p.getOrDefault("InvertCode", "") : title;
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title)
				+ "</title></head><body><h3>" + html(title) + "</h3><p>" + html(text) + "</p></body></html>")
				.getBytes(UTF_8);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
