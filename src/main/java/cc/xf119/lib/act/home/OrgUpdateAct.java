/*
 * Edits an organisation's profile. It loads the record for the id passed as "param_1" and fills
 * the form, then lets the user toggle the map-marker flag, pick an address and choose a cover
 * photo before saving. Saving runs in two stages: uploadMedias uploads a newly chosen cover on a
 * background thread, then messages mHandler, which calls updateOrg on the main thread to validate
 * the form and post the modify request. mPath, mCoverObjectId, mLocation, mLat, mLng and
 * mMapMarker carry state between the detail load, the picker results and the save.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.OrgDetailResult;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 编制修改页面
 */
public class OrgUpdateAct extends BaseAct {

    EditText et_orgName;
    EditText et_orgNo;
    TextView tv_orgtype;
    EditText et_orgArea;
    ImageView iv_xfz;
    LinearLayout ll_xfz_panel;
    EditText et_linkMan;
    EditText et_linkPhone;
    EditText et_introduce;
    LinearLayout ll_location;
    TextView tv_location;
    ImageView iv_cover;

    /**
     * Object key of the cover image. It is filled from the loaded record, replaced by the key of a
     * fresh upload, and sent as orgPic.
     */
    private String mCoverObjectId;
    private String mOrgId;
    /**
     * Map-marker flag: 1 shows the station panel and any other value hides it; sent as
     * orgMapMarker.
     */
    private int mMapMarker = 0;
    /**
     * Address and coordinates come from the loaded record or from the address picker result, not
     * from an editable field.
     */
    private String mLocation = "";
    private String mLat = "";
    private String mLng = "";

    public static void show(Context context, String orgId) {
        Intent intent = new Intent(context, OrgUpdateAct.class);
        intent.putExtra("param_1", orgId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.org_update_act);
    }

