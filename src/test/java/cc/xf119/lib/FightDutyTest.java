/*
 * Drives the app's fight and duty screens end to end under Robolectric, signing in as seeded
 * users, tapping views and checking toasts, fields and stored JSON records. Screens are reached
 * through menu keys (open), intents (launch) or by following taps (reach, opened), and results are
 * handed back by hand with back(), because the framework does not deliver them here. Location is
 * moved with setPlace and the geocoder is replaced by PlaceNames, so every fix gets a city and
 * street. Records are read and written through db(), which calls static methods of stubserver.Db
 * by reflection. Tests that add records remove them in finally blocks, and endOpenDuties stops any
 * duty still running.
 */
package cc.xf119.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.alibaba.sdk.android.push.MessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import cc.xf119.lib.act.home.CarSelectAct;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.act.home.fight.FightAddAct;
import cc.xf119.lib.act.home.fight.FightCommentAct;
import cc.xf119.lib.act.home.fight.FightDetailAct;
import cc.xf119.lib.act.home.fight.FightHistoryListAct;
import cc.xf119.lib.act.home.fight.FightReviewAct;
import cc.xf119.lib.act.home.fight.FightListAct;
import cc.xf119.lib.act.home.fight.FightMapAct;
import cc.xf119.lib.act.home.fight.FightPartsAct;
import cc.xf119.lib.act.home.fight.SelectFightLocationAct;
import cc.xf119.lib.act.duty.DutyDetailAct;
import cc.xf119.lib.act.duty.DutyPhotoAct;
import cc.xf119.lib.act.duty.DutyTaskAddAct;
import cc.xf119.lib.act.duty.DutyTaskDetailAct;
import cc.xf119.lib.act.duty.DutyTaskTodoListAct;
import cc.xf119.lib.act.duty.DutyingAct;
import cc.xf119.lib.act.duty.DutyTaskListAct;
import cc.xf119.lib.act.duty.SelectOrgOrUnitAct;
import cc.xf119.lib.act.fight.PushDialogAct;
import cc.xf119.lib.act.home.duty.DutyRecordAct;
import cc.xf119.lib.base.LibMainAct;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.FightInfo;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.ReadInfo;
import cc.xf119.lib.service.UploadLocationService;
import cc.xf119.lib.utils.MenuUtils;
import cc.xf119.lib.act.home.AroundHydrantListAct;
import cc.xf119.lib.act.home.AroundListAct;
import cc.xf119.lib.act.home.fight.FightDeployMapAct;
import cc.xf119.lib.act.home.live.LiveAddAct;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.libs.pushStream.CameraActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Fights, the battle map and its socket, alarms, duty tasks, duties and their tracks. */
@Config(shadows = FightDutyTest.PlaceNames.class)
public class FightDutyTest extends AppRun {

	/** The device's geocoder: every place in the seed city has a street name. */
	@Implements(android.location.Geocoder.class)
	public static class PlaceNames {
		/**
		 * Reporting the geocoder as present keeps reverse geocoding from being skipped, so the
		 * screens that wait for an address (see located) can get one.
		 */
		@Implementation
		protected static boolean isPresent() { return true; }

