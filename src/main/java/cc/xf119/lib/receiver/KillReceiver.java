/*
 * Finishes its activity on any received broadcast. Unless the intent opts out, it also saves
 * analytics data and then kills the whole process.
 */
package cc.xf119.lib.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public final class KillReceiver extends BroadcastReceiver {

    private Activity mActivity;
    public static final String ACTION = "BODTEC_FIRE_KILL_ALL";

    public KillReceiver(Activity act) {
        mActivity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is read under the key "finisheAll" exactly as spelled, and when it is absent
        // the process is killed.
        boolean finishAll = intent.getBooleanExtra("finisheAll", true);
        // activity结束
        mActivity.finish();

        // 关闭应用自己的所有进程
        if (finishAll) {

            MobclickAgent.onKillProcess(context);    //结束该进程前保存统计数据
            // The kill runs 500 ms later through a Handler on the current thread's looper, so the
            // finish and the analytics save can proceed first. System.exit follows as a second way
            // out.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                    System.exit(0);
                }

            }.sendEmptyMessageDelayed(0, 500);
        }
    }
}
