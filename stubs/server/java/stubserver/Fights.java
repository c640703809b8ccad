// Stands in for the server's fight side: fight events and their participants, cars nearby, citizen reports, deployment maps, duty tasks and duties.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.Api.on;

final class Fights {
	static void init() {
		Api.VIEW.put("fight", Fights::fight);
		Api.VIEW.put("dutyTask", t -> {
			t.put("publishUser", Db.userBrief(t.getString("userId")));
			t.put("taskState", t.getLongValue("taskEndTime") > 0 && t.getLongValue("taskEndTime") < System.currentTimeMillis() ? 3 : 2);
			long left = t.getLongValue("taskEndTime") - System.currentTimeMillis();
			t.put("timeLimitDesc", left <= 0 ? "已结束" : "剩余" + (left / 86400_000L > 0 ? left / 86400_000L + "天" : "") + (left % 86400_000L / 3600_000L) + "小时" + (left % 3600_000L / 60_000L) + "分钟");
			List<JSONObject> duties = Db.by("duty", "taskId", t.get("taskId"));
			t.put("dutyFinishCount", duties.stream().filter(d -> d.getIntValue("dutyState") == 20).count());
			t.put("dutyFinishMileage", duties.stream().mapToInt(d -> d.getIntValue("dutyMileage")).sum());
			return t;
		});
		Api.VIEW.put("duty", d -> {
			d.put("dutyUser", Db.userBrief(d.getString("userId")));
			d.put("dutyDynamics", Api.outs("dutyDyn", Db.by("dutyDyn", "dutyId", d.get("dutyId"))));
			d.putIfAbsent("dutyTracks", new JSONArray());
			d.putIfAbsent("tracks", new JSONArray());
			return d;
		});
		// fight events
		on("/fight/engine/create", r -> {
			JSONObject f = new JSONObject(true);
			for (String k : r.p.keySet()) if (k.startsWith("event")) f.put(k, r.p.get(k));
			f.put("eventLevel", r.i("eventLevel", 1));
			f.put("userId", r.uid());
			f.put("orgId", r.me.get("orgId"));
			f.put("eventTime", Db.now());
			f.put("eventCreateTime", System.currentTimeMillis());
			f.put("eventState", 0);
			f.put("massesEventId", r.s("massesEventId"));
			f.put("buildingId", r.s("buildingId"));
			JSONArray parts = new JSONArray();
			parts.add(part(r.me, "0"));
			for (String u : Db.split(r.s("cars"))) if (Db.get("user", u) != null && !u.equals(r.uid())) parts.add(part(Db.get("user", u), "0"));
			f.put("parts", parts);
			Db.put("fight", f);
			RongCloud.group("GROUP:EVENT:" + f.get("eventId"), f.getString("eventTitle"));
			for (String u : Db.split(r.s("cars")))
				Push.fight(u, f, Api.notice(u, "出警", "出警：" + f.get("eventTitle") + "，" + f.get("eventLocation"), "{\"_class\":\"act.home.fight.FightMapAct\",\"param_1\":\"" + f.get("eventId") + "\"}"));
			return f.getString("eventId");
		});
		on("/fight/engine/list/events", r -> {
			if (Api.can(r, "CREATE")) r.buttons("CREATE");
			return Api.list(r, "fight", Db.find("fight", f -> f.getIntValue("eventState") == 0));
		});
		on("/fight/engine/info", Fights::info);
		on("/fight/event/detail", r -> {
			JSONObject v = (JSONObject) info(r);
			int st = v.getIntValue("eventState");
			r.buttons.remove("REINFORCE");
			if (st == 1 && r.uid().equals(v.getString("userId"))) r.buttons("SUMMARY");
			if (st == 2 && Api.can(r, "REVIEW")) r.buttons("REVIEW");
			if (st >= 1 && Api.can(r, "COMMENT")) r.buttons("COMMENT");
			return v;
		});
		on("/fight/engine/end", r -> {
			JSONObject f = Api.need("fight", r.s("eventId"));
			f.put("eventState", 1);
			f.put("eventEndTime", System.currentTimeMillis());
			FightSocket.broadcast(f.getString("eventId"), "event_stoped", "战斗已结束", new ArrayList<>());
			return null;
		});
		on("/fight/engine/reinforce", r -> {
			JSONObject f = Api.need("fight", r.s("eventId"));
			f.put("reinforceTime", Db.now());
			for (JSONObject u : Db.find("user", u -> Api.contains(u.getJSONArray("rights"), "CREATE") && !u.getString("userId").equals(r.uid())))
				Api.notice(u.getString("userId"), "增援请求", r.me.get("realname") + " 请求增援：" + f.get("eventTitle"), "");
			return null;
		});
		on("/fight/engine/connect", r -> {
			JSONObject p = partOf(Api.need("fight", r.s("eventId")), r.me);
			Api.need("hydrant", r.s("fireHydrantId"));
			p.put("connectedFireHydrantId", r.s("fireHydrantId"));
			FightSocket.sync(r.s("eventId"), Collections.singletonList(hydrantGeo(Db.get("hydrant", r.s("fireHydrantId")), true)));
			return null;
		});
		on("/fight/engine/disconnect", r -> {
			JSONObject p = partOf(Api.need("fight", r.s("eventId")), r.me);
			JSONObject h = Db.get("hydrant", p.getString("connectedFireHydrantId"));
			p.remove("connectedFireHydrantId");
			if (h != null) FightSocket.sync(r.s("eventId"), Collections.singletonList(hydrantGeo(h, false)));
			return null;
		});
		on("/fight/engine/availableFireHydrant", r -> {
			List<JSONObject> l = Users.kw(r, Api.outs("hydrant", Db.find("hydrant", h -> !"3".equals(h.getString("fireHydrantState")))));
			return r.page(Api.near(l, r, "fireHydrantLocationLat", "fireHydrantLocationLng"));
		});
		on("/fight/engine/parts", r -> {
			JSONObject f = Api.need("fight", r.s("eventId"));
			JSONArray persons = new JSONArray(), cars = new JSONArray(), hyd = new JSONArray();
			for (Object o : f.getJSONArray("parts")) {
				JSONObject p = (JSONObject) o;
				JSONObject u = Db.get("user", p.getString("userId"));
				if (u == null) continue;
				JSONObject car = Db.first("car", c -> Db.eq(c.get("userId"), u.get("userId")));
				JSONObject s = Db.obj("userId", u.get("userId"), "userName", u.get("realname"), "orgId", u.get("orgId"), "org", Db.orgBrief(u.getString("orgId")),
						"eventId", f.get("eventId"), "eventJoinTime", p.get("eventJoinTime"), "eventDropTime", p.get("eventDropTime"),
						"userPartState", p.get("userPartState"), "connectedFireHydrantId", p.get("connectedFireHydrantId"),
						"locationLat", u.get("locationLat"), "locationLng", u.get("locationLng"));
				if (car != null) {
					s.put("carName", car.get("carName"));
					s.put("carPlateNumber", car.get("carPlateNumber"));
					s.put("carPic", car.get("carPic"));
					s.put("carType", car.get("carType"));
					s.put("userType", 2);
					cars.add(s);
				} else {
					s.put("userType", 1);
					persons.add(s);
				}
				if (p.get("connectedFireHydrantId") != null) hyd.add(p.get("connectedFireHydrantId"));
			}
			return Db.obj("personCount", persons.size(), "persons", persons, "carCount", cars.size(), "cars", cars, "connectedFireHydrantIds", hyd);
		});
		on("/fight/event/list", r -> {
			Set<String> orgs = Db.subtree(r.me.getString("orgId"));
			return Api.list(r, "fight", Db.find("fight", f -> f.getIntValue("eventState") > 0 && (orgs.contains(f.getString("orgId"))
					|| f.getJSONArray("parts").stream().anyMatch(p -> r.uid().equals(((JSONObject) p).getString("userId"))))));
		});
		on("/fight/event/summary", r -> {
			JSONObject f = Api.need("fight", r.s("eventId"));
			f.put("eventSummary", r.s("content"));
			f.put("eventSummaryTime", Db.now());
			f.put("eventState", 2);
			return null;
		});
		on("/fight/event/review", r -> {
			JSONObject f = Api.need("fight", r.s("eventId"));
			f.put("eventReview", r.s("content"));
			f.put("eventReviewTime", Db.now());
			f.put("eventReviewUserId", r.uid());
			f.put("eventScore", String.format(Locale.US, "%.1f分", r.d("score") == null ? 0 : r.d("score")));
			f.put("eventState", 3);
			return null;
		});
		on("/fight/event/comment", r -> {
			JSONObject f = Api.need("fight", r.s("id", "eventId"));
			JSONArray c = f.getJSONArray("comments");
			if (c == null) f.put("comments", c = new JSONArray());
			c.add(Db.obj("commentId", Db.nid(), "objectId", f.get("eventId"), "commentContent", r.s("content"), "createTime", Db.now(), "userId", r.uid()));
			return null;
		});
		on("/fight/engine/massesFireEventList", r -> r.page(Db.find("masses", m -> !r.has("city") || r.s("city").equals(m.getString("eventCity")) || Db.isEmpty(m.getString("eventCity")))));
		on("/fight/engine/nearbyCars", r -> {
			List<JSONObject> l = Db.all("car").stream().filter(c -> !Db.isEmpty(c.getString("userId"))).map(c -> {
				JSONObject v = Api.out("car", c);
				JSONObject u = Db.get("user", c.getString("userId"));
				v.put("lat", u.get("locationLat") != null ? u.get("locationLat") : c.get("locationLat"));
				v.put("lng", u.get("locationLng") != null ? u.get("locationLng") : c.get("locationLng"));
				JSONObject f = Db.get("fight", r.s("eventId"));
				v.put("eventCarState", f == null ? -1 : f.getJSONArray("parts").stream().anyMatch(p -> Db.eq(((JSONObject) p).get("userId"), c.get("userId"))) ? 1 : 0);
				if (c.getIntValue("carState") != 2) v.put("carState", "30".equals(v.getString("carBusinessState")) ? 1 : 0); // 出警 / 备勤; 禁用 stays
				return v;
			}).collect(Collectors.toList());
			return r.page(Api.near(l, r, "lat", "lng"));
		});
		on("/fight/engine/list/orgs", r -> r.page(Db.geos(Collections.singleton("event"), null, null).stream()
				.filter(g -> g.getIntValue("eventState") == 0).collect(Collectors.toList())));
		on("/fight/dispositions/list", r -> {
			List<JSONObject> cars = Db.geos(Collections.singleton("car"), null, null);
			List<Integer> n = Arrays.asList((int) Db.all("fight").stream().filter(f -> f.getIntValue("eventState") == 0).count(),
					(int) cars.stream().filter(c -> "30".equals(c.getString("carBusinessState"))).count(),
					(int) cars.stream().filter(c -> "20".equals(c.getString("carBusinessState"))).count(),
					(int) cars.stream().filter(c -> !"20".equals(c.getString("carBusinessState")) && !"30".equals(c.getString("carBusinessState"))).count());
			List<JSONObject> l = Db.geos(Waters.types(r.s("geoTypes").isEmpty() ? "event,car" : r.s("geoTypes")), r.d("lat"), r.d("lng"));
			Double ne = r.d("northeastLat"), ng = r.d("northeastLng"), sw = r.d("southwestLat"), sg = r.d("southwestLng");
			if (ne != null && ng != null && sw != null && sg != null)
				l.removeIf(g -> g.getDoubleValue("geoLocationLat") > ne || g.getDoubleValue("geoLocationLat") < sw || g.getDoubleValue("geoLocationLng") > ng || g.getDoubleValue("geoLocationLng") < sg);
			return Db.obj("numbers", n, "list", l);
		});
		// duty tasks
		on("/fight/duty/task/publish", r -> {
			JSONObject t = new JSONObject(true);
			for (String k : r.p.keySet()) t.put(k, r.p.get(k));
			t.put("userId", r.uid());
			t.put("userName", r.me.get("realname"));
			t.put("orgId", r.me.get("orgId"));
			t.put("createTime", Db.now());
			t.put("dutyOrgNames", Db.split(r.s("dutyOrgIds")).stream().map(Db::orgName).collect(Collectors.joining(",")));
			t.put("dutyUnitNames", Db.split(r.s("dutyUnitIds")).stream().map(u -> Db.get("unit", u) == null ? "" : Db.get("unit", u).getString("enterpriseName")).collect(Collectors.joining(",")));
			String map = "seed/map-" + r.s("taskDestinationLat") + "," + r.s("taskDestinationLng") + ".png";
			t.put("taskDestinationMap", map);
			t.put("taskDestinationMapSmall", map);
			Db.put("dutyTask", t);
			for (JSONObject u : Db.find("user", u -> Db.split(r.s("dutyOrgIds")).contains(u.getString("orgId")) || Db.split(r.s("dutyUnitIds")).contains(u.getString("manageredEnterpriseId"))))
				Api.notice(u.getString("userId"), "值班任务", "新的值班任务：" + t.get("taskSubject"), "");
			return t.getString("taskId");
		});
		on("/fight/duty/task/list/myOrg", r -> {
			if (Api.can(r, "ADD")) r.buttons("ADD");
			Set<String> orgs = Db.subtree(r.me.getString("orgId"));
			String state = (String) r.p.remove("taskState");
			return Api.list(r, "dutyTask", Db.find("dutyTask", t -> orgs.contains(t.getString("orgId"))
					&& (Db.isEmpty(state) || state.equals(t.getLongValue("taskEndTime") < System.currentTimeMillis() ? "3" : "2"))));
		});
		on("/fight/duty/task/list/todo", r -> Api.list(r, "dutyTask", Db.find("dutyTask", t -> (Db.split(t.getString("dutyOrgIds")).contains(r.me.getString("orgId"))
				|| Db.split(t.getString("dutyUnitIds")).contains(r.me.getString("manageredEnterpriseId"))) && t.getLongValue("taskEndTime") > System.currentTimeMillis())));
		on("/fight/duty/task/list/conditions", r -> Users.filters(r, "taskState:状态:2=进行中,3=已结束"));
		on("/fight/duty/task/detail", r -> {
			JSONObject v = Api.detail(r, "dutyTask");
			v.put("dutyList", Db.by("duty", "taskId", v.get("taskId")).stream().map(Fights::record).collect(Collectors.toList()));
			return v;
		});
		on("/fight/duty/task/dynamic/list", r -> {
			Set<String> duties = Db.by("duty", "taskId", r.s("taskId")).stream().map(d -> d.getString("dutyId")).collect(Collectors.toSet());
			return Api.list(r, "dutyDyn", Db.find("dutyDyn", x -> duties.contains(x.getString("dutyId"))));
		});
		// duties
		on("/fight/duty/start", r -> {
			if (!Db.isEmpty(r.me.getString("dutyId")) && !"ZK_NONE".equals(r.me.getString("dutyId")) && Db.get("duty", r.me.getString("dutyId")) != null)
				throw Req.refuse("您有正在进行的值班，请先结束");
			JSONObject task = Db.get("dutyTask", r.s("taskId"));
			JSONObject car = Db.first("car", c -> r.uid().equals(c.getString("userId")));
			JSONObject dyn = Db.put("dynamic", Db.obj("userId", r.uid(), "content", "开始值班：" + (task != null ? task.get("taskSubject") : r.s("subject")),
					"createTime", Db.now(), "likes", new JSONArray(), "replys", new JSONArray(), "hidden", true));
			JSONObject d = Db.put("duty", Db.obj("taskId", r.s("taskId"), "userId", r.uid(), "userName", r.me.get("realname"), "dutyState", 10,
					"dutyStartTime", System.currentTimeMillis(), "createTime", Db.now(), "dutyOrigin", r.s("origin"), "dutyOriginLat", r.d("originLat"),
					"dutyOriginLng", r.d("originLng"), "dutySubject", task != null ? task.get("taskSubject") : r.s("subject"),
					"dutyDestination", task != null ? task.get("taskDestination") : r.s("destination"),
					"dutyDestinationLat", task != null ? task.get("taskDestinationLat") : r.s("destinationLat"),
					"dutyDestinationLng", task != null ? task.get("taskDestinationLng") : r.s("destinationLng"),
					"dynamicId", dyn.get("dynamicId"), "car", car, "orgId", r.me.get("orgId")));
			if (r.d("originLat") != null && r.d("originLng") != null) // the start place is the first point of the duty's track
				Db.put("dutyMove", Db.obj("dutyId", d.get("dutyId"), "lat", r.d("originLat"), "lng", r.d("originLng")));
			r.me.put("dutyId", d.get("dutyId"));
			return Api.out("duty", d);
		});
		on("/fight/duty/stop", r -> {
			JSONObject d = Api.need("duty", r.has("dutyId") ? r.s("dutyId") : r.me.getString("dutyId"));
			d.put("dutyState", 20);
			d.put("dutyEndTime", System.currentTimeMillis());
			for (String k : new String[]{"destination", "destinationLat", "destinationLng"})
				if (r.has(k)) d.put("duty" + Character.toUpperCase(k.charAt(0)) + k.substring(1), r.s(k));
			d.put("dutyTimeCost", (int) ((d.getLongValue("dutyEndTime") - d.getLongValue("dutyStartTime")) / 1000));
			List<JSONObject> track = Db.by("dutyMove", "dutyId", d.get("dutyId")); // the points the app uploaded during the duty
			double km = 0;
			for (int i = 1; i < track.size(); i++)
				km += Db.km(track.get(i - 1).getDoubleValue("lat"), track.get(i - 1).getDoubleValue("lng"), track.get(i).getDoubleValue("lat"), track.get(i).getDoubleValue("lng"));
			d.put("dutyMileage", (int) (km * 1000));
			JSONObject u = Db.get("user", d.getString("userId"));
			if (u != null) u.put("dutyId", "");
			return null;
		});
		on("/fight/duty/detail", r -> Api.detail(r, "duty"));
		on("/my/fight/duty/list", r -> r.page(Db.by("duty", "userId", r.uid()).stream().sorted((a, b) -> Long.compare(b.getLongValue("dutyStartTime"), a.getLongValue("dutyStartTime")))
				.map(Fights::record).collect(Collectors.toList())));
		on("/fight/duty/move", r -> {
			r.me.put("locationLat", r.d("lat"));
			r.me.put("locationLng", r.d("lng"));
			return null;
		});
		on("/fight/duty/dynamic/create", r -> {
			JSONObject d = Api.need("duty", r.s("dutyId"));
			int type = r.i("dynamicType", 1);
			JSONObject x = Db.put("dutyDyn", Db.obj("dutyId", d.get("dutyId"), "taskId", d.get("taskId"), "recordType", type, "recordContent", r.s("content"),
					"location", r.s("location"), "locationLat", r.s("locationLat"), "locationLng", r.s("locationLng"), "userId", r.uid(),
					"userName", r.me.get("realname"), "userTitle", r.me.get("title"), "orgId", r.me.get("orgId"), "createTime", Db.now()));
			Db.addMedias(x, r.s("objectKeys"), x.getString("recordId"));
			if (type != 3) return x.getString("recordId");
			JSONObject live = Db.put("live", Db.obj("channelName", r.me.get("realname") + "的值班直播", "channelCover", "", "channelState", 10,
					"channelStartTime", Db.now(), "channelLocation", r.s("location"), "channelLocationLat", r.s("locationLat"),
					"channelLocationLng", r.s("locationLng"), "userId", r.uid(), "groupKey", "DUTY", "createTime", Db.now()));
			live.put("channelMp4", "http://zzb-oss-01.oss-cn-hangzhou.aliyuncs.com/live/" + live.get("id") + ".mp4");
			x.put("live", live); // the channel itself, so the record reads its current state
			return "rtmp://live.stub.example/zzb/" + live.get("id");
		});
	}

