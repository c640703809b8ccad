/*
 * Form for editing a group's name and introduction, prefilled from the three intent extras passed
 * to show. The top-right 完成 button runs loadDatas, which trims both fields and requires each to be
 * non-empty. It then posts them with the group id and finishes the screen on success.
 */
package cc.xf119.lib.act.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.RcGroupDetailResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑群信息
 */
public class ModifyGroupInfoAct extends BaseAct {
    EditText et_name;
    EditText et_introduce;

    private String mGroupId;
    private String mGroupName;
    private String mGroupIntroduce;

    /**
     * Starts the screen without a result; the caller sees the change only by reloading, as
     * GroupDetailAct does in onResume.
     */
    public static void show(Context context, String groupId, String groupName, String introduce) {
        Intent intent = new Intent(context, ModifyGroupInfoAct.class);
        intent.putExtra("param_1", groupId);
        intent.putExtra("param_2", groupName);
        intent.putExtra("param_3", introduce);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.modify_group_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_name = (EditText) findViewById(R.id.modify_group_et_name);
        et_introduce = (EditText) findViewById(R.id.modify_group_et_introduce);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("编辑群信息");
        mTVTopRight.setText("完成");
        // Saving is wired here, since setListener is left empty.
        mTVTopRight.setOnClickListener(view -> loadDatas());

        mGroupId = ActUtil.getString(this, "param_1");
        mGroupName = ActUtil.getString(this, "param_2");
        mGroupIntroduce = ActUtil.getString(this, "param_3");

        et_name.setText(BaseUtil.getStringValue(mGroupName));
        et_introduce.setText(BaseUtil.getStringValue(mGroupIntroduce));
    }

    private void loadDatas() {
        // Whitespace-only input trims to empty and is rejected below.
        mGroupName = et_name.getText().toString().trim();
        mGroupIntroduce = et_introduce.getText().toString().trim();

        // The name is checked first, so when both are empty only the name prompt shows and the
        // name field takes focus.
        if (TextUtils.isEmpty(mGroupName)) {
            toast("请输入群名称！");
            et_name.requestFocus();
            return;
        } else if (TextUtils.isEmpty(mGroupIntroduce)) {
            toast("请输入群介绍！");
            et_introduce.requestFocus();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("groupId", BaseUtil.getStringValue(mGroupId));
        map.put("groupName", BaseUtil.getStringValue(mGroupName));
        map.put("groupIntroduce", BaseUtil.getStringValue(mGroupIntroduce));

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/im/rongio/group/modify"), map, new LoadingCallback<RcGroupDetailResult>(this, false, null) {
            // The response body is not read; any success closes the screen.
            @Override
            public void success(RcGroupDetailResult result) {
                toast("修改成功！");
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard for either field whenever the screen pauses, including when it closes
        // after a save.
        hideSoftInput(et_name, et_introduce);
    }
}
