/*
 * Lets ItemTouchHelper move a held item in any of four directions. Each single swap of adapter
 * positions goes to ItemTouchAdapter.onMove, which has to reorder its own data and notify the
 * RecyclerView. A drag begins only when the owning screen calls startDrag on the helper. clearView
 * runs once the item is dropped and reports the end to the optional OnDragListener.
 */
package cc.xf119.lib.libs.draghelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag-to-reorder in a grid. Dragging is started by the screen (long press → startDrag), swiping
 * is off. Each step is handed to the adapter, and the end of a drag to the OnDragListener.
 */
public class PlanItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemTouchAdapter mAdapter;
    private OnDragListener mOnDragListener;

    public PlanItemTouchCallback(ItemTouchAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Returns this so it can be chained after the constructor; if no listener is set, the end of a
     * drag goes unreported.
     */
    public PlanItemTouchCallback setOnDragListener(OnDragListener onDragListener) {
        mOnDragListener = onDragListener;
        return this;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions are needed in a grid, where the item to swap with can sit beside the
        // held one as well as above or below it.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are 0, so a swipe gesture never reaches onSwiped.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A holder being removed or not yet bound reports NO_POSITION (-1); returning false skips
        // that step instead of passing -1 to the adapter.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false;
        // The adapter sees every intermediate step of a drag, not one final from/to pair, so its
        // onMove must apply each move to the data as it comes.
        mAdapter.onMove(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super.clearView resets the translation and elevation ItemTouchHelper gave the dragged
        // view; the listener runs after that.
        super.clearView(recyclerView, viewHolder);
        if (mOnDragListener != null) {
            mOnDragListener.onFinishDrag();
        }
    }

    public interface ItemTouchAdapter {
        void onMove(int fromPosition, int toPosition);

        void onSwiped(int position);
    }

    public interface OnDragListener {
        void onFinishDrag();
    }
}
