/*
 * Binds each hydrant to a list row showing its picture, serial number, pipe-network number and
 * diameter, type, address and last inspection time, plus two status badges.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.HydrantInfo;

import java.util.List;

public class HydrantListAdapter extends SimpleAdapter<HydrantInfo> {

	public HydrantListAdapter(Context context, List<HydrantInfo> list) {
		super(context, R.layout.hydrant_list_item, list);
	}

	@Override
	public void bindView(BaseViewHolder holder, int pos, HydrantInfo bean) {
		if (bean != null) {
			holder.setImage43(mContext, R.id.hydrant_list_item_iv_icon, bean.fireHydrantPic);
			// 消火栓编号
			holder.setText(R.id.hydrant_list_item_name, bean.fireHydrantSerialNumber);
			// 管网编号
			holder.setText(R.id.my_hydrant_item_tv_gwbh, "管网编号  " + BaseUtil.getStringValue(bean.fireHydrantPipeNetworkNumber), !TextUtils.isEmpty(bean.fireHydrantPipeNetworkNumber));
			// 管网直径
			holder.setText(R.id.hydrant_list_item_diameter, "管网直径  " + BaseUtil.formatDouble(bean.fireHydrantTubeDiameter));
			// 类型
			holder.setText(R.id.hydrant_list_item_type, "类型  " + BaseUtil.getShapeStr(bean.fireHydrantTubeShape));
			// 消火栓地址
			holder.setText(R.id.hydrant_list_item_address, BaseUtil.getStringValue(bean.fireHydrantLocation), !TextUtils.isEmpty(bean.fireHydrantLocation));
			// 消火栓最近一次巡检时间
			holder.setText(R.id.hydrant_list_item_tv_inspTime, "巡检时间  " + BaseUtil.getTimeStr(bean.fireHydrantLastInspectionTime), !TextUtils.isEmpty(bean.fireHydrantLastInspectionTime));
			// The inspection badge follows isInspected(). GONE, unlike INVISIBLE, takes no layout
			// space.
			holder.getView(R.id.hydrant_list_item_iv_status_xunjian).setVisibility(bean.isInspected() ? View.VISIBLE : View.GONE);
			// 报修或报废状态
			ImageView hydrant_status = holder.getImageView(R.id.hydrant_list_item_iv_status_water);
			// Hidden first on every bind so a recycled row never keeps the previous hydrant's
			// badge. Only state "2" and state "3" turn it back on, each with its own drawable. Any
			// other value, empty included, leaves it hidden.
			hydrant_status.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(bean.fireHydrantState)) {
				if ("2".equals(bean.fireHydrantState)) {
					hydrant_status.setVisibility(View.VISIBLE);
					hydrant_status.setImageResource(R.drawable.xj_map_biaoqian_baoxiu);
				} else if ("3".equals(bean.fireHydrantState)) {
					hydrant_status.setVisibility(View.VISIBLE);
					hydrant_status.setImageResource(R.drawable.xj_map_biaoqian_baofei);
				}
			}
		}
	}

}
