/*
 * Second registration screen: collects a real name, an optional title and reason, a head photo,
 * and either an organisation or a unit depending on the type passed in, then submits them for
 * review. Photo and selection results come back through onActivityResult and are kept in
 * mHeadPath, mUnitInfo and mOrgInfo, which submit reads. Submitting validates on the UI thread and
 * uploads any local images on a worker thread, adding their object keys to the form map. Only then
 * does it return to the UI thread to post the form and show messages.
 */
package cc.xf119.lib.base.reg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.OrgListOneAct;
import cc.xf119.lib.act.home.UserAuditProcessAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.UriUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 注册步骤 2 填写姓名、头像，选择单位(type 1)或编制(type 2)，提交审核
 *
 * **/
public class RegAct_2 extends BaseAct {

    public static final int TYPE_UNIT = 1;
    public static final int TYPE_ORG = 2;

    ImageView iv_head;
    EditText et_realname, et_title, et_reason;
    View rl_select;
    TextView tv_selectLabel, tv_select;
    Button btn_submit;

    /**
     * TYPE_ORG selects the organisation path; any other value, including the TYPE_UNIT default, is
     * handled as the unit path.
     */
    private int regType;
    private String mPhone, mPwd, mVerToken;
    /**
     * An empty string means no head photo has been chosen and no camera capture is in progress;
     * upload skips an empty mHeadPath.
     */
    private String mHeadPath = "", mTempPhotoPath = "";
    private UnitInfo mUnitInfo;
    private OrgInfo mOrgInfo;

