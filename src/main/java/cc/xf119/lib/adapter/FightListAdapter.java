/*
 * Binds FightInfo events into rows showing title, level, publisher, building, time, distance plus
 * address, and a static map image. The finish button is shown only when the event's userId equals
 * MyApp.getUserId_2(). Each optional part is set in both its shown and its hidden state, because
 * rows are recycled.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.FightInfo;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;

import java.util.List;

// 火灾信息列表
public class FightListAdapter extends SimpleAdapter<FightInfo> {

    /**
     * Set only by the constructor. If it is null, every row shows "0.00m" as its distance.
     */
    private LatLng mLatLng = null;   //当前经纬度

    public FightListAdapter(Context context, LatLng latLng, List<FightInfo> list) {
        super(context, R.layout.fight_list_item, list);
        mLatLng = latLng;

    }

    @Override
    public void bindView(BaseViewHolder holder, int position, final FightInfo bean) {
        if (bean != null) {
            //1. 事件名称
            holder.setText(R.id.fight_list_item_tv_name, bean.eventTitle);
            //2. 火警级别
            holder.setText(R.id.fight_list_item_tv_level, "火灾级别  " + bean.eventLevel + "级");
            //3. 火警发布人
            String realName = "";
            if(null != bean.user) {
                // Falls back to "" through BaseUtil.getStringValue, so a missing name shows just
                // the label.
                realName = BaseUtil.getStringValue(bean.user.realname, "");
            }
            holder.setText(R.id.fight_list_item_tv_userName, "发布人  " + realName);
            //4. 单位名称
            LinearLayout ll_build = holder.getLinearLayout(R.id.fight_list_item_ll_build);
            // The whole building layout is hidden, not just its text, so the row collapses when no
            // building is attached.
            if(null != bean.building){
                ll_build.setVisibility(View.VISIBLE);
                holder.setText(R.id.fight_list_item_tv_buildName, bean.building.buildingName);
            } else {
                ll_build.setVisibility(View.GONE);
            }
            //5. 是否需要显示结束按钮
            TextView tv_finish = holder.getTextView(R.id.fight_list_item_tv_finish);
            // The item's userId is checked for emptiness first. An event without a userId never
            // shows the finish button.
            if(!TextUtils.isEmpty(bean.userId) && MyApp.getUserId_2().equals(bean.userId)){
                tv_finish.setVisibility(View.VISIBLE);
            } else {
                tv_finish.setVisibility(View.GONE);
            }

            //6.发生时间
            holder.setText(R.id.fight_list_item_tv_time, BaseUtil.getTimeStr(bean.eventTime));
            //7.发生地址
            holder.setText(R.id.fight_list_item_tv_location, getDistanceStr(bean.eventLocationLat, bean.eventLocationLng) + "  |  " + bean.eventLocation);
            //8. 地图
            if(!TextUtils.isEmpty(bean.eventLocationLat) && !TextUtils.isEmpty(bean.eventLocationLng)) {
                String fLat = bean.eventLocationLat;
                String fLng = bean.eventLocationLng;
                // Builds a 600×200 static map image at zoom 18. Both the centre and the marker put
                // longitude before latitude, so swapping fLat and fLng would move the map.
                String coverURL = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&width=600&height=200&zoom=18&center="
                        + fLng + ","
                        + fLat + "&markers=" + fLng + "," + fLat
                        + "&markerStyles=l&qq-pf-to=pcqq.group";
                holder.setImage43(mContext, R.id.fight_list_item_iv_map, coverURL);
            } else {
                // A row without them shows no map, not the one its recycled view last held.
                Glide.clear(holder.getImageView(R.id.fight_list_item_iv_map));
                // Glide.clear just above cancels any pending load for this view, so the previous
                // row's map cannot arrive after the drawable is nulled here.
                holder.getImageView(R.id.fight_list_item_iv_map).setImageDrawable(null);
            }
        }
    }

    /**
     * Gives "0.00m" when the position is missing or either coordinate string is empty. Otherwise
     * it parses both strings and formats the result through BaseUtil.getRealDistance. A
     * non-numeric string throws NumberFormatException.
     */
    public String getDistanceStr(String lat, String lng) {
        String distanceStr = "0.00m";
        if ((null != mLatLng) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            double d_lat = Double.parseDouble(lat);
            double d_lng = Double.parseDouble(lng);
            distanceStr = BaseUtil.getRealDistance(mLatLng.latitude, mLatLng.longitude, d_lat, d_lng);
        }
        return distanceStr;
    }

}
