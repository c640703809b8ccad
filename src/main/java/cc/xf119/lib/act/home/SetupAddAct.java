/*
 * Collects a title, description and handling scheme for the unit whose id and name arrive as
 * Intent extras, and posts them to the setup-create endpoint. The top-right text serves as the
 * save action. saveDisaster validates the fields, sends title, disaster, scheme and enterpriseId,
 * and closes the screen after a reply whose code is "00000".
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加灾情设定
 */
public class SetupAddAct extends BaseAct {
    TextView tv_unit_name;
    EditText et_title;
    TextView et_miaosu;
    EditText et_fangan;
    public String mUnitName;
    public String mUnitId;

    /**
     * The unit id goes under "param_1" and the unit name under "param_2", the keys processLogic
     * reads back.
     */
    public static void show(Context context, String unitId, String unitName) {
        Intent intent = new Intent(context, SetupAddAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", unitName);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.setup_add_act);
    }

    @Override
    protected TopView getTopViews() {
        // Including mTVTopRight gives the top bar the right-hand text that processLogic labels 保存
        // and onClick treats as the save action.
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tv_unit_name = (TextView) findViewById(R.id.setup_next_tv_unit_name);
        et_title = (EditText) findViewById(R.id.setup_next_et_title);
        et_miaosu = (TextView) findViewById(R.id.setup_next_et_miaosu);
        et_fangan = (EditText) findViewById(R.id.setup_next_et_fangan);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("添加灾情设定");
        mTVTopRight.setText("保存");
        mUnitId = ActUtil.getString(this, "param_1");
        mUnitName = ActUtil.getString(this, "param_2");
        // The unit name is only displayed. The id is what gets sent on save.
        tv_unit_name.setText("演练单位：" + mUnitName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTVTopRight) {
            saveDisaster();
        }
    }

    /**
     * 保存灾情设定
     */
    public void saveDisaster() {
        String title = et_title.getText().toString().trim();
        String miaosu = et_miaosu.getText().toString().trim();
        String fangan = et_fangan.getText().toString().trim();
        // Fields are checked in order and only the first empty one is reported. For example, a
        // filled title with an empty description shows only the description prompt and focuses
        // that field.
        if (TextUtils.isEmpty(title)) {
            toast("请输入标题！");
            et_title.requestFocus();
        } else if (TextUtils.isEmpty(miaosu)) {
            toast("请输入描述！");
            et_miaosu.requestFocus();
        } else if (TextUtils.isEmpty(fangan)) {
            toast("请输入处理方案！");
            et_fangan.requestFocus();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", title);
            map.put("disaster", miaosu);
            map.put("scheme", fangan);
            // The unit id from the launching Intent is sent as enterpriseId.
            map.put("enterpriseId", mUnitId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/setup/create"), map,
                    new LoadingCallback<BaseResult>(this, null) {
                        @Override
                        public void success(BaseResult result) {
                            // Only code "00000" closes the screen. Any other code or a null result
                            // leaves it open with the input kept.
                            if (result != null && !TextUtils.isEmpty(result.code)
                                    && "00000".equals(result.code)) {
                                SetupAddAct.this.toast("保存成功！");
                                SetupAddAct.this.finish();
                            }
                        }
                    });
        }
    }
}
