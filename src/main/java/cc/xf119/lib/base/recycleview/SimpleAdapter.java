/*
 * Fixes BaseAdapter's holder type to BaseViewHolder, so subclasses only supply the item type.
 */
package cc.xf119.lib.base.recycleview;

import android.content.Context;

import java.util.List;

public abstract class SimpleAdapter<T> extends BaseAdapter<T,BaseViewHolder> {


    public SimpleAdapter(Context context, int layoutResId, List<T> mDataResources) {
        super(context, layoutResId, mDataResources);
    }

}
