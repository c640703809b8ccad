/*
 * Walks the unit screens end to end under Robolectric with native graphics. Each test signs in as
 * a seeded user through as(), reaches screens by home menu keys, intents or taps, and fills forms.
 * It then checks both the screens and the records saved on the server side, read through
 * UnitsPeek. Helpers walk the view tree to find views and texts, click RecyclerView and ListView
 * rows, tap sheet-dialog items, and hand back the results that camera, picker and scan screens
 * would return. Several tests change seeded records, and a few put them back at the end.
 */
package cc.xf119.lib;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.xf119.lib.act.home.unit.*;
import cc.xf119.lib.base.LibMainAct;
import cc.xf119.lib.base.MyApp;
import stubserver.UnitsPeek;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.utils.MenuUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The unit jobs: list and detail, add/edit/stop, my unit panel, data, pictures, plan images, station, hydrants, key parts, chemicals, accounts, cars, buildings, familiarisation, drills, statistics. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class UnitsTest extends AppRun {

	/**
	 * The main screen from the last sign-in; menu() opens home menus from it, so as() must run
	 * first.
	 */
	LibMainAct main;

	/**
	 * Every user signs in with the same seeded password, and the test stops at once if the main
	 * screen is not reached.
	 */
	void as(String user) throws Exception {
		main = signIn(user, "123456");
		assertNotNull(main);
	}

	/** Taps a home menu as the home grid does. */
	void menu(String key) {
		// The entry carries only a key and the NATIVE type, and the parameter takes the signed-in
		// user's org, so this needs a user to be signed in.
		Menu m = new Menu();
		m.menuKey = key;
		m.menuType = "NATIVE";
		MenuUtils.openMenu(main, m, new MenuParam(MyApp.getUser_2().org));
	}

	/** Clicks row i of the screen's (first) RecyclerView once it has that many rows. */
	void row(Activity a, int i) throws Exception {
		// Uses the first RecyclerView met in a depth-first walk of the window.
		RecyclerView rv = find(a.getWindow().getDecorView(), RecyclerView.class);
		// Waits until the adapter has more than i items and position i has a view holder; layout()
		// runs inside the check so every try lays the list out anew, because view holders exist
		// only for rows that have been laid out.
		assertTrue(await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i && layout(rv) && rv.findViewHolderForAdapterPosition(i) != null));
		rv.findViewHolderForAdapterPosition(i).itemView.performClick();
	}

	/**
	 * Measures at a fixed 1080-pixel width and at most 5000 pixels of height, then lays out at the
	 * measured size. Rows that do not fit in that height may get no view holder. It always returns
	 * true so it can sit inside a boolean condition.
	 */
	static boolean layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, 1080, v.getMeasuredHeight());
		return true;
	}

	/**
	 * Searches depth-first, the view itself first and then each child in index order. It returns
	 * the first match, or null when none matches.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) return t;
		}
		return null;
	}

	/** Taps the item of the sheet dialog shown last. */
	static void sheet(String item) {
		// Reads the dialog shown last, so the sheet must have been opened just before; the item is
		// matched by its exact text within the sheet's content layout.
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup items = d.findViewById(R.id.dialog_oarage_sheet_ll_content);
		View hit = findText(items, item);
		// A missing item fails the test with the item text as its message.
		assertNotNull(item, hit);
		hit.performClick();
	}

	static View findText(View v, String text) {
		// Matches any TextView, Buttons and EditTexts included, whose whole text equals the given
		// one; a partial match is not found.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View t = findText(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/** Clicks the clickable row holding the text. */
	static void tap(Activity a, String text) {
		View v = findText(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		// The loop above climbed from the matched text to the nearest view with a click listener,
		// since a row often holds the listener rather than its label. If no ancestor has one, v is
		// the topmost View reached.
		v.performClick();
	}

	/**
	 * Collects EditTexts in depth-first order, so index 0 is the first field in layout order.
	 */
	static java.util.List<android.widget.EditText> edits(View v, java.util.List<android.widget.EditText> l) {
		// Only the view's own visibility is checked, so a visible field inside a hidden parent is
		// still collected.
		if (v instanceof android.widget.EditText && v.getVisibility() == View.VISIBLE) l.add((android.widget.EditText) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), l);
		return l;
	}

	/** Hands the closed screen's result to the screen that started it, as Android does. */
	static void back(Activity from, Activity to) {
		// receiveResult matches a request by the intent given, so from's own launch intent is
		// passed, with the result code and data that from set before finishing.
		org.robolectric.shadows.ShadowActivity s = org.robolectric.Shadows.shadowOf(from);
		org.robolectric.Shadows.shadowOf(to).receiveResult(from.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	/** A photo taken by the app's camera screen (RecordVedioAct), returned to the screen that asked. */
	void shoot(Activity a, int type) throws Exception {
		// First drops queued starts of RecordVedioAct so they do not meet later
		// getNextStartedActivity calls; the loop stops at the first queued start of any other
		// screen.
		while (org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null && org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity()
				.getComponent().getClassName().endsWith("RecordVedioAct")) org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		// Type 2 gets an .mp4 name and any other type a .jpg name, but the content is JPEG in both
		// cases; only the file name differs.
		java.io.File f = java.io.File.createTempFile("shot", type == 2 ? ".mp4" : ".jpg");
		// A blank 40 by 30 bitmap is enough for a real, decodable image file.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, o); }
		// The reply is sent to a's onActivityResult as if from RecordVedioAct, with RESULT_OK and
		// the file path in the path extra.
		org.robolectric.Shadows.shadowOf(a).receiveResult(new android.content.Intent(a, cc.xf119.lib.act.vedio.RecordVedioAct.class),
				Activity.RESULT_OK, new android.content.Intent().putExtra("path", f.getPath()));
	}

	/** The camera (PictureUtil.takePhoto) writes its photo where it was asked and returns OK. */
	void camera(Activity a) throws Exception {
		// Drops queued starts that have no component, such as implicit intents, before searching
		// for the capture request.
		while (org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null
				&& org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity().getComponent() == null)
			org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		// Takes a's started-for-result intents in order until the first image-capture one, so the
		// test needs one to be queued.
		do r = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
		while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction()));
		// The photo is written through the content resolver to the Uri the app put in
		// EXTRA_OUTPUT, so the result below carries no data.
		android.net.Uri uri = r.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.OutputStream o = a.getContentResolver().openOutputStream(uri)) { b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, o); }
		org.robolectric.Shadows.shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
	}

	/**
	 * Searches depth-first for the first view with a click listener, the view itself included;
	 * returns null when none has one.
	 */
	static View clickable(View v) {
		if (v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View t = clickable(((ViewGroup) v).getChildAt(i));
			if (t != null) return t;
		}
		return null;
	}

	/** Clicks row i of the screen's ListView. */
	static void item(Activity a, int i) {
		// Uses the first ListView in the window. performItemClick gets a freshly made row view and
		// the adapter's id for row i, so the list needs no layout and the listener receives what a
		// real click would give it.
		android.widget.ListView lv = find(a.getWindow().getDecorView(), android.widget.ListView.class);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
	}

	boolean shows(Activity a, String text) throws InterruptedException {
		// Each check inside await lays the first RecyclerView out again, if there is one, so rows
		// added since the last try are bound and their texts reach texts().
		return await(() -> {
			RecyclerView rv = find(a.getWindow().getDecorView(), RecyclerView.class);
			if (rv != null) layout(rv);
			return texts(a.getWindow().getDecorView()).contains(text);
		});
	}

	/**
	 * Returns the server-side record of the given kind and id; tests below also compare it with
	 * null after a delete.
	 */
	static com.alibaba.fastjson.JSONObject rec(String kind, String id) {
		return UnitsPeek.get(kind, id);
	}

	// J1
	@Test
	public void unitListRowOpensTheUnitsDetail() throws Exception {
		as("zhangsan");
		menu("UNIT-LIST");
		UnitListAct list = reach(UnitListAct.class);
		// Waits for the first seeded unit to be listed before clicking row 0, which must open the
		// same unit's detail.
		assertTrue(shows(list, "杭州银泰百货"));
		row(list, 0);
		UnitDetailAct d = reach(UnitDetailAct.class);
		assertTrue(screen(d), shows(d, "杭州银泰百货"));
	}

	// J3
	@Test
	public void myUnitMenuOpensThePanelWhoseRowsCarryTheUnit() throws Exception {
		as("lisi");
		menu("UNIT-MY");
		MyUnitAct my = reach(MyUnitAct.class);
		assertNotNull(my);
		assertTrue(shows(my, "杭州银泰百货"));
		// The panel row is found by its label and clicked through its clickable parent; it must
		// open the station screen.
		tap(my, "小型站");
		assertNotNull(reach(SmallStationAct.class));
	}

	// J4
	@Test
	public void basicDataRefusesAnEmptyRequiredFieldThenSavesAndShowsTheValue() throws Exception {
		as("lisi");
		menu("UNIT-MY");
		MyUnitAct my = reach(MyUnitAct.class);
		assertTrue(shows(my, "基本资料"));
		tap(my, "基本资料");
		UnitDatasUpdateAct ed = reach(UnitDatasUpdateAct.class);
		assertTrue(shows(ed, "建筑面积"));
		// Only visible fields inside the content layout are taken, and index 0 is taken to be the
		// building-area field, which the toast below confirms.
		java.util.List<android.widget.EditText> in = edits(ed.findViewById(R.id.unit_datas_update_ll_content), new java.util.ArrayList<>());
		in.get(0).setText("");
		// Clearing the required field makes the save fail with the toast instead of finishing the
		// screen.
		ed.findViewById(R.id.top_right_tv).performClick();
		assertEquals("建筑面积不能为空", toast());
		in.get(0).setText("12000");
		ed.findViewById(R.id.top_right_tv).performClick();
		// The editor finishing shows the save came back.
		assertTrue(await(ed::isFinishing));
		// The saved value sits under basicsValues, keyed by group and field joined with a bar.
		assertEquals("12000", rec("unit", "2001").getJSONObject("basicsValues").getString("建筑信息|建筑面积"));
		// A new detail screen for unit 2001 is opened by intent rather than by navigation; param_2
		// is passed as an int.
		UnitDatasDetailAct view = launch(UnitDatasDetailAct.class, new android.content.Intent(app, UnitDatasDetailAct.class)
				.putExtra("param_1", "2001").putExtra("param_2", 1));
		assertTrue(screen(view), shows(view, "12000"));
	}

	// J7
	@Test
	public void stationSwitchedOnShowsItsIntroductionOnTheDetail() throws Exception {
		as("zhangsan");
		SmallStationAct st = launch(SmallStationAct.class, new android.content.Intent(app, SmallStationAct.class).putExtra("param_1", "2003"));
		// settle() runs before the first click, so the click acts on the loaded form.
		settle();
		st.findViewById(R.id.unit_update_rl_fireHose).performClick();
		type(st, R.id.unit_update_fireHose_et_Introduce, "两名队员值守");
		st.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(st::isFinishing));
		// Switching the fire-hose panel on and saving stores stationType X5 on unit 2003.
		assertEquals("X5", rec("unit", "2003").getString("stationType"));
		UnitDetailAct d = launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2003"));
		// Waits for the station panel on the detail to show before clicking it.
		assertTrue(await(() -> d.findViewById(R.id.unit_detail_rl_panel_wxxfz).getVisibility() == View.VISIBLE));
		d.findViewById(R.id.unit_detail_rl_panel_wxxfz).performClick();
		SmallStationIntroduceAct in = reach(SmallStationIntroduceAct.class);
		assertTrue(shows(in, "两名队员值守"));
	}

	// J2
	@Test
	public void newUnitWithABuildingPickedOnTheMapIsStoredAndListed() throws Exception {
		as("zhangsan");
		menu("UNIT-NEW");
		UnitUpdateAct up = reach(UnitUpdateAct.class);
		assertTrue(shows(up, "重点单位"));
		assertTrue(shows(up, "学校医院"));
		// The single-photo picker's sheet leads to the camera screen, and shoot() hands a picture
		// back to the form as that screen would.
		up.findViewById(R.id.common_photo_single_iv).performClick();
		sheet("拍照");
		shoot(up, 1);
		type(up, R.id.unit_update_et_name, "西湖小学");
		type(up, R.id.unit_update_et_no, "E9001");
		tap(up, "一般单位");
		tap(up, "学校医院");
		type(up, R.id.unit_update_et_linkMan, "周老师");
		type(up, R.id.unit_update_et_linkPhone, "13900000009");
		up.findViewById(R.id.top_right_tv).performClick();
		// Saving without a building is refused with a toast, so the building step below is
		// required.
		assertEquals("请选择所属建筑物！", toast());
		up.findViewById(R.id.unit_update_rl_select_build).performClick();
		SelectBuildAct sel = reach(SelectBuildAct.class);
		assertTrue(screen(sel), shows(sel, "湖滨大厦"));
		tap(sel, "湖滨大厦");
		sel.findViewById(R.id.top_right_tv).performClick();
		// SelectBuildAct finishes with its pick, and back() delivers it to the form, which then
		// shows the building name.
		back(sel, up);
		assertTrue(shows(up, "湖滨大厦"));
		up.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(up::isFinishing));
		// The stored unit is found by its name; 3002 is the id of the picked building, and T6 and
		// 2 are the stored codes for the type and level tapped above.
		com.alibaba.fastjson.JSONObject u = UnitsPeek.by("unit", "enterpriseName", "西湖小学").get(0);
		assertEquals("3002", u.getString("buildingId"));
		assertEquals("T6", u.getString("enterpriseTags"));
		assertEquals("2", u.getString("enterpriseLevel"));
		// A non-empty picture value shows the photo was uploaded with the unit.
		assertTrue(u.getString("enterprisePic").length() > 0);
	}

	@Test
	public void buildingCreatedAtThePlaceIsReturnedToTheUnitForm() throws Exception {
		as("zhangsan");
		UnitUpdateAct up = launch(UnitUpdateAct.class, new android.content.Intent(app, UnitUpdateAct.class));
		up.findViewById(R.id.unit_update_rl_select_build).performClick();
		SelectBuildAct sel = reach(SelectBuildAct.class);
		// With row 0 picked, confirming must lead on to CreateBuildAct.
		row(sel, 0);
		sel.findViewById(R.id.top_right_tv).performClick();
		CreateBuildAct cb = reach(CreateBuildAct.class);
		type(cb, R.id.create_build_et_title, "新建仓库");
		type(cb, R.id.create_build_et_address, "杭州市西湖区1号");
		cb.findViewById(R.id.top_right_tv).performClick();
		// Saving the new building without a squad is refused with a toast.
		assertEquals("请选择辖区中队！", toast());
		settle();
		cb.findViewById(R.id.create_build_rl_select_org).performClick();
		sheet("文三路中队");
		cb.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(cb::isFinishing));
		// Results go back by hand at each hop: CreateBuildAct to SelectBuildAct, which then
		// finishes by itself, and SelectBuildAct to the unit form.
		back(cb, sel);
		assertTrue(sel.isFinishing());
		back(sel, up);
		assertTrue(shows(up, "新建仓库"));
		// 1111 is the org id stored for the squad picked in the sheet.
		assertEquals("1111", UnitsPeek.by("building", "buildingName", "新建仓库").get(0).getString("orgId"));
	}

	@Test
	public void editedUnitKeepsItsIdAndStoppingMarksItStopped() throws Exception {
		as("zhangsan");
		// param_3 carries the id of the unit to edit; the form must load its name, level and type
		// before it is changed.
		UnitUpdateAct up = launch(UnitUpdateAct.class, new android.content.Intent(app, UnitUpdateAct.class).putExtra("param_3", "2003"));
		assertTrue(shows(up, "江南化工仓储") && shows(up, "重点单位") && shows(up, "易燃易爆单位"));
		type(up, R.id.unit_update_et_linkMan, "钱经理");
		up.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(up::isFinishing));
		// The edit keeps id 2003 and stores the new linkman.
		assertEquals("钱经理", rec("unit", "2003").getString("enterpriseLinkman"));
		UnitUpdateAct again = launch(UnitUpdateAct.class, new android.content.Intent(app, UnitUpdateAct.class).putExtra("param_3", "2003"));
		assertTrue(shows(again, "江南化工仓储"));
		// Stopping asks for confirmation through confirm().
		again.findViewById(R.id.unit_update_tv_remove).performClick();
		confirm();
		assertTrue(await(again::isFinishing));
		// The record still exists after stopping, with enterpriseState set to 1.
		assertEquals("1", rec("unit", "2003").getString("enterpriseState"));
	}

	// J5
	@Test
	public void unitPictureTakenIsUploadedShownAndRemoved() throws Exception {
		as("lisi");
		menu("UNIT-MY");
		MyUnitAct my = reach(MyUnitAct.class);
		assertTrue(shows(my, "单位图片"));
		tap(my, "单位图片");
		CommonPicsAct pics = reach(CommonPicsAct.class);
		// The count is read before the upload and compared by difference, so the check does not
		// rest on how many pictures the seed holds.
		int before = rec("unit", "2001").getJSONArray("medias").size();
		// Waits for the add button to be visible before clicking it.
		assertTrue(await(() -> pics.findViewById(R.id.top_right_tv).getVisibility() == View.VISIBLE));
		pics.findViewById(R.id.top_right_tv).performClick();
		sheet("拍照");
		// camera() answers the system capture request, so the upload runs with a real image file.
		camera(pics);
		assertTrue(await(() -> rec("unit", "2001").getJSONArray("medias").size() == before + 1));
		assertTrue(await(() -> "上传成功！".equals(toast())));
		// Deleting the first picture must bring the count back to what it was before the upload.
		removeFirstPicture(pics);
		assertTrue(await(() -> rec("unit", "2001").getJSONArray("medias").size() == before));
	}

	@Test
	public void keyPartPictureIsRemovedByTheKeyTheUploadUsed() throws Exception {
		as("zhangsan");
		// param_1 1 with id 4002 opens the picture screen for key part 4002, whose pictures are
		// stored under the inst kind.
		CommonPicsAct pics = launch(CommonPicsAct.class, new android.content.Intent(app, CommonPicsAct.class).putExtra("param_1", 1).putExtra("param_2", "4002"));
		assertTrue(await(() -> pics.findViewById(R.id.top_right_tv).getVisibility() == View.VISIBLE));
		pics.findViewById(R.id.top_right_tv).performClick();
		sheet("拍照");
		camera(pics);
		// medias may be absent before the first upload, so null is checked before its size.
		assertTrue(await(() -> rec("inst", "4002").getJSONArray("medias") != null && rec("inst", "4002").getJSONArray("medias").size() == 1));
		removeFirstPicture(pics);
		assertTrue(await(() -> rec("inst", "4002").getJSONArray("medias").isEmpty()));
	}

	void removeFirstPicture(CommonPicsAct pics) throws Exception {
		// Waits until a picture in the content layout has a click listener, then clicks the first
		// one to open the image browser, whose delete is confirmed.
		assertTrue(await(() -> clickable(pics.findViewById(R.id.common_pics_ll_content)) != null));
		clickable(pics.findViewById(R.id.common_pics_ll_content)).performClick();
		cc.xf119.lib.act.home.ImageBroseManagerAct br = reach(cc.xf119.lib.act.home.ImageBroseManagerAct.class);
		br.findViewById(R.id.image_brose_tv_delete).performClick();
		confirm();
	}

	// J6
	@Test
	public void planImageAddedWithPhotoAndTitleThenRemoved() throws Exception {
		as("lisi");
		menu("UNIT-MY");
		MyUnitAct my = reach(MyUnitAct.class);
		assertTrue(shows(my, "预案图片"));
		tap(my, "预案图片");
		UnitPmtListAct list = reach(UnitPmtListAct.class);
		list.findViewById(R.id.top_right_tv).performClick();
		UnitPmtUpdateAct up = reach(UnitPmtUpdateAct.class);
		up.findViewById(R.id.top_right_tv).performClick();
		// Saving with no plan image is refused with a toast.
		assertEquals("请上传平面图！", toast());
		up.findViewById(R.id.common_photo_pmt).performClick();
		sheet("拍照");
		shoot(up, 1);
		type(up, R.id.unit_pmt_update_et_title, "三层平面图");
		up.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(up::isFinishing));
		// The new plan image is found by its title and must belong to unit 2001, the unit on
		// lisi's panel.
		com.alibaba.fastjson.JSONObject m = UnitsPeek.by("planImage", "multimediaTitle", "三层平面图").get(0);
		assertEquals("2001", m.getString("enterpriseId"));
		UnitPmtTabtAct tabs = launch(UnitPmtTabtAct.class, new android.content.Intent(app, UnitPmtTabtAct.class).putExtra("param_1", "2001"));
		assertTrue(screen(tabs), shows(tabs, "三层平面图"));
		// The stored record is turned into a MediaInfo through JSON and passed as the param_2
		// extra, so the edit form opens on this image.
		UnitPmtUpdateAct ed = launch(UnitPmtUpdateAct.class, new android.content.Intent(app, UnitPmtUpdateAct.class).putExtra("param_1", "2001")
				.putExtra("param_2", com.alibaba.fastjson.JSON.parseObject(m.toJSONString(), cc.xf119.lib.bean.MediaInfo.class)));
		ed.findViewById(R.id.unit_pmt_update_tv_delete).performClick();
		confirm();
		assertTrue(await(ed::isFinishing));
		// The plan image is deleted outright rather than marked.
		assertEquals(null, rec("planImage", m.getString("multimediaId")));
	}

	// J8
	@Test
	public void unitHydrantsListOnlyTheUnitsOwnAndOpenItsAddForm() throws Exception {
		as("lisi");
		menu("UNIT-MY");
		MyUnitAct my = reach(MyUnitAct.class);
		assertTrue(shows(my, "消火栓"));
		tap(my, "消火栓");
		UnitHydrantListAct list = reach(UnitHydrantListAct.class);
		assertTrue(shows(list, "XHS-004"));
		// Hydrant XHS-001 must not appear, since the list holds only this unit's hydrants.
		assertTrue(screen(list), !texts(list.getWindow().getDecorView()).contains("XHS-001"));
		row(list, 0);
		assertNotNull(reach(cc.xf119.lib.act.home.water.HydrantDetailAct.class));
		list.findViewById(R.id.top_right_tv).performClick();
		cc.xf119.lib.act.home.water.HydrantAddAct add = reach(cc.xf119.lib.act.home.water.HydrantAddAct.class);
		// The add form receives the unit id as param_1.
		assertEquals("2001", add.getIntent().getStringExtra("param_1"));
	}

	// J9
	@Test
	public void keyPartAddedFromTheUnitsInspectionMenu() throws Exception {
		as("lisi");
		// The unit inspection menu key opens the key part list for the signed-in user's unit.
		menu("FUNIT_INST_INSPEC");
		InstListAct list = reach(InstListAct.class);
		assertTrue(shows(list, "消防控制室"));
		list.findViewById(R.id.top_right_tv).performClick();
		InstUpdateAct up = reach(InstUpdateAct.class);
		up.findViewById(R.id.top_right_tv).performClick();
		// The form checks the cover photo first and the location after the name, so each missing
		// item brings its own toast in that order.
		assertEquals("请拍摄封面图！", toast());
		up.findViewById(R.id.common_photo_single_iv).performClick();
		sheet("拍照");
		shoot(up, 1);
		type(up, R.id.inst_update_et_name, "厨房");
		up.findViewById(R.id.top_right_tv).performClick();
		assertEquals("请输入详细位置", toast());
		type(up, R.id.inst_update_et_location, "三楼东侧");
		up.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(up::isFinishing));
		com.alibaba.fastjson.JSONObject i = UnitsPeek.by("inst", "buildingInstName", "厨房").get(0);
		assertEquals("2001", i.getString("enterpriseId"));
		// The part is stored for unit 2001 with its uploaded cover picture.
		assertTrue(i.getString("buildingInstPic").length() > 0);
	}

	@Test
	public void keyPartInspectionNeedsAPhotoThenIsListedForThePartAndTheUser() throws Exception {
		as("zhangsan");
		InstDetailAct d = launch(InstDetailAct.class, new android.content.Intent(app, InstDetailAct.class).putExtra("param_1", "4002"));
		// Waits for the inspection button to show before clicking it.
		assertTrue(await(() -> d.findViewById(R.id.inst_detail_btn_xunJian).getVisibility() == View.VISIBLE));
		d.findViewById(R.id.inst_detail_btn_xunJian).performClick();
		InstInspectionAct in = reach(InstInspectionAct.class);
		type(in, R.id.inst_inspection_et_desc, "灭火器齐全");
		// settle() runs before the first save attempt, so the form has loaded when it is checked.
		settle();
		in.findViewById(R.id.top_right_tv).performClick();
		// A description alone is refused; at least one photo is needed.
		assertEquals("至少需要一张照片！", toast());
		clickable(in.findViewById(R.id.common_photo_ll_content)).performClick();
		sheet("拍照");
		shoot(in, 1);
		// The video is added through the same camera screen, and shoot() with type 2 gives it an
		// .mp4 name.
		in.findViewById(R.id.inst_inspection_iv_add_video).performClick();
		shoot(in, 2);
		in.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> !UnitsPeek.by("instInsp", "inspectionDescription", "灭火器齐全").isEmpty()));
		com.alibaba.fastjson.JSONObject x = UnitsPeek.by("instInsp", "inspectionDescription", "灭火器齐全").get(0);
		assertEquals("4002", x.getString("instId"));
		// One photo and one video make two media on the stored inspection.
		assertEquals(2, x.getJSONArray("medias").size());
		InstInspListAct l = launch(InstInspListAct.class, new android.content.Intent(app, InstInspListAct.class).putExtra("param_1", "4002"));
		assertTrue(shows(l, "灭火器齐全"));
		// The inspection list is a ListView, so item() is used rather than row().
		item(l, 0);
		InstInspDetailAct det = reach(InstInspDetailAct.class);
		assertTrue(shows(det, "灭火器齐全"));
		// Back through the home menus, the user's own inspections list must show part 4002 by
		// name.
		menu("INSPEC-INST-MY");
		cc.xf119.lib.act.home.water.MyInstInspListAct mine = reach(cc.xf119.lib.act.home.water.MyInstInspListAct.class);
		assertTrue(screen(mine), shows(mine, "配电房"));
	}

	@Test
	public void keyPartEditedFromItsDetailThenRemoved() throws Exception {
		as("zhangsan");
		InstDetailAct d = launch(InstDetailAct.class, new android.content.Intent(app, InstDetailAct.class).putExtra("param_1", "4003"));
		assertTrue(shows(d, "甲类仓库"));
		d.findViewById(R.id.common_detail_iv_edit_two).performClick();
		InstUpdateAct up = reach(InstUpdateAct.class);
		assertTrue(shows(up, "甲类仓库"));
		type(up, R.id.inst_update_et_desc, "储存甲类物品");
		up.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(up::isFinishing));
		assertEquals("储存甲类物品", rec("inst", "4003").getString("buildingInstDesc"));
		// Reopens the edit form with the same intent, so the same key part is loaded again.
		InstUpdateAct again = launch(InstUpdateAct.class, up.getIntent());
		again.findViewById(R.id.inst_update_tv_inst_remove).performClick();
		confirm();
		assertTrue(await(again::isFinishing));
		// Removing a key part deletes its record, unlike stopping a unit.
		assertEquals(null, rec("inst", "4003"));
	}

	// J10
	@Test
	public void chemicalPickedFromTheDictionaryIsStoredForTheUnitAndShown() throws Exception {
		as("lisi");
		menu("UNIT-MY");
		MyUnitAct my = reach(MyUnitAct.class);
		assertTrue(shows(my, "危化品库"));
		tap(my, "危化品库");
		UnitDangerListManagerAct list = reach(UnitDangerListManagerAct.class);
		settle();
		list.findViewById(R.id.top_right_tv).performClick();
		UnitDangerUpdateAct up = reach(UnitDangerUpdateAct.class);
		up.findViewById(R.id.top_right_tv).performClick();
		assertEquals("请选择危化品名称", toast());
		pickChemical(up, "汽油");
		type(up, R.id.unit_danger_update_et_count, "3");
		up.findViewById(R.id.unit_danger_update_rl_selectUnit).performClick();
		sheet("吨t");
		type(up, R.id.unit_danger_update_et_location, "地下油库");
		type(up, R.id.unit_danger_update_et_desc, "备用发电机燃料");
		up.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(up::isFinishing));
		// The unit chemical record is keyed by unit id and chemical id joined by an underscore;
		// 7002 is the chemical picked.
		assertEquals("吨t", rec("unitChem", "2001_7002").getString("unit"));
		UnitDangerDetailAct d = launch(UnitDangerDetailAct.class, new android.content.Intent(app, UnitDangerDetailAct.class)
				.putExtra("param_1", "2001").putExtra("param_2", "7002"));
		assertTrue(shows(d, "地下油库"));
	}

	/**
	 * Picks a chemical from the dictionary screen and hands the pick back to the form, then
	 * resumes the form.
	 */
	void pickChemical(Activity up, String name) throws Exception {
		up.findViewById(R.id.unit_danger_update_rl_select_name).performClick();
		cc.xf119.lib.act.home.danger.DangerQueryAct q = reach(cc.xf119.lib.act.home.danger.DangerQueryAct.class);
		assertTrue(shows(q, name));
		// The dictionary is a ListView, so its rows are built fresh from the adapter and searched
		// by their texts.
		android.widget.ListView lv = find(q.getWindow().getDecorView(), android.widget.ListView.class);
		// shows() has already waited for the name, so the scan from row 0 expects to meet a row
		// holding it.
		int i = 0;
		while (!texts(lv.getAdapter().getView(i, null, lv)).contains(name)) i++;
		// The row position is passed as the item id as well.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// The pick is delivered by hand, then onResume is called on the form as returning to it
		// would, and settle() lets the form show the pick.
		back(q, up);
		new android.app.Instrumentation().callActivityOnResume(up);
		settle();
	}

	@Test
	public void chemicalRePickedInEditKeepsThePickAndARemovedOneClosesItsDetail() throws Exception {
		as("zhangsan");
		UnitDangerUpdateAct up = launch(UnitDangerUpdateAct.class, new android.content.Intent(app, UnitDangerUpdateAct.class)
				.putExtra("param_1", "2003").putExtra("param_2", "7001"));
		assertTrue(shows(up, "储罐存放"));
		up.findViewById(R.id.top_right_tv).performClick(); // saved with no new picture: its one picture stays one
		assertTrue(await(up::isFinishing));
		UnitDangerDetailAct one = launch(UnitDangerDetailAct.class, new android.content.Intent(app, UnitDangerDetailAct.class)
				.putExtra("param_1", "2003").putExtra("param_2", "7001"));
		assertTrue(await(() -> one.findViewById(R.id.common_detail_view_ll_content) != null));
		// The detail's content layout is expected to hold exactly one child after the save.
		assertEquals(1, ((ViewGroup) one.findViewById(R.id.common_detail_view_ll_content)).getChildCount());
		// Reopened with the same intent, so chemical 7001 of unit 2003 is loaded again.
		up = launch(UnitDangerUpdateAct.class, up.getIntent());
		assertTrue(shows(up, "储罐存放"));
		pickChemical(up, "硫酸");
		// The new pick must still show after the resume, not be replaced by the loaded chemical.
		assertTrue(texts(up.getWindow().getDecorView()).contains("硫酸"));
		up.findViewById(R.id.unit_danger_update_tv_inst_remove).performClick();
		confirm();
		assertTrue(await(up::isFinishing));
		// Removing deletes the unit chemical record.
		assertEquals(null, rec("unitChem", "2003_7001"));
		UnitDangerDetailAct d = launch(UnitDangerDetailAct.class, new android.content.Intent(app, UnitDangerDetailAct.class)
				.putExtra("param_1", "2003").putExtra("param_2", "7001"));
		// A detail opened for the deleted record must close itself.
		assertTrue(await(d::isFinishing));
	}

	// J11
	@Test
	public void unitAccountsListTheUnitsManagersAndOpenTheirScreens() throws Exception {
		as("lisi");
		menu("UNIT-MY");
		MyUnitAct my = reach(MyUnitAct.class);
		assertTrue(shows(my, "员工管理"));
		tap(my, "员工管理");
		UnitAccountListAct list = reach(UnitAccountListAct.class);
		assertTrue(shows(list, "李四"));
		// Row 0 opens the account's basic information screen.
		row(list, 0);
		assertNotNull(reach(cc.xf119.lib.act.home.UserBasicAct.class));
		// Waits for the add button to show before opening the add screen.
		assertTrue(await(() -> list.findViewById(R.id.top_right_tv).getVisibility() == View.VISIBLE));
		list.findViewById(R.id.top_right_tv).performClick();
		assertNotNull(reach(cc.xf119.lib.act.home.AccountManagerAddAct.class));
	}

	@Test
	public void companyCarAddedThenBoundUnboundAndRemoved() throws Exception {
		as("lisi");
		menu("UNIT-MY");
		MyUnitAct my = reach(MyUnitAct.class);
		assertTrue(shows(my, "企业车辆"));
		tap(my, "企业车辆");
		cc.xf119.lib.act.home.CarBindListAct list = reach(cc.xf119.lib.act.home.CarBindListAct.class);
		assertTrue(shows(list, "微型站消防车"));
		list.findViewById(R.id.top_right_tv).performClick();
		cc.xf119.lib.act.home.CarBindAddAct add = reach(cc.xf119.lib.act.home.CarBindAddAct.class);
		add.findViewById(R.id.top_right_tv).performClick();
		// Saving with no car name is refused with a toast.
		assertEquals("请输入车辆名称", toast());
		type(add, R.id.car_bind_add_et_carName, "巡逻车");
		type(add, R.id.car_bind_add_et_carNo, "浙A12345");
		add.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(add::isFinishing));
		com.alibaba.fastjson.JSONObject c = UnitsPeek.by("car", "carName", "巡逻车").get(0);
		// stationId 2001 ties the new car to lisi's unit.
		assertEquals("2001", c.getString("stationId"));
		// One intent serves bind, unbind and delete, each run on a freshly launched CarBindAct.
		android.content.Intent it = new android.content.Intent(app, cc.xf119.lib.act.home.CarBindAct.class).putExtra("param_1", c.getString("carId"));
		carAction(it, R.id.car_bind_tv_bind);
		// c was fetched before the bind and is read again after each action, so the check expects
		// UnitsPeek to hand back the stored record that the server changes; 1002 is the user id
		// the bind stores.
		assertEquals("1002", c.getString("userId"));
		carAction(it, R.id.car_bind_tv_unbind);
		assertEquals(null, c.getString("userId"));
		carAction(it, R.id.car_bind_tv_delete);
		assertTrue(await(() -> rec("car", c.getString("carId")) == null));
	}

	/**
	 * Launches CarBindAct, waits for the button to become visible, clicks it, confirms the dialog
	 * and waits for the screen to close.
	 */
	void carAction(android.content.Intent it, int button) throws Exception {
		cc.xf119.lib.act.home.CarBindAct b = launch(cc.xf119.lib.act.home.CarBindAct.class, it);
		assertTrue(await(() -> b.findViewById(button).getVisibility() == View.VISIBLE));
		b.findViewById(button).performClick();
		confirm();
		assertTrue(await(b::isFinishing));
	}

	@Test
	public void carDetailShowsTheDriversCar() throws Exception {
		as("zhangsan");
		cc.xf119.lib.act.home.CarDetailAct d = launch(cc.xf119.lib.act.home.CarDetailAct.class,
				new android.content.Intent(app, cc.xf119.lib.act.home.CarDetailAct.class).putExtra("param_1", "1004"));
		assertTrue(screen(d), shows(d, "水罐消防车"));
	}

	// J12
	@Test
	public void buildingEditedFromTheUnitDetailGetsAPictureThenIsRemovedClosingItsDetail() throws Exception {
		as("zhangsan");
		UnitDetailAct u = launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2001"));
		assertTrue(shows(u, "银泰城"));
		// The building row on the unit detail opens the building detail.
		u.findViewById(R.id.unit_detail_ll_building).performClick();
		cc.xf119.lib.act.home.BuildDetailAct d = reach(cc.xf119.lib.act.home.BuildDetailAct.class);
		assertTrue(shows(d, "杭州银泰百货"));
		// Waits for the edit button to show before clicking it.
		assertTrue(await(() -> d.findViewById(R.id.top_right_tv).getVisibility() == View.VISIBLE));
		d.findViewById(R.id.top_right_tv).performClick();
		cc.xf119.lib.act.home.BuildUpdateAct ed = reach(cc.xf119.lib.act.home.BuildUpdateAct.class);
		type(ed, R.id.build_update_et_no, "B-001A");
		ed.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(ed::isFinishing));
		// The edit is stored on building 3001.
		assertEquals("B-001A", rec("building", "3001").getString("buildingSerialNumber"));
		// A second editor is opened with the first one's intent, so it loads the same building.
		cc.xf119.lib.act.home.BuildUpdateAct ed2 = launch(cc.xf119.lib.act.home.BuildUpdateAct.class, ed.getIntent());
		ed2.findViewById(R.id.build_update_rl_manager_pics).performClick();
		cc.xf119.lib.act.home.BuildPhotoGridAct g = reach(cc.xf119.lib.act.home.BuildPhotoGridAct.class);
		// The picture count is read before the upload, so the checks compare by difference.
		int before = rec("building", "3001").getJSONArray("medias").size();
		assertTrue(await(() -> g.findViewById(R.id.top_right_tv).getVisibility() == View.VISIBLE));
		g.findViewById(R.id.top_right_tv).performClick();
		sheet("拍照");
		camera(g);
		assertTrue(await(() -> rec("building", "3001").getJSONArray("medias").size() == before + 1));
		android.widget.GridView grid = g.findViewById(R.id.photo_grid_view);
		assertTrue(await(() -> grid.getAdapter().getCount() == before + 1));
		// The grid's adapter builds cell 0 afresh, and its first clickable view opens the image
		// browser for that picture.
		View cell = grid.getAdapter().getView(0, null, grid);
		clickable(cell).performClick();
		cc.xf119.lib.act.home.ImageBroseManagerAct br = reach(cc.xf119.lib.act.home.ImageBroseManagerAct.class);
		br.findViewById(R.id.image_brose_tv_delete).performClick();
		confirm();
		assertTrue(await(() -> rec("building", "3001").getJSONArray("medias").size() == before));
		// Removing the building from the editor deletes the record, and the BuildDetailAct still
		// open behind it must close as well.
		ed2.findViewById(R.id.build_update_tv_remove).performClick();
		confirm();
		assertTrue(await(ed2::isFinishing));
		assertEquals(null, rec("building", "3001"));
		assertTrue(await(d::isFinishing));
	}

	@Test
	public void buildingAddedFromTheHazardsBuildingList() throws Exception {
		as("zhangsan");
		// param_1 1 and a Baidu LatLng open the building list around that point.
		cc.xf119.lib.act.home.BuildAroundListAct l = launch(cc.xf119.lib.act.home.BuildAroundListAct.class,
				new android.content.Intent(app, cc.xf119.lib.act.home.BuildAroundListAct.class).putExtra("param_1", 1).putExtra("param_2", new com.baidu.mapapi.model.LatLng(30.2741, 120.1551)));
		assertTrue(await(() -> l.findViewById(R.id.top_right_tv).getVisibility() == View.VISIBLE));
		l.findViewById(R.id.top_right_tv).performClick();
		cc.xf119.lib.act.home.BuildUpdateAct add = reach(cc.xf119.lib.act.home.BuildUpdateAct.class);
		type(add, R.id.build_update_et_name, "体育馆");
		type(add, R.id.build_update_et_no, "B-009");
		add.findViewById(R.id.top_right_tv).performClick();
		// Saving without a place is refused with a toast.
		assertEquals("请选择建筑物位置", toast());
		add.findViewById(R.id.build_update_rl_select_address).performClick();
		// The place reaches the form as a result for SelectAddressAct, with address, lat and lng
		// all as string extras.
		org.robolectric.Shadows.shadowOf(add).receiveResult(new android.content.Intent(add, cc.xf119.lib.act.home.SelectAddressAct.class), Activity.RESULT_OK,
				new android.content.Intent().putExtra("address", "杭州市体育场路").putExtra("lat", "30.2751").putExtra("lng", "120.1561"));
		add.findViewById(R.id.build_update_rl_select_org).performClick();
		// settle() runs before the sheet is read, so the squad list is in the dialog.
		settle();
		sheet("文三路中队");
		add.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(add::isFinishing));
		com.alibaba.fastjson.JSONObject b = UnitsPeek.by("building", "buildingName", "体育馆").get(0);
		assertEquals("1111", b.getString("orgId"));
		// The stored building keeps the picked squad's org id and the address text handed back.
		assertEquals("杭州市体育场路", b.getString("buildingLocation"));
	}

	// J13
	@Test
	public void familiarisationFinishedOnSiteIsListedForTheUnitAndTheUser() throws Exception {
		as("zhangsan");
		// setPlace puts the device near unit 2002, so the detail offers on-site familiarisation;
		// the test below uses a far point.
		setPlace(30.2712, 120.1642);
		UnitDetailAct u = launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2002"));
		assertTrue(screen(u), shows(u, "现场熟悉"));
		u.findViewById(R.id.unit_detail_tv_finishInspection).performClick();
		UnitInspFinishAct f = reach(UnitInspFinishAct.class);
		type(f, R.id.unit_insp_et_remark, "消防通道畅通");
		clickable(f.findViewById(R.id.common_photo_ll_content)).performClick();
		sheet("拍照");
		shoot(f, 1);
		f.findViewById(R.id.unit_insp_btn_ok).performClick();
		assertTrue(await(f::isFinishing));
		com.alibaba.fastjson.JSONObject x = UnitsPeek.by("fami", "content", "消防通道畅通").get(0);
		assertEquals("2002", x.getString("enterpriseId"));
		// The stored record holds the one photo taken.
		assertEquals(1, x.getJSONArray("medias").size());
		// The unit keeps the signed-in user's name as the last person to familiarise it.
		assertEquals("张三", rec("unit", "2002").getString("lastFamiliarizeUserName"));
		UnitInspListAct l = launch(UnitInspListAct.class, new android.content.Intent(app, UnitInspListAct.class).putExtra("param_1", "2002"));
		assertTrue(shows(l, "消防通道畅通"));
		row(l, 0);
		assertTrue(shows(reach(UnitInspDetailAct.class), "消防通道畅通"));
		// The same record must also be listed under the user's own familiarisation menu, and the
		// record menu must open.
		menu("UNIT-INSPEC");
		assertTrue(shows(reach(cc.xf119.lib.act.me.MyInspListAct.class), "消防通道畅通"));
		menu("INSPEC-MY");
		assertNotNull(reach(cc.xf119.lib.act.home.MyInspRecordAct.class));
	}

	@Test
	public void familiarisationFarFromTheUnitOffersOnlyRemoteOptions() throws Exception {
		as("zhangsan");
		setPlace(30.20, 120.00);
		UnitDetailAct u = launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2002"));
		assertTrue(shows(u, "远程熟悉"));
		// Far from the unit only the remote option shows; the on-site label must be absent.
		assertTrue(!texts(u.getWindow().getDecorView()).contains("现场熟悉"));
	}

	// J14
	@Test
	public void drillFromANewSetupWithAParticipantIsRecordedEndedAndSummed() throws Exception {
		as("zhangsan");
		// param_1 is the unit id and param_2 the unit name passed to the setup list.
		SetupListAct sl = launch(SetupListAct.class, new android.content.Intent(app, SetupListAct.class).putExtra("param_1", "2002").putExtra("param_2", "湖滨大厦物业"));
		sl.findViewById(R.id.top_rl_right_one).performClick();
		cc.xf119.lib.act.home.SetupAddAct sa = reach(cc.xf119.lib.act.home.SetupAddAct.class);
		type(sa, R.id.setup_next_et_title, "地下车库火灾");
		type(sa, R.id.setup_next_et_miaosu, "车辆起火");
		type(sa, R.id.setup_next_et_fangan, "疏散并灭火");
		sa.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(sa::isFinishing));
		// onResume is called by hand on the setup list as returning to it would, and the wait then
		// expects the new setup to be listed.
		new android.app.Instrumentation().callActivityOnResume(sl);
		assertTrue(await(() -> find(sl.getWindow().getDecorView(), android.widget.ListView.class).getAdapter().getCount() > 0));
		item(sl, 0);
		DrillAddAct da = reach(DrillAddAct.class);
		type(da, R.id.drill_et_title, "一季度演练");
		da.findViewById(R.id.top_right_tv).performClick();
		// Saving without a participant is refused with a toast.
		assertEquals("请选择参与人！", toast());
		da.findViewById(R.id.drill_rl_select_persion).performClick();
		cc.xf119.lib.bean.UserInfo p = new cc.xf119.lib.bean.UserInfo();
		p.userId = "1004";
		p.realname = "赵六";
		java.util.ArrayList<cc.xf119.lib.bean.UserInfo> ps = new java.util.ArrayList<>();
		ps.add(p);
		// The participant picker is not run: its start is taken off the queue and answered with a
		// one-person list in the list extra.
		android.content.Intent pick = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		org.robolectric.Shadows.shadowOf(da).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().putExtra("list", ps));
		da.findViewById(R.id.top_right_tv).performClick();
		DrillRecordAddAct rec = reach(DrillRecordAddAct.class);
		// Saving the drill opens the record screen, and the stored drill already holds participant
		// 1004.
		com.alibaba.fastjson.JSONObject d = UnitsPeek.by("drill", "drillTitle", "一季度演练").get(0);
		assertEquals("1004", d.getJSONArray("participants").getJSONObject(0).getString("userId"));
		type(rec, R.id.drill_record_add_et_desc, "十分钟完成疏散");
		rec.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(rec::isFinishing));
		// drillState goes to 1 after the first record, 2 after the summary and 3 after the review;
		// d is read again after each step, so it is expected to be the stored record itself.
		assertEquals("1", d.getString("drillState"));
		assertEquals("十分钟完成疏散", d.getJSONArray("items").getJSONObject(0).getString("drillItemContent"));
		DrillDetailAct dd = launch(DrillDetailAct.class, new android.content.Intent(app, DrillDetailAct.class).putExtra("param_1", d.getString("drillId")));
		// The detail's right button text tells the state: one label at state 1 leads to the
		// summary, another at state 2 leads to the review.
		assertTrue(await(() -> "总结".equals(((TextView) dd.findViewById(R.id.top_right_tv)).getText().toString())));
		dd.findViewById(R.id.top_right_tv).performClick();
		DrillSummaryAct sum = reach(DrillSummaryAct.class);
		type(sum, R.id.drill_summary_et_content, "配合良好");
		sum.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "2".equals(d.getString("drillState"))));
		assertEquals("配合良好", d.getString("drillSummary"));
		// A new detail screen is launched with the same intent so it shows the state after the
		// summary.
		DrillDetailAct dd2 = launch(DrillDetailAct.class, dd.getIntent());
		assertTrue(await(() -> "点评".equals(((TextView) dd2.findViewById(R.id.top_right_tv)).getText().toString())));
		dd2.findViewById(R.id.top_right_tv).performClick();
		DrillReviewAct rv = reach(DrillReviewAct.class);
		// Clicking the fourth star sets the score that is checked below as 4.
		rv.findViewById(R.id.drill_review_star4).performClick();
		type(rv, R.id.drill_review_et_content, "响应迅速");
		rv.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "3".equals(d.getString("drillState"))));
		assertEquals("4", d.getString("drillScore"));
	}

	// J15
	@Test
	public void planStatisticsCountTheOrgsUnits() throws Exception {
		as("zhangsan");
		menu("PLAN-MNG");
		UnitStatisticsAct st = reach(UnitStatisticsAct.class);
		assertNotNull(st);
		assertTrue(await(() -> ((TextView) st.findViewById(R.id.plan_manager_tv_unitCount)).getText().length() > 0));
		// Only the digits of the shown count are compared with the number of units held for org
		// 1111.
		assertEquals(String.valueOf(UnitsPeek.count("1111")), ((TextView) st.findViewById(R.id.plan_manager_tv_unitCount)).getText().toString().replaceAll("\\D", ""));
	}

	@Test
	public void unitDetailMenuOpensScanWithTheUnitAndItsRecords() throws Exception {
		as("zhangsan");
		UnitDetailAct u = launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2001"));
		assertTrue(shows(u, "杭州银泰百货"));
		settle();
		// The menu button opens a sheet; each pick below reopens it, since the sheet closes after
		// an item is tapped.
		u.findViewById(R.id.common_detail_iv_edit_two).performClick();
		sheet("扫一扫");
		android.content.Intent scan = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		// The scan screen is started with the unit id in the UnitId extra.
		assertEquals("2001", scan.getStringExtra("UnitId"));
		u.findViewById(R.id.common_detail_iv_edit_two).performClick();
		sheet("演练记录");
		assertTrue(shows(reach(UnitDrillListAct.class), "商场火灾疏散演练"));
		u.findViewById(R.id.common_detail_iv_edit_two).performClick();
		sheet("熟悉记录");
		assertNotNull(reach(UnitInspListAct.class));
	}

	@Test
	public void myDrillsMenuListsTheUsersDrills() throws Exception {
		as("zhangsan");
		menu("UNIT-FAMI");
		MyDrillListAct my = reach(MyDrillListAct.class);
		assertTrue(screen(my), shows(my, "商场火灾疏散演练"));
	}

	/** A picture of a QR code holding text, as a file Uri (what the album or a shared image hands the scan screen). */
	static android.net.Uri qr(String text) throws Exception {
		// zxing encodes the text into a 240 by 240 matrix, painted black for set modules and white
		// otherwise; java.awt works because these tests run on the JVM.
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		java.io.File f = java.io.File.createTempFile("qrcode", ".png");
		javax.imageio.ImageIO.write(img, "png", f);
		return android.net.Uri.fromFile(f);
	}

	@Test
	public void qrScannedFromTheUnitDetailOpensItsLinkForThatUnit() throws Exception {
		as("zhangsan");
		UnitDetailAct u = launch(UnitDetailAct.class, new android.content.Intent(app, UnitDetailAct.class).putExtra("param_1", "2001"));
		assertTrue(shows(u, "杭州银泰百货"));
		settle();
		u.findViewById(R.id.common_detail_iv_edit_two).performClick();
		sheet("扫一扫");
		android.content.Intent scan = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		// The scan screen gets its own launch intent with the QR file as data; decoding the link
		// opens the hydrant list for unit 2001.
		launch(cc.xf119.lib.libs.zxing.activity.CaptureAct.class, scan.setData(qr("xf119://unit_hydrant_outdoors")));
		UnitHydrantListAct list = reach(UnitHydrantListAct.class);
		assertEquals("2001", list.getIntent().getStringExtra("param_1"));
		assertTrue(shows(list, "XHS-004"));
	}

	@Test
	public void drillRecordTakesTheKeyPartFromItsQrCode() throws Exception {
		as("zhangsan");
		// items is held to find the new entry at its end and then remove it, leaving drill 4401 as
		// it was for other tests.
		com.alibaba.fastjson.JSONArray items = UnitsPeek.get("drill", "4401").getJSONArray("items");
		DrillRecordAddAct rec = launch(DrillRecordAddAct.class, new android.content.Intent(app, DrillRecordAddAct.class).putExtra("param_1", "4401"));
		rec.findViewById(R.id.drill_record_add_tv_vip_part).performClick();
		android.content.Intent asked = org.robolectric.Shadows.shadowOf(rec).getNextStartedActivityForResult().intent;
		// A QR link naming a unit rather than a key part is refused with a toast.
		org.robolectric.Shadows.shadowOf(rec).receiveResult(asked, Activity.RESULT_OK, new android.content.Intent().putExtra("result", "https://xf119.cc/qr?_bot=UNIT_ENTERPRISE&_id=2001"));
		assertEquals("二维码有误！", toast());
		rec.findViewById(R.id.drill_record_add_tv_vip_part).performClick();
		asked = org.robolectric.Shadows.shadowOf(rec).getNextStartedActivityForResult().intent;
		// This time the scan screen decodes a key-part QR and must finish, and its result code and
		// data are passed back to the record form by hand.
		Activity scan = launch(cc.xf119.lib.libs.zxing.activity.CaptureAct.class,
				new android.content.Intent(asked).setData(qr("https://xf119.cc/qr?_bot=UNIT_ENTERPRISE_INST&_id=4002")));
		assertTrue(scan.isFinishing());
		org.robolectric.Shadows.shadowOf(rec).receiveResult(asked, org.robolectric.Shadows.shadowOf(scan).getResultCode(), org.robolectric.Shadows.shadowOf(scan).getResultIntent());
		assertTrue(shows(rec, "配电房"));
		type(rec, R.id.drill_record_add_et_desc, "配电房断电完成");
		rec.findViewById(R.id.drill_record_add_tv_next).performClick();
		assertTrue(await(rec::isFinishing));
		// The new drill item is the last one, tied to key part 4002.
		com.alibaba.fastjson.JSONObject it = items.getJSONObject(items.size() - 1);
		assertEquals("配电房断电完成", it.getString("drillItemContent"));
		assertEquals("4002", it.getString("buildingInstId"));
		items.remove(it);
	}

	@Test
	public void drillCommentIsSavedAndShownOnTheDetail() throws Exception {
		as("zhaoliu");
		com.alibaba.fastjson.JSONObject d = UnitsPeek.get("drill", "4401");
		// The old state is kept so the finally block can restore it and remove the new comment,
		// leaving drill 4401 unchanged for other tests.
		String state = d.getString("drillState");
		d.put("drillState", "2"); // a summed-up drill
		try {
			DrillDetailAct dd = launch(DrillDetailAct.class, new android.content.Intent(app, DrillDetailAct.class).putExtra("param_1", "4401"));
			View entry = dd.findViewById(R.id.drill_detail_tv_comment);
			// Waits for the comment entry to show before clicking it.
			assertTrue(await(() -> entry.getVisibility() == View.VISIBLE));
			entry.performClick();
			DrillCommentAct c = reach(DrillCommentAct.class);
			c.findViewById(R.id.top_right_tv).performClick();
			// Saving an empty comment is refused with a toast.
			assertEquals("请输入评论内容", toast());
			type(c, R.id.drill_comment_et_content, "疏散路线清晰");
			c.findViewById(R.id.top_right_tv).performClick();
			assertTrue(await(c::isFinishing));
			// A new detail screen launched with the same intent must list the saved comment.
			assertTrue(shows(launch(DrillDetailAct.class, dd.getIntent()), "疏散路线清晰"));
		} finally {
			d.put("drillState", state);
			d.getJSONArray("comments").removeIf(x -> "疏散路线清晰".equals(((com.alibaba.fastjson.JSONObject) x).getString("commentContent")));
		}
	}

	// search
	@Test
	public void unitSearchAndItsSuggestionsKeepToTheUsersOrg() throws Exception {
		as("zhangsan");
		menu("UNIT-LIST");
		// The search panel on the unit list opens the search screen.
		reach(UnitListAct.class).findViewById(R.id.search_view_panel).performClick();
		cc.xf119.lib.act.home.SearchAct s = reach(cc.xf119.lib.act.home.SearchAct.class);
		android.widget.EditText et = s.findViewById(R.id.search_et);
		et.setText("杭州");
		// Typing alone shows suggestions, which must include the user's unit.
		assertTrue(shows(s, "杭州银泰百货"));
		assertTrue(screen(s), !screen(s).contains("江南化工仓储")); // its org (古荡中队) is not zhangsan's
		// IME_ACTION_SEARCH acts like the keyboard's search key and opens the results screen.
		et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		cc.xf119.lib.act.home.SearchResultAct found = reach(cc.xf119.lib.act.home.SearchResultAct.class);
		assertTrue(shows(found, "杭州银泰百货"));
		// The results keep to the user's org as the suggestions do.
		assertTrue(screen(found), !screen(found).contains("江南化工仓储"));
	}
}
