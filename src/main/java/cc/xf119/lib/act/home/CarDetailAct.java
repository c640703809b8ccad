/*
 * Shows the details of one car: its picture, name, plate number, owning squad and a row per video
 * channel. The `show` method passes the car id, `processLogic` reads it into `mCarId`, and
 * `loadData` fetches the detail once. A successful response that carries both car and org data
 * fills the header through `updateHeadView` and the channel list through `addVideos`. Both of
 * these clear their container before adding views, so a repeated load replaces the rows rather
 * than appending to them.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.LiveInfo;
import cc.xf119.lib.bean.LoginResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CarDetailAct extends BaseAct {

    /**
     * `infoId` is the car id; it is read back as `mCarId` under the key `param_1`.
     */
    public static void show(Context context, String infoId) {
        Intent intent = new Intent(context, CarDetailAct.class);
        intent.putExtra("param_1", infoId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.car_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    LinearLayout ll_head;
    LinearLayout ll_video;

    @Override
    protected void findViews() {
        ll_head = (LinearLayout) findViewById(R.id.car_detail_ll_head);
        ll_video = (LinearLayout) findViewById(R.id.car_detail_ll_video);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("车辆详情");
        mCarId = ActUtil.getString(this, "param_1");
        loadData();
    }

    /**
     * While this stays empty, `loadData` sends no request and the screen keeps its layout
     * defaults.
     */
    public String mCarId = "";

    /**
     * 获取车辆详情
     */
    public void loadData() {
        if (!TextUtils.isEmpty(mCarId)) {
            Map<String, String> map = new HashMap<>();
            // The car id is sent under the key `userId`. `include` asks for the car, live and
            // location sections, and the response is parsed as a `UserInfo` body.
            map.put("userId", mCarId);
            map.put("include", "car,live,location");
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/user/detail"), map, new LoadingCallback<LoginResult>(this, true,null) {
                @Override
                public void success(LoginResult result) {
                    if (result != null && result.body != null) {
                        UserInfo userInfo = result.body;
                        // If either the car or the org is missing, neither the header nor the
                        // channels are shown.
                        if (userInfo.car != null && userInfo.org != null) {
                            updateHeadView(userInfo.car, userInfo.org.orgName);
                            addVideos(userInfo.channels);
                        }
                    }
                }
            });
        }
    }

    //添加视频通道到页面
    private void addVideos(ArrayList<LiveInfo> infos) {
        // A null or empty channel list leaves whatever `ll_video` already holds. Clearing happens
        // only when at least one channel arrived.
        if (infos != null && infos.size() > 0) {
            ll_video.removeAllViews();
            for (LiveInfo info : infos) {
                View view = View.inflate(this, R.layout.car_detail_videos, null);
                TextView tv = (TextView) view.findViewById(R.id.car_detail_videos_tv);
                tv.setText(info.channelName);
                // The tag attaches the channel's `LiveInfo` to its row view.
                view.setTag(info);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                ll_video.addView(view);
                // Each channel row is followed by the view `getLineView` returns, so three
                // channels add six children to `ll_video`.
                ll_video.addView(getLineView());
            }
        }
    }

    /**
     * Reuses the `fight_parts_item` row layout for a single header entry. Clearing `ll_head` first
     * means each call shows exactly one entry.
     */
    private void updateHeadView(CarInfo car, String orgName) {
        if (car != null) {
            ll_head.removeAllViews();
            View view = View.inflate(this, R.layout.fight_parts_item, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.fight_parts_item_iv_icon);
            TextView tv_name = (TextView) view.findViewById(R.id.fight_parts_item_tv_name);
            TextView tv_status = (TextView) view.findViewById(R.id.fight_parts_item_tv_status);
            TextView tv_carNo = (TextView) view.findViewById(R.id.fight_parts_item_tv_carNo);
            TextView tv_orgName = (TextView) view.findViewById(R.id.fight_parts_item_tv_orgName);
            // Empty fields are skipped, so those views keep the layout's default image or text.
            if (!TextUtils.isEmpty(car.carPic)) {
                // The stored picture value is turned into a full path by
                // `Config.getImageOrVideoPath` and then loaded through `GlideUtils.load43`.
                GlideUtils.load43(this, Config.getImageOrVideoPath(car.carPic), iv_icon);
            }
            if (!TextUtils.isEmpty(car.carName)) {
                tv_name.setText(car.carName);
            }
            if (!TextUtils.isEmpty(car.carPlateNumber)) {
                tv_carNo.setText("车牌号 " + car.carPlateNumber);
            }
            // `INVISIBLE` rather than `GONE` hides the status text but keeps its space in the row.
            tv_status.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(orgName)) {
                tv_orgName.setText("所属中队 " + orgName);
            }
            ll_head.addView(view);
        }
    }
}
