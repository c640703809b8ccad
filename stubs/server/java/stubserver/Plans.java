// Stands in for the server's fire plans: plans with items, audits, comments and collections, and the deploy records of key parts.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.Api.on;

final class Plans {
	static void init() {
		Api.VIEW.put("plan", Plans::plan);
		on("/unit/plans/list", r -> {
			Set<String> orgs = Db.subtree(r.s("orgId").isEmpty() ? r.me.getString("orgId") : r.s("orgId"));
			r.p.remove("orgId");
			List<String> tags = Db.split((String) r.p.remove("enterpriseTags"));
			return Api.list(r, "plan", Db.find("plan", p -> p.getIntValue("planState") == 2 && orgs.contains(p.getString("orgId")) && (tags.isEmpty()
					|| Db.get("unit", p.getString("enterpriseId")) != null && !Collections.disjoint(tags, Db.split(Db.get("unit", p.getString("enterpriseId")).getString("enterpriseTags"))))));
		});
		on("/unit/plans/list/conditions", r -> Users.filters(r, "orgId:辖区:", "enterpriseTags:单位标签:" + Units.pairs(Db.dict("TagsFireTag"))));
		on("/unit/plans/recommend/list", r -> {
			List<JSONObject> l = Db.find("plan", p -> p.getIntValue("planState") == 2);
			Collections.shuffle(l);
			return Api.outs("plan", l.subList(0, Math.min(10, l.size())));
		});
		on("/my/collection/preplan/list", r -> Api.list(r, "plan", Db.find("plan", p -> collected(p, r.uid()))));
		on("/unit/plans/collect/add", r -> collect(r, true));
		on("/unit/plans/collect/remove", r -> collect(r, false));
		on("/unit/plans/detail", Plans::detail);
		on("/unit/plans/editor/preview", Plans::detail);
		on("/unit/plans/history", r -> Api.outs("plan", Db.by("plan", "enterpriseId", r.s("enterId", "enterpriseId"))));
		on("/unit/plans/comment/options", r -> Db.get("dict", "PlanCommentOptions").getJSONArray("values"));
		on("/unit/plans/comment/publish", r -> {
			JSONObject p = Api.need("plan", r.s("planId"));
			comments(p).add(Db.obj("id", Db.nid(), "type", 2, "planId", p.get("planId"), "userId", r.uid(), "username", r.me.get("realname"),
					"content", r.s("content"), "score", r.i("score", 5), "createTime", Db.now()));
			p.put("sysScore", String.format(Locale.US, "%.1f", comments(p).stream().mapToInt(c -> ((JSONObject) c).getIntValue("score")).average().orElse(0)));
			p.put("commentUsername", r.me.get("realname"));
			p.put("commentContent", r.s("content"));
			return null;
		});
		on("/unit/plans/editor/list", r -> Api.list(r, "plan", Db.find("plan", p -> Db.eq(p.get("enterpriseId"), r.s("enterId"))
				&& ("0".equals(r.s("type")) ? p.getIntValue("planState") == 0 : p.getIntValue("planState") >= 1))));
		on("/unit/plans/editor/create", r -> {
			JSONObject u = Api.need("unit", r.s("enterpriseId"));
			int version = Db.by("plan", "enterpriseId", u.get("enterpriseId")).stream().mapToInt(p -> p.getIntValue("version")).max().orElse(0) + 1;
			JSONObject ref = Db.get("plan", r.s("referenceId"));
			JSONObject p = Db.put("plan", Db.obj("enterpriseId", u.get("enterpriseId"), "orgId", u.get("orgId"), "planName", ref != null ? ref.get("planName") : u.get("enterpriseName") + "灭火预案",
					"planNumber", "YA-" + u.get("enterpriseId") + "-" + version, "version", version, "planState", 0, "userId", r.uid(), "createUserId", r.uid(),
					"planEditor", r.me.get("realname"), "createTime", Db.now(), "modifyTime", Db.now(), "sysScore", "0", "collectors", new JSONArray(),
					"audits", new JSONArray(), "comments", new JSONArray()));
			if (ref != null) for (JSONObject it : items(ref.getString("planId"))) {
				JSONObject c = Db.copy(it);
				c.remove("itemId");
				c.put("plansId", p.get("planId"));
				Db.put("planItem", c);
			}
			return plan(Db.view("plan", p));
		});
		on("/unit/plans/editor/delete", r -> {
			for (JSONObject it : items(r.s("planId"))) Db.remove("planItem", it.get("itemId"));
			Db.remove("plan", r.s("planId"));
			return null;
		});
		on("/unit/plans/editor/modify", r -> {
			JSONObject p = Api.need("plan", r.s("planId"));
			for (String k : new String[]{"planName", "planNumber", "planEditor", "planAuditing1", "planAuditing2"}) if (r.has(k)) p.put(k, r.s(k));
			p.put("modifyTime", Db.now());
			return null;
		});
		on("/unit/plans/editor/itemModify", r -> {
			JSONObject p = Api.need("plan", r.s("planId"));
			JSONObject it = Db.get("planItem", r.s("itemId"));
			if (it == null) {
				int at = r.i("itemOrderby", items(p.getString("planId")).size());
				for (JSONObject o : items(p.getString("planId"))) if (o.getIntValue("itemOrderby") >= at) o.put("itemOrderby", o.getIntValue("itemOrderby") + 1);
				it = Db.put("planItem", Db.obj("plansId", p.get("planId"), "itemOrderby", at, "itemType", r.i("itemType", 1), "createTime", Db.now(), "createUserId", r.uid()));
			}
			for (String k : new String[]{"itemContent", "itemPics", "itemStyle"}) if (r.p.containsKey(k)) it.put(k, r.s(k));
			if (r.has("itemType")) it.put("itemType", r.i("itemType", 1));
			it.put("modifyTime", Db.now());
			it.put("modifyUserId", r.uid());
			p.put("modifyTime", Db.now());
			return it.getString("itemId");
		});
		on("/unit/plans/editor/itemDelete", r -> {
			JSONObject it = Api.need("planItem", r.s("itemId"));
			Db.remove("planItem", r.s("itemId"));
			JSONObject p = Db.get("plan", it.getString("plansId"));
			if (p != null) p.put("modifyTime", Db.now());
			return null;
		});
		on("/unit/plans/editor/sort", r -> {
			JSONArray ids = r.array();
			for (int i = 0; i < ids.size(); i++) {
				JSONObject it = Db.get("planItem", ids.getString(i));
				if (it != null) it.put("itemOrderby", i);
			}
			return null;
		});
		on("/unit/plans/editor/submit", r -> {
			JSONObject p = Api.need("plan", r.s("planId"));
			p.put("planState", 1);
			for (JSONObject a : auditors(p)) Api.todo(a.getString("userId"), "U_PLANS_AUDIT", p.getString("planId"), "预案审核", p.getString("planName"));
			return null;
		});
		on("/unit/plans/editor/toAudit", r -> {
			JSONObject p = Api.need("plan", r.s("planId"));
			if (p.getIntValue("planState") == 1 && auditors(p).stream().anyMatch(a -> r.uid().equals(a.getString("userId")))) r.buttons("AUDIT");
			return null;
		});
		on("/unit/plans/editor/audit", r -> {
			JSONObject p = Api.need("plan", r.s("planId"));
			boolean pass = r.i("type", 3) == 3;
			JSONArray audits = p.getJSONArray("audits");
			if (audits == null) p.put("audits", audits = new JSONArray());
			audits.add(Db.obj("id", Db.nid(), "type", r.i("type", 3), "planId", p.get("planId"), "userId", r.uid(), "username", r.me.get("realname"),
					"subject", (pass ? "审核通过 - " : "审核退回 - ") + r.me.get("realname"), "content", r.s("content"), "createTime", Db.now()));
			p.put("planState", pass ? 2 : 0);
			if (pass) {
				if (Db.isEmpty(p.getString("planAuditing1"))) p.put("planAuditing1", r.me.get("realname"));
				else p.put("planAuditing2", r.me.get("realname"));
				JSONObject u = Db.get("unit", p.getString("enterpriseId"));
				if (u != null) u.put("enterprisePlanId", p.get("planId"));
			}
			Api.closeTodos("U_PLANS_AUDIT", p.getString("planId"), null);
			Api.notice(p.getString("userId"), "预案审核", p.get("planName") + (pass ? " 审核通过" : " 被退回"), "");
			return null;
		});
		// deploy records of key parts
		on("/unit/inst/deploy/modify", r -> {
			JSONObject d = JSON.parseObject(r.raw);
			JSONObject old = Db.get("deploy", d.getString("id"));
			if (old == null) {
				d.remove("id");
				d.put("type", 1);
				d.put("createUserId", r.uid());
				d.put("createTime", Db.now());
			} else d = merge(old, d);
			d.put("state", 1);
			d.put("modifyUserId", r.uid());
			d.put("modifyTime", Db.now());
			JSONObject inst = Db.get("inst", d.getString("instId"));
			if (inst != null) d.put("enterpriseId", inst.get("enterpriseId"));
			for (JSONObject o : Db.by("deploy", "instId", d.get("instId"))) if (!Db.eq(o.get("id"), d.get("id"))) o.put("state", 0);
			return Db.put("deploy", d).getString("id");
		});
		on("/unit/inst/deploy/detail", r -> {
			if (Api.can(r, "EDIT")) r.buttons("EDIT");
			return deploy(Api.need("deploy", r.s("deployId", "id")));
		});
		on("/unit/inst/deploy/list", r -> Api.list(r, "deploy", Db.find("deploy", d -> Db.eq(d.get("enterpriseId"), r.s("enterpriseId"))
				&& (!r.has("instId") || Db.eq(d.get("instId"), r.s("instId"))))).stream().map(Plans::deploy).collect(Collectors.toList()));
		on("/unit/inst/deploy/modify/org/selector", r -> {
			JSONObject u = Db.get("unit", r.s("enterpriseId"));
			Set<String> withCars = Db.all("car").stream().map(c -> c.getString("orgId")).collect(Collectors.toSet());
			return Db.geos(new HashSet<>(Arrays.asList("X1", "X2", "X3", "X4", "X5")), r.d("lat"), r.d("lng")).stream()
					.filter(g -> withCars.contains(g.getString("geoId")) || (u != null && Db.eq(u.get("orgId"), g.get("geoId")))).collect(Collectors.toList());
		});
		on("/unit/inst/deploy/modify/car/selector", r -> Api.outs("car", Db.by("car", "orgId", r.s("orgId"))));
	}