	static JSONObject part(JSONObject u, String state) {
		return Db.obj("userId", u.get("userId"), "eventJoinTime", Db.now(), "userPartState", Integer.valueOf(state));
	}

	static JSONObject partOf(JSONObject f, JSONObject u) {
		for (Object o : f.getJSONArray("parts")) if (Db.eq(((JSONObject) o).get("userId"), u.get("userId"))) return (JSONObject) o;
		JSONObject p = part(u, "0");
		f.getJSONArray("parts").add(p);
		return p;
	}

	/** FightInfo: building, citizen report, cars, persons, orgs taking part, comments, reviewer */
	static JSONObject fight(JSONObject v) {
		JSONObject b = Db.get("building", v.getString("buildingId"));
		if (b != null) {
			JSONObject bb = Db.buildingBrief(b.getString("buildingId"));
			bb.put("enterpriseCount", Db.by("unit", "buildingId", b.get("buildingId")).size());
			v.put("building", bb);
		}
		v.put("massesEvent", Db.get("masses", v.getString("massesEventId")));
		JSONArray persons = new JSONArray(), cars = new JSONArray(), orgs = new JSONArray();
		Set<String> seen = new HashSet<>();
		for (Object o : v.getJSONArray("parts")) {
			JSONObject p = (JSONObject) o;
			JSONObject u = Db.get("user", p.getString("userId"));
			if (u == null) continue;
			JSONObject car = Db.first("car", c -> Db.eq(c.get("userId"), u.get("userId")));
			JSONObject s = Db.obj("userId", u.get("userId"), "userName", u.get("realname"), "orgId", u.get("orgId"), "org", Db.orgBrief(u.getString("orgId")),
					"eventJoinTime", p.get("eventJoinTime"), "eventDropTime", p.get("eventDropTime"));
			if (car != null) {
				s.put("carName", car.get("carName"));
				s.put("carPlateNumber", car.get("carPlateNumber"));
				s.put("carPic", car.get("carPic"));
				cars.add(s);
			} else persons.add(s);
			if (seen.add(u.getString("orgId")) && Db.orgBrief(u.getString("orgId")) != null) orgs.add(Db.orgBrief(u.getString("orgId")));
		}
		v.remove("parts");
		v.put("persons", persons);
		v.put("cars", cars);
		v.put("personCount", persons.size());
		v.put("carCount", cars.size());
		v.put("partedOrgs", orgs);
		v.put("eventReviewUser", Db.userBrief(v.getString("eventReviewUserId")));
		JSONArray c = v.getJSONArray("comments");
		if (c != null) for (Object o : c) ((JSONObject) o).put("user", Db.userBrief(((JSONObject) o).getString("userId")));
		return v;
	}

