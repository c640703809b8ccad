// Stands in for RongCloud's service: the users the app server registers with their chat tokens (name, head) and the chat groups (name), answered to the chat SDK stand-in.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RongCloud {
	/** "user:<id>" or "group:<id>" -> {name, portraitUri} */
	static final Map<String, JSONObject> HELD = new ConcurrentHashMap<>();

	/** what the seeded server had registered: its users holding a token, its chat groups and the groups of its fights */
	static void load() {
		HELD.clear();
		for (JSONObject u : Db.all("user")) user(u);
		for (JSONObject g : Db.all("imGroup")) group(g.getString("id"), g.getString("name"));
		for (JSONObject f : Db.all("fight")) group("GROUP:EVENT:" + f.getString("eventId"), f.getString("eventTitle"));
	}

	/** the app server registers a user with the chat token it hands out */
	static void user(JSONObject u) {
		if (!Db.isEmpty(u.getString("rongioToken")))
			HELD.put("user:" + u.getString("userId"), Db.obj("name", u.get("realname"), "portraitUri", u.get("headIcon")));
	}

	static void group(String id, String name) {
		HELD.put("group:" + id, Db.obj("name", name));
	}

	/** GET /user/info.json?id= or /group/info.json?id=: the name and head held, code 404 when none */
	static String handle(URI uri) throws Exception {
		Req r = new Req(uri.getPath(), "");
		StubServer.form(r, uri.getRawQuery());
		JSONObject v = HELD.get(uri.getPath().replaceAll("^/(\\w+)/info\\.json$", "$1") + ":" + r.s("id"));
		if (v == null) return Db.obj("code", 404).toJSONString();
		JSONObject o = Db.copy(v);
		o.put("code", 200);
		return o.toJSONString();
	}
}
