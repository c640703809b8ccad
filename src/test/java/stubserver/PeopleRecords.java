package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.function.Predicate;

/** The server stand-in's stored records, for PeopleChatTest's checks. */
public final class PeopleRecords {
	public static JSONObject get(String kind, String id) {
		return Db.get(kind, id);
	}

	public static JSONObject first(String kind, Predicate<JSONObject> p) {
		return Db.first(kind, p);
	}
}
