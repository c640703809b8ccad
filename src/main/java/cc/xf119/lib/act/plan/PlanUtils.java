/*
 * Two helpers that each inflate one plan-detail layout with no parent and return the view to the
 * caller, which attaches it.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.view.View;

import cc.xf119.lib.R;

/**
 * 预案辅助
 */

public class PlanUtils {
    /**
     * 模板的基本信息
     */
    public static View getBaseInfoView(Context context) {
        // Returns a new view on every call; the caller fills in and places it.
        View view = View.inflate(context, R.layout.plan_detail_item_baseinfo, null);
        return view;
    }

    /**
     * 版本
     */
    public static View getHistoryView(Context context) {
        View view = View.inflate(context, R.layout.plan_detail_item_baseinfo_history, null);
        return view;
    }
}
