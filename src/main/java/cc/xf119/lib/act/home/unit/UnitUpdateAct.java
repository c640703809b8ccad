/*
 * Screen that creates a new unit record or edits an existing one. `show()` passes a building id, a
 * building name and a unit id. An empty unit id selects create mode; otherwise `loadUnitInfo`
 * fetches the record and `updateUnit` fills the form. `updateUnit` also starts the two tag-list
 * requests, which rebuild the tag rows. Submitting validates the form and builds a `UnitJsonBean`.
 * A background thread may upload a new cover photo, then `mHandler` posts the JSON on the main
 * thread. Most state is shared through fields: `mUnitInfo`, `mSelectedKeys`/`mSelectedTagList`,
 * `mSelectLevel`, `mCoverObjectId` and `responsibleUserId`.
 */
package cc.xf119.lib.act.home.unit;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.bean.TagResult;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.bean.UnitJsonBean;
import cc.xf119.lib.bean.UnitTag;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.event.UnitStationEvent;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoSingleUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.view.FlowLayout;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UnitUpdateAct extends BaseAct {

    /**
     * The three extras are read back in `processLogic` by the same keys "param_1" to "param_3".
     * Passing an empty unitId opens the screen in create mode.
     */
    public static void show(Context context, String buildId, String buildName, String unitId) {
        Intent intent = new Intent(context, UnitUpdateAct.class);
        intent.putExtra("param_1", buildId);
        intent.putExtra("param_2", buildName);
        intent.putExtra("param_3", unitId);
        context.startActivity(intent);
    }

    EditText et_name, et_no;
    LinearLayout ll_linkInfo;
    TextView tv_linkMan, tv_linkPhone, tv_fzr, tv_selectFzr, tv_remove;
    EditText et_linkMan, et_linkPhone, et_address;
    TextView tv_buildingName;
    ImageView iv_fzr;
    RelativeLayout rl_select_fzr, rl_select_build;

    /**
     * These start as empty strings and hold the extras until a loaded record or a building pick
     * replaces them. `mBuildId` must be non-empty for the submit check to pass.
     */
    private String mBuildId = "";
    private String mBuildName = "";
    private String mUnitId = "";

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_update_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_name = (EditText) findViewById(R.id.unit_update_et_name);
        et_no = (EditText) findViewById(R.id.unit_update_et_no);
        ll_tags_level = (FlowLayout) findViewById(R.id.unit_update_ll_tags_level);
        rl_select_fzr = (RelativeLayout) findViewById(R.id.unit_update_rl_select_fzr);
        tv_selectFzr = (TextView) findViewById(R.id.unit_update_tv_selectFzr);
        tv_fzr = (TextView) findViewById(R.id.unit_update_tv_fzr);
        iv_fzr = (ImageView) findViewById(R.id.unit_update_iv_fzr);
        ll_linkInfo = (LinearLayout) findViewById(R.id.unit_update_ll_linkInfo);
        tv_linkMan = (TextView) findViewById(R.id.unit_update_tv_linkMan);
        et_linkMan = (EditText) findViewById(R.id.unit_update_et_linkMan);
        tv_linkPhone = (TextView) findViewById(R.id.unit_update_tv_linkPhone);
        et_linkPhone = (EditText) findViewById(R.id.unit_update_et_linkPhone);
        rl_select_build = (RelativeLayout) findViewById(R.id.unit_update_rl_select_build);
        tv_buildingName = (TextView) findViewById(R.id.unit_update_tv_buildingName);
        et_address = (EditText) findViewById(R.id.unit_update_et_address);
        ll_tags = (FlowLayout) findViewById(R.id.unit_update_ll_tags);
        tv_remove = (TextView) findViewById(R.id.unit_update_tv_remove);
    }

    @Override
    protected void setListener() {
        // The top-right "完成" button is not in this id list; `onClick` recognises it by comparing
        // the view with `mTVTopRight`.
        setOnclickListener(this, new int[]{R.id.unit_update_tv_remove, R.id.unit_update_rl_select_build, R.id.unit_update_rl_select_fzr});
    }

    /**
     * Stays null in create mode. `updateUnit`, `loadLatestUnitInfo`, `removeUnit` and the station
     * event handler all treat null as "no existing record" and skip their work or take the
     * create-mode branch.
     */
    public UnitInfo mUnitInfo;

    @Override
    protected void processLogic() {

        // Registration is undone in `onDestroy`. Without it, `onEventMainThread` would never
        // receive `UnitStationEvent`.
        EventBus.getDefault().register(this);
        // Must exist before `updateUnit` runs, because that method calls `setCoverObjectId` on it.
        // `onActivityResult` also forwards every result to it.
        mPhotoUtil = new PhotoSingleUtil(this);

        mBuildId = ActUtil.getString(this, "param_1");
        mBuildName = ActUtil.getString(this, "param_2");
        mUnitId = ActUtil.getString(this, "param_3");

        // The unit id decides the mode. In edit mode the form is filled only after the detail
        // request returns, since `updateUnit` is called from its callback.
        if (!TextUtils.isEmpty(mUnitId)) {
            setTopTitle("编辑单位");
            loadUnitInfo();
        } else {
            setTopTitle("新增单位");

            // In create mode the responsible-person picker is hidden. Its click handler also
            // refuses to open when `mUnitId` is empty.
            tv_selectFzr.setVisibility(View.GONE);
            tv_fzr.setVisibility(View.GONE);
            iv_fzr.setVisibility(View.GONE);

            // With `mUnitInfo` null, `updateUnit` only hides the remove button and loads both tag
            // lists. The building name shown is the one passed in the extras.
            updateBuild();
            updateUnit();
        }

        mTVTopRight.setText("完成");

        // The fix arrives asynchronously through `getLocationLatLng`.
        new LocationUtil(this).startLocation();
    }

    private LatLng mLatLng = null;

    @Override
    public void getLocationLatLng(LatLng latlng) {
        // The fix is applied on the UI thread. A null fix is ignored, so the last known position
        // is kept.
        runOnUiThread(() -> {
            if (latlng != null) {
                mLatLng = latlng;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume `mUnitInfo` is still null and nothing happens. Later resumes, such
        // as returning from the pickers, refresh the model only; the form fields are not redrawn.
        loadLatestUnitInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Ignored in create mode. Otherwise the station flag is copied into the model and the whole
     * form is redrawn. That redraw resets the text fields and tag selection to the values held in
     * `mUnitInfo`.
     */
    public void onEventMainThread(UnitStationEvent event) {
        if (mUnitInfo == null) {
            return;
        }
        mUnitInfo.isFireStation = event.isFireStation;
        updateUnit();
    }

    public void loadUnitInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mUnitId);
        // The record's building, when present, overrides the building id and name passed in the
        // extras. The building label is then refreshed before the rest of the form.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/detail"), map,
                new LoadingCallback<UnitDetailResult>(this, false, null) {
                    @Override
                    public void success(UnitDetailResult result) {
                        if (result != null && result.body != null) {
                            UnitUpdateAct.this.mUnitInfo = result.body;

                            // 数据显示
                            if (UnitUpdateAct.this.mUnitInfo.building != null) {
                                UnitUpdateAct.this.mBuildId = UnitUpdateAct.this.mUnitInfo.building.buildingId;
                                UnitUpdateAct.this.mBuildName = UnitUpdateAct.this.mUnitInfo.building.buildingName;
                            }

                            UnitUpdateAct.this.updateBuild();
                            UnitUpdateAct.this.updateUnit();
                        }
                    }
                });
    }

    public void loadLatestUnitInfo() {
        // Requires an already loaded record, because the request uses the record's own
        // `enterpriseId` rather than `mUnitId`.
        if (mUnitInfo == null || TextUtils.isEmpty(mUnitInfo.enterpriseId)) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("id", mUnitInfo.enterpriseId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/detail"), map,
                new LoadingCallback<UnitDetailResult>(this, false, null) {
                    @Override
                    public void success(UnitDetailResult result) {
                        if (result != null && result.body != null) {
                            // Only the model is replaced. The next `updateUnit` call, for example
                            // from a station event, draws from this fresher copy.
                            UnitUpdateAct.this.mUnitInfo = result.body;
                        }
                    }
                });
    }

    private void updateBuild() {
        // Both values go through `BaseUtil.getStringValue` before use. The id feeds submit
        // validation and the `UnitJsonBean`; the name is only displayed.
        mBuildId = BaseUtil.getStringValue(mBuildId);
        tv_buildingName.setText(BaseUtil.getStringValue(mBuildName));
    }

    private String mUnitLat, mUnitLng;

    /**
     * Copies the loaded record into the form and the selection state. It ends by reloading both
     * tag lists, so every call also rebuilds the tag rows.
     */
    private void updateUnit() {

        if (mUnitInfo != null) {

            tv_remove.setVisibility(View.VISIBLE);

            et_name.setText(mUnitInfo.enterpriseName);
            et_no.setText(mUnitInfo.enterpriseSerialNumber);

            // A non-empty responsible user id marks the contact fields as owned by that user. They
            // are greyed out and can then change only through the person picker.
            responsibleUserId = BaseUtil.getStringValue(mUnitInfo.responsibleUserId);

            int backgroundColor;
            int textColor;
            // 单位负责人只能通过选择来进行修改
            if (!TextUtils.isEmpty(responsibleUserId)) {
                backgroundColor = ContextCompat.getColor(this, R.color.app_background);
                textColor = ContextCompat.getColor(this, R.color.text_color_a0);

                // Focus is turned off only in this branch; the other branch does not turn it back
                // on.
                et_linkMan.setFocusable(false);
                et_linkPhone.setFocusable(false);
            } else {
                backgroundColor = Color.WHITE;
                textColor = ContextCompat.getColor(this, R.color.text_color_black);
            }

            ll_linkInfo.setBackgroundColor(backgroundColor);
            tv_linkMan.setTextColor(textColor);
            et_linkMan.setTextColor(textColor);
            tv_linkPhone.setTextColor(textColor);
            et_linkPhone.setTextColor(textColor);

            et_linkMan.setText(BaseUtil.getStringValue(mUnitInfo.enterpriseLinkman));
            et_linkPhone.setText(BaseUtil.getStringValue(mUnitInfo.enterpriseLinkmanPhone));
            et_address.setText(BaseUtil.getStringValue(mUnitInfo.enterpriseLocation));

            // The selected keys are refilled from the record. `mSelectedTagList` stays empty until
            // `loadTagDatas_Type` resolves those keys into `KeyValue` objects from the fetched
            // list.
            mSelectedKeys.clear();
            mSelectedTagList.clear();
            if (mUnitInfo.tags != null && mUnitInfo.tags.size() > 0) {
                for (UnitTag tag : mUnitInfo.tags) {
                    mSelectedKeys.add(tag.tagKey);
                }
            }

            if (mUnitInfo.enterpriseLevel != null) {
                // Only the key is known here, so a placeholder with an empty value is stored. For
                // example, `enterpriseLevel` 2 gives key "2". `updateLevelTags` later swaps in the
                // matching `KeyValue` from the fetched list.
                mSelectLevel = new KeyValue(mUnitInfo.enterpriseLevel + "", "");
            }

            // An existing cover id satisfies the "cover required" check on submit without taking a
            // new photo.
            if (!TextUtils.isEmpty(mUnitInfo.enterprisePic)) {
                mCoverObjectId = mUnitInfo.enterprisePic;
                mPhotoUtil.setCoverObjectId(mCoverObjectId);
            }

            // Kept as strings and parsed only when the building picker is opened.
            mUnitLat = BaseUtil.getStringValue(mUnitInfo.enterLocationLat);
            mUnitLng = BaseUtil.getStringValue(mUnitInfo.enterLocationLng);

        } else {
            tv_remove.setVisibility(View.GONE);
        }

        loadTagDatas_Type();
        loadTagDatas_Level();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each check hides the loading indicator before returning. Otherwise it would stay shown
        // after a validation toast.
        if (v == mTVTopRight) {
            // 提交保存

            showLoading();

            // 拍照or选图照片
            if (TextUtils.isEmpty(mCoverObjectId) && TextUtils.isEmpty(mPhotoUtil.getCoverPath())) {
                hideLoading();
                toast("请拍摄封面图！");
                return;
            }

            // 单位名称
            String unitName = et_name.getText().toString().trim();
            if (TextUtils.isEmpty(unitName)) {
                hideLoading();
                toast("请输入单位名称");
                et_name.requestFocus();
                return;
            }

            // 单位编号
            String unitNo = et_no.getText().toString().trim();
            if (TextUtils.isEmpty(unitNo)) {
                hideLoading();
                toast("请输入单位编号");
                et_no.requestFocus();
                return;
            }

            // 防火级别
            if (mSelectLevel == null) {
                hideLoading();
                toast("请选择防火级别！");
                return;
            }

            // 单位类别
            if (mSelectedTagList == null || mSelectedTagList.size() <= 0) {
                hideLoading();
                toast("请选择单位类别");
                return;
            }

            // 所属建筑物
            if (TextUtils.isEmpty(mBuildId)) {
                hideLoading();
                toast("请选择所属建筑物！");
                return;
            }

            // 负责人姓名
            String enterpriseLinkman = et_linkMan.getText().toString().trim();
            if (TextUtils.isEmpty(enterpriseLinkman)) {
                hideLoading();
                toast("请输入负责人姓名！");
                return;
            }

            // 负责人联系电话
            String enterpriseLinkmanPhone = et_linkPhone.getText().toString().trim();
            if (TextUtils.isEmpty(enterpriseLinkmanPhone)) {
                hideLoading();
                toast("请输入负责人联系电话！");
                return;
            }

            // 门牌号
            String unitLocation = et_address.getText().toString().trim();


            // Selected tag keys are joined with commas in selection order. For example, picking
            // keys "3" then "7" gives "3,7".
            StringBuffer enterpriseTags = new StringBuffer("");
            if (mSelectedTagList.size() > 0) {
                for (int i = 0; i < mSelectedTagList.size(); i++) {
                    if (i > 0) {
                        enterpriseTags.append(",");
                    }

                    KeyValue kv = mSelectedTagList.get(i);
                    enterpriseTags.append(kv.key);
                }
            }

            String unitLevel = "0";
            if (mSelectLevel != null) {
                unitLevel = mSelectLevel.key;
            }


            // In create mode `mUnitId` is empty, and the same modify endpoint receives it. The
            // bean is stored in a field so that the upload thread can set its `enterprisePic`.
            mUnitJsonBean = new UnitJsonBean(this.mUnitId, this.mBuildId, unitName, unitNo,
                    enterpriseTags.toString(), unitLocation, this.responsibleUserId,
                    enterpriseLinkman, enterpriseLinkmanPhone, unitLevel);

            // The loading indicator stays visible until `mHandler` receives the serialized JSON.
            uploadMedias();
        } else {
            int i = v.getId();
            if (i == R.id.unit_update_tv_remove) {
                // 是否停用此单位
                new OarageAlertDialog(this).builder().setMsg("是否停用此单位？")
                        .setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeUnit();
                            }
                        }).setNegativeButton("否", null).show();
            } else if (i == R.id.unit_update_rl_select_build) { // 选取建筑物
                LatLng latLng = null;
                // The unit's stored coordinates are passed to the building picker only when both
                // are present; otherwise it gets null.
                if (!TextUtils.isEmpty(mUnitLat) && !TextUtils.isEmpty(mUnitLng)) {
                    double lat = Double.parseDouble(mUnitLat);
                    double lng = Double.parseDouble(mUnitLng);
                    latLng = new LatLng(lat, lng);
                }
                SelectBuildAct.show(this, latLng);
            } else if (i == R.id.unit_update_rl_select_fzr) { // 选取单位负责人
                if (TextUtils.isEmpty(mUnitId))
                    return;

                // Only reachable in edit mode. A chosen person comes back through
                // `onActivityResult` with request code 0.
                UnitAccountListAct.show(this, 1, mUnitId);
            }
        }
    }

    public UnitJsonBean mUnitJsonBean;

    /**
     * The upload runs on a plain thread because `uploadOSSPic` returns the object id directly,
     * which means it blocks until the upload finishes. The result reaches the UI thread through
     * `mHandler`.
     */
    private void uploadMedias() {

        new Thread() {
            @Override
            public void run() {

                // A newly taken photo takes priority. The bean's `enterprisePic` is set only in
                // this branch, after the upload has returned an id.
                if (!TextUtils.isEmpty(mPhotoUtil.getCoverPath())) {
                    mCoverObjectId = BaseUtil.uploadOSSPic(mPhotoUtil.getCoverPath(), true);
                    mUnitJsonBean.enterprisePic = mCoverObjectId;
                }

                String json = new Gson().toJson(mUnitJsonBean);

                Message msg = Message.obtain();
                msg.obj = json;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created during field initialisation on the main thread, so `handleMessage` runs there. This
     * lets it hide the loading indicator and start the network call from the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            String json = (String) msg.obj;
            doUpdate(json);
        }
    };

    /**
     * The same endpoint serves create and edit, told apart by the id inside the JSON. On success
     * the screen closes.
     */
    private void doUpdate(String json) {
        OkHttpHelper.getInstance().postJson(Config.getRealURL(this, "%s/unit/manager/enterprise/modify"), json,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {

                        toast("保存成功！");
                        finish();
                    }
                });
    }

    /**
     * Needs a loaded record with an `enterpriseId`. After removal, the broadcast lets any screen
     * listening for that action close as well.
     */
    public void removeUnit() {

        if (mUnitInfo == null || TextUtils.isEmpty(mUnitInfo.enterpriseId)) {
            toast("删除失败！");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitInfo.enterpriseId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/enterprise/remove"), map,
                new LoadingCallback<BaseResult>(this, true, null) {
                    @Override
                    public void success(BaseResult result) {

                        toast("删除成功！");
                        sendBroadcast(new Intent("BODTEC_CLOSE_UNIT_DETAIL"));
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo helper sees every result first, whatever the request code.
        mPhotoUtil.onResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (data != null) {
                // Code 11 is treated as a building pick carrying the BuildId and BuildName extras.
                // Code 0 is treated as a responsible-person pick carrying a UserInfo.
                if (requestCode == 11) {
                    mBuildId = data.getStringExtra("BuildId");
                    mBuildName = data.getStringExtra("BuildName");
                    updateBuild();
                } else if (requestCode == 0) {
                    UserInfo userInfo = (UserInfo) data.getSerializableExtra("UserInfo");
                    if (userInfo != null) {
                        // Picking a person replaces the responsible id and overwrites both contact
                        // fields. Their colours and focusability are not changed here.
                        responsibleUserId = BaseUtil.getStringValue(userInfo.userId);
                        et_linkMan.setText(BaseUtil.getStringValue(userInfo.realname));
                        et_linkPhone.setText(BaseUtil.getStringValue(userInfo.phone));
                    }
                }
            }
        }
    }

    FlowLayout ll_tags, ll_tags_level;
    /**
     * `mAllTags` and `mAllLevels` hold the full option lists from the server. The selected list
     * keeps references to the same `KeyValue` instances, so the `contains`/`remove` checks in
     * `updateTags` match entries from `mAllTags`.
     */
    private ArrayList<KeyValue> mAllTags = new ArrayList<KeyValue>();
    private ArrayList<KeyValue> mSelectedTagList = new ArrayList<KeyValue>();
    /**
     * Bridges the asynchronous load. The record supplies the keys first, and `loadTagDatas_Type`
     * turns them into selected entries when the option list arrives.
     */
    private ArrayList<String> mSelectedKeys = new ArrayList<>();

    private ArrayList<KeyValue> mAllLevels = new ArrayList<>();
    /**
     * Single selection. It is null until the user taps a level, or until a loaded record supplies
     * a placeholder key.
     */
    private KeyValue mSelectLevel = null;

    private PhotoSingleUtil mPhotoUtil;
    /**
     * Holds the stored cover id, or after upload the new one. Non-empty means a cover exists for
     * the submit check.
     */
    public String mCoverObjectId = "";
    private String responsibleUserId = "";    // 单位负责人ID

    private void loadTagDatas_Level() {
        // The list is cleared before the request, so the rows stay empty until the callback
        // refills it.
        mAllLevels.clear();

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/public/constant/TagsUnitLevel/"), null,
                new LoadingCallback<TagResult>(this, false, null) {
                    @Override
                    public void success(TagResult result) {
                        if (result == null)
                            return;

                        // Each map entry becomes one option. The display order follows the map's
                        // own iteration order.
                        if (result.body != null && result.body.size() >= 0) {
                            Set<Map.Entry<String, String>> entrySet = result.body.entrySet();
                            Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                String key = entry.getKey();
                                String val = entry.getValue();
                                KeyValue kv = new KeyValue(key, val);
                                mAllLevels.add(kv);
                            }

                            updateLevelTags();
                        }
                    }
                });
    }

    private void loadTagDatas_Type() {
        mAllTags.clear();

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/public/constant/TagsFireTag/"), null,
                new LoadingCallback<TagResult>(this, false, null) {
                    @Override
                    public void success(TagResult result) {
                        if (result == null)
                            return;

                        if (result.body != null && result.body.size() >= 0) {
                            Set<Map.Entry<String, String>> entrySet = result.body.entrySet();
                            Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                String key = entry.getKey();
                                String val = entry.getValue();
                                KeyValue kv = new KeyValue(key, val);
                                mAllTags.add(kv);

                                // An entry is marked selected when the loaded record listed its
                                // key. For example, record tags ["2"] select the option whose key
                                // is "2".
                                if (mSelectedKeys.contains(key)) {
                                    mSelectedTagList.add(kv);
                                }
                            }

                            updateTags();
                        }
                    }
                });
    }

    /**
     * Rebuilds every tag row from scratch on each toggle, colouring each row by whether it is in
     * `mSelectedTagList`.
     */
    private void updateTags() {
        ll_tags.removeAllViews();
        for (KeyValue kv : mAllTags) {
            View item_view = View.inflate(this, R.layout.level_tag_item, null);
            TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
            tv.setTag(kv);
            tv.setText(kv.value);

            if (mSelectedTagList.contains(kv)) {
                tv.setBackgroundResource(R.drawable.level_tag_tv_border_selected);
                tv.setTextColor(getResources().getColor(R.color.level_selected));
            } else {
                tv.setBackgroundResource(R.drawable.level_tag_tv_border_normal);
                tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag stored on the view is the same `KeyValue` instance from `mAllTags`,
                    // so toggling adds or removes exactly that entry.
                    KeyValue kv = (KeyValue) v.getTag();
                    if (mSelectedTagList.contains(kv)) {
                        mSelectedTagList.remove(kv);
                    } else {
                        mSelectedTagList.add(kv);
                    }
                    updateTags();
                }
            });
            ll_tags.addView(item_view);
        }
    }

    private void updateLevelTags() {
        ll_tags_level.removeAllViews();

        for (KeyValue kv : mAllLevels) {
            View item_view = View.inflate(this, R.layout.level_tag_item, null);
            TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
            tv.setTag(kv);
            tv.setText(kv.value);

            // Matching is by key, and the placeholder created in `updateUnit` is replaced by the
            // full entry. After this, `mSelectLevel` carries the display value as well.
            if (mSelectLevel != null && mSelectLevel.key.equals(kv.key)) {
                mSelectLevel = kv;
                tv.setBackgroundResource(R.drawable.level_tag_tv_border_selected);
                tv.setTextColor(ContextCompat.getColor(this, R.color.level_selected));
            } else {
                tv.setBackgroundResource(R.drawable.level_tag_tv_border_normal);
                tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyValue kv = (KeyValue) v.getTag();
                    // Tapping any level replaces the single selection and redraws all rows.
                    mSelectLevel = kv;
                    updateLevelTags();
                }
            });
            ll_tags_level.addView(item_view);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard for every editable field when the screen leaves the foreground.
        hideSoftInput(et_name, et_no, et_linkMan, et_linkPhone, et_address);
    }

    /**
     * uri 转 实际的路径值
     *
     * @param uri
     * @return
     */
    public String getRealFilePath(final Uri uri) {
        // A null uri yields null. So do a content uri with no matching row or column, and any
        // scheme other than file or content.
        if (null == uri) {
            return null;
        }

        final String scheme = uri.getScheme();
        String data = null;

        // A uri without a scheme is taken as a plain path, the same as the file scheme.
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content uris the media DATA column is read from the first row. The cursor is
            // closed whether or not a row was found.
            Cursor cursor = getContentResolver().query(uri,
                    new String[]{ImageColumns.DATA}, null, null, null);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(ImageColumns.DATA);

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
