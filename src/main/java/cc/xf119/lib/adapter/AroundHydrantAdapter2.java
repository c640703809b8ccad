/*
 * Lists hydrants near an event as around_hydrant_item2 rows, each with a connect button and a
 * detail area. Tapping connect on a hydrant that is not yet connected and is within range posts
 * the event id, the hydrant id and FightMapAct's current position to the fight/engine/connect
 * endpoint. On success the IRefresh callback gets the hydrant id so the owner can reload.
 * Connection state is read only from the record's iconName, and the detail area opens
 * HydrantDetailAct; list handling and ViewHolder reuse work as in the other around adapters.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.fight.FightMapAct;
import cc.xf119.lib.act.home.water.HydrantDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.HydrantInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AroundHydrantAdapter2 extends BaseAdapter {

    public Context mContext;
    public ArrayList<HydrantInfo> mBeanList = new ArrayList<>();
    /**
     * Optional; lianJie checks it for null before calling refresh after a successful connect.
     */
    public IRefresh mRefresh;
    /**
     * Sent as eventId with each connect request; when it is empty, lianJie does nothing.
     */
    public String eventId;

    public interface IRefresh {
        void refresh(String id);
    }

    public AroundHydrantAdapter2(Context context, IRefresh refresh, String eventId) {
        mContext = context;
        mRefresh = refresh;
        this.eventId = eventId;
    }

    /**
     * Null is ignored, and the given list is kept by reference, not copied.
     */
    public void setList(ArrayList<HydrantInfo> list) {
        if (list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (mBeanList != null) {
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
        ViewHolder holder;
        // A recycled row already has its ViewHolder in the tag; new rows are inflated and their
        // views looked up once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.around_hydrant_item2, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.around_hydrant_item_iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.around_hydrant_item_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.around_hydrant_item_tv_distance);
            holder.tv_diameter = (TextView) convertView.findViewById(R.id.around_hydrant_item_diameter);
            holder.tv_type = (TextView) convertView.findViewById(R.id.around_hydrant_item_type);
            holder.tv_address = (TextView) convertView.findViewById(R.id.around_hydrant_item_address);
            holder.tv_connect = (TextView) convertView.findViewById(R.id.around_hydrant_item_tv_connect);
            holder.ll_detail = (LinearLayout) convertView.findViewById(R.id.around_hydrant_item_ll);
            convertView.setTag(holder);
        }

        HydrantInfo bean = mBeanList.get(position);
        holder.bean = bean;

        GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.geoCover), holder.iv_icon);

        holder.tv_name.setText(bean.geoTitle);
        holder.tv_distance.setText(BaseUtil.switchDistance(bean.distance));
        holder.tv_address.setText(bean.geoLocation);
        holder.tv_diameter.setText("管网直径  " + BaseUtil.formatDouble(BaseUtil.formatDouble(bean.fireHydrantTubeDiameter)));
        holder.tv_type.setText("类型  " + BaseUtil.getShapeStr(BaseUtil.getStringValue(bean.fireHydrantTubeShape)));


        // distance is a string that is multiplied by 1000 and compared with 200, and text that is
        // not a number makes Double.parseDouble throw. For example "0.15" gives 150, so an
        // unconnected hydrant gets the status_default background, while "0.25" gives 250 and the
        // text_color_a0 one.
        double distance = 0;
        if (!TextUtils.isEmpty(bean.distance)) {
            distance = Double.parseDouble(bean.distance) * 1000;
        }

        if (!isConn(bean)) {
            holder.tv_connect.setText("连接");
            holder.tv_connect.setBackgroundResource(distance >= 200 ? R.color.text_color_a0 : R.color.status_default);
        } else {
            holder.tv_connect.setText("已被连接");
            holder.tv_connect.setBackgroundResource(R.color.text_color_a0);
        }
        // The bean rides in the button's tag, and the listener is set again on each bind so a
        // reused row acts on its current record. HydrantInfo is passed to isConn(AroundInfo), so
        // the cast to AroundInfo in the listener holds.
        holder.tv_connect.setTag(bean);
        holder.tv_connect.setOnClickListener(v -> {
            AroundInfo info = (AroundInfo) v.getTag();
            if (!isConn(info)) {
                // an empty distance counts as 0, as in the button colour above
                if (TextUtils.isEmpty(bean.distance) || Double.parseDouble(bean.distance) * 1000 < 200) {
                    lianJie(info.geoId);
                } else {
                    // An out-of-range tap only writes a log entry saying that connecting is
                    // refused beyond 200 metres; the user sees no message.
                    Log.e("Hujx", "距离大于200米，不能连接！");
                }
            } else {
                Toast.makeText(mContext, "此消火栓已被连接！", Toast.LENGTH_SHORT).show();
            }
        });

        holder.ll_detail.setTag(bean);
        holder.ll_detail.setOnClickListener(v -> {
            AroundInfo info = (AroundInfo) v.getTag();
            HydrantDetailAct.show(mContext, info.geoId);
        });
        return convertView;
    }

    /**
     * True only when iconName equals "icon_hydrant_connected"; a null, empty or different icon
     * means not connected.
     */
    private boolean isConn(AroundInfo bean) {
        boolean flag = false;
        if (!TextUtils.isEmpty(bean.iconName) && ("icon_hydrant_connected").equals(bean.iconName)) {
            flag = true;
        }
        return flag;
    }

    private void lianJie(String id) {
        // Returns silently when FightMapAct has no static position yet or either id is empty, so
        // nothing is posted.
        if (FightMapAct.mLatLng == null || TextUtils.isEmpty(eventId) || TextUtils.isEmpty(id)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("eventId", eventId);
        map.put("fireHydrantId", id);
        map.put("lat", String.valueOf(FightMapAct.mLatLng.latitude));
        map.put("lng", String.valueOf(FightMapAct.mLatLng.longitude));
        // Config.getRealURL turns the path template into the request URL; only success is
        // overridden, so the toast and refresh happen only for a successful result.
        OkHttpHelper.getInstance().post(Config.getRealURL(mContext, "%s/fight/engine/connect"), map, new LoadingCallback<BaseResult>(mContext, true, null) {

            @Override
            public void success(BaseResult result) {
                Toast.makeText(mContext, "连接成功！", Toast.LENGTH_SHORT).show();
                if (mRefresh != null) {
                    mRefresh.refresh(id);
                }
            }
        });
    }

    public static class ViewHolder {
        HydrantInfo bean;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_distance;
        TextView tv_diameter;
        TextView tv_type;
        TextView tv_address;
        TextView tv_connect;
        LinearLayout ll_detail;
    }
}
