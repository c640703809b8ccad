/*
 * A horizontal LinearLayout, not a window, with a spinner and a text view centred side by side.
 * setStart shows the spinner and optionally the text. setStop hides only the spinner, and setText
 * shows a message whether or not the spinner is on.
 */
package cc.xf119.lib.libs.lechange.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 设备配对进度：转圈 + 提示文字
 */
public class ProgressDialog extends LinearLayout {

    private ProgressBar mProgressBar;
    private TextView mTextView;

    public ProgressDialog(Context context) {
        this(context, null);
    }

    public ProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        // Hidden until setStart.
        mProgressBar.setVisibility(View.GONE);
        mTextView = new TextView(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 开始转圈
     *
     * @param text     提示文字
     * @param hideText true 时只转圈不显示文字
     */
    public void setStart(String text, boolean hideText) {
        mTextView.setText(text);
        // With hideText the text is still stored, so a later setText or visibility change can show
        // it.
        mTextView.setVisibility(hideText ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void setText(String text) {
        mTextView.setText(text);
        // Always makes the text visible, even after setStart(text, true) had hidden it.
        mTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 停止转圈，保留文字
     */
    public void setStop() {
        mProgressBar.setVisibility(View.GONE);
    }
}
