/*
 * Shows one person's basic account details and lets the viewer open the editor for that account.
 * show packs the person id, account type, unit id and station value into the Intent as param_1 to
 * param_4, and processLogic reads them back and wires the top-right edit text. Every onResume
 * calls loadData, which posts to the user detail endpoint. On success loadData stores the returned
 * UserInfo in mUserInfo and redraws through updateUI, so returning from the editor shows fresh
 * values. getView builds the label/value rows that updateUI adds for groups and roles.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.LoginResult;
import cc.xf119.lib.bean.UserGroupInfo;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.bean.UserRoleInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 人员基本信息
 */
public class UserBasicAct extends BaseAct {
    /**
     * 人员 id
     */
    private String mUserId   = "";
    /**
     * Filled from param_3 and only forwarded to AccountManagerAddAct; this screen never reads it
     * otherwise.
     */
    private String mUnitid="";//所属单位id
    /**
     * Filled from param_2 with a default of 1 when the Intent has no such extra; only forwarded to
     * the editor.
     */
    private int mAccountType;//账号类型
    /**
     * Filled from param_4, which show fills from its stationId argument; only forwarded to the
     * editor.
     */
    private String mStationType="";
    /**********人员企业信息***************/
    /**
     * 头像、姓名、省略姓名、状态、用户名、手机号、职称、单位
     */
    ImageView     iv_head;
    TextView      tv_realName;
    TextView      tv_realName2;
    TextView      tv_status;
    TextView      tv_userName;
    TextView      tv_phone;
    TextView      tv_title;
    TextView      tv_org;

    /**
     * 详细/其他信息
     */
    LinearLayout  ll_content;
    /**
     * 单位信息行
     */
    RelativeLayout rl_bz;

    /**实体信息**/
    private UserInfo mUserInfo = null;

