/*
 * Feeds a ListView with the vehicles taking part in a fire event (FightSyncData): icon, name,
 * plate, dispatch state with a colour, and owning squad. setList replaces the backing list and
 * clear empties it in place, and both refresh the view. getView reuses rows through a ViewHolder
 * stored in the tag. For the icon, name, plate and squad, every branch writes a value, so a
 * recycled row does not keep the previous item's content.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cc.xf119.lib.R;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.FightSyncData;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

// 火灾处置  火灾详情  车辆列表 adapter
public class FightPartsAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * Starts empty so the adapter reports zero rows before setList is called.
     */
    public ArrayList<FightSyncData> mBeanList = new ArrayList<>();

    public FightPartsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * bind values for adapter
     * @param list
     */
    public void setList(ArrayList<FightSyncData> list){
        if(null != list){
            // Keeps the caller's list object. clear() later empties that same list for the caller
            // as well.
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    public void clear(){
        if(null != mBeanList){
            mBeanList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.fight_parts_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.fight_parts_item_iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.fight_parts_item_tv_name);
            holder.tv_status = (TextView) convertView.findViewById(R.id.fight_parts_item_tv_status);
            holder.tv_carNo = (TextView) convertView.findViewById(R.id.fight_parts_item_tv_carNo);
            holder.tv_orgName = (TextView) convertView.findViewById(R.id.fight_parts_item_tv_orgName);
            convertView.setTag(holder);
        }
        FightSyncData bean = mBeanList.get(position);
        // Keeps this row's current item on the holder, where it can be reached through the view's
        // tag.
        holder.bean = bean;
        //1.图标
        if(!TextUtils.isEmpty(bean.carPic)){
            // The stored carPic is first resolved to a full path by Config.getImageOrVideoPath,
            // then loaded through GlideUtils.load43.
            GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.carPic), holder.iv_icon );
        } else {
            // Cancels any pending image load for this ImageView before emptying it, so an earlier
            // row's picture cannot appear later.
            Glide.clear(holder.iv_icon);
            holder.iv_icon.setImageDrawable(null);
        }
        //2.名称
        if(!TextUtils.isEmpty(bean.carName)){
            holder.tv_name.setText(bean.carName);
        } else {
            holder.tv_name.setText("");
        }
        //3.车辆号
        if(!TextUtils.isEmpty(bean.carPlateNumber)) {
            holder.tv_carNo.setText("车辆号  " + bean.carPlateNumber);
        } else {
            holder.tv_carNo.setText("");
        }
        //4.状态
        if(null != bean.userPartState) {
            // Values 0, 1 and 2 get their own labels, and any other value shows "未知". Only state 1
            // uses text_color_a0; the other labels use status_default.
            if(bean.userPartState == 0) {
                holder.tv_status.setText("未出警");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
            } else if(bean.userPartState == 1) {
                holder.tv_status.setText("已出警");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
            } else if(bean.userPartState == 2) {
                holder.tv_status.setText("已归队");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
            } else {
                holder.tv_status.setText("未知");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
            }
        } else {
            holder.tv_status.setText("");
        }
        //5.组织
        if(null != bean.org) {
            holder.tv_orgName.setText("所属中队  " + bean.org.orgName);
        } else {
            holder.tv_orgName.setText("");
        }
        return convertView;
    }

    public static class ViewHolder {
        public FightSyncData bean;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_status;
        TextView tv_carNo;
        TextView tv_orgName;
    }

}