    /**
     * Extras param_1 to param_4 carry the type, phone, password and verification token, and
     * processLogic reads them back under the same keys.
     */
    public static void show(Context context, int type, String phone, String pwd, String verToken) {
        Intent intent = new Intent(context, RegAct_2.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", phone);
        intent.putExtra("param_3", pwd);
        intent.putExtra("param_4", verToken);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.lib_reg_act_2);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        iv_head = (ImageView) findViewById(R.id.lib_reg_2_iv_head);
        et_realname = (EditText) findViewById(R.id.lib_reg_2_et_realname);
        et_title = (EditText) findViewById(R.id.lib_reg_2_et_title);
        rl_select = findViewById(R.id.lib_reg_2_rl_select);
        tv_selectLabel = (TextView) findViewById(R.id.lib_reg_2_tv_selectLabel);
        tv_select = (TextView) findViewById(R.id.lib_reg_2_tv_select);
        et_reason = (EditText) findViewById(R.id.lib_reg_2_et_reason);
        btn_submit = (Button) findViewById(R.id.lib_reg_2_btn_submit);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, iv_head, rl_select, btn_submit);
    }

    @Override
    protected void processLogic() {
        setTopTitle("注册");
        // A missing extra defaults to TYPE_UNIT.
        regType = getIntent().getIntExtra("param_1", TYPE_UNIT);
        mPhone = ActUtil.getString(this, "param_2");
        mPwd = ActUtil.getString(this, "param_3");
        mVerToken = ActUtil.getString(this, "param_4");
        tv_selectLabel.setText(regType == TYPE_ORG ? "所属编制" : "所属单位");
        tv_select.setHint(regType == TYPE_ORG ? "请选择编制" : "请选择单位");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == iv_head) {
            new OarageSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mPhotoListener)
                    .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mPhotoListener)
                    .show();
        } else if (v == rl_select) {
            // The picker results are matched in onActivityResult by OrgListOneAct.REQUEST_CODE or
            // RegSelectUnitListAct.REQUEST_CODE.
            if (regType == TYPE_ORG) {
                OrgListOneAct.show(this, OrgListOneAct.TYPE_SELECT_REG, "", "", false);
            } else {
                RegSelectUnitListAct.show(this);
            }
        } else if (v == btn_submit) {
            submit();
        }
    }

    /**
     * which is the 1-based sheet item number: 1 is the first item added (take photo) and 2 is the
     * second (pick from gallery). The gallery result comes back under request code 6000.
     */
    public OarageSheetDialog.OnSheetItemClickListener mPhotoListener = which -> {
        if (which == 1) {
            // The returned path is kept so the camera result branch can use or delete that file.
            mTempPhotoPath = PictureUtil.takePhoto(RegAct_2.this);
        } else if (which == 2) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 6000);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch runs before the generic resultCode/data guard, so a cancelled capture still
        // deletes its temp file and a successful one is handled even when data is null.
        if (requestCode == 200) {//拍照
            if (resultCode == RESULT_OK) {
                PictureUtil.galleryAddPic(this, mTempPhotoPath);
                setHead(PictureUtil.getSmallImagePath(mTempPhotoPath));
            } else {
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            // Cleared after either outcome so a later result cannot reuse a stale path.
            mTempPhotoPath = "";
        } else if (resultCode != RESULT_OK || data == null) {
            return;
        } else if (requestCode == 6000) {//相册
            Uri uri = data.getData();
            if (uri != null) {
                // The Uri is turned into a file path by UriUtils; setHead ignores an empty result
                // and keeps the previous photo.
                setHead(UriUtils.getPath(this, uri));
            }
        } else if (requestCode == RegSelectUnitListAct.REQUEST_CODE) {//单位
            UnitInfo info = (UnitInfo) data.getSerializableExtra("UnitInfo");
            // A null extra leaves the previous selection and its label untouched.
            if (info != null) {
                mUnitInfo = info;
                tv_select.setText(BaseUtil.getStringValue(info.enterpriseName));
            }
        } else if (requestCode == OrgListOneAct.REQUEST_CODE) {//编制
            OrgInfo info = (OrgInfo) data.getSerializableExtra("OrgInfo");
            if (info != null) {
                mOrgInfo = info;
                tv_select.setText(BaseUtil.getStringValue(info.orgName));
            }
        }
    }

    /**
     * Only a non-empty path replaces mHeadPath and the preview; Glide loads the image from the
     * local file.
     */
    private void setHead(String path) {
        if (!TextUtils.isEmpty(path)) {
            mHeadPath = path;
            Glide.with(this).load(new File(path)).into(iv_head);
        }
    }

    private void submit() {
        final String realname = et_realname.getText().toString().trim();
        if (TextUtils.isEmpty(realname)) {
            toast("请输入真实姓名！");
            return;
        }
        // The required selection depends on regType: mOrgInfo for TYPE_ORG, mUnitInfo otherwise.
        // The other one may be null.
        if (regType == TYPE_ORG ? mOrgInfo == null : mUnitInfo == null) {
            toast(regType == TYPE_ORG ? "请选择编制！" : "请选择单位！");
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("verToken", mVerToken);
        map.put("regPhone", mPhone);
        map.put("regPassword", mPwd);
        map.put("regRealname", realname);
        map.put("regTitle", et_title.getText().toString().trim());
        map.put("regReason", et_reason.getText().toString().trim());
        if (regType == TYPE_ORG) {
            map.put("regOrgId", BaseUtil.getStringValue(mOrgInfo.orgId));
        } else if (!TextUtils.isEmpty(mUnitInfo.enterpriseId)) {
            map.put("regEnterId", mUnitInfo.enterpriseId);
        } else {//新单位
            map.put("regEnterName", BaseUtil.getStringValue(mUnitInfo.enterpriseName));
            map.put("regEnterOrgId", BaseUtil.getStringValue(mUnitInfo.orgId));
            map.put("regEnterLocation", BaseUtil.getStringValue(mUnitInfo.enterpriseLocation));
            map.put("regEnterAddress", BaseUtil.getStringValue(mUnitInfo.enterAddress));
            map.put("regEnterLocationLat", BaseUtil.getStringValue(mUnitInfo.enterLocationLat));
            map.put("regEnterLocationLng", BaseUtil.getStringValue(mUnitInfo.enterLocationLng));
        }
        showLoading("提交中...");
        // 头像、新单位的营业执照和封面是本地图片，先上传OSS再提交
        new Thread() {
            @Override
            public void run() {
                boolean ok = upload(map, "regHeadIcon", mHeadPath);
                // Extra images are uploaded only for a new unit, and only after the head photo
                // succeeded. && stops at the licence if it fails, so the cover is then not
                // uploaded.
                if (ok && regType == TYPE_UNIT && TextUtils.isEmpty(mUnitInfo.enterpriseId)) {
                    ok = upload(map, "regEnterLicencePic", mUnitInfo.enterLicencePic)
                            && upload(map, "regEnterCover", mUnitInfo.enterprisePic);
                }
                final boolean uploaded = ok;
                // Hiding the loading state, showing toasts and starting the request all touch the
                // UI, so they are posted back to the main thread.
                runOnUiThread(() -> {
                    hideLoading();
                    if (uploaded) {
                        postSubmit(map);
                    } else {
                        toast("图片上传失败，请重试！");
                    }
                });
            }
        }.start();
    }

    /**
     * 上传一张本地图片，objectKey 放入 map；无图片时不上传
     */
    private boolean upload(Map<String, String> map, String key, String path) {
        // No local path counts as success and leaves key out of the map, so an optional image
        // never blocks submission.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        String objectKey = BaseUtil.uploadOSSPic(path, true);
        // The key is stored even when objectKey is empty, but the false return makes submit stop
        // before posting.
        map.put(key, objectKey);
        return !TextUtils.isEmpty(objectKey);
    }

    private void postSubmit(Map<String, String> map) {
        // Only success is overridden here; the form map is posted as built by submit and the
        // upload steps.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/reg/submit"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                // On success the user is sent to the audit progress screen for this phone number,
                // and this screen closes.
                toast("提交成功，请等待审核！");
                UserAuditProcessAct.show(RegAct_2.this, mPhone);
                finish();
            }
        });
    }
}