	/** the unit's approved plan as a web page (/unit/plans2/review|print?id=unit) */
	static String html(String unitId) {
		JSONObject p = Db.find("plan", x -> Db.eq(x.get("enterpriseId"), unitId) && x.getIntValue("planState") == 2).stream()
				.max(Comparator.comparingInt(x -> x.getIntValue("version"))).orElse(null);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		if (p == null) b.append("<p>该单位暂无预案</p>");
		else {
			b.append("<h2>").append(p.get("planName")).append("</h2><p>").append(p.get("planNumber")).append("</p>");
			for (JSONObject i : items(p.getString("planId"))) {
				b.append(i.getIntValue("itemType") == 1 ? "<h3>" : "<p>").append(i.get("itemContent")).append(i.getIntValue("itemType") == 1 ? "</h3>" : "</p>");
				for (String k : Db.split(i.getString("itemPics"))) b.append("<img src=\"http://zzb-oss-01.oss-cn-hangzhou.aliyuncs.com/").append(k).append("\"/>");
			}
		}
		return b.append("</body></html>").toString();
	}

	static List<JSONObject> items(String planId) {
		List<JSONObject> l = Db.by("planItem", "plansId", planId);
		l.sort(Comparator.comparingInt(i -> i.getIntValue("itemOrderby")));
		return l;
	}

