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
		try {
			Field f = Class.forName("stubserver.Users").getDeclaredField("CODES");
			f.setAccessible(true);
			return ((Map<String, String>) f.get(null)).get(phone);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> records(String kind) throws Exception {
		Method m = Class.forName("stubserver.Db").getDeclaredMethod("all", String.class);
		m.setAccessible(true);
		return (List<JSONObject>) m.invoke(null, kind);
	}

	static JSONObject record(String kind, String field, String value) throws Exception {
		for (JSONObject o : records(kind)) if (value.equals(o.getString(field))) return o;
		return null;
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	static void back(Activity from, Activity to) {
		ShadowActivity s = Shadows.shadowOf(from);
		Shadows.shadowOf(to).receiveResult(from.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	LoginAct loginScreen() throws Exception {
		SpUtils.setParam(app, "show_guide", false);
		launch(SplashAct.class, new Intent(Intent.ACTION_MAIN));
		return reach(LoginAct.class);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	// ---- 1. register ----

	@Test
	public void registerAsBrigadeMemberShowsTheProgress() throws Exception {
		LoginAct login = loginScreen();
		click(login, R.id.login_tv_reg);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.reg_select_ll_fire).performClick();
		RegAct_1 r1 = reach(RegAct_1.class);
		type(r1, R.id.reg_1_et_phone, "13900000011");
		click(r1, R.id.reg_1_btn_getCode);
		assertTrue(await(() -> "验证码发送成功！".equals(toast())));
		type(r1, R.id.reg_1_et_code, code("13900000011"));
		type(r1, R.id.reg_1_et_pwd, "abcdef");
		click(r1, R.id.reg_1_btn_next);
		RegAct_2 r2 = reach(RegAct_2.class);
		type(r2, R.id.lib_reg_2_et_realname, "钱八");
		click(r2, R.id.lib_reg_2_rl_select);
		OrgListOneAct orgs = reach(OrgListOneAct.class);
		androidx_click(orgs, "浙江省消防救援总队");
		back(orgs, r2);
		click(r2, R.id.lib_reg_2_btn_submit);
		UserAuditProcessAct p = reach(UserAuditProcessAct.class);
		assertTrue(await(() -> texts(p.getWindow().getDecorView()).contains("钱八")));
		JSONObject reg = record("reg", "regPhone", "13900000011");
		assertEquals("1", reg.getString("regOrgId"));
		assertEquals(cc.xf119.lib.utils.AESUtil.md5("abcdef"), reg.getString("regPassword"));
	}

	/** Taps the text view with this text inside the screen. */
	static void androidx_click(Activity a, String text) throws InterruptedException {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	static View find(View v, String text) {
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
		RegAct_1 r1 = launch(RegAct_1.class, new Intent(app, RegAct_1.class).putExtra("param_1", 2));
		type(r1, R.id.reg_1_et_phone, "13800000001");
		click(r1, R.id.reg_1_btn_getCode);
		assertTrue(await(() -> !r1.findViewById(R.id.reg_1_btn_next).isEnabled()));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_oarage_alert_btn_neg).performClick();
		assertNotNull(reach(FindPwdAct.class));
		assertNull(code("13800000001"));
	}

	@Test
	public void aWrongCodeStaysOnTheFirstStep() throws Exception {
		RegAct_1 r1 = launch(RegAct_1.class, new Intent(app, RegAct_1.class).putExtra("param_1", 1));
		type(r1, R.id.reg_1_et_phone, "13900000012");
		click(r1, R.id.reg_1_btn_getCode);
		assertTrue(await(() -> code("13900000012") != null));
		type(r1, R.id.reg_1_et_code, "000000".equals(code("13900000012")) ? "111111" : "000000");
		type(r1, R.id.reg_1_et_pwd, "abcdef");
		click(r1, R.id.reg_1_btn_next);
		assertTrue(await(() -> "验证码错误".equals(toast())));
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}

	// ---- 2. password ----

	@Test
	public void recoverThePasswordThenSignInWithIt() throws Exception {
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
			f.findViewById(R.id.top_right_tv).performClick();
			assertTrue(await(f::isFinishing));
			back(f, login);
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
		assertEquals("旧密码不正确！", toast());
		assertEquals(cc.xf119.lib.utils.AESUtil.md5("123456"), record("user", "username", "sunqi").getString("password"));
	}

	// ---- 3. settings ----

	@Test
	public void settingsVersionCheckAndFeedback() throws Exception {
		assertNotNull(signIn("lisi", "123456"));
		SettingAct s = launch(SettingAct.class, new Intent(app, SettingAct.class));
		click(s, R.id.setting_rl_checkVersion);
		assertTrue(await(() -> "当前已是最新版本！".equals(toast())));
		click(s, R.id.setting_rl_suggest);
		SuggestAct sg = reach(SuggestAct.class);
		type(sg, R.id.suggest_et, "地图加载慢");
		sg.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "提交成功！".equals(toast())));
		assertNotNull(record("feedback", "feedbackContent", "地图加载慢"));
	}
}
