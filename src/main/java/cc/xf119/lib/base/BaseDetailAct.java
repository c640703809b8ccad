/*
 * Shared base for detail screens: it looks up a fixed set of views from the current activity,
 * sizes the header and the status-bar spacers, fades in a second title bar as the page scrolls,
 * and routes taps to abstract hooks. Subclasses call doDetailInit once the activity's layout
 * holding the common_detail ids is in place. Every other step depends on the fields that call
 * fills. Edit icons start hidden and are shown only through setDetailEditRight.
 */
package cc.xf119.lib.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.view.ScrollViewChangedInterface;
import cc.xf119.lib.view.ScrollViewHasGridViewTwo;

import com.orhanobut.logger.Logger;

import java.util.List;

// Info : 详情页基类
public abstract class BaseDetailAct extends BaseAct {

    public View ll_top_one, view_status_one;
    public ImageView top_back_one;
    public ImageView iv_edit_one;

    /**
     * The second header bar carries the title. The scroll listener fades it in from fully
     * transparent.
     */
    public View ll_top_two, view_status_two;
    public ImageView top_back_two;
    public TextView tv_title;
    public ImageView iv_edit_two;

    public RelativeLayout rl_top;
    public ImageView iv_cover;
    public ScrollViewHasGridViewTwo mScrollView;

    public LinearLayout ll_around, ll_daoHang, ll_map;

