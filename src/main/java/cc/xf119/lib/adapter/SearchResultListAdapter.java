/*
 * Shows search hits of mixed kinds in a ListView and picks one of three row layouts from each
 * GeoInfo's geoType string. getItemViewType maps geoType to a layout type. getView hands the row
 * to getViewOne, getViewTwo or getViewThree, and each of these reuses a recycled row through its
 * holder, fills it and sets a click listener. Every row takes its tag icon from getIconRes. Every
 * click goes through openDetail, which maps the same geoType to a detail screen. All of these read
 * mBeanList, which setList replaces as a whole.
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
import cc.xf119.lib.act.home.BuildDetailAct;
import cc.xf119.lib.act.home.OrgDetailAct;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.act.home.latent.LatentDetailAct;
import cc.xf119.lib.act.home.unit.UnitDetailAct;
import cc.xf119.lib.act.home.water.HydrantDetailAct;
import cc.xf119.lib.act.home.water.WaterDetailAct;
import cc.xf119.lib.act.plan.PlanDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

public class SearchResultListAdapter extends BaseAdapter {

    /**
     * Backing list for getCount, getItem and getView; setList stores the caller's list itself, so
     * later changes to that list show on the next refresh.
     */
    public ArrayList<GeoInfo> mBeanList = new ArrayList<>();
    public Context mContext;
    private LayoutInflater mInflater;

    /**
     * Row layout types; ListView needs each value in the range 0 to getViewTypeCount() - 1, since
     * it keeps one recycle pool per type.
     */
    public static final int TYPE_ONE = 0;
    public static final int TYPE_TWO = 1;
    public static final int TYPE_THREE = 2;

    public SearchResultListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the current rows stay; an empty list is accepted and shows no
     * rows.
     */
    public void setList(ArrayList<GeoInfo> data) {
        if (data != null) {
            mBeanList = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the current list in place, which also empties any list the caller passed to setList.
     */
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

    /**
     * One layout per TYPE_ constant; ListView only hands back a recycled row of the same type,
     * which lets each getView helper cast the tag to its own holder class.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        GeoInfo item = mBeanList.get(position);
        int type = TYPE_ONE;

        // A null item or an empty geoType keeps TYPE_ONE.
        if (item != null && !TextUtils.isEmpty(item.geoType)) {

            String geoType = item.geoType;

            // The "X1,X2,X3,X4" test is a case-sensitive substring check, unlike the
            // equalsIgnoreCase tests: "X3" matches, "x3" does not.
            if ("building".equalsIgnoreCase(geoType)
                    || "enterprise".equalsIgnoreCase(geoType)
                    || "hydrant".equalsIgnoreCase(geoType)
                    || "water".equalsIgnoreCase(geoType)
                    || "X1,X2,X3,X4".contains(geoType)
                    || "X5".equalsIgnoreCase(geoType)) {

                type = TYPE_ONE;
            } else if ("person".equalsIgnoreCase(geoType)
                    || "car".equalsIgnoreCase(geoType)) {

                type = TYPE_TWO;
            } else if ("preplan".equalsIgnoreCase(geoType)
                    || "equipment".equalsIgnoreCase(geoType)) {

                type = TYPE_THREE;
            }

        }

        // Any geoType not listed above, for example "latent", falls through to TYPE_ONE.
        return type;
    }

    /**
     * Returns -1 when the item or its geoType is missing, ss_tag_null for an unrecognised geoType,
     * and otherwise that kind's drawable; "person" and "car" share ss_tag_ren. Besides the
     * substring check, the X branch also accepts "X0" and any case of "X1" to "X4".
     */
    private int getIconRes(GeoInfo item) {
        int iconRes = -1;
        if (item != null && !TextUtils.isEmpty(item.geoType)) {
            String geoType = item.geoType;

            iconRes = R.drawable.ss_tag_null;
            if ("building".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_jian;
            } else if ("enterprise".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_dan;
            } else if ("hydrant".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_huo;
            } else if ("water".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_shui;
            } else if ("X1,X2,X3,X4".contains(geoType)
                    || "X0".equalsIgnoreCase(geoType)
                    || "X1".equalsIgnoreCase(geoType)
                    || "X2".equalsIgnoreCase(geoType)
                    || "X3".equalsIgnoreCase(geoType)
                    || "X4".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_xiao;
            } else if ("X5".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_wei;
            } else if ("person".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_ren;
            } else if ("car".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_ren;
            } else if ("preplan".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_yu;
            } else if ("equipment".equalsIgnoreCase(geoType)) {
                iconRes = R.drawable.ss_tag_bei;
            }
        }
        return iconRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GeoInfo item = mBeanList.get(position);
        int type = getItemViewType(position);
        // The default branch is not reached, since getItemViewType only returns the three
        // constants; in that case convertView would be returned unchanged.
        switch (type) {
            case TYPE_ONE:
                convertView = getViewOne(convertView, item);
                break;
            case TYPE_TWO:
                convertView = getViewTwo(convertView, item);
                break;
            case TYPE_THREE:
                convertView = getViewThree(convertView, item);
                break;
            default:
                break;

        }
        return convertView;
    }

    /**
     * Fills a TYPE_ONE row with the tag icon, a cover image sized by the key passed to Config, the
     * title and the location. Text goes through BaseUtil.getStringValue with "" as the fallback.
     */
    public View getViewOne(View convertView, GeoInfo item) {

        HolderOne holder;
        // A non-null convertView is a recycled row of this same type, so its tag is the HolderOne
        // built below.
        if (convertView != null) {
            holder = (HolderOne) convertView.getTag();
        } else {
            // Inflated with a null parent; the child views are then looked up once and cached in
            // the holder stored as the view's tag.
            convertView = mInflater.inflate(R.layout.search_result_list_item1,
                    null);
            holder = new HolderOne();
            holder.iv_type = (ImageView) convertView.findViewById(R.id.search_result_list_item1_type);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.search_result_list_item1_iv);
            holder.tv_name = (TextView) convertView.findViewById(R.id.search_result_list_item1_tv_name);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.search_result_list_item1_tv_address);
            convertView.setTag(holder);
        }
        // The holder keeps the bound item, so the click listener reads the item the row shows now
        // and not the one it showed when it was first built.
        holder.bean = item;
        holder.iv_type.setImageResource(getIconRes(item));
        String imageUrl = Config.getImageOrVideoPath(item.geoCover, "Android_Image_100_75");
        GlideUtils.load43(mContext, imageUrl, holder.iv_icon);
        holder.tv_name.setText(BaseUtil.getStringValue(item.geoTitle, ""));
        holder.tv_desc.setText(BaseUtil.getStringValue(item.geoLocation, ""));

        // Set on every bind, replacing the listener from the last bind; the tag lookup reads the
        // holder.bean assigned above.
        convertView.setOnClickListener(view -> {
            HolderOne h = (HolderOne) view.getTag();
            openDetail(mContext, h.bean.geoType, h.bean.geoId);
        });

        return convertView;
    }

    /**
     * Same flow as getViewOne, for "person" and "car" rows. Here the image path has no size key
     * and is drawn with showCircle, and the second line shows orgName instead of geoLocation.
     */
    public View getViewTwo(View convertView, GeoInfo item) {

        HolderTwo holder;
        if (convertView != null) {
            holder = (HolderTwo) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.search_result_list_item2,
                    null);
            holder = new HolderTwo();
            holder.iv_type = (ImageView) convertView.findViewById(R.id.search_result_list_item2_type);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.search_result_list_item2_iv);
            holder.tv_name = (TextView) convertView.findViewById(R.id.search_result_list_item2_tv_name);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.search_result_list_item2_tv_address);
            convertView.setTag(holder);
        }
        holder.bean = item;
        holder.iv_type.setImageResource(getIconRes(item));
        String imageUrl = Config.getImageOrVideoPath(item.geoCover);
        GlideUtils.showCircle(mContext, imageUrl, holder.iv_icon);
        holder.tv_name.setText(BaseUtil.getStringValue(item.geoTitle, ""));
        holder.tv_desc.setText(BaseUtil.getStringValue(item.orgName, ""));

        convertView.setOnClickListener(view -> {
            HolderTwo h = (HolderTwo) view.getTag();
            openDetail(mContext, h.bean.geoType, h.bean.geoId);
        });

        return convertView;
    }

    /**
     * Text-only variant for "preplan" and "equipment" rows: its layout has no image view, so only
     * the tag icon, title and location are set.
     */
    public View getViewThree(View convertView, GeoInfo item) {

        HolderThree holder;
        if (convertView != null) {
            holder = (HolderThree) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.search_result_list_item3,
                    null);
            holder = new HolderThree();
            holder.iv_type = (ImageView) convertView.findViewById(R.id.search_result_list_item3_type);
            holder.tv_name = (TextView) convertView.findViewById(R.id.search_result_list_item3_tv_name);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.search_result_list_item3_tv_address);
            convertView.setTag(holder);
        }
        holder.bean = item;
        holder.iv_type.setImageResource(getIconRes(item));
        holder.tv_name.setText(BaseUtil.getStringValue(item.geoTitle, ""));
        holder.tv_desc.setText(BaseUtil.getStringValue(item.geoLocation, ""));

        convertView.setOnClickListener(view -> {
            HolderThree h = (HolderThree) view.getTag();
            openDetail(mContext, h.bean.geoType, h.bean.geoId);
        });

        return convertView;
    }

    /**
     * Does nothing without a context, geoType or geoId. Matching follows getIconRes, except that
     * the X branch uses only the substring check, so "X0" and "X5" open no screen. "latent" opens
     * LatentDetailAct although such rows use the TYPE_ONE layout.
     */
    private void openDetail(Context context, String geoType, String geoId) {
        if (context == null || TextUtils.isEmpty(geoType) || TextUtils.isEmpty(geoId)) {
            return;
        }

        if ("building".equalsIgnoreCase(geoType)) {
            BuildDetailAct.show(context, geoId);
        } else if ("enterprise".equalsIgnoreCase(geoType)) {
            UnitDetailAct.show(context, geoId);
        } else if ("hydrant".equalsIgnoreCase(geoType)) {
            HydrantDetailAct.show(context, geoId);
        } else if ("water".equalsIgnoreCase(geoType)) {
            WaterDetailAct.show(context, geoId);
        } else if ("X1,X2,X3,X4".contains(geoType)) {
            OrgDetailAct.show(context, geoId);
        } else if ("person".equalsIgnoreCase(geoType)) {
            // Both "person" and "car" open UserDetailAct, with true as the third argument.
            UserDetailAct.show(context, geoId, true);
        } else if ("car".equalsIgnoreCase(geoType)) {
            UserDetailAct.show(context, geoId, true);
        } else if ("preplan".equalsIgnoreCase(geoType)) {
            PlanDetailAct.show(context, geoId);
        } else if ("equipment".equalsIgnoreCase(geoType)) {
        } else if ("latent".equalsIgnoreCase(geoType)) {
            LatentDetailAct.show(context, geoId);
        }
    }

    /**
     * Cached views for the TYPE_ONE layout; bean is the item last bound to the row.
     */
    public static class HolderOne {
        public GeoInfo bean;
        ImageView iv_type;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_desc;
    }

    public static class HolderTwo {
        public GeoInfo bean;
        ImageView iv_type;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_desc;
    }

    /**
     * Like HolderOne but without an image view, matching search_result_list_item3.
     */
    public static class HolderThree {
        public GeoInfo bean;
        ImageView iv_type;
        TextView tv_name;
        TextView tv_desc;
    }
}
