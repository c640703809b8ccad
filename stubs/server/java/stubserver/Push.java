// Stands in for the Aliyun push cloud's sending side: the app's pushes, kept per account until the device bound to it fetches them (GET /push/<account>).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Push {
	/** account (userId) -> pushes not fetched yet, each {messageId, title, content} as the push stand-in hands them to the app */
	static final Map<String, JSONArray> WAITING = new ConcurrentHashMap<>();
	static final AtomicLong SEQ = new AtomicLong();

	static void send(String account, JSONObject payload) {
		if (Db.isEmpty(account)) return;
		JSONObject m = Db.obj("messageId", "p" + SEQ.incrementAndGet(), "title", payload.getString("title"), "content", payload.toJSONString());
		synchronized (WAITING) { WAITING.computeIfAbsent(account, a -> new JSONArray()).add(m); }
	}

	/** The waiting pushes of the account, handed over once. */
	static String take(String account) {
		synchronized (WAITING) {
			JSONArray l = WAITING.remove(account);
			return (l == null ? new JSONArray() : l).toJSONString();
		}
	}

	/** A notice stored for a user: the app counts it ($notice). */
	static JSONObject notice(JSONObject n) {
		send(n.getString("userId"), Db.obj("$commend", "notice", "$notice", true, "$messageId", n.get("id"), "title", n.get("type"), "desc", n.get("content")));
		return n;
	}

	/** A like (dynamic_likes), comment or reply on a dynamic, to its author unless the author did it. */
	static void dynamic(String commend, JSONObject d, JSONObject by, String reply) {
		if (Db.eq(by.get("userId"), d.get("userId"))) return;
		send(d.getString("userId"), dynamicPush(commend, d, by, reply));
	}

	/** A new dynamic (dynamic_new), to every other user. */
	static void dynamicNew(JSONObject d, JSONObject by) {
		for (JSONObject u : Db.all("user")) if (!Db.eq(u.get("userId"), by.get("userId"))) send(u.getString("userId"), dynamicPush("dynamic_new", d, by, ""));
	}

	static JSONObject dynamicPush(String commend, JSONObject d, JSONObject by, String reply) {
		JSONObject p = Db.obj("$commend", commend, "dynamicId", d.get("dynamicId"), "userId", by.get("userId"), "userRealname", by.get("realname"),
				"userHeadIcon", by.get("headIcon"), "userReply", reply, "userReplyTime", Db.now(), "createTime", d.get("createTime"));
		for (String k : new String[]{"content", "pics", "quoteUrl", "quotePic", "quoteContent", "location", "locationLat", "locationLng"}) p.put(k, d.get(k));
		return p;
	}

	/** A fight published (event_create), to a user it calls out; $messageId is that user's notice of it. */
	static void fight(String userId, JSONObject f, JSONObject notice) {
		send(userId, Db.obj("$commend", "event_create", "$action", "xf119://eventsandbox?id=" + f.get("eventId"), "$messageId", notice.get("id"),
				"$remindTo", "FIGHT-COMM", "title", "出警：" + f.get("eventTitle"), "desc", f.get("eventLocation"), "location", f.get("eventLocation"),
				"locationLat", f.get("eventLocationLat"), "locationLng", f.get("eventLocationLng"), "time", f.get("eventTime")));
	}
}
