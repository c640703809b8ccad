/*
 * Backs a grid of plan items that the user can reorder by dragging and delete by swiping, changing
 * the list passed to the constructor in place. onBindViewHolder shows a tag, text or image
 * depending on each item's type. onMove and onSwiped, called through the touch callback's adapter
 * interface, change the list and notify the RecyclerView so the on-screen order stays in step with
 * it. The context field is filled in onCreateViewHolder and is also read by the view holder and by
 * image loading.
 */
package cc.xf119.lib.libs.draghelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.PlanItem;
import cc.xf119.lib.utils.GlideUtils;

import java.util.Collections;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements PlanItemTouchCallback.ItemTouchAdapter {

    private Context context;
    private List<PlanItem> mList;
    private int mLayoutResId;

    public RecyclerAdapter(int layoutResId, List<PlanItem> results) {
        this.mList = results;
        this.mLayoutResId = layoutResId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored before the holder is built, because MyViewHolder's constructor reads it to size
        // the cell.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Holders are recycled, so every view is hidden first and only the ones the item type
        // needs are shown again; an unknown type leaves the cell blank.
        holder.tv_tag.setVisibility(View.GONE);
        holder.tv_text.setVisibility(View.GONE);
        holder.iv_icon.setVisibility(View.GONE);
        PlanItem info = mList.get(position);
        int itemType = info.itemType;
        switch (itemType){
            case 1://标题
                holder.tv_tag.setVisibility(View.VISIBLE);
                holder.tv_text.setVisibility(View.VISIBLE);
                holder.tv_tag.setText("标题");
                holder.tv_text.setText(info.itemContent);
                break;
            case 2://文字
                holder.tv_text.setVisibility(View.VISIBLE);
                holder.tv_text.setText(info.itemContent);
                break;
            case 3://图片
                holder.iv_icon.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(info.itemPics)){
                    // itemPics is a comma-separated list, and only its first entry is shown, with
                    // corner radius 8.
                    String[] split = info.itemPics.split(",");
                    if(split != null && split.length > 0){
                        String url = split[0];
                        GlideUtils.showRound(context, Config.getImageOrVideoPath(url), holder.iv_icon, 8);
                        GlideUtils.showRound(context, Config.getImageOrVideoPath(url), holder.iv_icon, 8);
                    }
                }
                break;
            case 4://表格
                holder.tv_tag.setVisibility(View.VISIBLE);
                holder.tv_text.setVisibility(View.VISIBLE);
                holder.tv_tag.setText("表格");
                holder.tv_text.setText(info.itemContent);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Moves by adjacent swaps so the items in between shift by one: moving 1 to 3 in [A,B,C,D]
        // gives [A,C,B,D] and then [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int position) {
        // Removes the item from the caller's own list, then tells the RecyclerView which position
        // disappeared.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_tag, tv_text;
        public ImageView iv_icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Layout params exist here because the item was inflated with its parent; the cell is
            // forced to an 80 dp square.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = layoutParams.height = BaseAct.dip2px(context,80);
            itemView.setLayoutParams(layoutParams);

            tv_tag = (TextView) itemView.findViewById(R.id.psi_tv_tag);
            tv_text =  (TextView)itemView.findViewById(R.id.psi_tv_text);
            iv_icon =  (ImageView)itemView.findViewById(R.id.psi_iv_icon);
        }
    }
}
