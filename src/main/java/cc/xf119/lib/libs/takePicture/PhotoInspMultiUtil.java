/*
 * Builds a growing set of photo tiles inside a FlowLayout of the hosting activity, with an add
 * tile that opens a sheet dialog for camera or album capture. Results the activity forwards to
 * onResult become file paths, which addImage records in mPhotoPaths and shows as a new tile placed
 * just before the add tile. Each photo tile keeps its path as its view tag, so deletion, cover
 * marking and the preview screen all key off that path. updateUI runs after every change and hides
 * the add tile once the photo count reaches the maximum.
 */
package cc.xf119.lib.libs.takePicture;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.WaterInspPhotoBroseAct;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.view.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用多张照片展示
 */
public class PhotoInspMultiUtil {
    private BaseAct mAct;
    /**
     * Square 55 dp size applied to every tile, the add tile included.
     */
    private LinearLayout.LayoutParams mParams = null;
    private TextView tv_title;
    private FlowLayout ll_content;
    /**
     * Paths in the order added; the list object itself is handed out by getPhotos.
     */
    private List<String> mPhotoPaths = new ArrayList<>();
    /**
     * Upper bound on photos; both the add tile's tap check and updateUI compare against it.
     */
    private int mMaxCount;

    private String mTitle;
    private String mTempPhotoPath = "";
    //封面图片
    private String mCoverPath;

    /**
     * One argument sets the maximum, two set the maximum and the title; a null array, no arguments
     * or any other count fall back to 9. The first element must be an Integer and the second a
     * String, or the casts throw ClassCastException.
     */
    public PhotoInspMultiUtil(BaseAct act, Object... maxCount) {
        this.mAct = act;
        if (maxCount != null && maxCount.length == 1) {
            this.mMaxCount = (Integer) maxCount[0];
        } else if (maxCount != null && maxCount.length == 2) {
            this.mMaxCount = (Integer) maxCount[0];
            this.mTitle = (String) maxCount[1];
        } else {
            this.mMaxCount = 9;
        }

        initPhotoView();
    }

