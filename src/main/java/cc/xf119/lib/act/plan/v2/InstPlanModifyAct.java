/*
 * Edits one plan record, kept in a single InstPlanInfo object, and posts it back to the server. On
 * start it reads two string extras. With a plan id it fetches the plan detail and then its plan
 * image; otherwise, with an inst id, it fetches that inst to fill the title and ids. Each row
 * opens its own editor screen, and onActivityResult writes the returned value into the shared
 * InstPlanInfo and refreshes only that row's text. Save and preview both pass through doValide,
 * which checks required fields in a fixed order before posting the object as JSON or opening the
 * viewer.
 */
package cc.xf119.lib.act.plan.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.InstListAct;
import cc.xf119.lib.act.home.unit.UnitPmtListAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.InstInfo;
import cc.xf119.lib.bean.InstPlanDetailResult;
import cc.xf119.lib.bean.InstPlanFirstPowerInfo;
import cc.xf119.lib.bean.InstPlanInfo;
import cc.xf119.lib.bean.InstResult;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.OtherPowerInfo;
import cc.xf119.lib.bean.UnitPmtDetailResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen's state is mInstPlanInfo, mPmtId and the two ids read from the launching intent; the
 * view fields only mirror parts of that state.
 */
public class InstPlanModifyAct extends BaseAct {

    /**
     * Inst id read from extra "param_1"; it is replaced when the inst picker returns a choice.
     */
    private String mInstId;
    /**
     * Plan id read from extra "param_2"; when non-empty an existing plan is loaded, and the inst
     * picker stays closed.
     */
    private String mInstPlanId;
    EditText et_title;
    ImageView ivPmt;
    RelativeLayout rl_selectPmt;
    TextView tvInstName;
    RelativeLayout rl_selectInst;
    TextView tvZqsd;
    RelativeLayout rl_zqsd;
    TextView tvZscs;
    RelativeLayout rl_zdss;
    TextView tvOne;
    RelativeLayout rl_one;
    TextView tvTwo;
    RelativeLayout rl_two;
    TextView tvOther;
    RelativeLayout rl_other;
    Button btnSave;
    Button btnViewer;

    /**
     * This object is what gets validated, previewed and serialized on save; loadPlanDetail
     * replaces it whole with the server body.
     */
    private InstPlanInfo mInstPlanInfo = new InstPlanInfo();
    /**
     * Selected plan image id, copied into mInstPlanInfo.tacticsMapId when a new image is picked
     * and passed along to the first-power editor.
     */
    private String mPmtId;

    /**
     * The extra keys must match the ones read in processLogic; either id may be null, and with
     * both empty the screen starts with a blank plan.
     */
    public static void show(Context context, String instId, String instPlanId) {
        Intent intent = new Intent(context, InstPlanModifyAct.class);
        intent.putExtra("param_1", instId);
        intent.putExtra("param_2", instPlanId);
        context.startActivity(intent);
    }


