/*
 * Drives the app's start through Robolectric using the AppRun helpers: launching SplashAct,
 * passing the first-run guide, signing in, and reaching the main screen. Each test then checks
 * what the screens, the last toast and the stored UserInfo row show. Sign-in runs either by hand
 * through the form or through signIn, and the stored user is read with ActiveAndroid's Select.
 */
package cc.xf119.lib;

import android.content.Intent;

import com.activeandroid.query.Select;

import org.junit.Test;

import cc.xf119.lib.act.me.SettingAct;
import cc.xf119.lib.base.GuideAct;
import cc.xf119.lib.base.LibMainAct;
import cc.xf119.lib.base.LoginAct;
import cc.xf119.lib.base.SplashAct;
import cc.xf119.lib.bean.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: launcher, first-run guide, sign-in, main screen; sign-out; a stored user. */
public class StartTest extends AppRun {

	@Test
	public void firstRunGuideThenSignInShowsTheUsersMenus() throws Exception {
		// The intent has no launcher category, unlike StartApp, so only the MAIN action is needed
		// to start this flow.
		launch(SplashAct.class, new Intent(Intent.ACTION_MAIN));
		GuideAct guide = reach(GuideAct.class);
		guide.findViewById(R.id.open).performClick();
		LoginAct login = reach(LoginAct.class);
		type(login, R.id.login_et_account, "zhangsan");
		type(login, R.id.login_et_pwd, "123456");
		login.findViewById(R.id.login_tv_login).performClick();
		LibMainAct main = reach(LibMainAct.class);
		assertNotNull(main);
		// The menu text only appears once the signed-in user's menus have loaded, so it is awaited
		// rather than checked at once.
		assertTrue(await(() -> texts(main.getWindow().getDecorView()).contains("预案查询")));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		assertNull(signIn("zhangsan", "wrong"));
		assertEquals("用户名或密码错误", toast());
		// screens lists the activities seen so far in order, so the last one being LoginAct shows
		// the failed sign-in left the form open.
		assertTrue(screens.get(screens.size() - 1) instanceof LoginAct);
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		assertNull(signIn("zhangsan", ""));
		assertEquals("用户名密码不能为空！", toast());
		// No UserInfo row is stored, which shows the empty password stopped the sign-in.
		assertNull(new Select().from(UserInfo.class).executeSingle());
	}

	@Test
	public void signOutReturnsToLoginAndForgetsTheUser() throws Exception {
		assertNotNull(signIn("lisi", "123456"));
		SettingAct setting = launch(SettingAct.class, new Intent(app, SettingAct.class));
		setting.findViewById(R.id.setting_tv_logout).performClick();
		confirm();
		assertNotNull(reach(LoginAct.class));
		assertNull(new Select().from(UserInfo.class).executeSingle());
	}

	@Test
	public void aStoredUserStartsStraightIntoTheMainScreen() throws Exception {
		assertNotNull(signIn("zhangsan", "123456"));
		// Cleared so the loop below looks only at screens opened by the second launch, none of
		// which may be the login form.
		screens.clear();
		launch(SplashAct.class, new Intent(Intent.ACTION_MAIN));
		assertNotNull(reach(LibMainAct.class));
		for (Object a : screens) assertFalse(a instanceof LoginAct);
	}
}
