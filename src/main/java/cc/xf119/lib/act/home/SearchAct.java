/*
 * Runs a search screen driven by a SearchParamBean read from the launching intent's "param_1"
 * extra. The user types a keyword or taps a category tile, sees live suggestions from a server and
 * a local history list, then picks or submits a term. The chosen key and geoType leave by one of
 * three paths set by the bean's model: model 1 returns them as an activity result, model 3 opens
 * SearchMapAct, and any other model posts a SearchParamEvent and opens SearchResultAct. Category
 * taps, the delete key and every pick change the one shared bean in place. History lives in the
 * ActiveAndroid SearchConditionInfo table, keyed by term and type, and is re-read on each
 * onResume.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.SearchConditionListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.SearchConditionInfo;
import cc.xf119.lib.bean.SearchConditionListResult;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.event.SearchParamEvent;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAct extends BaseAct{
    RelativeLayout rl_back;
    EditText et_keyword;
    TextView tv_type;
    LinearLayout ll_station;
    LinearLayout ll_station_small;
    LinearLayout ll_unit;
    LinearLayout ll_hydrant;
    LinearLayout ll_water;
    LinearLayout ll_equiment;
    ImageView iv_del;
    LinearLayout ll_content;
    LinearLayout ll_nodes;

    RecyclerView mRecyclerView;
    /**
     * Latest suggestion list, replaced whole on each non-empty suggest response; suggestion clicks
     * index into it by adapter position, so it must stay the same list handed to mAdapter.
     */
    private ArrayList<SearchConditionInfo> mInfos = new ArrayList<>();
    private SearchConditionListAdapter mAdapter;

    /**
     * Null until processLogic reads it, so every listener assumes processLogic ran first. model
     * picks the exit path, type filters history and suggestions, geoType and key carry the chosen
     * category and keyword.
     */
    private SearchParamBean mParamBean = null;

    /**
     * Only forwarded to SearchMapAct in model 3; stays null when launched through the one-argument
     * show.
     */
    private LatLng mLatlng = null;  //地图使用
    /**
     * Overwritten in processLogic with the "param_3" extra; the hint also passes this same text as
     * the second argument to BaseUtil.getStringValue.
     */
    private String mHint = "请输入查找内容";

    /**
     * Model 1 is started for a result with request code 10 so that setResult can hand geoType and
     * key back to the caller; every other model is started plainly. A null param throws here.
     */
    public static void show(Activity context, SearchParamBean param){
        Intent intent = new Intent(context, SearchAct.class);
        intent.putExtra("param_1", param);
        if(param.model == 1){
            context.startActivityForResult(intent, 10);
        }else {
            context.startActivity(intent);
        }
    }

    /**
     * Also passes a map position and hint, but always uses startActivity, so with a model-1 bean
     * no caller waits for the result that setResult sends.
     */
    public static void show(Context context, SearchParamBean param, LatLng latlng, String hint){
        Intent intent = new Intent(context, SearchAct.class);
        intent.putExtra("param_1", param);
        intent.putExtra("param_2", latlng);
        intent.putExtra("param_3", hint);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.search_act);
    }

    @Override
    protected TopView getTopViews() {
        // No shared top bar; the back control is rl_back, handled in onClick.
        return null;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findViewById(R.id.search_rl_back);
        et_keyword = (EditText) findViewById(R.id.search_et);
        tv_type = (TextView) findViewById(R.id.search_tv_type);
        ll_station = (LinearLayout) findViewById(R.id.search_around_ll_station);
        ll_station_small = (LinearLayout) findViewById(R.id.search_around_ll_station_small);
        ll_unit = (LinearLayout) findViewById(R.id.search_around_ll_unit);
        ll_hydrant = (LinearLayout) findViewById(R.id.search_around_ll_hydrant);
        ll_water = (LinearLayout) findViewById(R.id.search_around_ll_water);
        ll_equiment = (LinearLayout) findViewById(R.id.search_around_ll_equiment);
        iv_del = (ImageView) findViewById(R.id.search_around_iv_del);
        ll_content = (LinearLayout) findViewById(R.id.search_around_ll_content);
        ll_nodes = (LinearLayout) findViewById(R.id.search_ll_nodes);

        mRecyclerView = (RecyclerView) findViewById(R.id.search_recycleView);
    }

    @Override
    protected void setListener() {
        setOnclickListener(SearchAct.this,
                new int[]{R.id.search_rl_back,
                        R.id.search_around_ll_station,
                        R.id.search_around_ll_station_small,
                        R.id.search_around_ll_unit,
                        R.id.search_around_ll_hydrant,
                        R.id.search_around_ll_water,
                        R.id.search_around_ll_equiment,
                        R.id.search_around_iv_del});
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first. Each category tile then stores a fixed geoType and shows its
        // label, e.g. the station tile stores "X1,X2,X3,X4", a value initSearch also recognises.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.search_rl_back) {
            finish();
        } else if (id == R.id.search_around_ll_station) {
            initParam("X1,X2,X3,X4","消防站");
        } else if (id == R.id.search_around_ll_station_small) {
            initParam("X5", "微型消防站");
        } else if (id == R.id.search_around_ll_unit) {
            initParam("enterprise", "单位");
        } else if (id == R.id.search_around_ll_hydrant) {
            initParam("hydrant", "消火栓");
        } else if (id == R.id.search_around_ll_water) {
            initParam("water", "水源");
        } else if (id == R.id.search_around_iv_del) {
            deleteHistory();
        }
    }

    @Override
    protected void processLogic() {
        // Must run before initSearch and before any listener is attached, since all of them read
        // mParamBean.
        mParamBean = (SearchParamBean)getIntent().getSerializableExtra("param_1");
        mLatlng = getIntent().getParcelableExtra("param_2");
        mHint = ActUtil.getString(this, "param_3");

        et_keyword.setHint(BaseUtil.getStringValue(mHint, "请输入查找内容"));

        // Runs before the TextWatcher is added, so a prefilled key in initSearch does not trigger
        // a suggestion request.
        initSearch();

        // Node area is shown only for models 1 and 3; for example model 2 hides it.
        ll_nodes.setVisibility(mParamBean.model == 1 || mParamBean.model == 3 ? View.VISIBLE : View.GONE);

        mAdapter = new SearchConditionListAdapter(SearchAct.this, null);
        mAdapter.setOnItemClickListener((v, position) -> {
            SearchConditionInfo info = mInfos.get(position);
            // A picked suggestion is saved to history under the bean's type, and geoType is
            // cleared in every branch, so it is searched by term alone.
            if (info != null && !TextUtils.isEmpty(info.term))  {
                saveHistory(info.term, mParamBean.type);

                mParamBean.geoType = "";
                mParamBean.key = "";
                if (mParamBean.model == 1) {
                    mParamBean.key = info.term;
                    setResult();
                } else if(mParamBean.model == 3){
                    mParamBean.key = info.term;
                    startSearchMapAct();
                }else{
                    mParamBean.key = info.term;
                    // The event is posted before SearchResultAct opens and this screen finishes.
                    EventBus.getDefault().post(new SearchParamEvent(mParamBean));
                    SearchResultAct.show(SearchAct.this,mParamBean);
                    finish();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SearchAct.this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        et_keyword.setOnEditorActionListener((v, actionId, event) -> {
            boolean b = false;
            // Handles the IME search action or an Enter key; event can be null for IME actions,
            // hence the check.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||  (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideSoftInput(et_keyword);
                String key = et_keyword.getText().toString().trim();
                // saveHistory skips empty terms, so submitting blank text stores nothing.
                saveHistory(key, mParamBean.type);

                if (mParamBean.model == 1) {
                    // In models 1 and 3 either a category or a keyword is enough. For example,
                    // geoType "hydrant" with empty text still returns, with key set to "". The
                    // default path needs a keyword.
                    if(!TextUtils.isEmpty(mParamBean.geoType) || !TextUtils.isEmpty(key)) {
                        mParamBean.key = key;
                        setResult();
                    }
                }else if(mParamBean.model == 3){
                    if(!TextUtils.isEmpty(mParamBean.geoType) || !TextUtils.isEmpty(key)) {
                        mParamBean.key = key;
                        startSearchMapAct();
                    }
                }else {
                    if (!TextUtils.isEmpty(key)) {
                        mParamBean.key = key;
                        EventBus.getDefault().post(new SearchParamEvent(mParamBean));
                        SearchResultAct.show(SearchAct.this, mParamBean);
                        finish();
                    }
                }
                // Reports the action handled even when nothing was sent, so the editor does no
                // default action for it.
                b = true;
            }
            return b;
        });

        //监听输入实时查询
        et_keyword.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change sends one suggest request with no delay. Clearing the text only
                // hides the list and leaves mInfos as it was.
                String key = et_keyword.getText().toString().trim();
                if(!TextUtils.isEmpty(key)){
                    //查询
                    loadSuggest(key);
                }else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        et_keyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey sees the key before the editor applies it, so this checks the text before
                // the deletion. The category chip is dropped only by a backspace on an already
                // empty field. ACTION_DOWN keeps it to once per press.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String key = et_keyword.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        tv_type.setVisibility(View.GONE);
                        tv_type.setText("");

                        mParamBean.geoType = "";
                        mParamBean.key = "";
                    }
                }
                // Returning false lets the editor still process the key.
                return false;
            }
        });
    }

    private void initSearch(){
        // Maps a geoType passed in to its label. An unrecognised value such as "abc" is reset to
        // empty and the label is hidden.
        if(!TextUtils.isEmpty(mParamBean.geoType)){
            tv_type.setVisibility(View.VISIBLE);
            if("X1,X2,X3,X4".equalsIgnoreCase(mParamBean.geoType)){
                tv_type.setText("消防站");
            }else if("X5".equalsIgnoreCase(mParamBean.geoType)){
                tv_type.setText("微型消防站");
            }else if("building".equalsIgnoreCase(mParamBean.geoType)){
                tv_type.setText("建筑物");
            }else if("enterprise".equalsIgnoreCase(mParamBean.geoType)){
                tv_type.setText("单位");
            }else if("hydrant".equalsIgnoreCase(mParamBean.geoType)){
                tv_type.setText("消火栓");
            }else if("water".equalsIgnoreCase(mParamBean.geoType)){
                tv_type.setText("水源");
            }else {
                mParamBean.geoType = "";
                tv_type.setText("");
                tv_type.setVisibility(View.GONE);
            }
        }
        // Prefills the field with an incoming keyword.
        if(!TextUtils.isEmpty(mParamBean.key)){
            et_keyword.setText(mParamBean.key);
        }
    }

    /**
     * 及时搜索
     * @param k 关键字
     */
    public void loadSuggest(String k){
        Map<String, String> sign = new HashMap<>();
        // Sends type, a filter on orgPath that matches the current org path as a prefix with a
        // trailing "*", and the keyword k.
        sign.put("type", BaseUtil.getStringValue(mParamBean.type));
        sign.put("fq",  "orgPath:" + MyApp.getOrgPath()+"*");
        sign.put("k", k);

        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/general/search/suggest"), sign, new LoadingCallback<SearchConditionListResult>(SearchAct.this, false, null) {
            @Override
            public void success(SearchConditionListResult o) {
                // A null result, null body or empty body hides the list; otherwise the list is
                // shown and mInfos is replaced.
                if(o != null && o.body != null && o.body.size() > 0){
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mInfos = o.body;
                    mAdapter.setList(mInfos);
                }else{
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is rebuilt on every resume, so terms saved elsewhere show when the screen
        // returns.
        initDatas();
        showSoftInput(et_keyword);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput(et_keyword);
    }

    private void initDatas(){
        // Clears the old rows first so a repeated resume does not duplicate them.
        ll_content.removeAllViews();

        // Loads only rows whose type equals the bean's type, using "" for a null type to match
        // what saveHistory stores.
        List<SearchConditionInfo> list = new Select().from(SearchConditionInfo.class).where(" type = ? ", BaseUtil.getStringValue(mParamBean.type, "")).execute();
        if(list != null && list.size() > 0){
            for(SearchConditionInfo info : list){
                View view = View.inflate(this, R.layout.search_history_item, null);
                TextView tv1 = (TextView)view.findViewById(R.id.search_history_tv1);
                TextView tv2 = (TextView)view.findViewById(R.id.search_history_tv2);
                tv1.setText(info.term);
                tv2.setText(info.typeName);
                // Unlike a suggestion click, a history click does not re-save the term, and the
                // default branch keeps the current geoType.
                view.setOnClickListener(v -> {
                    if(mParamBean.model == 1) {
                        mParamBean.geoType = "";
                        mParamBean.key = info.term;
                        setResult();
                    }else if(mParamBean.model == 3){
                        mParamBean.geoType = "";
                        mParamBean.key = info.term;
                        startSearchMapAct();
                    }else {
                        mParamBean.key = info.term;
                        EventBus.getDefault().post(new SearchParamEvent(mParamBean));
                        SearchResultAct.show(SearchAct.this, mParamBean);
                        finish();
                    }
                });
                ll_content.addView(view);
                // Each history row is followed by a separator view.
                ll_content.addView(getLineView());
            }
        }
    }

    public void initParam(String geoType, String type){
        // An empty geoType is ignored and the current category and label stay as they are.
        if(!TextUtils.isEmpty(geoType)){
            mParamBean.geoType = geoType;
            tv_type.setVisibility(View.VISIBLE);
            tv_type.setText(type);
        }
    }

    /**
     * Null geoType or key are sent as "" through the default argument. The OK result is set before
     * finish so the caller of the request-code-10 launch receives it.
     */
    public void setResult(){
        Intent intent = new Intent();
        intent.putExtra("geoType", BaseUtil.getStringValue(mParamBean.geoType, ""));
        intent.putExtra("key", BaseUtil.getStringValue(mParamBean.key,""));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void startSearchMapAct(){
        // Always passes model 3 along with the stored position, category and keyword, then closes
        // this screen.
        SearchMapAct.show(SearchAct.this,3, mLatlng, BaseUtil.getStringValue(mParamBean.geoType), BaseUtil.getStringValue(mParamBean.key));
        finish();
    }

    private void saveHistory(String term, String type){
        // Empty terms are never stored. A null or empty type becomes "" so it matches the query in
        // initDatas.
        if(!TextUtils.isEmpty(term)){
            if(TextUtils.isEmpty(type)){
                type = "";
            }

            // 先删除相同的记录，再重新保存
            new Delete().from(SearchConditionInfo.class).where(" term = ? and type = ? ", term, type).execute();
            // Deleting first leaves one row per term and type pair; a search repeated later is
            // stored again as a fresh row.
            new SearchConditionInfo(term, type).save();
        }
    }

    private void deleteHistory(){
        new OarageAlertDialog(this)
                .builder()
                .setMsg("是否删除全部记录？")
                .setPositiveButton("是", view -> {
                    // Removes history rows of every type, not only the current one, after the user
                    // confirms; the list views are cleared at once so the screen matches without a
                    // reload.
                    new Delete().from(SearchConditionInfo.class).execute();
                    ll_content.removeAllViews();
                })
                .setNegativeButton("否",null)
                .show();
    }
}
