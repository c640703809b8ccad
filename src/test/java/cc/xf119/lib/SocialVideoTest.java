/*
 * Drives the app's dynamics, live, task, recorder and camera screens end to end under Robolectric.
 * Each test signs in as a seeded user, taps real views and moves between activities with launch,
 * reach and started. Where the app would open a picker, camera, scanner or person chooser, the
 * test hands the screen a result through receiveResult. Assertions then check both the visible
 * text and the records read from stubserver.Db, so a screen that only looks right but posts
 * nothing still fails. The helpers at the end find list rows by their text, tap sheet items and
 * rows, and fetch stored records by kind and field.
 */
package cc.xf119.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cc.xf119.lib.act.home.MyLiveListAct;
import cc.xf119.lib.act.home.PersonSelectAct;
import cc.xf119.lib.act.home.live.LiveAddAct;
import cc.xf119.lib.act.home.live.LiveDetail2Act;
import cc.xf119.lib.act.home.live.LiveDetailAct;
import cc.xf119.lib.act.home.live.LiveListAct;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.libs.lechange.mediaplay.MediaPlayActivity;
import cc.xf119.lib.libs.lechange.manager.DeviceAddAct;
import cc.xf119.lib.libs.lechange.manager.HistoryRecordAct;
import cc.xf119.lib.libs.zxing.activity.CaptureAct;
import com.lechange.cloud.LeChangeCloud;
import cc.xf119.lib.libs.pushStream.CameraActivity;
import cc.xf119.lib.act.home.dynamic.DynamicAddAct;
import cc.xf119.lib.act.home.dynamic.DynamicDetailAct;
import cc.xf119.lib.act.home.dynamic.DynamicMsgListAct;
import cc.xf119.lib.act.home.dynamic.DynamicShareAddAct;
import cc.xf119.lib.act.plan.PlanDetailAct;
import cc.xf119.lib.act.home.dynamic.DynamicListAct;
import cc.xf119.lib.act.home.task.TaskAddAct;
import cc.xf119.lib.act.home.task.TaskCommentAct;
import cc.xf119.lib.act.home.task.TaskDetailAct;
import cc.xf119.lib.act.home.task.TaskDisposeDetailAct;
import cc.xf119.lib.act.home.task.TaskExecuteAct;
import cc.xf119.lib.act.home.task.TaskListAct;
import cc.xf119.lib.act.home.unit.UnitDetailVideoListAct;
import cc.xf119.lib.act.home.unit.UnitFireVideoListAct;
import cc.xf119.lib.act.home.unit.UnitVideoAddAct;
import cc.xf119.lib.act.home.unit.UnitVideoListAct;
import cc.xf119.lib.act.me.MeVideoAddAct;
import cc.xf119.lib.act.me.MeVideoListAct;
import cc.xf119.lib.act.me.TodoAct;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.LibMainAct;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.utils.MenuUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Dynamics, live, tasks, the recorder and cameras, run from the start as a user does them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI(file) of a picked photo decodes only in native graphics here
public class SocialVideoTest extends AppRun {

	// ---- dynamics ----

	@Test
	public void dynamicPostedFromTheFindTabIsKeptAndShownInMyFeed() throws Exception {
		// Signs in as the user whose id the stored dynamic is checked against below (1001) and
		// opens the Find tab's feed. The top-right button opens a sheet, and its second item must
		// lead to DynamicAddAct.
		DynamicListAct feed = openFeed(signIn("zhangsan", "123456"));
		feed.findViewById(R.id.top_rl_right_one).performClick();
		clickSheetItem(2);
		DynamicAddAct add = launch(DynamicAddAct.class, started(DynamicAddAct.class));
		// The add screen has started a picker, and started(null) takes that intent without
		// checking its class. The result returns a freshly made 8x8 JPEG as the chosen photo, so
		// the stored pics path is expected to end in .jpg.
		Intent pick = started(null);
		Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
		type(add, R.id.dynamic_add_et_content, "中队今日训练");
		add.mTVTopRight.performClick();
		assertTrue(await(() -> "发布成功".equals(toast())));
		// record keeps the last match, so the checks see this post even if an earlier record has
		// the same content.
		JSONObject d = record("dynamic", "content", "中队今日训练");
		assertEquals("1001", d.getString("userId"));
		assertTrue(d.getString("pics").endsWith(".jpg"));
		// A second feed opened with param_1 = 2 must also list the new post, which shows that the
		// post was stored for this user and not only drawn on the screen that sent it.
		DynamicListAct mine = launch(DynamicListAct.class, new Intent(app, DynamicListAct.class).putExtra("param_1", 2));
		assertTrue(await(() -> screen(mine).contains("中队今日训练")));
	}

	/**
	 * Signs in as user 1004, the id later found in the likes array. The row titled 高层建筑灭火救援演练 is
	 * dynamic 5602 and 冬季防火安全提示 is dynamic 5603, which is how the stored checks below pair titles
	 * with ids.
	 */
	@Test
	public void likeAndCommentOnTheFeedAreKeptAndShownOnTheRow() throws Exception {
		DynamicListAct feed = openFeed(signIn("zhaoliu", "123456"));
		// row returns null until the list has bound its rows, so the test waits for the seeded
		// feed before tapping.
		assertTrue(await(() -> row(feed, "冬季防火安全提示") != null));
		row(feed, "高层建筑灭火救援演练").findViewById(R.id.dynamic_item_view_iv_zan).performClick();
		assertTrue(await(() -> screen(feed).contains("赵六")));
		assertTrue(record("dynamic", "dynamicId", "5602").getJSONArray("likes").toString().contains("1004"));
		row(feed, "冬季防火安全提示").findViewById(R.id.dynamic_item_view_iv_comment).performClick();
		// settle() runs between tapping the comment icon and reading the hint, so the hint
		// reflects that tap. A plain comment shows the hint 评论.
		settle();
		EditText bar = feed.findViewById(R.id.dynamic_list_et_comment);
		assertEquals("评论", bar.getHint().toString());
		bar.setText("收到，已转发");
		// Sending goes through IME_ACTION_SEND on the text field, as the keyboard's send key
		// would, because the bar has no send button here.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(await(() -> screen(feed).contains("收到，已转发")));
		assertTrue(record("dynamic", "dynamicId", "5603").getJSONArray("replys").toString().contains("收到，已转发"));
		// a reply to 王五's comment on another dynamic
		textView(row(feed, "高层建筑灭火救援演练"), "辛苦了").performClick();
		// Tapping an existing comment turns the same bar into a reply, so the hint must name that
		// comment's author instead of the plain comment hint.
		settle();
		assertEquals("回复王五", bar.getHint().toString());
		bar.setText("同意");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(await(() -> record("dynamic", "dynamicId", "5602").getJSONArray("replys").toString().contains("同意")));
		// Picks the stored reply by its content out of dynamic 5602's replys array. It must point
		// at the tapped comment's author (1003) and at the comment's id (56021), not at the
		// dynamic itself.
		JSONObject reply = record("dynamic", "dynamicId", "5602").getJSONArray("replys").stream().map(x -> (JSONObject) x)
				.filter(x -> "同意".equals(x.getString("content"))).findFirst().get();
		assertEquals("1003", reply.getString("atUserId"));
		assertEquals("56021", reply.getString("beRepliedId"));
	}