	static JSONArray comments(JSONObject p) {
		if (p.getJSONArray("comments") == null) p.put("comments", new JSONArray());
		return p.getJSONArray("comments");
	}

	static boolean collected(JSONObject p, String uid) { return Api.contains(p.getJSONArray("collectors"), uid); }

	/** PlanInfo: unit, creator, tags, items in order, pics of the picture items */
	static JSONObject plan(JSONObject v) {
		JSONObject u = Db.get("unit", v.getString("enterpriseId"));
		if (u != null) {
			v.put("enterpriseTags", u.get("enterpriseTags"));
			v.put("enterpriseLocation", u.get("enterpriseLocation"));
			Db.tags(v, u.getString("enterpriseTags"), false);
		}
		List<JSONObject> items = items(v.getString("planId"));
		v.put("items", items);
		v.put("pics", items.stream().map(i -> i.getString("itemPics")).filter(s -> !Db.isEmpty(s)).collect(Collectors.joining(",")));
		JSONArray collectors = v.getJSONArray("collectors");
		v.put("sysCountCollect", collectors == null ? 0 : collectors.size());
		v.remove("collectors");
		for (String k : new String[]{"audits", "comments"}) {
			JSONArray a = v.getJSONArray(k);
			if (a != null) for (Object o : a) ((JSONObject) o).put("user", Db.userBrief(((JSONObject) o).getString("userId")));
		}
		return v;
	}

