/*
 * Lets the user pick one vehicle for an organization and hands it back to the caller as the
 * activity result. show passes the organization id and the ids of cars already chosen.
 * processLogic reads them, builds the adapter and list, then calls loadDatas, which posts the
 * organization id and fills the list from the reply. Tapping a row makes it the pending choice
 * unless its id is empty or already among the earlier ids. The top-right button returns that
 * CarInfo under param_1.
 */
package cc.xf119.lib.act.plan.v2;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarInfo;
import cc.xf119.lib.adapter.SelectCarAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.CarListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择车辆
 */
public class SelectCarAct extends BaseAct{

    /**
     * Request code the caller matches in onActivityResult to pick up the chosen car.
     */
    public static final int REQUEST_CODE = 11;

    RecyclerView mRecyclerView;

    private SelectCarAdapter mAdapter;

    private ArrayList<CarInfo> mInfos = new ArrayList<>();
    private String mOrgId;
    /**
     * Ids chosen before this screen opened. The adapter gets them too, and rows with these ids
     * cannot become the new choice.
     */
    private ArrayList<String> mCarIds = new ArrayList<>();

    /**
     * Null until a row is tapped; save does nothing while it stays null.
     */
    private CarInfo mSelectedCarInfo;

    public static void show(Activity c, String orgId, ArrayList<String> carIds) {
        Intent intent = new Intent(c, SelectCarAct.class);
        intent.putExtra("param_1", orgId);
        intent.putExtra("param_2", carIds);
        c.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.select_car_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mRecyclerView = findViewById(R.id.select_car_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("选择出动车辆");
        mTVTopRight.setText("添加");
        mTVTopRight.setOnClickListener(view -> save());
        mOrgId = ActUtil.getString(this, "param_1");
        // A missing second extra gives null, so it is replaced by an empty list before the adapter
        // and the click check use it.
        mCarIds = (ArrayList<String>) getIntent().getSerializableExtra("param_2");
        mCarIds = mCarIds == null ? new ArrayList<>() : mCarIds;
        Log.e("Wangab", "mcarids=" + mCarIds);
        mAdapter = new SelectCarAdapter(this,mInfos,mCarIds);
        mAdapter.setOnItemClickListener((view, position) -> {
            // Reads mInfos rather than the adapter's list. loadDatas reassigns mInfos, so a
            // position maps to the latest loaded list.
            CarInfo bean = mInfos.get(position);
            if(bean == null || TextUtils.isEmpty(bean.carId)) return;
            if(!TextUtils.isEmpty(bean.carId)) {
                if(mCarIds.contains(bean.carId)) {
                    Log.e("Wangab", "点击了之前选择的车辆，不做任务处理");
                    return;
                }
            }
            // Only one car is kept: a later tap replaces the earlier choice, and the adapter is
            // told the new id.
            mSelectedCarInfo = bean;
            if(mAdapter != null) {
                mAdapter.setSelectedCarId(bean.carId);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));
        loadDatas();
    }

    /**
     * Without a selection the button is silently ignored and the screen stays open.
     */
    private void save() {
        if(mSelectedCarInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("param_1", mSelectedCarInfo);
            setResult(RESULT_OK, intent);
            finish();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list each time the screen returns to the foreground.
        loadDatas();
    }

    /**
     * 车辆信息列表
     */
    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", mOrgId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/deploy/modify/car/selector"),
                map, new LoadingCallback<CarListResult>(this, false, null) {
                    @Override
                    public void success(CarListResult result) {
                        // A null result or body leaves the current list and the pending selection
                        // untouched.
                        if (result != null && result.body != null) {
                            mInfos = result.body;
                            mAdapter.setList(mInfos);
                        }
                    }
                });
    }
}
