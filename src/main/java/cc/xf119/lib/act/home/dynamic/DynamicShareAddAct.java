/*
 * Lets the user post a new dynamic that quotes a shared item handed in through show().
 * processLogic reads the DynamicParamInfo extra, fills the quoted image and title, and starts a
 * location lookup. The location callbacks store the coordinates and address on the UI thread. The
 * top-right button calls submit, which posts the typed text, the quoted item and any location,
 * then closes the screen once the server reports success.
 */
package cc.xf119.lib.act.home.dynamic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.dynamic.util.DynamicParamInfo;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LocationUtil;

import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class DynamicShareAddAct extends BaseAct {

    EditText et_content;

    RoundCornerImageView iv_icon;

    TextView tv_title;
    TextView tv_address;

    private DynamicParamInfo mInfo;

    /**
     * Stays null until a location fix arrives; while it is null, submit sends no coordinates.
     */
    private LatLng mLatlng = null;
    /**
     * Starts empty so submit always sends a location field, even before the address callback has
     * run.
     */
    private String mAddress = "";

    /**
     * The info travels as a Serializable extra under "param_1", which processLogic reads back with
     * getSerializableExtra.
     */
    public static void show(Context context, DynamicParamInfo info) {
        Intent intent = new Intent(context, DynamicShareAddAct.class);
        intent.putExtra("param_1", info);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.dynamic_share_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_content = (EditText) findViewById(R.id.dynamic_share_add_et_content);
        iv_icon = (RoundCornerImageView) findViewById(R.id.dynamic_share_add_iv_icon);
        tv_title = (TextView) findViewById(R.id.dynamic_share_add_tv_title);
        tv_address = (TextView) findViewById(R.id.dynamic_share_add_tv_address);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {

        mTVTopRight.setText("发送");

        // Results arrive later through getLocationLatLng and getLocationAddress, so a send tapped
        // before they come goes out without a location.
        new LocationUtil(this).startLocation();

        mInfo = (DynamicParamInfo) getIntent().getSerializableExtra("param_1");

        updateUI();

    }

    private void updateUI() {
        if (mInfo != null) {
            GlideUtils.load43(this, Config.getImageOrVideoPath(mInfo.imageUrl), iv_icon);
            tv_title.setText(BaseUtil.getStringValue(mInfo.title));
        }
    }

    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // Writes on the UI thread, the same thread that runs submit; a null fix keeps any earlier
        // coordinates.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (latlng != null) {
                    mLatlng = latlng;
                }
            }
        });
    }

    @Override
    public void getLocationAddress(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty address is ignored, so the last shown address stays on screen
                // and in mAddress.
                if (!TextUtils.isEmpty(address)) {
                    mAddress = address;
                    tv_address.setText(address);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard opened by the content field whenever the screen loses the foreground.
        hideSoftInput(et_content);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == mTVTopRight) {
            submit();
        }
    }

    private void submit() {

        // The whole quoted item, including _class, param_1 and objectId, is serialized to JSON and
        // sent as quoteUrl.
        String json = new Gson().toJson(mInfo);
        String content = et_content.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("quotePic", BaseUtil.getStringValue(mInfo.imageUrl));
        params.put("quoteContent", BaseUtil.getStringValue(mInfo.title));
        params.put("quoteUrl", json);
        params.put("location", mAddress);
        // Coordinates are sent as decimal strings by concatenation, e.g. a latitude of 30.5
        // becomes "30.5"; both keys are left out when there is no fix.
        if (mLatlng != null) {
            params.put("locationLat", mLatlng.latitude + "");
            params.put("locationLng", mLatlng.longitude + "");
        }

        // The "%s" in the path is filled in by Config.getRealURL; the screen shows a toast and
        // closes only in success, so on failure it stays open with the text intact.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/dynamic/create"), params, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("发布成功");
                finish();
            }
        });
    }

}
