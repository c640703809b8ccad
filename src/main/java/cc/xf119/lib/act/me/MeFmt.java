/*
 * Implements the "me" tab fragment: it shows the signed-in user's name, organisation, title and
 * avatar, a grid of menu entries, and rows for unit, car and device. onCreateView binds the views
 * and registers this fragment with EventBus and a head-change broadcast receiver, and onDestroy
 * undoes both. On every onResume, and on the "EVENT_SWITCH_ME" event, getMyInfo posts to /my/info
 * and stores the body in mInfo. That response fills the grid, sets which rows are visible and may
 * start loadCarDetail, and onClick later reads mInfo to choose where the unit and car rows lead.
 * Avatar changes go two ways: a sheet dialog launches the camera or gallery, and a received
 * broadcast carrying an object id runs changeHead.
 */
package cc.xf119.lib.act.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarBindAct;
import cc.xf119.lib.act.home.CarBindListAct;
import cc.xf119.lib.act.home.dynamic.DynamicListAct;
import cc.xf119.lib.act.home.unit.MyUnitAct;
import cc.xf119.lib.act.plan.CollectedPlanAct;
import cc.xf119.lib.adapter.MeGridAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.DiskManager;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.CarDetailResult;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.UserChatInfo;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.bean.UserInfoResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.MenuUtils;
import cc.xf119.lib.view.MyGridView;

import com.activeandroid.query.Select;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的Fragment
 *
 * */
