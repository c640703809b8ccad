/*
 * Drives the app's water-source, hydrant, hazard and chemical-dictionary screens end to end under
 * Robolectric, starting each test from signIn and moving screen to screen by clicking the same
 * views a user would tap. The helpers fill what a test runtime lacks: open routes a bare menu key
 * through MenuUtils as the home tab does, answer and takePhoto replay the results of screens
 * started for a result, pick taps items of the last sheet dialog, and row and find locate views by
 * their text or type. PlaceGeocoder replaces the platform Geocoder for every instance, so each
 * location resolves to the same address, which is why many screens are checked for 文三路1号. Tests
 * run in name order, and some change stored server records and put them back afterwards so later
 * tests see the same data.
 */
package cc.xf119.lib;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cc.xf119.lib.act.home.danger.DangerClassifyListAct;
import cc.xf119.lib.act.home.danger.DangerDetailAct;
import cc.xf119.lib.act.home.danger.DangerListAct;
import cc.xf119.lib.act.home.danger.DangerQueryAct;
import cc.xf119.lib.act.home.latent.LatentListAct;
import cc.xf119.lib.act.home.latent.LatentStatisticsAct;
import cc.xf119.lib.act.home.latent.LatentUnDoListAct;
import cc.xf119.lib.act.home.water.HydrantAddAct;
import cc.xf119.lib.act.home.water.HydrantDetailAct;
import cc.xf119.lib.act.home.water.HydrantInspDetailAct;
import cc.xf119.lib.act.home.water.HydrantListAct;
import cc.xf119.lib.act.home.water.MyHydrantInspListAct;
import cc.xf119.lib.act.home.water.MyWaterInspListAct;
import cc.xf119.lib.act.home.water.WaterInspDetailAct;
import cc.xf119.lib.act.home.water.WaterStatisticsAct;
import cc.xf119.lib.act.home.water.HydrantInspAct;
import cc.xf119.lib.act.home.water.MyHydrantListAct;
import cc.xf119.lib.act.home.water.WaterAddAct;
import cc.xf119.lib.act.home.water.WaterDetailAct;
import cc.xf119.lib.act.home.water.WaterEditAct;
import cc.xf119.lib.act.home.water.WaterInspAct;
import cc.xf119.lib.act.home.water.WaterListAct;
import cc.xf119.lib.act.home.AroundHydrantListAct;
import cc.xf119.lib.act.home.unit.UnitHydrantListAct;
import cc.xf119.lib.act.home.MyLatentListAct;
import cc.xf119.lib.act.home.latent.LatentAddAct;
import cc.xf119.lib.act.home.latent.LatentConfirmAct;
import cc.xf119.lib.act.home.latent.LatentDetailAct;
import cc.xf119.lib.act.home.latent.LatentProcessAct;
import cc.xf119.lib.act.home.latent.LatentReviewAct;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.utils.MenuUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Water sources, hydrants, hazards and the chemical dictionary, run from the sign-in. */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WaterHazardsTest.PlaceGeocoder.class)
public class WaterHazardsTest extends AppRun {

	/** Taps a home menu entry as the home tab does. */
	private <T extends Activity> T open(Activity main, String key, Class<T> cls) throws Exception {
		// Only menuKey is set; MenuUtils chooses the target screen from that key alone.
		Menu m = new Menu();
		m.menuKey = key;
		// The org info is read from MyApp at call time and handed to the menu unchanged.
		MenuUtils.openMenu(main, m, new MenuParam(MyApp.getOrgInfo()));
		// openMenu returns nothing, so the started screen is fetched by class and returned typed
		// as T.
		return reach(cls);
	}

	/** Taps row i of a ListView (the row built by its adapter, as the list shows it). */
	private static void tapRow(ListView lv, int i) {
		// getView with a null convertView builds a fresh row. The click then carries a real row
		// view, its position and the adapter's id for that position, as a user tap would.
		ListAdapter a = lv.getAdapter();
		lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
	}

	/** Opens the top search, types the keyword and presses the search key. */
	private static void search(Activity a, String kw) {
		// Tapping the top-right icon comes first, so the search field is shown before text is put
		// into it.
		a.findViewById(R.id.top_rl_right_one).performClick();
		EditText et = a.findViewById(R.id.top_search_et);
		et.setText(kw);
		// IME_ACTION_SEARCH fires the field's editor-action listener, as pressing the keyboard's
		// search key does.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Taps the item of the sheet dialog shown last that reads label (null: the first item). */
	private static void pick(String label) {
		// getLatestDialog is Robolectric's record of the dialog shown most recently. pick must
		// therefore follow the tap that opens the sheet, or it reads an older dialog.
		ViewGroup items = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_oarage_sheet_ll_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			View v = items.getChildAt(i);
			// Children that are not TextViews are skipped. With a null label, the first TextView
			// found is tapped.
			if (v instanceof TextView && (label == null || label.contentEquals(((TextView) v).getText()))) {
				v.performClick();
				return;
			}
		}
		// Reached only when no item matched. The test fails with the missing label in its message.
		throw new AssertionError("no sheet item " + label);
	}