    /**
     * 处理照片
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Code 200 is the camera request started by mListener; resultCode is not consulted, so
        // only non-null data with a non-empty path leads to a new tile.
        if (requestCode == 200 && null != data) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                PictureUtil.galleryAddPic(mAct, path);//将图片添加到相册
                addImage(path);
            }
        } else if (requestCode == 6000 && null != data) {
            // Code 6000 is the album pick; its URI is resolved to a file path, and a URI that
            // cannot be resolved adds nothing.
            Uri uri = data.getData();
            String path = getRealFilePath(uri);
            if (!TextUtils.isEmpty(path)) {
                addImage(path);
            }
        }
    }

    private void initPhotoView() {
        // Requires common_photo_tv_title and common_photo_ll_content in the activity layout; the
        // title keeps its layout text when none was passed.
        tv_title = (TextView) mAct.findViewById(R.id.common_photo_tv_title);
        if (!TextUtils.isEmpty(mTitle)) {
            tv_title.setText(mTitle);
        }

        ll_content = (FlowLayout) mAct.findViewById(R.id.common_photo_ll_content);
        mParams = new LinearLayout.LayoutParams(BaseAct.dip2px(mAct, 55), BaseAct.dip2px(mAct, 55));
        //ll_content添加一个默认图
        addFixView();
    }

    /**
     * 显示一张不动的照片
     */
    public void addFixView() {
        // The add tile gets no tag, which is how setCoverPath tells it apart from photo tiles.
        View view_add = View.inflate(mAct, R.layout.photo_item, null);
        view_add.setLayoutParams(mParams);
        ImageView iv_icon_add = (ImageView) view_add.findViewById(R.id.photo_iv_icon);
        ImageView iv_delete = (ImageView) view_add.findViewById(R.id.photo_iv_delete);

        iv_delete.setVisibility(View.GONE);
        iv_icon_add.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
        view_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks the dialog once the photo count has reached the maximum, a second guard
                // beside hiding the tile.
                if (mPhotoPaths.size() >= mMaxCount) {
                    mAct.toast("达到最大照片数限制");
                    return;
                }

                new OarageSheetDialog(mAct).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener).show();
            }
        });
        // Index 0 on the empty layout; later photos are inserted before the last child, so this
        // tile stays at the end.
        ll_content.addView(view_add, 0);
        updateUI();
    }


    /**
     * Counts children including the add tile: with a maximum of 9, nine photos give ten children,
     * 10 > 9, and the last child, the add tile, becomes invisible; a delete back to nine children
     * shows it again. INVISIBLE keeps its space in the layout.
     */
    private void updateUI() {
        int count = ll_content.getChildCount();
        //数量超过最大数时，隐藏添加图标图片
        if (count > mMaxCount) {
            ll_content.getChildAt(count - 1).setVisibility(View.INVISIBLE);
        } else {
            ll_content.getChildAt(count - 1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Duplicate paths are accepted and each gets its own tile.
     */
    public void addImage(final String path) {
        mPhotoPaths.add(path);
        addSubImage(path);
    }


    public void addSubImage(final String path) {
        View view = View.inflate(mAct, R.layout.insp_photo_item, null);
        view.setLayoutParams(mParams);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.insp_photo_iv_icon);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.insp_photo_iv_delete);
        TextView tv_cover = (TextView) view.findViewById(R.id.insp_photo_tv_cover);

        // New tiles start without the cover badge; only a later setCoverPath call marks one.
        tv_cover.setVisibility(View.GONE);
        iv_icon.setImageURI(Uri.fromFile(new File(path)));
        // Tapping opens the preview screen with all current paths and this tile's path; the cast
        // holds because mPhotoPaths is created as an ArrayList.
        iv_icon.setOnClickListener(v -> WaterInspPhotoBroseAct.show(mAct, (ArrayList<String>) getPhotos(), path));
        iv_delete.setOnClickListener(v -> {
            // Removes the first equal path from the list and the delete icon's parent view from
            // the layout, then refreshes the add tile's visibility.
            mPhotoPaths.remove(path);
            ll_content.removeView((View) v.getParent());
            updateUI();
        });

        //保存照片路径至View的tag中
        view.setTag(path);
        // getChildCount() - 1 places the tile just before the add tile, keeping photos in
        // insertion order.
        ll_content.addView(view, ll_content.getChildCount() - 1);

        updateUI();
    }

    /**
     * 设置封面图片
     */
    public void setCoverPath(String coverPath) {
        mCoverPath = BaseUtil.getStringValue(coverPath);
        // An empty path is stored but leaves every badge as it was.
        if (!TextUtils.isEmpty(mCoverPath)) {
            int count = ll_content.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = ll_content.getChildAt(i);
                Object tag = view.getTag();//取出照片路径
                if (tag != null && tag instanceof String) {
                    String path1 = (String) tag;
                    TextView tv_cover = (TextView) view.findViewById(R.id.insp_photo_tv_cover);
                    // The badge shows only on tiles whose path matches ignoring case and is hidden
                    // on all other photo tiles.
                    tv_cover.setVisibility(path1.equalsIgnoreCase(mCoverPath) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * 获取封面图片的路径
     */
    public String getCoverPath() {
        return mCoverPath;
    }

    /**
     * Returns the internal list itself, so callers see later additions and deletions, and their
     * own changes affect it too.
     */
    public List<String> getPhotos() {
        return mPhotoPaths;
    }

    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {

        @Override
        public void onClick(int which) {
            switch (which) {
                // Item 1 records through RecordVedioAct with type 1, answered under code 200 in
                // onResult; item 2 is answered under code 6000.
                case 1:
                    // 调用相机拍照
                    Intent intent = new Intent(mAct, RecordVedioAct.class);
                    intent.putExtra("type", 1);
                    mAct.startActivityForResult(intent, 200);
                    break;
                case 2:
                    // 从相册选择图片
                    Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    mAct.startActivityForResult(intent2, 6000);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Null URI gives null; no scheme or the file scheme gives the URI's path; a content URI yields
     * the DATA column of the query's first row, or null when absent; any other scheme gives null.
     */
    public String getRealFilePath(Uri uri) {
        String data = null;
        if (uri == null) {
            return data;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = mAct.getContentResolver().query(uri, new String[]{Images.ImageColumns.DATA}, null, null,
                    null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(Images.ImageColumns.DATA);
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