    @Override
    protected BaseAct getAct() {
        return InstPlanModifyAct.this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.inst_plan_modify_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {

        // The network callbacks and update methods below use these views without null checks.
        et_title = (EditText) findViewById(R.id.inst_plan_modify_et_title);
        ivPmt = (ImageView) findViewById(R.id.inst_plan_iv_pmt);
        rl_selectPmt = (RelativeLayout) findViewById(R.id.inst_plan_rl_select_pmt);
        tvInstName = (TextView) findViewById(R.id.inst_plan_tv_instName);
        rl_selectInst = (RelativeLayout) findViewById(R.id.inst_plan_rl_select_inst);
        tvZqsd = (TextView) findViewById(R.id.inst_plan_tv_zqsd);
        rl_zqsd = (RelativeLayout) findViewById(R.id.inst_plan_rl_zqsd);
        tvZscs = (TextView) findViewById(R.id.inst_plan_tv_zscs);
        rl_zdss = (RelativeLayout) findViewById(R.id.inst_plan_rl_zscs);
        tvOne = (TextView) findViewById(R.id.inst_plan_tv_one);
        rl_one = (RelativeLayout) findViewById(R.id.inst_plan_rl_one);
        tvTwo = (TextView) findViewById(R.id.inst_plan_tv_two);
        rl_two = (RelativeLayout) findViewById(R.id.inst_plan_rl_two);
        tvOther = (TextView) findViewById(R.id.inst_plan_tv_other);
        rl_other = (RelativeLayout) findViewById(R.id.inst_plan_rl_other);
        btnSave = (Button) findViewById(R.id.inst_plan_btn_save);
        btnViewer = (Button) findViewById(R.id.inst_plan_btn_viewer);
    }

    @Override
    protected void setListener() {
        // Each id listed here has its own branch in onClick, which dispatches on the same ids.
        setOnclickListener(this, new int[]{
                R.id.inst_plan_rl_select_pmt,
                R.id.inst_plan_rl_select_inst,
                R.id.inst_plan_rl_zqsd,
                R.id.inst_plan_rl_zscs,
                R.id.inst_plan_rl_one,
                R.id.inst_plan_rl_two,
                R.id.inst_plan_rl_other,
                R.id.inst_plan_btn_save,
                R.id.inst_plan_btn_viewer});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.inst_plan_rl_select_pmt) {
            UnitPmtListAct.show(this, mInstPlanInfo.enterpriseId, 1);
        } else if (id == R.id.inst_plan_rl_select_inst) {
            // The picker opens only while both the plan id and enterpriseId are empty, so once
            // loadInstInfo stores a non-empty enterpriseId this row stops responding.
            if (TextUtils.isEmpty(mInstPlanId) && TextUtils.isEmpty(mInstPlanInfo.enterpriseId)) {  //修改的时候不能修改 重点部位
                InstListAct.show(this, mInstPlanInfo.enterpriseId, 2);
            }
        } else if (id == R.id.inst_plan_rl_zqsd || id == R.id.inst_plan_rl_zscs) {
            // One editor serves both rows and receives both current texts; onActivityResult stores
            // setup and tactics back as a pair.
            String zqsd = "";
            String zscs = "";
            if (mInstPlanInfo != null) {
                zqsd = BaseUtil.getStringValue(mInstPlanInfo.setup);
                zscs = BaseUtil.getStringValue(mInstPlanInfo.tactics);
            }
            ZaiQingAndZanSuAct.show(this, zqsd, zscs);
        } else if (id == R.id.inst_plan_rl_one) {

            // Null is passed when no first powers exist yet, so the editor starts empty.
            List<InstPlanFirstPowerInfo> list = null;
            if (mInstPlanInfo.firstPowers != null) {
                list = mInstPlanInfo.firstPowers;
            }

            FirstPowerListAct.show(this, mInstPlanInfo.enterpriseId, (ArrayList<InstPlanFirstPowerInfo>) list, mPmtId);
        } else if (id == R.id.inst_plan_rl_two) {

            // Only the first entry of otherPowerds is edited; the result branch likewise replaces
            // the list with a single entry.
            OtherPowerInfo info = null;
            if (mInstPlanInfo != null && mInstPlanInfo.otherPowerds != null && mInstPlanInfo.otherPowerds.size() > 0) {
                info = mInstPlanInfo.otherPowerds.get(0);
            }

            OtherPowerAddAct.show(this, mInstPlanInfo.enterpriseId, info);
        } else if (id == R.id.inst_plan_rl_other) {
            // Null rather than an empty string is passed when there is no text yet.
            String otherMatters = null;
            if (mInstPlanInfo != null && !TextUtils.isEmpty(mInstPlanInfo.otherMatters)) {
                otherMatters = mInstPlanInfo.otherMatters;
            }

            OtherItemAct.show(this, otherMatters);
        } else if (id == R.id.inst_plan_btn_save) {
            // 1 means save; any other value, as with 2 here, means preview.
            doValide(1);
        } else if (id == R.id.inst_plan_btn_viewer) {
            doValide(2);
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("预案编辑");

        // Keys match those written by show.
        mInstId = ActUtil.getString(this, "param_1");
        mInstPlanId = ActUtil.getString(this, "param_2");

        mInstPlanInfo = new InstPlanInfo();

        // The plan id wins: with both extras set only the plan detail is loaded, and the inst id
        // then comes from the plan's own inst.
        if (!TextUtils.isEmpty(mInstPlanId)) {
            loadPlanDetail();
        } else if (!TextUtils.isEmpty(mInstId)) {
            // Only instId is set before the request; the title, enterpriseId and inst name arrive
            // in loadInstInfo's callback.
            mInstPlanInfo.instId = mInstId;
            loadInstInfo();
        }
    }

    public void loadPlanDetail() {
        if (!TextUtils.isEmpty(mInstPlanId)) {
            Map<String, String> params = new HashMap<>();
            params.put("deployId", mInstPlanId);

            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/deploy/detail"), params, new LoadingCallback<InstPlanDetailResult>(this, mMaterialRefreshLayout) {
                @Override
                public void success(InstPlanDetailResult result) {
                    if (result != null && result.body != null) {
                        // Everything stored earlier in mInstPlanInfo is discarded here, including
                        // any value picked before the response arrived.
                        mInstPlanInfo = result.body;
                        // The title falls back to the inst name when the plan has none; with
                        // neither, the field keeps what it had.
                        if (!TextUtils.isEmpty(mInstPlanInfo.title)) {
                            et_title.setText(mInstPlanInfo.title);
                        } else if (mInstPlanInfo.inst != null && !TextUtils.isEmpty(mInstPlanInfo.inst.buildingInstName)) {
                            et_title.setText(mInstPlanInfo.inst.buildingInstName);
                        }
                        // Copies the nested inst ids into the top-level fields that onClick,
                        // doValide and the saved JSON read.
                        if (mInstPlanInfo.inst != null) {
                            mInstPlanInfo.instId = BaseUtil.getStringValue(mInstPlanInfo.inst.buildingInstId);
                            mInstPlanInfo.enterpriseId = BaseUtil.getStringValue(mInstPlanInfo.inst.enterpriseId);
                            tvInstName.setText(BaseUtil.getStringValue(mInstPlanInfo.inst.buildingInstName));
                        }
                        mPmtId = BaseUtil.getStringValue(mInstPlanInfo.tacticsMapId);

                        // The image lookup needs both ids as request parameters, so it runs only
                        // when both are known.
                        if (!TextUtils.isEmpty(mPmtId) && !TextUtils.isEmpty(mInstPlanInfo.enterpriseId)) {
                            loadPmtInfo();
                        }

                        // Runs after the ids are copied so the rows show the freshly loaded plan.
                        updateUI();
                    }
                }
            });
        }
    }

    /**
     * Only refreshes the thumbnail; mPmtId and mInstPlanInfo are left unchanged.
     */
    private void loadPmtInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("enterpriseId", mInstPlanInfo.enterpriseId);
        params.put("planImageId", mPmtId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/planImage/detail/20170508"), params, new LoadingCallback<UnitPmtDetailResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(UnitPmtDetailResult result) {
                if (result != null && result.body != null) {
                    GlideUtils.showRound(InstPlanModifyAct.this, Config.getImageOrVideoPath(result.body.multimediaOriginal, "Android_Image_120_120"), ivPmt, 3);
                }
            }
        });
    }

    /**
     * Refreshes the four text rows from mInstPlanInfo; the title, inst name and image are set by
     * the loaders and result handler.
     */
    private void updateUI() {
        updateZaiQing();
        updateFirstPowers();
        updateOtherPowers();
        updateOtherMatters();
    }

    public void loadInstInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("id", mInstId);

        // Used only for a new plan, so the title below is always replaced by the inst name.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/detail"), params, new LoadingCallback<InstResult>(this, false, null) {
            @Override
            public void success(InstResult result) {
                if (result != null && result.body != null) {
                    if (mInstPlanInfo == null) {
                        mInstPlanInfo = new InstPlanInfo();
                    }
                    et_title.setText(BaseUtil.getStringValue(result.body.buildingInstName));

                    // The inst id comes from the extra, not from the response; enterpriseId comes
                    // from the response.
                    mInstPlanInfo.instId = BaseUtil.getStringValue(mInstId);
                    mInstPlanInfo.enterpriseId = BaseUtil.getStringValue(result.body.enterpriseId);

                    tvInstName.setText(BaseUtil.getStringValue(result.body.buildingInstName));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled screens and unknown request codes are ignored, keeping previous values.
        if (resultCode == Activity.RESULT_OK && data != null) {     //修改后进行更新
            if (requestCode == 30) { // 平面图
                MediaInfo info = (MediaInfo) data.getSerializableExtra("param_1");
                if (info != null) {
                    // The id is kept in both mPmtId and the plan so the first-power editor and the
                    // saved JSON agree.
                    mPmtId = BaseUtil.getStringValue(info.multimediaId);
                    if (mInstPlanInfo != null) {
                        mInstPlanInfo.tacticsMapId = BaseUtil.getStringValue(mPmtId);
                    }
                    GlideUtils.showRound(this, Config.getImageOrVideoPath(info.multimediaOriginal, "Android_Image_120_120"), ivPmt, 3);
                }
            } else if (requestCode == 10) { // 重点部位
                InstInfo info = (InstInfo) data.getSerializableExtra("param_1");
                if (info != null) {
                    // Only the inst id and its name change; enterpriseId keeps its earlier value.
                    mInstId = BaseUtil.getStringValue(info.buildingInstId);
                    if (mInstPlanInfo != null) {
                        mInstPlanInfo.instId = BaseUtil.getStringValue(mInstId);
                    }
                    tvInstName.setText(BaseUtil.getStringValue(info.buildingInstName));
                }
            } else if (requestCode == 11) { // 灾情设定
                String param_zqsd = ActUtil.getString(data, "param_1");
                String param_zscs = ActUtil.getString(data, "param_2");
                if (mInstPlanInfo != null) {
                    // Both fields are overwritten together, even if only one was edited.
                    mInstPlanInfo.setup = BaseUtil.getStringValue(param_zqsd);
                    mInstPlanInfo.tactics = BaseUtil.getStringValue(param_zscs);
                }

                updateZaiQing();
            } else if (requestCode == 14) { // 第一出动力量
                ArrayList<InstPlanFirstPowerInfo> list = (ArrayList<InstPlanFirstPowerInfo>) data.getSerializableExtra("param_1");
                // An empty returned list is ignored, so first powers cannot be cleared through
                // this path and the old count stays shown.
                if (list != null && list.size() > 0) {
                    if (mInstPlanInfo != null) {
                        mInstPlanInfo.firstPowers = list;
                    }

                    updateFirstPowers();
                }
            } else if (requestCode == 19) { // 其他出动力量
                OtherPowerInfo info = (OtherPowerInfo) data.getSerializableExtra("param_1");
                // A pick without orgIds is ignored; otherwise the list is replaced by a
                // one-element list holding the pick.
                if (info != null && info.orgIds != null) {
                    if (mInstPlanInfo != null) {
                        mInstPlanInfo.otherPowerds = new ArrayList<>();
                        mInstPlanInfo.otherPowerds.add(info);
                    }

                    updateOtherPowers();
                }
            } else if (requestCode == 20) { // 其他事项
                String desc = data.getStringExtra("param_1");
                // Empty text is ignored, so the earlier other matters stay in place.
                if (!TextUtils.isEmpty(desc)) {
                    if (mInstPlanInfo != null) {
                        mInstPlanInfo.otherMatters = desc;
                    }

                    updateOtherMatters();
                }
            }
        }
    }

    private void updateZaiQing() {
        if (mInstPlanInfo != null) {
            tvZqsd.setText(BaseUtil.getStringValue(mInstPlanInfo.setup));
            tvZscs.setText(BaseUtil.getStringValue(mInstPlanInfo.tactics));
        }
    }

    /**
     * Team count is the list size and car count sums each entry's list; for two entries holding 3
     * and 2 items the row reads "2个中队，5辆车". With no first powers the text is left unchanged.
     */
    private void updateFirstPowers() {
        if (mInstPlanInfo != null && mInstPlanInfo.firstPowers != null) {
            int teamSize = mInstPlanInfo.firstPowers.size();
            int carSize = 0;
            for (InstPlanFirstPowerInfo i : mInstPlanInfo.firstPowers) {
                carSize = carSize + i.list.size();
            }

            tvOne.setText(teamSize + "个中队，" + carSize + "辆车");
        }
    }

    private void updateOtherPowers() {
        if (mInstPlanInfo != null && mInstPlanInfo.otherPowerds != null && mInstPlanInfo.otherPowerds.size() > 0) {
            OtherPowerInfo info = mInstPlanInfo.otherPowerds.get(0);
            // A plan loaded from the server may come without orgIds; it then shows no count, as
            // before a pick.
            if (info.orgIds != null) {
                tvTwo.setText(info.orgIds.size() + "个中队");
            }
        }
    }

    /**
     * Writes the stored text as is, through getStringValue.
     */
    private void updateOtherMatters() {
        if (mInstPlanInfo != null) {
            tvOther.setText(BaseUtil.getStringValue(mInstPlanInfo.otherMatters));
        }
    }

    /**
     * Checks run in a fixed order, title, instId, setup, tactics, then first powers, and only the
     * first failing message is shown. Other powers, other matters and the plan image are not
     * required.
     */
    private void doValide(int type) {
        if (mInstPlanInfo != null) {
            String title = et_title.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                toast("请输入标题");
                et_title.requestFocus();
            } else {
                // The trimmed title is stored into the plan even when a later check fails, so the
                // preview and the saved JSON always use the trimmed text.
                mInstPlanInfo.title = title;

                if (TextUtils.isEmpty(mInstPlanInfo.instId)) {
                    toast("请选择重点部位");
                } else if (TextUtils.isEmpty(mInstPlanInfo.setup)) {
                    toast("请填写灾情设定");
                } else if (TextUtils.isEmpty(mInstPlanInfo.tactics)) {
                    toast("请填写战术措施");
                } else if (mInstPlanInfo.firstPowers == null || mInstPlanInfo.firstPowers.size() <= 0) {
                    toast("请选择第一出动力量");
                } else {
                    if (type == 1) { // 保存
                        doSave();
                    } else { // 预览
                        // Preview sends the current object without saving it.
                        InstPlanViewerAct.show(this, mInstPlanInfo);
                    }
                }
            }
        }
    }

    /**
     * Serializes the whole plan object with Gson, including the ids copied from the nested inst
     * and the picked values, and posts it as the request body. The screen closes only in the
     * success callback.
     */
    public void doSave() {
        Gson gson = new Gson();
        String json = gson.toJson(mInstPlanInfo);

        if (!TextUtils.isEmpty(json)) {
            OkHttpHelper.getInstance().postJson(Config.getRealURL(this, "%s/unit/inst/deploy/modify"), json, new LoadingCallback<BaseResult>(this, true, null) {
                @Override
                public void success(BaseResult result) {
                    // Finishing here returns to the caller; nothing is handed back as an activity
                    // result.
                    InstPlanModifyAct.this.toast("保存成功！");
                    InstPlanModifyAct.this.finish();
                }
            });
        }
    }
}
