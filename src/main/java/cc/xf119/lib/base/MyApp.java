/*
 * Application class that works out which process it is running in and runs the matching setup. In
 * the main process it initializes the SDKs, device and screen info, the database, push, IM and a
 * crash handler. In the push ':channel' process it only registers push. It also holds the
 * logged-in user as a static cache, read lazily from the local database by getUser_2 and replaced
 * by setUser. The screen, status bar, device id and version fields keep their defaults until
 * doInit has run. Uncaught exceptions are written to a timestamped file, and then the process is
 * killed.
 */
package cc.xf119.lib.base;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cc.xf119.lib.act.msg.RongCloud.CustomizeMessage;
import cc.xf119.lib.act.msg.RongCloud.CustomizeMessageItemProvider;
import cc.xf119.lib.act.msg.RongCloud.EventMessage;
import cc.xf119.lib.act.msg.RongCloud.EventMessageItemProvider;
import cc.xf119.lib.act.msg.RongCloud.ShareMessage;
import cc.xf119.lib.act.msg.RongCloud.ShareMessageItemProvider;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.TokenBean;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.utils.AESUtil;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.mapapi.SDKInitializer;
import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.QbSdk;

import io.rong.imkit.RongIM;
import io.rong.push.RongPushClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MyApp extends MultiDexApplication{
	
	private static final String TAG = "MyApp";
	
	/**
	 * Status bar height in pixels, set by initStatusHeight; stays 0 if the reflection lookup
	 * fails.
	 */
	public static int STATUS_HEIGHT;
	
	public static String URL_BASE;
	public static int SDK_VERSION = Build.VERSION.SDK_INT;
	/**
	 * Screen width and height in pixels; 480 and 800 are only defaults until initResolution
	 * overwrites them.
	 */
	public static int mWidth = 480;
	public static int mHeight = 800;
	/**
	 * Heights of a 4:3 and a 16:9 area spanning the full screen width, derived in initResolution;
	 * 0 until then.
	 */
	public static int mHeight_4x3 = 0;
	public static int mHeight_16x9 = 0;
	/**
	 * Built in initAppInfos from the Wi-Fi MAC with colons removed or, when that is unusable, from
	 * getDeviceUDID.
	 */
	public static String DEVICE_ID = "";
	public static String VERSION_NAME = "";
	
	/**
	 * Cached current user; while null, getUser_2 queries the database again on each call.
	 */
	private static UserInfo mUser;
	public String packgeName;
	
	/**
	 * When false, initErrorLog leaves the default uncaught exception handler in place.
	 */
	protected boolean isNeedCaughtExeption = true;
	
	//小米推送相关参数
	private static final String mMiAppid = "YOUR_MI_APP_ID";
	private static final String mMiAppKey = "YOUR_MI_APP_KEY";
	
	static{
		// Starts empty; nothing in this class assigns it afterwards.
		URL_BASE = "";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once per process, so the process name decides which setup runs; a null
		// name, when no running-process list is available, skips all of it.
		String processName = getProcessName(this, android.os.Process.myPid());
		Log.e("AppDebug", "processName="+processName);
		if(!TextUtils.isEmpty(processName)){
			// Full initialization runs only in the process with exactly this name; other processes
			// of the app skip it.
			boolean mainProcessName = processName.equals("com.bodtec.fire");
            if (mainProcessName) {
            	doInit();
            }
            
            // The push ':channel' process gets its own push registration, since doInit does not
            // run there.
            boolean channelProcessName = processName.equals(getPackageName() + ":channel");
            if (channelProcessName) {
            	Log.e("AppDebug", "在channel中又初始化一次阿里云推送");
            	initCloudChannel(this);
            }
		}
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// be loaded.
		MultiDex.install(this);
	}
	
	/**
	 * Order matters: ActiveAndroid must be initialized before any Select in getUser_2 can run, and
	 * initErrorLog replaces the default crash handler only after the other setup is done.
	 */
	public void doInit(){
		QbSdk.initX5Environment(this, null);
		SDKInitializer.initialize(this);
		initAppInfos();
		initStatusHeight();
		initResolution();
		ActiveAndroid.initialize(this);
		initCloudChannel(this);
		initRongCloud();
		initErrorLog();
		
		LCOpenSDK_Api.setHost("openapi.lechange.cn:443");
	}
	
	/**
	 * The first call reads the first UserInfo row and caches it, and later calls return that
	 * object; with an empty table every call queries again and returns null.
	 */
	public static UserInfo getUser_2(){
		if(mUser == null){
			mUser = new Select().from(UserInfo.class).executeSingle();
		}
		return mUser;
	}
	
	public static OrgInfo getOrgInfo(){
		OrgInfo orgInfo = null;
		UserInfo user = getUser_2();
		if(user != null && user.org != null){
			orgInfo = user.org;
		}
		return orgInfo;
	}
	
	public static String getUserTitle(){
		String title = "";
		UserInfo user = getUser_2();
		if(user != null && !TextUtils.isEmpty(user.title)){
			title = user.title;
		}
		return title;
	}
	
	/**
	 * Prefers the user's own orgId and falls back to the nested org's id; returns an empty string,
	 * never null, when neither is set.
	 */
	public static String getOrgId(){
		String orgId = "";
		UserInfo user = getUser_2();
		if(user != null && !TextUtils.isEmpty(user.orgId)){
			orgId = user.orgId;
		} else if(user != null && user.org != null && !TextUtils.isEmpty(user.org.orgId)){
			orgId = user.org.orgId;
		}
		return orgId;
	}
	
	/**
	 * The preference is the reverse of getOrgId: the nested org's name wins over the user's own
	 * orgName.
	 */
	public static String getOrgName(){
		String orgName = "";
		UserInfo user = getUser_2();
		if(user != null){
			if(user.org != null && !TextUtils.isEmpty(user.org.orgName)){
				orgName = user.org.orgName;
			} else if(!TextUtils.isEmpty(user.orgName)){
				orgName = user.orgName;
			}
		}
		return orgName;
	}
	
	/**
	 * Empty string when no user is loaded; otherwise the userId passed through
	 * BaseUtil.getStringValue.
	 */
	public static String getUserId_2(){
		String userId = "";
		UserInfo user = getUser_2();
		if(user != null){
			userId = BaseUtil.getStringValue(user.userId);
		}
		return userId;
	}
	
	public static String getOrgPath(){
		String orgPath = "";
		UserInfo user = getUser_2();
		if(user != null && user.org != null && !TextUtils.isEmpty(user.org.orgPath)){
			orgPath = user.org.orgPath;
		}
		return orgPath;
	}
	
	/**
	 * Both branches assign the argument, so passing null clears the cache and the next getUser_2
	 * call rereads the database.
	 */
	public static void setUser(UserInfo user) {
		if(user != null){
			mUser = user;
		}else{
			mUser = null;
		}
	}
	
	//取当前手机的状态栏高度
	private void initStatusHeight() {
		try{
            // Reads the framework's hidden status_bar_height resource id by reflection, then
            // converts it to pixels; any failure is only printed.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int h =
                    Integer.parseInt(c.getField("status_bar_height")
                            .get(obj).toString());
            STATUS_HEIGHT = getResources().getDimensionPixelSize(h);
			Logger.e("AppDebug", "status_height="+STATUS_HEIGHT);
        }catch(Exception e){
            e.printStackTrace();
        }
	}
	
	public void initResolution(){
		//取手机分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		// Integer math truncates: a 1080-pixel width gives 1080*3/4 = 810 and 1080*9/16 = 607.
		mHeight_4x3 = mWidth*3/4;
		mHeight_16x9 = mWidth*9/16;
    }
	
	/**
	 * 初始化一些程序中的信息
	 */
	private void initAppInfos() {
		//设备ID
		String macID = getDeviceMac();
		// The UUID is computed even when the MAC ends up being used.
		String uuID = getDeviceUDID();
		if(TextUtils.isEmpty(macID) || macID.equals("00:00:00:00:00:00") || macID.equals("02:00:00:00:00:00")){ 		//取不到有效MAC地址时改用UUID
			macID = uuID;
		}else{
			// Stripping the colons leaves a plain hex string as the device id.
			macID = macID.replace(":", "");
		}
		DEVICE_ID = macID;
		
		//程序版本信息
		try {
			// If the package lookup throws, the catch sets VERSION_NAME to 1.0.0.
			VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (Exception e) {
			VERSION_NAME = "1.0.0";
		}
	}

	/**
	 * Returns whatever WifiInfo reports, possibly null; initAppInfos treats null, empty and the
	 * two listed constant values as unusable.
	 */
	public String getDeviceMac() {
		WifiManager wm= (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		String macID = wi.getMacAddress();
		return macID;
	}
	
	/**
	 * Builds a name-based UUID from ANDROID_ID, or from the telephony device id when ANDROID_ID
	 * equals the one compared value. It uses a random UUID when that device id is empty or when
	 * anything throws, including a null ANDROID_ID in getBytes. In those cases the result changes
	 * on each launch.
	 */
	public String getDeviceUDID(){
		String uuID = "";
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		try {
			if(!"9774d56d682e549c".equals(android_id)){
				uuID = UUID.nameUUIDFromBytes(android_id.getBytes("utf8")).toString(); 
			} else {
				final String deviceId = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if(!TextUtils.isEmpty(deviceId)){
					uuID = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString(); 
				} else {
					uuID = UUID.randomUUID().toString();
				}
			}
		} catch (Exception e) {
			uuID = UUID.randomUUID().toString();
		}
		return uuID;
	}
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context context, float dpValue) {  
		// Adding 0.5 before the int cast rounds to nearest: 11 dp at density 1.5 gives 16.5 + 0.5
		// = 17.0, so 17.
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (dpValue * scale + 0.5f);  
	}
	
	/**
	 * 阿里云推送初始化
	 */
	private void initCloudChannel(Context applicationContext) {
		// The registration result is only logged; a failure is not retried here.
		PushServiceFactory.init(applicationContext);
		
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.register(applicationContext, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "init cloudchannel success");
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
			}
		});
	}
	
	/**
	 * 初始化融云
	 */
	private void initRongCloud(){
		//仅在主进程或融云推送进程中初始化
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
			//小米推送注册
			RongPushClient.registerMiPush(this, mMiAppid, mMiAppKey);
			// Each custom message type is registered together with its item provider after init,
			// so the IM UI can display it.
			RongIM.init(this);
			RongIM.registerMessageType(CustomizeMessage.class);  // 注册自定义消息
			RongIM.registerMessageTemplate(new CustomizeMessageItemProvider());
			RongIM.registerMessageType(EventMessage.class);  // 注册事件消息
			RongIM.registerMessageTemplate(new EventMessageItemProvider());
			RongIM.registerMessageType(ShareMessage.class);  // 注册分享消息
			RongIM.registerMessageTemplate(new ShareMessageItemProvider());
		}
	}
	
	/**
	 * Scans the running processes for the current pid and returns null when none matches; a caller
	 * that compares a non-null string with equals then gets false.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	/**
	 * Builds request credentials: the URL-encoded Config user name, the cached user's stored
	 * password, the current millisecond timestamp, and AESUtil.encrypt of that password with the
	 * timestamp as the token. Username and password stay empty without a loaded user, and any
	 * exception makes the method return null.
	 */
	public static TokenBean getTokenBean(){
		TokenBean mTokenBean = null;
		try{
			//用户名
			String username = "";
			if(MyApp.getUser_2() != null && !TextUtils.isEmpty(Config.getUserName())){
				try {
					username = URLEncoder.encode(Config.getUserName(),"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//密码
			String password = "";
			if(MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().password)){
				password = MyApp.getUser_2().password;
			}
			//时间戳
			String timestamp = System.currentTimeMillis()+"";
			//TOKEN
			String token = AESUtil.encrypt(password, timestamp);
			mTokenBean = new TokenBean(username, password, timestamp, token);
		}catch(Exception e){
		}
		return mTokenBean;
	}
	
	/**
	 * Same lookup as getCurProcessName but for any pid, and it returns null instead of iterating
	 * when the running-process list is null.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
	
	/**
	 * packgeName must be set before cauchException, which builds the entry activity name from it.
	 */
	public void initErrorLog(){
		packgeName = getPackageName();
		if (isNeedCaughtExeption) {
			cauchException();
		}
	}
	
	private void cauchException() {
		Intent intent = new Intent();
		// 参数1：包名，参数2：程序入口的activity
		intent.setClassName(packgeName, packgeName + ".MainActivity");
		
		// Replaces the default handler for every thread in the process; the previous default
		// handler is not kept.
		uncaughtExceptionHandler = new MyUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler); // 更改全局异常处理方式
	}
	
	/**
	 * Prints the trace, writes it to a file, then kills the process; the file name returned by
	 * saveCatchInfo2File is ignored.
	 */
	private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			saveCatchInfo2File(ex);
			// 退出程序
			finishProgram();
		}
	}
	
	private PendingIntent restartIntent;
	private MyUncaughtExceptionHandler uncaughtExceptionHandler;
	
	private String saveCatchInfo2File(Throwable ex) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// Appends each cause's trace in turn, following getCause until it is null.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		
		String fileName = null;
		try {
			// File names look like MM-dd-HH-mm-ss.txt, with no year and one-second resolution.
			DateFormat formatter = new SimpleDateFormat("MM-dd-HH-mm-ss",Locale.getDefault());
			String time = formatter.format(new Date());
			fileName = time + ".txt";
			System.out.println("fileName:" + fileName);
			// Without mounted external storage nothing is written, yet the file name is still
			// returned. An empty string means the directory could not be created, and null means
			// writing threw.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断手机状态
				File dir = new File(DiskManager.PATH_ERROR);
				if (!dir.exists()) {
					if (!dir.mkdirs()) { // 目录不存在，创建目录
						return "";
					}
				}
				FileOutputStream fos = new FileOutputStream(DiskManager.PATH_ERROR + fileName);
				// getBytes uses the platform default charset.
				fos.write(result.getBytes());
				fos.close();
			}
			return fileName;
		} catch (Exception e) {
			System.out.println("an error occured while writing file..." + e.getMessage());
		}
		return null;
	}
	
	public  void finishProgram() {
		// killProcess on the own pid ends the process, so System.exit runs only if that call
		// returns.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
