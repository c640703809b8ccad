/*
 * Edits one second-dispatch entry (an OtherPowerInfo) and hands it back to the caller as an
 * activity result. show() starts the screen for a result, passing the unit id and any existing
 * entry, and processLogic() reads them back and fills the form. The org row launches
 * SelectAroundOrgsAct, and onActivityResult() writes the picked orgs into mInfo. save() copies the
 * two text fields into that same mInfo and returns it under "param_1", but only once at least one
 * org id is present.
 */
package cc.xf119.lib.act.plan.v2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.OtherPowerInfo;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 第二出动力量
 */
public class OtherPowerAddAct extends BaseAct {

    /**
     * Request code the caller matches in its own onActivityResult to pick up the edited entry.
     */
    public static final int REQUEST_CODE = 19;
    private String mUnitId;//预案单位
    /**
     * processLogic() replaces this with the passed entry or a fresh one, so it is not null after
     * that. The selected orgs and the saved texts are all written into this one object.
     */
    private OtherPowerInfo mInfo = new OtherPowerInfo();

    TextView tvOrg;//增援中队
    RelativeLayout selectOrg;
    EditText etTask;//任命务
    EditText etYaoqiu;//到场时限

    public static void show(Activity context, String unitId, OtherPowerInfo info){
        Intent intent = new Intent(context, OtherPowerAddAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", info);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.other_power_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tvOrg = (TextView) findViewById(R.id.othre_power_tv_org);
        selectOrg = (RelativeLayout) findViewById(R.id.othre_power_select_org);
        etTask = (EditText) findViewById(R.id.othre_power_et_task);
        etYaoqiu = (EditText) findViewById(R.id.othre_power_et_yaoqiu);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.othre_power_select_org);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.othre_power_select_org){//选择增援中队
            List<String> orgIds = new ArrayList<>();
            // Existing selections are passed on to the picker. With none, an empty list is sent.
            if(mInfo != null && mInfo.orgIds != null && mInfo.orgIds.size() > 0) orgIds = mInfo.orgIds;
            SelectAroundOrgsAct.show(this, mUnitId, (ArrayList<String>) orgIds, 2, null);
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("第二出动力量");
        mTVTopRight.setText("确定");
        mTVTopRight.setOnClickListener(v -> { save(); });

        mUnitId = ActUtil.getString(this, "param_1");
        // A null extra falls back to an empty entry, so updateUI() and save() can read its fields.
        mInfo = (OtherPowerInfo) getIntent().getSerializableExtra("param_2");
        if(mInfo == null) mInfo = new OtherPowerInfo();

        updateUI();
    }

    private void updateUI(){
        if(mInfo != null){
            // Names are joined with "、" and empty ones are skipped, then the leading separator is
            // dropped. For example, ["A", "", "B"] builds "、A、B" and shows "A、B". With no names,
            // the org label keeps its layout text.
            if(mInfo.orgNames != null && mInfo.orgNames.size() > 0){
                StringBuffer sb = new StringBuffer();
                for(String orgName : mInfo.orgNames){
                    if(!TextUtils.isEmpty(orgName)){
                        sb.append("、").append(orgName);
                    }
                }
                if(sb.length() > 0) sb.deleteCharAt(0);
                tvOrg.setText(sb.toString());
            }
            etTask.setText(BaseUtil.getStringValue(mInfo.task));
            etYaoqiu.setText(BaseUtil.getStringValue(mInfo.requirement));
        }
    }

    private void save(){
        // Without any org id nothing is returned and the user is asked to pick a reinforcing unit.
        // Both texts are trimmed before being stored.
        if(mInfo != null && mInfo.orgIds != null && mInfo.orgIds.size() > 0){
            mInfo.task = etTask.getText().toString().trim();
            mInfo.requirement = etYaoqiu.getText().toString().trim();

            Intent intent = new Intent();
            intent.putExtra("param_1", mInfo);
            setResult(RESULT_OK,intent);
            finish();
        }else {
            toast("请选择增援中队");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && data != null){//选择增援中队返回
            // Only results with request code 12 are read as the org picker's answer; other codes
            // are ignored.
            if(requestCode == 12){
                // The chosen list replaces both the id list and the name list, kept index-aligned.
                // Unlike updateUI(), empty titles are kept here. An empty or missing list leaves
                // the previous choice in place.
                List<AroundInfo> infos = (List<AroundInfo>) data.getSerializableExtra("param_1");
                if(infos != null && infos.size() > 0){
                    List<String> orgIds = new ArrayList<>();
                    List<String> orgNames = new ArrayList<>();

                    StringBuffer sb = new StringBuffer();
                    for(AroundInfo info : infos){
                        sb.append("、").append(info.geoTitle);
                        orgIds.add(info.geoId);
                        orgNames.add(info.geoTitle);
                    }
                    if(sb.length() > 0) sb.deleteCharAt(0);

                    tvOrg.setText(sb.toString());
                    mInfo.orgIds = orgIds;
                    mInfo.orgNames = orgNames;
                }
            }
        }
    }
}
