package cc.xf119.lib.act.msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.ContactsListAct;
import cc.xf119.lib.act.home.PersonSelectAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MsgCountInfo;
import cc.xf119.lib.bean.NoticeInfo;
import cc.xf119.lib.bean.NotifyListResult;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.OrgListResult;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.view.ViewUtils;

import com.activeandroid.query.Select;

import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("InflateParams")
public class MsgFmt extends BaseFmt implements OnClickListener {

	MaterialRefreshLayout mMaterialRefreshLayout;
	ImageView iv_add, iv_more;
	View rl_chat, rl_notify, view_status;
	TextView tv_chat, tv_count_chat, tv_notify, tv_count_notice;
	LinearLayout ll_content;

	public static final int MODEL_CHAT = 1;
	public static final int MODEL_NOTIFY = 2;

	/**
	 * Chat is the default tab. showPage may switch it to notifications after the counts are read.
	 */
	private int mModel = MODEL_CHAT;
	private int mCurrentPage = 1;
	private int mLoadedPage = 0;
	private ConversationListFragment mChatFmt;
	/** 消息 **/
	private List<NoticeInfo> mInfos = new ArrayList<NoticeInfo>();

	private PopupWindow mPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Home____" + "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("Home____" + "onCreateView");
		View view = inflater.inflate(R.layout.tab_msg_fmt, null);

