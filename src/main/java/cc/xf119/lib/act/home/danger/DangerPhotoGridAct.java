/*
 * Manages the photos attached to one chemical of one unit: it shows them in a grid and uploads new
 * ones taken with the camera or picked from the gallery. The launch intent carries a type, a unit
 * id and a chemical id; the type and unit id go to PhotoGridAdapter. The top-right text opens a
 * sheet that starts the camera or the gallery, onActivityResult turns the result into a file path,
 * and uploadPic sends it to OSS on a worker thread. mHandler brings the returned keys back to the
 * main thread, where doUpdate registers them with the server and reloads the grid.
 */
package cc.xf119.lib.act.home.danger;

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
import android.widget.GridView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PhotoGridAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.UnitDangerDetailResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class DangerPhotoGridAct extends BaseAct {

    public static void show(Context context, int type, String unitId, String dangerId) {
        Intent intent = new Intent(context, DangerPhotoGridAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", unitId);
        intent.putExtra("param_3", dangerId);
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

    @Override
    protected void findViews() {
        mGridView = (GridView) findViewById(R.id.photo_grid_view);
    }

    @Override
    protected void setListener() {

    }

    GridView mGridView;

    @Override
    protected void processLogic() {
        setTopTitle("管理图片");
        mTVTopRight.setText("上传");
        // Each tap builds a new sheet with two items, both reporting to mListener.
        mTVTopRight.setOnClickListener(v -> new OarageSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener).addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener).show());
        // The type defaults to 5 when the extra is absent.
        mType = getIntent().getIntExtra("param_1", 5);
        mUnitId = ActUtil.getString(this, "param_2");
        mDangerId = ActUtil.getString(this, "param_3");
        // The adapter is built after the extras are read because it takes the type and unit id.
        mAdapter = new PhotoGridAdapter(this, mType, mUnitId);
        mGridView.setAdapter(mAdapter);
    }

    private int mType;
    private String mUnitId = "";
    private String mDangerId = "";
    public PhotoGridAdapter mAdapter;
    /**
     * Created on the main thread along with the activity, so handleMessage runs there and can hide
     * the loading view and toast; a null or empty key string counts as a failed upload.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume fills the grid on first show and again whenever the screen
        // returns, such as after the camera or gallery.
        loadDangerInfo();
    }

    /**
     * Path of the camera photo in progress; set when the camera starts and reset once its result
     * is handled.
     */
    private String mTempPhotoPath = "";
    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Case 1 starts the camera, case 2 the gallery; any other value does nothing.
            switch (which) {
                case 1:
                    // Without storage write permission the camera is not started on this tap;
                    // permission is requested with code 100 instead.
                    if (ContextCompat.checkSelfPermission(DangerPhotoGridAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DangerPhotoGridAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        mTempPhotoPath = PictureUtil.takePhoto(DangerPhotoGridAct.this);
                    }

                    break;
                case 2:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // 6000 is the request code matched by the gallery branch of onActivityResult.
                    startActivityForResult(intent, 6000);
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 is treated as the camera result; this branch depends on mTempPhotoPath
        // still holding the path stored when the photo was started.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the photo is added to the gallery and the path of a smaller copy is
                // uploaded; an empty path from getSmallImagePath skips the upload.
                PictureUtil.galleryAddPic(DangerPhotoGridAct.this, mTempPhotoPath);
                String path = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(path))
                    uploadPic(path);
            } else {
                // 取消拍照，把相应的临时文件删除
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            // Cleared after both outcomes so a later result cannot reuse this path.
            mTempPhotoPath = "";
        } else if (requestCode == 6000) { // 相册选取
            // A cancelled pick gives null data and is ignored; otherwise the Uri is turned into a
            // file path, and an empty one is skipped.
            if (data != null) {
                Uri uri = data.getData();
                String path = getRealFilePath(uri);
                if (!TextUtils.isEmpty(path)) {
                    uploadPic(path);
                }
            }
        }
    }

    private void uploadPic(String imagePath) {
        // The loading view shown here is hidden by mHandler, which runs for both success and
        // failure.
        showLoading();
        // The OSS upload runs off the main thread. What uploadOSSPic returns goes through mHandler,
        // which passes a non-empty key to doUpdate.
        new Thread() {
            @Override
            public void run() {
                String objectKeys = BaseUtil.uploadOSSPic(imagePath, true);
                Message message = Message.obtain();
                message.obj = objectKeys;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Sends the unit id, chemical id and uploaded keys to the server; on success it reloads the
     * grid so the new photos appear.
     */
    private void doUpdate(String objectKeys) {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("chemicalId", mDangerId);
        map.put("objectKeys", objectKeys);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/chemical/media/upload"), map, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                toast("上传成功！");
                loadDangerInfo();
            }
        });
    }

    /**
     * Fetches this unit's record for the chemical; only its medias list is used, to fill the grid.
     */
    public void loadDangerInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("chemicalId", mDangerId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/chemical/detail"), map, new LoadingCallback<UnitDangerDetailResult>(this, true, null) {
            @Override
            public void success(UnitDangerDetailResult result) {
                if (result != null && result.body != null) {
                    // A null result or body leaves the grid as it was.
                    mAdapter.setList(result.body.medias);
                }
            }
        });
    }

    /**
     * 方法描述：uri转换真实路径
     */
    public String getRealFilePath(final Uri uri) {
        // Returns null for a null Uri, the path for a file or scheme-less Uri, the DATA column of
        // the first row for a content Uri, and null for any other scheme or when the query finds
        // nothing.
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = this.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex gives -1 when the column is absent, which leaves data null.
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
