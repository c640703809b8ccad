/*
 * Form screen for registering a fire hydrant, in one of two modes chosen by the optional first id
 * passed to show(). With an id, the hydrant is submitted for that unit; without one, the user must
 * pick an owning squad from squads found near the current location. Device location arrives
 * through getLocation(), which fills the user address and mLatLng and then triggers loadOrgs().
 * The hydrant's own address and coordinates come back through onActivityResult. Pressing the
 * top-right button runs getObjectKeys(), which validates the form, uploads all five photos on a
 * background thread, then calls submit() on the UI thread to post the record.
 */
package cc.xf119.lib.act.home.water;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SelectAddressAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.HydrantPhotoUtil;
import cc.xf119.lib.libs.takePicture.PhotoSingleUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新增消火栓
 */

public class HydrantAddAct extends BaseAct {
    /**
     * Only the first id is forwarded as "param_1"; with no ids the screen opens in squad-selection
     * mode.
     */
    public static void show(Context context, String... ids) {
        Intent intent = new Intent(context, HydrantAddAct.class);
        if (ids != null && ids.length > 0) {
            intent.putExtra("param_1", ids[0]);
        }
        context.startActivity(intent);
    }

    private RelativeLayout rl_select_org;
    private TextView tv_org;
    private TextView tv_address;
    private EditText et_no;
    public LinearLayout ll_refresh;
    public RelativeLayout rl_select_address;
    private TextView tv_fire_address;
    private EditText et_yali, et_gwzj, et_gwbh;
    public RelativeLayout rl_shape;
    private TextView tv_shape;
    private EditText et_desc;

