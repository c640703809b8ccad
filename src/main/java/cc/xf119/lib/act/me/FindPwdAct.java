/*
 * Resets a forgotten password by SMS verification in three server steps: request a code for the
 * phone, exchange phone plus code for a verification token, then submit the token with the hashed
 * new password. The top-right button starts validateCode, which on success passes the token to
 * doModifyPwd. A background thread and btnCodeTextHandler share the time field to run the
 * 60-second resend countdown. The screen is launched for a result and, once the reset succeeds,
 * returns RESULT_OK with the phone as typed.
 */
package cc.xf119.lib.act.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.AESUtil;

import java.util.HashMap;

public class FindPwdAct extends BaseAct {
    /**
     * Request code used by show; the caller receives RESULT_OK and the "phone" extra through
     * onActivityResult.
     */
    public final static int REQUEST_CODE = 200;

    EditText et_phone, et_code, et_pwd1, et_pwd2;
    TextView tv_getCode;

    public static void show(Activity context) {
        Intent intent = new Intent(context, FindPwdAct.class);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.find_pwd_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_phone = (EditText) findViewById(R.id.find_pwd_et_phone);
        et_code = (EditText) findViewById(R.id.find_pwd_et_code);
        et_pwd1 = (EditText) findViewById(R.id.find_pwd_et_pwd1);
        et_pwd2 = (EditText) findViewById(R.id.find_pwd_et_pwd2);
        tv_getCode = (TextView) findViewById(R.id.find_pwd_tv_getCode);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.find_pwd_tv_getCode});
    }

    @Override
    protected void processLogic() {
        setTopTitle("找回密码");
        mTVTopRight.setText("确定");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTVTopRight) {
            validateCode();
        } else if (v.getId() == R.id.find_pwd_tv_getCode) {
            getCode();
        }
    }

    int time = 60;//验证码时间

    public void getCode() {
        String phone = et_phone.getText().toString().trim();
        // The phone check only looks at length and the first character, not whether every
        // character is a digit.
        if (phone.length() == 11 && phone.startsWith("1")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/getver"), map, new LoadingCallback<BaseResult>(this, null) {
                @Override
                public void success(BaseResult result) {
                    toast("验证码发送成功！");
                    // The button stays disabled until the countdown handler sees a zero message
                    // and enables it again.
                    tv_getCode.setEnabled(false);
                    tv_getCode.setClickable(false);
                    tv_getCode.setTextColor(0xFF888888);
                    time = 60;
                    getCodeTime();
                }
            });
        } else {
            toast("请输入正确的手机号！");

        }
    }

    /**
     * The thread decrements the shared time once a second and posts each new value. The handler
     * displays the field's current value rather than msg.what, and only uses msg.what to tell when
     * the count has reached zero.
     */
    public void getCodeTime() {
        new Thread() {
            @Override
            public void run() {
                while (time > 0) {
                    time--;
                    btnCodeTextHandler.sendEmptyMessage(time);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Zeroing time ends the countdown loop after its current sleep, and clearing the handler's
        // queue stops pending messages from touching views after destroy.
        time = 0;
        btnCodeTextHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created as a field with the no-argument Handler constructor, so it binds to the looper of
     * the thread that constructs the activity and handles messages there.
     */
    public Handler btnCodeTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                tv_getCode.setText(time + "s");
                tv_getCode.setTextColor(0xFF888888);
            } else {
                tv_getCode.setText("重新获取");
                tv_getCode.setTextColor(Color.parseColor("#00a0e9"));
                tv_getCode.setEnabled(true);
                tv_getCode.setClickable(true);
            }
        }
    };

    public void validateCode() {
        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("手机号不能为空！");
            return;
        }

        // Accepts either 11 characters starting with "1" or 12 characters starting with "@1".
        // getCode accepts only the first form.
        if (!(phone.length() == 11 && phone.startsWith("1")) && !(phone.length() == 12 && phone.startsWith("@1"))) {
            toast("请输入正确的手机号！");
            return;
        }


        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码！");
            return;
        }

        String verCode = phone;
        // The leading "@" is stripped before sending. For example, "@13800000000" is sent as
        // "13800000000".
        if (phone.startsWith("@")) {
            verCode = phone.substring(1);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("phone", verCode);
        map.put("vercode", code);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/validatever"), map, new LoadingCallback<StringResult>(this, null) {
            @Override
            public void success(StringResult result) {
                // The token in the body is the only proof of verification passed on; an empty or
                // missing body is treated as a wrong code.
                if (result != null && !TextUtils.isEmpty(result.body)) {
                    String verToken = result.body;
                    doModifyPwd(verToken);
                } else {
                    toast("验证码错误！");
                }
            }
        });
    }


    /**
     * Repeats the phone and code checks because the fields can be edited while validation is in
     * flight, but the code itself is not sent again; only verToken is.
     */
    public void doModifyPwd(final String verToken) {
        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("手机号不能为空！");
            return;
        }

        if (!(phone.length() == 11 && phone.startsWith("1")) && !(phone.length() == 12 && phone.startsWith("@1"))) {
            toast("请输入正确的手机号！");
            return;
        }

        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码！");
            et_code.requestFocus();
            return;
        }


        // Passwords are trimmed before the length and match checks, so surrounding spaces neither
        // count toward the six characters nor get hashed.
        String pwd1 = et_pwd1.getText().toString().trim();
        if (TextUtils.isEmpty(pwd1)) {
            toast("请输入新密码！");
            et_pwd1.requestFocus();
            return;
        }

        if (pwd1.length() < 6) {
            toast("密码最少6位！");
            return;
        }

        String pwd2 = et_pwd2.getText().toString().trim();
        if (TextUtils.isEmpty(pwd2)) {
            toast("请输入确认密码！");
            et_pwd2.requestFocus();
            return;
        }

        if (!pwd1.equals(pwd2)) {
            toast("两次密码输入不一致！");
            return;
        }

        HashMap<String, String> map = new HashMap<>();

        map.put("verToken", verToken);
        // Sends only AESUtil.md5 of the password, never the plain text.
        map.put("password", AESUtil.md5((pwd1)));

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/findpwd"), map, new LoadingCallback<BaseResult>(this, null) {
            @Override
            public void success(BaseResult result) {
                toast("找回密码成功！");
                Intent intent = new Intent();
                // Returns the phone exactly as entered, including a leading "@" if one was typed.
                intent.putExtra("phone", phone);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
