package cc.xf119.lib.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scrolls a list so that row n is at its top.
 */
public class RecyclerViewUtils {

    public static void moveToPosition(LinearLayoutManager manager, RecyclerView recyclerView, int n) {
        if (manager == null || recyclerView == null || n < 0) {
            return;
        }
        recyclerView.stopScroll();
        manager.scrollToPositionWithOffset(n, 0);
    }
}
