/*
 * Finishes the activity given at construction on any received broadcast. The intent's action is
 * never inspected.
 */
package cc.xf119.lib.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FinishActReceiver extends BroadcastReceiver {

    private Activity mActivity;

    /**
     * Action names that senders and registrants can use. The receiver itself does not compare
     * against them.
     */
    public static final String ACTION_CLOSE_UNIT_DETAIL = "BODTEC_CLOSE_UNIT_DETAIL";
    public static final String ACTION_CLOSE_BUILD_DETAIL = "BODTEC_CLOSE_BUILD_DETAIL";

    public FinishActReceiver(Activity act) {
        mActivity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.finish();
    }
}
