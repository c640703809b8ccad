/*
 * End-to-end Robolectric tests drive account and main screens as a user would: sign in or launch a
 * screen, type and tap, wait with await for asynchronous answers, then check the shown text and
 * the records held by the stubserver classes. Those classes are reached by reflection through
 * code, records, record and db, to read sent verification codes and to seed or undo records. Views
 * are found by their shown text with find (exact) or findPart (substring) and clicked through tap.
 * Tests that change stored records restore them in finally blocks, so the restore runs even when
 * an assertion fails.
 */
package cc.xf119.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import cc.xf119.lib.act.home.OrgListOneAct;
import cc.xf119.lib.act.home.SuggestAct;
import cc.xf119.lib.act.home.UserAuditProcessAct;
import cc.xf119.lib.act.me.FindPwdAct;
import cc.xf119.lib.act.me.ModifyPwdAct;
import cc.xf119.lib.act.me.SettingAct;
import cc.xf119.lib.base.LibMainAct;
import cc.xf119.lib.base.LoginAct;
import cc.xf119.lib.base.SplashAct;
import cc.xf119.lib.base.reg.RegAct_1;
import cc.xf119.lib.base.reg.RegAct_2;
import cc.xf119.lib.utils.SpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account and main screens: register, password, settings, home, find, me, notices, to-do, search, map, web, scan. */
public class AccountMainTest extends AppRun {

	// ---- helpers: the server stand-in's records (it keeps them in its own package) ----

