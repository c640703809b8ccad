/*
 * First registration screen: the user enters a phone number, requests an SMS code, sets a password
 * and submits. The get-code button first asks the server whether the number already exists or is
 * under review. Only if neither is the case does it request the code and start a 60-second
 * countdown, which a background thread drives through btnCodeTextHandler. The next button
 * validates the fields and sends phone and code for verification. On a non-empty reply it opens
 * RegAct_2 with the registration type, phone, hashed password and returned token, then closes
 * itself.
 */
package cc.xf119.lib.base.reg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.UserAuditProcessAct;
import cc.xf119.lib.act.home.WebPageAct;
import cc.xf119.lib.act.me.FindPwdAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.AESUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 注册步骤 1 填写手机号、密码以及验证码
 *
 * **/
public class RegAct_1 extends BaseAct {


    EditText et_phone,et_code,et_pwd;
    Button btn_getCode,btn_next;
    ImageView  iv_viewPwd;
    TextView tv_xy;

    private boolean isShow = false;

    private int regType;

    /**
     * Seconds left on the countdown. The countdown thread writes it and the handler reads it for
     * the label; getCode resets it to 60 and onDestroy forces it to 0 to end the loop.
     */
    int time = 60;

    /**
     * Created with the activity on the main thread, so handleMessage may touch views. msg.what
     * carries the remaining count: any value above 0 shows the countdown taken from time, and 0
     * restores the label and re-enables the button.
     */
    public Handler btnCodeTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what>0){

                btn_getCode.setText(time+"s后重新获取");
                btn_getCode.setTextColor(Color.GRAY);
            }else{
                btn_getCode.setText("重新获取");
                btn_getCode.setTextColor(Color.parseColor("#5a5a5a"));
                btn_getCode.setEnabled(true);
                btn_getCode.setClickable(true);
            }

        }
    };

    /**
     * type travels as extra param_1; processLogic reads it back and defaults to 1 when it is
     * absent.
     */
    public static void show(Context context,int type) {
        Intent intent = new Intent(context, RegAct_1.class);
        intent.putExtra("param_1",type);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.reg_act_1);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        et_phone = findViewById(R.id.reg_1_et_phone);
        btn_getCode = findViewById(R.id.reg_1_btn_getCode);
        et_code = findViewById(R.id.reg_1_et_code);
        iv_viewPwd = findViewById(R.id.reg_1_iv_viewPwd);
        et_pwd = findViewById(R.id.reg_1_et_pwd);
        tv_xy = findViewById(R.id.reg_1_tv_xy);
        btn_next = findViewById(R.id.reg_1_btn_next);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.reg_1_btn_getCode, R.id.reg_1_iv_viewPwd, R.id.reg_1_tv_xy, R.id.reg_1_btn_next});
    }

    @Override
    protected void processLogic() {
        setTopTitle("注册");
        regType = getIntent().getIntExtra("param_1",1);

        // fromHtml renders the font tag, so only the agreement title is coloured.
        tv_xy.setText(Html.fromHtml("点击完成即同意<font color='#f96d3a'>《指尖战勤用户注册协议》</font>"));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if(id == R.id.reg_1_btn_getCode){
            checkPhone();
        }else if(id==R.id.reg_1_iv_viewPwd) {

            showOrHidePwd();
        }else if(id==R.id.reg_1_tv_xy){
            WebPageAct.show(this,"","http://api.example:8898/user_agreement.html");
        }else if(id==R.id.reg_1_btn_next){
            validateCode();
        }
    }
    /**
     * Checks only length and first character, not that all characters are digits: an 11-character
     * string starting with 1 passes, and a 10-character one fails. The server reply then decides
     * whether a code is requested at all.
     */
    private void checkPhone() {
        String phone = et_phone.getText().toString().trim();
        if (phone.length() != 11 || !phone.startsWith("1")) {
            toast("请输入正确的手机号！");
            et_phone.requestFocus();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/reg/check"), map, new LoadingCallback<StringResult>(this,false,null) {
            @Override
            public void success(StringResult result) {
                // A null result does nothing, so the next button keeps its previous state and no
                // code is requested. "exists" and "reging" are compared ignoring case. Any other
                // body, including an empty one, counts as free to register.
                if (result != null) {
                    if (!TextUtils.isEmpty(result.body) && result.body.equalsIgnoreCase("exists")) {
                        showExistDialog();
                        btn_next.setEnabled(false);
                        // 0x49FFFFFF is white with alpha 0x49, about 29% opaque, which gives the
                        // disabled look; 0xFFFFFFFF restores solid white.
                        btn_next.setTextColor(0x49FFFFFF);
                    }else if (!TextUtils.isEmpty(result.body) && result.body.equalsIgnoreCase("reging")) {
                        showRegingDialog();
                        btn_next.setEnabled(false);
                        btn_next.setTextColor(0x49FFFFFF);
                    }else{
                        btn_next.setEnabled(true);
                        btn_next.setTextColor(0xFFFFFFFF);
                        getCode();
                    }
                }
            }
        });

    }
    /**
     * Both buttons close this screen; the negative one opens password recovery first.
     */
    private void showExistDialog() {
        new OarageAlertDialog(this).builder()
                .setTitle("账号已经存在")
                .setMsg("找回密码或直接登录")
                .setPositiveButton("返回登录", v -> finish())
                .setNegativeButton("找回密码", v -> {
                    FindPwdAct.show(RegAct_1.this);
                    finish();
                })
                .show();
    }
    private void showRegingDialog() {
        new OarageAlertDialog(this).builder()
                .setMsg("账号正在审核")
                .setPositiveButton("返回", v -> finish())
                .setNegativeButton("查看进度", v -> {
                    // The phone is read again at tap time, not taken from the value that was
                    // checked.
                    String phone = et_phone.getText().toString().trim();
                    UserAuditProcessAct.show(this,phone);
                    finish();
                })
                .show();
    }
    //获取验证码
    public void getCode(){
        String phone=et_phone.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("doSendSMS", "yes");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/getver"), map, new LoadingCallback<StringResult>(this,null) {
            @Override
            public void success(StringResult result) {
                toast("验证码发送成功！");
                // The button is locked here and unlocked only by the handler's final message. time
                // is reset before the thread starts, so a repeat request counts down from 60
                // again.
                btn_getCode.setEnabled(false);
                btn_getCode.setClickable(false);
                btn_getCode.setTextColor(Color.GRAY);
                time = 60;
                getCodeTime();
            }
        });
    }
    //获取验证码时间
    public void getCodeTime()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // The count is decremented before it is sent, so starting from 60 the messages are
                // 59, 58 and so on down to 0, one per second. The 0 message re-enables the button
                // after about 60 seconds. Each call starts a new thread.
                while (time>0) {
                    time--;
                    btnCodeTextHandler.sendEmptyMessage(time);
                    try {
                        //让程序等待1秒钟
                        sleep(1000);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Setting time to 0 ends the countdown loop after its current sleep. Removing queued
        // messages stops the handler from updating views of a destroyed activity.
        time = 0;
        btnCodeTextHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //保存用户信息
    private String phoneStr="",pwdStr="";
    /**
     * Checks run in this order and stop at the first failure: empty phone, phone format, empty
     * code, empty password, then a length under 6 counted after trimming. phoneStr and pwdStr keep
     * the values for the asynchronous callback.
     */
    public void validateCode(){
        phoneStr = et_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phoneStr)){
            toast("手机号不能为空！");
            return;
        }
        if(phoneStr.length()!=11||!phoneStr.startsWith("1")){
            toast("请输入正确的手机号！");
            return;
        }
        String code = et_code.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            toast("请输入验证码！");
            return;
        }
        String pwd = et_pwd.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            toast("密码不能为空！");
            return;
        }
        if(pwd.length()<6){
            toast("密码最少6位！");
            return;
        }
        // The password is kept only as AESUtil.md5(pwd). It is not sent to validatever; it is only
        // passed on to RegAct_2.
        pwdStr = AESUtil.md5(pwd);


        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phoneStr);
        map.put("vercode", code);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/validatever"), map, new LoadingCallback<StringResult>(this,null) {
            @Override
            public void success(StringResult result) {
                // An empty body counts as a wrong code; a non-empty body is passed to step 2 as
                // the verification token.
                if(result==null || TextUtils.isEmpty(result.body)){
                    toast("验证码错误！");
                    return;
                }
                String verToken = result.body;
                RegAct_2.show(RegAct_1.this,regType,phoneStr,pwdStr,verToken);
                // finish removes this step from the back stack, so pressing back in step 2 does
                // not return here.
                finish();
            }
        });
    }

    /**
     * Switches between masked and visible password input and swaps the eye icon to match; isShow
     * records the current mode.
     */
    private void showOrHidePwd() {
        if(isShow){
            isShow =false;
            iv_viewPwd.setImageResource(R.drawable.zhuce_yanjing_01);
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else{
            isShow =true;
            iv_viewPwd.setImageResource(R.drawable.zhuce_yanjing_02);
            et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // Changing the input type can move the caret, so it is put back at the end of the text.
        CharSequence text = et_pwd.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
    }
}
