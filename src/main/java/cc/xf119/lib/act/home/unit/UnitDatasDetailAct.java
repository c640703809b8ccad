/*
 * Read-only view of an enterprise's data groups, in one of two kinds chosen by the type extra.
 * Each resume posts enterpriseId to that kind's definition endpoint and rebuilds the content
 * layout with one group view per returned group. The top-right button opens UnitDatasUpdateAct
 * with the same id and type. Because loading happens in onResume, returning from that editor
 * reloads the groups.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BasicDefGroup;
import cc.xf119.lib.bean.BasicDefInfo;
import cc.xf119.lib.bean.BasicDefListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.view.DynamicDatasDetailUtils;

import com.activeandroid.query.Delete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitDatasDetailAct extends BaseAct {

    ScrollView mScrollView;
    LinearLayout ll_content;

    /**
     * TYPE_UNIT_DATA is also the default when the extra is absent; any other value selects the
     * device endpoint and the second title.
     */
    public static final int TYPE_UNIT_DATA = 1;
    public static final int TYPE_FIGHT_DEVICE_DATA = 2;

    private String mUnitId;
    private int mType;

    public static void show(Context context, String unitId, int type) {
        Intent intent = new Intent(context, UnitDatasDetailAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", type);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_datas_update_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mScrollView = (ScrollView) findViewById(R.id.unit_others_update_sc);
        ll_content = (LinearLayout) findViewById(R.id.unit_datas_update_ll_content);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        mUnitId = ActUtil.getString(this, "param_1");
        mType = getIntent().getIntExtra("param_2", TYPE_UNIT_DATA);
        setTopTitle(mType == TYPE_UNIT_DATA ? "单位资料" : "消防资料");
        mTVTopRight.setText("编辑");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnitDatasUpdateAct.show(UnitDatasDetailAct.this,mUnitId,mType);
            }
        });
        // Deletes every BasicDefInfo row from the local ActiveAndroid table whenever the screen is
        // set up.
        new Delete().from(BasicDefInfo.class).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDatas();
    }

    private List<BasicDefGroup> mInfos = new ArrayList<>();

    public void loadDatas() {

        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);


        OkHttpHelper.getInstance().post(getReadDataUrl(), map, new LoadingCallback<BasicDefListResult>(this, false, null) {
            @Override
            public void success(BasicDefListResult result) {

                // mInfos is only replaced when the body is non-null. An empty body leaves the old
                // views, because updateUI clears the layout only when there is at least one group.
                if (result != null && result.body != null) {
                    mInfos = result.body;
                    updateUI();
                }
            }
        });
    }

    private void updateUI(){

        if(mInfos!=null && mInfos.size()>0){
            ll_content.removeAllViews();

            for (BasicDefGroup item : mInfos) {
                DynamicDatasDetailUtils.initGroupView(this,ll_content,item);
            }
        }
    }


    /**
     * Only TYPE_UNIT_DATA picks the basics endpoint; every other type falls through to
     * fightDevices.
     */
    private String getReadDataUrl(){
        String url = "";
        if(mType == TYPE_UNIT_DATA){
            url = Config.getRealURL(this, "%s/unit/basics/def/20170508");
        }else{
            url = Config.getRealURL(this, "%s/unit/fightDevices/def/20170508");
        }
        return url;
    }
}
