/*
 * Robolectric tests that drive the plan screens of the app the way a user would, by signing in,
 * opening menus or launching activities, tapping views and typing, and then checking both the text
 * on screen and the records held by the stubserver.Db and stubserver.Plans classes, which are
 * reached through reflection. Before each test the ids of record kinds that tests create are
 * noted, and JSON copies of records that tests change are kept; after each test, new records are
 * removed and the copies are put back, so the shared records start the same every time. The static
 * helpers find and tap labelled views, press sheet items, re-run onResume, hand a finished child's
 * result back to the activity that started it, and pass intents through a Parcel. Most tests
 * follow one flow across several activities, where each screen is reached only after the previous
 * tap, so the order of steps within a test matters.
 */
package cc.xf119.lib;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

import cc.xf119.lib.act.home.unit.InstDetailAct;
import cc.xf119.lib.act.home.unit.UnitDetailAct;
import cc.xf119.lib.act.me.TodoAct;
import cc.xf119.lib.act.plan.DynamicPlanListAct;
import cc.xf119.lib.act.plan.v2.FirstPowerAddAct;
import cc.xf119.lib.act.plan.v2.FirstPowerListAct;
import cc.xf119.lib.act.plan.v2.InstPlanModifyAct;
import cc.xf119.lib.act.plan.v2.InstPlanViewerAct;
import cc.xf119.lib.act.plan.v2.SelectAroundOrgsAct;
import cc.xf119.lib.act.plan.v2.SelectCarAct;
import cc.xf119.lib.act.plan.v2.ZaiQingAndZanSuAct;
import cc.xf119.lib.act.plan.CollectedPlanAct;
import cc.xf119.lib.act.plan.GoodPlanAct;
import cc.xf119.lib.act.plan.PlanAuditAct;
import cc.xf119.lib.act.plan.PlanCommentAct;
import cc.xf119.lib.act.plan.PlanDetailAct;
import cc.xf119.lib.act.plan.PlanEditAct;
import cc.xf119.lib.act.plan.PlanItemDirAct;
import cc.xf119.lib.act.plan.PlanItemSortAct;
import cc.xf119.lib.act.plan.PlanItemTextAct;
import cc.xf119.lib.act.plan.PlanListAct;
import cc.xf119.lib.act.plan.PlanListForUnitAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.LibMainAct;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.libs.draghelper.PlanItemTouchCallback;
import cc.xf119.lib.utils.MenuUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Fire plans: query, detail, collect, comment, make and edit, audit, dynamic plans, share. */
public class PlansTest extends AppRun {

	/**
	 * Kinds of record that tests add; teardown removes every id of these kinds that did not exist
	 * before the test.
	 */
	static final String[] MADE = {"plan", "planItem", "deploy", "todo", "notice"};
	/**
	 * Pairs of kind and id for existing records that tests modify; the index of each pair is the
	 * index of its saved copy in kept.
	 */
	static final String[][] KEPT = {{"plan", "6001"}, {"plan", "6002"}, {"unit", "2001"}, {"deploy", "4801"}};
	/**
	 * Kind to the set of ids present before the test, filled for each MADE kind in setup.
	 */
	private final java.util.Map<String, java.util.Set<String>> before = new java.util.HashMap<>();
	/**
	 * Saved copies of the KEPT records, in the same order as KEPT.
	 */
	private final java.util.List<JSONObject> kept = new java.util.ArrayList<>();

	/** The stand-in is shared by all test classes: note its records first, so they can be put back. */
	@org.junit.Before
	public void noteRecords() throws Exception {
		// Ids are captured before any test step runs, so anything created later, by the app or by
		// db("put"), is seen as new.
		for (String k : MADE) before.put(k, ids(k));
		// Serialising to a JSON string and parsing it back gives an independent copy, so later
		// changes to the live record cannot alter the snapshot.
		for (String[] k : KEPT) kept.add(JSONObject.parseObject(rec(k[0], k[1]).toJSONString()));
	}

	/**
	 * Runs even when a test fails: it first removes the records that are new for each MADE kind,
	 * then writes each KEPT copy back under its kind. For example, a plan put during the test has
	 * an id missing from before.get("plan"), so it is removed, while plan 6001 is overwritten with
	 * its saved copy.
	 */
	@org.junit.After
	public void putRecordsBack() throws Exception {
		for (String k : MADE) for (String id : ids(k)) if (!before.get(k).contains(id)) db("remove", k, id);
		for (int i = 0; i < KEPT.length; i++) db("put", KEPT[i][0], kept.get(i));
	}

	/**
	 * Collects the id of every record of one kind into a set; the name of the id field comes from
	 * Db itself through "idf", so this code does not hard-code id field names.
	 */
	private static java.util.Set<String> ids(String kind) throws Exception {
		java.util.Set<String> s = new java.util.HashSet<>();
		String f = db("idf", kind);
		// The cast is unchecked: "all" is expected to return a list of JSONObject records.
		for (JSONObject o : (List<JSONObject>) db("all", kind)) s.add(o.getString(f));
		return s;
	}

	/**
	 * Signs in with the fixed test password, then opens the menu item whose key is menuKey for org
	 * 1111 through MenuUtils, as the main screen would; the returned main activity lets tests
	 * switch tabs later.
	 */
	private LibMainAct open(String user, String menuKey) throws Exception {
		LibMainAct main = signIn(user, "123456");
		Menu m = new Menu();
		m.menuKey = menuKey;
		OrgInfo org = new OrgInfo();
		org.orgId = "1111";
		MenuUtils.openMenu(main, m, new MenuParam(org));
		return main;
	}

	/** The server stand-in's record (its Db is package-private). */
	@SuppressWarnings("unchecked")
	static <T> T db(String method, Object... args) throws Exception {
		// Matches a method by name and argument count alone, not by parameter types, and invokes
		// it with a null receiver, so the target must be static.
		for (Method m : Class.forName("stubserver.Db").getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				// Db is package-private, so reflection must be allowed to bypass access before
				// invoking.
				m.setAccessible(true);
				return (T) m.invoke(null, args);
			}
		// Reached only when no declared method has that name with that many parameters.
		throw new NoSuchMethodException(method);
	}

