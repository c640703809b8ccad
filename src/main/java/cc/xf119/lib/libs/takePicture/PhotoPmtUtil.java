/*
 * Drives a single image slot bound to the common_photo_pmt view. Tapping the slot opens a sheet
 * with camera and gallery options, and the host activity must pass its results to onResult. The
 * slot holds two independent values: an object id set from outside, which loads a remote
 * thumbnail, and a local file path filled in by onResult. Neither one clears the other.
 */
package cc.xf119.lib.libs.takePicture;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.utils.GlideUtils;

import java.io.File;

public class PhotoPmtUtil {
    private BaseAct mAct;
    private ImageView iv_cover;
    private String mCoverObjectId;

    public PhotoPmtUtil(BaseAct act) {
        mAct = act;
        iv_cover = (ImageView) mAct.findViewById(R.id.common_photo_pmt);
        iv_cover.setOnClickListener(v -> clickView());
    }

    public void clickView() {
        new OarageSheetDialog(mAct).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener)
                .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener).show();
    }

    public String getCoverObjectId() {
        return mCoverObjectId;
    }

    public void setCoverObjectId(String objectId) {
        // A null or empty id is ignored, leaving the previous id and image unchanged. Otherwise
        // the "Android_Image_120_120" variant path is built through Config and shown rounded.
        if (!TextUtils.isEmpty(objectId)) {
            mCoverObjectId = objectId;
            String imgPath = Config.getImageOrVideoPath(objectId, "Android_Image_120_120");
            GlideUtils.showRound(mAct, imgPath, iv_cover, 3);
        }
    }

    private String path_cover;

    public String getCoverPath() {
        return path_cover;
    }

    /**
     * resultCode is ignored. The camera result's "path" extra becomes path_cover and is shown
     * through a file URI. For a gallery pick the URI is shown directly, while path_cover takes the
     * resolved path, which is null when resolution fails.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_TAKE_PHOTO && data != null) {
            path_cover = data.getStringExtra("path");
            Uri uri = Uri.fromFile(new File(path_cover));
            iv_cover.setImageURI(uri);
        } else if (requestCode == REQUEST_FROM_DCIM && data != null) {
            Uri uri = data.getData();
            path_cover = getRealFilePath(uri);
            iv_cover.setImageURI(uri);
        }

    }

    /**
     * 对话框参数 点击监听
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Case 1 opens RecordVedioAct with type 1 and case 2 the system image picker, each
            // under one of the constants below, which onResult matches on.
            switch (which) {
                case 1:
                    Intent intent1 = new Intent(mAct, RecordVedioAct.class);
                    intent1.putExtra("type",1);
                    mAct.startActivityForResult(intent1, REQUEST_TAKE_PHOTO);
                    break;
                case 2:
                    Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    mAct.startActivityForResult(intent2, REQUEST_FROM_DCIM);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any other request code that reaches onResult is ignored.
     */
    private static final int REQUEST_FROM_DCIM = 102;
    private static final int REQUEST_TAKE_PHOTO = 101;

    /**
     * File and scheme-less URIs give their path, and content URIs give the DATA column of their
     * first row. Other schemes, a null cursor, no rows or a missing column return null; the cursor
     * is closed after reading.
     */
    public String getRealFilePath(final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = mAct.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