    @Override
    protected TopView getTopViews() {
        // Includes the right-hand title view because processLogic turns it into the save button.
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_orgName = (EditText) findViewById(R.id.org_update_et_orgName);
        et_orgNo = (EditText) findViewById(R.id.org_update_et_orgNo);
        tv_orgtype = (TextView) findViewById(R.id.org_update_tv_orgtype);
        et_orgArea = (EditText) findViewById(R.id.org_update_et_orgArea);
        iv_xfz = (ImageView) findViewById(R.id.org_update_iv_xfz);
        ll_xfz_panel = (LinearLayout) findViewById(R.id.org_update_ll_xfz_panel);
        et_linkMan = (EditText) findViewById(R.id.org_update_et_linkMan);
        et_linkPhone = (EditText) findViewById(R.id.org_update_et_linkPhone);
        et_introduce = (EditText) findViewById(R.id.org_update_et_introduce);
        ll_location = (LinearLayout) findViewById(R.id.org_update_ll_location);
        tv_location = (TextView) findViewById(R.id.org_update_tv_location);
        iv_cover = (ImageView) findViewById(R.id.org_update_iv_cover);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.org_update_iv_xfz, R.id.org_update_ll_location, R.id.org_update_iv_cover});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.org_update_iv_xfz) { // 显示消防站
            // Toggles between 0 and 1; a loaded value other than 0 or 1 becomes 1 on the first
            // tap.
            if (mMapMarker == 1) {
                mMapMarker = 0;
            } else {
                mMapMarker = 1;
            }
            // Icon and panel visibility are set together, the same way updateUI sets them, so both
            // follow mMapMarker.
            iv_xfz.setImageResource(mMapMarker == 1 ? R.drawable.icon_m_x_2 : R.drawable.icon_m_x_1);
            ll_xfz_panel.setVisibility(mMapMarker == 1 ? View.VISIBLE : View.GONE);
        } else if (id == R.id.org_update_ll_location) { // 地址
            PickAddressAct.show(this);
        } else if (id == R.id.org_update_iv_cover) { // 封面
            // Both sheet items share mListener, which tells them apart by the index it receives: 1
            // for the camera and 2 for the gallery.
            new OarageSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener)
                    .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener).show();
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("编制设置");
        mTVTopRight.setText("保存");
        mTVTopRight.setOnClickListener(view -> {
            // The loading indicator stays up through the upload and is hidden by mHandler just
            // before updateOrg runs.
            showLoading();
            uploadMedias();
        });
        mOrgId = ActUtil.getString(this, "param_1");

        getOrgDetail();
    }

    // 获取机构详情数据
    public void getOrgDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", BaseUtil.getStringValue(mOrgId));
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/org/detail"), map, new LoadingCallback<OrgDetailResult>(this, false, null) {
            @Override
            public void success(OrgDetailResult result) {
                if (result != null && result.body != null) {
                    updateUI(result.body);
                }
            }
        });
    }

    // 上传完成后提交保存
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            hideLoading();
            updateOrg();
        }
    };

    private void uploadMedias() {
        // The upload runs off the main thread. Only a non-empty mPath triggers it, so an unchanged
        // cover keeps the existing mCoverObjectId.
        new Thread() {
            public void run() {
                // 上传封面
                if (!TextUtils.isEmpty(mPath)) {
                    String key = BaseUtil.uploadOSSPic(mPath, true);
                    // An empty key counts as a failed upload: the thread returns before messaging
                    // mHandler, so updateOrg is not called.
                    if (TextUtils.isEmpty(key)) {
                        showUploadFailed();
                        return;
                    }
                    mCoverObjectId = key;
                }
                // The message is sent whether or not an upload happened, so saving continues
                // unless the upload failed.
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    // 提交资料保存
    public void updateOrg() {
        // Name and number are required; the first empty one gets a toast and focus, and no request
        // is sent.
        if (TextUtils.isEmpty(et_orgName.getText().toString().trim())) {
            toast("请输入编制名称！");
            et_orgName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(et_orgNo.getText().toString().trim())) {
            toast("请输入编制编号！");
            et_orgNo.requestFocus();
            return;
        }

        Map<String, String> map = new HashMap<>();
        // orgPic carries either the key from the loaded record or the newly uploaded one.
        map.put("orgPic", BaseUtil.getStringValue(mCoverObjectId));
        map.put("orgId", BaseUtil.getStringValue(mOrgId)); // 机构ID
        map.put("orgName", BaseUtil.getStringValue(et_orgName.getText().toString().trim())); // 机构名称
        map.put("orgSerialNumber", BaseUtil.getStringValue(et_orgNo.getText().toString().trim())); // 机构编号
        map.put("orgRegion", BaseUtil.getStringValue(et_orgArea.getText().toString().trim())); // 管辖区域
        map.put("orgMapMarker", "" + mMapMarker); // 地图标注 [ 0：不显示地图标注,1：显示地图标注 ]
        map.put("orgLinkman", et_linkMan.getText().toString().trim()); // 联系人
        map.put("orgHotline", et_linkPhone.getText().toString().trim()); // 热线
        map.put("orgLocation", BaseUtil.getStringValue(mLocation)); // 地址
        map.put("orgLocationLat", BaseUtil.getStringValue(mLat)); // Gps地址纬度
        map.put("orgLocationLng", BaseUtil.getStringValue(mLng)); // Gps地址经度
        map.put("orgDescription", et_introduce.getText().toString().trim()); // 简介

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/org/modify"), map, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                // The screen closes on any success callback; the body of the result is not
                // inspected.
                OrgUpdateAct.this.toast("修改成功！");
                OrgUpdateAct.this.finish();
            }
        });
    }

    // 更新原数据
    private void updateUI(OrgInfo info) {
        if (info != null) {
            et_orgName.setText(BaseUtil.getStringValue(info.orgName));
            et_orgNo.setText(BaseUtil.getStringValue(info.orgSerialNumber));
            tv_orgtype.setText(getOrgTypeStr(BaseUtil.getStringValue(info.orgType)));
            et_orgArea.setText(BaseUtil.getStringValue(info.orgRegion));

            // The flag is copied as received, so the view state depends only on whether it equals
            // 1.
            mMapMarker = info.orgMapMarker;
            iv_xfz.setImageResource(mMapMarker == 1 ? R.drawable.icon_m_x_2 : R.drawable.icon_m_x_1);
            ll_xfz_panel.setVisibility(mMapMarker == 1 ? View.VISIBLE : View.GONE);

            et_linkMan.setText(BaseUtil.getStringValue(info.orgLinkman));
            et_linkPhone.setText(BaseUtil.getStringValue(info.orgHotline));
            et_introduce.setText(BaseUtil.getStringValue(info.orgDescription));
            mLocation = BaseUtil.getStringValue(info.orgLocation);
            mLat = BaseUtil.getStringValue(info.orgLocationLat);
            mLng = BaseUtil.getStringValue(info.orgLocationLng);
            tv_location.setText(mLocation);

            // Only a non-empty orgPic sets mCoverObjectId and loads the picture; otherwise
            // mCoverObjectId stays null until an upload sets it.
            if (!TextUtils.isEmpty(info.orgPic)) {
                mCoverObjectId = info.orgPic;
                GlideUtils.load43(OrgUpdateAct.this, Config.getImageOrVideoPath(mCoverObjectId), iv_cover);
            }
        }
    }

    /**
     * Maps type codes X0 to X5, ignoring case, to their display names; a null, empty or unknown
     * code gives an empty string.
     */
    private String getOrgTypeStr(String orgType) {
        String str = "";
        if (!TextUtils.isEmpty(orgType)) {
            if ("X0".equalsIgnoreCase(orgType)) {
                str = "总局";
            } else if ("X1".equalsIgnoreCase(orgType)) {
                str = "总队";
            } else if ("X2".equalsIgnoreCase(orgType)) {
                str = "支队";
            } else if ("X3".equalsIgnoreCase(orgType)) {
                str = "大队";
            } else if ("X4".equalsIgnoreCase(orgType)) {
                str = "中队";
            } else if ("X5".equalsIgnoreCase(orgType)) {
                str = "微型消防站";
            }
        }
        return str;
    }

    /**
     * Resolves a picked image URI to a file path. Scheme-less and file URIs use their path, and
     * content URIs are queried for the media DATA column. Any other scheme, an empty cursor or a
     * missing column returns null.
     */
    public String getRealFilePath(Uri uri) {
        String data = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                        null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
        }
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Request code 11 is handled as the address picker's answer; its BuildInfo supplies
            // the displayed address and the coordinates sent on save.
            if (data != null && requestCode == 11) { //地址
                Serializable obj = data.getSerializableExtra("BuildInfo");
                if (obj != null && obj instanceof BuildInfo) {
                    BuildInfo info = (BuildInfo) data.getSerializableExtra("BuildInfo");
                    if (info != null) {
                        mLocation = info.buildingLocation;
                        tv_location.setText(mLocation);

                        mLat = info.buildingLocationLat;
                        mLng = info.buildingLocationLng;

                    }
                }
            }
        }

        // Camera result: on success the photo is added to the gallery and a reduced copy becomes
        // the cover path; on cancel the temp file is deleted. The temp path is cleared in both
        // cases.
        if (requestCode == 200) { // 拍照
            if (resultCode == Activity.RESULT_OK) {
                PictureUtil.galleryAddPic(this, mTempPhotoPath);

                String localPath = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(localPath)) {
                    mPath = localPath;
                    iv_cover.setImageURI(Uri.fromFile(new File(localPath)));
                }
            } else {
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            mTempPhotoPath = "";

        } else if (requestCode == 6000 && data != null) { // 相册选取
            Uri uri = data.getData();
            String picPath = getRealFilePath(uri);
            if (!TextUtils.isEmpty(picPath)) {
                mPath = picPath;
                iv_cover.setImageURI(Uri.fromFile(new File(picPath)));
            }
        }
    }

    /**
     * Local path of a newly chosen cover; a non-empty value means uploadMedias uploads it before
     * saving.
     */
    private String mPath = "";
    private String mTempPhotoPath = ""; // 拍照保存本地路径
    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1: // 拍照
                    mTempPhotoPath = PictureUtil.takePhoto(OrgUpdateAct.this);
                    break;
                case 2: // 相册选取
                    Intent intent2 = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent2, 6000);
                    break;
            }
        }
    };

}
