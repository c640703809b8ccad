// Stands in for the server's unit side: units, buildings, key parts and their inspections, familiarisation, setups and drills, unit chemicals, plan images, unit data, cars, webcams and LeChange devices.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lechange.cloud.LeChangeCloud;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.Api.on;

final class Units {
	static void init() {
		Api.VIEW.put("unit", Units::unit);
		Api.VIEW.put("instInsp", v -> {
			v.put("object", Db.get("inst", v.getString("instId")));
			return v;
		});
		Api.VIEW.put("unitChem", v -> {
			v.put("chemical", Db.copy(Db.get("chemical", v.getString("chemicalId"))));
			return v;
		});
		Api.VIEW.put("drill", v -> {
			JSONArray ps = v.getJSONArray("participants");
			if (ps != null) for (Object p : ps) ((JSONObject) p).put("user", Db.userBrief(((JSONObject) p).getString("userId")));
			v.put("drillReviewUser", Db.userBrief(v.getString("drillReviewUserId")));
			return v;
		});
		// units
		on("/unit/enterprise/list/conditions", r -> Users.filters(r, "orgId:辖区:", "enterpriseLevel:单位等级:" + pairs(Db.dict("TagsUnitLevel")),
				"enterpriseState:状态:0=正常,1=停用,2=搬迁", "enterpriseTags:单位标签:" + pairs(Db.dict("TagsFireTag"))));
		on("/unit/enterprise/list/nearby", r -> r.page(Users.kw(r, Db.geos(Collections.singleton("enterprise"), r.d("lat"), r.d("lng")))));
		on("/unit/enterprise/detail", r -> {
			JSONObject u = Api.need("unit", r.s("id", "enterpriseId"));
			Api.rights(r);
			JSONObject v = Db.tags(Api.out("unit", u), u.getString("enterpriseTags"), true);
			String id = u.getString("enterpriseId");
			v.put("insts", Api.outs("inst", Db.by("inst", "enterpriseId", id)));
			v.put("chemicals", Api.outs("unitChem", Db.by("unitChem", "enterpriseId", id)));
			v.put("webcams", Db.by("webcam", "enterpriseId", id));
			v.put("deploys", Db.by("deploy", "enterpriseId", id));
			v.put("planImages", Db.by("planImage", "enterpriseId", id));
			v.put("basics", props(u, "basics", true).stream().flatMap(g -> g.getJSONArray("props").stream()).filter(p -> !Db.isEmpty(((JSONObject) p).getString("propValue"))).collect(Collectors.toList()));
			v.put("fightDevices", props(u, "fightDevices", true).stream().flatMap(g -> g.getJSONArray("props").stream()).filter(p -> !Db.isEmpty(((JSONObject) p).getString("propValue"))).collect(Collectors.toList()));
			v.put("fightDevicesHydrantCount", Db.by("hydrant", "enterpriseId", id).size());
			if (u.get("building") == null) v.put("building", Db.view("building", Db.get("building", u.getString("buildingId"))));
			return v;
		});
		on("/unit/manager/enterprise/modify", r -> {
			JSONObject u = Api.store(r, "unit");
			JSONObject b = Db.get("building", u.getString("buildingId"));
			if (b != null) {
				u.put("orgId", b.get("orgId"));
				u.putIfAbsent("enterLocationLat", b.get("buildingLocationLat"));
				u.putIfAbsent("enterLocationLng", b.get("buildingLocationLng"));
				u.putIfAbsent("enterpriseLocation", b.get("buildingLocation"));
			}
			u.putIfAbsent("orgId", r.me.get("orgId"));
			u.putIfAbsent("enterpriseState", "0");
			u.putIfAbsent("createUserName", r.me.get("realname"));
			if (u.get("fields") == null && u.get("others") != null) u.put("fields", u.get("others"));
			if (u.getString("enterprisePic") == null && u.getJSONArray("medias") != null && !u.getJSONArray("medias").isEmpty())
				u.put("enterprisePic", u.getJSONArray("medias").getJSONObject(0).get("multimediaOriginal"));
			return u.getString("enterpriseId");
		});
		on("/unit/manager/enterprise/remove", r -> {
			Api.need("unit", r.s("enterpriseId")).put("enterpriseState", "1");
			return null;
		});
		on("/unit/manager/enterprise/station/modify", r -> {
			JSONObject u = Api.need("unit", r.s("enterpriseId", "id"));
			u.put("stationType", "true".equals(r.s("station")) ? "X5" : "");
			u.put("stationIntroduce", r.s("stationIntroduce"));
			return null;
		});
		on("/unit/enterprise/controls", r -> {
			JSONObject u = Api.need("unit", r.s("id", "enterpriseId"));
			List<JSONObject> menus = Db.find("menu", m -> m.getString("menuKey").startsWith("UNIT-CONTROLS-"));
			return Db.obj("coreEdit", u.getString("enterpriseId").equals(r.me.getString("manageredEnterpriseId")) || Api.can(r, "EDIT"),
					"enterprise", Api.out("unit", u), "menus", menus);
		});
		on("/unit/basics/def", r -> props(Api.need("unit", r.s("enterpriseId")), "basics", false));
		on("/unit/fightDevices/def", r -> props(Api.need("unit", r.s("enterpriseId")), "fightDevices", false));
		on("/unit/basics/modify", r -> saveProps(r, "basics"));
		on("/unit/fightDevices/modify", r -> saveProps(r, "fightDevices"));
		on("/unit/reserve_plan/report", r -> {
			String org = r.s("orgId").isEmpty() ? r.me.getString("orgId") : r.s("orgId");
			JSONObject rep = count(org);
			rep.put("subOrgs", Db.by("org", "orgParentId", org).stream().map(o -> count(o.getString("orgId"))).collect(Collectors.toList()));
			return rep;
		});
		// plan images
		on("/unit/enterprise/planImage/list", r -> Db.by("planImage", "enterpriseId", r.s("enterpriseId")));
		on("/unit/enterprise/planImage/detail", r -> Api.need("planImage", r.s("planImageId")));
		on("/unit/manager/enterprise/planImage/modify", r -> {
			JSONObject m = Db.get("planImage", r.s("planImageId"));
			if (m == null) m = Db.put("planImage", Db.media(r.s("objectKey"), r.s("enterpriseId")));
			m.put("enterpriseId", r.s("enterpriseId"));
			m.put("multimediaTitle", r.s("title"));
			if (r.has("objectKey")) { m.put("multimediaOriginal", r.s("objectKey")); m.put("multimediaThumbnail", r.s("objectKey")); }
			return m.getString("multimediaId");
		});
		on("/unit/manager/enterprise/planImage/remove", r -> Db.remove("planImage", r.s("planImageId")) == null ? null : null);
		// buildings
		on("/unit/building/detail", r -> {
			Api.rights(r);
			JSONObject v = Api.out("building", Api.need("building", r.s("id", "buildingId")));
			v.put("enterprises", Api.outs("unit", Db.by("unit", "buildingId", v.get("buildingId"))));
			v.put("fields", v.get("others"));
			v.put("enterpriseCount", v.getJSONArray("enterprises").size());
			return v;
		});
		on("/unit/manager/building/modify", r -> {
			JSONObject b = Api.store(r, "building");
			b.putIfAbsent("orgId", r.me.get("orgId"));
			b.putIfAbsent("buildingState", "1");
			if (b.getString("buildingPic") == null && b.getJSONArray("medias") != null && !b.getJSONArray("medias").isEmpty())
				b.put("buildingPic", b.getJSONArray("medias").getJSONObject(0).get("multimediaOriginal"));
			return b.getString("buildingId");
		});
		on("/unit/building/search", Units::buildings);
		on("/latent/building/search", Units::buildings);
		// key parts
		on("/unit/inst/detail", r -> {
			JSONObject v = Api.out("inst", Api.need("inst", r.s("id", "instId")));
			Api.rights(r);
			v.put("inspecs", Api.outs("instInsp", Db.by("instInsp", "instId", v.get("buildingInstId"))));
			JSONObject d = Db.first("deploy", x -> Db.eq(x.get("instId"), v.get("buildingInstId")) && x.getIntValue("state") == 1);
			v.put("activedDeploy", d == null ? null : Plans.deploy(d));
			return v;
		});
		on("/unit/inst/inspection/create", r -> {
			JSONObject inst = Api.need("inst", r.s("id", "instId"));
			JSONObject x = Db.put("instInsp", Db.obj("instId", inst.get("buildingInstId"), "enterpriseId", inst.get("enterpriseId"), "userId", r.uid(),
					"userName", r.me.get("realname"), "inspectionCreateTime", Db.now(), "inspectionDescription", r.s("inspectionDescription"),
					"inspectionLocation", r.s("inspectionLocation"), "inspectionLocationLat", r.s("inspectionLocationLat"),
					"inspectionLocationLng", r.s("inspectionLocationLng"), "inspectionConclusion", r.s("inspectionConclusion")));
			Db.addMedias(x, r.s("objectKeys"), x.getString("inspectionId"));
			inst.put("buildingInstLastInspectionTime", Db.now());
			return x.getString("inspectionId");
		});
		on("/unit/hydrant/list", r -> Api.list(r, "hydrant", Db.by("hydrant", "enterpriseId", r.s("enterpriseId"))));
		on("/unit/inst/inspection/alllist", r -> Api.list(r, "instInsp", Db.by("instInsp", "enterpriseId", r.p.remove("id"))));
		// familiarisation
		on("/unit/inst/familiarize/analysis", r -> {
			JSONObject u = Api.need("unit", r.s("enterpriseId"));
			Double lat = r.d("locationLat"), lng = r.d("locationLng");
			boolean near = lat != null && lng != null && u.getDouble("enterLocationLat") != null
					&& Db.km(lat, lng, u.getDouble("enterLocationLat"), u.getDouble("enterLocationLng")) < 0.5;
			return Db.obj("unitId", u.get("enterpriseId"), "type", near ? 1 : 0, "opts", near ? "现场熟悉,查看消防设施" : "远程熟悉,查看资料",
					"first", Db.by("fami", "enterpriseId", u.get("enterpriseId")).isEmpty(), "location", u.get("enterpriseLocation"),
					"lat", u.get("enterLocationLat"), "lng", u.get("enterLocationLng"));
		});
		on("/unit/inst/familiarize/create", r -> {
			JSONObject u = Api.need("unit", r.s("enterpriseId"));
			Double lat = r.d("locationLat"), lng = r.d("locationLng");
			boolean near = lat != null && lng != null && u.getDouble("enterLocationLat") != null
					&& Db.km(lat, lng, u.getDouble("enterLocationLat"), u.getDouble("enterLocationLng")) < 0.5;
			JSONObject x = Db.put("fami", Db.obj("enterpriseId", u.get("enterpriseId"), "userId", r.uid(), "type", near ? 1 : 0,
					"opts", near ? "现场熟悉,查看消防设施" : "远程熟悉,查看资料", "content", r.s("content"), "location", r.s("location"),
					"locationLat", r.s("locationLat"), "locationLng", r.s("locationLng"), "duration", r.s("duration", "1"), "createTime", Db.now()));
			Db.addMedias(x, r.s("objectKeys"), x.getString("id"));
			u.put("lastFamiliarizeTime", Db.now());
			u.put("lastFamiliarizeUserName", r.me.get("realname"));
			return x.getString("id");
		});
		// setups and drills
		on("/unit/setup/create", r -> Db.put("setup", Db.obj("enterpriseId", r.s("enterpriseId"), "setupTitle", r.s("title"), "setupDisaster", r.s("disaster"),
				"setupScheme", r.s("scheme"), "userId", r.uid(), "setupCreateTime", Db.now())).getString("setupId"));
		on("/unit/drill/create", r -> {
			JSONObject s = Api.need("setup", r.s("setupId"));
			JSONArray ps = new JSONArray();
			for (String u : Db.split(r.s("arrUserId"))) ps.add(Db.obj("userId", u, "drillParticipantType", "1"));
			JSONObject d = Db.put("drill", Db.obj("drillTitle", r.s("title").isEmpty() ? s.get("setupTitle") : r.s("title"), "setupId", s.get("setupId"),
					"drillScheme", r.s("scheme").isEmpty() ? s.get("setupScheme") : r.s("scheme"), "drillDisaster", s.get("setupDisaster"),
					"enterpriseId", s.get("enterpriseId"), "userId", r.uid(), "drillState", "0", "drillStartTime", Db.now(), "drillCreateTime", Db.now(),
					"participants", ps, "items", new JSONArray(), "comments", new JSONArray()));
			return Api.out("drill", d);
		});
		on("/unit/drill/add", r -> {
			JSONObject d = Api.need("drill", r.s("drillId"));
			JSONObject inst = Db.get("inst", r.s("instId"));
			JSONObject it = Db.obj("drillItemId", Db.nid(), "drillId", d.get("drillId"), "drillItemContent", r.s("content"), "drillCreateTime", Db.now(),
					"buildingInstId", r.s("instId"), "buildingInstName", inst == null ? "" : inst.get("buildingInstName"),
					"buildingInstLocation", inst == null ? "" : inst.get("buildingInstLocation"));
			Db.addMedias(it, r.s("objectKeys"), it.getString("drillItemId"));
			d.getJSONArray("items").add(it);
			if ("true".equals(r.s("finished"))) endDrill(d);
			return null;
		});
		on("/unit/drill/end", r -> {
			endDrill(Api.need("drill", r.s("drillId", "id")));
			return null;
		});
		on("/unit/drill/summary", r -> {
			JSONObject d = Api.need("drill", r.s("drillId"));
			d.put("drillSummary", r.s("content"));
			d.put("drillSummaryTime", Db.now());
			d.put("drillState", "2");
			return null;
		});
		on("/unit/drill/review", r -> {
			JSONObject d = Api.need("drill", r.s("drillId"));
			d.put("drillReview", r.s("content"));
			d.put("drillReviewTime", Db.now());
			d.put("drillReviewUserId", r.uid());
			d.put("drillScore", r.s("score"));
			d.put("drillState", "3");
			return null;
		});
		on("/unit/drill/comment", r -> {
			JSONObject d = Api.need("drill", r.s("id", "drillId"));
			d.getJSONArray("comments").add(Db.obj("commentId", Db.nid(), "objectId", d.get("drillId"), "commentContent", r.s("content"),
					"createTime", Db.now(), "userId", r.uid(), "user", Db.userBrief(r.uid())));
			return null;
		});
		on("/unit/drill/detail", r -> {
			JSONObject v = Api.out("drill", Api.need("drill", r.s("id", "drillId")));
			v.put("optReview", Api.can(r, "REVIEW"));
			Api.rights(r);
			if (Api.can(r, "COMMENT")) r.buttons("COMMENT");
			return v;
		});
		on("/unit/drill/list", r -> Api.list(r, "drill", Db.find("drill", d -> r.uid().equals(d.getString("userId"))
				|| d.getJSONArray("participants").stream().anyMatch(p -> r.uid().equals(((JSONObject) p).getString("userId"))))
				.stream().filter(d -> !r.has("state") || Db.split(r.s("state")).contains(d.getString("drillState"))).collect(Collectors.toList())));
		// unit chemicals
		on("/unit/manager/chemical/modify", r -> {
			String id = r.s("enterpriseId") + "_" + r.s("chemicalId");
			Api.need("chemical", r.s("chemicalId"));
			JSONObject x = Db.get("unitChem", id);
			JSONArray old = x == null ? new JSONArray() : x.getJSONArray("medias");
			if (x == null) x = Db.obj("id", id);
			x.putAll(r.p);
			Db.fixMedias(x, id);
			if (old != null && r.has("medias")) old.addAll(x.getJSONArray("medias"));
			x.put("medias", old);
			Db.put("unitChem", x);
			return id;
		});
		on("/unit/manager/chemical/remove", r -> {
			Db.remove("unitChem", r.s("enterpriseId") + "_" + r.s("chemicalId"));
			return null;
		});
		on("/unit/chemical/detail", r -> {
			JSONObject x = Db.get("unitChem", r.s("enterpriseId") + "_" + r.s("chemicalId"));
			if (x == null) throw new Req.Refuse("ER404", "该单位没有此危化品");
			Api.rights(r);
			return Api.out("unitChem", x);
		});
		// cars
		on("/station/car/list", Units::cars);
		on("/station/car/list/20170512", Units::cars);
		on("/station/car/detail", r -> {
			JSONObject c = Api.need("car", r.s("carId"));
			Api.rights(r);
			r.buttons.removeAll(Arrays.asList("BIND", "UNBIND"));
			JSONObject mine = Db.first("car", x -> r.uid().equals(x.getString("userId")));
			if (Db.isEmpty(c.getString("userId")) && mine == null) r.buttons("BIND");
			if (r.uid().equals(c.getString("userId"))) r.buttons("UNBIND");
			if (Api.can(r, "DELETE")) r.buttons("DELETE");
			return Api.out("car", c);
		});
		on("/station/car/modify", r -> {
			JSONObject c = Db.get("car", r.s("carId"));
			if (c == null) c = Db.obj("carState", 0, "createTime", Db.now());
			for (String k : r.p.keySet()) c.put(k, r.p.get(k));
			JSONObject st = Db.get("unit", c.getString("stationId"));
			if (st != null) { c.put("stationName", st.get("enterpriseName")); c.putIfAbsent("orgId", st.get("orgId")); }
			c.putIfAbsent("orgId", r.me.get("orgId"));
			return Db.put("car", c).getString("carId");
		});
		on("/station/car/bind", r -> {
			JSONObject c = Api.need("car", r.s("carId"));
			if (!Db.isEmpty(c.getString("userId")) && !r.uid().equals(c.getString("userId"))) throw Req.refuse("该车辆已被他人绑定");
			c.put("userId", r.uid());
			r.me.put("manageredCarId", c.get("carId"));
			return null;
		});
		on("/station/car/unbind", r -> {
			JSONObject c = Api.need("car", r.s("carId"));
			c.remove("userId");
			r.me.remove("manageredCarId");
			return null;
		});
		on("/station/car/list/orgs", r -> r.page(Db.geos(Collections.singleton("car"), null, null).stream()
				.filter(g -> !r.has("businessState") || r.s("businessState").equals(g.getString("carBusinessState")))
				.peek(g -> g.put("userBusinessState", g.getIntValue("carBusinessState"))).collect(Collectors.toList())));
		// webcams
		on("/unit/manager/webcam/modify", r -> {
			JSONObject w = Db.get("webcam", r.s("webcamId"));
			if (w == null) w = Db.obj("enterpriseId", r.s("enterpriseId"), "createTime", Db.now());
			for (String k : new String[]{"name", "location", "param", "cover"}) if (r.has(k)) w.put("buildingWebcam" + Character.toUpperCase(k.charAt(0)) + k.substring(1), r.s(k));
			return Db.put("webcam", w).getString("buildingWebcamId");
		});
		on("/unit/manager/webcam/remove", r -> Db.remove("webcam", r.s("webcamId")) == null ? null : null);
		on("/unit/enterprise/webcam/list", r -> r.page(Api.near(Users.kw(r, Db.all("webcam").stream().map(w -> {
			JSONObject v = Api.out("webcam", w);
			JSONObject u = Db.get("unit", w.getString("enterpriseId"));
			if (u != null) { v.put("geoLocationLat", u.get("enterLocationLat")); v.put("geoLocationLng", u.get("enterLocationLng")); v.put("unitName", u.get("enterpriseName")); }
			v.put("geoId", w.get("buildingWebcamId"));
			v.put("geoTitle", w.get("buildingWebcamName"));
			v.put("geoCover", w.get("buildingWebcamCover"));
			return v;
		}).collect(Collectors.toList())), r, "geoLocationLat", "geoLocationLng")));
		on("/my/webcam/list", r -> Db.by("myWebcam", "userId", r.uid()));
		on("/my/webcam/modify", r -> {
			JSONObject w = Db.get("myWebcam", r.s("webcamId"));
			if (w == null) w = Db.obj("userId", r.uid());
			for (String k : new String[]{"webcamName", "webcamParam", "code"}) if (r.has(k)) w.put(k, r.s(k));
			return Db.put("myWebcam", w).getString("webcamId");
		});
		// LeChange devices
		// the camera cloud (bind state, storage strategy) is the LeChange cloud stand-in's, which this server asks as the real one asks the platform
		on("/lechange/accessToken", r -> LeChangeCloud.accessToken(r.uid()));
		on("/lechange/bindAndGetDeviceInfo", r -> {
			JSONObject d = device(r.s("deviceId"));
			if (!LeChangeCloud.bind(r.s("deviceId"), r.uid())) throw Req.refuse("该设备已被他人绑定");
			d.put("userId", r.uid());
			d.getJSONArray("channels").getJSONObject(0).put("csStatus", "on".equals(LeChangeCloud.strategy(r.s("deviceId"), 0)) ? 1 : 0);
			return d;
		});
		on("/lechange/unBindDevice", r -> {
			LeChangeCloud.unbind(r.s("deviceId"));
			return device(r.s("deviceId")).remove("userId") == null ? null : null;
		});
		on("/lechange/frameReverseStatus", r -> device(r.s("deviceId")).getString("direction"));
		on("/lechange/modifyFrameReverseStatus", r -> {
			device(r.s("deviceId")).put("direction", r.s("direction"));
			return r.s("direction");
		});
		on("/lechange/getStorageStrategy", r -> Db.obj("strategyStatus", device(r.s("deviceId")).getIntValue("strategyStatus")));
		on("/lechange/openCloudRecord", r -> {
			JSONObject d = device(r.s("deviceId"));
			d.put("strategyStatus", 1);
			for (Object c : d.getJSONArray("channels")) ((JSONObject) c).put("csStatus", 1);
			LeChangeCloud.setStrategy(r.uid(), r.s("deviceId"), 0, "on");
			return "1";
		});
	}

