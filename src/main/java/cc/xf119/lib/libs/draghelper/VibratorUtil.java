package cc.xf119.lib.libs.draghelper;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * Short vibration as feedback (e.g. when a drag starts).
 */
public class VibratorUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(milliseconds);
        }
    }
}
