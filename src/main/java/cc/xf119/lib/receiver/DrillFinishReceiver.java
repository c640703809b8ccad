/*
 * Finishes the activity given at construction on every broadcast it receives, whatever the intent
 * holds.
 */
package cc.xf119.lib.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DrillFinishReceiver extends BroadcastReceiver {

    private Activity mActivity;

    public DrillFinishReceiver(Activity act) {
        mActivity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.finish();
    }
}
