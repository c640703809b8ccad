/*
 * Shows an inspection form for one natural water source and submits the inspection record.
 * processLogic reads the id passed by show, then fetches the source's detail, which updateUI uses
 * to prefill status, location and option fields. It also fetches the option lists that feed the
 * picker sheets, and starts a location fix whose callbacks store the inspector's own address and
 * coordinates. Picker sheets and the results from SelectAddressAct and WaterRemarkAct update the
 * views and fields. submit validates them and builds a parameter map, uploadMedias uploads the
 * cover and photos on a background thread, and mHandler, back on the main thread, posts the map to
 * the inspection create endpoint.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SelectAddressAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.WaterDetailResult;
import cc.xf119.lib.bean.WaterInfo;
import cc.xf119.lib.bean.WaterOptionsInfo;
import cc.xf119.lib.bean.WaterOptionsResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoInspMultiUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;

import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterInspAct extends BaseAct {
	@Override
	protected BaseAct getAct() {
		return this;
	}

	/**
	 * Puts the water source id under "param_1", which processLogic reads back into mWaterId.
	 */
	public static void show(Context context, String id) {
		Intent intent = new Intent(context, WaterInspAct.class);
		intent.putExtra("param_1", id);
		context.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.water_insp_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	/**
	 * Filled by findViews. Each ll_select_* row opens a picker, and its paired tv_* shows the
	 * choice; submit reads the way, count, width, drop and remark TextViews back as the values it
	 * sends.
	 */
	RelativeLayout rl_location;
	TextView tv_user_address;
	ImageView iv_refresh;
	LinearLayout ll_select_status;
	TextView tv_status;
	LinearLayout ll_select_location;
	ImageView iv_location;
	TextView tv_location;
	LinearLayout ll_select_count;
	TextView tv_count;
	LinearLayout ll_select_way;
	TextView tv_way;
	LinearLayout ll_select_kuandu;
	TextView tv_kuandu;
	LinearLayout ll_select_luoca;
	TextView tv_luoca;
	LinearLayout ll_select_remark;
	TextView tv_remark;
	Button btn_submit;
	

	@Override
	protected void findViews() {
		rl_location = (RelativeLayout) findViewById(R.id.water_inspection_rl_location);
		tv_user_address = (TextView) findViewById(R.id.water_inspection_tv_user_address);
		iv_refresh = (ImageView) findViewById(R.id.water_inspection_iv_refresh);
		
		ll_select_status = (LinearLayout) findViewById(R.id.water_insp_ll_select_status);
		tv_status = (TextView) findViewById(R.id.water_insp_tv_status);
		ll_select_location = (LinearLayout) findViewById(R.id.water_insp_ll_select_location);
		iv_location = (ImageView) findViewById(R.id.water_insp_iv_location);
		tv_location = (TextView) findViewById(R.id.water_insp_tv_location);
		ll_select_count = (LinearLayout) findViewById(R.id.water_insp_ll_select_count);
		tv_count = (TextView) findViewById(R.id.water_insp_tv_count);
		ll_select_way = (LinearLayout) findViewById(R.id.water_insp_ll_select_way);
		tv_way = (TextView) findViewById(R.id.water_insp_tv_way);
		ll_select_kuandu = (LinearLayout) findViewById(R.id.water_insp_ll_select_kuandu);
		tv_kuandu = (TextView) findViewById(R.id.water_insp_tv_kuandu);
		ll_select_luoca = (LinearLayout) findViewById(R.id.water_insp_ll_select_luoca);
		tv_luoca = (TextView) findViewById(R.id.water_insp_tv_luoca);
		ll_select_remark = (LinearLayout) findViewById(R.id.water_insp_ll_select_remark);
		tv_remark = (TextView) findViewById(R.id.water_insp_tv_remark);
		btn_submit = (Button) findViewById(R.id.water_inspection_btn_submit);
	}

	@Override
	protected void setListener() {
		// onClick dispatches on exactly these ids, so a new clickable row needs its id here and a
		// branch there.
		setOnclickListener(this, new int[] {
	            R.id.water_inspection_rl_location,R.id.water_inspection_iv_refresh,
				R.id.water_insp_ll_select_status,R.id.water_insp_ll_select_location,R.id.water_insp_ll_select_count,
				R.id.water_insp_ll_select_way,R.id.water_insp_ll_select_kuandu,R.id.water_insp_ll_select_luoca,
				R.id.water_insp_ll_select_remark,R.id.water_inspection_btn_submit
        });
	}

	/**
	 * Sent as "id" both in the detail request and in the submitted inspection.
	 */
	public String mWaterId;
	
	@Override
	protected void processLogic() {
		setTopTitle("巡检");
		// Must be set before loadDatas, because loadDatas puts it into the request map.
		mWaterId = ActUtil.getString(this, "param_1");
		loadDatas();
		loadOptions();
		// Used later by onEventMainThread, onActivityResult, submit and uploadMedias; all of them
		// assume this instance exists.
		mPhotoInspMultiUtil = new PhotoInspMultiUtil(this);
		
		// No loading indicator is shown for this first fix; the results arrive through
		// getLocationLatLng and getLocationAddress.
		LocationUtil mLocationUtil = new LocationUtil(this);
		mLocationUtil.startLocation();
		

		// Registration lets onEventMainThread receive String events; onDestroy undoes it.
		EventBus.getDefault().register(this);// 在当前Activity注册
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);// 在当前Activity解绑定
	}
	
	// Events of the form "xxx:path" set the cover photo path
	public void onEventMainThread(String pathTake) {
		// Only a value that splits into exactly two parts is used: "cover:/sdcard/a.jpg" yields
		// "/sdcard/a.jpg", while a path containing a second colon splits into three parts and is
		// ignored.
		if(!TextUtils.isEmpty(pathTake)) {
			if(pathTake.contains(":")){
				String[] arr = pathTake.split(":");
				if(arr!=null&&arr.length==2){
					mPhotoInspMultiUtil.setCoverPath(arr[1]);
				}
			}

		}
	}
	
	/**
	 * -1 means no status chosen, and submit rejects it. updateUI or the status sheet sets it, the
	 * sheet to 0, 1 or 2.
	 */
	public int mStatus  = -1;
	private WaterOptionsInfo mWaterOptionsInfo;
	/**
	 * The inspector's own position from the location callbacks; submit requires all three to be
	 * non-empty.
	 */
	private String mUserAddress,mUserLat,mUserLng;
	
	@Override
	public void getLocationLatLng(LatLng bdLatLng) {
		// Runs on the UI thread through runOnUiThread before touching the loading indicator. A
		// null position leaves the earlier coordinates unchanged but still hides the loading
		// indicator.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(bdLatLng!=null){
					mUserLat = bdLatLng.latitude+"";
					mUserLng = bdLatLng.longitude+"";
				}
				hideLoading();
			}
		});
	}

	@Override
	public void getLocationAddress(String address) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Stored as given even if empty; in that case submit refuses to proceed with a
				// location error.
				mUserAddress = address;
				hideLoading();
				tv_user_address.setText(mUserAddress);
			}
		});
	}
	
	/**
	 * Caches the option lists in mWaterOptionsInfo. Until the response arrives, or if it has no
	 * body, the count, way, width and drop sheets open with a title and no items.
	 */
	public void loadOptions() {
		OkHttpHelper.getInstance().post(
				Config.getRealURL(this,
						"%s/water/naturalwater/options"), null,
				new LoadingCallback<WaterOptionsResult>(this, false, null) {

					public void success(WaterOptionsResult result) {
						if(result!=null&&result.body!=null){
							mWaterOptionsInfo = result.body;
						}
					}
				});
	}

	/**
	 * updateUI runs only when both the result and its body are non-null; otherwise the form stays
	 * empty.
	 */
	public void loadDatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mWaterId);
		OkHttpHelper.getInstance().post(
				Config.getRealURL(this,
						"%s/water/naturalwater/detail"), map,
				new LoadingCallback<WaterDetailResult>(this, false,
						mMaterialRefreshLayout) {

					public void success(WaterDetailResult result) {
						if(result!=null&&result.body!=null){
							updateUI(result.body);
						}
					}
				});
	}
	
	/**
	 * The water source's own location, which differs from the inspector's fix. Detail data
	 * prefills it, a SelectAddressAct result (request code 2000) replaces it, and submit sends it
	 * as waterLocation.
	 */
	private String mWaterAddress,mWaterLat,mWaterLng;
	private void updateUI(WaterInfo mWaterInfo) {
		if(mWaterInfo!=null) {
			// The server's state overwrites mStatus, so a detail that carries a state already
			// counts as chosen when submitting.
			mStatus = mWaterInfo.naturalWaterState;
			tv_status.setText(mWaterInfo.getStatusName());
			
			mWaterAddress = mWaterInfo.naturalWaterLocation;
			mWaterLat = mWaterInfo.naturalWaterLocationLat;
			mWaterLng = mWaterInfo.naturalWaterLocationLng;
			// Loads a 600x300 map preview from the source's coordinates; onActivityResult repeats
			// this call after a new location is picked.
			GlideUtils.load43(this, MapUtil.getMapImage(mWaterLat, mWaterLng,600,300), iv_location);
			tv_location.setText(BaseUtil.getStringValue(mWaterAddress));
			tv_count.setText(BaseUtil.getStringValue(mWaterInfo.naturalWaterCapacity));
			tv_way.setText(BaseUtil.getStringValue(mWaterInfo.naturalWaterWaterWay));
			tv_kuandu.setText(BaseUtil.getStringValue(mWaterInfo.naturalWaterParkingSpace));
			tv_luoca.setText(BaseUtil.getStringValue(mWaterInfo.naturalWaterDrop));
			
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.water_inspection_rl_location || id == R.id.water_inspection_iv_refresh) {
				// Each tap starts a fresh fix; the location callbacks call hideLoading to close
				// this indicator.
				showLoading("定位中...");
				LocationUtil mLocationUtil = new LocationUtil(this);
				mLocationUtil.startLocation();
		} else if (id == R.id.water_insp_ll_select_status) {
				// The three items map, in order, to status codes 0, 1 and 2, and each writes its
				// own label into tv_status.
				new OarageSheetDialog(this).builder().setTitle("选择状态")
						.setCancelable(true).setCanceledOnTouchOutside(true)
						.addSheetItem("正常", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mStatus = 0;
								tv_status.setText("正常");
							}
						}).addSheetItem("缺水", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mStatus = 1;
								tv_status.setText("缺水");
							}
						}).addSheetItem("停用", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mStatus = 2;
								tv_status.setText("停用");
							}
						}).show();
		} else if (id == R.id.water_insp_ll_select_location) {
				// onActivityResult treats request code 2000 with "address", "lat" and "lng" extras
				// as the picked location.
				SelectAddressAct.show(this);
		} else if (id == R.id.water_insp_ll_select_count) {
				OarageSheetDialog count_dialog = new OarageSheetDialog(this).builder().setTitle("选择水量").setCancelable(true).setCanceledOnTouchOutside(true);
				// A pick only changes tv_count's text, with no separate field, so submit reads the
				// value back from the view. An empty or missing list shows a sheet with no items.
				if(mWaterOptionsInfo!=null&&mWaterOptionsInfo.capacity!=null&&mWaterOptionsInfo.capacity.size()>0) {
					for (String info : mWaterOptionsInfo.capacity) {
						count_dialog.addSheetItem(info, OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Each listener captures its own loop value of info, so every item
								// writes its own string.
								tv_count.setText(BaseUtil.getStringValue(info));
							}
						});
					}
				}
				count_dialog.show();
		} else if (id == R.id.water_insp_ll_select_way) {
				OarageSheetDialog method_dialog = new OarageSheetDialog(this).builder().setTitle("选择方式").setCancelable(true).setCanceledOnTouchOutside(true);
				if(mWaterOptionsInfo!=null&&mWaterOptionsInfo.way!=null&&mWaterOptionsInfo.way.size()>0) {
					for (String info : mWaterOptionsInfo.way) {
						method_dialog.addSheetItem(info, OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_way.setText(BaseUtil.getStringValue(info));
							}
						});
					}
				}
				method_dialog.show();
		} else if (id == R.id.water_insp_ll_select_kuandu) {
				OarageSheetDialog kuandu_dialog = new OarageSheetDialog(this).builder().setTitle("选择宽度").setCancelable(true).setCanceledOnTouchOutside(true);
				if(mWaterOptionsInfo!=null&&mWaterOptionsInfo.parkingSpace!=null&&mWaterOptionsInfo.parkingSpace.size()>0) {
					for (String info : mWaterOptionsInfo.parkingSpace) {
						kuandu_dialog.addSheetItem(info, OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_kuandu.setText(BaseUtil.getStringValue(info));
							}
						});
					}
				}
				kuandu_dialog.show();
		} else if (id == R.id.water_insp_ll_select_luoca) {
				OarageSheetDialog drop_dialog = new OarageSheetDialog(this).builder().setTitle("选择落差").setCancelable(true).setCanceledOnTouchOutside(true);
				if(mWaterOptionsInfo!=null&&mWaterOptionsInfo.drop!=null&&mWaterOptionsInfo.drop.size()>0) {
					for (String info : mWaterOptionsInfo.drop) {
						drop_dialog.addSheetItem(info, OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_luoca.setText(BaseUtil.getStringValue(info));
							}
						});
					}
				}
				drop_dialog.show();
		} else if (id == R.id.water_insp_ll_select_remark) {
				// Passes the current remark so it can be edited. The reply comes back under
				// request code 10 with a "Remark" extra.
				WaterRemarkAct.show(this,tv_remark.getText().toString().trim());
		} else if (id == R.id.water_inspection_btn_submit) {
				// submit runs only from the positive button; cancelling does nothing.
				new OarageAlertDialog(this).builder().setMsg("确认提交")
						.setPositiveButton("确认", v -> submit())
						.setNegativeButton("取消", null).show();
		}
	}
	
	private PhotoInspMultiUtil mPhotoInspMultiUtil;

	@Override

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the photo helper first, whatever the request code. Only after that
		// are the remark and location cases checked.
		mPhotoInspMultiUtil.onResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 10) {
				String remarkName = data.getStringExtra("Remark");
				tv_remark.setText(remarkName);
			}else if (requestCode == 2000) {
				mWaterAddress = data.getStringExtra("address");
				mWaterLat = data.getStringExtra("lat");
				mWaterLng = data.getStringExtra("lng");
				GlideUtils.load43(this, MapUtil.getMapImage(mWaterLat, mWaterLng,600,300), iv_location);
				tv_location.setText(BaseUtil.getStringValue(mWaterAddress));
			}
		}
	}

	/**
	 * Checks run in order: user location, status, water location, way, then at least one photo.
	 * The first failure shows a toast and returns. Count, width, drop and remark are not checked
	 * and may be sent as empty strings.
	 */
	private void submit() {
		if(TextUtils.isEmpty(mUserAddress)||TextUtils.isEmpty(mUserLat)
				||TextUtils.isEmpty(mUserLng)){
			toast("定位失败，请刷新重试!");
			return;
		}

		if(mStatus == -1){
			toast("请选择状态!");
			return;
		}

		if(TextUtils.isEmpty(mWaterAddress)||TextUtils.isEmpty(mWaterLat)
				||TextUtils.isEmpty(mWaterLng)){
			toast("请选择位置!");
			return;
		}

		if(TextUtils.isEmpty(tv_way.getText().toString().trim())){
			toast("请选择取水方式!");
			return;
		}

		List<String> photos = mPhotoInspMultiUtil.getPhotos();
		if(photos!=null&&photos.size()>0) {
		}else {
			toast("请拍摄照片!");
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mWaterId);
		// For example, mStatus 1 is sent as "1".
		map.put("waterState", "" + mStatus);
		map.put("waterLocation", mWaterAddress);
		map.put("waterLocationLat", mWaterLat);
		map.put("waterLocationLng", mWaterLng);
		map.put("waterWay", tv_way.getText().toString().trim());
		map.put("waterCapacity", tv_count.getText().toString().trim());
		map.put("waterParkingSpace", tv_kuandu.getText().toString().trim());
		map.put("waterDrop", tv_luoca.getText().toString().trim());
		map.put("waterDescription", tv_remark.getText().toString().trim());
		map.put("userLocation", mUserAddress);
		map.put("userLocationLat", mUserLat);
		map.put("userLocationLng", mUserLng);
		// mHandler.handleMessage hides this indicator on both success and failure.
		showLoading("提交中...");
		uploadMedias(map);
	}

	// Uploads the cover and photos off the UI thread, then hands the form to mHandler
	private void uploadMedias(final Map<String, String> map) {

		new Thread() {
			@Override
			public void run() {
				// The cover is optional. If its upload returns an empty id, waterPic is simply
				// left out and submission continues, unlike a failed photo upload.
				String coverObjectId = "";
				if (!TextUtils.isEmpty(mPhotoInspMultiUtil.getCoverPath())) {
					coverObjectId = BaseUtil.uploadOSSPic(
							mPhotoInspMultiUtil.getCoverPath(), true);
				}
				if (!TextUtils.isEmpty(coverObjectId)) {
					map.put("waterPic", coverObjectId);
				}

				String objectIds = "";
				if (mPhotoInspMultiUtil.getPhotos() != null
						&& mPhotoInspMultiUtil.getPhotos().size() > 0) {
					for (int i = 0; i < mPhotoInspMultiUtil.getPhotos().size(); i++) {
						String path = mPhotoInspMultiUtil.getPhotos().get(i);
						String objectId = BaseUtil.uploadOSSPic(path,true);
						// A failed photo upload stops the submit; the handler sees a null map.
						if (TextUtils.isEmpty(objectId)) {
							mHandler.sendMessage(Message.obtain());
							return;
						}
						// A comma goes before every id except the first, so the ids a, b and c
						// become "a,b,c".
						if(i>0)
							objectIds = objectIds + ",";
						objectIds = objectIds+objectId;
					}
				}
				// submit has already required at least one photo, so this key is set unless the
				// photo list changed in between.
				if (!TextUtils.isEmpty(objectIds)) {
					map.put("objectKeys", objectIds);
				}
				// The map is filled on this worker thread and handed over as msg.obj; the handler
				// then reads it on the main thread.
				Message msg = Message.obtain();
				msg.obj = map;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that runs this field initializer,
	 * which is the main thread when the activity is created. That is why hideLoading and toast are
	 * called there.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			hideLoading();
			Map<String, String> map = (Map<String, String>) msg.obj;
			// A null obj comes only from the failed-photo path in uploadMedias; a successful
			// upload always carries the map.
			if (map == null) {
				toast("照片上传失败，请重试!");
				return;
			}
			doUpdate(map);
		};
	};

	/**
	 * Posts the form to the create endpoint. On success it shows a toast and finish closes the
	 * activity; other outcomes are left to LoadingCallback.
	 */
	private void doUpdate(Map<String, String> map) {
		OkHttpHelper.getInstance().post(
				Config.getRealURL(this,
						"%s/water/naturalwater/inspection/create"), map,
				new LoadingCallback<BaseResult>(this, true, null) {

					public void success(BaseResult result) {
						toast("提交成功");
						finish();
					}
				});
	}
}