    /**
     * Upload keys for the east, west, south and north photos, written by the upload thread and
     * passed into submit().
     */
    String mPicObjD = "", mPicObjX = "", mPicObjN = "", mPicObjB = "";

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.hydrant_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tv_address = (TextView) findViewById(R.id.hydrant_add_tv_address);
        ll_refresh = (LinearLayout) findViewById(R.id.hydrant_add_ll_refresh);
        rl_select_org = (RelativeLayout) findViewById(R.id.hydrant_add_rl_select_org);
        tv_org = (TextView) findViewById(R.id.hydrant_add_tv_org);
        et_no = (EditText) findViewById(R.id.hydrant_add_et_no);
        rl_select_address = (RelativeLayout) findViewById(R.id.hydrant_add_rl_select_address);
        tv_fire_address = (TextView) findViewById(R.id.hydrant_add_tv_fire_address);
        et_yali = (EditText) findViewById(R.id.hydrant_add_et_yali);
        et_gwzj = (EditText) findViewById(R.id.hydrant_add_et_gwzj);
        et_gwbh = (EditText) findViewById(R.id.hydrant_add_et_gwbh);
        rl_shape = (RelativeLayout) findViewById(R.id.hydrant_add_rl_select_shape);
        tv_shape = (TextView) findViewById(R.id.hydrant_add_tv_shape);
        et_desc = (EditText) findViewById(R.id.hydrant_add_et_desc);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.hydrant_add_rl_select_org, R.id.hydrant_add_ll_refresh, R.id.hydrant_add_rl_select_address, R.id.hydrant_add_rl_select_shape});
    }

    private String mUnitId;
    private boolean isAddUnitHydrant;

    @Override
    protected void processLogic() {
        setTopTitle("新增消火栓");
        mTVTopRight.setText("完成");
        // A non-empty unit id switches to unit mode, which hides the squad selector and later
        // skips the squad check and sends enterpriseId instead of orgId.
        mUnitId = ActUtil.getString(this, "param_1");
        isAddUnitHydrant = !TextUtils.isEmpty(mUnitId);
        rl_select_org.setVisibility(isAddUnitHydrant ? View.GONE : View.VISIBLE);

        //拍照
        mPhotoSingleUtil = new PhotoSingleUtil(this);
        mPhotoSingleUtil.setCanSelect(false);//只拍照
        //拍照
        mHydrantPhotoUtil = new HydrantPhotoUtil(this);

        // The result arrives in getLocation(), which also loads the squads for selectOrg().
        new LocationUtil(this).startLocation();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The top-right button is submit; it is checked before the id dispatch below.
        if (v == mTVTopRight) {
            getObjectKeys();
        }
        int id = v.getId();
        if (id == R.id.hydrant_add_rl_select_org) {
            selectOrg();
        } else if (id == R.id.hydrant_add_ll_refresh) {
            showLoading("定位中...");
            // Relocating refills the address, mLatLng and the squad list; the loading shown above
            // is hidden in getLocation().
            new LocationUtil(this).startLocation();
        } else if (id == R.id.hydrant_add_rl_select_address) {
            SelectAddressAct.show(this);
        } else if (id == R.id.hydrant_add_rl_select_shape) {
            new OarageSheetDialog(this)
                    .builder()
                    .setTitle("选择形式")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("支状", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // mShape is the value submitted as the network shape: 1 for branch, 2
                            // for ring.
                            mShape = 1;
                            tv_shape.setText("支状(1.0)");
                        }
                    }).addSheetItem("环状", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    mShape = 2;
                    tv_shape.setText("环状(1.5)");
                }
            }).show();
        }
    }

    private void getObjectKeys() {
        // Checks run in a fixed order and stop at the first failure: cover photo, squad (squad
        // mode only), number, hydrant address, pressure, diameter, shape, then the east, west,
        // south and north photos, and finally the located user address.
        if (TextUtils.isEmpty(mPhotoSingleUtil.getCoverPath())) {
            toast("请拍摄封面图！");
        } else if (!isAddUnitHydrant && TextUtils.isEmpty(mOrgId)) {
            toast("请选择中队");
        } else {
            final String firNo = et_no.getText().toString().trim();
            if (TextUtils.isEmpty(firNo)) {
                toast("请输入消火栓编号");
                et_no.requestFocus();
                return;
            }

            final String fireAddress = tv_fire_address.getText().toString().trim();
            if (TextUtils.isEmpty(fireAddress)) {
                toast("请选择消火栓地址");
                return;
            }

            final String yaLi = et_yali.getText().toString().trim();
            if (TextUtils.isEmpty(yaLi)) {
                toast("请输入压力");
                et_yali.requestFocus();
                return;
            }

            final String ziJin = et_gwzj.getText().toString().trim();
            if (TextUtils.isEmpty(ziJin)) {
                toast("请输入管网直径");
                et_gwzj.requestFocus();
                return;
            }

            // The network number has no check and may be submitted empty; the description below is
            // optional too.
            final String bianHao = et_gwbh.getText().toString().trim();
            // The shape check reads the label text, not mShape, which already defaults to 1.
            if (TextUtils.isEmpty(tv_shape.getText().toString().trim())) {
                toast("请选择形式");
                return;
            }
            final String desc = et_desc.getText().toString().trim();

            // Photo slots 11 to 14 hold the east, west, south and north pictures, matching the
            // messages below and the key order passed to submit().
            if (TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(11))) {
                toast("请拍摄东面照片！");
            } else if (TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(12))) {
                toast("请拍摄西面照片！");
            } else if (TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(13))) {
                toast("请拍摄南面照片！");
            } else if (TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(14))) {
                toast("请拍摄北面照片！");
            } else if (TextUtils.isEmpty(tv_address.getText().toString().trim())) {
                toast("定位失败，请刷新位置重试!");
            } else {
                showLoading();
                // 后台线程上传图片，完成后回到主线程提交
                new Thread() {
                    @Override
                    public void run() {
                        final String objectKeyReal = BaseUtil.uploadOSSPic(mPhotoSingleUtil.getCoverPath(), true);
                        // The four side photos were already required above, so each of these
                        // branches runs on this path.
                        if (!TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(11))) {
                            mPicObjD = BaseUtil.uploadOSSPic(mHydrantPhotoUtil.getPicPath(11), true);
                        }
                        if (!TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(12))) {
                            mPicObjX = BaseUtil.uploadOSSPic(mHydrantPhotoUtil.getPicPath(12), true);
                        }
                        if (!TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(13))) {
                            mPicObjN = BaseUtil.uploadOSSPic(mHydrantPhotoUtil.getPicPath(13), true);
                        }
                        if (!TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(14))) {
                            mPicObjB = BaseUtil.uploadOSSPic(mHydrantPhotoUtil.getPicPath(14), true);
                        }
                        runOnUiThread(() ->submit(firNo, fireAddress, yaLi, ziJin, bianHao, desc, objectKeyReal, mPicObjD, mPicObjX, mPicObjN, mPicObjB));
                    }
                }.start();
            }
        }
    }

    /**
     * Builds the form body from the validated values, the hydrant coordinates mLat/mLng set in
     * onActivityResult, and the user's located address and coordinates, then posts it to the unit
     * endpoint or the squad endpoint. On success the screen closes.
     */
    final void submit(String firNo, String fireAddress, String yaLi, String zijing, String bianHao, String desc, String objectKeyReal, String objectKeyPhotoE, String objectKeyPhotoW, String objectKeyPhotoS, String objectKeyPhotoN) {
        Map<String, String> params = new HashMap<>();
        params.put("fireHydrantSerialNumber", firNo);//消火栓编号*
        params.put("fireHydrantLocation", fireAddress);//消火栓地址*
        params.put("fireHydrantLocationLat", mLat);//纬度*
        params.put("fireHydrantLocationLng", mLng);//经度*
        params.put("fireHydrantPipeNetworkNumber", bianHao);//管网编号
        params.put("fireHydrantTubeDiameter", zijing);//管网直径
        params.put("fireHydrantTubePower", yaLi);//压力
        params.put("fireHydrantTubeShape", "" + mShape);//管网制式
        params.put("fireHydrantDescription", desc);//描述
        params.put("objectKeyReal", objectKeyReal);//水源实景图
        params.put("objectKeyPhotoE", objectKeyPhotoE);//东面
        params.put("objectKeyPhotoW", objectKeyPhotoW);//西面
        params.put("objectKeyPhotoS", objectKeyPhotoS);//南面
        params.put("objectKeyPhotoN", objectKeyPhotoN);//北面
        params.put("userLocation", tv_address.getText().toString().trim());//自己位置地址
        params.put("userLocationLat", mLatLng.latitude + "");//自己位置纬度*
        params.put("userLocationLng", mLatLng.longitude + "");//自己位置经度*
        if (isAddUnitHydrant) {
            params.put("enterpriseId", BaseUtil.getStringValue(mUnitId));//单位id
        } else {
            // getObjectKeys() has already required a squad in this mode, so the empty fallback is
            // not reached from there.
            params.put("orgId", !TextUtils.isEmpty(mOrgId) ? mOrgId : "");//归属中队id
        }

        String s;
        if (isAddUnitHydrant) {
            s = "%s/unit/hydrant/modify/20170508";
        } else {
            s = "%s/water/firehydrant/create";
        }

        OkHttpHelper.getInstance().post(Config.getRealURL(HydrantAddAct.this, s), params, new LoadingCallback<BaseResult>(HydrantAddAct.this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("提交成功");
                finish();
            }
        });
    }

    private String mOrgId = "";

    /**
     * Adds one sheet item per squad in the order of mAroundInfos; with no squads loaded yet the
     * sheet opens with only its title.
     */
    public void selectOrg() {
        OarageSheetDialog dialog = new OarageSheetDialog(this)
                .builder()
                .setTitle("选择中队")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        if (mAroundInfos != null && mAroundInfos.size() > 0) {
            for (AroundInfo info : mAroundInfos) {
                dialog.addSheetItem(info.geoTitle, OarageSheetDialog.SheetItemColor.Blue, mListener);
            }
        }
        dialog.show();
    }

    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // which is 1-based here: which = 1 selects index 0. The size >= which guard keeps
            // which - 1 inside the list.
            if (mAroundInfos != null && mAroundInfos.size() >= which) {
                AroundInfo info = mAroundInfos.get(which - 1);
                mOrgId = info.geoId;
                tv_org.setText(info.geoTitle);
            }
        }
    };

    private ArrayList<AroundInfo> mAroundInfos = new ArrayList<>();
    private LatLng mLatLng;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every successful result is handed to both photo helpers; only request code 2000 is read
        // as the chosen hydrant address.
        if (resultCode == Activity.RESULT_OK && data != null) {
            mPhotoSingleUtil.onResult(requestCode, resultCode, data);
            mHydrantPhotoUtil.onResult(requestCode, resultCode, data);
            if (requestCode == 2000) {
                String address = data.getStringExtra("address");
                // These coordinates become the hydrant's location in submit(), separate from the
                // user's own mLatLng.
                mLat = data.getStringExtra("lat");
                mLng = data.getStringExtra("lng");
                tv_fire_address.setText(address);
            }
        }
    }

    @Override
    public void getLocation(BDLocation location) {
        if (location != null) {
            // UI updates are posted to the main thread, so this callback may be delivered on
            // another thread.
            runOnUiThread(() -> {
                hideLoading();
                tv_address.setText(BaseUtil.getStringValue(location.getAddress().address));
                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                loadOrgs();
            });
        } else {
            runOnUiThread(() -> {
                hideLoading();
                toast("定位失败！");
            });
        }
    }

    private void loadOrgs() {
        // Clearing first means that while a reload is in flight, selectOrg() shows no squads.
        mAroundInfos.clear();
        if (mLatLng == null) {
            toast("定位失败！");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("lng", String.valueOf(mLatLng.longitude));
            map.put("lat", String.valueOf(mLatLng.latitude));
            // Same search endpoint as the water list, but with type "X4", an empty keyword and
            // only the first page.
            map.put("type", "X4");
            map.put("k", "");
            map.put("page", "1");

            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/s"), map, new LoadingCallback<AroundResult>(this, null) {
                @Override
                public void success(AroundResult result) {
                    if (result.body != null) {
                        // The list is replaced by the response body, so squad indexes in mListener
                        // refer to this latest result.
                        mAroundInfos = result.body;
                    }
                }
            });
        }
    }

    /**
     * Defaults to 1, the branch shape, until a sheet item changes it.
     */
    private int mShape = 1;
    private String mLat, mLng;
    PhotoSingleUtil mPhotoSingleUtil;
    HydrantPhotoUtil mHydrantPhotoUtil;
}
