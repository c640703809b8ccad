/*
 * Edits a unit's station flag and its introduction text. The unit id extra drives a detail
 * request, whose reply sets the flag and fills the text box. Tapping the row flips the flag, and
 * updateFireHose keeps the icon and the box's visibility in step with it. The top-right text
 * button posts the flag and the trimmed text to the modify endpoint, toasts and closes the screen
 * on success.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class SmallStationAct extends BaseAct {
    public static void show(Context context, String id) {
        Intent intent = new Intent(context, SmallStationAct.class);
        intent.putExtra("param_1", id);
        context.startActivity(intent);
    }

    RelativeLayout rl_fireHose;
    ImageView iv_fireHose;
    EditText et_fireHose_introduce;

    private String mUnitId;

    /**
     * Stays false until a detail reply sets it. The string concatenation in modify sends it as the
     * text "true" or "false".
     */
    private boolean station;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.small_station_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        rl_fireHose = findViewById(R.id.unit_update_rl_fireHose);
        iv_fireHose = findViewById(R.id.unit_update_iv_fireHose);
        et_fireHose_introduce = findViewById(R.id.unit_update_fireHose_et_Introduce);
    }

    @Override
    protected void setListener() {

        setOnclickListener(this, R.id.unit_update_rl_fireHose);
    }

    @Override
    protected void processLogic() {
        setTopTitle("编辑微型消防站");
        mTVTopRight.setText("完成");
        mTVTopRight.setOnClickListener(v -> modify());

        mUnitId = ActUtil.getString(this, "param_1");
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mUnitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/detail"), map, new LoadingCallback<UnitDetailResult>(this, false, null) {
            @Override
            public void success(UnitDetailResult result) {
                if (result != null && result.body != null) {
                    updateUI(result.body);
                }
            }
        });
    }

    public void modify() {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("station", station + "");
        // The text is sent even when the flag is false and the box is hidden.
        map.put("stationIntroduce", et_fireHose_introduce.getText().toString().trim());
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/enterprise/station/modify"), map, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                // Success is taken from the callback being called. The fields of the BaseResult
                // are not checked here.
                toast("修改成功！");
                finish();
            }
        });
    }

    private void updateUI(UnitInfo info) {
        if (info != null) {
            // The flag is true when the reply has any non-empty station type. For example, a null
            // type gives false, which shows icon_m_x_1 and hides the text box.
            station = !TextUtils.isEmpty(info.stationType);
            updateFireHose();
            // The box is filled even while it is hidden, so the saved text reappears if the user
            // turns the flag on.
            et_fireHose_introduce.setText(BaseUtil.getStringValue(info.stationIntroduce));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.unit_update_rl_fireHose) {
            // Flipping only changes local state and the display. Nothing reaches the server until
            // modify posts it.
            if (station) {
                station = false;
            } else {
                station = true;
            }
            updateFireHose();
        }
    }

    private void updateFireHose() {
        // Both views are derived from the flag alone, so calling this after any change to station
        // keeps them consistent.
        iv_fireHose.setImageResource(station ? R.drawable.icon_m_x_2 : R.drawable.icon_m_x_1);
        et_fireHose_introduce.setVisibility(station ? View.VISIBLE : View.GONE);
    }
}
