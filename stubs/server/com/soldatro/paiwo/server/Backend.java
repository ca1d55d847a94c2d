// Stands in for the app's own JSON-over-HTTPS server (all the api host names in stubs/hosts): a small
// in-memory replacement written from the app's callers, seeded from the file in -Dserver.data.
package com.soldatro.paiwo.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every api path through one handler. handle serves files from the images folder beside the
 * data file, and it does so even while down is set. Otherwise it returns 503 while down is set.
 * Failing that, it parses the query and the JSON body and runs route under the class lock, so
 * requests never interleave. route reads and changes the static lists and cur, which is the single
 * logged-in member shared by all clients. The Token that login returns is never read back. Answers
 * are objects with Code, Message and Body fields, sent with HTTP 200: a Fail carries its own code,
 * and any other runtime error gives Code 500. Tests use the public methods, which reach the system
 * class loader's copy through call.
 */
public final class Backend {
	private static HttpsServer srv;
	private static List<JsonObject> acts, mems, coms;
	private static JsonObject cur;
	private static int seq;
	private static volatile boolean down;
	private static final Map<String, String> sent = new HashMap<>(), live = new HashMap<>();
	private static final Random rnd = new Random();
	private static final String[] ST = {"available", "used", "expired"};

	/** Starts the server once per JVM (idempotent); data from -Dserver.data, key from -Dserver.keystore. */
	public static void start() { call("start0"); }
	/** The last SMS code sent to that phone, or null. */
	public static String lastSms(String phone) { return (String) call("sms0", phone); }
	/** Back to the seed data: no one logged in, no codes. */
	public static void reset() { call("reset0"); }
	/** While on, every api request fails with HTTP 503 and a plain-text body, as a broken network or gateway answers. */
	public static void down(boolean on) { call("down0", on); }

	// Robolectric loads this class once per sandbox: all state lives in the system class loader's copy.
	private static Object call(String m, Object... a) {
		try {
			Class<?> c = Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader());
			for (Method x : c.getDeclaredMethods())
				if (x.getName().equals(m)) { x.setAccessible(true); return x.invoke(null, a); }
			throw new NoSuchMethodException(m);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized void start0() throws Exception {
		if (srv != null) return;
		reset0();
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/tls/server.p12"))) { ks.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
		ssl.init(kmf.getKeyManagers(), null, null);
		srv = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 0);
		srv.setHttpsConfigurator(new HttpsConfigurator(ssl));
		srv.createContext("/", Backend::handle);
		srv.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
		srv.start();
	}

	static synchronized String sms0(String phone) { return sent.get(phone); }

	static void down0(boolean on) { down = on; }

	static synchronized void reset0() throws IOException {
		JsonObject d = JsonParser.parseString(Files.readString(data())).getAsJsonObject();
		acts = list(d, "Activities"); mems = list(d, "Members"); coms = list(d, "Comments");
		cur = null; seq = 1000; sent.clear(); live.clear(); down = false;
	}

	private static Path data() { return Paths.get(System.getProperty("server.data", "stubs/server/data.json")); }

