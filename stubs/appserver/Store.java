/*
 * 服务端替身的数据: the in-memory state of the stand-in server (AppServer) and the work of each endpoint.
 * Seeded from seed.json; every answer is computed from this state and the request. Money is kept in
 * fen (long) and answered as yuan with two decimals ("200.00").
 */
package appserver;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The work of every endpoint runs under the Store's own lock, since call and upload are
 * synchronized and sentCode locks on the store, so the plain lists and maps are changed by one
 * request at a time; files alone is a concurrent map, because AppServer serves images from it
 * without taking that lock. New user, address and order ids continue from the highest id in the
 * seed. An order in state 1 is unpaid. A WeChat payment keeps the WeChat part in otherPart and
 * balancePay then takes only the rest from the balance. For Alipay, payRecord saves the coupon and
 * the Alipay part, and aliNotify applies both. A recharge adds the largest bonus whose threshold
 * the amount reaches.
 */
class Store {

	static final int PAGE_SIZE = 10;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter NUMBER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/** 一次回答: result, message, info */
	static class Answer {
		final boolean success;
		final String message;
		final Object info;

		Answer(boolean success, String message, Object info) {
			this.success = success;
			this.message = message;
			this.info = info;
		}
	}

	static Answer ok(String message, Object info) {
		return new Answer(true, message, info);
	}

	static Answer fail(String message) {
		return new Answer(false, message, "");
	}

	static class User {
		String id, mobile, password, name, image, invertCode, inviter;
		long balance;
	}

	static class Address {
		String id, userId, name, phone, province, city, district, detailAddress, longitude, latitude;
		boolean isDefault;
	}

	static class Category {
		String id, name, parentid;
		long price;
	}

	static class Coupon {
		String id, userId, typeName;
		long amount, minPrice;
		LocalDateTime start, end;
		boolean used;
	}

	static class Order {
		String id, userId, orderNumber, name, phone, province, city, district, detailAddress, longitude, latitude,
				takeTime, sendTime, cancelReason = "", evaluation = "";
		long total, discount, otherPart;
		int state;
		LocalDateTime created;
		boolean deleted;
		Coupon coupon, payCoupon;
		final List<Map<String, Object>> items = new ArrayList<>();
	}

	static class Record {
		String userId, describe;
		long money;
		LocalDateTime date;
	}

	static class Recharge {
		String id, userId;
		long money, give;
		boolean done;
	}

	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final String baseUrl;
	final JSONObject wechat;
	final Map<String, User> users = new LinkedHashMap<>();
	final List<Address> addresses = new ArrayList<>();
	final Map<String, Category> categories = new LinkedHashMap<>();
	final List<Coupon> coupons = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Record> records = new ArrayList<>();
	final Map<String, Recharge> recharges = new LinkedHashMap<>();
	final Map<String, Long> tickets = new LinkedHashMap<>();
	final Set<String> ticketUsed = new HashSet<>();
	final List<Map<String, Object>> banners = new ArrayList<>();
	final List<long[]> discounts = new ArrayList<>();
	final Map<String, String> codes = new LinkedHashMap<>();
	final List<String[]> feedback = new ArrayList<>();
	final Random random = new Random();
	int lastUser, lastAddress, lastOrder, lastRecharge, lastUpload;

