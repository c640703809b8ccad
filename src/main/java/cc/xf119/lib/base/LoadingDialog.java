/*
 * Alert dialog that shows a single message line from the view_tips_loading layout. The text is
 * kept in mMsg and copied into the view once onCreate inflates it, so a message set through a
 * constructor appears on first show.
 */
package cc.xf119.lib.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cc.xf119.lib.R;

public class LoadingDialog extends AlertDialog {
    private TextView mTextView;
    private String mMsg = null;

    public LoadingDialog(Context context) {
        super(context);
        mMsg = "加载中……";
    }

    public LoadingDialog(Context context, int theme, String message) {
        super(context, theme);
        mMsg = message;
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        mMsg = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tips_loading);
        mTextView = (TextView) findViewById(R.id.tips_loading_msg);
        mTextView.setText(mMsg);
    }

    /**
     * mTextView is assigned only in onCreate, so call this after the dialog has been shown;
     * earlier calls reach a null view.
     */
    public void setText(String message) {
        mMsg = message;
        mTextView.setText(mMsg);
    }

    public void setText(int resId) {
        setText(getContext().getResources().getString(resId));
    }
}
