/*
 * Shows a single map image in a fixed 250 by 250 dp dialog with a close icon. builder() inflates
 * the view, starts the image load and wires the close icon, and it must run before show().
 */
package cc.xf119.lib.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.utils.GlideUtils;

public class DutyMapDialog {
    private Context context;
    private Dialog dialog;
    private String mMapUrl;
    private ImageView iv_map;
    private ImageView iv_close;

    public DutyMapDialog(Context context, String url) {
        this.context = context;
        this.mMapUrl = url;
    }

    public DutyMapDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.duty_map_dialog, null);
        iv_map = (ImageView)view.findViewById(R.id.duty_map_dialog_iv_map);
        iv_close = (ImageView)view.findViewById(R.id.duty_map_dialog_iv_close);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        view.setLayoutParams(new FrameLayout.LayoutParams(BaseAct.dip2px(context, 250), BaseAct.dip2px(context, 250)));

        // The URL given to the constructor is resolved through Config.getImageOrVideoPath with a
        // fixed size key, then loaded into the map view by GlideUtils.showRound with 7 as its last
        // argument.
        GlideUtils.showRound(context, Config.getImageOrVideoPath(mMapUrl, "Android_Image_500_500"), iv_map, 7);


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // The back key closes the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return this;
    }

    public void show() {
        dialog.show();
    }

}
