/*
 * Wraps one scrolling child and turns vertical drags on it into refresh or load-more requests.
 * onInterceptTouchEvent takes over a gesture once it passes the touch slop toward an edge the
 * child cannot scroll past, and stores the direction in mPullDown. onTouchEvent then drags the
 * child and, on a lift past the trigger distance, calls autoRefresh or autoRefreshLoadMore. While
 * either busy flag is set, every touch goes to the base class until the caller clears it with
 * finishRefresh or finishRefreshLoadMore.
 */
package cc.xf119.lib.libs.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新 / 上拉加载更多：包住一个列表。列表在顶部时下拉超过 60dp 松手即刷新，
 * 开启加载更多且列表在底部时上拉超过 60dp 松手即加载更多；完成后由调用方 finish。
 */
public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener refreshListener;
    private boolean isLoadMore;
    private boolean isRefreshing;
    private boolean isLoadMoreing;

    private float mTouchStartY;
    private float mCurrentY;
    private int mTouchSlop;
    /**
     * 60dp in pixels: at density 3 the finger must travel more than 180 px. It is compared with
     * the raw finger distance, not the halved drag.
     */
    private float mTriggerDistance;
    /**
     * Direction fixed when the gesture was intercepted; onTouchEvent uses it both to clamp the
     * drag and to choose the action on release.
     */
    private boolean mPullDown;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    /**
     * 直接开始刷新（同下拉松手）
     */
    public void autoRefresh() {
        // The two busy flags exclude each other, so a refresh never starts during a load-more, and
        // a second call while one runs is ignored.
        if (isRefreshing || isLoadMoreing) {
            return;
        }
        // The flag is set even with no listener, so touches stay ignored until finishRefresh is
        // called.
        isRefreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * 直接开始加载更多（同上拉松手），未开启加载更多时无效
     */
    public void autoRefreshLoadMore() {
        if (!isLoadMore || isRefreshing || isLoadMoreing) {
            return;
        }
        isLoadMoreing = true;
        if (refreshListener != null) {
            refreshListener.onRefreshLoadMore(this);
        }
    }

    public void finishRefresh() {
        // onfinish fires only when a refresh was actually running, so a repeated call does
        // nothing.
        if (isRefreshing) {
            isRefreshing = false;
            if (refreshListener != null) {
                refreshListener.onfinish();
            }
        }
    }

    public void finishRefreshLoadMore() {
        // Clears the flag without calling onfinish, unlike finishRefresh.
        isLoadMoreing = false;
    }

    private View getChildView() {
        // Only the first child counts; with no child both scroll checks return false.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canChildScrollUp() {
        View child = getChildView();
        return child != null && child.canScrollVertically(-1);
    }

    private boolean canChildScrollDown() {
        View child = getChildView();
        return child != null && child.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isRefreshing || isLoadMoreing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is taken on down, because later moves measure their distance
                // from it to decide on interception.
                mTouchStartY = ev.getY();
                mCurrentY = mTouchStartY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchStartY;
                // Pull down is checked first: a child that cannot scroll up is at its top.
                // Example: with a 24 px slop, a 30 px move down on a list at its top is
                // intercepted.
                if (dy > mTouchSlop && !canChildScrollUp()) {
                    mPullDown = true;
                    return true;
                }
                // Pull up also needs load-more turned on and a child that cannot scroll further
                // down, that is, one at its bottom.
                if (dy < -mTouchSlop && isLoadMore && !canChildScrollDown()) {
                    mPullDown = false;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While a refresh or load-more runs, the layout neither drags nor triggers.
        if (isRefreshing || isLoadMoreing) {
            return super.onTouchEvent(e);
        }
        View child = getChildView();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartY = e.getY();
                mCurrentY = mTouchStartY;
                return true;
            case MotionEvent.ACTION_MOVE:
                mCurrentY = e.getY();
                if (child != null) {
                    float dy = mCurrentY - mTouchStartY;
                    // 拉动时列表跟随移动一半距离
                    child.setTranslationY(mPullDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dy = e.getY() - mTouchStartY;
                if (child != null) {
                    // The child snaps back on up or cancel, whether or not anything triggers.
                    child.setTranslationY(0);
                }
                // A cancel only resets; only a real lift can trigger. At density 3, lifting after
                // 200 px down refreshes, while 150 px does nothing.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (mPullDown && dy > mTriggerDistance) {
                        autoRefresh();
                    } else if (!mPullDown && -dy > mTriggerDistance) {
                        autoRefreshLoadMore();
                    }
                }
                return true;
        }
        return super.onTouchEvent(e);
    }
}
