/*
 * Lets the user add or edit a picture entry of a plan: a description plus at least one photo, or
 * delete an existing entry. processLogic reads the extras, fills in the text and builds a photo
 * grid. In that grid, mPhotoPaths and the image tiles in ll_content are kept in step, and a fixed
 * "add" tile stays last. The top-right button runs getObjectKeys, which uploads local files on a
 * worker thread and joins all keys with commas. It then hands the keys to submit on the UI thread,
 * which posts item type 3 to itemModify. Delete asks for confirmation and then posts the item id
 * to itemDelete.
 */
package cc.xf119.lib.act.plan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <添加照片>
 */

public class PlanItemPicAct extends BaseAct {

    FlowLayout ll_content;
    EditText etContent;
    Button btn_delete;

    private String mItemId;
    private String mPlanId;
    private String mPics;
    private String mContent;
    private int mOrderBy = 0;

    /**
     * pics is a comma-separated list of existing entries that updateUI turns into tiles.
     */
    public static void show(Context context, String planId, String itemId, String content, String pics, int order){
        Intent intent = new Intent(context, PlanItemPicAct.class);
        intent.putExtra("param_1", planId);
        intent.putExtra("param_2", itemId);
        intent.putExtra("param_3", content);
        intent.putExtra("param_4", pics);
        intent.putExtra("param_5", order);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_item_pic_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        etContent = (EditText)findViewById(R.id.pi_pic_et_content);
        btn_delete = (Button) findViewById(R.id.pip_btn_delete);
        ll_content = (FlowLayout) findViewById(R.id.pi_pic_ll_content);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.pip_btn_delete);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.pip_btn_delete){
            new OarageAlertDialog(this).builder().setMsg("确定删除此模块？")
                    .setPositiveButton("确定", view -> delete())
                    .setNegativeButton("取消",null).show();
        }
    }

    @Override
    protected void processLogic() {
        mPlanId = ActUtil.getString(this, "param_1");
        mItemId = ActUtil.getString(this, "param_2");
        mContent = ActUtil.getString(this, "param_3");
        mPics = ActUtil.getString(this, "param_4");
        mOrderBy = getIntent().getIntExtra("param_5", 0);
        btn_delete.setVisibility(TextUtils.isEmpty(mItemId) ? View.GONE : View.VISIBLE);
        setTopTitle(TextUtils.isEmpty(mItemId) ? "添加图片" : "编辑图片");
        mTVTopRight.setText("完成");
        // Finishing does not submit directly: photos must be turned into object keys first.
        mTVTopRight.setOnClickListener(view -> getObjectKeys());

        // initPhotoView must run before updateUI. It sets mParams, which every tile uses, and
        // places the add tile that the loaded images are inserted before.
        initPhotoView();
        updateUI();
    }

    private void updateUI(){
        if(!TextUtils.isEmpty(mContent)){
            etContent.setText(mContent);
        }
        if(!TextUtils.isEmpty(mPics)){
            // Empty pieces are skipped. For example, "k1,,k2" gives tiles for k1 and k2 only.
            String[] pics = mPics.split(",");
            if(pics != null && pics.length > 0){
                for(String s : pics){
                    if(!TextUtils.isEmpty(s))
                        addImage(s);
                }
            }
        }
    }

    private void getObjectKeys(){
        mContent = etContent.getText().toString().trim();
        if(TextUtils.isEmpty(mContent)){
            toast("请输入描述！");
            etContent.requestFocus();
            return;
        }

        // An entry needs at least one photo, whether it was loaded from pics or newly taken.
        if(mPhotoPaths.size() <= 0){
            toast("至少需要一张照片！");
            return;
        }

        showLoading();
        // uploadOSSPic returns each key directly, so the whole loop runs off the UI thread while
        // the loading indicator shows.
        new Thread(){
            @Override
            public void run() {
                StringBuffer objectKeySB = new StringBuffer("");
                if(mPhotoPaths != null && mPhotoPaths.size() > 0){
                    for(int i=0; i<mPhotoPaths.size(); i++){
                        String filePath = mPhotoPaths.get(i);
                        // Entries that are already object keys are reused as they are; only local
                        // files are uploaded.
                        if(isObjectId(filePath)){
                            objectKeySB.append(filePath).append(",");
                        }else{
                            String objectKey = BaseUtil.uploadOSSPic(filePath, true);
                            objectKeySB.append(objectKey).append(",");
                        }
                    }
                }
                // A failed upload gives an empty key, so the list has an empty piece.
                if(objectKeySB.indexOf(",") == 0 || objectKeySB.indexOf(",,") >= 0){
                    // For example, keys "" and "k2" build ",k2,", which starts with a comma and is
                    // rejected here.
                    showUploadFailed();
                    return;
                }
                // Drops the trailing comma. For example, "k1,k2," becomes "k1,k2".
                if(objectKeySB.length() > 1){
                    objectKeySB.deleteCharAt(objectKeySB.length() - 1);
                }

                // submit starts the request and shows toasts, so it is posted back to the UI
                // thread.
                runOnUiThread(() -> submit(objectKeySB.toString()));
            }
        }.start();
    }

    final void submit(String pics){

        Map<String,String> map = new HashMap<>();
        map.put("planId",mPlanId);
        map.put("itemId",mItemId);
        // Type "3" is a picture entry, as opposed to "1" for directory entries.
        map.put("itemType","3");
        map.put("itemContent",mContent);
        map.put("itemPics", pics);
        map.put("itemOrderby", mOrderBy+"");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/itemModify"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                // said "添加成功！" also when an item was edited
                toast(TextUtils.isEmpty(mItemId) ? "添加成功！" : "修改成功！");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the camera result. On success the full shot is added to the gallery,
        // and a smaller copy is shown and queued. Otherwise the temporary file is deleted.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                PictureUtil.galleryAddPic(this, mTempPhotoPath);
                String smallPhotoPath = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(smallPhotoPath)){
                    addImage(smallPhotoPath);
                }
            } else {
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            // The path is cleared in both branches, so a later result never reuses a stale file.
            mTempPhotoPath = "";
        }
    }

    /*********************图片选择***********************************/

    private String mTempPhotoPath = "";
    /**
     * Each entry is either a local file path or an object key. The entries follow the same order
     * as the image tiles in ll_content.
     */
    final ArrayList<String> mPhotoPaths = new ArrayList<>();
    private LinearLayout.LayoutParams mParams = null;

    private void initPhotoView() {
        // Every tile, including the add tile, is an 85dp square.
        mParams = new LinearLayout.LayoutParams(dip2px(this, 85), dip2px(this, 85));
        addFixView();//添加一个最初始的 "加号"
    }

    public void addFixView() {
        View view_add = View.inflate(this, R.layout.photo_item, null);
        view_add.setLayoutParams(mParams);

        ImageView iv_icon_add = (ImageView) view_add.findViewById(R.id.photo_iv_icon);
        ImageView iv_delete_add = (ImageView) view_add.findViewById(R.id.photo_iv_delete);

        iv_delete_add.setVisibility(View.GONE);
        iv_icon_add.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
        view_add.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // New shots stop at nine photos. When storage permission is missing, only the
                // request is made, so the user must tap again after granting it.
                if (mPhotoPaths.size() >= 9) {
                    toast("达到最大照片数限制");
                } else if (ContextCompat.checkSelfPermission(PlanItemPicAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PlanItemPicAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
                } else {
                    mTempPhotoPath = PictureUtil.takePhoto(PlanItemPicAct.this);
                }
            }
        });
        // The add tile goes in first. Each image is then inserted at childCount - 1, so the add
        // tile always stays last.
        ll_content.addView(view_add, 0);

    }

    public void addImage(String path) {

        // Both the list and the grid are updated here; calling addSubImage alone would add a tile
        // without a path to upload.
        mPhotoPaths.add(path);
        addSubImage(path);

    }

    public void addSubImage(String path) {

        View view = View.inflate(this, R.layout.photo_item, null);
        view.setLayoutParams(mParams);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.photo_iv_icon);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.photo_iv_delete);
        // Object keys are loaded remotely through the path from Config; local files are shown
        // straight from disk.
        if(isObjectId(path))
            GlideUtils.load43(this, Config.getImageOrVideoPath(path), iv_icon);
        else
            iv_icon.setImageURI(Uri.fromFile(new File(path)));

        // The tag carries the path, so the handler can remove the matching list entry together
        // with its tile.
        iv_delete.setTag(path);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Object) drops the first equal string, so with duplicate paths the list
                // still loses exactly one entry per removed tile.
                mPhotoPaths.remove((String) v.getTag());
                ll_content.removeView((View) v.getParent());
            }
        });
        // Inserting at childCount - 1 places the image just before the add tile.
        ll_content.addView(view, ll_content.getChildCount() - 1);
    }

    /**
     * 是否是 ObjectId
     */
    public boolean isObjectId(String s){
        // Strings with this prefix count as keys that are already uploaded; null or empty strings
        // never do.
        if(!TextUtils.isEmpty(s) && s.startsWith("app/20"))
            return true;
        return false;
    }

    /**
     * Only reachable through the delete button, which is visible only when mItemId is non-empty.
     */
    private void delete(){
        Map<String,String> map = new HashMap<>();
        map.put("itemId",mItemId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/itemDelete"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("删除成功！");
                finish();
            }
        });
    }
}