    /**
     * 跳转用户信息界面
     * @param activity 上下文
     * @param userId 人员 id
     */
    public static void show(Context activity, String userId,int accountType,String unitId,String stationId) {
        // The keys param_1 to param_4 must match the ones processLogic reads; accountType is
        // stored as an int, so it must be read back with getIntExtra.
        Intent intent = new Intent(activity, UserBasicAct.class);
        intent.putExtra("param_1", userId);
        intent.putExtra("param_2", accountType);
        intent.putExtra("param_3", unitId);
        intent.putExtra("param_4", stationId);
        activity.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.user_basic_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopRight);
    }

    @Override
    protected void findViews() {
        iv_head = (ImageView) findViewById(R.id.user_basic_iv_head);
        tv_realName = (TextView) findViewById(R.id.user_basic_tv_realName);
        tv_realName2 = (TextView) findViewById(R.id.user_basic_tv_realName2);
        tv_status = (TextView) findViewById(R.id.user_basic_tv_status);
        tv_userName = (TextView) findViewById(R.id.user_basic_tv_userName);
        tv_phone = (TextView) findViewById(R.id.user_basic_tv_phone);
        tv_title = (TextView) findViewById(R.id.user_basic_tv_title);
        tv_org = (TextView) findViewById(R.id.user_basic_tv_org);
        ll_content = (LinearLayout) findViewById(R.id.user_basic_ll_content);
        rl_bz = (RelativeLayout) findViewById(R.id.user_basic_rl_bz);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        /**********接受人员 id***************/
        mUserId = ActUtil.getString(this, "param_1");
        // getIntExtra falls back to 1 when no param_2 is present, for example when this screen is
        // started without going through show.
        mAccountType=getIntent().getIntExtra("param_2",1);
        mUnitid=ActUtil.getString(this,"param_3");
        mStationType=ActUtil.getString(this,"param_4");
        /*****设置编辑按钮*****/
        mTVTopRight.setText("编辑");
        /**********点击编辑***************/
        mTVTopRight.setOnClickListener(view->{
            // mUserInfo is still null if the tap comes before the first successful load, so the
            // editor may receive null.
            AccountManagerAddAct.show(this,mUserInfo,mAccountType,mUnitid,mStationType);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rather than once keeps the page in step with edits made in
        // AccountManagerAddAct.
        loadData();
    }
    /**********获取人员信息***************/
    public void loadData() {
        // Without an id no request is sent, and the views keep whatever they showed before.
        if (TextUtils.isEmpty(mUserId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", mUserId);
        // Of the extra data asked for, updateUI reads only the groups and roles lists.
        map.put("include", "car,live,location,rbac");
        OkHttpHelper.getInstance().post(Config.getRealURL(UserBasicAct.this,"%s/user/detail"), map,
                                        new LoadingCallback<LoginResult>(this, true, null) {
                                            @Override
                                            public void success(LoginResult result) {
                                                // A null result or body is ignored, so mUserInfo and
                                                // the screen keep the previous load.
                                                if (null != result && null != result.body) {
                                                    mUserInfo = result.body;
                                                    updateUI();
                                                }
                                            }
                                        });
    }

    /**********更新数据***************/
    private void updateUI() {
        if (null == mUserInfo) {
            return;
        }
        //头像
        if (!TextUtils.isEmpty(mUserInfo.headIcon)) {
            // With an empty headIcon no image load is started, so iv_head keeps whatever it showed
            // before.
            GlideUtils.showCircle(UserBasicAct.this,
                                  Config.getImageOrVideoPath(mUserInfo.headIcon,"Android_Image_120_120"), iv_head);
        }
        //姓名
        tv_realName.setText(BaseUtil.getStringValue(mUserInfo.realname));
        tv_realName2.setText(BaseUtil.getStringValue(mUserInfo.realname));

        //用户状态 0:未激活 2:注销
        if (mUserInfo.userState == 0) {
            tv_status.setText("未激活");
            tv_status.setVisibility(View.VISIBLE);
        } else if (mUserInfo.userState == 2) {
            tv_status.setText("已注销");
            tv_status.setVisibility(View.VISIBLE);
        } else {
            tv_status.setText("");
            tv_status.setVisibility(View.GONE);
        }

        tv_userName.setText(BaseUtil.getStringValue(mUserInfo.username));
        tv_phone.setText(BaseUtil.getStringValue(mUserInfo.phone));
        tv_title.setText(BaseUtil.getStringValue(mUserInfo.title));
        //有单位信息
        if(null != mUserInfo.org && !TextUtils.isEmpty(mUserInfo.org.orgName)) {
            rl_bz.setVisibility(View.VISIBLE);
            tv_org.setText(BaseUtil.getStringValue(mUserInfo.org.orgName,""));
        }else{//无单位信息
            rl_bz.setVisibility(View.GONE);
        }
        // Clearing first matters because updateUI runs after every resume; without it, each reload
        // would append another set of group and role rows.
        ll_content.removeAllViews();

        //群组
        if (null != mUserInfo.groups && mUserInfo.groups.size() > 0) {
            // Each name is followed by " , ". For groups A and B the buffer becomes "A , B , "
            // (length 8), and deleting index 6 drops the last comma, leaving "A , B  " with two
            // trailing spaces.
            StringBuffer buffer = new StringBuffer();
            for (UserGroupInfo info : mUserInfo.groups) {
                buffer.append(info.groupName).append(" , ");
            }
            // This check always holds once the loop has run, since each pass adds at least three
            // characters.
            if (buffer.length() > 1) {
                buffer.deleteCharAt(buffer.length() - 2);
            }
            ll_content.addView(getView("用户组", buffer.toString()));
        }
        //角色
        if (null != mUserInfo.roles && mUserInfo.roles.size() > 0) {
            // Role names are joined the same way as group names above.
            StringBuffer buffer = new StringBuffer();
            for (UserRoleInfo info : mUserInfo.roles) {
                buffer.append(info.roleName).append(" , ");
            }
            if (buffer.length() > 1) {
                buffer.deleteCharAt(buffer.length() - 2);
            }
            ll_content.addView(getView("角色", buffer.toString()));
        }


    }
    /**********封装每个用户组和角色样式***************/
    private View getView(String title, String desc) {
        // The row is inflated with a null parent, so the caller decides where it goes; updateUI
        // appends it to ll_content.
        View view = View.inflate(this, R.layout.user_basic_desc_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.user_basic_desc_item_tv_title);
        TextView tv_desc = (TextView) view.findViewById(R.id.user_basic_desc_item_tv_desc);
        tv_title.setText(BaseUtil.getStringValue(title));
        tv_desc.setText(BaseUtil.getStringValue(desc));
        return view;
    }

}