	/**
	 * Shares plan 6001 from its detail screen. The first item of the top-right sheet must lead to
	 * DynamicShareAddAct, and the stored dynamic must quote the plan's title and carry a link that
	 * contains the plan id.
	 */
	@Test
	public void planSharedToTheFeedQuotesThePlan() throws Exception {
		signIn("zhangsan", "123456");
		PlanDetailAct plan = launch(PlanDetailAct.class, new Intent(app, PlanDetailAct.class).putExtra("param_1", "6001"));
		assertTrue(await(() -> screen(plan).contains("杭州银泰百货灭火预案")));
		plan.findViewById(R.id.top_rl_right_one).performClick();
		clickSheetItem(1);
		DynamicShareAddAct share = reach(DynamicShareAddAct.class);
		type(share, R.id.dynamic_share_add_et_content, "推荐学习这份预案");
		share.mTVTopRight.performClick();
		assertTrue(await(() -> "发布成功".equals(toast())));
		JSONObject d = record("dynamic", "content", "推荐学习这份预案");
		assertEquals("杭州银泰百货灭火预案", d.getString("quoteContent"));
		assertTrue(d.getString("quoteUrl").contains("6001"));
	}

	@Test
	public void aLikeReachesTheAuthorAtSignInInTheMessagesThatOpenTheDynamic() throws Exception {
		// User 1004 likes dynamic 5603, and the test waits until the like is stored before signing
		// out. Otherwise the author's message count might be read before the like exists.
		DynamicListAct theirs = openFeed(signIn("zhaoliu", "123456"));
		assertTrue(await(() -> row(theirs, "冬季防火安全提示") != null));
		row(theirs, "冬季防火安全提示").findViewById(R.id.dynamic_item_view_iv_zan).performClick();
		assertTrue(await(() -> record("dynamic", "dynamicId", "5603").getJSONArray("likes").toString().contains("1004")));
		// 王五 signs in on this phone: the like waited for him
		signOut();
		DynamicListAct feed = openFeed(signIn("wangwu", "123456"));
		// After the author signs in, the feed must show a message count (…条消息). The message row
		// from the liker must show the like icon, which tells a like apart from a comment.
		assertTrue(await(() -> screen(feed).contains("条消息")));
		feed.findViewById(R.id.dynamic_list_rl_msg).performClick();
		DynamicMsgListAct msgs = reach(DynamicMsgListAct.class);
		assertTrue(await(() -> row(msgs, "赵六") != null));
		assertEquals(View.VISIBLE, row(msgs, "赵六").findViewById(R.id.dynamic_msg_list_item_iv_zan).getVisibility());
		// Tapping the message must open the liked dynamic in DynamicDetailAct. The detail shows
		// the liker's name, and its own comment bar stores replies on the same dynamic 5603.
		assertTrue(clickRow(msgs, "赵六"));
		DynamicDetailAct detail = reach(DynamicDetailAct.class);
		assertTrue(await(() -> screen(detail).contains("冬季防火安全提示") && screen(detail).contains("赵六")));
		// the comment bar of the detail
		row(detail, "冬季防火安全提示").findViewById(R.id.dynamic_item_view_iv_comment).performClick();
		settle();
		EditText bar = detail.findViewById(R.id.dynamic_detail_et_comment);
		bar.setText("下次一起参加");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(await(() -> screen(detail).contains("下次一起参加")));
		assertTrue(record("dynamic", "dynamicId", "5603").getJSONArray("replys").toString().contains("下次一起参加"));
	}

	@Test
	public void aNewDynamicStillShowsOnTheFindTabAfterTheFeedIsOpenedAndClosedAndAtTheNextSignIn() throws Exception {
		// Reads LibMainAct's private mBadges map (tab key to badge view) by reflection, because
		// the Find tab's dot has no id to look it up by.
		LibMainAct main = signIn("lisi", "123456");
		java.lang.reflect.Field badges = LibMainAct.class.getDeclaredField("mBadges");
		badges.setAccessible(true);
		View dot = ((java.util.Map<?, View>) badges.get(main)).get(LibMainAct.TAB_FIND);
		// Each round first opens and closes the feed, which would clear anything already seen.
		// Another user then posts through postAs, and both the dot and the head on the Find tab
		// must appear for the new post.
		for (String post : new String[]{"消防车辆例行保养", "夜间拉练结束"}) {
			close(openFeed(main));
			postAs("zhangsan", "/general/dynamic/create", "content=" + post);
			View head = main.findViewById(R.id.tab_find_rl_userHead);
			assertTrue(await(() -> dot.getVisibility() == View.VISIBLE && head.getVisibility() == View.VISIBLE));
			// The second check after settle() makes sure nothing queued later hides the dot or
			// head again once they have appeared.
			settle();
			assertEquals(View.VISIBLE, dot.getVisibility());
			assertEquals(View.VISIBLE, head.getVisibility());
		}
		signOut(); // the last one still new: its dot is there at the next sign-in
		// signIn builds a new LibMainAct, so the map is read again from that instance. The dot
		// must already be visible for the post that was never opened.
		assertEquals(View.VISIBLE, ((java.util.Map<?, View>) badges.get(signIn("lisi", "123456"))).get(LibMainAct.TAB_FIND).getVisibility());
	}

	// ---- live ----

