/*
 * Fills a grid of menu cells, each a square a quarter of MyApp.mWidth wide, with a name, an icon
 * and a marker dot. setList swaps in the menus and calls updateReadInfo. updateReadInfo loads the
 * current user's ReadInfo key names from the database into mKeyNames, sets showAllPoints and
 * refreshes the grid. getView then reads both: an ordinary cell shows its dot when its menuKey is
 * in mKeyNames, and the cell with menuId "-100" shows it when showAllPoints is set.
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
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.ReadInfo;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

    private ArrayList<Menu> mList = new ArrayList<>();
    private List<String> mKeyNames = new ArrayList<>();
    private boolean showAllPoints = false;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mWidth;

    public HomeGridAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Cell edge length. It is applied only when a cell is first inflated, so recycled views
        // keep the size they already have.
        mWidth = MyApp.mWidth/4;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_grid_item, parent, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = params.width = mWidth;
            convertView.setLayoutParams(params);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.home_adapter_item_iv);
            holder.iv_point = (ImageView) convertView.findViewById(R.id.home_adapter_iv_point);
            holder.tv = (TextView) convertView.findViewById(R.id.home_adapter_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Menu bean = mList.get(position);
        holder.mBean = bean;
        holder.tv.setText(bean.menuName);
        // The entry with menuId "-100" gets a fixed local icon, and its dot follows showAllPoints
        // rather than its own menuKey.
        if (!TextUtils.isEmpty(bean.menuId) && bean.menuId.equals("-100")) {
            holder.iv.setImageResource(R.drawable.home_xf_top_ico_all);
            holder.iv_point.setVisibility(showAllPoints? View.VISIBLE : View.INVISIBLE);
        }else{
            String path = Config.getImageOrVideoPath(bean.menuIcon, "Android_Image_60_60");
            Glide.with(mContext).load(path).into(holder.iv);
            holder.iv_point.setVisibility(mKeyNames != null && mKeyNames.contains(bean.menuKey)? View.VISIBLE:View.INVISIBLE);
        }
        return convertView;
    }

    public static class ViewHolder {

        public ImageView iv, iv_point;
        public TextView tv;
        public Menu mBean;
    }

    public ArrayList<Menu> getList() {
        return mList;
    }

    public void setList( ArrayList<Menu> list) {
        mList = list;
        updateReadInfo();
    }

    /**
     * Rebuilds mKeyNames from scratch on each call, so keys whose rows are gone drop out.
     * Duplicate keyName values collapse to one entry, and null rows are skipped.
     */
    public void updateReadInfo(){
        mKeyNames.clear();
        List<ReadInfo> mReadInfos = new Select().from(ReadInfo.class).where(" userId = ? ", MyApp.getUserId_2()).execute();
        if(mReadInfos != null && mReadInfos.size() > 0){
            for(ReadInfo info : mReadInfos){
                if(info != null && !mKeyNames.contains(info.keyName))
                    mKeyNames.add(info.keyName);
            }
        }
        // showAllPoints becomes true when some stored key matches none of the first seven menus.
        // Example: keys {a, b, c} with the first seven menus keyed a and b leaves {c}, so it is
        // true. With a null or empty list the previous value is kept.
        if(mList != null && mList.size() > 0){
            List<String> list = new ArrayList<>();
            list.addAll(mKeyNames);
            int cutNum = mList.size() <= 7? mList.size() : 7;
            for(int i = 0; i < cutNum; i++)
                list.remove(mList.get(i).menuKey);
            showAllPoints = list.size() > 0;
        }
        notifyDataSetChanged();
    }
}
