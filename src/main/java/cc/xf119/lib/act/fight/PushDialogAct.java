/*
 * Full-screen notice for a push message: it shows the title and description and counts down 60
 * seconds on screen. Calling show() first broadcasts "EVENT_CLOSE_PUSH_DIALOG" on EventBus, which
 * both this class and NotifyDialogAct finish on, so a new push replaces whichever dialog is open.
 * No dialog starts while a class whose name contains "FightMapAct" is in front. Since Back does
 * nothing and outside taps are ignored, the user leaves through the close icon or the confirm
 * area, which first opens the push's action.
 */
package cc.xf119.lib.act.fight;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.IBaseField;
import cc.xf119.lib.bean.PushCommonInfo;
import cc.xf119.lib.utils.ProtocolUtils;

import io.rong.eventbus.EventBus;

public class PushDialogAct extends Activity implements IBaseField, View.OnClickListener {
    ImageView iv_close;
    TextView tv_title, tv_desc, tv_time;
    RelativeLayout rl_ok;
    private PushCommonInfo mPushCommonInfo;
    /**
     * Countdown seconds; each handler message takes one off until zero.
     */
    private int time = 60;

    public static void show(Context context,PushCommonInfo info) {
        // Sent before starting this instance, which registers only in onCreate, so the new dialog
        // is not closed by it.
        EventBus.getDefault().post("EVENT_CLOSE_PUSH_DIALOG");
        String className = getRunningActivityName(context);
        Log.e("Kestrel", "className=" + className);
        // In the fight map the push is not shown at all.
        if (!TextUtils.isEmpty(className) && className.contains("FightMapAct")) {
            //在FightMapAct中  不弹出推送框
            Log.e("Kestrel", "在FightMapAct中，不弹出战警圣诞框了");
        } else {
            Intent intent = new Intent(context,PushDialogAct.class);
            intent.putExtra("param_1",info);
            context.startActivity(intent);
        }
    }

    public static String getRunningActivityName(Context context) {
        // Asks ActivityManager for the single most recent task and takes its top activity's class
        // name.
        String runningActivity = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_act);
        initViews();
        // Outside touches are ignored so the notice cannot be dismissed by accident.
        setFinishOnTouchOutside(false);
        mHandler.sendEmptyMessageDelayed(0, 1000);

        mPushCommonInfo = (PushCommonInfo) getIntent().getSerializableExtra("param_1");

        if (mPushCommonInfo != null) {
            tv_title.setText(BaseUtil.getStringValue(mPushCommonInfo.title));
            tv_desc.setText(BaseUtil.getStringValue(mPushCommonInfo.desc));
        }

        // Subscribes to the close broadcast once the views are ready.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        iv_close = (ImageView) findViewById(R.id.push_dialog_iv_close);
        tv_title = (TextView) findViewById(R.id.push_dialog_tv_title);
        tv_desc = (TextView) findViewById(R.id.push_dialog_tv_desc);
        tv_time = (TextView) findViewById(R.id.push_dialog_tv_time);
        rl_ok = (RelativeLayout) findViewById(R.id.push_dialog_rl);

        iv_close.setOnClickListener(this);
        rl_ok.setOnClickListener(this);
    }

    /**
     * Found by EventBus through its method name and run on the main thread for any String event;
     * only the close event finishes the screen.
     */
    public void onEventMainThread(String event) {
        if (!TextUtils.isEmpty(event) && "EVENT_CLOSE_PUSH_DIALOG".equals(event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears queued countdown messages so nothing runs against this activity once it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            // From 60, the display reads 59 after one second and 0 after sixty; at zero no further
            // tick is queued and the dialog stays open.
            time--;
            if (time <= 0) time = 0;
            tv_time.setText("倒计时" + time + "秒...");
            if (time > 0) mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.push_dialog_rl) {
            // Hands the push's action to ProtocolUtils before closing.
            ProtocolUtils.open(this, mPushCommonInfo.$action, false, null);
            finish();
        } else if (view.getId() == R.id.push_dialog_iv_close) {
            finish();
        }
    }
}
