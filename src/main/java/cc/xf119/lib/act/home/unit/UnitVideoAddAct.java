/*
 * Adds or edits one camera record for a unit and adjusts settings on the matching device. The
 * screen starts from the unit id, an optional existing record and a serial number; a null record
 * means add mode. processLogic fills the form and then starts a chain of requests: getToken, then
 * getDeviceInfo, which stores the first channel and then queries frame direction and storage
 * strategy. Confirm checks the form, uploads any newly taken cover on a worker thread, then posts
 * the record on the UI thread. The cloud-storage and rotate toggles send device settings that need
 * the device id and the channel found by that chain.
 */
package cc.xf119.lib.act.home.unit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.LcChannelInfoBean;
import cc.xf119.lib.bean.LcChannelInfoResult;
import cc.xf119.lib.bean.StrategyResult;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.bean.WebCamsForUnit;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.lechange.business.Business;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UnitVideoAddAct extends BaseAct {
    /**
     * Serial number passed at launch; it is the fallback device id in getDeviceId_2 and prefills
     * the param field in add mode.
     */
    private String mSeriNo;

    /**
     * Direction values sent by modifyFrameReverseStatus; getFrameReverseStatus compares against
     * the same "normal" text.
     */
    private static final String DIRECTION_REVERSE = "reverse";
    private static final String DIRECTION_NORMAL = "normal";
    ImageView iv_cover;
    EditText et_name;
    EditText et_location;
    EditText et_param;
    TextView tv_delete;

    private ImageView iv_open_cloud;
    private ImageView iv_rotate;

    private String mUnitId;
    private WebCamsForUnit mWebCams;
    /**
     * Path returned when a photo capture starts; onActivityResult reads it and then resets it to
     * "".
     */
    private String mTempPhotoPath = "";

    /**
     * Cover key sent on submit: the existing record's cover, or the key returned by uploading
     * mPath.
     */
    String mCoverObjectKey;
    /**
     * Local path of a newly taken, shrunk photo; when not empty, confirming uploads it before
     * submitting.
     */
    String mPath = "";

    private String mToken;
    /**
     * Starts at 0, is set by getStorageStrategy and becomes -1 if that request fails; a value
     * below 1 makes the cloud toggle open cloud recording first.
     */
    private int mStrategyStatus = 0;//存储策略
    /**
     * 1 means on and shows icon_m_x_2; setCloudStatus switches it between 1 and 2.
     */
    private int mCloudStatus; //云存储状态
    /**
     * Channel of the first channel in the device info; it stays 0 until getDeviceInfo succeeds and
     * is sent with every later device request.
     */
    private int mChannelId;
    /**
     * True when the frame direction is "normal"; it picks both the rotate icon and the direction
     * that is sent.
     */
    private boolean isNormal;

    /**
     * Extras param_1 to param_3 carry the unit id, the record (null for add mode) and the serial
     * number.
     */
    public static void show(Context context, String unitId, WebCamsForUnit webCams, String sn) {
        Intent intent = new Intent(context, UnitVideoAddAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", webCams);
        intent.putExtra("param_3", sn);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_video_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        iv_cover = (ImageView) findViewById(R.id.video_add_iv_cover);
        et_name = (EditText) findViewById(R.id.video_add_et_name);
        et_location = (EditText) findViewById(R.id.video_add_et_location);
        et_param = (EditText) findViewById(R.id.video_add_et_param);
        tv_delete = (TextView) findViewById(R.id.video_add_tv_delete);
        iv_open_cloud = (ImageView) findViewById(R.id.video_add_iv_open_cloud);
        iv_rotate = (ImageView) findViewById(R.id.video_add_iv_rotate);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.video_add_iv_cover, R.id.video_add_tv_delete,
                R.id.video_add_iv_open_cloud, R.id.video_add_iv_rotate});
    }

    @Override
    protected void processLogic() {
        mUnitId = ActUtil.getString(this, "param_1");
        mWebCams = (WebCamsForUnit) getIntent().getSerializableExtra("param_2");
        mSeriNo = ActUtil.getString(this, "param_3");
        if (mWebCams == null) {
            setTopTitle("添加");
        } else {
            setTopTitle("编辑");
        }
        mTVTopRight.setText("确定");

        updateUI();

        // Device settings depend on the token and channel this chain fills in, so toggling them
        // before it finishes sends channel 0.
        getToken();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideSoftInput(et_name, et_location, et_param);

        // The confirm button is the inherited top-right view, so it is matched by reference; the
        // other buttons are matched by id.
        if (v == mTVTopRight) {
            getObjectKeys();
        } else if (v.getId() == R.id.video_add_iv_cover) {
            // Only the permission request (code 100) happens in this branch; no photo is taken
            // until the cover is tapped again with permission granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                mTempPhotoPath = PictureUtil.takePhoto(this);
            }
        } else if (v.getId() == R.id.video_add_tv_delete) {//点击删除
            new OarageAlertDialog(this).builder().setMsg("是否确定删除？").setPositiveButton("确定", view -> remove())
                    .setNegativeButton("取消", null).show();
        } else if (v.getId() == R.id.video_add_iv_open_cloud) {//开启云存储
            // Example: a strategy of 0 or -1 calls openCloudRecord, which toggles status only
            // after it succeeds; a strategy of 1 or more toggles status directly.
            if (mStrategyStatus < 1) {
                openCloudRecord();
            } else {
                setCloudStatus();
            }
        } else if (v.getId() == R.id.video_add_iv_rotate) {//设备旋转  正像、镜像
            // The flag and icon change before the request is sent, and modifyFrameReverseStatus
            // sends the new value.
            isNormal = !isNormal;
            iv_rotate.setImageResource(isNormal ? R.drawable.icon_m_x_1 : R.drawable.icon_m_x_2);
            modifyFrameReverseStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput(et_name, et_location, et_param);
    }


    /**
     * 更新UI
     */
    public void updateUI() {
        // Add mode: prefill the param field with the serial and hide delete, so remove can only be
        // reached while editing.
        if (mWebCams == null) {
            if (!TextUtils.isEmpty(mSeriNo)) {
                et_param.setText(BaseUtil.getStringValue(mSeriNo));
            }
            tv_delete.setVisibility(View.GONE);
        } else {
            tv_delete.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mWebCams.buildingWebcamCover)) {
                // Keeping the existing key lets an edit be submitted without taking a new photo.
                mCoverObjectKey = mWebCams.buildingWebcamCover;
                GlideUtils.showRound(this, Config.getImageOrVideoPath(mCoverObjectKey), iv_cover, 10);
            }
            et_name.setText(BaseUtil.getStringValue(mWebCams.buildingWebcamName, ""));
            et_location.setText(BaseUtil.getStringValue(mWebCams.buildingWebcamLocation, ""));
            et_param.setText(BaseUtil.getStringValue(mWebCams.buildingWebcamParam, ""));
        }
    }

    /**
     * 校验输入，子线程上传封面后提交
     */
    private void getObjectKeys() {
        // The cover check passes with either an existing key or a newly taken photo.
        if (TextUtils.isEmpty(mCoverObjectKey) && TextUtils.isEmpty(mPath)) {
            toast("请拍摄封面！");
        } else if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            toast("请输入名称！");
            et_name.requestFocus();
        } else if (TextUtils.isEmpty(et_location.getText().toString().trim())) {
            toast("请输入位置！");
            et_location.requestFocus();
        } else if (TextUtils.isEmpty(et_param.getText().toString().trim())) {
            toast("请输入参数！");
            et_param.requestFocus();
        } else {
            showLoading();
            // The upload returns its key synchronously, so it runs off the UI thread; submit is
            // posted back because it reads the views and hides the loading view.
            new Thread() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(mPath)) {
                        // A new photo replaces the existing key; if the upload returns an empty
                        // key, submit sends cover as "".
                        mCoverObjectKey = BaseUtil.uploadOSSPic(mPath, true);
                    }
                    runOnUiThread(() -> submit());
                }
            }.start();
        }
    }

    /**
     * 上传封面之后，提交添加或编辑
     */
    final void submit() {
        hideLoading();
        Map<String, String> params = new HashMap<>();
        // An empty webcamId marks an add; the same modify endpoint handles both add and edit.
        params.put("webcamId", mWebCams != null && !TextUtils.isEmpty(mWebCams.buildingWebcamId)
                ? mWebCams.buildingWebcamId : "");
        params.put("enterpriseId", !TextUtils.isEmpty(mUnitId) ? mUnitId : "");
        params.put("cover", !TextUtils.isEmpty(mCoverObjectKey) ? mCoverObjectKey : "");
        params.put("name", et_name.getText().toString().trim());
        params.put("location", et_location.getText().toString().trim());
        params.put("param", et_param.getText().toString().trim());

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/webcam/modify"), params,
                new LoadingCallback<BaseResult>(this, true, null) {
                    @Override
                    public void success(BaseResult result) {
                        toast("操作成功");
                        finish();
                    }
                });
    }

    /**
     * 删除
     */
    private void remove() {
        Map<String, String> params = new HashMap<>();
        params.put("webcamId", mWebCams != null && !TextUtils.isEmpty(mWebCams.buildingWebcamId)
                ? mWebCams.buildingWebcamId : "");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/webcam/remove"), params,
                new LoadingCallback<BaseResult>(this, true, null) {
                    @Override
                    public void success(BaseResult result) {
                        toast("删除成功");
                        finish();
                    }
                });
    }


    /**
     * 获取token
     */
    private void getToken() {
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/lechange/accessToken"), null,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        // An empty token ends the chain, so no channel, direction or strategy is
                        // loaded.
                        if (!TextUtils.isEmpty(result.body)) {
                            mToken = result.body;
                            Business.getInstance().setToken(mToken);
                            getDeviceInfo();
                        }
                    }
                });
    }

    /**
     * 获取设备通道信息
     */
    private void getDeviceInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/lechange/bindAndGetDeviceInfo"), map,
                new LoadingCallback<LcChannelInfoResult>(this, true, null) {

                    @Override
                    public void success(LcChannelInfoResult result) {
                        // Only the first channel is used; a missing or empty list leaves
                        // mChannelId at 0 and the icons unchanged.
                        if (result != null && result.body != null && result.body.channels != null && result.body.channels.size() > 0) {
                            LcChannelInfoBean bean = result.body.channels.get(0);
                            mChannelId = bean.channelId;
                            mCloudStatus = bean.csStatus;
                            iv_open_cloud.setImageResource(mCloudStatus == 1 ? R.drawable.icon_m_x_2 : R.drawable.icon_m_x_1);

                            // Both requests send mChannelId, so they must be issued after it is
                            // assigned above.
                            getFrameReverseStatus();

                            getStorageStrategy();
                        }
                    }
                });
    }

    private String getDeviceId_2() {
        // Prefers the record's param and falls back to the launch serial; example: editing a
        // record whose param is "X" gives "X", while add mode gives the serial.
        return mWebCams != null && !TextUtils.isEmpty(mWebCams.buildingWebcamParam) ? BaseUtil.getStringValue(mWebCams.buildingWebcamParam) : BaseUtil.getStringValue(mSeriNo);
    }

    /**
     * 获取云存储策略
     */
    private void getStorageStrategy() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());
        map.put("channelId", mChannelId + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/lechange/getStorageStrategy"), map,
                new LoadingCallback<StrategyResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(StrategyResult result) {
                        if (result != null && result.body != null) {
                            mStrategyStatus = result.body.strategyStatus;
                        }
                    }

                    @Override
                    public void fail(String code, String msg, Exception e) {
                        // -1 stays below 1, so a later toggle tries openCloudRecord first.
                        mStrategyStatus = -1;
                    }
                });
    }

    /**
     * 开启云存储
     */
    private void openCloudRecord() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());
        map.put("channelId", mChannelId + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/lechange/openCloudRecord"), map,
                new LoadingCallback<StringResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(StringResult result) {
                        // Once cloud recording is open, the on/off state is switched through the
                        // device SDK.
                        setCloudStatus();
                    }
                });
    }

    /**
     * 设置云存储状态
     */
    private void setCloudStatus() {
        // Example: 1 becomes 2 and "off" is sent; the initial 0 or 2 becomes 1 and "on" is sent.
        // The icon changes before the result is known.
        mCloudStatus = mCloudStatus == 1 ? 2 : 1;
        iv_open_cloud.setImageResource(mCloudStatus == 1 ? R.drawable.icon_m_x_2 : R.drawable.icon_m_x_1);
        showLoading();

        String status = mCloudStatus == 1 ? "on" : "off";

        Business.getInstance().setStorageStartegy(getDeviceId_2(), mChannelId,
                status, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        // Message what 0 is treated as success; the loading view is hidden for
                        // either result.
                        if (msg.what == 0) {
                            Toast.makeText(UnitVideoAddAct.this, "设置成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UnitVideoAddAct.this, "设置失败", Toast.LENGTH_SHORT).show();
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * 获取设备画面正反显
     */
    private void getFrameReverseStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());
        map.put("channelId", mChannelId + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/lechange/frameReverseStatus"), map,
                new LoadingCallback<StringResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(StringResult result) {
                        if (result != null && !TextUtils.isEmpty(result.body)) {
                            // Any non-empty body other than "normal" is treated as reversed.
                            isNormal = result.body.equals("normal");
                            iv_rotate.setImageResource(isNormal ? R.drawable.icon_m_x_1 : R.drawable.icon_m_x_2);

                        }
                    }
                });
    }

    /**
     * 设置设备画面正反显
     */
    private void modifyFrameReverseStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());
        map.put("channelId", mChannelId + "");
        map.put("direction", isNormal ? DIRECTION_NORMAL : DIRECTION_REVERSE);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/lechange/modifyFrameReverseStatus"), map,
                new LoadingCallback<StringResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(StringResult result) {
                        toast("设置成功!");

                    }
                });
    }


    // 编辑封面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code handled for the cover photo taken with the path stored in
        // mTempPhotoPath.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                PictureUtil.galleryAddPic(this, mTempPhotoPath);
                // A shrunk copy becomes the cover; if none is produced, mPath keeps its earlier
                // value.
                String smallImagePath = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(smallImagePath)) {
                    mPath = smallImagePath;
                    iv_cover.setImageURI(Uri.fromFile(new File(mPath)));
                }
            } else {
                //删除
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            // Cleared in both cases, so a later result cannot reuse an old path.
            mTempPhotoPath = "";
        }
    }
}
