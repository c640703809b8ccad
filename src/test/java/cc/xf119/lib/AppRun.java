package cc.xf119.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cc.xf119.lib.utils.SpUtils;
import stubserver.StubServer;

/** Runs the app as a user does: the server stand-in, the app's settings pointing at it, screens started from each other. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	static StubServer server;
	protected Application app;
	protected final List<Activity> screens = new ArrayList<>();
	private final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();
	private final List<org.robolectric.android.controller.ServiceController<?>> services = new ArrayList<>();

	static synchronized int serverPort() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server.port();
	}

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Glide keeps the first test's application as a static; each test has a new one
		java.lang.reflect.Field glide = com.bumptech.glide.Glide.class.getDeclaredField("glide");
		glide.setAccessible(true);
		glide.set(null, null);
		// so does the event bus, whose main-thread poster stops for good when the looper's reset between tests drops its message
		java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		// and the storage root, which each start of the splash extends from what the process began with
		cc.xf119.lib.base.DiskManager.PATH_ROOT = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.VIBRATE, Manifest.permission.CALL_PHONE);
		SpUtils.setIpAddress(app, "127.0.0.1:" + serverPort());
		// Android's Thread.stop() throws an exception the fight socket client catches; the JVM's stops the thread (ThreadDeath), which is no crash of the app
		Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (!(e instanceof ThreadDeath) && crash != null) crash.uncaughtException(t, e);
		});
		setPlace(30.2741, 120.1551);
	}

	/** Closes the test's screens, as leaving the app does, so that none of them (event bus, socket, timers) reaches the next test. */
	@After
	public void closeScreens() throws Exception {
		// answers still on their way reach the screens that asked for them first
		com.squareup.okhttp.Dispatcher calls = cc.xf119.lib.libs.http.OkHttpHelper.getInstance().getClient().getDispatcher();
		await(() -> calls.getRunningCallCount() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
		for (int i = opened.size() - 1; i >= 0; i--)
			try {
				if (!opened.get(i).get().isDestroyed()) opened.get(i).destroy();
			} catch (Throwable ignored) {
			}
		for (org.robolectric.android.controller.ServiceController<?> c : services)
			try {
				c.destroy();
			} catch (Throwable ignored) {
			}
		services.clear();
		// the push connection hands the bound account's pushes to the app on the main looper; unbound, it hands none to the next test's app
		com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.getCloudPushService().unbindAccount(null);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// a closed fight socket client lets go of its instance once its heartbeat sees the socket closed
		java.lang.reflect.Field instance = cc.xf119.lib.libs.socket.SocketClient.class.getDeclaredField("mSocketClient");
		java.lang.reflect.Field closed = cc.xf119.lib.libs.socket.SocketClient.class.getDeclaredField("isInitiativeDownByUser");
		instance.setAccessible(true);
		closed.setAccessible(true);
		for (int i = 0; i < 50 && instance.get(null) != null && (boolean) closed.get(instance.get(null)); i++) Thread.sleep(100);
	}

	/** The user leaves the screen (back): it finishes and is destroyed, as Android does. */
	protected void close(Activity a) {
		a.onBackPressed();
		for (org.robolectric.android.controller.ActivityController<?> c : opened) if (c.get() == a) c.pause().stop().destroy();
	}

	/** Another user's phone posts a form to the server; returns the answer's body. */
	protected String postAs(String user, String path, String form) throws Exception {
		String ts = String.valueOf(System.currentTimeMillis());
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + serverPort() + "/zzb-api/rest" + path).openConnection();
		c.setRequestProperty("ZZB-ACCESS-USER", user);
		c.setRequestProperty("ZZB-ACCESS-TIMESTAMP", ts);
		c.setRequestProperty("ZZB-ACCESS-TOKEN", cc.xf119.lib.utils.AESUtil.encrypt(cc.xf119.lib.utils.AESUtil.md5("123456"), ts));
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		com.alibaba.fastjson.JSONObject answer = com.alibaba.fastjson.JSON.parseObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		org.junit.Assert.assertEquals("00000", answer.getString("code"));
		return answer.getString("body");
	}

	/** The device's place, as Android reports it. */
	protected void setPlace(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		ShadowLocationManager slm = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Creates the service the app started, as Android does; it goes with the test's screens. */
	protected <T extends android.app.Service> org.robolectric.android.controller.ServiceController<T> service(Class<T> cls, Intent intent) {
		org.robolectric.android.controller.ServiceController<T> c = Robolectric.buildService(cls, intent);
		services.add(c);
		return c.create();
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		opened.add(c);
		T a = c.setup().get();
		screens.add(a);
		return a;
	}

	/** Opens the screen the app started last, as Android would; null if none. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next() throws Exception {
		Intent i = Shadows.shadowOf(app).getNextStartedActivity();
		if (i == null) return null;
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		return (T) launch(cls, i);
	}

	/** Lets the app run (main looper, timers, network answers) until the condition holds. */
	protected boolean await(BooleanSupplier done) throws InterruptedException {
		long start = System.currentTimeMillis();
		// at least 30 s of app time and 20 s of real time (answers come slower on a busy machine)
		for (int i = 0; i < 300 || System.currentTimeMillis() - start < 20000; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets pending work finish (about two seconds of app time). */
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
	}

	/** Follows started screens until one of the class is open. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T reach(Class<T> cls) throws Exception {
		Activity[] found = new Activity[1];
		await(() -> {
			try {
				for (Activity a = next(); a != null; a = next()) if (cls.isInstance(a)) found[0] = a;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return found[0] != null;
		});
		return (T) found[0];
	}

	/** Signs in on the login screen as a user does (the guide already seen) and returns the main screen. */
	protected cc.xf119.lib.base.LibMainAct signIn(String user, String password) throws Exception {
		SpUtils.setParam(app, "show_guide", false);
		launch(cc.xf119.lib.base.SplashAct.class, new Intent(Intent.ACTION_MAIN));
		cc.xf119.lib.base.LoginAct login = reach(cc.xf119.lib.base.LoginAct.class);
		type(login, R.id.login_et_account, user);
		type(login, R.id.login_et_pwd, password);
		login.findViewById(R.id.login_tv_login).performClick();
		return reach(cc.xf119.lib.base.LibMainAct.class);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the positive button of the dialog shown last. */
	protected static void confirm() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_oarage_alert_btn_pos).performClick();
	}

	protected static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	protected static String screen(Activity a) {
		return a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView());
	}
}
