/*
 * Fills a grid of Menu entries through SimpleAdapter, giving each cell its name and an icon loaded
 * from a path that Config builds from menuIcon.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.Menu;

import java.util.List;

public class MenuGridAdapter extends SimpleAdapter<Menu> {

    public MenuGridAdapter(Context context, List<Menu> list) {
        super(context, R.layout.home_menu_sort_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, Menu bean) {
        if (bean != null) {
            holder.setText(R.id.home_adapter_item_tv, bean.menuName);
            // A null menuIcon is passed through getStringValue before the path is built.
            holder.setImage43(mContext, R.id.home_adapter_item_iv, Config.getImageOrVideoPath(BaseUtil.getStringValue(bean.menuIcon)));
        }
    }

}
