/*
 * Screen for posting a text comment on one event, whose id arrives as the param_1 extra from show.
 * processLogic reads that id before any click can happen. The top-right 保存 view then checks that
 * the text is non-empty and posts id and content to the fight/event/comment endpoint. The screen
 * closes only when the response code is 00000; any other code keeps it open and toasts the
 * server's msg.
 */
package cc.xf119.lib.act.home.fight;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论
 */
public class FightCommentAct extends BaseAct {

    public static void show(Context context, String eventId) {
        Intent intent = new Intent(context, FightCommentAct.class);
        // Read back in processLogic through ActUtil.getString with the same key.
        intent.putExtra("param_1", eventId);
        context.startActivity(intent);
    }


    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.fight_comment_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    // ================================================================= 私有 ==================================================

    TextView et_content;

    private String mEventId;

    @Override
    protected void findViews() {
        et_content = (TextView) findViewById(R.id.fight_comment_et_content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("评论");
        mTVTopRight.setText("保存");

        mEventId = ActUtil.getString(this, "param_1");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTVTopRight) {
            // Uses the override below, which defers the keyboard hide through a Handler.
            hideSoftInput(et_content);
            String content = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                toast("请输入评论内容");
                et_content.requestFocus();
                return;
            }

            Map<String, String> map = new HashMap<>();
            map.put("id", mEventId);
            map.put("content", content);

            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/event/comment"), map,
                    new LoadingCallback<BaseResult>(this, null) {
                        @Override
                        public void success(BaseResult result) {
                            // A null result is ignored without a message; only code 00000 counts
                            // as saved.
                            if (result != null) {
                                if (result.code.equals("00000")) {
                                    toast("保存成功！");
                                    finish();
                                } else {
                                    toast(result.msg);
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void hideSoftInput(final View v) {
        // new Handler() binds to the calling thread's looper, here the main thread from onClick,
        // so the posted hide runs after the current click handling finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token of v picks the window whose keyboard is closed; flag 0 asks for
                // no special hide behaviour.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }


}
