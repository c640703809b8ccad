/*
 * Shows one car's details, fetched by id, and lets the user bind, unbind or delete it after a
 * confirmation dialog. The id arrives as the "param_1" extra set by show, is read in processLogic
 * and kept in mCarId, which each request posts as "carId". The detail response decides which of
 * the three action buttons are visible and stores the car body in mInfo, which updateUI renders.
 * Bind, unbind and delete each post to their own endpoint and close the screen on success.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.CarDetailResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideCircleTransform;
import cc.xf119.lib.utils.RightUtils;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定车辆信息页面
 */
public class CarBindAct extends BaseAct {

    ImageView iv_carPic;
    ImageView iv_middlePic;
    ImageView iv_userPic;
    TextView tv_carName1;
    TextView tv_userName;
    TextView tv_carName2;
    TextView tv_carNo;
    TextView tv_carFrameName;
    TextView tv_bind;
    TextView tv_unbind;
    TextView tv_delete;

    /**
     * Read from the "param_1" extra in processLogic and sent as "carId" by the detail, bind,
     * unbind and remove requests.
     */
    private String mCarId;     //车辆ID
    /**
     * Set only when a detail response carries a non-null body; while it stays null, updateUI draws
     * nothing.
     */
    private CarInfo mInfo;     //车辆基本信息

    /**
     * The id goes under "param_1", the same key processLogic reads back.
     */
    public static void show(Context context, String carId) {
        Intent intent = new Intent(context, CarBindAct.class);
        intent.putExtra("param_1", carId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.car_bind_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft);
    }

