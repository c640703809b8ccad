// Stands in for the fight socket server (port 8897): length-prefixed JSON frames, conn/join/leave/move/command in, event_conned/joined/leaved/sync/stoped out.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

final class FightSocket {
	static final class Conn {
		final Socket s;
		String userId, eventId;

		Conn(Socket s) { this.s = s; }

		synchronized void send(String json) {
			try {
				byte[] b = json.getBytes("UTF-8");
				OutputStream o = s.getOutputStream();
				o.write(new byte[]{(byte) (b.length >> 24), (byte) (b.length >> 16), (byte) (b.length >> 8), (byte) b.length});
				o.write(b);
				o.flush();
			} catch (Exception ignored) { }
		}
	}

	static final Set<Conn> CONNS = ConcurrentHashMap.newKeySet();
	private final ServerSocket server;

	FightSocket(int port) throws Exception {
		server = new ServerSocket(port);
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Conn c = new Conn(server.accept());
					CONNS.add(c);
					Thread r = new Thread(() -> read(c), "fight-socket-conn");
					r.setDaemon(true);
					r.start();
				} catch (Exception ignored) { }
			}
		}, "fight-socket");
		t.setDaemon(true);
		t.start();
	}

	int port() { return server.getLocalPort(); }

	void stop() {
		try { server.close(); } catch (Exception ignored) { }
		for (Conn c : CONNS) try { c.s.close(); } catch (Exception ignored) { }
		CONNS.clear();
	}

	private void read(Conn c) {
		try {
			DataInputStream in = new DataInputStream(c.s.getInputStream());
			while (true) {
				int len = in.readInt();
				if (len <= 0) continue;
				byte[] b = new byte[len];
				in.readFully(b);
				try {
					synchronized (Db.class) { handle(c, JSON.parseObject(new String(b, "UTF-8"))); }
				} catch (Exception e) {
					e.printStackTrace();
					c.send(JSON.toJSONString(Db.obj("code", "E0001", "msg", "socket操作失败：" + e.getMessage())));
				}
			}
		} catch (Exception e) {
			CONNS.remove(c);
		}
	}

	private void handle(Conn c, JSONObject m) throws Exception {
		System.out.println("fight socket <- " + m.toJSONString());
		String name = m.getString("username") == null ? null : URLDecoder.decode(m.getString("username"), "UTF-8");
		JSONObject u = StubServer.check(name, m.getString("timestamp"), m.getString("token"));
		if (u == null) {
			c.send(JSON.toJSONString(Db.obj("code", "E1002", "msg", "登录已失效，请重新登录")));
			return;
		}
		String eventId = m.getString("eventId");
		JSONObject f = Db.get("fight", eventId);
		if (f == null) {
			c.send(JSON.toJSONString(Db.obj("code", "ER404", "msg", "战斗不存在")));
			return;
		}
		c.userId = u.getString("userId");
		c.eventId = eventId;
		if (m.getDoubleValue("lat") != 0) {
			u.put("locationLat", m.getDouble("lat"));
			u.put("locationLng", m.getDouble("lng"));
		}
		switch (String.valueOf(m.getString("cmd"))) {
			case "conn": {
				List<JSONObject> geos = persons(f);
				double lat = f.getDoubleValue("eventLocationLat") != 0 ? f.getDoubleValue("eventLocationLat") : m.getDoubleValue("lat");
				double lng = f.getDoubleValue("eventLocationLng") != 0 ? f.getDoubleValue("eventLocationLng") : m.getDoubleValue("lng");
				Set<String> connected = new HashSet<>();
				for (Object o : f.getJSONArray("parts")) connected.add(((JSONObject) o).getString("connectedFireHydrantId"));
				for (JSONObject g : Db.geos(new HashSet<>(Arrays.asList("hydrant", "water", "building")), lat, lng)) {
					if (g.getDoubleValue("distance") > 5) continue;
					if (connected.contains(g.getString("geoId")) && "hydrant".equals(g.getString("geoType"))) g = Fights.hydrantGeo(Db.get("hydrant", g.getString("geoId")), true);
					geos.add(slim(g));
				}
				c.send(msg("event_conned", "已接入战斗", geos));
				break;
			}
			case "join": {
				JSONObject p = Fights.partOf(f, u);
				p.put("userPartState", 1);
				p.put("eventJoinTime", Db.now());
				p.remove("eventDropTime");
				c.send(msg("event_joined", "已加入战斗", Collections.singletonList(person(u))));
				sync(eventId, Collections.singletonList(person(u)));
				break;
			}
			case "leave": {
				JSONObject p = Fights.partOf(f, u);
				p.put("userPartState", 2);
				p.put("eventDropTime", System.currentTimeMillis());
				c.send(msg("event_leaved", "已离开战斗", new ArrayList<>()));
				break;
			}
			case "move":
				sync(eventId, Collections.singletonList(person(u)));
				break;
			case "command":
				broadcast(eventId, "cmd_released", m.getString("message"), new ArrayList<>());
				break;
			default:
				c.send(JSON.toJSONString(Db.obj("code", "E0001", "msg", "未知命令：" + m.getString("cmd"))));
		}
	}

	static String msg(String cmd, String message, List<JSONObject> geos) {
		return JSON.toJSONString(Db.obj("code", "00000", "msg", "", "body", Db.obj("cmd", cmd, "message", message, "data", Db.obj("geos", geos))),
				SerializerFeature.DisableCircularReferenceDetect);
	}

	static void broadcast(String eventId, String cmd, String message, List<JSONObject> geos) {
		String s = msg(cmd, message, geos);
		for (Conn c : CONNS) if (eventId.equals(c.eventId)) c.send(s);
	}

	static void sync(String eventId, List<JSONObject> geos) { broadcast(eventId, "event_sync", "", geos); }

	/** the participants that have a place, as person geos */
	static List<JSONObject> persons(JSONObject f) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : f.getJSONArray("parts")) {
			JSONObject p = (JSONObject) o;
			JSONObject u = Db.get("user", p.getString("userId"));
			if (u != null && u.get("locationLat") != null && p.getIntValue("userPartState") != 2) l.add(person(u));
		}
		return l;
	}

	static JSONObject person(JSONObject u) {
		JSONObject car = Db.first("car", c -> Db.eq(c.get("userId"), u.get("userId")));
		return Db.obj("geoId", u.get("userId"), "geoType", "person", "geoTitle", car != null ? car.get("carName") : u.get("realname"),
				"geoCover", u.get("headIcon"), "geoLocationLat", u.getString("locationLat"), "geoLocationLng", u.getString("locationLng"),
				"geoObjectState", "1", "iconName", car != null ? "icon_car_action" : "icon_person", "realname", u.get("realname"), "phone", u.get("phone"),
				"orgName", Db.orgName(u.getString("orgId")));
	}

	static JSONObject slim(JSONObject g) {
		return Db.obj("geoId", g.get("geoId"), "geoType", g.get("geoType"), "geoTitle", g.get("geoTitle"), "geoCover", g.get("geoCover"),
				"geoLocation", g.get("geoLocation"), "geoLocationLat", g.getString("geoLocationLat"), "geoLocationLng", g.getString("geoLocationLng"),
				"geoObjectState", g.getString("geoObjectState") == null ? "0" : g.getString("geoObjectState"), "iconName", g.get("iconName"), "distance", g.get("distance"));
	}
}
