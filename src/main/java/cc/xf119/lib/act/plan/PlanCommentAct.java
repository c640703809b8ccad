/*
 * Lets the user rate a plan from 1 to 5, write a comment and publish both. On start it reads the
 * plan id and fetches suggested phrases, which become tappable tags that fill the comment box.
 * Tapping one of the five score points calls clickPoiot, which stores the score and repaints the
 * points, connecting lines and labels. addComment needs a score above zero and non-empty text
 * before it posts planId, score and content, and it closes the screen on success.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.StringListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.view.FlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预案评论
 */

public class PlanCommentAct extends BaseAct {

    //评分
    ImageView ivPoint1;
    ImageView ivPoint2;
    ImageView ivPoint3;
    ImageView ivPoint4;
    ImageView ivPoint5;
    /**
     * Connector images: line k is highlighted only when the score is greater than k.
     */
    ImageView ivLine1;
    ImageView ivLine2;
    ImageView ivLine3;
    ImageView ivLine4;
    TextView tvText1;
    TextView tvText2;
    TextView tvText3;
    TextView tvText4;
    TextView tvText5;

    FlowLayout fl_tag;
    EditText etContent;

    private String mPlanId;
    /**
     * A value of 0 means no rating has been chosen yet, and addComment refuses to submit in that
     * state.
     */
    private int mScore = 0;