	@Test
	public void liveReplayFromTheLiveMenuTakesAComment() throws Exception {
		// Opens the LIVE menu as user 1004. Page 1 of the ViewPager (the second page) holds the
		// replay, and clickRow inside await is retried until its row has loaded.
		LiveListAct lives = openMenu(signIn("zhaoliu", "123456"), "LIVE", LiveListAct.class);
		assertTrue(await(() -> screen(lives).contains("银泰城火场实况")));
		((android.support.v4.view.ViewPager) lives.findViewById(R.id.live_viewpager)).setCurrentItem(1);
		assertTrue(await(() -> clickRow(lives, "水带铺设训练回放")));
		LiveDetail2Act watch = reach(LiveDetail2Act.class);
		type(watch, R.id.live_detail_et_text, "学习了");
		watch.findViewById(R.id.live_detail_tv_send).performClick();
		assertTrue(await(() -> "发送成功！".equals(toast())));
		// The stored live comment must belong to the signed-in user, and it must also show on the
		// watch screen.
		assertEquals("1004", record("liveComment", "commentContent", "学习了").getString("userId"));
		assertTrue(await(() -> screen(watch).contains("学习了")));
	}

	@Test
	public void liveOpenedFromTheFindTabPlaysAndTakesTwoCommentsButNotAnEmptyOne() throws Exception {
		LibMainAct main = signIn("zhaoliu", "123456");
		((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// A one-element array lets the lambda hand back the view it finds, since a lambda cannot
		// assign a local variable.
		View[] live = new View[1];
		assertTrue(await(() -> {
			ViewGroup menus = main.findViewById(R.id.tab_find_ll_content);
			// Matches the menu entry whose joined texts equal 直播 | exactly, so an entry that only
			// contains that text is not chosen.
			for (int i = 0; menus != null && i < menus.getChildCount(); i++) if (texts(menus.getChildAt(i)).equals("直播 |")) live[0] = menus.getChildAt(i);
			return live[0] != null;
		}));
		live[0].performClick();
		LiveListAct lives = reach(LiveListAct.class);
		assertTrue(await(() -> clickRow(lives, "银泰城火场实况")));
		LiveDetailAct watch = reach(LiveDetailAct.class);
		// The player is a private field, read by reflection. If it is null, the message shows the
		// last toast, which carries the screen's own reason for releasing it.
		java.lang.reflect.Field f = LiveDetailAct.class.getDeclaredField("ksyMediaPlayer");
		f.setAccessible(true);
		com.ksyun.media.player.KSYMediaPlayer player = (com.ksyun.media.player.KSYMediaPlayer) f.get(watch);
		assertNotNull("the screen released its player: " + toast(), player);
		assertTrue(await(player::isPlaying));
		assertTrue(screen(watch).contains("银泰城火场实况"));
		// Each comment must be stored before the next one is typed, so the two sends never
		// overlap.
		for (String text : new String[]{"火势已控制", "正在疏散群众"}) {
			type(watch, R.id.live_detail_et_text, text);
			watch.findViewById(R.id.live_detail_tv_send).performClick();
			assertTrue(await(() -> record("liveComment", "commentContent", text) != null));
		}
		assertTrue(await(() -> screen(watch).contains("火势已控制") && screen(watch).contains("正在疏散群众")));
		assertEquals("1004", record("liveComment", "commentContent", "正在疏散群众").getString("userId"));
		// Counts the stored comments before sending a whitespace-only text. An unchanged count
		// after settle() shows nothing was posted, and the screen must keep playing rather than
		// finish.
		int stored = records("liveComment").size();
		type(watch, R.id.live_detail_et_text, "  ");
		watch.findViewById(R.id.live_detail_tv_send).performClick();
		settle();
		assertEquals(stored, records("liveComment").size());
		assertTrue(!watch.isFinishing() && player.isPlaying());
	}

	@Test
	public void livePublishedWithGroupCoverAndPeopleOpensTheStreamerWithItsUrl() throws Exception {
		// publishLive picks the first group, FIGHT. A new channel is stored with state 10, the
		// album cover, the one chosen person (1004) and a latitude that starts with 30.27.
		LiveListAct lives = openMenu(signIn("zhangsan", "123456"), "LIVE", LiveListAct.class);
		String id = publishLive(lives, "仓库火情直播");
		JSONObject c = record("live", "id", id);
		assertEquals("FIGHT", c.getString("groupKey"));
		assertEquals(10, c.getIntValue("channelState"));
		assertTrue(c.getString("channelCover").endsWith(".jpg"));
		assertEquals("1004", c.getString("atUserIds"));
		assertTrue(c.getString("channelLocationLat").startsWith("30.27"));
	}

	@Test
	public void aSingleFreeGroupIsTakenWithoutASheetAndPublishedWithoutALocationFix() throws Exception {
		signIn("zhangsan", "123456");
		// Clears the last known GPS fix and disables the provider, so the screen has no location
		// when it publishes.
		ShadowLocationManager gps = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// A list with one group, passed as param_1, means the screen has no choice to offer. It
		// takes DRILL without showing a group sheet, and the one confirm() is the only dialog the
		// test answers.
		ArrayList<KeyValue> one = new ArrayList<>();
		one.add(new KeyValue("演练直播", "DRILL", true));
		LiveAddAct add = launch(LiveAddAct.class, new Intent(app, LiveAddAct.class).putExtra("param_1", one));
		type(add, R.id.live_add_et_title, "单频道直播");
		settle();
		add.mTVTopRight.performClick();
		confirm();
		assertNotNull(reach(CameraActivity.class));
		// The stored live keeps the DRILL group and has no latitude at all, because no fix was
		// available.
		assertEquals("DRILL", record("live", "channelName", "单频道直播").getString("groupKey"));
		assertEquals(null, record("live", "channelName", "单频道直播").get("channelLocationLat"));
	}

	@Test
	public void myLiveIsListedAndRemovedByLongPress() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		// publishLive and openMenu both start from the same LibMainAct, so the LIVE-MY list is
		// opened after the new live is stored.
		String id = publishLive(openMenu(main, "LIVE", LiveListAct.class), "待删除直播");
		MyLiveListAct mine = openMenu(main, "LIVE-MY", MyLiveListAct.class);
		assertTrue(await(() -> row(mine, "待删除直播") != null));
		// A long press on the row asks for confirmation. After confirm() the record must be gone
		// and the row must leave the list.
		row(mine, "待删除直播").performLongClick();
		confirm();
		assertTrue(await(() -> "删除成功！".equals(toast())));
		assertEquals(null, record("live", "id", id));
		assertTrue(await(() -> !screen(mine).contains("待删除直播")));
	}

	// ---- tasks ----

	@Test
	public void taskPublishedFromTheMenuIsKeptAndListed() throws Exception {
		// A task published from TASK-MNG is stored with state 10 and type G_TASK_FORCED, plus one
		// taskExec record per chosen executor (here 1004).
		TaskListAct list = openMenu(signIn("zhangsan", "123456"), "TASK-MNG", TaskListAct.class);
		publishTask(list, "巡查消防通道", "1004");
		JSONObject t = record("task", "taskName", "巡查消防通道");
		assertEquals("10", t.getString("taskState"));
		assertEquals("G_TASK_FORCED", t.getString("taskType"));
		assertEquals("1004", record("taskExec", "taskId", t.getString("taskId")).getString("taskExecuteUserId"));
		// back() pauses and resumes the list. The new task must appear after that return.
		back(list);
		assertTrue(await(() -> screen(list).contains("巡查消防通道")));
	}

	@Test
	public void taskExecutedFromTheTodoThenEvaluatedGoesTenTwentyThirty() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		publishTask(openMenu(main, "TASK-MNG", TaskListAct.class), "检查灭火器", "1001");
		String taskId = record("task", "taskName", "检查灭火器").getString("taskId");
		TodoAct todo = openMenu(main, "TODO-MY", TodoAct.class);
		assertTrue(await(() -> clickRow(todo, "检查灭火器")));
		TaskDisposeDetailAct dispose = reach(TaskDisposeDetailAct.class);
		// The top-right action reads 处理 only once the detail has loaded, so the test waits for
		// both that text and its visibility before tapping.
		assertTrue(await(() -> "处理".contentEquals(dispose.mTVTopRight.getText()) && dispose.mTVTopRight.isShown()));
		dispose.mTVTopRight.performClick();
		TaskExecuteAct exec = reach(TaskExecuteAct.class);
		// Submitting with no description must be refused at once with a toast. That is why there
		// is no await here.
		exec.mTVTopRight.performClick();
		assertEquals("请输入文字描述！", toast());
		type(exec, R.id.task_execute_et_desc, "已全部检查");
		addPhoto(exec);
		// The execute screen shows 定位中 while it is locating, and the test waits for that to clear
		// before submitting.
		assertTrue(await(() -> !screen(exec).contains("定位中")));
		exec.mTVTopRight.performClick();
		assertTrue(await(() -> "提交成功".equals(toast())));
		JSONObject e = record("taskExec", "taskId", taskId);
		assertEquals("20", e.getString("taskExecuteState"));
		assertEquals("已全部检查", e.getString("taskExecuteContent"));
		assertEquals(1, e.getJSONArray("medias").size());
		// One execution with a description and one photo moves both the taskExec record and the
		// task to 20.
		assertEquals("20", record("task", "taskId", taskId).getString("taskState"));

		TaskDetailAct detail = launch(TaskDetailAct.class, new Intent(app, TaskDetailAct.class).putExtra("param_1", taskId));
		assertTrue(await(() -> screen(detail).contains("已全部检查")));
		// Tapping the evaluate icon on the detail opens TaskCommentAct. Four stars plus a text are
		// stored as taskExecuteEvaluateStar 4, and both records move to 30.
		detail.findViewById(R.id.task_detail_complete_item_iv_pj_iv).performClick();
		TaskCommentAct comment = reach(TaskCommentAct.class);
		comment.findViewById(R.id.task_comment_star4).performClick();
		type(comment, R.id.task_comment_et_content, "很好");
		comment.mTVTopRight.performClick();
		assertTrue(await(() -> "评价成功！".equals(toast())));
		e = record("taskExec", "taskId", taskId);
		assertEquals("30", e.getString("taskExecuteState"));
		assertEquals("4", e.getString("taskExecuteEvaluateStar"));
		assertEquals("30", record("task", "taskId", taskId).getString("taskState"));
	}

