/*
 * Adds or edits a plain-text plan item and can delete an existing one. processLogic reads plan id,
 * item id, current text and order from the Intent and fills the single text field. submit trims
 * that text and posts it to itemModify. The delete button shows only for an existing item and,
 * after a confirm dialog, posts to itemDelete. Both requests close the screen on success.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class PlanItemTextAct extends BaseAct {
    private String mPlanId;
    private String mItemId;
    private String mContent;

    /**
     * Position sent with the item. It is 0 when the Intent has no "param_4".
     */
    private int mOrderBy = 0;

    EditText etContent;
    Button btn_delete;

    /**
     * An empty itemId means a new item. It controls the title, the delete button and the success
     * message.
     */
    public static void show(Context context, String planId, String itemId, String content, int orderBy) {
        Intent intent = new Intent(context, PlanItemTextAct.class);
        intent.putExtra("param_1", planId);
        intent.putExtra("param_2", itemId);
        intent.putExtra("param_3", content);
        intent.putExtra("param_4", orderBy);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_item_text_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        etContent = (EditText) findViewById(R.id.pi_text_et_content);
        btn_delete = (Button) findViewById(R.id.pit_btn_delete);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, btn_delete);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the delete button is handled here. The top-right button has its own listener set in
        // processLogic.
        if (v.getId() == R.id.pit_btn_delete) {
            new OarageAlertDialog(PlanItemTextAct.this).builder()
                    .setMsg("确定删除此模块？")
                    .setPositiveButton("确定", v1 -> {
                        delete();
                    }).setNegativeButton("取消", null).show();
        }
    }

    @Override
    protected void processLogic() {
        mPlanId = ActUtil.getString(this, "param_1");
        mItemId = ActUtil.getString(this, "param_2");
        mContent = ActUtil.getString(this, "param_3");
        mOrderBy = getIntent().getIntExtra("param_4", 0);

        // Hidden when creating, since there is nothing on the server to delete yet. This relies on
        // findViews having set btn_delete.
        btn_delete.setVisibility(TextUtils.isEmpty(mItemId) ? View.GONE : View.VISIBLE);

        setTopTitle(TextUtils.isEmpty(mItemId) ? "添加文字" : "编辑文字");
        mTVTopRight.setText("完成");
        mTVTopRight.setOnClickListener(v -> submit());

        if (!TextUtils.isEmpty(mContent)) {
            etContent.setText(mContent);
        }

    }

    /**
     * 提交
     */
    private void submit() {

        // The trimmed text is kept in mContent, so whitespace-only input counts as empty.
        mContent = etContent.getText().toString().trim();

        // Empty input sends nothing. The focus goes back to the field so the user can type.
        if (TextUtils.isEmpty(mContent)) {
            toast("请输入内容！");
            etContent.requestFocus();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("planId", mPlanId);
            map.put("itemId", mItemId);
            // itemType "2" is sent as a fixed value. Unlike the table screen, no itemStyle is
            // sent.
            map.put("itemType", "2");
            map.put("itemContent", mContent);
            map.put("itemOrderby", "" + mOrderBy);

            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/itemModify"), map, new LoadingCallback<BaseResult>(this, true, null) {
                @Override
                public void success(BaseResult result) {
                    toast(TextUtils.isEmpty(mItemId) ? "添加成功！" : "修改成功！");
                    finish();
                }
            });
        }
    }

    /**
     * Reached only through the confirm dialog, whose button is visible only when mItemId is
     * non-empty.
     */
    private void delete() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("itemId", mItemId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/itemDelete"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("删除成功！");
                finish();
            }
        });

    }


}