	@SuppressWarnings("unchecked")
	static String code(String phone) {
		// Reads the static CODES map of stubserver.Users by reflection, so a test can type the
		// code that was sent; the result is null when no code was recorded for the phone.
		// setAccessible allows a non-public field, and any reflective failure is rethrown
		// unchecked, so callers declare nothing extra.
		try {
			Field f = Class.forName("stubserver.Users").getDeclaredField("CODES");
			f.setAccessible(true);
			return ((Map<String, String>) f.get(null)).get(phone);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> records(String kind) {
		try {
			// Calls the static Db.all(kind) by reflection. The cast to a list of JSONObject is
			// unchecked, so a different element type would fail only when an element is used.
			Method m = Class.forName("stubserver.Db").getDeclaredMethod("all", String.class);
			m.setAccessible(true);
			return (List<JSONObject>) m.invoke(null, kind);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static Object db(String method, Object... args) {
		try {
			// Picks the first declared method whose name and parameter count match. Argument types
			// are not compared, so of two overloads with the same count either may be called. For
			// example, db("remove", "version", id) finds a two-parameter remove.
			for (Method m : Class.forName("stubserver.Db").getDeclaredMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(null, args);
				}
			// Reached only when no method has that name and count; it is wrapped like every other
			// reflective failure.
			throw new NoSuchMethodException(method);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject record(String kind, String field, String value) {
		// A linear search that returns the first record whose field equals value, or null when
		// none does. value must not be null, and a record whose field is missing reads as null and
		// never matches.
		for (JSONObject o : records(kind)) if (value.equals(o.getString(field))) return o;
		return null;
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	static void back(Activity from, Activity to) {
		// The finished screen's own launch intent identifies the request, so `to` gets
		// onActivityResult with the result code and data that `from` set. Call this only after
		// `from` has set its result.
		ShadowActivity s = Shadows.shadowOf(from);
		Shadows.shadowOf(to).receiveResult(from.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	LoginAct loginScreen() throws Exception {
		// The show_guide preference is set to false before the splash screen starts; the test then
		// waits for LoginAct to appear.
		SpUtils.setParam(app, "show_guide", false);
		launch(SplashAct.class, new Intent(Intent.ACTION_MAIN));
		return reach(LoginAct.class);
	}

	static void click(Activity a, int id) {
		// Only one idle turn is tried: a view still missing after it makes performClick throw a
		// NullPointerException.
		if (a.findViewById(id) == null) Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();// a tab's page is made on the next turn
		a.findViewById(id).performClick();
	}

	// ---- 1. register ----

	/** 注册 on the login screen, then 消防: the sign-up screen. */
	RegAct_1 brigadeSignUp() throws Exception {
		click(loginScreen(), R.id.login_tv_reg);
		// The latest dialog is the one the register link opened; its fire row leads to the first
		// sign-up step.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.reg_select_ll_fire).performClick();
		return reach(RegAct_1.class);
	}

	@Test
	public void registerAsBrigadeMemberShowsTheProgress() throws Exception {
		RegAct_1 r1 = brigadeSignUp();
		type(r1, R.id.reg_1_et_phone, "13900000011");
		click(r1, R.id.reg_1_btn_getCode);
		assertTrue(await(() -> "验证码发送成功！".equals(toast())));
		// The toast only confirms sending; the code itself is read from the server's record for
		// this phone, not from the screen.
		type(r1, R.id.reg_1_et_code, code("13900000011"));
		type(r1, R.id.reg_1_et_pwd, "abcdef");
		click(r1, R.id.reg_1_btn_next);
		RegAct_2 r2 = reach(RegAct_2.class);
		type(r2, R.id.lib_reg_2_et_realname, "钱八");
		click(r2, R.id.lib_reg_2_rl_select);
		OrgListOneAct orgs = reach(OrgListOneAct.class);
		assertTrue(await(() -> find(orgs.getWindow().getDecorView(), "浙江省消防救援总队") != null));
		tapText(orgs, "浙江省消防救援总队");
		// Tapping the org row gives the org list its result, and back hands that choice to the
		// second step.
		back(orgs, r2);
		click(r2, R.id.lib_reg_2_btn_submit);
		UserAuditProcessAct p = reach(UserAuditProcessAct.class);
		assertTrue(await(() -> texts(p.getWindow().getDecorView()).contains("钱八")));
		JSONObject reg = record("reg", "regPhone", "13900000011");
		// The record keeps the chosen org's id and stores the password as an MD5 hash of the typed
		// text, not the text itself.
		assertEquals("1", reg.getString("regOrgId"));
		assertEquals(cc.xf119.lib.utils.AESUtil.md5("abcdef"), reg.getString("regPassword"));
	}

	/** Taps the text view with this text inside the screen. */
	static void tapText(Activity a, String text) {
		tap(find(a.getWindow().getDecorView(), text), text);
	}

	/** Taps the view, or the row holding it (the nearest one with a click listener). */
	static void tap(View v, String text) {
		// Fails with the text as its message when nothing matched. Otherwise it climbs parents
		// until one has a click listener, or until the parent is no longer a View, and clicks
		// wherever it stopped. A label inside a list row therefore clicks the row.
		assertNotNull(text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	static View findPart(View v, String text) {
		// Searches depth-first, children in index order; the first shown TextView whose text
		// contains the fragment wins. EditText and Button are TextViews, so they match too.
		// isShown also requires every ancestor to be visible.
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text) && v.isShown()) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = findPart(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static View find(View v, String text) {
		// Uses the same walk as findPart but needs the whole text to equal the wanted string;
		// contentEquals compares the CharSequence, styled text included.
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void aRegisteredPhoneIsSentToSignIn() throws Exception {
		// Starts straight on the first step, skipping the login screen. 13800000001 is expected to
		// belong to an existing account, so the screen disables next and offers a dialog instead
		// of sending a code.
		RegAct_1 r1 = launch(RegAct_1.class, new Intent(app, RegAct_1.class).putExtra("param_1", 2));
		type(r1, R.id.reg_1_et_phone, "13800000001");
		click(r1, R.id.reg_1_btn_getCode);
		assertTrue(await(() -> !r1.findViewById(R.id.reg_1_btn_next).isEnabled()));
		// The dialog's negative button is expected to lead to password recovery.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_oarage_alert_btn_neg).performClick();
		assertNotNull(reach(FindPwdAct.class));
		// No code was stored, so none was sent for the registered phone.
		assertNull(code("13800000001"));
	}

	@Test
	public void aWrongCodeStaysOnTheFirstStep() throws Exception {
		RegAct_1 r1 = launch(RegAct_1.class, new Intent(app, RegAct_1.class).putExtra("param_1", 1));
		type(r1, R.id.reg_1_et_phone, "13900000012");
		click(r1, R.id.reg_1_btn_getCode);
		assertTrue(await(() -> code("13900000012") != null));
		// Types a code certain to differ from the real one: "000000" unless that is the sent code,
		// in which case "111111".
		type(r1, R.id.reg_1_et_code, "000000".equals(code("13900000012")) ? "111111" : "000000");
		type(r1, R.id.reg_1_et_pwd, "abcdef");
		click(r1, R.id.reg_1_btn_next);
		assertTrue(await(() -> "验证码错误".equals(toast())));
		// Nothing was started, so the screen stayed on this step.
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}

	// ---- 2. password ----

	@Test
	public void recoverThePasswordThenSignInWithIt() throws Exception {
		// The recovered phone belongs to account zhaoliu, the name signed in with below. The
		// finally block puts the MD5 of "123456" back, the password other tests here sign in with.
		try {
			LoginAct login = loginScreen();
			click(login, R.id.login_tv_find_pwd);
			FindPwdAct f = reach(FindPwdAct.class);
			type(f, R.id.find_pwd_et_phone, "13800000004");
			click(f, R.id.find_pwd_tv_getCode);
			assertTrue(await(() -> code("13800000004") != null));
			type(f, R.id.find_pwd_et_code, code("13800000004"));
			type(f, R.id.find_pwd_et_pwd1, "654321");
			type(f, R.id.find_pwd_et_pwd2, "654321");
			// The save action is the title bar's right-hand text, not a button in the form.
			f.findViewById(R.id.top_right_tv).performClick();
			assertTrue(await(f::isFinishing));
			back(f, login);
			// Once the result is delivered, the login box holds the recovered phone number.
			assertEquals("13800000004", ((android.widget.TextView) login.findViewById(R.id.login_et_account)).getText().toString());
			type(login, R.id.login_et_account, "zhaoliu");
			type(login, R.id.login_et_pwd, "654321");
			click(login, R.id.login_tv_login);
			assertNotNull(reach(LibMainAct.class));
		} finally {
			record("user", "username", "zhaoliu").put("password", cc.xf119.lib.utils.AESUtil.md5("123456"));
		}
	}

	@Test
	public void changeThePasswordSignsOutAndTheNewOneWorks() throws Exception {
		// Uses the same restore pattern as above, for account sunqi, whose password this test
		// changes to 777777.
		try {
			assertNotNull(signIn("sunqi", "123456"));
			SettingAct s = launch(SettingAct.class, new Intent(app, SettingAct.class));
			click(s, R.id.setting_rl_modify_pwd);
			ModifyPwdAct m = reach(ModifyPwdAct.class);
			type(m, R.id.modify_pwd_et_old, "123456");
			type(m, R.id.modify_pwd_et_new1, "777777");
			type(m, R.id.modify_pwd_et_new2, "777777");
			m.findViewById(R.id.top_right_tv).performClick();
			screens.clear();
			// After saving, the app is expected to sign out and show LoginAct, where only the new
			// password is then tried.
			LoginAct login = reach(LoginAct.class);
			assertNotNull(login);
			type(login, R.id.login_et_account, "sunqi");
			type(login, R.id.login_et_pwd, "777777");
			click(login, R.id.login_tv_login);
			assertNotNull(reach(LibMainAct.class));
		} finally {
			record("user", "username", "sunqi").put("password", cc.xf119.lib.utils.AESUtil.md5("123456"));
		}
	}

	@Test
	public void aWrongOldPasswordIsRefusedOnTheScreen() throws Exception {
		assertNotNull(signIn("sunqi", "123456"));
		ModifyPwdAct m = launch(ModifyPwdAct.class, new Intent(app, ModifyPwdAct.class));
		type(m, R.id.modify_pwd_et_old, "999999");
		type(m, R.id.modify_pwd_et_new1, "777777");
		type(m, R.id.modify_pwd_et_new2, "777777");
		m.findViewById(R.id.top_right_tv).performClick();
		// Read at once, without await: the wrong old password must be refused on the screen, and
		// the stored hash checked next must be unchanged.
		assertEquals("旧密码不正确！", toast());
		assertEquals(cc.xf119.lib.utils.AESUtil.md5("123456"), record("user", "username", "sunqi").getString("password"));
	}

	// ---- 3. settings ----

	@Test
	public void settingsVersionCheckAndFeedback() throws Exception {
		assertNotNull(signIn("lisi", "123456"));
		SettingAct s = launch(SettingAct.class, new Intent(app, SettingAct.class));
		click(s, R.id.setting_rl_checkVersion);
		// With no newer version stored, the check reports the app as current; the version test
		// near the end adds one to see the other path.
		assertTrue(await(() -> "当前已是最新版本！".equals(toast())));
		click(s, R.id.setting_rl_suggest);
		SuggestAct sg = reach(SuggestAct.class);
		type(sg, R.id.suggest_et, "地图加载慢");
		sg.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "提交成功！".equals(toast())));
		assertNotNull(record("feedback", "feedbackContent", "地图加载慢"));
	}

	// ---- 4. home ----

	static android.widget.TabHost tabs(LibMainAct main) {
		// The main screen hosts its bottom tabs in a TabHost under the platform's tabhost id.
		return (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
	}

	/** Taps a bottom tab (0 home, 1 messages, 2 find, 3 me). */
	static void tab(LibMainAct main, int i) {
		// Switches through the TabHost directly rather than tapping the tab bar; the tab test
		// below taps instead.
		tabs(main).setCurrentTab(i);
	}

	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Android's own TabHost and TabSpec in place of Robolectric's shadows, which keep the tab views out of the tab bar and untappable. */
	@org.robolectric.annotation.Implements(android.widget.TabHost.class)
	public static class DeviceTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	/**
	 * Only the test whose Config lists these classes uses them; every other test keeps
	 * Robolectric's default tab shadows.
	 */
	@org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}

	@Test
	@org.robolectric.annotation.Config(shadows = {DeviceTabHost.class, DeviceTabSpec.class})
	public void tabsTappedInAnyOrderEachShowItsOwnPage() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		String[] titles = {"首页", "消息", "发现", "我的"};
		int[] pages = {R.id.home_grid_view, R.id.msg_rl_notify, R.id.tab_find_rl_xfq, R.id.tab_me_rl_change_head};
		// Visits every tab, then returns to the home and me tabs, so pages shown earlier must hide
		// and show again correctly.
		for (int t : new int[]{0, 1, 2, 3, 0, 3}) {
			// Taps the title label in the tab widget; tap climbs from it to the tab view that
			// holds the listener.
			tap(find(tabs(main).getTabWidget(), titles[t]), titles[t]);
			assertTrue(titles[t], await(() -> {
				// For each page, one not yet inflated passes only if it is not the current tab,
				// and one that exists must be shown exactly when it is the current tab. For t = 2,
				// the find row must be shown and the home grid, notify row and head row must be
				// hidden or absent.
				for (int i = 0; i < pages.length; i++)
					if (main.findViewById(pages[i]) == null ? i == t : main.findViewById(pages[i]).isShown() != (i == t)) return false;
				return true;
			}));
		}
	}

	@Test
	public void homeShowsMenusAndCardsAndTheSortedOrderIsKept() throws Exception {
		LibMainAct main = signIn("wangwu", "123456");
		assertTrue(await(() -> shown(main).contains("全部")));
		// 全部 is the home grid cell that opens the menu group screen.
		tapMenu((android.widget.GridView) main.findViewById(R.id.home_grid_view), "全部");
		cc.xf119.lib.act.home.MenuGroupAct group = reach(cc.xf119.lib.act.home.MenuGroupAct.class);
		assertTrue(await(() -> shown(group).contains("我的单位")));
		click(group, R.id.top_right_tv);
		cc.xf119.lib.act.plan.HomeMenuSortAct sort = reach(cc.xf119.lib.act.plan.HomeMenuSortAct.class);
		android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) sort.findViewById(R.id.home_menu_sort_recycleView);
		assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 3));
		((cc.xf119.lib.libs.draghelper.HomeMenuRecyclerAdapter) grid.getAdapter()).onMove(2, 0);
		// onMove(2, 0) moved the third item to the front in the adapter, and the title bar action
		// saves that order.
		click(sort, R.id.top_right_tv);
		assertTrue(await(() -> "排序成功！".equals(toast())));
		screens.clear();
		// A fresh main screen must load the saved order: eight home cells, with 战例报送 first.
		LibMainAct again = launch(LibMainAct.class, new Intent(app, LibMainAct.class));
		android.widget.GridView home = (android.widget.GridView) again.findViewById(R.id.home_grid_view);
		assertTrue(await(() -> home.getAdapter() != null && home.getAdapter().getCount() == 8));
		assertEquals("战例报送", ((cc.xf119.lib.bean.Menu) home.getAdapter().getItem(0)).menuName);
	}

	/** Taps the grid cell of the menu with this name. */
	static void tapMenu(android.widget.GridView g, String name) {
		// Scans the adapter for the name, then clicks its cell. Subtracting the first visible
		// position turns an adapter index into a child index: item 6, with item 4 first on screen,
		// is child 2.
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (name.equals(((cc.xf119.lib.bean.Menu) g.getAdapter().getItem(i)).menuName)) {
				g.performItemClick(g.getChildAt(i - g.getFirstVisiblePosition()), i, i);
				return;
			}
		// Fails, naming the menu, when no cell has that name.
		throw new AssertionError("no menu " + name);
	}

	@Test
	public void everyNativeMenuKeyOpensAScreen() throws Exception {
		LibMainAct main = signIn("lisi", "123456");
		// Every menu gets the same context: this org and the unit id "2001".
		cc.xf119.lib.bean.OrgInfo org = new cc.xf119.lib.bean.OrgInfo();
		org.orgId = "1111";
		org.orgName = "文三路中队";
		StringBuilder none = new StringBuilder();
		// Each key in MENU_LIST is opened as a NATIVE menu. Keys that start no screen are
		// collected instead of failing at once, so one run lists them all.
		for (String key : cc.xf119.lib.utils.MenuUtils.MENU_LIST) {
			cc.xf119.lib.bean.Menu m = new cc.xf119.lib.bean.Menu("m-" + key, key);
			m.menuKey = key;
			m.menuType = "NATIVE";
			cc.xf119.lib.utils.MenuUtils.openMenu(main, m, new cc.xf119.lib.bean.MenuParam(org, "2001"));
			Intent[] started = new Intent[1];
			// The one-element array lets the lambda keep the intent it took. Taking the intent
			// also removes it from the queue, so the next key sees only its own start. await's
			// result is ignored here, and a timeout leaves the slot null.
			await(() -> (started[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
			if (started[0] == null) none.append(key).append(' ');
		}
		// An empty string means every key opened a screen; otherwise the message lists the failing
		// keys.
		assertEquals("", none.toString());
	}

	// ---- 5. find, me, notices ----

	@Test
	public void findTabListsTheDiscoverMenusAndOpensOne() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		tab(main, 2);
		assertTrue(await(() -> shown(main).contains("预案库")));
		tapText(main, "预案库");
		assertNotNull(reach(cc.xf119.lib.act.plan.GoodPlanAct.class));
		// The row is clicked on the main screen, which is still alive under the plan library.
		click(main, R.id.tab_find_rl_xfq);
		assertNotNull(reach(cc.xf119.lib.act.home.dynamic.DynamicListAct.class));
	}

	@Test
	public void meTabHeadPhotoFromTheGalleryIsUploadedAndKept() throws Exception {
		LibMainAct main = signIn("zhaoliu", "123456");
		tab(main, 3);
		assertTrue(await(() -> shown(main).contains("赵六")));
		// A real 20×20 JPEG is written to disk, so the upload has a decodable image to read.
		java.io.File f = java.io.File.createTempFile("head", ".jpg");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		click(main, R.id.tab_me_rl_change_head);
		tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "拍照");// the camera writes the photo through the file provider
		// The camera request is only inspected, never answered; the gallery request below is the
		// one completed.
		assertEquals("content", ((android.net.Uri) Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
		click(main, R.id.tab_me_rl_change_head);
		tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "从相册选取");
		Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery's answer carries the file's URI as its data.
		Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
		// A headIcon beginning with "app/" shows that the upload stored a new path on the user's
		// record.
		assertTrue(await(() -> record("user", "username", "zhaoliu").getString("headIcon").startsWith("app/")));
		assertEquals("头像上传成功！", toast());
	}

	/**
	 * Works like the Activity form but searches the dialog's own window, which is not part of the
	 * screen's view tree.
	 */
	static void tapText(android.app.Dialog d, String text) {
		tap(find(d.getWindow().getDecorView(), text), text);
	}

	@Test
	public void noticesListReadOneReadAllAndClear() throws Exception {
		LibMainAct main = signIn("lisi", "123456");
		tab(main, 1);
		click(main, R.id.msg_rl_notify);
		assertTrue(await(() -> shown(main).contains("请完善单位基本资料。")));
		tapText(main, "请完善单位基本资料。");
		// Tapping the notice marks it read in the store.
		assertTrue(await(() -> record("notice", "content", "请完善单位基本资料。").getBooleanValue("readOrNot")));
		settle();
		click(main, R.id.msg_iv_more);
		// 全部清除 in the more menu clears every notice once confirm accepts the confirmation.
		tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "全部清除");
		confirm();
		assertTrue(shown(main), await(() -> !shown(main).contains("请完善单位基本资料。")));
		((cc.xf119.lib.libs.refresh.MaterialRefreshLayout) main.findViewById(R.id.msg_notify_refresh)).autoRefreshLoadMore();
		// After a load-more pass the cleared notice is still absent, so it was removed at the
		// source and not only from the list. 1002 below is the lisi account's user id, as in the
		// group test.
		settle();
		assertTrue(!shown(main).contains("请完善单位基本资料。"));
		assertNull(record("notice", "userId", "1002"));
	}

	// ---- 6. to-do ----

	@Test
	public void todoFromTheMeTabOpensTheTask() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		tab(main, 3);
		click(main, R.id.tab_me_ll_todo);
		cc.xf119.lib.act.me.TodoAct todo = reach(cc.xf119.lib.act.me.TodoAct.class);
		assertTrue(await(() -> shown(todo).contains("检查辖区消火栓")));
		tapText(todo, "检查辖区消火栓");
		assertNotNull(reach(cc.xf119.lib.act.home.task.TaskDisposeDetailAct.class));
	}

	// ---- 7. search ----

	@Test
	public void searchFromHomeSuggestsThenListsThenOpensTheDetail() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		click(main, R.id.tab_home_rl_search);
		cc.xf119.lib.act.home.SearchAct search = reach(cc.xf119.lib.act.home.SearchAct.class);
		type(search, R.id.search_et, "XHS-001");
		View suggestions = search.findViewById(R.id.search_recycleView);
		// The suggestion list fills while typing, before any search is submitted.
		assertTrue(await(() -> find(suggestions, "XHS-001") != null));
		tap(find(suggestions, "XHS-001"), "suggestion");
		cc.xf119.lib.act.home.SearchResultAct result = reach(cc.xf119.lib.act.home.SearchResultAct.class);
		View list = result.findViewById(R.id.search_result_list_lv);
		assertTrue(await(() -> find(list, "XHS-001") != null));
		tap(find(list, "XHS-001"), "result");
		assertNotNull(reach(cc.xf119.lib.act.home.water.HydrantDetailAct.class));
	}

	// ---- 8. web ----

	@Test
	public void webPageCarriesTheSignInAndItsBridgePostsToTheServer() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		// The page address the app is expected to build from the local server's port.
		String url = "http://127.0.0.1:" + serverPort() + "/web/knowledge.html";
		assertTrue(await(() -> shown(main).contains("全部")));
		tapMenu((android.widget.GridView) main.findViewById(R.id.home_grid_view), "全部");
		cc.xf119.lib.act.home.MenuGroupAct group = reach(cc.xf119.lib.act.home.MenuGroupAct.class);
		assertTrue(await(() -> shown(group).contains("消防常识")));
		tapGroupMenu(group, "消防常识");// HTML5
		cc.xf119.lib.act.home.WebPageAct web = reach(cc.xf119.lib.act.home.WebPageAct.class);
		// The WebView is the first child of the web_page_webview container, not the container
		// itself.
		android.webkit.WebView wv = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(R.id.web_page_webview)).getChildAt(0);
		org.robolectric.shadows.ShadowWebView sw = Shadows.shadowOf(wv);
		assertEquals(url, sw.getLastLoadedUrl());
		// The request carries the signed-in username in the ZZB-ACCESS-USER header.
		assertEquals("zhangsan", sw.getLastAdditionalHttpHeaders().get("ZZB-ACCESS-USER"));
		((cc.xf119.lib.act.home.JavaScriptObject) sw.getJavascriptInterface("zzbJsSdk")).post("/my/notice/count/unread", "{}", "cb");
		// The bridge answers by loading a javascript: URL that calls the callback name passed in,
		// here cb.
		assertTrue(await(() -> sw.getLastLoadedUrl().startsWith("javascript:cb(")));
		assertTrue(sw.getLastLoadedUrl().contains("00000"));
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, "xf119://ui_settings");
		assertNotNull(reach(SettingAct.class));
		tapGroupMenu(group, "防火须知");// HTML5+
		cc.xf119.lib.act.home.WebPageLanAct lan = reach(cc.xf119.lib.act.home.WebPageLanAct.class);
		android.webkit.WebView lw = (android.webkit.WebView) ((android.view.ViewGroup) lan.findViewById(R.id.web_page_webview)).getChildAt(0);
		// The HTML5+ page loads the same address with the same header.
		assertEquals(url, Shadows.shadowOf(lw).getLastLoadedUrl());
		assertEquals("zhangsan", Shadows.shadowOf(lw).getLastAdditionalHttpHeaders().get("ZZB-ACCESS-USER"));
	}

	/** Taps the menu with this name in the grid of its group on the all-menus screen. */
	static void tapGroupMenu(Activity group, String name) {
		// Climbs from the label to the view directly under a GridView, then taps by name in that
		// grid. A missing label, or one with no GridView above it, ends in an exception.
		View cell = find(group.getWindow().getDecorView(), name);
		while (!(cell.getParent() instanceof android.widget.GridView)) cell = (View) cell.getParent();
		tapMenu((android.widget.GridView) cell.getParent(), name);
	}

	// ---- 9. scan ----

	@Test
	public void scanFromHomeOpensTheHydrantTheCodeNames() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		click(main, R.id.home_ll_sm);
		// The scan button starts the capture screen for a result, which the test answers itself.
		org.robolectric.shadows.ShadowActivity.IntentForResult scan = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(cc.xf119.lib.libs.zxing.activity.CaptureAct.class.getName(), scan.intent.getComponent().getClassName());
		// The scanned text names the object type and id as query parameters; the hydrant type with
		// id 8101 should open that hydrant's detail.
		Shadows.shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://qr.example/q?_bot=WATER_FIRE_HYDRANT&_id=8101"));
		cc.xf119.lib.act.home.water.HydrantDetailAct h = reach(cc.xf119.lib.act.home.water.HydrantDetailAct.class);
		assertEquals("8101", cc.xf119.lib.utils.ActUtil.getString(h, "param_1"));
	}

	/**
	 * Builds the same NATIVE menu that the loop in everyNativeMenuKeyOpensAScreen builds inline.
	 */
	static cc.xf119.lib.bean.Menu menu(String key) {
		cc.xf119.lib.bean.Menu m = new cc.xf119.lib.bean.Menu("m-" + key, key);
		m.menuKey = key;
		m.menuType = "NATIVE";
		return m;
	}

	@Test
	public void hazardsAroundMeListNearestAndOpenOne() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		cc.xf119.lib.utils.MenuUtils.openMenu(main, menu("LATENT-NEARBY"), new cc.xf119.lib.bean.MenuParam(null));
		cc.xf119.lib.act.home.AroundLatentAct around = reach(cc.xf119.lib.act.home.AroundLatentAct.class);
		android.view.ViewGroup list = (android.view.ViewGroup) around.findViewById(R.id.around_latent_ll_content);
		assertTrue(await(() -> list.getChildCount() > 0));
		// The name label is tapped, and tap climbs to the first row's click listener.
		tap(list.getChildAt(0).findViewById(R.id.around_danger_tv_name), "row");
		assertNotNull(reach(cc.xf119.lib.act.home.latent.LatentDetailAct.class));
	}

