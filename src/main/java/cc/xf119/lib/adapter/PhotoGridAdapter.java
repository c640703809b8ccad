/*
 * Shows a grid of media thumbnails and opens a browser activity when one is tapped. The
 * constructor's type and id are only stored, then forwarded unchanged to ImageBroseManagerAct.show
 * together with the full media list and the tapped item. setList keeps the caller's list by
 * reference, so clear empties that same caller-owned list.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.ImageBroseManagerAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

/**
 * 图片列表
 */

public class PhotoGridAdapter extends BaseAdapter {

    public Context mContext;
    public ArrayList<MediaInfo> mBeanList = new ArrayList<>();
    public String id;
    public int type;
    public PhotoGridAdapter(Context context, int type,String id){
        this.mContext = context;
        this.id = id;
        this.type = type;
    }
    public void setList(ArrayList<MediaInfo> beanList){
        if(beanList!=null) {
            this.mBeanList = beanList;
            notifyDataSetChanged();
        }
    }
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
        // Reused cells keep their ViewHolder in the plain tag, so the image view is looked up only
        // on first inflation.
        if(convertView!=null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView =View.inflate(mContext, R.layout.photo_grid_item,null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.photo_grid_iv_icon);
            convertView.setTag(holder);
        }
        MediaInfo bean = mBeanList.get(position);
        holder.bean = bean;

        GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.multimediaThumbnail),holder.iv_icon);

        // A keyed tag is stored apart from the plain tag that holds the ViewHolder, so the two
        // never overwrite each other; the click handler reads the item back through this key.
        holder.iv_icon.setTag(R.id.image_tag,bean);
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaInfo info = (MediaInfo) v.getTag(R.id.image_tag);
                // mBeanList is read at tap time, so the browser receives whatever list the adapter
                // holds then, not the list from when the cell was bound.
                ImageBroseManagerAct.show(mContext, type, id, mBeanList, info);
            }
        });
        return convertView;
    }

    public static class ViewHolder{
        public MediaInfo bean;
        ImageView iv_icon;
    }
}
