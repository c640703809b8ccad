/*
 * Login screen: checks the typed account and password, stores them as a UserInfo row, and posts a
 * login request once the push service has a device id, opening SplashAct on success. A missing
 * device id is retried every 500 ms through loginHandler, and failures clear the password field.
 * The screen also opens password recovery and registration, dials a hotline fetched from the
 * server, and switches between test and production servers on a long press of the version label.
 */
package cc.xf119.lib.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.me.FindPwdAct;
import cc.xf119.lib.base.reg.RegAct_1;
import cc.xf119.lib.bean.LoginResult;
import cc.xf119.lib.bean.ProfileResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.dialog.RegSelectDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.AESUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.SpUtils;

import com.activeandroid.query.Delete;
import com.alibaba.sdk.android.device.DeviceInfo;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.HashMap;

public class LoginAct extends BaseAct {

    private EditText et_account;
    private EditText et_pwd;
    private ImageView iv_top;
    private TextView tv_reg;
    private TextView tv_find_pwd;
    private TextView tv_login;
    private LinearLayout ll_call;
    private TextView tv_version;

    /**
     * Counts device-id retries for the current login tap and is reset to 0 on each tap.
     */
    private int mCount = 0;
    /**
     * Empty until getHotline succeeds. After that, a tap dials directly without another request.
     */
    private String mHotline = "";
    private String mDialogMsg;

    /**
     * Opens the screen with a message. processLogic reads it back from PARAM_1, and the screen
     * shows it in a dialog after clearing stored users.
     */
    public static void show(Context context, String dialogMsg) {
        Intent intent = new Intent(context, LoginAct.class);
        intent.putExtra(IBaseField.PARAM_1, dialogMsg);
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
        setContentView(R.layout.login_act);
    }

    @Override
    protected TopView getTopViews() {
        return null;
    }

