/*
 * Lets a user handle one task by collecting a location, a text description, an optional recorded
 * video and photos, uploading the media and posting everything to the task dispose endpoint.
 * processLogic reads the object id and task type that show put in the Intent, then starts
 * locating. getLocation stores the coordinates and address that the submit checks rely on. The
 * top-right button runs getObjectKeys, which uploads files on a background thread and hands the
 * joined keys to submit on the UI thread. onActivityResult sends results to the photo helper and,
 * for request 100, to addVideo.
 */
package cc.xf119.lib.act.home.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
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
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.location.BDLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务执行
 */
public class TaskExecuteAct extends BaseAct {
    /**
     * Object id and task type come from the "param_1" and "param_2" extras and are sent unchanged
     * with the submit.
     */
    public String mObjectId;
    public String mTaskType;
    TextView tv_address;
    LinearLayout ll_refresh;
    ImageView iv_add_video;
    ImageView iv_delete;
    EditText et_desc;

    PhotoMultiUtil mPhotoMultiUtil;
    /**
     * Local path of the recorded video. Empty or null means there is no video: the add-video
     * button then records instead of plays, and no video is uploaded.
     */
    String mVideoPath;
    /**
     * Both start at -1, so getObjectKeys refuses to submit until getLocation has stored a real
     * position.
     */
    private double mLat = -1;
    private double mLng = -1;


    /**
     * These extra keys must match the ones processLogic reads back.
     */
    public static void show(Context context, String objectId, String taskType) {
        Intent intent = new Intent(context, TaskExecuteAct.class);
        intent.putExtra("param_1", objectId);
        intent.putExtra("param_2", taskType);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.task_execute_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tv_address = (TextView) findViewById(R.id.task_execute_tv_address);
        ll_refresh = (LinearLayout) findViewById(R.id.task_execute_ll_refresh);
        iv_add_video = (ImageView) findViewById(R.id.task_execute_iv_add_video);
        iv_delete = (ImageView) findViewById(R.id.task_execute_iv_delete);
        et_desc = (EditText) findViewById(R.id.task_execute_et_desc);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.task_execute_ll_refresh, R.id.task_execute_iv_add_video});
    }

    @Override
    protected void processLogic() {
        setTopTitle("任务处理");
        mTVTopRight.setText("提交");
        mObjectId = ActUtil.getString(this, "param_1");
        mTaskType = ActUtil.getString(this, "param_2");

        // 获取定位信息
        LocationUtil mLocation = new LocationUtil(this);
        mLocation.startLocation();
        mPhotoMultiUtil = new PhotoMultiUtil(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTVTopRight) {
            // 提交
            getObjectKeys();
        }

        int id = v.getId();
        if (id == R.id.task_execute_iv_add_video) {
            if (TextUtils.isEmpty(mVideoPath)) {
                // 去录制视频
                Intent intent = new Intent(this, RecordVedioAct.class);
                intent.putExtra("type", 2);
                // Request code 100 is the code onActivityResult checks before treating the
                // returned "path" as a video.
                startActivityForResult(intent, 100);
            } else {
                // 播放视频
                playVideo();
            }
        } else if (id == R.id.task_execute_ll_refresh) {
            // 重新定位
            showLoading("定位中...");
            // A new LocationUtil is created for each refresh. The loading dialog is hidden when
            // getLocation receives a location or null.
            LocationUtil mLocation = new LocationUtil(this);
            mLocation.startLocation();
        }
    }

    /**
     * 获取文件objectKey
     */
    private void getObjectKeys() {
        // Both coordinates must have been set by getLocation and be positive, and the -1 defaults
        // fail this check.
        if (mLat <= 0 || mLng <= 0) {
            toast("定位失败，请重新定位！");
            return;
        }
        if (TextUtils.isEmpty(et_desc.getText().toString().trim())) {
            toast("请输入文字描述！");
            return;
        }
        showLoading();
        // Uploads run on a new thread so the UI thread is not blocked, and each returned key is
        // followed by a comma.
        new Thread() {// 开启线程上传文件
            @Override
            public void run() {
                StringBuffer objectKeySB = new StringBuffer("");
                if (!TextUtils.isEmpty(mVideoPath)) {// 视频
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

                // Drops the trailing comma, so keys "v1" and "p1" give "v1,p1," and then "v1,p1".
                // With no video and no photos the buffer stays empty, and an empty objectKeys is
                // sent.
                if (objectKeySB.length() > 1) {
                    objectKeySB.deleteCharAt(objectKeySB.length() - 1);
                }
                // submit reads the EditText and TextView, so it is posted back to the UI thread.
                runOnUiThread(() -> submit(objectKeySB.toString()));
            }
        }.start();
    }

    /**
     * Builds the form from the trimmed description, the address text shown in tv_address and the
     * coordinates as decimal strings. On success it shows a toast and closes the screen.
     */
    final void submit(String objectKeys) {
        Map<String, String> params = new HashMap<>();
        params.put("objectId", mObjectId);
        params.put("taskType", mTaskType);
        params.put("taskExecContent", et_desc.getText().toString().trim());
        params.put("taskExecuteLocation", tv_address.getText().toString().trim());
        params.put("taskExecuteLocationLat", mLat + "");
        params.put("taskExecuteLocationLng", mLng + "");
        params.put("objectKeys", objectKeys);
        String url = Config.getRealURL(TaskExecuteAct.this, "%s/task/dispose");
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<BaseResult>(this, true, null) {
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
        // Every result is passed to the photo helper before the video check, so the helper's own
        // requests are handled there.
        mPhotoMultiUtil.onResult(requestCode, resultCode, data);
        // A video is added only when recording returned RESULT_OK with a non-empty "path" extra
        // under request code 100.
        if (resultCode == RESULT_OK && null != data) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                if (requestCode == 100) {
                    addVideo(path);
                }
            }
        }
    }

    @Override
    public void getLocation(BDLocation location) {
        super.getLocation(location);
        if (null != location) {
            // Both branches touch views, so the work is posted to the UI thread. The coordinates
            // are stored even when the address is missing, and in that case the address text stays
            // unchanged.
            TaskExecuteAct.this.runOnUiThread(() -> {
                hideLoading();
                mLat = location.getLatitude();
                mLng = location.getLongitude();
                if (location.getAddress() != null) {
                    tv_address.setText(BaseUtil.getStringValue(location.getAddress().address));
                }
            });
        } else {
            TaskExecuteAct.this.runOnUiThread(() -> {
                hideLoading();
                toast("定位失败！");
            });
        }
    }


    /**
     * 添加显示视频
     */
    private void addVideo(String path) {
        mVideoPath = path;
        // The MINI_KIND thumbnail of the video replaces the add icon.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        iv_add_video.setImageBitmap(bmp);
        iv_delete.setVisibility(View.VISIBLE);
        // Deleting clears the path and restores the add icon, so the next tap records again and
        // the video is left out of the upload.
        iv_delete.setOnClickListener((view) -> {
            mVideoPath = "";
            iv_add_video.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
            iv_delete.setVisibility(View.GONE);
        });
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        BaseUtil.playVideo(this, mVideoPath);
    }
}
