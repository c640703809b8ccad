// Stands in for RongCloud's service: the users the app server registers with their chat tokens (name, head) and the chat groups (name), answered to the chat SDK stand-in, and the messages sent through the SDK, kept for each recipient until its SDK fetches them.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class RongCloud {
	/** "user:<id>" or "group:<id>" -> {name, portraitUri} */
	static final Map<String, JSONObject> HELD = new ConcurrentHashMap<>();
	/** userId -> messages sent to the user not fetched yet, each {type, targetId (as the recipient sees it), fromUserId, objectName, content, sentTime} */
	static final Map<String, JSONArray> WAITING = new ConcurrentHashMap<>();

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

	/** the members of a chat group of the app server, or of a fight's group GROUP:EVENT:<id> (the users taking part in the fight) */
	static Set<String> members(String groupId) {
		Set<String> l = new LinkedHashSet<>();
		JSONObject g = Db.get("imGroup", groupId), f = groupId.startsWith("GROUP:EVENT:") ? Db.get("fight", groupId.substring(12)) : null;
		if (g != null) for (Object u : g.getJSONArray("users")) l.add(String.valueOf(u));
		if (f != null) for (Object p : f.getJSONArray("parts")) l.add(((JSONObject) p).getString("userId"));
		return l;
	}

	/** POST /message/send.json (fromUserId, type private|group, targetId, objectName, content, sentTime): kept for the other user, or every member of the group but the sender */
	static String send(Req r) {
		boolean group = "group".equals(r.s("type"));
		Set<String> to = group ? members(r.s("targetId")) : new LinkedHashSet<>();
		if (!group) to.add(r.s("targetId"));
		to.remove(r.s("fromUserId"));
		JSONObject m = Db.obj("type", r.s("type"), "targetId", group ? r.s("targetId") : r.s("fromUserId"), "fromUserId", r.s("fromUserId"),
				"objectName", r.s("objectName"), "content", r.s("content"), "sentTime", r.s("sentTime"));
		synchronized (WAITING) { for (String u : to) WAITING.computeIfAbsent(u, x -> new JSONArray()).add(m); }
		return Db.obj("code", 200).toJSONString();
	}

	/** GET /message/receive.json?userId=: the user's waiting messages, handed over once */
	static String receive(String userId) {
		synchronized (WAITING) {
			JSONArray l = WAITING.remove(userId);
			return Db.obj("code", 200, "messages", l == null ? new JSONArray() : l).toJSONString();
		}
	}

	/** GET /user/info.json?id= or /group/info.json?id=: the name and head held, code 404 when none; and the messages (above) */
	static String handle(URI uri, byte[] in) throws Exception {
		Req r = new Req(uri.getPath(), "");
		StubServer.form(r, uri.getRawQuery());
		StubServer.form(r, new String(in, "UTF-8"));
		if (uri.getPath().equals("/message/send.json")) return send(r);
		if (uri.getPath().equals("/message/receive.json")) return receive(r.s("userId"));
		JSONObject v = HELD.get(uri.getPath().replaceAll("^/(\\w+)/info\\.json$", "$1") + ":" + r.s("id"));
		if (v == null) return Db.obj("code", 404).toJSONString();
		JSONObject o = Db.copy(v);
		o.put("code", 200);
		return o.toJSONString();
	}
}
