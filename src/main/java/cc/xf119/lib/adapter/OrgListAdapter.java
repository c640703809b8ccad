/*
 * Lists organisations using SimpleAdapter's bindView callback. Each row shows the organisation
 * name as its title and a label for the organisation type as its description.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.OrgInfo;

import java.util.List;

public class OrgListAdapter extends SimpleAdapter<OrgInfo>{
    public OrgListAdapter(Context context, List<OrgInfo> data) {
        super(context, R.layout.org_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, OrgInfo bean) {
        if(bean != null){
            holder.setText(R.id.org_list_item_tv_title, BaseUtil.getStringValue(bean.orgName,""));
            holder.setText(R.id.org_list_item_tv_desc,getOrgTypeStr(bean.orgType));
        }
    }

    /**
     * Maps the codes X0 to X4 case-insensitively to fixed labels. For example, "x2" matches "X2"
     * and yields 支队, while null, empty or an unknown code such as "X5" leaves the result as an
     * empty string.
     */
    private String getOrgTypeStr(String orgType) {
        String retString = "";
        if (!TextUtils.isEmpty(orgType)) {
            if ("X0".equalsIgnoreCase(orgType)) {
                retString = "总局";
            } else if ("X1".equalsIgnoreCase(orgType)) {
                retString = "总队";
            } else if ("X2".equalsIgnoreCase(orgType)) {
                retString = "支队";
            } else if ("X3".equalsIgnoreCase(orgType)) {
                retString = "大队";
            } else if ("X4".equalsIgnoreCase(orgType)) {
                retString = "中队";
            }
        }

        return retString;
    }
}
