/*
 * Form for adding a water source: the user picks a location, then a squad near it, several
 * attributes from server option lists and photos, and submits with "完成" in the top bar.
 * processLogic starts locating the device, fetches the option lists and sets up the cover and
 * multi-photo helpers. The location callbacks fill in the user's own position, and
 * onActivityResult fills in the water position from the address picker. A squad can be picked only
 * after a water position is set, because loadOrgs searches around those coordinates, and a new
 * position clears the earlier squad. On submit the required fields are checked in order and the
 * collected map goes to SubmitUtil with the photo helpers.
 */
package cc.xf119.lib.act.home.water;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SelectAddressAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.bean.WaterOptionsInfo;
import cc.xf119.lib.bean.WaterOptionsResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.libs.takePicture.PhotoSingleUtil;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.SubmitUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：添加护水
 *
 */
public class WaterAddAct extends BaseAct {

	@Override
	protected BaseAct getAct() {
		return this;
	}

	public static void show(Context context) {
		Intent intent = new Intent(context, WaterAddAct.class);
		context.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.water_add_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

    /**
     * Rows that open pickers; each is wired in setListener and handled by id in onClick.
     */
    RelativeLayout rl_select_org, rl_select_method, rl_select_kuandu, rl_select_waterCount, rl_select_luoca, rl_select_jijie; // 护水中队
    /**
     * Picked values are read back from these views on submit, so their text is the data that gets
     * sent.
     */
    TextView tv_method, tv_kuandu, tv_waterCount, tv_luoca, tv_jijie, tv_org; // 各项信息
    EditText et_name; // 名称
    RelativeLayout rl_select_address; // 选择位置
    TextView tv_water_address; // 位置信息
    EditText et_desc; // 简介
    /**
     * Shows the device's located address; while it is empty, submission is blocked.
     */
    TextView tv_my_address;
    /**
     * Tapping it starts locating again.
     */
    LinearLayout ll_refresh;
	@Override
	protected void findViews() {
		rl_select_org = (RelativeLayout) findViewById(R.id.water_add_rl_select_org);
		rl_select_method = (RelativeLayout) findViewById(R.id.water_add_rl_select_method);
		rl_select_kuandu = (RelativeLayout) findViewById(R.id.water_add_rl_select_kuandu);
		rl_select_waterCount = (RelativeLayout) findViewById(R.id.water_add_rl_select_waterCount);
		rl_select_luoca = (RelativeLayout) findViewById(R.id.water_add_rl_select_luoca);
		rl_select_jijie = (RelativeLayout) findViewById(R.id.water_add_rl_select_jijie);

		tv_method = (TextView) findViewById(R.id.water_add_tv_method);
		tv_kuandu = (TextView) findViewById(R.id.water_add_tv_kuandu);
		tv_waterCount = (TextView) findViewById(R.id.water_add_tv_waterCount);
		tv_luoca = (TextView) findViewById(R.id.water_add_tv_luoca);
		tv_jijie = (TextView) findViewById(R.id.water_add_tv_jijie);
		tv_org = (TextView) findViewById(R.id.water_add_tv_org);

		et_name = (EditText) findViewById(R.id.water_add_et_name);

		rl_select_address = (RelativeLayout) findViewById(R.id.water_add_rl_select_address);
		tv_water_address = (TextView) findViewById(R.id.water_add_tv_water_address);

		et_desc = (EditText) findViewById(R.id.water_add_et_desc);

        tv_my_address = (TextView) findViewById(R.id.water_add_tv_my_address);
        ll_refresh = (LinearLayout) findViewById(R.id.water_add_ll_refresh);
	}

	@Override
	protected void setListener() {
		// Every id here needs a matching branch in onClick, or the tap does nothing beyond
		// super.onClick.
		setOnclickListener(this, new int[]{R.id.water_add_rl_select_org, R.id.water_add_ll_refresh, R.id.water_add_rl_select_address, R.id.water_add_rl_select_method,
                R.id.water_add_rl_select_kuandu, R.id.water_add_rl_select_waterCount, R.id.water_add_rl_select_luoca, R.id.water_add_rl_select_jijie});
    }

    /**
     * Cover photo helper; a cover path is required on submit.
     */
    private PhotoSingleUtil mPhotoSingleUtil;
    /**
     * Built with 9 and an optional-images label in processLogic; its media are uploaded with the
     * cover.
     */
    private PhotoMultiUtil mPhotoMultiUtil;

	@Override
	protected void processLogic() {
		// title
		setTopTitle("新增水源");
		mTVTopRight.setText("完成");

		// Results come back through getLocationLatLng and getLocationAddress.
		new LocationUtil(this).startLocation();
        // 获取选项
        loadOptions();

		mPhotoSingleUtil = new PhotoSingleUtil(this);
		mPhotoSingleUtil.setCanSelect(false);
        mPhotoMultiUtil = new PhotoMultiUtil(this, 9, "上传水源图片(可选)");
        mPhotoMultiUtil.setCanSelect(false);
	}

    /**
     * Device position from the location callback; used only for the submitted user coordinates.
     */
    private LatLng mMyLatLng;
    /**
     * Water coordinates as strings from the address picker; both must be non-empty before squads
     * can be loaded.
     */
    private String mWaterLat;
    private String mWaterLng;

    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // Posts the update to the UI thread. A null position keeps the previous one, and loading
        // is hidden either way.
        runOnUiThread(() -> {
            if (latlng != null) {
                mMyLatLng = new LatLng(latlng.latitude, latlng.longitude);
            }
            hideLoading();
        });
    }

