/*
 * Callbacks a refresh header receives from MaterialRefreshLayout as the user pulls, releases,
 * refreshes and finishes. The pull and release callbacks also carry a fraction value.
 */
package cc.xf119.lib.libs.refresh;

//下拉刷新监听接口
public interface MaterialHeadListener {
    void onPull(MaterialRefreshLayout materialRefreshLayout, float fraction);
    void onBegin(MaterialRefreshLayout materialRefreshLayout);
    void onRelease(MaterialRefreshLayout materialRefreshLayout, float fraction);

    void onRefreshing(MaterialRefreshLayout materialRefreshLayout);

    //刷新完成
    void onComlete(MaterialRefreshLayout materialRefreshLayout);


}
