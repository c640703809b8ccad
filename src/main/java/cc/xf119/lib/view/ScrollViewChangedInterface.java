/*
 * Callback reporting a view's new and previous horizontal and vertical scroll offsets.
 */
package cc.xf119.lib.view;

import android.view.View;

public interface ScrollViewChangedInterface {
    public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);
}