	@Test
	public void taskWithoutExecutorsIsRefusedOnTheScreenAndNotPosted() throws Exception {
		// With a title but no chosen executor, the screen refuses at once. After settle() nothing
		// must have been stored under that title.
		TaskListAct list = openMenu(signIn("zhangsan", "123456"), "TASK-MNG", TaskListAct.class);
		list.mTVTopRight.performClick();
		TaskAddAct add = reach(TaskAddAct.class);
		type(add, R.id.task_add_et_title, "无人任务");
		add.mTVTopRight.performClick();
		assertEquals("请选择参与人！", toast());
		settle();
		assertEquals(null, record("task", "taskName", "无人任务"));
	}

	@Test
	public void evaluationByOtherThanThePublisherIsRefusedByTheServer() throws Exception {
		// Opens the evaluation of execution 5812 as user 1004, who did not publish it. The
		// server's refusal must show as a toast, and the execution must keep state 20.
		signIn("zhaoliu", "123456");
		TaskCommentAct comment = launch(TaskCommentAct.class, new Intent(app, TaskCommentAct.class).putExtra("param_1", "5812"));
		type(comment, R.id.task_comment_et_content, "代评");
		comment.mTVTopRight.performClick();
		assertTrue(await(() -> "只有发布人可以评价".equals(toast())));
		assertEquals("20", record("taskExec", "taskExecuteId", "5812").getString("taskExecuteState"));
	}

	// ---- the recorder ----

