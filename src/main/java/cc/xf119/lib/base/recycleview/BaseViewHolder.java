/*
 * Holds one RecyclerView row and gives adapters typed access to its child views by resource id,
 * plus helpers that set text or load images into those views. The constructor connects row clicks
 * and long clicks to the optional listeners from BaseAdapter and reports the row's layout position
 * at the moment of the tap. Every getter and setter goes through findView, so a wrong id or a
 * mismatched view type shows up as a null or a ClassCastException in the caller. The image helpers
 * build a path with Config.getImageOrVideoPath and leave the loading to GlideUtils.
 */
package cc.xf119.lib.base.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.FlowLayout;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private View mItemView;
    /**
     * Keyed by view resource id; findView consults it before falling back to a search of the item
     * view's tree.
     */
    private SparseArray<View> mViewList;


    public BaseViewHolder(View itemView, final BaseAdapter.OnItemClickListener mClickListener, final BaseAdapter.OnItemLongClickListener mLongClickListener) {

        super(itemView);

        mItemView = itemView;
        mViewList = new SparseArray<View>();
        // Either listener may be null, so it is checked when the tap happens. getLayoutPosition is
        // also read then, so the index follows the row if items above it were inserted or removed
        // after binding.
        itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onItemClicked(v, getLayoutPosition());
            }
        });

        itemView.setOnLongClickListener(v -> {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClicked(v, getLayoutPosition());
            }
            // Returns true even when no long-click listener is set, so every long press is
            // consumed and never also triggers the normal click.
            return true;
        });
    }

    /**
     * Returns the view from mViewList when present, otherwise the result of findViewById on the
     * row. The cast is unchecked, so asking for the wrong T only fails at the caller's assignment,
     * and an unknown id gives null.
     */
    private <T extends View> T findView(int viewId) {
        View view = mViewList.get(viewId);
        if (view == null) {
            view = mItemView.findViewById(viewId);
        }
        return (T) view;
    }

    //TextView
    public TextView getTextView(int resId){
        return findView(resId);
    }

    public FlowLayout getFlowLayout(int resId){
        return findView(resId);
    }

    public TextView setText(int resId,String value){
        TextView textView =  findView(resId);
        textView.setText(BaseUtil.getStringValue(value));
        return textView;
    }
    /**
     * With isShow false the view becomes GONE, so it also gives up its layout space rather than
     * just turning invisible. The text is set in both cases.
     */
    public TextView setText(int resId,String value,boolean isShow){
        TextView textView =  findView(resId);
        textView.setText(BaseUtil.getStringValue(value));
        textView.setVisibility(isShow?View.VISIBLE:View.GONE);
        return textView;
    }
    /**
     * Same as the two-argument form, but defaultValue is also handed to BaseUtil.getStringValue.
     */
    public TextView setText(int resId,String value,String defaultValue){
        TextView textView =  findView(resId);
        textView.setText(BaseUtil.getStringValue(value, defaultValue));
        return textView;
    }


    /**
     * Unlike the other image helpers, the ImageView is cast inline and not returned, and an
     * empty-string default is passed to getStringValue.
     */
    public void setCircleImage(Context context, int resId, String file){
        GlideUtils.showCircle(context, Config.getImageOrVideoPath(BaseUtil.getStringValue(file, "")), (ImageView) findView(resId));
    }
    //Image(Round)
    public ImageView setRoundImage(Context context,int resId,String fileKey){
        ImageView imageView =  findView(resId);
        // The corner argument is fixed at 3 here; the dpValue overloads let the caller choose it.
        GlideUtils.showRound(context, Config.getImageOrVideoPath(BaseUtil.getStringValue(fileKey)), imageView, 3);
        return imageView;
    }
    public ImageView setRoundImage(Context context,int resId,String fileKey,String width){
        ImageView imageView =  findView(resId);
        // width goes into the path built by Config.getImageOrVideoPath, not to Glide.
        GlideUtils.showRound(context, Config.getImageOrVideoPath(BaseUtil.getStringValue(fileKey),width), imageView, 3);
        return imageView;
    }
    public ImageView setRoundImage(Context context,int resId,String fileKey,int dpValue){
        ImageView imageView =  findView(resId);
        GlideUtils.showRound(context, Config.getImageOrVideoPath(BaseUtil.getStringValue(fileKey)), imageView, dpValue);
        return imageView;
    }

    public ImageView setRoundImage(Context context,int resId,String fileKey,int dpValue,String width){
        ImageView imageView =  findView(resId);
        GlideUtils.showRound(context, Config.getImageOrVideoPath(BaseUtil.getStringValue(fileKey),width), imageView, dpValue);
        return imageView;
    }

    //Image(4:3)
    public void setImage43(Context context, int resId, String fileKey){
        ImageView imageView =  findView(resId);
        GlideUtils.load43(context, Config.getImageOrVideoPath(BaseUtil.getStringValue(fileKey)), imageView);
    }
    public void setImage43(Context context, int resId, String fileKey,String width){
        ImageView imageView =  findView(resId);
        GlideUtils.load43(context, Config.getImageOrVideoPath(BaseUtil.getStringValue(fileKey),width), imageView);
    }
    //Image(4:5)
    public void setImage45(Context context, int resId, String fileKey){
        ImageView imageView =  findView(resId);
        GlideUtils.load45(context,Config.getImageOrVideoPath(BaseUtil.getStringValue(fileKey,"")),imageView);
    }
    //Image(4:5)
    public void setImage45(Context context, int resId, String fileKey,String width){
        ImageView imageView =  findView(resId);
        GlideUtils.load45(context, Config.getImageOrVideoPath(BaseUtil.getStringValue(fileKey),width), imageView);
    }



    /**
     * This overload is picked only by its int third argument. It sets a local drawable directly
     * and bypasses Glide and Config.
     */
    public void setImage43(Context context, int resId_image, int resId_drawable){
        ImageView imageView =  findView(resId_image);
        imageView.setImageResource(resId_drawable);
    }

    public ImageView getImageView(int resId){
        return findView(resId);
    }
    public View getView(int resId){
        return findView(resId);
    }
    public LinearLayout getLinearLayout(int resId){
        return findView(resId);
    }

}