	static Object detail(Req r) {
		JSONObject p = Api.need("plan", r.s("planId", "id"));
		JSONObject v = Api.out("plan", p);
		boolean c = collected(p, r.uid());
		v.put("collected", c);
		r.buttons(c ? "COLLECT_REMOVE" : "COLLECT_ADD");
		if (p.getIntValue("planState") == 1) v.put("todoUsers", auditors(p).stream().map(a -> Db.userBrief(a.getString("userId"))).collect(Collectors.toList()));
		return v;
	}

	static Object collect(Req r, boolean add) {
		JSONObject p = Api.need("plan", r.s("id", "planId"));
		JSONArray a = p.getJSONArray("collectors");
		if (a == null) p.put("collectors", a = new JSONArray());
		if (add && !a.contains(r.uid())) a.add(r.uid());
		if (!add) a.remove(r.uid());
		return detail(r);
	}

	/** users who may audit a plan: AUDIT right in the plan's org or above */
	static List<JSONObject> auditors(JSONObject p) {
		return Db.find("user", u -> Api.contains(u.getJSONArray("rights"), "AUDIT") && Db.subtree(u.getString("orgId")).contains(p.getString("orgId")));
	}

	static JSONObject merge(JSONObject old, JSONObject d) {
		old.putAll(d);
		return old;
	}

	/** InstPlanInfo with its part, tactics map, and numeric parking places */
	static JSONObject deploy(JSONObject d) {
		JSONObject v = Db.copy(d);
		JSONObject inst = Db.get("inst", d.getString("instId"));
		if (inst != null) v.put("inst", Db.copy(inst));
		v.put("tacticsMap", Db.get("planImage", d.getString("tacticsMapId")));
		JSONArray fp = v.getJSONArray("firstPowers");
		if (fp == null) v.put("firstPowers", fp = new JSONArray());
		for (Object o : fp) {
			JSONObject g = (JSONObject) o;
			if (g.getJSONArray("list") == null) g.put("list", new JSONArray());
			for (Object c : g.getJSONArray("list")) {
				JSONObject car = (JSONObject) c;
				// places on the plan image, -1..1 from its centre (not map coordinates)
				for (String k : new String[]{"carParkingLat", "carParkingLng"}) if (Db.isEmpty(car.getString(k))) car.put(k, "0");
			}
		}
		JSONArray op = v.getJSONArray("otherPowerds");
		if (op == null) v.put("otherPowerds", op = new JSONArray());
		for (Object o : op) {
			((JSONObject) o).putIfAbsent("orgIds", new JSONArray());
			((JSONObject) o).putIfAbsent("orgNames", new JSONArray());
		}
		return v;
	}
}
