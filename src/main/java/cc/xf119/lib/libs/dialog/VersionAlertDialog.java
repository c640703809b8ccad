/*
 * Shows an app-update prompt: a dialog that cannot be cancelled, listing the current and latest
 * version and then one row per line of release notes, with button visibility chosen by the caller.
 * builder() must be called first, since it inflates the layout, looks up every view the other
 * methods touch and hides all three buttons. setMsg, setForce or initZkBtn and the listener
 * setters then adjust that state, and show() displays it. setForce and initZkBtn both write the
 * visibility of the ok and cancel buttons, so whichever runs last decides what the user sees.
 */
package cc.xf119.lib.libs.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.MyApp;

/*
 * apk更新弹窗
 */
public class VersionAlertDialog {
    private Context context;
    private Dialog dialog;
    private RelativeLayout mRelativeLayout;
    private LinearLayout ll_msg;
    private Button btn_cancel, btn_ok,btn_open_zk;

    public VersionAlertDialog(Context context) {
        this.context = context;
    }

    @SuppressWarnings("ConstantConditions")
    public VersionAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.version_alertdialog, null);

        // 获取自定义Dialog布局中的控件
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.version_alert_dialog_rl);
        ll_msg = (LinearLayout) view.findViewById(R.id.version_dialog_ll_msg);

        btn_cancel = (Button) view.findViewById(R.id.btn_neg);
        btn_ok = (Button) view.findViewById(R.id.btn_pos);
        btn_open_zk = (Button) view.findViewById(R.id.btn_open_zk);

        // All buttons start hidden so that only setForce or initZkBtn decide which ones appear.
        btn_cancel.setVisibility(View.GONE);
        btn_ok.setVisibility(View.GONE);
        btn_open_zk.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        mRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(BaseAct.dip2px(context, 300), BaseAct.dip2px(context, 450)));
        // The default cancel action only closes the dialog; setCancelButton replaces this
        // listener.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // The back key and taps outside do not close the dialog, so for a forced update the ok
        // button is the only way out.
        dialog.setCancelable(false);
        return this;
    }
    //appVersionName:最新版本名称

    public VersionAlertDialog setMsg(String appVersionName, String msg) {
        // The version row is added first, and only when a name is given; rows are appended, so
        // calling setMsg twice adds to the earlier rows.
        if(!TextUtils.isEmpty(appVersionName)){
            View v = getItemView(true,appVersionName);
            ll_msg.addView(v);
        }
        if(!TextUtils.isEmpty(msg)){
            // Notes are split on CRLF only: "a\r\n\r\nb" gives three rows with an empty middle
            // one, a trailing CRLF adds no row, and text joined by a bare newline stays in a
            // single row.
            String[] split = msg.split("\r\n");
            if(split!= null && split.length > 0){
                for (int i = 0; i < split.length; i++) {
                    String str = split[i];
                    View view = getItemView(false,str);
                    ll_msg.addView(view);
                }
            }
        }

        return this;
    }

    private View getItemView(boolean isFirstLine,String msg) {
        View v = View.inflate(context, R.layout.version_alertdialog_item, null);
        ImageView iv_msg = (ImageView) v.findViewById(R.id.version_dialog_item_iv_msg);
        TextView tv_msg = (TextView) v.findViewById(R.id.version_dialog_item_tv_msg);

        // The header row hides the bullet image and shows the current version from
        // MyApp.VERSION_NAME beside the given latest name, in smaller 12sp text.
        if(isFirstLine){
            iv_msg.setVisibility(View.GONE);
            tv_msg.setText("当前版本:"+MyApp.VERSION_NAME + " , 最新版本:" + msg);
            tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            tv_msg.setTextColor(ContextCompat.getColor(context,R.color.text_color_a0));
        }else{
            iv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(TextUtils.isEmpty(msg) ? "" : msg);
        }
        return v;
    }

    @SuppressWarnings("ConstantConditions")
    public VersionAlertDialog setOkButton(final View.OnClickListener l) {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs before the dialog is dismissed; with a null listener
                // the click only dismisses.
                if(l != null){
                    l.onClick(view);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    @SuppressWarnings("ConstantConditions")
    public VersionAlertDialog setCancelButton(final View.OnClickListener l) {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(l != null){
                    l.onClick(view);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * @param isForce 是否强制更新
     */
    public VersionAlertDialog setForce(boolean isForce){
        // The ok button is always shown; cancel is hidden when the update is forced.
        btn_ok.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(isForce ? View.GONE : View.VISIBLE);
        return this;
    }

    public VersionAlertDialog initZkBtn(){
        // When the given package is installed, both update buttons are replaced by a single button
        // that launches that app's splash activity.
        boolean installed = BaseUtil.isAppInstalled(context, "cc.xf119.control");
        if(installed){
            btn_ok.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_open_zk.setVisibility(View.VISIBLE);
            btn_open_zk.setOnClickListener(view -> {
                // This is an explicit launcher-style intent: the component names the exact
                // activity, so no other activity can handle it.
                Intent it = new Intent(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_LAUNCHER);
                //包名和启动Activity
                ComponentName cn = new ComponentName("cc.xf119.control", "cc.xf119.control.act.base.SplashAct");
                it.setComponent(cn);
                //启动Activity
                context.startActivity(it);
                // 广播通知关闭所有页面
                Intent intent2 = new Intent("BODTEC_FIRE_KILL_ALL");
                intent2.putExtra("finisheAll", true);
                context.sendBroadcast(intent2);
            });
        }
        return this;
    }

    public void show() {
        dialog.show();
    }
}
