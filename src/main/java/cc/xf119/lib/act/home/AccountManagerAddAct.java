/*
 * Lets a user account be created or edited, as either a system account or a unit account. show
 * packs the extras, and processLogic reads them: a UserInfo in "param_1" switches to edit mode and
 * prefills the form through updateDatas. Org and group choices return through onActivityResult
 * under request codes 10 and 20, and they update orgId, orgType, groupIds and mSelectedGroups. The
 * top-right "完成" button posts the form to one of two endpoints, chosen by account type, then
 * toasts and finishes on success. The status picker is shown only in edit mode.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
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
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.UserGroupInfo;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.AESUtil;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountManagerAddAct extends BaseAct
{
    /**
     * Values for mAccountType. Only ACCOUNT_SYSTEM is tested, so any other value takes the unit
     * path.
     */
    public static final int ACCOUNT_SYSTEM = 1;
    public static final int ACCOUNT_UNIT = 2;
    private int mAccountType;

    EditText et_realName;
    EditText et_phone;
    EditText et_pwd;
    EditText et_title;

    TextView tv_userOrg;
    TextView tv_userGroup;
    RelativeLayout rl_select_bz;
    RelativeLayout rl_select_userGroup;
    RelativeLayout rl_select_status;
    TextView tv_status;

    private UserInfo mInfo;
    /**
     * Sent as the "state" parameter. The sheet sets 1 for "正常" and 2 for "禁用", and new accounts
     * keep 1.
     */
    private int status = 1;
    /**
     * Stays empty for a new account and becomes the edited user's id in edit mode. It is sent as
     * "userId" in both requests.
     */
    private String userId = "";
    private String orgId = "";//org编号
    private String orgType = "";//组类型
    /**
     * Comma-joined group ids sent as "groupIds", for example "3,7". It is cleared when a new org
     * is chosen.
     */
    private String groupIds = "";
    private String unitId = "";//企事业单位ID
    private String stationType = "";
    /**
     * Passed to the group picker as the current selection. It is replaced, not merged, when a
     * non-empty result comes back.
     */
    private ArrayList<UserGroupInfo> mSelectedGroups = new ArrayList<>();

    /**
     * Extras are keyed "param_1" to "param_4" and read back in processLogic. A null info opens the
     * screen in create mode.
     */
    public static void show(Context context,UserInfo info,int accountType,String unitId,String stationType)
    {
        Intent intent = new Intent(context,AccountManagerAddAct.class);
        intent.putExtra("param_1",info);
        intent.putExtra("param_2",accountType);
        intent.putExtra("param_3",unitId);
        intent.putExtra("param_4",stationType);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct()
    {
        return this;
    }

    @Override
    protected void loadLayout()
    {
        setContentView(R.layout.account_manager_add_act);
    }

    @Override
    protected TopView getTopViews()
    {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews()
    {
        et_realName = (EditText) findViewById(R.id.ama_et_realName);
        et_phone = (EditText) findViewById(R.id.ama_et_phone);
        et_pwd = (EditText) findViewById(R.id.ama_et_pwd);

        et_title = (EditText) findViewById(R.id.ama_et_title);
        tv_userOrg = (TextView) findViewById(R.id.ama_tv_userOrg);
        tv_userGroup = (TextView) findViewById(R.id.ama_tv_userGroup);
        rl_select_bz = (RelativeLayout) findViewById(R.id.ama_rl_select_bz);
        rl_select_userGroup = (RelativeLayout) findViewById(R.id.ama_rl_select_userGroup);

        rl_select_status = (RelativeLayout) findViewById(R.id.ama_rl_select_status);
        tv_status = (TextView) findViewById(R.id.ama_tv_status);
    }

    @Override
    protected void setListener()
    {
        // One listener for the three picker rows; onClick tells them apart by view id.
        setOnclickListener(this,new int[]{R.id.ama_rl_select_bz,R.id.ama_rl_select_userGroup,R.id.ama_rl_select_status});
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.ama_rl_select_bz)
        {
            OrgListTwoAct.show(this);
        }
        else if (v.getId() == R.id.ama_rl_select_userGroup)
        {
            // Hands the picker the current selection, orgType and stationType. orgType is empty
            // until an org is chosen or prefilled.
            UserGroupListAct.show(this,mSelectedGroups,orgType,stationType);
        }
        else if (v.getId() == R.id.ama_rl_select_status)
        {
            // Each sheet item sets both the numeric status and its label, so the two never
            // disagree.
            new OarageSheetDialog(this).builder()
                    .setTitle("状态")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("正常", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener()
                    {
                        @Override
                        public void onClick(int which)
                        {
                            status = 1;
                            tv_status.setText("正常");
                        }
                    }).addSheetItem("禁用", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    status = 2;
                    tv_status.setText("禁用");
                }
            }).show();
        }
    }

    @Override
    protected void processLogic()
    {
        // The presence of this extra alone decides edit mode versus create mode, and the title.
        mInfo = (UserInfo) getIntent().getSerializableExtra("param_1");

        String title = mInfo != null ? "编辑用户" : "添加用户";
        setTopTitle(title);

        if(mInfo != null)
        {
            // Runs before "param_2" to "param_4" are read, so it may touch only user fields, not
            // unitId or stationType.
            updateDatas();
        }
        else
        {
            status = 1;
            // New accounts always start at status 1 and cannot change it on this screen.
            rl_select_status.setVisibility(View.GONE);
        }

        // Defaults to ACCOUNT_SYSTEM when the extra is absent. Unit accounts hide the org and
        // group pickers, so their groupIds come only from the edit-mode prefill.
        mAccountType = getIntent().getIntExtra("param_2",ACCOUNT_SYSTEM);
        rl_select_bz.setVisibility(mAccountType == ACCOUNT_SYSTEM?View.VISIBLE:View.GONE);
        rl_select_userGroup.setVisibility(mAccountType == ACCOUNT_SYSTEM?View.VISIBLE:View.GONE);
        unitId = ActUtil.getString(this, "param_3");
        stationType = ActUtil.getString(this, "param_4");

        mTVTopRight.setText("完成");
        // The endpoint is chosen at click time from mAccountType, which is already set by then.
        mTVTopRight.setOnClickListener(v -> {
            if (mAccountType == ACCOUNT_SYSTEM)
            {
                modifySysAccount();
            }
            else
            {
                modifyUnitAccount();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results, or results without data, change nothing.
        if(resultCode == RESULT_OK && data != null)
        {
            if(requestCode == 10)
            {
                OrgInfo orgInfo = (OrgInfo) data.getSerializableExtra("orgInfo");
                if(orgInfo != null)
                {
                    tv_userOrg.setText(BaseUtil.getStringValue(orgInfo.orgName));
                    orgId = BaseUtil.getStringValue(orgInfo.orgId);
                    orgType = BaseUtil.getStringValue(orgInfo.orgType);

                    // Choosing an org resets the group selection and its label. This keeps groups
                    // picked under the previous org from being submitted with the new one.
                    mSelectedGroups = new ArrayList<>();
                    tv_userGroup.setText("");
                    groupIds = "";
                }
            }
            if(requestCode == 20)
            {
                ArrayList<UserGroupInfo> infos = (ArrayList<UserGroupInfo>) data.getSerializableExtra("userGroups");
                // An empty or missing group list keeps the previous selection instead of clearing
                // it.
                if(infos != null && infos.size() > 0)
                {
                    mSelectedGroups = infos;
                    StringBuffer names = new StringBuffer();
                    StringBuffer ids = new StringBuffer();
                    for (UserGroupInfo info : infos)
                    {
                        names.append(info.groupName + ",");
                        ids.append(info.groupId + ",");
                    }
                    // Strips the trailing comma. For groups 3 and 7 the ids build up as "3,7," and
                    // end as "3,7".
                    if(names.length() > 1)
                    {
                        names.deleteCharAt(names.length()-1);
                    }
                    if(ids.length() > 1)
                    {
                        ids.deleteCharAt(ids.length()-1);
                    }
                    tv_userGroup.setText(names.toString());
                    groupIds = ids.toString();
                }
            }
        }
    }

    private void updateDatas()
    {
        if(mInfo != null)
        {
            // Any state other than 1 is labelled "禁用", but the raw value is kept and sent back
            // unchanged.
            status = mInfo.userState;
            tv_status.setText(status == 1?"正常":"禁用");
            rl_select_status.setVisibility(View.VISIBLE);
            userId = BaseUtil.getStringValue(mInfo.userId);
            et_realName.setText(BaseUtil.getStringValue(mInfo.realname));
            et_phone.setText(BaseUtil.getStringValue(mInfo.phone));
            et_title.setText(BaseUtil.getStringValue(mInfo.title));

            // Without an org, the org label, orgId and orgType keep their empty defaults.
            if(mInfo.org != null)
            {
                tv_userOrg.setText(BaseUtil.getStringValue(mInfo.org.orgName));
                orgId = BaseUtil.getStringValue(mInfo.org.orgId);
                orgType = BaseUtil.getStringValue(mInfo.org.orgType);
            }

            if(mInfo.groups != null && mInfo.groups.size() > 0)
            {
                StringBuffer names = new StringBuffer();
                StringBuffer ids = new StringBuffer();
                for (UserGroupInfo info : mInfo.groups)
                {
                    names.append(info.groupName + ",");
                    ids.append(info.groupId + ",");
                }
                if(names.length() > 1)
                {
                    names.deleteCharAt(names.length()-1);
                }
                if(ids.length() > 1)
                {
                    ids.deleteCharAt(ids.length()-1);
                }
                tv_userGroup.setText(names.toString());
                groupIds = ids.toString();
                // Points at the same list as mInfo.groups, not a copy.
                mSelectedGroups = mInfo.groups;
            }
        }
    }

    private void modifySysAccount()
    {
        String realName = BaseUtil.getStringValue(et_realName.getText().toString().trim());
        String phone = BaseUtil.getStringValue(et_phone.getText().toString().trim());
        String pwd = BaseUtil.getStringValue(et_pwd.getText().toString().trim());

        String title = BaseUtil.getStringValue(et_title.getText().toString().trim());

        Map<String,String> map = new HashMap<>();
        map.put("userId",BaseUtil.getStringValue(userId));
        // The phone number doubles as the login username.
        map.put("username",phone);
        map.put("title",title);
        map.put("phone",phone);
        map.put("realname",realName);
        map.put("groupIds",groupIds);
        map.put("orgId",orgId);
        map.put("state",""+status);

        // A blank password field sends no "password" key, so an edit without a new password omits
        // it. Otherwise the md5 value from AESUtil.md5 is sent.
        if (!TextUtils.isEmpty(pwd))
        {
            String md5 = AESUtil.md5(pwd);
            map.put("password",md5);
        }

        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/user/modify"),
                map,new LoadingCallback<BaseResult>(this,false,null)
                {
                    @Override
                    public void success(BaseResult result)
                    {
                        // Only success is handled here; the screen stays open when the request
                        // fails.
                        toast("操作成功！");
                        finish();
                    }
                });
    }

    /**
     * Builds the same form as modifySysAccount, but sends "enterpriseId" from the "param_3" extra
     * in place of "orgId". It posts to the unit administrator endpoint.
     */
    private void modifyUnitAccount()
    {
        String realName = BaseUtil.getStringValue(et_realName.getText().toString().trim());
        String phone = BaseUtil.getStringValue(et_phone.getText().toString().trim());
        String pwd = BaseUtil.getStringValue(et_pwd.getText().toString().trim());

        String title = BaseUtil.getStringValue(et_title.getText().toString().trim());

        Map<String,String> map = new HashMap<>();
        map.put("userId",BaseUtil.getStringValue(userId));
        map.put("username",phone);
        map.put("title",title);
        map.put("phone",phone);
        map.put("realname",realName);
        map.put("enterpriseId",unitId);
        map.put("state",""+status);
        map.put("groupIds",groupIds);

        // The password rule matches the system path: it is omitted when blank and sent as md5
        // otherwise.
        if(!TextUtils.isEmpty(pwd))
        {
            String md5 = AESUtil.md5(pwd);
            map.put("password",md5);
        }

        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/unit/manager/administrator/modify"),
                map,new LoadingCallback<BaseResult>(this,false,null)
        {
            @Override
            public void success(BaseResult result)
            {
                toast("操作成功！");
                finish();
            }
        });
    }
}
