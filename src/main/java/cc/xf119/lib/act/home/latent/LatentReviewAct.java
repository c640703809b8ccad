/*
 * Lets the user rate how a hazard was handled with one to five icons and a written comment, then
 * posts both to the evaluate endpoint. Tapping an icon updates the icons, the score label and
 * mScore. The top-right "提交" button sends the hazard id, the text and mScore, and closes the
 * screen when the server reports success.
 */
package cc.xf119.lib.act.home.latent;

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

/**
 * 隐患处理点评
 */
public class LatentReviewAct extends BaseAct {
    ImageView iv_star1;
    ImageView iv_star2;
    ImageView iv_star3;
    ImageView iv_star4;
    ImageView iv_star5;
    TextView tv_score;
    TextView et_content;
    private String mLatentId;
    /**
     * Starts at 5, so submitting without tapping any icon sends a score of 5.
     */
    private int mScore = 5;

    /**
     * @param latentId 隐患Id
     */
    public static void show(Context context, String latentId) {
        // The id travels under "param_1", the key processLogic reads back.
        Intent intent = new Intent(context, LatentReviewAct.class);
        intent.putExtra("param_1", latentId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.latent_review_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        iv_star1 = (ImageView) findViewById(R.id.latent_review_star1);
        iv_star2 = (ImageView) findViewById(R.id.latent_review_star2);
        iv_star3 = (ImageView) findViewById(R.id.latent_review_star3);
        iv_star4 = (ImageView) findViewById(R.id.latent_review_star4);
        iv_star5 = (ImageView) findViewById(R.id.latent_review_star5);
        tv_score = (TextView) findViewById(R.id.latent_review_tv_score);
        et_content = (TextView) findViewById(R.id.latent_review_et_content);
    }

    @Override
    protected void setListener() {
        setOnclickListener(
                this,
                new int[]{
                        R.id.latent_review_star1,
                        R.id.latent_review_star2,
                        R.id.latent_review_star3,
                        R.id.latent_review_star4,
                        R.id.latent_review_star5
                }
        );
    }

    @Override
    protected void processLogic() {
        setTopTitle("处理评价");
        mTVTopRight.setText("提交");
        mLatentId = ActUtil.getString(this, "param_1");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mTVTopRight) {
            // Submission is refused while the trimmed comment is empty, and focus moves to the
            // field so the user can type at once.
            String content = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                toast("请输入评价内容");
                et_content.requestFocus();
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("latentId", mLatentId);
            map.put("evaluate", content);
            map.put("star", mScore + "");
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/latent/evaluate"), map, new LoadingCallback<BaseResult>(this, null) {
                @Override
                public void success(BaseResult result) {
                    // Success means a code of "00000"; any other code shows the server's msg and
                    // keeps the screen open. A null result does nothing.
                    if (result != null) {
                        if (result.code.equals("00000")) {
                            toast("点评成功！");
                            finish();
                        } else {
                            toast(result.msg);
                        }
                    }
                }
            });
        }
        // Tapping icon n sets icons 1 to n to the selected image and the rest to the unselected
        // one, shows "n.0分", and stores n. Tapping the third icon, for example, lights three
        // icons, shows "3.0分" and sets mScore to 3.
        int id = view.getId();
        if (id == R.id.latent_review_star1) {
            iv_star1.setImageResource(R.drawable.icon_xiao_2);
            iv_star2.setImageResource(R.drawable.icon_xiao_1);
            iv_star3.setImageResource(R.drawable.icon_xiao_1);
            iv_star4.setImageResource(R.drawable.icon_xiao_1);
            iv_star5.setImageResource(R.drawable.icon_xiao_1);
            tv_score.setText("1.0分");
            mScore = 1;
        } else if (id == R.id.latent_review_star2) {
            iv_star1.setImageResource(R.drawable.icon_xiao_2);
            iv_star2.setImageResource(R.drawable.icon_xiao_2);
            iv_star3.setImageResource(R.drawable.icon_xiao_1);
            iv_star4.setImageResource(R.drawable.icon_xiao_1);
            iv_star5.setImageResource(R.drawable.icon_xiao_1);
            tv_score.setText("2.0分");
            mScore = 2;
        } else if (id == R.id.latent_review_star3) {
            iv_star1.setImageResource(R.drawable.icon_xiao_2);
            iv_star2.setImageResource(R.drawable.icon_xiao_2);
            iv_star3.setImageResource(R.drawable.icon_xiao_2);
            iv_star4.setImageResource(R.drawable.icon_xiao_1);
            iv_star5.setImageResource(R.drawable.icon_xiao_1);
            tv_score.setText("3.0分");
            mScore = 3;
        } else if (id == R.id.latent_review_star4) {
            iv_star1.setImageResource(R.drawable.icon_xiao_2);
            iv_star2.setImageResource(R.drawable.icon_xiao_2);
            iv_star3.setImageResource(R.drawable.icon_xiao_2);
            iv_star4.setImageResource(R.drawable.icon_xiao_2);
            iv_star5.setImageResource(R.drawable.icon_xiao_1);
            tv_score.setText("4.0分");
            mScore = 4;
        } else if (id == R.id.latent_review_star5) {
            iv_star1.setImageResource(R.drawable.icon_xiao_2);
            iv_star2.setImageResource(R.drawable.icon_xiao_2);
            iv_star3.setImageResource(R.drawable.icon_xiao_2);
            iv_star4.setImageResource(R.drawable.icon_xiao_2);
            iv_star5.setImageResource(R.drawable.icon_xiao_2);
            tv_score.setText("5.0分");
            mScore = 5;
        }
    }
}
