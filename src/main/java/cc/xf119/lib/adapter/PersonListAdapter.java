/*
 * Backs a multi-select person picker list: each row shows a user's avatar, name and phone, with a
 * check icon that reflects whether the user is in mSelectedList. The constructor seeds the
 * selection and, when editing is not allowed, copies the same users into a fixed list that taps
 * can never deselect. setList or setListWithoutMySelf supply the rows. Each row tap edits
 * mSelectedList in place, reports that same list to the registered ItemClicked callback, then
 * refreshes every row so the check icons follow the new selection. Membership checks rely on
 * UserInfo equality through contains, remove and retainAll.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

/**
 * 人员列表适配器，带复选框
 */

public class PersonListAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * The rows shown by the adapter; setList keeps the caller's list object itself rather than a
     * copy.
     */
    public ArrayList<UserInfo> mBeanList = new ArrayList<>();
    //不可移除的列表
    public ArrayList<UserInfo> mFixedList = new ArrayList<>();
    //已经选中的列表
    public ArrayList<UserInfo> mSelectedList = new ArrayList<>();
    //最多可以选择的数量
    public int mMaxCount;
    public PersonListAdapter.ItemClicked mItemClick;

    /**
     * 构造函数，
     * @param context
     * @param selectedData  默认已经选择的数据
     * @param canEdit 是否在默认列表中可以编辑,true:列表可编辑 false，列表不可编辑
     */
    public PersonListAdapter(Context context, ArrayList<UserInfo> selectedData, boolean canEdit ,int maxCount){
        this.mContext = context;
        if(selectedData!=null) {
            // addAll copies the users into this adapter's own lists, so later edits to
            // selectedData do not change the selection.
            mSelectedList.addAll(selectedData);
            if(!canEdit) {
                mFixedList.addAll(selectedData);
            }
        }
        mMaxCount = maxCount;
    }

    public void setmItemClick(PersonListAdapter.ItemClicked itemClick) {
        this.mItemClick = itemClick;
    }

    /**
     * Null input is ignored and the current rows stay.
     */
    public void setList(ArrayList<UserInfo> beanList){
        if(beanList!=null) {
            this.mBeanList = beanList;
            notifyDataSetChanged();
        }
    }

    public void setListWithoutMySelf(ArrayList<UserInfo> beanList){
        if(beanList!=null) {
            this.mBeanList = beanList;
            //移除自己
            mBeanList.remove(MyApp.getUser_2());
            notifyDataSetChanged();
        }
    }

    /**
     * 清空列表数据
     */
    public void clear(){
        if(mBeanList!=null) {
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
        ViewHolder holder =null;
        // Recycled rows carry their ViewHolder as a tag, so the findViewById lookups run only when
        // a row is first inflated.
        if(convertView!=null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView =View.inflate(mContext, R.layout.person_list_item,null);
            holder = new ViewHolder();
            holder.ll_view = (LinearLayout)convertView.findViewById(R.id.person_list_item_ll_view);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.person_list_item_iv_icon);
            holder.iv_head = (ImageView)convertView.findViewById(R.id.person_list_item_iv_head);
            holder.tv_name = (TextView)convertView.findViewById(R.id.person_list_item_tv_name);
            holder.tv_desc = (TextView)convertView.findViewById(R.id.person_list_item_tv_desc);

            convertView.setTag(holder);
        }
        UserInfo bean = mBeanList.get(position);
        holder.bean = bean;
        if(mSelectedList.contains(bean)){
            holder.iv_icon.setImageResource(R.drawable.icon_check_ok);
        } else {
            holder.iv_icon.setImageResource(R.drawable.icon_check_no);
        }
        GlideUtils.showRound(mContext,Config.getImageOrVideoPath(BaseUtil.getStringValue(bean.headIcon)), holder.iv_head,5);
        holder.tv_name.setText(BaseUtil.getStringValue(bean.realname));
        holder.tv_desc.setText(BaseUtil.getStringValue(bean.phone));
        // The click listener reads the user back from this tag, so a tap acts on the user this row
        // was last bound to.
        holder.ll_view.setTag(bean);
        holder.ll_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo bean = (UserInfo)v.getTag();
                // Only a selected user who is not fixed gets deselected. Tapping a fixed user
                // falls through to the add branch, where the contains check leaves the selection
                // unchanged, but the callback and refresh still run.
                if(mSelectedList.contains(bean)&&!mFixedList.contains(bean)){
                    mSelectedList.remove(bean);
                }else{
                    //如果最大值为1，则单选。
                    if(mMaxCount == 1){
                        // Dropping every item that is not fixed first turns a tap into a swap.
                        // With a limit above one, taps past the limit are ignored, and a limit
                        // of zero or less never adds anything.
                        mSelectedList.retainAll(mFixedList);
                    }
                    // Example with mMaxCount 1 and one fixed user: retainAll keeps that user, and
                    // size 1 is not below 1, so no other user can be picked. With mMaxCount 3 and
                    // three users already selected, a tap on a fourth user is ignored.
                    if(mSelectedList.size()<mMaxCount &&!mSelectedList.contains(bean)) {
                        mSelectedList.add(bean);
                    }
                }
                if(mItemClick!=null){
                    // The callback receives mSelectedList itself, so a listener that keeps or
                    // modifies it shares that state with the adapter.
                    mItemClick.onClick(mSelectedList);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public static class ViewHolder{
        public UserInfo bean;
        LinearLayout ll_view;
        ImageView iv_icon;
        ImageView iv_head;
        TextView tv_name;
        TextView tv_desc;
    }

    //点击事件
    public interface ItemClicked {
        void onClick(ArrayList<UserInfo> list);
    }
}