	@Test
	public void aroundListOpensTheAskedKindAndSearchesItByKeyword() throws Exception {
		assertNotNull(signIn("zhangsan", "123456"));
		// The intent picks the hydrant list and gives a centre point for the search.
		cc.xf119.lib.act.home.AroundListAct a = launch(cc.xf119.lib.act.home.AroundListAct.class, new Intent(app, cc.xf119.lib.act.home.AroundListAct.class)
				.putExtra("list_type", cc.xf119.lib.act.home.AroundListAct.OPEN_TYPE_HYDRANT).putExtra("lat_lng", new com.baidu.mapapi.model.LatLng(30.2741, 120.1551)));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.around_list_viewpager);
		// The pager opens on the page for the requested kind.
		assertEquals("消防栓", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		android.widget.ListView hydrants = (android.widget.ListView) a.findViewById(R.id.around_hydrant_lv);
		assertTrue(await(() -> hydrants.getAdapter() != null && hydrants.getAdapter().getCount() > 1));
		// Opens the title bar search; its box, top_search_et, is filled next.
		click(a, R.id.top_rl_right_two);
		android.widget.EditText et = (android.widget.EditText) a.findViewById(R.id.top_search_et);
		et.setText("XHS-002");
		// Calling onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key.
		et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// A keyword search narrows the earlier list of several hydrants to exactly one.
		assertTrue(await(() -> hydrants.getAdapter().getCount() == 1));
		assertTrue(texts(hydrants).contains("XHS-002"));
		cc.xf119.lib.act.home.AroundListAct small = launch(cc.xf119.lib.act.home.AroundListAct.class, new Intent(app, cc.xf119.lib.act.home.AroundListAct.class)
				.putExtra("list_type", cc.xf119.lib.act.home.AroundListAct.OPEN_TYPE_STATION_SMALL).putExtra("lat_lng", new com.baidu.mapapi.model.LatLng(30.2741, 120.1551)));
		android.widget.ListView stations = (android.widget.ListView) small.findViewById(R.id.around_firehose_lv);
		assertTrue(await(() -> stations.getAdapter() != null && stations.getAdapter().getCount() > 0));
		// Exactly one small station is expected near this point.
		assertEquals(1, stations.getAdapter().getCount());
		assertTrue(texts(stations).contains("南星小型消防站"));
	}

