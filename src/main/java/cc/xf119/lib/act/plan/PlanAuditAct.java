/*
 * Collects a written audit opinion for a plan and submits it together with the type code passed in
 * by the caller. On success it posts "EVENT_CLOSE_PLAN" on the EventBus and starts a chained
 * handler sequence. The sequence shows a loading state, opens PlanDetailAct for the same plan
 * after 500 ms, then finishes after another 500 ms. onDestroy removes any pending step of that
 * sequence.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 预案审核
 */

public class PlanAuditAct extends BaseAct {
    /**
     * These codes are sent unchanged as the request's "type" field.
     */
    public static final int TYPE_OK = 3;
    public static final int TYPE_NO = 4;

    EditText etContent;
    private int mType = 0;
    private String mPlanId;

    public static void show(Context context, int type, String planId) {
        Intent intent = new Intent(context, PlanAuditAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", planId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_audit_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        etContent = (EditText) findViewById(R.id.plan_audit_et_content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("审批意见");
        mTVTopRight.setText("确定");
        mTVTopRight.setOnClickListener(view -> submit());

        // A missing extra falls back to 4, the same value as TYPE_NO.
        mType = getIntent().getIntExtra("param_1", 4);
        mPlanId = ActUtil.getString(this, "param_2");
    }

    private void submit() {
        String content = etContent.getText().toString().trim();
        // Because of the trim above, whitespace-only input counts as empty and is rejected.
        if (TextUtils.isEmpty(content)) {
            toast("请输入审批意见！");
            etContent.requestFocus();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("planId", mPlanId);
            map.put("type", "" + mType);
            map.put("content", content);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/audit"), map, new LoadingCallback<BaseResult>(this, true, null) {
                @Override
                public void success(BaseResult result) {
                    toast("操作成功！");
                    // The event is posted before the close sequence starts, so subscribers receive
                    // it while this screen is still open.
                    EventBus.getDefault().post("EVENT_CLOSE_PLAN");
                    mCloseHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops a queued step from opening the detail screen or calling
        // finish after this activity is destroyed.
        mCloseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each message schedules the next one (1 to 2 to 3, 500 ms apart), so about one second passes
     * between a successful submit and finish.
     */
    private Handler mCloseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showLoading();
                mCloseHandler.sendEmptyMessageDelayed(2, 500);
            } else if (msg.what == 2) {
                hideLoading();
                PlanDetailAct.show(PlanAuditAct.this, mPlanId);
                mCloseHandler.sendEmptyMessageDelayed(3, 500);
            } else if (msg.what == 3) {
                finish();
            }
        }
    };
}
