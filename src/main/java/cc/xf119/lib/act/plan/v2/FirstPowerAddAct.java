/*
 * Edits one FirstPowerInfo entry for a unit's plan (vehicle, its organisation, parking text and
 * point, and task) and hands it back to the caller. processLogic reads the entry, unit id, plan
 * image id and used car ids from the intent, and fills the views through updateUI. A result
 * carrying an org and a car arrives under request code 12. A parking point arrives under request
 * code 1. save writes the edited fields into the entry and returns it with the car id the entry
 * started with.
 */
package cc.xf119.lib.act.plan.v2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarInfo;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.CarLatlng;
import cc.xf119.lib.bean.FirstPowerInfo;
import cc.xf119.lib.bean.OrgDetailResult;
import cc.xf119.lib.bean.UnitPmtDetailResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstPowerAddAct extends BaseAct {

    /**
     * Opened for a result under REQUEST_CODE. A null info starts a new entry. carIds is passed
     * through unchanged to SelectAroundOrgsAct.
     */
    public static void show(Activity context, String unitId, FirstPowerInfo info, String pmtId, ArrayList<String> carIds) {
        Intent intent = new Intent(context, FirstPowerAddAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", info);
        intent.putExtra("param_3", pmtId);
        intent.putExtra("param_4", carIds);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.first_power_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tvCarNo = (TextView) findViewById(R.id.first_power_item_tv_carNo);
        tvOrgName = (TextView) findViewById(R.id.first_power_item_tv_orgName);
        tvTips = (TextView) findViewById(R.id.first_power_add_tv_tips);
        rlCarInfo = (RelativeLayout) findViewById(R.id.first_power_add_rl_carInfo);
        etParking = (EditText) findViewById(R.id.first_power_add_et_parking);
        ivPic = (ImageView) findViewById(R.id.first_power_add_iv_pic);
        etTask = (EditText) findViewById(R.id.first_power_add_et_task);
        ll_pmt = findViewById(R.id.first_power_add_ll_pmt);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{
                R.id.first_power_add_rl_carInfo,
                R.id.first_power_add_ll_pmt,
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.first_power_add_rl_carInfo) {
            // The current org, if any, is handed to the picker as a one-element list. The cast is
            // valid because the list is created as an ArrayList.
            List<String> orgIds = new ArrayList<>();
            if (mFirstPowerInfo != null && !TextUtils.isEmpty(mFirstPowerInfo.orgId)) {
                orgIds.add(mFirstPowerInfo.orgId);
            }
            SelectAroundOrgsAct.show(this, mUnitId, (ArrayList<String>) orgIds, 1, mCarIds);
        } else if (id == R.id.first_power_add_ll_pmt) {
            // A car must be chosen first. If a car is chosen but its name or the plan image URL is
            // still empty, for example before loadPmtInfo answers, the tap silently does nothing.
            if (mFirstPowerInfo != null && !TextUtils.isEmpty(mFirstPowerInfo.carId)) {
                if (!TextUtils.isEmpty(mFirstPowerInfo.carName) && !TextUtils.isEmpty(mPmtUrl)) {
                    PlanPointEditAct.show(this, BaseUtil.getStringValue(mFirstPowerInfo.carName), mPmtUrl, mCarLatlng);
                }
            } else {
                toast("请选择车辆！");
            }
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("第一出动力量");
        mTVTopRight.setText("确定");
        mTVTopRight.setOnClickListener(v -> save());
        mUnitId = ActUtil.getString(this, "param_1");
        mFirstPowerInfo = (FirstPowerInfo) getIntent().getSerializableExtra("param_2");
        // Captured before any reselection overwrites carId, so save can report the original car.
        mOldCarId = mFirstPowerInfo != null ? mFirstPowerInfo.carId : null;
        if (mFirstPowerInfo != null) {
            updateUI();
        }
        pmtId = ActUtil.getString(this, "param_3");
        // Without a plan image id the point row is hidden, so PlanPointEditAct cannot be reached
        // and mCarLatlng stays as updateUI left it.
        ll_pmt.setVisibility(!TextUtils.isEmpty(pmtId) ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(pmtId)) {
            loadPmtInfo();
        }
        mCarIds = (ArrayList<String>) getIntent().getSerializableExtra("param_4");
        // A missing extra becomes an empty list, so it is never null when passed to the picker.
        mCarIds = mCarIds != null ? mCarIds : new ArrayList<String>();
    }

    private void loadPmtInfo() {
        Map<String, String> map = new HashMap<>();
        // The enterprise id comes from the saved "unit_id" preference, and an empty string is sent
        // if none is stored.
        map.put("enterpriseId", BaseUtil.getStringValue((String) SpUtils.getParam(this, "unit_id", "")));
        map.put("planImageId", pmtId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/planImage/detail/20170508"), map, new LoadingCallback<UnitPmtDetailResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(UnitPmtDetailResult result) {
                if (result != null && result.body != null) {
                    // mPmtUrl keeps the stored path for PlanPointEditAct, while the preview loads
                    // the variant returned by getImageOrVideoPath.
                    mPmtUrl = result.body.multimediaOriginal;
                    GlideUtils.load43(FirstPowerAddAct.this, Config.getImageOrVideoPath(mPmtUrl, "Android_Image_360_200"), ivPic);
                }
            }
        });
    }

    private void updateUI() {
        if (mFirstPowerInfo != null) {
            // The point is rebuilt only when both coordinates are present; otherwise mCarLatlng
            // keeps its previous value, initially 0,0. Non-numeric text makes parseDouble throw.
            if (!TextUtils.isEmpty(mFirstPowerInfo.carParkingLat) && !TextUtils.isEmpty(mFirstPowerInfo.carParkingLng))
                mCarLatlng = new CarLatlng(BaseUtil.getStringValue(mFirstPowerInfo.carName), Double.parseDouble(mFirstPowerInfo.carParkingLat), Double.parseDouble(mFirstPowerInfo.carParkingLng));
            tvCarNo.setText(mFirstPowerInfo.carName);
            etParking.setText(BaseUtil.getStringValue(mFirstPowerInfo.carParking));
            etTask.setText(BaseUtil.getStringValue(mFirstPowerInfo.task));
            // A known name is shown directly; with only an id, the name is fetched and shown when
            // loadOrgInfo answers.
            if (!TextUtils.isEmpty(mFirstPowerInfo.orgId)) {
                if (!TextUtils.isEmpty(mFirstPowerInfo.orgName))
                    updateOrgInfo(mFirstPowerInfo.orgId, mFirstPowerInfo.orgName);
                else loadOrgInfo(mFirstPowerInfo.orgId);
            }
        }
    }

    private void updateOrgInfo(String orgId, String orgName) {
        if (!TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(orgName)) {
            // For example, orgName "A" whose id matches the saved unit org id shows " | A(辖区)".
            // Any other id, or no saved id, shows " | A(临近)".
            StringBuffer sb = new StringBuffer(" | " + orgName);
            String unitOrgId = (String) SpUtils.getParam(this, "sp_unit_org_id", "");
            if (!TextUtils.isEmpty(unitOrgId) && unitOrgId.equalsIgnoreCase(orgId))
                sb.append("(辖区)");
            else sb.append("(临近)");
            tvOrgName.setText(sb.toString());
            // After an org is shown, the hint changes to "重新选择".
            tvTips.setText("重新选择");
        }
    }

    public void loadOrgInfo(String orgId) {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", orgId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/org/detail"), map, new LoadingCallback<OrgDetailResult>(this,
                false, null) {
            @Override
            public void success(OrgDetailResult result) {
                if (result != null && result.body != null) {
                    updateOrgInfo(result.body.orgId, result.body.orgName);
                }

            }
        });
    }

    private void save() {
        // With no entry, meaning no car picked, the button does nothing. A point never placed is
        // saved as "0.0" for both coordinates, because mCarLatlng starts at 0,0.
        if (mFirstPowerInfo != null) {
            mFirstPowerInfo.carParking = etParking.getText().toString().trim();
            mFirstPowerInfo.carParkingLat = String.valueOf(mCarLatlng.lat);
            mFirstPowerInfo.carParkingLng = String.valueOf(mCarLatlng.lng);
            mFirstPowerInfo.task = etTask.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("param_1", mFirstPowerInfo);
            // the car the entry had, so the list can drop it when another car was picked
            intent.putExtra("param_2", mOldCarId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Both extras are required; if either is null the result is ignored. A new entry is
            // created on the first pick.
            if (requestCode == 12) {
                AroundInfo aroundInfo = (AroundInfo) data.getSerializableExtra("param_1");
                CarInfo cardInfo = (CarInfo) data.getSerializableExtra("param_2");
                if (aroundInfo != null && cardInfo != null) {
                    String orgId = BaseUtil.getStringValue(aroundInfo.geoId);
                    String orgName = BaseUtil.getStringValue(aroundInfo.geoTitle);
                    String carId = BaseUtil.getStringValue(cardInfo.carId);
                    String carName = BaseUtil.getStringValue(cardInfo.carName);
                    if (mFirstPowerInfo == null) mFirstPowerInfo = new FirstPowerInfo();
                    mFirstPowerInfo.orgId = orgId;
                    mFirstPowerInfo.orgName = orgName;
                    mFirstPowerInfo.carId = carId;
                    mFirstPowerInfo.carName = carName;
                    // updateUI also refills the parking and task fields from the entry, so text
                    // typed there but not yet saved is replaced.
                    updateUI();
                }
            } else if (requestCode == 1) {
                mCarLatlng = (CarLatlng) data.getSerializableExtra("param_1");
                // A missing point falls back to 0,0 under the current car name. mFirstPowerInfo is
                // non-null here because the point screen opens only once a car is set.
                mCarLatlng = mCarLatlng != null ? mCarLatlng : new CarLatlng(BaseUtil.getStringValue(mFirstPowerInfo.carName), 0, 0);
            }
        }
    }

    TextView tvCarNo;
    TextView tvOrgName;
    TextView tvTips;
    RelativeLayout rlCarInfo;
    EditText etParking;
    ImageView ivPic;
    View ll_pmt;
    EditText etTask;
    private FirstPowerInfo mFirstPowerInfo;
    private String mUnitId;
    private String pmtId;
    private ArrayList<String> mCarIds = new ArrayList<>();
    private String mOldCarId;
    /**
     * Never null: it starts at 0,0 and every reassignment falls back to a new instance, so save
     * can read lat and lng directly.
     */
    private CarLatlng mCarLatlng = new CarLatlng("", 0, 0);

    private String mPmtUrl;
    /**
     * The request code show uses; a caller's onActivityResult must match it to receive the edited
     * entry.
     */
    public static final int REQUEST_CODE = 13;
}
