/*
 * Shows search conditions as a simple list, writing each condition's term into the row's name
 * view.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.SearchConditionInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchConditionListAdapter extends SimpleAdapter<SearchConditionInfo> {
    public Context mContext;
    public ArrayList<SearchConditionInfo> mBeanList = new ArrayList<>();

    public SearchConditionListAdapter(Context context,List<SearchConditionInfo> beanList){
        super(context,R.layout.search_condition_list_item,beanList);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, SearchConditionInfo bean) {
        // A null entry leaves its row unbound.
        if(bean != null) {
            holder.setText(R.id.search_condition_item_tv_name,bean.term);
        }
    }
}
