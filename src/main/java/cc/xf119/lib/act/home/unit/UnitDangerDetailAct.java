/*
 * Shows one hazardous chemical held by a unit and fetches it from the server again each time the
 * screen resumes. show puts the unit id and chemical id into the intent as "param_1" and
 * "param_2", and processLogic reads them back. loadDatas posts both ids, keeps the returned bean
 * in mUnitDangerBean and calls updateUI to fill the views. Tapping the detail row uses the stored
 * bean to open the chemical's own detail screen, so the tap does nothing until a load has
 * succeeded.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.danger.DangerDetailAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.UnitDangerBean;
import cc.xf119.lib.bean.UnitDangerDetailResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.view.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class UnitDangerDetailAct extends BaseAct {

    ImageView iv_icon;
    TextView tv_name;
    TextView tv_count;
    TextView tv_location;
    TextView tv_desc;
    View ll_detail;
    LinearLayout ll_content;

    /**
     * mUnitId and mDangerId come from the launching intent and are sent to the server as
     * enterpriseId and chemicalId.
     */
    private String mUnitId;
    private String mDangerId;
    /**
     * Holds the last bean the server returned. It stays null until the first successful load and
     * is replaced on each later successful load.
     */
    private UnitDangerBean mUnitDangerBean;

    /**
     * The extra keys must match the ones processLogic reads with ActUtil.getString.
     */
    public static void show(Context context, String unitId, String dangerId) {
        Intent intent = new Intent(context, UnitDangerDetailAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", dangerId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_danger_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        ll_detail = findViewById(R.id.unit_danger_detail_rl_detail);
        iv_icon = (ImageView) findViewById(R.id.unit_danger_list_item_iv_icon);
        tv_name = (TextView) findViewById(R.id.unit_danger_list_item_name);
        tv_count = (TextView) findViewById(R.id.unit_danger_list_item_count);
        tv_location = (TextView) findViewById(R.id.unit_danger_detail_tv_location);
        tv_desc = (TextView) findViewById(R.id.unit_danger_detail_tv_desc);
        ll_content = (LinearLayout) findViewById(R.id.unit_danger_detail_ll_content);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.unit_danger_detail_rl_detail);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.unit_danger_detail_rl_detail) {
            // The tap only acts once a bean with a non-empty chemicalId has loaded. The name falls
            // back to "" when the bean has no chemical object.
            if(mUnitDangerBean != null && !TextUtils.isEmpty(mUnitDangerBean.chemicalId)){
                String name = mUnitDangerBean.chemical != null ? mUnitDangerBean.chemical.chemicalName : "";
                DangerDetailAct.show(this, mUnitDangerBean.chemicalId, name);
            }
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("危化品信息");
        mTVTopRight.setText("编辑");
        // The lambda reads mUnitId and mDangerId when the button is clicked, not when the listener
        // is set, so it sees the values assigned just below.
        mTVTopRight.setOnClickListener((v) -> UnitDangerUpdateAct.show(UnitDangerDetailAct.this, mUnitId, mDangerId));
        mUnitId = ActUtil.getString(this, "param_1");
        mDangerId = ActUtil.getString(this, "param_2");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume means the screen shows current data again after returning from
        // the edit screen.
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("chemicalId", mDangerId);

        // Config.getRealURL fills the "%s" placeholder in the path.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/chemical/detail"), map,
                new LoadingCallback<UnitDangerDetailResult>(this, true, null) {
                    @Override
                    public void success(UnitDangerDetailResult result) {
                        if (result != null) {
                            // Edit-button visibility comes from result.buttons and is applied even
                            // when body is null.
                            mTVTopRight.setVisibility(RightUtils.hasEditRight(result.buttons) ? View.VISIBLE : View.GONE);
                            // A null body keeps the previous bean and leaves the views as they
                            // were.
                            if (result.body != null) {
                                mUnitDangerBean = result.body;
                                updateUI();
                            }
                        }

                    }

                    @Override
                    public void fail(String code, String msg, Exception e) {
                        if (!TextUtils.isEmpty(code)) {
                            // Only the code "ER404" closes the screen. Other failures, or an empty
                            // code, leave the current content in place.
                            if (code.equals("ER404")) {
                                finish();
                            }
                        }
                    }
                });
    }

    private void updateUI() {
        if (mUnitDangerBean != null) {
            GlideUtils.load43(this, Config.getImageOrVideoPath(mUnitDangerBean.pic), iv_icon);

            String name = "";
            if (mUnitDangerBean.chemical != null) {
                name = BaseUtil.getStringValue(mUnitDangerBean.chemical.chemicalName, "");
            }
            tv_name.setText(name);

            // An empty amount shows only the label. Otherwise the label is padded with spaces and
            // the unit is appended directly after the amount, so amount "5" with unit "吨" gives
            // "数量     5吨". Location and description below use a full-width colon instead.
            String amount = BaseUtil.getStringValue(mUnitDangerBean.amount, "");
            if (TextUtils.isEmpty(amount)) {
                tv_count.setText("数量");

            } else {
                String unit = BaseUtil.getStringValue(mUnitDangerBean.unit, "");
                tv_count.setText("数量     " + amount + unit);
            }

            String location = BaseUtil.getStringValue(mUnitDangerBean.location, "");
            if (TextUtils.isEmpty(location)) {
                tv_location.setText("详细位置");

            } else {
                tv_location.setText("详细位置：" + location);
            }

            String desc = BaseUtil.getStringValue(mUnitDangerBean.content, "");
            if (TextUtils.isEmpty(desc)) {
                tv_desc.setText("详细描述");

            } else {
                tv_desc.setText("详细描述：" + desc);
            }

            // Clearing first stops repeated loads from stacking media views. A view is added only
            // for a non-empty media list, and the call passes that list with every other argument
            // false or "".
            ll_content.removeAllViews();
            if (mUnitDangerBean.medias != null && mUnitDangerBean.medias.size() > 0) {
                View view = ViewUtils.getDetailView(this,
                        false, false, "",
                        false, "",
                        "", false, "",
                        false, "",
                        true, mUnitDangerBean.medias);

                ll_content.addView(view);
            }
        }
    }
}
