/*
 * Shows a contact's profile with chat, call, vehicle, location and video entries, and can let the
 * viewer add or remove the person as a frequent contact. processLogic reads the person id and
 * collection right from the Intent, sets up the top-right toggle, hides the bottom options when
 * the person is the logged-in user, and calls loadData once. loadData posts to the user detail
 * endpoint and on success stores mUserInfo and calls updateUI. add and remove post to the contacts
 * endpoints and then call loadData again, so the toggle icon follows the server state.
 */
package cc.xf119.lib.act.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.live.LiveDetail2Act;
import cc.xf119.lib.act.home.live.LiveDetailAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.LiveInfo;
import cc.xf119.lib.bean.LoginResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.bean.WebCamsForMe;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LeChangeUtil;

import com.baidu.mapapi.model.LatLng;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录人员详情
 */
public class UserDetailAct extends BaseAct {

	/**
	 * 聊天 呼叫
	 */
	LinearLayout ll_chat;
	LinearLayout ll_call;

	/**
	 * 头像 姓名 描述
	 */
	ImageView    iv_head;
	TextView     tv_name;
	TextView     tv_desc;

	/**
	 * 装备、车辆、位置
	 */
	RelativeLayout rl_zb;
	RelativeLayout rl_car;
	RelativeLayout rl_location;

	/**
	 * Filled only when the person has a car; see updateUI.
	 */
	TextView       tv_car_status;

	/**
	 * Holds the channel rows and then the webcam rows, with a separator view after each row.
	 */
	LinearLayout   videos_ll_content;
	/**
	 * 底部操作
	 */
	LinearLayout ll_option;

	/**
	 * Set from param_1 in processLogic and used for every request and for the car screen.
	 */
	private String mUserId = "";

	/**
	 * Null until the first successful detail load; the location, chat, call and collect handlers
	 * return early while it is null.
	 */
	private UserInfo mUserInfo = null;
	/**
	 * Read from param_2 with a default of false; when false, the top-right collect button is never
	 * made visible or wired here.
	 */
	private boolean hasCollectionRight = false;

	public static void show(Context activity, String userId, boolean collectRight) {
		Intent intent = new Intent(activity, UserDetailAct.class);
		intent.putExtra("param_1", userId);
		// processLogic reads param_2 with getBooleanExtra, so collectRight must be stored as a
		// boolean.
		intent.putExtra("param_2", collectRight);
		activity.startActivity(intent);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.user_detail_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {
		iv_head = (ImageView) findViewById(R.id.contacts_detail_iv_head);
		tv_name = (TextView) findViewById(R.id.contacts_detail_tv_name);
		tv_desc = (TextView) findViewById(R.id.contacts_detail_tv_desc);

		ll_chat = (LinearLayout) findViewById(R.id.contacts_detail_ll_chat);
		ll_call = (LinearLayout) findViewById(R.id.contacts_detail_ll_call);
		rl_zb = (RelativeLayout) findViewById(R.id.contacts_detail_rl_zb);
		rl_car = (RelativeLayout) findViewById(R.id.contacts_detail_rl_car);
		rl_location = (RelativeLayout) findViewById(R.id.contacts_detail_rl_location);
		tv_car_status = (TextView) findViewById(R.id.contacts_detail_tv_car_status);
		videos_ll_content = (LinearLayout) findViewById(R.id.contacts_detail_videos_ll_content);
		/**
		 * 底部操作
		 */
		ll_option=(LinearLayout) findViewById(R.id.contacts_detail_ll_option);
	}

	@Override
	protected void setListener() {
		// Routes taps on these five views to onClick below; the collect button is wired separately
		// in processLogic.
		setOnclickListener(this, R.id.contacts_detail_rl_zb,
				R.id.contacts_detail_ll_chat, R.id.contacts_detail_ll_call,
				R.id.contacts_detail_rl_car, R.id.contacts_detail_rl_location);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the tap first, and the branches below act only on the ids
		// registered in setListener.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.contacts_detail_rl_zb) {
			System.out.println("装备");
		} else if (id == R.id.contacts_detail_rl_car) {
		    // This branch needs only the id, so it works before the detail has loaded.
		    CarDetailAct.show(UserDetailAct.this,mUserId);
		} else if (id == R.id.contacts_detail_rl_location) {
			// 详情未加载时无位置可显示
			if (mUserInfo == null) {
				return;
			}
			// locationLat and locationLng are compared with null in updateUI, so they are object
			// values; updateUI hides this row when either one is null or there is no car.
			LatLng latLng = new LatLng(mUserInfo.locationLat,mUserInfo.locationLng);
			SearchMapAct.show(UserDetailAct.this, 2,latLng);
		} else if (id == R.id.contacts_detail_ll_chat) {
			// Chat needs both the id and a display name; if either is empty, the tap does nothing.
			if(mUserInfo == null || TextUtils.isEmpty(mUserInfo.userId)||TextUtils.isEmpty(mUserInfo.realname)){
				return;
			}
			RongIM.getInstance().startPrivateChat(this, mUserInfo.userId, mUserInfo.realname);
		} else if (id == R.id.contacts_detail_ll_call) {
			if(mUserInfo == null || TextUtils.isEmpty(mUserInfo.phone)){
				return;
			}
			// Without the CALL_PHONE grant the tap returns silently, since no permission request
			// is made here. ACTION_CALL below dials directly instead of opening the dialer.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mUserInfo.phone)));
		}
	}

