package stubs.server;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.regex.*;

import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend (api.carlease.example, api.carrental.example, api.carservice.example):
 * one JDK server on 127.0.0.1:80 (http) and :443 (https, one certificate for the three names), state in memory
 * seeded from stubs/server/seed.json; replies are gzip-compressed when the request asks for it.
 * Test outboxes: GET /stub/sms?phone=X (texts sent), /stub/pay (billing paid once), /stub/reset (reload seed).
 */
public class StubServer implements HttpHandler {
	static final String DIR = "stubs/server/", LEASE = "http://api.carlease.example", RENT = "http://api.carrental.example";
	static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Set<String> OPEN = Set.of("user/login", "user/addPhoneCode", "user/registerOne", "user/registerTwo",
			"user/forgetPassword", "user/findUserToken", "user/findUrl", "user/upload", "carInfo/queryCarInformationById",
			"control/charge");
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	static class M extends LinkedHashMap<String, Object> {
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(String info, int code) {
			super(info);
			this.code = code;
		}
	}

	M db;
	long seq = 1000;
	boolean paid;
	final Map<String, List<String>> sms = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Random rnd = new Random();

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("StubServer listening on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}

	public static synchronized void ensureStarted() {
		if (listening()) return;
		Exception[] err = new Exception[1];
		// started from a daemon thread so that the server's own threads are daemons too
		Thread t = new Thread(() -> {
			try {
				start();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (err[0] != null || !listening()) throw new IllegalStateException("StubServer did not start", err[0]);
	}

	static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void start() throws Exception {
		StubServer h = new StubServer();
		h.load();
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR + "server.p12")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread th = new Thread(r, "stub-server");
			th.setDaemon(true);
			return th;
		});
		for (HttpServer s : List.of(http, https)) {
			s.createContext("/", h);
			s.setExecutor(pool);
			s.start();
		}
	}

	void load() throws IOException {
		db = (M) new Rd(Files.readString(Path.of(DIR + "seed.json"))).v();
		long t0 = System.currentTimeMillis();
		for (Object l : db.values())
			if (l instanceof List<?> rows)
				for (Object o : rows)
					if (o instanceof M r)
						for (String k : new ArrayList<>(r.keySet()))
							if (k.endsWith("Min"))
								r.put(k.substring(0, k.length() - 3) + "T", t0 + ((Number) r.remove(k)).longValue() * 60000);
		for (M o : L("orders"))
			orderDefaults(o);
		for (M c : L("chargeOrders"))
			for (String k : List.of("cost", "sparking_cost", "EQ"))
				c.putIfAbsent(k, 0.0);
		sms.clear();
		codes.clear();
		paid = false;
	}

	static void orderDefaults(M o) {
		for (String k : List.of("useCost", "otherCost", "perKms", "perKmsCost", "totalCost"))
			o.putIfAbsent(k, 0.0);
		o.putIfAbsent("otherDescribe", "无");
		o.putIfAbsent("returnCarConfirm", "");
	}

	// ---------------------------------------------------------------- http

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
		Object r;
		int code = 200;
		try {
			Map<String, String> p = params(ex);
			synchronized (this) {
				r = route(path, p);
			}
		} catch (Fail f) {
			r = m("msg", m("success", false, "info", f.getMessage(), "code", f.code));
			if (f.code == 404)
				code = 404;
		} catch (Exception e) {
			r = m("msg", m("success", false, "info", "服务器程序出错: " + e, "code", 500));
			code = 500;
		}
		byte[] b;
		if (r instanceof Object[] f) {
			type = (String) f[0];
			b = (byte[]) f[1];
		} else
			b = json(r).getBytes(UTF_8);
		if (b.length > 0 && String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (java.util.zip.GZIPOutputStream g = new java.util.zip.GZIPOutputStream(z)) {
				g.write(b);
			}
			b = z.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(p, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.startsWith("multipart/")) {
			form(p, new String(body, UTF_8));
			return p;
		}
		String bd = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(bd))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find())
				continue;
			String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (f.find()) {
				p.put(n.group(1), v);
				p.put(n.group(1) + ".file", f.group(1));
			} else
				p.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
		}
		return p;
	}

	static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	Object route(String path, Map<String, String> p) throws IOException {
		if (path.startsWith("/api/") && path.endsWith(".htm")) {
			M r = api(path.substring(5, path.length() - 4), p);
			r.put("msg", m("success", true, "info", "操作成功", "code", 1));
			return r;
		}
		switch (path) {
		case "/stub/sms":
			return sms.getOrDefault(p.get("phone"), List.of());
		case "/stub/pay":
			paid = true;
			return m("msg", m("success", true, "info", "已支付", "code", 1));
		case "/stub/reset":
			load();
			return m("msg", m("success", true, "info", "已重置", "code", 1));
		}
		if (files.containsKey(path)) return new Object[] { "image/jpeg", files.get(path) };
		if (path.startsWith("/img/")) return new Object[] { "image/png", PNG };
		if (path.equals("/download/carlease-" + s(obj("version"), "version") + ".apk"))
			return new Object[] { "application/vnd.android.package-archive", ("stand-in package " + path).getBytes(UTF_8) };
		String page = path.startsWith("/page/") ? s(obj("pages"), path.substring(6).replace(".htm", "")) : "";
		if (!page.isEmpty()) return new Object[] { "text/html;charset=UTF-8", page.getBytes(UTF_8) };
		throw new Fail("接口不存在: " + path, 404);
	}

	// ---------------------------------------------------------------- endpoints

	M api(String k, Map<String, String> p) {
		String uid = first(p, "customerid", "customerId", "userId"), tok = first(p, "userToken", "token");
		M u = find("users", "id", uid);
		if (!OPEN.contains(k)) {
			if (u == null) throw new Fail("用户不存在", 0);
			if (tok == null || !tok.equals(u.get("token"))) throw new Fail("登录已失效,请重新登录", 2);
		}
		long now = System.currentTimeMillis();
		String phone = p.getOrDefault("phone", "");
		switch (k) {
		case "user/login": {
			M x = find("users", "phone", phone);
			if (x == null) throw fail("该手机号未注册");
			if (!s(x, "loginPassword").equals(p.get("loginPassword"))) throw fail("密码错误");
			x.put("token", UUID.randomUUID().toString().replace("-", ""));
			return m("user", m("id", x.get("id"), "name", x.get("name"), "phone", x.get("phone"), "userToken", x.get("token"),
					"status", x.get("status")));
		}
		case "user/addPhoneCode": {
			newPhone(phone);
			String c = digits(6);
			codes.put(phone, c);
			text(phone, "您的验证码是" + c + ",请在10分钟内完成注册.");
			return m();
		}
		case "user/registerOne": {
			newPhone(phone);
			if (!codes.containsKey(phone) || !codes.get(phone).equals(p.get("key"))) throw fail("验证码错误");
			if (p.getOrDefault("loginPassword", "").isEmpty()) throw fail("密码不能为空");
			codes.remove(phone);
			M x = m("id", ++seq, "phone", phone, "loginPassword", p.get("loginPassword"), "payPassword", "", "name", "",
					"idCard", "", "status", "注册中", "driverCard", "", "personalBalance", 0.0, "token",
					UUID.randomUUID().toString().replace("-", ""));
			L("users").add(x);
			return m("customerId", x.get("id"), "user_token", x.get("token"), "status", x.get("status"));
		}
		case "user/registerTwo": {
			if (u == null) throw fail("用户不存在");
			if (!s(u, "status").equals("注册中") && !s(u, "status").equals("未通过")) throw fail("资料已提交,请勿重复提交");
			if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("idCard", "").isEmpty()) throw fail("请填写真实姓名和驾驶证号");
			if (!files.containsKey(local(p.get("idCardImg")))) throw fail("请先上传驾驶证照片");
			u.put("name", p.get("name"));
			u.put("idCard", p.get("idCard"));
			u.put("driverCard", p.get("idCardImg"));
			u.put("status", "审核中");
			return m("status", "审核中");
		}
		case "user/forgetPassword": {
			M x = find("users", "phone", phone);
			if (x == null) throw fail("该手机号未注册");
			String pw = digits(6);
			x.put("loginPassword", pw);
			text(phone, "您的新密码是" + pw + ",请登录后及时修改.");
			return m();
		}
		case "user/fixPassword":
			if (!s(u, "loginPassword").equals(p.get("oldPassword"))) throw fail("原密码错误");
			if (p.getOrDefault("password", "").isEmpty()) throw fail("新密码不能为空");
			u.put("loginPassword", p.get("password"));
			return m();
		case "user/logout":
			u.remove("token");
			return m();
		case "user/findUserToken":
			if (u == null) throw fail("用户不存在");
			return m("userToken", s(u, "token"));
		case "user/queryUser":
			return m("user", m("name", u.get("name"), "phone", u.get("phone"), "applyType", u.get("status"), "idCard",
					u.get("idCard")), "driverCard", u.get("driverCard"), "uploadPath", LEASE + "/api/user/upload.htm",
					"handlePath", LEASE + "/page/operator.htm", "aboutUsPath", LEASE + "/page/about.htm");
		case "user/findUrl":
			return m("map", m("agreeUrl", LEASE + "/page/agree.htm"));
		case "user/upload": {
			if (!p.containsKey("upload.file")) throw fail("没有收到图片");
			String f = p.get("upload.file"), name = "/upload/" + (++seq) + (f.contains(".") ? f.substring(f.lastIndexOf('.')) : ".jpg");
			files.put(name, p.get("upload").getBytes(ISO_8859_1));
			return m("data", LEASE + name);
		}
		case "user/addPic":
			if (!files.containsKey(local(p.get("filePath")))) throw fail("图片不存在,请先上传");
			u.put("driverCard", p.get("filePath"));
			return m("data", p.get("filePath"));
		case "version/checkVersion": {
			M v = obj("version");
			return m("map", m("version", v.get("version"), "isFocused", v.get("isFocused"), "downAddress",
					LEASE + "/download/carlease-" + v.get("version") + ".apk"));
		}

		case "UserOrder/findUserOrderByCustomerId":
			return page(newest(mine("orders", u), "id"), p, this::orderRow);
		case "UserOrder/orderDetails": {
			M o = order(u, p), c = car(o);
			return m("details", m("schemingGetTime", fmt(o, "getT"), "realityReturnTime", fmt(o, "realRetT"), "perKms",
					o.get("perKms"), "perKmsCost", o.get("perKmsCost"), "useCost", o.get("useCost"), "otherCost",
					o.get("otherCost"), "otherDescribe", o.get("otherDescribe"), "totalCost", o.get("totalCost"),
					"merchantId", c.get("merchantId")));
		}
		case "UserOrder/orderCancel": {
			M o = order(u, p);
			if (!is(o, "已预约")) throw fail("只有已预约的订单可以取消");
			o.put("orderStatus", "已取消");
			return m();
		}
		case "UserOrder/applyReturn":
			returnCar(order(u, p), now);
			return m();
		case "UserOrder/addUserOrder":
			return m("orderId", book(u, p, now).get("id"));
		case "UserOrder/scanCarDetails":
			order(u, p).put("pickCheck", "已查看");
			return m();
		case "UserOrder/verifyCarDetails":
			order(u, p).put("pickCheck", "已确认");
			return m();
		case "UserOrder/refuseGetCarDetails":
			order(u, p).put("pickCheck", "已拒绝");
			return m();
		case "UserOrder/checkCarDetails": {
			M o = order(u, p);
			if (!is(o, "已还车") || !s(o, "returnCarConfirm").equals("已审查")) throw fail("该订单当前不需要确认还车");
			String c = p.getOrDefault("returnCarConfirm", "");
			if (!c.equals("客户同意") && !c.equals("客户拒绝")) throw fail("确认结果不正确");
			o.put("returnCarConfirm", c.equals("客户同意") ? "已关门" : "客户拒绝");
			return m();
		}

		case "Account/findAccount": {
			M mc = find("merchants", "id", p.get("merchantId")), a = account(u, p.get("merchantId"));
			if (mc == null) throw fail("商户不存在");
			return m("personalAccount", m("personalBalance", u.get("personalBalance")), "merchantAccount",
					m("merchantName", mc.get("merchantName"), "merchantBalance", a == null ? 0.0 : a.get("balance")));
		}
		case "Account/findAccountRecord": {
			M r = page(newest(mine("records", u), "createdT"), p,
					x -> m("addBalance", x.get("addBalance"), "type", x.get("type"), "createdTime", fmt(x, "createdT")));
			r.put("map", m("balance", u.get("personalBalance")));
			return r;
		}
		case "Account/findMerchantAccount": {
			List<M> l = new ArrayList<>();
			for (M a : mine("accounts", u))
				l.add(m("merchantId", a.get("merchantId"), "merchantName",
						s(find("merchants", "id", a.get("merchantId")), "merchantName"), "moneyOfassure",
						a.get("moneyOfassure"), "balance", a.get("balance")));
			return m("list", l);
		}
		case "Account/pay":
			return pay(u, p, now);
		case "Account/recharge": {
			double money = num(p.get("money"));
			if (!(money > 0)) throw fail("请输入正确的充值金额");
			if (!paid) throw fail("支付未完成");
			paid = false;
			u.put("personalBalance", r2(d(u, "personalBalance") + money));
			record(u, money, "充值", now);
			return m("balance", u.get("personalBalance"));
		}

		case "MiteSite/findAllCity":
			return m("list", cities("sites"));
		case "charge/getAllChargeCity":
			return m("chargeCityList", cities("points"));
		case "MiteSite/findMiteSite": {
			String city = p.getOrDefault("city", "");
			if (city.isEmpty()) return page(L("sites"), p, this::siteRow);
			List<M> l = new ArrayList<>();
			for (M x : all("sites", "city", city))
				l.add(siteRow(x));
			return m("list", l);
		}
		case "MiteSite/findCarBySiteCode":
			if (find("sites", "id", p.get("id")) == null) throw fail("网点不存在");
			return page(all("cars", "siteId", p.get("id")), p, this::carRow);
		case "carInfo/findTaocan": {
			M c = carOf(first(p, "carid", "carId"));
			if ("wh_hours_price_type".equals(p.get("priceTypeTableName")))
				return m("list", all("hourPrices", "merchantId", c.get("merchantId")));
			return m("list", L("plans"));
		}
		case "carInfo/queryCarInformationById": {
			M c = carOf(first(p, "carid", "carId"));
			List<M> l = new ArrayList<>();
			for (M x : L("plans"))
				l.add(m("id", x.get("id"), "remark", x.get("priceTypeName") + " " + x.get("price") + "元/" + x.get("unit")));
			return m("carInfo", carRow(c), "list", l);
		}
		case "carInfo/findTimeArea": {
			M c = carOf(first(p, "carid", "carId"));
			long b = time(p.get("beginTime")), e = time(p.get("endTime"));
			List<M> l = new ArrayList<>();
			for (M o : all("orders", "carId", c.get("id")))
				if (busy(o) && t(o, "getT") < e && end(o) > b)
					l.add(m("orderId", o.get("id"), "schemingGetTime", fmt(o, "getT"), "schemingReturnTime", fmt(o, "retT")));
			return m("timeList", l);
		}
		case "carInfo/getCarNow": {
			List<M> l = new ArrayList<>();
			for (M o : mine("orders", u))
				if (is(o, "已预约") && t(o, "getT") <= now + 3600000 && end(o) >= now)
					l.add(ctlRow(o));
			return m("list", l);
		}
		case "carInfo/returnCarNow":
		case "carInfo/getCarKeysList":
		case "HelpCar/queryReturn": {
			List<M> l = new ArrayList<>();
			for (M o : mine("orders", u))
				if (is(o, "已取车"))
					l.add(ctlRow(o));
			return m("list", l);
		}
		case "carInfo/findCarDetails": {
			M o = find("orders", "id", first(p, "orderId", "orderid"));
			M c = carOf(o != null ? s(o, "carId") : first(p, "carId", "carid"));
			List<M> l = new ArrayList<>();
			for (Object n : (List<?>) db.get("components"))
				l.add(m("component", n, "status", ((List<?>) c.get("damaged")).contains(n) ? 0 : 1));
			M site = find("sites", "id", o != null ? o.get("schemingGetSiteId") : c.get("siteId"));
			return m("phone", s(site, "phone"), "list", l);
		}
		case "Handle/userGetCar":
			pickUp(order(u, p), now);
			return m();
		case "Handle/userReturnCar":
			returnCar(order(u, p), now);
			return m();

		case "charge/findMyCarList": {
			List<M> pl = new ArrayList<>(), cl = new ArrayList<>();
			for (M x : mine("myCars", u))
				pl.add(m("c", x.get("c"), "t", x.get("t"), "s", x.get("s"), "r", x.get("r")));
			for (M o : mine("orders", u))
				if (is(o, "已取车"))
					cl.add(m("c", car(o).get("carNumber"), "t", "租赁中", "s", s(car(o), "soc"), "r",
							String.valueOf(Math.max(0, (t(o, "retT") - now) / 60000))));
			return m("pl", pl, "cl", cl);
		}
		case "Message/findMessageByCustomerid":
			return page(newest(mine("messages", u), "createdT"), p, x -> {
				x.put("read", true);
				return m("id", x.get("id"), "content", x.get("content"), "type", x.get("type"), "createdTime", fmt(x, "createdT"));
			});
		case "Message/findMessageCountByCustomerid": {
			int n = 0;
			for (M x : mine("messages", u))
				n += Boolean.TRUE.equals(x.get("read")) ? 0 : 1;
			List<M> phones = new ArrayList<>();
			for (M x : L("merchants"))
				phones.add(m("value", x.get("hotTel")));
			return m("messageCounts", n, "phoneList", phones, "carServerPath", RENT + "/api/control/car.htm",
					"chargeServerPath", RENT + "/api/control/charge.htm");
		}
		case "MiteSite/findAllHotTel": {
			List<M> l = new ArrayList<>();
			for (M x : L("merchants"))
				l.add(m("merchantName", x.get("merchantName"), "hotTel", x.get("hotTel")));
			return m("list", l);
		}
		case "HelpCar/addHelp":
			L("helps").add(m("id", ++seq, "customerId", u.get("id"), "helpphone", p.get("helpphone"), "img", p.get("img"),
					"address", p.get("address"), "info", p.get("info"), "orderid", p.get("orderid"), "createdT", now));
			return m("helpId", seq);

		case "charge/queryChargeListByCity":
			return m("list", all("points", "city", p.getOrDefault("city", "")));
		case "charge/queryChargeList":
			return m("list", L("points"));
		case "charge/queryStakeSiteDetails":
			return m("list", ports(pile(p.get("factoryNo"))));
		case "charge/queryChageGroupNO": {
			M x = pile(p.get("factoryNo"));
			return m("map", m("factoryNo", x.get("factoryNo"), "deviceNo", x.get("deviceNo"), "site_code", x.get("site_code"),
					"groupNo", x.get("groupNo"), "portList", ports(x)));
		}
		case "charge/newChargeOrder": {
			M x = pile(p.get("factoryNo"));
			String port = p.getOrDefault("chargePara", "");
			if (find("ports", "name", port) == null) throw fail("请选择充电口");
			if (!s(x, "status").equals("正常")) throw fail("该充电桩暂不可用");
			if (active(x, port) != null) throw fail("该充电口已被占用");
			return m("orderId", newCharge(u, x, port, "预约中", "未开始", "预约充电", now).get("id"));
		}
		case "charge/orderList": {
			List<M> l = new ArrayList<>();
			for (M c : newest(mine("chargeOrders", u), "id"))
				l.add(chargeRow(c));
			return m("orderList", l);
		}
		case "charge/chargeOrderStatus": {
			M c = chargeOrder(u, p);
			return m("map", m("orderStatus", c.get("orderStatus"), "operateStatus", c.get("operateStatus"), "allCost",
					r2(d(c, "cost") + d(c, "sparking_cost"))));
		}
		case "charge/cancleParking": {
			M c = chargeOrder(u, p);
			if (!s(c, "orderStatus").equals("预约中")) throw fail("只有预约中的订单可以取消");
			c.put("orderStatus", "已取消");
			c.put("endT", now);
			return m();
		}
		case "charge/findParkingList": {
			List<M> l = new ArrayList<>();
			for (M x : L("parks"))
				l.add(m("id", x.get("id"), "siteName", x.get("siteName"), "address", x.get("address")));
			return m("siteList", l);
		}
		case "charge/findParkingPostionList": {
			M x = find("parks", "id", p.get("siteId"));
			if (x == null) throw fail("停车场不存在");
			return m("siteList", x.get("spaces"));
		}

		case "control/car":
			return carControl(u, p, now);
		case "control/charge":
			return chargeControl(u, p, now);
		}
		throw new Fail("接口不存在: " + k, 404);
	}

	// ---------------------------------------------------------------- rules

	M book(M u, Map<String, String> p, long now) {
		M c = carOf(p.get("carId"));
		if (!s(u, "status").equals("已通过")) throw fail("您的资料尚未通过审核,暂不能租车");
		long g = time(p.get("schemingGetTime")), r = time(p.get("schemingReturnTime"));
		if (g < now - 300000) throw fail("取车时间不能早于当前时间");
		if (r < g) throw fail("还车时间不能早于取车时间");
		M o = m("id", ++seq, "customerId", u.get("id"), "carId", c.get("id"), "schemingGetSiteId",
				or(p.get("schemingGetSiteId"), c.get("siteId")), "schemingReturnSiteId",
				or(p.get("schemingReturnSiteId"), c.get("siteId")), "priceTypeId", p.get("priceTypeId"), "priceTypeName",
				or(p.get("priceTypeName"), ""), "priceTypeTableName", p.get("priceTypeTableName"), "orderStatus", "已预约",
				"getT", g, "retT", r);
		for (M x : all("orders", "carId", c.get("id")))
			if (busy(x) && t(x, "getT") < end(o) && end(x) > g) throw fail("该车辆在所选时间段已被预约");
		orderDefaults(o);
		L("orders").add(o);
		return o;
	}

	void pickUp(M o, long now) {
		if (!is(o, "已预约")) throw fail("该订单不能取车");
		if (t(o, "getT") > now + 3600000) throw fail("还未到取车时间");
		o.put("orderStatus", "已取车");
		o.put("realGetT", now);
	}

	void returnCar(M o, long now) {
		if (!is(o, "已取车")) throw fail("该订单没有可还的车辆");
		M hp = all("hourPrices", "merchantId", car(o).get("merchantId")).get(0);
		double use = r2(Math.max(1, Math.ceil((now - t(o, "realGetT")) / 3600000.0)) * d(hp, "oneHoursCost"));
		o.put("orderStatus", "已还车");
		o.put("returnCarConfirm", "等待审查");
		o.put("realRetT", now);
		o.put("useCost", use);
		o.put("totalCost", r2(use + d(o, "otherCost") + d(o, "perKmsCost")));
	}

	M pay(M u, Map<String, String> p, long now) {
		M o = order(u, p);
		if (!s(u, "payPassword").equals(p.get("payPassword"))) throw fail("支付密码错误");
		if (is(o, "已付费")) throw fail("该订单已付费");
		if (!is(o, "已还车") || !s(o, "returnCarConfirm").equals("已关门")) throw fail("该订单还不能付费");
		double total = d(o, "totalCost");
		String type = p.getOrDefault("accountType", "");
		if (type.equals("1") || type.equals("platform")) {
			if (d(u, "personalBalance") < total) throw fail("账户余额不足");
			u.put("personalBalance", r2(d(u, "personalBalance") - total));
			record(u, -total, "租车付费", now);
		} else if (type.equals("2") || type.equals("merchant")) {
			M a = account(u, s(car(o), "merchantId"));
			if (a == null || d(a, "balance") < total) throw fail("商户账户余额不足");
			a.put("balance", r2(d(a, "balance") - total));
			record(u, -total, "租车付费(商户账户)", now);
		} else
			throw fail("请选择付款账户");
		o.put("orderStatus", "已付费");
		return m("orderId", o.get("id"));
	}

	M carControl(M u, Map<String, String> p, long now) {
		M o = find("orders", "id", first(p, "BookID", "bookId"));
		if (o == null || !s(o, "customerId").equals(s(u, "id"))) throw fail("订单不存在");
		if (!s(car(o), "deviceNO").equals(p.get("DeviceNo"))) throw fail("车载设备编号不符");
		String cmd = p.getOrDefault("Order", "");
		switch (cmd) {
		case "8":
			pickUp(o, now);
			break;
		case "9":
			returnCar(o, now);
			break;
		case "3":
		case "4":
		case "5":
		case "6":
		case "7":
			if (!is(o, "已取车") && !(cmd.equals("5") && is(o, "已预约"))) throw fail("您还没有取车");
			break;
		default:
			throw fail("不支持的指令");
		}
		return m("orderId", o.get("id"), "orderStatus", o.get("orderStatus"));
	}

	M chargeControl(M u, Map<String, String> p, long now) {
		if (u == null) throw fail("用户不存在");
		M x = pile(p.get("FactoryNo"));
		if (!s(x, "status").equals("正常")) throw fail("该充电桩暂不可用");
		if (!s(x, "groupNo").equals(p.get("GroupNo"))) throw fail("充电桩组号不符");
		M pt = find("ports", "grooveNo", p.get("GrooveNo"));
		String port = pt == null ? null : s(pt, "name"), side = "left".equals(p.get("position")) ? "左" : "右";
		String type = p.getOrDefault("CtrlOrderType", "");
		M co = null;
		for (M c : mine("chargeOrders", u)) {
			String st = s(c, "orderStatus"), op = s(c, "operateStatus");
			boolean fits = type.equals("0") ? st.equals("预约中") || op.equals("停车中") && st.equals("未结算")
					: type.equals("3") ? st.equals("预约中") : st.equals("未结算");
			if (fits && s(c, "factoryNo").equals(s(x, "factoryNo"))
					&& (s(c, "chargePara").equals(port) || co == null && s(c, "chargePara").startsWith(side)))
				co = c;
		}
		if (type.equals("0") || type.equals("3")) {
			String op = type.equals("0") ? "充电中" : "停车中";
			if (co == null) {
				String pn = port != null ? port : side + "1";
				if (active(x, pn) != null) throw fail("该充电口已被占用");
				co = newCharge(u, x, pn, "未结算", op, type.equals("0") ? "扫码充电" : "扫码停车", now);
			}
			co.put("orderStatus", "未结算");
			co.put("operateStatus", op);
			co.put("carNumber", p.getOrDefault("carNumber", ""));
			if (t(co, "startT") == 0)
				co.put("startT", now);
		} else if (type.equals("2") || type.equals("4")) {
			if (co == null) throw fail("没有进行中的订单");
			long min = Math.max(1, (now - t(co, "startT")) / 60000);
			if (s(co, "operateStatus").equals("充电中")) {
				co.put("EQ", r2(min * 7 / 60.0));
				co.put("cost", r2(d(co, "EQ") * d(x, "chargePrice")));
			} else
				co.put("sparking_cost", r2(min * 10 / 60.0));
			double all = r2(d(co, "cost") + d(co, "sparking_cost"));
			u.put("personalBalance", r2(d(u, "personalBalance") - all));
			record(u, -all, "充电付费", now);
			co.put("orderStatus", "已付费");
			co.put("operateStatus", "已完成");
			co.put("endT", now);
		} else
			throw fail("不支持的指令");
		return m("orderId", co.get("id"), "orderStatus", co.get("orderStatus"), "operateStatus", co.get("operateStatus"));
	}

	M newCharge(M u, M x, String port, String st, String op, String kind, long now) {
		M c = m("id", ++seq, "customerId", u.get("id"), "factoryNo", x.get("factoryNo"), "chargePara", port, "Kind", kind,
				"orderStatus", st, "operateStatus", op, "cost", 0.0, "sparking_cost", 0.0, "EQ", 0.0, "recordT", now);
		L("chargeOrders").add(c);
		return c;
	}

	void record(M u, double money, String type, long now) {
		L("records").add(m("customerId", u.get("id"), "addBalance", r2(money), "type", type, "createdT", now));
	}

	// ---------------------------------------------------------------- rows and lookups

	M orderRow(M o) {
		M c = car(o);
		boolean got = t(o, "realGetT") > 0, back = t(o, "realRetT") > 0;
		return m("id", o.get("id"), "carId", o.get("carId"), "carNumber", c.get("carNumber"), "manufacturerName",
				c.get("manufacturerName"), "typeName", c.get("carTypeName"), "littleIcon", c.get("littleIcon"), "merchantId",
				c.get("merchantId"), "priceTypeName", o.get("priceTypeName"), "orderStatus", o.get("orderStatus"),
				"returnCarConfirm", o.get("returnCarConfirm"), "schemingGetTime", fmt(o, "getT"), "schemingReturnTime",
				fmt(o, "retT"), "realityGetTime", fmt(o, "realGetT"), "realityReturnTime", fmt(o, "realRetT"),
				"schemingGetSiteName", siteName(o.get("schemingGetSiteId")), "relityGetSiteName",
				got ? siteName(o.get("schemingGetSiteId")) : "", "realityReturnSiteName",
				back ? siteName(o.get("schemingReturnSiteId")) : "", "totalCost", o.get("totalCost"));
	}

	M ctlRow(M o) {
		M c = car(o);
		return m("carNumber", c.get("carNumber"), "carid", c.get("id"), "deviceNO", c.get("deviceNO"), "orderId", o.get("id"),
				"schemingGetSiteId", o.get("schemingGetSiteId"), "merchantId", c.get("merchantId"));
	}

	M siteRow(M x) {
		int free = 0;
		for (M c : all("cars", "siteId", x.get("id")))
			free += held(c) ? 0 : 1;
		M r = copy(x);
		r.put("useable", free);
		return r;
	}

	M carRow(M c) {
		M r = copy(c);
		r.remove("damaged");
		r.put("status", held(c) ? "已租出" : "可租");
		return r;
	}

	M chargeRow(M c) {
		M x = find("points", "factoryNo", c.get("factoryNo")), pt = find("ports", "name", c.get("chargePara"));
		long rec = t(c, "recordT");
		return m("id", c.get("id"), "Kind", c.get("Kind"), "orderStatus", c.get("orderStatus"), "operateStatus",
				c.get("operateStatus"), "cost", c.get("cost"), "sparking_cost", c.get("sparking_cost"), "allCost",
				r2(d(c, "cost") + d(c, "sparking_cost")), "EQ", c.get("EQ"), "recordTime", rec, "orderStartTime",
				t(c, "startT") > 0 ? t(c, "startT") : rec, "orderEndTime", t(c, "endT") > 0 ? t(c, "endT") : rec,
				"chargePrice", x.get("chargePrice"), "chargePort", c.get("chargePara") + " " + s(pt, "memo") + " " + s(pt, "currents"),
				"chargePara", c.get("chargePara"), "imgUrl", x.get("imgUrl"), "site_code", x.get("site_code"), "deviceNo",
				x.get("deviceNo"), "factoryNo", x.get("factoryNo"), "groupNo", x.get("groupNo"), "carNumber",
				s(c, "carNumber"));
	}

	List<M> ports(M x) {
		List<M> l = new ArrayList<>();
		for (M pt : L("ports")) {
			M c = active(x, s(pt, "name")), r = copy(pt);
			String st = c == null ? "空闲" : s(c, "orderStatus").equals("预约中") ? "已预约" : s(c, "operateStatus");
			r.put("status", st);
			r.put("parkingStatus", st);
			l.add(r);
		}
		return l;
	}

	M active(M x, String port) {
		for (M c : all("chargeOrders", "factoryNo", x.get("factoryNo")))
			if (live(c) && s(c, "chargePara").equals(port)) return c;
		return null;
	}

	static boolean live(M c) {
		return s(c, "orderStatus").equals("预约中") || s(c, "orderStatus").equals("未结算");
	}

	boolean held(M car) {
		for (M o : all("orders", "carId", car.get("id")))
			if (is(o, "已取车")) return true;
		return false;
	}

	static boolean busy(M o) {
		return is(o, "已预约") || is(o, "已取车");
	}

	static long end(M o) {
		return Math.max(t(o, "retT"), t(o, "getT") + 3600000);
	}

	M order(M u, Map<String, String> p) {
		M o = find("orders", "id", first(p, "orderid", "orderId"));
		if (o == null || !s(o, "customerId").equals(s(u, "id"))) throw fail("订单不存在");
		return o;
	}

	M chargeOrder(M u, Map<String, String> p) {
		M c = find("chargeOrders", "id", p.get("orderId"));
		if (c == null || !s(c, "customerId").equals(s(u, "id"))) throw fail("订单不存在");
		return c;
	}

	M pile(String factoryNo) {
		M x = find("points", "factoryNo", factoryNo);
		if (x == null) throw fail("充电桩不存在");
		return x;
	}

	M carOf(Object id) {
		M c = find("cars", "id", id);
		if (c == null) throw fail("车辆不存在");
		return c;
	}

	M car(M o) {
		return find("cars", "id", o.get("carId"));
	}

	M account(M u, Object merchantId) {
		for (M a : mine("accounts", u))
			if (s(a, "merchantId").equals(String.valueOf(merchantId))) return a;
		return null;
	}

	String siteName(Object id) {
		return s(find("sites", "id", id), "site_name");
	}

	List<M> cities(String list) {
		Set<String> set = new LinkedHashSet<>();
		for (M x : L(list))
			set.add(s(x, "city"));
		List<M> l = new ArrayList<>();
		for (String c : set)
			l.add(m("city", c));
		return l;
	}

	void newPhone(String phone) {
		if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
		if (find("users", "phone", phone) != null) throw fail("该手机号已注册");
	}

	void text(String phone, String t) {
		sms.computeIfAbsent(phone, x -> new ArrayList<>()).add(t);
	}

	String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n)
			b.append(rnd.nextInt(10));
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	List<M> L(String k) {
		return (List<M>) db.computeIfAbsent(k, x -> new ArrayList<M>());
	}

	M obj(String k) {
		return (M) db.get(k);
	}

	M find(String list, String k, Object v) {
		for (M r : L(list))
			if (v != null && s(r, k).equals(v.toString())) return r;
		return null;
	}

	List<M> all(String list, String k, Object v) {
		List<M> l = new ArrayList<>();
		for (M r : L(list))
			if (v != null && s(r, k).equals(v.toString()))
				l.add(r);
		return l;
	}

	List<M> mine(String list, M u) {
		return all(list, "customerId", u.get("id"));
	}

	static List<M> newest(List<M> l, String k) {
		Collections.reverse(l);
		l.sort((a, b) -> Long.compare(t(b, k), t(a, k)));
		return l;
	}

	static M page(List<M> rows, Map<String, String> p, Function<M, M> f) {
		int n = rows.size(), size = 5, cur = (int) Math.max(1, num(p.get("currentPage")));
		List<M> l = new ArrayList<>();
		for (int i = (cur - 1) * size; i < Math.min(n, cur * size); i++)
			l.add(f.apply(rows.get(i)));
		return m("currentPage", cur, "pageCount", Math.max(1, (n + size - 1) / size), "list", l);
	}

	// ---------------------------------------------------------------- small helpers

	static Fail fail(String info) {
		return new Fail(info, 0);
	}

	static M m(Object... kv) {
		M r = new M();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static M copy(M x) {
		M r = new M();
		r.putAll(x);
		return r;
	}

	static String s(M r, String k) {
		Object v = r == null ? null : r.get(k);
		return v == null ? "" : v.toString();
	}

	static boolean is(M o, String status) {
		return s(o, "orderStatus").equals(status);
	}

	static double d(M r, String k) {
		return num(s(r, k));
	}

	static long t(M r, String k) {
		return r.get(k) instanceof Number n ? n.longValue() : 0;
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return 0;
		}
	}

	static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static Object or(String v, Object dflt) {
		return v == null || v.isEmpty() || v.equals("null") ? dflt : v;
	}

	static String first(Map<String, String> p, String... keys) {
		for (String k : keys)
			if (p.get(k) != null) return p.get(k);
		return null;
	}

	static String local(String url) {
		return url == null ? "" : url.replaceFirst("^https?://[^/]+", "");
	}

	static String fmt(M r, String k) {
		long v = t(r, k);
		return v == 0 ? "" : F.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(v), ZoneId.systemDefault()));
	}

	static long time(String v) {
		try {
			return LocalDateTime.parse(v, F).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (Exception e) {
			throw fail("时间格式不正确");
		}
	}

	// ---------------------------------------------------------------- tiny JSON

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		w(b, o);
		return b.toString();
	}

	static StringBuilder w(StringBuilder b, Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) return b.append(o);
		if (o instanceof Map<?, ?> mp) {
			b.append('{');
			for (Map.Entry<?, ?> e : mp.entrySet())
				w(w(b, String.valueOf(e.getKey())).append(':'), e.getValue()).append(',');
			return close(b, '}');
		}
		if (o instanceof Collection<?> c) {
			b.append('[');
			for (Object x : c)
				w(b, x).append(',');
			return close(b, ']');
		}
		b.append('"');
		for (char ch : o.toString().toCharArray())
			if (ch == '"' || ch == '\\')
				b.append('\\').append(ch);
			else if (ch < 0x20)
				b.append(String.format("\\u%04x", (int) ch));
			else
				b.append(ch);
		return b.append('"');
	}

	static StringBuilder close(StringBuilder b, char c) {
		if (b.charAt(b.length() - 1) == ',')
			b.setLength(b.length() - 1);
		return b.append(c);
	}

	static final class Rd {
		final String s;
		int i;

		Rd(String s) {
			this.s = s;
		}

		char next() {
			while (Character.isWhitespace(s.charAt(i)))
				i++;
			return s.charAt(i);
		}

		Object v() {
			char c = next();
			if (c == '{' || c == '[') {
				i++;
				M m = new M();
				List<Object> l = new ArrayList<>();
				if (next() != (c == '{' ? '}' : ']'))
					do {
						if (c == '{') {
							String k = (String) v();
							next();
							i++;
							m.put(k, v());
						} else
							l.add(v());
					} while (next() == ',' && i++ >= 0);
				i++;
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"';) {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else
							c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
					}
					b.append(c);
				}
				return b.toString();
			}
			for (String lit : new String[] { "true", "false", "null" })
				if (s.startsWith(lit, i)) {
					i += lit.length();
					return lit.equals("null") ? null : Boolean.valueOf(lit);
				}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String n = s.substring(st, i);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
		}
	}
}
