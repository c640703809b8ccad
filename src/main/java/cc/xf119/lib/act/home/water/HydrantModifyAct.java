/*
 * Edits an existing hydrant's number, description, cover photo and four direction photos.
 * loadDetail fetches the record by the id from show() and updateUI puts its text and stored
 * picture keys into the fields and the two photo helpers. Pressing the top-right button runs
 * getObjectKeys, which validates the input and then uploads any newly taken local photos on a
 * background thread. It then calls submit on the UI thread with the resulting keys.
 * onActivityResult passes camera or picker results to both photo helpers, which hold the local
 * paths that getObjectKeys later checks.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.HydrantDetailResult;
import cc.xf119.lib.bean.HydrantInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.HydrantPhotoUtil;
import cc.xf119.lib.libs.takePicture.PhotoSingleUtil;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class HydrantModifyAct extends BaseAct {
	public static void show(Context context,String hydrantId){
		Intent intent = new Intent(context, HydrantModifyAct.class);
		intent.putExtra("param_1", hydrantId);
		context.startActivity(intent);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}
	
	/**
	 * Set from the "param_1" extra and sent as both the detail "id" and the modify
	 * "fireHydrantId".
	 */
	private String mHydrantId;//消火栓id
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.hydrant_modify_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft,mTVTopTitle,mTVTopRight);
	}

	private EditText et_no/*编号*/,
		et_desc;/*消火栓描述*/
	@Override
	protected void findViews() {
		et_no = (EditText) findViewById(R.id.hydrant_modify_et_no);
		et_desc = (EditText) findViewById(R.id.hydrant_modify_et_desc);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, new int[]{
				R.id.hydrant_add_rl_select_shape/*封面照片*/,
				R.id.hydrant_modify_iv_d/*东方向图片*/,
				R.id.hydrant_modify_iv_n/*南方向图片*/,
				R.id.hydrant_modify_iv_x/*西方向图片*/,
				R.id.hydrant_modify_iv_b/*北方向图片*/});
	}
	
	PhotoSingleUtil mPhotoSingleUtil;
	HydrantPhotoUtil mHydrantPhotoUtil;
	@Override
	protected void processLogic() {
		setTopTitle("编辑");
		mTVTopRight.setText("完成");
		
		mHydrantId = ActUtil.getString(this, "param_1");
		
		mPhotoSingleUtil = new PhotoSingleUtil(this);
		mHydrantPhotoUtil = new HydrantPhotoUtil(this);
		
		loadDetail();
	}

	public void loadDetail(){
		// Without an id, no request is made and the form stays empty.
		if(TextUtils.isEmpty(mHydrantId)){
			toast("参数错误！");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mHydrantId);
		
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/firehydrant/detail"), map, 
				new LoadingCallback<HydrantDetailResult>(this, mMaterialRefreshLayout) {
			@Override
			public void success(HydrantDetailResult result) {
				if(result!=null&&result.body!=null){
					updateUI(result.body);
				}
			}
		});
	}
	
	private void updateUI(HydrantInfo info){
		if(info!=null){
			//消火栓编号
			et_no.setText(BaseUtil.getStringValue(info.fireHydrantSerialNumber));
			//消火栓描述
			et_desc.setText(BaseUtil.getStringValue(info.fireHydrantDescription));
			//消火栓总图
			mPhotoSingleUtil.setCoverObjectId(BaseUtil.getStringValue(info.fireHydrantPic));
			//D,EAST,"东方向图片"
			mPicObjD = BaseUtil.getStringValue(info.fireHydrantPicEast);
			//X,WEST,"西方向图片"
			mPicObjX = BaseUtil.getStringValue(info.fireHydrantPicWest);
			//N,SOUTH,"南方向图片"
			mPicObjN = BaseUtil.getStringValue(info.fireHydrantPicSouth);
			//B,NORTH,"北方向图片"
			mPicObjB = BaseUtil.getStringValue(info.fireHydrantPicNorth);
			/*
			 * 11,东方向图
			 * 12,西方向图
			 * 13,南方向图
			 * 14,北方向图
			 */
			mHydrantPhotoUtil.setPicObjectId(11, mPicObjD);
			// Slot numbers 11 to 14 are the keys used later with getPicPath to find new local
			// photos for east, west, south and north.
			mHydrantPhotoUtil.setPicObjectId(12, mPicObjX);
			mHydrantPhotoUtil.setPicObjectId(13, mPicObjN);
			mHydrantPhotoUtil.setPicObjectId(14, mPicObjB);
		}
	}
	
	/**
	 * mPicObjAll is filled only in the upload thread. The four direction keys start as the stored
	 * keys from updateUI, and the thread replaces each one that has a new local photo.
	 */
	String mPicObjAll = "";
	String mPicObjD = "";
	String mPicObjX = "";
	String mPicObjN = "";
	String mPicObjB = "";
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==mTVTopRight){
			getObjectKeys();
		}
	}
	
	private void getObjectKeys(){
		// A photo counts as present if it has an existing stored key or a new local path. The same
		// rule is applied to each direction below.
		if(mPhotoSingleUtil==null||(TextUtils.isEmpty(mPhotoSingleUtil.getCoverObjectId())&&TextUtils.isEmpty(mPhotoSingleUtil.getCoverPath()))){
			toast("请拍摄封面图！");
			return;
		}
		final String firNo = et_no.getText().toString().trim();
		if(TextUtils.isEmpty(firNo)){
			toast("请输入消火栓编号");
			et_no.requestFocus();
			return ;
		}
		final String desc = et_desc.getText().toString().trim();
		
		if(TextUtils.isEmpty(mPicObjD)&&TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(11))){
			toast("请拍摄东面照片！");
			return ;
		}
		
		if(TextUtils.isEmpty(mPicObjX)&&TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(12))){
			toast("请拍摄西面照片！");
			return ;
		}
		
		if(TextUtils.isEmpty(mPicObjN)&&TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(13))){
			toast("请拍摄南面照片！");
			return ;
		}
		
		if(TextUtils.isEmpty(mPicObjB)&&TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(14))){
			toast("请拍摄北面照片！");
			return ;
		}
		
		showLoading();
		
		// Uploads run off the UI thread. The keys are written into the fields here and only read
		// after runOnUiThread hands them to submit.
		new Thread(){
			@Override
			public void run() {
				// The stored cover key is the default; a new local cover path replaces it with the
				// key returned by the upload.
				mPicObjAll = mPhotoSingleUtil.getCoverObjectId();
				if(mPhotoSingleUtil!=null&&!TextUtils.isEmpty(mPhotoSingleUtil.getCoverPath())){
					mPicObjAll = BaseUtil.uploadOSSPic(mPhotoSingleUtil.getCoverPath(), true);
				}
				
				if(!TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(11))){
					mPicObjD = BaseUtil.uploadOSSPic(mHydrantPhotoUtil.getPicPath(11),true);
				}
				
				if(!TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(12))){
					mPicObjX = BaseUtil.uploadOSSPic(mHydrantPhotoUtil.getPicPath(12),true);
				}
				
				if(!TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(13))){
					mPicObjN = BaseUtil.uploadOSSPic(mHydrantPhotoUtil.getPicPath(13),true);
				}
				
				if(!TextUtils.isEmpty(mHydrantPhotoUtil.getPicPath(14))){
					mPicObjB = BaseUtil.uploadOSSPic(mHydrantPhotoUtil.getPicPath(14),true);
				}
				
				// submit is called on the main thread, so the request and its toast and finish in
				// the success callback start from there.
				runOnUiThread(() -> submit(firNo, desc, mPicObjAll, mPicObjD, mPicObjX, mPicObjN,mPicObjB));
			}
		}.start();
	}
	
	/**
	 * The parameters are the stored keys sent under the objectKey* names. On success the screen
	 * shows a toast and closes itself.
	 */
	final void submit(String no,
			String desc,
			String objectKeyReal,
			String objectKeyPhotoE,
			String objectKeyPhotoW,
			String objectKeyPhotoS,
			String objectKeyPhotoN){
		Map<String, String> map = new HashMap<String, String>();
		map.put("fireHydrantId", mHydrantId);
		map.put("fireHydrantSerialNumber", no);
		map.put("fireHydrantDescription", desc);
		map.put("objectKeyReal", objectKeyReal);
		map.put("objectKeyPhotoE", objectKeyPhotoE);
		map.put("objectKeyPhotoW", objectKeyPhotoW);
		map.put("objectKeyPhotoS", objectKeyPhotoS);
		map.put("objectKeyPhotoN", objectKeyPhotoN);
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/firehydrant/modify"), map, 
				new LoadingCallback<BaseResult>(this, true, null) {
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
		// Cancelled or empty results are ignored. Both helpers receive every valid result and each
		// acts on its own request codes.
		if(resultCode==RESULT_OK&&data!=null){
			mPhotoSingleUtil.onResult(requestCode, resultCode, data);
			mHydrantPhotoUtil.onResult(requestCode, resultCode, data);
		}
	}
}
