/*
 * Lists the user's live channels page by page, opens a channel on tap, deletes one on long press,
 * and starts a new one from the add button. processLogic wires the adapter and its handlers, then
 * fires two independent requests: loadLiveGroup fills mKeyList with the live groups and loadDatas
 * fills mInfoList with page one. The add button reads mKeyList, and removeLive reloads the list
 * from page one after a delete. Because of this, the requests share mCurrentPage, mInfoList and
 * mKeyList on this activity.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.live.LiveAddAct;
import cc.xf119.lib.act.home.live.LiveDetail2Act;
import cc.xf119.lib.act.home.live.LiveDetailAct;
import cc.xf119.lib.adapter.LiveListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.LiveGroupInfo;
import cc.xf119.lib.bean.LiveGroupListResult;
import cc.xf119.lib.bean.LiveInfo;
import cc.xf119.lib.bean.LiveListResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyLiveListAct extends BaseAct {

    public static void show(Context context) {
        Intent intent = new Intent(context, MyLiveListAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.my_live_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        iv_add = (ImageView) findViewById(R.id.my_live_list_iv_add);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.my_live_list_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_live_list_recycleView);
    }

    @Override
    protected void setListener() {
        // Registers the add button so its clicks reach onClick below.
        setOnclickListener(this, new int[]{R.id.my_live_list_iv_add});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.my_live_list_iv_add) {
            // Only groups whose flag is set are passed on, and the flag is true only where
            // groupFree was 1 in loadLiveGroup. If the group request has not succeeded yet,
            // LiveAddAct receives an empty list.
            ArrayList<KeyValue> kvs = new ArrayList<>();
            for (KeyValue kv : mKeyList) {
                if (kv.flag) {
                    kvs.add(kv);
                }
            }
            LiveAddAct.show(this, kvs, null, null);
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("我的现场");

        mAdapter = new LiveListAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(final View view, final int position) {
                // The position indexes mInfoList directly, the list the adapter was built from, so
                // the two must stay in step.
                final LiveInfo bean = mInfoList.get(position);
                if (null != bean) {
                    // 直播结束状态处理
                    if (bean.channelState == 20) {
                        final OarageAlertDialog dialog = new OarageAlertDialog(MyLiveListAct.this);
                        dialog.builder().setMsg("直播已结束，稍后可观看回放").setPositiveButton("关闭", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                        return;
                    }
                    // Reached only when the state is not 20: state 10 opens LiveDetailAct and
                    // every other value opens LiveDetail2Act, both keyed by the channel id.
                    if (bean.channelState == 10) {
                        LiveDetailAct.show(MyLiveListAct.this, bean.id);
                    } else {
                        LiveDetail2Act.show(MyLiveListAct.this, bean.id);
                    }
                }

            }
        });
        mAdapter.setOnItemLongClickListener(new BaseAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClicked(final View view, final int position) {
                final LiveInfo bean = mInfoList.get(position);
                if (null != bean) {
                    // allowRemove is a boxed Boolean, so the null check must come first; a null
                    // value is handled like false and shows the toast.
                    if (bean.allowRemove != null && bean.allowRemove) {
                        final OarageAlertDialog dialog = new OarageAlertDialog(MyLiveListAct.this);
                        dialog.builder().setTag(bean).setTitle("删除").setMsg("是否确定删除？").setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The id is checked here and again in removeLive, so an empty id
                                // sends no request.
                                if (!TextUtils.isEmpty(bean.id)) {
                                    removeLive(bean.id);
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                    } else {
                        toast("已归档，不允许删除！");
                    }

                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));

        // Both requests start at once and may finish in either order; the list does not depend on
        // the groups.
        loadLiveGroup();
        loadDatas();

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage++;
                loadDatas();
            }
        });
    }

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;
    ImageView iv_add;
    LiveListAdapter mAdapter;
    private int mCurrentPage = 1;
    public ArrayList<LiveInfo> mInfoList = new ArrayList<>();

    /**
     * Filled by loadLiveGroup and read when the add button is clicked.
     */
    private ArrayList<KeyValue> mKeyList = new ArrayList<>();

    /**
     * Sends only the page number, for example "2" after one load-more. A success on page 1 clears
     * mInfoList first, so both a refresh and the reload after a delete replace the list instead of
     * adding to it.
     */
    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("page", mCurrentPage + "");
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/live/channel/history/mylist"), map, new LoadingCallback<LiveListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(LiveListResult result) {
                if (null != result && null != result.body) {
                    if (mCurrentPage == 1) {
                        mInfoList.clear();
                    }
                    mInfoList.addAll(result.body);
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }

    /**
     * The parameter is the channel id from the long-press dialog and is sent as "id". The response
     * body is not read: any success shows a toast and reloads page 1.
     */
    private void removeLive(String streamName) {
        if (!TextUtils.isEmpty(streamName)) {
            Map<String, String> map = new HashMap<>();
            map.put("id", streamName);
            OkHttpHelper.getInstance()
                    .post(Config.getRealURL(this, "%s/live/channel/history/remove"), map, new LoadingCallback<LiveListResult>(this,
                            true,
                            null) {
                        @Override
                        public void success(LiveListResult result) {
                            toast("删除成功！");
                            // The list reloads from the first page, so it is cleared first.
                            mCurrentPage = 1;
                            loadDatas();
                        }
                    });
        }
    }

    /**
     * Posts with no parameters and turns each LiveGroupInfo into a KeyValue of name and key, with
     * a flag that is true only when groupFree is 1. Entries are appended without clearing, so each
     * call adds the groups again.
     */
    public void loadLiveGroup() {
        OkHttpHelper.getInstance()
                .post(Config.getRealURL(this, "%s/live/group/list"), null, new LoadingCallback<LiveGroupListResult>(this, true, null) {
                    @Override
                    public void success(LiveGroupListResult result) {
                        if (null != result && null != result.body && result.body.size() > 0) {
                            for (LiveGroupInfo info : result.body) {
                                mKeyList.add(new KeyValue(info.groupName, info.groupKey, info.groupFree == 1));
                            }
                        }
                    }
                });
    }

}
