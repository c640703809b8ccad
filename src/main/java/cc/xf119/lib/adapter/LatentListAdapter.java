/*
 * Binds each LatentInfo report to a row with reporter, status, location, text and upload time. The
 * constructor's showBtn flag picks one of two layouts for every row: with it, a process button
 * replaces the status label; without it, the status is shown. Both the process button and the
 * detail area open a screen for the report's latentId.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.latent.LatentDetailAct;
import cc.xf119.lib.act.home.latent.LatentProcessAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.LatentInfo;

import java.util.List;

public class LatentListAdapter extends SimpleAdapter<LatentInfo> {

	private boolean mShowBtn;
	
	public LatentListAdapter(Context context, boolean showBtn, List<LatentInfo> list) {
		super(context, R.layout.latent_list_item, list);
		this.mShowBtn = showBtn;
	}

	@Override
	public void bindView(BaseViewHolder holder, int pos, LatentInfo bean) {
		if (bean !=null) {
			// 上报人
			holder.setText(R.id.latent_list_item_tv_name, bean.latentUserName);
			TextView tv_status = holder.getTextView(R.id.latent_list_item_tv_status) ;
			// 状态
			if (!TextUtils.isEmpty(bean.latentState)) {
				String statusStr = "";
				int colorResId = R.color.text_color_a0;
				// States 10 and 20 get the status_default colour, while 30 and 40 keep
				// text_color_a0. Any other number gives empty text. A value that is not an integer
				// makes parseInt throw NumberFormatException.
				switch (Integer.parseInt(bean.latentState)) {
				case 10:
					statusStr = "新创建";
					colorResId = R.color.status_default;
					break;
				case 20:
					statusStr = "处理中";
					colorResId = R.color.status_default;
					break;
				case 30:
					statusStr = "已处理";
					break;
				case 40:
					statusStr = "已关闭";
					break;
				}
				tv_status.setText(statusStr);
				tv_status.setTextColor(ContextCompat.getColor(mContext, colorResId));
			} else {
				tv_status.setText("");
				tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
			}
			tv_status.setVisibility(mShowBtn ? View.GONE : View.VISIBLE);
			// 地址
			holder.setText(R.id.latent_list_item_tv_address, bean.latentLocation);
			// 描述
			holder.setText(R.id.latent_list_item_tv_desc, bean.latentContent);
			// 时间
			holder.setText(R.id.latent_list_item_tv_upload_time, "上报时间  " + BaseUtil.getTimeStr(bean.latentCreateTime == null ? "" : ""+bean.latentCreateTime));
			// 处理按钮
			TextView tv_process = holder.getTextView(R.id.latent_list_item_tv_process);
			tv_process.setVisibility(mShowBtn ? View.VISIBLE : View.GONE);
			// Listeners are set again on every bind, so a recycled row opens the report it now
			// shows.
			tv_process.setOnClickListener(v -> { LatentProcessAct.show(mContext,bean.latentId); });
			// 详情按钮
			LinearLayout ll_detail = holder.getLinearLayout(R.id.latent_list_item_ll_detail);
			ll_detail.setTag(bean);
			ll_detail.setOnClickListener(v -> { LatentDetailAct.show(mContext, bean.latentId); });
		}
	}

}
