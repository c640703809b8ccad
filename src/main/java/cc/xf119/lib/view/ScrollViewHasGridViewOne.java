/*
 * Forwards each scroll-offset change, new and old, together with this view, to the one listener
 * set through setScrollChanged. A later call replaces the listener, and null stops forwarding.
 */
package cc.xf119.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll offsets to a ScrollViewChangedInterface.
 */
public class ScrollViewHasGridViewOne extends ScrollView {

    private ScrollViewChangedInterface mScrollChanged;

    public ScrollViewHasGridViewOne(Context context) {
        super(context);
    }

    public ScrollViewHasGridViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewHasGridViewOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollChanged(ScrollViewChangedInterface scrollChanged) {
        mScrollChanged = scrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // ScrollView's own handling runs first; the listener is told afterwards, and only when one
        // is set.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChanged != null) {
            mScrollChanged.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