	@Test
	public void selectAddressReturnsTheFixAndTheTypedAddress() throws Exception {
		assertNotNull(signIn("lisi", "123456"));
		cc.xf119.lib.act.home.SelectAddressAct sel = launch(cc.xf119.lib.act.home.SelectAddressAct.class, new Intent(app, cc.xf119.lib.act.home.SelectAddressAct.class));
		android.widget.TextView address = (android.widget.TextView) sel.findViewById(R.id.select_address_et_address);
		settle();
		address.setText("延安路1号");
		click(sel, R.id.select_address_btn_ok);
		// The screen's result intent carries the typed address and the fix as strings; lat is
		// parsed and compared to within 0.001.
		Intent back = Shadows.shadowOf(sel).getResultIntent();
		assertEquals("延安路1号", back.getStringExtra("address"));
		assertEquals(30.2741, Double.parseDouble(back.getStringExtra("lat")), 0.001);
	}

	@Test
	public void registerWithoutAnOrgIsRefusedOnTheScreen() throws Exception {
		// The second step is opened directly with the org type and no org chosen.
		RegAct_2 r2 = launch(RegAct_2.class, new Intent(app, RegAct_2.class).putExtra("param_1", RegAct_2.TYPE_ORG)
				.putExtra("param_2", "13900000013").putExtra("param_3", "x").putExtra("param_4", "t"));
		type(r2, R.id.lib_reg_2_et_realname, "孙九");
		click(r2, R.id.lib_reg_2_btn_submit);
		assertEquals("请选择编制！", toast());
		settle();
		// settle lets queued work run, so the absence of a registration record is checked only
		// after it.
		assertNull(record("reg", "regPhone", "13900000013"));
	}