	@Test
	public void recorderReturnsAPhotoToTheTaskScreen() throws Exception {
		signIn("zhangsan", "123456");
		// The photo tile has no click handler of its own, so its parent is tapped. Item 1 of the
		// sheet starts the recorder.
		TaskAddAct add = launch(TaskAddAct.class, new Intent(app, TaskAddAct.class));
		((View) add.findViewById(R.id.photo_iv_icon).getParent()).performClick();
		clickSheetItem(1);
		Intent asked = started(null);
		// The recorder is launched with the very intent the task screen started, so its result can
		// be handed back to that request below.
		RecordVedioAct rec = launch(RecordVedioAct.class, asked);
		// surfaceCreated and onPictureTaken are called directly because no real preview or camera
		// runs here. The shutter tap followed by handing over the JPEG bytes stands for one shot.
		rec.surfaceCreated(null);
		rec.findViewById(R.id.btn_start_recording).performClick();
		rec.onPictureTaken(java.nio.file.Files.readAllBytes(jpeg().toPath()), null); // the camera hands over the shot
		assertTrue(rec.isFinishing());
		// The recorder finishes at once and returns the saved file's path in the path extra. The
		// file must exist before the path is passed on.
		String path = Shadows.shadowOf(rec).getResultIntent().getStringExtra("path");
		assertTrue(new File(path).exists());
		Shadows.shadowOf(add).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(rec).getResultIntent());
		// After the result, the photo row of the task screen must hold two children.
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.common_photo_ll_content)).getChildCount());
	}

	@Test
	public void recorderReturnsAClipToTheTaskScreen() throws Exception {
		signIn("zhangsan", "123456");
		TaskAddAct add = launch(TaskAddAct.class, new Intent(app, TaskAddAct.class));
		// The video button must start RecordVedioAct itself, not a chooser.
		add.findViewById(R.id.task_add_iv_add_video).performClick();
		Intent asked = started(RecordVedioAct.class);
		RecordVedioAct rec = launch(RecordVedioAct.class, asked);
		rec.surfaceCreated(null);
		// The first tap starts recording and the second stops it. The screen then finishes on its
		// own with an .mp4 path.
		rec.findViewById(R.id.btn_start_recording).performClick();
		rec.findViewById(R.id.btn_start_recording).performClick();
		assertTrue(await(rec::isFinishing));
		String path = Shadows.shadowOf(rec).getResultIntent().getStringExtra("path");
		assertTrue(path.endsWith(".mp4"));
		Shadows.shadowOf(add).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(rec).getResultIntent());
		// Once the clip is returned, the delete icon for it must show on the task screen.
		assertTrue(add.findViewById(R.id.task_add_iv_delete).isShown());
	}

	// ---- cameras ----

	@Test
	public void unitCameraAddedForAnOnlineDeviceWithACoverThenRemoved() throws Exception {
		signIn("lisi", "123456");
		// as DeviceAddUtil opens it once the device is found online
		UnitVideoAddAct add = launch(UnitVideoAddAct.class, new Intent(app, UnitVideoAddAct.class).putExtra("param_1", "2001").putExtra("param_3", "4K099999"));
		type(add, R.id.video_add_et_name, "后门摄像头");
		type(add, R.id.video_add_et_location, "银泰城后门");
		add.mTVTopRight.performClick();
		assertEquals("请拍摄封面！", toast());
		add.findViewById(R.id.video_add_iv_cover).performClick();
		Intent shot = started(null);
		// The camera intent names an output Uri in EXTRA_OUTPUT. The test writes the JPEG there
		// and returns RESULT_OK with null data, because the photo is read from that Uri and not
		// from the result.
		try (java.io.OutputStream o = app.getContentResolver().openOutputStream(shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
			o.write(java.nio.file.Files.readAllBytes(jpeg().toPath()));
		}
		Shadows.shadowOf(add).receiveResult(shot, Activity.RESULT_OK, null);
		add.mTVTopRight.performClick();
		assertTrue(await(() -> "操作成功".equals(toast())));
		// The stored webcam ties the unit id, the serial and a .jpg cover together.
		JSONObject w = record("webcam", "buildingWebcamName", "后门摄像头");
		assertEquals("2001", w.getString("enterpriseId"));
		assertEquals("4K099999", w.getString("buildingWebcamParam"));
		assertTrue(w.getString("buildingWebcamCover").endsWith(".jpg"));

		UnitVideoListAct list = launch(UnitVideoListAct.class, new Intent(app, UnitVideoListAct.class).putExtra("param_1", "2001"));
		assertTrue(await(() -> row(list, "后门摄像头") != null));
		// The edit icon on the list row reopens UnitVideoAddAct. Its delete action with confirm()
		// must remove the record.
		row(list, "后门摄像头").findViewById(R.id.video_item_iv_edit).performClick();
		UnitVideoAddAct edit = reach(UnitVideoAddAct.class);
		edit.findViewById(R.id.video_add_tv_delete).performClick();
		confirm();
		assertTrue(await(() -> "删除成功".equals(toast())));
		assertEquals(null, record("webcam", "buildingWebcamName", "后门摄像头"));
	}

	@Test
	public void aUnitsCamerasAreListedFromItsDetail() throws Exception {
		signIn("zhangsan", "123456");
		// The unit's detail list must show its seeded camera for any signed-in user who opens it
		// with the unit id.
		UnitDetailVideoListAct list = launch(UnitDetailVideoListAct.class, new Intent(app, UnitDetailVideoListAct.class).putExtra("param_1", "2001"));
		assertTrue(await(() -> screen(list).contains("银泰城正门")));
	}

	@Test
	public void unitCameraMirroredAndRenamedWithoutANewPhotoKeepsItsCover() throws Exception {
		LibMainAct main = signIn("lisi", "123456");
		Menu m = new Menu();
		m.menuKey = "UNIT-CONTROLS-WEBCAM";
		// Opens the webcam menu the way the menu code does, with the unit id as the second
		// MenuParam argument.
		MenuUtils.openMenu(main, m, new MenuParam(null, "2001"));
		UnitVideoListAct list = reach(UnitVideoListAct.class);
		assertTrue(await(() -> row(list, "正门摄像头") != null));
		row(list, "正门摄像头").findViewById(R.id.video_item_iv_edit).performClick();
		UnitVideoAddAct edit = reach(UnitVideoAddAct.class);
		settle();
		// The rotate button sets the device's direction to reverse on the cloud device, separately
		// from saving the form.
		edit.findViewById(R.id.video_add_iv_rotate).performClick();
		assertTrue(await(() -> "设置成功!".equals(toast())));
		assertEquals("reverse", record("device", "deviceId", "4K012345").getString("direction"));
		type(edit, R.id.video_add_et_name, "正门东侧摄像头");
		// Saving after a rename with no new photo must keep the seeded cover path unchanged, along
		// with the serial.
		edit.mTVTopRight.performClick();
		assertTrue(await(() -> "操作成功".equals(toast())));
		JSONObject w = record("webcam", "buildingWebcamId", "4601");
		assertEquals("正门东侧摄像头", w.getString("buildingWebcamName"));
		assertEquals("seed/cam/4601.jpg", w.getString("buildingWebcamCover"));
		assertEquals("4K012345", w.getString("buildingWebcamParam"));
	}

	@Test
	public void unitCameraListKeepsItsRowsOnReturnAfterLoadMore() throws Exception {
		// Stores 12 webcams for unit 2003, two more than the first page of 10, so that load more
		// is needed. The ids are kept for removal in finally, so other tests never see these rows.
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			JSONObject w = new JSONObject();
			w.put("enterpriseId", "2003");
			w.put("buildingWebcamName", "仓库摄像头" + i);
			w.put("buildingWebcamLocation", "园区东侧");
			w.put("buildingWebcamParam", "4K2000" + (10 + i));
			w.put("createTime", "1797228931213");
			ids.add(stubserver.PeopleRecords.put("webcam", w).getString("buildingWebcamId"));
		}
		try {
			signIn("lisi", "123456");
			UnitVideoListAct list = launch(UnitVideoListAct.class, new Intent(app, UnitVideoListAct.class).putExtra("param_1", "2003"));
			RecyclerView rv = list.findViewById(R.id.unit_video_recycleView);
			// The first page must hold 10 rows and load more must bring the total to 12.
			assertTrue(await(() -> rv.getAdapter().getItemCount() == 10));
			((cc.xf119.lib.libs.refresh.MaterialRefreshLayout) list.findViewById(R.id.unit_video_refresh)).autoRefreshLoadMore();
			assertTrue(await(() -> rv.getAdapter().getItemCount() == 12));
			row(list, "仓库摄像头0").findViewById(R.id.video_item_iv_edit).performClick();
			assertNotNull(reach(UnitVideoAddAct.class));
			// After leaving to the edit screen, resuming the list must reload page 1 and replace
			// the 12 rows rather than add to them.
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
			settle();
			assertEquals(10, rv.getAdapter().getItemCount()); // page 1 afresh, none doubled
		} finally {
			for (String id : ids) stubserver.PeopleRecords.remove("webcam", id);
		}
	}

	@Test
	public void unitCameraPlaysLiveAndItsRecordingsNewestFirst() throws Exception {
		signIn("lisi", "123456");
		UnitVideoListAct list = launch(UnitVideoListAct.class, new Intent(app, UnitVideoListAct.class).putExtra("param_1", "2001"));
		assertTrue(await(() -> row(list, "正门摄像头") != null));
		// The preview icon opens live play, and the history button lists the device's three
		// recordings.
		row(list, "正门摄像头").findViewById(R.id.video_item_iv_preview).performClick();
		MediaPlayActivity live = reach(MediaPlayActivity.class);
		assertTrue(await(() -> screen(live).contains("正在播放")));
		live.findViewById(R.id.lib_media_play_btn_history).performClick();
		HistoryRecordAct history = reach(HistoryRecordAct.class);
		assertTrue(await(() -> history.mRecyclerView.getAdapter().getItemCount() == 3));
		// the seeded recordings last 15, 20 and 10 minutes, the 10-minute one the newest
		assertTrue(texts(row(history, "分")).contains("10分"));
		row(history, "10分").performClick();
		MediaPlayActivity back = reach(MediaPlayActivity.class);
		assertTrue(await(() -> screen(back).contains("正在回放")));
	}

	@Test
	public void newCameraScannedOfflineIsPairedOverWifiThenAddedAndBound() throws Exception {
		signIn("zhangsan", "123456");
		// Reports an active, connected Wi-Fi network, so the pairing screen can offer pairing over
		// Wi-Fi.
		Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
						android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		MeVideoListAct list = launch(MeVideoListAct.class, new Intent(app, MeVideoListAct.class));
		list.mTVTopRight.performClick();
		// The scan result carries the serial, the device type and a code for a device that is
		// offline and unbound. The pairing screen must show the serial.
		Shadows.shadowOf(list).receiveResult(started(CaptureAct.class), Activity.RESULT_OK, new Intent().putExtra("result", "{SN:4K0NEW001,DT:IPC-C22,SC:L0001}"));
		DeviceAddAct pair = reach(DeviceAddAct.class);
		assertTrue(screen(pair).contains("4K0NEW001"));
		pair.findViewById(R.id.device_add_iv_use_wifi).performClick();
		type(pair, R.id.device_add_et_passwd, "12345678");
		pair.findViewById(R.id.device_add_btn_next).performClick();
		// Entering the Wi-Fi password and confirming the dialog ends the pairing. The device must
		// then be online in LeChangeCloud and, once added, bound to account 1001.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.device_add_dialog_btn_ok).performClick();
		MeVideoAddAct add = reach(MeVideoAddAct.class);
		assertNotNull(add);
		assertTrue(LeChangeCloud.find("4K0NEW001").online);
		assertTrue(await(() -> "1001".equals(LeChangeCloud.find("4K0NEW001").account)));
	}

	@Test
	public void cameraBoundToSomeoneElseIsRefusedWhenScanned() throws Exception {
		signIn("lisi", "123456");
		UnitVideoListAct list = launch(UnitVideoListAct.class, new Intent(app, UnitVideoListAct.class).putExtra("param_1", "2001"));
		list.mTVTopRight.performClick();
		// zhangsan's own camera
		Shadows.shadowOf(list).receiveResult(started(CaptureAct.class), Activity.RESULT_OK, new Intent().putExtra("result", "{SN:4K067890,DT:IPC-C22}"));
		assertTrue(await(() -> "该设备已被他人绑定".equals(toast())));
	}

	@Test
	public void myCameraCloudStorageSwitchedOffAndOnAgain() throws Exception {
		signIn("zhangsan", "123456");
		MeVideoListAct list = launch(MeVideoListAct.class, new Intent(app, MeVideoListAct.class));
		// Toggles cloud storage twice, so the strategy goes from on to off and back to on.
		// ShadowToast.reset() makes sure the awaited toast comes from this round's tap and not
		// from the previous one.
		for (String expected : new String[]{"off", "on"}) {
			assertTrue(await(() -> row(list, "中队车库") != null));
			row(list, "中队车库").findViewById(R.id.mvli_iv_edit).performClick();
			MeVideoAddAct edit = reach(MeVideoAddAct.class);
			settle();
			org.robolectric.shadows.ShadowToast.reset();
			edit.findViewById(R.id.video_add_iv_open_cloud).performClick();
			assertTrue(await(() -> "设置成功".equals(toast())));
			assertEquals(expected, LeChangeCloud.strategy("4K067890", 0));
			// The edit screen is finished so that the next round reaches a new one opened from the
			// list.
			edit.finish();
		}
	}

	@Test
	public void myCameraRenamedFromTheMeTabIsKept() throws Exception {
		signIn("zhangsan", "123456");
		MeVideoListAct list = launch(MeVideoListAct.class, new Intent(app, MeVideoListAct.class));
		assertTrue(await(() -> row(list, "中队车库") != null));
		row(list, "中队车库").findViewById(R.id.mvli_iv_edit).performClick();
		MeVideoAddAct edit = reach(MeVideoAddAct.class);
		settle();
		type(edit, R.id.video_add_et_name, "中队车库一号");
		edit.mTVTopRight.performClick();
		assertTrue(await(() -> "操作成功".equals(toast())));
		// The rename is checked on the stored myWebcam record 4701, not only on the screen.
		assertEquals("中队车库一号", record("myWebcam", "webcamId", "4701").getString("webcamName"));
	}

	@Test
	public void fireVideosNearTheUserAreListedAndSearchedFromTheMenu() throws Exception {
		// The nearby list must load and show the search button. A search with no match must clear
		// every row.
		UnitFireVideoListAct near = openMenu(signIn("zhangsan", "123456"), "UNIT-VEDIO", UnitFireVideoListAct.class);
		assertTrue(await(() -> screen(near).contains("正门")));
		assertTrue(near.findViewById(R.id.top_rl_right_one).isShown());
		near.findViewById(R.id.top_rl_right_one).performClick();
		near.mTopSearchEt.setText("不存在的摄像头");
		near.mTopSearchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(await(() -> !screen(near).contains("正门")));
	}

	@Test
	public void fireVideosPulledDownBeforeALocationFixStillLoad() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		// Clears the fix and disables GPS before opening the list, so a refresh starts with no
		// location.
		ShadowLocationManager gps = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		UnitFireVideoListAct near = openMenu(main, "UNIT-VEDIO", UnitFireVideoListAct.class);
		settle();
		View pull = near.findViewById(R.id.my_unit_list_refresh);
		long t = android.os.SystemClock.uptimeMillis();
		// Sends down at y=10, moves to 200 and 400, then up at 400, all at x=100 with the same
		// timestamp. This makes a downward drag that triggers the pull-to-refresh.
		for (float[] e : new float[][]{{android.view.MotionEvent.ACTION_DOWN, 10}, {android.view.MotionEvent.ACTION_MOVE, 200}, {android.view.MotionEvent.ACTION_MOVE, 400}, {android.view.MotionEvent.ACTION_UP, 400}})
			pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
		assertTrue(await(() -> screen(near).contains("正门")));
	}

	@Test
	public void aPublishedLiveStreamsUntilItsPublisherStopsAndThenReadsEndedForEveryone() throws Exception {
		String title = "化工园区火情直播";
		String id = publishLive(openMenu(signIn("zhangsan", "123456"), "LIVE", LiveListAct.class), title);
		// Takes the last CameraActivity in screens (reduce keeps the later one), which is the
		// streamer that this publish just opened.
		CameraActivity cam = (CameraActivity) screens.stream().filter(a -> a instanceof CameraActivity).reduce((a, b) -> b).get();
		assertTrue(await(() -> screen(cam).contains("直播中")));
		// another user, on his phone, sees it live
		signOut();
		LiveListAct theirs = openMenu(signIn("zhaoliu", "123456"), "LIVE", LiveListAct.class);
		assertTrue(await(() -> row(theirs, title) != null && texts(row(theirs, title)).contains("直播中")));
		// the publisher stops and closes the streamer
		cam.findViewById(R.id.lib_camera_btn_toggle).performClick();
		assertTrue(screen(cam).contains("已停止"));
		cam.findViewById(R.id.lib_camera_btn_close).performClick();
		assertTrue(await(() -> record("live", "id", id).getIntValue("channelState") == 20));
		LiveListAct again = openMenu(theirs, "LIVE", LiveListAct.class);
		assertTrue(await(() -> row(again, title) != null && texts(row(again, title)).contains("已结束")));
		// Tapping an ended live that has no replay yet shows a dialog saying the replay comes
		// later, instead of opening the replay.
		assertTrue(clickRow(again, title));
		assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("稍后可观看回放"));
		confirm();
		// a few seconds later the cloud's recording is ready: the replay plays from the list and from 我的直播
		assertTrue(await(() -> record("live", "id", id).getIntValue("channelState") == 30));
		LiveListAct later = openMenu(again, "LIVE", LiveListAct.class);
		assertTrue(await(() -> clickRow(later, title)));
		assertEquals(id, reach(LiveDetail2Act.class).getIntent().getStringExtra("param_1"));
		signOut();
		MyLiveListAct mine = openMenu(signIn("zhangsan", "123456"), "LIVE-MY", MyLiveListAct.class);
		assertTrue(await(() -> clickRow(mine, title)));
		assertEquals(id, reach(LiveDetail2Act.class).getIntent().getStringExtra("param_1"));
		assertNotNull(record("live", "id", id).getString("channelEndTime"));
	}

	// ---- helpers ----

	/** Publishes a live from the list's "+" in its first (free) group with a title, an album cover and one person; returns its id. */
	String publishLive(LiveListAct lives, String title) throws Exception {
		// The group name 火场直播 appears once the list's groups have loaded. The add screen must
		// default to that same first group.
		assertTrue(await(() -> screen(lives).contains("火场直播")));
		lives.findViewById(R.id.live_iv_add).performClick();
		LiveAddAct add = reach(LiveAddAct.class);
		assertTrue(screen(add).contains("火场直播"));
		type(add, R.id.live_add_et_title, title);
		add.findViewById(R.id.live_add_iv_cover).performClick();
		// Item 2 of the cover sheet opens the album picker, answered with a generated JPEG.
		clickSheetItem(2);
		Shadows.shadowOf(add).receiveResult(started(null), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
		add.findViewById(R.id.live_add_rl_select_persion).performClick();
		UserInfo u = new UserInfo();
		u.userId = "1004";
		u.realname = "赵六";
		ArrayList<UserInfo> l = new ArrayList<>();
		l.add(u);
		// Answers the person chooser with one user, 1004, who is stored as atUserIds.
		Shadows.shadowOf(add).receiveResult(started(PersonSelectAct.class), Activity.RESULT_OK, new Intent().putExtra("list", l));
		settle();
		add.mTVTopRight.performClick();
		CameraActivity cam = reach(CameraActivity.class);
		assertNotNull(cam);
		JSONObject c = record("live", "channelName", title);
		assertTrue(screen(cam).contains("rtmp://") && screen(cam).contains(c.getString("id")));
		return c.getString("id");
	}

	DynamicListAct openFeed(LibMainAct main) throws Exception {
		// Tab 2 is the Find tab. settle() lets it lay out before its feed entry is tapped.
		android.support.v4.app.FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		settle();
		main.findViewById(R.id.tab_find_rl_xfq).performClick();
		return reach(DynamicListAct.class);
	}

	/** Signs out from the settings, as a user does. */
	void signOut() throws Exception {
		// Logging out asks for confirmation, and the app must then return to LoginAct.
		launch(cc.xf119.lib.act.me.SettingAct.class, new Intent(app, cc.xf119.lib.act.me.SettingAct.class)).findViewById(R.id.setting_tv_logout).performClick();
		confirm();
		reach(cc.xf119.lib.base.LoginAct.class);
	}

	/** The user comes back to the screen (it pauses and resumes). */
	static void back(Activity a) {
		android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
	}

	/** The next screen the app started (of the class, or any when null), not opened. */
	Intent started(Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so successive calls take the
		// started screens in order. A null result means nothing was started, and it fails the
		// test.
		Intent i = Shadows.shadowOf(app).getNextStartedActivity();
		assertNotNull(i);
		if (cls != null) assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static File jpeg() throws Exception {
		// Each call writes a new temp file holding an 8x8 bitmap compressed to JPEG at quality 90,
		// which is enough for the screens to decode and upload.
		File f = File.createTempFile("shot", ".jpg");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	/** The row of a list whose texts contain the text, or null. */
	static View row(Activity a, String text) {
		return row(a.getWindow().getDecorView(), text);
	}

	/**
	 * Searches depth-first and returns the first match. For a shown RecyclerView it first scrolls
	 * to each adapter position and re-measures and lays it out at its current size, so items that
	 * are off screen get a bound holder. For example, row 11 of 12 is found even if only 5 fit on
	 * screen.
	 */
	static View row(View v, String text) {
		if (v instanceof RecyclerView && v.isShown()) {
			RecyclerView rv = (RecyclerView) v;
			for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
				rv.scrollToPosition(i);
				rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
				rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
				RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
				if (h != null && texts(h.itemView).contains(text)) return h.itemView;
			}
		}
		// AdapterViews, and RecyclerViews that were hidden or had no match, are checked through
		// their current children only.
		if (v instanceof RecyclerView || v instanceof android.widget.AdapterView) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) if (texts(g.getChildAt(i)).contains(text)) return g.getChildAt(i);
		}
		// Only visible groups are descended into, so rows in hidden pages or views never match.
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = row(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T openMenu(Activity from, String key, Class<T> cls) throws Exception {
		// Builds a Menu holding only its key, and a MenuParam with no arguments. The key is the
		// failure message if the screen never opens.
		Menu m = new Menu();
		m.menuKey = key;
		MenuUtils.openMenu(from, m, new MenuParam(null));
		T a = reach(cls);
		assertNotNull(key, a);
		return a;
	}

	void publishTask(TaskListAct list, String title, String executorId) throws Exception {
		list.mTVTopRight.performClick();
		TaskAddAct add = reach(TaskAddAct.class);
		type(add, R.id.task_add_et_title, title);
		// The description repeats the title with a suffix. The chosen executor's name is a fixed
		// text, because only the id is stored.
		type(add, R.id.task_add_et_desc, title + "，本周完成");
		add.findViewById(R.id.task_add_rl_select_persion).performClick();
		Intent asked = started(null);
		assertEquals(PersonSelectAct.class.getName(), asked.getComponent().getClassName());
		UserInfo u = new UserInfo();
		u.userId = executorId;
		u.realname = "执行人";
		ArrayList<UserInfo> l = new ArrayList<>();
		l.add(u);
		Shadows.shadowOf(add).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("list", l));
		add.mTVTopRight.performClick();
		assertTrue(await(() -> "提交成功".equals(toast())));
	}

	/** A camera shot as RecordVedioAct returns it, given to the screen's photo tiles. */
	void addPhoto(Activity a) throws Exception {
		File f = jpeg();
		((View) a.findViewById(R.id.photo_iv_icon).getParent()).performClick();
		clickSheetItem(1);
		Intent asked = started(null);
		// Returns the path in the same path extra that RecordVedioAct sets, so the screen takes
		// the file as a new shot.
		Shadows.shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
	}

	/** Taps item n (from 1) of the OarageSheetDialog shown last. */
	static void clickSheetItem(int n) {
		// Only TextView children count, so dividers are skipped. n falls to 0 at the n-th
		// TextView, and after that it is negative, so only one item is clicked. For example, with
		// n = 2 and children [TextView, divider, TextView], the third child is tapped.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ViewGroup items = d.findViewById(R.id.dialog_oarage_sheet_ll_content);
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof android.widget.TextView && --n == 0) items.getChildAt(i).performClick();
	}

	/** Taps the row of a list on the screen whose texts contain the given text. */
	static boolean clickRow(Activity a, String text) {
		View r = row(a, text);
		// A row inside an AdapterView is tapped again through clickRow(View), because performClick
		// on the row would not fire the list's item listener.
		return r != null && (r.getParent() instanceof android.widget.AdapterView ? clickRow(a.getWindow().getDecorView(), text) : r.performClick());
	}

	static boolean clickRow(View v, String text) {
		if (v instanceof RecyclerView || v instanceof android.widget.AdapterView) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				if (texts(g.getChildAt(i)).contains(text)) {
					if (v instanceof android.widget.AdapterView) {
						android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) v;
						// The item position is the first visible position plus the child index,
						// because children are only the rows on screen. With 5 first visible and
						// child 2, position 7 is clicked.
						return av.performItemClick(g.getChildAt(i), av.getFirstVisiblePosition() + i, 0);
					}
					return g.getChildAt(i).performClick();
				}
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickRow(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	static View textView(View v, String text) {
		// Returns the first shown TextView, depth-first, whose text contains the given text. A
		// hidden copy of the same comment is skipped.
		if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = textView(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	/** The server stand-in's record of a kind whose field has the value (the last stored), or null. */
	static JSONObject record(String kind, String field, String value) {
		JSONObject found = null;
		// A record whose field is missing never matches. value must not be null, and later matches
		// replace earlier ones.
		for (JSONObject x : records(kind)) if (value.equals(x.getString(field))) found = x;
		return found;
	}

	/** The server stand-in's records of a kind. */
	@SuppressWarnings("unchecked")
	static List<JSONObject> records(String kind) {
		try {
			// Calls the static Db.all(kind) reflectively and wraps any lookup or call failure in
			// an IllegalStateException, so a failure fails the test instead of returning empty.
			Method all = Class.forName("stubserver.Db").getDeclaredMethod("all", String.class);
			all.setAccessible(true);
			return (List<JSONObject>) all.invoke(null, kind);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
