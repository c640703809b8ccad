/*
 * Works like PhotoPmtUtil but is bound to common_photo_single_iv, with a settable default icon and
 * an option to hide the gallery choice. Tapping the view opens the sheet, and the host activity
 * forwards results to onResult, which stores the local path and shows the image. An object id set
 * from outside loads a remote thumbnail instead and is kept apart from the local path.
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
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.utils.GlideUtils;

import java.io.File;

public class PhotoSingleUtil {
    private BaseAct mAct;
    private ImageView iv_cover;
    private String mCoverObjectId;
    private boolean mCanSelectFormLocal = true;

    public PhotoSingleUtil(BaseAct act) {
        mAct = act;
        iv_cover = (ImageView) mAct.findViewById(R.id.common_photo_single_iv);
        iv_cover.setOnClickListener(v -> clickView());
    }


    /**
     * -1 means no default. The icon is replaced by any later image from setCoverObjectId or
     * onResult.
     */
    public void  setDefaultIcon(int resourceId){
        if(resourceId != -1 && iv_cover != null){
            iv_cover.setImageResource(resourceId);
        }
    }


    /**
     * mCanSelectFormLocal is read each time the sheet is built, so setCanSelect takes effect on
     * the next tap.
     */
    public void clickView() {
        OarageSheetDialog mOarageSheetDialog= new OarageSheetDialog(mAct).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true);
        mOarageSheetDialog.addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener);
            if (mCanSelectFormLocal) {
                mOarageSheetDialog.addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener);
            }
        mOarageSheetDialog.show();
    }

    /**
     * Unlike getCoverPath, this passes the stored id through BaseUtil.getStringValue instead of
     * returning it as stored.
     */
    public String getCoverObjectId() {
        return BaseUtil.getStringValue(mCoverObjectId);
    }

    /**
     * A null or empty id is ignored, keeping the current id and image. Otherwise the
     * "Android_Image_120_120" variant from Config is loaded rounded into the view.
     */
    public void setCoverObjectId(String objectId) {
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

    public void setCanSelect(boolean canSelectFormLocal){
        this.mCanSelectFormLocal = canSelectFormLocal;
    }

    /**
     * resultCode is not checked. Camera results supply a file path in the "path" extra. Gallery
     * picks supply a URI, which is shown directly while path_cover gets the resolved path, or null
     * if the URI cannot be resolved.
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
            // Case 1 launches RecordVedioAct with type 1 under REQUEST_TAKE_PHOTO, and case 2 the
            // system picker under REQUEST_FROM_DCIM; onResult matches on the same codes.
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

    private static final int REQUEST_FROM_DCIM = 102;
    private static final int REQUEST_TAKE_PHOTO = 101;

    /**
     * Scheme-less and file URIs return their path, and content URIs return the DATA column of
     * their first row. Other schemes, a null cursor, no rows or a missing column give null.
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