	@Test
	public void anUnknownCodeIsReportedAndOpensNothing() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		click(main, R.id.home_ll_sm);
		Intent scan = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		// Drains the app-wide record of started screens, so the check at the end sees only starts
		// that follow the scan result.
		Shadows.shadowOf(app).getNextStartedActivity();
		// "hello" matches no form of code the app recognises.
		Shadows.shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "hello"));
		assertEquals("无法识别的二维码！", toast());
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}

	/** Taps the map where this point is drawn, as a finger would. */
	static void tapMap(com.baidu.mapapi.map.MapView mv, double lat, double lng) {
		android.graphics.Point p = mv.getMap().getProjection().toScreenLocation(new com.baidu.mapapi.model.LatLng(lat, lng));
		p.y -= 10;// a marker stands above its point
		// The map's first child receives the touches.
		View surface = mv.getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		// Down and up at the same spot, 50 ms apart, make a tap rather than a drag or a long
		// press.
		surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	@Test
	public void mapAroundShowsMarkersInTheBoxAndSearchesByKeyword() throws Exception {
		// The device's place is set before signing in, at the same point tapped on the map below.
		setPlace(30.2851, 120.1431);
		LibMainAct main = signIn("zhangsan", "123456");
		click(main, R.id.home_ll_around);
		cc.xf119.lib.act.home.SearchMapAct map = reach(cc.xf119.lib.act.home.SearchMapAct.class);
		com.baidu.mapapi.map.MapView mv = (com.baidu.mapapi.map.MapView) map.findViewById(R.id.around_map_mapview);
		settle();
		// Tapping this point is expected to open hydrant 8101's detail.
		tapMap(mv, 30.2851, 120.1431);
		cc.xf119.lib.act.home.water.HydrantDetailAct h = reach(cc.xf119.lib.act.home.water.HydrantDetailAct.class);
		// On failure the message shows the detail screen's extras.
		assertEquals(String.valueOf(h.getIntent().getExtras()), "8101", cc.xf119.lib.utils.ActUtil.getString(h, "param_1"));
		click(map, R.id.around_map_rl_search);
		cc.xf119.lib.act.home.SearchAct search = reach(cc.xf119.lib.act.home.SearchAct.class);
		// Limits the search to hydrants before the keyword is submitted.
		click(search, R.id.search_around_ll_hydrant);
		android.widget.EditText et = (android.widget.EditText) search.findViewById(R.id.search_et);
		et.setText("XHS-002");
		et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// The search screen's result is handed to the map, which lists what it found.
		back(search, map);
		android.widget.ListView list = (android.widget.ListView) map.findViewById(R.id.search_map_list_lv);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertTrue(texts(list).contains("XHS-002"));
		// the next search, with the 消火栓 type taken off, finds a unit
		click(map, R.id.around_map_rl_search);
		cc.xf119.lib.act.home.SearchAct untyped = reach(cc.xf119.lib.act.home.SearchAct.class);
		android.widget.EditText et2 = (android.widget.EditText) untyped.findViewById(R.id.search_et);
		et2.setText("");
		// Delete pressed on the already empty box is what removes the chosen type.
		et2.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
		et2.setText("银泰百货");
		et2.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		back(untyped, map);
		assertTrue(await(() -> texts(list).contains("杭州银泰百货")));
		click(map, R.id.around_map_iv_clear);
		tapMap(mv, 30.2821, 120.1451);// the search's marker, still there until the map's answer replaces it, opens nothing
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void meTabCarRowShowsThePlateAndOpensTheCar() throws Exception {
		LibMainAct main = signIn("zhaoliu", "123456");
		tab(main, 3);
		assertTrue(await(() -> shown(main).contains("车牌号：浙A1191X")));
		click(main, R.id.tab_me_rl_myCar);
		assertNotNull(reach(cc.xf119.lib.act.home.CarBindAct.class));
	}

	@Test
	public void meTabUnitRowOpensTheManagedUnit() throws Exception {
		LibMainAct company = signIn("lisi", "123456");
		tab(company, 3);
		// The row may appear only after the page loads, so the wait checks that it exists and is
		// shown.
		assertTrue(await(() -> company.findViewById(R.id.tab_me_rl_myUnit) != null && company.findViewById(R.id.tab_me_rl_myUnit).isShown()));
		click(company, R.id.tab_me_rl_myUnit);
		assertNotNull(reach(cc.xf119.lib.act.home.unit.MyUnitAct.class));
	}

	@Test
	public void homeCardLineAndDutyBarOpenTheirScreens() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		// The card line holds more text than the task name, so findPart matches by substring; the
		// failure message lists all the shown text.
		assertTrue(shown(main), await(() -> findPart(main.findViewById(R.id.home_ll_list), "检查辖区消火栓") != null));
		tap(findPart(main.findViewById(R.id.home_ll_list), "检查辖区消火栓"), "card line");
		cc.xf119.lib.act.home.task.TaskDisposeDetailAct task = reach(cc.xf119.lib.act.home.task.TaskDisposeDetailAct.class);
		assertEquals("5801", cc.xf119.lib.utils.ActUtil.getString(task, "param_1"));
		// The duty bar is matched by its exact label; main is still alive under the task screen.
		tap(find(main.findViewById(R.id.home_ll_list), "开始执勤"), "duty bar");
		assertNotNull(reach(cc.xf119.lib.act.duty.DutyTaskTodoListAct.class));
	}

	@Test
	public void newGroupFromTheMessagesTabOpensItsChat() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		tab(main, 1);
		click(main, R.id.msg_iv_add);
		// The plus button opens a popup window, found through the application's shadow as the
		// latest one.
		tap(find(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), "创建群"), "创建群");
		Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		// Drains the app-wide start queue, so the chat start found below is the one that follows
		// the result.
		Shadows.shadowOf(app).getNextStartedActivity();
		cc.xf119.lib.bean.UserInfo lisi = new cc.xf119.lib.bean.UserInfo();
		lisi.userId = "1002";
		lisi.realname = "李四";
		java.util.ArrayList<cc.xf119.lib.bean.UserInfo> picked = new java.util.ArrayList<>();
		picked.add(lisi);
		// The picker's result is a list of UserInfo under "list".
		Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("list", picked));
		Intent[] chat = new Intent[1];
		assertTrue(await(() -> (chat[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null));
		// The chat intent's targetId query parameter is the new group's id in the store.
		JSONObject group = record("imGroup", "id", chat[0].getData().getQueryParameter("targetId"));
		assertTrue(group.getJSONArray("users").contains("1002"));
		// The group is named after the creator and the picked member, joined with 、.
		assertEquals("张三、李四", group.getString("name"));
	}

	@Test
	public void listFilterFromTheServersConditionsNarrowsTheList() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		cc.xf119.lib.bean.OrgInfo org = new cc.xf119.lib.bean.OrgInfo();
		org.orgId = "1";
		// Opens the hydrant list for org 1 through the menu helper.
		cc.xf119.lib.utils.MenuUtils.openMenu(main, menu("WATER-F-LIST"), new cc.xf119.lib.bean.MenuParam(org));
		cc.xf119.lib.act.home.water.HydrantListAct list = reach(cc.xf119.lib.act.home.water.HydrantListAct.class);
		View filters = list.findViewById(R.id.common_filter_ll_content);
		assertTrue(await(() -> find(filters, "状态") != null && findPart(list.getWindow().getDecorView(), "XHS-") != null)); // the list's first answer is in, as a user sees it
		tap(find(filters, "状态"), "状态");
		// The state filter's choices appear in a popup window, and 报废 is chosen there.
		tap(find(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), "报废"), "报废");
		settle();
		// The filter bar now shows the chosen value as its label.
		assertNotNull(find(filters, "报废"));
		// No hydrant whose state differs from "3" may still show its serial number; await repeats
		// the check until it holds or gives up.
		assertTrue(await(() -> records("hydrant").stream().noneMatch(h -> !"3".equals(h.getString("fireHydrantState"))
				&& findPart(list.getWindow().getDecorView(), h.getString("fireHydrantSerialNumber")) != null))); // once the filtered answer is in
	}

	@Test
	public void registerAsAUnitPicksTheUnitByName() throws Exception {
		RegAct_2 r2 = launch(RegAct_2.class, new Intent(app, RegAct_2.class).putExtra("param_1", RegAct_2.TYPE_UNIT)
				.putExtra("param_2", "13900000014").putExtra("param_3", "x").putExtra("param_4", ""));
		type(r2, R.id.lib_reg_2_et_realname, "周十");
		click(r2, R.id.lib_reg_2_rl_select);
		cc.xf119.lib.base.reg.RegSelectUnitListAct sel = reach(cc.xf119.lib.base.reg.RegSelectUnitListAct.class);
		android.widget.EditText et = (android.widget.EditText) sel.findViewById(R.id.search_bar_et);
		et.setText("银泰");
		et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		View list = sel.findViewById(R.id.reg_select_unit_list_recycleView);
		assertTrue(await(() -> findPart(list, "银泰") != null));
		((cc.xf119.lib.libs.refresh.MaterialRefreshLayout) sel.findViewById(R.id.reg_select_unit_list_refresh)).autoRefreshLoadMore();
		settle();// loading more past the last page keeps the units listed, with no "no results" panel
		assertTrue(!sel.findViewById(R.id.reg_select_unit_ll_empty).isShown());
		tap(findPart(list, "银泰"), "unit");
		back(sel, r2);
		click(r2, R.id.lib_reg_2_btn_submit);
		UserAuditProcessAct p = reach(UserAuditProcessAct.class);
		// The registration stores the chosen unit's id in regEnterId.
		assertEquals("2001", record("reg", "regPhone", "13900000014").getString("regEnterId"));
		assertTrue(await(() -> shown(p).contains("张三")));// the auditor of the unit's org has it to approve
		assertNotNull(record("todo", "todoObjectId", record("reg", "regPhone", "13900000014").getString("regId")));
	}

	@Test
	public void homeMenusShowWithoutALocationFix() throws Exception {
		// With no last GPS fix, the home menus must still load.
		Shadows.shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
		LibMainAct main = signIn("zhangsan", "123456");
		assertTrue(await(() -> ((android.widget.GridView) main.findViewById(R.id.home_grid_view)).getAdapter().getCount() > 0));
	}

	@Test
	public void homePlusMenuOpensTheChosenEntry() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		assertTrue(await(() -> ((android.widget.GridView) main.findViewById(R.id.home_grid_view)).getAdapter().getCount() > 0));
		click(main, R.id.tab_home_iv_add);
		tap(find(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), "上报消火栓"), "上报消火栓");
		assertNotNull(reach(cc.xf119.lib.act.home.water.HydrantAddAct.class));
	}

	@Test
	public void aNewerVersionIsOfferedUntilIgnoredButAlwaysOnRequest() throws Exception {
		JSONObject v = new JSONObject();
		v.put("versionNumber", "9.9.9");
		// The description holds a CRLF between two lines; the dialog is expected to show the
		// second line's text.
		v.put("versionDesc", "修复已知问题\r\n地图更快");
		v.put("versionFile", "fire-9.9.9.apk");
		// put returns the record as stored, with its versionId, which the finally block needs to
		// remove it.
		v = (JSONObject) db("put", "version", v);
		try {
			loginScreen();
			assertTrue(await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
					&& texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("地图更快")));
			android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			// The negative button dismisses the offer; the next lines check that it is not offered
			// again after signing in.
			offer.findViewById(R.id.btn_neg).performClick();
			assertNotNull(signIn("lisi", "123456"));
			// The latest dialog is still the ignored one, so no new offer appeared on the main
			// screen.
			assertEquals(offer, org.robolectric.shadows.ShadowDialog.getLatestDialog());
			SettingAct s = launch(SettingAct.class, new Intent(app, SettingAct.class));
			click(s, R.id.setting_rl_checkVersion);
			// An explicit check still shows a new dialog naming 9.9.9, despite the earlier ignore.
			assertTrue(await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != offer
					&& texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("9.9.9")));
		} finally {
			// Removes the added version even when an assertion failed.
			db("remove", "version", v.getString("versionId"));
		}
	}

	// ---- round 2: offline map, address pick, new unit ----

	/** The device's geocoder (test only): every point is in 杭州市; a name searched in it is one place, 武林广场1号. */
	@org.robolectric.annotation.Implements(android.location.Geocoder.class)
	public static class Places {
		/**
		 * The exact coordinates that the reverse lookup matches and that the name search returns.
		 */
		static final double LAT = 30.2801, LNG = 120.1631;

		@org.robolectric.annotation.Implementation
		protected static boolean isPresent() { return true; }

		static android.location.Address at(String line) {
			android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
			a.setLocality("杭州市");
			a.setAddressLine(0, line);
			return a;
		}

		@org.robolectric.annotation.Implementation
		protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
			// Uses exact double equality: only the point (LAT, LNG) resolves to 武林广场1号, and any
			// other point, even a nearby one, gives 文三路.
			return java.util.Collections.singletonList(at(lat == LAT && lng == LNG ? "杭州市武林广场1号" : "杭州市文三路"));
		}

		@org.robolectric.annotation.Implementation
		protected List<android.location.Address> getFromLocationName(String name, int max) {
			// Only names that begin with the city and a space match; substring(4) drops those four
			// characters, so "杭州市 武林广场" gets the feature name "武林广场".
			if (!name.startsWith("杭州市 ")) return java.util.Collections.emptyList();
			android.location.Address a = at("杭州市武林广场1号");
			a.setFeatureName(name.substring(4));
			a.setLatitude(LAT);
			a.setLongitude(LNG);
			return java.util.Collections.singletonList(a);
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = Places.class)
	public void offlineMapOfTheCityIsDownloadedFromSettings() throws Exception {
		assertNotNull(signIn("lisi", "123456"));
		SettingAct s = launch(SettingAct.class, new Intent(app, SettingAct.class));
		android.widget.TextView label = s.findViewById(R.id.setting_tv_offline);
		// Before downloading, the label names no city.
		assertTrue(!label.getText().toString().contains("杭州市"));
		click(s, R.id.setting_rl_offlineMap);
		// The city comes from the Places geocoder, which puts every point in 杭州市.
		assertTrue(await(() -> "已下载：杭州市".equals(label.getText().toString())));
		android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// After finishing, the progress dialog is closed but still reads 100%.
		assertTrue(progress instanceof cc.xf119.lib.libs.dialog.ColaProgress && !progress.isShowing());
		assertEquals("下载中：100%", ((android.widget.TextView) progress.findViewById(R.id.dialog_oarage_cola_progress_tv_msg)).getText().toString());
	}

	@Test
	@org.robolectric.annotation.Config(shadows = Places.class)
	public void orgPlacePickedBySearchingAPlaceIsSaved() throws Exception {
		// was keeps the org's values from before the test; the finally block clears the same org
		// object and puts them back instead of replacing it.
		JSONObject org = record("org", "orgId", "111"), was = org.clone();
		try {
			assertNotNull(signIn("wangwu", "123456"));
			cc.xf119.lib.act.home.OrgUpdateAct edit = launch(cc.xf119.lib.act.home.OrgUpdateAct.class,
					new Intent(app, cc.xf119.lib.act.home.OrgUpdateAct.class).putExtra("param_1", "111"));
			// The screen first shows the org's stored location text.
			assertTrue(await(() -> "西湖区大队驻地".equals(((android.widget.TextView) edit.findViewById(R.id.org_update_tv_location)).getText().toString())));
			click(edit, R.id.org_update_ll_location);
			cc.xf119.lib.act.home.PickAddressAct pick = reach(cc.xf119.lib.act.home.PickAddressAct.class);
			android.widget.TextView panel = pick.findViewById(R.id.pick_address_panel_tv);
			// The picker starts at a point other than (LAT, LNG), which Places resolves to 文三路.
			assertTrue(await(() -> "杭州市文三路".equals(panel.getText().toString())));
			android.widget.AutoCompleteTextView key = pick.findViewById(R.id.searchkey);
			key.setText("武林广场");
			// Typing fills the suggestions with the single address Places returns.
			assertTrue(await(() -> key.getAdapter().getCount() == 1));
			// Calls the suggestion listener directly with row 0's view, as a tap on the first
			// suggestion would.
			key.getOnItemClickListener().onItemClick(null, key.getAdapter().getView(0, null, (android.view.ViewGroup) key.getParent()), 0, 0);
			assertTrue(await(() -> "杭州市武林广场1号".equals(panel.getText().toString())));
			// Confirming the panel returns the picked place to the edit screen.
			click(pick, R.id.pick_address_ll_panel);
			back(pick, edit);
			edit.findViewById(R.id.top_right_tv).performClick();
			assertTrue(await(() -> "修改成功！".equals(toast())));
			assertEquals("杭州市武林广场1号", org.getString("orgLocation"));
			// The saved coordinates must equal Places' point to within 1e-9.
			assertEquals(Places.LAT, org.getDoubleValue("orgLocationLat"), 1e-9);
			assertEquals(Places.LNG, org.getDoubleValue("orgLocationLng"), 1e-9);
		} finally {
			org.clear();
			org.putAll(was);
		}
	}

	/** Picks a picture from the gallery for the screen's photo slot behind this view. */
	static void pickPhoto(Activity a, int id) throws Exception {
		click(a, id);
		tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "从相册选取");
		// Answers the gallery request itself: a real 20×20 JPEG is written to a temp file, and its
		// URI is returned as the result's data.
		Intent pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(a.getApplication()).getNextStartedActivity();// the gallery: no screen of the app
		java.io.File f = java.io.File.createTempFile("photo", ".jpg");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
	}

	@Test
	public void registerAsAUnitWithANewUnitShowsItInTheProgress() throws Exception {
		RegAct_2 r2 = launch(RegAct_2.class, new Intent(app, RegAct_2.class).putExtra("param_1", RegAct_2.TYPE_UNIT)
				.putExtra("param_2", "13900000015").putExtra("param_3", "x").putExtra("param_4", ""));
		try {
			type(r2, R.id.lib_reg_2_et_realname, "吴十一");
			click(r2, R.id.lib_reg_2_rl_select);
			cc.xf119.lib.base.reg.RegSelectUnitListAct sel = reach(cc.xf119.lib.base.reg.RegSelectUnitListAct.class);
			android.widget.EditText et = (android.widget.EditText) sel.findViewById(R.id.search_bar_et);
			et.setText("西溪茶馆");
			et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
			// A search with no match shows the empty panel, whose add link leads to the new-unit
			// form.
			assertTrue(await(() -> sel.findViewById(R.id.reg_select_unit_ll_empty).isShown()));
			click(sel, R.id.reg_select_unit_tv_addUnit);
			cc.xf119.lib.base.reg.RegAddUnitAct add = reach(cc.xf119.lib.base.reg.RegAddUnitAct.class);
			type(add, R.id.reg_add_unit_et_unitName, "西溪茶馆");
			click(add, R.id.reg_add_unit_rl_selectLocation);
			cc.xf119.lib.act.home.SelectAddressAct where = reach(cc.xf119.lib.act.home.SelectAddressAct.class);
			settle();
			type(where, R.id.select_address_et_address, "延安路1号");
			click(where, R.id.select_address_btn_ok);
			// Hands the typed address back to the new-unit form.
			back(where, add);
			click(add, R.id.reg_add_unit_rl_selectOrg);
			// Once a place is set, the org chooser is expected to list 湖滨中队.
			assertTrue(await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
					&& find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "湖滨中队") != null));
			tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "湖滨中队");
			type(add, R.id.reg_add_unit_et_unitLocation2, "2楼");
			// Both photo slots are filled from the gallery through pickPhoto.
			pickPhoto(add, R.id.reg_add_unit_iv_zizaoPic);
			pickPhoto(add, R.id.reg_add_unit_iv_coverPic);
			click(add, R.id.top_right_tv);
			// Results are passed back down the chain: from the new-unit form to the unit list,
			// then from the unit list to the second step.
			back(add, sel);
			back(sel, r2);
			click(r2, R.id.lib_reg_2_btn_submit);
			UserAuditProcessAct p = reach(UserAuditProcessAct.class);
			// The latest toast becomes the failure message if the progress screen never appears.
			assertNotNull(toast(), p);
			assertTrue(await(() -> shown(p).contains("单位名称：西溪茶馆")));
			JSONObject reg = record("reg", "regPhone", "13900000015");
			assertEquals("1121", reg.getString("regEnterOrgId"));
			assertEquals("延安路1号", reg.getString("regEnterLocation"));
			// Both uploaded pictures are stored as paths beginning with "app/".
			assertTrue(reg.getString("regEnterLicencePic").startsWith("app/") && reg.getString("regEnterCover").startsWith("app/"));
		} finally {
			// Removes the registration and every to-do pointing at its regId, whether or not the
			// test passed.
			JSONObject reg = record("reg", "regPhone", "13900000015");
			if (reg != null) {
				db("remove", "reg", reg.getString("regId"));
				for (JSONObject t : records("todo")) if (reg.getString("regId").equals(t.getString("todoObjectId"))) db("remove", "todo", t.getString("todoId"));
			}
		}
	}

	/** The place SelectAddressAct hands back to the new-unit screen. */
	static void place(Activity add, String address, String lat, String lng) {
		// Answers the location request itself, without running SelectAddressAct; lat and lng are
		// passed as strings, the form that screen returns them in.
		click(add, R.id.reg_add_unit_rl_selectLocation);
		Intent i = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
		// Drains the app-wide start queue of the request just answered.
		Shadows.shadowOf(add.getApplication()).getNextStartedActivity();
		Shadows.shadowOf(add).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("address", address).putExtra("lat", lat).putExtra("lng", lng));
	}

	@Test
	public void aNewPlaceForTheNewUnitDropsTheOrgChosenForTheOldOne() throws Exception {
		cc.xf119.lib.base.reg.RegAddUnitAct add = launch(cc.xf119.lib.base.reg.RegAddUnitAct.class, new Intent(app, cc.xf119.lib.base.reg.RegAddUnitAct.class));
		click(add, R.id.reg_add_unit_rl_selectOrg);
		// Choosing an org before a place is refused.
		assertEquals("请选择单位位置！", toast());
		place(add, "延安路1号", "30.2741", "120.1551");
		click(add, R.id.reg_add_unit_rl_selectOrg);
		assertTrue(await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "湖滨中队") != null));
		tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "湖滨中队");
		place(add, "西溪路2号", "30.2801", "120.1101");
		// A new place clears the org picked for the old one.
		assertEquals("", ((android.widget.TextView) add.findViewById(R.id.reg_add_unit_tv_org)).getText().toString());
		type(add, R.id.reg_add_unit_et_unitName, "西溪茶馆");
		click(add, R.id.top_right_tv);
		// Saving without an org is refused, and the form stays open.
		assertEquals("请选择编制！", toast());
		assertTrue(!add.isFinishing());
	}

	/** Every input box under this view, shown or not. */
	static void boxes(View v, List<android.widget.EditText> found) {
		// Collects every EditText into found, depth-first, hidden ones included.
		if (v instanceof android.widget.EditText) found.add((android.widget.EditText) v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) boxes(((android.view.ViewGroup) v).getChildAt(i), found);
	}

	@Test
	public void signUpBoxesSayWhatTheyAreAndThePasswordIsMaskedUntilTheEyeIsTapped() throws Exception {
		RegAct_1 r1 = brigadeSignUp();
		List<android.widget.EditText> found = new java.util.ArrayList<>();
		boxes(r1.getWindow().getDecorView(), found);
		assertTrue(found.size() >= 3);
		// Each box needs a non-blank hint. The failure message is the box's resource entry name,
		// so a box without an id would make that lookup throw.
		for (android.widget.EditText box : found)
			assertTrue(r1.getResources().getResourceEntryName(box.getId()), box.getHint() != null && box.getHint().toString().trim().length() > 0);
		android.widget.EditText pwd = r1.findViewById(R.id.reg_1_et_pwd);
		type(r1, R.id.reg_1_et_pwd, "abcdef");
		assertTrue(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
		// Each tap of the eye toggles the mask; the typed text stays the same either way.
		click(r1, R.id.reg_1_iv_viewPwd);
		assertTrue(!(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod));
		assertEquals("abcdef", pwd.getText().toString());
		click(r1, R.id.reg_1_iv_viewPwd);
		assertTrue(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
	}

	// ---- notices made while the server runs ----

	@Test
	public void noticeMadeWhileRunningShowsItsTextOnce() throws Exception {
		// A like by account zhaoliu on dynamic 5602 creates the notice while the server runs,
		// before account zhangsan signs in.
		postAs("zhaoliu", "/general/dynamic/like", "dynamicId=5602");
		LibMainAct main = signIn("zhangsan", "123456");
		tab(main, 1);
		click(main, R.id.msg_rl_notify);
		assertTrue(await(() -> shown(main).contains("赵六 赞了你的动态")));
		// split with limit −1 keeps empty ends, so exactly one occurrence gives two parts. "a X b"
		// splits into "a " and " b", and two occurrences would give three parts.
		assertEquals(shown(main), 2, shown(main).split("赵六 赞了你的动态", -1).length);
	}
}
