/*
 * Lets the user pick nearby duty squadrons or duty units from a paged, searchable list and hands
 * the picks back to the caller. show() starts it for a result with a mode, a location and the ids
 * already chosen. processLogic reads those extras, wires the search box, list and pull-to-refresh,
 * then makes the first request. Each load posts location, page and keyword to one of two nearby
 * endpoints chosen by the mode; page 1 replaces the list, later pages append, and then the passed
 * ids are marked as selected again. The confirm button returns the mode and the adapter's
 * selection.
 */
package cc.xf119.lib.act.duty;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarInfo;
import cc.xf119.lib.adapter.SelectDutyOrgsAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择执勤中队或者执勤单位
 *
 * 输入：   参数1：model 执勤中队为1，执勤单位为2
 *         参数2：经纬度
 *         参数3：已选中的 ids
 * 输出：   参数1：model
 *         参数2：选中的 list<AroundInfo>
 *
 */
public class SelectOrgOrUnitAct extends BaseAct {

    /**
     * Request code passed to startActivityForResult; the calling activity matches it in its own
     * onActivityResult to recognise this screen's reply.
     */
    public static final int REQUEST_CODE = 1;// 标识

    /**
     * Values of the "param_1" extra, also returned unchanged in the result so the caller knows
     * which kind of item the list holds.
     */
    public static final int MODEL_ORG = 1;//中队
    public static final int MODEL_UNIT = 2;//单位
    /**
     * Pages are 1-based: search and pull-to-refresh reset this to 1, and load-more adds one.
     */
    private int mCurrentPage = 1;//当前页数 默认1开始
    /**
     * Empty until a search is submitted; it stays set across load-more so later pages continue the
     * same search.
     */
    public String mKeyword = "";// 查询关键字
    /**
     * Backing list handed to the adapter; loadDatas clears it on page 1 and appends to it on later
     * pages.
     */
    private List<AroundInfo> mInfos = new ArrayList<>();
    private LatLng mLatLng;
    private SelectDutyOrgsAdapter mAdapter;
    private int mModel = MODEL_ORG ;//默认执勤中队
    /**
     * Ids of items to show as pre-selected, compared without case against each item's geoId.
     */
    private List<String> mIds = new ArrayList<>();

