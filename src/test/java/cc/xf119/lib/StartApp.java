package cc.xf119.lib;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import cc.xf119.lib.base.GuideAct;
import cc.xf119.lib.base.LibMainAct;
import cc.xf119.lib.base.LoginAct;
import cc.xf119.lib.base.SplashAct;

import static org.junit.Assert.assertNotNull;

/**
 * The start: SplashAct as the launcher opens it, the first-run guide, sign-in with -Duser / -Dpassword
 * (a seeded account by default), up to the main screen; prints each screen it reaches.
 */
public class StartApp extends AppRun {

	@Test
	public void start() throws Exception {
		Activity splash = launch(SplashAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		System.out.println(screen(splash));
		GuideAct guide = reach(GuideAct.class);
		System.out.println(screen(guide));
		guide.findViewById(R.id.open).performClick();
		LoginAct login = reach(LoginAct.class);
		System.out.println(screen(login));
		((EditText) login.findViewById(R.id.login_et_account)).setText(System.getProperty("user", "zhangsan"));
		((EditText) login.findViewById(R.id.login_et_pwd)).setText(System.getProperty("password", "123456"));
		login.findViewById(R.id.login_tv_login).performClick();
		LibMainAct main = reach(LibMainAct.class);
		assertNotNull("main screen not reached", main);
		settle();
		System.out.println(screen(main));
	}
}
