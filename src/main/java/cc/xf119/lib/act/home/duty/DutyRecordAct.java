/*
 * Shows the current user's duty records in pages, grouped by day under date headings. Each
 * successful reply is merged into mInfos, replacing it on page 1 and appending otherwise.
 * switchDatas then groups the whole list by BaseUtil.getShortDate of each createTime, and
 * sortMapByKey orders the groups by reversed key text. updateUI rebuilds the content layout from
 * scratch. mLoadedPage remembers the last page that arrived, so load-more always asks for the page
 * after it.
 */
package cc.xf119.lib.act.home.duty;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DutyRecordInfo;
import cc.xf119.lib.bean.DutyRecordListResult;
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
 * 执勤记录
 * 
 */
public class DutyRecordAct extends BaseAct {

    MaterialRefreshLayout mMaterialRefreshLayout;
    LinearLayout ll_content;

    /**
     * Page sent in the next request; the reply handler reads it again when the reply arrives to
     * decide whether to clear the list.
     */
    private int mCurrentPage = 1;
    /**
     * Last page whose reply was applied, 0 before the first; a failed load-more leaves it
     * unchanged, so the same page is asked for again.
     */
    private int mLoadedPage = 0;
    private ArrayList<DutyRecordInfo> mInfos = new ArrayList<>();

    public static void show(Context context) {
        Intent intent = new Intent(context, DutyRecordAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.duty_record_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.duty_record_refresh);
        ll_content = (LinearLayout) findViewById(R.id.duty_record_ll_content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("执勤记录");
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: after pages 1 and 2 have loaded, mLoadedPage is 2, so this requests
                // page 3.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/my/fight/duty/list"), map, new LoadingCallback<DutyRecordListResult>(this,mMaterialRefreshLayout) {
            @Override
            public void success(DutyRecordListResult result) {
                if (result != null && result.body != null) {
                    if (mCurrentPage == 1) {
                        mInfos.clear();
                    }
                    mInfos.addAll(result.body);
                    mLoadedPage = mCurrentPage;
                    switchDatas();
                }
            }
        });
    }

    /**
     * 将数据转换成有序Map
     */
    private void switchDatas() {
        // With no records, switchDatas calls updateUI with no map, so the views already
        // shown are removed.
        if (mInfos != null && mInfos.size() > 0) {
            // Records are bucketed by their short date string; null records are skipped, and each
            // bucket keeps the order the records had in mInfos.
            TreeMap<String, ArrayList<DutyRecordInfo>> map = new TreeMap<>();
            for (DutyRecordInfo info : mInfos) {
                if (info != null) {
                    String time = BaseUtil.getShortDate(info.createTime);
                    if (map.containsKey(time)) {
                        ArrayList<DutyRecordInfo> infos = map.get(time);
                        infos.add(info);
                    } else {
                        ArrayList<DutyRecordInfo> infos = new ArrayList<>();
                        infos.add(info);
                        map.put(time, infos);
                    }
                }
            }
            // The natural-order TreeMap is copied into a reverse-ordered one before display; if
            // every record was null the map is empty and updateUI just clears the screen.
            map = sortMapByKey(map);
            updateUI(map);
        } else {
            updateUI(null);
        }
    }

    /**
     * A null or empty input yields an empty natural-order TreeMap rather than null.
     */
    private TreeMap<String, ArrayList<DutyRecordInfo>> sortMapByKey(Map<String, ArrayList<DutyRecordInfo>> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return new TreeMap<>();
        }
        TreeMap<String, ArrayList<DutyRecordInfo>> sortedMap = new TreeMap<String, ArrayList<DutyRecordInfo>>(new Comparator<String>() {

            // Comparing key2 to key1 reverses String order: for keys "b" and "a" the result is
            // positive, so "b" comes first.
            @Override
            public int compare(String key1, String key2) {
                // time倒序排序
                return key2.compareTo(key1);
            }
        });
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    private void updateUI(Map<String, ArrayList<DutyRecordInfo>> mMap) {
        // Clearing first makes each call a full rebuild, so reloading page 1 or appending a page
        // never duplicates headings.
        ll_content.removeAllViews();
        if (mMap != null && !mMap.isEmpty()) {
            // Keys are walked in the map's own order, which after sortMapByKey is the reversed
            // text order of the dates.
            for (String key : mMap.keySet()) {
                View view = View.inflate(this, R.layout.shuxi_record_item, null);
                TextView tv_time = (TextView) view.findViewById(R.id.shuxi_record_item_tv_time);
                LinearLayout ll_item_content = (LinearLayout) view.findViewById(R.id.shuxi_record_item_ll_content);
                tv_time.setText(BaseUtil.getStringValue(key));
                List<DutyRecordInfo> infos = mMap.get(key);
                if (infos != null && infos.size() > 0) {
                    for (DutyRecordInfo info : infos) {
                        if (info != null) {
                            // Each record gets its duty view followed by a divider from
                            // getLineBroadView; an empty or missing bucket still shows its date
                            // heading.
                            ll_item_content.addView(ViewUtils.getDutyView(this, info));
                            ll_item_content.addView(getLineBroadView());
                        }
                    }
                }
                // The heading block is added to the screen only after its records are filled in.
                ll_content.addView(view);
            }
        }
    }
}