    /**
     * The ids travel as a Serializable ArrayList and the location as a Parcelable; the reply
     * arrives under REQUEST_CODE.
     */
    public static void show(Activity context,int model,LatLng latLng, ArrayList<String> ids) {
        Intent intent = new Intent(context, SelectOrgOrUnitAct.class);
        intent.putExtra("param_1", model);
        intent.putExtra("param_2", latLng);
        intent.putExtra("param_3", ids);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_list_one);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        mTVTopRight.setText("确定");
        mTVTopRight.setOnClickListener(v-> next());
        showSearchView(false,true);
        // A missing mode falls back to squadrons; a missing location leaves mLatLng null, and
        // every load then only shows a toast.
        mModel = getIntent().getIntExtra("param_1", MODEL_ORG);
        mLatLng = getIntent().getParcelableExtra("param_2");
        mIds = (List<String>) getIntent().getSerializableExtra("param_3");
        // Replaced with an empty list so the field is never null after this point.
        if (mIds == null){
            mIds = new ArrayList<>();
        }
        setTopTitle(mModel == MODEL_ORG ? "执勤中队" : "执勤单位");
        mSearchBarEt.setOnEditorActionListener((v, actionId, event)->{
            // Accepts either the keyboard's search action or an Enter key; the event is null for
            // plain IME actions, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideSoftInput(mSearchBarEt);
                mKeyword = mSearchBarEt.getText().toString().trim();
                // A new search restarts at page 1 so the success callback clears old results
                // instead of appending to them.
                mCurrentPage = 1;
                loadDatas();
                return true;
            }
            return false;
        });
        mAdapter = new SelectDutyOrgsAdapter(this, mInfos);
        mAdapter.setOnItemClickListener((view, position)-> {
            // Selection state lives in the adapter; the click only forwards the tapped item to it.
            AroundInfo bean = mInfos.get(position);
            if (bean != null && mAdapter != null) {
                mAdapter.clickItem(bean);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, LinearLayoutManager.VERTICAL));
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage += 1;
                loadDatas();
            }
        });
        // First load: page 1 with an empty keyword.
        loadDatas();
    }

    //下一步，返回选中的列表
    private void next() {
        // A non-null selection passes even when it is empty, so confirming with nothing picked
        // still returns an empty list.
        if (mAdapter != null && mAdapter.getSelected() != null && mAdapter.getSelected().size() >= 0){
            Intent intent = new Intent();
            intent.putExtra("param_1",mModel);
            // The cast requires the adapter's selection to be an ArrayList at runtime, which
            // putExtra needs as a Serializable.
            intent.putExtra("param_2", (ArrayList<AroundInfo>) mAdapter.getSelected());
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    /** 查询   1 周边执勤中队   2 周边执勤单位 */
    private void loadDatas(){
        if (mLatLng == null){
            toast("定位失败！");
            return;
        }
        // The mode picks the endpoint: squadrons come from the org list, units from the enterprise
        // list.
        String url = mModel == MODEL_ORG ? "%s/general/org/list/nearby" : "%s/unit/enterprise/list/nearby";
        Map<String, String> map = new HashMap<>();
        map.put("lat","" + mLatLng.latitude);
        map.put("lng","" + mLatLng.longitude);
        // All values go as strings, for example page 3 is sent as "3".
        map.put("page","" + mCurrentPage);
        map.put("keyword",mKeyword);
        OkHttpHelper.getInstance().post(Config.getRealURL(this,url), map , new LoadingCallback<AroundResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(AroundResult result) {
                setPageInfo(result);
                if (result != null && result.body != null){
                    // Page 1 (first load, search or refresh) replaces the list; later pages
                    // append, so two pages of 10 leave 20 entries.
                    if (mCurrentPage == 1){
                        mInfos.clear();
                    }
                    mInfos.addAll(result.body);

                    mAdapter.setList(mInfos);

                    // Re-run after every page so pre-selected items that only arrive on later
                    // pages still show as selected.
                    updateSelectedList();
                }
            }
        });
    }

    /**
     * Collects the loaded items whose geoId equals any passed id, ignoring case, so "ABC" matches
     * "abc". Items with a null or empty geoId are skipped, and the break adds each item at most
     * once even if an id repeats. The adapter is only updated when at least one item matches.
     */
    private void updateSelectedList(){
        if (mIds != null && mIds.size() > 0 && mInfos != null && mInfos.size() > 0){

            List<AroundInfo> infos = new ArrayList<>();
            for (AroundInfo info : mInfos) {
                if (info != null && !TextUtils.isEmpty(info.geoId)){
                    for (String orgId : mIds) {
                        if (orgId.equalsIgnoreCase(info.geoId)){
                            infos.add(info);
                            break;
                        }
                    }
                }
            }
            if (infos != null && infos.size() > 0){
                mAdapter.setSelectedInfos(infos);
            }
        }
    }

    /** 查看车辆信息返回结果 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null){
            // A reply with request code 11 carries a CarInfo under "param_1"; this screen then
            // finishes with the first selected item plus that CarInfo, instead of the mode and
            // list that next() returns.
            if (requestCode == 11){
                CarInfo cardInfo = (CarInfo) data.getSerializableExtra("param_1");
                if (cardInfo != null){
                    Intent intent = new Intent();
                    intent.putExtra("param_1",getSingleInfo());
                    intent.putExtra("param_2",cardInfo);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        }
    }

    /** 获取第一个选中的执勤中队或者执勤单位 */
    private AroundInfo getSingleInfo(){
        // Null when nothing is selected, so "param_1" of that reply can be null.
        AroundInfo info = null;
        if (mAdapter != null && mAdapter.getSelected() != null && mAdapter.getSelected().size() > 0){
            info = mAdapter.getSelected().get(0);
        }
        return info;
    }
}
