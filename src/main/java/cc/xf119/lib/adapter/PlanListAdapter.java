/*
 * Binds plan summaries into list rows: name, score, organization, number, update time, a flow of
 * tag chips, up to three thumbnail images and an optional latest comment. SimpleAdapter rows are
 * reused, so every part that varies per plan is reset on each bind. Tags are cleared before new
 * ones are added, the image panel and each image view get an explicit visibility, and the comment
 * view is shown or hidden. A null bean leaves the row as it was.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.PlanInfo;
import cc.xf119.lib.view.FlowLayout;

import java.util.List;

public class PlanListAdapter extends SimpleAdapter<PlanInfo> {
    public PlanListAdapter(Context context ,List<PlanInfo> beanList) {
        super(context, R.layout.plan_list_item, beanList);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, PlanInfo bean) {
        if(bean!=null){
            holder.setText(R.id.plan_list_item_name,bean.planName);
            holder.setText(R.id.plan_list_item_tv_score, BaseUtil.formatDoubleWithOnePoint(bean.sysScore));
            String orgName = BaseUtil.getStringValue(bean.orgName);
            holder.setText(R.id.plan_list_item_tv_orgName, orgName);

            String planNumber = BaseUtil.getStringValue(bean.planNumber);
            holder.setText(R.id.plan_list_item_tv_number, planNumber);

            String updateTime = BaseUtil.getTimeStr(bean.modifyTime);
            holder.setText(R.id.plan_list_item_tv_updateTime, updateTime);
            FlowLayout fl_tag = holder.getFlowLayout(R.id.plan_list_item_fl_tag);
            // Clearing first stops chips from a previously bound plan from piling up in a reused
            // row.
            fl_tag.removeAllViews();
            if(bean.tagStrs!=null) {
                for (String str : bean.tagStrs) {
                    View item_view = View.inflate(mContext, R.layout.unit_list_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(str);
                    fl_tag.addView(item_view);
                }
            }
            LinearLayout ll_iv_panel = holder.getLinearLayout(R.id.plan_list_item_iv_panel);
            // pics holds comma-separated image addresses, and only its first three entries are
            // used.
            if(TextUtils.isEmpty(bean.pics)){
                ll_iv_panel.setVisibility(View.GONE);
            }else{
                ImageView iv1 = holder.getImageView(R.id.plan_list_item_iv1);
                ImageView iv2 = holder.getImageView(R.id.plan_list_item_iv2);
                ImageView iv3 = holder.getImageView(R.id.plan_list_item_iv3);
                ll_iv_panel.setVisibility(View.VISIBLE);
                // All three are hidden first so that a row reused from a plan with more images
                // shows none of the old thumbnails.
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
                // String.split keeps inner empty entries but drops trailing ones: "a,,b" gives
                // three parts, showing the first and third images with the middle one hidden,
                // while "a," gives only one part.
                String url[] = bean.pics.split(",");
                if (url!=null){
                    if(url.length>0 && !TextUtils.isEmpty(url[0])){
                        iv1.setVisibility(View.VISIBLE);
                        holder.setRoundImage(mContext,R.id.plan_list_item_iv1,url[0],5);
                    }
                    if (url.length>1 && !TextUtils.isEmpty(url[1])){
                        iv2.setVisibility(View.VISIBLE);
                        holder.setRoundImage(mContext,R.id.plan_list_item_iv2,url[1],5);
                    }
                    if (url.length>2 && !TextUtils.isEmpty(url[2])){
                        iv3.setVisibility(View.VISIBLE);
                        holder.setRoundImage(mContext,R.id.plan_list_item_iv3,url[2],5);
                    }
                }
            }

            TextView tv_comment = holder.getTextView(R.id.plan_list_item_tv_comment);
            if(TextUtils.isEmpty(bean.commentUsername)){
                tv_comment.setVisibility(View.GONE);
            }else{
                tv_comment.setVisibility(View.VISIBLE);
                // The commenter's name is wrapped in a B tag and followed by a full-width colon,
                // then the comment text; Html.fromHtml turns that tag into bold styling on the
                // TextView.
                String htmlStr = "<font><B>"+BaseUtil.getStringValue(bean.commentUsername) +"：</B></font>"+BaseUtil.getStringValue(bean.commentContent);
                tv_comment.setText(Html.fromHtml(htmlStr));
            }
        }
    }
}
