/*
 * Feeds a grid of Menu entries, each drawn as an icon above a label, through the classic
 * BaseAdapter view-holder pattern. Each cell is sized to half of MyApp.mWidth by 45 dp when it is
 * first inflated. Recycled cells are then rebound from the list that setList installs.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.Menu;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MeGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<Menu> mList = new ArrayList<>();
    private int mWidth = 0;
    private int mHeight = 0;

    public MeGridAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Two cells fill a row: with MyApp.mWidth at 1080 each cell is 540 pixels wide, and the
        // height is 45 dp converted to pixels for the device density.
        mWidth = MyApp.mWidth / 2;
        mHeight = BaseAct.dip2px(context, 45);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (convertView == null) {
            // Inflating against the parent without attaching gives the root view layout params,
            // which the next lines rely on being non-null before resizing.
            convertView = mInflater.inflate(R.layout.me_grid_item, viewGroup, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.width = mWidth;
            params.height = mHeight;
            convertView.setLayoutParams(params);

            vh = new ViewHolder();
            vh.iv = (ImageView) convertView.findViewById(R.id.me_grid_adapter_item_iv);
            vh.tv = (TextView) convertView.findViewById(R.id.me_grid_adapter_item_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Menu bean = mList.get(i);
        vh.mBean = bean;

        vh.tv.setText(bean.menuName);

        // A non-empty menuIcon is loaded as a remote image at the "Android_Image_60_60" variant;
        // otherwise the local drawable id in menuIconRes is used.
        if (!TextUtils.isEmpty(bean.menuIcon)) {
            String url = Config.getImageOrVideoPath(bean.menuIcon, "Android_Image_60_60");
            Glide.with(mContext).load(url).into(vh.iv);
        } else {
            vh.iv.setImageResource(bean.menuIconRes);
        }
        vh.tv.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Returns the live backing list, so changes made through it appear in the grid only after
     * notifyDataSetChanged.
     */
    public ArrayList<Menu> getList() {
        return mList;
    }

    /**
     * Keeps the caller's list itself rather than copying it, then refreshes the grid.
     */
    public void setList(ArrayList<Menu> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public Menu mBean;
        public ImageView iv;
        public TextView tv;
    }

}