@SuppressLint("InflateParams")
public class MeFmt extends BaseFmt implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult by mListener: the gallery uses 0 and the
	 * camera uses 1.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;

	private View view_status;
	/* 设置 */
	private ImageView iv_setting;
	/* 头部 */
	private TextView tv_name, tv_orgName;
	private RelativeLayout rl_change_head;
	private ImageView iv_head;
	/* 动态 */
	private LinearLayout ll_dt;
	/* 收藏 */
	private LinearLayout ll_sc;
	/* 我的待办 */
	private LinearLayout ll_todo;
	/* 我的应用 */
	private MyGridView mGridView;
	private MeGridAdapter mGridAdapter;
	/* 入驻、 我的车辆、 我的设备 */
	private RelativeLayout rl_myUnit, rl_myCar, rl_myDevice;
	private TextView tv_carNo;
	/**
	 * Created and registered in onCreateView and unregistered in onDestroy, so the two calls must
	 * stay paired on the same activity.
	 */
	private HeadChangedReceiver mHeadChangedReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params come from whatever container
		// the fragment is placed in.
		View view = inflater.inflate(R.layout.tab_me_fmt, null);
		view_status = view.findViewById(R.id.tab_me_view_status);
		iv_setting = (ImageView) view.findViewById(R.id.tab_me_iv_setting);
		tv_name = (TextView) view.findViewById(R.id.tab_me_tv_name);
		tv_orgName = (TextView) view.findViewById(R.id.tab_me_tv_orgName);
		rl_change_head = (RelativeLayout) view.findViewById(R.id.tab_me_rl_change_head);
		iv_head = (ImageView) view.findViewById(R.id.tab_me_iv_head);
		ll_dt = (LinearLayout) view.findViewById(R.id.tab_me_ll_dt);
		ll_sc = (LinearLayout) view.findViewById(R.id.tab_me_ll_sc);
		ll_todo = (LinearLayout) view.findViewById(R.id.tab_me_ll_todo);
		mGridView = (MyGridView) view.findViewById(R.id.tab_me_grid_view);
		rl_myUnit = (RelativeLayout) view.findViewById(R.id.tab_me_rl_myUnit);
		rl_myCar = (RelativeLayout) view.findViewById(R.id.tab_me_rl_myCar);
		tv_carNo = (TextView) view.findViewById(R.id.setting_tv_carNo);
		rl_myDevice = (RelativeLayout) view.findViewById(R.id.tab_me_rl_myDevice);
		rl_change_head.setOnClickListener(this);
		ll_dt.setOnClickListener(this);
		ll_sc.setOnClickListener(this);
		ll_todo.setOnClickListener(this);
		rl_myUnit.setOnClickListener(this);
		rl_myCar.setOnClickListener(this);
		rl_myDevice.setOnClickListener(this);
		iv_setting.setOnClickListener(this);

		// 注册EventBus
		EventBus.getDefault().register(this);

		// Must run after view_status is bound, because it rewrites that view's layout params.
		initStatusView();
		if (MyApp.getUser_2() != null) {
			tv_name.setText(MyApp.getUser_2().realname);

			// The two parts are joined with " - " only when both are non-empty: orgName "A" with
			// title "B" gives "A - B", while "A" with an empty title gives just "A".
			final String orgName = MyApp.getOrgName();
			final String title = MyApp.getUserTitle();
			StringBuffer sb = new StringBuffer("");
			if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(title)) {
				sb.append(orgName).append(title);
			} else {
				sb.append(orgName).append(" - ").append(title);
			}
			tv_orgName.setText(sb.toString());
		}

		mGridAdapter = new MeGridAdapter(getActivity());
		mGridView.setAdapter(mGridAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Each grid cell carries a MeGridAdapter.ViewHolder as its tag, and the menu to
				// open is read from its mBean.
				final MeGridAdapter.ViewHolder holder = (MeGridAdapter.ViewHolder) v.getTag();
				final Menu mBean = holder.mBean;
				// Nothing opens when the cell has no bean or no user is signed in, because the
				// user's org is needed to build the MenuParam.
				if (mBean != null && MyApp.getUser_2() != null) {
					MenuUtils.openMenu(getActivity(), mBean, new MenuParam(MyApp.getUser_2().org));
				}
			}
		});

		if (MyApp.getUser_2() != null) {
			// The stored head icon is passed through Config.getImageOrVideoPath with a size tag
			// before it is shown rounded.
			GlideUtils.showRound(getActivity() , Config.getImageOrVideoPath(MyApp.getUser_2().headIcon, "Android_Image_120_120"), iv_head, 5);
		}

		mHeadChangedReceiver = new HeadChangedReceiver();
		IntentFilter switchCityFilter = new IntentFilter();
		// This is the same string as HeadChangedReceiver.ACTION.
		switchCityFilter.addAction("BODTEC_CHANGE_HEAD");
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within this app. Older versions
		// take only senders that hold the app's own signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mHeadChangedReceiver, switchCityFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mHeadChangedReceiver, switchCityFilter, "com.bodtec.fire.permission.CHANGE_HEAD", null);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Every view in this chain was given this listener in
		// onCreateView.
		int i = v.getId();
		if (i == R.id.tab_me_rl_change_head) {
			new OarageSheetDialog(getActivity()).builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener)
					.addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener)
					.show();
		} else if (i == R.id.tab_me_ll_dt) {
			DynamicListAct.show(getActivity() , 2);
		} else if (i == R.id.tab_me_ll_sc) {
			CollectedPlanAct.show(getActivity() ,  1);
		} else if (i == R.id.tab_me_ll_todo) {
			TodoAct.show(getActivity());
		} else if (i == R.id.tab_me_rl_myUnit) {
			// mInfo is null until the first successful /my/info response, so the unit row does
			// nothing before then.
			if (mInfo != null && !TextUtils.isEmpty(mInfo.manageredEnterpriseId)) {
				MyUnitAct.show(getActivity() , mInfo.manageredEnterpriseId);
			}
		} else if (i == R.id.tab_me_rl_myCar) {
			// With a managed car id, the row opens that car's binding screen; otherwise it opens
			// the car list for the managed enterprise, passing 1.
			if (!TextUtils.isEmpty(mInfo.manageredCarId)) {
				CarBindAct.show(getActivity(), mInfo.manageredCarId);
			} else {
				CarBindListAct.show(getActivity(), mInfo.manageredEnterpriseId, 1);
			}
		} else if (i == R.id.tab_me_rl_myDevice) {
			MeVideoListAct.show(getActivity());
		} else if (i == R.id.tab_me_iv_setting) {
			SettingAct.show(getActivity());
		}
	}

	@Override
	public void onResume() {
		// Refetching on each resume keeps the rows and grid in step with the server after
		// returning from other screens.
		super.onResume();

		getMyInfo();
	}

	// EventBus函数
	public void onEventMainThread(String event) {
		// Empty events are dropped, and only "EVENT_SWITCH_ME" triggers a refetch.
		if (TextUtils.isEmpty(event)) {
			return;
		}

		if ("EVENT_SWITCH_ME".equals(event)) {
			getMyInfo();
		}
	}

	/**
	 * Inner class, so it can call changeHead on this fragment. It ignores a null intent and an
	 * empty or missing "objId" extra.
	 */
	public class HeadChangedReceiver extends BroadcastReceiver {
		public final static String ACTION = "BODTEC_CHANGE_HEAD";
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String objId = intent.getStringExtra("objId");
				if (!TextUtils.isEmpty(objId)) {
					changeHead(objId);
				}
			}
		}
	}

	/**
	 * Set only by a successful getMyInfo response that has a body, and read by onClick.
	 */
	private UserInfo mInfo = null;
	private void getMyInfo() {
		// Both rows are hidden before the request so they stay hidden if it fails or returns no
		// body. The device row is not reset here.
		rl_myUnit.setVisibility(View.GONE);
		rl_myCar.setVisibility(View.GONE);

		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/my/info"), null, new LoadingCallback<UserInfoResult>(getActivity(), false, null) {
			@Override
			public void success(UserInfoResult result) {
				if (result != null && result.body != null) {
					mInfo = result.body;
					if (mInfo.menusMyCenter != null) mGridAdapter.setList(mInfo.menusMyCenter);

					rl_myUnit.setVisibility(!TextUtils.isEmpty(mInfo.manageredEnterpriseId) ? View.VISIBLE : View.GONE);
					// With no orgId and no enterprise stationType, the car row shows only when a
					// car is already managed, and the device row is hidden. If either value is
					// present, both rows show.
					if (TextUtils.isEmpty(mInfo.orgId) && (mInfo.enterprise == null || TextUtils.isEmpty(mInfo.enterprise.stationType))) {
						if (!TextUtils.isEmpty(mInfo.manageredCarId)) {
							rl_myCar.setVisibility(View.VISIBLE);
						} else {
							rl_myCar.setVisibility(View.GONE);
						}
						rl_myDevice.setVisibility(View.GONE);
					} else {
						rl_myCar.setVisibility(View.VISIBLE);
						rl_myDevice.setVisibility(View.VISIBLE);
					}
					// The plate text is filled by a second request; with no car id the label reads
					// "未绑定" instead.
					if (TextUtils.isEmpty(mInfo.manageredCarId)) {
						tv_carNo.setText("未绑定");
					} else {
						loadCarDetail(mInfo.manageredCarId);
					}
				}
			}
		});
	}

	// 获取车辆详情
	public void loadCarDetail(String carId) {
		// An empty id is rejected before any request is made, so tv_carNo keeps its previous text.
		if (TextUtils.isEmpty(carId)) {
			return ;
		}

		Map<String,String> map = new HashMap<>();
		map.put("carId", carId);
		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/station/car/detail"), map, new LoadingCallback<CarDetailResult>(getActivity(), false, null) {
			@Override
			public void success(CarDetailResult result) {
				if (result != null && result.body != null) {
					// The label is changed only when the response has a body.
					tv_carNo.setText("车牌号：" + result.body.carPlateNumber);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations made in onCreateView, before the superclass tears the fragment
		// down.
		EventBus.getDefault().unregister(this);

		getActivity().unregisterReceiver(mHeadChangedReceiver);
		super.onDestroy();
	}

	/**
	 * 选择照片返回值
	 * */
	public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			// Case 1 starts the camera with its output directed to getImageUri(), and case 2 opens
			// the gallery picker; any other value does nothing.
			switch (which) {
				//拍照
				case 1:
					// 调用系统的拍照功能
					Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
					// The read and write grants on the intent let the camera app use the
					// file-provider URI passed as EXTRA_OUTPUT.
					intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(intentCamera, CAMERA_REQUEST_CODE);
					break;
				//从相册选取
				case 2:
					// 调用系统图库内容
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
					break;
			}
		}
	};

	/**
	 * 获取缓存图片路径
	 */
	private Uri getImageUri() {
		// Every capture writes to the same fixed path, so each photo overwrites the previous one.
		// The camera app is handed it through the file provider, as Android 7+ requires.
		return FileProvider.getUriForFile(getActivity(), "com.bodtec.fire.fileprovider", new File(DiskManager.PATH_HEAD));
	}

	/**
	 * 改变头像
	 */
	private void changeHead(final String objectId) {
		// Only the avatar is sent to /my/modify, keyed by the uploaded object id, with "password"
		// set to an empty string.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("password", "");
		map.put("headIcon", objectId);
		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/my/modify"), map,
				new LoadingCallback<BaseResult>(getActivity(), true, null) {
					@Override
					public void success(BaseResult result) {
						toast("头像上传成功！");
						// The same short URL is used for the on-screen image, the local database
						// rows and the RongIM user info, so all three show the same avatar.
						String headIcon = BaseUtil.getHeadShortUrl(Config.getImageOrVideoPath(objectId));
						GlideUtils.showRound(getActivity(), headIcon, iv_head, 5);
						//将本地数据库UserInfo、UserChatInfo中的头像地址进行更新
						UserInfo userInfo = new Select().from(UserInfo.class).executeSingle();
						userInfo.headIcon = headIcon;
						userInfo.save();
						UserChatInfo userChatInfo = new Select().from(UserChatInfo.class).where(" userId = ? ", MyApp.getUser_2().userId).executeSingle();
						if(userChatInfo != null){
							userChatInfo.headIcon = headIcon;
							userChatInfo.save();
						}
						//刷新融云的UserInfo
						final io.rong.imlib.model.UserInfo rcUserInfo = new io.rong.imlib.model.UserInfo(MyApp.getUser_2().userId, MyApp.getUser_2().realname,
								Uri.parse(headIcon));
						// Refreshes the RongIM cache and sets the current user info so chat views
						// pick up the new avatar, and has the user info attached to outgoing
						// messages.
						RongIM.getInstance().refreshUserInfoCache(rcUserInfo);
						RongIM.getInstance().setCurrentUserInfo(rcUserInfo);
						RongIM.getInstance().setMessageAttachedUserInfo(true);
					}
				});
	}

	/**
	 * 初始化状态栏高度
	 */
	private void initStatusView() {
		// The cast requires view_status to sit inside a LinearLayout. Its height is set to the
		// status bar height stored in MyApp.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_status.getLayoutParams();
		params.height = MyApp.STATUS_HEIGHT;
		view_status.setLayoutParams(params);
	}
}
