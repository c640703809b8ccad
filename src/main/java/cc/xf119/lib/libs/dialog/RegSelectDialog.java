/*
 * Builds a fixed-size dialog from a layout with two tappable rows. Each row closes the dialog and
 * then passes the tap on to a listener supplied by the caller. The constructor only stores the
 * context, so builder() must run before any setter or show(): it creates the Dialog and looks up
 * the rows those methods use. Every setter returns this so calls can be chained.
 */
package cc.xf119.lib.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;

public class RegSelectDialog {
    private Display display;
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private LinearLayout ll_unit,ll_fire;

    public RegSelectDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.display = display;
    }

    public RegSelectDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.reg_select_dialog, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.reg_select_ll);
        ll_unit = (LinearLayout) view.findViewById(R.id.reg_select_ll_unit);
        ll_fire = (LinearLayout) view.findViewById(R.id.reg_select_ll_fire);


        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(BaseAct.dip2px(context, 300), BaseAct.dip2px(context, 200)));
        return this;
    }

    public RegSelectDialog setCancelable(boolean cancel){
        dialog.setCancelable(cancel);
        return this;
    }

    public RegSelectDialog setOnClickUnitListener(View.OnClickListener l){
        // Dismisses before calling the listener, so a null listener still closes the dialog; the
        // fire row below works the same way.
        ll_unit.setOnClickListener(v -> {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            if(l != null){
                l.onClick(v);
            }
        });
        return this;
    }
    public RegSelectDialog setOnClickFireListener(View.OnClickListener l){
        ll_fire.setOnClickListener(v -> {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            if(l != null){
                l.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

}