	static Object info(Req r) {
		JSONObject f = Api.need("fight", r.s("eventId"));
		JSONObject v = Api.out("fight", f);
		for (Object o : f.getJSONArray("parts"))
			if (r.uid().equals(((JSONObject) o).getString("userId"))) v.put("connectedFireHydrantId", ((JSONObject) o).get("connectedFireHydrantId"));
		if (f.getIntValue("eventState") == 0) r.buttons("REINFORCE");
		return v;
	}

	/** a brigade user's home card of the fights under way: their count and the cars taking part; it opens the deployment map (null when none) */
	static JSONObject card() {
		List<JSONObject> on = Db.find("fight", f -> f.getIntValue("eventState") == 0);
		if (on.isEmpty()) return null;
		long cars = Db.all("car").stream().filter(c -> "30".equals(business(c.get("userId")))).count();
		String action = "{\"_class\":\"FightDeployMapAct\"}";
		JSONArray texts = new JSONArray();
		texts.add(Arrays.asList(Db.obj("content", on.size() + "起", "contentSize", 3, "contentColor", "#fa3d3d"), Db.obj("content", "进行中的战斗", "contentSize", 1)));
		texts.add(Arrays.asList(Db.obj("content", cars + "辆", "contentSize", 3, "contentColor", "#fa3d3d"), Db.obj("content", "出动车辆", "contentSize", 1)));
		return Db.obj("title", "战斗部署", "iconColor", "#fa3d3d", "time", String.valueOf(on.stream().mapToLong(f -> f.getLongValue("eventTime")).max().getAsLong()),
				"action", action, "lines", Collections.singletonList(Db.obj("texts", texts, "backgroundColor", "", "action", action)), "buttons", new JSONArray());
	}

