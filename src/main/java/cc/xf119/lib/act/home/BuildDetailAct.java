/*
 * Shows one building, looked up by the id passed to show(): name, organisation, location text, a
 * map image of its coordinates and the units located in it. Details are fetched from the building
 * detail endpoint on every resume and again when a location fix arrives. The edit button's
 * visibility follows the rights returned with the data, and it opens the editor on the last loaded
 * building. A FinishActReceiver for the close-building-detail action is registered in processLogic
 * and released in onDestroy. Tapping a unit opens its detail by enterprise id.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.UnitDetailAct;
import cc.xf119.lib.adapter.BuildUnitListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.BuildDetailResult;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.RightUtils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildDetailAct extends BaseAct {

    RecyclerView mRecyclerView;

    private BuildUnitListAdapter mAdapter;
    /**
     * Replaced by the building's enterprise list in updateUI before the adapter gets it, so click
     * positions index the list on screen.
     */
    private List<UnitInfo> mInfos = new ArrayList<>();

    TextView tv_name,tv_orgName,tv_location;
    ImageView iv_map;

    private static final String param_1 = "param_1";

    /**
     * Sent to the server as "id" on every load.
     */
    private String mBuildId;

    public static void show(Context context,String buildId){
        Intent intent = new Intent(context,BuildDetailAct.class);
        intent.putExtra(param_1,buildId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {return this;}

    @Override
    protected void loadLayout() {setContentView(R.layout.build_detail_act);}

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_name = (TextView) findViewById(R.id.build_detail_tv_name);
        tv_orgName = (TextView) findViewById(R.id.build_detail_tv_orgName);
        tv_location = (TextView) findViewById(R.id.build_detail_tv_location);

        iv_map = (ImageView) findViewById(R.id.build_detail_iv_map);

        mRecyclerView = (RecyclerView) findViewById(R.id.build_detail_unit_recycleView);
    }

    @Override
    protected void setListener() {}

    private LatLng mLatLng = null;

    @Override
    protected void processLogic() {
        setTopTitle("详情");
        mTVTopRight.setText("编辑");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // W2: the full editor (pictures, remove) was unreachable; it edits the loaded building
                if (mInfo != null) BuildUpdateAct.show(BuildDetailAct.this, mInfo);
            }
        });

        mBuildId = ActUtil.getString(this, param_1);
        // The fix comes back through getLocationLatLng, which triggers a second load.
        new LocationUtil(this).startLocation();

        mAdapter = new BuildUnitListAdapter(this,mInfos);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // position indexes mInfos, which updateUI keeps the same list the adapter shows.
                UnitInfo bean = mInfos.get(position);
                if(bean != null){
                    UnitDetailAct.show(BuildDetailAct.this,bean.enterpriseId);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this,1));
        // BuildUpdateAct's remove sends this; nothing received it
        registerReceiver(mReceiver, new android.content.IntentFilter(cc.xf119.lib.receiver.FinishActReceiver.ACTION_CLOSE_BUILD_DETAIL));
    }

    /**
     * Built with this activity; registering in processLogic and unregistering in onDestroy must
     * stay paired, as Android throws when unregistering a receiver that is not registered.
     */
    private final cc.xf119.lib.receiver.FinishActReceiver mReceiver = new cc.xf119.lib.receiver.FinishActReceiver(this);
    /**
     * Last loaded building; null until the first successful load, and the edit click does nothing
     * while it is null.
     */
    private BuildInfo mInfo;

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in the editor on return.
        loadDatas();
    }

    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // Moves to the UI thread before storing the location and reloading.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null fix is ignored and triggers no reload.
                if(latlng != null){
                    mLatLng = latlng;
                    loadDatas();
                }
            }
        });
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id",mBuildId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/building/detail"), map, new LoadingCallback<BuildDetailResult>(this,false,null){
            @Override
            public void success(BuildDetailResult result) {
                if (result != null) {
                    // Applied before the body check, so the edit button follows the rights even
                    // when no building comes back.
                    boolean editRight = RightUtils.hasEditRight(result.buttons);
                    mTVTopRight.setVisibility(editRight ? View.VISIBLE : View.GONE);
                }
                if (result == null || result.body == null) {
                    return;
                }
                updateUI(result.body);
            }

        });
    }

    private void updateUI(BuildInfo info){
        // Stored for the edit button before the fields are filled.
        mInfo = info;
        if(info != null){
            tv_name.setText(BaseUtil.getStringValue(info.buildingName));
            tv_orgName.setText(BaseUtil.getStringValue(info.orgName));
            tv_location.setText(BaseUtil.getStringValue(info.buildingLocation));

            // Requests a 600 by 200 map image for the building's coordinates; when no URL comes
            // back the previous image stays.
            String mapUrl = MapUtil.getMapImage(info.buildingLocationLat, info.buildingLocationLng, 600, 200);
            if(!TextUtils.isEmpty(mapUrl)){
                GlideUtils.load43(this,mapUrl,iv_map);
            }
            // A null or empty unit list leaves the previously shown units in place.
            if(info.enterprises != null && info.enterprises.size()>0){
                mInfos = info.enterprises;
                mAdapter.setList(mInfos);
            }
        }
    }
}
