// Stands in for the server's water and hazard side: water sources, hydrants and their inspections, hazards, the chemical dictionary, statistics, and the map search over every record with a place.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.Api.on;

final class Waters {
	static void init() {
		Api.VIEW.put("water", v -> geo(inspected(v, "waterInsp", "naturalWaterId", "inspectionCreateTime"), "naturalWaterId", "naturalWaterName", "naturalWaterPic", "naturalWaterLocation", "naturalWaterLocationLat", "naturalWaterLocationLng"));
		Api.VIEW.put("hydrant", v -> geo(inspected(v, "hydrantInsp", "fireHydrantId", "fireHydrantInspectionCreateDate"), "fireHydrantId", "fireHydrantSerialNumber", "fireHydrantPic", "fireHydrantLocation", "fireHydrantLocationLat", "fireHydrantLocationLng"));
		Api.VIEW.put("hydrantInsp", v -> {
			JSONObject h = Db.get("hydrant", v.getString("fireHydrantId"));
			v.put("fireHydrant", h == null ? null : Api.out("hydrant", h));
			if (h != null) for (String k : new String[]{"fireHydrantSerialNumber", "fireHydrantName", "fireHydrantPic", "fireHydrantPhotoReal", "fireHydrantPipeNetworkNumber"}) v.putIfAbsent(k, h.get(k));
			JSONArray tags = new JSONArray();
			for (String k : Db.split(v.getString("fireHydrantInspectionTags"))) tags.add(Db.dict("TagsFireHydrantInspectionEnum").getOrDefault(k, k));
			v.put("tags", tags);
			return v;
		});
		Api.VIEW.put("waterInsp", v -> {
			JSONObject w = Db.get("water", v.getString("naturalWaterId"));
			if (w != null) {
				v.put("water", Db.copy(w));
				v.put("object", Db.obj("naturalWaterId", w.get("naturalWaterId"), "naturalWaterName", w.get("naturalWaterName")));
				v.putIfAbsent("naturalWaterName", w.get("naturalWaterName"));
				v.putIfAbsent("naturalWaterPic", w.get("naturalWaterPic"));
			}
			return v;
		});
		Api.VIEW.put("latent", v -> {
			v.put("latentTagText", Db.dict("TagsLatentTag").getOrDefault(v.getString("latentTag"), v.getString("latentTag")));
			return geo(v, "latentId", "latentContent", "", "latentLocation", "latentLocationLat", "latentLocationLng"); // named by what was reported (the app posts every latentTitle as 默认title)
		});
		Api.VIEW.put("chemical", v -> {
			v.put("classify", Db.get("chemClass", v.getString("chemicalClassifyId")));
			return v;
		});
		// water sources
		on("/water/naturalwater/create", r -> {
			JSONObject w = Api.store(r, "water");
			w.put("naturalWaterState", 0);
			w.put("createUserName", r.me.get("realname"));
			w.put("naturalWaterCreateDate", Db.now());
			w.putIfAbsent("liableInspectionUserId", r.uid());
			Db.addMedias(w, r.s("objectIds"), w.getString("naturalWaterId"));
			return w.getString("naturalWaterId");
		});
		on("/water/naturalwater/modify", r -> {
			JSONObject w = Api.need("water", r.s("naturalWaterId", "id"));
			for (String k : r.p.keySet()) if (k.startsWith("naturalWater") || "orgId".equals(k)) w.put(k, r.p.get(k));
			w.put("naturalWaterModifyDate", Db.now());
			w.put("modifyUserName", r.me.get("realname"));
			Db.addMedias(w, r.s("objectIds", "objectKeys"), w.getString("naturalWaterId"));
			return w.getString("naturalWaterId");
		});
		on("/water/naturalwater/detail", r -> {
			JSONObject v = Api.detail(r, "water");
			v.put("inspections", Api.outs("waterInsp", Db.by("waterInsp", "naturalWaterId", v.get("naturalWaterId"))));
			return v;
		});
		on("/water/naturalwater/list", r -> Api.list(r, "water", Db.all("water")));
		on("/water/naturalwater/list/conditions", r -> Users.filters(r, "orgId:辖区:", "naturalWaterState:状态:0=正常,1=缺水,2=停用", "naturalWaterSeasonal:季节性:1=是,0=否"));
		on("/water/naturalwater/options", r -> Db.get("dict", "WaterOptions").getJSONObject("values"));
		on("/water/naturalwater/inspection/create", r -> {
			JSONObject w = Api.need("water", r.s("naturalWaterId", "id"));
			JSONObject x = Db.put("waterInsp", Db.obj("naturalWaterId", w.get("naturalWaterId"), "waterState", r.i("waterState", 0),
					"waterCapacity", r.s("waterCapacity"), "waterWay", r.s("waterWay"), "waterParkingSpace", r.s("waterParkingSpace"),
					"waterDrop", r.s("waterDrop"), "waterLocation", r.s("waterLocation"), "waterDescription", r.s("waterDescription"),
					"inspectionLocationLat", r.s("userLocationLat"), "inspectionLocationLng", r.s("userLocationLng"),
					"userId", r.uid(), "userName", r.me.get("realname"), "createTime", Db.now(), "inspectionCreateTime", Db.now(), "orgName", Db.orgName(w.getString("orgId"))));
			Db.addMedias(x, r.s("objectKeys"), x.getString("id"));
			w.put("naturalWaterState", r.i("waterState", 0));
			for (String[] m : new String[][]{{"waterLocation", "naturalWaterLocation"}, {"waterLocationLat", "naturalWaterLocationLat"},
					{"waterLocationLng", "naturalWaterLocationLng"}, {"waterWay", "naturalWaterWaterWay"}, {"waterCapacity", "naturalWaterCapacity"},
					{"waterParkingSpace", "naturalWaterParkingSpace"}, {"waterDrop", "naturalWaterDrop"}, {"waterPic", "naturalWaterPic"}})
				if (r.has(m[0])) w.put(m[1], r.s(m[0]));
			w.put("naturalWaterLastInspectionTime", Db.now());
			return x.getString("id");
		});
		on("/my/water/naturalwater/inspection/list", r -> Api.list(r, "water", Db.find("water", w -> r.uid().equals(w.getString("liableInspectionUserId"))
				&& (!r.has("state") || r.s("state").equals(Api.out("water", w).getString("inspectionStatus"))))));
		on("/water/report", r -> {
			String org = r.s("orgId").isEmpty() ? r.me.getString("orgId") : r.s("orgId");
			JSONObject rep = waterCount(r, org);
			rep.put("subOrgs", Db.by("org", "orgParentId", org).stream().map(o -> waterCount(r, o.getString("orgId"))).collect(Collectors.toList()));
			return rep;
		});
		// hydrants
		on("/water/firehydrant/create", r -> hydrant(r, 1));
		on("/unit/hydrant/modify", r -> hydrant(r, 2));
		on("/water/firehydrant/modify", r -> {
			JSONObject h = Api.need("hydrant", r.s("fireHydrantId", "id"));
			for (String k : new String[]{"fireHydrantSerialNumber", "fireHydrantDescription"}) if (r.has(k)) h.put(k, r.s(k));
			pics(r, h);
			h.put("fireHydrantModifyDate", Db.now());
			h.put("modifyUserName", r.me.get("realname"));
			return h.getString("fireHydrantId");
		});
		on("/water/firehydrant/detail", r -> {
			JSONObject v = Api.detail(r, "hydrant");
			v.put("inspections", Api.outs("hydrantInsp", Db.by("hydrantInsp", "fireHydrantId", v.get("fireHydrantId"))));
			return v;
		});
		on("/water/firehydrant/list", r -> Api.list(r, "hydrant", Db.find("hydrant", h -> !r.has("state") || r.s("state").equals(h.getString("fireHydrantState")))));
		on("/water/firehydrant/list/conditions", r -> Users.filters(r, "orgId:辖区:", "fireHydrantState:状态:0=正常,2=待维修,3=报废", "fireHydrantTubeShape:管网形状:1=支状,2=环状"));
		on("/unit/hydrant/list", r -> Api.list(r, "hydrant", Db.by("hydrant", "enterpriseId", r.s("enterpriseId"))));
		on("/my/water/firehyrant/inspection/list", r -> Api.list(r, "hydrant", Db.find("hydrant", h -> r.uid().equals(h.getString("liableInspectionUserId"))
				&& (!r.has("state") || r.s("state").equals(Api.out("hydrant", h).getString("inspectionStatus"))))));
		on("/water/firehydrant/inspection/create", r -> {
			JSONObject h = Api.need("hydrant", r.s("fireHydrantId"));
			JSONObject x = new JSONObject(true);
			for (String k : r.p.keySet()) if (k.startsWith("fireHydrant")) x.put(k, r.p.get(k));
			x.put("fireHydrantInspectionUserId", r.uid());
			x.put("fireHydrantInspectionUserName", r.me.get("realname"));
			x.put("fireHydrantInspectionCreateDate", Db.now());
			x.put("fireHydrantInspectionState", 1);
			x.put("userId", r.uid());
			Db.put("hydrantInsp", x);
			Db.addMedias(x, r.s("objectKeys"), x.getString("fireHydrantInspectionId"));
			for (String k : new String[]{"fireHydrantTubeShape", "fireHydrantTubePower", "fireHydrantTubeDiameter", "fireHydrantLocation", "fireHydrantLocationLat", "fireHydrantLocationLng"})
				if (r.has(k)) h.put(k, r.s(k));
			h.put("fireHydrantState", "1".equals(r.s("fireHydrantInspectionConclusion")) ? "2" : "0");
			h.put("fireHydrantLastInspectionTime", Db.now());
			return x.getString("fireHydrantInspectionId");
		});
		on("/water/firehydrant/inspection/mylist", r -> Api.list(r, "hydrantInsp", Db.by("hydrantInsp", "fireHydrantInspectionUserId", r.uid())));
		// hazards
		on("/latent/create", r -> {
			JSONObject l = Api.store(r, "latent");
			l.put("latentState", "10");
			l.put("latentCreateTime", System.currentTimeMillis());
			l.put("latentUserId", r.uid());
			l.put("latentUserName", r.me.get("realname"));
			l.put("orgId", r.me.get("orgId"));
			l.put("processes", new JSONArray());
			return l.getString("latentId");
		});
		on("/latent/detail", r -> {
			JSONObject v = Api.detail(r, "latent");
			if (Api.can(r, "COMFIRM")) r.buttons("COMFIRM");
			v.put("optComfirm", Api.can(r, "COMFIRM"));
			return v;
		});
		on("/latent/claim", r -> {
			JSONObject l = Api.need("latent", r.s("latentId"));
			if (!Db.isEmpty(l.getString("latentCurrUserId"))) throw Req.refuse("该隐患已被认领");
			l.put("latentCurrUserId", r.uid());
			process(r, l, "latent_send", "认领");
			return null;
		});
		on("/latent/confirm", r -> {
			JSONObject l = Api.need("latent", r.s("latentId"));
			boolean ok = "true".equals(r.s("isConfirm"));
			for (String k : new String[]{"latentTag", "latentLocation", "latentLocationLat", "latentLocationLng", "buildingId"})// the note stays the confirm process's content, the title the hazard's
				if (ok && r.has(k)) l.put(k, r.s(k));
			l.put("latentState", ok ? "20" : "40");
			l.remove("latentCurrUserId");
			process(r, l, "latent_confirm", ok ? "核查属实" : "核查不属实");
			return null;
		});
		on("/latent/dispose", r -> {
			JSONObject l = Api.need("latent", r.s("latentId"));
			boolean solved = "true".equals(r.s("solve"));
			if (solved) l.put("latentState", "30");
			else {
				if (!r.has("targetUuserId")) throw Req.refuse("请选择转交人");
				l.put("latentCurrUserId", r.s("targetUuserId"));
				Api.notice(r.s("targetUuserId"), "隐患转交", r.me.get("realname") + " 转交隐患：" + l.get("latentContent"), "");
			}
			process(r, l, solved ? "latent_reply" : "latent_forward", solved ? "处理完成" : "转交处理");
			return null;
		});
		on("/latent/evaluate", r -> {
			JSONObject l = Api.need("latent", r.s("latentId"));
			l.put("latentEvaluate", r.s("evaluate"));
			l.put("latentEvaluateStar", r.s("star"));
			l.put("latentEvaluateTime", Db.now());
			return null;
		});
		on("/latent/list", r -> Api.list(r, "latent", Db.all("latent")));
		on("/latent/list/conditions", r -> Users.filters(r, "orgId:辖区:", "latentState:状态:10=待确认,20=处理中,30=已完成,40=已关闭", "latentTag:类别:" + Units.pairs(Db.dict("TagsLatentTag"))));
		on("/latent/pending/list", r -> {
			Set<String> orgs = Db.subtree(r.s("orgId").isEmpty() ? r.me.getString("orgId") : r.s("orgId"));
			List<JSONObject> l = Db.find("latent", x -> orgs.contains(x.getString("orgId")) && ("10".equals(x.getString("latentState")) || "20".equals(x.getString("latentState"))));
			r.p.remove("orgId");
			return Api.near(Api.list(r, "latent", l), r, "latentLocationLat", "latentLocationLng");
		});
		on("/my/latenty/list", r -> Api.list(r, "latent", Db.find("latent", x -> r.uid().equals(x.getString("latentUserId"))
				&& (!r.has("state") || Db.split(r.s("state")).contains(x.getString("latentState"))))));
		on("/latent/report", r -> {
			String org = r.s("orgId").isEmpty() ? r.me.getString("orgId") : r.s("orgId");
			JSONObject rep = latentCount(r, org);
			rep.put("subOrgs", Db.by("org", "orgParentId", org).stream().map(o -> latentCount(r, o.getString("orgId"))).collect(Collectors.toList()));
			return rep;
		});
		// chemical dictionary
		on("/chemical/classify/list", r -> Db.all("chemClass"));
		on("/chemical/list", r -> Api.list(r, "chemical", Db.find("chemical", c -> !r.has("classifyId") || r.s("classifyId").equals(c.getString("chemicalClassifyId")))));
		on("/chemical/detail", r -> {
			JSONObject v = Api.detail(r, "chemical");
			v.put("items", Db.by("chemItem", "chemicalId", v.get("chemicalId")));
			return v;
		});
		// map search
		on("/general/search/s", r -> {
			List<JSONObject> l = Users.kw(r, search(r));
			for (String f : Db.split(r.s("fq").replace(" AND ", ",")))
				if (f.startsWith("stationType_s:")) l.removeIf(g -> !f.substring(14).equals(g.getString("geoType")) && !f.substring(14).equals(g.getString("stationType")));
			if ("true".equals(r.s("valid"))) l.removeIf(g -> "building".equals(g.getString("geoType")) && Db.isEmpty(g.getString("buildingName")));
			if ("false".equals(r.s("includeOrg"))) l.removeIf(g -> g.getString("geoType").startsWith("X"));
			return r.page(l);
		});
		on("/general/search/suggest", r -> Users.kw(r, search(r)).stream().limit(10)
				.map(g -> Db.obj("term", g.get("geoTitle"), "type", r.s("type"), "typeName", TYPE_NAMES.getOrDefault(g.getString("geoType"), "消防站"))).collect(Collectors.toList()));
		on("/general/search/range", r -> {
			Double n = r.d("northeastLat"), e = r.d("northeastLng"), s = r.d("southwestLat"), w = r.d("southwestLng");
			List<JSONObject> l = Db.geos(types(r.s("geoTypes")), r.d("lat"), r.d("lng"));
			if (n != null && e != null && s != null && w != null)
				l.removeIf(g -> g.getDoubleValue("geoLocationLat") > n || g.getDoubleValue("geoLocationLat") < s || g.getDoubleValue("geoLocationLng") > e || g.getDoubleValue("geoLocationLng") < w);
			return r.has("rows") ? r.page(l) : l;
		});
	}

