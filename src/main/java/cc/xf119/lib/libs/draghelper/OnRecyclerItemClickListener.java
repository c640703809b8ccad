/*
 * Feeds every touch the RecyclerView sees into one GestureDetectorCompat. The detector turns a
 * single tap or a long press into the item under the finger, then calls the subclass's onItemClick
 * or onLongClick with that item's ViewHolder. Touches are only watched, never taken over.
 */
package cc.xf119.lib.libs.draghelper;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's items into onItemClick / onLongClick with the
 * touched item's ViewHolder.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat mGestureDetector;
    private RecyclerView mRecyclerView;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // One detector is built per listener and shared by both touch callbacks, so it sees the
        // whole event stream from down to up.
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder vh = findHolder(e);
                // A tap between items or past the last one finds no child, so no callback fires.
                if (vh != null) onItemClick(vh);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder vh = findHolder(e);
                if (vh != null) onLongClick(vh);
            }
        });
    }

    private RecyclerView.ViewHolder findHolder(MotionEvent e) {
        // The event's x and y are already in this RecyclerView's coordinates, because the listener
        // is attached to it.
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        return child == null ? null : mRecyclerView.getChildViewHolder(child);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Returning false leaves every event with the RecyclerView, so its own scrolling and any
        // other touch handling still work while the detector only observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Reached only while this listener holds the gesture, which the false above never asks
        // for; it keeps the detector fed if that changes.
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onLongClick(RecyclerView.ViewHolder vh);
}
