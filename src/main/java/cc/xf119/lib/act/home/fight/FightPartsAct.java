/*
 * Shows who takes part in one event, identified by the eventId passed under "param_1": a single
 * text line of person names and a list of cars. Both come from one POST to fight/engine/parts,
 * which is repeated on pull-to-refresh. Load-more is switched off because the request carries no
 * page. Tapping a row opens CarDetailAct with that row's userId.
 */
package cc.xf119.lib.act.home.fight;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarDetailAct;
import cc.xf119.lib.adapter.FightPartsAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.FightSyncData;
import cc.xf119.lib.bean.FightSyncListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class FightPartsAct extends BaseAct {

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.fight_parts_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    public static void show(Context context, String eventId) {
        Intent intent = new Intent(context, FightPartsAct.class);
        intent.putExtra("param_1", eventId);
        context.startActivity(intent);
    }

    private FightPartsAdapter mAdapter;
    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;
    TextView tv_person;

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.fight_parts_refresh);
        mListView = (ListView)findViewById(R.id.fight_parts_lv);
        tv_person = (TextView)findViewById(R.id.fight_parts_tv_person);
    }

    @Override
    protected void setListener() {

    }
    /**
     * Stays empty until processLogic reads the extra. loadDatas sends it as eventId, which is why
     * processLogic reads it before its first loadDatas call.
     */
    public String mEventId = "";

    @Override
    protected void processLogic() {
        setTopTitle("当前参与者");
        mEventId = ActUtil.getString(this, "param_1");
        mAdapter = new FightPartsAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's bean comes from the clicked view's tag, cast to the adapter's
                // ViewHolder, and its userId is what CarDetailAct receives.
                FightPartsAdapter.ViewHolder holder = (FightPartsAdapter.ViewHolder) view.getTag();
                FightSyncData bean = holder.bean;
                CarDetailAct.show(FightPartsAct.this, bean.userId);
            }
        });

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
    }

    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        map.put("eventId", mEventId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/engine/parts"), map, new LoadingCallback<FightSyncListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(FightSyncListResult result) {
                // Each part is updated only when it is present. With no persons, the name line
                // keeps its previous text, and with no cars, the adapter keeps its previous list.
                if(result.body != null) {
                    if(result.body.persons!=null && result.body.persons.size()>0){
                        // Builds the names line. Entries with an empty userName are skipped, a
                        // separator goes before every named entry after the first, and anyone with
                        // an eventDropTime gets the suffix. E.g. users A and B, with B dropped,
                        // give "参与人：A、B（已归队）".
                        StringBuffer sb = new StringBuffer("参与人：");
                        for(int i = 0; i < result.body.persons.size(); i++){
                            FightSyncData data = result.body.persons.get(i);
                            if(!TextUtils.isEmpty(data.userName)){
                                // Comparing against the prefix length, rather than the loop index,
                                // means skipped unnamed entries never cause a leading or doubled
                                // separator, even when the first person has no name.
                                if(sb.length() > "参与人：".length()){
                                    sb.append("、");
                                }
                                sb.append(data.userName);
                                if(data.eventDropTime != null){
                                    sb.append("（已归队）");
                                }
                            }
                        }
                        tv_person.setText(sb.toString());
                    }
                    if(result.body.cars != null && result.body.cars.size()>0){
                        mAdapter.setList(result.body.cars);
                    }
                }
            }
        });
    }
}
