/*
 * Lets the user publish a duty record of one of four kinds (text, photo, video or live) against a
 * duty id taken from the launch intent. processLogic reads the kind, shows the matching panel and
 * hint, and starts a location request; getLocation later fills the address, latitude and
 * longitude. A click on mTVTopRight checks the id and location, then a worker thread uploads the
 * recorded video and each picked photo and joins the returned keys with commas. The joined keys go
 * back to the UI thread, where submit checks the input the kind needs and posts the record. On
 * success a live record opens a push stream at the URL in the response, and the other kinds close
 * the screen.
 */
package cc.xf119.lib.act.duty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.pushStream.CameraActivity;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.location.BDLocation;
import com.ksy.recordlib.service.core.KSYStreamerConfig;

import java.util.HashMap;
import java.util.Map;

public class DutyPhotoAct extends BaseAct {

    /**
     * Record kinds, sent to the server as dynamicType; processLogic treats any value other than 1,
     * 2 or 3 as text.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_LIVE = 3;

    /**
     * Read from the "param_1" extra and fixed for the life of the screen; it decides both the
     * layout and which input submit requires.
     */
    private int mDutyType;
    private String mDutyId;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.duty_photo_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_content = (TextView) findViewById(R.id.duty_photo_et);
        view_videoPanel = findViewById(R.id.duty_photo_rl_videoPanel);
        iv_add_video = (ImageView) findViewById(R.id.dutying_iv_add_video);
        iv_delete = (ImageView) findViewById(R.id.dutying_iv_delete);
        view_photoPanel = findViewById(R.id.duty_photo_ll_photoPanel);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, iv_add_video);
    }

    TextView et_content;
    View view_photoPanel, view_videoPanel;
    PhotoMultiUtil mPhotoMultiUtil;
    ImageView iv_add_video, iv_delete;
    @Override
    protected void processLogic() {
        // A missing extra gives TYPE_PHOTO, not TYPE_TEXT.
        mDutyType = getIntent().getIntExtra("param_1", TYPE_PHOTO);
        mDutyId = ActUtil.getString(this, "param_2");
        mPhotoMultiUtil = new PhotoMultiUtil(this);

        if (mDutyType == TYPE_PHOTO) {
            setTopTitle("拍照记录");
            view_videoPanel.setVisibility(View.GONE);
            view_photoPanel.setVisibility(View.VISIBLE);
            et_content.setHint("请输入图片描述");
        } else if (mDutyType == TYPE_VIDEO) {
            setTopTitle("视频记录");
            view_videoPanel.setVisibility(View.VISIBLE);
            view_photoPanel.setVisibility(View.GONE);
            et_content.setHint("请输入视频描述");
        } else if (mDutyType == TYPE_LIVE) {
            setTopTitle("直播记录");
            view_videoPanel.setVisibility(View.GONE);
            view_photoPanel.setVisibility(View.GONE);
            et_content.setHint("请输入直播描述");
        } else {
            setTopTitle("文字记录");//TYPE_TEXT
            view_videoPanel.setVisibility(View.GONE);
            view_photoPanel.setVisibility(View.GONE);
            et_content.setHint("请输入文字描述");
        }
        mTVTopRight.setText("发布");
        // The fix arrives later in getLocation, so publishing is refused until the address,
        // latitude and longitude are all non-empty.
        new LocationUtil(this).startLocation();
    }

    /**
     * Empty strings mean "no fix yet"; getObjectKeys checks exactly this.
     */
    private String mAddress = "";
    private String mLat = "";
    private String mLng = "";

    @Override
    public void getLocation(BDLocation location) {
        if (location != null) {
            runOnUiThread(() -> {
                hideLoading();
                if (location.getAddress() != null) {
                    mAddress = BaseUtil.getStringValue(location.getAddress().address);
                }
                mLat = BaseUtil.getStringValue(String.valueOf(location.getLatitude()));
                mLng = BaseUtil.getStringValue(String.valueOf(location.getLongitude()));
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTVTopRight) {
            getObjectKeys();//发布
        }

        // The same view records on the first tap and plays the video once mVideoPath is set.
        if (v == iv_add_video) {
            if (TextUtils.isEmpty(mVideoPath)) {
                Intent intent = new Intent(this, RecordVedioAct.class);
                intent.putExtra("type", 2);//录制视频
                // Request code 100 is the one onActivityResult accepts as a recorded video.
                startActivityForResult(intent, 100);
            } else {
                BaseUtil.playVideo(this, mVideoPath);
            }
        }
    }

    private void getObjectKeys() {
        // The id and location are checked before any upload starts, so a failed check costs no
        // network traffic.
        if (TextUtils.isEmpty(mDutyId)) {
            toast("参数错误!");
            return;
        }

        if (TextUtils.isEmpty(mAddress) || TextUtils.isEmpty(mLat) || TextUtils.isEmpty(mLng)) {
            toast("定位失败，请稍后再试!");
            return;
        }

        showLoading();
        // Uploads block, so they run off the UI thread, and the result goes back through
        // runOnUiThread because submit touches views.
        new Thread() {
            @Override
            public void run() {
                // Example: video key "v1" and photos "p1" and "p2" build "v1,p1,p2,", which the
                // trailing-comma step turns into "v1,p1,p2".
                final StringBuffer objectKeySB = new StringBuffer("");
                //拍摄视频
                if (!TextUtils.isEmpty(mVideoPath)) {
                    // The video is uploaded with the second argument false and photos with true.
                    objectKeySB.append(BaseUtil.uploadOSSPic(mVideoPath, false)).append(",");
                }

                //拍照记录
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
                //去除最后一个,
                if (objectKeySB.length() > 1) {
                    objectKeySB.deleteCharAt(objectKeySB.length() - 1);
                }

                runOnUiThread(() -> submit(objectKeySB.toString()));
            }
        }.start();
    }

    final void submit(String objectKeys) {
        // The loading view is closed before validation, so it also closes when an error toast
        // stops the post.
        hideLoading();

        // Photo and video records need at least one uploaded key, a text record needs non-blank
        // text, and a live record needs neither.
        String errorMsg = "";
        if (mDutyType == TYPE_PHOTO) {
            if (TextUtils.isEmpty(objectKeys)) {
                errorMsg = "请拍摄照片";
            }
        } else if (mDutyType == TYPE_VIDEO) {
            if (TextUtils.isEmpty(objectKeys)) {
                errorMsg = "请拍摄视频";
            }
        } else if (mDutyType == TYPE_TEXT) {
            if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                errorMsg = "请输入文字";
            }
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            toast(errorMsg);
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("dutyId", mDutyId);
        // The kind is sent as its number in text, for example "1" for a photo record.
        map.put("dynamicType", mDutyType + "");
        map.put("objectKeys", BaseUtil.getStringValue(objectKeys));
        map.put("content", et_content.getText().toString().trim());
        map.put("location", mAddress);
        map.put("locationLng", mLng);
        map.put("locationLat", mLat);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/duty/dynamic/create"), map, new LoadingCallback<StringResult>(this, null) {
            @Override
            public void success(StringResult result) {
                //打开直播
                if (mDutyType == TYPE_LIVE) {
                    //启动直播
                    startPushStream(result.body);
                } else {
                    toast("发布成功!");
                    finish();
                }
            }
        });
    }

    private void startPushStream(String url) {
        // An empty URL skips streaming, but the screen still closes below.
        if (!TextUtils.isEmpty(url)) {
            // Fixed stream settings: 15 fps, video bitrate 800, audio bitrate 32, software
            // encoding, landscape, camera 0, started automatically.
            int fps = 15;
            int videoBitrate = 800;
            int audioBitrate = 32;
            int videoSize = 0;
            boolean isHevcEnc = false;
            boolean isLandscape = true;
            int cameraId = 0;
            KSYStreamerConfig.ENCODE_METHOD encodeMethod = KSYStreamerConfig.ENCODE_METHOD.SOFTWARE;
            boolean showDebugInfo = false;
            boolean autoStart = true;

            CameraActivity.startActivity(getApplicationContext(), cameraId, url, fps, videoBitrate, audioBitrate,
                    videoSize, isHevcEnc, isLandscape, false, encodeMethod,
                    autoStart, false, false, showDebugInfo);
        }
        finish();
    }

    /**
     * Null until a video is recorded and "" after it is deleted; both count as "no video" for
     * TextUtils.isEmpty.
     */
    String mVideoPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is handed to mPhotoMultiUtil first; only request 100 with RESULT_OK,
        // non-null data and a non-empty "path" extra adds a video.
        mPhotoMultiUtil.onResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && null != data) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path) && requestCode == 100) {
                addVideo(path);
            }
        }
    }

    private void addVideo(String path) {
        mVideoPath = path;
        // ThumbnailUtils returns null when no frame can be read, and setImageBitmap(null) then
        // leaves the view empty.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        iv_add_video.setImageBitmap(bmp);
        iv_delete.setVisibility(View.VISIBLE);
        // Deleting clears mVideoPath, so the next tap on iv_add_video records again and the next
        // upload skips the video.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVideoPath = "";
                iv_add_video.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
                iv_delete.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The two extras are the ones processLogic reads back: the record kind and the duty id.
     */
    public static void show(Context fromActivity, int type, String dutyId) {
        Intent intent = new Intent(fromActivity, DutyPhotoAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", dutyId);
        fromActivity.startActivity(intent);
    }
}
