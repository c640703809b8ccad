/*
 * Offers a date and time picker dialog set up through a Builder. Each Builder setter writes
 * straight into one SlideDateTimePicker. show hands that object to a new PickerFragment, which
 * reads the settings when it builds the dialog and reports through the listener they hold. The
 * fragment reaches its settings only through this in-memory reference.
 */
package cc.xf119.lib.libs.timePicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cc.xf119.lib.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker dialog (a DatePicker above a TimePicker), built with Builder; the chosen
 * moment goes to SlideDateTimeListener.onDateTimeSet, a cancel to onDateTimeCancel.
 */
public class SlideDateTimePicker {

    private static final String TAG = "SlideDateTimePicker";

    private FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    /**
     * Null means the dialog opens at the current time.
     */
    private Date mInitialDate;
    private Date mMinDate;
    /**
     * Defaults to false, which gives a 12-hour clock.
     */
    private boolean mIs24HourTime;

    private SlideDateTimePicker(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void show() {
        PickerFragment fragment = new PickerFragment();
        // Set directly on the fragment rather than passed in arguments, so it lasts only as long
        // as this fragment instance.
        fragment.mPicker = this;
        fragment.show(mFragmentManager, TAG);
    }

    public static class Builder {
        private SlideDateTimePicker mPicker;

        public Builder(FragmentManager fm) {
            mPicker = new SlideDateTimePicker(fm);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            mPicker.mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date date) {
            mPicker.mInitialDate = date;
            return this;
        }

        public Builder setMinDate(Date date) {
            mPicker.mMinDate = date;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            mPicker.mIs24HourTime = is24HourTime;
            return this;
        }

        /**
         * Returns the same instance every time, so setters called after build still change it.
         */
        public SlideDateTimePicker build() {
            return mPicker;
        }
    }

    public static class PickerFragment extends DialogFragment {
        SlideDateTimePicker mPicker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored by the system after the screen was recreated, it has no picker and no
            // listener: it closes without a dialog, and the user picks again.
            if (mPicker == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = View.inflate(getActivity(), R.layout.lib_date_time_picker_dialog, null);
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.lib_date_time_picker_date);
            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.lib_date_time_picker_time);

            Calendar c = Calendar.getInstance();
            if (mPicker.mInitialDate != null) c.setTime(mPicker.mInitialDate);
            // The minimum limits only the date; every time of day on the minimum day stays
            // selectable.
            if (mPicker.mMinDate != null) datePicker.setMinDate(mPicker.mMinDate.getTime() - 1000);
            datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            timePicker.setIs24HourView(mPicker.mIs24HourTime);
            // The hour is given in 24-hour form whatever the view mode; the picker converts it for
            // display.
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

            return new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setPositiveButton("确定", (dialog, which) -> {
                        // A value typed into a spinner counts only once its field loses focus.
                        datePicker.clearFocus();
                        timePicker.clearFocus();
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        // Seconds and milliseconds are zeroed, so picking 14:30 yields exactly
                        // 14:30:00.000 in the device's time zone.
                        picked.set(Calendar.MILLISECOND, 0);
                        // With no listener the dialog just closes.
                        if (mPicker.mListener != null) mPicker.mListener.onDateTimeSet(picked.getTime());
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        // Only this button reports a cancel; leaving the dialog by back or by an
                        // outside tap calls neither listener method.
                        if (mPicker.mListener != null) mPicker.mListener.onDateTimeCancel();
                    })
                    .create();
        }
    }
}
