/*
 * Callback base for a date-time picker, where only cancellation is optional.
 */
package cc.xf119.lib.libs.timePicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
