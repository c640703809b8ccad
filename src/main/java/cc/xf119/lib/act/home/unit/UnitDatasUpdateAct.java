/*
 * Shows an editable form of either unit records or fire-equipment records for one enterprise; the
 * int extra picks which, and that choice drives the title, the read URL and the save URL.
 * processLogic reads the extras, empties the local BasicDefInfo table and then posts the
 * enterprise id to the read URL. Each returned group is passed to DynamicDatasUpdateUtils to build
 * its views inside ll_content. Saving reads the BasicDefInfo rows back from the local table and
 * checks the required ones. It converts the rows to BasicDefInfoCopy and posts them as one JSON
 * array, closing the screen when the save succeeds.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BasicDefGroup;
import cc.xf119.lib.bean.BasicDefInfo;
import cc.xf119.lib.bean.BasicDefInfoCopy;
import cc.xf119.lib.bean.BasicDefListResult;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.view.DynamicDatasUpdateUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 单位档案 + 消防档案
 */
public class UnitDatasUpdateAct extends BaseAct {
    /**
     * Type value for the unit-records form. It is also the default when the launching intent
     * carries no type.
     */
    public static final int TYPE_UNIT_DATA = 1;
    /**
     * Any type other than TYPE_UNIT_DATA, this one included, selects the fire-equipment title and
     * URLs.
     */
    public static final int TYPE_FIGHT_DEVICE_DATA = 2;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_datas_update_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    ScrollView mScrollView;
    LinearLayout ll_content;

    @Override
    protected void findViews() {
        mScrollView = findViewById(R.id.unit_others_update_sc);
        ll_content = findViewById(R.id.unit_datas_update_ll_content);
    }

    @Override
    protected void setListener() {
    }

    /**
     * Sent as enterpriseId in the read request's form body, and appended to the save URL's query
     * string.
     */
    private String mUnitId;
    private int mType;

    /**
     * The extra keys must match the ones processLogic reads back.
     */
    public static void show(Context context, String unitId, int type) {
        Intent intent = new Intent(context, UnitDatasUpdateAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", type);
        context.startActivity(intent);
    }

    @Override
    protected void processLogic() {
        mUnitId = ActUtil.getString(this, "param_1");
        // With no extra the default of 1 gives the unit-records form.
        mType = getIntent().getIntExtra("param_2", 1);
        setTopTitle(mType == TYPE_UNIT_DATA ? "单位资料" : "消防资料");

        mTVTopRight.setText("保存");
        // The save button sends whatever BasicDefInfo rows the local table holds at the moment of
        // the tap.
        mTVTopRight.setOnClickListener(v -> saveDatas());

        //先清除本地上一次数据，再重新获取
        new Delete().from(BasicDefInfo.class).execute();

        // The delete above runs before loading, so rows left from an earlier visit are not mixed
        // into this enterprise's save.
        loadDatas();
    }

    /**
     * The server response replaces this list as a whole. A null or empty list makes updateUI do
     * nothing.
     */
    private List<BasicDefGroup> mInfos = new ArrayList<>();

    public void loadDatas() {
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("enterpriseId", mUnitId);
        OkHttpHelper.getInstance().post(getReadDataUrl(), requestBody, new LoadingCallback<BasicDefListResult>(this, false, null) {
            @Override
            public void success(BasicDefListResult result) {
                // A null result or body leaves the form as it is, with no message.
                if (result != null && result.body != null) {
                    mInfos = result.body;
                    updateUI();
                }
            }
        });
    }

    private void updateUI() {
        if (mInfos == null || mInfos.size() <= 0) {
            return;
        }

        for (BasicDefGroup group : mInfos) {
            // Groups are added to ll_content in the order the server returned them.
            DynamicDatasUpdateUtils.initGroupView(this, ll_content, group);
        }

        // Posting defers the scroll until after the newly added views are laid out, so the form
        // opens at its top.
        mScrollView.post(new Runnable() {
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });

    }

    private void saveDatas() {
        // An empty table ends the save silently, without a request and without a toast.
        List<BasicDefInfo> srcList = new Select().from(BasicDefInfo.class).execute();
        if (srcList == null || srcList.size() <= 0) {
            return;
        }

        String errmsg = "";
        List<BasicDefInfoCopy> decodeDatas = new ArrayList<>();
        for (BasicDefInfo info : srcList) {
            // Null rows are skipped instead of stopping the save.
            if (info == null) {
                continue;
            }

            // Only the first failing row is reported. For example, a required row named A with an
            // empty value sets errmsg to "A不能为空" and ends the loop.
            if (info.required && TextUtils.isEmpty(info.propValue)) {
                errmsg = info.propName + "不能为空";
                break;
            }

            decodeDatas.add(switchBasicDef(info));
        }

        // Any validation error blocks the request, so the server never gets a partial list.
        if (!TextUtils.isEmpty(errmsg)) {
            toast(errmsg);
            return;
        }

        String body = new Gson().toJson(decodeDatas);
        OkHttpHelper.getInstance().postJson(getSaveDataUrl(), body, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                toast("保存成功！");
                finish();
            }
        });

    }

    private String getReadDataUrl() {
        // Config.getRealURL fills the %s placeholder of the chosen template.
        return mType == TYPE_UNIT_DATA ?
                Config.getRealURL(this, "%s/unit/basics/def/20170508")
                : Config.getRealURL(this, "%s/unit/fightDevices/def/20170508");
    }

    private String getSaveDataUrl() {

        // Unlike the read request, the save request carries the enterprise id in the URL query,
        // because its body is the JSON array.
        return mType == TYPE_UNIT_DATA ?
                Config.getRealURL(UnitDatasUpdateAct.this, "%s/unit/basics/modify/20170508?enterpriseId=" + mUnitId)
                : Config.getRealURL(UnitDatasUpdateAct.this, "%s/unit/fightDevices/modify/20170508?enterpriseId=" + mUnitId);

    }


    /**
     * BaseUtil.getStringValue is applied to every string field, and propPrimary is copied
     * unchanged. Rows sent to the server are copies, not the stored BasicDefInfo rows.
     */
    private BasicDefInfoCopy switchBasicDef(BasicDefInfo info) {
        BasicDefInfoCopy ret = new BasicDefInfoCopy();
        ret.groupName = BaseUtil.getStringValue(info.groupName);
        ret.groupPlanKey = BaseUtil.getStringValue(info.groupPlanKey);
        ret.propPrimary = info.propPrimary;
        ret.propName = BaseUtil.getStringValue(info.propName);
        ret.propValue = BaseUtil.getStringValue(info.propValue);
        ret.propUnit = BaseUtil.getStringValue(info.propUnit);
        ret.propType = BaseUtil.getStringValue(info.propType);
        return ret;
    }
}
