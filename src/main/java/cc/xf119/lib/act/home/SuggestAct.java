/*
 * Feedback screen with a text box and a top-right submit button that posts the trimmed text to the
 * feedback endpoint, then shows a toast and closes on success. Empty input is rejected locally
 * with a prompt, and the field gets focus again. The keyboard is hidden through a posted runnable
 * both on submit and on pause.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;

import java.util.HashMap;

public class SuggestAct extends BaseAct {

    EditText et;

    public static void show(Context mContext) {
        Intent mIntent = new Intent(mContext, SuggestAct.class);
        mContext.startActivity(mIntent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.suggest_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et = (EditText) findViewById(R.id.suggest_et);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("反馈");
        mTVTopRight.setText("提交");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The text is trimmed first, so input that is only whitespace counts as empty and no request
     * is sent.
     */
    public void submit() {
        hideSoftInput(et);
        String content = et.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请输入您的反馈");
            et.requestFocus();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("feedbackContent", content);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/feedback/create"), map,
                    new LoadingCallback<BaseResult>(this, true, null) {
                        @Override
                        public void success(BaseResult result) {
                            // finish is only called here, so while success has not been called the
                            // screen stays open and keeps the typed text.
                            toast("提交成功！");
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        hideSoftInput(et);
        super.onPause();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        };
    };

    @Override
    public void hideSoftInput(final View v) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mHandler.sendEmptyMessageDelayed(1, 200);
    }
}
