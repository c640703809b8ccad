/*
 * Screen for publishing a fire event: it opens the location picker as soon as it starts and fills
 * the form from the BuildInfo that comes back. The user then picks a level from a five-item sheet
 * and a set of cars, and the form is posted to the fight/engine/create endpoint. onActivityResult
 * ties the pickers to the form: request code 31 carries the location and code 12 the car list. A
 * new location result always clears the cars already chosen. save reads mSelectedBuildInfo, so a
 * location result must have arrived before it runs.
 */
package cc.xf119.lib.act.home.fight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarInfo;
import cc.xf119.lib.act.home.CarSelectAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FightAddAct extends BaseAct {

    // ========================= 公共 ===============

    public static void show(Context context) {
        Intent intent = new Intent(context, FightAddAct.class);
        context.startActivity(intent);

    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.fight_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    // ========================= 私有 ===============

    EditText et_title; // 名称
    TextView tv_place; // 地点
    EditText et_address; // 地址
    EditText et_floor; // 楼层
    TextView tv_car; // 车辆调派
    TextView tv_level; // 火灾级别
    EditText et_content; // 备注

    RelativeLayout rl_address; // 地点
    RelativeLayout rl_car; // 车辆调派
    RelativeLayout rl_level; // 火灾级别

    EditText et_bjr; // 报警人电话

    /**
     * Set only in the request-code-31 branch; save reads its geo fields, massesId and build id.
     */
    private BuildInfo mSelectedBuildInfo = null;
    private LatLng mLatLng = null;
    private String mCarIds = ""; // 已经选择的车辆

    private ArrayList<CarInfo> mSelectedCarInfoList = new ArrayList<>();//已经选中的车辆
    /**
     * Defaults to 1; shown on tv_level, passed to CarSelectAct and sent as eventLevel.
     */
    private int mLevel = 1; // 火警级别


    @Override
    protected void findViews() {
        et_title = (EditText) findViewById(R.id.fight_add_et_title);
        tv_place = (TextView) findViewById(R.id.fight_add_tv_place);
        et_address = (EditText) findViewById(R.id.fight_add_et_address);
        et_floor = (EditText) findViewById(R.id.fight_add_et_floor);
        tv_car = (TextView) findViewById(R.id.fight_add_tv_car);
        tv_level = (TextView) findViewById(R.id.fight_add_tv_level);
        et_content = (EditText) findViewById(R.id.fight_add_et_content);

        rl_address = (RelativeLayout) findViewById(R.id.fight_add_rl_address);
        rl_car = (RelativeLayout) findViewById(R.id.fight_add_rl_car);
        rl_level = (RelativeLayout) findViewById(R.id.fight_add_rl_level);

        et_bjr = (EditText) findViewById(R.id.fight_add_et_bjr);
    }

    @Override
    protected void setListener() {
        // Only the three picker rows are registered here; onClick tells them apart by view id.
        setOnclickListener(this, new int[] {
                R.id.fight_add_rl_address, R.id.fight_add_rl_car, R.id.fight_add_rl_level
        });
    }

    @Override
    protected void processLogic() {
        setTopTitle("发布战警");
        mTVTopRight.setText("确认");

        // Opens the location picker at once, so a new event starts from a chosen place; the pick
        // returns through onActivityResult.
        SelectFightLocationAct.show(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // mTVTopRight, relabelled 确认 in processLogic, submits the form.
        if (v == mTVTopRight) {
            save();
        } else if (v.getId() == R.id.fight_add_rl_address) {
            SelectFightLocationAct.show(this);
        } else if (v.getId() == R.id.fight_add_rl_car) {
            // Passes the current selection and level; the chosen list is read back in the
            // request-code-12 branch of onActivityResult.
            CarSelectAct.show(this, mSelectedCarInfoList, mLevel, false,null);
        } else if (v.getId() == R.id.fight_add_rl_level) {
            selectLevel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard for the editable fields whenever the screen leaves the foreground,
        // for example when a picker opens.
        hideSoftInput(et_title, et_address, et_floor, et_content);
    }

    public void selectLevel() {
        OarageSheetDialog dialog = new OarageSheetDialog(this)
                .builder()
                .setTitle("火灾级别")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // Adds items labelled 1级 to 5级 in that order, all sharing mListener.
        for (int i = 1; i <= 5; i++) {
            dialog.addSheetItem(i + "级", OarageSheetDialog.SheetItemColor.Blue,
                    mListener);
        }
        dialog.show();
    }

    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Stores the value the dialog passes as the level, unchanged, and shows it with the 级
            // suffix.
            mLevel = which;
            tv_level.setText(mLevel + "级");
        }
    };


    /**
     * Checks title, place and address in that order and stops at the first empty one with a toast;
     * floor, remarks and reporter phone may stay empty.
     */
    public void save() {
        hideSoftInput(et_title, et_address, et_content);

        String title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            toast("请输入标题！");
            et_title.requestFocus();
            return;
        }
        String place = tv_place.getText().toString().trim();
        if (TextUtils.isEmpty(place)) {
            toast("请选择位置！");
            return;
        }
        String address = et_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            toast("请输入具体位置！");
            return;
        }
        String floor = et_floor.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        // Location text, coordinates and massesEventId come from mSelectedBuildInfo; the typed
        // address is only checked to be non-empty.
        Map<String, String> map = new HashMap<>();
        map.put("eventTitle", title);
        map.put("eventDesc", content);
        map.put("eventPlace", place); // 地址名称
        map.put("eventLevel", mLevel + ""); // 火灾级别
        map.put("eventLocation", mSelectedBuildInfo.geoLocation);
        map.put("eventLocationDetail", floor);
        map.put("eventLocationLat", mSelectedBuildInfo.geoLocationLat);
        map.put("eventLocationLng", mSelectedBuildInfo.geoLocationLng);
        map.put("massesEventId", BaseUtil.getStringValue(mSelectedBuildInfo.massesId));
        String buildId = BaseUtil.getBuildId(mSelectedBuildInfo);
        // A buildId equal to the MAP_BUILDING_ID marker is sent as an empty string.
        if (buildId.equals("MAP_BUILDING_ID"))
            buildId = "";
        map.put("buildingId", buildId);
        // Comma-joined userIds built in onActivityResult; empty when no cars are chosen.
        map.put("cars", mCarIds);
        map.put("eventAlarmManPhone", et_bjr.getText().toString().trim());

        // Hiding and disabling the confirm view blocks a second submission while the request is
        // pending; success finishes the screen, so only fail has to bring it back.
        mTVTopRight.setEnabled(false);
        mTVTopRight.setVisibility(View.GONE);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/engine/create"), map,
                new LoadingCallback<BaseResult>(this, null) {
                    @Override
                    public void success(BaseResult result) {
                        toast("发布成功！");
                        finish();
                    }

                    @Override
                    public void fail(String code, String msg, Exception e) {
                        super.fail(code, msg, e);
                        // The restore goes through runOnUiThread so the view changes run on the
                        // main thread, whichever thread fail is called on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTVTopRight.setEnabled(true);
                                mTVTopRight.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
        );


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, leave the form unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 31) {
                Serializable serializable = data.getSerializableExtra("param_1");
                // A param_1 extra that is not a BuildInfo skips the form update, but the car
                // selection below is still cleared.
                if (serializable != null && serializable instanceof BuildInfo) {

                    mSelectedBuildInfo = (BuildInfo) data.getSerializableExtra("param_1");

                    // The title is prefilled from geoTitle and can still be edited before save.
                    et_title.setText(BaseUtil.getStringValue(mSelectedBuildInfo.geoTitle) + "发生火灾");
                    et_bjr.setText(BaseUtil.getStringValue(mSelectedBuildInfo.massesPhone));
                    tv_place.setText(BaseUtil.getStringValue(mSelectedBuildInfo.geoTitle));

                    if (mSelectedBuildInfo != null) {
                        et_address.setText(mSelectedBuildInfo.geoLocation);
                        // Coordinates are parsed only when both strings are non-empty; a
                        // non-numeric value makes Double.parseDouble throw NumberFormatException.
                        if (!TextUtils.isEmpty(mSelectedBuildInfo.geoLocationLat) && !TextUtils.isEmpty(mSelectedBuildInfo.geoLocationLng)) {
                            double lat = Double.parseDouble(mSelectedBuildInfo.geoLocationLat);
                            double lng = Double.parseDouble(mSelectedBuildInfo.geoLocationLng);
                            mLatLng = new LatLng(lat, lng);
                        }
                    }

                }

                // 重新选择发生地点后，清空已选车辆
                mSelectedCarInfoList.clear();
                tv_car.setText("");
                mCarIds = ""; // 旧车辆不再随发布提交
            } else if (requestCode == 12) {
                // 车辆调派信息

                mSelectedCarInfoList = (ArrayList<CarInfo>) data.getSerializableExtra("CarInfoList");
                // A missing list becomes an empty one, so the size check and the next CarSelectAct
                // call always get a list.
                if(mSelectedCarInfoList ==null)
                    mSelectedCarInfoList = new ArrayList<>();

                // Names are joined with 、 and userIds with a comma, in the same order; for example
                // cars A (userId 7) and B (userId 9) give tv_car A、B and mCarIds 7,9.
                if (mSelectedCarInfoList.size() > 0) {
                    StringBuffer sb_name = new StringBuffer("");
                    StringBuffer sb_id = new StringBuffer("");

                    for (int i = 0; i < mSelectedCarInfoList.size(); i++) {
                        // The separator goes before every item except the first, so no separator
                        // trails.
                        if (i > 0) {
                            sb_name.append("、");
                            sb_id.append(",");
                        }

                        CarInfo carInfo = mSelectedCarInfoList.get(i);
                        sb_name.append(carInfo.carName);
                        sb_id.append(carInfo.userId);
                    }
                    tv_car.setText(sb_name.toString());
                    mCarIds = sb_id.toString();

                } else {
                    // An empty selection clears both the label and the ids that save sends.
                    tv_car.setText("");
                    mCarIds = "";
                }
            }
        }
    }


}
