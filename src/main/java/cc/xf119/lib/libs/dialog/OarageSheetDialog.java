/*
 * Builder for a bottom action sheet. builder() must run first: it inflates the layout and creates
 * a full-width Dialog pinned to the bottom of the screen. addSheetItem queues items, and show()
 * turns the queue into rows. Rows are rebuilt from sheetItemList on every show(), so items added
 * between shows appear and old rows are not duplicated. The cancel button and every row dismiss
 * the dialog.
 */
package cc.xf119.lib.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;

import java.util.ArrayList;
import java.util.List;

/*
 * 底部选择对话框：条目从 1 开始编号，点击条目先关闭再回调
 */
public class OarageSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView tv_title;
    private TextView tv_cancel;
    private LinearLayout ll_content;
    private List<SheetItem> sheetItemList;

    public OarageSheetDialog(Context context) {
        this.context = context;
    }

    public OarageSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_oarage_sheet, null);
        // The minimum width is the screen width in pixels, so the sheet spans the display.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        tv_title = (TextView) view.findViewById(R.id.dialog_oarage_sheet_tv_title);
        tv_cancel = (TextView) view.findViewById(R.id.dialog_oarage_sheet_tv_cancel);
        ll_content = (LinearLayout) view.findViewById(R.id.dialog_oarage_sheet_ll_content);
        tv_title.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(v -> dialog.dismiss());

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is anchored bottom-left with zero offsets and MATCH_PARENT width; this
            // step is skipped if the dialog has no window.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public OarageSheetDialog setTitle(String title) {
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);
        return this;
    }

    public OarageSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public OarageSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param strItem  条目名称
     * @param color    条目字体颜色，null 时为蓝色
     * @param listener 点击回调，which 为条目序号（从 1 开始）
     */
    public OarageSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        // The list is created lazily, so show() with no items displays only the title, if set, and
        // the cancel button.
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<>();
        }
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    private void setSheetItems() {
        if (sheetItemList == null || sheetItemList.size() <= 0) {
            return;
        }
        // i runs from 1 to size so that it is the number passed to the listener; the item itself
        // is read at i - 1.
        for (int i = 1; i <= sheetItemList.size(); i++) {
            // A final per-iteration copy is needed for the lambda to capture.
            final int index = i;
            SheetItem sheetItem = sheetItemList.get(i - 1);
            final OnSheetItemClickListener listener = sheetItem.itemClickListener;

            // A divider goes before every row except the first when there is no title. With a
            // title and two items the order is line, item 1, line, item 2.
            if (ll_content.getChildCount() > 0 || tv_title.getVisibility() == View.VISIBLE) {
                View line = new View(context);
                line.setBackgroundColor(0xffdfdfdf);
                // Math.max keeps the line at least 1 px tall, whatever dip2px returns for 0.5dp.
                ll_content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, BaseAct.dip2px(context, 0.5f))));
            }
            TextView textView = new TextView(context);
            textView.setText(TextUtils.isEmpty(sheetItem.name) ? "" : sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            // A null color falls back to Blue, whose hex string is parsed into the text color.
            SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
            textView.setTextColor(Color.parseColor(color.getName()));
            textView.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(index);
                }
            });
            ll_content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseAct.dip2px(context, 48)));
        }
    }

    public void show() {
        // Clearing first stops a second show() from stacking another copy of every row.
        ll_content.removeAllViews();
        setSheetItems();
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        /**
         * Blue is the only color; getName returns its #RRGGBB string for Color.parseColor.
         */
        Blue("#1E88E5");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