    /**
     * 公共的初始化
     */
    protected void doDetailInit() {
        // initCommonViews must run first, because each later step dereferences the fields it
        // assigns; running any of them earlier throws a NullPointerException.
        initCommonViews();
        initStatusView();
        initTop();
        initScrollViewListener();
        initCommonListener();

        // The edit icons stay hidden, keeping their space, until a subclass grants the right
        // through setDetailEditRight.
        iv_edit_one.setVisibility(View.INVISIBLE);
        iv_edit_two.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化点击事件
     */
    protected void initCommonListener() {
        // All nine tappable views are handed to setOnclickListener together with mCurrentAct.
        // onClick below tells them apart by id, so a view added here needs a matching branch
        // there.
        setOnclickListener(mCurrentAct, new View[]{top_back_one, top_back_two, tv_title, iv_edit_one, iv_edit_two, iv_cover, ll_around, ll_daoHang, ll_map});
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setDetailTitle(String title) {
        tv_title.setText(BaseUtil.getStringValue(title));
    }

    /**
     * 设置编辑权限
     *
     * @param titles
     */
    protected void setDetailEditRight(List<String> titles) {

        boolean hasEditRight = false;

        // A null list leaves the right false, so both edit icons become invisible and RightUtils
        // is never called with null.
        if (titles != null) {
            hasEditRight = RightUtils.hasEditRight(titles);
        }

        iv_edit_one.setVisibility(hasEditRight ? View.VISIBLE : View.INVISIBLE);
        iv_edit_two.setVisibility(hasEditRight ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 获取其余的布局
     */
    private void initCommonViews() {

        ll_top_one = mCurrentAct.findViewById(R.id.common_detail_ll_topOne);
        view_status_one = mCurrentAct.findViewById(R.id.common_detail_view_status_one);
        top_back_one = (ImageView) mCurrentAct.findViewById(R.id.common_detail_top_back_one);
        iv_edit_one = (ImageView) mCurrentAct.findViewById(R.id.common_detail_iv_edit_one);

        ll_top_two = mCurrentAct.findViewById(R.id.common_detail_ll_topTwo);
        view_status_two = mCurrentAct.findViewById(R.id.common_detail_view_status_two);
        top_back_two = (ImageView) mCurrentAct.findViewById(R.id.common_detail_top_back_two);
        tv_title = (TextView) mCurrentAct.findViewById(R.id.common_detail_tv_title);
        iv_edit_two = (ImageView) mCurrentAct.findViewById(R.id.common_detail_iv_edit_two);

        rl_top = (RelativeLayout) mCurrentAct.findViewById(R.id.common_detail_rl_top);
        iv_cover = (ImageView) mCurrentAct.findViewById(R.id.common_detail_top_cover);
        mScrollView = (ScrollViewHasGridViewTwo) mCurrentAct.findViewById(R.id.common_detail_sv);

        ll_around = (LinearLayout) mCurrentAct.findViewById(R.id.common_detail_ll_around);
        ll_daoHang = (LinearLayout) mCurrentAct.findViewById(R.id.common_detail_ll_daoHang);
        ll_map = (LinearLayout) mCurrentAct.findViewById(R.id.common_detail_ll_map);

    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // The base class handler runs first for every tap, before the detail-specific branches.
        super.onClick(v);

        // 库工程中的 R.id 不是常量，不能用 switch
        int id = v.getId();
        if (id == R.id.common_detail_top_back_one || id == R.id.common_detail_top_back_two) {
            finish();
        } else if (id == R.id.common_detail_tv_title) {
            // Tapping the title only writes a log entry.
            Logger.e("Hujx", "点击了title");
        } else if (id == R.id.common_detail_iv_edit_one || id == R.id.common_detail_iv_edit_two) {
            clickDetailEdit(v);
        } else if (id == R.id.common_detail_top_cover) {
            clickDetailCover(v);
        } else if (id == R.id.common_detail_ll_around) {
            clickDetailAround(v);
        } else if (id == R.id.common_detail_ll_daoHang) {
            clickDetailDaoHang(v);
        } else if (id == R.id.common_detail_ll_map) {
            clickDetailMap(v);
        }
    }

    /**
     * 编辑事件
     */
    protected abstract void clickDetailEdit(View v);

    /**
     * 封面
     */
    protected abstract void clickDetailCover(View v);

    /**
     * 周边
     */
    protected abstract void clickDetailAround(View v);

    /**
     * 导航
     */
    protected abstract void clickDetailDaoHang(View v);

    /**
     * 地图
     */
    protected abstract void clickDetailMap(View v);

    /**
     * 滑动监听
     */
    private void initScrollViewListener() {

        // The second header starts fully transparent, so only the first header shows at the top of
        // the page.
        ll_top_two.setAlpha(0);
        mScrollView.setScrollChanged(new ScrollViewChangedInterface() {
            @Override
            public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {

                // Opacity grows linearly with the vertical offset t over a 120 dp span. If 120 dp
                // is 240 px, t = 60 gives 0.25 and t = 240 gives 1, and scrolling further gives
                // values above 1.
                float alpha = (float) t / dip2px(mCurrentAct, 120);
                ll_top_two.setAlpha(alpha);

            }
        });
    }

    /**
     * 设置状态栏view的高度
     */
    private void initStatusView() {

        // The cast requires each status spacer to sit inside a LinearLayout; any other parent type
        // throws a ClassCastException here.
        LinearLayout.LayoutParams params_one = (LinearLayout.LayoutParams) view_status_one.getLayoutParams();
        params_one.height = MyApp.STATUS_HEIGHT;
        view_status_one.setLayoutParams(params_one);

        LinearLayout.LayoutParams params_two = (LinearLayout.LayoutParams) view_status_two.getLayoutParams();
        params_two.height = MyApp.STATUS_HEIGHT;
        view_status_two.setLayoutParams(params_two);
    }

    /**
     * 设置top的高度
     */
    private void initTop() {

        int topW = MyApp.mWidth;
        // The header keeps a 375:210 width-to-height ratio. Multiplying before the integer
        // division keeps precision: a width of 1080 gives 226800 / 375 = 604 px.
        int topH = topW * 210 / 375;

        // The new params replace the old ones, so any margins or weight set in the layout are
        // dropped, and the parent must be a LinearLayout.
        rl_top.setLayoutParams(new LinearLayout.LayoutParams(topW, topH));
    }
}