	/**
	 * Returns the record of that kind and id, or null once it has been removed, as the delete test
	 * checks.
	 */
	static JSONObject rec(String kind, String id) throws Exception { return db("get", kind, id); }

	/**
	 * Reads a plan's items through the static items(String) method of stubserver.Plans; tests
	 * index the result from 0 and treat get(0) as the first item in order.
	 */
	static List<JSONObject> items(String planId) throws Exception {
		Method m = Class.forName("stubserver.Plans").getDeclaredMethod("items", String.class);
		m.setAccessible(true);
		// Unchecked cast of the reflective result to a list of item records.
		return (List<JSONObject>) m.invoke(null, planId);
	}

	/** Taps the sheet item with that label in the dialog shown last. */
	static void sheet(String label) {
		// Only the most recently shown dialog is searched, so this must follow the tap that opens
		// the sheet and come before any other dialog appears.
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails the test at once if no clickable view inside the sheet's content layout has that
		// label.
		assertTrue(click(d.findViewById(R.id.dialog_oarage_sheet_ll_content), label));
	}

	/** Taps the deepest clickable view whose text contains the label (lays lists out first). */
	static boolean click(View v, String label) {
		// A null view, or one that is invisible or gone, stops the search for its whole subtree,
		// so hidden rows are never tapped.
		if (v == null || v.getVisibility() != View.VISIBLE) return false;
		// A RecyclerView creates its item views only during layout, so without this step a list
		// just filled by an adapter would have no children to search.
		if (v instanceof android.support.v7.widget.RecyclerView) {
			// A fixed 1080 by 5000 pixel size is used so that a list of ordinary length has all
			// its rows laid out at once.
			v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 1080, 5000);
		}
		// Children are tried first and the search stops at the first success, so the deepest
		// matching view wins over a parent whose text also includes the label.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			if (click(((ViewGroup) v).getChildAt(i), label)) return true;
		// Matches by containment in the texts the helper collects for the view, and only a view
		// with a click listener counts; the return value is whatever performClick returns.
		if (texts(v).contains(label) && v.hasOnClickListeners()) return v.performClick();
		return false;
	}

	/**
	 * Pausing and resuming an activity that is already showing makes its onResume run again, which
	 * tests use to make a parent screen reload after a child screen has saved.
	 */
	static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	/**
	 * The decor view is the top of the window's view tree, so click and texts searches from here
	 * cover the whole activity.
	 */
	static View root(Activity a) { return a.getWindow().getDecorView(); }

	/**
	 * An approved plan appears in the query list and opens in detail, where the unit's tag is
	 * shown exactly once.
	 */
	@Test
	public void queryPlansListsTheApprovedPlansOfTheOrg() throws Exception {
		open("zhangsan", "PLAN-QUERY");
		PlanListAct a = reach(PlanListAct.class);
		assertTrue(await(() -> screen(a).contains("杭州银泰百货灭火预案")));
		assertTrue(click(root(a), "杭州银泰百货灭火预案"));
		PlanDetailAct d = reach(PlanDetailAct.class);
		assertTrue(await(() -> screen(d).contains("正门")));
		// Splitting with limit -1 keeps empty trailing parts, so one occurrence gives 2 parts, for
		// example "A商场市场B" splits into "A" and "B", while two occurrences would give 3.
		assertEquals(screen(d), 2, screen(d).split("商场市场", -1).length); // the unit's tags once
		System.out.println(screen(d));
	}

	/**
	 * Picks one tag in the popup and the plan disappears from the list; picking the plan's own tag
	 * brings it back.
	 */
	@Test
	public void tagFilterNarrowsThePlanList() throws Exception {
		open("zhangsan", "PLAN-QUERY");
		PlanListAct a = reach(PlanListAct.class);
		assertTrue(await(() -> screen(a).contains("杭州银泰百货灭火预案")));
		assertTrue(click(root(a), "单位标签"));
		// The tag choices are in a popup window and not in the activity's view tree, so the latest
		// popup's content view is searched.
		assertTrue(click(org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), "易燃易爆单位"));
		assertTrue(await(() -> !screen(a).contains("杭州银泰百货灭火预案")));
		// After the first choice the filter button shows the chosen tag, so that label is what is
		// tapped to reopen the popup.
		assertTrue(click(root(a), "易燃易爆单位"));
		assertTrue(click(org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), "商场市场"));
		assertTrue(await(() -> screen(a).contains("杭州银泰百货灭火预案")));
	}

	/**
	 * The recommended list shows an approved plan.
	 */
	@Test
	public void recommendedPlansShowApprovedOnes() throws Exception {
		open("zhangsan", "PLAN-PRE");
		GoodPlanAct a = reach(GoodPlanAct.class);
		assertTrue(await(() -> screen(a).contains("江南化工仓储灭火预案")));
		System.out.println(screen(a));
	}

	/**
	 * Collecting plan 6002 from its detail screen adds the user's id to the plan's collectors and
	 * the plan then shows in the collection on the Me tab.
	 */
	@Test
	public void collectAPlanThenFindItInMyCollection() throws Exception {
		LibMainAct main = signIn("zhaoliu", "123456");
		launch(PlanDetailAct.class, new android.content.Intent(app, PlanDetailAct.class).putExtra("param_1", "6002"));
		// The launched detail screen is taken as the last entry of the inherited screens list.
		PlanDetailAct d = (PlanDetailAct) screens.get(screens.size() - 1);
		// The collect button is tapped only after it has become visible.
		assertTrue(await(() -> d.mRLTopRightTwo.getVisibility() == View.VISIBLE));
		d.mRLTopRightTwo.performClick();
		assertTrue(await(() -> "收藏成功！".equals(toast())));
		// Checks the stored record directly, in addition to the toast.
		assertTrue(((List<?>) rec("plan", "6002").get("collectors")).contains("1004"));
		main.findViewById(android.R.id.tabhost);
		((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(LibMainAct.TAB_ME);
		// Switching tabs builds the Me fragment, so pending work must finish before its view can
		// be found.
		settle();
		main.findViewById(R.id.tab_me_ll_sc).performClick();
		CollectedPlanAct c = reach(CollectedPlanAct.class);
		assertTrue(await(() -> screen(c).contains("江南化工仓储灭火预案")));
	}

	/**
	 * The detail of plan 6001 shows its comments and history; a comment without a score is
	 * refused, a scored one is posted and the plan's score is updated.
	 */
	@Test
	public void commentOnAPlanIsShownAndScored() throws Exception {
		signIn("zhaoliu", "123456");
		PlanDetailAct d = launch(PlanDetailAct.class, new android.content.Intent(app, PlanDetailAct.class).putExtra("param_1", "6001"));
		assertTrue(await(() -> screen(d).contains("预案内容完整")));
		// Opening the version history must reveal the older version line before the comment panel
		// is used.
		d.findViewById(R.id.ib_iv_showHistory).performClick();
		assertTrue(await(() -> screen(d).contains("历史版本v1.0")));
		d.findViewById(R.id.pd_ll_comment_panel).performClick();
		PlanCommentAct c = reach(PlanCommentAct.class);
		settle();
		// Typed before a score is chosen, so the toast that follows comes from the missing score
		// and not from empty text.
		type(c, R.id.pc_et_content, "水源标注清楚");
		c.mTVTopRight.performClick();
		assertEquals("请给预案打分", toast());
		// Chooses the third score icon; the text is typed again before the second submit.
		c.findViewById(R.id.pc_iv_point3).performClick();
		type(c, R.id.pc_et_content, "水源标注清楚");
		c.mTVTopRight.performClick();
		assertTrue(await(() -> "发表评论成功！".equals(toast())));
		// The detail screen reloads only when it is resumed, so without this call the new comment
		// would not appear.
		resume(d);
		assertTrue(await(() -> screen(d).contains("水源标注清楚")));
		// The plan's stored score is compared as the string "4.0" after the comment with the third
		// score icon is added.
		assertEquals("4.0", rec("plan", "6001").getString("sysScore"));
	}

	/**
	 * A unit user creates a plan, adds a directory and a text item under it, moves the text item
	 * to the top and submits the plan for audit.
	 */
	@Test
	public void unitMakesAPlanAddsItemsSortsAndSubmitsIt() throws Exception {
		open("lisi", "FUNIT_PLANS_EDITOR");
		PlanListForUnitAct u = reach(PlanListForUnitAct.class);
		u.mTVTopRight.performClick();
		sheet("新建预案");
		PlanEditAct e = reach(PlanEditAct.class);
		assertTrue(await(() -> screen(e).contains("杭州银泰百货")));
		e.findViewById(R.id.pc_iv_addItem).performClick();
		sheet("目录");
		PlanItemDirAct dir = reach(PlanItemDirAct.class);
		type(dir, R.id.pi_dir_et_content, "一、灭火力量");
		dir.mTVTopRight.performClick();
		// Each item editor finishes itself after saving; waiting for that ensures the save reached
		// the record before the editor is resumed.
		assertTrue(await(dir::isFinishing));
		resume(e);
		assertTrue(await(() -> screen(e).contains("一、灭火力量")));
		((ViewGroup) e.findViewById(R.id.pc_ll_items)).getChildAt(0).findViewById(R.id.plan_item_edit_addItem).performClick();
		sheet("文字");
		PlanItemTextAct text = reach(PlanItemTextAct.class);
		type(text, R.id.pi_text_et_content, "两车出动");
		text.mTVTopRight.performClick();
		assertTrue(await(text::isFinishing));
		resume(e);
		assertTrue(await(() -> screen(e).contains("两车出动")));
		// The new plan's id is only known through its item, so it is looked up by the item's exact
		// content.
		String planId = planOf("两车出动");
		e.findViewById(R.id.pc_top_ll_sort).performClick();
		PlanItemSortAct s = reach(PlanItemSortAct.class);
		android.support.v7.widget.RecyclerView rv = s.findViewById(R.id.recycleView);
		((PlanItemTouchCallback.ItemTouchAdapter) rv.getAdapter()).onMove(0, 1);
		s.mTVTopRight.performClick();
		assertTrue(await(s::isFinishing));
		// After saving the order, the text item is first in the stored order.
		assertEquals("两车出动", items(planId).get(0).getString("itemContent"));
		e.findViewById(R.id.pc_top_tv_finish).performClick();
		// Submitting shows a confirmation dialog that must be accepted before the editor closes.
		confirm();
		assertTrue(await(e::isFinishing));
		// A submitted plan has a planState of 1, where drafts in these tests use 0.
		assertEquals(1, rec("plan", planId).getIntValue("planState"));
	}

	/** Hands a finished child's result back to the screen that started it, as Android does. */
	static void back(Activity parent, Activity child) {
		// The child must already have called finish, otherwise its result code and intent are not
		// final.
		assertTrue(child.isFinishing());
		org.robolectric.shadows.ShadowActivity c = org.robolectric.Shadows.shadowOf(child);
		// The child's own starting intent is given as the request, so the parent's
		// onActivityResult gets the child's result code and data.
		org.robolectric.Shadows.shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
	}

	/**
	 * In a dynamic plan, replacing the car of a first-response entry shows the new car in the list
	 * and removes the old one.
	 */
	@Test
	public void changingTheCarOfAFirstPowerEntryReplacesIt() throws Exception {
		signIn("zhangsan", "123456");
		// The unit detail screen is opened first so the later screens run as if started from it.
		launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2001"));
		settle();
		InstPlanViewerAct v = launch(InstPlanViewerAct.class, new android.content.Intent(app, InstPlanViewerAct.class).putExtra("param_1", "4801"));
		// Retries until the edit label has been drawn and tapped, since the viewer loads its
		// content after starting.
		assertTrue(await(() -> click(root(v), "编辑")));
		InstPlanModifyAct m = reach(InstPlanModifyAct.class);
		assertTrue(await(() -> screen(m).contains("内攻灭火，外部供水")));
		m.findViewById(R.id.inst_plan_rl_one).performClick();
		FirstPowerListAct fl = reach(FirstPowerListAct.class);
		assertTrue(click(root(fl), "水罐消防车"));
		// The entry screen is started from the intent the list sent, passed through a Parcel
		// first, so its extras must survive being written and read back as they would on a device.
		FirstPowerAddAct fa = launch(FirstPowerAddAct.class, parcelled(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()));
		fa.findViewById(R.id.first_power_add_rl_carInfo).performClick();
		SelectAroundOrgsAct so = reach(SelectAroundOrgsAct.class);
		assertTrue(await(() -> click(root(so), "文三路中队")));
		so.mTVTopRight.performClick();
		SelectCarAct sc = reach(SelectCarAct.class);
		assertTrue(await(() -> click(root(sc), "登高平台车")));
		sc.mTVTopRight.performClick();
		// The result chain is handed back from the innermost screen outward: the car to the org
		// picker, then the org and car to the entry screen, then the entry to the list.
		back(so, sc);
		back(fa, so);
		fa.mTVTopRight.performClick();
		back(fl, fa);
		assertTrue(screen(fl).contains("登高平台车"));
		assertFalse(screen(fl).contains("水罐消防车"));
	}

	/**
	 * Native graphics mode is needed because the editor decodes and shows the photo file itself.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the editor shows the photo file itself
	public void pictureItemTakesAPhotoUploadsItAndEditsSayModified() throws Exception {
		// A draft plan is put straight into the records; the returned record carries the planId
		// that Db assigned.
		JSONObject p = db("put", "plan", JSONObject.parseObject("{enterpriseId:'2001',orgId:'1111',planName:'图片预案',version:8,planState:0,userId:'1002',audits:[],comments:[],collectors:[]}"));
		signIn("lisi", "123456");
		// Extra param_1 "1" and the plan id in param_2 open the editor on that existing plan, as
		// the audit helper below also does.
		PlanEditAct e = launch(PlanEditAct.class, new android.content.Intent(app, PlanEditAct.class).putExtra("param_1", "1").putExtra("param_2", p.getString("planId")));
		assertTrue(await(() -> screen(e).contains("图片预案")));
		e.findViewById(R.id.pc_iv_addItem).performClick();
		sheet("图片");
		cc.xf119.lib.act.plan.PlanItemPicAct pic = reach(cc.xf119.lib.act.plan.PlanItemPicAct.class);
		((ViewGroup) pic.findViewById(R.id.pi_pic_ll_content)).getChildAt(0).performClick();
		// The activity's for-result record is taken so that the camera result can be delivered to
		// the same request.
		org.robolectric.shadows.ShadowActivity.IntentForResult cam = org.robolectric.Shadows.shadowOf(pic).getNextStartedActivityForResult();
		// The same start is also recorded at application level, where the action is checked to be
		// an image capture.
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getAction());
		java.lang.reflect.Field f = pic.getClass().getDeclaredField("mTempPhotoPath");
		f.setAccessible(true);
		// The activity keeps the camera's output path in a private field; a real 80 by 60 JPEG is
		// written there so that the code handling the result finds a readable image.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new java.io.File((String) f.get(pic)));
		// The camera result carries no data intent; the activity is expected to read the file at
		// its temp path.
		org.robolectric.Shadows.shadowOf(pic).receiveResult(cam.intent, Activity.RESULT_OK, null);
		type(pic, R.id.pi_pic_et_content, "消防控制室照片");
		pic.mTVTopRight.performClick();
		assertTrue(await(pic::isFinishing));
		assertEquals("添加成功！", toast());
		JSONObject it = items(p.getString("planId")).get(0);
		// The stored picture value must start with the path prefix given by the upload step.
		assertTrue(it.getString("itemPics").startsWith("app/20"));
		resume(e);
		assertTrue(await(() -> screen(e).contains("消防控制室照片")));
		((ViewGroup) e.findViewById(R.id.pc_ll_items)).getChildAt(0).findViewById(R.id.plan_item_edit_line).performClick();
		cc.xf119.lib.act.plan.PlanItemPicAct edit = reach(cc.xf119.lib.act.plan.PlanItemPicAct.class);
		type(edit, R.id.pi_pic_et_content, "控制室全景");
		edit.mTVTopRight.performClick();
		assertTrue(await(edit::isFinishing));
		assertEquals("修改成功！", toast());
		// Editing only the text must keep the same stored picture path, so no new upload replaces
		// it.
		assertEquals(it.getString("itemPics"), items(p.getString("planId")).get(0).getString("itemPics"));
		assertEquals("控制室全景", items(p.getString("planId")).get(0).getString("itemContent"));
	}

	/**
	 * In a dynamic plan, adding a reinforcing org with a task and a note for other matters and
	 * then saving updates the stored deploy record.
	 */
	@Test
	public void editADynamicPlansReinforcementsAndNotes() throws Exception {
		signIn("zhangsan", "123456");
		launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2001"));
		settle();
		// Here the deploy id is given as param_2, unlike the viewer, which reads param_1.
		InstPlanModifyAct m = launch(InstPlanModifyAct.class, new android.content.Intent(app, InstPlanModifyAct.class).putExtra("param_2", "4801"));
		assertTrue(await(() -> screen(m).contains("内攻灭火，外部供水")));
		m.findViewById(R.id.inst_plan_rl_two).performClick();
		cc.xf119.lib.act.plan.v2.OtherPowerAddAct op = reach(cc.xf119.lib.act.plan.v2.OtherPowerAddAct.class);
		op.findViewById(R.id.othre_power_select_org).performClick();
		SelectAroundOrgsAct so = reach(SelectAroundOrgsAct.class);
		assertTrue(await(() -> click(root(so), "文三路中队")));
		so.mTVTopRight.performClick();
		// Each picker result is handed back before the next field is filled, since the parent
		// reads the result in onActivityResult.
		back(op, so);
		type(op, R.id.othre_power_et_task, "外围警戒");
		op.mTVTopRight.performClick();
		back(m, op);
		m.findViewById(R.id.inst_plan_rl_other).performClick();
		cc.xf119.lib.act.plan.v2.OtherItemAct oi = reach(cc.xf119.lib.act.plan.v2.OtherItemAct.class);
		type(oi, R.id.othre_item_et, "注意高压电");
		oi.mTVTopRight.performClick();
		back(m, oi);
		// Nothing is written to the record until the modify screen is saved.
		m.findViewById(R.id.inst_plan_btn_save).performClick();
		assertTrue(await(m::isFinishing));
		JSONObject d = rec("deploy", "4801");
		assertEquals("注意高压电", d.getString("otherMatters"));
		assertTrue(d.getJSONArray("otherPowerds").toJSONString().contains("文三路中队"));
		assertTrue(d.getJSONArray("otherPowerds").toJSONString().contains("外围警戒"));
	}

	/**
	 * A table item stores only the filled rows, and a draft can then be deleted from the unit's
	 * list together with its items.
	 */
	@Test
	public void tableItemKeepsFilledRowsAndADraftCanBeDeleted() throws Exception {
		// The draft belongs to the unit the editor user sees, with planState 0, so it shows on the
		// drafts page.
		JSONObject p = db("put", "plan", JSONObject.parseObject("{enterpriseId:'2001',orgId:'1111',planName:'表格预案',version:7,planState:0,userId:'1002',audits:[],comments:[],collectors:[]}"));
		open("lisi", "FUNIT_PLANS_EDITOR");
		PlanListForUnitAct u = reach(PlanListForUnitAct.class);
		((android.support.v4.view.ViewPager) u.findViewById(R.id.plan_list_for_unit_viewpager)).setCurrentItem(1);
		assertTrue(await(() -> click(root(u), "表格预案")));
		sheet("编辑");
		PlanEditAct e = reach(PlanEditAct.class);
		assertTrue(await(() -> screen(e).contains("表格预案")));
		e.findViewById(R.id.pc_iv_addItem).performClick();
		sheet("表格");
		cc.xf119.lib.act.plan.PlanItemTableAct t = reach(cc.xf119.lib.act.plan.PlanItemTableAct.class);
		// Two taps add two rows, in addition to any row the table already has.
		t.findViewById(R.id.pit_ll_items_add).performClick();
		t.findViewById(R.id.pit_ll_items_add).performClick();
		ViewGroup rows = t.findViewById(R.id.pit_ll_items_content);
		((TextView) rows.getChildAt(0).findViewById(R.id.pit_items_et_title)).setText("水源");
		((TextView) rows.getChildAt(0).findViewById(R.id.pit_items_et_content)).setText("东侧消火栓");
		((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.pit_items_et_title)).setText("备注");
		t.mTVTopRight.performClick();
		assertTrue(await(t::isFinishing));
		// Each stored row is the title, a # and the content, followed by a newline; only the first
		// row appears.
		assertEquals("水源#东侧消火栓\n", items(p.getString("planId")).get(0).getString("itemContent"));
		resume(e);
		assertTrue(await(() -> screen(e).contains("东侧消火栓")));
		// The editor is closed by hand, and the list is resumed to reload before the delete.
		e.finish();
		resume((Activity) u);
		assertTrue(await(() -> click(root(u), "表格预案")));
		sheet("删除");
		assertTrue(await(() -> "删除成功！".equals(toast())));
		// Deleting the plan removes both the record and all its items.
		assertEquals(null, rec("plan", p.getString("planId")));
		assertTrue(items(p.getString("planId")).isEmpty());
	}

	/**
	 * A table cell edited to hold two lines keeps the second line when saved and shown again.
	 */
	@Test
	public void tableRowEditedOverTwoLinesKeepsItsSecondLine() throws Exception {
		JSONObject p = db("put", "plan", JSONObject.parseObject("{enterpriseId:'2001',orgId:'1111',planName:'两行表格预案',version:7,planState:0,userId:'1002',audits:[],comments:[],collectors:[]}"));
		// The Java escape \\n becomes \n in the JSON text, so the stored content ends with a real
		// newline, in the same form the editor writes.
		db("put", "planItem", JSONObject.parseObject("{plansId:'" + p.getString("planId") + "',itemOrderby:1,itemType:4,itemContent:'水源#东侧消火栓\\n'}"));
		open("lisi", "FUNIT_PLANS_EDITOR");
		PlanListForUnitAct u = reach(PlanListForUnitAct.class);
		((android.support.v4.view.ViewPager) u.findViewById(R.id.plan_list_for_unit_viewpager)).setCurrentItem(1);
		assertTrue(await(() -> click(root(u), "两行表格预案")));
		sheet("编辑");
		PlanEditAct e = reach(PlanEditAct.class);
		assertTrue(await(() -> screen(e).contains("东侧消火栓")));
		// The only item's line opens it in the table editor, whose first row holds the seeded
		// values.
		e.findViewById(R.id.plan_item_edit_line).performClick();
		cc.xf119.lib.act.plan.PlanItemTableAct t = reach(cc.xf119.lib.act.plan.PlanItemTableAct.class);
		ViewGroup rows = t.findViewById(R.id.pit_ll_items_content);
		((TextView) rows.getChildAt(0).findViewById(R.id.pit_items_et_content)).setText("东侧消火栓\n西侧水池");
		t.mTVTopRight.performClick();
		assertTrue(await(t::isFinishing));
		resume(e);
		assertTrue(await(() -> screen(e).contains("西侧水池")));
	}

	/**
	 * After loading a second page of drafts, leaving the editor and resuming the list must not add
	 * rows again, so the count must change to at most what was loaded.
	 */
	@Test
	public void draftListShowsNoPlanTwiceOnReturnAfterLoadMore() throws Exception {
		// Eleven drafts are one more than the first page holds, which the count of 10 below shows.
		for (int i = 0; i < 11; i++)
			db("put", "plan", JSONObject.parseObject("{enterpriseId:'2001',orgId:'1111',planName:'草稿预案" + i + "',version:7,planState:0,userId:'1002',audits:[],comments:[],collectors:[]}"));
		open("lisi", "FUNIT_PLANS_EDITOR");
		PlanListForUnitAct u = reach(PlanListForUnitAct.class);
		((android.support.v4.view.ViewPager) u.findViewById(R.id.plan_list_for_unit_viewpager)).setCurrentItem(1);
		View drafts = null;
		for (android.support.v4.app.Fragment f : u.getSupportFragmentManager().getFragments())
			if (f.getArguments() != null && f.getArguments().getInt("param_2", -1) == 0) drafts = f.getView();
		android.support.v7.widget.RecyclerView rv = drafts.findViewById(R.id.plan_list_for_unit_recycleView);
		assertTrue(await(() -> rv.getAdapter().getItemCount() == 10));
		((cc.xf119.lib.libs.refresh.MaterialRefreshLayout) drafts.findViewById(R.id.plan_list_for_unit_refresh)).autoRefreshLoadMore();
		assertTrue(await(() -> rv.getAdapter().getItemCount() > 10));
		// Lets the second page finish binding before its size is recorded.
		settle();
		int all = rv.getAdapter().getItemCount();
		// The lambda needs a final copy of the fragment view.
		View list = drafts;
		assertTrue(await(() -> click(list, "草稿预案3")));
		sheet("编辑");
		PlanEditAct e = reach(PlanEditAct.class);
		assertTrue(await(() -> screen(e).contains("草稿预案3")));
		e.finish();
		resume((Activity) u);
		// Waits for the resumed list to reload; the new count is then checked against the count
		// before leaving.
		assertTrue(await(() -> rv.getAdapter().getItemCount() != all));
		// A reload that kept the old rows and appended the first page again would exceed all; for
		// example 11 rows plus 10 would give 21.
		assertTrue(rv.getAdapter().getItemCount() <= all);
	}

	/**
	 * Dragging the car marker on the plan image and saving through all the screens stores a
	 * parking point within the asserted ranges.
	 */
	@Test
	public void placingACarOnThePlanImageKeepsItsPoint() throws Exception {
		signIn("zhangsan", "123456");
		launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2001"));
		settle();
		InstPlanModifyAct m = launch(InstPlanModifyAct.class, new android.content.Intent(app, InstPlanModifyAct.class).putExtra("param_2", "4801"));
		assertTrue(await(() -> screen(m).contains("内攻灭火，外部供水")));
		m.findViewById(R.id.inst_plan_rl_one).performClick();
		FirstPowerListAct fl = reach(FirstPowerListAct.class);
		assertTrue(click(root(fl), "水罐消防车"));
		FirstPowerAddAct fa = reach(FirstPowerAddAct.class);
		settle();
		fa.findViewById(R.id.first_power_add_ll_pmt).performClick();
		cc.xf119.lib.act.plan.v2.PlanPointEditAct pe = reach(cc.xf119.lib.act.plan.v2.PlanPointEditAct.class);
		// The point editor places the marker when its window gains focus, which Robolectric does
		// not signal by itself.
		pe.onWindowFocusChanged(true);
		View point = pe.findViewById(R.id.mCarPoint);
		float x0 = point.getTranslationX();
		// The marker's translation changes only after placement, so dragging before then would
		// start from the unplaced position.
		assertTrue(await(() -> point.getTranslationX() != x0));
		long t = android.os.SystemClock.uptimeMillis();
		// All three events share the down time t; the marker moves 50 pixels right, from x 10 to x
		// 60, with no vertical change.
		point.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		point.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 60, 10, 0));
		point.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 60, 10, 0));
		pe.mTVTopRight.performClick();
		// The point goes back to the entry, then the entry to the list, then the list to the
		// modify screen, before the save.
		back(fa, pe);
		fa.mTVTopRight.performClick();
		back(fl, fa);
		fl.mTVTopRight.performClick();
		back(m, fl);
		m.findViewById(R.id.inst_plan_btn_save).performClick();
		assertTrue(await(m::isFinishing));
		// The first car of the first first-power group holds the stored point.
		JSONObject car = rec("deploy", "4801").getJSONArray("firstPowers").getJSONObject(0).getJSONArray("list").getJSONObject(0);
		double lat = car.getDoubleValue("carParkingLat");
		// The failure message is the latitude itself, so a miss shows the value found.
		assertTrue(String.valueOf(lat), lat > 0.2 && lat < 1);
		assertEquals(-0.3, car.getDoubleValue("carParkingLng"), 0.01);
	}

	/** Signs the current user out as the settings screen does; then signs the other one in. */
	private void switchTo(String user) throws Exception {
		// Signing out through the settings screen clears the session as the app does, rather than
		// only changing test state.
		cc.xf119.lib.act.me.SettingAct set = launch(cc.xf119.lib.act.me.SettingAct.class, new android.content.Intent(app, cc.xf119.lib.act.me.SettingAct.class));
		set.findViewById(R.id.setting_tv_logout).performClick();
		confirm();
		reach(cc.xf119.lib.base.LoginAct.class);
		// The old user's screens are dropped so that later lookups find only screens of the new
		// session.
		screens.clear();
		// With null the app is left signed out.
		if (user != null) assertNotNull(signIn(user, "123456"));
	}

	/**
	 * Choosing an old version in the unit's new-plan sheet creates a draft copy that shows the old
	 * items and has a higher version.
	 */
	@Test
	public void newPlanFromAnOldVersionCopiesItsItems() throws Exception {
		open("lisi", "FUNIT_PLANS_EDITOR");
		PlanListForUnitAct u = reach(PlanListForUnitAct.class);
		u.mTVTopRight.performClick();
		sheet("选择旧版本");
		Activity my = reach(cc.xf119.lib.act.plan.MyPlanListAct.class);
		assertTrue(await(() -> click(root(my), "杭州银泰百货灭火预案")));
		// The chosen plan goes back as the result of the list that was started for it.
		back(u, my);
		PlanEditAct e = reach(PlanEditAct.class);
		assertTrue(await(() -> screen(e).contains("正门")));
		// The editor's param_2 holds the id of the new copy made for the user.
		JSONObject p = rec("plan", e.getIntent().getStringExtra("param_2"));
		assertEquals(0, p.getIntValue("planState"));
		assertTrue(p.getIntValue("version") > 1);
	}

	/**
	 * Collecting a plan and choosing it as a template creates a new plan for the editor's unit
	 * with the template's name and items.
	 */
	@Test
	public void newPlanFromACollectedTemplateCopiesItsItems() throws Exception {
		open("lisi", "FUNIT_PLANS_EDITOR");
		PlanListForUnitAct u = reach(PlanListForUnitAct.class);
		// The collection is made in the same session as the editor user, so the template list is
		// not empty.
		PlanDetailAct d = launch(PlanDetailAct.class, new android.content.Intent(app, PlanDetailAct.class).putExtra("param_1", "6002"));
		assertTrue(await(() -> d.mRLTopRightTwo.getVisibility() == View.VISIBLE));
		d.mRLTopRightTwo.performClick();
		assertTrue(await(() -> "收藏成功！".equals(toast())));
		u.mTVTopRight.performClick();
		sheet("选择模板");
		CollectedPlanAct c = reach(CollectedPlanAct.class);
		assertTrue(await(() -> click(root(c), "江南化工仓储灭火预案")));
		back(u, c);
		PlanEditAct e = reach(PlanEditAct.class);
		assertTrue(await(() -> screen(e).contains("江南化工仓储位于市中心")));
		JSONObject p = rec("plan", e.getIntent().getStringExtra("param_2"));
		assertEquals("2001", p.getString("enterpriseId"));
		assertEquals("江南化工仓储灭火预案", p.getString("planName"));
	}

	/**
	 * Sharing a plan to a private chat sends a card message, and tapping that card opens the plan
	 * for the reader.
	 */
	@Test
	public void shareAPlanToAChatOpensItForTheRecipient() throws Exception {
		signIn("zhangsan", "123456");
		// An incoming message creates a conversation so the picker has a chat to list.
		io.rong.imkit.RongIM.getInstance().receiveMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "1002", "1002", io.rong.message.TextMessage.obtain("在吗"));
		// and a chat whose user the server no longer knows
		io.rong.imkit.RongIM.getInstance().receiveMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "1999", "1999", io.rong.message.TextMessage.obtain("换号了"));
		PlanDetailAct d = launch(PlanDetailAct.class, new android.content.Intent(app, PlanDetailAct.class).putExtra("param_1", "6001"));
		assertTrue(await(() -> screen(d).contains("正门")));
		d.mRLTopRightOne.performClick();
		sheet("分享到消息");
		cc.xf119.lib.act.plan.SelectConversationAct s = reach(cc.xf119.lib.act.plan.SelectConversationAct.class);
		assertTrue(await(() -> click(root(s), "李四")));
		// Removed while the picker is still open, so the send must not count or use that chat; the
		// button shows exactly one chosen chat.
		io.rong.imkit.RongIM.getInstance().removeConversation(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "1999", null);
		assertEquals("确定(1)", s.mTVTopRight.getText().toString());
		s.mTVTopRight.performClick();
		assertEquals("发送成功！", toast());
		// The last message of the chosen conversation is the one just sent.
		List<io.rong.imlib.model.Message> sent = io.rong.imkit.RongIM.getInstance().getHistoryMessages(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "1002");
		io.rong.imlib.model.Message m = sent.get(sent.size() - 1);
		cc.xf119.lib.act.msg.RongCloud.ShareMessage share = (cc.xf119.lib.act.msg.RongCloud.ShareMessage) m.getContent();
		assertEquals("杭州银泰百货灭火预案", share.title);
		// the chat screen draws the card with the registered provider, and a tap goes to its onItemClick
		io.rong.imkit.model.UIMessage ui = new io.rong.imkit.model.UIMessage(m);
		// The provider registered for the message's class is the one the chat screen uses to draw
		// it.
		io.rong.imkit.widget.provider.IContainerItemProvider.MessageProvider p = io.rong.imkit.RongIM.getMessageTemplate(share.getClass());
		// A null parent is passed because the card is built only for checking, not added to a
		// list.
		View card = p.newView(d, null);
		p.bindView(card, 0, share, ui);
		assertTrue(texts(card).contains("杭州银泰百货灭火预案"));
		// The tap must open a new detail screen for the shared plan id.
		p.onItemClick(card, 0, share, ui);
		PlanDetailAct opened = reach(PlanDetailAct.class);
		assertEquals("6001", opened.getIntent().getStringExtra("param_1"));
	}

	/** The intent as another screen gets it on a device: its extras copied through a Parcel. */
	static android.content.Intent parcelled(android.content.Intent i) {
		// Reading must start from the beginning of the data, so the position is reset after
		// writing; without that the read would start at the end.
		android.os.Parcel p = android.os.Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		return android.content.Intent.CREATOR.createFromParcel(p);
	}

	/** A submitted plan (made here through the editor) and the auditor's to-do list. */
	private String submitted(String name) throws Exception {
		// Puts a draft with a plan number for the editor's unit, then submits it through the
		// editor, so the audit starts from the state the app itself writes.
		JSONObject p = db("put", "plan", JSONObject.parseObject("{enterpriseId:'2001',orgId:'1111',planName:'" + name + "',planNumber:'YA-2001-9',version:9,planState:0,userId:'1002',audits:[],comments:[],collectors:[]}"));
		signIn("lisi", "123456");
		PlanEditAct e = launch(PlanEditAct.class, new android.content.Intent(app, PlanEditAct.class).putExtra("param_1", "1").putExtra("param_2", p.getString("planId")));
		assertTrue(await(() -> screen(e).contains(name)));
		e.findViewById(R.id.pc_top_tv_finish).performClick();
		confirm();
		assertTrue(await(e::isFinishing));
		// Ends signed in as the auditor, ready to act on the submitted plan.
		switchTo("wangwu");
		return p.getString("planId");
	}

	/**
	 * The auditor approves a submitted plan from the to-do list: an empty opinion is refused, and
	 * after approval the plan is published and set as the unit's plan.
	 */
	@Test
	public void auditorApprovesASubmittedPlanFromTheTodoList() throws Exception {
		String id = submitted("审核通过预案");
		TodoAct t = launch(TodoAct.class, new android.content.Intent(app, TodoAct.class));
		assertTrue(await(() -> click(root(t), "审核通过预案")));
		PlanEditAct e = reach(PlanEditAct.class);
		// Waits for the audit buttons to be laid out or their text to appear, since the editor
		// loads the plan first.
		assertTrue(await(() -> e.findViewById(R.id.pca_btn_shtg).getHeight() > 0 || screen(e).contains("通过")));
		e.findViewById(R.id.pca_btn_shtg).performClick();
		PlanAuditAct a = reach(PlanAuditAct.class);
		a.mTVTopRight.performClick();
		assertEquals("请输入审批意见！", toast());
		type(a, R.id.plan_audit_et_content, "同意发布");
		a.mTVTopRight.performClick();
		PlanDetailAct d = reach(PlanDetailAct.class);
		// The audit screen replaces the editor, which is already finishing when the detail shows.
		assertTrue(e.isFinishing());
		assertTrue(await(() -> screen(d).contains("同意发布")));
		// An approved plan has planState 2, and the unit record then points at it.
		assertEquals(2, rec("plan", id).getIntValue("planState"));
		assertEquals(id, rec("unit", "2001").getString("enterprisePlanId"));
		resume(t); // the to-do list seen again
		// The row of the finished audit is built from its fields joined by " | ".
		assertTrue(await(() -> screen(t).contains("预案审核 | 预案审核 | 已完成 | ")));
	}

	/**
	 * A user who is not the auditor is sent to the read-only detail; the auditor's rejection
	 * returns the plan to drafts, where its author sees it again.
	 */
	@Test
	public void rejectedPlanGoesBackToTheDraftsAndOthersCannotAudit() throws Exception {
		String id = submitted("退回预案");
		switchTo("zhaoliu");
		// Audit mode, param_1 "2", opened by another user starts the detail screen and finishes
		// itself.
		PlanEditAct other = launch(PlanEditAct.class, new android.content.Intent(app, PlanEditAct.class).putExtra("param_1", "2").putExtra("param_2", id));
		assertNotNull(reach(PlanDetailAct.class));
		assertTrue(await(other::isFinishing));
		switchTo("wangwu");
		PlanEditAct e = launch(PlanEditAct.class, new android.content.Intent(app, PlanEditAct.class).putExtra("param_1", "2").putExtra("param_2", id));
		// The audit buttons come from the loaded plan, so loading must finish before the reject
		// tap.
		settle();
		e.findViewById(R.id.pca_btn_jj).performClick();
		PlanAuditAct a = reach(PlanAuditAct.class);
		type(a, R.id.plan_audit_et_content, "缺少水源信息");
		a.mTVTopRight.performClick();
		assertNotNull(reach(PlanDetailAct.class));
		// A rejected plan is back at planState 0.
		assertEquals(0, rec("plan", id).getIntValue("planState"));
		switchTo(null);
		open("lisi", "FUNIT_PLANS_EDITOR");
		PlanListForUnitAct u = reach(PlanListForUnitAct.class);
		((android.support.v4.view.ViewPager) u.findViewById(R.id.plan_list_for_unit_viewpager)).setCurrentItem(1);
		assertTrue(await(() -> screen(u).contains("退回预案")));
	}

	/**
	 * A unit's dynamic plans are listed, one opens in the viewer with its content, and the force
	 * picture opens the point viewer.
	 */
	@Test
	public void dynamicPlansOfAUnitListAndView() throws Exception {
		signIn("zhangsan", "123456");
		UnitDetailAct u = launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2001"));
		settle();
		u.findViewById(R.id.unit_detail_rl_dynamicPlans).performClick();
		DynamicPlanListAct l = reach(DynamicPlanListAct.class);
		assertTrue(await(() -> screen(l).contains("内攻灭火，外部供水")));
		assertTrue(click(root(l), "内攻灭火，外部供水"));
		InstPlanViewerAct v = reach(InstPlanViewerAct.class);
		assertTrue(await(() -> screen(v).contains("水罐消防车") && screen(v).contains("消防控制室")));
		v.findViewById(R.id.plan_viewer_iv_powerPic).performClick();
		assertNotNull(reach(cc.xf119.lib.act.plan.v2.PlanPointViewerAct.class));
	}

	/**
	 * A new dynamic plan is made for a key part with its situation, measures and one
	 * first-response car, and is saved as a new deploy record.
	 */
	@Test
	public void makeADynamicPlanForAKeyPart() throws Exception {
		signIn("zhangsan", "123456");
		launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2001"));
		settle();
		InstDetailAct inst = launch(InstDetailAct.class, new android.content.Intent(app, InstDetailAct.class).putExtra("param_1", "4002"));
		settle();
		inst.findViewById(R.id.inst_detail_ll_make).performClick();
		InstPlanModifyAct m = reach(InstPlanModifyAct.class);
		assertTrue(await(() -> screen(m).contains("配电房")));
		type(m, R.id.inst_plan_modify_et_title, "配电房火灾部署");
		m.findViewById(R.id.inst_plan_rl_zqsd).performClick();
		ZaiQingAndZanSuAct z = reach(ZaiQingAndZanSuAct.class);
		type(z, R.id.et_zqsd, "配电柜起火");
		type(z, R.id.et_zscs, "断电后干粉灭火");
		z.mTVTopRight.performClick();
		back(m, z);
		m.findViewById(R.id.inst_plan_rl_one).performClick();
		FirstPowerListAct fl = reach(FirstPowerListAct.class);
		fl.findViewById(R.id.first_power_list_ll_add).performClick();
		FirstPowerAddAct fa = reach(FirstPowerAddAct.class);
		fa.findViewById(R.id.first_power_add_rl_carInfo).performClick();
		SelectAroundOrgsAct so = reach(SelectAroundOrgsAct.class);
		assertTrue(await(() -> click(root(so), "文三路中队")));
		so.mTVTopRight.performClick();
		SelectCarAct sc = reach(SelectCarAct.class);
		assertTrue(await(() -> click(root(sc), "水罐消防车")));
		sc.mTVTopRight.performClick();
		back(so, sc);
		back(fa, so);
		type(fa, R.id.first_power_add_et_task, "堵截火势");
		fa.mTVTopRight.performClick();
		back(fl, fa);
		assertTrue(screen(fl).contains("堵截火势"));
		fl.mTVTopRight.performClick();
		back(m, fl);
		m.findViewById(R.id.inst_plan_btn_save).performClick();
		assertTrue(await(m::isFinishing));
		// The new deploy is found by its instId; the first match is taken.
		JSONObject d = ((List<JSONObject>) db("by", "deploy", "instId", "4002")).get(0);
		assertEquals("配电房火灾部署", d.getString("title"));
		// The type value is compared as stored, without giving it a meaning here.
		assertEquals(1, d.getIntValue("type"));
		assertTrue(d.toJSONString().contains("堵截火势"));
	}

	/**
	 * Returns the plansId of the first item whose content equals the text exactly, or null when no
	 * item has it, so a test can find a plan that it only made through the screens.
	 */
	static String planOf(String content) throws Exception {
		List<JSONObject> l = db("all", "planItem");
		for (JSONObject o : l) if (content.equals(o.getString("itemContent"))) return o.getString("plansId");
		return null;
	}
}
