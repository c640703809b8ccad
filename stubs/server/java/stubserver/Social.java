// Stands in for the server's social side: dynamics with likes and replies, live channels and comments, and tasks with their executions.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.Api.on;

final class Social {
	static void init() {
		Api.VIEW.put("dynamic", v -> {
			v.put("user", dynUser(v.getString("userId")));
			JSONArray likes = v.getJSONArray("likes"), replys = v.getJSONArray("replys");
			if (likes == null) v.put("likes", likes = new JSONArray());
			if (replys == null) v.put("replys", replys = new JSONArray());
			for (Object o : likes) ((JSONObject) o).put("user", dynUser(((JSONObject) o).getString("userId")));
			for (Object o : replys) {
				((JSONObject) o).put("user", dynUser(((JSONObject) o).getString("userId")));
				((JSONObject) o).put("atUser", dynUser(((JSONObject) o).getString("atUserId")));
			}
			return v;
		});
		Api.VIEW.put("live", v -> {
			v.put("statusStr", v.getIntValue("channelState") == 10 ? "直播中" : v.getIntValue("channelState") == 20 ? "已结束" : "回放");
			return v;
		});
		Api.VIEW.put("task", v -> {
			v.put("user", Db.userBrief(v.getString("taskCreateUserId")));
			List<JSONObject> ex = Api.outs("taskExec", Db.by("taskExec", "taskId", v.get("taskId")));
			for (JSONObject e : ex) e.put("user", Db.userBrief(e.getString("taskExecuteUserId")));
			v.put("todos", ex.stream().filter(e -> "10".equals(e.getString("taskExecuteState"))).collect(Collectors.toList()));
			v.put("completed", ex.stream().filter(e -> !"10".equals(e.getString("taskExecuteState"))).collect(Collectors.toList()));
			return v;
		});
		// dynamics
		on("/general/dynamic/create", r -> {
			JSONObject d = Api.store(r, "dynamic");
			d.put("likes", new JSONArray());
			d.put("replys", new JSONArray());
			Push.dynamicNew(d, r.me);
			return d.getString("dynamicId");
		});
		on("/general/dynamic/list", r -> dynamics(r, Db.find("dynamic", d -> !d.getBooleanValue("hidden"))));
		on("/my/dynamic/list", r -> dynamics(r, Db.find("dynamic", d -> r.uid().equals(d.getString("userId")) && !d.getBooleanValue("hidden"))));
		on("/general/dynamic/detail", r -> dynamic(r, Api.need("dynamic", r.s("id", "dynamicId"))));
		on("/general/dynamic/detail/hierarchy", r -> {
			JSONObject v = dynamic(r, Api.need("dynamic", r.s("id", "dynamicId")));
			List<JSONObject> all = v.getJSONArray("replys").toJavaList(JSONObject.class);
			List<JSONObject> top = all.stream().filter(x -> Db.isEmpty(x.getString("beRepliedId"))).collect(Collectors.toList());
			for (JSONObject t : top) t.put("replys", all.stream().filter(x -> Db.eq(x.get("beRepliedId"), t.get("id"))).collect(Collectors.toList()));
			v.put("replys", top);
			return v;
		});
		on("/general/dynamic/like", r -> {
			JSONObject d = Api.need("dynamic", r.s("dynamicId"));
			JSONArray likes = d.getJSONArray("likes");
			if (likes == null) d.put("likes", likes = new JSONArray());
			if (!likes.removeIf(l -> r.uid().equals(((JSONObject) l).getString("userId")))) {
				likes.add(Db.obj("userId", r.uid(), "dynamicId", d.get("dynamicId"), "createTime", Db.now()));
				if (!r.uid().equals(d.getString("userId"))) Api.notice(d.getString("userId"), "动态", r.me.get("realname") + " 赞了你的动态", "");
				Push.dynamic("dynamic_likes", d, r.me, "");
			}
			return null;
		});
		on("/general/dynamic/reply", r -> {
			JSONObject d = Api.need("dynamic", r.s("dynamicId"));
			if (r.s("content").isEmpty()) throw Req.refuse("回复内容不能为空");
			JSONArray replys = d.getJSONArray("replys");
			if (replys == null) d.put("replys", replys = new JSONArray());
			replys.add(Db.obj("id", Db.nid(), "dynamicId", d.get("dynamicId"), "userId", r.uid(), "atUserId", r.s("atUserId"),
					"beRepliedId", r.s("beRepliedId"), "content", r.s("content"), "createTime", Db.now()));
			Push.dynamic(r.has("beRepliedId") ? "dynamic_reply" : "dynamic_comment", d, r.me, r.s("content"));
			for (String u : new LinkedHashSet<>(Arrays.asList(d.getString("userId"), r.s("atUserId")))) // one notice per person
				if (!Db.isEmpty(u) && !u.equals(r.uid())) Api.notice(u, "动态", r.me.get("realname") + " 回复：" + r.s("content"), "");
			return null;
		});
		// live
		on("/live/group/list", r -> {
			if (Api.can(r, "LIVE_PUB")) r.buttons("LIVE_PUB");
			List<JSONObject> l = Db.find("liveGroup", g -> g.getIntValue("groupState") != 1);
			l.sort(Comparator.comparingInt(g -> g.getIntValue("groupOrder")));
			return l;
		});
		on("/live/channel/plug_flow", r -> {
			JSONObject c = new JSONObject(true);
			for (String k : r.p.keySet()) c.put(k.startsWith("live") ? "channel" + k.substring(4) : k, r.p.get(k));
			c.put("channelState", 10);
			c.put("channelStartTime", Db.now());
			c.put("createTime", Db.now());
			c.put("userId", r.uid());
			c.put("channelType", "1");
			Db.put("live", c);
			c.put("channelMp4", "http://zzb-oss-01.oss-cn-hangzhou.aliyuncs.com/live/" + c.get("id") + ".mp4");
			return "rtmp://live.stub.example/zzb/" + c.get("id");
		});
		on("/live/channel/list", r -> Api.list(r, "live", Db.by("live", "groupKey", r.s("groupKey"))));
		on("/live/channel/detail", r -> {
			JSONObject v = Api.detail(r, "live");
			if (r.uid().equals(v.getString("userId")) || Api.can(r, "DOWNLOAD")) r.buttons("DOWNLOAD");
			return v;
		});
		on("/live/channel/history/mylist", r -> mine(r));
		on("/live/channel/history/remove", r -> {
			JSONObject c = Api.need("live", r.s("id"));
			if (!r.uid().equals(c.getString("userId"))) throw Req.refuse("只能删除自己的直播");
			Db.remove("live", r.s("id"));
			return mine(r);
		});
		on("/live/comment", r -> {
			Api.need("live", r.s("id"));
			if (r.s("content").isEmpty()) throw Req.refuse("评论内容不能为空");
			return Db.put("liveComment", Db.obj("objectId", r.s("id"), "commentContent", r.s("content"), "userId", r.uid(), "createTime", Db.now())).getString("commentId");
		});
		on("/live/comment/list", r -> Api.list(r, "liveComment", Db.by("liveComment", "objectId", r.s("id"))));
		// tasks
		on("/task/create", Social::createTask);
		on("/task/create_nofile", Social::createTask);
		on("/task/list", r -> Api.list(r, "task", Db.find("task", t -> (r.uid().equals(t.getString("taskCreateUserId"))
				|| !Db.find("taskExec", e -> Db.eq(e.get("taskId"), t.get("taskId")) && r.uid().equals(e.getString("taskExecuteUserId"))).isEmpty())
				&& (!r.has("state") || r.s("state").equals(t.getString("taskState"))))));
		on("/task/detail", r -> Api.out("task", Api.need("task", r.s("taskId", "objectId"))));
		on("/task/dispose/detail", r -> {
			JSONObject v = Api.out("task", Api.need("task", r.s("objectId", "taskId")));
			JSONObject e = exec(v.getString("taskId"), r.uid());
			v.put("taskExecuteState", e == null ? "" : e.get("taskExecuteState"));
			return v;
		});
		on("/task/dispose", r -> {
			JSONObject e = exec(r.s("objectId", "taskId"), r.uid());
			if (e == null) throw Req.refuse("您不是该任务的执行人");
			e.put("taskExecuteState", "20");
			e.put("taskExecuteContent", r.s("taskExecContent"));
			for (String k : new String[]{"taskExecuteLocation", "taskExecuteLocationLat", "taskExecuteLocationLng"}) e.put(k, r.s(k));
			e.put("taskExecuteTime", Db.now());
			Db.addMedias(e, r.s("objectKeys"), e.getString("taskExecuteId"));
			Api.closeTodos("G_TASK_FORCED", e.getString("taskId"), r.uid());
			JSONObject t = Db.get("task", e.getString("taskId"));
			if (Db.by("taskExec", "taskId", t.get("taskId")).stream().noneMatch(x -> "10".equals(x.getString("taskExecuteState")))) t.put("taskState", "20");
			Api.notice(t.getString("taskCreateUserId"), "任务", r.me.get("realname") + " 完成了任务：" + t.get("taskName"), "");
			return null;
		});
		on("/task/evaluate", r -> {
			JSONObject e = Api.need("taskExec", r.s("taskExecId"));
			JSONObject t = Db.get("task", e.getString("taskId"));
			if (!r.uid().equals(t.getString("taskCreateUserId"))) throw Req.refuse("只有发布人可以评价");
			e.put("taskExecuteState", "30");
			e.put("taskExecuteEvaluate", r.s("evaluate"));
			e.put("taskExecuteEvaluateStar", r.s("evaluateStar"));
			e.put("taskExecuteEvaluateTime", Db.now());
			if (Db.by("taskExec", "taskId", t.get("taskId")).stream().allMatch(x -> "30".equals(x.getString("taskExecuteState")))) t.put("taskState", "30");
			return null;
		});
	}

