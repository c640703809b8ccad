// Stands in for the app's REST server (/zzb-api/rest), the Aliyun OSS store, the warehouse API, the chat cloud and the live cloud (all four reached as an HTTP proxy) and the fight socket server.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.crypto.spec.SecretKeySpec;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
	static final String REST = "/zzb-api/rest";
	/** OSS objects: bucket/key -> bytes */
	static final Map<String, byte[]> OSS = new ConcurrentHashMap<>();

	private final HttpServer http;
	private final FightSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StubServer(int port, int socketPort) throws Exception {
		Db.load();
		Units.seedCameras();
		RongCloud.load();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		FightSocket fs;
		try {
			fs = new FightSocket(socketPort);
		} catch (java.net.BindException e) {
			System.out.println("fight socket port " + socketPort + " in use, taking a free one");
			fs = new FightSocket(0);
		}
		socket = fs;
	}

	/** Starts on the port (0 = a free one), with the fight socket server on 8897 (a free port when that is taken). */
	public static StubServer start(int port) throws Exception { return new StubServer(port, 8897); }

	public static StubServer start(int port, int socketPort) throws Exception { return new StubServer(port, socketPort); }

	public int port() { return http.getAddress().getPort(); }

	public int socketPort() { return socket == null ? -1 : socket.port(); }

	public void stop() {
		http.stop(0);
		if (socket != null) socket.stop();
		pool.shutdownNow();
	}

	/** args: [http port (8080)] [fight socket port (8897)] */
	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8897);
		System.out.println("stub server on " + s.port() + ", fight socket on " + s.socketPort());
	}

	private void handle(HttpExchange x) {
		try {
			URI uri = x.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			byte[] in = readAll(x.getRequestBody());
			if (host.endsWith("aliyuncs.com")) oss(x, host, uri, in);
			else if (host.equals(LiveCloud.HOST)) send(x, LiveCloud.handle(uri, in), null, null);
			else if (uri.getPath().startsWith("/push/")) send(x, 200, "application/json", Push.take(uri.getPath().substring(6)).getBytes("UTF-8"));
			else if (uri.getPath().startsWith("/API/WMSAPI/")) send(x, 200, "application/json", Wms.handle(uri).getBytes("UTF-8"));
			else if (host.endsWith("ronghub.com")) send(x, 200, "application/json", RongCloud.handle(uri, in).getBytes("UTF-8"));
			else rest(x, uri, in);
		} catch (Throwable e) {
			e.printStackTrace();
			try { send(x, 500, "text/plain", String.valueOf(e).getBytes("UTF-8")); } catch (Exception ignored) { }
		}
	}

	private void oss(HttpExchange x, String host, URI uri, byte[] in) throws Exception {
		// Unlike Aliyun OSS, this stub checks no request signature or bucket permission, so any
		// PUT, POST, DELETE, HEAD or GET on any key is served.
		String key = host.substring(0, host.indexOf('.')) + uri.getPath();
		String m = x.getRequestMethod();
		x.getResponseHeaders().add("x-oss-request-id", Db.nid());
		// A POST body is stored exactly as received, so an OSS form upload (multipart/form-data)
		// would be kept with its boundaries and form fields, where OSS stores only the file part.
		if ("PUT".equals(m) || "POST".equals(m)) {
			OSS.put(key, in);
			x.getResponseHeaders().add("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(in)).toUpperCase() + "\"");
			send(x, 200, null, new byte[0]);
		} else if ("DELETE".equals(m)) {
			OSS.remove(key);
			send(x, 204, null, null);
		} else {
			byte[] b = OSS.get(key);
			// A missing key under /seed/ gets a generated picture here, where OSS would answer
			// NoSuchKey.
			if (b == null && uri.getPath().startsWith("/seed/")) b = seedImage(uri.getPath());
			if (b == null) {
				send(x, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes("UTF-8"));
				return;
			}
			String p = uri.getPath().toLowerCase();
			// The Content-Type comes from the key's extension, falling back to image/jpeg, and not
			// from the type sent at upload, which OSS stores and returns.
			String type = p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".png") ? "image/png" : p.endsWith(".doc") || p.endsWith(".docx") ? "application/msword" : "image/jpeg";
			if ("HEAD".equals(m)) {
				x.getResponseHeaders().add("Content-Type", type);
				x.getResponseHeaders().add("Content-Length", String.valueOf(b.length));
				x.sendResponseHeaders(200, -1);
				x.close();
			} else send(x, 200, type, b);
		}
	}

	private void rest(HttpExchange x, URI uri, byte[] in) throws Exception {
		String path = uri.getPath();
		if (path.startsWith(REST)) path = path.substring(REST.length());
		String raw = new String(in, "UTF-8");
		Req r = new Req(path, raw);
		r.host = x.getRequestHeaders().getFirst("Host");
		form(r, uri.getRawQuery());
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		String t = raw.trim();
		if (type.contains("x-www-form-urlencoded")) form(r, raw);
		else if (t.startsWith("{")) r.p.putAll(JSON.parseObject(t));
		if (path.startsWith("/unit/plans2/")) {
			send(x, 200, "text/html; charset=utf-8", Plans.html(r.s("id")).getBytes("UTF-8"));
			return;
		}
		if (path.startsWith("/web/")) {// the pages of the web menus, from data/web
			String page = Db.read("data" + path);
			send(x, page == null ? 404 : 200, "text/html; charset=utf-8", String.valueOf(page).getBytes("UTF-8"));
			return;
		}
		JSONObject env = new JSONObject(true);
		try {
			r.me = signedIn(x.getRequestHeaders());
			boolean pub = path.startsWith("/credentials/") || path.startsWith("/public/") || path.equals("/my/oss/token");// registration uploads its photos before sign-in
			if (r.me == null && !pub) throw new Req.Refuse("E1002", "登录已失效，请重新登录");
			Object body;
			synchronized (Db.class) { body = Api.handle(r); }
			env.put("code", "00000");
			env.put("msg", r.msg);
			env.put("body", body);
			if (r.pagination != null) env.put("pagination", r.pagination);
			env.put("buttons", r.buttons);
		} catch (Req.Refuse e) {
			env.put("code", e.code);
			env.put("msg", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			env.put("code", "E0500");
			env.put("msg", "服务器错误：" + e);
		}
		String out;
		synchronized (Db.class) { out = JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect); }
		System.out.println(x.getRequestMethod() + " " + path + " " + r.p.toJSONString() + " -> " + env.get("code") + " " + (out.length() > 300 ? out.substring(0, 300) + "..." : out));
		send(x, 200, "application/json; charset=utf-8", out.getBytes("UTF-8"));
	}

	/** The user of ZZB-ACCESS-USER whose md5 password encrypts ZZB-ACCESS-TIMESTAMP to ZZB-ACCESS-TOKEN. */
	static JSONObject signedIn(Headers h) throws Exception {
		String name = h.getFirst("ZZB-ACCESS-USER"), ts = h.getFirst("ZZB-ACCESS-TIMESTAMP"), token = h.getFirst("ZZB-ACCESS-TOKEN");
		return check(name == null ? null : URLDecoder.decode(name, "UTF-8"), ts, token);
	}

	static JSONObject check(String name, String ts, String token) {
		if (Db.isEmpty(name) || Db.isEmpty(ts) || Db.isEmpty(token)) return null;
		JSONObject u = Api.userByName(name);
		return u != null && token.equals(encrypt(u.getString("password"), ts)) ? u : null;
	}

	/** A small picture for the seed data's OSS keys (seed/...), coloured by the key. */
	static byte[] seedImage(String key) throws Exception {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(key.hashCode() & 0xffffff));
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	static String md5(String s) {
		try { return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))); } catch (Exception e) { throw new IllegalStateException(e); }
	}

	/** AES/ECB/PKCS5 of text with the first 16 bytes of key, as lower-case hex (the app's AESUtil). */
	static String encrypt(String key, String text) {
		try {
			byte[] k = new byte[16], kb = String.valueOf(key).getBytes("UTF-8");
			System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
			return hex(c.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static void form(Req r, String q) throws Exception {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void send(HttpExchange x, int status, String type, byte[] b) throws Exception {
		if (type != null) x.getResponseHeaders().add("Content-Type", type);
		x.sendResponseHeaders(status, b == null || b.length == 0 ? -1 : b.length);
		if (b != null && b.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(b); }
		x.close();
	}
}