		/**
		 * Ignores the coordinates and max, and returns one address for any place asked, so the
		 * same locality and street line come back for every fix.
		 */
		@Implementation
		protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
			android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
			a.setLocality("杭州市");
			a.setAddressLine(0, "杭州市文三路");
			return Collections.singletonList(a);
		}
	}

	@Test
	public void publishFightAfterRepickingThePlacePostsNoOldCars() throws Exception {
		// open() signs in first through its argument, then opens the menu entry by key and waits
		// for the new fight screen.
		FightAddAct add = open(signIn("zhangsan", "123456"), "FIGHT-NEW", FightAddAct.class);
		pickBuilding(add);
		// The car row is tapped only after a building is picked, so the car picker opens for that
		// place.
		add.findViewById(R.id.fight_add_rl_car).performClick();
		CarSelectAct cars = reach(CarSelectAct.class);
		ListView lv = cars.findViewById(R.id.car_select_lv);
		assertTrue(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("水罐消防车 | 出警")); // its driver takes part in fight 5101
		// A fresh row view from getView is used for the click, since the ListView here is never
		// laid out to hold children.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.car_select_list_item_ll_view).performClick();
		cars.findViewById(R.id.top_right_tv).performClick();
		// The car picker's result goes back to the add screen by hand; without it the car text
		// checked next stays empty.
		back(add, cars);
		assertTrue(texts(add.findViewById(R.id.fight_add_tv_car)).length() > 0);
		// The place picker is opened a second time; the new pick must drop the car chosen for the
		// first one.
		add.findViewById(R.id.fight_add_rl_address).performClick();
		pickBuilding(add);
		type(add, R.id.fight_add_et_title, "测试火情");
		add.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "发布成功！".equals(toast())));
		JSONObject f = last("fight");
		assertEquals("测试火情", f.getString("eventTitle"));
		// One entry in parts shows that the car picked before the second place pick was not posted
		// with the fight.
		assertEquals(1, f.getJSONArray("parts").size());
	}

	@Test
	public void carPickerAppendsTheNextPageOnLoadMore() throws Exception {
		// Ten copies of car 5001 without their ids, so each put returns a new carId; the finally
		// block removes them so later tests see the seed's cars.
		List<String> ids = new java.util.ArrayList<>();
		for (int i = 0; i < 10; i++) {
			JSONObject c = (JSONObject) record("car", "5001").clone();
			c.remove("carId");
			c.put("carName", "增援车" + i);
			ids.add(((JSONObject) db("put", "car", c)).getString("carId"));
		}
		try {
			FightAddAct add = open(signIn("zhangsan", "123456"), "FIGHT-NEW", FightAddAct.class);
			pickBuilding(add);
			add.findViewById(R.id.fight_add_rl_car).performClick();
			CarSelectAct cars = reach(CarSelectAct.class);
			ListView lv = cars.findViewById(R.id.car_select_lv);
			// The first page holding exactly 10 rows is what lets the load-more below add rows
			// past it.
			assertTrue(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10));
			((cc.xf119.lib.libs.refresh.MaterialRefreshLayout) cars.findViewById(R.id.car_select_refresh)).autoRefreshLoadMore();
			assertTrue(await(() -> lv.getAdapter().getCount() > 10)); // page 2 under page 1, not in its place
		} finally {
			for (String id : ids) db("remove", "car", id);
		}
	}

	@Test
	public void battleMapConnectsOverTheSocketDrawsHydrantsAndJoins() throws Exception {
		FightListAct list = open(signIn("sunqi", "123456"), "FIGHT-COMM", FightListAct.class);
		RecyclerView rv = find(list, RecyclerView.class);
		assertTrue(await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
		int i = 0;
		while (!texts(row(rv, i)).contains("银泰城三层火情")) i++;
		row(rv, i).performClick();
		FightMapAct map = reach(FightMapAct.class);
		// The map's socket connection is awaited before anything on it is tapped.
		assertTrue(await(() -> "连接成功！".equals(toast())));
		assertEquals(View.GONE, map.findViewById(R.id.fight_map_ll_chat_panel).getVisibility()); // no chat before joining
		// Hydrants drawn on the map are also kept in the local ActiveAndroid table, so a non-empty
		// select shows they arrived.
		assertTrue(new Select().from(GeoInfo.class).where("geoType = ?", "hydrant").execute().size() > 0);
		map.findViewById(R.id.fight_map_tv_add_fight).performClick();
		assertTrue(await(() -> "加入战斗成功！".equals(toast())));
		assertEquals(View.VISIBLE, map.findViewById(R.id.fight_map_ll_chat_panel).getVisibility());
		// Finds this user's entry among the fight's participants; userPartState 1 is the joined
		// state the map sets.
		JSONObject part = (JSONObject) record("fight", "5101").getJSONArray("parts").stream()
				.filter(p -> "1005".equals(((JSONObject) p).getString("userId"))).findFirst().orElse(null);
		assertEquals(1, part.getIntValue("userPartState"));
		// The top-left back does not close the map at once; it waits for the confirm dialog,
		// checked on each side of confirm().
		map.findViewById(R.id.top_rl_left).performClick();
		assertTrue(!map.isFinishing());
		confirm();
		assertTrue(map.isFinishing());
	}

	@Test
	public void turningOnTheFourthLayerShowsEveryLayer() throws Exception {
		assertNotNull(signIn("zhangsan", "123456"));
		// param_1 carries the event id; a signed-in user is needed before the map loads the fight.
		FightMapAct map = launch(FightMapAct.class, new Intent(app, FightMapAct.class).putExtra("param_1", "5101"));
		map.findViewById(R.id.fight_map_iv_layer).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Three layer rows are tapped in the dialog; after they settle, showBuild reads false.
		for (int id : new int[]{R.id.map_layer_ll_person, R.id.map_layer_ll_hydrant, R.id.map_layer_ll_water}) d.findViewById(id).performClick();
		settle();
		assertEquals(Boolean.FALSE, get(map, "showBuild"));
		d.findViewById(R.id.map_layer_ll_build).performClick();
		settle();
		// A single tap on the building row must leave all four layer flags true at once, not only
		// showBuild.
		for (String layer : new String[]{"showPerson", "showHyd", "showWater", "showBuild"}) assertEquals(layer, Boolean.TRUE, get(map, layer));
	}

	@Test
	public void creatorEndsTheFightOnTheMap() throws Exception {
		FightAddAct add = open(signIn("zhangsan", "123456"), "FIGHT-NEW", FightAddAct.class);
		pickBuilding(add);
		// Publishing with only a place set, so the new fight's id is read from the last stored
		// fight.
		add.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "发布成功！".equals(toast())));
		String id = last("fight").getString("eventId");
		FightMapAct map = launch(FightMapAct.class, new Intent(app, FightMapAct.class).putExtra("param_1", id));
		assertTrue(await(() -> "连接成功！".equals(toast())));
		map.findViewById(R.id.fight_map_tv_finish_fight).performClick();
		confirm();
		assertTrue(await(() -> "结束战斗成功!".equals(toast())));
		// eventState 1 is the ended state; active fights have 0 (see the deployment test).
		assertEquals(1, record("fight", id).getIntValue("eventState"));
		assertTrue(map.isFinishing());
	}

	@Test
	public void onDutyAFarJumpIsNotCountedAndASecondStartIsRefused() throws Exception {
		assertNotNull(signIn("sunqi", "123456"));
		// The list's current object is read once; the awaits below observe this same object as the
		// duty adds points to it.
		DutyingAct duty = startFreeDuty();
		List<?> line = get(duty, "mAllPoints");
		settle();
		// 30.2941 lies 0.0170° of latitude, about 1.9 km, north of the fix set next; four settles
		// give it time to be handled, and it must add no point.
		setPlace(30.2941, 120.1551);
		for (int i = 0; i < 4; i++) settle();
		assertEquals(0, line.size());
		// A nearer fix is then taken as the line's first point.
		setPlace(30.2771, 120.1551);
		assertTrue(await(() -> line.size() == 1));
		// The to-do list from startFreeDuty is still open, so opened() returns it rather than
		// waiting for a new screen.
		opened(DutyTaskTodoListAct.class).findViewById(R.id.duty_task_todo_list_ll_startDuty).performClick();
		confirm();
		// The second start is refused while the first duty runs; the duty is then stopped so no
		// duty stays open.
		assertTrue(await(() -> "您有正在进行的值班，请先结束".equals(toast())));
		duty.findViewById(R.id.dutying_tv_stop).performClick();
		confirm();
		assertTrue(await(() -> "结束执勤成功！".equals(toast())));
	}

	@Test
	public void historyDetailTakesAReviewAndAComment() throws Exception {
		FightHistoryListAct list = open(signIn("wangwu", "123456"), "FIGHT-HISTORY", FightHistoryListAct.class);
		ListView lv = list.findViewById(R.id.fighting_history_list_lv);
		assertTrue(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		int i = 0;
		while (!"5102".equals(((FightInfo) lv.getAdapter().getItem(i)).eventId)) i++;
		// performItemClick needs a row view and position; a fresh view from getView serves since
		// the list is not laid out.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		FightDetailAct detail = reach(FightDetailAct.class);
		TextView right = detail.findViewById(R.id.top_right_tv);
		// The review button appears only once the detail has loaded and found the user may review.
		assertTrue(await(() -> "点评".equals(right.getText().toString()) && right.getVisibility() == View.VISIBLE));
		right.performClick();
		FightReviewAct review = reach(FightReviewAct.class);
		// The fourth star gives the 4.0 score checked on the reopened detail.
		review.findViewById(R.id.fight_review_star4).performClick();
		type(review, R.id.fight_review_et_content, "处置得当");
		review.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "点评成功！".equals(toast())));
		detail.findViewById(R.id.fight_detail_btn_comment).performClick();
		FightCommentAct comment = reach(FightCommentAct.class);
		type(comment, R.id.fight_comment_et_content, "值得学习");
		comment.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "保存成功！".equals(toast())));
		// A second detail screen from the same intent reloads from the server, showing that the
		// comment and score were stored, not only drawn.
		FightDetailAct again = launch(FightDetailAct.class, detail.getIntent());
		assertTrue(await(() -> texts(again.getWindow().getDecorView()).contains("值得学习")));
		assertTrue(texts(again.getWindow().getDecorView()).contains("4.0分"));
		JSONObject f = record("fight", "5102");
		assertEquals("处置得当", f.getString("eventReview"));
		// Two comments: the one just saved plus one the seed already gives fight 5102.
		assertEquals(2, f.getJSONArray("comments").size());
	}

	@Test
	public void aFightPublishedByAnotherUserReachesTheCalledOutDriverAsAnAlarmThatOpensTheBattleMap() throws Exception {
		assertNotNull(signIn("zhaoliu", "123456"));
		// A task list whose top activity is the app's main screen makes the app look in front, so
		// the push comes in as a dialog rather than a notification.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, LibMainAct.class);
		Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
		// 张三 publishes a fight from his phone, calling out 赵六's car
		String id = postAs("zhangsan", "/fight/engine/create", "eventTitle=文三路商铺火情&eventLocation=文三路90号&eventLocationLat=30.2741&eventLocationLng=120.1551&cars=1004");
		PushDialogAct dialog = reach(PushDialogAct.class);
		assertEquals("出警：文三路商铺火情", ((TextView) dialog.findViewById(R.id.push_dialog_tv_title)).getText().toString());
		// The push also stores a read marker under the fight-command menu key.
		assertNotNull(new Select().from(ReadInfo.class).where("keyName = ?", "FIGHT-COMM").executeSingle());
		dialog.findViewById(R.id.push_dialog_rl).performClick();
		FightMapAct map = reach(FightMapAct.class);
		assertEquals(id, map.getIntent().getStringExtra("param_1"));
	}

	@Test
	public void fightAlarmPushInTheBackgroundIsANotificationWhoseTapReadsItAndOpensTheMap() throws Exception {
		assertNotNull(signIn("zhangsan", "123456"));
		// A cached importance makes the app's process look in the background, so the same kind of
		// push becomes a notification.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
		// The payload gives the command, the deep link with fight 5101, the notice id 5952 and the
		// menu key to mark.
		app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).putExtra("content", "{\"$commend\":\"event_create\",\"$action\":"
				+ "\"xf119://eventsandbox?id=5101\",\"$messageId\":\"5952\",\"$remindTo\":\"FIGHT-COMM\",\"title\":\"出警\"}"));
		android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
		assertTrue(await(() -> Shadows.shadowOf(nm).getAllNotifications().size() == 1));
		// Sending the notification's content intent stands for the user's tap.
		Shadows.shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		FightMapAct map = reach(FightMapAct.class);
		assertEquals("5101", map.getIntent().getStringExtra("param_1"));
		// record() throws a checked exception, so it is rethrown unchecked inside the lambda; the
		// notice must end up marked read.
		assertTrue(await(() -> { try { return record("notice", "5952").getBooleanValue("readOrNot"); } catch (Exception e) { throw new RuntimeException(e); } }));
	}

	@Test
	public void datePickerOpenWhenTheTaskScreenIsRecreatedClosesAndPicksAgain() throws Exception {
		assertNotNull(signIn("wangwu", "123456"));
		// A controller is kept so the same screen can be recreated while the date picker is open.
		org.robolectric.android.controller.ActivityController<DutyTaskAddAct> c = Robolectric.buildActivity(DutyTaskAddAct.class, new Intent(app, DutyTaskAddAct.class)).setup();
		c.get().findViewById(R.id.duty_task_add_rl_startTime).performClick();
		settle();
		// Recreation rebuilds the screen with the picker open; the new instance must still open
		// and fill a picker.
		DutyTaskAddAct again = c.recreate().get();
		settle();
		pickDate(again, R.id.duty_task_add_rl_startTime, 1);
		settle();
		assertTrue(texts(again.findViewById(R.id.duty_task_add_tv_startTime)).length() > 0);
		// The controller's screen is taken down by hand since it was not started through the app's
		// own flow.
		c.pause().stop().destroy();
	}

	@Test
	public void participantsListShowsPersonsAndCars() throws Exception {
		assertNotNull(signIn("zhangsan", "123456"));
		FightPartsAct parts = launch(FightPartsAct.class, new Intent(app, FightPartsAct.class).putExtra("param_1", "5102"));
		// Removing " |" joins the text pieces read from the view into one line for the comparison.
		assertTrue(await(() -> "参与人：张三（已归队）".equals(texts(parts.findViewById(R.id.fight_parts_tv_person)).replace(" |", ""))));
		FightPartsAct now = launch(FightPartsAct.class, new Intent(app, FightPartsAct.class).putExtra("param_1", "5101"));
		ListView cars = now.findViewById(R.id.fight_parts_lv);
		// Fight 5101 has one car taking part.
		assertTrue(await(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 1));
		assertTrue(texts(cars.getAdapter().getView(0, null, cars)).contains("水罐消防车"));
	}

	@Test
	public void publishDutyTaskWithPlaceDatesAndOrgs() throws Exception {
		DutyTaskListAct list = open(signIn("wangwu", "123456"), "DUTY-MNG", DutyTaskListAct.class);
		TextView right = list.findViewById(R.id.top_right_tv);
		// The publish button shows only once the list knows the user may add tasks.
		assertTrue(await(() -> right.getVisibility() == View.VISIBLE));
		right.performClick();
		DutyTaskAddAct add = reach(DutyTaskAddAct.class);
		type(add, R.id.duty_task_add_et_title, "国庆安保值班");
		add.findViewById(R.id.duty_task_add_rl_address).performClick();
		pickBuilding(add);
		pickDate(add, R.id.duty_task_add_rl_startTime, 1);
		// Start 1 day ahead and end 3 days ahead, both set to minute 0 by pickDate, so the two
		// times differ by exactly 2 × 86,400,000 ms = 172,800,000 ms.
		pickDate(add, R.id.duty_task_add_rl_endTime, 3);
		add.findViewById(R.id.duty_task_add_rl_org).performClick();
		SelectOrgOrUnitAct orgs = reach(SelectOrgOrUnitAct.class);
		RecyclerView rv = orgs.findViewById(R.id.common_list_recycleView);
		assertTrue(await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
		// The first org row is chosen and the picker confirmed; its names are what dutyOrgNames
		// holds.
		row(rv, 0).performClick();
		orgs.findViewById(R.id.top_right_tv).performClick();
		back(add, orgs);
		add.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "发布成功！".equals(toast())));
		JSONObject t = last("dutyTask");
		assertEquals("国庆安保值班", t.getString("taskSubject"));
		assertEquals(2 * 86400_000L, t.getLongValue("taskEndTime") - t.getLongValue("taskStartTime"));
		assertTrue(t.getString("dutyOrgNames").length() > 0);
	}

	@Test
	public void dutyTaskWithoutDatesIsNotPublished() throws Exception {
		DutyTaskListAct list = open(signIn("wangwu", "123456"), "DUTY-MNG", DutyTaskListAct.class);
		TextView right = list.findViewById(R.id.top_right_tv);
		assertTrue(await(() -> right.getVisibility() == View.VISIBLE));
		right.performClick();
		DutyTaskAddAct add = reach(DutyTaskAddAct.class);
		type(add, R.id.duty_task_add_et_title, "夜间巡逻值班");
		add.findViewById(R.id.duty_task_add_rl_address).performClick();
		pickBuilding(add);
		add.findViewById(R.id.top_right_tv).performClick();
		// The check is made at once, without await, because the date check happens before any
		// request.
		assertEquals("请选择开始时间！", toast());
		settle();
		assertFalse(add.isFinishing());
		// The last stored task must not be this title, so nothing was posted.
		assertFalse("夜间巡逻值班".equals(last("dutyTask").getString("taskSubject")));
	}

	@Test
	public void dutyTaskListKeepsItsRowsOnReturnAfterLoadMore() throws Exception {
		List<String> ids = new java.util.ArrayList<>();
		for (int i = 0; i < 10; i++) {
			// Ten copies of task 5301 without their ids; each put gives a new taskId and the
			// finally block deletes them.
			JSONObject t = (JSONObject) record("dutyTask", "5301").clone();
			t.remove("taskId");
			t.put("taskSubject", "节日巡逻" + i);
			ids.add(((JSONObject) db("put", "dutyTask", t)).getString("taskId"));
		}
		try {
			DutyTaskListAct list = open(signIn("wangwu", "123456"), "DUTY-MNG", DutyTaskListAct.class);
			RecyclerView rv = list.findViewById(R.id.common_list_recycleView);
			assertTrue(await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10));
			((cc.xf119.lib.libs.refresh.MaterialRefreshLayout) list.findViewById(R.id.common_list_refresh)).autoRefreshLoadMore();
			assertTrue(await(() -> rv.getAdapter().getItemCount() > 10));
			row(rv, 0).performClick();
			reach(DutyTaskDetailAct.class);
			// Resuming the list stands for coming back from the detail screen; the list reloads on
			// resume.
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
			settle();
			assertEquals(10, rv.getAdapter().getItemCount()); // page 1 afresh, none doubled
		} finally {
			for (String id : ids) db("remove", "dutyTask", id);
		}
	}

	@Test
	public void dutyFromTheHomeBarStartsRecordsTracksKilometresAndStops() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		assertTrue(await(() -> main.findViewById(R.id.home_card_xunluo_ll_option) != null));
		// Signing in starts the location upload service; starting it by hand runs its command so
		// fixes get uploaded.
		Intent svc = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(UploadLocationService.class.getName(), svc.getComponent().getClassName());
		service(UploadLocationService.class, svc).startCommand(0, 1);
		main.findViewById(R.id.home_card_xunluo_ll_option).performClick();
		DutyTaskTodoListAct todo = reach(DutyTaskTodoListAct.class);
		RecyclerView rv = todo.findViewById(R.id.duty_task_todo_list_recycleView);
		assertTrue(await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
		row(rv, 0).performClick();
		DutyTaskDetailAct task = reach(DutyTaskDetailAct.class);
		View start = task.findViewById(R.id.duty_task_detail_ll_startDuty);
		assertTrue(await(() -> start.getVisibility() == View.VISIBLE));
		settle();
		start.performClick();
		DutyingAct duty = reach(DutyingAct.class);
		String dutyId = duty.getIntent().getStringExtra("param_1");
		// dutyState 10 is the running state; it becomes 20 when the duty ends.
		assertEquals(10, record("duty", dutyId).getIntValue("dutyState"));
		// The task screen is resumed again and must hide its start button while a duty runs.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(task); // the task seen again
		assertTrue(await(() -> start.getVisibility() == View.GONE));
		List<?> line = get(duty, "mAllPoints");
		assertTrue(await(() -> located(duty))); // its first fix, at the start place
		setPlace(30.2771, 120.1551);
		assertTrue(await(() -> line.size() > 1)); // the start place, then this one
		setPlace(30.2801, 120.1551);
		TextView km = duty.findViewById(R.id.dutying_tv_km);
		// The kilometre text must change from 0.00 once the two fixes, each 0.0030° of latitude
		// apart, are counted.
		assertTrue(await(() -> !"0.00".equals(km.getText().toString()) && km.getText().length() > 0));
		duty.findViewById(R.id.dutying_ll_text).performClick();
		DutyPhotoAct text = reach(DutyPhotoAct.class);
		type(text, R.id.duty_photo_et, "巡逻正常");
		// The photo and text screen posts only once it has its own address.
		assertTrue(await(() -> located(text)));
		text.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "发布成功!".equals(toast())));
		duty.findViewById(R.id.dutying_tv_stop).performClick();
		confirm();
		assertTrue(await(() -> "结束执勤成功！".equals(toast())));
		JSONObject d = record("duty", dutyId);
		assertEquals(20, d.getIntValue("dutyState"));
		assertEquals("巡逻正常", last("dutyDyn").getString("recordContent"));
		// Ending the duty clears the user's dutyId.
		assertEquals("", record("user", "1001").getString("dutyId"));

	}

	@Test
	public void freeDutyRecordShowsItsTrackFromTheRecordedPlacesAndTakesLikeAndReply() throws Exception {
		assertNotNull(signIn("zhaoliu", "123456"));
		service(UploadLocationService.class, Shadows.shadowOf(app).getNextStartedService());
		DutyingAct duty = startFreeDuty();
		String dutyId = duty.getIntent().getStringExtra("param_1");
		// kept counts the user's track points already stored, so the awaits below look for one new
		// point per fix.
		int kept = UploadLocationService.getTrack(app, "1004", 0, 0).size();
		assertTrue(await(() -> located(duty))); // its first fix, at the start place
		setPlace(30.2771, 120.1551);
		assertTrue(await(() -> UploadLocationService.getTrack(app, "1004", 0, 0).size() == kept + 1));
		setPlace(30.2801, 120.1551);
		assertTrue(await(() -> UploadLocationService.getTrack(app, "1004", 0, 0).size() == kept + 2));
		JSONObject zhaoliu = record("user", "1004");
		// The user record's latitude follows the last fix once it is uploaded.
		assertTrue(await(() -> zhaoliu.getDoubleValue("locationLat") == 30.2801)); // uploaded
		TextView km = duty.findViewById(R.id.dutying_tv_km);
		assertTrue(await(() -> "0.67".equals(km.getText().toString()))); // from the start place too
		duty.findViewById(R.id.dutying_tv_stop).performClick();
		confirm();
		assertTrue(await(() -> "结束执勤成功！".equals(toast())));
		Menu m = new Menu();
		m.menuKey = "DUTY-MY";
		MenuUtils.openMenu(duty, m, new MenuParam(null));
		DutyRecordAct records = reach(DutyRecordAct.class);
		LinearLayout rows = records.findViewById(R.id.duty_record_ll_content);
		assertTrue(await(() -> clickable(rows) != null));
		// Three places, each 0.0030° of latitude (about 333 m) from the one before, give two
		// steps: about 667 m, shown as 0.67 on the duty screen and 667.00m here.
		assertTrue(texts(rows).contains("667.00m")); // from the start place through the two places
		clickable(rows).performClick();
		DutyDetailAct detail = reach(DutyDetailAct.class);
		assertEquals(dutyId, detail.getIntent().getStringExtra("param_1"));
		List<?> overlays = get(((MapView) detail.findViewById(R.id.duty_detail_mapView)).getMap(), "mOverlays");
		// mOverlays is the map's own overlay list; the track is one polyline through all three
		// stored places.
		assertTrue(await(() -> overlays.stream().anyMatch(o -> o instanceof Polyline && ((Polyline) o).getPoints().size() == 3))); // start place, B, C
		detail.findViewById(R.id.duty_detail_iv_zan).performClick();
		assertTrue(await(() -> texts(detail.findViewById(R.id.common_dynamic_tv_zanList)).contains("赵六")));
		EditText say = detail.findViewById(R.id.duty_detail_et_comment);
		say.setText("注意安全");
		// Sending by the keyboard's send action posts the reply, as the send key would.
		say.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(await(() -> texts(detail.findViewById(R.id.common_dynamic_ll_content)).contains("注意安全")));
	}

	@Test
	public void reopenedDutyCountsItsRecordedTrackButNoFarJump() throws Exception {
		// The place is set before signing in, so the duty starts at 30.3141.
		setPlace(30.3141, 120.1551);
		assertNotNull(signIn("zhangsan", "123456"));
		service(UploadLocationService.class, Shadows.shadowOf(app).getNextStartedService());
		assertNotNull(startFreeDuty());
		int kept = UploadLocationService.getTrack(app, "1001", 0, 0).size();
		// Worked through: 30.3141 to 30.2771 is 0.0370°, about 4.1 km, not counted; 30.2771 to
		// 30.2801 is 0.0030°, about 333 m, counted; 30.2801 to 30.2971 is 0.0170°, about 1.9 km,
		// not counted; so 0.33 km is expected.
		double[] north = {30.2771, 30.2801, 30.2971}; // 4 km back, 333 m on, then a jump of 1.9 km
		for (int i = 0; i < north.length; i++) {
			// n is copied into a local for each lap so the lambda can use it.
			int n = kept + i + 1;
			setPlace(north[i], 120.1551);
			assertTrue(await(() -> UploadLocationService.getTrack(app, "1001", 0, 0).size() == n));
		}
		closeScreens(); // the app closed and opened again, the duty bar taken
		// Launching the splash screen as a main intent makes the app start again, reading back the
		// running duty from the server.
		launch(cc.xf119.lib.base.SplashAct.class, new Intent(Intent.ACTION_MAIN));
		LibMainAct main = reach(LibMainAct.class);
		assertTrue(await(() -> main.findViewById(R.id.home_card_xunluo_ll_option) != null));
		main.findViewById(R.id.home_card_xunluo_ll_option).performClick();
		DutyingAct duty = reach(DutyingAct.class);
		TextView km = duty.findViewById(R.id.dutying_tv_km);
		boolean read = await(() -> "0.33".equals(km.getText().toString()));
		assertTrue(km.getText().toString(), read); // the km it read when it fails
		duty.findViewById(R.id.dutying_tv_stop).performClick();
		confirm();
		assertTrue(await(() -> "结束执勤成功！".equals(toast())));
	}

	@Test
	public void joinedDriverConnectsANearbyHydrantAndDisconnectsIt() throws Exception {
		setPlace(30.2825, 120.1447);
		// The place is set before joining so the map's own position lies by hydrant 8104.
		FightMapAct map = joined("zhaoliu");
		View hyd = map.findViewById(R.id.fight_map_iv_hydrant);
		// mLatLng is static and kept from the last map, so its latitude is also checked against
		// the place just set.
		assertTrue(await(() -> hyd.getVisibility() == View.VISIBLE && FightMapAct.mLatLng != null && Math.abs(FightMapAct.mLatLng.latitude - 30.2825) < 1e-4));
		hyd.performClick();
		AroundHydrantListAct near = reach(AroundHydrantListAct.class);
		ListView lv = near.findViewById(R.id.around_hydrant_lv);
		assertTrue(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		assertEquals("8104", ((AroundInfo) lv.getAdapter().getItem(0)).geoId);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.around_hydrant_item_tv_connect).performClick();
		// Connecting a hydrant closes the near list before its result is handed back.
		assertTrue(await(near::isFinishing));
		back(map, near);
		assertEquals("8104", part("5101", "1004").getString("connectedFireHydrantId"));
		hyd.performClick();
		// A second tap on the hydrant button asks to disconnect; after confirming, the part no
		// longer has the hydrant id.
		confirm();
		assertTrue(await(() -> "断开成功！".equals(toast())));
		assertEquals(null, part("5101", "1004").get("connectedFireHydrantId"));
	}

	@Test
	public void joinedCommanderAsksForReinforcement() throws Exception {
		FightMapAct map = joined("zhangsan");
		View ask = map.findViewById(R.id.fight_map_iv_zengYuan);
		assertTrue(await(() -> ask.getVisibility() == View.VISIBLE));
		ask.performClick();
		confirm();
		assertTrue(await(() -> "命令已下达！".equals(toast())));
		JSONObject f = record("fight", "5101");
		// Removing reinforceTime both checks it was set and gives the record back its seeded form.
		assertNotNull(f.remove("reinforceTime"));
		@SuppressWarnings("unchecked") List<JSONObject> notices = (List<JSONObject>) db("all", "notice");
		// Notices of the reinforcement type are deleted so later tests count notices as seeded;
		// the id field's name is asked for through "idf".
		for (JSONObject n : notices) if ("增援请求".equals(n.getString("type"))) db("remove", "notice", n.getString((String) db("idf", "notice"))); // as found
	}

	@Test
	public void joinedDriverLeavesWithTheConfirmationAndIsListedAsBack() throws Exception {
		FightMapAct map = joined("zhaoliu");
		// The hardware back key also asks for confirmation before leaving the fight.
		map.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		confirm();
		assertTrue(map.isFinishing());
		// userPartState 2 is the state that reads as back in the participants list checked below.
		assertTrue(await(() -> { try { return part("5101", "1004").getIntValue("userPartState") == 2; } catch (Exception e) { throw new RuntimeException(e); } }));
		FightPartsAct parts = launch(FightPartsAct.class, new Intent(app, FightPartsAct.class).putExtra("param_1", "5101"));
		ListView cars = parts.findViewById(R.id.fight_parts_lv);
		assertTrue(await(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 1));
		assertTrue(texts(cars.getAdapter().getView(0, null, cars)).contains("水罐消防车 | 已归队"));
	}

	@Test
	public void chatStripShowsOwnAndOthersMessagesOfTheFightGroup() throws Exception {
		FightMapAct map = joined("zhangsan");
		type(map, R.id.fight_map_chat_et_text, "已到达现场");
		map.findViewById(R.id.fight_map_chat_tv_send).performClick();
		TextView who = map.findViewById(R.id.fight_map_tv_chat_userName), said = map.findViewById(R.id.fight_map_tv_chat_userMsg);
		assertTrue(await(() -> "已到达现场".equals(said.getText().toString()) && "张三：".equals(who.getText().toString())));
		// An incoming group message from user 1004 in the fight's group must replace the strip's
		// name and text.
		RongIM.getInstance().receiveMessage(Conversation.ConversationType.GROUP, "GROUP:EVENT:5101", "1004", TextMessage.obtain("水带已铺设"));
		assertTrue(await(() -> "水带已铺设".equals(said.getText().toString()) && "赵六：".equals(who.getText().toString())));
	}

	@Test
	public void navigationHandsTheRouteFromHereToTheFireToTheMapApp() throws Exception {
		assertNotNull(signIn("sunqi", "123456"));
		FightMapAct map = launch(FightMapAct.class, new Intent(app, FightMapAct.class).putExtra("param_1", "5101"));
		assertTrue(await(() -> "连接成功！".equals(toast()) && FightMapAct.mLatLng != null));
		// A resolvable activity for baidumap VIEW intents makes the map app look installed, so the
		// nav button starts it.
		ComponentName maps = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Route");
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("baidumap");
		Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
		map.findViewById(R.id.fight_map_iv_nav).performClick();
		Intent route = Shadows.shadowOf(app).getNextStartedActivity();
		// The route starts at the user's place and ends at the fight's place, both read from the
		// intent's data string.
		assertTrue(route.getDataString(), route.getDataString().startsWith("baidumap://map/direction?origin=30.2741"));
		assertTrue(route.getDataString().contains("destination=30.2821,120.1451"));
	}

	@Test
	public void aroundListOpensOnTheBuildingsNearTheFire() throws Exception {
		assertNotNull(signIn("sunqi", "123456"));
		FightMapAct map = launch(FightMapAct.class, new Intent(app, FightMapAct.class).putExtra("param_1", "5101"));
		assertTrue(await(() -> "连接成功！".equals(toast())));
		map.findViewById(R.id.fight_map_rl_around).performClick();
		AroundListAct around = reach(AroundListAct.class);
		android.support.v4.view.ViewPager pages = find(around, android.support.v4.view.ViewPager.class);
		// The around list opens on its second page, the buildings near the fire.
		assertEquals(1, pages.getCurrentItem());
		assertTrue(await(() -> texts(pages).contains("银泰城")));
	}

	@Test
	public void joinedUserGoesLiveFromTheFight() throws Exception {
		FightMapAct map = joined("zhangsan");
		View live = map.findViewById(R.id.fight_map_iv_live);
		assertTrue(await(() -> live.getVisibility() == View.VISIBLE));
		live.performClick();
		LiveAddAct add = reach(LiveAddAct.class);
		type(add, R.id.live_add_et_title, "银泰城火场直播");
		settle();
		add.findViewById(R.id.top_right_tv).performClick();
		confirm();
		// The confirm dialog leads on to the camera screen once the live channel is created.
		assertNotNull(reach(CameraActivity.class));
		JSONObject c = last("live");
		assertEquals("银泰城火场直播", c.getString("channelName"));
		assertEquals("event", c.getString("groupKey"));
		assertEquals("5101", c.getString("objectId"));
		db("remove", "live", c.getString((String) db("idf", "live"))); // as found
	}

	@Test
	public void deploymentMapFromAHomeCardCountsActiveFightsAndListsThem() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		// Active fights are those with eventState 0, counted from the stored records so the card's
		// number can be compared.
		long active = ((List<?>) db("find", "fight", (java.util.function.Predicate<JSONObject>) f -> f.getIntValue("eventState") == 0)).size();
		LinearLayout cards = main.findViewById(R.id.home_ll_list);
		assertTrue(await(() -> texts(cards).contains("战斗部署 | ")));
		View card = null;
		for (int i = 0; i < cards.getChildCount(); i++)
			if (texts(cards.getChildAt(i)).contains("战斗部署 | ")) card = cards.getChildAt(i);
		// The card's text must start with this count of active fights.
		assertTrue(texts(card).contains(active + "起 | 进行中的战斗 | 1辆 | 出动车辆")); // car 5001's driver takes part in fight 5101
		card.findViewById(R.id.home_card_top_rl).performClick();
		FightDeployMapAct deploy = reach(FightDeployMapAct.class);
		TextView fights = get(deploy, "mTv1");
		assertTrue(await(() -> String.valueOf(active).equals(fights.getText().toString())));
		assertTrue(await(() -> texts(deploy.getWindow().getDecorView()).contains("银泰城三层火情")));
		TextView called = get(deploy, "mTv2");
		assertTrue(await(() -> "1".equals(called.getText().toString()))); // 出动车辆 as the card counts them
		View action = ((android.support.v4.app.Fragment) get(deploy, "mActionFmt")).getView();
		assertTrue(await(() -> texts(action).contains("水罐消防车 | 已出警")));
		RecyclerView cars = action.findViewById(R.id.fight_car_list_recycleView);
		View car = row(cars, 0);
		// A touch on the row at the name's center, since performClick on the name would not reach
		// the row's selection handler.
		tap(car, car.findViewById(R.id.fight_car_list_item_tv_name)); // a tap on the car's name selects its row
		settle();
		View picked = row(cars, 0).findViewById(R.id.fight_car_list_item_ll);
		// A selected row takes the line color as its background.
		assertEquals(app.getResources().getColor(R.color.color_line_df), ((android.graphics.drawable.ColorDrawable) picked.getBackground()).getColor());
		picked.performClick(); // and opens its driver
		UserDetailAct driver = reach(UserDetailAct.class);
		assertTrue(await(() -> texts(driver.getWindow().getDecorView()).contains("赵六")));
		// a car with no driver (登高平台车) selects its row, but a second tap opens no profile
		RecyclerView standby = ((android.support.v4.app.Fragment) get(deploy, "mStandByFmt")).getView().findViewById(R.id.fight_car_list_recycleView);
		assertTrue(await(() -> texts(standby).contains("登高平台车")));
		View none = row(standby, 0).findViewById(R.id.fight_car_list_item_ll);
		// Two taps on a driverless car: the first selects the row and the second would open a
		// profile if it had a driver.
		none.performClick();
		none.performClick();
		settle();
		// No activity started by the second tap.
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void finishedDutyWhoseUserTheServerNoLongerHasOpensWithoutATrack() throws Exception {
		// A copy of duty 5401 with a user the server does not have and no tracks; the finally
		// block deletes it.
		JSONObject d = (JSONObject) record("duty", "5401").clone();
		d.remove("dutyId");
		d.put("userId", "1999");
		d.put("dutyTracks", new com.alibaba.fastjson.JSONArray());
		String id = ((JSONObject) db("put", "duty", d)).getString("dutyId");
		try {
			assertNotNull(signIn("zhaoliu", "123456"));
			DutyDetailAct detail = launch(DutyDetailAct.class, new Intent(app, DutyDetailAct.class).putExtra("param_1", id));
			// The " ~ " between start and end times shows the detail loaded; the settle after lets
			// later callbacks run and fail the test if they throw.
			assertTrue(await(() -> screen(detail).contains(" ~ ")));
			settle();
		} finally {
			db("remove", "duty", id);
		}
	}

	@Test
	public void aDutyLiveWhoseStreamStoppedOpensItsReplayFromTheDutyRecord() throws Exception {
		assertNotNull(signIn("zhaoliu", "123456"));
		DutyingAct duty = startFreeDuty();
		duty.findViewById(R.id.dutying_ll_live).performClick();
		DutyPhotoAct live = reach(DutyPhotoAct.class);
		assertTrue(await(() -> located(live)));
		live.findViewById(R.id.top_right_tv).performClick();
		CameraActivity cam = reach(CameraActivity.class);
		assertTrue(await(() -> screen(cam).contains("直播中")));
		cam.findViewById(R.id.lib_camera_btn_toggle).performClick(); // 停止
		JSONObject c = last("live");
		// channelState 30 is awaited on the same record object, read again from the list each time
		// the lambda runs.
		assertTrue(await(() -> c.getIntValue("channelState") == 30)); // the stream stopped, its recording ready
		duty.findViewById(R.id.duty_rl_taskDetail).performClick();
		DutyDetailAct detail = reach(DutyDetailAct.class);
		assertTrue(await(() -> detail.findViewById(R.id.duty_detail_item_view_rl_video) != null));
		detail.findViewById(R.id.duty_detail_item_view_rl_video).performClick();
		// The duty detail's video row opens the replay screen with the live channel's id.
		assertEquals(c.getString("id"), reach(cc.xf119.lib.act.home.live.LiveDetail2Act.class).getIntent().getStringExtra("param_1"));
		duty.findViewById(R.id.dutying_tv_stop).performClick();
		confirm();
		assertTrue(await(() -> "结束执勤成功！".equals(toast())));
	}

	// ---- helpers ----

	/** Opens the duty to-do list, waits for its place, starts a free duty and returns its screen. */
	private DutyingAct startFreeDuty() throws Exception {
		// The to-do list must know its address before the start button works; confirm() accepts
		// the start dialog.
		DutyTaskTodoListAct todo = launch(DutyTaskTodoListAct.class, new Intent(app, DutyTaskTodoListAct.class));
		assertTrue(await(() -> located(todo)));
		todo.findViewById(R.id.duty_task_todo_list_ll_startDuty).performClick();
		confirm();
		return reach(DutyingAct.class);
	}

	/** Signs in, opens the battle map of fight 5101, waits for the socket and joins. */
	private FightMapAct joined(String user) throws Exception {
		// Used by tests that need a joined user on fight 5101; the socket must connect before the
		// join tap.
		assertNotNull(signIn(user, "123456"));
		FightMapAct map = launch(FightMapAct.class, new Intent(app, FightMapAct.class).putExtra("param_1", "5101"));
		assertTrue(await(() -> "连接成功！".equals(toast())));
		map.findViewById(R.id.fight_map_tv_add_fight).performClick();
		assertTrue(await(() -> "加入战斗成功！".equals(toast())));
		return map;
	}

	/**
	 * Returns the entry in the fight's parts array whose userId matches, or null if the user has
	 * none.
	 */
	private static JSONObject part(String eventId, String userId) throws Exception {
		return (JSONObject) record("fight", eventId).getJSONArray("parts").stream().filter(p -> userId.equals(((JSONObject) p).getString("userId"))).findFirst().orElse(null);
	}

	/** The first view under v that reacts to a tap. */
	private static View clickable(View v) {
		// A view with a listener counts only if visible; an invisible one is passed over but its
		// children are still searched, depth first in child order.
		if (v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View c = clickable(((android.view.ViewGroup) v).getChildAt(i));
				if (c != null) return c;
			}
		return null;
	}

	/** Opens a date picker from the row and sets it days ahead, at the same hour and minute. */
	private void pickDate(Activity a, int rowId, int days) throws Exception {
		// The row opens the picker dialog; settle lets it show before getLatestDialog reads it.
		a.findViewById(rowId).performClick();
		settle();
		android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Days are added to today, so days 1 gives tomorrow's date in the picker.
		c.add(java.util.Calendar.DAY_OF_MONTH, days);
		((android.widget.DatePicker) d.findViewById(R.id.lib_date_time_picker_date)).updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		((android.widget.TimePicker) d.findViewById(R.id.lib_date_time_picker_time)).setCurrentMinute(0);
		// The positive button writes the pick into the screen's text field.
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Fails at once if sign-in gave no main screen, then opens the menu entry by key from it.
	 */
	private <T extends Activity> T open(LibMainAct main, String key, Class<T> cls) throws Exception {
		assertNotNull(main);
		Menu m = new Menu();
		m.menuKey = key;
		MenuUtils.openMenu(main, m, new MenuParam(null));
		return reach(cls);
	}

	/** In the place picker opened by the screen: waits for the building rows, taps the first, confirms. */
	private void pickBuilding(Activity caller) throws Exception {
		// The place picker may already be open from the caller's own start, so opened() is used
		// rather than reach().
		SelectFightLocationAct pick = opened(SelectFightLocationAct.class);
		List<BuildInfo> rows = get(pick, "mInfos");
		RecyclerView rv = pick.findViewById(R.id.select_build_recycleView);
		// Rows with an empty or null buildingId are skipped; the wait lasts until at least one
		// real building is listed.
		assertTrue(await(() -> rows.stream().anyMatch(b -> b.buildingId != null && !b.buildingId.isEmpty())));
		int i = 0;
		while (rows.get(i).buildingId == null || rows.get(i).buildingId.isEmpty()) i++;
		row(rv, i).performClick();
		pick.findViewById(R.id.top_right_tv).performClick();
		back(caller, pick);
	}

	/**
	 * The photo and duty screens keep their address in mAddress, other screens in mUserAddress; a
	 * non-empty value means a place has been found.
	 */
	private static boolean located(Activity a) {
		try {
			Object v = get(a, a instanceof DutyPhotoAct || a instanceof DutyingAct ? "mAddress" : "mUserAddress");
			return v != null && !v.toString().isEmpty();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The open screen of the class, maybe started while following another. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T opened(Class<T> cls) throws Exception {
		// Scans screens from the end and returns the first that matches and is not finishing; only
		// if none does it wait with reach().
		for (int i = screens.size() - 1; i >= 0; i--)
			if (cls.isInstance(screens.get(i)) && !screens.get(i).isFinishing()) return (T) screens.get(i);
		return reach(cls);
	}

	/** Hands a finished screen's result back to the screen that started it, as Android does. */
	private static void back(Activity caller, Activity done) {
		// The finished screen must have called finish, or its result would not be final.
		assertTrue(done.isFinishing());
		// The done screen's own intent is given as the request, so Robolectric matches it to the
		// startActivityForResult that opened it.
		Shadows.shadowOf(caller).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
	}

	private static View row(RecyclerView rv, int pos) {
		// Scrolling alone lays out nothing here; the measure and layout at 1080 by 1920 create the
		// holder, and if pos is still off the layout the lookup returns null.
		rv.scrollToPosition(pos);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Activity a, Class<T> cls) {
		// Breadth first from the decor view, so the shallowest visible match is returned; a
		// visible view under a hidden parent can still match.
		java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>();
		q.add(a.getWindow().getDecorView());
		while (!q.isEmpty()) {
			View v = q.poll();
			if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) return (T) v;
			if (v instanceof android.view.ViewGroup)
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) q.add(((android.view.ViewGroup) v).getChildAt(i));
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		// Walks up the class chain so private fields of superclasses are found; it returns the
		// field's current object, so later changes to that object are seen by the caller.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException ignored) { }
		throw new NoSuchFieldException(name);
	}

	/** A duty a failed test left open is ended, so that the tests after it (and its rerun) start as the seed has them. */
	@org.junit.After
	@SuppressWarnings("unchecked")
	public void endOpenDuties() throws Exception {
		// Any duty still in state 10 after a test is stopped as its user, so the next test starts
		// with no running duty.
		for (JSONObject d : (List<JSONObject>) db("all", "duty"))
			if (d.getIntValue("dutyState") == 10) postAs(((JSONObject) db("get", "user", d.getString("userId"))).getString("username"), "/fight/duty/stop", "dutyId=" + d.getString("dutyId"));
	}

	/** The server stand-in's stored records. */
	private static Object db(String method, Object... args) throws Exception {
		// The first static method with this name and argument count is called; arguments are
		// passed as given, so types must fit that method.
		for (Method m : Class.forName("stubserver.Db").getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(method);
	}

	/**
	 * Casts the single record fetched by kind and id.
	 */
	private static JSONObject record(String kind, String id) throws Exception { return (JSONObject) db("get", kind, id); }

	@SuppressWarnings("unchecked")
	private static JSONObject last(String kind) throws Exception {
		// The last record in the list is taken as the newest of its kind; an empty list throws.
		List<JSONObject> l = (List<JSONObject>) db("all", kind);
		return l.get(l.size() - 1);
	}

	/** A finger's tap on the row where the view is drawn. */
	private static void tap(View row, View at) {
		int[] r = new int[2], a = new int[2];
		row.getLocationInWindow(r);
		at.getLocationInWindow(a);
		// Coordinates are relative to the row: e.g. a row at y 200 and a 20-high name at x 40, y
		// 230, 100 wide, give x = 40 + 50 = 90 and y = 30 + 10 = 40.
		float x = a[0] - r[0] + at.getWidth() / 2f, y = a[1] - r[1] + at.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// Down then up 50 ms later at the same point make one tap on the row's touch handling.
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}
}
