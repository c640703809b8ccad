/*
 * Lists organisations either to pick one or to open one for viewing or editing, and hands a picked
 * OrgInfo back to its caller. show() starts it for a result with a type, an organisation id, a
 * name and a showSelf flag, which processLogic reads to set the header and the adapter. On every
 * resume the list is reloaded. The registration type fetches its list straight away; the other
 * types first fetch the app-wide organisation's detail, so that with showSelf it can be put at the
 * top. Rows call back through the adapter interface into onItemEditOrViewer.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.RegSelectOrgAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.OrgDetailResult;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.OrgListResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * TYPE_SELECT_NORMAL   TYPE_SELECT_REG-  选择 其他机构
 * TYPE_VIEWER - 查看 机构
 * showSelf -- true 才显示 最上面 选中机构
 */
public class OrgListOneAct extends BaseAct implements RegSelectOrgAdapter.IRegSelectOrg {

    /**
     * Request code that show() uses when starting this screen; onActivityResult here does not
     * check incoming codes.
     */
    public static final int REQUEST_CODE = 15;
    public static final int TYPE_SELECT_NORMAL = 0; //选择普通机构
    public static final int TYPE_SELECT_REG = 1;    //选择 注册人的 机构
    public static final int TYPE_VIEWER = 2;  //查看 机构


    /**
     * The caller must be an Activity because the screen is started for a result. The four extras
     * are read back in processLogic.
     */
    public static void show(Activity context, int type, String orgId, String orgName, boolean showSelf) {
        Intent intent = new Intent(context, OrgListOneAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", orgId);
        intent.putExtra("param_3", orgName);
        intent.putExtra("param_4", showSelf);
        context.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.reg_select_org_act);

    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_info = (TextView) findViewById(R.id.reg_select_org_tv_info);
        mRecyclerView = (RecyclerView) findViewById(R.id.reg_select_org_recycleView);
    }

    TextView tv_info;
    RecyclerView mRecyclerView;

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("编制");

        // A missing type falls back to TYPE_VIEWER.
        mType = getIntent().getIntExtra("param_1", TYPE_VIEWER);
        mOrgId = ActUtil.getString(this, "param_2");
        mOrgName =  ActUtil.getString(this, "param_3");
        showSelf = getIntent().getBooleanExtra("param_4", false);

        // The header line is hidden when no organisation name was passed.
        tv_info.setVisibility(TextUtils.isEmpty(mOrgName) ? View.GONE : View.VISIBLE);
        tv_info.setText(mOrgName);
        // The adapter starts with no list; loadDatas fills it later. It also gets the type and
        // name.
        mAdapter = new RegSelectOrgAdapter(this, mType, null, mOrgName);
        mAdapter.setmRegSelectOrg(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));
    }

    /******************************************************
     * VARS
     *****************************************************/
    private int mType;
    private String mOrgId = "";
    private String mOrgName = "";
    /**
     * When true, the app-wide organisation's own entry is placed above the fetched list.
     */
    private boolean showSelf = false;
    RegSelectOrgAdapter mAdapter;

    /******************************************************
     * ACTION
     *****************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // Because the reload runs in onResume, the list is fetched again each time the screen
        // returns, for example after OrgUpdateAct closes.
        if(mType == TYPE_SELECT_REG){
            loadDatas(null);
        }else {
            getOrgDetail();
        }
    }
    public void getOrgDetail() {
        Map<String, String> map = new HashMap<>();
        // This request uses the app-wide organisation id from MyApp rather than mOrgId, whereas
        // the list request below uses mOrgId.
        map.put("orgId", BaseUtil.getStringValue(MyApp.getOrgId()));

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/org/detail"), map,
                new LoadingCallback<OrgDetailResult>(this, false, null) {
                    @Override
                    public void success(OrgDetailResult result) {
                        if (result == null || result.body == null) {
                            return;
                        }
                        // childCount is set to 0 on the entry that may be prepended, before it
                        // reaches the adapter.
                        result.body.childCount = 0;
                        //自己
                        if(showSelf) {
                            // With showSelf off, the detail result is discarded and only the list
                            // is shown.
                            loadDatas(result.body);
                        } else {
                            loadDatas(null);
                        }
                    }
                });
    }

    public void loadDatas(final OrgInfo currentOrgInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", BaseUtil.getStringValue(mOrgId));

        String URL ;
        // The type only chooses the endpoint; both requests send the same orgId parameter.
        if(mType == TYPE_SELECT_REG){
            URL = "%s/credentials/reg/org/list";
        }else {
            URL = "%s/general/org/list";
        }
        OkHttpHelper.getInstance().post(Config.getRealURL(this, URL), map,
                new LoadingCallback<OrgListResult>(this, false, null) {
                    @Override
                    public void success(OrgListResult result) {
                        if (result == null || result.body == null) {
                            return;
                        }
                        final ArrayList<OrgInfo> infos = result.body;
                        // The self entry is inserted at index 0 of the response list itself, so it
                        // shows as the first row.
                        if(currentOrgInfo != null){
                            infos.add(0, currentOrgInfo);
                        }
                        // Replaces the adapter's rows. A null or bodyless response leaves the
                        // previous rows in place.
                        mAdapter.setList(infos);

                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result carrying an "OrgInfo" extra is relayed unchanged to this screen's caller,
        // and this screen then closes. A choice made in a screen started from here therefore
        // travels back one more level.
        if (resultCode == Activity.RESULT_OK && data != null) {
            final OrgInfo orgInfo = (OrgInfo) data.getSerializableExtra("OrgInfo");
            if (orgInfo != null) {
                Intent intent = new Intent();
                intent.putExtra("OrgInfo", orgInfo);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onItemEditOrViewer(final OrgInfo info) {
        // Rows without an organisation id are ignored.
        if (info == null || TextUtils.isEmpty(info.orgId)) {
            return;
        }
        //消防站可选择查看或编辑；非消防站直接进入编辑
        if (info.orgMapMarker == 1) {
            // The sheet can be cancelled or dismissed by touching outside it. Neither choice sets
            // a result on this screen.
            new OarageSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).
                    addSheetItem("查看", OarageSheetDialog.SheetItemColor.Blue,
                            new OarageSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    OrgDetailAct.show(OrgListOneAct.this, info.orgId);
                                }
                            })
                    .addSheetItem("编辑", OarageSheetDialog.SheetItemColor.Blue,
                            new OarageSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    OrgUpdateAct.show(OrgListOneAct.this, info.orgId);
                                }
                            }).show();
        }else {
            OrgUpdateAct.show(OrgListOneAct.this, info.orgId);
        }

    }
}
