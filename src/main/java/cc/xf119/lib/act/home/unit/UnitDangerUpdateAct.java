/*
 * Screen for adding or editing one chemical record of an enterprise unit. loadDatas posts the unit
 * id to the enterprise-detail endpoint and picks the chemical whose chemicalId matches the passed
 * id, and updateInfo then fills the form from it. The top-right tap validates the form and builds
 * a UnitDangerJsonBean. A background thread uploads the cover and the multi photos into that bean,
 * and mHandler takes the resulting JSON back to the UI thread for the modify request. chemicalId
 * is shared state: it comes from the loaded record or from the picker result, and save refuses to
 * run while it is empty.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.danger.DangerPhotoGridAct;
import cc.xf119.lib.act.home.danger.DangerQueryAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.bean.UnitDangerBean;
import cc.xf119.lib.bean.UnitDangerJsonBean;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.libs.takePicture.PhotoSingleUtil;
import cc.xf119.lib.receiver.MediaListChangeReceiver;
import cc.xf119.lib.utils.ActUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Edit mode exists only when loadDatas finds a stored record; otherwise the same form creates a
 * new one.
 */
public class UnitDangerUpdateAct extends BaseAct {

    public static final int GET_ADDRESS = 2000;

    RelativeLayout rl_selectName;
    TextView tv_name;
    RelativeLayout rl_selectUnit;
    TextView tv_Unit;
    EditText et_count;
    EditText et_location;
    EditText et_desc;
    LinearLayout ll_edit_mode;
    RelativeLayout rl_manager_pics;
    TextView tv_inst_remove;

    /**
     * Sent as "id" to the detail endpoint, as "enterpriseId" on removal, and as the first field of
     * the saved JSON bean.
     */
    private String mUnitId;
    /**
     * Matched case-insensitively against each loaded chemicalId; when it is empty or null the
     * title switches to the add variant.
     */
    private String mDangerId;
    public UnitDangerJsonBean mInstJsonBean;

