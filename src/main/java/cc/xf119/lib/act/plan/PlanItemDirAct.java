/*
 * Lets the user add or edit a text directory entry of a plan, or delete an existing one. show
 * packs the plan id, item id, text and order into intent extras, and processLogic reads them back.
 * An empty item id puts the screen in add mode, and a non-empty one in edit mode. The top-right
 * button runs submit, which posts the trimmed text as item type 1 to itemModify. The delete button
 * asks for confirmation and then posts the item id to itemDelete. Either request closes the screen
 * only in its success callback.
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

public class PlanItemDirAct extends BaseAct {

    EditText etContent;
    Button btn_delete;

    private String mItemId;
    private String mPlanId;
    private String mContent;
    private int mOrderBy = 0;

    /**
     * The extra keys must match the ones processLogic reads. A null or empty itemId opens the
     * screen in add mode.
     */
    public static void show(Context context, String planId, String itemId, String content, int order){
        Intent intent = new Intent(context, PlanItemDirAct.class);
        intent.putExtra("param_1", planId);
        intent.putExtra("param_2", itemId);
        intent.putExtra("param_3", content);
        intent.putExtra("param_4", order);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_item_dir_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        etContent = (EditText)findViewById(R.id.pi_dir_et_content);
        btn_delete = (Button) findViewById(R.id.pid_btn_delete);
    }

    @Override
    protected void setListener() {
        // Only the delete button is wired here; the top-right button gets its listener in
        // processLogic.
        setOnclickListener(this, R.id.pid_btn_delete);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.pid_btn_delete){
            new OarageAlertDialog(this).builder().setMsg("确定删除此模块？")
                    .setPositiveButton("确定", view -> delete())
                    .setNegativeButton("取消",null).show();
        }
    }

    @Override
    protected void processLogic() {
        mPlanId = ActUtil.getString(this, "param_1");
        mItemId = ActUtil.getString(this, "param_2");
        mContent = ActUtil.getString(this, "param_3");
        // The order is read with getIntExtra, so a missing extra gives 0.
        mOrderBy = getIntent().getIntExtra("param_4", 0);
        // Delete is hidden in add mode because no item exists yet to delete.
        btn_delete.setVisibility(TextUtils.isEmpty(mItemId) ? View.GONE : View.VISIBLE);

        setTopTitle(TextUtils.isEmpty(mItemId) ? "添加目录" : "编辑目录");
        mTVTopRight.setText("完成");
        mTVTopRight.setOnClickListener(view -> submit());
        if(!TextUtils.isEmpty(mContent))
            etContent.setText(mContent);
    }

    private void submit(){
        // The trimmed text is stored back into mContent, so whitespace-only input counts as empty
        // and is rejected.
        mContent = etContent.getText().toString().trim();
        if(TextUtils.isEmpty(mContent)){
            toast("请输入内容！");
            etContent.requestFocus();
            return;
        }

        Map<String,String> map = new HashMap<>();
        map.put("planId",mPlanId);
        // itemId is sent in add mode too, where it is empty; both adding and editing post to the
        // same itemModify path.
        map.put("itemId",mItemId);
        // Type "1" is a directory entry; the picture screen in this package sends "3".
        map.put("itemType","1");
        map.put("itemContent",mContent);
        // The order is sent as a decimal string; for example, 2 becomes "2".
        map.put("itemOrderby", mOrderBy+"");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/itemModify"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast(TextUtils.isEmpty(mItemId) ? "添加成功！" : "修改成功！");
                finish();
            }
        });
    }

    /**
     * Only reachable through the delete button, which is visible only when mItemId is non-empty.
     */
    private void delete(){
        Map<String,String> map = new HashMap<>();
        map.put("itemId",mItemId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/itemDelete"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("删除成功！");
                finish();
            }
        });
    }
}
