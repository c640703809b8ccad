/*
 * Launch screen that either handles a VIEW intent carrying a file path or runs the startup checks.
 * The checks are: request permissions, prepare storage, set a default server address, show the
 * guide on first use, and otherwise restore the stored login. Restoring the login chains
 * asynchronous steps: refresh the user from the server, reset and connect the IM client, then bind
 * the push account before opening the main screen. A failure at the server or IM step clears the
 * stored user and opens the login page. A push-binding failure still opens the main screen.
 */
package cc.xf119.lib.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.bean.UserInfoResult;
import cc.xf119.lib.event.UploadWordEvent;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.SpUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.orhanobut.logger.Logger;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

@SuppressLint("HandlerLeak")
public class SplashAct extends BaseAct{
	/**
	 * Starts a new SplashAct from any context, with no extras.
	 */
	public static void show(Context context){
		Intent intent = new Intent(context, SplashAct.class);
		context.startActivity(intent);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}
	
	@Override
	protected int getStatusColorResId() {
		return -1;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.splash_act);
	}
	
	@Override
	protected TopView getTopViews() {
		return null;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		// A VIEW intent with a path is saved under path_word and posted as an UploadWordEvent
		// before the existing task is brought forward. Any VIEW intent ends here without the
		// permission flow.
		Intent actIntent = getIntent();
		if(actIntent != null){
			String action = actIntent.getAction();
			if(!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)){
				Uri mUri = actIntent.getData();
				if(mUri != null && !TextUtils.isEmpty(mUri.getPath())){
					String pathStr = mUri.getPath();
					SpUtils.setParam(this, "path_word",pathStr);
					EventBus.getDefault().post(new UploadWordEvent(pathStr));
					moveTaskToFront();
				}
				finish();
				return;
			}
		}
		checkPermission();
	}
	
	private void moveTaskToFront(){
		boolean isOpen = true;			//true:打开app,false:应用活着
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 30 running tasks and brings forward the first whose top activity belongs
		// to cc.xf119.lib; if none matches, nothing moves.
		List<ActivityManager.RunningTaskInfo> recentList = am.getRunningTasks(30);
		for (ActivityManager.RunningTaskInfo info : recentList) {
			if (info.topActivity.getPackageName().equals("cc.xf119.lib")) {
				am.moveTaskToFront(info.id, 0);
				isOpen = false;
				break;
			}
		}
	}
	
	private void getMyInfo(){
		// The server's user record replaces the local one only when it carries an IM token;
		// otherwise, or on request failure, the login page is shown.
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/info"), null, new LoadingCallback<UserInfoResult>(this, false, null) {
			@Override
			public void fail(String errorCode, String errorMsg, Exception e) {
				super.fail(errorCode, errorMsg, e);
				toLoginPage();
			}
			
			@Override
			public void success(UserInfoResult data) {
				if(data.body != null && !TextUtils.isEmpty(data.body.rongioToken)){
					// Deleting before saving leaves a single user row, which getUser_2 and the
					// next launch read.
					new Delete().from(UserInfo.class).execute();
					data.body.save();
					MyApp.setUser(data.body);
					
					//断开融云连接
					RongIM.getInstance().disconnect();
					
					//融云设置当前用户
					String headUrl = Config.getImageOrVideoPath(data.body.headIcon);
					String shortHeadUrl = BaseUtil.getHeadShortUrl(headUrl);
					// The IM user is built from the just-cached user, so its id, name and avatar
					// match the saved record.
					io.rong.imlib.model.UserInfo rcUserInfo = new io.rong.imlib.model.UserInfo(MyApp.getUser_2().userId, MyApp.getUser_2().realname, Uri.parse(shortHeadUrl));
					RongIM.getInstance().refreshUserInfoCache(rcUserInfo);
					RongIM.getInstance().setCurrentUserInfo(rcUserInfo);
					
					//融云接口
					RongIM.getInstance().setMessageAttachedUserInfo(true);						// 提供当前登录用户名称和头像信息
					if(!TextUtils.isEmpty(data.body.rongioToken)){
						connect(data.body.rongioToken);
					}
				} else {
					toLoginPage();
				}
			}
		});
	}
	
	/**
	 * 仅在主进程中用服务端获取的 token 连接融云服务器
	 */
	private void connect(String token) {
		if (getApplicationInfo().packageName.equals(MyApp.getCurProcessName(getApplicationContext()))) {
			// A rejected token or a connect error sends the user to login; success enables the
			// message icons and goes on to push binding.
			RongIM.connect(token, new RongIMClient.ConnectCallback(){
				@Override
				public void onTokenIncorrect() {
					toast("RongIM Token Error");
					toLoginPage();
				}

				@Override
				public void onSuccess(String s) {
					RongIM.getInstance().enableNewComingMessageIcon(true);
					RongIM.getInstance().enableUnreadMessageIcon(true);
					//阿里推送绑定账户
					bindAccount();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					toast("RongIM Conn Error"+errorCode);
					toLoginPage();
				}
			});
		}
	}
	
	private void bindAccount(){
		// Binds the push account to the current user id. Both outcomes open the main screen and
		// finish this one; the success path does so after a 500 ms delay through a Handler.
		PushServiceFactory.getCloudPushService().bindAccount(MyApp.getUserId_2(), new CommonCallback() {
			public void onSuccess(String s) {
				new Handler(){
					public void handleMessage(Message msg) {
						LibMainAct.show(SplashAct.this);
						finish();
					}
				}.sendEmptyMessageDelayed(0,500);
			}

			@Override
			public void onFailed(String s, String s1) {
				toast("绑定推送账号失败，s="+s+",s1="+s1);
				LibMainAct.show(SplashAct.this);
				finish();
			}
		});
	}

	public void toLoginPage(){
		// Clears all stored users so the next launch does not try to restore this login.
		new Delete().from(UserInfo.class).execute();
		LoginAct.show(this,null);
		finish();
	}
	
	/**
	 * 请求权限
	 */
	@SuppressLint("NewApi")
	protected void checkPermission() {
		String[] permissions;
		permissions = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.VIBRATE
		};
		
		// A denial or never-ask result shows the exit dialog instead of continuing startup.
		requestPermission(permissions, new BasePermission.PermissionHandler() {
			@Override
			public void onGranted() {
				// Storage paths must be set up first; if that fails, the user is sent to login.
				boolean isSuccess = DiskManager.initPath();
				if(isSuccess){
					String ipStr = SpUtils.getIpAddress(SplashAct.this);
					if(TextUtils.isEmpty(ipStr)){
						Logger.e("AppDebug", "splash,地址为空，已自动填写为正式地址！");
						// An empty saved address is replaced with the default server host.
						SpUtils.setIpAddress(SplashAct.this, "server.example");
					}else{
						Logger.e("AppDebug", "splash,地址有值，当前地址为："+ipStr);
					}
					//如果是第一次使用，显示引导页
					boolean first_use = (boolean) SpUtils.getParam(SplashAct.this,"show_guide",true);
					if(first_use == true){
						//显示引导页面
						Intent intent = new Intent(SplashAct.this, GuideAct.class);
						SplashAct.this.startActivity(intent);
						finish();
					}else{
						UserInfo userInfo = new Select().from(UserInfo.class).executeSingle();
						// A stored user without a username or password counts as logged out.
						if(userInfo == null || TextUtils.isEmpty(userInfo.username) || TextUtils.isEmpty(userInfo.password)) {
							toLoginPage();
						} else {
							MyApp.setUser(userInfo);
							getMyInfo();
						}
					}
				} else {
					toast("应用初始化失败！");
					toLoginPage();
				}
			}
			@Override
			public void onDenied() {
				showExitDialog();
			}
			@Override
			public boolean onNeverAsk() {
				showExitDialog();
				return super.onNeverAsk();
			}
		});
	}

	@SuppressLint("NewApi")
	private void showExitDialog(){
		// Confirming clears the stored and cached user, then broadcasts BODTEC_FIRE_KILL_ALL with
		// finisheAll set so receivers can close; the dialog itself does not finish this activity.
		new OarageAlertDialog(this).builder().setMsg("必需权限被拒绝，应用将退出，请至安全管理中打开权限授权！").setPositiveButton("确定", (View v)->{
			//清除用户信息
			new Delete().from(UserInfo.class).execute();
			MyApp.setUser(null);
			//退出应用
			Intent intent = new Intent("BODTEC_FIRE_KILL_ALL");
			intent.putExtra("finisheAll", true);
			sendBroadcast(intent);
		}).show();
	}
}
