/*
 * Changes the logged-in user's password and then logs the user out. Input checks run first. The
 * old password's hash is then compared locally with the stored user's, and only on a match is the
 * new hash posted. Success ends the session and opens the splash screen.
 */
package cc.xf119.lib.act.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.service.UploadLocationService;
import cc.xf119.lib.utils.AESUtil;

import com.activeandroid.query.Delete;

import io.rong.imkit.RongIM;

import java.util.HashMap;

public class ModifyPwdAct extends BaseAct{
    public static void show(Context context){
        Intent intent = new Intent(context, ModifyPwdAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.modify_pwd_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_old = (TextView) findViewById(R.id.modify_pwd_et_old);
        et_new1 = (TextView)findViewById(R.id.modify_pwd_et_new1);
        et_new2 = (TextView)findViewById(R.id.modify_pwd_et_new2);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("修改密码");
        mTVTopRight.setText("确定");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v == mTVTopRight){
            modifyPwd();
        }
    }

    private void modifyPwd() {
        String old = et_old.getText().toString().trim();
        String new1 = et_new1.getText().toString().trim();
        String new2 = et_new2.getText().toString().trim();
        // Checks stop at the first failure, in this order: old empty, new empty, new under 6,
        // confirm empty, confirm under 6, mismatch. For example, "12345" fails the length check
        // before the confirm field is looked at. The length and mismatch cases do not move focus.
        if(TextUtils.isEmpty(old)){
            toast("请输入旧密码");
            et_old.requestFocus();
            return;
        } else if(TextUtils.isEmpty(new1)){
            toast("请输入新密码");
            et_new1.requestFocus();
            return;
        } else if(new1.length() < 6){
            toast("新密码最少6位！");
            return;
        } else if (TextUtils.isEmpty(new2)) {
            toast("请输入确认密码");
            et_new2.requestFocus();
            return;
        } else if (new2.length() < 6) {
            toast("确认密码最少6位！");
            return;
        } else if (!new1.equals(new2)) {
            toast("两次密码输入不一致");
            return;
        }

        old = AESUtil.md5(old);
        // The comparison ignores letter case, so it doesn't matter whether the stored hash uses
        // upper or lower case. It needs a current user from MyApp.getUser_2().
        if(!old.equalsIgnoreCase(MyApp.getUser_2().password)){
            toast("旧密码不正确！");
            et_old.requestFocus();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // Only the hash of the new password is sent, made the same way as the one compared above.
        map.put("password", AESUtil.md5(new1));
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/my/modify"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("修改成功！");
                // Ends the session: stops location upload, disconnects RongIM, deletes the cached
                // UserInfo rows and clears the in-memory user.
                stopService(new Intent(ModifyPwdAct.this, UploadLocationService.class));
                RongIM.getInstance().disconnect();
                new Delete().from(UserInfo.class).execute();
                MyApp.setUser(null);

                // Broadcasts the close action to receivers registered for it, with finisheAll set
                // to false.
                Intent intent = new Intent("BODTEC_FIRE_KILL_ALL");
                intent.putExtra("finisheAll", false);
                sendBroadcast(intent);

                Class clazz;
                try {
                    // Both sides are fixed literals that differ, so cc.xf119.lib.base.SplashAct is
                    // the class loaded.
                    if ("com.bodtec.fire".equals("cc.xf119.control")) {
                        clazz = Class.forName("cc.xf119.control.act.base.SplashAct");
                    } else {
                        clazz = Class.forName("cc.xf119.lib.base.SplashAct");
                    }
                    Intent intent2 = new Intent(ModifyPwdAct.this, clazz);
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    TextView et_old;
    TextView et_new1;
    TextView et_new2;
}
