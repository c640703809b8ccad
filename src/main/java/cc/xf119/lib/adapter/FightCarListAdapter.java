/*
 * Binds nearby vehicles (GeoInfo items) into list rows, each showing an icon, name, duty state, an
 * org/plate line and the distance from the position given at construction. The selected row is
 * highlighted. A click on a row that is not selected stores it, rebinds every row so the highlight
 * moves, and posts a LatLngEvent with the row's coordinates. A click on the row that is already
 * selected opens its detail through MapUtil.openDetail. Selection is matched by geoId, not by
 * object identity, so a reloaded list with new objects keeps the highlight on equal ids.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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

//出警模式 附近的车列表
public class FightCarListAdapter extends SimpleAdapter<GeoInfo> {

    /**
     * Set only by the constructor, so every distance is measured from that one point. If it is
     * null, getDistanceStr returns "0.00m" for every row.
     */
    private LatLng mLatLng;  //当前地理位置经纬度
    /**
     * Stays null until the first row click, and setSelectedGeoInfo only ever stores non-null
     * values, so a selection can change but never be cleared.
     */
    private GeoInfo mSelectedGeoInfo = null;

    public FightCarListAdapter(Context context, LatLng latLng, List<GeoInfo> list) {
        super(context, R.layout.fight_car_list_item, list);
        mLatLng = latLng;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, final GeoInfo bean) {
        if (bean != null) {
            //1.图标
            holder.setImage43(mContext, R.id.fight_car_list_item_iv_icon, bean.carPic);
            //2.名称
            holder.setText(R.id.fight_car_list_item_tv_name, bean.carName);
            //3.状态  10--备勤中 20--执勤中 30--已出警
            String status = "";
            // States 10, 20 and 30 map to their labels. Any other value leaves the status text
            // empty rather than keeping the recycled row's old label.
            if (bean.userBusinessState == 10) {
                status = "备勤中";
            } else if (bean.userBusinessState == 20) {
                status = "执勤中";
            } else if (bean.userBusinessState == 30) {
                status = "已出警";
            }
            holder.setText(R.id.fight_car_list_item_tv_status, status);
            //4.组织
            String orgNameStr = getOrgNameStr(bean.orgName, bean.carPlateNumber);
            TextView tv_orgName = holder.getTextView(R.id.fight_car_list_item_tv_org);
            // Hides the view when both the org name and the plate are empty, so an empty line
            // takes no space. The visibility is set in both directions because rows are recycled.
            tv_orgName.setVisibility(TextUtils.isEmpty(orgNameStr) ? View.GONE : View.VISIBLE);
            tv_orgName.setText(BaseUtil.getStringValue(orgNameStr));
            //5.距离
            holder.setText(R.id.fight_car_list_item_tv_distance, "距离  " + getDistanceStr(bean.geoLocationLat, bean.geoLocationLng));

            //6.背景颜色
            View itemView = holder.getView(R.id.fight_car_list_item_ll);
            // The background is assigned in both cases. Setting only the highlight colour would
            // leave a recycled row highlighted after the selection moved elsewhere.
            itemView.setBackgroundResource(isSelected(bean) ? R.color.color_line_df : android.R.color.white);
            //7.事件
            itemView.setOnClickListener(v -> {
                // An item whose geoId is empty never counts as the current selection here.
                // Clicking it again re-selects it and reposts the event, so it never reaches
                // openDetail.
                if((null != mSelectedGeoInfo) && !TextUtils.isEmpty(mSelectedGeoInfo.geoId) && mSelectedGeoInfo.geoId.equals(bean.geoId)) {
                    //二次点击
                    MapUtil.openDetail(mContext, bean.geoType, bean.geoId, null);
                }else{
                    //第一次点击
                    setSelectedGeoInfo(bean);
                    // Posted after the selection is stored, so a listener that reacts to the event
                    // already sees the adapter rebound with the new highlight.
                    EventBus.getDefault().post(new LatLngEvent(bean.geoLocationLat, bean.geoLocationLng));
                }
            });
        }
    }

    /**
     * With orgName "A" and carNumber "B" the result is "A  |  B". With only one of them present,
     * the two are concatenated through BaseUtil.getStringValue without the separator. With both
     * empty, the result is "" and bindView hides the line.
     */
    private String getOrgNameStr(String orgName, String carNumber) {
        String result = "";
        if(!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(carNumber)) {
            result = orgName + "  |  " + carNumber;
        } else if (TextUtils.isEmpty(orgName) && TextUtils.isEmpty(carNumber)) {
            result = "";
        } else {
            result = BaseUtil.getStringValue(orgName) + BaseUtil.getStringValue(carNumber);
        }
        return result;
    }

    /**
     * A null argument is ignored. notifyDataSetChanged rebinds all rows, which both removes the
     * old highlight and paints the new one.
     */
    public void setSelectedGeoInfo(GeoInfo info) {
        if(null != info) {
            mSelectedGeoInfo = info;
            notifyDataSetChanged();
        }
    }

    /**
     * Both geoIds must be non-empty and equal. Two items without ids are therefore never treated
     * as the same selection.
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
     * The current position's latitude and longitude are passed first, then the parsed item
     * coordinates. The formatted string comes from BaseUtil.getRealDistance. A non-numeric lat or
     * lng makes Double.parseDouble throw NumberFormatException out of bindView.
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
