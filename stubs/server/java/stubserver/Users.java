// Stands in for the server's account side: sign-in, registration, password recovery, the user's info and menus, users, orgs, contacts, chat groups, notices, to-dos, dictionaries.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.Api.on;

final class Users {
	/** phone -> issued verification code; verToken -> phone */
	static final Map<String, String> CODES = new HashMap<>(), TOKENS = new HashMap<>();

	static void init() {
		Api.VIEW.put("user", v -> {
			for (String k : new String[]{"menus", "menusPlus", "menusDiscover", "menusMyCenter", "menuConfig", "rights", "clientId", "password"}) v.remove(k);
			return v;
		});
		on("/credentials/login", r -> {
			if (r.me == null) throw Req.refuse("用户名或密码错误");
			if (r.me.getIntValue("userState") == 2) throw Req.refuse("账号已停用");
			r.me.put("clientId", r.s("clientId"));
			return info(r);
		});
		on("/credentials/getver", r -> {
			String phone = r.s("phone");
			if (phone.isEmpty()) throw Req.refuse("请输入手机号");
			String code = String.valueOf(100000 + new Random().nextInt(900000));
			CODES.put(phone, code);
			System.out.println("verification code for " + phone + ": " + code);
			r.msg = "验证码：" + code;
			return code;
		});
		on("/credentials/validatever", r -> {
			if (!r.s("vercode").equals(CODES.get(r.s("phone")))) throw Req.refuse("验证码错误");
			String t = Db.nid() + "-" + UUID.randomUUID();
			TOKENS.put(t, r.s("phone"));
			return t;
		});
		on("/credentials/findpwd", r -> {
			JSONObject u = Db.first("user", x -> Db.eq(x.get("phone"), TOKENS.get(r.s("verToken"))));
			if (u == null) throw Req.refuse("验证已失效或该手机号未注册");
			u.put("password", r.s("password"));
			return null;
		});
		on("/credentials/reg/check", r -> Db.first("user", x -> Db.eq(x.get("phone"), r.s("phone"))) != null ? "exists"
				: Db.first("reg", x -> Db.eq(x.get("regPhone"), r.s("phone")) && x.getIntValue("auditState") == 0) != null ? "reging" : "");
		on("/credentials/reg/submit", r -> {
			JSONObject g = new JSONObject(true);
			for (String k : r.p.keySet()) g.put(k.startsWith("reg") ? k : "reg" + Character.toUpperCase(k.charAt(0)) + k.substring(1), r.p.get(k));
			if (TOKENS.containsKey(r.s("verToken"))) g.put("regPhone", TOKENS.get(r.s("verToken")));
			g.put("auditState", 0);
			g.put("createTime", Db.now());
			Db.put("reg", g);
			for (JSONObject a : auditors(g))
				Api.todo(a.getString("userId"), "S_USER_AUDIT", g.getString("regId"), "注册审核", g.getString("regRealname") + " 申请注册");
			return g.getString("regId");
		});
		on("/credentials/reg/progress", r -> reg(Db.first("reg", x -> Db.eq(x.get("regPhone"), r.s("phone")))));
		on("/user/manager/reg/progress", r -> reg(Db.get("reg", r.s("regId"))));
		on("/user/manager/reg/audit", r -> {
			JSONObject g = Api.need("reg", r.s("regId"));
			g.put("auditState", 10);
			g.put("regTitle", r.s("title"));
			g.put("auditDesc", r.s("auditDesc"));
			g.put("auditUsergroupNames", Db.split(r.s("usergroupIds")).stream().map(id -> Db.get("group", id))
					.filter(Objects::nonNull).map(x -> x.getString("groupName")).collect(Collectors.joining(",")));
			if (r.has("enterId")) g.put("regEnterId", r.s("enterId"));
			if (r.has("orgId") && Db.isEmpty(g.getString("regEnterId"))) g.put("regOrgId", r.s("orgId"));
			audited(r, g);
			JSONObject u = Db.put("user", Db.obj("username", g.get("regPhone"), "phone", g.get("regPhone"), "password", g.get("regPassword"),
					"realname", g.get("regRealname"), "headIcon", g.get("regHeadIcon"), "title", g.get("regTitle"), "userState", 1,
					"rongioToken", "rong-" + Db.nid(), "groupIds", r.s("usergroupIds"), "dutyId", "ZK_NONE"));
			if (!Db.isEmpty(g.getString("regEnterId"))) {
				JSONObject unit = Db.get("unit", g.getString("regEnterId"));
				u.put("manageredEnterpriseId", g.get("regEnterId"));
				u.put("orgId", unit == null ? g.get("regEnterOrgId") : unit.get("orgId"));
				u.put("profile", "company");
			} else {
				u.put("orgId", g.get("regOrgId"));
				u.put("profile", "brigade");
				u.put("dutyId", "");
			}
			profile(u);
			RongCloud.user(u);
			g.put("regedUserId", u.get("userId"));
			return reg(g);
		});
		on("/user/manager/reg/reject", r -> {
			JSONObject g = Api.need("reg", r.s("regId"));
			g.put("auditState", 20);
			g.put("auditDesc", r.s("auditDesc"));
			audited(r, g);
			return reg(g);
		});
		on("/credentials/reg/org/list", r -> children(r.s("orgId")));
		on("/general/org/list", r -> children(r.s("orgId")));
		on("/general/org/listTidy", r -> children(r.s("orgId")));
		on("/credentials/reg/org/nearby", r -> r.page(Db.geos(new HashSet<>(Arrays.asList("X1", "X2", "X3", "X4", "X5")), r.d("lat"), r.d("lng"))));
		on("/general/org/list/nearby", r -> r.page(kw(r, Db.geos(new HashSet<>(Arrays.asList("X1", "X2", "X3", "X4", "X5")), r.d("lat"), r.d("lng")))));
		on("/general/org/listFlattening", r -> {
			Set<String> s = Db.subtree(r.s("orgId"));
			s.remove(r.s("orgId"));
			return r.page(kw(r, Db.find("org", o -> s.contains(o.getString("orgId"))).stream().map(Users::org).collect(Collectors.toList())));
		});
		on("/general/org/detail", r -> {
			Api.rights(r);
			return org(Api.need("org", r.s("orgId")));
		});
		on("/general/org/modify", r -> {
			JSONObject o = Api.need("org", r.s("orgId"));
			o.putAll(r.p);
			return null;
		});
		on("/public/app/profile", r -> Db.obj("hotline", Db.dict("App").get("hotline")));
		on("/public/app/lastversion", r -> {
			JSONObject v = Db.all("version").stream().reduce((a, b) -> b).orElse(Db.obj("versionNumber", r.s("v")));
			v.put("versionForce", v.getBooleanValue("versionForce"));
			return v;
		});
		on("/public/hongbaonalai", r -> cover(r, "hongbao"));
		on("/public/xincunkuaile", r -> cover(r, "xincun"));
		on("/my/info", Users::info);
		on("/my/modify", r -> {
			for (String k : new String[]{"password", "headIcon", "realname", "title", "phone"}) if (r.has(k)) r.me.put(k, r.s(k));
			return null;
		});
		on("/my/customizeAppMenu", r -> {
			JSONObject conf = r.me.getJSONObject("menuConfig");
			if (conf == null) r.me.put("menuConfig", conf = new JSONObject(true));
			for (Object o : r.array()) {
				JSONObject m = (JSONObject) o;
				JSONObject c = m.getJSONObject("userConfig") != null ? m.getJSONObject("userConfig") : m;
				conf.put(m.getString("menuId"),
						Db.obj("menuConfigVisable", c.getIntValue("menuConfigVisable"), "menuConfigOrderby", c.getIntValue("menuConfigOrderby")));
			}
			return "ok";
		});
		// These credentials are built locally from the user id, an MD5 hash and a random UUID
		// rather than issued by Alibaba Cloud STS, so Alibaba Cloud OSS would not accept them for
		// real uploads; only the one-hour expiry is shaped like an STS response.
		on("/my/oss/token", r -> Db.obj("bucketName", "zzb-oss-01", "credentials", Db.obj("accessKeyId", "STS.stub" + r.uid(),
				"accessKeySecret", StubServer.md5(r.uid() + System.nanoTime()), "securityToken", "stub-" + UUID.randomUUID(),
				"expiration", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(System.currentTimeMillis() + 3600_000L)))));
		on("/my/move", r -> {
			r.me.put("locationLat", r.d("lat") != null ? r.d("lat") : r.d("locationLat"));
			r.me.put("locationLng", r.d("lng") != null ? r.d("lng") : r.d("locationLng"));
			JSONObject duty = Db.get("duty", r.me.getString("dutyId"));
			if (duty != null && duty.getIntValue("dutyState") == 10) // a point of the duty's track
				Db.put("dutyMove", Db.obj("dutyId", duty.get("dutyId"), "lat", r.me.get("locationLat"), "lng", r.me.get("locationLng")));
			return null;
		});
		on("/my/qrcode/login", r -> {
			Db.put("log", Db.obj("logContent", "扫码登录 " + r.p.toJSONString(), "logCreateTime", Db.now(), "logObjectId", r.uid(), "logOperatorId", r.uid()));
			return null;
		});
		on("/my/notice/list", r -> {
			List<JSONObject> l = Db.by("notice", "userId", r.uid());
			Collections.reverse(l);
			return r.page(l);
		});
		on("/my/notice/read", r -> {
			for (JSONObject n : Db.by("notice", "userId", r.uid()))
				if ("all".equals(r.s("messageId")) || Db.eq(n.get("id"), r.s("messageId"))) n.put("readOrNot", true);
			return unread(r);
		});
		on("/my/notice/count/unread", Users::unread);
		on("/my/notice/clear", r -> {
			for (JSONObject n : Db.by("notice", "userId", r.uid()))
				if (!r.has("messageId") || "all".equals(r.s("messageId")) || Db.eq(n.get("id"), r.s("messageId"))) Db.remove("notice", n.get("id"));
			return null;
		});
		on("/my/todo/list", r -> {
			List<JSONObject> l = Db.find("todo", t -> r.uid().equals(t.getString("todoUserId")) && (!r.has("state") || r.s("state").equals(t.getString("todoState"))));
			Collections.reverse(l);
			return r.page(l);
		});
		on("/user/detail", r -> user(r, Api.need("user", r.s("userId", "id"))));
		on("/im/rongio/userinfo", r -> {
			String id = r.s("id");
			JSONObject u = Db.get("user", id);
			if (u != null) return Db.userBrief(id);
			JSONObject g = Db.get("imGroup", id);
			if (g == null && id.startsWith("GROUP:EVENT:")) g = Db.get("fight", id.substring(12));
			if (g == null) throw new Req.Refuse("ER404", "用户不存在");
			return Db.obj("userId", id, "realname", g.get("name") != null ? g.get("name") : g.get("eventTitle"), "headIcon", g.get("icon"));
		});
		on("/user/list/conditions", r -> filters(r, "userState:状态:1=正常,0=未激活,2=停用", "orgId:辖区:"));
		on("/user/modify", r -> modifyUser(r, false));
		on("/unit/manager/administrator/modify", r -> modifyUser(r, true));
		on("/unit/manager/administrator/add", r -> modifyUser(r, true));
		on("/unit/manager/administrator/list", r -> r.page(Api.outs("user", Db.by("user", "manageredEnterpriseId", r.s("enterpriseId")))));
		on("/unit/manager/administrator/remove", r -> {
			Api.need("user", r.s("userId")).remove("manageredEnterpriseId");
			return null;
		});
		on("/rbac/group/list", r -> Db.find("group", g -> r.s("stationType").equals(g.getString("stationType")) || "*".equals(g.getString("stationType"))));
		on("/my/contacts/list", r -> Db.by("contact", "userId", r.uid()).stream().map(c -> {
			JSONObject v = Db.copy(c);
			v.put("user", Db.userBrief(c.getString("targetUserId")));
			return v;
		}).collect(Collectors.toList()));
		on("/my/contacts/add", r -> {
			Api.need("user", r.s("userId"));
			if (contact(r, r.s("userId")) == null)
				Db.put("contact", Db.obj("userId", r.uid(), "targetUserId", r.s("userId"), "userDesc", Db.get("user", r.s("userId")).getString("title")));
			return null;
		});
		on("/my/contacts/remove", r -> {
			JSONObject c = contact(r, r.s("userId"));
			if (c != null) Db.remove("contact", c.get("id"));
			return null;
		});
		on("/my/contacts/orgs", r -> {
			String root = r.me.getString("orgId");
			while (Db.get("org", root) != null && Db.get("org", Db.get("org", root).getString("orgParentId")) != null)
				root = Db.get("org", root).getString("orgParentId");
			return Db.get("org", root) == null ? new ArrayList<>() : Collections.singletonList(org(Db.get("org", root)));
		});
		on("/my/contacts/org/contacts", r -> {
			Set<String> orgs = r.has("orgId") && !r.has("keyword") ? Collections.singleton(r.s("orgId")) : Db.subtree(r.has("orgId") ? r.s("orgId") : r.me.getString("orgId"));
			return r.page(kw(r, Db.find("user", u -> orgs.contains(u.getString("orgId"))).stream().map(u -> {
				JSONObject v = Db.userBrief(u.getString("userId"));
				v.put("geoId", u.get("userId"));
				v.put("geoCover", u.get("headIcon"));
				v.put("geoTitle", u.get("realname"));
				v.put("geoType", "person");
				return v;
			}).collect(Collectors.toList())));
		});
		on("/my/contacts/all/list", r -> r.page(kw(r, Db.find("user", u -> !r.has("role") || hasRole(u, r.s("role")))
				.stream().map(u -> Db.userBrief(u.getString("userId"))).collect(Collectors.toList()))));
		on("/im/rongio/group/detail", r -> group(Api.need("imGroup", r.s("groupId"))));
		on("/im/rongio/group/create", r -> {
			JSONObject g = Db.put("imGroup", Db.obj("name", r.s("groupName", "name").isEmpty() ? "群聊" : r.s("groupName", "name"),
					"introduce", r.s("groupIntroduce"), "userId", r.uid(), "createTime", Db.now(), "users", new JSONArray()));
			g.getJSONArray("users").add(r.uid());
			for (String u : Db.split(r.s("userIds"))) if (!g.getJSONArray("users").contains(u)) g.getJSONArray("users").add(u);
			RongCloud.group(g.getString("id"), g.getString("name"));
			return g.getString("id");
		});
		on("/im/rongio/group/add", r -> {
			JSONObject g = Api.need("imGroup", r.s("groupId"));
			for (String u : Db.split(r.s("userIds"))) if (!g.getJSONArray("users").contains(u)) g.getJSONArray("users").add(u);
			return group(g);
		});
		on("/im/rongio/group/quit", r -> {
			JSONObject g = Api.need("imGroup", r.s("groupId"));
			g.getJSONArray("users").removeAll(Db.split(r.has("userIds") ? r.s("userIds") : r.uid()));
			return group(g);
		});
		on("/im/rongio/group/dismiss", r -> {
			JSONObject g = Api.need("imGroup", r.s("groupId"));
			if (r.uid().equals(g.getString("userId"))) Db.remove("imGroup", r.s("groupId"));
			else g.getJSONArray("users").remove(r.uid());
			return null;
		});
		on("/im/rongio/group/modify", r -> {
			JSONObject g = Api.need("imGroup", r.s("groupId"));
			if (r.has("groupName")) g.put("name", r.s("groupName"));
			if (r.has("groupIntroduce")) g.put("introduce", r.s("groupIntroduce"));
			RongCloud.group(g.getString("id"), g.getString("name"));
			return group(g);
		});
		on("/general/business/log/list", r -> {
			List<JSONObject> l = Db.find("log", x -> !r.has("objectId") || r.s("objectId").equals(x.getString("logObjectId")));
			Collections.reverse(l);
			return r.page(l);
		});
	}

	// ---- the signed-in user ----

	/** /my/info: the user with password (md5), menus in the user's order (web pages of this server at the address the app called), cards from open to-dos and, for brigade users, of the fights under way. */
	static JSONObject info(Req r) {
		JSONObject u = r.me;
		RongCloud.user(u);
		JSONObject v = user(null, u);
		v.put("password", u.get("password"));
		JSONObject conf = u.getJSONObject("menuConfig");
		for (String list : new String[]{"menus", "menusPlus", "menusDiscover", "menusMyCenter"}) {
			JSONArray keys = u.getJSONArray(list);
			List<JSONObject> ms = new ArrayList<>();
			List<JSONObject> defs = keys != null && keys.contains("*") ? Db.all("menu") : new ArrayList<>();
			if (keys != null && !keys.contains("*")) for (Object k : keys) if (Db.get("menu", k) != null) defs.add(Db.get("menu", k));
			for (JSONObject d : defs) {
				if (d.getString("menuKey").startsWith("UNIT-CONTROLS")) continue;// the unit management screen's own (/unit/enterprise/controls)
				JSONObject m = Db.copy(d);
				m.remove("summary");
				if (String.valueOf(m.getString("menuUrl")).startsWith("/")) m.put("menuUrl", "http://" + r.host + m.getString("menuUrl"));
				JSONObject c = conf == null ? null : conf.getJSONObject(d.getString("menuId"));
				m.put("userConfig", Db.obj("menuId", m.get("menuId"), "menuName", m.get("menuName"), "userId", u.get("userId"),
						"menuConfigVisable", c == null ? 1 : c.getIntValue("menuConfigVisable"), "menuConfigOrderby", c == null ? ms.size() : c.getIntValue("menuConfigOrderby")));
				ms.add(m);
			}
			ms.sort(Comparator.comparingInt(m -> m.getJSONObject("userConfig").getIntValue("menuConfigOrderby")));
			v.put(list, ms);
		}
		JSONArray cards = new JSONArray();
		List<JSONObject> todos = Db.find("todo", t -> Db.eq(t.get("todoUserId"), u.get("userId")) && "0".equals(t.getString("todoState")));
		if (!todos.isEmpty()) {
			JSONArray lines = new JSONArray();
			for (JSONObject t : todos.subList(0, Math.min(3, todos.size())))
				lines.add(Db.obj("texts", Collections.singletonList(Arrays.asList(Db.obj("content", t.get("todoName"), "contentSize", 14, "contentColor", "#333333"),
						Db.obj("content", t.get("todoContent"), "contentSize", 12, "contentColor", "#888888"))), "backgroundColor", "", "action", todoAction(t)));
			cards.add(Db.obj("title", "待办事项（" + todos.size() + "）", "iconColor", "#fa6e3d", "time", todos.get(todos.size() - 1).get("todoCreateTime"),
					"action", "{\"_class\":\"TodoAct\"}", "lines", lines, "buttons", new JSONArray()));
		}
		JSONObject fights = "brigade".equals(u.getString("profile")) ? Fights.card() : null;
		if (fights != null) cards.add(fights);
		v.put("cards", cards);
		return v;
	}

	static final Map<String, String> TODO_SCREENS = new HashMap<>();
	static {
		String[] p = {"G_TASK_FORCED", "TaskDisposeDetailAct", "E_SCREEN", "LatentDetailAct", "U_FAMIL_REVIEW", "DrillDetailAct",
				"U_FIGHT_REVIEW", "FightDetailAct", "S_USER_AUDIT", "UserAuditAct"};
		for (int i = 0; i < p.length; i += 2) TODO_SCREENS.put(p[i], p[i + 1]);
	}

	/** a card line's action: the to-do's screen (CardUtils: {"_class", "param_1".."param_5"}), as TodoFmt opens it */
	static String todoAction(JSONObject t) {
		String type = t.getString("todoType"), id = t.getString("todoObjectId");
		if ("U_PLANS_AUDIT".equals(type)) return Db.obj("_class", "PlanEditAct", "param_1", "2", "param_2", id).toJSONString();
		return TODO_SCREENS.containsKey(type) ? Db.obj("_class", TODO_SCREENS.get(type), "param_1", id, "param_2", type).toJSONString() : "";
	}

	/** UserInfo: the user with org, unit, car, groups, roles, live channels, webcams, and contacts when a favourite of the caller. */
	static JSONObject user(Req r, JSONObject u) {
		JSONObject v = Api.out("user", u);
		String id = u.getString("userId");
		v.put("orgName", Db.orgName(u.getString("orgId")));
		if (u.get("manageredEnterpriseId") != null) v.put("enterprise", Db.unitBrief(u.getString("manageredEnterpriseId")));
		JSONObject car = Db.first("car", c -> id.equals(c.getString("userId")));
		if (car != null) {
			v.put("car", Db.copy(car));
			v.put("manageredCarId", car.get("carId"));
		}
		v.put("groups", Db.split(u.getString("groupIds")).stream().map(g -> Db.get("group", g)).filter(Objects::nonNull).collect(Collectors.toList()));
		v.put("channels", Db.by("live", "userId", id));
		v.put("webcams", Db.by("myWebcam", "userId", id));
		if (r != null) v.put("contacts", contact(r, id));
		if (v.get("userBusinessState") == null) v.put("userBusinessState", Db.isEmpty(u.getString("dutyId")) || "ZK_NONE".equals(u.getString("dutyId")) ? "10" : "20");
		return v;
	}

	static JSONObject contact(Req r, String target) {
		return Db.first("contact", c -> r.uid().equals(c.getString("userId")) && target.equals(c.getString("targetUserId")));
	}

	static boolean hasRole(JSONObject u, String role) {
		JSONArray a = u.getJSONArray("roles");
		return a != null && a.stream().anyMatch(x -> role.equals(((JSONObject) x).getString("roleKey")));
	}

	static Object modifyUser(Req r, boolean unitStaff) {
		if (r.s("realname").isEmpty() || r.s("phone").isEmpty()) throw Req.refuse("姓名和手机号不能为空");
		JSONObject u = r.has("userId") ? Api.need("user", r.s("userId")) : null;
		JSONObject same = Api.userByName(r.s("username", "phone"));
		if (same != null && (u == null || !same.getString("userId").equals(u.getString("userId")))) throw Req.refuse("该手机号已被使用");
		if (u == null) {
			if (!r.has("password")) throw Req.refuse("请设置密码");
			u = Db.put("user", Db.obj("rongioToken", "rong-" + Db.nid(), "dutyId", unitStaff ? "ZK_NONE" : "", "profile", unitStaff ? "company" : "brigade"));
		}
		for (String k : new String[]{"username", "title", "phone", "realname", "password", "orgId"}) if (r.has(k)) u.put(k, r.s(k));
		if (r.has("state")) u.put("userState", r.i("state", 1));
		if (r.has("groupIds")) u.put("groupIds", r.s("groupIds"));
		if (unitStaff && r.has("enterpriseId")) {
			u.put("manageredEnterpriseId", r.s("enterpriseId"));
			JSONObject unit = Db.get("unit", r.s("enterpriseId"));
			if (unit != null) u.put("orgId", unit.get("orgId"));
		}
		profile(u);
		RongCloud.user(u);
		return u.getString("userId");
	}

	/** menus and rights of the user's profile (brigade or company) where the user has none of its own */
	static void profile(JSONObject u) {
		JSONObject p = Db.get("profile", u.getString("profile"));
		if (p != null) for (String k : new String[]{"menus", "menusPlus", "menusDiscover", "menusMyCenter", "rights"}) u.putIfAbsent(k, Db.copy(p.get(k)));
	}

	static Object cover(Req r, String cover) {
		if (r.me == null) throw new Req.Refuse("E1002", "登录已失效，请重新登录");
		r.me.put("homeCover", cover);
		return info(r);
	}

	static Object unread(Req r) {
		return String.valueOf(Db.find("notice", n -> r.uid().equals(n.getString("userId")) && !n.getBooleanValue("readOrNot")).size());
	}

	// ---- registrations ----

	static List<JSONObject> auditors(JSONObject reg) {
		JSONObject unit = Db.get("unit", reg.getString("regEnterId"));
		String org = !Db.isEmpty(reg.getString("regOrgId")) ? reg.getString("regOrgId") : unit != null ? unit.getString("orgId") : reg.getString("regEnterOrgId");
		return Db.find("user", u -> Api.contains(u.getJSONArray("rights"), "AUDIT_USER") && Db.subtree(u.getString("orgId")).contains(org));
	}

	static void audited(Req r, JSONObject g) {
		g.put("auditUserId", r.uid());
		g.put("auditRealname", r.me.get("realname"));
		g.put("auditTime", Db.now());
		Api.closeTodos("S_USER_AUDIT", g.getString("regId"), null);
	}

	static JSONObject reg(JSONObject g) {
		if (g == null) throw new Req.Refuse("ER404", "没有找到注册申请");
		JSONObject v = Db.copy(g);
		v.put("regOrg", Db.orgBrief(g.getString("regOrgId")));
		v.put("regEnterOrg", Db.orgBrief(g.getString("regEnterOrgId")));
		v.put("regEnterprise", Db.unitBrief(g.getString("regEnterId")));
		v.put("todoUsers", g.getIntValue("auditState") == 0 ? auditors(g).stream().map(u -> Db.userBrief(u.getString("userId"))).collect(Collectors.toList()) : new ArrayList<>());
		return v;
	}

	// ---- orgs ----

	static JSONObject org(JSONObject o) {
		JSONObject v = Db.copy(o);
		v.put("childCount", Db.by("org", "orgParentId", o.get("orgId")).size());
		return v;
	}

	static List<JSONObject> children(String orgId) {
		return Db.by("org", "orgParentId", orgId).stream().map(Users::org).collect(Collectors.toList());
	}

	static List<JSONObject> kw(Req r, List<JSONObject> l) {
		String k = r.s("keyword", "k");
		return k.isEmpty() ? l : l.stream().filter(x -> x.values().stream().anyMatch(v -> v instanceof String && ((String) v).contains(k))).collect(Collectors.toList());
	}

	static JSONObject group(JSONObject g) {
		JSONObject v = Db.copy(g);
		v.put("users", g.getJSONArray("users").stream().map(u -> Db.userBrief((String) u)).filter(Objects::nonNull).collect(Collectors.toList()));
		v.put("groupUserCount", g.getJSONArray("users").size());
		return v;
	}

	/** /public/constant/<name>/: an ordered key -> label map */
	static Object constant(Req r) {
		String name = r.path.substring("/public/constant/".length()).replace("/", "");
		if (Db.get("dict", name) == null) throw new Req.Refuse("ER404", "没有该字典：" + name);
		return Db.dict(name);
	}

	/** FilterInfo list from "field:display:value=label,..." specs (values: value -> label, "" = all); orgId filters carry the caller's org. */
	static List<JSONObject> filters(Req r, String... specs) {
		List<JSONObject> l = new ArrayList<>();
		for (String s : specs) {
			String[] p = s.split(":", 3);
			JSONObject kv = new JSONObject(true);
			if ("orgId".equals(p[0])) kv.put(r.me.getString("orgId"), Db.orgName(r.me.getString("orgId")));
			else kv.put("", "全部");
			for (String e : Db.split(p[2])) kv.put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
			l.add(Db.obj("field", p[0], "display", p[1], "multiple", false, "values", kv));
		}
		return l;
	}
}