	static final Map<String, String> TYPE_NAMES = new HashMap<>();
	static {
		String[] n = {"enterprise:单位", "building:建筑", "hydrant:消火栓", "water:水源", "latent:隐患", "person:人员", "car:车辆", "event:火情", "preplan:预案"};
		for (String x : n) TYPE_NAMES.put(x.split(":")[0], x.split(":")[1]);
	}

	/** geo* fields for list rows that the map and around screens read */
	static JSONObject geo(JSONObject v, String id, String title, String cover, String loc, String lat, String lng) {
		v.put("geoId", v.get(id));
		v.put("geoTitle", v.get(title));
		if (!cover.isEmpty()) v.put("geoCover", v.get(cover));
		v.put("geoLocation", v.get(loc));
		v.put("geoLocationLat", v.get(lat));
		v.put("geoLocationLng", v.get(lng));
		return v;
	}

	/** inspectionStatus from the inspection records: 1 (已巡检) when one falls in this quarter, as the water report counts them, else 0 */
	static JSONObject inspected(JSONObject v, String inspections, String idField, String dateField) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH) / 3 * 3;
		c.clear();
		c.set(year, month, 1);
		v.put("inspectionStatus", Db.by(inspections, idField, v.get(idField)).stream().anyMatch(x -> x.getLongValue(dateField) >= c.getTimeInMillis()) ? "1" : "0");
		return v;
	}

	static Set<String> types(String s) {
		Set<String> t = new HashSet<>(Db.split(s));
		if (t.contains("unit")) t.add("enterprise");
		return t;
	}

	static List<JSONObject> search(Req r) {
		Double lat = r.d("lat"), lng = r.d("lng");
		List<JSONObject> l = Db.geos(types(r.s("type")), lat, lng);
		if (r.has("distance") && lat != null) l.removeIf(g -> g.getDoubleValue("distance") > r.d("distance") / (r.d("distance") > 100 ? 1000 : 1));
		for (String f : Db.split(r.s("fq").replace(" AND ", ",")))
			if (f.startsWith("orgPath:")) l.removeIf(g -> {
				JSONObject o = Db.get("org", g.getString("orgId"));
				return o == null || !o.getString("orgPath").startsWith(f.substring(8).replace("*", ""));
			});
		return l;
	}

	static Object hydrant(Req r, int classify) {
		JSONObject h = new JSONObject(true);
		for (String k : r.p.keySet()) if (k.startsWith("fireHydrant") || k.startsWith("userLocation") || "orgId".equals(k) || "enterpriseId".equals(k)) h.put(k, r.p.get(k));
		JSONObject unit = Db.get("unit", r.s("enterpriseId"));
		if (classify == 2 && unit == null) throw Req.refuse("单位不存在");
		if (classify == 2) h.put("orgId", unit.get("orgId"));
		h.putIfAbsent("orgId", r.me.get("orgId"));
		h.put("classify", classify);
		h.put("belongTo", classify == 2 ? unit.getString("enterpriseName") : Db.orgName(h.getString("orgId")));
		h.put("fireHydrantState", "0");
		h.put("fireHydrantAvailable", "1");
		h.put("fireHydrantCreateDate", Db.now());
		h.put("fireHydrantCreateUserId", r.uid());
		h.put("fireHydrantCreateUserName", r.me.get("realname"));
		h.put("createUserName", r.me.get("realname"));
		h.put("liableInspectionUserId", r.uid());
		pics(r, h);
		return Db.put("hydrant", h).getString("fireHydrantId");
	}

	static void pics(Req r, JSONObject h) {
		String[][] m = {{"objectKeyReal", "fireHydrantPic"}, {"objectKeyPhotoE", "fireHydrantPicEast"}, {"objectKeyPhotoW", "fireHydrantPicWest"},
				{"objectKeyPhotoS", "fireHydrantPicSouth"}, {"objectKeyPhotoN", "fireHydrantPicNorth"}};
		for (String[] x : m) if (r.has(x[0])) h.put(x[1], r.s(x[0]));
		if (r.has("objectKeyReal")) h.put("fireHydrantPhotoReal", r.s("objectKeyReal"));
	}

	static void process(Req r, JSONObject l, String type, String title) {
		JSONObject p = Db.obj("latentProcessId", Db.nid(), "latentProcessType", type, "latentProcessTitle", title,
				"latentProcessUserId", r.uid(), "latentProcessContent", r.s("latentContent"), "latentProcessLocation", r.s("latentLocation"),
				"latentProcessLocationLat", r.s("latentLocationLat"), "latentProcessLocationLng", r.s("latentLocationLng"), "latentProcessTime", Db.now());
		Db.addMedias(p, r.s("objectKeys"), p.getString("latentProcessId"));
		if (l.getJSONArray("processes") == null) l.put("processes", new JSONArray());
		l.getJSONArray("processes").add(p);
	}

	/** the org's hydrants and waters made by the end of the asked quarter, and the hydrants inspected in it */
	static JSONObject waterCount(Req r, String orgId) {
		Set<String> orgs = Db.subtree(orgId);
		Calendar c = Calendar.getInstance();
		int year = r.i("year", c.get(Calendar.YEAR)), q = r.i("quarter", c.get(Calendar.MONTH) / 3 + 1);
		c.clear();
		c.set(year, (q - 1) * 3, 1);
		long start = c.getTimeInMillis();
		c.add(Calendar.MONTH, 3);
		long end = c.getTimeInMillis();
		List<JSONObject> h = Db.find("hydrant", x -> orgs.contains(x.getString("orgId")) && x.getLongValue("fireHydrantCreateDate") < end);
		Set<String> ids = h.stream().map(x -> x.getString("fireHydrantId")).collect(Collectors.toSet());
		long intact = h.stream().filter(x -> "0".equals(x.getString("fireHydrantState"))).count();
		long insp = Db.find("hydrantInsp", x -> ids.contains(x.getString("fireHydrantId")) && x.getLongValue("fireHydrantInspectionCreateDate") >= start
				&& x.getLongValue("fireHydrantInspectionCreateDate") < end).stream().map(x -> x.getString("fireHydrantId")).distinct().count();
		return Db.obj("orgId", orgId, "orgName", Db.orgName(orgId), "fireHydrantCount", String.valueOf(h.size()),
				"fireHydrantIntactPercent", ratio(intact, h.size()), "fireHydrantInspeCount", String.valueOf(insp), "fireHydrantInspePercent", ratio(insp, h.size()),
				"fireHydrantRepairCount", String.valueOf(h.stream().filter(x -> "2".equals(x.getString("fireHydrantState"))).count()),
				"naturalWaterCount", String.valueOf(Db.find("water", x -> orgs.contains(x.getString("orgId")) && x.getLongValue("naturalWaterCreateDate") < end).size()), "createTime", Db.now());
	}

	static String ratio(long a, long b) { return b == 0 ? "0" : String.format(Locale.US, "%.4f", (double) a / b); }

	static JSONObject latentCount(Req r, String orgId) {
		Set<String> orgs = Db.subtree(orgId);
		Calendar c = Calendar.getInstance();
		int year = r.i("year", c.get(Calendar.YEAR)), q = r.i("quarter", c.get(Calendar.MONTH) / 3 + 1);
		List<JSONObject> l = Db.find("latent", x -> {
			if (!orgs.contains(x.getString("orgId"))) return false;
			c.setTimeInMillis(x.getLongValue("latentCreateTime"));
			return c.get(Calendar.YEAR) == year && (q <= 0 || c.get(Calendar.MONTH) / 3 + 1 == q);
		});
		return Db.obj("orgId", orgId, "orgName", Db.orgName(orgId), "createTime", Db.now(),
				"newCount", l.stream().filter(x -> "10".equals(x.getString("latentState"))).count(),
				"processCount", l.stream().filter(x -> "20".equals(x.getString("latentState"))).count(),
				"finishedCount", l.stream().filter(x -> "30".equals(x.getString("latentState")) || "40".equals(x.getString("latentState"))).count());
	}
}
