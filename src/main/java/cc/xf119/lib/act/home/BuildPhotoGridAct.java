/*
 * Shows a building's photos in a grid and uploads new ones, taken with the camera or picked from
 * the gallery. The "上传" button opens a sheet whose choice starts either the camera or a gallery
 * pick, and onActivityResult turns each result into a local file path. uploadPic sends that file
 * to storage on a worker thread and passes the returned keys through mHandler to doUpdate, which
 * attaches them to the building on the server. loadBuildInfo fetches the building detail on every
 * resume and after each successful upload, and hands its media list to the adapter.
 */
package cc.xf119.lib.act.home;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PhotoGridAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.BuildDetailResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class BuildPhotoGridAct extends BaseAct {

    /**
     * The "param_1" and "param_2" extra keys must match the ones read in processLogic; the type is
     * handed to PhotoGridAdapter unchanged.
     */
    public static void show(Context context, int type, String buildId) {
        Intent intent = new Intent(context, BuildPhotoGridAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", buildId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.photo_grid_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    GridView mGridView;

    @Override
    protected void findViews() {
        mGridView = findViewById(R.id.photo_grid_view);
    }

    @Override
    protected void setListener() {
    }

    /**
     * Starts empty and is filled in processLogic, so requests sent before that carry an empty
     * building id.
     */
    private String mBuildId = "";

    @Override
    protected void processLogic() {
        setTopTitle("管理图片");

        mTVTopRight.setText("上传");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OarageSheetDialog(BuildPhotoGridAct.this).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener)
                        .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener)
                        .show();
            }
        });

        // Falls back to type 5 when the caller gave none; BuildUpdateAct also passes 5.
        mType = getIntent().getIntExtra("param_1", 5);
        mBuildId = ActUtil.getString(this, "param_2");
        // The adapter is created with no list; it gets its items only when loadBuildInfo succeeds.
        mAdapter = new PhotoGridAdapter(this, mType, mBuildId);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than processLogic also refreshes the grid on returning from
        // the camera, the gallery or any other screen.
        loadBuildInfo();
    }

    public PhotoGridAdapter mAdapter;
    private int mType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is treated as the camera result and relies on mTempPhotoPath, which was
        // set when the photo was started.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                // The full-size photo is added to the gallery, and a smaller copy from
                // getSmallImagePath is what gets uploaded; an empty path skips the upload.
                PictureUtil.galleryAddPic(this, mTempPhotoPath);
                String path = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(path)) {
                    uploadPic(path);
                }
            } else {
                // A cancelled or failed capture removes the temporary file instead of keeping it.
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            // Cleared on both branches so a later result cannot reuse the same temporary path.
            mTempPhotoPath = "";
        } else if (requestCode == 6000) {
            if (data != null) {
                Uri uri = data.getData();
                String filePath = getRealFilePath(uri);
                if (!TextUtils.isEmpty(filePath)) {
                    uploadPic(filePath);
                }
            }
        }
    }

    // 上传图片
    private void uploadPic(final String picPath) {
        showLoading();

        // The upload runs off the main thread. Its result goes through mHandler so that doUpdate
        // and hideLoading run on the thread that created the handler. An empty return value of
        // uploadOSSPic stops there with a failure toast.
        new Thread() {
            @Override
            public void run() {
                String ids = BaseUtil.uploadOSSPic(picPath, true);
                Message msg = Message.obtain();
                msg.obj = ids;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Handler() with no arguments binds to the creating thread's looper, which for this activity
     * field is the main thread, so hideLoading, toast and doUpdate can touch the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();

            String objectKeys = (String) msg.obj;
            if (TextUtils.isEmpty(objectKeys)) {
                toast("照片上传失败，请重试!");
                return;
            }
            doUpdate(objectKeys);
        }
    };

    /**
     * 上传图片
     *
     * @param objectKeys 已上传图片的 objectKey
     */
    private void doUpdate(String objectKeys) {
        // Sends the building id and the keys from uploadOSSPic as form fields; objectKeys is
        // passed on as the single string returned by the upload.
        Map<String, String> map = new HashMap<>();
        map.put("buildingId", mBuildId);
        map.put("objectKeys", objectKeys);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/building/media/upload"), map, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                toast("上传成功！");

                // Reloading after success makes the new photo appear through the adapter without
                // leaving the screen.
                loadBuildInfo();
            }
        });
    }

    private String mTempPhotoPath = "";    // 拍照产生的图片临时文件

    /**
     * Shared listener for both sheet entries.
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener =
            new OarageSheetDialog.OnSheetItemClickListener() {

                @Override
                public void onClick(int which) {
                    // The cases follow the order the items were added in processLogic: 1 for "拍照"
                    // (camera) and 2 for "从相册选取" (gallery).
                    switch (which) {
                        case 1: {
                            // 拍照时申请权限
                            if (ContextCompat.checkSelfPermission(BuildPhotoGridAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(BuildPhotoGridAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                            } else {
                                // Without the storage permission this tap only asks for it with
                                // request code 100 and does not start the camera. The returned
                                // path is kept so onActivityResult can find the photo later.
                                mTempPhotoPath = PictureUtil.takePhoto(BuildPhotoGridAct.this);
                            }
                        }
                        break;
                        case 2: {
                            // Opens the system picker over external images; the chosen content Uri
                            // comes back under request code 6000.
                            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickIntent, 6000);
                        }
                        break;
                    }
                }
            };

    // 建筑物详情
    public void loadBuildInfo() {
        // The "id" field carries the same building id used for uploads.
        Map<String, String> map = new HashMap<>();
        map.put("id", mBuildId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/building/detail"), map, new LoadingCallback<BuildDetailResult>(this, false, null) {
            @Override
            public void success(BuildDetailResult result) {
                // A null result or body leaves the grid as it is.
                if (result != null && result.body != null) {
                    mAdapter.setList(result.body.medias);
                }
            }
        });
    }

    public String getRealFilePath(final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content Uris the path is read from the DATA column of the first row; a missing
            // row or column leaves data null.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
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
        return data;
    }

}