    /**
     * The two extras are read back in processLogic under the same "param_1"/"param_2" keys.
     */
    public static void show(Context context, String unitId, String dangerId) {
        Intent intent = new Intent(context, UnitDangerUpdateAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", dangerId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_danger_update_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        rl_selectName = (RelativeLayout) findViewById(R.id.unit_danger_update_rl_select_name);
        tv_name = (TextView) findViewById(R.id.unit_danger_update_tv_name);
        rl_selectUnit = (RelativeLayout) findViewById(R.id.unit_danger_update_rl_selectUnit);
        tv_Unit = (TextView) findViewById(R.id.unit_danger_update_tvUnit);
        et_location = (EditText) findViewById(R.id.unit_danger_update_et_location);
        et_desc = (EditText) findViewById(R.id.unit_danger_update_et_desc);
        et_count = (EditText) findViewById(R.id.unit_danger_update_et_count);
        ll_edit_mode = (LinearLayout) findViewById(R.id.unit_danger_update_ll_edit_mode);
        rl_manager_pics = (RelativeLayout) findViewById(R.id.unit_danger_update_rl_manager_pics);
        tv_inst_remove = (TextView) findViewById(R.id.unit_danger_update_tv_inst_remove);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.unit_danger_update_rl_manager_pics, R.id.unit_danger_update_tv_inst_remove,
        R.id.unit_danger_update_rl_selectUnit, R.id.unit_danger_update_rl_select_name});
    }

    @Override
    protected void processLogic() {

        // Both photo helpers must exist before loadDatas can call updateInfo, which hands the
        // stored cover id to mPhotoUtil, and before onActivityResult forwards results to them.
        mPhotoUtil = new PhotoSingleUtil(this);
        mPhotoMultiUtil = new PhotoMultiUtil(this);

        mUnitId = ActUtil.getString(this, "param_1");
        mDangerId = ActUtil.getString(this, "param_2");

        setTopTitle(!TextUtils.isEmpty(mDangerId) ? "编辑危化品" : "新增危化品");
        mTVTopRight.setText("完成");

        // Registered for "key_action" here and unregistered in onDestroy, so the two calls must
        // stay paired.
        mReceiver = new MediaListChangeReceiver(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("key_action");
        registerReceiver(mReceiver, mFilter);

        // Fills mUnitTags, which selectType only reads.
        initUnitDatas();
        // loaded once: reloading on every resume put the stored chemical and fields back over a picked one
        loadDatas();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Scans the returned chemicals and stops at the first one with a non-empty chemicalId equal to
     * mDangerId ignoring case, so "abc" matches a stored "ABC". With no match, mUnitDangerBean
     * stays null.
     */
    public void loadDatas() {

        Map<String, String> map = new HashMap<>();
        map.put("id", mUnitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/detail"), map, new LoadingCallback<UnitDetailResult>(this, false, null) {
            @Override
            public void success(UnitDetailResult result) {

                if (result != null && result.body != null && result.body.chemicals != null && result.body.chemicals.size() > 0) {

                    for (UnitDangerBean bean : result.body.chemicals) {

                        if (!TextUtils.isEmpty(bean.chemicalId) && bean.chemicalId.equalsIgnoreCase(mDangerId)) {
                            mUnitDangerBean = bean;
                            break;
                        }
                    }
                }

                // Runs even when nothing matched, so the edit-only section is hidden in add mode.
                updateInfo();
            }
        });
    }

    /**
     * Empty means no chemical has been chosen yet, and save stops at the first check.
     */
    public String chemicalId = "";
    private PhotoMultiUtil mPhotoMultiUtil;
    private PhotoSingleUtil mPhotoUtil;
    private MediaListChangeReceiver mReceiver;

    /**
     * Copies the stored record into the form and seeds chemicalId from it. The cover id is only
     * replaced when the record has a non-empty pic.
     */
    private void updateInfo() {
        if (mUnitDangerBean != null) {
            ll_edit_mode.setVisibility(View.VISIBLE);

            chemicalId = mUnitDangerBean.chemicalId;

            tv_name.setText(BaseUtil.getStringValue(mUnitDangerBean.chemical.chemicalName));

            et_count.setText(BaseUtil.getStringValue(mUnitDangerBean.amount));
            tv_Unit.setText(BaseUtil.getStringValue(mUnitDangerBean.unit));
            et_location.setText(BaseUtil.getStringValue(mUnitDangerBean.location));
            et_desc.setText(BaseUtil.getStringValue(mUnitDangerBean.content));

            if (!TextUtils.isEmpty(mUnitDangerBean.pic)) {
                mCoverObjectId = mUnitDangerBean.pic;
                mPhotoUtil.setCoverObjectId(mCoverObjectId);
            }

        } else {
            ll_edit_mode.setVisibility(View.GONE);
        }
    }

    /**
     * Non-null only after loadDatas found a match; the picture manager and removal both require
     * it.
     */
    public UnitDangerBean mUnitDangerBean = null;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The top-right text acts as the save button.
        if (v == mTVTopRight) {

            // The keyboard is hidden first so the validation toasts and focus changes are visible.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Checks run in form order: chemical, count, unit, location, description. The first
            // failure toasts and returns, and editable fields also take focus. The count is only
            // checked for emptiness and is kept as text.
            if (TextUtils.isEmpty(chemicalId)) {
                toast("请选择危化品名称");
                return;
            }

            String count = et_count.getText().toString().trim();
            if (TextUtils.isEmpty(count)) {
                toast("请输入数量");
                et_count.requestFocus();
                return;
            }

            String unit = tv_Unit.getText().toString().trim();
            if (TextUtils.isEmpty(unit)) {
                toast("请选择单位");
                return;
            }

            String location = et_location.getText().toString().trim();
            if (TextUtils.isEmpty(location)) {
                toast("请输入详细位置");
                et_location.requestFocus();
                return;
            }

            String desc = et_desc.getText().toString().trim();
            if (TextUtils.isEmpty(desc)) {
                toast("请输入详细描述");
                et_desc.requestFocus();
                return;
            }

            // The loading indicator stays up through the upload thread and is hidden in mHandler.
            showLoading();

            // The bean must exist before uploadMedias starts, because the thread writes pic and
            // medias into it.
            mInstJsonBean = new UnitDangerJsonBean(mUnitId, chemicalId, count, unit, location, desc);

            uploadMedias();

        } else {

            int type = v.getId();
            if (type == R.id.unit_danger_update_rl_manager_pics) {
                // Only opens for a loaded record with a chemicalId, so it does nothing in add
                // mode.
                if (!TextUtils.isEmpty(mUnitId) && mUnitDangerBean != null) {
                    if (mUnitDangerBean.chemicalId != null) {
                        DangerPhotoGridAct.show(this, 6, mUnitId, mUnitDangerBean.chemicalId);
                    }
                }
            } else if (type == R.id.unit_danger_update_rl_selectUnit) {
                selectType();
            } else if (type == R.id.unit_danger_update_rl_select_name) {
                // The chosen chemical comes back through onActivityResult under request code 1000.
                DangerQueryAct.show(this, true);
            } else if (type == R.id.unit_danger_update_tv_inst_remove) {

                // Only the positive button triggers removal; the negative button just closes the
                // dialog.
                new OarageAlertDialog(this).builder().setTitle("删除危化品").setMsg("是否确定删除？").setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDanger();
                    }
                }).setNegativeButton("否", null).show();

            }
        }
    }

    /**
     * Starts from the stored record's pic and is replaced by a fresh upload result when a new
     * cover path exists.
     */
    public String mCoverObjectId = "";
    public ArrayList<String> mMedias = new ArrayList<>();

    /**
     * BaseUtil.uploadOSSPic's return value is used directly as the object id, so each upload
     * blocks. That is why the work runs off the UI thread and only the finished JSON crosses back.
     */
    private void uploadMedias() {

        new Thread() {
            @Override
            public void run() {
                // Only a newly picked local cover is uploaded; without one, pic in the bean is not
                // set here.
                if (!TextUtils.isEmpty(mPhotoUtil.getCoverPath())) {
                    mCoverObjectId = BaseUtil.uploadOSSPic(mPhotoUtil.getCoverPath(), true);
                    mInstJsonBean.pic = mCoverObjectId;
                }

                // mMedias is cleared and refilled with one uploaded id per photo path in list
                // order, so three photos give three ids in the same order. medias is only set when
                // at least one photo exists.
                if (mPhotoMultiUtil.getPhotos() != null && mPhotoMultiUtil.getPhotos().size() > 0) {
                    mMedias.clear();
                    String _path = "";
                    for (int i = 0; i < mPhotoMultiUtil.getPhotos().size(); i++) {

                        _path = mPhotoMultiUtil.getPhotos().get(i);
                        String _coverObjectId = BaseUtil.uploadOSSPic(_path, true);
                        mMedias.add(_coverObjectId);
                    }

                    mInstJsonBean.medias = mMedias;
                }

                // The completed bean is serialized here, after all uploads, so the JSON carries
                // the new ids.
                Gson g = new Gson();
                String json = g.toJson(mInstJsonBean);

                Message msg = Message.obtain();
                msg.obj = json;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so messages run on the
     * UI thread, where hideLoading and the network call are made.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            String json = (String) msg.obj;

            doUpdate(json);
        }
    };

    private void doUpdate(String body) {
        // On success the screen closes after a toast.
        OkHttpHelper.getInstance().postJson(Config.getRealURL(this, "%s/unit/manager/chemical/modify"), body, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                toast("保存成功！");
                finish();
            }
        });
    }

    /**
     * Needs a loaded record with a chemicalId; otherwise it only toasts the failure text and sends
     * nothing.
     */
    public void removeDanger() {
        if (mUnitDangerBean != null && !TextUtils.isEmpty(mUnitDangerBean.chemicalId)) {

            Map<String, String> map = new HashMap<>();
            map.put("enterpriseId", mUnitId);
            map.put("chemicalId", mUnitDangerBean.chemicalId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/chemical/remove"), map, new LoadingCallback<BaseResult>(this, true, null) {
                @Override
                public void success(BaseResult result) {
                    toast("删除成功！");
                    finish();
                }
            });

        } else {
            toast("删除失败！");
        }
    }

    /**
     * Both photo helpers see every result first, so their own picks are handled before the
     * chemical-picker branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoUtil.onResult(requestCode, resultCode, data);
        mPhotoMultiUtil.onResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && requestCode == 1000) {

            // Replaces chemicalId even when the "cid" extra is missing; a null value then fails
            // the emptiness check on save.
            chemicalId = data.getStringExtra("cid");
            final String name = data.getStringExtra("cname");

            // The shown name changes only for a non-empty "cname", so the label can keep the
            // previous name.
            if (!TextUtils.isEmpty(name)) {
                tv_name.setText(name);
            }
        }
    }

    /**
     * Six units whose key and value are the same text; the value is what the sheet shows and
     * tv_Unit receives.
     */
    private void initUnitDatas() {

        mUnitTags.add(new KeyValue("立方m³", "立方m³"));
        mUnitTags.add(new KeyValue("升L", "升L"));
        mUnitTags.add(new KeyValue("毫升ml", "毫升ml"));
        mUnitTags.add(new KeyValue("吨t", "吨t"));
        mUnitTags.add(new KeyValue("千克kg", "千克kg"));
        mUnitTags.add(new KeyValue("克g", "克g"));

    }

    /**
     * Rebuilds the sheet on each call, with one item per tag in list order, all sharing mListener.
     */
    public void selectType() {

        OarageSheetDialog dialog = new OarageSheetDialog(this).builder().setTitle("选择类型").setCancelable(true).setCanceledOnTouchOutside(true);
        if (mUnitTags != null && mUnitTags.size() > 0) {
            for (KeyValue temp : mUnitTags) {
                dialog.addSheetItem(temp.value, OarageSheetDialog.SheetItemColor.Blue, mListener);
            }
        }

        dialog.show();
    }

    private ArrayList<KeyValue> mUnitTags = new ArrayList<>();

    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // sheet items are numbered from 1
            if (mUnitTags == null || mUnitTags.size() < which) {
                return;
            }

            // Item n maps to index n-1, so the fourth item gives index 3, "吨t". The guard above
            // returns when n exceeds the list size.
            KeyValue info = mUnitTags.get(which - 1);
            tv_Unit.setText(info.value);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
