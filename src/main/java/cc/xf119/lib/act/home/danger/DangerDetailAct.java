/*
 * Shows the details of one hazardous chemical, given its id and display name through the launch
 * intent. show packs the id and name as param_1 and param_2, and processLogic reads them back,
 * uses the name as the title and starts loadDatas. loadDatas posts the id to the detail endpoint,
 * stores the body in mBean and calls updateUI. updateUI fills the fixed text views with labelled
 * values and rebuilds ll_panel with one inflated row per detail item.
 */
package cc.xf119.lib.act.home.danger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DangerDetail;
import cc.xf119.lib.bean.DangerDetailResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class DangerDetailAct extends BaseAct {

    public static void show(Context context, String dangerId, String dangerName) {
        Intent intent = new Intent(context, DangerDetailAct.class);
        intent.putExtra("param_1", dangerId);
        intent.putExtra("param_2", dangerName);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.danger_detail_act);
    }

    @Override
    protected void processLogic() {
        // These keys must match the ones written in show; mDangerId has to be set before
        // loadDatas, which sends it as the id parameter.
        mDangerId = ActUtil.getString(this, "param_1");
        setTopTitle(ActUtil.getString(this, "param_2"));
        // The inflater is created before loadDatas so updateUI can build the item rows when the
        // reply arrives.
        mInflater = LayoutInflater.from(this);
        loadDatas();
    }

    @Override
    protected TopView getTopViews() {
        // Only the back button and title are given to TopView; this screen has no right-side
        // action.
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_name = (TextView) findViewById(R.id.danger_detail_tv_name);
        tv_alias = (TextView) findViewById(R.id.danger_detail_tv_alias);
        tv_englishName = (TextView) findViewById(R.id.danger_detail_tv_englishName);
        tv_molecularFormula = (TextView) findViewById(R.id.danger_detail_tv_molecularFormula);
        tv_gb = (TextView) findViewById(R.id.danger_detail_tv_gb);
        tv_un = (TextView) findViewById(R.id.danger_detail_tv_un);
        tv_cas = (TextView) findViewById(R.id.danger_detail_tv_cas);
        tv_kind = (TextView) findViewById(R.id.danger_detail_tv_kind);
        ll_panel = (LinearLayout) findViewById(R.id.danger_detail_ll_panel);
    }

    @Override
    protected void setListener() {

    }

    public LayoutInflater mInflater;
    /**
     * Bound in findViews and written only by updateUI.
     */
    public TextView tv_name, tv_alias, tv_englishName, tv_molecularFormula, tv_gb, tv_un, tv_cas, tv_kind;
    public LinearLayout ll_panel;
    public String mDangerId;
    /**
     * Holds the last detail body received; updateUI reads from it rather than from the callback
     * result.
     */
    public DangerDetailResult.DangerDetailBean mBean;

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mDangerId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/chemical/detail"), map, new LoadingCallback<DangerDetailResult>(this, true, null) {
            @Override
            public void success(DangerDetailResult result) {
                mBean = result.body;
                updateUI();
            }
        });
    }

    @SuppressLint("InflateParams")
    public void updateUI() {
        // A null body leaves every view as it was.
        if (mBean != null) {
            tv_name.setText(mBean.chemicalName);
            // Each value is joined after its label with string concatenation, so a null field
            // shows as the text null after the label.
            tv_alias.setText("别名：" + mBean.chemicalAlias);
            tv_englishName.setText("英文名：" + mBean.chemicalEnglishName);
            tv_molecularFormula.setText("分子式：" + mBean.chemicalMolecularFormula);
            tv_gb.setText("GB编号：" + mBean.chemicalGbNumber);
            tv_un.setText("UN编号：" + mBean.chemicalUnNumber);
            tv_cas.setText("CAS编号：" + mBean.chemicalCasNumber);
            // classify may be null; the resulting exception is caught and ignored, leaving tv_kind
            // with whatever text it had.
            try {
                tv_kind.setText("所属分类：" + mBean.classify.chemicalClassifyName);
            } catch (Exception e) {

            }
            // The panel is cleared only when there are items, so a null or empty list keeps any
            // rows already shown.
            if (mBean.items != null && mBean.items.size() > 0) {
                ll_panel.removeAllViews();
                for (DangerDetail ds : mBean.items) {
                    // Inflating with a null parent means the row root's layout_ parameters from
                    // XML are not applied and addView uses default ones; the SuppressLint on this
                    // method covers that call.
                    View view = mInflater.inflate(R.layout.danger_detail_item, null);
                    TextView tv1 = (TextView) view.findViewById(R.id.danger_detail_item_tv_1);
                    TextView tv2 = (TextView) view.findViewById(R.id.danger_detail_item_tv_2);
                    tv1.setText(ds.chemicalItemName);
                    tv2.setText(ds.chemicalItemContent);
                    ll_panel.addView(view);
                }
            }
        }
    }

}