    @Override
    protected void findViews() {
        et_account = (EditText) findViewById(R.id.login_et_account);
        et_pwd = (EditText) findViewById(R.id.login_et_pwd);
        iv_top = (ImageView) findViewById(R.id.login_iv_top);
        tv_reg = (TextView) findViewById(R.id.login_tv_reg);
        tv_find_pwd = (TextView) findViewById(R.id.login_tv_find_pwd);
        tv_login = (TextView) findViewById(R.id.login_tv_login);
        ll_call = (LinearLayout) findViewById(R.id.login_ll_call);
        tv_version = (TextView) findViewById(R.id.login_tv_version);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.login_tv_find_pwd, R.id.login_tv_login, R.id.login_ll_call, R.id.login_tv_reg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.login_tv_find_pwd) {
            FindPwdAct.show(this);
        } else if (id == R.id.login_tv_login) {
            // Resetting here gives each tap a fresh retry budget.
            mCount = 0;
            checkInput();
        } else if (id == R.id.login_tv_reg) {
            RegSelectDialog dialog = new RegSelectDialog(this);
            // Passes registration type 1 for the unit option and 2 for the fire option on to
            // RegAct_1.
            dialog.builder()
                    .setCancelable(true)
                    .setOnClickUnitListener(v1 -> RegAct_1.show(LoginAct.this, 1))
                    .setOnClickFireListener(v2 -> RegAct_1.show(LoginAct.this, 2))
                    .show();
        } else if (id == R.id.login_ll_call) {
            // The first tap only fetches the number. getHotline dials it when the call permission
            // is already granted.
            if (TextUtils.isEmpty(mHotline)) {
                getHotline();
            } else {
                BaseUtil.callPhone(LoginAct.this, mHotline);
            }
        }
    }

    @Override
    protected void processLogic() {
        // Runs first so the header image and login button match the saved server mode.
        doSwitchVersion();

        mDialogMsg = ActUtil.getString(this, IBaseField.PARAM_1);
        tv_version.setText("指尖战勤" + MyApp.VERSION_NAME);
        // Returning false leaves the long press unconsumed.
        tv_version.setOnLongClickListener(v -> {
            showSwitchVersionDialog();
            return false;
        });

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_top.getLayoutParams();
        params.width = MyApp.mWidth;
        // Keeps the header at a 1.6:1 ratio; for example, 1080 px wide gives 675 px tall.
        params.height = (int) (MyApp.mWidth / 1.6f);
        iv_top.setLayoutParams(params);
        new VersionManager(this, false).checkVersion();
        showDialogMsg();
    }

    private void showDialogMsg() {
        if (!TextUtils.isEmpty(mDialogMsg)) {
            // Removes every stored UserInfo row before the message appears, so no saved user
            // remains when the screen is opened with a message.
            new Delete().from(UserInfo.class).execute();
            new OarageAlertDialog(this).builder().setMsg(mDialogMsg)
                    .setNegativeButton("确定", null).show();
        }
    }

    private void showSwitchVersionDialog() {
        String dialogMsg;
        if (SpUtils.isTest(this)) {
            dialogMsg = "是否切换到正式版？";
        } else {
            dialogMsg = "是否切换到测试版？";
        }
        new OarageAlertDialog(this).builder().setMsg(dialogMsg)
                .setPositiveButton("是", v -> {
                    // Points the app at the other server, chosen from the current mode.
                    // doSwitchVersion then reads the mode again to repaint the header and button.
                    SpUtils.setIpAddress(this, SpUtils.isTest(this) ? "prod-server.example" : "test-server.example");
                    doSwitchVersion();
                }).setNegativeButton("否", null).show();
    }

    private void doSwitchVersion() {
        boolean isTest = SpUtils.isTest(this);
        iv_top.setImageResource(isTest ? R.drawable.icon_login_bg2 : R.drawable.icon_login_bg1);
        tv_login.setBackgroundResource(isTest ? R.drawable.btn_bg_black : R.drawable.btn_bg_ok);
    }

    private void checkInput() {
        // Trimming means leading or trailing spaces in the password are dropped before hashing.
        String name = et_account.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            toast("用户名密码不能为空！");
            return;
        }

        // Each attempt, including every retry from loginHandler, clears all UserInfo rows and
        // saves the new user again.
        new Delete().from(UserInfo.class).execute();
        // Only the AESUtil.md5 result of the password goes into the UserInfo.
        pwd = AESUtil.md5(pwd);
        UserInfo userInfo = new UserInfo("", name, pwd);
        MyApp.setUser(userInfo);
        MyApp.getUser_2().save();
        doLogin();
    }

    private void getHotline() {
        HashMap<String, String> map = new HashMap<>();
        // An absent device id is sent as an empty string.
        String clientId = TextUtils.isEmpty(DeviceInfo.deviceId) ? "" : DeviceInfo.deviceId;
        map.put("clientId", clientId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/public/app/profile"), map, new LoadingCallback<ProfileResult>(this, true, null) {
            @Override
            public void success(ProfileResult result) {
                // A response with no body or an empty hotline leaves mHotline empty, so the next
                // tap fetches it again.
                if (result != null && result.body != null
                        && !TextUtils.isEmpty(result.body.hotline)) {
                    mHotline = result.body.hotline;
                    if (ActivityCompat.checkSelfPermission(LoginAct.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        BaseUtil.callPhone(LoginAct.this, mHotline);
                    }
                }
            }
        });
    }

    /**
     * Opens SplashAct and closes the login screen when the login callback reports success.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashAct.show(LoginAct.this);
            finish();
        }
    };
    // Retries login while the push service has not yet provided a device id
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("登录次数：" + mCount);
            // Trace: the tap makes the first attempt with mCount 0, and each empty device id
            // schedules this handler. Retries run while mCount goes from 0 to 10, which is 11
            // retries after the first try, about 6 s in all. The next message then finds mCount at
            // 11 and gives up.
            if (mCount > 10) {
                toast("推送注册失败！");
                clearPwdText();
            } else {
                mCount++;
                checkInput();
            }
        }
    };

    private void doLogin() {
        String clientId = PushServiceFactory.getCloudPushService().getDeviceId();
        if (TextUtils.isEmpty(clientId)) {
            // The request body carries only the clientId, so login is deferred until the push
            // service has assigned one.
            loginHandler.sendEmptyMessageDelayed(0, 500L);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("clientId", TextUtils.isEmpty(clientId) ? "" : clientId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/login"), map, new LoadingCallback<LoginResult>(this, false, null) {
                @Override
                public void fail(String code, String msg, Exception e) {
                    super.fail(code, msg, e);
                    // On failure the account stays filled in, but the password is cleared.
                    clearPwdText();
                }

                @Override
                public void success(LoginResult result) {
                    splashHandler.sendEmptyMessage(0);
                }
            });
        }
    }

    /**
     * Routes through clearPwdHandler so the field is changed on the thread that created the
     * handler. This lets callbacks on any thread call this method.
     */
    public void clearPwdText() {
        clearPwdHandler.sendEmptyMessage(0);
    }

    private Handler clearPwdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            et_pwd.setText("");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Request code 200 with a phone extra prefills the account field and moves focus to
            // the password.
            if (requestCode == 200) {
                String phone = data.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone)) {
                    et_account.setText(phone);
                    et_pwd.requestFocus();
                }
            }
        }
    }
}
