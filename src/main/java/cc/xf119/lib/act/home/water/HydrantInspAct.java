/*
 * Runs the inspection form for one fire hydrant. It reads the hydrant id from the launching
 * intent, loads the hydrant's stored details and the list of fault tags from the server, and
 * tracks the inspector's device location through LocationUtil callbacks. The user picks a status,
 * fault tags, pipe shape, hydrant location and remark, and takes photos through
 * PhotoInspMultiUtil, whose results and cover paths arrive through onActivityResult and EventBus
 * string events. Submitting checks location, status, tags and photos, then after confirmation
 * hands the form fields and photos to SubmitUtil. EventBus registration in processLogic is undone
 * in onDestroy.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SelectAddressAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.HydrantDetailInfo;
import cc.xf119.lib.bean.HydrantDetailResult;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.TagResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoInspMultiUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.SubmitUtil;
import cc.xf119.lib.view.FlowLayout;

import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description:消火栓巡检
 */


public class HydrantInspAct extends BaseAct{
    private TextView tv_no;
    public RelativeLayout rl_location;
    private TextView tv_user_address;
    public ImageView iv_refresh;
    public LinearLayout ll_select_status;
    private TextView tv_status;
    private LinearLayout ll_status_error_panel;
    private FlowLayout ll_status_error_content;
    public LinearLayout ll_select_location;
    private ImageView iv_location;
    private TextView tv_location;
    public LinearLayout ll_select_shape;
    private TextView tv_shape;
    private EditText et_yali;
    private TextView et_zijin;
    public LinearLayout ll_select_remark;
    private TextView tv_remark;
    private PhotoInspMultiUtil mPhotoInspMultiUtil;
    public Button btn_submit;

    /**
     * Every tag returned by the server, filled by loadTagDatas. mSelectedTags holds the same
     * KeyValue instances the user has toggled on, so membership tests match them even by
     * reference.
     */
    private ArrayList<KeyValue> mAllTags = new ArrayList<>();
    private ArrayList<KeyValue> mSelectedTags = new ArrayList<>();

    public String mHydrantId;
    /**
     * Inspector's own position, written by the location callbacks. Submit stops while any of the
     * three is empty.
     */
    private String mUserAddress,mUserLat,mUserLng;
    /**
     * Hydrant position chosen in the address picker. These are set only by a request code 2000
     * result, so they stay null if no address is picked, and doSubmit sends them as they are.
     */
    private String mWaterAddress,mWaterLat,mWaterLng;
    /**
     * -1 means no status has been chosen and blocks submit. 0 is 正常 and 1 is 报修, set from the
     * loaded detail or from the status sheet.
     */
    public int mStatus=-1;
    /**
     * 1 for 支状 and 2 for 环状, sent as a string in doSubmit. It stays -1 until the detail loads or
     * the shape sheet is used.
     */
    public int mShape=-1;

    /**
     * Puts the hydrant id under the extra key "param_1", the same key processLogic reads back.
     */
    public static void show(Context context, String hydrantId) {
        Intent intent = new Intent(context, HydrantInspAct.class);
        intent.putExtra("param_1", hydrantId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.hydrant_insp_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_no = (TextView) findViewById(R.id.hydrant_insp_tv_no);
        rl_location = (RelativeLayout) findViewById(R.id.hydrant_insp_rl_location);
        tv_user_address = (TextView) findViewById(R.id.hydrant_insp_tv_user_address);
        iv_refresh = (ImageView) findViewById(R.id.hydrant_insp_iv_refresh);
        ll_select_status = (LinearLayout) findViewById(R.id.hydrant_insp_ll_select_status);
        tv_status = (TextView) findViewById(R.id.hydrant_insp_tv_status);
        ll_status_error_panel = (LinearLayout) findViewById(R.id.hydrant_insp_ll_status_error_panel);
        ll_status_error_content = (FlowLayout) findViewById(R.id.hydrant_insp_ll_status_error_content);
        ll_select_location = (LinearLayout) findViewById(R.id.hydrant_insp_ll_select_location);
        iv_location = (ImageView) findViewById(R.id.hydrant_insp_iv_location);
        tv_location = (TextView) findViewById(R.id.hydrant_insp_tv_location);
        ll_select_shape = (LinearLayout) findViewById(R.id.hydrant_insp_ll_select_shape);
        tv_shape = (TextView) findViewById(R.id.hydrant_insp_tv_shape);
        et_yali = (EditText) findViewById(R.id.hydrant_insp_et_yali);
        et_zijin = (TextView) findViewById(R.id.hydrant_insp_et_zijin);
        ll_select_remark = (LinearLayout) findViewById(R.id.hydrant_insp_ll_select_remark);
        tv_remark = (TextView) findViewById(R.id.hydrant_insp_tv_remark);
        btn_submit = (Button) findViewById(R.id.hydrant_insp_btn_submit);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.hydrant_insp_rl_location, R.id.hydrant_insp_iv_refresh,R.id.hydrant_insp_ll_select_status,R.id.hydrant_insp_ll_select_location
        ,R.id.hydrant_insp_ll_select_shape,R.id.hydrant_insp_ll_select_remark,R.id.hydrant_insp_btn_submit);
    }

