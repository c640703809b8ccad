/*
 * Builds a form to create a building, or to edit one when a BuildInfo extra is passed, and saves
 * it to the server. processLogic reads the extra and updateDatas copies its fields into the views,
 * the ids and the coordinates. Tapping "完成" validates the form, gathers the extra title/content
 * rows into a BuildJsonBean, and runs uploadMedias on a worker thread: it uploads a newly chosen
 * cover first, then serializes the bean to JSON and sends it through mHandler to doUpdate on the
 * main thread. The org (中队) can only be picked after an address has set mLat/mLng, which loadOrgs
 * sends to a nearby search before showing the results in a sheet. Removal asks for confirmation,
 * then posts the id and broadcasts a close action.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.BuildJsonBean;
import cc.xf119.lib.bean.OtherInfo;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoSingleUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BuildUpdateAct extends BaseAct {

    public static final String KEY_BUILD_INFO = "build_info";

    /**
     * BuildInfo travels as a Serializable extra under KEY_BUILD_INFO; passing null opens the
     * screen in create mode.
     */
    public static void show(Context context, BuildInfo buildInfo) {
        Intent intent = new Intent(context, BuildUpdateAct.class);
        intent.putExtra(KEY_BUILD_INFO, buildInfo);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.build_update_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    RelativeLayout rl_select_org, rl_select_address, rl_manager_pics;
    EditText et_name, et_no;
    TextView tv_org, tv_building_address, tv_remove;
    LinearLayout ll_items_add, ll_items_content, ll_edit_mode;

    @Override
    protected void findViews() {
        rl_select_org = findViewById(R.id.build_update_rl_select_org);
        tv_org = findViewById(R.id.build_update_tv_org);

        et_name = findViewById(R.id.build_update_et_name);
        et_no = findViewById(R.id.build_update_et_no);

        rl_select_address = findViewById(R.id.build_update_rl_select_address);
        tv_building_address = findViewById(R.id.build_update_tv_building_address);

        ll_items_add = findViewById(R.id.build_add_ll_items_add);
        ll_items_content = findViewById(R.id.build_add_ll_items_content);

        ll_edit_mode = findViewById(R.id.build_update_ll_edit_mode);
        rl_manager_pics = findViewById(R.id.build_update_rl_manager_pics);
        tv_remove = findViewById(R.id.build_update_tv_remove);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.build_update_rl_select_org, R.id.build_update_rl_select_address,
                R.id.build_add_ll_items_add, R.id.build_update_rl_manager_pics, R.id.build_update_tv_remove});

    }

    /**
     * mBuildInfo decides the mode. Null hides ll_edit_mode and leaves mBuildId empty, so the saved
     * JSON carries an empty building id.
     */
    private void updateDatas() {
        if (mBuildInfo == null) {
            ll_edit_mode.setVisibility(View.GONE);
        } else {
            ll_edit_mode.setVisibility(View.VISIBLE);

            mBuildId = BaseUtil.getStringValue(mBuildInfo.buildingId);
            et_name.setText(BaseUtil.getStringValue(mBuildInfo.buildingName));
            et_no.setText(BaseUtil.getStringValue(mBuildInfo.buildingSerialNumber));
            tv_building_address.setText(BaseUtil.getStringValue(mBuildInfo.buildingLocation));
            mLat = mBuildInfo.buildingLocationLat;
            mLng = mBuildInfo.buildingLocationLng;
            mOrgId = BaseUtil.getStringValue(mBuildInfo.orgId);
            tv_org.setText(BaseUtil.getStringValue(mBuildInfo.orgName));

            // Existing rows are cleared before the stored fields are added again, so calling this
            // twice does not duplicate them.
            ll_items_content.removeAllViews();
            if (mBuildInfo.fields != null) {
                if (mBuildInfo.fields.size() > 0) {
                    for (OtherInfo info : mBuildInfo.fields) {
                        addItemsView(info.title, info.content);
                    }
                }
            }

            // An existing cover key is kept in mCoverObjectId and given to mPhotoUtil, so the
            // current cover is known without a new upload.
            if (!TextUtils.isEmpty(mBuildInfo.buildingPic)) {
                mCoverObjectId = mBuildInfo.buildingPic;
                mPhotoUtil.setCoverObjectId(mCoverObjectId);
            }
        }
    }

    public BuildInfo mBuildInfo;
    public String mOrgId = "", mBuildId = "";
    public String mCoverObjectId = "";
    public ArrayList<String> mMedias = new ArrayList<>();

    @Override
    protected void processLogic() {
        // This must run before updateDatas, which reads mBuildInfo. mPhotoUtil must also exist by
        // then, because updateDatas may call setCoverObjectId.
        mBuildInfo = (BuildInfo) getIntent().getSerializableExtra(KEY_BUILD_INFO);
        setTopTitle(mBuildInfo == null ? "新增建筑物" : "编辑建筑物");
        mTVTopRight.setText("完成");

        mPhotoUtil = new PhotoSingleUtil(this);

        updateDatas();
    }

    private PhotoSingleUtil mPhotoUtil;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Checks run in order: name, number, address, then org. The first empty one shows a toast
        // and stops the save.
        if (v == mTVTopRight) {
            String buildName = et_name.getText().toString().trim();
            if (TextUtils.isEmpty(buildName)) {
                toast("请输入建筑物名称");
                et_name.requestFocus();
                return;
            }

            String buildNo = et_no.getText().toString().trim();
            if (TextUtils.isEmpty(buildNo)) {
                toast("请输入建筑物编号");
                et_no.requestFocus();
                return;
            }
            String address = tv_building_address.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                toast("请选择建筑物位置");
                return;
            }

            if (TextUtils.isEmpty(mOrgId)) {
                toast("请选择中队");
            } else {
                // Only rows where both title and content are non-empty are saved; half-filled rows
                // are dropped without a message.
                ArrayList<OtherInfo> items = new ArrayList<>();
                if (ll_items_content != null) {
                    if (ll_items_content.getChildCount() > 0) {
                        int childCount = ll_items_content.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View view = ll_items_content.getChildAt(i);
                            EditText et_title = view.findViewById(R.id.build_update_other_items_et_title);
                            EditText et_content = view.findViewById(R.id.build_update_other_items_et_content);
                            String title = et_title.getText().toString().trim();
                            String content = et_content.getText().toString().trim();
                            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                                items.add(new OtherInfo(title, content));
                            }
                        }
                    }
                }

                // The loading indicator is hidden in mHandler once the JSON is ready, not when the
                // request finishes.
                showLoading();

                // The coordinates are turned into strings by concatenation; they come from
                // updateDatas or from the address result in onActivityResult.
                mBuildJsonBean = new BuildJsonBean(mBuildId, buildName, buildNo, address, mLat + "", mLng + "", mOrgId, items);

                uploadMedias();
            }
        } else if (v.getId() == R.id.build_update_rl_select_org) {
            String address = tv_building_address.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                toast("请选择建筑物位置");
            } else {
                loadOrgs();
            }
        } else if (v.getId() == R.id.build_update_rl_select_address) {
            // 选择建筑物地址
            SelectAddressAct.show(this);
        } else if (v.getId() == R.id.build_add_ll_items_add) {
            // 添加其他属性
            addItemsView(null, null);
        } else if (v.getId() == R.id.build_update_rl_manager_pics) {
            // The photo manager needs an existing building id, so in create mode this tap does
            // nothing.
            if (mBuildInfo != null && mBuildInfo.buildingId != null) {
                BuildPhotoGridAct.show(this, 5, mBuildInfo.buildingId);
            }
        } else if (v.getId() == R.id.build_update_tv_remove) {
            new OarageAlertDialog(this).builder()
                    .setTitle("删除建筑物")
                    .setMsg("是否确定删除？")
                    .setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeBuild();
                        }
                    }).setNegativeButton("否", null).show();
        }
    }

    public BuildJsonBean mBuildJsonBean;

    /**
     * Runs on a worker thread because uploadOSSPic is called directly here. mBuildJsonBean must be
     * set before this starts.
     */
    private void uploadMedias() {
        new Thread() {
            @Override
            public void run() {
                // The cover is uploaded only when mPhotoUtil has a local cover path. An empty key
                // returned by the upload calls showUploadFailed and returns without sending a
                // message, so doUpdate is not reached.
                if (!TextUtils.isEmpty(mPhotoUtil.getCoverPath())) {
                    String key = BaseUtil.uploadOSSPic(mPhotoUtil.getCoverPath(), true);
                    if (TextUtils.isEmpty(key)) {
                        showUploadFailed();
                        return;
                    }
                    mCoverObjectId = key;
                    mBuildJsonBean.buildingPic = mCoverObjectId;
                }

                // Gson serializes the bean's fields, including a buildingPic set by the upload
                // just above.
                Gson gson = new Gson();
                String json = gson.toJson(mBuildJsonBean);

                Message msg = Message.obtain();
                msg.obj = json;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Bound to the main thread's looper because it is created with the activity, which lets
     * uploadMedias hand the JSON back for doUpdate.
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
     * Posts the JSON body to the modify endpoint, which serves both create and edit here. On
     * success the screen closes.
     */
    private void doUpdate(String json) {
        OkHttpHelper.getInstance().postJson(Config.getRealURL(this, "%s/unit/manager/building/modify"), json, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                toast("保存成功！");
                finish();
            }
        });
    }

    // 删除建筑物
    public void removeBuild() {
        // Removal needs a non-empty buildingId; otherwise it only shows the failure toast.
        if (mBuildInfo != null && !TextUtils.isEmpty(mBuildInfo.buildingId)) {
            Map<String, String> map = new HashMap<>();
            map.put("buildingId", mBuildInfo.buildingId);

            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/building/remove"), map, new LoadingCallback<BaseResult>(this, true, null) {
                @Override
                public void success(BaseResult result) {
                    toast("删除成功！");
                    // After a successful delete this broadcasts the "BODTEC_CLOSE_BUILD_DETAIL"
                    // action, so any receiver registered for it can close, and then this screen
                    // finishes.
                    sendBroadcast(new Intent("BODTEC_CLOSE_BUILD_DETAIL"));
                    finish();
                }
            });
        } else {
            toast("删除失败！");
        }
    }

    // 添加完善的信息控件
    public void addItemsView(String title, String content) {
        View view = View.inflate(this, R.layout.build_update_other_items, null);
        LinearLayout ll_remove = view.findViewById(R.id.build_update_items_ll_remove);
        EditText et_title = view.findViewById(R.id.build_update_other_items_et_title);
        EditText et_content = view.findViewById(R.id.build_update_other_items_et_content);

        // Prefill happens only when both title and content are non-empty; otherwise the row starts
        // blank.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            et_title.setText(title);
            et_content.setText(content);
        }

        // The row and its remove button share a random UUID tag. Removal looks the row up by tag
        // rather than by position, because positions shift as rows are removed.
        String uuid = UUID.randomUUID().toString();
        view.setTag(uuid);
        ll_remove.setTag(uuid);
        ll_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentTag = (String) v.getTag();
                if (!TextUtils.isEmpty(currentTag)) {
                    // Scans the current children and removes the first row whose tag equals the
                    // button's, then returns.
                    int childCount = ll_items_content.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View itemView = ll_items_content.getChildAt(i);
                        String itemTag = (String) itemView.getTag();
                        if (!TextUtils.isEmpty(currentTag) && currentTag.equals(itemTag)) {
                            ll_items_content.removeViewAt(i);
                            return;
                        }
                    }
                }
            }
        });

        ll_items_content.addView(view);
    }

    /**
     * Items are added in the same order as mAroundInfos, which lets mListener map a sheet index
     * back to a list entry.
     */
    public void selectOrg() {
        OarageSheetDialog dialog = new OarageSheetDialog(this).builder()
                .setTitle("选择中队")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        if (mAroundInfos != null && mAroundInfos.size() > 0) {
            for (AroundInfo info : mAroundInfos) {
                dialog.addSheetItem(info.geoTitle, OarageSheetDialog.SheetItemColor.Blue, mListener);
            }
        }

        dialog.show();
    }

    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {

        @Override
        public void onClick(int index) {
            // The index is treated as starting at 1: index 1 selects mAroundInfos.get(0), and a
            // list of three accepts indexes up to 3.
            if (mAroundInfos != null && mAroundInfos.size() >= index) {
                AroundInfo item = mAroundInfos.get(index - 1);
                mOrgId = item.geoId;
                tv_org.setText(item.geoTitle);
            }
        }
    };

    private String mLat, mLng;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to mPhotoUtil first, so cover-photo results are handled there before
        // the address check.
        mPhotoUtil.onResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // GET_ADDRESS is 2000 (IMAGE_COVER 1000 plus 1000). A successful result with data
                // replaces the shown address and both coordinates.
                if (requestCode == GET_ADDRESS) {
                    String address = data.getStringExtra("address");
                    mLat = data.getStringExtra("lat");
                    mLng = data.getStringExtra("lng");
                    tv_building_address.setText(address);
                }
            }
        }
    }

    public final static int IMAGE_COVER = 1000;
    /**
     * Derived from IMAGE_COVER so the two request codes stay apart: 1000 and 2000.
     */
    public final static int GET_ADDRESS = IMAGE_COVER + 1000;


    private ArrayList<AroundInfo> mAroundInfos = new ArrayList<>();

    /**
     * Clears the old list before the request, so the sheet only shows results of the latest
     * search. A failed search leaves the list empty.
     */
    private void loadOrgs() {
        mAroundInfos.clear();

        Map<String, String> map = new HashMap<>();
        map.put("lng", String.valueOf(mLng));
        map.put("lat", String.valueOf(mLat));
        map.put("type", "X4");
        map.put("k", "");
        map.put("page", "1");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/s"), map, new LoadingCallback<AroundResult>(this, null) {
            @Override
            public void success(AroundResult result) {
                if (result.body != null) {
                    // The whole list is replaced by the response body, and the sheet opens only
                    // when a body came back.
                    mAroundInfos = result.body;
                    selectOrg();
                }
            }
        });
    }
}
