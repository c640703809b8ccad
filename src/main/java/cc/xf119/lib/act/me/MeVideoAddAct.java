/*
 * Screen for adding, editing or deleting a camera entry and for switching its cloud recording and
 * picture flip. It opens either with a WebCamsForMe record for editing, or with a scanned device
 * parameter plus a code for adding. processLogic fills the form and then chains the calls: token,
 * then device info, then the flip and storage-strategy queries. Each step stores the channel id
 * and statuses that later clicks read. Save and delete post to the webcam modify and remove
 * endpoints and close the screen on success.
 */
package cc.xf119.lib.act.me;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import cc.xf119.lib.bean.WebCamsForMe;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.lechange.business.Business;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class MeVideoAddAct extends BaseAct {


    /**
     * Opens the screen in edit mode; the record travels under param_1 and is read back in
     * processLogic.
     */
    public static void show(Context context, WebCamsForMe webCams){
        Intent intent = new Intent(context, MeVideoAddAct.class);
        intent.putExtra("param_1", webCams);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in add mode with a pre-filled device parameter (param_2), which updateUI
     * locks, and a code (param_3) that submit sends back.
     */
    public static void show(Context context, String webcamParam, String code){
        Intent intent = new Intent(context, MeVideoAddAct.class);
        intent.putExtra("param_2", webcamParam);
        intent.putExtra("param_3", code);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.me_video_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_name = (EditText) findViewById(R.id.video_add_et_name);
        et_param = (EditText) findViewById(R.id.video_add_et_param);
        tv_delete = (TextView) findViewById(R.id.video_add_tv_delete);
        iv_open_cloud = (ImageView) findViewById(R.id.video_add_iv_open_cloud);
        iv_rotate = (ImageView) findViewById(R.id.video_add_iv_rotate);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.video_add_tv_delete, R.id.video_add_iv_open_cloud, R.id.video_add_iv_rotate);
    }

    @Override
    protected void processLogic() {
        // Each launcher sets only its own extras, so in edit mode mParam and mCode stay null and
        // in add mode mWebCams does; the title depends on mWebCams alone.
        mWebCams = (WebCamsForMe)getIntent().getSerializableExtra("param_1");
        mParam = ActUtil.getString(this, "param_2");
        mCode = ActUtil.getString(this, "param_3");

        if(mWebCams == null){
            setTopTitle("添加");
        } else{
            setTopTitle("编辑");
        }
        mTVTopRight.setText("确定");
        updateUI();
        // Until this chain finishes, mChannelId and mStrategyStatus stay 0, so an early cloud tap
        // goes to openCloudRecord with channel 0.
        getToken();
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        hideSoftInput(et_name, et_param);

        if(v == mTVTopRight){
            submit();
        } else if(v.getId() == R.id.video_add_tv_delete){
            new OarageAlertDialog(this).builder().setMsg("是否确定删除？")
                    .setPositiveButton("确定", clickView -> remove())
                    .setNegativeButton("取消", null)
                    .show();
        } else  if(v.getId() == R.id.video_add_iv_open_cloud){
            // A strategy status below 1 (the default 0, or -1 after a failed query) sends the tap
            // to openCloudRecord, which calls setCloudStatus itself on success.
            if(mStrategyStatus < 1){
                // 开通录像
                openCloudRecord();
            } else {
                // 开关录像
                setCloudStatus();
            }
        } else if(v.getId() == R.id.video_add_iv_rotate){
            // The flag and icon change first, so modifyFrameReverseStatus sends the new direction.
            isNormal = isNormal ? false: true;
            iv_rotate.setImageResource(isNormal ? R.drawable.icon_m_x_1: R.drawable.icon_m_x_2);
            // 更新状态
            modifyFrameReverseStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput(et_name, et_param);
    }

    /**
     * A pre-filled parameter takes priority over an edit record: the parameter field is locked and
     * delete is hidden. With neither, the blank form is for a new entry. Only the edit case shows
     * delete and fills both fields.
     */
    public void updateUI(){
        if(!TextUtils.isEmpty(mParam)){
            et_param.setText(mParam);
            et_param.setFocusable(false);
            et_param.setEnabled(false);
            tv_delete.setVisibility(View.GONE);
        } else if(mWebCams == null){
            tv_delete.setVisibility(View.GONE);
        } else {
            tv_delete.setVisibility(View.VISIBLE);
            et_name.setText(BaseUtil.getStringValue(mWebCams.webcamName));
            et_param.setText(BaseUtil.getStringValue(mWebCams.webcamParam));
        }
    }

    /**
     * Checks the name and then the parameter, stopping at the first empty one and focusing it.
     * Both add and edit post to the same modify endpoint.
     */
    private void submit() {
        String name = et_name.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            toast("请输入名称！");
            et_name.requestFocus();
            return;
        }

        String param = et_param.getText().toString().trim();
        if (TextUtils.isEmpty(param)) {
            toast("请输入参数！");
            et_param.requestFocus();
            return;
        }

        Map<String,String> params = new HashMap<>();
        // webcamId is empty whenever there is no edit record with an id, as in add mode.
        params.put("webcamId", mWebCams != null && !TextUtils.isEmpty(mWebCams.webcamId) ? mWebCams.webcamId : "");
        params.put("webcamName", name);
        params.put("webcamParam", param);
        // mCode is null in edit mode; the HashMap stores the null as it is.
        params.put("code", mCode);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/webcam/modify"), params, new LoadingCallback<BaseResult>(this, true, null) {

            @Override
            public void success(BaseResult result) {
                toast("操作成功");
                finish();
            }
        });
    }

    /**
     * Only reached from the delete dialog, and the delete button is shown only in edit mode, so
     * mWebCams is set here.
     */
    private void remove() {
        Map<String,String> params = new HashMap<>();
        params.put("webcamId", mWebCams != null && !TextUtils.isEmpty(mWebCams.webcamId) ? mWebCams.webcamId : "");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/webcam/remove"), params, new LoadingCallback<BaseResult>(this, true, null) {

            @Override
            public void success(BaseResult result) {
                toast("删除成功");
                finish();
            }
        });
    }

    /**
     * The token goes to the Business singleton, which setCloudStatus uses later. An empty body
     * ends the chain, leaving the channel and statuses at their defaults.
     */
    private void getToken(){
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/lechange/accessToken"), null, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                if (!TextUtils.isEmpty(result.body)) {
                    mToken = result.body;
                    Business.getInstance().setToken(mToken);
                    getDeviceInfo();
                }
            }
        });
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo(){
        // Only the first channel is used, and its id feeds every later device call. The flip and
        // strategy queries start only after that id is known; an empty channel list stops here.
        Map<String,String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/lechange/bindAndGetDeviceInfo"), map, new LoadingCallback<LcChannelInfoResult>(this, true, null) {

            @Override
            public void success(LcChannelInfoResult result) {
                if(result != null && result.body != null && result.body.channels != null && result.body.channels.size() > 0){
                    LcChannelInfoBean bean = result.body.channels.get(0);
                    mChannelId = bean.channelId;
                    mCloudStatus = bean.csStatus;
                    // A cloud status of 1 shows icon_m_x_2; any other value shows icon_m_x_1.
                    iv_open_cloud.setImageResource(mCloudStatus == 1 ? R.drawable.icon_m_x_2: R.drawable.icon_m_x_1);

                    getFrameReverseStatus();
                    getStorageStrategy();
                }
            }
        });
    }

    /**
     * Prefers the scanned parameter and falls back to the edit record's webcamParam. For example,
     * edit mode with webcamParam "ABC" and no param_2 returns "ABC".
     */
    private String getDeviceId_2(){
        String id = BaseUtil.getStringValue(mParam);
        if(TextUtils.isEmpty(id) && mWebCams != null && !TextUtils.isEmpty(mWebCams.webcamParam)){
            id = mWebCams.webcamParam;
        }
        return id;
    }

    /**
     * 获取存储策略
     */
    private void getStorageStrategy(){
        Map<String,String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());
        map.put("channelId", "" + mChannelId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/lechange/getStorageStrategy"), map, new LoadingCallback<StrategyResult>(this, mMaterialRefreshLayout) {

            @Override
            public void success(StrategyResult result) {
                if(result != null && result.body != null){
                    mStrategyStatus = result.body.strategyStatus;
                }
            }

            @Override
            public void fail(String code, String msg, Exception e){
                // Setting -1 on failure keeps the next cloud tap on the openCloudRecord path.
                mStrategyStatus = -1;
            }
        });
    }

    /**
     * 开通云存储
     */
    private void openCloudRecord(){
        Map<String,String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());
        // The channel id is sent as its decimal string, for example "0" before device info loads.
        map.put("channelId", "" + mChannelId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/lechange/openCloudRecord"), map, new LoadingCallback<StringResult>(this, mMaterialRefreshLayout) {

            @Override
            public void success(StringResult result) {
                setCloudStatus();
            }
        });
    }

    /**
     * 设置存储策略
     */
    private void setCloudStatus(){
        // 取反
        mCloudStatus = mCloudStatus == 1 ? 2: 1;
        iv_open_cloud.setImageResource(mCloudStatus == 1 ? R.drawable.icon_m_x_2: R.drawable.icon_m_x_1);

        showLoading();
        // 1 becomes 2 and any other value becomes 1, so an unset 0 turns into 1. Only 1 is sent as
        // "on"; every other value is sent as "off".
        String status = mCloudStatus == 1 ? "on" : "off";
        // The no-argument Handler binds to the calling UI thread, so handleMessage can update
        // views. A what of 0 counts as success. Any other value flips the status back, which
        // restores a previous 1 or 2, and redraws the icon.
        Business.getInstance().setStorageStartegy(getDeviceId_2(), mChannelId, status, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0){
                    Toast.makeText(MeVideoAddAct.this, "设置成功", Toast.LENGTH_SHORT).show();
                } else {
                    mCloudStatus = mCloudStatus == 1 ? 2: 1;
                    iv_open_cloud.setImageResource(mCloudStatus == 1 ? R.drawable.icon_m_x_2: R.drawable.icon_m_x_1);
                    Toast.makeText(MeVideoAddAct.this, "设置失败", Toast.LENGTH_SHORT).show();
                }
                // The loading indicator is hidden on both outcomes.
                hideLoading();
            }
        });
    }


    /**
     * Kept only to hand to Business.
     */
    private String mToken;
    /**
     * The first channel of the device; 0 until device info loads.
     */
    private int mChannelId;
    /**
     * 1 means recording is on, as setCloudStatus maps it; any other value is treated as off.
     */
    private int mCloudStatus;
    /**
     * Below 1 routes cloud taps to openCloudRecord instead of the on/off switch.
     */
    private int mStrategyStatus = 0;

    private WebCamsForMe mWebCams;
    private String mParam;
    private String mCode;

    EditText et_name;
    EditText et_param;
    TextView tv_delete;
    private ImageView iv_open_cloud;

    private ImageView iv_rotate;
    /**
     * True when the server reports the normal direction; flipped on each rotate tap.
     */
    private boolean isNormal;
    private static final String DIRECTION_NORMAL = "normal";
    private static final String DIRECTION_REVERSE = "reverse";
    /**
     * 获取视频反转状态
     */
    private void getFrameReverseStatus(){
        Map<String,String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());
        map.put("channelId", "" + mChannelId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/lechange/frameReverseStatus"), map, new LoadingCallback<StringResult>(this, mMaterialRefreshLayout) {

            @Override
            public void success(StringResult result) {
                if(result != null && !TextUtils.isEmpty(result.body)){
                    // Any non-empty body other than "normal" counts as reversed.
                    isNormal = result.body.equals(DIRECTION_NORMAL);
                    iv_rotate.setImageResource(isNormal ? R.drawable.icon_m_x_1 : R.drawable.icon_m_x_2);
                }
            }
        });
    }
    /**
     * 修改视频反转状态
     */
    private void modifyFrameReverseStatus(){
        Map<String,String> map = new HashMap<>();
        map.put("deviceId", getDeviceId_2());
        map.put("channelId", "" + mChannelId);
        map.put("direction", isNormal ? DIRECTION_NORMAL: DIRECTION_REVERSE);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/lechange/modifyFrameReverseStatus"), map, new LoadingCallback<StringResult>(this, mMaterialRefreshLayout) {

            @Override
            public void success(StringResult result) {
                toast("设置成功!");
            }
        });
    }
}