	private static List<JsonObject> list(JsonObject d, String k) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray(k)) l.add(e.getAsJsonObject());
		return l;
	}

	private static void handle(HttpExchange x) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8", p = x.getRequestURI().getPath();
		int st = 200;
		try {
			if (p.matches("/images/[\\w.-]+")) {
				Path f = data().resolveSibling("images").resolve(p.substring(8));
				if (Files.isRegularFile(f)) { out = Files.readAllBytes(f); type = "image/png"; }
				else { out = new byte[0]; st = 404; }
			} else if (down) {
				out = "Service Unavailable".getBytes(UTF_8); st = 503; type = "text/plain";
			} else {
				Map<String, String> q = new HashMap<>();
				String rq = x.getRequestURI().getRawQuery();
				if (rq != null) for (String kv : rq.split("&")) {
					String[] s = kv.split("=", 2);
					q.put(dec(s[0]), s.length > 1 ? dec(s[1]) : "");
				}
				String in = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
				JsonObject b = in.startsWith("{") ? JsonParser.parseString(in).getAsJsonObject() : new JsonObject();
				JsonObject r;
				synchronized (Backend.class) {
					try { r = route(x.getRequestMethod() + " " + p, q, b); }
					catch (Fail f) { r = ans(f.code, f.getMessage(), null); }
				}
				out = r.toString().getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			out = ans("500", String.valueOf(e), null).toString().getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(st, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private static JsonObject route(String k, Map<String, String> q, JsonObject b) {
		String ph = arg(b, "Cellphone"), st = q.getOrDefault("status", "");
		// Prize status: available, used, expired (or 1, 2, 3 for them: the prize tab asks status=1); empty: all.
		if (st.matches("[123]")) st = ST[st.charAt(0) - '1'];
		switch (k) {
		case "POST /members/dynamic":
			if (phone(ph) == null) throw new Fail("400", "该手机号码尚未注册");
			return sms(ph);
		case "POST /members/login": {
			JsonObject m = phone(ph);
			if (m == null) throw new Fail("400", "该手机号码尚未注册");
			String pw = arg(b, "Password");
			if (pw.isEmpty() || !pw.equals(live.get(ph))) throw new Fail("400", "动态密码错误");
			live.remove(ph);
			return login(m);
		}
		case "POST /members/status": {
			String pa = arg(b, "Partner"), id = arg(b, "UserId");
			if (pa.isEmpty() || id.isEmpty()) throw new Fail("400", "第三方账号无效");
			for (JsonObject m : mems) if (pa.equals(str(m, "Partner")) && id.equals(str(m, "UserId"))) return login(m);
			JsonObject m = member();
			m.addProperty("Partner", pa); m.addProperty("UserId", id);
			m.addProperty("Name", str(b, "UserName")); m.addProperty("Header", str(b, "UserHead"));
			return login(m);
		}
		case "POST /members/checkcode":
			if (ph.isEmpty()) throw new Fail("400", "请填写手机号码");
			if (phone(ph) != null) throw new Fail("400", "该手机号码已注册");
			return sms(ph);
		case "POST /members/regist": {
			String c = arg(b, "CheckCode");
			if (phone(ph) != null) throw new Fail("400", "该手机号码已注册");
			if (ph.isEmpty() || c.isEmpty() || !c.equals(live.get(ph))) throw new Fail("400", "校验码错误");
			live.remove(ph);
			JsonObject m = member();
			m.addProperty("Cellphone", str(b, "Cellphone")); m.addProperty("Gender", str(b, "Gender"));
			return login(m);
		}
		case "POST /members/regist/second":
			need(b, "Name", "请输入您的昵称"); need(b, "Birthday", "请选择您的生日");
			me().addProperty("Name", str(b, "Name")); cur.addProperty("Birthday", str(b, "Birthday"));
			return ok("注册成功", profile());
		case "GET /members/profile": me(); return ok("成功", profile());
		case "POST /members/nickname":
			need(b, "Name", "昵称不能为空");
			me().addProperty("Name", str(b, "Name"));
			return ok("修改成功", profile());
		case "POST /members/gender":
			if (!arg(b, "Gender").matches("[fm]")) throw new Fail("400", "性别无效");
			me().addProperty("Gender", arg(b, "Gender"));
			return ok("修改成功", profile());
		case "POST /members/cellphone": {
			if (!ph.matches("1\\d{10}")) throw new Fail("400", "手机号码格式不正确");
			JsonObject o = phone(ph);
			if (o != null && o != me()) throw new Fail("400", "该手机号码已被使用");
			me().addProperty("Cellphone", ph);
			return ok("修改成功", profile());
		}
		case "POST /members/signature":
			me().addProperty("Signature", str(b, "Signature"));
			return ok("修改成功", profile());
		case "PUT /members/logout":
			me(); cur = null;
			return ok("已退出登录", new JsonPrimitive(""));
		case "GET /activities/plaza": return page(acts, q);
		case "GET /activities/detail": return ok("成功", view(act(q)));
		case "GET /activities/count": return ok("成功", act(q).getAsJsonObject("Count").deepCopy());
		case "POST /activities/focus": {
			JsonObject a = act(q);
			JsonArray f = me().getAsJsonArray("Focus");
			if (f.contains(a.get("Id"))) throw new Fail("400", "您已关注该活动");
			f.add(a.get("Id"));
			return ok("关注成功", bump(a, "Focus", 1));
		}
		case "PUT /activities/focus": {
			JsonObject a = act(q);
			if (!me().getAsJsonArray("Focus").remove(a.get("Id"))) throw new Fail("400", "您尚未关注该活动");
			return ok("已取消关注", bump(a, "Focus", -1));
		}
		case "GET /activities/focus": return page(mine("Focus"), q);
		case "GET /activities/scan": return page(mine("Joined"), q);
		case "POST /activities/share": {
			JsonObject a = act(q);
			if (q.getOrDefault("platform", "").isEmpty()) throw new Fail("400", "请选择分享平台");
			bump(a, "Share", 1);
			return ok("分享成功", new JsonPrimitive("我正在参加「" + str(a, "Name") + "」，" + str(a, "DateText") + "，"
					+ str(a, "Location") + "，快来一起玩吧！"));
		}
		case "GET /comments/activity": {
			String id = act(q).get("Id").getAsString();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : coms) if (id.equals(str(c, "ActivityId"))) l.add(c);
			return page(l, q);
		}
		case "POST /comments/activity": {
			me();
			q.put("aid", arg(b, "ActivityId"));
			JsonObject a = act(q), c = new JsonObject();
			need(b, "Content", "评论内容不能为空");
			c.addProperty("Id", String.valueOf(++seq));
			c.add("ActivityId", a.get("Id"));
			c.addProperty("MemberName", str(cur, "Name"));
			c.addProperty("MemberHeader", dec(str(cur, "Header")));
			c.add("Content", b.get("Content"));
			c.addProperty("DateText", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			coms.add(0, c);
			return ok("评论成功", c);
		}
		case "GET /prizes/ticket":
		case "GET /prizes/v11/ticket":
		case "GET /prizes/reward": {
			List<JsonObject> l = new ArrayList<>();
			String id = q.get("id");
			for (JsonElement e : me().getAsJsonArray(k.endsWith("reward") ? "Rewards" : "Tickets")) l.add(e.getAsJsonObject());
			if (id != null) {
				for (JsonObject o : l) if (id.equals(str(o, "Id"))) return ok("成功", o);
				throw new Fail("404", "没有这张券");
			}
			String s = st;
			if (!s.isEmpty()) l.removeIf(o -> !s.equals(str(o, "StatusValue")));
			return page(l, q);
		}
		default: throw new Fail("404", "没有这个接口");
		}
	}

	private static JsonObject ans(String code, String msg, JsonElement body) {
		JsonObject o = new JsonObject();
		o.addProperty("Code", code); o.addProperty("Message", msg); o.add("Body", body);
		return o;
	}

	private static JsonObject ok(String msg, JsonElement body) { return ans("200", msg, body); }

	/** A page of a list: TotalCount is the number of items on this page (0 past the last one). */
	private static JsonObject page(List<JsonObject> all, Map<String, String> q) {
		long p = Math.max(1, num(q.get("page"), 1)), n = Math.max(1, num(q.get("size"), 10));
		JsonArray d = new JsonArray();
		for (long i = (p - 1) * n; i < Math.min(all.size(), p * n); i++) d.add(view(all.get((int) i)));
		JsonObject o = new JsonObject();
		o.addProperty("TotalCount", d.size()); o.addProperty("PageCount", (all.size() + n - 1) / n); o.add("Data", d);
		return ok("成功", o);
	}

	private static long num(String s, long dflt) {
		try { return Long.parseLong(s); } catch (RuntimeException e) { return dflt; }
	}

	/** An activity as the current member sees it (IsFollowed); other rows as they are. */
	private static JsonObject view(JsonObject a) {
		if (!a.has("Count")) return a;
		JsonObject v = a.deepCopy();
		v.addProperty("IsFollowed", String.valueOf(cur != null && cur.getAsJsonArray("Focus").contains(a.get("Id"))));
		return v;
	}

	private static JsonObject act(Map<String, String> q) {
		for (JsonObject a : acts) if (str(a, "Id").equals(q.get("aid"))) return a;
		throw new Fail("404", "活动不存在");
	}

	private static List<JsonObject> mine(String k) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement id : me().getAsJsonArray(k)) for (JsonObject a : acts) if (a.get("Id").equals(id)) l.add(a);
		return l;
	}

	private static JsonObject bump(JsonObject a, String k, int d) {
		JsonObject c = a.getAsJsonObject("Count");
		c.addProperty(k, c.get(k).getAsInt() + d);
		return c.deepCopy();
	}

	private static JsonObject me() {
		if (cur == null) throw new Fail("401", "请先登录");
		return cur;
	}

	private static JsonObject member() {
		JsonObject m = new JsonObject();
		m.addProperty("Id", String.valueOf(++seq));
		for (String k : new String[] {"Cellphone", "Name", "Signature", "Gender", "Header"}) m.addProperty(k, "");
		for (String k : new String[] {"Focus", "Joined", "Tickets", "Rewards"}) m.add(k, new JsonArray());
		mems.add(m);
		return m;
	}

	private static JsonObject login(JsonObject m) {
		cur = m;
		JsonObject o = new JsonObject();
		o.addProperty("Token", UUID.randomUUID().toString());
		return ok("登录成功", o);
	}

	private static JsonObject profile() {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"Id", "Name", "Signature", "Gender", "Header", "Cellphone", "Birthday"})
			if (cur.has(k)) o.add(k, cur.get(k));
		return o;
	}

	private static JsonObject phone(String ph) {
		for (JsonObject m : mems) if (!ph.isEmpty() && ph.equals(dec(str(m, "Cellphone")))) return m;
		return null;
	}

	/** "Sends" a fresh code: printed and kept, never sent anywhere. */
	private static JsonObject sms(String ph) {
		String c = String.valueOf(100000 + rnd.nextInt(900000));
		sent.put(ph, c); live.put(ph, c);
		System.out.println("sms " + ph + " " + c);
		return ok("验证码已发送", new JsonPrimitive(""));
	}

	private static void need(JsonObject b, String k, String msg) {
		if (arg(b, k).trim().isEmpty()) throw new Fail("400", msg);
	}

	/** Request values come URL-encoded: they are stored as sent, and decoded (arg) only for checks. */
	private static String arg(JsonObject b, String k) { return dec(str(b, k)); }

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String dec(String s) {
		try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	private static final class Fail extends RuntimeException {
		final String code;
		Fail(String code, String msg) { super(msg, null, false, false); this.code = code; }
	}
}
