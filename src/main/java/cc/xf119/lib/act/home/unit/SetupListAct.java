/*
 * Shows the disaster setups of one unit in a pull-to-refresh list and opens a drill for the tapped
 * setup. The unit id and name arrive as intent extras. The id is posted to the setup list endpoint
 * by loadDatas, which runs on start, on every pull and on every resume. The name is passed on to
 * the add and drill screens. A broadcast receiver listens for the KILL_DRILL action while the
 * activity is alive.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SetupAddAct;
import cc.xf119.lib.adapter.SetupListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.SetupListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.receiver.DrillFinishReceiver;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class SetupListAct extends BaseAct {

    /**
     * processLogic reads the id back under "param_1" and the name under "param_2", so callers must
     * pass them in that order.
     */
    public static void show(Context context,String id,String name){
        Intent intent = new Intent(context,SetupListAct.class);
        intent.putExtra("param_1",id);
        intent.putExtra("param_2",name);
        context.startActivity(intent);
    }

    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;

    private SetupListAdapter mAdapter;
    private String mUnitId,mUnitName;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.setup_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle,mRLTopRightOne);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = findViewById(R.id.setup_list_refresh);
        mListView = findViewById(R.id.setup_list_lv);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("灾情设定列表");
        setTopRightIv(R.drawable.jia_ad);

        mUnitId = ActUtil.getString(this,"param_1");
        mUnitName = ActUtil.getString(this,"param_2");
        mAdapter = new SetupListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Each row view's tag holds its ViewHolder. A row whose bean is null is ignored; otherwise
        // the setup's id, disaster and scheme, plus the unit name, go to DrillAddAct.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            SetupListAdapter.ViewHolder holder = (SetupListAdapter.ViewHolder) view.getTag();
            if(holder.bean != null) {
                DrillAddAct.show(this, holder.bean.setupId,holder.bean.setupDisaster,holder.bean.setupScheme, mUnitName);
            }
        });

        // Only pull-down refresh is used, so the load-more callback below stays empty.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });

        loadDatas();

        // The receiver is given this activity and registered here, then released in onDestroy. The
        // two calls must stay paired, or Android reports a leaked receiver.
        mDrillFinishReceiver = new DrillFinishReceiver(this);
        IntentFilter killFilter = new IntentFilter();
        killFilter.addAction("KILL_DRILL");
        registerReceiver(mDrillFinishReceiver,killFilter);
    }

    private DrillFinishReceiver mDrillFinishReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDrillFinishReceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // This is the plus icon set in processLogic, and it opens the add screen for the same
        // unit.
        if(v == mRLTopRightOne){
            SetupAddAct.show(this,mUnitId,mUnitName);
        }
    }

    public void loadDatas(){
        Map<String,String> map = new HashMap<>();
        map.put("id",mUnitId);
        // Only the unit id is sent. When the reply has no body, the adapter keeps the list it
        // already shows.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/setup/list"), map, new LoadingCallback<SetupListResult>(this,mMaterialRefreshLayout) {
            @Override
            public void success(SetupListResult result) {
                if(result.body != null){
                    mAdapter.setList(result.body);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading here refreshes the list each time the activity comes back to the foreground,
        // for example after returning from the add screen.
        super.onResume();
        loadDatas();
    }
}
