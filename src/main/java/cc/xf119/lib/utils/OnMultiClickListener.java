/*
 * Click listener that drops clicks arriving less than 1000 ms after the last accepted click, and
 * forwards accepted clicks to onMultiClick.
 */
package cc.xf119.lib.utils;

import android.view.View;

/**
 * 防重复提交
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so it is shared by every instance: a click accepted on one view blocks all the
     * others as well. Example: a click at 5000 ms is accepted, one at 5800 is dropped without
     * resetting the time, and one at 6000 passes.
     */
    private static long mLastClickTime;

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - mLastClickTime) >= MIN_CLICK_DELAY_TIME) {
            mLastClickTime = curClickTime;
            onMultiClick(v);
        }

    }

    public abstract void onMultiClick(View v);
}
