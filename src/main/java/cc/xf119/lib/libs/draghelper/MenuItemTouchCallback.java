package cc.xf119.lib.libs.draghelper;

/**
 * Drag-to-reorder for the home menu grid (HomeMenuSortAct); same rules as the plan item grid.
 */
public class MenuItemTouchCallback extends PlanItemTouchCallback {

    public MenuItemTouchCallback(HomeMenuRecyclerAdapter adapter) {
        super(adapter);
    }
}
