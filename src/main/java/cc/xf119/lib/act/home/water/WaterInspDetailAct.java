/*
 * Shows one natural-water inspection record. show packs the record id and a flag into the Intent.
 * processLogic reads them back, hides the water-info row when the flag is set, and calls
 * loadDatas. loadDatas posts the id to the inspection detail endpoint and hands the response body
 * to updateUI. updateUI fills the labels, hides each optional row whose raw field is empty, links
 * the water-info row to WaterDetailAct when a water id exists, and replaces the media area with a
 * freshly built detail view.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.WaterInspDetailResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class WaterInspDetailAct extends BaseAct{
    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.water_insp_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        // Each view looked up here is read later by updateUI, so the ids must exist in the
        // water_insp_detail_act layout set in loadLayout; a missing id gives null, which would
        // fail only once data arrives.
        iv_waterPic = (ImageView) findViewById(R.id.water_insp_iv_water_pic);
        tv_waterName = (TextView) findViewById(R.id.water_insp_detail_tv_waterName);
        tv_orgName = (TextView) findViewById(R.id.water_insp_detail_tv_orgName);
        rl_waterInfo = (RelativeLayout)findViewById(R.id.water_insp_detail_rl_waterInfo);

        rlStatus = (RelativeLayout)findViewById(R.id.water_insp_detail_rl_status);
        tvStatus = (TextView) findViewById(R.id.water_insp_detail_tv_status);

        rlCount = (RelativeLayout)findViewById(R.id.water_insp_detail_rl_count);
        tvCount = (TextView) findViewById(R.id.water_insp_detail_tv_count);

        rlWay = (RelativeLayout)findViewById(R.id.water_insp_detail_rl_way);
        tvWay = (TextView) findViewById(R.id.water_insp_detail_tv_way);

        rlKuandu = (RelativeLayout)findViewById(R.id.water_insp_detail_rl_kuandu);
        tvKuandu = (TextView) findViewById(R.id.water_insp_detail_tv_kuandu);

        rlLuoca = (RelativeLayout)findViewById(R.id.water_insp_detail_rl_luoca);
        tvLuoca = (TextView) findViewById(R.id.water_insp_detail_tv_luoca);

        llRemark = (LinearLayout)findViewById(R.id.water_insp_detail_ll_remark);
        tvRemark = (TextView) findViewById(R.id.water_insp_detail_tv_remark);

        ll_pics = (LinearLayout)findViewById(R.id.water_insp_detail_ll_pics);

        ll_content = (LinearLayout)findViewById(R.id.water_insp_detail_ll_content);

        tvUser = (TextView) findViewById(R.id.water_insp_detail_tv_user);
        tvTime = (TextView)findViewById(R.id.water_insp_detail_tv_time);
        tvLocation = (TextView) findViewById(R.id.water_insp_detail_tv_location);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.water_insp_detail_rl_waterInfo);
    }

    @Override
    protected void processLogic() {
        setTopTitle("巡检详情");
        // These keys match the extras written by show; the flag defaults to false when the
        // Activity is started without it, which keeps the water-info row visible.
        mWaterInspId = ActUtil.getString(this, "param_1");
        mFromWaterDetail = getIntent().getBooleanExtra("param_2", false);
        // When the flag is true, as WaterInspListAct passes it, the row that links to the water's
        // own detail page is hidden.
        rl_waterInfo.setVisibility(mFromWaterDetail ? View.GONE : View.VISIBLE);
        loadDatas();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // the water info row gets its own listener in updateUI
        if (v.getId() == R.id.water_insp_detail_rl_waterInfo) {
        }
    }

    /**
     * waterInspId becomes the id posted by loadDatas and fromWaterDetail controls the water-info
     * row, both read back in processLogic under the same keys.
     */
    public static void show(Context context, String waterInspId, boolean fromWaterDetail){
        Intent intent = new Intent(context, WaterInspDetailAct.class);
        intent.putExtra("param_1", waterInspId);
        intent.putExtra("param_2", fromWaterDetail);
        context.startActivity(intent);
    }

    private String mWaterInspId;
    private boolean mFromWaterDetail = false;

    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        map.put("id", mWaterInspId);
        // Only the record id is sent, and the path keeps its %s placeholder for Config.getRealURL;
        // on success the body goes straight to updateUI, which returns early on null.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/naturalwater/inspection/detail"), map, new LoadingCallback<WaterInspDetailResult>(this, null) {
            @Override
            public void success(WaterInspDetailResult result) {
                updateUI(result.body);
            }
        });
    }

    private void updateUI(final WaterInspInfo info){
        // A null body leaves every label as the layout defined it.
        if (info == null) return;

        // Glide is called only for a non-empty picture path; otherwise the image view keeps what
        // the layout shows.
        if (!TextUtils.isEmpty(info.naturalWaterPic)){
            GlideUtils.showRound(this, Config.getImageOrVideoPath(info.naturalWaterPic), iv_waterPic, 3);
        }
        tv_waterName.setText(BaseUtil.getStringValue(info.naturalWaterName));
        tv_orgName.setText(BaseUtil.getStringValue(info.orgName));
        // Setting this listener replaces the one registered in setListener; without a water id the
        // row keeps that earlier one.
        if (!TextUtils.isEmpty(info.naturalWaterId)){
            rl_waterInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WaterDetailAct.show(WaterInspDetailAct.this, info.naturalWaterId);
                }
            });
        }

        tvStatus.setText(info.getStatusName());
        tvCount.setText(BaseUtil.getStringValue(info.waterCapacity));
        tvWay.setText(BaseUtil.getStringValue(info.waterWay));
        tvKuandu.setText(BaseUtil.getStringValue(info.waterParkingSpace));
        tvLuoca.setText(BaseUtil.getStringValue(info.waterDrop));
        tvRemark.setText(BaseUtil.getStringValue(info.waterDescription));

        // getStatusName always returns one of three non-empty labels, so the status row always
        // stays visible. The other rows hide when their raw field is null or empty. For example, a
        // null waterWay hides rlWay even though tvWay was already given a value above.
        rlStatus.setVisibility(TextUtils.isEmpty(info.getStatusName()) ? View.GONE : View.VISIBLE);
        rlCount.setVisibility(TextUtils.isEmpty(info.waterCapacity) ? View.GONE : View.VISIBLE);
        rlWay.setVisibility(TextUtils.isEmpty(info.waterWay) ? View.GONE : View.VISIBLE);
        rlKuandu.setVisibility(TextUtils.isEmpty(info.waterParkingSpace) ? View.GONE : View.VISIBLE);
        rlLuoca.setVisibility(TextUtils.isEmpty(info.waterDrop) ? View.GONE : View.VISIBLE);
        llRemark.setVisibility(TextUtils.isEmpty(info.waterDescription) ? View.GONE : View.VISIBLE);

        tvUser.setText(BaseUtil.getStringValue(info.userName));
        tvTime.setText(BaseUtil.getTimeStr(info.createTime));
        tvLocation.setText(BaseUtil.getStringValue(info.waterLocation));

        // The picture block shows only for a non-null, non-empty media list; null and size 0 both
        // give GONE.
        ll_pics.setVisibility(info.medias == null ? View.GONE
                : (info.medias.size() > 0 ? View.VISIBLE : View.GONE));

        // All text arguments are empty and all flags but the last are false, so the built view
        // carries only info.medias; removing old children first keeps a repeated updateUI from
        // stacking two views.
        View detailView = ViewUtils.getDetailView(this, false, false, "", false, "", "", false, "", false, "",
                true, info.medias);
        ll_content.removeAllViews();
        ll_content.addView(detailView);
    }

    ImageView iv_waterPic;
    TextView tv_waterName, tv_orgName;
    RelativeLayout rl_waterInfo, rlStatus, rlCount, rlWay, rlKuandu, rlLuoca;
    TextView tvStatus, tvCount, tvWay, tvKuandu, tvLuoca, tvRemark;
    LinearLayout ll_content;
    LinearLayout llRemark, ll_pics;
    TextView tvUser, tvTime, tvLocation;
}
