/*
 * Drives the app's screens under Robolectric through whole jobs, from sign-in to the saved result,
 * and checks both what the screens show and the records held by PeopleRecords. menu, launch and
 * the chat library's calls open a job, and reach returns the next screen. The helpers find, click
 * and layout walk a view tree depth-first, and tap, tapRow, tapAt and shows wrap them in await so
 * a list loaded later can still be matched. back delivers a finished child's result to its parent
 * by hand, the way Android would. Tests that change seeded records put the old values back in
 * finally blocks so later tests see the same data.
 */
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
import cc.xf119.lib.act.home.PersonSelectForGroupRemoveAct;
import cc.xf119.lib.act.msg.RongCloud.EventMessage;
import cc.xf119.lib.act.msg.RongCloud.ShareMessage;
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
		// Only the menu key is set, and the menu parameter carries the signed-in user's org.
		Menu m = new Menu();
		m.menuKey = key;
		MenuUtils.openMenu(main, m, new MenuParam(MyApp.getUser_2().org));
	}

	private boolean shows(Activity a, String text) throws InterruptedException {
		return await(() -> {
			// Each poll lays out the lists again so rows bound from newly loaded data are counted
			// before the screen text is read.
			layout(a.getWindow().getDecorView());
			return screen(a).contains(text);
		});
	}

	/** Taps the row of the first RecyclerView in the screen that shows the text. */
	private void tapRow(Activity a, String text) throws InterruptedException {
		// This takes the first visible RecyclerView in depth-first order, and a screen without one
		// leaves rv null, so the loop below fails.
		RecyclerView rv = find(a.getWindow().getDecorView(), RecyclerView.class);
		assertTrue(await(() -> {
			// Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its
			// rows; without it the child count stays 0 and no row can match.
			rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			rv.layout(0, 0, 1080, 1920);
			for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return true;
			return false;
		}));
		// The click uses the rows from the last layout in the wait above, and only the first row
		// whose texts contain the text is clicked.
		for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) {
			rv.getChildAt(i).performClick();
			return;
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> cls) {
		// Only the view's own visibility is checked, so a visible match inside a hidden parent can
		// still be returned.
		if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) return (T) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) return t;
		}
		return null;
	}

	/** Clicks the innermost visible view whose own text is the given one (or its clickable parent). */
	static boolean click(View v, String text) {
		// An invisible view is skipped together with everything under it.
		if (v.getVisibility() != View.VISIBLE) return false;
		// Children are tried before the view itself, so the deepest match is clicked rather than a
		// container that also shows the text.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
		if (v instanceof android.widget.AbsListView) {
			android.widget.Adapter ad = ((android.widget.AbsListView) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				// Adapter rows are built afresh with getView and a null convertView, outside the
				// list's own children, so rows the list has not laid out can still be matched.
				View row = ad.getView(i, null, (ViewGroup) v);
				// Because && binds tighter than ||, the item-click fallback needs both the text
				// found in the row and performItemClick returning true; the row index is passed as
				// both position and id.
				if (click(row, text) || (texts(row) + " ").contains(text + " | ") && ((android.widget.AbsListView) v).performItemClick(row, i, i)) return true;
			}
		}
		// contentEquals requires the whole text to match, so a label that only contains the text
		// is not clicked.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			View c = v;
			while (!c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
			return c.performClick();
		}
		return false;
	}

	private static void enter(EditText et, String text) {
		et.setText(text);
		// Firing the search action after setting the text matches a press of the keyboard's search
		// key, which is what the search screens react to.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Hands the result the child screen set back to the screen that started it, as Android does. */
	private static void back(Activity child, Activity parent) {
		org.robolectric.shadows.ShadowActivity sc = Shadows.shadowOf(child);
		// The child must have finished before its result is passed on; a child that never called
		// finish fails here.
		assertTrue(child.isFinishing());
		// The child's own starting intent is given so the shadow can find the request code the
		// parent used when it started that child for a result.
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
	}

	/** Taps the view showing the text (lists laid out first), waiting until it shows. */
	private void tap(Activity a, String text) throws InterruptedException {
		tap(a.getWindow().getDecorView(), text);
	}

	private void tap(View root, String text) throws InterruptedException {
		// The failure message lists the texts found under the root, so a missing label shows what
		// was there instead.
		assertTrue("no " + text + " in " + texts(root), await(() -> {
			layout(root);
			return click(root, text);
		}));
	}

	private static void layout(View v) {
		// Only list views get a fixed 1080 by 1920 measure and layout; other views keep whatever
		// size they have, but all children are still visited.
		if (v instanceof RecyclerView || v instanceof android.widget.AbsListView) {
			v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 1080, 1920);
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) layout(((ViewGroup) v).getChildAt(i));
	}

	private static EditText chatInput(ConversationAct chat) {
		// The input is the first visible EditText inside the fragment with the conversation id, so
		// this throws if that fragment has no view yet.
		return find(chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView(), EditText.class);
	}

	private static View dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static JSONObject obj(Object... kv) {
		// true makes the fastjson object keep key order, so obj("a", 1, "b", 2) gives
		// {"a":1,"b":2}; keys must be Strings and an odd argument count throws.
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject rec(String kind, Predicate<JSONObject> p) {
		return PeopleRecords.first(kind, p);
	}

	@Test
	public void contactsFavouriteSearchDetailAndChat() throws Exception {
		// Contacts is reached from the home menu, then each tapped org opens another contacts
		// screen one level down.
		LibMainAct main = signIn("zhangsan", "123456");
		menu(main, "CONTACTS");
		ContactsListAct root = reach(ContactsListAct.class);
		assertTrue(shows(root, "王五"));
		tap(root.findViewById(R.id.contacts_list_ll_orgs_content), "浙江省消防救援总队");
		ContactsListAct top = reach(ContactsListAct.class);
		tap(top.findViewById(R.id.contacts_list_ll_orgs_content), "杭州市消防救援支队");
		ContactsListAct city = reach(ContactsListAct.class);
		// The breadcrumb shows both picked levels, which confirms that the second screen is for
		// the city unit.
		assertTrue(shows(city, "联系人 > 浙江省消防救援总队 > 杭州市消防救援支队"));
		enter((EditText) city.findViewById(R.id.contacts_list_et_keyword), "赵六");
		tap(city.findViewById(R.id.contacts_list_ll_list_search), "赵六");
		UserDetailAct detail = reach(UserDetailAct.class);
		assertTrue(shows(detail, "驾驶员"));
		// The top-right button on the user detail saves the contact as a favourite, and the record
		// links user 1001 to user 1004.
		detail.findViewById(R.id.top_rl_right_one).performClick();
		assertTrue(await(() -> "设为常用联系人成功！".equals(toast())));
		assertNotNull(rec("contact", c -> "1001".equals(c.getString("userId")) && "1004".equals(c.getString("targetUserId"))));
		detail.findViewById(R.id.contacts_detail_ll_call).performClick();
		// getNextStartedActivity consumes the call intent, so it is checked before the chat screen
		// is started.
		Intent call = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
		detail.findViewById(R.id.contacts_detail_ll_chat).performClick();
		ConversationAct chat = reach(ConversationAct.class);
		assertTrue(shows(chat, "赵六"));
		EditText input = chatInput(chat);
		input.setText("今晚值班");
		tap(chat, "发送");
		assertTrue(await(() -> {
			// Only the newest message in the private history with user 1004 is compared, so
			// earlier messages there do not matter.
			java.util.List<io.rong.imlib.model.Message> l = RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "1004");
			return !l.isEmpty() && "今晚值班".equals(((TextMessage) l.get(l.size() - 1).getContent()).getContent());
		}));
		assertTrue(shows(chat, "今晚值班"));
		// A share card from user 1004 arrives in the open chat, and tapping its title must open
		// the plan screen with the shared id as param_1.
		RongIM.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "1004", "1004",
				new ShareMessage("PlanDetailAct", "6001", "", "", "", "分享预案", "文三路预案"));
		tap(chat, "分享预案");
		assertEquals("6001", reach(cc.xf119.lib.act.plan.PlanDetailAct.class).getIntent().getStringExtra("param_1"));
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
		// The picked unit is handed back to the add form, which is why the saved user carries
		// orgId 1112.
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
		// The stored password must equal AESUtil.md5 of the typed one, not the plain text.
		assertEquals(cc.xf119.lib.utils.AESUtil.md5("654321"), u.getString("password"));
	}

	@Test
	public void registrationApprovedFromTheToDoListWithThePickedOrg() throws Exception {
		// A pending registration is seeded before sign-in, so it shows on the to-do list.
		JSONObject reg = PeopleRecords.submitReg(obj("regPhone", "13800000055", "regPassword", "e14fcd72fc01736928c70c08a0328de5",
				"regRealname", "冯七", "regOrgId", "1111", "regTitle", "战斗员"));
		LibMainAct main = signIn("wangwu", "123456");
		menu(main, "TODO-MY");
		cc.xf119.lib.act.me.TodoAct todo = reach(cc.xf119.lib.act.me.TodoAct.class);
		tap(todo, "冯七 申请注册");
		UserAuditAct audit = reach(UserAuditAct.class);
		assertTrue(shows(audit, "冯七"));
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
		// Approval asks for confirmation first, and the toast only follows once confirm has
		// answered.
		confirm();
		assertTrue(await(() -> "审核成功！".equals(toast())));
		JSONObject u = rec("user", x -> "13800000055".equals(x.getString("phone")));
		assertEquals("111", u.getString("orgId"));
		// reg is read again without fetching it, so this checks that approval set auditState to 10
		// on that same record object.
		assertEquals(10, reg.getIntValue("auditState"));
		// Opening the audit again for the same registration leads on to the result screen, which
		// shows the group chosen during approval.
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
		// The edit form is only filled once the org number of record 111 appears in it.
		assertTrue(await(() -> "ORG111".equals(((TextView) edit.findViewById(R.id.org_update_et_orgNo)).getText().toString())));
		edit.findViewById(R.id.org_update_iv_xfz).performClick(); // 显示消防站: the station's 联系人 and 封面 show
		assertTrue(edit.findViewById(R.id.org_update_et_linkMan).isShown());
		type(edit, R.id.org_update_et_linkMan, "李值班");
		edit.findViewById(R.id.org_update_iv_cover).performClick();
		tap(dialog(), "从相册选取");
		// The gallery choice starts a picker for a result, and its intent is kept to answer it
		// below.
		Intent pick = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
		java.io.File f = java.io.File.createTempFile("cover", ".png");
		// An 8 by 6 PNG is written to a temp file and its file URI is returned as the picker's
		// result, standing in for a chosen photo.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
		Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
		edit.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "修改成功！".equals(toast())));
		JSONObject o = PeopleRecords.get("org", "111");
		assertEquals("李值班", o.getString("orgLinkman"));
		// Showing the station in the form stores orgMapMarker as 1, and the cover path must no
		// longer be the seeded one.
		assertEquals("1", o.getString("orgMapMarker"));
		assertNotEquals("seed/org/111.jpg", o.getString("orgPic"));
	}

	@Test
	public void chatListUnreadGroupCreateMentionAndLeave() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		android.support.v4.app.FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Tab 1 is the messages tab, where the chat list and unread badge live.
		tabs.setCurrentTab(1);
		RongIM.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "1003", "1003", TextMessage.obtain("收到请回复"));
		assertTrue(shows(main, "收到请回复"));
		// One incoming private message must show as an unread count of 1 on the chat badge.
		assertTrue(await(() -> "1".equals(((TextView) main.findViewById(R.id.msg_tv_count_chat)).getText().toString())));
		main.findViewById(R.id.msg_iv_add).performClick();
		tap(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), "创建群");
		PersonSelectAct pick = reach(PersonSelectAct.class);
		tap(pick, "赵六");
		tap(pick, "孙七");
		pick.findViewById(R.id.top_right_tv).performClick();
		io.rong.imkit.mention.RongMentionManager.getInstance().setMentionedInputListener(null); // none left from earlier chats
		back(pick, main);
		ConversationAct chat = reach(ConversationAct.class);
		// The conversation screen sets a mention listener when it opens; the null set above makes
		// this wait prove the new screen did it.
		assertTrue(await(() -> io.rong.imkit.mention.RongMentionManager.getInstance().getMentionedInputListener() != null));
		String groupId = chat.getIntent().getData().getQueryParameter("targetId");
		JSONObject g = PeopleRecords.get("imGroup", groupId);
		// The new group must hold the creator 1001 and both picked users, 1004 and 1005.
		assertTrue(g.getJSONArray("users").containsAll(java.util.Arrays.asList("1001", "1004", "1005")));
		EditText input = chatInput(chat);
		// Typing "@" opens the member picker, and the picked member is inserted with a trailing
		// space.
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
		// Here the group's creator leaves and the whole group record is gone afterwards, unlike a
		// plain member leaving in memberLeaves.
		assertTrue(await(() -> PeopleRecords.get("imGroup", groupId) == null));
		assertTrue(await(detail::isFinishing));
		back(detail, chat);
		// The chat screen closes too once the group detail returns after leaving.
		assertTrue(chat.isFinishing());
	}

	@Test
	public void chatListAndMessagesShowTheNamesTheChatCloudHolds() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		android.support.v4.app.FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		RongIM.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "1003", "1003", TextMessage.obtain("明早开会"));
		// One private and one group message arrive, so the list must show the sender's name for
		// the first and the group name for the second.
		RongIM.getInstance().receiveMessage(Conversation.ConversationType.GROUP, "5971", "1004", TextMessage.obtain("水带已备好"));
		assertTrue(shows(main, "王五"));
		assertTrue(shows(main, "文三路中队群"));
		tap(main, "明早开会");
		assertTrue(shows(reach(ConversationAct.class), "王五 | 明早开会"));
		tap(main, "水带已备好");
		assertTrue(shows(reach(ConversationAct.class), "赵六 | 水带已备好"));
	}

	@Test
	public void groupCardShownAndOpenedThenMembersAddedAndRemoved() throws Exception {
		// A copy of the member list is kept and put back in finally, so the seeded membership
		// survives even a failing assertion.
		Object members = PeopleRecords.get("imGroup", "5971").getJSONArray("users").clone();
		try {
			cardAndMembers();
		} finally {
			PeopleRecords.get("imGroup", "5971").put("users", members);
		}
	}

	private void cardAndMembers() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		android.support.v4.app.FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		String card = "{\"title\":\"火警出动\",\"content\":\"文三路着火\",\"items\":[{\"name\":\"等级\",\"value\":\"二级\"}],"
				+ "\"actionArd\":\"{\\\"_class\\\":\\\"FightDetailAct\\\",\\\"param_1\\\":\\\"5101\\\"}\"}";
		RongIM.getInstance().receiveMessage(Conversation.ConversationType.GROUP, "5971", "1004", new EventMessage(card.getBytes("UTF-8")));
		tap(main, "火警出动");
		ConversationAct chat = reach(ConversationAct.class);
		assertTrue(shows(chat, "文三路中队群"));
		// Opening the conversation clears the unread badge on the main screen.
		assertTrue(await(() -> main.findViewById(R.id.msg_tv_count_chat).getVisibility() == View.GONE));
		assertTrue(shows(chat, "等级：二级"));
		tap(chat, "文三路着火");
		assertNotNull(reach(cc.xf119.lib.act.home.fight.FightDetailAct.class));
		chat.findViewById(R.id.top_rl_right_one).performClick();
		GroupDetailAct detail = reach(GroupDetailAct.class);
		assertTrue(shows(detail, "王五"));
		RecyclerView grid = detail.findViewById(R.id.group_detail_recycleView);
		// With the seeded members, grid position 3 is the add tile; after one member joins, the
		// remove tile is at position 5.
		tapAt(grid, 3);
		PersonSelectAct add = reach(PersonSelectAct.class);
		tap(add, "孙七");
		add.findViewById(R.id.top_right_tv).performClick();
		back(add, detail);
		assertTrue(await(() -> PeopleRecords.get("imGroup", "5971").getJSONArray("users").contains("1005")));
		assertTrue(shows(detail, "孙七"));
		tapAt(grid, 5);
		PersonSelectForGroupRemoveAct remove = reach(PersonSelectForGroupRemoveAct.class);
		tap(remove, "王五");
		remove.findViewById(R.id.top_right_tv).performClick();
		back(remove, detail);
		// The removed member 1003 must be gone from the stored group.
		assertTrue(await(() -> !PeopleRecords.get("imGroup", "5971").getJSONArray("users").contains("1003")));
	}

	@Test
	public void accountEditedFromItsBasicPageIsDisabled() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		menu(main, "USER-MNG");
		AccountManagerListAct list = reach(AccountManagerListAct.class);
		tap(list, "赵六");
		cc.xf119.lib.act.home.UserBasicAct basic = reach(cc.xf119.lib.act.home.UserBasicAct.class);
		assertTrue(shows(basic, "zhaoliu"));
		basic.findViewById(R.id.top_right_tv).performClick();
		AccountManagerAddAct edit = reach(AccountManagerAddAct.class);
		assertTrue(shows(edit, "编辑用户"));
		edit.findViewById(R.id.ama_rl_select_status).performClick();
		// Picking the disable option in the status dialog is what stores userState 2.
		tap(dialog(), "禁用");
		type(edit, R.id.ama_et_title, "驾驶员班长");
		edit.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "操作成功！".equals(toast())));
		JSONObject u = PeopleRecords.get("user", "1004");
		try {
			assertEquals(2, u.getIntValue("userState"));
			assertEquals("驾驶员班长", u.getString("title"));
			assertEquals("g2", u.getString("groupIds"));
		} finally {
			// The seeded user is put back so other tests still find it enabled with its old title
			// and login name.
			u.put("userState", 1);
			u.put("title", "驾驶员");
			u.put("username", "zhaoliu"); // the form posts the phone as the login name
		}
	}

	@Test
	public void accountListKeepsItsRowsOnReturnAfterLoadMore() throws Exception {
		java.util.List<String> ids = new java.util.ArrayList<>();
		for (int i = 0; i < 9; i++)
			ids.add(PeopleRecords.put("user", obj("username", "t" + i, "realname", "队员" + i, "phone", "1390000000" + i, "orgId", "1111", "userState", 1)).getString("userId"));
		try {
			LibMainAct main = signIn("zhangsan", "123456");
			menu(main, "USER-MNG");
			AccountManagerListAct list = reach(AccountManagerListAct.class);
			RecyclerView rv = list.findViewById(R.id.common_list_recycleView);
			// The first page shows 10 rows, and one load-more brings the total to 12.
			assertTrue(await(() -> rv.getAdapter().getItemCount() == 10));
			((cc.xf119.lib.libs.refresh.MaterialRefreshLayout) list.findViewById(R.id.common_list_refresh)).autoRefreshLoadMore();
			assertTrue(await(() -> rv.getAdapter().getItemCount() == 12));
			tap(list, "赵六");
			reach(cc.xf119.lib.act.home.UserBasicAct.class);
			// The list is resumed by hand after its child opens, as if the user came back, and the
			// rows are counted once everything settles.
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
			settle();
			assertEquals(10, rv.getAdapter().getItemCount()); // page 1 afresh, none doubled
		} finally {
			// The added users are removed even when an assertion fails, so other tests see the
			// seeded list length.
			for (String id : ids) PeopleRecords.remove("user", id);
		}
	}

	@Test
	public void accountWithoutNameOrWithATakenPhoneIsRefused() throws Exception {
		LibMainAct main = signIn("wangwu", "123456");
		menu(main, "USER-MNG");
		reach(AccountManagerListAct.class).findViewById(R.id.top_right_tv).performClick();
		AccountManagerAddAct add = reach(AccountManagerAddAct.class);
		// With only a phone typed, saving must be refused for a missing name.
		type(add, R.id.ama_et_phone, "13800000077");
		add.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "姓名和手机号不能为空".equals(toast())));
		type(add, R.id.ama_et_realName, "吴九");
		// 13800000004 is already the phone of seeded user 1004, so the second save is refused as a
		// taken phone and no user is written.
		type(add, R.id.ama_et_phone, "13800000004");
		type(add, R.id.ama_et_pwd, "123456");
		add.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "该手机号已被使用".equals(toast())));
		assertFalse(add.isFinishing());
		assertNull(rec("user", x -> "吴九".equals(x.getString("realname"))));
	}

	@Test
	public void registrationNeedsAGroupAndCanBeRejected() throws Exception {
		JSONObject reg = PeopleRecords.submitReg(obj("regPhone", "13800000066", "regRealname", "郑十", "regOrgId", "1111", "regTitle", "战斗员"));
		signIn("zhangsan", "123456");
		UserAuditAct audit = launch(UserAuditAct.class, new Intent(app, UserAuditAct.class).putExtra("param_1", reg.getString("regId")));
		assertTrue(shows(audit, "郑十"));
		audit.findViewById(R.id.user_audit_btn_yes).performClick();
		// The missing-group message shows at once after the tap, so it is read without waiting.
		assertEquals("请选择用户组！", toast());
		audit.findViewById(R.id.user_audit_btn_no).performClick();
		confirm();
		assertTrue(await(() -> "申请已被拒绝！".equals(toast())));
		// Rejection sets auditState to 20 and creates no user for that phone.
		assertEquals(20, reg.getIntValue("auditState"));
		assertNull(rec("user", x -> "13800000066".equals(x.getString("phone"))));
		launch(UserAuditAct.class, audit.getIntent());
		assertTrue(shows(reach(UserAuditResultAct.class), "拒绝"));
	}

	@Test
	public void fireStationViewedAndNavigatedTo() throws Exception {
		android.content.ComponentName baidu = new android.content.ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.NaviAct");
		org.robolectric.shadows.ShadowPackageManager spm = Shadows.shadowOf(app.getPackageManager());
		// A map app activity is registered for VIEW intents with the baidumap scheme and the
		// default category, so the navigation button finds a handler to start.
		spm.addActivityIfNotPresent(baidu);
		android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_VIEW);
		f.addDataScheme("baidumap");
		f.addCategory(Intent.CATEGORY_DEFAULT);
		spm.addIntentFilterForActivity(baidu, f);
		LibMainAct main = signIn("zhangsan", "123456");
		menu(main, "ORG-MNG");
		OrgListOneAct list = reach(OrgListOneAct.class);
		tap(list, "文三路中队");
		tap(dialog(), "查看");
		cc.xf119.lib.act.home.OrgDetailAct detail = reach(cc.xf119.lib.act.home.OrgDetailAct.class);
		assertTrue(shows(detail, "编号：ORG1111"));
		assertTrue(shows(detail, "距您"));
		detail.findViewById(R.id.org_detail_ll_daoHang).performClick();
		Intent navi = Shadows.shadowOf(app).getNextStartedActivity();
		// The data string is passed as the failure message so a wrong URI can be seen; the origin
		// is the device's position and the destination is the station's.
		assertTrue(navi.getDataString(), navi.getDataString().startsWith("baidumap://map/direction?origin=30.27"));
		assertTrue(navi.getDataString(), navi.getDataString().contains("destination=30.2861,120.1401"));
	}

	@Test
	public void orgWithoutNameIsNotSaved() throws Exception {
		signIn("wangwu", "123456");
		OrgUpdateAct edit = launch(OrgUpdateAct.class, new Intent(app, OrgUpdateAct.class).putExtra("param_1", "112"));
		assertTrue(await(() -> "ORG112".equals(((TextView) edit.findViewById(R.id.org_update_et_orgNo)).getText().toString())));
		// A name of one space counts as empty, and the stored name stays as seeded.
		type(edit, R.id.org_update_et_orgName, " ");
		edit.findViewById(R.id.top_right_tv).performClick();
		assertTrue(await(() -> "请输入编制名称！".equals(toast())));
		assertEquals("上城区大队", PeopleRecords.get("org", "112").getString("orgName"));
	}

	@Test
	public void aMemberLeavingKeepsTheGroupForTheOthers() throws Exception {
		Object members = PeopleRecords.get("imGroup", "5971").getJSONArray("users").clone();
		try {
			memberLeaves();
		} finally {
			PeopleRecords.get("imGroup", "5971").put("users", members);
		}
	}

	private void memberLeaves() throws Exception {
		signIn("zhaoliu", "123456");
		// The group chat is started from the newest screen in screens, which is the one shown
		// after sign-in.
		RongIM.getInstance().startGroupChat(screens.get(screens.size() - 1), "5971", "");
		ConversationAct chat = reach(ConversationAct.class);
		chat.findViewById(R.id.top_rl_right_one).performClick();
		GroupDetailAct detail = reach(GroupDetailAct.class);
		assertTrue(shows(detail, "张三"));
		detail.findViewById(R.id.group_detail_btn_exit).performClick();
		confirm();
		assertTrue(await(detail::isFinishing));
		JSONObject g = PeopleRecords.get("imGroup", "5971");
		// The leaving member 1004 is gone while the creator 1001 stays, so the group itself
		// survives.
		assertFalse(g.getJSONArray("users").contains("1004"));
		assertTrue(g.getJSONArray("users").contains("1001"));
	}

	/** Taps the item at the adapter position of a laid-out RecyclerView. */
	private void tapAt(RecyclerView rv, int pos) throws InterruptedException {
		// The holder at pos only exists once the adapter has more than pos items and a layout has
		// bound that position, so both are waited for.
		assertTrue(await(() -> {
			layout(rv);
			return rv.getAdapter().getItemCount() > pos && rv.findViewHolderForAdapterPosition(pos) != null;
		}));
		rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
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
		// The warehouse list screen is still held in memory, so its rows can be tapped again after
		// deeper screens were opened.
		tap(list, "文三路中队装备库");
		KuCunListAct kc = reach(KuCunListAct.class);
		tap(kc, "水罐消防车");
		CarPersonSetp1Act car = reach(CarPersonSetp1Act.class);
		tap(car, "ZB-HOSE-65");
		ZuangBeiDetailAct detail = reach(ZuangBeiDetailAct.class);
		assertTrue(shows(detail, "LOT001"));
		((android.support.v4.view.ViewPager) kc.findViewById(R.id.kc_list_viewpager)).setCurrentItem(2);
		tap(kc, "ZB-ROPE-50");
		assertTrue(shows(reach(ZuangBeiDetailAct.class), "LOT005"));
		list.findViewById(R.id.top_rl_right_one).performClick();
		ZuangBeiSearchAct search = reach(ZuangBeiSearchAct.class);
		// A keyword search must still find the hose by a field other than its code.
		enter((EditText) search.findViewById(R.id.search_et), "天广");
		tap(search, "ZB-HOSE-65");
		assertTrue(shows(reach(ZuangBeiDetailAct.class), "HT2023001"));
	}

	@Test
	public void messagesReachTheirRecipientsWhoSignInOnThisPhone() throws Exception {
		LibMainAct main = signIn("zhangsan", "123456");
		UserDetailAct.show(main, "1003", false);
		UserDetailAct wangwu = reach(UserDetailAct.class);
		assertTrue(shows(wangwu, "支队长"));
		wangwu.findViewById(R.id.contacts_detail_ll_chat).performClick();
		say(reach(ConversationAct.class), "明早八点交接");
		RongIM.getInstance().startGroupChat(main, "5971", "");
		say(reach(ConversationAct.class), "集合点名");
		// After the switch, both chats must show an unread count of 1 for the user who received
		// them.
		main = switchTo(main, "wangwu");
		assertTrue(shows(main, "张三 (1) | 明早八点交接"));
		assertTrue(shows(main, "文三路中队群 (1) | 集合点名"));
		tap(main, "明早八点交接");
		ConversationAct chat = reach(ConversationAct.class);
		assertTrue(shows(chat, "张三 | 明早八点交接"));
		// Opening the chat marks it read, so the list row no longer shows a count.
		assertTrue(shows(main, "张三 | 明早八点交接")); // read: no count left
		say(chat, "收到");
		tap(main, "集合点名");
		assertTrue(shows(reach(ConversationAct.class), "张三 | 集合点名"));
		main = switchTo(main, "zhangsan");
		tap(main, "收到");
		assertTrue(shows(reach(ConversationAct.class), "王五 | 收到"));
		assertTrue(shows(main, "文三路中队群 | 集合点名")); // not received back by its sender
	}

	/** Sends the text from the chat screen; the input clears once the chat cloud has it. */
	private void say(ConversationAct chat, String text) throws InterruptedException {
		chatInput(chat).setText(text);
		tap(chat, "发送");
		// The input clears once the chat cloud has the message, so waiting for it empty orders the
		// sends.
		assertTrue(await(() -> chatInput(chat).length() == 0));
	}

	/** Signs out (我的 → 设置 → 退出登录) and the other user in on this phone, whose 消息 tab is shown. */
	private LibMainAct switchTo(LibMainAct main, String user) throws Exception {
		android.support.v4.app.FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Tab 3 holds the settings icon, and its view only exists once that tab has been built,
		// hence the wait below.
		tabs.setCurrentTab(3);
		assertTrue(await(() -> main.findViewById(R.id.tab_me_iv_setting) != null));
		main.findViewById(R.id.tab_me_iv_setting).performClick();
		reach(cc.xf119.lib.act.me.SettingAct.class).findViewById(R.id.setting_tv_logout).performClick();
		confirm();
		reach(cc.xf119.lib.base.LoginAct.class);
		// the screens it closed go, as Android takes them down (an open chat reads what comes in)
		for (Activity a : screens) if (a.isFinishing()) androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		// The next user signs in on the same app, and tab 1 is opened so the chat list is on
		// screen.
		LibMainAct next = signIn(user, "123456");
		((android.support.v4.app.FragmentTabHost) next.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		return next;
	}

	@Test
	public void registrationToAnExistingUnitShowsTheUnitWithoutEmptyUnitRows() throws Exception {
		JSONObject reg = PeopleRecords.submitReg(obj("regPhone", "13800000033", "regRealname", "钱十一", "regEnterId", "2001", "regTitle", "安全员"));
		signIn("zhangsan", "123456");
		UserAuditAct audit = launch(UserAuditAct.class, new Intent(app, UserAuditAct.class).putExtra("param_1", reg.getString("regId")));
		// A registration to an existing unit shows the unit's name instead of an org.
		assertTrue(shows(audit, "杭州银泰百货"));
		String shown = screen(audit);
		for (String row : new String[]{"编制：", "单位名称：", "详情地址："}) assertFalse(shown, shown.contains(row));
		// split with limit -1 keeps trailing empty pieces, so the count is always occurrences plus
		// one; "a商场市场b" splits into 2 pieces, meaning the tag shows exactly once.
		assertEquals(shown, 2, shown.split("商场市场", -1).length); // the unit's tags once
	}
}
