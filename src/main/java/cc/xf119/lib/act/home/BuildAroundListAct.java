/*
 * Lets the user pick a nearby building and returns its id and name to the calling activity with
 * RESULT_OK. The list comes page by page from the server, searched around the passed coordinate
 * and filtered by a keyword typed in the search box. mCurrentPage and mKeyword are shared by
 * pull-to-refresh, load-more, search and onResume: page 1 replaces the list, later pages append to
 * it. TYPE_LATENT picks the latent-building endpoint; any other type uses the unit endpoint and
 * also sends the org id. The top-right "新增" button opens the building editor and is shown only
 * when the server's button list grants the add-building right.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.AroundBuildAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.BuildListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.RightUtils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建筑物List
 */

public class BuildAroundListAct extends BaseAct {

    // 单位
    public static final int TYPE_UNIT = 102;
    /**
     * Selects the latent search endpoint; TYPE_UNIT and any other value use the unit endpoint.
     */
    public static final int TYPE_LATENT = 101;

    /**
     * Callers match this code in onActivityResult to read the picked building.
     */
    public static final int REQUEST_CODE = 201;

    private int mType;

    private static final String param_1 = "param_1";
    private static final String param_2 = "param_2";

    MaterialRefreshLayout mMaterialRefreshLayout;
    EditText et_search;
    ListView mListView;

    AroundBuildAdapter mAdapter;

    /**
     * One-based page sent to the server; refresh, search and resume reset it to 1, load-more
     * increments it.
     */
    private int mCurrentPage = 1;
    private ArrayList<BuildInfo> mInfoList = new ArrayList<BuildInfo>();
    private LatLng mLatLng;

    /**
     * Kept between requests so load-more pages use the same filter as the first page.
     */
    public String mKeyword = "";

    /**
     * Needs an Activity because it starts for a result; latLng must not be null, as loadDatas
     * reads its fields.
     */
    public static void show(Activity context, int type, LatLng latLng) {
        Intent intent = new Intent(context, BuildAroundListAct.class);
        intent.putExtra(param_1, type);
        intent.putExtra(param_2, latLng);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {return this;}

    @Override
    protected void loadLayout() {setContentView(R.layout.around_build_act);}

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.around_build_refresh);
        et_search = (EditText) findViewById(R.id.build_list_search_et);
        mListView = (ListView) findViewById(R.id.around_build_lv);
    }

    @Override
    protected void setListener() {}

    @Override
    protected void processLogic() {
        setTopTitle("选择建筑物");
        mType = getIntent().getIntExtra(param_1, TYPE_UNIT);
        mLatLng = getIntent().getParcelableExtra(param_2);

        mTVTopRight.setText("新增");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is opened with a null building, not an existing one.
                BuildUpdateAct.show(BuildAroundListAct.this,null);
            }
        });

        mAdapter = new AroundBuildAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // The row's holder comes from the view tag; a row whose bean is null is ignored
                // and the screen stays open.
                AroundBuildAdapter.ViewHolder holder = (AroundBuildAdapter.ViewHolder) view.getTag();
                if(holder.bean != null){
                    Intent intent = new Intent();
                    intent.putExtra("BuildId", BaseUtil.getBuildId(holder.bean));
                    intent.putExtra("BuildName", BaseUtil.getBuildName(holder.bean));
                    // "BuildId" and "BuildName" are the keys the caller reads from the result.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage ++;
                loadDatas();
            }
        });



        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME search actions arrive with a null event, hence the null check before reading
                // the Enter key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideSoftInput(et_search);
                    mKeyword = et_search.getText().toString().trim();
                    mCurrentPage = 1;
                    loadDatas();
                    // Returning true consumes the action so the editor does not handle it again.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so a building added in the editor shows on return.
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        hideSoftInput(et_search);
    }

    private void loadDatas(){
        Map<String, String> map = new HashMap<String, String>();
        String mURL;
        if(mType == TYPE_LATENT){
            mURL = "%s/latent/building/search";
        }else{
            mURL = "%s/unit/building/search";
            // Only the unit endpoint is scoped to the current organisation.
            map.put("orgId", MyApp.getOrgId());
        }
        // Coordinates are sent as decimal strings, longitude and latitude separately.
        map.put("lng", String.valueOf(mLatLng.longitude));
        map.put("lat", String.valueOf(mLatLng.latitude));
        map.put("keyword", mKeyword);
        map.put("page",""+mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this,mURL), map, new LoadingCallback<BuildListResult>(this,mMaterialRefreshLayout){
            @Override
            public void success(BuildListResult result) {
                // Rights are applied before the body check, so a reply without buttons hides the
                // add button even when it has no list.
                setRight(result != null ? result.buttons : null);
                if (result == null || result.body == null) {
                    return;
                }
                // Page 1 replaces the list and later pages append: a 10-row first page plus a
                // 10-row load-more gives 20 rows.
                if(mCurrentPage == 1 ){
                    mInfoList.clear();
                }
                mInfoList.addAll(result.body);
                // The adapter is handed the same growing list on every page.
                mAdapter.setList(mInfoList);
            }
        });
    }

    // 设置权限
    private void setRight(List<String> buttons){
        // Hidden unless the buttons are present and include the add-building right.
        boolean addRight = false;
        if(buttons != null && RightUtils.hasAddBuildRight(buttons)){
            addRight = true;
        }
        mTVTopRight.setVisibility(addRight ? View.VISIBLE : View.GONE);
    }
}
