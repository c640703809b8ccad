/*
 * Collects a new car's name (required), plate number, frame number and an optional photo from the
 * camera or gallery, then posts them to the server. The chosen photo's path is shared in
 * mTempPhotoPath: the sheet listener sets it when starting a capture, onActivityResult replaces it
 * with a smaller copy or a gallery file path, and addCar uploads it before posting. The top-right
 * "完成" button triggers addCar, which takes the station id from the launch extra or else from the
 * logged-in user.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加车辆
 */
public class CarBindAddAct extends BaseAct {

    ImageView iv_carPic;     //车辆照片
    EditText et_carName;     //车辆名称
    EditText et_carNo;       //车牌号码
    EditText et_carFrameNo;  //车辆架号

    /**
     * Empty means no photo is chosen, and addCar then skips the upload.
     */
    private String mTempPhotoPath = "";   //拍照文件路径
    /**
     * Optional; when empty, addCar takes the station and org ids from the current user instead.
     */
    private String mUnitId;               //机构ID

    public static void show(Context context, String unitId) {
        Intent intent = new Intent(context, CarBindAddAct.class);
        intent.putExtra("param_1", unitId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.car_bind_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        iv_carPic = findViewById(R.id.car_bind_add_iv_carPic);
        et_carName = findViewById(R.id.car_bind_add_et_carName);
        et_carNo = findViewById(R.id.car_bind_add_et_carNo);
        et_carFrameNo = findViewById(R.id.car_bind_add_et_carFrameNo);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.car_bind_add_iv_carPic);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.car_bind_add_iv_carPic){
            takePhoto();
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("添加车辆");
        mTVTopRight.setText("完成");
        // The top-right text acts as the save button and runs addCar directly, with no confirm
        // step.
        mTVTopRight.setOnClickListener(view -> addCar());
        mUnitId = ActUtil.getString(this, "param_1");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard for all three edit fields whenever the screen pauses, such as when
        // the camera or gallery opens on top.
        hideSoftInput(et_carName, et_carNo, et_carFrameNo);
    }

    /**
     * 使用拍照/从相册选择方式
     */
    private void takePhoto() {
        // Both items share mListener, which tells them apart by the which value it receives.
        new OarageSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).
                addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue,mListener).
                addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue,mListener).show();
    }

    /**
     * 保存车辆
     */
    public void addCar(){
        //1.参数校验
        String carName = et_carName.getText().toString().trim();
        String carNo = et_carNo.getText().toString().trim();
        String carFrameNo = et_carFrameNo.getText().toString().trim();
        // Only the name is required; plate and frame numbers may be empty strings and are still
        // sent.
        if(TextUtils.isEmpty(carName)){
            toast("请输入车辆名称");
            et_carName.requestFocus();
            return;
        }

        //2.图片处理
        String coverObjectId = "";
        if(!TextUtils.isEmpty(mTempPhotoPath)) {
            // The upload is called synchronously here, so the save waits for it; its result
            // becomes carPic only if non-empty, otherwise the car is saved without a picture.
            coverObjectId = BaseUtil.uploadOSSPic(mTempPhotoPath, true);
        }

        //3.保存车辆
        Map<String, String> map = new HashMap<>();
        map.put("carName", carName);
        map.put("carPlateNumber", carNo);
        map.put("carFrameNumber", carFrameNo);
        // Example: a unitId of "u1" sends stationId=u1 and no orgId; an empty unitId with a
        // logged-in user sends stationId from manageredEnterpriseId and orgId from user.orgId;
        // with no user neither key is sent.
        if(!TextUtils.isEmpty(mUnitId)){
            map.put("stationId", mUnitId);
        }else{
            UserInfo user = MyApp.getUser_2();
            if(user != null){
                map.put("stationId", BaseUtil.getStringValue(user.manageredEnterpriseId));
                map.put("orgId", BaseUtil.getStringValue(user.orgId));
            }
        }
        if(!TextUtils.isEmpty(coverObjectId)) map.put("carPic", coverObjectId);
        // The request goes to the modify endpoint and carries no car id.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/station/car/modify"), map, new LoadingCallback<StringResult>(this, null) {
            @Override
            public void success(StringResult result) {
                toast("保存成功！");
                finish();
            }
        });
    }

    /**
     * 处理Activity返回请求
     * @param requestCode 请求码
     * @param resultCode 响应码
     * @param data 响应数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the file is registered with the gallery and the path is swapped for the
        // smaller copy; on cancel or failure the temp file is deleted and the path cleared so
        // addCar will not upload it.
        if(requestCode == 200){
            if(resultCode == Activity.RESULT_OK){
                PictureUtil.galleryAddPic(this, mTempPhotoPath);  //通知图库更新
                mTempPhotoPath = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if(!TextUtils.isEmpty(mTempPhotoPath)) {
                    setImage();
                }
            }else{
                PictureUtil.deleteTempFile(mTempPhotoPath);
                mTempPhotoPath = "";
            }
        }else if(requestCode == 6000 && data != null){
            Uri uri = data.getData();
            mTempPhotoPath = getRealFilePath(uri);
            if(!TextUtils.isEmpty(mTempPhotoPath)){
                setImage();
            }
        }
    }

    /**
     * 显示图片
     */
    private void setImage(){
        if(!TextUtils.isEmpty(mTempPhotoPath)){
            Glide.with(this).load(new File(mTempPhotoPath)).crossFade().into(iv_carPic);
        }
    }

    /**
     * A Uri with no scheme or a file scheme uses its path directly; a content Uri is queried for
     * the MediaStore DATA column and the first row is read; any other scheme, an empty cursor or a
     * missing column returns null.
     */
    public String getRealFilePath( Uri uri) {
        String data = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                data = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getContentResolver().query(uri,
                        new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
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
        }
        return data;
    }

    /**
     * 拍照处理/选择系统相册
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener = which -> {
        switch (which) {
            case 1: {// 拍照
                // The returned path is stored now so onActivityResult can find the captured file
                // when the result comes back.
                mTempPhotoPath = PictureUtil.takePhoto(CarBindAddAct.this);
            }
            break;
            case 2: {// 图库
                // Opens the system picker over external images; its result comes back to
                // onActivityResult under request code 6000.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 6000);
            }
            break;
        }
    };
}