	Store(String seedText) throws JSONException {
		LocalDateTime now = now();
		JSONObject seed = new JSONObject(seedText);
		baseUrl = seed.getString("baseUrl");
		wechat = seed.getJSONObject("wechat");
		JSONArray a = seed.getJSONArray("images");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			files.put(o.getString("name"), png(o.optInt("width", 64), o.optInt("height", 64), o.getString("color")));
		}
		a = seed.getJSONArray("banners");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			files.put(o.getString("image"), png(640, 240, o.getString("color")));
			banners.add(map("id", o.getString("id"), "title", o.getString("title"),
					"image", baseUrl + "UpdateFile/" + o.getString("image")));
		}
		a = seed.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Category c = new Category();
			c.id = o.getString("id");
			c.name = o.getString("name");
			c.parentid = o.getString("parentid");
			c.price = fen(o.getString("price"));
			categories.put(c.id, c);
		}
		a = seed.getJSONArray("tickets");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			tickets.put(o.getString("code").toUpperCase(), fen(o.getString("value")));
		}
		a = seed.getJSONArray("discounts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			discounts.add(new long[] { fen(o.getString("money")), fen(o.getString("give")) });
		}
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getString("id");
			u.mobile = o.getString("mobile");
			u.password = o.getString("password");
			u.name = o.getString("name");
			u.image = o.getString("image");
			u.invertCode = o.getString("invertCode");
			u.balance = fen(o.getString("balance"));
			users.put(u.id, u);
			lastUser = Math.max(lastUser, Integer.parseInt(u.id));
			JSONArray b = o.getJSONArray("addresses");
			for (int j = 0; j < b.length(); j++) {
				JSONObject s = b.getJSONObject(j);
				Address ad = new Address();
				ad.id = s.getString("id");
				ad.userId = u.id;
				setAddress(ad, s);
				ad.isDefault = "1".equals(s.getString("isDefault"));
				addresses.add(ad);
				lastAddress = Math.max(lastAddress, Integer.parseInt(ad.id));
			}
			b = o.getJSONArray("coupons");
			for (int j = 0; j < b.length(); j++) {
				JSONObject s = b.getJSONObject(j);
				Coupon c = new Coupon();
				c.id = s.getString("id");
				c.userId = u.id;
				c.typeName = s.getString("typeName");
				c.amount = fen(s.getString("discountAmount"));
				c.minPrice = fen(s.getString("minPrice"));
				c.start = now.toLocalDate().minusDays(s.getInt("validFromDaysAgo")).atStartOfDay();
				c.end = c.start.plusDays(s.getInt("validDays")).minusSeconds(1);
				coupons.add(c);
			}
			b = o.getJSONArray("records");
			for (int j = 0; j < b.length(); j++) {
				JSONObject s = b.getJSONObject(j);
				Record r = new Record();
				r.userId = u.id;
				r.describe = s.getString("describe");
				r.money = fen(s.getString("money"));
				r.date = now.minusMinutes(s.getLong("minutesAgo"));
				records.add(r);
			}
			b = o.getJSONArray("orders");
			for (int j = 0; j < b.length(); j++) {
				JSONObject s = b.getJSONObject(j);
				Order or = new Order();
				or.id = s.getString("id");
				or.userId = u.id;
				or.state = s.getInt("state");
				or.created = now.minusMinutes(s.getLong("minutesAgo"));
				or.orderNumber = or.created.format(NUMBER) + String.format("%04d", Integer.parseInt(or.id));
				Address ad = address(s.getString("addressId"));
				or.name = ad.name;
				or.phone = ad.phone;
				or.province = ad.province;
				or.city = ad.city;
				or.district = ad.district;
				or.detailAddress = ad.detailAddress;
				or.longitude = ad.longitude;
				or.latitude = ad.latitude;
				or.takeTime = or.created.plusDays(1).format(DAY) + " 9:00-11:00";
				or.sendTime = or.created.plusDays(3).format(DAY) + " 17:00-19:00";
				JSONArray items = s.getJSONArray("items");
				for (int k = 0; k < items.length(); k++) {
					addItem(or, categories.get(items.getJSONArray(k).getString(0)), items.getJSONArray(k).getInt(1));
				}
				or.total = fen(s.getString("totalPrice"));
				orders.add(or);
				lastOrder = Math.max(lastOrder, Integer.parseInt(or.id));
			}
		}
		records.sort(Comparator.comparing(r -> r.date));
	}

	/** 按接口路径 (如 "App/User/Login") 回答; 不认识的路径回答 null */
	synchronized Answer call(String path, Map<String, String> p) {
		switch (path) {
		case "App/User/IsRegister":
			return ok("", map("IsRegister", byMobile(s(p, "mobile")) != null ? 1 : 0));
		case "App/Code/Send":
			return sendCode(s(p, "mobile"));
		case "App/User/Register":
			return register(p);
		case "App/User/Login":
			return login(s(p, "mobile"), s(p, "password"));
		case "App/User/FindPassword":
			return findPassword(s(p, "mobile"), s(p, "newpassword"), s(p, "code"));
		case "App/User/UpdateInfo":
			return updateInfo(p);
		case "App/User/Feedback":
			return feedback(s(p, "userID"), s(p, "content"));
		case "App/User/AddressList":
			return addressList(s(p, "userID"), "1".equals(s(p, "isDefault")));
		case "App/User/AddressPublish":
			return addressPublish(p);
		case "App/User/AddressEdit":
			return addressEdit(p);
		case "App/User/AddressDefault":
			return addressDefault(s(p, "id"));
		case "App/CategoryList":
			return categoryList();
		case "App/Order/Create":
			return orderCreate(p);
		case "App/Order/List":
			return orderList(s(p, "userID"), s(p, "orderState"), s(p, "page"));
		case "App/Order/Detail":
			return orderDetail(s(p, "id"));
		case "App/Order/Change":
			return orderChange(s(p, "id"), s(p, "orderState"), s(p, "isDelete"));
		case "App/CancelReason":
			return cancelReason(p);
		case "App/Evaluate/Create":
			return evaluate(s(p, "orderId"), s(p, "content"));
		case "App/UserBalance":
			return userBalance(s(p, "userID"));
		case "App/Balance/Record":
			return balanceRecord(s(p, "userID"), s(p, "page"));
		case "App/Balance/AddFromTicket":
			return addFromTicket(s(p, "userID"), s(p, "ticketCode"));
		case "App/Coupons":
			return coupons(s(p, "userID"), s(p, "priceLimit"), s(p, "limitType"));
		case "App/UseCoupon":
			return useCoupon(s(p, "couponId"), s(p, "orderId"));
		case "App/Pay/BalancePay":
			return balancePay(s(p, "orderID"));
		case "App/DiscountList":
			return discountList();
		case "App/Home/Banner":
			return ok("", banners);
		case "App/Pay/Wxpay/Signature":
			return wxOrder(s(p, "orderID"), s(p, "money"));
		case "App/Balance/WxRecharge/Signature":
			return wxRecharge(s(p, "userID"), s(p, "money"));
		case "App/Balance/AddFromAli":
			return addFromAli(s(p, "userID"), s(p, "money"));
		case "App/Pay/CreatePayRecord":
			return payRecord(s(p, "orderID"), s(p, "couponId"), s(p, "money"));
		case "App/Pay/Alipay/Notify":
			return aliNotify(s(p, "orderID"), s(p, "isFinish"));
		case "App/Balance/AddFromAliFinish":
			return aliFinish(s(p, "rechargeOrderId"));
		default:
			return null;
		}
	}

	// ---------- 用户 ----------

	private Answer sendCode(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			return fail("手机号格式不正确");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(mobile, code); // 短信发出的验证码: 不在回答里, 注册和找回密码时核对
		return ok("验证码已发送", "");
	}

	private Answer register(Map<String, String> p) {
		String mobile = s(p, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			return fail("手机号格式不正确");
		}
		if (!s(p, "code").equals(codes.get(mobile))) {
			return fail("验证码输入不正确");
		}
		if (s(p, "password").isEmpty()) {
			return fail("请输入密码");
		}
		if (byMobile(mobile) != null) {
			return fail("该手机号已注册");
		}
		User u = new User();
		u.id = String.valueOf(++lastUser);
		u.mobile = mobile;
		u.password = s(p, "password");
		u.name = "用户" + mobile.substring(7);
		u.image = "default.png";
		u.invertCode = String.format("EJF%03d", lastUser);
		for (User x : users.values()) {
			if (x.invertCode.equalsIgnoreCase(s(p, "invertCode"))) {
				u.inviter = x.id;
			}
		}
		users.put(u.id, u);
		codes.remove(mobile);
		return ok("注册成功", userInfo(u));
	}

	private Answer login(String mobile, String password) {
		User u = byMobile(mobile);
		if (u == null || !u.password.equals(password)) {
			return fail("用户名或密码错误");
		}
		return ok("登录成功", userInfo(u));
	}

	private Answer findPassword(String mobile, String password, String code) {
		User u = byMobile(mobile);
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!code.equals(codes.get(mobile))) {
			return fail("验证码输入错误");
		}
		if (password.isEmpty()) {
			return fail("请输入新密码");
		}
		u.password = password;
		codes.remove(mobile);
		return ok("密码修改成功", "");
	}

	private Answer updateInfo(Map<String, String> p) {
		User u = users.get(s(p, "userID"));
		if (u == null) {
			return fail("用户不存在");
		}
		String name = p.get("name"), image = p.get("image");
		if (name == null && image == null) {
			return fail("没有要修改的信息");
		}
		if (name != null && name.trim().isEmpty()) {
			return fail("昵称不能为空");
		}
		if (image != null && image.trim().isEmpty()) {
			return fail("请选择头像");
		}
		if (name != null) {
			u.name = name.trim();
		}
		if (image != null) {
			u.image = image.trim();
		}
		return ok("修改成功", userInfo(u));
	}

	synchronized Answer upload(String fileName, byte[] data) {
		if (data == null || data.length == 0) {
			return fail("请选择图片");
		}
		String ext = fileName == null ? "" : fileName.toLowerCase().replaceAll("^.*?(\\.[a-z]+)?$", "$1");
		String name = "up" + (++lastUpload) + "_" + System.currentTimeMillis() + (ext.isEmpty() ? ".jpg" : ext);
		files.put(name, data);
		return ok("上传成功", map("name", name));
	}

	private Answer feedback(String userId, String content) {
		if (!users.containsKey(userId)) {
			return fail("请先登录");
		}
		if (content.isEmpty()) {
			return fail("请输入反馈内容");
		}
		feedback.add(new String[] { userId, content, now().format(TIME) });
		return ok("感谢您的反馈", "");
	}

	// ---------- 地址 ----------

	private Answer addressList(String userId, boolean onlyDefault) {
		List<Object> list = new ArrayList<>();
		for (Address a : addresses) {
			if (a.userId.equals(userId) && (a.isDefault || !onlyDefault)) {
				list.add(map("id", a.id, "name", a.name, "phone", a.phone, "province", a.province, "city", a.city,
						"district", a.district, "detailAddress", a.detailAddress, "longitude", a.longitude,
						"latitude", a.latitude, "isDefault", a.isDefault ? "1" : "0"));
			}
		}
		return ok("", list);
	}

	private Answer addressPublish(Map<String, String> p) {
		String userId = s(p, "userID");
		if (!users.containsKey(userId)) {
			return fail("请先登录");
		}
		Address a = new Address();
		setAddress(a, p);
		if (a.name.isEmpty() || a.phone.isEmpty() || a.detailAddress.isEmpty()) {
			return fail("请填写联系人、电话和详细地址");
		}
		a.id = String.valueOf(++lastAddress);
		a.userId = userId;
		a.isDefault = true;
		for (Address x : addresses) {
			if (x.userId.equals(userId)) {
				a.isDefault = false;
			}
		}
		addresses.add(a);
		return ok("添加成功", map("id", a.id));
	}

	private Answer addressEdit(Map<String, String> p) {
		Address a = address(s(p, "id"));
		if (a == null) {
			return fail("地址不存在");
		}
		Address b = new Address();
		setAddress(b, p);
		if (b.name.isEmpty() || b.phone.isEmpty() || b.detailAddress.isEmpty()) {
			return fail("请填写联系人、电话和详细地址");
		}
		setAddress(a, p);
		return ok("修改成功", "");
	}

	private Answer addressDefault(String id) {
		Address a = address(id);
		if (a == null) {
			return fail("地址不存在");
		}
		for (Address x : addresses) {
			if (x.userId.equals(a.userId)) {
				x.isDefault = x == a;
			}
		}
		return ok("设置成功", "");
	}

	// ---------- 分类与订单 ----------

	private Answer categoryList() {
		List<Object> list = new ArrayList<>();
		for (Category c : categories.values()) {
			list.add(map("id", c.id, "name", c.name, "parentid", c.parentid, "price", yuan(c.price)));
		}
		return ok("", list);
	}

	private Answer orderCreate(Map<String, String> p) {
		if (!users.containsKey(s(p, "userID"))) {
			return fail("请先登录");
		}
		Order o = new Order();
		o.userId = s(p, "userID");
		o.name = s(p, "name");
		o.phone = s(p, "phone");
		o.province = s(p, "province");
		o.city = s(p, "city");
		o.district = s(p, "district");
		o.detailAddress = s(p, "detailAddress");
		o.longitude = s(p, "longitude");
		o.latitude = s(p, "latitude");
		o.takeTime = s(p, "takeTime");
		o.sendTime = s(p, "sendTime");
		if (o.name.isEmpty() || o.phone.isEmpty() || o.detailAddress.isEmpty()) {
			return fail("请选择地址");
		}
		if (o.takeTime.isEmpty()) {
			return fail("请选择上门取衣时间");
		}
		if (o.sendTime.isEmpty()) {
			return fail("请选择送完送回时间");
		}
		String[] ids = s(p, "categoryId").split(","), counts = s(p, "productCount").split(",");
		if (s(p, "categoryId").isEmpty()) {
			return fail("请选择要洗的衣服种类");
		}
		if (ids.length != counts.length) {
			return fail("衣物数量有误");
		}
		long sum = 0;
		for (int i = 0; i < ids.length; i++) {
			Category c = categories.get(ids[i].trim());
			if (c == null || "0".equals(c.parentid)) {
				return fail("请选择要洗的衣服种类");
			}
			int n;
			try {
				n = Integer.parseInt(counts[i].trim());
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (n < 1) {
				return fail("衣物数量有误");
			}
			addItem(o, c, n);
			sum += c.price * n;
		}
		Long total = money(s(p, "totalPrice"));
		o.total = total != null && total >= 0 ? total : sum;
		o.id = String.valueOf(++lastOrder);
		o.created = now();
		o.orderNumber = o.created.format(NUMBER) + String.format("%04d", lastOrder);
		o.state = 1;
		orders.add(o);
		return ok("下单成功", map("id", o.id, "orderNumber", o.orderNumber));
	}

	private Answer orderList(String userId, String state, String page) {
		if (!users.containsKey(userId)) {
			return fail("请先登录");
		}
		List<Order> mine = new ArrayList<>();
		for (Order o : orders) {
			if (o.userId.equals(userId) && !o.deleted && (state.isEmpty() || state.equals(String.valueOf(o.state)))) {
				mine.add(o);
			}
		}
		mine.sort(Comparator.comparing((Order o) -> o.created).thenComparing(o -> Integer.parseInt(o.id)).reversed());
		List<Object> list = new ArrayList<>();
		for (Order o : page(mine, page)) {
			list.add(map("createDate", o.created.format(TIME), "id", o.id, "orderNumber", o.orderNumber,
					"orderState", String.valueOf(o.state), "sendTime", o.sendTime, "takeTime", o.takeTime,
					"totalPrice", yuan(o.total)));
		}
		return ok("", list);
	}

	private Answer orderDetail(String id) {
		Order o = order(id);
		if (o == null) {
			return fail("订单不存在");
		}
		return ok("", map("id", o.id, "orderNumber", o.orderNumber, "createDate", o.created.format(TIME),
				"name", o.name, "phone", o.phone, "province", o.province, "city", o.city, "district", o.district,
				"detailAddress", o.detailAddress, "longitude", o.longitude, "latitude", o.latitude,
				"takeTime", o.takeTime, "sendTime", o.sendTime, "totalPrice", yuan(o.total),
				"orderState", String.valueOf(o.state), "discountAmount", yuan(o.discount),
				"categoryInfo", new JSONArray(o.items).toString()));
	}

	private Answer orderChange(String id, String state, String isDelete) {
		Order o = order(id);
		if (o == null) {
			return fail("订单不存在");
		}
		if ("1".equals(isDelete)) {
			o.deleted = true;
			return ok("删除成功", "");
		}
		int st;
		try {
			st = Integer.parseInt(state);
		} catch (NumberFormatException e) {
			st = 0;
		}
		if (st < 1 || st > 8) {
			return fail("订单状态有误");
		}
		if (st == 6 && o.state == 1 && o.coupon != null) {
			// 未付款的订单取消时退回优惠券
			o.coupon.used = false;
			o.coupon = null;
			o.discount = 0;
		}
		o.state = st;
		return ok(st == 6 ? "订单已取消" : st == 7 ? "退款申请已提交" : "修改成功", "");
	}

	private Answer cancelReason(Map<String, String> p) {
		Order o = order(s(p, "orderId"));
		if (o == null) {
			return fail("订单不存在");
		}
		StringBuilder why = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			if ("1".equals(s(p, "isReason" + i))) {
				why.append("reason").append(i).append(';');
			}
		}
		why.append(s(p, "otherReason"));
		if (why.length() == 0) {
			return fail("请选择取消原因");
		}
		o.cancelReason = why.toString();
		return ok("提交成功", "");
	}

	private Answer evaluate(String orderId, String content) {
		if (content.isEmpty()) {
			return fail("请输入评价内容");
		}
		Order o = order(orderId);
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.state == 5) {
			return fail("该订单已评价");
		}
		if (o.state != 4) {
			return fail("该订单暂不能评价");
		}
		o.state = 5;
		o.evaluation = content;
		return ok("评价成功", "");
	}

	// ---------- 余额, 礼券, 优惠券, 支付 ----------

	private Answer userBalance(String userId) {
		User u = users.get(userId);
		if (u == null) {
			return fail("用户不存在");
		}
		return ok("", map("balance", yuan(u.balance)));
	}

	private Answer balanceRecord(String userId, String page) {
		if (!users.containsKey(userId)) {
			return fail("用户不存在");
		}
		List<Record> mine = new ArrayList<>();
		for (int i = records.size() - 1; i >= 0; i--) {
			if (records.get(i).userId.equals(userId)) {
				mine.add(records.get(i));
			}
		}
		mine.sort(Comparator.comparing((Record r) -> r.date).reversed());
		List<Object> list = new ArrayList<>();
		for (Record r : page(mine, page)) {
			list.add(map("describe", r.describe, "date", r.date.format(TIME),
					"money", (r.money >= 0 ? "+" : "") + yuan(r.money)));
		}
		return ok("", list);
	}

	private Answer addFromTicket(String userId, String code) {
		User u = users.get(userId);
		if (u == null) {
			return fail("用户不存在");
		}
		Long value = tickets.get(code.toUpperCase());
		if (value == null) {
			return fail("礼券不存在");
		}
		if (ticketUsed.contains(code.toUpperCase())) {
			return fail("礼券已使用");
		}
		ticketUsed.add(code.toUpperCase());
		credit(u, value, "礼券充值");
		return ok("充值成功", map("balance", yuan(u.balance)));
	}

	private Answer coupons(String userId, String priceLimit, String limitType) {
		if (!users.containsKey(userId)) {
			return fail("用户不存在");
		}
		Long limit = money(priceLimit);
		List<Object> list = new ArrayList<>();
		for (Coupon c : coupons) {
			if (!c.userId.equals(userId) || c.used) {
				continue;
			}
			boolean usable = usable(c, limit == null ? 0 : limit);
			if (limitType.isEmpty() || limitType.equals("0") == usable) {
				list.add(map("typeName", c.typeName, "id", c.id, "startTime", c.start.format(TIME),
						"endTime", c.end.format(TIME), "discountAmount", String.valueOf(c.amount / 100)));
			}
		}
		return ok("", list);
	}

	private Answer useCoupon(String couponId, String orderId) {
		Coupon c = coupon(couponId);
		Order o = order(orderId);
		if (o == null) {
			return fail("订单不存在");
		}
		Answer refused = couponRefused(c, o);
		if (refused != null) {
			return refused;
		}
		if (o.coupon == c) {
			return ok("优惠券已使用", map("payMoney", yuan(owed(o))));
		}
		if (o.coupon != null) {
			if (o.state != 1) {
				return fail("订单已支付");
			}
			o.coupon.used = false;
		}
		c.used = true;
		o.coupon = c;
		o.discount = Math.min(c.amount, o.total);
		return ok("优惠券使用成功", map("payMoney", yuan(owed(o))));
	}

	private Answer balancePay(String orderId) {
		Order o = order(orderId);
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.state != 1) {
			return fail("订单已支付");
		}
		User u = users.get(o.userId);
		long pay = owed(o);
		if (u.balance < pay) {
			// 微信付了余额不够的部分后, 余额只付其余 (WXPayEntryActivity 在微信支付成功后才来)
			if (o.otherPart <= 0) {
				return fail("余额不足");
			}
			pay = Math.min(u.balance, Math.max(0, pay - o.otherPart));
		}
		if (pay > 0) {
			credit(u, -pay, "订单支付");
		}
		o.state = 2;
		return ok("支付成功", map("balance", yuan(u.balance)));
	}

	private Answer discountList() {
		List<Object> list = new ArrayList<>();
		for (long[] d : discounts) {
			list.add(map("money", String.valueOf(d[0] / 100), "give", String.valueOf(d[1] / 100)));
		}
		return ok("", list);
	}

	private Answer wxOrder(String orderId, String money) {
		Order o = order(orderId);
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.state != 1) {
			return fail("订单已支付");
		}
		Long m = money(money);
		if (m == null || m <= 0) {
			return fail("支付金额有误");
		}
		o.otherPart = m;
		return ok("", wxFields());
	}

	private Answer wxRecharge(String userId, String money) {
		if (!users.containsKey(userId)) {
			return fail("用户不存在");
		}
		Long m = money(money);
		if (m == null || m <= 0) {
			return fail("请输入充值金额");
		}
		newRecharge(userId, m);
		return ok("", wxFields());
	}

	/** 微信支付请求的字段, 每次新算 (MD5 签名) */
	private Map<String, Object> wxFields() {
		Map<String, Object> f = new TreeMap<>();
		f.put("appid", wechat.optString("appid"));
		f.put("partnerid", wechat.optString("partnerid"));
		f.put("prepayid", "wx" + now().format(NUMBER) + hex(8));
		f.put("noncestr", hex(16));
		f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		f.put("package", "Sign=WXPay");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : f.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(wechat.optString("key"));
		try {
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(UTF_8))) {
				sign.append(String.format("%02X", b));
			}
			f.put("sign", sign.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return f;
	}

	private Answer addFromAli(String userId, String money) {
		if (!users.containsKey(userId)) {
			return fail("用户不存在");
		}
		Long m = money(money);
		if (m == null || m <= 0) {
			return fail("请输入充值金额");
		}
		Recharge r = newRecharge(userId, m);
		return ok("充值订单已创建", map("id", r.id, "money", yuan(r.money), "give", yuan(r.give)));
	}

	/** 优惠券不能用在这个订单上时的回答; 能用, 或已用在这个订单上时为 null */
	private Answer couponRefused(Coupon c, Order o) {
		if (c == null || !c.userId.equals(o.userId)) {
			return fail("优惠券不存在");
		}
		if (o.coupon != c && c.used) {
			return fail("优惠券已使用");
		}
		if (o.coupon != c && !usable(c, o.total)) {
			return fail("该优惠券不可用");
		}
		return null;
	}

	/**
	 * 支付宝支付前记下这笔支付: 要用的优惠券和支付宝付的部分 money。支付宝到账时 (aliNotify) 才用优惠券,
	 * 其余由余额付; 取消的支付不动优惠券和余额
	 */
	private Answer payRecord(String orderId, String couponId, String money) {
		Order o = order(orderId);
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.state != 1) {
			return fail("订单已支付");
		}
		Long m = money(money);
		if (m == null || m <= 0) {
			return fail("支付金额有误");
		}
		Coupon c = null;
		long owed = owed(o);
		if (!couponId.isEmpty()) {
			c = coupon(couponId);
			Answer refused = couponRefused(c, o);
			if (refused != null) {
				return refused;
			}
			owed = Math.max(0, o.total - c.amount);
		}
		if (m < owed && users.get(o.userId).balance < owed - m) {
			return fail("余额不足");
		}
		o.payCoupon = c;
		o.otherPart = m;
		return ok("", map("payMoney", yuan(m)));
	}

	private Answer aliNotify(String orderId, String isFinish) {
		Order o = order(orderId);
		if (o == null) {
			return fail("订单不存在");
		}
		if (!"1".equals(isFinish)) {
			return fail("支付未完成");
		}
		if (o.state == 1) {
			// 支付宝付了记下的部分: 用记下的优惠券, 其余从余额扣
			if (o.payCoupon != null) {
				useCoupon(o.payCoupon.id, o.id);
			}
			long rest = Math.max(0, owed(o) - o.otherPart);
			if (o.otherPart > 0 && rest > 0) {
				credit(users.get(o.userId), -rest, "订单支付");
			}
			o.state = 2;
		}
		return ok("支付成功", "");
	}

	private Answer aliFinish(String id) {
		Recharge r = recharges.get(id);
		if (r == null) {
			return fail("充值订单不存在");
		}
		if (r.done) {
			return fail("该充值已到账");
		}
		r.done = true;
		User u = users.get(r.userId);
		credit(u, r.money + r.give, "支付宝充值");
		return ok("充值成功", map("balance", yuan(u.balance)));
	}

	// ---------- 工具 ----------

	private Recharge newRecharge(String userId, long money) {
		Recharge r = new Recharge();
		r.id = String.valueOf(++lastRecharge);
		r.userId = userId;
		r.money = money;
		for (long[] d : discounts) {
			if (money >= d[0]) {
				r.give = Math.max(r.give, d[1]);
			}
		}
		recharges.put(r.id, r);
		return r;
	}

	private void credit(User u, long money, String describe) {
		u.balance += money;
		Record r = new Record();
		r.userId = u.id;
		r.describe = describe;
		r.money = money;
		r.date = now();
		records.add(r);
	}

	private Coupon coupon(String id) {
		for (Coupon c : coupons) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private boolean usable(Coupon c, long price) {
		LocalDateTime now = now();
		return !c.used && !now.isBefore(c.start) && !now.isAfter(c.end) && price >= c.minPrice;
	}

	private static long owed(Order o) {
		return Math.max(0, o.total - o.discount);
	}

	private void addItem(Order o, Category c, int count) {
		o.items.add(map("name", c.name, "count", String.valueOf(count), "price", yuan(c.price)));
	}

	private static void setAddress(Address a, Map<String, String> p) {
		a.name = s(p, "name");
		a.phone = s(p, "phone");
		a.province = s(p, "province");
		a.city = s(p, "city");
		a.district = s(p, "district");
		a.detailAddress = s(p, "detailAddress");
		a.longitude = s(p, "longitude");
		a.latitude = s(p, "latitude");
	}

	private static void setAddress(Address a, JSONObject o) throws JSONException {
		Map<String, String> p = new TreeMap<>();
		for (String k : new String[] { "name", "phone", "province", "city", "district", "detailAddress",
				"longitude", "latitude" }) {
			p.put(k, o.getString(k));
		}
		setAddress(a, p);
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private Address address(String id) {
		for (Address a : addresses) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** 订单 (删除了的当作不存在) */
	private Order order(String id) {
		for (Order o : orders) {
			if (o.id.equals(id) && !o.deleted) {
				return o;
			}
		}
		return null;
	}

	private Map<String, Object> userInfo(User u) {
		return map("id", u.id, "image", u.image, "name", u.name, "balance", yuan(u.balance),
				"invertCode", u.invertCode, "mobile", u.mobile);
	}

	/** 第 page 页 (从 1 起, 每页 PAGE_SIZE 条) */
	private static <T> List<T> page(List<T> all, String page) {
		int n;
		try {
			n = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			n = 1;
		}
		int from = Math.min(all.size(), (n - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static LocalDateTime now() {
		return LocalDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS);
	}

	/** "35.5" / "￥35.50" → 3550 分; 不是数目时 null */
	static Long money(String s) {
		String t = s == null ? "" : s.replaceAll("[^0-9.\\-]", "");
		try {
			return new BigDecimal(t).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static long fen(String s) {
		return money(s);
	}

	static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	/** 纯色 PNG */
	static byte[] png(int w, int h, String color) {
		int rgb = Integer.parseInt(color.substring(1), 16);
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}
}
