/*
 * Loads inspection records page by page from a server list endpoint and shows them grouped under
 * day headings. Pull-to-refresh and load-more both go through loadDatas, whose success handler
 * either replaces or extends mInfos depending on the page number and then calls switchDatas.
 * switchDatas groups the accumulated records by the short date of their creation time,
 * sortMapByKey puts the groups in descending key order, and updateUI rebuilds every view from
 * scratch on each successful load. mInfos changes only in that success handler, while mCurrentPage
 * is also reset by pull-to-refresh.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.InstInspInfo;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.InstInspListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.view.ViewUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 巡检记录
 */
public class ShuXiRecordAct extends BaseAct {

    MaterialRefreshLayout mMaterialRefreshLayout;
    LinearLayout ll_content;

    /**
     * Page number of the last requested page that loaded, or 1 after a pull-to-refresh. Page 1
     * replaces the loaded records; any higher page appends to them.
     */
    private int mCurrentPage = 1;
    /**
     * Every record loaded so far across pages, in the order the server returned them; each rebuild
     * of the grouped view reads from this list.
     */
    private ArrayList<InstInspInfo> mInfos = new ArrayList<InstInspInfo>();

    /**
     * Starts this screen from the given context without passing any extras.
     */
    public static void show(Context mContext) {
        Intent mIntent = new Intent(mContext, ShuXiRecordAct.class);
        mContext.startActivity(mIntent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.shuxi_record_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.shuxi_refresh);
        ll_content = (LinearLayout) findViewById(R.id.shuxi_record_ll_content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("巡检记录");
        // ////////////////////////////刷新
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to page 1 before loading makes the success handler clear mInfos, so
                // refreshed data replaces the old records instead of being added after them.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The next page is requested, and the success handler records it as the current
                // page and appends it to mInfos.
                loadDatas(mCurrentPage + 1);
            }
        });

        // The first load requests page 1 because mCurrentPage starts at 1.
        loadDatas();
    }

    /**
     * Requests the page held in mCurrentPage; when that is page 1, the result replaces the list.
     */
    public void loadDatas() {
        loadDatas(mCurrentPage);
    }

    /**
     * The page number is posted as a form field, and it is final so the callback can tell which
     * page it answered.
     */
    private void loadDatas(final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/inspection/mylist"), map,
                new LoadingCallback<InstInspListResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(InstInspListResult result) {
                        // A null result or body leaves mCurrentPage and the list unchanged, so a
                        // load-more that gets no data asks for the same page number next time.
                        if (result != null && result.body != null) {
                            mCurrentPage = page;
                            if (mCurrentPage == 1) {
                                mInfos.clear();
                            }
                            mInfos.addAll(result.body);
                            switchDatas();
                        }
                    }
                });
    }

    /**
     * 数据处理。
     */
    private void switchDatas() {
        // When there are no records, nothing is regrouped and the displayed views are cleared.
        if (mInfos != null && mInfos.size() > 0) {
            // Groups records by the short date string of their creation time; records that share a
            // key keep their order from mInfos, so older pages come before newer ones within a
            // day.
            TreeMap<String, ArrayList<InstInspInfo>> map = new TreeMap<>();
            for (InstInspInfo info : mInfos) {
                if (info != null) {
                    String time = BaseUtil.getShortDate(info.inspectionCreateTime);
                    if (map.containsKey(time)) {
                        List<InstInspInfo> infos = map.get(time);
                        infos.add(info);
                        continue;
                    }
                    ArrayList<InstInspInfo> infos = new ArrayList<InstInspInfo>();
                    infos.add(info);
                    map.put(time, infos);
                }
            }
            // The naturally ordered map is copied into one with reversed keys, so if key "x" sorts
            // before "y", the "y" group is shown first.
            map = sortMapByKey(map);
            updateUI(map);
        } else {
            updateUI(null);
        }
    }

    /**
     * Returns a TreeMap ordered by key2.compareTo(key1), which is reverse string order; a null or
     * empty input gives an empty, naturally ordered map.
     */
    private TreeMap<String, ArrayList<InstInspInfo>> sortMapByKey(Map<String, ArrayList<InstInspInfo>> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return new TreeMap<>();
        }
        TreeMap<String, ArrayList<InstInspInfo>> sortedMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return key2.compareTo(key1);
            }

        });
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    /**
     * Clears ll_content, then inflates one section per key in the map's iteration order, with the
     * key as its heading; a null or empty map leaves the content empty.
     */
    private void updateUI(TreeMap<String, ArrayList<InstInspInfo>> mMap) {
        ll_content.removeAllViews();
        if (mMap != null && !mMap.isEmpty()) {
            for (String key : mMap.keySet()) {
                View view = View.inflate(this, R.layout.shuxi_record_item, null);
                TextView tv_time = (TextView) view.findViewById(R.id.shuxi_record_item_tv_time);
                LinearLayout ll_item_content = (LinearLayout) view.findViewById(R.id.shuxi_record_item_ll_content);
                tv_time.setText(BaseUtil.getStringValue(key, ""));
                List<InstInspInfo> infos = mMap.get(key);
                if (infos != null && infos.size() > 0) {
                    for (InstInspInfo info : infos) {
                        if (info != null) {
                            String instName = "";
                            if (info.object != null && !TextUtils.isEmpty(info.object.buildingInstName)) {
                                instName = info.object.buildingInstName;
                            }
                            // The title is the record's short creation time, four spaces, then the
                            // building name, or an empty string when object or its name is
                            // missing.
                            String title = BaseUtil.getShortTime(info.inspectionCreateTime) + "    "
                                    + BaseUtil.getStringValue(instName, "");
                            String desc = BaseUtil.getStringValue(info.inspectionDescription, "");
                            String location = BaseUtil.getStringValue(info.inspectionLocation, "");
                            // Builds one view per record from its id, title, description, location
                            // and media, and adds a divider from getLineView after each one.
                            View items = ViewUtils.getShuXiView(this, 1, info.inspectionId,
                                    title, desc, location, info.medias);
                            ll_item_content.addView(items);
                            ll_item_content.addView(getLineView());
                        }
                    }
                }
                ll_content.addView(view);
            }
        }
    }
}
