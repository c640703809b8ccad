/*
 * Shows the 熟悉记录 screen, a paged list of UnitInspInfo records fetched from the server, grouped by
 * short date and drawn as views inside ll_content. processLogic wires pull-to-refresh and
 * load-more to loadDatas. Its success callback merges the page into mInfos and calls switchDatas,
 * which groups the records, reorders the groups and hands them to updateUI. updateUI builds one
 * header per group and one row per record through getItemView, and each row opens the detail
 * screen when tapped. mInfos and mCurrentPage are the state these steps share.
 */
package cc.xf119.lib.act.me;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.UnitInspDetailAct;
import cc.xf119.lib.act.home.unit.UnitInspInfo;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.UnitInspListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.view.FlowLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyInspListAct extends BaseAct {

    MaterialRefreshLayout mMaterialRefreshLayout;
    LinearLayout ll_content;

    /**
     * Holds every record loaded so far, in arrival order. It is cleared only when page 1 arrives,
     * so after successful loads it holds pages 1 through mCurrentPage.
     */
    private List<UnitInspInfo> mInfos = new ArrayList<>();
    /**
     * Starts at 1. Pull-to-refresh resets it to 1, and load-more asks for the next page and raises
     * it only once that page has arrived, so a failed page is asked for again.
     */
    private int mCurrentPage = 1;// 加载更多中，当前加载到了第几页

    /**
     * 显示页面
     *
     * @param context
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MyInspListAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.my_insp_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.my_insp_list_refresh);
        ll_content = (LinearLayout) findViewById(R.id.my_insp_list_ll_content);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("熟悉记录");
        // Enables the load-more gesture, which the listener below turns into a request for
        // mCurrentPage + 1.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Reset before loading so that loadDatas() asks for page 1, and that page's
                // success clears mInfos instead of appending to it.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadDatas(mCurrentPage + 1);
            }
        });
        // The first load uses mCurrentPage, which is still 1 at this point.
        loadDatas();
    }

    /**
     * 加载数据
     */
    public void loadDatas() {
        // Reloads whatever page mCurrentPage names, which is page 1 right after a refresh.
        loadDatas(mCurrentPage);
    }

    private void loadDatas(final int page) {
        Map<String, String> map = new HashMap<>();
        // The page number is sent as a form string, so page 2 becomes "2".
        map.put("page", page + "");
        // The URL comes from Config.getRealURL and the path template. The refresh layout is passed
        // to LoadingCallback together with the activity.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/familiarize/my"), map,
            new LoadingCallback<UnitInspListResult>(this, mMaterialRefreshLayout) {
                @Override
                public void success(UnitInspListResult result) {
                    // A null result or body leaves mInfos, mCurrentPage and the screen unchanged,
                    // so the next load-more asks for the same page again.
                    if (result != null && result.body != null) {
                        // Page 1 replaces the list and any other page is appended. For example,
                        // after pages 1 and 2 have loaded, a refresh that returns page 1 drops the
                        // page-2 records.
                        if (page == 1) {
                            mInfos.clear();
                        }
                        mCurrentPage = page;
                        mInfos.addAll(result.body);
                        // The whole list is regrouped and redrawn, not only the new page.
                        switchDatas();
                    }
                }
            });
    }

    private void switchDatas() {
        // With no records nothing is redrawn, so the views built by the previous updateUI call
        // stay in place.
        if (mInfos != null && mInfos.size() > 0) {
            TreeMap<String, ArrayList<UnitInspInfo>> map = new TreeMap<>();
            for (UnitInspInfo info : mInfos) {
                if (info != null) {
                    // Records whose short dates are equal share one group. Adding in loop order
                    // keeps each group in mInfos order.
                    String time = BaseUtil.getShortDate(info.createTime);
                    if (map.containsKey(time)) {
                        ArrayList<UnitInspInfo> infos = map.get(time);
                        infos.add(info);
                        continue;
                    }
                    ArrayList<UnitInspInfo> infos = new ArrayList<>();
                    infos.add(info);
                    map.put(time, infos);
                }
            }
            // The naturally ordered TreeMap is copied into one that iterates in reverse key order
            // for display.
            map = sortMapByKey(map);
            updateUI(map);
        }
    }

    /*
     * 排序
     */
    private TreeMap<String, ArrayList<UnitInspInfo>> sortMapByKey(Map<String, ArrayList<UnitInspInfo>> oriMap) {
        TreeMap<String, ArrayList<UnitInspInfo>> sortedMap = null;
        if (oriMap != null && !oriMap.isEmpty()) {
            // 按日期倒序排列
            Comparator<String> myComparator = new Comparator<String>() {
                @Override
                public int compare(String arg1, String arg2) {
                    // The arguments are swapped, which reverses String.compareTo. Of the keys "b"
                    // and "a", "b" comes first.
                    return arg2.compareTo(arg1);
                }
            };
            sortedMap = new TreeMap<>(myComparator);
            sortedMap.putAll(oriMap);
        } else {
            // Null or empty input gives an empty, naturally ordered map instead of null, so
            // callers can iterate it without a check.
            sortedMap = new TreeMap<>();
        }
        return sortedMap;
    }

    /**
     * 更新界面上显示的datas
     */
    private void updateUI(Map<String, ArrayList<UnitInspInfo>> mMap) {
        // Clearing first makes every call a full rebuild, so repeated loads never duplicate
        // groups.
        ll_content.removeAllViews();
        if (mMap != null && !mMap.isEmpty()) {
            // Iterates in the map's own order, which is the reversed order produced by
            // sortMapByKey.
            for (String key : mMap.keySet()) {
                View view = View.inflate(this, R.layout.shuxi_record_item, null);
                TextView tv_time = (TextView) view.findViewById(R.id.shuxi_record_item_tv_time);
                LinearLayout ll_item_content = (LinearLayout) view.findViewById(R.id.shuxi_record_item_ll_content);
                tv_time.setText(BaseUtil.getStringValue(key));
                List<UnitInspInfo> infos = mMap.get(key);
                if (infos != null && infos.size() > 0) {
                    for (UnitInspInfo info : infos) {
                        if (info != null) {
                            View items = getItemView(info);
                            if (items != null) {
                                ll_item_content.addView(items);
                                // A divider from getLineView follows each item, including the last
                                // item in a group.
                                ll_item_content.addView(getLineView());
                            }
                        }
                    }
                }
                ll_content.addView(view);
            }
        }
    }

    /**
     * 获取Item视图
     */
    private View getItemView(UnitInspInfo bean) {
        View view = null;
        // Returns null for a null bean, and updateUI skips null results.
        if (bean == null) return view;

        view = View.inflate(this, R.layout.unit_insp_list_item, null);
        TextView tv_name = (TextView) view.findViewById(R.id.unit_insp_item_tv_name);
        TextView tv_orgName = (TextView) view.findViewById(R.id.unit_insp_item_tv_orgName);
        TextView tv_time = (TextView) view.findViewById(R.id.unit_insp_item_tv_time);
        TextView tv_desc = (TextView) view.findViewById(R.id.unit_insp_item_tv_desc);
        FlowLayout mFlowLayout = (FlowLayout) view.findViewById(R.id.unit_insp_item_fl);
        String unitName = "";
        String orgName = "";
        // Without an enterprise, both names fall back to empty strings that still pass through
        // getStringValue.
        if (bean.enterprise != null) {
            unitName = BaseUtil.getStringValue(bean.enterprise.enterpriseName);
            orgName = BaseUtil.getStringValue(bean.enterprise.orgName);
        }
        tv_name.setText(BaseUtil.getStringValue(unitName));
        tv_orgName.setText("  — " + BaseUtil.getStringValue(orgName));
        tv_time.setText(BaseUtil.getTimeStr(bean.createTime));
        tv_desc.setText(BaseUtil.getStringValue(bean.content));
        // The description line is hidden when content is null or empty.
        tv_desc.setVisibility(TextUtils.isEmpty(bean.content) ? View.GONE : View.VISIBLE);
        // Tags are cleared and hidden first. They are shown again only when opts produces at least
        // one piece.
        mFlowLayout.removeAllViews();
        mFlowLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bean.opts)) {
            // opts 为逗号分隔的标签，需要拆分出来
            String[] split = bean.opts.split(",");
            if (split != null && split.length > 0) {
                mFlowLayout.setVisibility(View.VISIBLE);
                for (String tag : split) {
                    View item_view = View.inflate(this, R.layout.unit_insp_item_border, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setBackgroundResource(R.drawable.unit_insp_item_normal);
                    tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
                    tv.setText(BaseUtil.getStringValue(tag));
                    mFlowLayout.addView(item_view);
                }
            }
        }

        // The lambda captures bean, so each row opens the detail screen for its own id.
        view.setOnClickListener(v -> {
            UnitInspDetailAct.show(MyInspListAct.this, BaseUtil.getStringValue(bean.id), 1);
        });
        return view;
    }
}