		initCommonViews(view);
		view_status = view.findViewById(R.id.tab_msg_view_status);
		iv_add = (ImageView) view.findViewById(R.id.msg_iv_add);
		iv_more = (ImageView) view.findViewById(R.id.msg_iv_more);
		rl_chat = view.findViewById(R.id.msg_rl_chat);
		tv_chat = (TextView) view.findViewById(R.id.msg_tv_chat);
		tv_count_chat = (TextView) view.findViewById(R.id.msg_tv_count_chat);
		rl_notify = view.findViewById(R.id.msg_rl_notify);
		tv_notify = (TextView) view.findViewById(R.id.msg_tv_notify);
		tv_count_notice = (TextView) view.findViewById(R.id.msg_tv_count_notice);
		mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.msg_notify_refresh);
		ll_content = (LinearLayout) view.findViewById(R.id.msg_notify_ll_content);

		iv_add.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		rl_chat.setOnClickListener(this);
		rl_notify.setOnClickListener(this);

		initStatusView();
		// Registration happens before the first loads, so string events posted while they run
		// reach onEventMainThread. It is undone in onDestroy.
		EventBus.getDefault().register(this);

		initChatFmt();
		initNotifyList();
		updateCount();
		showPage();
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.msg_iv_add) {
			Menu m1 = new Menu(R.drawable.qunliao_tanchuang_ico, "创建群");
			Menu m2 = new Menu(R.drawable.qunliao_tanchuang_ico2, "通讯录");
			ArrayList<Menu> menus = new ArrayList<>();
			menus.add(m1);
			menus.add(m2);
			initPopupView(v, menus);
		} else if (id == R.id.msg_iv_more) {
			OarageSheetDialog dialog = new OarageSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
			dialog.addSheetItem("全部已读", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					new OarageAlertDialog(getActivity()).builder().setMsg("是否把全部通知标记为已读？").setPositiveButton("是", new OnClickListener() {
						@Override
						public void onClick(View view) {
							readAllNotice();
						}
					}).setNegativeButton("否", null).show();
				}
			});
			dialog.addSheetItem("全部清除", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					new OarageAlertDialog(getActivity()).builder().setMsg("是否清除全部通知？").setPositiveButton("是", new OnClickListener() {
						@Override
						public void onClick(View view) {
							clearAllNotice();
						}
					}).setNegativeButton("否", null).show();
				}
			});
			dialog.show();
		} else if (id == R.id.msg_rl_chat) {
			mModel = MODEL_CHAT;
			updateBtn();
		} else if (id == R.id.msg_rl_notify) {
			mModel = MODEL_NOTIFY;
			updateBtn();
		}
	}

	private void updateCount() {
		// Counts come from the local table for the current user. A missing row reads as zero and
		// is not saved here.
		MsgCountInfo mMsgCountInfo = new Select().from(MsgCountInfo.class).where(" userId = ? ", MyApp.getUserId_2()).executeSingle();

		if (mMsgCountInfo == null) {
			mMsgCountInfo = new MsgCountInfo(MyApp.getUserId_2(), 0, 0);
		}
		tv_count_chat.setText(mMsgCountInfo.chatCount + "");
		tv_count_notice.setText(mMsgCountInfo.noticeCount + "");
		tv_count_chat.setVisibility(mMsgCountInfo.chatCount > 0 ? View.VISIBLE : View.GONE);
		tv_count_notice.setVisibility(mMsgCountInfo.noticeCount > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 无未读聊天消息且有未读通知时，切换到通知消息
	 * **/
	private void showPage() {
		MsgCountInfo mMsgCountInfo = new Select().from(MsgCountInfo.class).where(" userId = ? ", MyApp.getUserId_2()).executeSingle();
		if (mMsgCountInfo == null) {
			mMsgCountInfo = new MsgCountInfo(MyApp.getUserId_2(), 0, 0);
		}
		int cCount = mMsgCountInfo.chatCount;
		int nCount = mMsgCountInfo.noticeCount;
		// Switches to notifications only when there is no unread chat and at least one unread
		// notice. Nothing here switches back to chat.
		if (cCount <= 0 && nCount > 0) {
			mModel = MODEL_NOTIFY;
			updateBtn();
		}
	}

	/**
	 * Events are plain strings. Any unrecognised or empty string is ignored.
	 */
	public void onEventMainThread(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if (msg.equals("EVENT_SWITCH_MSG")) {// 聊天通知
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPage();
				}
			});
		} else if (msg.equals("EVENT_UPDATE_NOTICE")) {// 通知消息
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadDatas();
				}
			});
		} else if (msg.equals("EVENT_UPDATE_NOTICE_COUNT")) {// 通知计数
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateCount();
				}
			});
		}
	}

	/** ------------------------ 消息列表 ------------------------ **/

	private void initChatFmt() {
		mChatFmt = (ConversationListFragment) getChildFragmentManager().findFragmentById(R.id.conversationlist);
		// The conversation list is configured by URI. Each listed conversation type is passed as a
		// query parameter with the value "false".
		Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon().appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false").build();
		mChatFmt.setUri(uri);
	}

	private void initNotifyList() {
		mMaterialRefreshLayout.setLoadMore(true);
		// 下拉监听
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = 1;
				loadDatas();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = mLoadedPage + 1;
				loadDatas();
			}
		});
		loadDatas();
	}

	/**
	 * 请求数据
	 */
	public void loadDatas() {
		Map<String, String> map = new HashMap<>();
		map.put("page", mCurrentPage + "");
		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/my/notice/list"), map, new LoadingCallback<NotifyListResult>(getActivity(), mMaterialRefreshLayout) {
			@Override
			public void success(NotifyListResult result) {
				// setPageInfo runs before the null check, so page state is updated even when the
				// body is missing.
				setPageInfo(result);
				if (result == null || result.body == null) {
					return;
				}

				// Page 1 replaces the list and later pages are appended, with no duplicate check.
				// Pull-to-refresh resets mCurrentPage to 1 and load-more increments it.
				if (mCurrentPage == 1) {
					mInfos.clear();
				}
				mInfos.addAll(result.body);
				mLoadedPage = mCurrentPage;

				switchDatas();
			}
		});
	}

	/** 按日期归类 **/
	private void switchDatas() {
		if (mInfos == null || mInfos.size() <= 0) {
			updateUI(null);
			return;
		}

		TreeMap<String, ArrayList<NoticeInfo>> map = new TreeMap<String, ArrayList<NoticeInfo>>();

		List<NoticeInfo> infos;
		for (NoticeInfo info : mInfos) {
			if (info == null) {
				continue;
			}
			// Notices are grouped by short-date string and keep the order of mInfos within each
			// group.
			String time = BaseUtil.getShortDate(info.createTime);
			if (map.containsKey(time)) {
				infos = map.get(time);
				infos.add(info);
			} else {
				ArrayList<NoticeInfo> list = new ArrayList<NoticeInfo>();
				list.add(info);
				map.put(time, list);
			}
		}
		// 按日期倒序
		map = sortMapByKey(map);

		updateUI(map);
	}

	/**
	 * Null or empty input gives a new empty map. Otherwise the keys are copied into a map ordered
	 * key2-before-key1, which reverses natural order.
	 */
	private TreeMap<String, ArrayList<NoticeInfo>> sortMapByKey(Map<String, ArrayList<NoticeInfo>> oriMap) {
		if (oriMap == null || oriMap.isEmpty()) {
			return new TreeMap<String, ArrayList<NoticeInfo>>();
		}
		TreeMap<String, ArrayList<NoticeInfo>> sortedMap = new TreeMap<String, ArrayList<NoticeInfo>>(new Comparator<String>() {
			public int compare(String key1, String key2) {
				return (key2).compareTo(key1);
			}
		});
		sortedMap.putAll(oriMap);
		return sortedMap;
	}

	private void updateUI(TreeMap<String, ArrayList<NoticeInfo>> mMap) {
		// Views are removed before the null check, so every call rebuilds the list instead of
		// appending to it.
		ll_content.removeAllViews();
		if (mMap == null || mMap.isEmpty()) {
			return;
		}

		View view;
		TextView tv_date;
		LinearLayout sub_content;
		List<NoticeInfo> infos;
		View subView;
		for (String key : mMap.keySet()) {
			view = View.inflate(getActivity(), R.layout.notice_item_1, null);
			tv_date = (TextView) view.findViewById(R.id.notice_item_1_tv_date);
			sub_content = (LinearLayout) view.findViewById(R.id.notice_item_1_ll_content);

			tv_date.setText(BaseUtil.getStringValue(key));

			infos = mMap.get(key);
			if (infos != null && infos.size() > 0) {
				for (NoticeInfo info : infos) {
					if (info == null) {
						continue;
					}
					subView = ViewUtils.getNoticeItemView(getActivity(), info);
					if (subView != null) {
						sub_content.addView(subView);
						// A divider follows every item, including the last one in a group.
						sub_content.addView(getLineBroadView(getActivity()));
					}
				}
			}

			ll_content.addView(view);
		}
	}

	private void updateBtn() {
		rl_chat.setBackgroundResource(mModel == MODEL_CHAT ? R.drawable.msg_border_left_select : R.drawable.msg_border_left_normal);
		tv_chat.setTextColor(mModel == MODEL_CHAT ? ContextCompat.getColor(getActivity(), R.color.status_default) : ContextCompat.getColor(getActivity(), R.color.font_color_white));
		rl_notify.setBackgroundResource(mModel == MODEL_NOTIFY ? R.drawable.msg_border_right_select : R.drawable.msg_border_right_normal);
		tv_notify.setTextColor(mModel == MODEL_NOTIFY ? ContextCompat.getColor(getActivity(), R.color.status_default) : ContextCompat.getColor(getActivity(), R.color.font_color_white));
		// Chat mode hides the notification list and shows the add button. Notification mode shows
		// the more button instead. The chat fragment itself is not toggled here.
		mMaterialRefreshLayout.setVisibility(mModel == MODEL_CHAT ? View.GONE : View.VISIBLE);
		iv_add.setVisibility(mModel == MODEL_CHAT ? View.VISIBLE : View.GONE);
		iv_more.setVisibility(mModel == MODEL_CHAT ? View.GONE : View.VISIBLE);
	}

	private void initStatusView() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_status.getLayoutParams();
		// The spacer view takes the status bar height so the content starts below it.
		params.height = MyApp.STATUS_HEIGHT;
		view_status.setLayoutParams(params);
	}

	public void initPopupView(View view, ArrayList<Menu> menusPlus) {
		int count = menusPlus.size();
		int width = BaseAct.dip2px(getActivity(), 120);
		// The size grows with the number of entries. For example, two menus give 120dp by 20 + 2 *
		// 40 = 100dp.
		int height = BaseAct.dip2px(getActivity(), 20 + count * 40);

		LinearLayout mView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_add_popup_list, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		mView.setLayoutParams(params);

		for (Menu m : menusPlus) {
			View v = getPopItemView(m);
			if (v != null) {
				mView.addView(v);
			}
		}

		// 创建弹窗
		mPopupWindow = new PopupWindow(mView, width, height, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		// Outside touches dismiss a PopupWindow reliably only when it has a background drawable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// The window is dimmed to 0.3 while the popup shows. poponDismissListener restores 1.0 on
		// every dismissal path.
		backgroundAlpha(0.3f);
		mPopupWindow.setOnDismissListener(new poponDismissListener());

		// The popup is shifted 83dp left and 10dp up from the anchor's bottom-left corner.
		mPopupWindow.showAsDropDown(view, -1 * dip2px(getActivity(), 83), -1 * dip2px(getActivity(), 10));
	}

	private View getPopItemView(final Menu menu) {
		View view = View.inflate(getActivity(), R.layout.home_add_popup_list_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.home_pop_item_iv);
		TextView tv = (TextView) view.findViewById(R.id.home_pop_item_tv);
		iv.setImageResource(menu.menuIconRes);
		tv.setText(BaseUtil.getStringValue(menu.menuName));

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before navigating, which also triggers the alpha restore.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				// The menu entry is identified by its icon resource, not by its name, so changing
				// the icon in onClick breaks this mapping. Every other icon opens the contacts
				// list.
				if (menu.menuIconRes == R.drawable.qunliao_tanchuang_ico) {// 创建群聊
					PersonSelectAct.show(getActivity(), null, Integer.MAX_VALUE);
				} else {// 通讯录
					loadContactsOrgs(getActivity());
				}
			}
		});
		return view;
	}

	/**
	 * This method is static so other screens can call it with their own Activity. Only the first
	 * returned organisation is opened, and an empty list does nothing.
	 */
	public static void loadContactsOrgs(final Activity context) {
		Map<String, String> map = new HashMap<>();
		OkHttpHelper.getInstance().post(Config.getRealURL(context, "%s/my/contacts/orgs"), map, new LoadingCallback<OrgListResult>(context, false, null) {
			@Override
			public void success(OrgListResult result) {
				if (result == null || result.body == null || result.body.size() <= 0) {
					return;
				}
				OrgInfo orgInfo = result.body.get(0);
				ContactsListAct.show(context, true, orgInfo.orgId, orgInfo.orgName, "");
			}
		});
	}

	// 设置添加屏幕的背景透明度
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 全部已读
	 */
	private void readAllNotice() {
		Map<String, String> map = new HashMap<>();
		// The value "all" marks every notice as read. On success the local row is created if
		// absent, its notice count is zeroed and saved, and then the count refresh and the list
		// reload are posted in that order.
		map.put("messageId", "all");
		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/my/notice/read"), map, new LoadingCallback<StringResult>(getActivity(), true, null) {
			@Override
			public void success(StringResult result) {
				// 标记未读为零
				MsgCountInfo mMsgCountInfo = new Select().from(MsgCountInfo.class).where(" userId = ? ", MyApp.getUserId_2()).executeSingle();
				if (mMsgCountInfo == null) {
					mMsgCountInfo = new MsgCountInfo(MyApp.getUserId_2(), 0, 0);
				}
				mMsgCountInfo.noticeCount = 0;
				mMsgCountInfo.save();
				EventBus.getDefault().post("EVENT_UPDATE_NOTICE_COUNT");
				EventBus.getDefault().post("EVENT_UPDATE_NOTICE");
			}
		});
	}

	/**
	 * 清空所有
	 */
	private void clearAllNotice() {
		// No parameters are sent. On success only the local notice count is zeroed and the shown
		// views are removed, without a reload.
		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/my/notice/clear"), null, new LoadingCallback<BaseResult>(getActivity(), true, null) {
			@Override
			public void success(BaseResult result) {
				// 标记未读为零
				MsgCountInfo mMsgCountInfo = new Select().from(MsgCountInfo.class).where(" userId = ? ", MyApp.getUserId_2()).executeSingle();
				if (mMsgCountInfo == null) {
					mMsgCountInfo = new MsgCountInfo(MyApp.getUserId_2(), 0, 0);
				}
				mMsgCountInfo.noticeCount = 0;
				mMsgCountInfo.save();
				EventBus.getDefault().post("EVENT_UPDATE_NOTICE_COUNT");
				mInfos.clear();// 连数据一起清：只清视图时，再加载更多会让清掉的通知又显示出来
				mCurrentPage = 1;
				mLoadedPage = 1;
				ll_content.removeAllViews();
			}
		});
	}
}
