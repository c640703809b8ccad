/*
 * Shows a push notification's title and description full-screen, with a 60-second on-screen
 * countdown. show() first posts the string event "EVENT_CLOSE_PUSH_DIALOG", which this class and
 * PushDialogAct both listen for, so any open push dialog closes. It then starts a new one unless
 * the foreground activity's class name contains "FightMapAct". Back is swallowed and outside taps
 * are ignored, so besides that event the screen ends only through the close icon or the confirm
 * area. Confirm opens the push's action through ProtocolUtils.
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

/**
 * 推送通知弹框
 */
public class NotifyDialogAct extends Activity implements IBaseField, View.OnClickListener {
    ImageView iv_close;
    TextView tv_title, tv_desc, tv_time;
    RelativeLayout rl_ok;
    private PushCommonInfo mPushCommonInfo;//相关的推送信息类
    /**
     * Seconds left on the countdown, lowered by one per handler tick.
     */
    private int time = 60;//60秒倒计时

    public static void show(Context context,PushCommonInfo info) {
        // Posted before the new instance exists, so only dialogs already registered are closed.
        EventBus.getDefault().post("EVENT_CLOSE_PUSH_DIALOG");
        String className = getRunningActivityName(context);
        Log.e("Kestrel", "className=" + className);
        // When the map screen is in front, the push is dropped and no dialog is shown.
        if (!TextUtils.isEmpty(className) && className.contains("FightMapAct")) {
            //在FightMapAct中  不弹出推送框
            Log.e("Kestrel", "在FightMapAct中，不弹出战警圣诞框了");
        } else {
            Intent intent = new Intent(context,NotifyDialogAct.class);
            intent.putExtra("param_1",info);
            context.startActivity(intent);
        }
    }

    public static String getRunningActivityName(Context context) {
        // Reads the class name of the top activity of the most recent task.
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
        initview();
        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);
        mHandler.sendEmptyMessageDelayed(0, 1000);

        mPushCommonInfo = (PushCommonInfo) getIntent().getSerializableExtra("param_1");

        if (mPushCommonInfo != null) {
            tv_title.setText(BaseUtil.getStringValue(mPushCommonInfo.title));
            tv_desc.setText(BaseUtil.getStringValue(mPushCommonInfo.desc));
        }

        // Registered last so the close event can only reach a fully set-up instance.
        EventBus.getDefault().register(this);
    }

    private void initview() {
        iv_close = (ImageView) findViewById(R.id.push_dialog_iv_close);
        tv_title = (TextView) findViewById(R.id.push_dialog_tv_title);
        tv_desc = (TextView) findViewById(R.id.push_dialog_tv_desc);
        tv_time = (TextView) findViewById(R.id.push_dialog_tv_time);
        rl_ok = (RelativeLayout) findViewById(R.id.push_dialog_rl);

        iv_close.setOnClickListener(this);
        rl_ok.setOnClickListener(this);
    }

    /**
     * EventBus calls this by its name on the main thread for every String event, so other strings
     * must be ignored.
     */
    public void onEventMainThread(String event) {
        if (!TextUtils.isEmpty(event) && "EVENT_CLOSE_PUSH_DIALOG".equals(event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops pending ticks so the handler stops rescheduling itself and updating views after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            // Starting from 60, the first tick shows 59 and the 60th shows 0, then rescheduling
            // stops; reaching zero does not close the dialog.
            time--;
            if (time <= 0) time = 0;
            tv_time.setText("倒计时" + time + "秒...");
            if (time > 0) mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.push_dialog_iv_close) {
            finish();
        } else if (view.getId() == R.id.push_dialog_rl) {
            // Opens the pushed action, then closes the dialog.
            ProtocolUtils.open(this, mPushCommonInfo.$action, false, null);
            finish();
        }
    }
}
