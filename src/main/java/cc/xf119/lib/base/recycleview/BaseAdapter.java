/*
 * Generic RecyclerView adapter that inflates one item layout for every row and hands each row's
 * holder, position and list element to the subclass's bindView. The list is held by reference, so
 * changes made through setList or updateData are what getItemCount and onBindViewHolder read.
 * Click and long-click listeners may be set at any time, and rows created earlier still pick them
 * up.
 */
package cc.xf119.lib.base.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：一个条目布局，子类在 bindView 中绑定数据
 */
public abstract class BaseAdapter<T, H extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mList;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClicked(View view, int position);
    }

    public BaseAdapter(Context context, int layoutResId, List<T> list) {
        this.mContext = context;
        this.mLayoutResId = layoutResId;
        // A null list is replaced by an empty ArrayList, so later size() and get() calls need no
        // null check.
        this.mList = list == null ? new ArrayList<T>() : list;
    }

    /**
     * 保存列表引用并刷新（调用方通常传入同一个列表实例）
     */
    public void setList(List<T> list) {
        this.mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /**
     * 刷新一行；给出新数据时先替换该行
     */
    public void updateData(int position) {
        notifyItemChanged(position);
    }

    public void updateData(int position, T bean) {
        // List.set throws IndexOutOfBoundsException when position is outside 0..size-1, and in
        // that case the row is not refreshed.
        mList.set(position, bean);
        notifyItemChanged(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        // 监听在点击时读取，之后再设置的监听也能生效
        return new BaseViewHolder(view,
                (v, position) -> {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClicked(v, position);
                },
                (v, position) -> {
                    if (mOnItemLongClickListener != null) mOnItemLongClickListener.onItemLongClicked(v, position);
                });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The cast to H is unchecked because of erasure; the holder passed is the BaseViewHolder
        // built in onCreateViewHolder.
        bindView((H) holder, position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns 0 if a subclass has set mList to null.
        return mList == null ? 0 : mList.size();
    }

    public abstract void bindView(H holder, int position, T bean);
}
