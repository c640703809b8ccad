/*
 * Collects a duty subject and a picked destination, then starts a duty from the device's current
 * position. Tapping the address row opens the address picker, and onActivityResult stores the
 * returned destination and its coordinates. Tapping the top-right "完成" checks the subject first
 * and then the destination, and only then starts location. The first non-empty address callback
 * after that tap calls startDuty, which posts origin and destination. On success it opens
 * CarDutyAct with the subject and destination and closes this form.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.DutyInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class CarDutyAddAct extends BaseAct {

    /**
     * The subject is read from the input only when confirming. The destination, lat and lng stay
     * empty strings until the picker returns a BuildInfo, and confirm rejects an empty
     * destination.
     */
    private String subject = "";
    private String destination = "";
    private String lat = "";
    private String lng = "";

    EditText et_title;
    RelativeLayout rl_selectAddress;
    TextView tv_address;

    /**
     * Started with plain startActivity, so no result is returned to the caller.
     */
    public static void show(Context context)
    {
        Intent intent = new Intent(context,CarDutyAddAct.class);

        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.car_duty_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(
                mRLTopLeft,
                mTVTopTitle,
                mTVTopRight
        );
    }

    @Override
    protected void findViews() {
        et_title = (EditText) findViewById(R.id.car_duty_add_et_title);
        rl_selectAddress = (RelativeLayout) findViewById(R.id.car_duty_add_rl_selectAddress);
        tv_address = (TextView) findViewById(R.id.car_duty_add_tv_address);
    }

    @Override
    protected void setListener() {
        // Only the address row is registered here; the top-right button gets its own listener in
        // processLogic.
        setOnclickListener(this, new int[]{
                R.id.car_duty_add_rl_selectAddress
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.car_duty_add_rl_selectAddress)
        {
            PickAddressAct.show(this);
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("开始执勤");

        mTVTopRight.setText("完成");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is trimmed, so input made only of spaces counts as empty and is
                // rejected.
                subject = et_title.getText().toString().trim();
                if (TextUtils.isEmpty(subject))
                {
                    toast("请输入执勤主题");
                    et_title.requestFocus();
                }
                else if (TextUtils.isEmpty(destination))
                {
                    toast("请选择目的地");
                }
                else
                {
                    // Clearing originLocation re-arms the one-shot guard in getLocationAddress, so
                    // a later confirm tap can trigger startDuty again.
                    originLocation = null;
                    new LocationUtil(CarDutyAddAct.this).startLocation();
                }
            }
        });
    }

    private LatLng orginLatLng;
    private String originLocation;

    @Override
    public void getLocationLatLng(LatLng latlng)
    {
        // Both location callbacks post to the UI thread, so these fields are only written on the
        // same thread as the click handler.
        runOnUiThread(() -> {
            if (latlng != null)
            {
                // A null fix is ignored and the previously stored coordinates are kept.
                orginLatLng = latlng;
            }
        });
    }

    @Override
    public void getLocationAddress(String address)
    {
        runOnUiThread(() -> {
            // Only the first non-empty address after a confirm tap starts the duty. Later
            // callbacks are dropped while originLocation is set.
            if (TextUtils.isEmpty(originLocation) && !TextUtils.isEmpty(address))//只获取一次位置
            {
                originLocation = address;

                startDuty();
            }
        });
    }

    public void startDuty()
    {
        if (TextUtils.isEmpty(originLocation))
        {
            toast("定位失败！");
        }
        else
        {
            Map<String,String> map = new HashMap<>();

            map.put("subject",subject);
            map.put("destination",destination);
            map.put("destinationLat",lat);
            map.put("destinationLng",lng);

            // The origin coordinates are the most recent fix stored by getLocationLatLng,
            // converted with String.valueOf.
            map.put("origin", BaseUtil.getStringValue(originLocation));
            map.put("originLat",String.valueOf(orginLatLng.latitude));
            map.put("originLng",String.valueOf(orginLatLng.longitude));

            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/duty/start"), map, new LoadingCallback<BaseResult>(this,true,null) {
                @Override
                public void success(BaseResult result) {

                    toast("操作成功！");

                    // The next screen gets the subject and destination that were just submitted.
                    // This activity then finishes, so pressing back does not return to the filled
                    // form.
                    DutyInfo info = new DutyInfo("",subject,destination);
                    CarDutyAct.show(CarDutyAddAct.this,info);

                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码不等于取消时候
        if (resultCode == Activity.RESULT_OK&&data!=null ) {
            switch (requestCode) {
                // Request code 11 is the only one handled; results for any other code are ignored.
                case 11:
                    Serializable obj = data.getSerializableExtra("BuildInfo");
                    // Only a BuildInfo extra is accepted; anything else leaves the destination and
                    // coordinates unchanged.
                    if (obj != null && obj instanceof BuildInfo) {
                        BuildInfo info = (BuildInfo) data.getSerializableExtra("BuildInfo");
                        if (info != null)
                        {
                            destination = info.buildingLocation;
                            tv_address.setText(destination);
                            // The coordinates are kept as the strings the picker supplied and are
                            // sent unchanged as destinationLat and destinationLng.
                            this.lat = info.buildingLocationLat;
                            this.lng = info.buildingLocationLng;
                        }
                    }
                    break;
            }
        }
    }
}
