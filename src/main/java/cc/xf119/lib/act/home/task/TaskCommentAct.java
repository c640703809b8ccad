/*
 * Lets the user rate a task execution from one to five stars with a text comment and post the
 * rating to the evaluate endpoint. The execution id arrives as the param_1 extra set by show and
 * is read in processLogic. Star taps update the five star images, the score label and mScore. The
 * top-right view checks the comment and sends the id, text and current score, closing the screen
 * only when the server reply code is 00000.
 */
package cc.xf119.lib.act.home.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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

public class TaskCommentAct extends BaseAct {

    /**
     * Passes the execution id under param_1, the same key processLogic reads back.
     */
    public static void show(Context context, String executeId) {
        Intent intent = new Intent(context, TaskCommentAct.class);
        intent.putExtra("param_1", executeId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.task_comment_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    ImageView iv_star1;
    ImageView iv_star2;
    ImageView iv_star3;
    ImageView iv_star4;
    ImageView iv_star5;
    TextView tv_score;
    TextView et_content;

    @Override
    protected void findViews() {
        iv_star1 = (ImageView) findViewById(R.id.task_comment_star1);
        iv_star2 = (ImageView) findViewById(R.id.task_comment_star2);
        iv_star3 = (ImageView) findViewById(R.id.task_comment_star3);
        iv_star4 = (ImageView) findViewById(R.id.task_comment_star4);
        iv_star5 = (ImageView) findViewById(R.id.task_comment_star5);
        tv_score = (TextView) findViewById(R.id.task_comment_tv_score);
        et_content = (TextView) findViewById(R.id.task_comment_et_content);
    }

    @Override
    protected void setListener() {
        // Only the five stars are registered here; the top-right submit view is compared by
        // reference in onClick.
        setOnclickListener(this, new int[]{R.id.task_comment_star1, R.id.task_comment_star2, R.id.task_comment_star3,
                R.id.task_comment_star4, R.id.task_comment_star5});
    }

    /**
     * Id of the execution being rated, taken from the param_1 extra and sent as taskExecId.
     */
    private String mExecuteId;

    protected void processLogic() {
        setTopTitle("任务评价");
        mTVTopRight.setText("完成");
        mExecuteId = ActUtil.getString(this, "param_1");
    }

    /**
     * Defaults to 5, so a rating sent without any star tap carries 5; each star tap sets it to
     * that star's position.
     */
    private int mScore = 5;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Empty or whitespace-only comments are refused and focus moves to the input; otherwise
        // the post carries the score as a decimal string, e.g. 4 is sent as "4".
        if (v == mTVTopRight) {
            final String content = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                toast("请输入评论内容");
                et_content.requestFocus();
                return;
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("taskExecId", mExecuteId);
                map.put("evaluate", content);
                map.put("evaluateStar", mScore + "");
                OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/task/evaluate"), map, new LoadingCallback<BaseResult>(this, null) {
                    @Override
                    public void success(BaseResult result) {
                        // A null result is ignored; a code other than 00000 shows the server
                        // message and keeps the screen open for another try.
                        if (result != null) {
                            if (result.code.equals("00000")) {
                                toast("评价成功！");
                                finish();
                            } else {
                                toast(result.msg);
                            }
                        }
                    }
                });
            }
        }
        // Tapping star n draws stars 1 to n with the big2 image and the rest with big1, sets the
        // label to n.0分 and sets mScore to n; e.g. star 3 gives big2, big2, big2, big1, big1 and a
        // score of 3.
        int id = v.getId();
        if (id == R.id.task_comment_star1) {
            iv_star1.setImageResource(R.drawable.icon_star_item_big2);
            iv_star2.setImageResource(R.drawable.icon_star_item_big1);
            iv_star3.setImageResource(R.drawable.icon_star_item_big1);
            iv_star4.setImageResource(R.drawable.icon_star_item_big1);
            iv_star5.setImageResource(R.drawable.icon_star_item_big1);
            tv_score.setText("1.0分");
            mScore = 1;
        } else if (id == R.id.task_comment_star2) {
            iv_star1.setImageResource(R.drawable.icon_star_item_big2);
            iv_star2.setImageResource(R.drawable.icon_star_item_big2);
            iv_star3.setImageResource(R.drawable.icon_star_item_big1);
            iv_star4.setImageResource(R.drawable.icon_star_item_big1);
            iv_star5.setImageResource(R.drawable.icon_star_item_big1);
            tv_score.setText("2.0分");
            mScore = 2;
        } else if (id == R.id.task_comment_star3) {
            iv_star1.setImageResource(R.drawable.icon_star_item_big2);
            iv_star2.setImageResource(R.drawable.icon_star_item_big2);
            iv_star3.setImageResource(R.drawable.icon_star_item_big2);
            iv_star4.setImageResource(R.drawable.icon_star_item_big1);
            iv_star5.setImageResource(R.drawable.icon_star_item_big1);
            tv_score.setText("3.0分");
            mScore = 3;
        } else if (id == R.id.task_comment_star4) {
            iv_star1.setImageResource(R.drawable.icon_star_item_big2);
            iv_star2.setImageResource(R.drawable.icon_star_item_big2);
            iv_star3.setImageResource(R.drawable.icon_star_item_big2);
            iv_star4.setImageResource(R.drawable.icon_star_item_big2);
            iv_star5.setImageResource(R.drawable.icon_star_item_big1);
            tv_score.setText("4.0分");
            mScore = 4;
        } else if (id == R.id.task_comment_star5) {
            iv_star1.setImageResource(R.drawable.icon_star_item_big2);
            iv_star2.setImageResource(R.drawable.icon_star_item_big2);
            iv_star3.setImageResource(R.drawable.icon_star_item_big2);
            iv_star4.setImageResource(R.drawable.icon_star_item_big2);
            iv_star5.setImageResource(R.drawable.icon_star_item_big2);
            tv_score.setText("5.0分");
            mScore = 5;
        }
    }
}