	static JSONObject dynUser(String id) {
		JSONObject u = Db.userBrief(id);
		if (u != null) u.remove("org");
		return u;
	}

	static Object dynamics(Req r, List<JSONObject> l) {
		Collections.reverse(l);
		return r.page(l).stream().map(d -> dynamic(r, d)).collect(Collectors.toList());
	}

	static JSONObject dynamic(Req r, JSONObject d) {
		JSONObject v = Api.out("dynamic", d);
		v.put("isLike", v.getJSONArray("likes").stream().anyMatch(l -> r.uid().equals(((JSONObject) l).getString("userId"))));
		v.put("userRealname", v.getJSONObject("user") == null ? "" : v.getJSONObject("user").get("realname"));
		v.put("userHeadIcon", v.getJSONObject("user") == null ? "" : v.getJSONObject("user").get("headIcon"));
		return v;
	}

	static Object mine(Req r) {
		List<JSONObject> l = Api.list(r, "live", Db.by("live", "userId", r.uid()));
		for (JSONObject c : l) c.put("allowRemove", true);
		return l;
	}

	static JSONObject exec(String taskId, String uid) {
		return Db.first("taskExec", e -> Db.eq(e.get("taskId"), taskId) && uid.equals(e.getString("taskExecuteUserId")));
	}

	static Object createTask(Req r) {
		if (r.s("executeUserIds").isEmpty()) throw Req.refuse("请选择执行人");
		JSONObject t = Db.put("task", Db.obj("taskType", r.s("taskType"), "taskName", r.s("taskName"), "taskContent", r.s("taskContent"),
				"taskCreateUserId", r.uid(), "taskCreateTime", Db.now(), "taskLocation", r.s("taskLocation"), "taskLocationLat", r.s("taskLocationLat"),
				"taskLocationLng", r.s("taskLocationLng"), "taskState", "10"));
		Db.addMedias(t, r.s("objectKeys"), t.getString("taskId"));
		for (String u : Db.split(r.s("executeUserIds"))) {
			Db.put("taskExec", Db.obj("taskId", t.get("taskId"), "taskExecuteUserId", u, "taskExecuteState", "10"));
			Api.todo(u, "G_TASK_FORCED", t.getString("taskId"), t.getString("taskName"), t.getString("taskContent"));
		}
		return t.getString("taskId");
	}
}
