package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.function.Predicate;

/** The server stand-in's stored records, for PeopleChatTest's checks. */
public final class PeopleRecords {
	public static JSONObject get(String kind, String id) {
		return Db.get(kind, id);
	}

	/** Stores a record as the server would on a submit (a new id when it has none). */
	public static JSONObject put(String kind, JSONObject r) {
		return Db.put(kind, r);
	}

	/** A registration as /credentials/reg/submit files it: stored pending, with a to-do for each auditor. */
	public static JSONObject submitReg(JSONObject g) {
		g.put("auditState", 0);
		Db.put("reg", g);
		for (JSONObject a : Users.auditors(g)) Api.todo(a.getString("userId"), "S_USER_AUDIT", g.getString("regId"), "注册审核", g.getString("regRealname") + " 申请注册");
		return g;
	}

	public static void remove(String kind, String id) {
		Db.remove(kind, id);
	}

	public static JSONObject first(String kind, Predicate<JSONObject> p) {
		return Db.first(kind, p);
	}
}
