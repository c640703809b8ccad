package cc.xf119.lib;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.function.Predicate;

import cc.xf119.lib.act.home.AccountManagerAddAct;
import cc.xf119.lib.act.home.AccountManagerListAct;
import cc.xf119.lib.act.home.OrgListOneAct;
import cc.xf119.lib.act.home.OrgListTwoAct;
import cc.xf119.lib.act.home.OrgUpdateAct;
import cc.xf119.lib.act.home.PersonSelectAct;
import cc.xf119.lib.act.home.UserAuditAct;
import cc.xf119.lib.act.home.UserAuditResultAct;
import cc.xf119.lib.act.home.UserGroupListAct;
import cc.xf119.lib.act.msg.GroupDetailAct;
import cc.xf119.lib.act.msg.MemberMentionedAct;
import cc.xf119.lib.act.msg.ModifyGroupInfoAct;
import stubserver.PeopleRecords;

import cc.xf119.lib.act.home.ContactsListAct;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.act.home.equipment.KuCunListAct;
import cc.xf119.lib.act.home.equipment.WareHouseListAct;
import cc.xf119.lib.act.home.equipment.ZanBaoSetp1Act;
import cc.xf119.lib.act.home.equipment.ZanBaoSetp2Act;
import cc.xf119.lib.act.home.equipment.ZuangBeiDetailAct;
import cc.xf119.lib.act.home.equipment.ZuangBeiSearchAct;
import cc.xf119.lib.act.home.equipment.CarPersonSetp1Act;
import cc.xf119.lib.act.msg.ConversationAct;
import cc.xf119.lib.base.LibMainAct;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.utils.MenuUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.*;

/** People, contacts, accounts, audit, orgs, chat and groups, equipment: each job from the start, against the stand-ins. */
public class PeopleChatTest extends AppRun {

	/** Opens a home menu as the home screen does. */
	private void menu(LibMainAct main, String key) {
		Menu m = new Menu();
		m.menuKey = key;
		MenuUtils.openMenu(main, m, new MenuParam(MyApp.getUser_2().org));
	}

	private boolean shows(Activity a, String text) throws InterruptedException {
		return await(() -> {
			layout(a.getWindow().getDecorView());
			return screen(a).contains(text);
		});
	}

