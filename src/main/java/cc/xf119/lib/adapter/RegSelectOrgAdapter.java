/*
 * Lists organizations for selection, with a drill-down arrow on those that have children. What a
 * name tap does depends on mType: types 0 and 1 return the organization to the calling activity,
 * and other types hand it to the IRegSelectOrg listener. The arrow opens the next level through
 * OrgListOneAct, passing mType along and extending a breadcrumb title.
 */
package cc.xf119.lib.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.OrgListOneAct;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.OrgInfo;

import java.util.List;

public class RegSelectOrgAdapter extends SimpleAdapter<OrgInfo> {
	public IRegSelectOrg mRegSelectOrg;
	private int mType;
	private String mParentName = "";
	private Activity mAct;
	public RegSelectOrgAdapter(Activity context ,int type, List<OrgInfo> beanList, String parentOrgName ) {
		super(context, R.layout.popup_hydrant_item, beanList);
		this.mType = type;
		this.mAct = context;
		this.mParentName = parentOrgName;
	}

	@Override
	public void bindView(BaseViewHolder holder, int position, OrgInfo bean) {
		if(bean!=null){
			TextView tv = holder.setText(R.id.popup_item_hydrant_tv,bean.orgName);
			tv.setOnClickListener(v -> {
				//将结果返回
				if(mType == 1||mType == 0) {
					Intent intent = new Intent();
					intent.putExtra("OrgInfo", bean);
					mAct.setResult(Activity.RESULT_OK, intent);
					mAct.finish();
				}
				else if(mRegSelectOrg != null) {
					mRegSelectOrg.onItemEditOrViewer(bean);
				}
			});
			View view = holder.getView(R.id.popup_item_hydrant_rl);

			// Only organizations with a positive childCount show the arrow, so organizations
			// without children cannot be opened further.
			view.setVisibility(bean.childCount>0?View.VISIBLE:View.GONE);
			view.setOnClickListener(v -> {
				String parentTitles = "";
				// Example: parent "A" and organization "B" give the title "A > B"; with a null or
				// empty parent name, the title is just "B".
				if(!TextUtils.isEmpty(mParentName)){
					parentTitles = mParentName+" > "+bean.orgName;
				}else{
					parentTitles = bean.orgName;
				}
				OrgListOneAct.show(mAct,mType, bean.orgId,parentTitles,false);
			});
		}
	}

	public void setmRegSelectOrg(IRegSelectOrg IRegSelectOrg) {
		this.mRegSelectOrg = IRegSelectOrg;
	}

	//编辑和查看动作
	public interface IRegSelectOrg {
		//编辑或添加
		void onItemEditOrViewer(OrgInfo regInfo);
	}
}