    @Override
    protected void processLogic() {
        setTopTitle("巡检");

        // An empty or absent id is caught by loadHydrantDetail, which then only shows a toast.
        mHydrantId = ActUtil.getString(this,"param_1");

        // The photo helper is created before any activity result or EventBus event can reach it,
        // since both handlers call it without a null check.
        mPhotoInspMultiUtil = new PhotoInspMultiUtil(this);
        // This first location request runs without showLoading, unlike the refresh click.
        new LocationUtil(this).startLocation();
        EventBus.getDefault().register(this);

        loadHydrantDetail();
        loadTagDatas();
    }

    /**
     * Posts the id to the detail endpoint and fills the form through updateUI when the result has
     * a body. An empty id shows a toast and sends nothing.
     */
    public void loadHydrantDetail() {
        if(TextUtils.isEmpty(mHydrantId)) {
            toast("参数错误！");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("id", mHydrantId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/firehydrant/detail"), map, new LoadingCallback<HydrantDetailResult>(this, mMaterialRefreshLayout) {
                @Override
                public void success(HydrantDetailResult result) {
                    if (result != null && result.body != null) {
                        updateUI(result.body);
                    }
                }
            });
        }
    }

    /**
     * Copies the stored values into the form so unchanged ones are resubmitted. It sets mStatus
     * and mShape but not the mWater fields, which only the address picker fills.
     */
    private void updateUI(HydrantDetailInfo info) {
        if(info!=null) {
            tv_no.setText(BaseUtil.getStringValue(info.fireHydrantSerialNumber));
            // Integer.parseInt throws on a non-numeric state, while the shape below goes through
            // stringToInt. Only 0 counts as 正常; every other value shows 报修.
            // A hydrant state (0, 2 报修, 3 报废) is not a conclusion code (0 正常, 1 报修): map it, and show the tags 报修 needs.
            mStatus = Integer.parseInt(BaseUtil.getStringValue(info.fireHydrantState,"0")) == 0 ? 0 : 1;
            tv_status.setText(mStatus==0?"正常":"报修");
            ll_status_error_panel.setVisibility(mStatus == 1 ? View.VISIBLE : View.GONE);

            tv_location.setText(BaseUtil.getStringValue(info.fireHydrantLocation));
            // Map preview at 300 by 80 from the stored coordinates; it is skipped when MapUtil
            // returns an empty URL.
            String mapUrl = MapUtil.getMapImage(info.fireHydrantLocationLat, info.fireHydrantLocationLng, 300, 80);
            if(!TextUtils.isEmpty(mapUrl)) {
                GlideUtils.load43(this, mapUrl, iv_location);
            }
            // A missing shape defaults to "1", so mShape becomes 1 (支状) instead of staying -1.
            mShape = BaseUtil.stringToInt(BaseUtil.getStringValue(info.fireHydrantTubeShape,"1"));
            tv_shape.setText(info.getShapeString());
            et_yali.setText(BaseUtil.formatDouble(info.fireHydrantTubePower));
            et_zijin.setText(BaseUtil.formatDouble(info.fireHydrantTubeDiameter));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles string events posted on EventBus. Only a non-empty string that splits on ":" into
     * exactly two parts is used, and its second part becomes the cover path. For example
     * "a:/b.jpg" sets "/b.jpg", while "a:b:c" or "a" is ignored.
     */
    public void onEventMainThread(String event) {
        if(!TextUtils.isEmpty(event) && event.contains(":")) {
            String[] split = event.split(":");
            if (split != null && split.length == 2) {
                mPhotoInspMultiUtil.setCoverPath(split[1]);
            }
        }
    }

    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // runOnUiThread keeps the field writes and view updates on the main thread, whichever
        // thread LocationUtil calls back on. hideLoading runs even when latlng is null, so the 定位中
        // dialog still closes.
        runOnUiThread(() -> {
            if(latlng!=null) {
                mUserLat = latlng.latitude + "";
                mUserLng = latlng.longitude + "";
            }

            hideLoading();
        });
    }

    @Override
    public void getLocationAddress(String address) {
        // Stores the address that submit checks, shows it, and also closes the loading dialog.
        runOnUiThread(() -> {
            mUserAddress = address;
            hideLoading();
            tv_user_address.setText(mUserAddress);
        });
    }

    /**
     * Called only from processLogic, so mAllTags is appended once. Each map entry becomes a
     * KeyValue of tag key and display text, then updateTags draws them.
     */
    private void loadTagDatas() {
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/public/constant/TagsFireHydrantInspectionEnum/"), null, new LoadingCallback<TagResult>(this, null) {
            @Override
            public void success(TagResult result) {
                if (result != null && result.body != null && result.body.size()>=0) {
                    Iterator<Map.Entry<String, String>> iter = result.body.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String key = entry.getKey();
                        String val = entry.getValue();
                        mAllTags.add(new KeyValue(key,val));
                    }

                    updateTags();
                }
            }
        });
    }

    /**
     * Rebuilds every tag view on each call and styles a tag as selected when mSelectedTags
     * contains it. A click toggles that KeyValue in mSelectedTags and calls updateTags again, so
     * the whole panel is redrawn with the new state.
     */
    private void updateTags() {
        ll_status_error_content.removeAllViews();
        for(KeyValue kv : mAllTags) {
            View item_view = View.inflate(this, R.layout.level_tag_item, null);
            final TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
            // The view tag is the KeyValue from mAllTags itself, so the click handler adds and
            // removes that exact instance.
            tv.setTag(kv);
            tv.setText(kv.value);
            if(mSelectedTags.contains(kv)) {
                tv.setBackgroundResource(R.drawable.level_tag_tv_border_selected);
                tv.setTextColor(ContextCompat.getColor(this, R.color.level_selected));
            } else {
                tv.setBackgroundResource(R.drawable.level_tag_tv_border_normal);
                tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyValue kv = (KeyValue) v.getTag();
                    if(mSelectedTags.contains(kv)) {
                        mSelectedTags.remove(kv);
                    } else {
                        mSelectedTags.add(kv);
                    }
                    updateTags();
                }
            });
            ll_status_error_content.addView(item_view);
        }
    }

    /**
     * Joins the selected tag keys in selection order, each followed by a comma. For example, keys
     * "3" then "1" give "3,1,", and no selection gives an empty string.
     */
    public String getTagsParam() {
        StringBuffer str = new StringBuffer("");
        if(mSelectedTags!=null && mSelectedTags.size()>0) {
            for (KeyValue kv : mSelectedTags) {
                str.append(kv.key).append(",");
            }
        }
        return str.toString();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int i = view.getId();
        // The location row and the refresh icon both restart location. The location callbacks
        // close the loading dialog.
        if (i == R.id.hydrant_insp_rl_location || i == R.id.hydrant_insp_iv_refresh) {
            showLoading("定位中...");
            new LocationUtil(this).startLocation();
        } else if (i == R.id.hydrant_insp_ll_select_status) {
            new OarageSheetDialog(HydrantInspAct.this)
                    .builder()
                    .setTitle("选择状态")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("正常", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Choosing 正常 also clears the selected tags and redraws them, so no
                            // fault tags are sent with a normal conclusion. Choosing 报修 keeps any
                            // earlier selection.
                            mStatus = 0;
                            tv_status.setText("正常");
                            ll_status_error_panel.setVisibility(View.GONE);
                            mSelectedTags.clear();
                            updateTags();
                        }
                    }).addSheetItem("报修", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    mStatus = 1;
                    tv_status.setText("报修");
                    ll_status_error_panel.setVisibility(View.VISIBLE);
                }
            }).show();
        } else if (i == R.id.hydrant_insp_ll_select_location) {
            SelectAddressAct.show(HydrantInspAct.this);
        } else if (i == R.id.hydrant_insp_ll_select_shape) {
            new OarageSheetDialog(HydrantInspAct.this)
                    .builder()
                    .setTitle("选择形式")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("支状(1.0)", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The shape sheet offers only codes 1 and 2, matching the default used
                            // in updateUI.
                            mShape = 1;
                            tv_shape.setText("支状(1.0)");
                        }
                    }).addSheetItem("环状(1.5)", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    mShape = 2;
                    tv_shape.setText("环状(1.5)");
                }
            }).show();
        } else if (i == R.id.hydrant_insp_ll_select_remark) {
            WaterRemarkAct.show(HydrantInspAct.this,tv_remark.getText().toString().trim());
        } else if (i == R.id.hydrant_insp_btn_submit) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photo helper sees every result, including cancelled ones and ones with null data,
        // before the filtering below.
        mPhotoInspMultiUtil.onResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && data!=null) {
            // A result with request code 10 carries the remark text under "Remark". Code 2000
            // carries the picked hydrant address and coordinates under "address", "lat" and "lng".
            if(requestCode== 10) {
                String remark = data.getStringExtra("Remark");
                tv_remark.setText(remark);
            } else if(requestCode==2000) {
                mWaterAddress = data.getStringExtra("address");
                mWaterLat = data.getStringExtra("lat");
                mWaterLng = data.getStringExtra("lng");

                // This preview is requested at 600 by 300 from the newly picked coordinates and
                // replaces the one loaded in updateUI.
                String mapImage = MapUtil.getMapImage(mWaterLat, mWaterLng, 600, 300);
                GlideUtils.load43(HydrantInspAct.this,mapImage,iv_location);

                tv_location.setText(BaseUtil.getStringValue(mWaterAddress));
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: device location first, then status, then
     * at least one fault tag when the status is 报修, then at least one photo. Only after all pass
     * does a confirm dialog lead to doSubmit.
     */
    private void submit() {
        if(TextUtils.isEmpty(mUserAddress) || TextUtils.isEmpty(mUserLat) || TextUtils.isEmpty(mUserLng)) {
            toast("定位失败，请刷新位置重试!");
            return;
        }

        // -1 here means neither the detail load nor the status sheet has set a status.
        if(mStatus==-1) {
            toast("请选择状态!");
            return;
        } else if(mStatus==1 && mSelectedTags.size()<=0) {
            toast("请选择损坏状态");
            return;
        }

        List<String> photos = mPhotoInspMultiUtil.getPhotos();
        if(photos!=null && photos.size()>0) {
            new OarageAlertDialog(HydrantInspAct.this)
                    .builder()
                    .setMsg("确认提交？")
                    .setPositiveButton("确认", v -> {
                        doSubmit();
                    }).setNegativeButton("取消", null).show();
        } else {
            toast("请拍摄照片!");
        }
    }

    /**
     * Every value is sent as a string. Status and shape are converted with "" plus the int, so a
     * shape never set goes as "-1". The hydrant location keys take the picker values, and the
     * inspection location keys take the device values.
     */
    private void doSubmit() {
        Map<String,String> params = new HashMap<>();
        params.put("fireHydrantId",mHydrantId);
        params.put("fireHydrantInspectionConclusion",""+mStatus);
        // An empty string when the status is 正常, because choosing 正常 clears the selection.
        params.put("fireHydrantInspectionTags",getTagsParam());
        params.put("fireHydrantLocation",mWaterAddress);
        params.put("fireHydrantLocationLat",mWaterLat);
        params.put("fireHydrantLocationLng",mWaterLng);
        params.put("fireHydrantTubeShape",""+mShape);
        params.put("fireHydrantTubePower",et_yali.getText().toString().trim());
        params.put("fireHydrantTubeDiameter",et_zijin.getText().toString().trim());
        params.put("fireHydrantInspectionDescription",tv_remark.getText().toString().trim());
        params.put("fireHydrantInspectionLocation",mUserAddress);
        params.put("fireHydrantInspectionLocationLat",mUserLat);
        params.put("fireHydrantInspectionLocationLng",mUserLng);

        // The loading dialog opens before SubmitUtil starts. It receives the endpoint template,
        // the photo helper and the key "objectKeys" together with the form params.
        showLoading("提交中...");
        new SubmitUtil(HydrantInspAct.this, "%s/water/firehydrant/inspection/create", null, null, mPhotoInspMultiUtil).uploadMedias(params, null, "objectKeys");
    }
}