	/** Taps the row of the first RecyclerView in the screen that shows the text. */
	private void tapRow(Activity a, String text) throws InterruptedException {
		RecyclerView rv = find(a.getWindow().getDecorView(), RecyclerView.class);
		assertTrue(await(() -> {
			rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			rv.layout(0, 0, 1080, 1920);
			for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return true;
			return false;
		}));
		for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) {
			rv.getChildAt(i).performClick();
			return;
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) return (T) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) return t;
		}
		return null;
	}

	/** Clicks the innermost visible view whose own text is the given one (or its clickable parent). */
	static boolean click(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
		if (v instanceof android.widget.AbsListView) {
			android.widget.Adapter ad = ((android.widget.AbsListView) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				View row = ad.getView(i, null, (ViewGroup) v);
				if (click(row, text) || texts(row).replace(" |", "").equals(text) && ((android.widget.AbsListView) v).performItemClick(row, i, i)) return true;
			}
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			View c = v;
			while (!c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
			return c.performClick();
		}
		return false;
	}

	private static void enter(EditText et, String text) {
		et.setText(text);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Hands the result the child screen set back to the screen that started it, as Android does. */
	private static void back(Activity child, Activity parent) {
		org.robolectric.shadows.ShadowActivity sc = Shadows.shadowOf(child);
		assertTrue(child.isFinishing());
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
	}

	/** Taps the view showing the text (lists laid out first), waiting until it shows. */
	private void tap(Activity a, String text) throws InterruptedException {
		tap(a.getWindow().getDecorView(), text);
	}

	private void tap(View root, String text) throws InterruptedException {
		assertTrue("no " + text + " in " + texts(root), await(() -> {
			layout(root);
			return click(root, text);
		}));
	}

	private static void layout(View v) {
		if (v instanceof RecyclerView || v instanceof android.widget.AbsListView) {
			v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 1080, 1920);
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) layout(((ViewGroup) v).getChildAt(i));
	}

	private static EditText chatInput(ConversationAct chat) {
		return find(chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView(), EditText.class);
	}

	private static View dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static JSONObject rec(String kind, Predicate<JSONObject> p) {
		return PeopleRecords.first(kind, p);
	}

	@Test
	public void contactsFavouriteSearchDetailAndChat() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		menu(main, "CONTACTS");
		ContactsListAct root = reach(ContactsListAct.class);
		assertTrue(shows(root, "王五"));
		tap(root.findViewById(R.id.contacts_list_ll_orgs_content), "浙江省消防救援总队");
		ContactsListAct top = reach(ContactsListAct.class);
		tap(top.findViewById(R.id.contacts_list_ll_orgs_content), "杭州市消防救援支队");
		ContactsListAct city = reach(ContactsListAct.class);
		assertTrue(shows(city, "联系人 > 浙江省消防救援总队 > 杭州市消防救援支队"));
		enter((EditText) city.findViewById(R.id.contacts_list_et_keyword), "赵六");
		tap(city.findViewById(R.id.contacts_list_ll_list_search), "赵六");
		UserDetailAct detail = reach(UserDetailAct.class);
		assertTrue(shows(detail, "驾驶员"));
		detail.findViewById(R.id.top_rl_right_one).performClick();
		assertTrue(await(() -> "设为常用联系人成功！".equals(toast())));
		assertNotNull(rec("contact", c -> "1001".equals(c.getString("userId")) && "1004".equals(c.getString("targetUserId"))));
		detail.findViewById(R.id.contacts_detail_ll_chat).performClick();
		ConversationAct chat = reach(ConversationAct.class);
		assertTrue(shows(chat, "赵六"));
		EditText input = chatInput(chat);
		input.setText("今晚值班");
		tap(chat, "发送");
		assertTrue(await(() -> {
			java.util.List<io.rong.imlib.model.Message> l = RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "1004");
			return !l.isEmpty() && "今晚值班".equals(((TextMessage) l.get(l.size() - 1).getContent()).getContent());
		}));
		assertTrue(shows(chat, "今晚值班"));
	}

	@Test
	public void accountAddedWithPickedOrgAndGroup() throws Exception {
		LibMainAct main = signIn("wangwu", "123456");
		menu(main, "USER-MNG");
		AccountManagerListAct list = reach(AccountManagerListAct.class);
		assertTrue(shows(list, "王五"));
		list.findViewById(R.id.top_right_tv).performClick();
		AccountManagerAddAct add = reach(AccountManagerAddAct.class);
		type(add, R.id.ama_et_realName, "周八");
		type(add, R.id.ama_et_phone, "13800000088");
		type(add, R.id.ama_et_pwd, "654321");
		type(add, R.id.ama_et_title, "战斗员");
		add.findViewById(R.id.ama_rl_select_bz).performClick();
		OrgListTwoAct orgs = reach(OrgListTwoAct.class);
		tap(orgs, "古荡中队");
		back(orgs, add);
		add.findViewById(R.id.ama_rl_select_userGroup).performClick();
		UserGroupListAct groups = reach(UserGroupListAct.class);
		tap(groups, "战斗员");
		groups.findViewById(R.id.top_right_tv).performClick();
		back(groups, add);
		assertEquals("战斗员", ((TextView) add.findViewById(R.id.ama_tv_userGroup)).getText().toString());
		add.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "操作成功！".equals(toast())));
		JSONObject u = rec("user", x -> "13800000088".equals(x.getString("phone")));
		assertEquals("周八", u.getString("realname"));
		assertEquals("1112", u.getString("orgId"));
		assertEquals("g2", u.getString("groupIds"));
		assertEquals(cc.xf119.lib.utils.AESUtil.md5("654321"), u.getString("password"));
	}

	@Test
	public void registrationApprovedFromTheToDoListWithThePickedOrg() throws Exception {
		LibMainAct main = signIn("wangwu", "123456");
		menu(main, "TODO-MY");
		cc.xf119.lib.act.me.TodoAct todo = reach(cc.xf119.lib.act.me.TodoAct.class);
		tap(todo, "钱九 申请注册");
		UserAuditAct audit = reach(UserAuditAct.class);
		assertTrue(shows(audit, "钱九"));
		audit.findViewById(R.id.user_audit_rl_bianzi).performClick();
		OrgListOneAct orgs = reach(OrgListOneAct.class);
		tap(orgs, "西湖区大队");
		back(orgs, audit);
		audit.findViewById(R.id.user_audit_rl_selectUserGroup).performClick();
		UserGroupListAct groups = reach(UserGroupListAct.class);
		tap(groups, "大队干部");
		groups.findViewById(R.id.top_right_tv).performClick();
		back(groups, audit);
		audit.findViewById(R.id.user_audit_btn_yes).performClick();
		confirm();
		assertTrue(await(() -> "审核成功！".equals(toast())));
		JSONObject u = rec("user", x -> "13800000009".equals(x.getString("phone")));
		assertEquals("111", u.getString("orgId"));
		assertEquals("10", PeopleRecords.get("reg", "9901").getString("auditState"));
		UserAuditAct again = launch(UserAuditAct.class, audit.getIntent());
		UserAuditResultAct result = reach(UserAuditResultAct.class);
		assertTrue(shows(result, "大队干部"));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void orgEditedFromTheOrgListWithNewCover() throws Exception {
		LibMainAct main = signIn("wangwu", "123456");
		menu(main, "ORG-MNG");
		OrgListOneAct list = reach(OrgListOneAct.class);
		tap(list, "西湖区大队");
		OrgUpdateAct edit = reach(OrgUpdateAct.class);
		assertTrue(await(() -> "ORG111".equals(((TextView) edit.findViewById(R.id.org_update_et_orgNo)).getText().toString())));
		type(edit, R.id.org_update_et_linkMan, "李值班");
		edit.findViewById(R.id.org_update_iv_cover).performClick();
		tap(dialog(), "从相册选取");
		Intent pick = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
		java.io.File f = java.io.File.createTempFile("cover", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
		Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
		edit.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "修改成功！".equals(toast())));
		JSONObject o = PeopleRecords.get("org", "111");
		assertEquals("李值班", o.getString("orgLinkman"));
		assertNotEquals("seed/org/111.jpg", o.getString("orgPic"));
	}

	@Test
	public void chatListUnreadGroupCreateMentionAndLeave() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		android.support.v4.app.FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		RongIM.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "1003", "1003", TextMessage.obtain("收到请回复"));
		assertTrue(shows(main, "收到请回复"));
		assertTrue(await(() -> "1".equals(((TextView) main.findViewById(R.id.msg_tv_count_chat)).getText().toString())));
		main.findViewById(R.id.msg_iv_add).performClick();
		tap(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), "创建群");
		PersonSelectAct pick = reach(PersonSelectAct.class);
		tap(pick, "赵六");
		tap(pick, "孙七");
		pick.findViewById(R.id.top_right_tv).performClick();
		back(pick, main);
		ConversationAct chat = reach(ConversationAct.class);
		String groupId = chat.getIntent().getData().getQueryParameter("targetId");
		JSONObject g = PeopleRecords.get("imGroup", groupId);
		assertTrue(g.getJSONArray("users").containsAll(java.util.Arrays.asList("1001", "1004", "1005")));
		EditText input = chatInput(chat);
		input.setText("@");
		MemberMentionedAct mention = reach(MemberMentionedAct.class);
		tap(mention, "孙七");
		assertEquals("@孙七 ", input.getText().toString());
		chat.findViewById(R.id.top_rl_right_one).performClick();
		GroupDetailAct detail = reach(GroupDetailAct.class);
		assertTrue(shows(detail, "孙七"));
		detail.findViewById(R.id.group_detail_rl_groupName).performClick();
		ModifyGroupInfoAct modify = reach(ModifyGroupInfoAct.class);
		type(modify, R.id.modify_group_et_name, "夜班群");
		type(modify, R.id.modify_group_et_introduce, "夜班联络");
		modify.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "夜班群".equals(PeopleRecords.get("imGroup", groupId).getString("name"))));
		detail.findViewById(R.id.group_detail_btn_exit).performClick();
		confirm();
		assertTrue(await(() -> PeopleRecords.get("imGroup", groupId) == null));
		assertTrue(await(detail::isFinishing));
		back(detail, chat);
		assertTrue(chat.isFinishing());
	}

	@Test
	public void equipmentWarehousesStockDetailAndSearch() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		menu(main, "STORAGE-MNG");
		WareHouseListAct list = reach(WareHouseListAct.class);
		tap(list, "支队战勤保障库");
		ZanBaoSetp1Act zones = reach(ZanBaoSetp1Act.class);
		tap(zones, "A区货架1");
		ZanBaoSetp2Act staged = reach(ZanBaoSetp2Act.class);
		assertTrue(shows(staged, "ZB-HOSE-80"));
		tap(list, "文三路中队装备库");
		KuCunListAct kc = reach(KuCunListAct.class);
		tap(kc, "水罐消防车");
		CarPersonSetp1Act car = reach(CarPersonSetp1Act.class);
		tap(car, "ZB-HOSE-65");
		ZuangBeiDetailAct detail = reach(ZuangBeiDetailAct.class);
		assertTrue(shows(detail, "LOT001"));
		list.findViewById(R.id.top_rl_right_one).performClick();
		ZuangBeiSearchAct search = reach(ZuangBeiSearchAct.class);
		enter((EditText) search.findViewById(R.id.search_et), "天广");
		tap(search, "ZB-HOSE-65");
		assertTrue(shows(reach(ZuangBeiDetailAct.class), "HT2023001"));
	}
}
