/*
 * Gives tests read access to stored records: get and by pass their arguments straight to Db, and
 * count gathers the "unit" records whose orgId is in the set Db.subtree returns for the given org.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;

/** Lets the unit tests read the stand-in's records. */
public final class UnitsPeek {
	public static JSONObject get(String kind, String id) { return Db.get(kind, id); }

	public static List<JSONObject> by(String kind, String field, Object value) { return Db.by(kind, field, value); }

	public static int count(String orgId) {
		Set<String> orgs = Db.subtree(orgId);
		return Db.find("unit", u -> orgs.contains(u.getString("orgId"))).size();
	}
}
