package cc.xf119.lib;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Shadows;

import cc.xf119.lib.act.home.danger.DangerClassifyListAct;
import cc.xf119.lib.act.home.danger.DangerDetailAct;
import cc.xf119.lib.act.home.danger.DangerListAct;
import cc.xf119.lib.act.home.danger.DangerQueryAct;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.utils.MenuUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Water sources, hydrants, hazards and the chemical dictionary, run from the sign-in. */
public class WaterHazardsTest extends AppRun {

	/** Taps a home menu entry as the home tab does. */
	private <T extends Activity> T open(Activity main, String key, Class<T> cls) throws Exception {
		Menu m = new Menu();
		m.menuKey = key;
		MenuUtils.openMenu(main, m, new MenuParam(MyApp.getOrgInfo()));
		return reach(cls);
	}

	/** Taps row i of a ListView (the row built by its adapter, as the list shows it). */
	private static void tapRow(ListView lv, int i) {
		ListAdapter a = lv.getAdapter();
		lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
	}

	/** Opens the top search, types the keyword and presses the search key. */
	private static void search(Activity a, String kw) {
		a.findViewById(R.id.top_rl_right_one).performClick();
		EditText et = a.findViewById(R.id.top_search_et);
		et.setText(kw);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private boolean shows(Activity a, String text) throws InterruptedException {
		return await(() -> texts(a.getWindow().getDecorView()).contains(text));
	}

	@Test
	public void chemicalDictionaryFromClassToDetail() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		DangerClassifyListAct classes = open(main, "CHEMICAL-DICT", DangerClassifyListAct.class);
		ListView lv = classes.findViewById(R.id.danger_classify_list_lv);
		assertTrue(await(() -> lv.getAdapter().getCount() == 3));
		tapRow(lv, 0);
		DangerListAct list = reach(DangerListAct.class);
		ListView rows = list.findViewById(R.id.danger_list_lv);
		assertTrue(shows(list, "Methanol"));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.danger_list_item_rl_detail).performClick();
		DangerDetailAct detail = reach(DangerDetailAct.class);
		assertTrue(shows(detail, "所属分类：易燃液体"));
	}

	@Test
	public void chemicalSearchInPickModeReturnsThePickedOne() throws Exception {
		Activity main = signIn("zhangsan", "123456");
		DangerQueryAct.show(main, true);
		DangerQueryAct q = reach(DangerQueryAct.class);
		search(q, "LPG");
		ListView lv = q.findViewById(R.id.danger_query_lv);
		assertTrue(await(() -> lv.getAdapter().getCount() == 1));
		tapRow(lv, 0);
		assertTrue(q.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(q).getResultCode());
		assertEquals("液化石油气", Shadows.shadowOf(q).getResultIntent().getStringExtra("cname"));
	}
}