	/** the business state of a user and of his car: 30 (出警) while he takes part in a fight under way, else 20 while on duty, else 10 */
	static String business(Object userId) {
		if (Db.all("fight").stream().anyMatch(f -> f.getIntValue("eventState") == 0 && f.getJSONArray("parts").stream()
				.anyMatch(p -> Db.eq(((JSONObject) p).get("userId"), userId) && ((JSONObject) p).getIntValue("userPartState") == 1))) return "30";
		JSONObject u = Db.get("user", userId);
		return u != null && Db.get("duty", u.getString("dutyId")) != null ? "20" : "10";
	}

	/** DutyRecordInfo: times as ms strings */
	static JSONObject record(JSONObject d) {
		JSONObject v = Api.out("duty", d);
		for (String k : new String[]{"dutyStartTime", "dutyEndTime", "dutyOriginLat", "dutyOriginLng"}) if (v.get(k) != null) v.put(k, v.getString(k));
		v.remove("dutyDynamics");
		v.put("dutyDistance", String.format(Locale.US, "%.2f", v.getIntValue("dutyMileage") / 1000.0));
		return v;
	}

	/** GeoInfo of a hydrant for the fight map, connected or not */
	static JSONObject hydrantGeo(JSONObject h, boolean connected) {
		return Db.obj("geoId", h.get("fireHydrantId"), "geoType", "hydrant", "geoTitle", h.get("fireHydrantSerialNumber"), "geoLocation", h.get("fireHydrantLocation"),
				"geoLocationLat", h.getString("fireHydrantLocationLat"), "geoLocationLng", h.getString("fireHydrantLocationLng"),
				"geoObjectState", connected ? "1" : "0", "iconName", connected ? "icon_hydrant_connected" : Db.icon("hydrant", h));
	}
}