	/** Answers the screen the activity started last (camera, place picker...) as Android would. */
	private void answer(Activity a, Intent data) {
		// Keeps the last intent in the queue of started activities and drops any earlier ones
		// still waiting.
		Intent asked = null;
		for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) asked = i;
		// The result is paired with the intent that started the screen, so Robolectric delivers it
		// under that screen's request code.
		Shadows.shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
	}

	/** Taps v, picks 拍照 and hands back a photo as the camera screen does. */
	private void takePhoto(Activity a, View v) throws Exception {
		v.performClick();
		// The sheet must offer an item reading exactly 拍照, or pick fails.
		pick("拍照");
		// A temporary file is used so every call gets its own path.
		File f = File.createTempFile("photo", ".jpg");
		// An 8×8 RGB image is written as a real JPEG, so the path handed back names a file that
		// can be decoded.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
		// The photo reaches the screen only as the "path" extra of the result.
		answer(a, new Intent().putExtra("path", f.getPath()));
	}

	/** The platform geocoder's answer for every point (Robolectric's own keeps answers per instance). */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Reporting the geocoder as present lets any code that checks isPresent go on to geocode.
		 */
		@Implementation
		protected static boolean isPresent() { return true; }

		/**
		 * Every point gives the same single address; lat, lng and max are ignored.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address ad = new Address(Locale.CHINA);
			ad.setAdminArea("浙江省");
			ad.setLocality("杭州市");
			ad.setSubLocality("西湖区");
			ad.setAddressLine(0, "浙江省杭州市西湖区文三路1号");
			return Collections.singletonList(ad);
		}
	}

	/**
	 * Returns the first visible RecyclerView found depth-first in the window's view tree, or null.
	 */
	private static RecyclerView list(Activity a) {
		return find(a.getWindow().getDecorView(), RecyclerView.class);
	}

	/**
	 * Searches depth-first, checking a view before its children. Only the view's own visibility is
	 * tested, not its parents'.
	 */
	@SuppressWarnings("unchecked")
	private static <V> V find(View v, Class<V> cls) {
		if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) return (V) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			V f = find(((ViewGroup) v).getChildAt(i), cls);
			if (f != null) return f;
		}
		return null;
	}

	/** The row of a RecyclerView that shows text, once it does. */
	private View row(RecyclerView rv, String text) throws InterruptedException {
		// A one-element array lets the lambda passed to await store the row it finds.
		View[] row = new View[1];
		await(() -> {
			// Each poll measures and lays out the list at 1080×4000, so the RecyclerView attaches
			// rows that can be inspected. Only rows that fit in that height are checked.
			rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			rv.layout(0, 0, 1080, 4000);
			// The loop does not stop at a match, so the last attached row showing the text wins.
			for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) row[0] = rv.getChildAt(i);
			return row[0] != null;
		});
		return row[0];
	}

	private void addPhoto(Activity a) throws Exception {
		// common_photo_ll_content is the photo strip that addPhoto taps into.
		ViewGroup photos = a.findViewById(R.id.common_photo_ll_content);
		// The strip's last child is the one tapped to add a photo.
		takePhoto(a, photos.getChildAt(photos.getChildCount() - 1));
	}

	/** The screen's top-right action once it reads text. */
	private boolean action(Activity a, String text) throws InterruptedException {
		TextView t = a.findViewById(R.id.top_right_tv);
		// Waits until the top-right label is both visible and reads exactly text, since its
		// wording tells which step the screen offers.
		return await(() -> t.getVisibility() == View.VISIBLE && text.contentEquals(t.getText()));
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The row of a ListView that shows text, once it does. */
	private View row(ListView lv, String text) throws InterruptedException {
		View[] row = new View[1];
		await(() -> {
			// Rows are built fresh from the adapter rather than read from attached children, so
			// rows not on screen are found too.
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View v = lv.getAdapter().getView(i, null, lv);
				// The view returned is not attached to the list. Clicks on its own child views run
				// their listeners, but the list's item click does not fire.
				if (texts(v).contains(text)) row[0] = v;
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Opens the inspection of one of my hydrants from WATER-F-MY. */
	private HydrantInspAct inspectMyHydrant(Activity main, String serial) throws Exception {
		MyHydrantListAct mine = open(main, "WATER-F-MY", MyHydrantListAct.class);
		// Taps the 巡检 button inside the hydrant's row, not the row itself.
		row(find(mine.getWindow().getDecorView(), ListView.class), serial).findViewById(R.id.my_hydrant_item_tv_xunJian).performClick();
		HydrantInspAct insp = reach(HydrantInspAct.class);
		// The screen must show the hydrant's serial and the fixed geocoded address before the
		// caller goes on.
		assertTrue(shows(insp, serial));
		assertTrue(shows(insp, "文三路1号"));
		return insp;
	}

	private boolean shows(Activity a, String text) throws InterruptedException {
		// Matches against all text in the window, whichever view holds it.
		return await(() -> texts(a.getWindow().getDecorView()).contains(text));
	}

	@Test
	public void chemicalDictionaryFromClassToDetail() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		DangerClassifyListAct classes = open(main, "CHEMICAL-DICT", DangerClassifyListAct.class);
		ListView lv = classes.findViewById(R.id.danger_classify_list_lv);
		// Waits until exactly three classes have loaded before tapping the first one.
		assertTrue(await(() -> lv.getAdapter().getCount() == 3));
		tapRow(lv, 0);
		DangerListAct list = reach(DangerListAct.class);
		ListView rows = list.findViewById(R.id.danger_list_lv);
		assertTrue(shows(list, "Methanol"));
		// The row's detail area is tapped, because that area is what opens the detail screen.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.danger_list_item_rl_detail).performClick();
		DangerDetailAct detail = reach(DangerDetailAct.class);
		// The detail screen must show the class name with its 所属分类： label.
		assertTrue(shows(detail, "所属分类：易燃液体"));
	}

	@Test
	public void chemicalSearchInPickModeReturnsThePickedOne() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		// The true flag opens the query so that tapping a row hands the entry back as a result, as
		// the asserts below check.
		DangerQueryAct.show(main, true);
		DangerQueryAct q = reach(DangerQueryAct.class);
		search(q, "LPG");
		ListView lv = q.findViewById(R.id.danger_query_lv);
		// Searching LPG must leave exactly one row.
		assertTrue(await(() -> lv.getAdapter().getCount() == 1));
		tapRow(lv, 0);
		// In this mode the tap finishes the screen at once, returning RESULT_OK with the entry's
		// name in "cname".
		assertTrue(q.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(q).getResultCode());
		assertEquals("液化石油气", Shadows.shadowOf(q).getResultIntent().getStringExtra("cname"));
	}

	@Test
	public void naturalWaterAddedShowsInTheListThenIsInspected() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		WaterAddAct add = open(main, "WATER-N-NEW", WaterAddAct.class);
		// The single cover photo is taken before any field is filled.
		takePhoto(add, add.findViewById(R.id.common_photo_single_iv));
		type(add, R.id.water_add_et_name, "文三路池塘");
		add.findViewById(R.id.water_add_rl_select_address).performClick();
		// The place picker's answer carries lat and lng as strings, alongside the address text.
		answer(add, new Intent().putExtra("address", "文三路池塘边").putExtra("lat", "30.2801").putExtra("lng", "120.1401"));
		add.findViewById(R.id.water_add_rl_select_org).performClick();
		// Pending work is let run before the org sheet is opened, so its items are there when pick
		// searches it.
		settle();
		pick("文三路中队");
		add.findViewById(R.id.water_add_rl_select_method).performClick();
		// A null label takes whichever method is listed first.
		pick(null);
		// The geocoded address must appear before saving.
		assertTrue(shows(add, "文三路1号"));
		add.findViewById(R.id.top_right_tv).performClick();
		// Saving is judged a success only by the screen finishing.
		assertTrue(await(add::isFinishing));

		WaterListAct list = open(main, "WATER-N-LIST", WaterListAct.class);
		row(list(list), "文三路池塘").performClick();
		WaterDetailAct detail = reach(WaterDetailAct.class);
		assertTrue(shows(detail, "文三路池塘边"));
		// A newly added water source must show the status 正常 on its detail screen.
		assertEquals("正常", ((TextView) detail.findViewById(R.id.water_detail_tv_status)).getText().toString());
		detail.findViewById(R.id.water_detail_btn_xunJian).performClick();
		WaterInspAct insp = reach(WaterInspAct.class);
		assertTrue(shows(insp, "文三路1号") && shows(insp, "文三路池塘边"));
		insp.findViewById(R.id.water_insp_ll_select_status).performClick();
		// Choosing 缺水 before taking a photo mirrors the order of the inspection screen.
		pick("缺水");
		ViewGroup photos = insp.findViewById(R.id.common_photo_ll_content);
		takePhoto(insp, photos.getChildAt(photos.getChildCount() - 1));
		insp.findViewById(R.id.water_inspection_btn_submit).performClick();
		// Submitting asks for confirmation; confirm accepts it.
		confirm();
		// The toast text is the failure message, so a refused submit shows the reason.
		assertTrue(toast(), await(insp::isFinishing));
		assertEquals("提交成功", toast());
	}

	@Test
	public void videoRecordedForAHazardReportOpensInThePlayerThroughTheFileProvider() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		// The home layout may load after sign-in, so the test waits for the report entry to exist.
		assertTrue(await(() -> main.findViewById(R.id.home_ll_report) != null));
		tap(main, R.id.home_ll_report);
		LatentAddAct add = reach(LatentAddAct.class);
		tap(add, R.id.latent_add_iv_add_video);
		// The video is written straight into the app's video directory, as a recording would leave
		// it.
		File f = new File(cc.xf119.lib.base.DiskManager.PATH_VIDEO, "hazard.mp4");
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), new byte[]{1, 2, 3});
		answer(add, new Intent().putExtra("path", f.getPath()));
		// A second tap on the same view, once it holds a video, starts playback instead of
		// recording.
		tap(add, R.id.latent_add_iv_add_video);
		// since Android 7 another app can open the video only through a content Uri that the app lets it read
		Intent played = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("content", played.getData().getScheme());
		assertTrue((played.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Three bytes are readable through the content Uri, the same three written above, so the
		// Uri resolves to that file.
		assertEquals(3, app.getContentResolver().openInputStream(played.getData()).available());
	}

	@Test
	public void hazardReportedConfirmedClaimedHandledAndReviewed() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		assertTrue(await(() -> main.findViewById(R.id.home_ll_report) != null));
		tap(main, R.id.home_ll_report);
		LatentAddAct add = reach(LatentAddAct.class);
		ViewGroup tags = add.findViewById(R.id.latent_add_ll_tags);
		// Tags load after the screen opens; the first one is chosen.
		assertTrue(await(() -> tags.getChildCount() > 0));
		tags.getChildAt(0).findViewById(R.id.tag_item_tv).performClick();
		type(add, R.id.latent_add_et_desc, "楼道堆放杂物");
		addPhoto(add);
		// The report must carry the geocoded address before submitting.
		assertTrue(shows(add, "文三路1号"));
		tap(add, R.id.top_right_tv);
		assertTrue(await(add::isFinishing));

		MyLatentListAct mine = open(main, "DANGER-MY", MyLatentListAct.class);
		row(list(mine), "楼道堆放杂物").findViewById(R.id.latent_list_item_ll_detail).performClick();
		LatentDetailAct detail = reach(LatentDetailAct.class);
		// The detail offers 确认 only while the report still awaits confirmation.
		assertTrue(action(detail, "确认"));
		tap(detail, R.id.top_right_tv);
		LatentConfirmAct conf = reach(LatentConfirmAct.class);
		// latent_confirm_tv_ok is tapped before the description is typed.
		tap(conf, R.id.latent_confirm_tv_ok);
		type(conf, R.id.latent_confirm_et_desc, "属实");
		assertTrue(shows(conf, "文三路1号"));
		tap(conf, R.id.latent_confirm_rl_select_unit);
		cc.xf119.lib.act.home.BuildAroundListAct builds = reach(cc.xf119.lib.act.home.BuildAroundListAct.class);
		// The screen dump is the failure message, so a miss shows what the building list did show.
		assertTrue(screen(builds), shows(builds, "银泰城")); // 选择建筑物 rows name their buildings
		// The building list is closed without picking; the confirmation is then submitted as it
		// stands.
		close(builds);
		tap(conf, R.id.top_right_tv);
		assertTrue(await(conf::isFinishing));

		// The detail is launched afresh with the same intent after each step, so it reloads the
		// hazard and offers the next action.
		detail = launch(LatentDetailAct.class, detail.getIntent());
		assertTrue(action(detail, "认领"));
		tap(detail, R.id.top_right_tv);
		// Claiming asks for confirmation; afterwards the same screen's action turns to 处理 without
		// a relaunch.
		confirm();
		assertTrue(action(detail, "处理"));
		tap(detail, R.id.top_right_tv);
		LatentProcessAct proc = reach(LatentProcessAct.class);
		tap(proc, R.id.latent_process_ll_ok);
		type(proc, R.id.latent_process_et_desc, "已清理");
		addPhoto(proc);
		assertTrue(shows(proc, "文三路1号"));
		tap(proc, R.id.top_right_tv);
		assertTrue(await(proc::isFinishing));

		detail = launch(LatentDetailAct.class, detail.getIntent());
		// After handling, the next action offered is 评价.
		assertTrue(action(detail, "评价"));
		tap(detail, R.id.top_right_tv);
		LatentReviewAct review = reach(LatentReviewAct.class);
		tap(review, R.id.latent_review_star5);
		type(review, R.id.latent_review_et_content, "处理及时");
		tap(review, R.id.top_right_tv);
		assertTrue(await(review::isFinishing));
		LatentDetailAct last = launch(LatentDetailAct.class, detail.getIntent());
		assertTrue(shows(last, "已清理"));
		// Once reviewed, the hazard offers no further action and the top-right label is hidden.
		assertEquals(View.GONE, last.findViewById(R.id.top_right_tv).getVisibility());
	}

	@Test
	public void hydrantInspectedAsBrokenFromMyHydrantsIsMarkedInspected() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		HydrantInspAct insp = inspectMyHydrant(main, "XHS-003");
		tap(insp, R.id.hydrant_insp_ll_select_status);
		pick("报修");
		ViewGroup tags = insp.findViewById(R.id.hydrant_insp_ll_status_error_content);
		// More than one tag must load, because the second one is tapped.
		assertTrue(await(() -> tags.getChildCount() > 1));
		tags.getChildAt(1).findViewById(R.id.tag_item_tv).performClick();
		addPhoto(insp);
		tap(insp, R.id.hydrant_insp_btn_submit);
		confirm();
		assertTrue(await(insp::isFinishing));

		MyHydrantListAct mine = open(main, "WATER-F-MY", MyHydrantListAct.class);
		ListView lv = find(mine.getWindow().getDecorView(), ListView.class);
		// The inspected hydrant now reads 已巡检, while XHS-004, untouched, still reads 未巡检.
		assertTrue(texts(row(lv, "XHS-003")).contains("已巡检"));
		assertTrue(texts(row(lv, "XHS-004")).contains("未巡检"));
		tap(mine, R.id.top_rl_right_one);
		search(mine, "XHS-003");
		// Searching the serial narrows the list to that single hydrant.
		assertTrue(await(() -> lv.getAdapter().getCount() == 1));
	}

	@Test
	public void hydrantInRepairReinspectedNeedsADamageTag() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		HydrantInspAct insp = inspectMyHydrant(main, "XHS-002");
		// XHS-002 opens already in the 报修 state, so no status is picked here.
		assertTrue(shows(insp, "报修"));
		addPhoto(insp);
		tap(insp, R.id.hydrant_insp_btn_submit);
		// With a photo but no damage tag, submitting is refused with this toast.
		assertEquals("请选择损坏状态", toast());
	}

	@Test
	public void jurisdictionHazardsSearchedByKeyword() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		LatentListAct list = open(main, "DANGER-LIST", LatentListAct.class);
		RecyclerView rv = list(list);
		// At least one hazard must load before searching; the search icon must be visible.
		assertTrue(await(() -> rv.getAdapter().getItemCount() >= 1));
		assertEquals(View.VISIBLE, list.findViewById(R.id.top_rl_right_one).getVisibility());
		search(list, "找不到的隐患");
		// A keyword matching nothing empties the list.
		assertTrue(await(() -> rv.getAdapter().getItemCount() == 0));
		search(list, "银泰");
		assertTrue(await(() -> rv.getAdapter().getItemCount() == 1));
		// The one match shows its state 新创建.
		assertTrue(texts(row(rv, "银泰城消防通道堵塞")).contains("新创建"));
	}

	@Test
	public void jurisdictionHazardsKeepTheirRowsOnReturnAfterLoadMore() throws Exception {
		List<String> ids = new java.util.ArrayList<>();
		// Ten hazards are stored with their ids kept, so the finally block can delete exactly
		// these.
		for (int i = 0; i < 10; i++)
			ids.add(stubserver.PeopleRecords.put("latent", com.alibaba.fastjson.JSONObject.parseObject("{\"latentTitle\":\"默认title\",\"latentContent\":\"楼道堆物" + i
					+ "\",\"latentTag\":\"L1\",\"latentLocation\":\"杭州市文三路\",\"latentState\":\"10\",\"orgId\":\"1111\",\"latentUserId\":\"1004\",\"latentUserName\":\"赵六\",\"processes\":[]}")).getString("latentId"));
		try {
			Activity main = signIn("zhangsan", "123456");
			LatentListAct list = open(main, "DANGER-LIST", LatentListAct.class);
			RecyclerView rv = list(list);
			// The first load must show exactly ten rows.
			assertTrue(await(() -> rv.getAdapter().getItemCount() == 10));
			((cc.xf119.lib.libs.refresh.MaterialRefreshLayout) list.findViewById(R.id.common_list_refresh)).autoRefreshLoadMore();
			// Loading more must grow the list past ten.
			assertTrue(await(() -> rv.getAdapter().getItemCount() > 10));
			row(rv, "楼道堆物9").findViewById(R.id.latent_list_item_ll_detail).performClick();
			reach(LatentDetailAct.class);
			// Resuming the list by hand stands for coming back from the detail screen.
			new android.app.Instrumentation().callActivityOnResume(list);
			settle();
			// The resume reloads page one in place of what was shown, so the count is back to ten,
			// not ten plus the loaded-more rows.
			assertEquals(10, rv.getAdapter().getItemCount()); // page 1 afresh, none doubled
		} finally {
			// Runs even when an assert fails, so the ten records never stay behind for later
			// tests.
			for (String id : ids) stubserver.PeopleRecords.remove("latent", id);
		}
	}

	@Test
	public void waterAndHazardStatisticsOfTheBrigadeAndASubOrg() throws Exception {
		// A different account is used, one whose statistics start at the top org.
		Activity main = signIn("wangwu", "123456");
		WaterStatisticsAct top = open(main, "WATER-MNG", WaterStatisticsAct.class);
		assertTrue(shows(top, "杭州市消防救援支队"));
		ViewGroup subs = top.findViewById(R.id.water_statistics_ll_content);
		assertTrue(await(() -> texts(subs).contains("西湖区大队")));
		// the seed's hydrants are made, and XHS-002 inspected, in 2026年第4季度: step back to it from today's quarter
		java.util.Calendar now = java.util.Calendar.getInstance();
		// Calendar.MONTH is zero-based, so month/3 is the quarter index 0–3. For example, month
		// index 7 one year after the seed year gives (1)*4 + 2 - 3 = 3 taps back.
		for (int i = (now.get(java.util.Calendar.YEAR) - 2026) * 4 + now.get(java.util.Calendar.MONTH) / 3 - 3; i > 0; i--) tap(top, R.id.water_statistics_ll_pre);
		// Waits until the first sub-org row shows a nonzero inspection rate, as the seed quarter's
		// data should.
		assertTrue(await(() -> subs.getChildCount() > 0 && !texts(subs.getChildAt(0)).contains("巡检率0.00%")));
		// One more step back reaches the quarter before the seed data, where the count is 0个 and
		// the rate 0.00%.
		tap(top, R.id.water_statistics_ll_pre);
		TextView count = top.findViewById(R.id.water_statistics_tv_hydrantCount);
		assertTrue(await(() -> "0个".contentEquals(count.getText()) && texts(subs.getChildAt(0)).contains("巡检率0.00%")));// none made yet
		// Tapping a sub-org row opens the same statistics screen for that org.
		subs.getChildAt(0).performClick();
		WaterStatisticsAct sub = reach(WaterStatisticsAct.class);
		assertTrue(shows(sub, "西湖区大队"));
		tap(sub, R.id.water_statistics_ll_hydrant_list);
		assertNotNull(row(list(reach(HydrantListAct.class)), "XHS-001"));

		LatentStatisticsAct lat = open(main, "DANGER-MNG", LatentStatisticsAct.class);
		assertTrue(shows(lat, "杭州市消防救援支队"));
		TextView undo = lat.findViewById(R.id.latent_statistics_tv_undo_count);
		// The open-hazard count must be a positive whole number followed by 处; a leading 0 would
		// not match.
		assertTrue(await(() -> undo.getText().toString().matches("[1-9][0-9]*处")));
		// The pie chart container must already hold views.
		assertTrue(((ViewGroup) lat.findViewById(R.id.latent_statistics_ll_pinchart_content)).getChildCount() > 0);
		tap(lat, R.id.latent_statistics_ll_undo_latent);
		assertNotNull(row(list(reach(LatentListAct.class)), "银泰城消防通道堵塞"));
	}

	@Test
	public void myWaterAndHydrantInspectionRecordsOpenTheirDetails() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		MyWaterInspListAct waters = open(main, "INSPEC-WATER-MY", MyWaterInspListAct.class);
		// Opening a water inspection record shows its note and the source's name.
		row(list(waters), "西湖码头取水点").performClick();
		WaterInspDetailAct w = reach(WaterInspDetailAct.class);
		assertTrue(shows(w, "水量充足"));
		assertTrue(shows(w, "西湖码头取水点"));

		MyHydrantInspListAct hydrants = open(main, "INSPEC-HYDRANT-MY", MyHydrantInspListAct.class);
		row(list(hydrants), "XHS-002").performClick();
		HydrantInspDetailAct h = reach(HydrantInspDetailAct.class);
		assertTrue(shows(h, "阀门无法打开"));
		assertTrue(shows(h, "阀门损坏"));
		assertTrue(shows(h, "XHS-002"));
	}

	@Test
	public void hydrantAddedWithItsFivePhotosShowsInTheList() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		HydrantAddAct add = open(main, "WATER-F-NEW", HydrantAddAct.class);
		// The cover photo and four more, one per direction view, make the five photos.
		takePhoto(add, add.findViewById(R.id.common_photo_single_iv));
		for (int id : new int[]{R.id.hydrant_modify_iv_d, R.id.hydrant_modify_iv_x, R.id.hydrant_modify_iv_n, R.id.hydrant_modify_iv_b})
			takePhoto(add, add.findViewById(id));
		assertTrue(shows(add, "文三路1号"));
		// Pending work is let run before the org sheet is tapped, so its items are present.
		settle();
		tap(add, R.id.hydrant_add_rl_select_org);
		pick("文三路中队");
		type(add, R.id.hydrant_add_et_no, "XHS-NEW-9");
		tap(add, R.id.hydrant_add_rl_select_address);
		// The picked address replaces the geocoded one, and the detail is checked for it.
		answer(add, new Intent().putExtra("address", "文三路9号").putExtra("lat", "30.2811").putExtra("lng", "120.1411"));
		type(add, R.id.hydrant_add_et_yali, "0.4");
		type(add, R.id.hydrant_add_et_gwzj, "150");
		type(add, R.id.hydrant_add_et_gwbh, "PN-9");
		tap(add, R.id.hydrant_add_rl_select_shape);
		pick("环状");
		tap(add, R.id.top_right_tv);
		// The toast is the failure message, so a refused save shows its reason.
		assertTrue(toast(), await(add::isFinishing));

		HydrantListAct list = open(main, "WATER-F-LIST", HydrantListAct.class);
		row(list(list), "XHS-NEW-9").performClick();
		HydrantDetailAct detail = reach(HydrantDetailAct.class);
		assertTrue(shows(detail, "文三路9号"));
	}

	@Test
	public void claimingAHazardSomeoneJustClaimedShowsTheServersRefusal() throws Exception {
		signIn("zhangsan", "123456");
		// Both screens load hazard 9002 from the same intent, so both start offering 认领.
		android.content.Intent i = new android.content.Intent(app, LatentDetailAct.class).putExtra("param_1", "9002");
		LatentDetailAct stale = launch(LatentDetailAct.class, i);
		LatentDetailAct other = launch(LatentDetailAct.class, i);
		assertTrue(action(stale, "认领") && action(other, "认领"));
		// The second screen claims first; its action turning to 处理 shows the claim was stored.
		tap(other, R.id.top_right_tv);
		confirm();
		assertTrue(action(other, "处理"));
		// The first screen still shows 认领 from its earlier load, so its claim reaches the server
		// late.
		tap(stale, R.id.top_right_tv);
		confirm();
		// Waits for the server's refusal text to be shown as a toast.
		assertTrue(await(() -> "该隐患已被认领".equals(toast())));
	}

	@Test
	public void pendingHazardsNearMeOpenTheirHandling() throws Exception {
		Activity main = signIn("wangwu", "123456");
		LatentUnDoListAct pending = open(main, "DANGER-UNT", LatentUnDoListAct.class);
		// The pending list shows the search icon.
		assertEquals(View.VISIBLE, pending.findViewById(R.id.top_rl_right_one).getVisibility());
		// The row's 处理 button, not the row itself, opens handling.
		row(list(pending), "湖滨大厦灭火器过期").findViewById(R.id.latent_list_item_tv_process).performClick();
		assertNotNull(reach(LatentProcessAct.class));
	}

	@Test
	public void naturalWaterEditedFromItsDetail() throws Exception {
		signIn("zhangsan", "123456");
		Intent i = new Intent(app, WaterDetailAct.class).putExtra("param_1", "8002");
		WaterDetailAct detail = launch(WaterDetailAct.class, i);
		View edit = detail.findViewById(R.id.common_detail_iv_edit_one);
		assertTrue(await(() -> edit.getVisibility() == View.VISIBLE));
		edit.performClick();
		WaterEditAct ed = reach(WaterEditAct.class);
		EditText name = ed.findViewById(R.id.water_edit_et_name);
		// Waits for the loaded name, so the new text replaces it rather than being set before it
		// arrives.
		assertTrue(await(() -> "京杭运河取水点".contentEquals(name.getText())));
		name.setText("京杭运河北取水点");
		settle();
		tap(ed, R.id.water_edit_rl_select_org);
		pick("文三路中队");
		tap(ed, R.id.top_right_tv);
		assertTrue(toast(), await(ed::isFinishing));
		// A fresh detail screen must show the new name, so the edit was stored.
		assertTrue(shows(launch(WaterDetailAct.class, i), "京杭运河北取水点"));
	}

	@Test
	public void fightConnectsANearbyHydrantAndHandsItBack() throws Exception {
		signIn("zhangsan", "123456");
		// The nearby list reads the fight map's static position, so it is set before launching.
		cc.xf119.lib.act.home.fight.FightMapAct.mLatLng = new com.baidu.mapapi.model.LatLng(30.2851, 120.1432); // as the fight map sets it
		AroundHydrantListAct around = launch(AroundHydrantListAct.class, new Intent(app, AroundHydrantListAct.class).putExtra("param_1", "5101"));
		row((ListView) around.findViewById(R.id.around_hydrant_lv), "XHS-001").findViewById(R.id.around_hydrant_item_tv_connect).performClick();
		assertTrue(await(around::isFinishing));
		// Connecting finishes the screen and hands back the chosen hydrant's id.
		assertEquals("8101", Shadows.shadowOf(around).getResultIntent().getStringExtra("hydrantId"));
	}

	@Test
	public void hydrantEditedFromItsDetailKeepsItsPhotosAndShowsTheNewNumber() throws Exception {
		signIn("zhangsan", "123456");
		// h is the stored record itself, as the later reads of h after the edit show. The old
		// description and east photo are saved for checks and restore.
		com.alibaba.fastjson.JSONObject h = stubserver.UnitsPeek.get("hydrant", "8105");
		String desc = h.getString("fireHydrantDescription"), pic = h.getString("fireHydrantPicEast");
		Intent i = new Intent(app, HydrantDetailAct.class).putExtra("param_1", "8105");
		HydrantDetailAct detail = launch(HydrantDetailAct.class, i);
		View edit = detail.findViewById(R.id.common_detail_iv_edit_one);
		assertTrue(await(() -> edit.getVisibility() == View.VISIBLE));
		edit.performClick();
		// The edit icon opens a sheet; 编辑 leads to the modify screen.
		pick("编辑");
		cc.xf119.lib.act.home.water.HydrantModifyAct mod = reach(cc.xf119.lib.act.home.water.HydrantModifyAct.class);
		EditText no = mod.findViewById(R.id.hydrant_modify_et_no);
		// Waits for the loaded number before typing over it.
		assertTrue(await(() -> "XHS-005".contentEquals(no.getText())));
		type(mod, R.id.hydrant_modify_et_no, "XHS-005A");
		type(mod, R.id.hydrant_modify_et_desc, "路口东侧");
		tap(mod, R.id.top_right_tv);
		assertTrue(toast(), await(mod::isFinishing));
		assertEquals("路口东侧", h.getString("fireHydrantDescription"));
		// Saving must leave the east photo as it was.
		assertEquals(pic, h.getString("fireHydrantPicEast"));
		assertTrue(shows(launch(HydrantDetailAct.class, i), "XHS-005A"));
		// Both fields are written back into the stored record, so later tests see XHS-005 with its
		// old description.
		h.put("fireHydrantSerialNumber", "XHS-005");
		h.put("fireHydrantDescription", desc);
	}

	@Test
	public void hydrantAddedFromAUnitIsListedForThatUnit() throws Exception {
		signIn("lisi", "123456");
		// The list is opened for unit 2001, which the new hydrant must be tied to.
		UnitHydrantListAct list = launch(UnitHydrantListAct.class, new Intent(app, UnitHydrantListAct.class).putExtra("param_1", "2001"));
		assertTrue(action(list, "新增"));
		tap(list, R.id.top_right_tv);
		HydrantAddAct add = reach(HydrantAddAct.class);
		takePhoto(add, add.findViewById(R.id.common_photo_single_iv));
		for (int id : new int[]{R.id.hydrant_modify_iv_d, R.id.hydrant_modify_iv_x, R.id.hydrant_modify_iv_n, R.id.hydrant_modify_iv_b})
			takePhoto(add, add.findViewById(id));
		type(add, R.id.hydrant_add_et_no, "XHS-UNIT-7");
		tap(add, R.id.hydrant_add_rl_select_address);
		answer(add, new Intent().putExtra("address", "银泰百货西门").putExtra("lat", "30.2811").putExtra("lng", "120.1411"));
		type(add, R.id.hydrant_add_et_yali, "0.4");
		type(add, R.id.hydrant_add_et_gwzj, "150");
		type(add, R.id.hydrant_add_et_gwbh, "PN-7");
		tap(add, R.id.hydrant_add_rl_select_shape);
		pick("环状");
		// Pending work is let run before saving.
		settle();
		tap(add, R.id.top_right_tv);
		assertTrue(toast(), await(add::isFinishing));
		// The stored hydrant carries the unit's id, found by its new serial.
		assertEquals("2001", stubserver.UnitsPeek.by("hydrant", "fireHydrantSerialNumber", "XHS-UNIT-7").get(0).getString("enterpriseId"));
		// Resuming the list by hand reloads it, as returning to it would.
		new android.app.Instrumentation().callActivityOnResume(list);
		assertNotNull(row(list(list), "XHS-UNIT-7"));
	}

	@Test
	public void naturalWaterRemarkWrittenOnItsScreenIsSentWithTheInspection() throws Exception {
		signIn("zhangsan", "123456");
		// A clone keeps the water source as it was, so the last lines can restore it.
		com.alibaba.fastjson.JSONObject w = stubserver.UnitsPeek.get("water", "8003"), was = w.clone();
		WaterInspAct insp = launch(WaterInspAct.class, new Intent(app, WaterInspAct.class).putExtra("param_1", "8003"));
		tap(insp, R.id.water_insp_ll_select_remark);
		cc.xf119.lib.act.home.water.WaterRemarkAct rm = reach(cc.xf119.lib.act.home.water.WaterRemarkAct.class);
		tap(rm, R.id.top_right_tv);
		// Saving an empty remark is refused with this toast.
		assertEquals("请输入备注!", toast());
		// The remark is typed with spaces around it.
		type(rm, R.id.water_remark_et_content, "  码头台阶破损  ");
		tap(rm, R.id.top_right_tv);
		assertTrue(rm.isFinishing());
		// The remark screen's result is handed to the inspection by hand, with the remark screen's
		// own intent as the request.
		Shadows.shadowOf(insp).receiveResult(rm.getIntent(), Shadows.shadowOf(rm).getResultCode(), Shadows.shadowOf(rm).getResultIntent());
		assertTrue(shows(insp, "码头台阶破损"));
		insp.findViewById(R.id.water_insp_ll_select_status).performClick();
		// A null label takes the first status listed.
		pick(null);
		addPhoto(insp);
		insp.findViewById(R.id.water_inspection_btn_submit).performClick();
		confirm();
		assertTrue(toast(), await(insp::isFinishing));
		// The stored inspection is found by the remark text and must belong to water source 8003.
		List<com.alibaba.fastjson.JSONObject> recs = stubserver.UnitsPeek.by("waterInsp", "waterDescription", "码头台阶破损");
		assertEquals("8003", recs.get(0).getString("naturalWaterId"));
		stubserver.PeopleRecords.remove("waterInsp", recs.get(0).getString("id"));
		// The record is emptied, then refilled from the clone, so this test's changes to it are
		// undone.
		w.clear();
		w.putAll(was);
	}
}
