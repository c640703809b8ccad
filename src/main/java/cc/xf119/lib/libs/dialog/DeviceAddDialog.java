/*
 * Wraps a non-cancelable Android Dialog for adding a device, holding a loading view, a close icon
 * and an OK button. builder() inflates the layout and creates the Dialog, so it must run before
 * any other method. The setters attach listeners and return this for chaining. The OK button's
 * enabled state is the state the methods share: show() turns it on, and a tap on OK turns it off
 * after the caller's listener runs. enableOkBtn lets the caller set that state directly, for
 * example to turn OK back on.
 */
package cc.xf119.lib.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.libs.lechange.common.ProgressDialog;

public class DeviceAddDialog {
    private Context mContext;
    private Dialog dialog;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mRelativeLayout;
    private Button btn_ok;
    private ImageView iv_close;

    public DeviceAddDialog(Context context) {
        this.mContext = context;
    }

    public DeviceAddDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_add_dialog, null);
        mRelativeLayout = (RelativeLayout)view.findViewById(R.id.device_add_dialog_rl);
        mProgressDialog = (ProgressDialog)view.findViewById(R.id.device_add_dialog_query_load);
        iv_close = (ImageView)view.findViewById(R.id.device_add_dialog_iv_close);
        btn_ok = (Button)view.findViewById(R.id.device_add_dialog_btn_ok);
        dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Fixes the panel width at 280 dp, converted to pixels by BaseAct.dip2px, and lets its
        // height follow its content.
        mRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(BaseAct.dip2px(mContext, 280), FrameLayout.LayoutParams.WRAP_CONTENT));
        // The back key does not close this dialog; only the close icon or dismiss() does.
        dialog.setCancelable(false);
        return this;
    }
    /**
     * 获取加载对话框
     * @return
     */
    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    /**
     * 设置关闭图标点击事件并关闭对话框
     * @param listener
     * @return
     */
    public DeviceAddDialog setCloseButton(final View.OnClickListener listener) {
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still closes afterwards.
                if (listener != null) {
                    listener.onClick(v);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * 设置确定按钮
     * @param listener
     * @return
     */
    public DeviceAddDialog setOkButton(final View.OnClickListener listener) {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }

                // This runs after the caller's listener, so OK stays disabled until show() or
                // enableOkBtn(true) turns it back on, and repeat taps get no click meanwhile.
                enableOkBtn(false);
            }
        });
        return this;
    }

    public void show() {
        // Re-enables OK on every show, since an earlier OK tap left it disabled.
        enableOkBtn(true);

        dialog.show();
    }

    public boolean isShowing() {
        // Returns false when builder() has not been called yet.
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void enableOkBtn(boolean enable) {
        btn_ok.setEnabled(enable);
        // The background swaps along with the enabled state, so the button looks disabled whenever
        // it is.
        btn_ok.setBackgroundResource(enable ? R.drawable.btn_bg_ok : R.drawable.btn_bg_no_2);
    }
}