	@Override
	protected void processLogic() {
		mUserId = ActUtil.getString(this, "param_1");
		//是否拥有收藏权限
		hasCollectionRight=getIntent().getBooleanExtra("param_2",false);
		if(hasCollectionRight){
			this.mRLTopRightOne.setVisibility(View.VISIBLE);
			setTopRightIv(R.drawable.yuan_ylcx_xq_ico_choucang);

			// The toggle reads mUserInfo.contacts: null means the person is not yet a frequent
			// contact, so the tap adds; otherwise it removes. Taps before the first load are
			// ignored.
			mRLTopRightOne.setOnClickListener(view->{
				if (mUserInfo == null) {
					return;
				}
				if (mUserInfo.contacts == null) {
					add();
				}else{
					remove();
				}
			});
		}

		// The ids are compared ignoring case; viewing one's own profile hides the bottom option
		// bar.
		if(MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().userId)){
			if(MyApp.getUser_2().userId.equalsIgnoreCase(mUserId)){
				ll_option.setVisibility(View.GONE);
			}
		}
		/**********获取数据***************/
		loadData();
	}
	/**********获取数据***************/
	public void loadData() {
		if (TextUtils.isEmpty(mUserId)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("userId", mUserId);
		// contacts is requested so that updateUI and the collect toggle can tell whether the
		// person is already a frequent contact.
		map.put("include", "car,live,location,contacts");//需要返回的用户信息类型，多个类型用逗号分割
		OkHttpHelper.getInstance().post(Config.getRealURL(UserDetailAct.this,"%s/user/detail"), map,
				new LoadingCallback<LoginResult>(this, true, null) {
					@Override
					public void success(LoginResult result) {
						if (null != result && null != result.body) {
							mUserInfo = result.body;
							updateUI();
						}
					}
				});
	}

	//加入常用联系人
	public void add() {
		if (TextUtils.isEmpty(mUserId)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("userId", mUserId);
		OkHttpHelper.getInstance().post(Config.getRealURL(UserDetailAct.this,"%s/my/contacts/add"),
				map, new LoadingCallback<BaseResult>(this, true, null) {
					@Override
					public void success(BaseResult result)  {
						// The toast and reload run whenever the callback reports success, without
						// reading result; the reload refreshes contacts and therefore the icon.
						toast("设为常用联系人成功！");
						loadData();
					}
				});
	}
	
	//移除常用联系人
		public void remove() {
			if (TextUtils.isEmpty(mUserId)) {
				return;
			}
			Map<String, String> map = new HashMap<>();
			map.put("userId", mUserId);
			OkHttpHelper.getInstance().post(Config.getRealURL(UserDetailAct.this,"%s/my/contacts/remove"),
				map, new LoadingCallback<BaseResult>(this, true, null) {
					@Override
					public void success(BaseResult result)  {
						// Reloading lets updateUI reset the icon from the fresh contacts value.
						toast("移除常用联系人成功！");
						loadData();
					}
				});
		}

	public void updateUI() {
		if (null == mUserInfo) {
			return;
		}
		// The icon reflects the last loaded contacts value: the plain icon when it is null, the
		// _02 variant otherwise.
		if (mUserInfo.contacts == null) {
			setTopRightIv(R.drawable.yuan_ylcx_xq_ico_choucang);
		}else{
			setTopRightIv(R.drawable.yuan_ylcx_xq_ico_choucang_02);
		}
		//根据 car 和 userBusinessState 判断
		rl_car.setVisibility(mUserInfo.car==null?View.GONE:View.VISIBLE);
		// The location row needs a car and both coordinates; for example, a person with a car but
		// no latitude gets no location row.
		rl_location.setVisibility(mUserInfo.car==null || mUserInfo.locationLat==null || mUserInfo.locationLng==null?View.GONE:View.VISIBLE);
		if(mUserInfo.car!=null) {
			// "10" and any unmatched value, including null, show the same standby text and grey
			// colour. "20" and "30" each get their own text and colour.
			if(!TextUtils.isEmpty(mUserInfo.userBusinessState)&&"10".equals(mUserInfo.userBusinessState)){
				//备勤中
				tv_car_status.setText("备勤中");
				tv_car_status.setTextColor(ContextCompat.getColor(UserDetailAct.this, R.color.text_color_a0));
			}else if(!TextUtils.isEmpty(mUserInfo.userBusinessState)&&"20".equals(mUserInfo.userBusinessState)){
				//执勤中
				tv_car_status.setText("正在执勤");
				tv_car_status.setTextColor(ContextCompat.getColor(UserDetailAct.this, R.color.status_default));
			}else if(!TextUtils.isEmpty(mUserInfo.userBusinessState)&&"30".equals(mUserInfo.userBusinessState)){
				//出警
				tv_car_status.setText("正在出警");
				tv_car_status.setTextColor(ContextCompat.getColor(UserDetailAct.this, R.color.status_color_main));
			}else {
				//其他状态按备勤中显示
				tv_car_status.setText("备勤中");
				tv_car_status.setTextColor(ContextCompat.getColor(UserDetailAct.this, R.color.text_color_a0));
			}
		}
		if(!TextUtils.isEmpty(mUserInfo.headIcon)) {
			GlideUtils.showCircle(UserDetailAct.this,
				Config.getImageOrVideoPath(mUserInfo.headIcon), iv_head);
		}
		tv_name.setText(BaseUtil.getStringValue(mUserInfo.realname));
		// With org "A" and title "B" the text is "A  B". With only a title it starts with two
		// spaces, and with neither it is empty.
		StringBuffer buffer = new StringBuffer();
		if(null != mUserInfo.org && !TextUtils.isEmpty(mUserInfo.org.orgName)) {
			//有单位信息
			buffer.append(mUserInfo.org.orgName);
		}
		if(!TextUtils.isEmpty(mUserInfo.title)){
			buffer.append("  "+mUserInfo.title);
		}
		tv_desc.setText(buffer.toString());
		
		//视频
		addChannelVideos(mUserInfo.channels);
		// Order matters: addChannelVideos clears the container and addWebCamsVideos only appends,
		// so swapping the calls would erase the webcam rows.
		addWebCamsVideos(mUserInfo.webcams);
	}

	/**
	 * 直播列表
	 */
	private void addChannelVideos(ArrayList<LiveInfo> liveInfoList) {
		// Clearing here also removes the previous load's webcam rows, so each updateUI rebuilds
		// the whole video list.
		videos_ll_content.removeAllViews();
		if(null != liveInfoList && liveInfoList.size() > 0) {
			for(final LiveInfo liveInfo : liveInfoList) {
				View view = View.inflate(this,R.layout.car_detail_videos,null);
				ImageView video_image= (ImageView) view.findViewById(R.id.car_detail_videos_iv);
				TextView video_view= (TextView) view.findViewById(R.id.car_detail_videos_tv);
				video_image.setVisibility(View.GONE);
				video_view.setText(liveInfo.channelName);
				// The LiveInfo travels on the view's tag and is read back in the listener.
				view.setTag(liveInfo);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LiveInfo bean = (LiveInfo) v.getTag();
						if (bean != null){
							// State 20 only shows a closable dialog, 10 opens LiveDetailAct, and
							// any other state opens LiveDetail2Act; each screen is given the
							// channel id.
							if(bean.channelState == 20){
								new OarageAlertDialog(UserDetailAct.this).builder()
									.setMsg("直播已结束，稍后可观看回放")
									.setPositiveButton("关闭", new View.OnClickListener() {
										@Override
										public void onClick(View v)
										{
										}
									}).show();
							}else if(bean.channelState == 10){
								LiveDetailAct.show(UserDetailAct.this, bean.id);
							}else {
								LiveDetail2Act.show(UserDetailAct.this,bean.id);
							}
						}
					}
				});
				videos_ll_content.addView(view);
				videos_ll_content.addView(getLineView());
			}
		}
	}
	/**
	 * 监控列表
	 * @param webCameraList
	 */
	private void addWebCamsVideos(ArrayList<WebCamsForMe> webCameraList) {
		// A null or empty list adds nothing and leaves the channel rows as they are.
		if(null != webCameraList && webCameraList.size() > 0) {
			for(final WebCamsForMe webCamera : webCameraList) {
				View view = View.inflate(this,R.layout.car_detail_videos,null);
				ImageView video_image= (ImageView) view.findViewById(R.id.car_detail_videos_iv);
				TextView video_view= (TextView) view.findViewById(R.id.car_detail_videos_tv);
				video_image.setVisibility(View.GONE);
				video_view.setText(webCamera.webcamName);
				// Each listener captures its own final webCamera, so a tap plays the matching
				// camera with its param and name.
				view.setOnClickListener(v->
						LeChangeUtil.startPlay(this, webCamera.webcamParam, webCamera.webcamName)
				);
				videos_ll_content.addView(view);
				videos_ll_content.addView(getLineView());
			}
		}
	}

}