    public static void show(Context context, String planId) {
        Intent intent = new Intent(context, PlanCommentAct.class);
        intent.putExtra("param_1", planId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_comment_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        //评分
        ivPoint1 = (ImageView) findViewById(R.id.pc_iv_point1);
        ivLine1 = (ImageView) findViewById(R.id.pc_iv_line1);
        ivPoint2 = (ImageView) findViewById(R.id.pc_iv_point2);
        ivLine2 = (ImageView) findViewById(R.id.pc_iv_line2);
        ivPoint3 = (ImageView) findViewById(R.id.pc_iv_point3);
        ivLine3 = (ImageView) findViewById(R.id.pc_iv_line3);
        ivPoint4 = (ImageView) findViewById(R.id.pc_iv_point4);
        ivLine4 = (ImageView) findViewById(R.id.pc_iv_line4);
        ivPoint5 = (ImageView) findViewById(R.id.pc_iv_point5);
        tvText1 = (TextView) findViewById(R.id.pc_tv_text1);
        tvText2 = (TextView) findViewById(R.id.pc_tv_text2);
        tvText3 = (TextView) findViewById(R.id.pc_tv_text3);
        tvText4 = (TextView) findViewById(R.id.pc_tv_text4);
        tvText5 = (TextView) findViewById(R.id.pc_tv_text5);

        fl_tag = (FlowLayout) findViewById(R.id.plan_comment_tag);
        etContent = (EditText) findViewById(R.id.pc_et_content);
    }

    @Override
    protected void setListener() {
        // Only the five point images get click listeners; the lines and labels do not react to
        // taps.
        setOnclickListener(this, new int[]{R.id.pc_iv_point1, R.id.pc_iv_point2, R.id.pc_iv_point3, R.id.pc_iv_point4, R.id.pc_iv_point5});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.pc_iv_point1) {
            //评分1
            clickPoiot(1);
        } else if (id == R.id.pc_iv_point2) {
            //评分2
            clickPoiot(2);
        } else if (id == R.id.pc_iv_point3) {
            //评分3
            clickPoiot(3);
        } else if (id == R.id.pc_iv_point4) {
            //评分4
            clickPoiot(4);
        } else if (id == R.id.pc_iv_point5) {
            //评分5
            clickPoiot(5);
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("发表评论");
        mTVTopRight.setText("确定");
        mTVTopRight.setOnClickListener(view -> addComment());

        mPlanId = ActUtil.getString(this, "param_1");
        // The tags are fetched once, when the screen starts.
        loadTags();
    }

    public void loadTags() {
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/comment/options"), null, new LoadingCallback<StringListResult>(this, true, null) {
            @Override
            public void success(StringListResult result) {
                if (result != null && result.body != null) {
                    updateTags(result.body);
                }
            }
        });
    }

    private void updateTags(List<String> tags) {
        // A null or empty list returns before removeAllViews, so any tags already shown stay in
        // place.
        if (tags == null || tags.size() <= 0) return;
        // Clearing first keeps a repeated load from adding duplicate tags.
        fl_tag.removeAllViews();
        for (String str : tags) {
            View item_view = View.inflate(this, R.layout.plan_comment_tag_item, null);
            TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
            tv.setText(BaseUtil.getStringValue(str, ""));
            tv.setOnClickListener(view -> {
                // Tapping a tag replaces whatever is already typed instead of appending to it.
                etContent.setText(BaseUtil.getStringValue(str));
            });
            fl_tag.addView(item_view);
        }
    }

    public void addComment() {
        // The score is checked before the text, so a missing rating is reported first.
        if (mScore <= 0) {
            toast("请给预案打分");
            return;
        }

        String content = etContent.getText().toString().trim();
        // Whitespace-only text counts as empty because of the trim above.
        if (TextUtils.isEmpty(content)) {
            toast("请输入评价内容！");
            etContent.requestFocus();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("planId", mPlanId);
            map.put("score", "" + mScore);
            map.put("content", content);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/comment/publish"), map, new LoadingCallback<BaseResult>(this, true, null) {
                @Override
                public void success(BaseResult result) {
                    toast("发表评论成功！");
                    // The screen closes only when the publish call succeeds; on failure it stays
                    // open with the input kept.
                    finish();
                }
            });
        }
    }

    private void clickPoiot(int i) {
        mScore = i;
        // Everything is reset to the unselected style first, so lowering the score (for example
        // from 5 to 2) clears the higher points.
        setImage(R.drawable.ya_yacx_pingfen_quan_01, ivPoint1, ivPoint2, ivPoint3, ivPoint4, ivPoint5);
        setImage(R.drawable.ya_yacx_pingfen_line_01, ivLine1, ivLine2, ivLine3, ivLine4);
        setTvColor(R.color.text_color_a0, tvText1, tvText2, tvText3, tvText4, tvText5);
        switch (i) {
            case 1:
                //评分1
                setImage(R.drawable.ya_yacx_pingfen_quan_02, ivPoint1);
                setTvColor(R.color.status_default, tvText1);
                break;
            case 2:
                //评分2
                setImage(R.drawable.ya_yacx_pingfen_quan_02, ivPoint1, ivPoint2);
                setImage(R.drawable.ya_yacx_pingfen_line_02, ivLine1);
                setTvColor(R.color.status_default, tvText1, tvText2);
                break;
            case 3:
                //评分3
                setImage(R.drawable.ya_yacx_pingfen_quan_02, ivPoint1, ivPoint2, ivPoint3);
                setImage(R.drawable.ya_yacx_pingfen_line_02, ivLine1, ivLine2);
                setTvColor(R.color.status_default, tvText1, tvText2, tvText3);
                break;
            case 4:
                //评分4
                setImage(R.drawable.ya_yacx_pingfen_quan_02, ivPoint1, ivPoint2, ivPoint3, ivPoint4);
                setImage(R.drawable.ya_yacx_pingfen_line_02, ivLine1, ivLine2, ivLine3);
                setTvColor(R.color.status_default, tvText1, tvText2, tvText3, tvText4);
                break;
            case 5:
                //评分5
                setImage(R.drawable.ya_yacx_pingfen_quan_02, ivPoint1, ivPoint2, ivPoint3, ivPoint4, ivPoint5);
                setImage(R.drawable.ya_yacx_pingfen_line_02, ivLine1, ivLine2, ivLine3, ivLine4);
                setTvColor(R.color.status_default, tvText1, tvText2, tvText3, tvText4, tvText5);
                break;
        }
    }

    /**
     * The varargs helper lets one call restyle any number of views with the same drawable.
     */
    private void setImage(int resId, ImageView... ivs) {
        for (ImageView iv : ivs) {
            iv.setImageResource(resId);
        }
    }

    private void setTvColor(int resId, TextView... tvs) {
        for (TextView tv : tvs) {
            // setTextColor needs a color value rather than a resource id, so ContextCompat
            // resolves the id against this context.
            tv.setTextColor(ContextCompat.getColor(this, resId));
        }
    }
}
