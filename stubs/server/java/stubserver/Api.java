// Stands in for the server's REST routing: a table of path prefixes to record kinds, generic list/detail/store/remove verbs, and the special handlers.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Api {
	interface H { Object h(Req r); }

	static final Map<String, H> SPECIAL = new HashMap<>();

	static void on(String path, H h) { SPECIAL.put(path, h); }

	/** path prefix -> kind; the longest prefix wins */
	static final String[][] ROUTES = {
			{"/unit/enterprise/planImage/", "planImage"}, {"/unit/manager/enterprise/planImage/", "planImage"},
			{"/unit/enterprise/", "unit"}, {"/unit/manager/enterprise/", "unit"}, {"/credentials/reg/enterprise/", "unit"},
			{"/unit/media/", "unit"}, {"/unit/building/", "building"}, {"/unit/manager/building/", "building"},
			{"/unit/inst/inspection/", "instInsp"}, {"/unit/inst/familiarize/", "fami"}, {"/unit/inst/deploy/", "deploy"},
			{"/unit/inst/", "inst"}, {"/unit/manager/inst/", "inst"}, {"/unit/setup/", "setup"}, {"/unit/drill/", "drill"},
			{"/chemical/classify/", "chemClass"}, {"/chemical/", "chemical"}, {"/unit/chemical/", "unitChem"}, {"/unit/manager/chemical/", "unitChem"},
			{"/unit/webcam/", "webcam"}, {"/unit/manager/webcam/", "webcam"}, {"/my/webcam/", "myWebcam"},
			{"/water/firehydrant/inspection/", "hydrantInsp"}, {"/water/firehydrant/", "hydrant"}, {"/unit/hydrant/", "hydrant"},
			{"/water/naturalwater/inspection/", "waterInsp"}, {"/water/naturalwater/", "water"}, {"/latent/", "latent"},
			{"/unit/plans/", "plan"}, {"/fight/engine/", "fight"}, {"/fight/event/", "fight"}, {"/station/car/", "car"},
			{"/fight/duty/task/", "dutyTask"}, {"/fight/duty/", "duty"}, {"/general/dynamic/", "dynamic"},
			{"/live/channel/", "live"}, {"/live/comment", "liveComment"}, {"/live/group/", "liveGroup"}, {"/task/", "task"},
			{"/my/todo/", "todo"}, {"/user/", "user"}, {"/general/org/", "org"}, {"/rbac/group/", "group"}, {"/my/notice/", "notice"},
			{"/general/feedback/", "feedback"}, {"/general/business/log/", "log"}, {"/im/rongio/group/", "imGroup"}};

	/** the field a list's posted "id" names, per kind (the parent record) */
	static final Map<String, String> PARENT = new HashMap<>();
	/** rights that answers carry when the user holds them (the others depend on a record's state) */
	static final Set<String> STATIC = new HashSet<>(Arrays.asList("ADD", "EDIT", "INSPECTION", "DELETE", "PLAN", "ADD_BUILDING", "ADD_UNIT",
			"DRILL", "DOWNLOAD", "SCAN", "CREATE", "LIVE_PUB", "PLANS_EDIT", "MEDIA_ADD", "MEDIA_REMOVE", "PLAN-READING-MODEL", "DRILL-LIST",
			"INSPECTION-LIST"));
	static final Set<String> CONTROL = new HashSet<>(Arrays.asList("page", "rows", "keyword", "k", "lat", "lng", "locationLat", "locationLng",
			"orderby", "sorts", "distance", "include", "id", "type", "fq", "Rows", "Page"));

	static {
		PARENT.put("instInsp", "instId");
		PARENT.put("fami", "enterpriseId");
		PARENT.put("hydrantInsp", "fireHydrantId");
		PARENT.put("waterInsp", "naturalWaterId");
		PARENT.put("setup", "enterpriseId");
		PARENT.put("liveComment", "objectId");
	}

	static Object handle(Req r) {
		H h = SPECIAL.get(r.path);
		if (h == null) h = SPECIAL.get(r.path.replaceAll("(/\\d{8})?/?$", ""));
		if (h == null && r.path.startsWith("/public/constant/")) return Users.constant(r);
		if (h == null && r.path.contains("/media/")) return media(r);
		if (h != null) return h.h(r);
		return generic(r);
	}

	static String kind(String path) {
		String best = null;
		int len = 0;
		for (String[] x : ROUTES) if (path.startsWith(x[0]) && x[0].length() > len) { best = x[1]; len = x[0].length(); }
		return best;
	}

	/** the last segment that is not a date stamp like 20170508 */
	static String verb(String path) {
		String[] s = path.split("/");
		for (int i = s.length - 1; i >= 0; i--) if (!s[i].matches("\\d*")) return s[i];
		return "";
	}

	static Object generic(Req r) {
		String kind = kind(r.path), verb = verb(r.path);
		if (kind == null) throw new Req.Refuse("E0404", "接口不存在：" + r.path);
		switch (verb) {
			case "list": case "mylist": case "alllist": case "listbyenter": case "my": case "search": case "history":
				return list(r, kind, verb.startsWith("my") ? Db.find(kind, x -> r.uid().equals(x.getString("userId"))) : Db.all(kind));
			case "detail": case "preview": case "info":
				return detail(r, kind);
			case "create": case "add": case "publish": case "modify": case "update": case "save": case "upload":
				return store(r, kind).getString(Db.idf(kind));
			case "remove": case "delete":
				Db.remove(kind, id(r, kind));
				return null;
			default:
				throw new Req.Refuse("E0404", "接口不存在：" + r.path);
		}
	}

	static String id(Req r, String kind) { return r.s(Db.idf(kind), "id", kind + "Id"); }

	/** per-kind additions to Db.view for lists and details */
	static final Map<String, Function<JSONObject, JSONObject>> VIEW = new HashMap<>();

	static JSONObject out(String kind, JSONObject x) {
		JSONObject v = Db.view(kind, x);
		return VIEW.containsKey(kind) && v != null ? VIEW.get(kind).apply(v) : v;
	}

	static List<JSONObject> outs(String kind, List<JSONObject> l) { return l.stream().map(x -> out(kind, x)).collect(Collectors.toList()); }

	static JSONObject need(String kind, String id) {
		JSONObject o = Db.get(kind, id);
		if (o == null) throw new Req.Refuse("ER404", "记录不存在或已删除");
		return o;
	}

	static JSONObject detail(Req r, String kind) {
		rights(r);
		return out(kind, need(kind, id(r, kind)));
	}

	/** Filters by the posted keys (keyword on any text; orgId on the org subtree; others equal when the record has the field), newest first, paged. */
	static List<JSONObject> list(Req r, String kind, List<JSONObject> base) {
		rights(r);
		String kw = r.s("keyword", "k");
		String parent = PARENT.get(kind);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : base) {
			boolean ok = kw.isEmpty() || x.values().stream().anyMatch(v -> v instanceof String && ((String) v).contains(kw));
			if (parent != null && r.has("id") && !Db.eq(x.get(parent), r.s("id"))) ok = false;
			for (String k : r.p.keySet()) {
				if (!ok || CONTROL.contains(k) || r.s(k).isEmpty() || !x.containsKey(k)) continue;
				if ("orgId".equals(k)) ok = Db.subtree(r.s(k)).contains(x.getString("orgId"));
				else ok = r.s(k).equals(x.getString(k)) || !Collections.disjoint(Db.split(r.s(k)), Db.split(x.getString(k)));
			}
			if (ok) l.add(x);
		}
		Collections.reverse(l);
		return r.page(outs(kind, l));
	}

	/** Creates (no id posted) or updates a record from the posted keys. */
	static JSONObject store(Req r, String kind) {
		String id = r.s(Db.idf(kind));
		JSONObject x = id.isEmpty() ? null : Db.get(kind, id);
		boolean created = x == null;
		if (created) x = new JSONObject(true);
		for (String k : r.p.keySet()) if (!"page".equals(k) && !"objectKeys".equals(k) && !"id".equals(k)) x.put(k, r.p.get(k));
		if (created) {
			if (x.get("userId") == null) x.put("userId", r.uid());
			if (x.get("createTime") == null) x.put("createTime", Db.now());
		}
		x.put("modifyTime", Db.now());
		Db.put(kind, x);
		Db.fixMedias(x, x.getString(Db.idf(kind)));
		if (r.has("objectKeys")) Db.addMedias(x, r.s("objectKeys"), x.getString(Db.idf(kind)));
		return x;
	}

	/** .../media/list|upload|create|remove|delete on the medias of the record named by the posted keys */
	static Object media(Req r) {
		String kind = kind(r.path), verb = verb(r.path);
		String[] keys = {Db.idf(kind), "instId", "naturalWaterId", "fireHydrantId", "buildingId", "enterpriseId", "id"};
		JSONObject x = null;
		if ("unitChem".equals(kind)) x = Db.get(kind, r.s("enterpriseId") + "_" + r.s("chemicalId"));
		for (String k : keys) if (x == null && r.has(k)) x = Db.get(kind, r.s(k));
		if (verb.equals("remove") || verb.equals("delete")) {
			// the medias of the record named as the upload named it (a unit's chemicals by enterpriseId)
			List<JSONObject> in = "unitChem".equals(kind) ? Db.by(kind, "enterpriseId", r.s("enterpriseId")) : new ArrayList<>();
			for (String k : new String[]{Db.idf(kind), kind + "Id", "id"}) if (in.isEmpty() && Db.get(kind, r.s(k)) != null) in.add(Db.get(kind, r.s(k)));
			if (in.isEmpty()) throw new Req.Refuse("ER404", "记录不存在或已删除");
			String mid = r.s("mediaId");
			for (JSONObject o : in) {
				JSONArray m = o.getJSONArray("medias");
				if (m != null) m.removeIf(e -> e instanceof JSONObject && mid.equals(((JSONObject) e).getString("multimediaId")));
			}
			return null;
		}
		if (x == null) throw new Req.Refuse("ER404", "记录不存在或已删除");
		if (verb.equals("list")) {
			r.buttons("MEDIA_ADD", "MEDIA_REMOVE");
			JSONArray m = x.getJSONArray("medias");
			List<Object> l = m == null ? new ArrayList<>() : new ArrayList<>(m);
			Collections.reverse(l);
			return r.page(l);
		}
		Db.addMedias(x, r.s("objectKeys", "objectIds"), x.getString(Db.idf(kind)));
		return "unit".equals(kind) ? Db.view(kind, x) : null;
	}

	// ---- users and rights ----

	static JSONObject userByName(String name) {
		String n = name.startsWith("@") ? name.substring(1) : name;
		return Db.first("user", u -> n.equals(u.getString("username")) || n.equals(u.getString("phone")) || ("@" + n).equals(u.getString("username")));
	}

	static boolean can(Req r, String right) { return r.me != null && contains(r.me.getJSONArray("rights"), right); }

	static boolean contains(JSONArray a, Object o) { return a != null && a.contains(o); }

	static void rights(Req r) {
		JSONArray a = r.me == null ? null : r.me.getJSONArray("rights");
		if (a != null) for (Object o : a) if (STATIC.contains(o)) r.buttons((String) o);
	}

	static List<JSONObject> near(List<JSONObject> l, Req r, String latF, String lngF) {
		Double lat = r.d("lat") != null ? r.d("lat") : r.d("locationLat"), lng = r.d("lng") != null ? r.d("lng") : r.d("locationLng");
		if (lat == null || lng == null) return l;
		for (JSONObject x : l)
			if (x.getDouble(latF) != null && x.getDouble(lngF) != null)
				x.put("distance", String.format(Locale.US, "%.2f", Db.km(lat, lng, x.getDouble(latF), x.getDouble(lngF))));
		return l.stream().sorted(Comparator.comparingDouble(x -> x.get("distance") == null ? 1e9 : x.getDoubleValue("distance"))).collect(Collectors.toList());
	}

	/** A to-do for a user. */
	static JSONObject todo(String userId, String type, String objectId, String name, String content) {
		return Db.put("todo", Db.obj("todoUserId", userId, "userId", userId, "todoType", type, "todoObjectId", objectId, "todoName", name,
				"todoContent", content, "todoCreateTime", Db.now(), "todoState", "0"));
	}

	static void closeTodos(String type, String objectId, String userId) {
		for (JSONObject t : Db.by("todo", "todoObjectId", objectId))
			if (type.equals(t.getString("todoType")) && (userId == null || userId.equals(t.getString("todoUserId")))) t.put("todoState", "2"); // 已完成 to the app (TodoFmt.STATUS_FINISHED)
	}

	/** A notice for a user (the message tab). */
	static JSONObject notice(String userId, String type, String content, String action) {
		return Push.notice(Db.put("notice", Db.obj("userId", userId, "type", type, "content", content, "action", action,
				"createTime", Db.now(), "readOrNot", false)));
	}

	static {
		Users.init();
		Units.init();
		Plans.init();
		Waters.init();
		Fights.init();
		Social.init();
	}
}
