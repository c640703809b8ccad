/*
 * Binds nearby team entries (GeoInfo) into rows showing a cover image, "title  |  N级", address
 * with distance, and time. It uses the same two-step click as the vehicle list. The first click on
 * a row stores it as selected, rebinds all rows so that only rows with an equal geoId are
 * highlighted, and posts a LatLngEvent. A further click on that row opens its detail through
 * MapUtil.openDetail.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.event.LatLngEvent;
import cc.xf119.lib.utils.MapUtil;

import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.List;

// 附近的队伍列表
public class FightOrgListAdapter extends SimpleAdapter<GeoInfo> {

    /**
     * Fixed at construction. A null value makes every distance "0.00m".
     */
    private LatLng mLatLng;  //当前地理位置经纬度
    /**
     * Null until the first click, and afterwards only ever replaced by another non-null item.
     */
    private GeoInfo mSelectedGeoInfo = null;

    public FightOrgListAdapter(Context context, LatLng latLng, List<GeoInfo> list) {
        super(context, R.layout.fight_org_list_item, list);
        mLatLng = latLng;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, final GeoInfo bean) {
        if (bean != null) {
            //1. icon
            holder.setImage43(mContext, R.id.fight_orgs_iv_icon, bean.geoCover);
            //2. title  事件名称  事件级别
            holder.setText(R.id.fight_orgs_tv_title, BaseUtil.getStringValue(bean.geoTitle) + "  |  " + bean.eventLevel + "级");
            //3. 地址  距离
            String distance = getDistanceStr(bean.geoLocationLat, bean.geoLocationLng);
            // For example, geoLocation "X" with distance "120m" is shown as "X  |  距您120m".
            holder.setText(R.id.fight_orgs_tv_location, BaseUtil.getStringValue(bean.geoLocation) + "  |  " + "距您" + distance);
            //4. time
            holder.setText(R.id.fight_orgs_tv_time, BaseUtil.getTimeStr(bean.eventTime));
            //5. 背景颜色
            View itemView = holder.getView(R.id.fight_orgs_ll);
            // Both colours are set explicitly, so a recycled row does not keep an old highlight.
            itemView.setBackgroundResource(isSelected(bean) ? R.color.color_line_df : android.R.color.white);
            //6. 事件
            itemView.setOnClickListener(v -> {
                // Matches by geoId. An empty selected id always takes the first-click branch, so
                // items without an id never open detail.
                if((null != mSelectedGeoInfo) && !TextUtils.isEmpty(mSelectedGeoInfo.geoId) && mSelectedGeoInfo.geoId.equals(bean.geoId)) {
                    //二次点击
                    MapUtil.openDetail(mContext, bean.geoType, bean.geoId, null);
                }else{
                    //第一次点击
                    setSelectedGeoInfo(bean);
                    // Posts the row's raw coordinate strings, after the selection has been
                    // updated.
                    EventBus.getDefault().post(new LatLngEvent(bean.geoLocationLat, bean.geoLocationLng));
                }
            });
        }
    }


    /**
     * Ignores null. Every row is rebound so that the highlight is redrawn.
     */
    public void setSelectedGeoInfo(GeoInfo info) {
        if(null != info) {
            mSelectedGeoInfo = info;
            notifyDataSetChanged();
        }
    }

    /**
     * Both ids must be non-empty and equal for a row to count as selected.
     */
    private boolean isSelected(GeoInfo info) {
        boolean flag = false;
        if ((null != mSelectedGeoInfo) && !TextUtils.isEmpty(mSelectedGeoInfo.geoId) && (null != info) && !TextUtils.isEmpty(info.geoId)) {
            if (mSelectedGeoInfo.geoId.equals(info.geoId)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Measures from mLatLng to the parsed item coordinates through BaseUtil.getRealDistance.
     * Missing input gives "0.00m", and non-numeric input throws NumberFormatException.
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
