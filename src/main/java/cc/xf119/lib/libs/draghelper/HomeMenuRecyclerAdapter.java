/*
 * RecyclerView adapter for the home menu grid. It shows each Menu's name and icon in a cell whose
 * height is a quarter of MyApp.mWidth. It implements PlanItemTouchCallback.ItemTouchAdapter,
 * receiving onMove and onSwiped. Each move edits the caller's list and the menus' userConfig
 * objects in place, so the caller reads the new order straight from its own list.
 */
package cc.xf119.lib.libs.draghelper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuUserConfig;
import cc.xf119.lib.utils.GlideUtils;

import java.util.Collections;
import java.util.List;

/**
 * Home menu grid for sorting. It works on the caller's list itself: a move reorders it and
 * renumbers every menu's userConfig.menuConfigOrderby (1, 2, ...) so the order that is submitted
 * is the one on screen.
 */
public class HomeMenuRecyclerAdapter extends RecyclerView.Adapter<HomeMenuRecyclerAdapter.MyViewHolder> implements PlanItemTouchCallback.ItemTouchAdapter {

    private List<Menu> mList;
    private int mLayoutResId;

    public HomeMenuRecyclerAdapter(int layoutResId, List<Menu> list) {
        mLayoutResId = layoutResId;
        // The list is used directly and must not be null, because the loop below calls size() on
        // it.
        mList = list;
        // A menu without a userConfig gets one (visible, at its current place) so it can be numbered.
        for (int i = 0; i < mList.size(); i++) {
            Menu menu = mList.get(i);
            if (menu != null && menu.userConfig == null) {
                // Order numbers are 1-based, matching the renumbering in onMove.
                menu.userConfig = new MenuUserConfig(menu.menuId, menu.menuName, 1, i + 1);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Row height is set in code from MyApp.mWidth, replacing the height given in the layout.
        params.height = MyApp.mWidth / 4;
        itemView.setLayoutParams(params);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Menu menu = mList.get(position);
        holder.tv.setText(BaseUtil.getStringValue(menu.menuName));
        // A non-zero bundled resource wins. Otherwise menuIcon is resolved through
        // Config.getImageOrVideoPath and loaded by GlideUtils.
        if (menu.menuIconRes != 0) {
            holder.iv.setImageResource(menu.menuIconRes);
        } else {
            GlideUtils.load43(holder.iv.getContext(), Config.getImageOrVideoPath(BaseUtil.getStringValue(menu.menuIcon)), holder.iv);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items in between rather than exchanging just two. Moving 0 to 3
        // in [A,B,C,D] swaps (0,1), (1,2) and (2,3), giving [B,C,D,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mList, i, i - 1);
            }
        }
        // Every menu is renumbered from 1, not only the moved range: the example gives B=1, C=2,
        // D=3, A=4. Null menus and menus without a userConfig are skipped but still use up their
        // number.
        for (int i = 0; i < mList.size(); i++) {
            Menu menu = mList.get(i);
            if (menu != null && menu.userConfig != null) {
                menu.userConfig.menuConfigOrderby = i + 1;
            }
        }
        // The adapter is notified after the list change so the move animation matches the data.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int position) {
        // Swiping is off for the menu grid; nothing is removed.
        notifyItemChanged(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.home_adapter_item_tv);
            iv = (ImageView) itemView.findViewById(R.id.home_adapter_item_iv);
        }
    }
}
