/*
 * Collects the details of a new unit (name, org, location, detailed address, licence photo and
 * cover photo) and returns them to the calling screen as a UnitInfo under the key "UnitInfo". A
 * location must be picked first. Its result stores lat/lng, resets the chosen org and preloads the
 * nearby orgs, and picking an org without a location only shows a toast. Both photo slots share
 * one picker, and isCoverModel, set before the picker opens, decides which path and ImageView a
 * returned image fills. Camera, gallery, location and org results all arrive through
 * onActivityResult, which switches on their request codes.
 */
package cc.xf119.lib.base.reg;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SelectAddressAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.OrgListResult;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.GlideUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegAddUnitAct extends BaseAct {

    /**
     * 添加单位
     */
    public static void show(Activity context) {
        Intent intent = new Intent(context,RegAddUnitAct.class);
        // The caller gets the result in its onActivityResult with request code REQUEST_CODE (10)
        // and, on success, a UnitInfo extra.
        context.startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.reg_add_unit_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle,mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_unitName = (EditText)findViewById(R.id.reg_add_unit_et_unitName);
        tv_org = (TextView)findViewById(R.id.reg_add_unit_tv_org);
        rl_selectOrg = (RelativeLayout)findViewById(R.id.reg_add_unit_rl_selectOrg);
        tv_unitLocation = (TextView)findViewById(R.id.reg_add_unit_tv_unitLocation);
        rl_selectLocation = (RelativeLayout)findViewById(R.id.reg_add_unit_rl_selectLocation);
        et_unitLocation2 = (EditText)findViewById(R.id.reg_add_unit_et_unitLocation2);
        iv_mapImage = (ImageView)findViewById(R.id.reg_add_unit_iv_mapImage);
        iv_zizaoPic = (ImageView)findViewById(R.id.reg_add_unit_iv_zizaoPic);
        iv_coverPic = (ImageView)findViewById(R.id.reg_add_unit_iv_coverPic);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this,new int[]{
                R.id.reg_add_unit_rl_selectOrg,
                R.id.reg_add_unit_rl_selectLocation,
                R.id.reg_add_unit_iv_zizaoPic,
                R.id.reg_add_unit_iv_coverPic,
        });
    }

    @Override
    protected void processLogic() {
        setTopTitle("添加单位");
        mTVTopRight.setText("完成");
        // The right-hand title button acts as submit: addUnit either toasts the first missing
        // field or finishes with a result.
        mTVTopRight.setOnClickListener((v)->{
            addUnit();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput(et_unitName,et_unitLocation2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.reg_add_unit_rl_selectOrg) {//选择单位所属编制
            // Orgs are looked up near the chosen coordinates, so without lat/lng there is nothing
            // to query; getOrgList(true) shows the sheet only after the request succeeds.
            if (TextUtils.isEmpty(mLat) || TextUtils.isEmpty(mLng)){
                toast("请选择单位位置！");
            } else {
                getOrgList(true);
            }
        } else if (id == R.id.reg_add_unit_rl_selectLocation) {//选择单位位置
            SelectAddressAct.show(this);
        } else if (id == R.id.reg_add_unit_iv_zizaoPic) {//营业执照图片
            /**
             * 先选择要上传的营业执照
             */
            takePhoto(false);
        } else if (id == R.id.reg_add_unit_iv_coverPic) {//单位封面图片
            /**
             * 先选择一张能代表单位的照片作为单位封面照片
             */
            takePhoto(true);
        }
    }

    public void selectOrg(){
        OarageSheetDialog dialog = new OarageSheetDialog(this).builder()
                .setTitle("选择编制")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // Sheet items are added in list order, so mOrgListener maps the 1-based item index back to
        // mOrgList with which - 1; with an empty list the dialog shows no items.
        if (mOrgList != null && mOrgList.size() >0){
            for(OrgInfo item: mOrgList){
                dialog.addSheetItem(item.orgName, OarageSheetDialog.SheetItemColor.Blue, mOrgListener);
            }
        }
        dialog.show();
    }

    private void takePhoto(boolean isCoverModel){
        // Stored before the picker opens because the image only returns later in onActivityResult,
        // where setImage reads this flag to choose the slot.
        this.isCoverModel = isCoverModel;
        new OarageSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照",OarageSheetDialog.SheetItemColor.Blue,mListener)
                .addSheetItem("从相册选取",OarageSheetDialog.SheetItemColor.Blue,mListener)
                .show();
    }

    /**
     * 添加单位
     */
    public void addUnit(){
        mUnitName = et_unitName.getText().toString().trim();//单位名称
        mLocation = tv_unitLocation.getText().toString().trim();//单位位置
        mAddress = et_unitLocation2.getText().toString().trim();//单位详细位置
        // Checks run in form order and only the first missing value is reported; e.g. a filled
        // name but no org toasts the org message, and nothing is returned.
        if (TextUtils.isEmpty(mUnitName)){
            toast("请填写单位名称！");
            et_unitName.requestFocus();
        } else if (TextUtils.isEmpty(mOrgId)){
            toast("请选择编制！");
        } else if (TextUtils.isEmpty(mLocation)){
            toast("请选择单位位置");
        } else if (TextUtils.isEmpty(mAddress)){
            toast("请输入单位详细位置");
        } else if (TextUtils.isEmpty(zizaoPath)){
            toast("请上传营业执照！");
        } else if (TextUtils.isEmpty(coverPath)){
            toast("请上传单位封面！");
        } else {
            // All eight values go back to the caller under the key "UnitInfo", including the
            // lat/lng from the location result and the two local image paths; RESULT_OK followed
            // by finish ends this screen.
            UnitInfo info = new UnitInfo(mUnitName,mOrgId,mLocation,mAddress,mLat,mLng,zizaoPath,coverPath);
            Intent intent = new Intent();
            intent.putExtra("UnitInfo",info);
            setResult(RESULT_OK,intent);
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: on success the photo at mTempPhotoPath is added to the gallery and a
        // compressed copy is shown, and on cancel the temp file is deleted. The path is cleared
        // either way so a later result cannot reuse it.
        if (requestCode == 200) {//拍照
            if (resultCode == RESULT_OK) {
                PictureUtil.galleryAddPic(this,mTempPhotoPath);
                String compressPath = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(compressPath)){
                    setImage(compressPath);
                }
            } else {
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            mTempPhotoPath = "";
        } else if (requestCode == 6000 && data != null) {//从相册选取图片
            Uri uri = data.getData();
            String filePath = getRealFilePath(uri);
            if (!TextUtils.isEmpty(filePath)) {
                setImage(filePath);
            }
        } else if (requestCode == 15){
            if (resultCode == RESULT_OK && data != null){
                OrgInfo info = (OrgInfo)data.getSerializableExtra("OrgInfo");
                if(info != null){
                    mOrgId = BaseUtil.getStringValue(info.orgId);
                    tv_org.setText(BaseUtil.getStringValue(info.orgName));
                }
            }
        } else if (requestCode == 2000 && data != null){//选择单位位置返回
            // A new location invalidates the org choice because orgs are listed by proximity, so
            // the old id, label and list are dropped, and the list is fetched again for the new
            // point without opening the sheet.
            mOrgId = "";
            tv_org.setText("");
            mOrgList.clear();
            String address = data.getStringExtra("address");
            mLat = data.getStringExtra("lat");
            mLng = data.getStringExtra("lng");
            getOrgList(false);
            // The address label and static map change only when address, lat and lng are all
            // present; lng comes before lat in the map URL, for both the centre and the marker.
            if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)){
                tv_unitLocation.setText(address);
                /**
                 * 加载静态地图
                 */
                String map_url = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&width=720&height=360&zoom=18&center="+mLng+","+mLat+"&markers="+mLng+","+mLat+"&markerStyles=l&qq-pf-to=pcqq.group";
                GlideUtils.load43(this, Config.getImageOrVideoPath(map_url),iv_mapImage);
            }
        }
    }

    /**
     * 查询附近编制
     */
    private void getOrgList(boolean isShowOrg){
        // On success the response body replaces mOrgList; a null result or body leaves the list as
        // it was, and in that case isShowOrg does not open the sheet.
        if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)){
            Map<String,String> paramsMap = new HashMap<>();
            paramsMap.put("lat",mLat);
            paramsMap.put("lng",mLng);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/reg/org/nearby"), paramsMap,new LoadingCallback<OrgListResult>(this,false,null) {

                @Override
                public void success(OrgListResult result) {
                    if (result != null && result.body != null){
                        mOrgList = result.body;
                        if (isShowOrg)
                            selectOrg();
                    }
                }

            });
        } else {
            toast("请选择单位位置！");
        }
    }

    /**
     * 显示图片
     */
    private void setImage(String path){
        // E.g. after takePhoto(true) the path becomes coverPath and fills the cover view; after
        // takePhoto(false) it becomes zizaoPath and fills the licence view.
        if (isCoverModel){//单位封面
            coverPath = path;
            Glide.with(this).load(new File(coverPath)).crossFade().into(iv_coverPic);
        } else {//营业执照
            zizaoPath = path;
            Glide.with(this).load(new File(zizaoPath)).crossFade().into(iv_zizaoPic);
        }
    }

    /**
     * Turns a Uri into a file path. A null Uri gives null, and a Uri with no scheme or a file
     * scheme gives its path. A content Uri gives the MediaStore DATA column of its first row. Any
     * other scheme, a null or empty cursor, or a missing column gives null.
     */
    public String getRealFilePath(final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            return uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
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

    /**
     * Same value as RegSelectUnitListAct.REQUEST_CODE; that screen launches this one and forwards
     * its result on this code.
     */
    public static final int REQUEST_CODE = 10;

    TextView tv_org;//所属编制
    RelativeLayout rl_selectOrg;//选择单位所属编制
    TextView tv_unitLocation;//单位位置
    RelativeLayout rl_selectLocation;//选择单位所在位置
    EditText et_unitLocation2;//单位详细位置
    ImageView iv_mapImage;//选中位置静态地图
    ImageView iv_zizaoPic;//营业执照图片
    ImageView iv_coverPic;//封面照片
    EditText et_unitName;//单位名称

    private boolean isCoverModel = false;//是否是单位封面
    /**
     * An empty string means not yet set; addUnit and the org lookup test these with
     * TextUtils.isEmpty.
     */
    private String mUnitName = "",mOrgId = "",mLocation = "",mAddress = "",mLat = "",mLng = "",zizaoPath = "",coverPath = "";
    private List<OrgInfo> mOrgList = new ArrayList<>();

    /**
     * 编制选择
     */
    public OarageSheetDialog.OnSheetItemClickListener mOrgListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // which is 1-based, so it must be at most the list size; e.g. with 3 orgs, which = 3
            // reads index 2.
            if (mOrgList != null && mOrgList.size() >= which){
                OrgInfo info = mOrgList.get(which - 1);
                mOrgId = info.orgId;
                tv_org.setText(info.orgName);
            }
        }
    };

    /*********** 选择照片 ***************/
    private String mTempPhotoPath = "";
    /**
     * 拍照选择
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1://照相

                    // PictureUtil.takePhoto returns the path the camera writes to; the camera
                    // branch of onActivityResult reads it back from this field.
                    mTempPhotoPath = PictureUtil.takePhoto(RegAddUnitAct.this);
                    break;
                case 2://相册选择
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // 6000 is the request code that the gallery branch of onActivityResult
                    // matches.
                    startActivityForResult(intent, 6000);
                    break;
            }
        }
    };

}
