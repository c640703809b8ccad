/*
 * Refresh callbacks for MaterialRefreshLayout. Subclasses must implement onRefresh, while finish
 * and load-more do nothing unless overridden.
 */
package cc.xf119.lib.libs.refresh;

//扩展刷新事件
public abstract class MaterialRefreshListener {
    public void onfinish() {
    }
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout){

    }
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