	/** UnitInfo: tags (as lists read them), org and building, state never null. */
	static JSONObject unit(JSONObject v) {
		Db.tags(v, v.getString("enterpriseTags"), false);
		v.putIfAbsent("enterpriseState", "0");
		v.putIfAbsent("webcamCount", Db.by("webcam", "enterpriseId", v.get("enterpriseId")).size());
		if (v.get("medias") == null) v.put("medias", new JSONArray());
		return v;
	}

	static String pairs(JSONObject d) {
		return d.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(","));
	}

	/** groups {name, titleDisplay, props[]} of the set's definitions, with the unit's stored values */
	static List<JSONObject> props(JSONObject unit, String set, boolean flat) {
		JSONObject vals = unit.getJSONObject(set + "Values");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject g : Db.by("propGroup", "set", set)) {
			JSONObject v = Db.copy(g);
			for (Object o : v.getJSONArray("props")) {
				JSONObject p = (JSONObject) o;
				p.put("groupName", g.get("name"));
				p.putIfAbsent("propValue", "");
				if (vals != null && vals.containsKey(g.get("name") + "|" + p.get("propName"))) p.put("propValue", vals.get(g.get("name") + "|" + p.get("propName")));
			}
			out.add(v);
		}
		return out;
	}

	static Object saveProps(Req r, String set) {
		JSONObject u = Api.need("unit", r.s("enterpriseId"));
		JSONObject vals = u.getJSONObject(set + "Values");
		if (vals == null) u.put(set + "Values", vals = new JSONObject(true));
		for (Object o : r.array()) {
			JSONObject p = (JSONObject) o;
			vals.put(p.getString("groupName") + "|" + p.getString("propName"), p.getString("propValue"));
		}
		return "ok";
	}

	/** plan report of an org subtree: units, approved plans, units per fire tag */
	static JSONObject count(String orgId) {
		Set<String> orgs = Db.subtree(orgId);
		List<JSONObject> units = Db.find("unit", u -> orgs.contains(u.getString("orgId")));
		long plans = Db.find("plan", p -> p.getIntValue("planState") == 2 && units.stream().anyMatch(u -> Db.eq(u.get("enterpriseId"), p.get("enterpriseId")))).size();
		JSONArray items = new JSONArray();
		for (Map.Entry<String, Object> t : Db.dict("TagsFireTag").entrySet())
			items.add(Db.obj("tagKey", t.getKey(), "tagName", t.getValue(), "unitCount", units.stream().filter(u -> Db.split(u.getString("enterpriseTags")).contains(t.getKey())).count()));
		return Db.obj("orgId", orgId, "orgName", Db.orgName(orgId), "unitCount", String.valueOf(units.size()), "planCount", String.valueOf(plans),
				"createTime", Db.now(), "items", items);
	}

	static Object buildings(Req r) {
		if (Api.can(r, "ADD_BUILDING")) r.buttons("ADD_BUILDING");
		Set<String> orgs = r.has("orgId") ? Db.subtree(r.s("orgId")) : null;
		List<JSONObject> l = Users.kw(r, Db.find("building", b -> orgs == null || orgs.contains(b.getString("orgId"))).stream()
				.map(b -> Api.out("building", b)).peek(b -> b.put("enterpriseCount", Db.by("unit", "buildingId", b.get("buildingId")).size()))
				.peek(b -> b.put("geoTitle", b.get("buildingName"))).collect(Collectors.toList()));
		return r.page(Api.near(l, r, "buildingLocationLat", "buildingLocationLng"));
	}

	static Object cars(Req r) {
		Api.rights(r);
		Set<String> orgs = Db.subtree(r.me.getString("orgId"));
		return r.page(Api.outs("car", Db.find("car", c -> r.has("enterpriseId") ? r.s("enterpriseId").equals(c.getString("stationId")) : orgs.contains(c.getString("orgId")))));
	}

	static void endDrill(JSONObject d) {
		d.put("drillState", "1");
		d.put("drillEndTime", Db.now());
	}

	/** The seeded cameras, known to the camera cloud: a user's own bound to the user, a unit's to the unit's manager. */
	static void seedCameras() {
		for (JSONObject w : Db.all("myWebcam")) LeChangeCloud.seed(w.getString("webcamParam"), w.getString("userId"));
		for (JSONObject w : Db.all("webcam")) {
			List<JSONObject> managers = Db.by("user", "manageredEnterpriseId", w.getString("enterpriseId"));
			LeChangeCloud.seed(w.getString("buildingWebcamParam"), managers.isEmpty() ? null : managers.get(0).getString("userId"));
		}
	}

	static JSONObject device(String id) {
		if (Db.isEmpty(id)) throw Req.refuse("设备序列号不能为空");
		JSONObject d = Db.get("device", id);
		if (d == null) {
			JSONArray ch = new JSONArray();
			ch.add(Db.obj("channelId", 0, "channelName", id + "-通道1", "channelOnline", true, "csStatus", 0, "alarmStatus", 0));
			d = Db.put("device", Db.obj("deviceId", id, "name", "乐橙设备 " + id, "status", 1, "direction", "normal", "strategyStatus", 0, "channels", ch));
		}
		return d;
	}
}
