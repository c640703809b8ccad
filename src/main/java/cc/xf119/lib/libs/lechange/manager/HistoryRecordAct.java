/*
 * Shows a paged list of cloud recordings for one device channel, covering 72 hours before now, and
 * opens playback for a tapped entry. show passes the token, uuid, device id and channel id through
 * intent extras, and processLogic reads them back. processLogic then sets the token on the
 * Business singleton and wires the list and refresh callbacks. Loading runs in a fixed order:
 * loadTotalCount fetches the count, initPageInfo derives the page count, then loadDatas fetches
 * one page at a time. Pages run backwards from the newest record; pull-to-refresh restarts at page
 * 1 and load-more advances one page until the last.
 */
package cc.xf119.lib.libs.lechange.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.LCRecordListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.libs.lechange.business.Business;
import cc.xf119.lib.libs.lechange.business.entity.RecordInfo;
import cc.xf119.lib.libs.lechange.mediaplay.MediaPlayActivity;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 设备历史录像列表页面
 */

public class HistoryRecordAct extends BaseAct {
    /**
     * Record count from loadTotalCount; the page count and both index bounds are derived from it.
     */
    private int mTotal;
    private int mTotalPage;
    private int mCurrentPage = 1;
    private int mPageNum = 10;// 每页可显示的数量

    private LCRecordListAdapter mAdapter;
    private String mStartTime;// 开始时间
    private String mEndTime;// 结束时间
    /**
     * Both bounds are recomputed by calcPageIndex before every page query.
     */
    private int mStartIndex;// 当前记录开始位置
    private int mEndIndex;// 记录结束位置

    private List<RecordInfo> mInfoList = new ArrayList<>();

    private String mToken;
    private String mUuid;
    private String mDeviceId;
    private String mChannelId;


    /**
     * Each value is stored under a key from param_1 to param_4, and processLogic reads it back
     * under the same key.
     */
    public static void show(Context context, String token, String uuid, String deviceId, String channelId) {
        Intent intent = new Intent(context, HistoryRecordAct.class);
        intent.putExtra("param_1", token);
        intent.putExtra("param_2", uuid);
        intent.putExtra("param_3", deviceId);
        intent.putExtra("param_4", channelId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_list_one);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("历史录像");

        // Runs first because both the count query and the list queries use the time window it
        // fills.
        initTime();//初始化时间

        mToken = ActUtil.getString(this, "param_1");
        mUuid = ActUtil.getString(this, "param_2");
        mDeviceId = ActUtil.getString(this, "param_3");
        mChannelId = ActUtil.getString(this, "param_4");
        // An empty token skips setToken, so Business keeps whatever token it already holds.
        if (!TextUtils.isEmpty(mToken)) {
            Business.getInstance().setToken(mToken);
        }

        mAdapter = new LCRecordListAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                RecordInfo bean = mInfoList.get(position);
                if (bean != null) {
                    MediaPlayActivity.show(HistoryRecordAct.this, 3, "录像回放", mDeviceId, mChannelId, bean);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        SimpleDividerDecoration decoration = new SimpleDividerDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(decoration);

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // When the last page is already shown, only the spinner is stopped. While
                // mTotalPage is still 0, as after no records or a failed count, load-more never
                // fetches.
                if (mCurrentPage >= mTotalPage) {
                    materialRefreshLayout.finishRefreshLoadMore();
                    return;
                }
                mCurrentPage++;
                loadDatas();
            }
        });
        loadTotalCount();//查询总数
    }

    /**
     * 查询录像数量
     */
    private void loadTotalCount() {
        Business.getInstance().queryCloudRecordNum2(mChannelId, mDeviceId, mStartTime, mEndTime,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // On success arg1 carries the record count. A failure stops here, so no
                        // page is loaded and mTotalPage stays 0.
                        if (msg.what != 0) {
                            toast("查询录像失败");
                        } else if (msg.what == 0) {
                            mTotal = msg.arg1;
                            initPageInfo();
                            loadDatas();//查询录像列表
                        }
                    }
                });

    }

    private void initPageInfo() {
        // A count of 0 or less leaves mTotalPage unchanged. Otherwise the page count is rounded
        // up: 25 records at 10 per page give 2 + 1 = 3 pages.
        if (mTotal <= 0) {
            return;
        }
        mTotalPage = mTotal / mPageNum + (mTotal % mPageNum == 0 ? 0 : 1);
        Log.e("Hujx", "total=" + mTotal);
        Log.e("Hujx", "totalPage=" + mTotalPage);
    }

    private void calcPageIndex() {
        // 从最新的记录开始倒序分页：结束位置 = 总数 - (当前页码 - 1) * 每页数量
        mEndIndex = mTotal - (mCurrentPage - 1) * mPageNum;
        // With 25 records, page 1 covers 16 to 25 and page 2 covers 6 to 15. Page 3 computes -4 to
        // 5, and the start is then clamped to 0.
        mStartIndex = mEndIndex - mPageNum + 1;
        mStartIndex = (mStartIndex >= 0) ? mStartIndex : 0;
        Log.e("Hujx", "currentpage=" + mCurrentPage + ",startIndex=" + mStartIndex + ",endIndex=" + mEndIndex);

    }


    /**
     * 初始化时间（最近三天）
     */
    private void initTime() {
        long end = System.currentTimeMillis();
        // 259200000 ms is 72 hours, the three-day window that ends now.
        long start = end - 259200000;
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(start);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(end);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mStartTime = df.format(calendarStart.getTime());
        mEndTime = df.format(calendarEnd.getTime());
        Log.e("Hujx", "s=" + mStartTime + ",e=" + mEndTime);
    }

    public void loadDatas() {

        // The indexes come from mCurrentPage, so callers must set the page number before calling.
        calcPageIndex();
        Business.getInstance().queryCloudRecordList2(mUuid, mChannelId, mDeviceId, mStartTime, mEndTime, mStartIndex, mEndIndex,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A failed load-more rolls the page number back, so the next load-more
                        // asks for the same page again.
                        if (msg.what != 0 && mCurrentPage > 1) {
                            mCurrentPage--;
                        }
                        setPageInfo();
                        if (msg.what != 0) {
                            toast("查询录像失败，错误码：" + msg.arg1);
                        } else {
                            // Page 1 replaces the list, as after a refresh; later pages append to
                            // it.
                            if (mCurrentPage == 1) {
                                mInfoList.clear();
                            }
                            if (msg.obj != null) {
                                mInfoList.addAll((List<RecordInfo>) msg.obj);
                                mAdapter.setList(mInfoList);
                            }
                        }

                        // Both spinners are stopped because this callback serves both
                        // pull-to-refresh and load-more.
                        if (mMaterialRefreshLayout != null) {
                            mMaterialRefreshLayout.finishRefresh();
                            mMaterialRefreshLayout.finishRefreshLoadMore();
                        }
                    }
                });


    }

    /**
     * 显示当前页码 / 总页数
     */
    protected void setPageInfo() {
        if (this.common_tv_page == null) {
            return;
        }

        // The label stays hidden until a positive page count exists, so it is not shown when no
        // records were found.
        if (mCurrentPage > 0 && mTotalPage > 0) {
            common_tv_page.setVisibility(View.VISIBLE);
            common_tv_page.setText(mCurrentPage + " / " + mTotalPage);
        } else {
            common_tv_page.setVisibility(View.INVISIBLE);
        }
    }
}
