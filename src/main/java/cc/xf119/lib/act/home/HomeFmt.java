/*
 * Home tab fragment: it builds the page, wires two copies of each quick-action control into one
 * click handler, and cross-fades two top bars as the scroll view moves. The fade fraction is kept
 * in mAlpha, and onClick reads it to decide which copy of a control may respond. A location
 * request starts on every resume. The location answer, pull-to-refresh and the long-press posts
 * all lead to getMyInfo, which stores the result in mInfo and then refills the menu grid and the
 * card list. The "+" controls open a popup built from mInfo.menusPlus, and the window is dimmed
 * until that popup is dismissed.
 */
package cc.xf119.lib.act.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.latent.LatentAddAct;
import cc.xf119.lib.adapter.HomeGridAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.HomeCardInfo;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.bean.UserInfoResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.libs.zxing.activity.CaptureAct;
import cc.xf119.lib.utils.CardUtils;
import cc.xf119.lib.utils.LocationUtilFmt;
import cc.xf119.lib.utils.MenuUtils;
import cc.xf119.lib.view.MyGridView;
import cc.xf119.lib.view.ScrollViewChangedInterface;
import cc.xf119.lib.view.ScrollViewHasGridViewOne;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
@SuppressLint("InflateParams")
public class HomeFmt extends BaseFmt implements View.OnClickListener {
	/**
	 * Request code given to startActivityForResult when either scan control launches CaptureAct.
	 */
	public static final int REQUEST_CODE = 10;
	/**
	 * Holds the popup from the latest initPopupView call, so a popup item's click can dismiss it.
	 */
	private PopupWindow mPopupWindow;
	ScrollViewHasGridViewOne mScrollView;
	HomeGridAdapter mGridAdapter;
	MyGridView mGridView;
	MaterialRefreshLayout mMaterialRefreshLayout;

	LinearLayout ll_top_sm,ll_top_report,ll_top_around,ll_list,ll_content; // 快捷操作
	ImageView iv_myInfo,iv_add,iv_sm,iv_report,iv_around,iv_add2,iv_search;
	ImageView iv_myInfo2;
	/**
	 * view_top_two is the bar shown at the top of the page. view_top_one replaces it once the
	 * content has scrolled 90dp.
	 */
	RelativeLayout view_top_one,view_top_two,rl_search;
	View view_status;

	private LatLng mLatlng;
	private UserInfo mInfo;
	/**
	 * Scroll offset divided by 90dp, not clamped: 0 at the top, 1 or more after scrolling at least
	 * 90dp. Each control exists twice, and one copy responds only at mAlpha <= 0, the other only
	 * at mAlpha >= 1. While the bars are part-way through a fade (0 < mAlpha < 1), no quick action
	 * responds.
	 */
	private float mAlpha = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Every click on these controls goes to this fragment's onClick. This must run before
	 * initStatusView and initScrollViewListener, which use the fields set here.
	 */
	private void initViews(View view) {
		view_status = view.findViewById(R.id.tab_home_view_status);

		view_top_one = (RelativeLayout) view.findViewById(R.id.home_top_one);
		view_top_two = (RelativeLayout) view.findViewById(R.id.home_top_two);

		iv_myInfo = (ImageView) view.findViewById(R.id.tab_home_iv_myInfo);
		iv_add = (ImageView) view.findViewById(R.id.tab_home_iv_add);
		rl_search = (RelativeLayout) view.findViewById(R.id.tab_home_rl_search);

		iv_myInfo2 = (ImageView) view.findViewById(R.id.tab_home_iv_myInfo2);
		iv_add2 = (ImageView) view.findViewById(R.id.tab_home_iv_add2);
		iv_sm = (ImageView) view.findViewById(R.id.home_iv_sm);
		iv_report = (ImageView) view.findViewById(R.id.home_iv_report);
		iv_around = (ImageView) view.findViewById(R.id.home_iv_around);
		iv_search = (ImageView) view.findViewById(R.id.home_iv_search);

		ll_top_sm = (LinearLayout) view.findViewById(R.id.home_ll_sm);
		ll_top_report = (LinearLayout) view.findViewById(R.id.home_ll_report);
		ll_top_around = (LinearLayout) view.findViewById(R.id.home_ll_around);

		mGridView = (MyGridView) view.findViewById(R.id.home_grid_view);
		ll_list = (LinearLayout) view.findViewById(R.id.home_ll_list);

		mScrollView = (ScrollViewHasGridViewOne) view.findViewById(R.id.home_scroll_view);
		mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.home_refresh);
		
