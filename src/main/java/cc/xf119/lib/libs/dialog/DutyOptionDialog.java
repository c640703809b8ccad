/*
 * Presents four option views for one duty id. Tapping any of them closes the dialog and opens
 * DutyPhotoAct with that duty id and a mode number tied to the option. builder() inflates the
 * layout and wires every listener, so it must run before show().
 */
package cc.xf119.lib.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.act.duty.DutyPhotoAct;
import cc.xf119.lib.base.BaseAct;

public class DutyOptionDialog {
    private Context context;
    private Dialog dialog;
    private String mDutyId;

    public DutyOptionDialog(Context context, String dutyId) {
        this.context = context;
        this.mDutyId = dutyId;
    }

    public DutyOptionDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.duty_option_dialog, null);
        View view_pz = view.findViewById(R.id.dutying_ll_pz);
        View view_video = view.findViewById(R.id.dutying_ll_video);
        View view_live = view.findViewById(R.id.dutying_ll_live);
        View view_text = view.findViewById(R.id.dutying_ll_text);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Fixed size of 290 by 190 dp, converted to pixels with BaseAct.dip2px.
        view.setLayoutParams(new FrameLayout.LayoutParams(BaseAct.dip2px(context, 290), BaseAct.dip2px(context, 190)));
        dialog.setCancelable(true);
        // Both the back key and touches outside close this dialog.
        dialog.setCanceledOnTouchOutside(true);

        view_pz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler closes the dialog before starting the activity. The view_pz option
                // passes mode 1, view_video passes 2, view_text passes 0 and view_live passes 3.
                dismiss();
                DutyPhotoAct.show(context, 1, mDutyId);
            }
        });
        view_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DutyPhotoAct.show(context, 2, mDutyId);
            }
        });
        view_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DutyPhotoAct.show(context, 0, mDutyId);
            }
        });
        view_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DutyPhotoAct.show(context, 3, mDutyId);
            }
        });
        return this;
    }

    public void dismiss() {
        // The null check lets dismiss() be called before builder() has created the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        dialog.show();
    }
}
