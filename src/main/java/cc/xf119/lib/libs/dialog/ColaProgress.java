/*
 * Dialog with a spinner layout and an optional message line, built either directly or through the
 * static show helper.
 */
package cc.xf119.lib.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;

/*
 * 进度对话框：转圈 + 文字（下载进度等）
 */
public class ColaProgress extends Dialog {

    private TextView tv_msg;

    public ColaProgress(Context context) {
        // It uses the same AlertDialogStyle theme as the alert and sheet dialogs.
        super(context, R.style.AlertDialogStyle);
        setContentView(R.layout.dialog_oarage_cola_progress);
        tv_msg = (TextView) findViewById(R.id.dialog_oarage_cola_progress_tv_msg);
    }

    public void setMessage(CharSequence message) {
        // Null or empty text hides the message view, leaving only the spinner.
        if (TextUtils.isEmpty(message)) {
            tv_msg.setVisibility(View.GONE);
        } else {
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(message);
        }
    }

    /**
     * @param indeterminate 进度不定（只转圈，此处总是转圈）
     */
    public static ColaProgress show(Context context, CharSequence message, boolean indeterminate,
                                    boolean cancelable, OnCancelListener cancelListener) {
        // indeterminate is not read. The back key cancels only when cancelable is true, touching
        // outside never cancels, and cancelListener runs on cancel.
        ColaProgress dialog = new ColaProgress(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
