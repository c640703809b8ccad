/*
 * Lets the user reorder home menu entries in a four-column grid by long-press dragging, then saves
 * the order. processLogic() only sets up the title bar and fetches the user's info. The grid,
 * panel and drag helper are built only once that reply holds at least one menu. Dragging goes
 * through ItemTouchHelper with MenuItemTouchCallback over the adapter. Pressing "完成" posts a JSON
 * list of MenuUserConfig built from mList and closes the screen on success. mList is the list the
 * adapter and submit() share.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.RelativeLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.MenuUserConfig;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.bean.UserInfoResult;
import cc.xf119.lib.libs.draghelper.HomeMenuRecyclerAdapter;
import cc.xf119.lib.libs.draghelper.MenuItemTouchCallback;
import cc.xf119.lib.libs.draghelper.OnRecyclerItemClickListener;
import cc.xf119.lib.libs.draghelper.VibratorUtil;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.MenuUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the drag listener in initRecyclerView(); its only callback, onFinishDrag(), does
 * nothing.
 */
public class HomeMenuSortAct extends BaseAct implements MenuItemTouchCallback.OnDragListener {

    RelativeLayout rl_panel;
    View view_panel;
    RecyclerView mRecyclerView;

    private ArrayList<Menu> mList = new ArrayList<>();
    private HomeMenuRecyclerAdapter mAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Comes from the same info reply as the menus and is passed to every menu opened from the
     * grid.
     */
    private OrgInfo mOrgInfo;

    public static void show(Context context) {
        Intent intent = new Intent(context, HomeMenuSortAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.home_menu_sort_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        rl_panel = (RelativeLayout) findViewById(R.id.home_menu_sort_rl_panel);
        view_panel = findViewById(R.id.home_menu_sort_view_panel);
        mRecyclerView = (RecyclerView) findViewById(R.id.home_menu_sort_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("排序");
        mTVTopRight.setText("完成");
        // Pressing before the menus arrive sends nothing, because mList starts empty and submit()
        // skips empty lists.
        mTVTopRight.setOnClickListener(view -> submit());

        getMyInfo();

    }

    private void initPanel() {
        // Sizes are derived from the screen width: with MyApp.mWidth 1080 the panel is 540 high
        // and the inner view is 270 by 270, pinned bottom-right.
        RelativeLayout.LayoutParams params_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MyApp.mWidth / 2);
        rl_panel.setLayoutParams(params_rl);

        RelativeLayout.LayoutParams params_view = new RelativeLayout.LayoutParams(MyApp.mWidth / 4, MyApp.mWidth / 4);
        params_view.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_view.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view_panel.setLayoutParams(params_view);
    }

    private void getMyInfo() {
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/info"), null, new LoadingCallback<UserInfoResult>(this, false, null) {

            @Override
            public void success(UserInfoResult result) {
                // With no menus the grid is never built, so nothing can be dragged and submit()
                // stays a no-op.
                if (result != null && result.body != null && result.body.menus != null && result.body.menus.size() > 0) {
                    mOrgInfo = result.body.org;
                    // mList is replaced here before the adapter exists, so the adapter, the click
                    // handler and submit() all use this list.
                    mList = result.body.menus;
                    initRecyclerView();
                }
            }

        });

    }

    private void initRecyclerView() {
        initPanel();
        mAdapter = new HomeMenuRecyclerAdapter(R.layout.home_menu_sort_item, mList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // 拖动监听
        itemTouchHelper = new ItemTouchHelper(new MenuItemTouchCallback(mAdapter).setOnDragListener(this));
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // 点击事件
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                // 长按列表项，震动提示并进入拖动状态
                itemTouchHelper.startDrag(vh);
                // A 70 ms vibration marks the start of the drag.
                VibratorUtil.Vibrate(HomeMenuSortAct.this, 70L);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Uses the holder's current layout position to pick the menu at that spot.
                Menu menu = mList.get(vh.getLayoutPosition());
                MenuUtils.openMenu(HomeMenuSortAct.this, menu, new MenuParam(mOrgInfo));
            }
        });
    }

    private void submit() {
        if (mList != null && mList.size() > 0) {
            List<MenuUserConfig> list = new ArrayList<>();
            for (Menu mm : mList) {
                boolean result = false;
                // Menus that are not of type NATIVE are always kept; native ones are kept only if
                // their key is in MenuUtils.MENU_LIST. A menu of type "native" whose key is not
                // listed is left out of the saved config.
                if (!"NATIVE".equalsIgnoreCase(mm.menuType)) {
                    result = true;
                } else if (MenuUtils.MENU_LIST.contains(mm.menuKey)) {
                    result = true;
                }
                if (result) {
                    // Visibility and order come from each menu's userConfig, so every kept menu
                    // needs a non-null userConfig. The entries follow mList's iteration order.
                    MenuUserConfig config = new MenuUserConfig(mm.menuId, mm.menuName, mm.userConfig.menuConfigVisable, mm.userConfig.menuConfigOrderby);
                    list.add(config);
                }
            }

            String jsonString = JSON.toJSONString(list);
            // The list is sent as a raw JSON body; only on success does the screen toast and
            // close.
            OkHttpHelper.getInstance().postJson(Config.getRealURL(this, "%s/my/customizeAppMenu"), jsonString, new LoadingCallback<StringResult>(this, true, null) {

                @Override
                public void success(StringResult result) {
                    toast("排序成功！");
                    finish();
                }

            });

        }

    }

    /**
     * Nothing is saved when a drag ends; the order is sent only by submit().
     */
    @Override
    public void onFinishDrag() {
    }

}
