// API server replacement: answers the app's index.php?module=… calls from an in-memory store seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves any host (the app reaches it as an HTTP proxy): /…/upload/… gives stored uploads or a
 * small solid PNG per name, everything else is dispatched on the "module" parameter and answered
 * as {"return":"0","data":…,"message":""}; a refusal has another return code and a message.
 */
public class StubServer {

	/** RegisterActivity's VCODE is MD5 of this text followed by the issued keypsw. */
	static final String VCODE_TEXT = "http://loveapi.example/index.php?module=user.zc";
	/** Member keys the store keeps to itself. */
	static final Set<String> PRIVATE = Set.of("password", "follows", "share", "tjto", "qd", "bdw", "bought", "lat", "lng", "audit", "tx");
	/** Profile keys user.info.updt may change. */
	static final String[] PROFILE = {"sex", "birthyear", "type_name", "hkcity", "house", "height", "weight", "educ_name", "occu", "income",
			"mobile", "bage", "eage", "bheight", "eheight", "marryinfo", "eduinfo", "srinfo", "zohouse", "zohk", "require", "zqgb"};
	static final Comparator<JsonObject> NEWEST = Comparator.comparingInt((JsonObject u) -> id(u)).reversed();
	static final Gson GSON = new Gson();

	public final JsonObject seed;
	public final List<JsonObject> members = new ArrayList<>();
	public final List<JsonObject> letters = new ArrayList<>();
	public final List<JsonObject> signups = new ArrayList<>();
	public final List<JsonObject> applications = new ArrayList<>();
	/** The version requst_url_check_version answers. */
	public String version;
	/** How far back a shake still pairs with a new one. */
	public long shakeWindowMillis = 30000;
	/** Modules answered with an empty "data", which the app's parser makes null. */
	public final Set<String> blank = new HashSet<>();
	/** While set, each request is dropped unanswered, as by a network that is gone. */
	public volatile boolean down;
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<Integer, String> keys = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	/** Member id → lat, lng and time (ms) of the last shake. */
	public final Map<Integer, double[]> shakes = new HashMap<>();
	final Random random = new Random();
	int seq = 100;
	private final HttpServer server;

