/*
 * Shows one equipment record as twelve labeled text lines. It opens in one of two ways: with a
 * full ZuangBeiInfo passed in the intent, which is displayed at once with no request, or with
 * warehouse, location and batch codes, which are sent to the inventory query so the first matching
 * record can be shown. Both paths end in updateUI, which reads only mInfo.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.ZuangBeiInfo;
import cc.xf119.lib.act.home.equipment.bean.ZuangBeiResult;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

public class ZuangBeiDetailAct extends BaseAct {

    private String mWarehoseCode;
    private String mLocationCode;
    private String mCode;
    private ZuangBeiInfo mInfo;

    /**
     * Opens the screen for a lookup by codes; the three extras fill the warehouse, location and
     * code slots of the query in that order.
     */
    public static void show(Context context, String WarehoseCode, String LocationCode, String code) {
        Intent intent = new Intent(context, ZuangBeiDetailAct.class);
        intent.putExtra("param_1", WarehoseCode);
        intent.putExtra("param_2", LocationCode);
        intent.putExtra("param_3", code);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with a record already in hand, so no request is made; the record travels as
     * a Serializable extra.
     */
    public static void show(Context context, ZuangBeiInfo info) {
        Intent intent = new Intent(context, ZuangBeiDetailAct.class);
        intent.putExtra("param_4", info);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.zuang_bei_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12;

    @Override
    protected void findViews() {
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv8 = (TextView) findViewById(R.id.tv8);
        tv9 = (TextView) findViewById(R.id.tv9);
        tv10 = (TextView) findViewById(R.id.tv10);
        tv11 = (TextView) findViewById(R.id.tv11);
        tv12 = (TextView) findViewById(R.id.tv12);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("装备详情");

        mWarehoseCode = ActUtil.getString(this, "param_1");
        mLocationCode = ActUtil.getString(this, "param_2");
        mCode = ActUtil.getString(this, "param_3");
        // When started through either show() method, only one of these two kinds of input is
        // present.
        mInfo = (ZuangBeiInfo) getIntent().getSerializableExtra("param_4");

        // A passed-in record wins: the codes are ignored and nothing is fetched.
        if (mInfo != null) {
            updateUI();
        } else {
            // Codes are normalized through BaseUtil.getStringValue before being formatted into the
            // query URL.
            mWarehoseCode = BaseUtil.getStringValue(mWarehoseCode);
            mLocationCode = BaseUtil.getStringValue(mLocationCode);
            mCode = BaseUtil.getStringValue(mCode);
            loadDatas();
        }
    }

    public void loadDatas() {
        // The template fixes Page=1, so only the first page of matches is requested.
        String url = String.format(ZbConfig.URL_GET_INVE, mWarehoseCode, mLocationCode, mCode);

        OkHttpHelper.getInstance().get(url, new LoadingCallback<ZuangBeiResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(ZuangBeiResult result) {
                // Only the first record of a non-empty body is shown; an empty or missing body
                // leaves the text views as the layout defined them.
                if (result != null && result.body != null && result.body.size() > 0) {
                    mInfo = result.body.get(0);
                    updateUI();
                }
            }

        });
    }

    /**
     * Each line is a fixed label followed by the field value passed through
     * BaseUtil.getStringValue; with mInfo null nothing changes.
     */
    private void updateUI() {
        if (mInfo != null) {
            tv1.setText("装备名称：" + BaseUtil.getStringValue(mInfo.SkuCode));
            tv2.setText("装备品牌：" + BaseUtil.getStringValue(mInfo.Brand));
            tv3.setText("装备型号：" + BaseUtil.getStringValue(mInfo.Style));
            tv4.setText("装备状态：" + BaseUtil.getStringValue(mInfo.Status));
            tv5.setText("所在仓库：" + BaseUtil.getStringValue(mInfo.WarehouseName));
            tv6.setText("合同编号：" + BaseUtil.getStringValue(mInfo.ContractNo));
            tv7.setText("存储位置：" + BaseUtil.getStringValue(mInfo.LocationName));
            tv8.setText("装备批号：" + BaseUtil.getStringValue(mInfo.LotNumber));
            tv9.setText("有效日期：" + BaseUtil.getStringValue(mInfo.ShelfLife));
            tv10.setText("生产日期：" + BaseUtil.getStringValue(mInfo.ProductionDate));
            tv11.setText("失效日期：" + BaseUtil.getStringValue(mInfo.ExpirationDate));
            tv12.setText("数量：" + BaseUtil.getStringValue(mInfo.QtyOnHand));
        }
    }

}
