/*
 * Shows a micro fire station's introduction text on a titled screen; show() puts the text into the
 * launch intent under param_1 and processLogic reads it back under the same key, so the two keys
 * must stay equal.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.utils.ActUtil;

/**
 * 微型消防站介绍
 */
public class SmallStationIntroduceAct extends BaseAct {
    TextView tv_introduce;

    public static void show(Context context, String introduce) {
        Intent intent = new Intent(context, SmallStationIntroduceAct.class);
        intent.putExtra("param_1", introduce);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.lib_small_station_introduce_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_introduce = (TextView) findViewById(R.id.lib_small_station_tv_introduce);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("微型消防站");
        String introduce = ActUtil.getString(this, "param_1");
        // A null or empty introduction, including a launch without the extra, shows the 暂无介绍
        // placeholder instead of a blank view.
        tv_introduce.setText(TextUtils.isEmpty(introduce) ? "暂无介绍" : introduce);
    }
}
