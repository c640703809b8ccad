/*
 * Edits one natural water source record, identified by the id the activity was started with. It
 * loads the record's detail from the server and fills the form, then lets the user change the
 * cover photo, name, squad, seasonal flag and description. The squad choices come from a
 * nearby-search request, which runs only after a location fix arrives. On "完成" the form is
 * validated and any newly taken cover is uploaded on a worker thread. The resulting map is then
 * passed through mHandler to doUpdate, which posts the change and closes the screen on success.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.bean.WaterDetailResult;
import cc.xf119.lib.bean.WaterInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoSingleUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WaterEditAct extends BaseAct {

	/**
	 * Puts the water id under "param_1", which processLogic reads back with ActUtil.getString.
	 */
	public static void show(Context activity, String waterId) {
		Intent intent = new Intent(activity, WaterEditAct.class);
		intent.putExtra("param_1", waterId);
		activity.startActivity(intent);
	}

    /**
     * Stored key of the cover image, taken from the loaded record or from a fresh upload; submit
     * is refused while this and the photo path are both empty.
     */
    public String mCoverObjectId;
    public String mWaterId;
    RelativeLayout rl_select_cover;
    EditText et_name;
    RelativeLayout rl_select_org;
    TextView tv_org;
    RelativeLayout rl_select_jijie;
    TextView tv_jijie;
    EditText et_desc;

    /**
     * Starts empty so validation blocks saving until the record or the squad picker supplies an
     * org id.
     */
    public String mOrgId="";
    private PhotoSingleUtil mPhotoUtil;

    private LatLng mLatLng;
    /**
     * Backs the squad picker; loadOrgs clears it and replaces it with the search response, and
     * mListener indexes into it.
     */
    private ArrayList<AroundInfo> mAroundInfos = new ArrayList<>();

    @Override
    protected BaseAct getAct() {
        return this;
    }


    @Override
    protected void loadLayout() {
        setContentView(R.layout.water_edit_act);
    }

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

    @Override
    protected void findViews() {
        rl_select_cover = (RelativeLayout) findViewById(R.id.water_edit_rl_select_cover);
        et_name = (EditText) findViewById(R.id.water_edit_et_name);
        rl_select_org = (RelativeLayout) findViewById(R.id.water_edit_rl_select_org);
        tv_org = (TextView) findViewById(R.id.water_edit_tv_org);
        rl_select_jijie = (RelativeLayout) findViewById(R.id.water_edit_rl_select_jijie);
        tv_jijie = (TextView) findViewById(R.id.water_edit_tv_jijie);
        et_desc = (EditText) findViewById(R.id.water_edit_et_desc);
    }

    @Override
    protected void setListener() {
        setOnclickListener(WaterEditAct.this, new int[]{R.id.water_edit_rl_select_cover, R.id.water_edit_rl_select_org, R.id.water_edit_rl_select_jijie});
    }

    @Override
    protected void processLogic() {
        setTopTitle("编辑水源");
		// Created before loadDatas because updateUI hands the existing cover key to it, and
		// onActivityResult forwards camera results to it.
		mPhotoUtil = new PhotoSingleUtil(this);
        mWaterId = ActUtil.getString(this, "param_1");
        mTVTopRight.setText("完成");

        // The fix is delivered to getLocationLatLng, which then calls loadOrgs; until that
        // finishes the squad picker has no items.
        new LocationUtil(this).startLocation();
        loadDatas();
    }

    /**
     * Posts the water id to the detail endpoint and passes a non-null body to updateUI.
     */
    public void loadDatas(){

        Map<String, String> infoHashMap = new HashMap<>();
        infoHashMap.put("id", mWaterId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/naturalwater/detail"), infoHashMap, new LoadingCallback<WaterDetailResult>(this,true,null) {

            @Override
            public void success(WaterDetailResult result) {
                if(null!=result&&result.body!=null){
                    updateUI(result.body);
                }
            }

        });
    }
    /**
     * Overwrites the cover and org only when the server values are non-empty, so a record without
     * an org leaves mOrgId empty and saving is blocked until one is picked. A seasonal value of 1
     * shows "是"; any other value shows "否".
     */
    private void updateUI(WaterInfo waterInfo) {
        if (waterInfo != null) {
            if (!TextUtils.isEmpty(waterInfo.naturalWaterPic)) {
                mCoverObjectId = waterInfo.naturalWaterPic;
                mPhotoUtil.setCoverObjectId(mCoverObjectId);
            }
            et_name.setText(BaseUtil.getStringValue(waterInfo.naturalWaterName));
            if (waterInfo.org != null && !TextUtils.isEmpty(waterInfo.org.orgId)) {
                mOrgId = waterInfo.org.orgId;
                tv_org.setText(BaseUtil.getStringValue(waterInfo.org.orgName));
            }
            tv_jijie.setText(waterInfo.naturalWaterSeasonal==1?"是":"否");
            et_desc.setText(BaseUtil.getStringValue(waterInfo.naturalWaterDescription));
        }

    }

    @Override
    public void getLocationLatLng(LatLng latlng) {
        // The result is handled on the UI thread. A null location is ignored, leaving the previous
        // location and squad list unchanged.
        runOnUiThread(() -> {
            if (latlng != null) {
                mLatLng = latlng;
            } else {
                return;
            }
            loadOrgs();
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Checks run in the order cover, name, squad; each failure shows a toast and returns
        // before the loading indicator appears.
        if (v == mTVTopRight) {
            if (TextUtils.isEmpty(mCoverObjectId) && TextUtils.isEmpty(mPhotoUtil.getCoverPath())) {
                toast("请拍摄封面图！");
                return;
            }
            String waterName = et_name.getText().toString().trim();
            if(TextUtils.isEmpty(waterName)){
                toast("请填写名称");
                et_name.requestFocus();
                return;
            }
			if (TextUtils.isEmpty(mOrgId)) {
				toast("请选择中队");
				return;
			}

            Map<String, String> map = new HashMap<>();
            map.put("id",mWaterId);
            map.put("naturalWaterName",waterName);
            // Mirrors updateUI's mapping: the label "是" is sent as "1" and anything else as "0".
            map.put("naturalWaterSeasonal",tv_jijie.getText().toString().trim().equals("是")?"1":"0");

			map.put("orgId", mOrgId);

            map.put("naturalWaterDescription",et_desc.getText().toString().trim());
            showLoading("提交中...");

            // The map still lacks naturalWaterPic here; uploadMedias adds it after any upload.
            uploadMedias(map);
        }

        // Row clicks are handled separately from the submit button above.
        int id = v.getId();
        if (id == R.id.water_edit_rl_select_cover) {
            mPhotoUtil.clickView();
        } else if (id == R.id.water_edit_rl_select_org) {
            selectOrg();
        } else if (id == R.id.water_edit_rl_select_jijie) {
            new OarageSheetDialog(this)
                    .builder()
                    .setTitle("选择是否")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("是", OarageSheetDialog.SheetItemColor.Blue,
                            new OarageSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    tv_jijie.setText("是");
                                }
                            }).addSheetItem("否", OarageSheetDialog.SheetItemColor.Blue,
                    new OarageSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            tv_jijie.setText("否");
                        }
                    }).show();
        }

    }

    /**
     * BaseUtil.uploadOSSPic returns the key directly, so it runs on a new thread. With a new photo
     * path, an empty key stops the save; otherwise the new key replaces mCoverObjectId. Without a
     * new photo, the existing key is sent.
     */
    private void uploadMedias(Map<String, String> map) {
        new Thread() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mPhotoUtil.getCoverPath())) {
                    String key = BaseUtil.uploadOSSPic(mPhotoUtil.getCoverPath(), true);
                    if (TextUtils.isEmpty(key)) {
                        showUploadFailed();
                        return;
                    }
                    mCoverObjectId = key;
                }
                map.put("naturalWaterPic", mCoverObjectId);
                Message msg = Message.obtain();
                msg.obj = map;
                mHandler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Receives the finished map from the upload thread, hides the loading indicator and starts the
     * modify request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            Map<String, String> map = (Map<String, String>) msg.obj;
            doUpdate(map);
        }
    };

    /**
     * On success it confirms with a toast and finishes the activity, returning to the previous
     * screen.
     */
    private void doUpdate(Map<String, String> map){
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/naturalwater/modify"), map, new LoadingCallback<StringResult>(this, null) {

            @Override
            public void success(StringResult result) {

                toast("保存成功！");
                finish();
            }
        });

    }

	/**
	 * Adds one item per nearby result in list order, all sharing mListener; with no results the
	 * dialog shows only its title.
	 */
	public void selectOrg() {
		OarageSheetDialog dialog = new OarageSheetDialog(this).builder().setTitle("选择中队").setCancelable(true).setCanceledOnTouchOutside(true);
		if (mAroundInfos != null && mAroundInfos.size() > 0) {
			for (AroundInfo info : mAroundInfos) {
				dialog.addSheetItem(info.geoTitle, OarageSheetDialog.SheetItemColor.Blue, mListener);
			}
		}
		dialog.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPhotoUtil.onResult(requestCode, resultCode, data);
	}

	/** 加载队站 */
	private void loadOrgs() {
		// Cleared first so a failed location fix leaves the picker empty rather than showing an
		// earlier list. The request asks for the first page of results around the current
		// coordinates.
		mAroundInfos.clear();
		if (mLatLng == null) {
			toast("定位失败！");
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("lng", String.valueOf(mLatLng.longitude));
		map.put("lat", String.valueOf(mLatLng.latitude));
		map.put("type", "X4");
		map.put("k", "");
		map.put("page", "1");

		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/s"), map, new LoadingCallback<AroundResult>(this, false, null) {
			@Override
			public void success(AroundResult result) {
				if (result.body != null) {
					mAroundInfos = result.body;
				}
			}

		});
	}

	/**
	 * The item position is treated as 1-based: with three results, which = 3 reads get(2), and a
	 * position beyond the list size returns without change. The picked entry's geoId becomes
	 * mOrgId and its geoTitle is shown.
	 */
	public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			if (mAroundInfos == null || mAroundInfos.size() < which) {
				return;
			}
			AroundInfo info = mAroundInfos.get(which - 1);
            mOrgId = info.geoId;
			tv_org.setText(info.geoTitle);
		}
	};


}
