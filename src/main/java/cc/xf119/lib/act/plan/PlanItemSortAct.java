/*
 * Lets the user put a plan's items in a new order by dragging them in a four-column grid, then
 * posts that order to the server. show passes the item list in the Intent, and processLogic reads
 * it back and hands the same list to RecyclerAdapter. A long press starts a drag through
 * ItemTouchHelper, which moves cells via PlanItemTouchCallback. Tapping the top-right button runs
 * submit, which walks mList in its current order, posts the item ids as a JSON array and closes
 * the screen on success.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.PlanItem;
import cc.xf119.lib.libs.draghelper.OnRecyclerItemClickListener;
import cc.xf119.lib.libs.draghelper.PlanItemTouchCallback;
import cc.xf119.lib.libs.draghelper.RecyclerAdapter;
import cc.xf119.lib.libs.draghelper.VibratorUtil;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class PlanItemSortAct extends BaseAct implements PlanItemTouchCallback.OnDragListener {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    private ItemTouchHelper itemTouchHelper;

    /**
     * The list read from the Intent, shared with mAdapter. submit takes the order from it, and
     * when it is null or empty submit does nothing.
     */
    private ArrayList<PlanItem> mList;


    /**
     * The list travels as a Serializable extra under "param_1", so each PlanItem must be
     * serializable as well.
     */
    public static void show(Context context, ArrayList<PlanItem> list) {
        Intent intent = new Intent(context, PlanItemSortAct.class);
        intent.putExtra("param_1", list);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_item_sort_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("排序");
        mTVTopRight.setText("完成");
        mTVTopRight.setOnClickListener(v -> submit());


        // Unchecked cast of the extra written by show. The key must stay equal to the one used
        // there.
        mList = (ArrayList<PlanItem>) getIntent().getSerializableExtra("param_1");

        //初始化RecycleView
        mAdapter = new RecyclerAdapter(R.layout.plan_sort_item, mList);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView);
        mRecyclerView.setAdapter(mAdapter);
        // Four columns, so the items are dragged in a grid rather than a single list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        //加载Callback回调
        PlanItemTouchCallback callback = new PlanItemTouchCallback(mAdapter).setOnDragListener(this);
        // The callback wraps the same adapter, so drags act on the list that submit later reads.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        //实现点击和长按监听
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                // Starts dragging the pressed cell by hand from the long-press listener. The
                // helper then moves it through the callback.
                itemTouchHelper.startDrag(vh);
                VibratorUtil.Vibrate(PlanItemSortAct.this, 70);  //震动70ms
            }
        });

    }

    /**
     * Required by OnDragListener. Nothing is sent when a drag ends. The order goes to the server
     * only when the user taps the top-right button.
     */
    @Override
    public void onFinishDrag() {

    }

    /**
     * 提交
     */
    private void submit() {
        // With no list or an empty list the tap does nothing: no request and no message, and the
        // screen stays open.
        if (mList != null && mList.size() > 0) {
            ArrayList<String> list = new ArrayList<String>();
            for (PlanItem item : mList) {
                // Items without an itemId are left out. For ids "a", "", "b" in that order the
                // body becomes ["a","b"].
                if (!TextUtils.isEmpty(item.itemId)) {
                    list.add(item.itemId);
                }
            }

            String json = JSON.toJSONString(list);

            OkHttpHelper.getInstance().postJson(Config.getRealURL(this, "%s/unit/plans/editor/sort"), json, new LoadingCallback<BaseResult>(this, true, null) {
                @Override
                public void success(BaseResult result) {
                    toast("操作成功！");
                    // The screen closes only in success. Any other outcome is left to
                    // LoadingCallback.
                    finish();
                }
            });

        }

    }
}