    @Override
    protected void findViews() {
        iv_carPic = findViewById(R.id.car_bind_iv_carPic);
        iv_middlePic = findViewById(R.id.car_bind_iv_middlePic);
        iv_userPic = findViewById(R.id.car_bind_iv_userPic);
        tv_carName1 = findViewById(R.id.car_bind_tv_carName1);
        tv_userName = findViewById(R.id.car_bind_tv_userName);
        tv_carName2 = findViewById(R.id.car_bind_tv_carName2);
        tv_carNo = findViewById(R.id.car_bind_tv_carNo);
        tv_carFrameName = findViewById(R.id.car_bind_tv_carFrameName);
        tv_bind = findViewById(R.id.car_bind_tv_bind);
        tv_unbind = findViewById(R.id.car_bind_tv_unbind);
        tv_delete = findViewById(R.id.car_bind_tv_delete);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.car_bind_tv_bind, R.id.car_bind_tv_unbind, R.id.car_bind_tv_delete);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each action button only opens a confirm dialog; the request runs from the positive
        // button, and the negative button has no listener, so cancelling sends nothing.
        if(v.getId() == R.id.car_bind_tv_bind){
            new OarageAlertDialog(this).builder().setMsg("确定绑定该车辆？").setPositiveButton("确定", view ->
                bindOrUnBindCar(true)
            ).setNegativeButton("取消", null).show();
        }else if(v.getId() == R.id.car_bind_tv_unbind){
            new OarageAlertDialog(this).builder().setMsg("确定解绑该车辆？").setPositiveButton("确定", view ->
                bindOrUnBindCar(false)
            ).setNegativeButton("取消", null).show();
        }else if(v.getId() == R.id.car_bind_tv_delete){
            new OarageAlertDialog(this).builder().setMsg("确定删除该车辆？").setPositiveButton("确定", view ->
                removeCar()).setNegativeButton("取消", null).show();
        }
    }

    @Override
    protected void processLogic() {
        // mCarId must be assigned before loadCarDetail runs, because that method skips the request
        // when the id is null or empty.
        mCarId = ActUtil.getString(this, "param_1");
        loadCarDetail();
    }

    /**
     * 获取车辆详情
     */
    public void loadCarDetail(){
        // With no car id nothing is requested, so the buttons keep the visibility the layout gives
        // them and the fields stay empty.
        if(!TextUtils.isEmpty(mCarId)){
            Map<String, String> map = new HashMap<>();
            map.put("carId", mCarId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/station/car/detail"), map, new LoadingCallback<CarDetailResult>(this, true, null) {
                @Override
                public void success(CarDetailResult result) {
                    // A null result changes nothing; otherwise the button list sets each action's
                    // visibility before the body is checked, so visibility updates even when body
                    // is null.
                    if(result != null){
                        //1.按钮权限
                        tv_bind.setVisibility(RightUtils.hasBindRight(result.buttons) ? View.VISIBLE : View.GONE);
                        tv_unbind.setVisibility(RightUtils.hasUnBindRight(result.buttons) ? View.VISIBLE : View.GONE);
                        tv_delete.setVisibility(RightUtils.hasDeleteRight(result.buttons) ? View.VISIBLE : View.GONE);

                        //2.车辆基本信息
                        if(result.body != null){
                            mInfo = result.body;
                            updateUI();
                        }
                    }
                }
            });
        }
    }

    /**
     * 刷新界面
     */
    private void updateUI(){
        if(mInfo != null){
            // Each photo loads only when its path is non-empty, otherwise the ImageView keeps its
            // layout image; both use the "Android_Image_120_120" size key, a circle crop and the
            // default drawable as placeholder and on error.
            if(!TextUtils.isEmpty(mInfo.carPic)){
                Glide.with(this).load(Config.getImageOrVideoPath(BaseUtil.getStringValue(mInfo.carPic), "Android_Image_120_120")).
                        transform(new GlideCircleTransform(this)).crossFade().placeholder(R.drawable.clgl_bangding_touxiang_moren).
                        error(R.drawable.clgl_bangding_touxiang_moren).into(iv_carPic);
            }
            if(mInfo.user != null && !TextUtils.isEmpty(mInfo.user.headIcon)){
                Glide.with(this).load(Config.getImageOrVideoPath(BaseUtil.getStringValue(mInfo.user.headIcon), "Android_Image_120_120")).
                        transform(new GlideCircleTransform(this)).crossFade().placeholder(R.drawable.clgl_bangding_touxiang_moren).
                        error(R.drawable.clgl_bangding_touxiang_moren).into(iv_userPic);
            }
            // The lock icon follows whether a user object is attached, suo_01 when present and
            // suo_02 when absent; the name falls back to "未绑定" when there is no user or the real
            // name is empty.
            iv_middlePic.setImageResource(mInfo.user != null ? R.drawable.clgl_bangding_suo_01 : R.drawable.clgl_bangding_suo_02);
            tv_userName.setText(mInfo.user != null && !TextUtils.isEmpty(mInfo.user.realname) ? mInfo.user.realname : "未绑定");
            // The car name is shown in two places, both taken from the same field.
            tv_carName1.setText(BaseUtil.getStringValue(mInfo.carName));
            tv_carName2.setText(BaseUtil.getStringValue(mInfo.carName));
            tv_carNo.setText(BaseUtil.getStringValue(mInfo.carPlateNumber));
            tv_carFrameName.setText(BaseUtil.getStringValue(mInfo.carFrameNumber));
        }
    }

    /**
     * 绑定或解绑车辆
     * @param isBind If isBind, to bind the car.
     */
    public void bindOrUnBindCar(boolean isBind){
        // isBind only picks the endpoint; both send just carId. Example: true gives
        // "%s/station/car/bind", and the %s template is handed to Config.getRealURL to resolve.
        String url = isBind ? "%s/station/car/bind" : "%s/station/car/unbind";
        Map<String, String> map = new HashMap<>();
        map.put("carId", mCarId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, url), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                // isBind is captured by the callback; on success the screen closes rather than
                // reloading, so the caller sees the change on its own refresh.
                toast(isBind ? "绑定成功！" : "解绑成功！");
                finish();
            }
        });
    }

    /**
     * 删除车辆
     */
    public void removeCar(){
        // Unlike loadCarDetail there is no empty-id check here; the result body is not inspected,
        // and the screen closes once success is called.
        Map<String, String> map = new HashMap<>();
        map.put("carId", mCarId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/station/car/remove"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("删除成功！");
                finish();
            }
        });
    }
}
