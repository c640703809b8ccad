/*
 * Builder for a small alert dialog whose title, message and up to two buttons appear only once
 * they are set. builder() must run first: it inflates the layout and creates the Dialog that every
 * setter and show() use, so calling them before builder() hits null fields. The setters record
 * text and listeners. show() then decides which buttons and whether the divider are visible, and
 * adds a default close button when none was set.
 */
package cc.xf119.lib.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;

/*
 * 提示对话框：标题、内容、确定/取消按钮，点击按钮先回调再关闭
 */
public class OarageAlertDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout ll_bg;
    private TextView tv_title, tv_msg, btn_neg, btn_pos;
    private View v_line;
    /**
     * These flags are set by the button setters and read in show(); the buttons stay hidden until
     * then.
     */
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private Object mTag;

    public OarageAlertDialog(Context context) {
        this.context = context;
    }

    public OarageAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_oarage_alert, null);
        ll_bg = (LinearLayout) view.findViewById(R.id.dialog_oarage_alert_ll_bg);
        tv_title = (TextView) view.findViewById(R.id.dialog_oarage_alert_tv_title);
        tv_msg = (TextView) view.findViewById(R.id.dialog_oarage_alert_tv_msg);
        btn_neg = (TextView) view.findViewById(R.id.dialog_oarage_alert_btn_neg);
        btn_pos = (TextView) view.findViewById(R.id.dialog_oarage_alert_btn_pos);
        v_line = view.findViewById(R.id.dialog_oarage_alert_v_line);
        // Every part starts hidden so that an unset part takes no space.
        tv_title.setVisibility(View.GONE);
        tv_msg.setVisibility(View.GONE);
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        v_line.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The card is fixed at 280dp wide and wraps its height.
        ll_bg.setLayoutParams(new FrameLayout.LayoutParams(BaseAct.dip2px(context, 280), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public OarageAlertDialog setTitle(String title) {
        tv_title.setVisibility(View.VISIBLE);
        // A null or empty title falls back to 提示, while setMsg shows an empty message instead.
        tv_title.setText(TextUtils.isEmpty(title) ? "提示" : title);
        return this;
    }

    public OarageAlertDialog setMsg(String msg) {
        tv_msg.setVisibility(View.VISIBLE);
        tv_msg.setText(TextUtils.isEmpty(msg) ? "" : msg);
        return this;
    }

    public OarageAlertDialog setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public OarageAlertDialog setCancelable(boolean cancel) {
        // This controls back-key cancelling only; touch-outside behaviour is not set by this
        // class.
        dialog.setCancelable(cancel);
        return this;
    }

    public OarageAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        btn_pos.setText(TextUtils.isEmpty(text) ? "确定" : text);
        // The wrapper always dismisses, even when the listener is null.
        btn_pos.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    public OarageAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btn_neg.setText(TextUtils.isEmpty(text) ? "取消" : text);
        btn_neg.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        if (!showPosBtn && !showNegBtn) {
            // 没有设置按钮时给一个关闭按钮
            btn_pos.setText("确定");
            btn_pos.setOnClickListener(v -> dialog.dismiss());
            showPosBtn = true;
        }
        btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The divider shows only when both buttons are present. For example, calling only
        // setNegativeButton leaves the positive button hidden and no line.
        v_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
