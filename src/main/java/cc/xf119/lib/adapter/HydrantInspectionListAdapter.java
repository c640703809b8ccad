/*
 * Binds each hydrant inspection record to one list row: inspector name, formatted time,
 * description, and a location prefixed with a label.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.HydrantInspectionInfo;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

/**
 * 消火栓巡检
 */
public class HydrantInspectionListAdapter extends SimpleAdapter<HydrantInspectionInfo> {

	public HydrantInspectionListAdapter(Context context, List<HydrantInspectionInfo> list) {
		super(context, R.layout.water_hydrant_insp_item, list);
	}

	@Override
	public void bindView(BaseViewHolder holder, int pos, HydrantInspectionInfo bean) {
		// A null entry leaves the row's views as they were. The time, description and location
		// calls pass the emptiness of the raw field as the third argument. So a record with an
		// empty field passes false even though the formatted text itself is not empty.
		if (bean != null) {
			// 巡检人
			holder.setText(R.id.water_insp_item_tv_name, bean.fireHydrantInspectionUserName);
			// 巡检时间
			holder.setText(R.id.water_insp_item_tv_time, BaseUtil.getTimeStr(bean.fireHydrantInspectionCreateDate), !TextUtils.isEmpty(bean.fireHydrantInspectionCreateDate));
			// 消火栓情况描述
			holder.setText(R.id.water_insp_item_tv_desc, bean.fireHydrantInspectionDescription, !TextUtils.isEmpty(bean.fireHydrantInspectionDescription));
			// 位置
			holder.setText(R.id.water_insp_item_tv_address, "位置：" + BaseUtil.getStringValue(bean.fireHydrantInspectionLocation), !TextUtils.isEmpty(bean.fireHydrantInspectionLocation));
		}
	}

}