		ll_content = (LinearLayout) view.findViewById(R.id.home_ll_content);

		iv_myInfo.setOnClickListener(this);
		iv_myInfo2.setOnClickListener(this);

		iv_add.setOnClickListener(this);
		iv_add2.setOnClickListener(this);

		rl_search.setOnClickListener(this);

		iv_search.setOnClickListener(this);

		ll_top_sm.setOnClickListener(this);
		iv_sm.setOnClickListener(this);

		ll_top_report.setOnClickListener(this);
		iv_report.setOnClickListener(this);

		ll_top_around.setOnClickListener(this);
		iv_around.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tab_home_iv_myInfo) {
			// Opens the stored user's detail page only when MyApp holds a user with a non-empty
			// userId.
			if(mAlpha <= 0 && MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().userId)) {
				UserDetailAct.show(getActivity(), MyApp.getUser_2().userId, false);
			}
		}
		else if(id == R.id.tab_home_iv_myInfo2) {
			if(mAlpha >= 1 && MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().userId)) {
				UserDetailAct.show(getActivity(), MyApp.getUser_2().userId, false);
			}
		}
		else if(id == R.id.tab_home_iv_add) {
			// mInfo stays null until the first successful getMyInfo, so taps before then, or with
			// no plus menus, do nothing.
			if(mAlpha <= 0 && mInfo != null && mInfo.menusPlus != null && mInfo.menusPlus.size() > 0) {
				initPopupView(v,mInfo.menusPlus);
			}
		}
		else if(id == R.id.tab_home_iv_add2) {
			if(mAlpha >= 1 && mInfo != null && mInfo.menusPlus != null && mInfo.menusPlus.size() > 0) {
				initPopupView(v,mInfo.menusPlus);
			}
		}
		else if(id == R.id.tab_home_rl_search) {
			if(mAlpha <= 0) {
				SearchAct.show(getActivity(),new SearchParamBean(2));
			}
		}
		else if(id == R.id.home_iv_search) {
			if(mAlpha >= 1) {
				SearchAct.show(getActivity(),new SearchParamBean(2));
			}
		}
		else if(id == R.id.home_ll_sm) {
			if(mAlpha <= 0) {
				startActivityForResult(new Intent(getActivity(), CaptureAct.class), REQUEST_CODE);
			}
		}
		else if(id == R.id.home_iv_sm) {
			if(mAlpha >= 1) {
				startActivityForResult(new Intent(getActivity(), CaptureAct.class), REQUEST_CODE);
			}
		}
		else if(id == R.id.home_ll_report) {
			if(mAlpha <= 0) {
				LatentAddAct.show(getActivity());
			}
		}
		else if(id == R.id.home_iv_report) {
			if(mAlpha >= 1) {
				LatentAddAct.show(getActivity());
			}
		}
		else if(id == R.id.home_ll_around) {
			if(mAlpha <= 0) {
				SearchMapAct.show(getActivity(), 1, null);
			}
		}
		else if(id == R.id.home_iv_around) {
			if(mAlpha >= 1) {
				SearchMapAct.show(getActivity(), 1, null);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tab_home_fmt, null);
		initViews(mView);
		// Paired with the unregister in onDestroy, so onEventMainThread receives string events
		// while the fragment is alive.
		EventBus.getDefault().register(this);  //EventBus 注册

		initStatusView(); // 初始化 状态栏高度 view

		mGridAdapter = new HomeGridAdapter(getActivity());
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Grid cells carry a HomeGridAdapter.ViewHolder tag holding their Menu. The grid
				// only gets items in updateGridDatas, after mInfo is set, so mInfo.org is
				// available by the time a cell can be tapped.
				HomeGridAdapter.ViewHolder holder = (HomeGridAdapter.ViewHolder) view.getTag();
				Menu mBean = holder.mBean;
				if(mBean != null) {
					MenuUtils.openMenu(getActivity(), mBean,new MenuParam(mInfo.org));
				}
			}
		});

		// Pull-down only: a refresh re-fetches user info, and getMyInfo hands this layout to its
		// callback.
		mMaterialRefreshLayout.setLoadMore(false);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				getMyInfo();
			}
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
			}
		});

		// If a separate package is installed, a one-button warning dialog appears each time this
		// view is created.
		boolean installed = BaseUtil.isAppInstalled(getActivity(), "cn.bodtec.fire");
		if(installed) {
			new OarageAlertDialog(getActivity()).builder().setTitle("重要提示")
			.setMsg("您已安装最新版本，请手动卸载老版本，否则程序将无法运行！")
			.setNegativeButton("知道了", null).show();
		}

		initScrollViewListener();

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initScrollViewListener(){
		mScrollView.setScrollChanged(new ScrollViewChangedInterface() {
			@Override
			public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
				// Example: if dip2px gives 180 pixels, t = 90 yields 0.5, so both bars are visible
				// at half opacity. t = 270 yields 1.5, so only view_top_one stays visible.
				float alpha = (float)t / dip2px(getActivity(), 90);
				mAlpha = alpha;
				//渐变透明度
				view_top_one.setAlpha(alpha);
				view_top_two.setAlpha(1 - alpha);
				// At either end, the bar faded to zero is set GONE. In between, both stay VISIBLE,
				// which is why onClick also checks mAlpha.
				if(alpha <= 0) {
					view_top_one.setVisibility(View.GONE);
					view_top_two.setVisibility(View.VISIBLE);
				}
				else if(alpha >= 1) {
					view_top_one.setVisibility(View.VISIBLE);
					view_top_two.setVisibility(View.GONE);
				}
				else {
					view_top_one.setVisibility(View.VISIBLE);
					view_top_two.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onResume() {
		// Each resume starts a fresh location request, whose answer comes back through
		// getLocationLatLng.
		super.onResume();
		// 定位
		new LocationUtilFmt(this).startLocation();
	}

	@Override
	public void getLocationLatLng(final LatLng latlng) {
		// The location callback may arrive off the main thread. A null fix keeps the last point,
		// and each answer, with a fix or without, reloads the user info.
		this.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(latlng != null) {
					mLatlng = latlng;
				}
				getMyInfo();
			}
		});
	}

	/**
	 * Public hook that adds long-press actions to the scan and nearby quick controls. Returning
	 * false leaves each long press unconsumed, so the control's normal click still runs on
	 * release.
	 */
	public void setLongPressListener(){

		ll_top_sm.setOnLongClickListener(new View.OnLongClickListener() {  //长按-新村快乐
			@Override
			public boolean onLongClick(View view) {
				switchCover(true);
				return false;
			}
		});

		ll_top_around.setOnLongClickListener(new View.OnLongClickListener() {  //长按-红包拿来
			@Override
			public boolean onLongClick(View view) {
				switchCover(false);
				return false;
			}
		});
	}

	/**
	 * true picks the first path and false the second. The %s is filled in by Config.getRealURL.
	 * The post has no body, and on success user info is reloaded so the grid and cards show the
	 * server's new state.
	 */
	private void switchCover(boolean faHongBao){
		String link = "";
		if(faHongBao){
			link = "%s/public/xincunkuaile";
		}else{
			link = "%s/public/hongbaonalai";
		}
		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), link), null, new LoadingCallback<UserInfoResult>(getActivity(), null) {
			@Override
			public void success(UserInfoResult result) {
				getMyInfo();
			}
		});
	}

	private void initStatusView(){
		// The cast needs view_status to sit inside a LinearLayout. Its height becomes the status
		// bar height stored in MyApp.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_status.getLayoutParams();
		params.height = MyApp.STATUS_HEIGHT;
		view_status.setLayoutParams(params);
	}

	/**
	 * A null result or body is ignored, leaving the previous mInfo and views unchanged. mInfo is
	 * assigned before both fill steps because both read it.
	 */
	private void getMyInfo() {
		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/my/info"), null,
				new LoadingCallback<UserInfoResult>(getActivity(), false,mMaterialRefreshLayout) {
			@Override
			public void success(UserInfoResult result) {
				if(result != null && result.body != null) {
					mInfo = result.body;
					updateGridDatas(); // 填充功能菜单
					updateListDatas(mInfo.dutyId,mInfo.cards); // 填充卡片列表
				}
			}
		});
	}

	private void updateGridDatas() {
		// A null or empty menu list leaves the grid's previous contents in place.
		if(mInfo.menus != null && mInfo.menus.size()>0) {
			ArrayList<Menu> mList = new ArrayList<Menu>();
			for (Menu m : mInfo.menus) {
				// A menu is kept only if its userConfig exists with menuConfigVisable == 1. Type
				// matching ignores case. HTML5 and HTML5+ menus always pass, NATIVE menus pass
				// only if their key is in MenuUtils.MENU_LIST, and any other type is dropped.
				if(m.userConfig != null && m.userConfig.menuConfigVisable == 1){
					if ("HTML5".equalsIgnoreCase(m.menuType) || "HTML5+".equalsIgnoreCase(m.menuType)) {
						mList.add(m);
					} else if ("NATIVE".equalsIgnoreCase(m.menuType)) {
						// 选择本地菜单 NATIVE类型（放在list列表里面）
						if(MenuUtils.MENU_LIST.contains(m.menuKey)) {
							mList.add(m);
						}
					}
				}
			}
			// Up to 8 menus are shown as they are. With more, the first 7 plus a synthetic entry
			// fill 8 cells; for example, 11 menus show items 0 to 6 and then the extra entry.
			if(mList.size() <= 8) {
				mGridAdapter.setList(mList);
			}
			else {
				ArrayList<Menu> menus = new ArrayList<Menu>();
				int count = 7;
				if(mList.size() < 8) {
					count = mList.size();
				}
				for(int i = 0; i < count; i++) {
					menus.add(mList.get(i));
				}
				// Synthetic eighth cell with id "-100". What tapping it does is decided by
				// MenuUtils.openMenu.
				menus.add(new Menu("-100","全部"));
				mGridAdapter.setList(menus);
			}
		}
	}

	private void updateListDatas(String dutyId, List<HomeCardInfo> cardList) {
		// Old cards are cleared first, so each reload replaces the list instead of appending to
		// it.
		ll_list.removeAllViews();
		CardUtils.addCardView(getActivity(), dutyId, cardList, ll_list);
	}

	/**
	 * Size is 120dp wide and count*40+20 dp tall; for example, 3 plus menus give 140dp. Each call
	 * replaces mPopupWindow with a new popup.
	 */
	public void initPopupView(View view,ArrayList<Menu> menusPlus) {

		int count = menusPlus.size();
		int width = BaseAct.dip2px(getActivity(), 120);
		int height = BaseAct.dip2px(getActivity(), count*40+20);

		LinearLayout mView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_add_popup_list, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		mView.setLayoutParams(params);

		for (final Menu m : menusPlus) {
			View v = getPopItemView(m);
			if(v != null) {
				mView.addView(v);
			}
		}

		// A focusable, touchable popup with a BitmapDrawable background, shown below the anchor
		// and shifted 83dp left and 10dp up.
		mPopupWindow = new PopupWindow(mView, width, height, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Dims the whole activity window before showing. poponDismissListener puts it back to 1.0
		// however the popup is dismissed.
		backgroundAlpha(0.3f);//设置透明度
		mPopupWindow.setOnDismissListener(new poponDismissListener());
		//显示位置
		mPopupWindow.showAsDropDown(view,dip2px(getActivity(),83)*-1,dip2px(getActivity(),10)*-1);
	}

	/**
	 * The icon is loaded by Glide from Config.getImageOrVideoPath, and the label goes through
	 * BaseUtil.getStringValue. A click dismisses the popup first, then opens the menu with
	 * mInfo.org.
	 */
	private View getPopItemView(final Menu menu) {
		View view = View.inflate(getActivity(), R.layout.home_add_popup_list_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.home_pop_item_iv);
		TextView tv = (TextView) view.findViewById(R.id.home_pop_item_tv);

		Glide.with(getActivity()).load(Config.getImageOrVideoPath(menu.menuIcon)).into(iv);
		tv.setText(BaseUtil.getStringValue(menu.menuName));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				MenuUtils.openMenu(getActivity(), menu,new MenuParam(mInfo.org));
			}
		});
		return view;
	}

	/**
	 * Changes the alpha of the host activity's window, so the whole screen is affected, not just
	 * this fragment.
	 */
	public void backgroundAlpha(float bgAlpha){
		android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

	//EventBus
	public void onEventMainThread(String event) {
		// EventBus delivers posted Strings here on the main thread. Empty strings are ignored, and
		// only EVENT_MENU_READ is handled, by asking the grid adapter to refresh its read state.
		if(TextUtils.isEmpty(event)) {
			return;
		}
		if(event.equals("EVENT_MENU_READ")) {
			if(mGridAdapter != null) {
				mGridAdapter.updateReadInfo();
			}
		}
	}

	/**
	 * Undoes the window dimming set in initPopupView.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}

	}

}
