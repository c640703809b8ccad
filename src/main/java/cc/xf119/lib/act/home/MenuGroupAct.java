/*
 * Lists the user's visible menus grouped by menuGroup, one titled grid per group, and opens a menu
 * when it is tapped. Every onResume posts to %s/my/info again, so changes made in HomeMenuSortAct,
 * reached from the top-right button, show up on return. The response's menus are filtered,
 * bucketed into map, sorted by key, and each bucket is inflated into ll_content. mOrgInfo from the
 * same response is handed to MenuUtils.openMenu when an item is tapped.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.plan.HomeMenuSortAct;
import cc.xf119.lib.adapter.HomeGridAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.UserInfoResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.MenuUtils;
import cc.xf119.lib.view.MyGridView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Title：模块分组
 */
public class MenuGroupAct extends BaseAct {

    LinearLayout ll_content;

    private OrgInfo mOrgInfo;
    /**
     * Maps group name to its menus; it is rebuilt on each load and replaced by a key-sorted
     * TreeMap after bucketing.
     */
    private Map<String, ArrayList<Menu>> map = new HashMap<>();

    public static void show(Context context) {
        Intent intent = new Intent(context, MenuGroupAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.menu_group_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        this.ll_content = findViewById(R.id.menu_group_ll_content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("全部");
        mTVTopRight.setText("自定义");
        // Opens the sort screen; its effect appears here because onResume reloads the data.
        mTVTopRight.setOnClickListener(view -> HomeMenuSortAct.show(this));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than processLogic refetches each time the screen returns to
        // the foreground.
        getMyInfo();
    }

    private void getMyInfo() {
        // Cleared before the request so old groups are not shown while it is pending.
        map.clear();
        ll_content.removeAllViews();
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/info"), null,
                new LoadingCallback<UserInfoResult>(this, false, null) {
                    @Override
                    public void success(UserInfoResult result) {
                        // Cleared again on success so each response builds from empty, even if two
                        // loads overlapped. If the response has no menus the screen stays empty
                        // and mOrgInfo keeps its previous value.
                        map.clear();
                        ll_content.removeAllViews();
                        if (result != null && result.body != null
                                && result.body.menus != null && result.body.menus.size() > 0) {
                            mOrgInfo = result.body.org;
                            initDatas(result.body.menus);
                        }
                    }
                });
    }

    private void initDatas(List<Menu> menus) {
        List<Menu> mVisableList = new ArrayList<>();//可见列表
        for (Menu m : menus) {
            // Keeps only menus with a userConfig whose menuConfigVisable is 1. HTML5 and HTML5+
            // menus pass with any key, NATIVE menus pass only if their key is in
            // MenuUtils.MENU_LIST, and other types are dropped; type checks ignore case.
            if (m.userConfig != null && m.userConfig.menuConfigVisable == 1) {
                if ("HTML5".equalsIgnoreCase(m.menuType) || "HTML5+".equalsIgnoreCase(m.menuType)) {
                    mVisableList.add(m);
                } else if ("NATIVE".equalsIgnoreCase(m.menuType) && MenuUtils.MENU_LIST.contains(m.menuKey)) {
                    mVisableList.add(m);
                }
            }
        }

        //存入menuGroup和Menu的map
        for (Menu m : mVisableList) {
            // Menus with a null or empty menuGroup go into no group and are not shown. Within a
            // group, menus keep the response order.
            if (!TextUtils.isEmpty(m.menuGroup)) {
                if (map.containsKey(m.menuGroup)) {
                    List<Menu> menuList = map.get(m.menuGroup);
                    menuList.add(m);
                } else {
                    ArrayList<Menu> menuList = new ArrayList<>();
                    menuList.add(m);
                    map.put(m.menuGroup, menuList);
                }
            }
        }

        //map按key排序
        map = sortMapByKey(map);

        //更新UI
        updateUI();

    }

    /**
     * 对map按key排序
     */
    private TreeMap<String, ArrayList<Menu>> sortMapByKey(Map<String, ArrayList<Menu>> oriMap) {
        // Orders keys by String.compareTo, char by char, so "10@x" sorts before "2@y". Null or
        // empty input gives an empty TreeMap. Null keys cannot reach compare because empty groups
        // were skipped.
        TreeMap<String, ArrayList<Menu>> sortedMap;
        if (oriMap != null && !oriMap.isEmpty()) {
            sortedMap = new TreeMap<String, ArrayList<Menu>>(new Comparator<String>() {
                @Override
                public int compare(String key1, String key2) {
                    int intKey1 = key1.compareTo(key2);
                    return intKey1;
                }
            });
            sortedMap.putAll(oriMap);
        } else {
            sortedMap = new TreeMap<String, ArrayList<Menu>>();
        }
        return sortedMap;
    }

    private void updateUI() {
        // TreeMap iterates in key order, so groups appear sorted on screen.
        if (map.size() > 0) {
            for (Map.Entry<String, ArrayList<Menu>> entry : map.entrySet()) {
                View view = getItemView(entry.getKey(), entry.getValue());
                ll_content.addView(view);
            }
        }
    }

    private View getItemView(String title, ArrayList<Menu> list) {
        View view = View.inflate(this, R.layout.menu_group_item, null);
        TextView tv_title = view.findViewById(R.id.menu_group_item_tv_title);
        MyGridView mGridView = view.findViewById(R.id.menu_group_item_grid_view);
        // The title is the text after the first '@': "01@Fire" gives index 2 and shows "Fire",
        // while a key without '@' is shown whole. A prefix before '@' thus sets the order without
        // being displayed.
        int index = title.indexOf("@");
        if (index >= 0) {
            index++;
        } else {
            index = 0;
        }
        tv_title.setText(BaseUtil.getStringValue(title.substring(index)));
        HomeGridAdapter mAdapter = new HomeGridAdapter(this);
        mAdapter.setList(list);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener((parent, v, position, id) -> {
            // Relies on the tapped row's tag being a HomeGridAdapter.ViewHolder; a null mBean is
            // ignored.
            HomeGridAdapter.ViewHolder holder = (HomeGridAdapter.ViewHolder) v.getTag();
            Menu mBean = holder.mBean;
            if (mBean != null) {
                // Passes the org from the latest successful response.
                MenuUtils.openMenu(this, mBean, new MenuParam(mOrgInfo));
            }
        });
        return view;
    }
}
