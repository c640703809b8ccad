/*
 * Lets the user compose a task with a title, participants, an optional address, a description, an
 * optional recorded video and photos, and post it to the task-create endpoint. Picker screens are
 * launched from onClick, and their answers come back through onActivityResult, which fills the
 * address, coordinates, participant list and video path held in fields. Tapping the top-right view
 * runs getObjectKeys, which checks the inputs, uploads media on a worker thread and then hands the
 * joined keys to submit back on the UI thread. The PhotoMultiUtil built in processLogic holds the
 * photos and is read both by result handling and by the upload thread.
 */
package cc.xf119.lib.act.home.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.PersonSelectAct;
import cc.xf119.lib.act.home.SelectAddressAct;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskAddAct extends BaseAct {

    /**
     * Starts the screen with no extras, so every field begins at its default.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, TaskAddAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.task_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    EditText et_title;
    RelativeLayout rl_select_address;
    TextView tv_address;
    RelativeLayout rl_select_persion;
    TextView tv_persion;
    EditText et_desc;
    ImageView iv_add_video;
    ImageView iv_delete;

    @Override
    protected void findViews() {
        et_title = (EditText) findViewById(R.id.task_add_et_title);
        rl_select_address = (RelativeLayout) findViewById(R.id.task_add_rl_select_address);
        tv_address = (TextView) findViewById(R.id.task_add_tv_address);
        rl_select_persion = (RelativeLayout) findViewById(R.id.task_add_rl_select_persion);
        tv_persion = (TextView) findViewById(R.id.task_add_tv_persion);
        et_desc = (EditText) findViewById(R.id.task_add_et_desc);
        iv_add_video = (ImageView) findViewById(R.id.task_add_iv_add_video);
        iv_delete = (ImageView) findViewById(R.id.task_add_iv_delete);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.task_add_rl_select_address, R.id.task_add_iv_add_video, R.id.task_add_rl_select_persion});
    }

    PhotoMultiUtil mPhotoMultiUtil;
    /**
     * Local path of the recorded video; null or empty means there is no video, which makes the
     * add-video tap record instead of play.
     */
    String mVideoPath;

    protected void processLogic() {

        setTopTitle("发布任务");
        mTVTopRight.setText("提交");
        // Created here because onActivityResult and the upload thread both call into it.
        mPhotoMultiUtil = new PhotoMultiUtil(this);
    }

    public static final int GET_ADDRESS = 2000;

    public static final int GET_PERSON = 3000;

    /**
     * Participants chosen in the person picker; each picker result replaces the whole list, and
     * submission requires it to be non-empty.
     */
    private ArrayList<UserInfo> mSelectedList = new ArrayList<>();
    /**
     * Address and coordinates start empty, so submit always sends these three params, blank when
     * no address was picked.
     */
    private String mLocation = "";
    private String mLat = "";
    private String mLng = "";

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The submit view is matched by reference rather than by id, and the id checks below still
        // run after it.
        if (v == mTVTopRight) {
            getObjectKeys();
        }
        int id = v.getId();
        if (id == R.id.task_add_rl_select_address) {
            SelectAddressAct.show(this);
        } else if (id == R.id.task_add_iv_add_video) {
            // With no video yet, the tap opens the recorder with request code 100, which
            // onActivityResult routes to addVideo; once a video exists, the same tap plays it.
            if (TextUtils.isEmpty(mVideoPath)) {
                Intent intent = new Intent(this,RecordVedioAct.class);
                intent.putExtra("type",2);
                startActivityForResult(intent, 100);
            } else {
                playVideo();
            }
        } else if (id == R.id.task_add_rl_select_persion) {
            PersonSelectAct.show(this, mSelectedList, 100, "BASE_TASKER");
        }
    }

    /**
     * Checks the title, then the participants, then the description, stopping at the first empty
     * one with a toast; only when all three pass does it show loading and start uploads.
     */
    private void getObjectKeys() {
        final String title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            toast("请填任务标题！");
        } else if (mSelectedList == null || mSelectedList.size() <= 0) {
            toast("请选择参与人！");
        } else {
            // Joins user ids with commas and then drops the trailing one, e.g. ids 7 and 9 give
            // "7,9".
            final StringBuffer userIdSb = new StringBuffer("");
            for (UserInfo info : mSelectedList) {
                userIdSb.append(info.userId).append(",");
            }
            if (userIdSb.length() > 1) {
                userIdSb.deleteCharAt(userIdSb.length() - 1);
            }
            final String desc = et_desc.getText().toString().trim();
            if (TextUtils.isEmpty(desc)) {
                toast("请填写任务内容！");
            } else {
                showLoading();
                // Uploads run off the UI thread, and their keys are joined the same way: the video
                // key first, then each photo key in list order.
                new Thread() {
                    @Override
                    public void run() {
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
                            // A leading comma means the first key was empty and ",," means a later
                            // one was, e.g. keys "a", "", "b" build "a,,b,"; either case stops
                            // here before submit.
                            showUploadFailed();
                            return;
                        }
                        // Removes the trailing comma; with no video and no photos the buffer stays
                        // empty, and an empty objectKeys is sent.
                        if (objectKeySB.length() > 1) {
                            objectKeySB.deleteCharAt(objectKeySB.length() - 1);
                        }
                        // Switches back to the UI thread to hide loading and post, since the
                        // submit callback toasts and finishes the activity.
                        runOnUiThread(() -> {
                            hideLoading();
                            submit(title, userIdSb.toString(), desc, objectKeySB.toString());
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * Posts the task as type G_TASK_FORCED together with the stored location fields; on success it
     * toasts and closes the screen, and other outcomes are left to LoadingCallback.
     */
    final void submit(String title, String userIds, String desc, String objectKeys) {
        Map<String, String> params = new HashMap<>();
        params.put("taskType", "G_TASK_FORCED");
        params.put("taskName", title);
        params.put("executeUserIds", userIds);
        params.put("taskContent", desc);
        params.put("taskLocation", mLocation);
        params.put("taskLocationLat", mLat);
        params.put("taskLocationLng", mLng);
        params.put("objectKeys", objectKeys);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/task/create"), params, new LoadingCallback<BaseResult>(this, true, null) {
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
        // Every result goes to the photo helper first, before the result-code and data check, so
        // photo picks are handled there whatever the branches below do.
        mPhotoMultiUtil.onResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == GET_ADDRESS) {
                String address = data.getStringExtra("address");
                String lat = data.getStringExtra("lat");
                String lng = data.getStringExtra("lng");
                // Each extra is applied only when non-empty, so a reply that lacks lat or lng
                // keeps the earlier value.
                if (!TextUtils.isEmpty(address)) {
                    mLocation = address;
                    tv_address.setText(address);
                }
                if (!TextUtils.isEmpty(lat)) {
                    mLat = lat;
                }
                if (!TextUtils.isEmpty(lng)) {
                    mLng = lng;
                }
            } else if (requestCode == GET_PERSON) {
                ArrayList<UserInfo> infos = (ArrayList<UserInfo>) data.getSerializableExtra("list");
                if (infos != null) {
                    // Replaces the selection with the returned list and shows each name followed
                    // by "、", e.g. A and B show "A、B、"; a missing list blanks the label but keeps
                    // the old selection.
                    mSelectedList.clear();
                    mSelectedList = infos;
                    String name = "";
                    for (UserInfo info : infos) {
                        name += info.realname + "、";
                    }
                    tv_persion.setText(name);
                } else {
                    tv_persion.setText("");
                }
            } else {
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    // Only request code 100, the recorder launched from onClick, yields a video
                    // path here.
                    if (requestCode == 100) {
                        addVideo(path);
                    }
                }
            }
        }
    }

    /**
     * Stores the path, shows a thumbnail in the add slot and reveals the delete icon; that icon's
     * listener resets the path to empty, so the next tap on the slot records again.
     */
    private void addVideo(String path) {
        mVideoPath = path;
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath, 1);//压缩
        iv_add_video.setImageBitmap(bmp);
        iv_delete.setVisibility(View.VISIBLE);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVideoPath = "";
                iv_add_video.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
                iv_delete.setVisibility(View.GONE);
            }
        });
    }

    private void playVideo() {
        BaseUtil.playVideo(this, mVideoPath);
    }

}