    @Override
    public void getLocationAddress(final String address) {
        runOnUiThread(() -> {
            // Filling this text is what passes the location check on submit.
            tv_my_address.setText(BaseUtil.getStringValue(address));
            hideLoading();
        });
    }

    /**
     * Stays null until the options request succeeds; until then each option picker opens with no
     * items.
     */
    private WaterOptionsInfo mWaterOptionsInfo;
    public void loadOptions() {
        OkHttpHelper.getInstance().post(Config.getRealURL(this,
                "%s/water/naturalwater/options"), null, new LoadingCallback<WaterOptionsResult>(this, false, null) {
            @Override
            public void success(WaterOptionsResult result) {
                if (result != null && result.body != null) {
                    mWaterOptionsInfo = result.body;
                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Submit checks fields in this order: cover photo, name, water address, squad, method,
		// device address. The first one missing shows a toast and returns.
		if (v == mTVTopRight) {
			if (TextUtils.isEmpty(mPhotoSingleUtil.getCoverPath())) {
				toast("请拍摄封面图！");
				return;
			}

            String waterName = et_name.getText().toString().trim();
            if (TextUtils.isEmpty(waterName)) {
                toast("请填写名称");
                et_name.requestFocus();
                return;
            }

            String waterAddress = tv_water_address.getText().toString().trim();
            if (TextUtils.isEmpty(waterAddress)) {
                toast("请选择位置");
                return;
            }

            if (TextUtils.isEmpty(mOrgId)) {
                toast("请选择中队");
                return;
            }

            String waterMethod = tv_method.getText().toString().trim();
            if (TextUtils.isEmpty(waterMethod)) {
                toast("请选择取水方式");
                return;
            }

            if (TextUtils.isEmpty(tv_my_address.getText().toString().trim())) {
                toast("定位失败，请刷新位置重试!");
                return;
            }

            // Optional pickers left unset are sent as empty strings. Seasonal is "1" only when its
            // text is exactly "是", and "0" otherwise, including when it was never picked.
            Map<String, String> map = new HashMap<>();
            // 水名称
            map.put("naturalWaterName", waterName);
            // 是否季节性
            map.put("naturalWaterSeasonal", tv_jijie.getText().toString().trim().equals("是") ? "1" : "0");
            // 水源位置详述
            map.put("naturalWaterLocation", waterAddress);
            // 水源位置纬度
            map.put("naturalWaterLocationLat", mWaterLat);
            // 水源位置经度
            map.put("naturalWaterLocationLng", mWaterLng);
            // 护水中队ID
            map.put("orgId", mOrgId);
            // 取水方式
            map.put("naturalWaterWaterWay", waterMethod);
            // 水容量
            map.put("naturalWaterCapacity", tv_waterCount.getText().toString().trim());
            // 宽度
            map.put("naturalWaterParkingSpace", tv_kuandu.getText().toString().trim());
            // 落差
            map.put("naturalWaterDrop", tv_luoca.getText().toString().trim());
            // 备注说明
            map.put("naturalWaterDescription", et_desc.getText().toString().trim());
            // 用户当前位置
            map.put("userLocation", tv_my_address.getText().toString().trim());
            // 用户位置经纬度
            map.put("userLocationLat", mMyLatLng.latitude + "");
            map.put("userLocationLng", mMyLatLng.longitude + "");

            // Loading shows here; the upload itself is handed off to SubmitUtil.
            showLoading("提交中...");

            // uploadMedias gets the form map together with the two key names given here, alongside
            // both photo helpers.
            new SubmitUtil(this, "%s/water/naturalwater/create", mPhotoSingleUtil,
					mPhotoMultiUtil, null).uploadMedias(map, "naturalWaterPic", "objectIds");
		}

		int id = v.getId();
		if (id == R.id.water_add_rl_select_org) {
            // The squad search needs the water coordinates, which only the address picker result
            // sets.
            if (!TextUtils.isEmpty(mWaterLat) && !TextUtils.isEmpty(mWaterLng)) {
                loadOrgs();
            } else {
                toast("请选择水源位置！");
            }

		} else if (id == R.id.water_add_ll_refresh) {
                // Each location callback hides this loading indicator when it runs.
                showLoading("定位中...");
                new LocationUtil(this).startLocation();

		} else if (id == R.id.water_add_rl_select_address) {
			SelectAddressAct.show(this);

		} else if (id == R.id.water_add_rl_select_method) {
            // Lists the strings from the options "way" field. Tapping an item copies it into
            // tv_method, and with no options the sheet opens empty.
            OarageSheetDialog method_dialog = new OarageSheetDialog(this).builder().setTitle("选择方式").
                    setCancelable(true).setCanceledOnTouchOutside(true);
            if (mWaterOptionsInfo != null && mWaterOptionsInfo.way != null && mWaterOptionsInfo.way.size() > 0) {
                for (final String info : mWaterOptionsInfo.way) {
                    method_dialog.addSheetItem(info,
                            OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    tv_method.setText(BaseUtil.getStringValue(info));
                                }
                            });
                }
            }
            method_dialog.show();

		} else if (id == R.id.water_add_rl_select_kuandu) {
            // Same pattern for width, using the parkingSpace options.
            OarageSheetDialog kuandu_dialog = new OarageSheetDialog(this).builder().setTitle("选择宽度").
                    setCancelable(true).setCanceledOnTouchOutside(true);
            if (mWaterOptionsInfo != null && mWaterOptionsInfo.parkingSpace != null && mWaterOptionsInfo.parkingSpace.size() > 0) {
                for (final String info : mWaterOptionsInfo.parkingSpace) {
                    kuandu_dialog.addSheetItem(info,
                            OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    tv_kuandu.setText(BaseUtil.getStringValue(info));
                                }
                            });
                }
            }
            kuandu_dialog.show();

		} else if (id == R.id.water_add_rl_select_waterCount) {
            // Same pattern for water amount, using the capacity options.
            OarageSheetDialog count_dialog = new OarageSheetDialog(this).builder().setTitle("选择水量").
                    setCancelable(true).setCanceledOnTouchOutside(true);
            if (mWaterOptionsInfo != null && mWaterOptionsInfo.capacity != null && mWaterOptionsInfo.capacity.size() > 0) {
                for (final String info : mWaterOptionsInfo.capacity) {
                    count_dialog.addSheetItem(info,
                            OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    tv_waterCount.setText(BaseUtil.getStringValue(info));
                                }
                            });
                }
            }
            count_dialog.show();

		} else if (id == R.id.water_add_rl_select_luoca) {
            // Same pattern for drop, using the drop options.
            OarageSheetDialog drop_dialog = new OarageSheetDialog(this).builder().setTitle("选择落差").
                    setCancelable(true).setCanceledOnTouchOutside(true);
            if (mWaterOptionsInfo != null && mWaterOptionsInfo.drop != null && mWaterOptionsInfo.drop.size() > 0) {
                for (final String info : mWaterOptionsInfo.drop) {
                    drop_dialog.addSheetItem(info,
                            OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    tv_luoca.setText(BaseUtil.getStringValue(info));
                                }
                            });
                }
            }
            drop_dialog.show();

		} else if (id == R.id.water_add_rl_select_jijie) {
			// Fixed two-item choice; submit turns the exact "是" text into "1".
			OarageSheetDialog jijie_dialog = new OarageSheetDialog(this).builder().setTitle("选择是否").
					setCancelable(true).setCanceledOnTouchOutside(true).
					addSheetItem("是", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							tv_jijie.setText("是");
						}
					}).addSheetItem("否", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							tv_jijie.setText("否");
						}
					});
			jijie_dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both photo helpers before the address check below runs.
		mPhotoSingleUtil.onResult(requestCode, resultCode, data);
        mPhotoMultiUtil.onResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && data != null) {
			// 选择位置返回
			if (requestCode == 2000) {
				// The code 2000 result carries address, lat and lng extras; the coordinates stay
				// as strings for loadOrgs and submit.
				String address = data.getStringExtra("address");
                mWaterLat = data.getStringExtra("lat");
                mWaterLng = data.getStringExtra("lng");
				tv_water_address.setText(address);

                // The earlier squad was found around the old coordinates, so it is cleared and
                // must be picked again before submit.
                mOrgId = "";
                tv_org.setText("");
			}
		}
	}

    /**
     * Empty means no squad is chosen, which blocks submit.
     */
    public String mOrgId = ""; // 选择的中队ID

    /**
     * Posts the water coordinates with a fixed type, an empty keyword and page 1, then opens the
     * squad picker on success.
     */
    private void loadOrgs() {
        Map<String, String> map = new HashMap<>();
        map.put("lng", BaseUtil.getStringValue(mWaterLng));
        map.put("lat", BaseUtil.getStringValue(mWaterLat));
        map.put("type", "X4");
        map.put("k", "");
        map.put("page", "1");
        OkHttpHelper.getInstance().post(Config.getRealURL(this,
                "%s/general/search/s"), map, new LoadingCallback<AroundResult>(this, false, null) {
            @Override
            public void success(AroundResult result) {
                // Replaces the stored list so that mListener's indices match the dialog built
                // right after.
                if (result.body != null) {
                    mAroundInfos = result.body;
                    selectOrg();
                }
            }
        });
    }

    /**
     * Treats which as 1-based: item 1 maps to index 0. The size check keeps which inside the list;
     * with 3 entries, which 3 reads index 2.
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            if (mAroundInfos != null && mAroundInfos.size() >= which) {
                final AroundInfo info = mAroundInfos.get(which - 1);
                mOrgId = info.geoId;
                tv_org.setText(info.geoTitle);
            }
        }
    };

    /**
     * Filled by loadOrgs and read by both selectOrg and mListener.
     */
    private ArrayList<AroundInfo> mAroundInfos = new ArrayList<>();

    /**
     * Adds one item per squad in list order, all sharing mListener, so an item's position is what
     * identifies its squad.
     */
    public void selectOrg() {
        OarageSheetDialog dialog = new OarageSheetDialog(this).builder().
                setTitle("选择中队").setCancelable(true).setCanceledOnTouchOutside(true);
        if (mAroundInfos != null && mAroundInfos.size() > 0) {
            for (AroundInfo info : mAroundInfos) {
                dialog.addSheetItem(info.geoTitle, OarageSheetDialog.SheetItemColor.Blue, mListener);
            }
        }
        dialog.show();
    }
}
