/*
 * Collects an inspection of one key part and submits it: a description, the current location, one
 * or more photos and an optional video. Location starts when the screen opens, and getLocation
 * stores the coordinates and address shown in tv_address. A recorded video comes back through
 * onActivityResult with request code 100, while photos are gathered by PhotoMultiUtil. Tapping the
 * top-right button runs getObjectKeys, which validates the form, uploads the files on a worker
 * thread and joins the returned keys into objectKeys. Only then does it call submit on the UI
 * thread, so submit must not run before objectKeys is filled.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.location.BDLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * 部位巡检
 */

public class InstInspectionAct extends BaseAct{

    public String mInstId;
    TextView tv_address;  //位置
    LinearLayout ll_refresh;   //重定位
    ImageView iv_add_video;    //添加视频
    ImageView iv_delete;    //删除视频
    EditText et_desc;
    /**
     * -1 marks "no fix yet". getObjectKeys treats any latitude or longitude that is not above zero
     * the same way and refuses to submit.
     */
    private double mLat = -1, mLng = -1;
    /**
     * Written by the upload thread and read by submit, which runs only after the thread has set
     * it.
     */
    String objectKeys = "";  //多个图片地址用英文逗号分隔

    PhotoMultiUtil mPhotoMultiUtil;
    /**
     * Null or empty means no video: tapping the add button then records one, otherwise it plays
     * this file.
     */
    String mVideoPath;
    public static void show(Context context, String instId){
        Intent intent = new Intent(context, InstInspectionAct.class);
        intent.putExtra("param_1", instId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.inst_inspection_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tv_address = (TextView) findViewById(R.id.inst_inspection_tv_address);
        ll_refresh = (LinearLayout) findViewById(R.id.inst_inspection_ll_refresh);
        iv_add_video = (ImageView) findViewById(R.id.inst_inspection_iv_add_video);
        iv_delete = (ImageView) findViewById(R.id.inst_inspection_iv_delete);
        et_desc = (EditText) findViewById(R.id.inst_inspection_et_desc);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.inst_inspection_ll_refresh,
                R.id.inst_inspection_iv_add_video});
    }

    @Override
    protected void processLogic() {
        setTopTitle("部位巡检");
        mTVTopRight.setText("提交");
        mInstId = getIntent().getStringExtra("param_1");
        // getLocation below stores the coordinates and address that submission needs.
        LocationUtil locationUtil = new LocationUtil(this);
        locationUtil.startLocation();
        mPhotoMultiUtil = new PhotoMultiUtil(this);
        mPhotoMultiUtil.setCanSelect(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The top-right button reads "提交", set in processLogic.
        if (v == mTVTopRight) {   //提交
            getObjectKeys();
        } else {
            int id = v.getId();
            if (id == R.id.inst_inspection_iv_add_video) {   //视频
                if (TextUtils.isEmpty(mVideoPath)) {   //录制视频
                    Intent intent = new Intent(this, RecordVedioAct.class);
                    // Request code 100 is the one onActivityResult checks before taking the
                    // returned "path" as the video.
                    intent.putExtra("type", 2);
                    startActivityForResult(intent,100);
                } else {    //播放视频
                    playVideo();
                }
            } else if (id == R.id.inst_inspection_ll_refresh) {
                // getLocation hides this loading view on both its success and failure branches.
                showLoading("定位中...");
                LocationUtil locationUtil = new LocationUtil(this);
                locationUtil.startLocation();
            }
        }
    }

    /**
     * 获取oss key值
     */
    private void getObjectKeys() {
        // The checks run in order (location, description, at least one photo), and the first
        // failure shows a toast and stops before any upload.
        if (mLat <= 0 || mLng <= 0) {
            toast("定位失败，请重新定位！");
            return;
        }
        if (TextUtils.isEmpty(et_desc.getText().toString().trim())) {
            toast("请填写熟悉描述！");
            return;
        }
        if (mPhotoMultiUtil.getPhotos().size() <= 0) {
            toast("至少需要一张照片！");
            return;
        }
        showLoading();
        // Uploads run off the UI thread. Each call returns a key that is appended in order: the
        // video first, then each photo.
        Thread thread = new Thread(){
            @Override
            public void run() {
                // With a video key "v" and photo keys "a" and "b", the buffer becomes "v,a,b," and
                // then "v,a,b" after the trailing comma is removed. If photo "a" fails, the buffer
                // is "v,,b," and the check below stops the submission.
                StringBuffer objectKeySB = new StringBuffer("");
                if (!TextUtils.isEmpty(mVideoPath)) {
                    objectKeySB.append(BaseUtil.uploadOSSPic(mVideoPath, false)).append(",");
                }
                if (mPhotoMultiUtil.getPhotos() != null && mPhotoMultiUtil.getPhotos().size() > 0) {
                    for (int i = 0; i < mPhotoMultiUtil.getPhotos().size(); i++) {
                        objectKeySB.append(BaseUtil.uploadOSSPic(mPhotoMultiUtil.getPhotos().get(i), true)).append(",");
                    }
                }
                // A failed upload gives an empty key, so the list has an empty piece.
                if (objectKeySB.indexOf(",") == 0 || objectKeySB.indexOf(",,") >= 0) {
                    showUploadFailed();
                    return;
                }
                // Removes the comma that follows the last key. The length check skips this when
                // nothing was appended.
                if (objectKeySB.length() > 1) {   //删去最后一个，
                    objectKeySB.deleteCharAt(objectKeySB.length() -1);
                }
                objectKeys = objectKeySB.toString();
                // submit reads EditText and TextView contents and starts the request, so control
                // returns to the UI thread first.
                runOnUiThread(() -> {
                    hideLoading();
                    submit();
                });
            }
        };
        thread.start();
    }

    /**
     * 提交
     */
    final void submit() {
        // The location text is whatever tv_address shows, and the coordinates are the last fix
        // getLocation stored.
        Map<String, String> params = new HashMap<>();
        params.put("id", mInstId);
        params.put("inspectionDescription", et_desc.getText().toString().trim());
        params.put("inspectionLocation", tv_address.getText().toString().trim());
        params.put("inspectionLocationLat", mLat+"");
        params.put("inspectionLocationLng", mLng+"");
        params.put("objectKeys", objectKeys);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/inspection/create"),
                params, new LoadingCallback<BaseResult>(this, true, null) {
                    @Override
                    public void success(BaseResult result) {
                        toast("提交成功");
                        finish();
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to PhotoMultiUtil first. Only request code 100 with RESULT_OK and
        // a non-empty path counts as a video.
        mPhotoMultiUtil.onResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            if(!TextUtils.isEmpty(path) && requestCode== 100){
                addVideo(path);
            }
        }
    }

    @Override
    public void getLocation(BDLocation location) {
        // A null location leaves mLat and mLng as they were, so an earlier fix stays usable.
        if (location != null) {
            runOnUiThread(() -> {
                hideLoading();
                mLat = location.getLatitude();
                mLng = location.getLongitude();
                tv_address.setText(BaseUtil.getStringValue(location.getAddress().address));
            });
        } else {
            runOnUiThread(() -> {
                hideLoading();
                toast("定位失败！");
            });
        }
    }

    /**
     * 添加视频
     * @param path
     */
    private void addVideo(String path){
        mVideoPath = path;
        //生成缩略图
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath, 1);
        iv_add_video.setImageBitmap(bmp);
        iv_delete.setVisibility(View.VISIBLE);
        // Clearing the path makes the next tap on the add button record a new video instead of
        // playing the old one.
        iv_delete.setOnClickListener(view -> {
            mVideoPath = "";
            iv_add_video.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
            iv_delete.setVisibility(View.GONE);
        });
    }

    /**
     * 播放视频
     */
    private void playVideo(){
        BaseUtil.playVideo(this, mVideoPath);
    }
}
