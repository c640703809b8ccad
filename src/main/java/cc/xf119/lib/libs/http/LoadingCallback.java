/*
 * Wraps request callbacks with a loading indicator and shared error handling. before() records a
 * start time and may show a spinner dialog; after() posts a message that dismisses it and ends any
 * refresh layout. fail() packs the code and message into a CodeMsg for mHandler, which logs out on
 * E1001/E1002, runs a version check on EZK00 and shows a toast for anything else.
 */
package cc.xf119.lib.libs.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.ZkVersionManager;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.event.BaiduYinYanEvent;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.service.UploadLocationService;

import com.activeandroid.query.Delete;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.io.Serializable;

public abstract class LoadingCallback<T> extends BaseCallback<T> {
	
	private Context mContext;
	private boolean mShowLoading = true;
	private MaterialRefreshLayout mMaterialRefreshLayout;
	private SpotsDialog dialog;
	
	public LoadingCallback(Context context,MaterialRefreshLayout materialRefreshLayout) {
		dialog =new SpotsDialog(context);
		mContext = context;
		mMaterialRefreshLayout = materialRefreshLayout;
	}
	
	public LoadingCallback(Context context,boolean showLoading,MaterialRefreshLayout materialRefreshLayout){
		dialog = new SpotsDialog(context);
		mContext = context;
		mShowLoading = showLoading;
		mMaterialRefreshLayout = materialRefreshLayout;
	}


	
	public void showLoading(){
		startTime = System.currentTimeMillis();
		// The dialog appears only when loading is enabled and no refresh layout was given; with a
		// layout, afterHandler ends that layout's refresh state instead.
		if(mShowLoading&&dialog!=null&&mMaterialRefreshLayout==null){
			dialog.show();
		}
	}
	
	public void dismissLoading(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	@Override
	public void before() {
		showLoading();
	}
	
	private long startTime;
	private long endTime;
	@Override
	public void after() {
		endTime = System.currentTimeMillis();
		// If the request took under 5 ms, dismissal is delayed by the remainder: start 1000 and
		// end 1002 give an elapsed 2 and a delay of 3, while 5 ms or more gives no delay.
		long delayMillis = 0;System.out.println(endTime-startTime);
		if(endTime-startTime<5){
			System.out.println("加载太快了，要慢点");
			delayMillis = 5-(endTime-startTime);
		}
		afterHandler.sendEmptyMessageDelayed(0, delayMillis);
	}
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the callback, not on the network thread that calls after().
	 */
	public final Handler afterHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			dismissLoading();
			if(mMaterialRefreshLayout!=null){
				mMaterialRefreshLayout.finishRefresh();
				mMaterialRefreshLayout.finishRefreshLoadMore();
			}
		};
	};

	@Override
	public void fail(String code, String msg, Exception e) {

		// Only the code and message are forwarded; the exception is dropped, and handling moves to
		// mHandler's thread.
		CodeMsg codeMsg = new CodeMsg(code,msg);
		Message message = Message.obtain();
		message.obj = codeMsg;
		mHandler.sendMessage(message);
	}

	class CodeMsg implements Serializable {
		private static final long serialVersionUID = 1L;
		public String code;// 编码
		public String msg;// 消息

		public CodeMsg(String code, String msg) {
			this.code = code;
			this.msg = msg;
		}
	}

	public final Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				CodeMsg codeMsg = (CodeMsg) msg.obj;

				// E1001 and E1002 both trigger logout; E1002 additionally posts a BaiduYinYanEvent
				// with 20 first.
				if("E1001".equals(codeMsg.code)||"E1002".equals(codeMsg.code)){
					//自定义退出登录
					//首先判断是不是冲突了，1002
					if("E1002".equals(codeMsg.code)){
						//退出登录，清除角标
						EventBus.getDefault().post(new BaiduYinYanEvent(20));
						/**
						 * 账号被踢
						 */
					}

					//退出百川
					PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
						@Override
						public void onSuccess(String s) {
							Log.e("hujx_push", "解绑成功222，s=" + s);

							// The logout steps run only when push unbinding succeeds; onFailed
							// just logs, and the local user record is left in place.
							mContext.stopService(new Intent(mContext,UploadLocationService.class));

							//退出融云
							RongIM.getInstance().disconnect();
							//删除本地User
							new Delete().from(UserInfo.class).execute();
							MyApp.setUser(null);
							//杀死当前页面，及finisheAll==false
							Intent intent = new Intent("BODTEC_FIRE_KILL_ALL");
							intent.putExtra("finisheAll",false);
							mContext.sendBroadcast(intent);

							try {
								String loginAct;

								// The two literals differ, so loginAct is always the lib LoginAct.
								if("com.bodtec.fire".equals("cc.xf119.control")){
									loginAct= "cc.xf119.control.act.base.LoginAct";//登录
								}else{
									loginAct="cc.xf119.lib.base.LoginAct";//登录
								}

								Class<?> clz = Class.forName(loginAct);
								Intent loginIntent = new Intent(mContext, clz);
								loginIntent.putExtra("param_1",codeMsg.msg);
								mContext.startActivity(loginIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(String s, String s1) {
							Log.e("hujx_push", "解绑失败222，s=" + s + ",s1=" + s1);
						}
					});

				}else if("EZK00".equals(codeMsg.code)){//app升级
					// Upgrade responses also clear the stored user before ZkVersionManager handles
					// the message.
					new Delete().from(UserInfo.class).execute();
					MyApp.setUser(null);

					ZkVersionManager zkVersionManager =new ZkVersionManager(mContext,codeMsg.msg);
					zkVersionManager.checkMsg();
				}else{
					Toast.makeText(mContext, codeMsg.msg, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any error here, such as a payload that is not a CodeMsg, is printed and
				// swallowed.
				e.printStackTrace();
			}
		}

	};

}