	/** Starts at once on the loopback interface; port 0 takes a free port (see getPort). */
	public StubServer(int port) throws IOException {
		seed = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")))).getAsJsonObject();
		seed.getAsJsonArray("members").forEach(e -> members.add(e.getAsJsonObject()));
		seed.getAsJsonArray("letters").forEach(e -> letters.add(e.getAsJsonObject()));
		version = seed.get("version").getAsString();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public JsonObject member(String username) {
		return members.stream().filter(u -> s(u, "username").equals(username)).findFirst().orElse(null);
	}

	private void handle(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		URI uri = ex.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath(), type;
		byte[] out;
		if (path.contains("/upload/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			out = files.containsKey(name) ? files.get(name) : placeholder(name);
			type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.matches(".*\\.(png|jpe?g)") ? "image/png" : "application/octet-stream";
		} else {
			String code = "0", message = "";
			JsonElement data;
			try {
				Map<String, String> q = new HashMap<>();
				form(uri.getRawQuery(), q);
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/form-data")) {
					multipart(body, ct, q);
				} else {
					form(new String(body, UTF_8), q);
				}
				if (!q.containsKey("HTTP_VCODE") && ex.getRequestHeaders().containsKey("VCODE")) {
					q.put("HTTP_VCODE", ex.getRequestHeaders().getFirst("VCODE"));
				}
				data = blank.contains(q.get("module")) ? new JsonPrimitive("") : GSON.toJsonTree(call(q.getOrDefault("module", ""), q));
			} catch (RuntimeException e) {
				code = e instanceof Err ? ((Err) e).code : "1";
				message = e instanceof Err ? e.getMessage() : "服务器错误: " + e;
				data = new JsonObject();
			}
			JsonObject env = new JsonObject();
			env.addProperty("return", code);
			env.add("data", data);
			env.addProperty("message", message);
			out = env.toString().getBytes(UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	Object call(String module, Map<String, String> q) {
		JsonObject me, t;
		List<JsonObject> l;
		switch (module) {
		case "login":
			t = member(q.get("username"));
			if (t == null || !s(t, "password").equals(q.get("password"))) {
				throw new Err("1", "用户名或密码错误");
			}
			String auth = token(16);
			tokens.put(auth, id(t));
			JsonObject login = pick(t, "id", "username", "sex", "birthyear", "hdnos");
			login.addProperty("tel", s(t, "mobile"));
			login.addProperty("auth", auth);
			return login;
		case "user.zc.key":
			int keyid = ++seq;
			keys.put(keyid, token(8));
			return Map.of("keyid", keyid, "keypsw", keys.get(keyid));
		case "user.zc":
			String keypsw = keys.remove(i(q.get("keyid")));
			if (keypsw == null) {
				throw new Err("1", "注册码已失效，请重新注册");
			}
			if (!md5(VCODE_TEXT + keypsw).equals(q.get("HTTP_VCODE"))) {
				throw new Err("1", "校验码错误，注册失败");
			}
			t = new JsonObject();
			int id = members.stream().mapToInt(StubServer::id).max().orElse(0) + 1;
			t.addProperty("id", id);
			t.addProperty("username", String.valueOf(10000 + id));
			t.addProperty("password", q.get("psw"));
			t.addProperty("sex", q.get("sex"));
			t.addProperty("birthyear", q.get("birthyear"));
			t.addProperty("mobile", q.get("tel"));
			for (String k : new String[] {"hdnos", "zyzt", "status", "isphoto", "mstatus", "lovehy"}) {
				t.addProperty(k, k.equals("zyzt") || k.equals("status") ? "1" : "0");
			}
			t.addProperty("share", 1);
			t.add("follows", new JsonArray());
			members.add(t);
			return Map.of("username", s(t, "username"));
		case "user.psw":
			me = me(q);
			if (!s(me, "password").equals(q.get("opsw"))) {
				throw new Err("1", "原密码错误");
			}
			me.addProperty("password", q.get("psw"));
			return "true";
		case "user.isbdw":
			t = member(q.get("username"));
			return String.valueOf(t != null && t.get("bdw").getAsBoolean());
		case "user.verify":
			return String.valueOf(certified(member(q.get("username"))));
		case "user.location":
			me = me(q);
			me.addProperty("lat", d(q.get("lat")));
			me.addProperty("lng", d(q.get("lng")));
			return "true";
		case "user.share":
			me(q).addProperty("share", i(q.get("cat")));
			return "true";
		case "user.fans":
			me = me(q);
			l = new ArrayList<>();
			for (JsonElement f : me.getAsJsonArray("follows")) {
				t = byId(f.getAsInt());
				JsonObject a = pick(pub(t), "sex", "age", "educ_name", "income", "height", "hkcity", "xxphoto");
				a.addProperty("friendname", s(t, "username"));
				a.addProperty("friendid", id(t));
				a.addProperty("uusername", s(me, "username"));
				l.add(a);
			}
			return page(l, q);
		case "user.fans.updt":
			me = me(q);
			t = known(byId(i(q.get("friendid"))));
			JsonPrimitive fid = new JsonPrimitive(id(t));
			me.getAsJsonArray("follows").remove(fid);
			if ("1".equals(q.get("cat"))) {
				me.getAsJsonArray("follows").add(fid);
			}
			return "true";
		case "splash":
			return seed.get("splash");
		case "home.lunbo":
			return seed.get("carousel");
		case "home.member":
			return members.stream().sorted(NEWEST).limit(10).map(this::pub).collect(Collectors.toList());
		case "home.sytj":
			String sex = q.getOrDefault("sex", "");
			return members.stream().filter(u -> u.has("tjto") && u.get("tjto").getAsLong() > System.currentTimeMillis()
					&& (sex.isEmpty() || sex.equals(s(u, "sex")))).map(u -> pick(u, "id", "tjphoto")).collect(Collectors.toList());
		case "search.new":
			return list(members.stream(), q);
		case "search.sex":
			return list(members.stream().filter(u -> s(u, "sex").equals(q.get("sex"))), q);
		case "search.id":
			return list(members.stream().filter(u -> s(u, "username").equals(q.get("keyword"))), q);
		case "search.multi":
			String sx = q.getOrDefault("sex", ""), st = q.getOrDefault("status", "");
			return list(members.stream().filter(u -> (!sx.matches("男|女") || sx.equals(s(u, "sex")))
					&& (!st.matches("未婚|离异|丧偶") || st.equals(s(u, "type_name")))
					&& within(u, "birthyear", q.get("byear"), q.get("eyear")) && within(u, "height", q.get("bheight"), q.get("eheight"))
					&& within(u, "income", q.get("bincome"), q.get("eincome"))), q);
		case "search.nearby":
			double lat = d(q.get("lat")), lng = d(q.get("lng"));
			l = members.stream().filter(u -> u.has("lat") && i(s(u, "share")) == 1)
					.sorted(Comparator.comparingDouble(u -> dist(lat, lng, u.get("lat").getAsDouble(), u.get("lng").getAsDouble())))
					.collect(Collectors.toList());
			return page(l, q).stream().map(u -> {
				JsonObject o = pub(u);
				o.addProperty("distance", (int) dist(lat, lng, u.get("lat").getAsDouble(), u.get("lng").getAsDouble()));
				return o;
			}).collect(Collectors.toList());
		case "user.info":
			return List.of(pub(known(byId(i(q.get("id"))))));
		case "user.mobile":
		case "user.mobile.hd":
			me = me(q);
			t = known(byId(i(q.get("id"))));
			if (s(t, "mobile").isEmpty()) {
				throw new Err("6", "该会员没有留下联系方式");
			}
			JsonArray bought = me.has("bought") ? me.getAsJsonArray("bought") : new JsonArray();
			me.add("bought", bought);
			boolean viewed = bought.contains(new JsonPrimitive(id(t)));
			if (module.equals("user.mobile")) {
				return Map.of("isviewed", viewed, "mobile", viewed ? s(t, "mobile") : "");
			}
			if (!viewed) {
				pay(me, 1);
				bought.add(id(t));
			}
			return Map.of("mobile", s(t, "mobile"));
		case "user.qd":
		case "user.isqd":
			me = me(q);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (module.equals("user.isqd")) {
				return String.valueOf(today.equals(s(me, "qd")));
			}
			if (!certified(me)) {
				throw new Err("1", "您还不是认证会员");
			}
			if (today.equals(s(me, "qd"))) {
				throw new Err("1", "今天已经签到过了");
			}
			me.addProperty("qd", today);
			pay(me, -1);
			return "true";
		case "user.zwtj":
			me = me(q);
			if (!certified(me)) {
				throw new Err("1", "只有认证会员才能使用首页推荐");
			}
			if (i(s(me, "hdnos")) < 20) {
				throw new Err("5", "红豆数不足20颗");
			}
			if (i(q.get("days")) < 1) {
				throw new Err("1", "请输入推荐天数");
			}
			me.addProperty("tjto", System.currentTimeMillis() + i(q.get("days")) * 86400000L);
			return "true";
		case "user.info.updt":
			me = me(q);
			for (String k : PROFILE) {
				if (q.containsKey(k)) {
					me.addProperty(k, q.get(k));
				}
			}
			if (i(q.get("isphoto")) >= 0 && q.containsKey("isphoto")) {
				me.addProperty("isphoto", q.get("isphoto"));
			}
			if (i(q.get("zyzt")) >= 0 && q.containsKey("zyzt")) {
				me.addProperty("zyzt", q.get("zyzt"));
				me.addProperty("status", q.get("zyzt"));
			}
			return "true";
		case "user.album.sh":
			me = me(q);
			return me.has("audit") ? me.get("audit") : new JsonArray();
		case "user.album.add":
		case "user.tx":
			me = me(q);
			if (!q.containsKey("img")) {
				throw new Err("1", "没有收到图片");
			}
			if (module.equals("user.tx")) {
				me.addProperty("tx", q.get("img"));
			} else {
				JsonArray audit = me.has("audit") ? me.getAsJsonArray("audit") : new JsonArray();
				me.add("audit", audit);
				audit.add(GSON.toJsonTree(Map.of("id", ++seq, "photo", q.get("img"))));
			}
			return Map.of("result", true);
		case "user.txsh":
			me = me(q);
			return me.has("tx") ? List.of(Map.of("tximg", s(me, "tx"))) : List.of();
		case "user.album.del":
			int ii = i(q.get("ii"));
			if (ii < 1 || ii > 10) {
				throw new Err("1", "照片不存在");
			}
			me(q).addProperty("photo" + ii, "");
			return "true";
		case "user.album.sh.del":
			me = me(q);
			if (me.has("audit")) {
				me.getAsJsonArray("audit").asList().removeIf(a -> a.getAsJsonObject().get("id").getAsInt() == i(q.get("id")));
			}
			return "true";
		case "mail.list":
			String mine = String.valueOf(id(me(q)));
			int mode = i(q.get("mode"));
			l = letters.stream().filter(m -> mode == 3 ? mine.equals(s(m, "Sender")) && !"1".equals(s(m, "senderstate"))
					: mine.equals(s(m, "Incepter")) && !"1".equals(s(m, "Incepterstate")) && s(m, "Isread").equals(mode == 2 ? "0" : "1"))
					.sorted(Comparator.comparingInt((JsonObject m) -> m.get("ID").getAsInt()).reversed()).collect(Collectors.toList());
			return page(l, q).stream().map(m -> {
				JsonObject o = pick(pub(byId(i(s(m, mode == 3 ? "Incepter" : "Sender")))), "username", "sex", "type_name", "educ_name", "occu",
						"hkcity", "income", "xxphoto", "age", "house");
				m.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
				return o;
			}).collect(Collectors.toList());
		case "mail.open":
			me = me(q);
			JsonObject letter = letter(q.get("id"));
			if (letter == null || !s(letter, "Incepter").equals(String.valueOf(id(me)))) {
				throw new Err("1", "信件不存在");
			}
			if (s(letter, "Isread").equals("0")) {
				pay(me, 1);
				letter.addProperty("Isread", "1");
			}
			return "true";
		case "mail.send":
			me = me(q);
			t = known(byId(i(q.get("to"))));
			if (q.getOrDefault("content", "").isEmpty()) {
				throw new Err("1", "请输入发送内容");
			}
			letter = new JsonObject();
			letter.addProperty("ID", letters.stream().mapToInt(m -> m.get("ID").getAsInt()).max().orElse(0) + 1);
			letter.addProperty("Sender", String.valueOf(id(me)));
			letter.addProperty("Incepter", String.valueOf(id(t)));
			letter.addProperty("Content", q.get("content"));
			letter.addProperty("SendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			letter.addProperty("Isread", "0");
			letter.addProperty("senderstate", "0");
			letter.addProperty("Incepterstate", "0");
			letters.add(letter);
			return "true";
		case "mail.del":
			String self = String.valueOf(id(me(q)));
			boolean received = i(q.get("mode")) == 2;
			for (String lid : q.getOrDefault("ids", "").split(",")) {
				letter = letter(lid);
				if (letter != null && self.equals(s(letter, received ? "Incepter" : "Sender"))) {
					letter.addProperty(received ? "Incepterstate" : "senderstate", "1");
				}
			}
			return "true";
		case "version":
			return Map.of("version", version, "url", seed.get("apk").getAsString());
		case "hd.new":
		case "hd.old":
			String isnew = module.equals("hd.new") ? "1" : "0";
			return stream(seed.getAsJsonArray("activities")).filter(a -> s(a, "isnew").equals(isnew)).collect(Collectors.toList());
		case "hd.bm":
			JsonObject act = stream(seed.getAsJsonArray("activities")).filter(a -> s(a, "id").equals(q.get("hdid"))).findFirst().orElse(null);
			if (act == null) {
				throw new Err("1", "活动不存在");
			}
			if (!s(act, "isnew").equals("1")) {
				throw new Err("1", "活动已经结束，不能报名");
			}
			signups.add(GSON.toJsonTree(q).getAsJsonObject());
			return "true";
		case "hn.apply":
			applications.add(GSON.toJsonTree(q).getAsJsonObject());
			return "true";
		case "gold":
			return seed.get("gold");
		case "shake":
			int myId = id(me(q));
			double la = d(q.get("lat")), ln = d(q.get("lng"));
			long now = System.currentTimeMillis();
			List<Map<String, Object>> found = shakes.entrySet().stream()
					.filter(e -> e.getKey() != myId && now - e.getValue()[2] <= shakeWindowMillis)
					.sorted(Comparator.comparingDouble(e -> dist(la, ln, e.getValue()[0], e.getValue()[1])))
					.map(e -> {
						JsonObject u = byId(e.getKey());
						return Map.<String, Object>of("userid", e.getKey(), "username", s(u, "username"), "sex", s(u, "sex"),
								"xxphoto", s(u, "xxphoto"), "lat", e.getValue()[0], "lng", e.getValue()[1]);
					}).collect(Collectors.toList());
			shakes.put(myId, new double[] {la, ln, now});
			return found;
		case "shake.user":
			return "true";
		default:
			throw new Err("1", "未知的请求: " + module);
		}
	}

	/** Members newest first, one page of them as the app sends page and pagesize. */
	List<JsonObject> list(Stream<JsonObject> members, Map<String, String> q) {
		return page(members.sorted(NEWEST).collect(Collectors.toList()), q).stream().map(this::pub).collect(Collectors.toList());
	}

	static List<JsonObject> page(List<JsonObject> l, Map<String, String> q) {
		int size = Math.max(1, i(q.get("pagesize"))), from = Math.max(0, (i(q.get("page")) - 1) * size);
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	/** A bound of 0 means no bound. */
	static boolean within(JsonObject u, String key, String from, String to) {
		int v = i(s(u, key));
		return (i(from) == 0 || v >= i(from)) && (i(to) == 0 || v <= i(to));
	}

	/** The member as the app sees it: without the store's own keys, with the age from the birth year. */
	JsonObject pub(JsonObject u) {
		JsonObject o = u.deepCopy();
		PRIVATE.forEach(o::remove);
		if (i(s(u, "birthyear")) > 0) {
			o.addProperty("age", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - i(s(u, "birthyear"))));
		}
		return o;
	}

	JsonObject me(Map<String, String> q) {
		Integer id = tokens.get(q.get("auth"));
		JsonObject u = id == null ? null : byId(id);
		if (u == null || !s(u, "username").equals(q.get("username"))) {
			throw new Err("2", "登录已失效，请重新登录");
		}
		return u;
	}

	JsonObject byId(int id) {
		return members.stream().filter(u -> id(u) == id).findFirst().orElse(null);
	}

	JsonObject letter(String id) {
		return letters.stream().filter(m -> s(m, "ID").equals(id)).findFirst().orElse(null);
	}

	static JsonObject known(JsonObject u) {
		if (u == null) {
			throw new Err("1", "会员不存在");
		}
		return u;
	}

	static boolean certified(JsonObject u) {
		return u != null && s(u, "mstatus").equals("1") && s(u, "lovehy").equals("1");
	}

	/** Takes red beans (gives them for a negative count); refused with code 5 when too few. */
	static void pay(JsonObject u, int beans) {
		if (i(s(u, "hdnos")) < beans) {
			throw new Err("5", "红豆数不足");
		}
		u.addProperty("hdnos", String.valueOf(i(s(u, "hdnos")) - beans));
	}

	static JsonObject pick(JsonObject u, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (u.has(k)) {
				o.add(k, u.get(k));
			}
		}
		return o;
	}

	static Stream<JsonObject> stream(JsonArray a) {
		return a.asList().stream().map(JsonElement::getAsJsonObject);
	}

	static String s(JsonObject u, String key) {
		JsonElement e = u.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int id(JsonObject u) {
		return u.get("id").getAsInt();
	}

	static int i(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static double d(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Metres on the sphere. */
	static double dist(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}

	String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	/** As RegisterActivity computes it: each char taken as one byte, lower-case hex. */
	static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(ISO_8859_1)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void form(String s, Map<String, String> q) {
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) {
					q.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
				}
			}
		}
	}

	static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\""), FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

	/** Text parts become parameters; a file part is stored and its parameter is the stored file's name. */
	void multipart(byte[] body, String contentType, Map<String, String> q) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), s = new String(body, ISO_8859_1);
		for (int at = s.indexOf(boundary), next; at >= 0 && !s.startsWith("--", at + boundary.length()); at = next) {
			next = s.indexOf(boundary, at + boundary.length());
			if (next < 0) {
				break;
			}
			String part = s.substring(at + boundary.length() + 2, next - 2);
			int split = part.indexOf("\r\n\r\n");
			String head = part.substring(0, split), value = part.substring(split + 4);
			Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
			if (!name.find()) {
				continue;
			}
			if (file.find()) {
				String stored = "up" + (++seq) + (file.group(1).contains(".") ? file.group(1).substring(file.group(1).lastIndexOf('.')) : ".jpg");
				files.put(stored, value.getBytes(ISO_8859_1));
				q.put(name.group(1), stored);
			} else {
				q.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	/** A small solid PNG whose colour follows the name; an html name gives a plain page, anything else its own name as bytes. */
	static byte[] placeholder(String name) throws IOException {
		if (name.endsWith(".html")) {
			return ("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>").getBytes(UTF_8);
		}
		if (!name.matches(".*\\.(png|jpe?g)")) {
			return name.getBytes(UTF_8);
		}
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int p = 0; p < 256; p++) {
			img.setRGB(p % 16, p / 16, rgb);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	static class Err extends RuntimeException {
		final String code;

		Err(String code, String message) {
			super(message);
			this.code = code;
		}
	}
}
