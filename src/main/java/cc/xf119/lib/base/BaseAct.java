/*
 * Provides an abstract base Activity that gives each subclass a shared startup sequence, a common
 * top bar with search boxes, list and paging views, a loading dialog, keyboard helpers, toasts,
 * unit conversion and a lazily built OSS client. onCreate registers a kill receiver and then runs
 * initView, which calls the subclass hooks in a fixed order around the common view binding. The
 * static mCurrentAct is reset on each create and resume and is shared by every instance. Static
 * helpers, screen transitions, the back key and the OSS client all act on it rather than on this.
 * Subclasses customise behaviour by overriding doSearch, toSearch, doFilter, getStatusColorResId
 * and the empty location callbacks.
 */
package cc.xf119.lib.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.xf119.lib.R;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.interfaces.ILocationInfo;
import cc.xf119.lib.libs.http.SpotsDialog;
import cc.xf119.lib.libs.oss.STSGetter;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.receiver.KillReceiver;
import cc.xf119.lib.view.FilterItemView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity基类
 */
public abstract class BaseAct extends BasePermission implements IBaseField, View.OnClickListener, ILocationInfo, FilterItemView.FilterListener {
    /**
     * Bound by findCommonViews from the common list layout; this and the other view fields below
     * stay null when the subclass layout lacks the matching id, so callers must null-check them.
     */
    public MaterialRefreshLayout mMaterialRefreshLayout;
    public SpotsDialog mSpotsDialog;
    public RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    /**
     * Static and shared by all activities: it holds whichever BaseAct was most recently created or
     * resumed, and getStringByResId, getOss, onClick, the transition overrides and onKeyDown all
     * read it.
     */
    public static BaseAct mCurrentAct;
    /**
     * Built once by getOss and then reused by every activity in the process.
     */
    public static OSS mOss = null;
    public TextView common_tv_page;
    private KillReceiver mKillReceiver;
    public LinearLayout mSearchPanel;
    public RelativeLayout mSearchBarPanel;
    public EditText mSearchBarEt;
    public DrawerLayout mDrawerLayout;
    public RelativeLayout mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadLayout, which initView calls next, because window features cannot be
        // requested after the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //自定义广播，杀掉所有界面
        mKillReceiver = new KillReceiver(this);
        // The receiver is registered for this one action on every create and is released in
        // onDestroy, so each register is paired with exactly one unregister.
        IntentFilter killFilter = new IntentFilter();
        killFilter.addAction("BODTEC_FIRE_KILL_ALL");
        registerReceiver(mKillReceiver, killFilter);
        initView();
    }

    private void initView() {
        // mCurrentAct is set before anything else because the later steps, such as initFilterView
        // and getLineView, build views with it as their context.
        mCurrentAct = getAct();
        // loadLayout must set the content view here, since the findViewById calls in
        // findCommonViews that follow would otherwise return null.
        loadLayout();
        setStatusColor();
        findCommonViews(mCurrentAct);
        // Runs after findCommonViews because showTopView needs the top-bar fields it binds;
        // subclass findViews, setListener and processLogic run only once the common views are
        // wired.
        showTopView(getTopViews());
        findViews();
        setListener();
        processLogic();
    }

    /**
     * Subclasses override this to choose the status-bar tint; returning -1 skips the tint in
     * setStatusColor.
     */
    protected int getStatusColorResId() {
        return R.color.status_default;
    }

    public void setStatusColor() {
        // API 19 is the first level with FLAG_TRANSLUCENT_STATUS, so older devices get the tint
        // attempt without translucency.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        int resid = getStatusColorResId();
        if (resid != -1) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(resid);// 通知栏所需颜色
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves every other window flag as
            // it was.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Empty hook; findCommonViews makes a tap on mSearchPanel call it on the subclass.
     */
    protected void toSearch() {

    }

    /**
     * Only shows panels and never hides them; findCommonViews hides both by default when the top
     * view exists.
     */
    protected void showSearchView(boolean show1, boolean show2) {
        if (show1 && mSearchPanel != null) {
            mSearchPanel.setVisibility(View.VISIBLE);
        }
        if (show2 && mSearchBarPanel != null) {
            mSearchBarPanel.setVisibility(View.VISIBLE);
        }
    }

    protected void setPageInfo(BaseResult result) {
        if (common_tv_page != null) {
            // A null result, a missing pagination or zero total pages makes the label invisible
            // rather than gone, so the layout keeps its space.
            if (result != null && result.pagination != null && result.pagination.totalPages > 0) {
                common_tv_page.setVisibility(View.VISIBLE);
                int page = result.pagination.page;
                int totalPage = result.pagination.totalPages;
                // Clamps the page to the total, for example page 5 of 3 displays "3 / 3".
                if (page >= totalPage) {
                    page = totalPage;
                }
                common_tv_page.setText(page + " / " + totalPage);
            } else {
                common_tv_page.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 绑定公共界面元素
     */
    private void findCommonViews(BaseAct subAct) {
        //公共列表
        mMaterialRefreshLayout = (MaterialRefreshLayout) subAct.findViewById(R.id.common_list_refresh);
        mRecyclerView = (RecyclerView) subAct.findViewById(R.id.common_list_recycleView);
        common_tv_page = (TextView) subAct.findViewById(R.id.common_list_tv_page);
        mSearchPanel = (LinearLayout) subAct.findViewById(R.id.search_view_panel);
        mSearchBarPanel = (RelativeLayout) subAct.findViewById(R.id.search_bar_rl_panel);
        mSearchBarEt = (EditText) subAct.findViewById(R.id.search_bar_et);
        mDrawerLayout = (DrawerLayout) subAct.findViewById(R.id.common_list_one_drawerLayout);
        mTopBar = (RelativeLayout) subAct.findViewById(R.id.rl_top_bar);
        mTopView = (RelativeLayout) subAct.findViewById(R.id.top_view);
        //如果top_view为空的话，说明对应的Activity没有含common_layout布局文件
        if (mTopView != null) {
            mRLTopLeft = (RelativeLayout) subAct.findViewById(R.id.top_rl_left);
            mIVTopLeft = (ImageView) subAct.findViewById(R.id.top_iv_left);
            mTVTopTitle = (TextView) subAct.findViewById(R.id.top_tv_title);
            mRLTopRightOne = (RelativeLayout) subAct.findViewById(R.id.top_rl_right_one);
            mIVTopRightOne = (ImageView) subAct.findViewById(R.id.top_right_iv_one);
            mRLTopRightTwo = (RelativeLayout) subAct.findViewById(R.id.top_rl_right_two);
            mIVTopRightTwo = (ImageView) subAct.findViewById(R.id.top_right_iv_two);
            mTVTopRight = (TextView) subAct.findViewById(R.id.top_right_tv);
            mTopSearchPanel = (RelativeLayout) subAct.findViewById(R.id.top_rl_search_panel);
            mTopSearchBack = (RelativeLayout) subAct.findViewById(R.id.top_search_rl_left);
            mTopSearchEt = (EditText) subAct.findViewById(R.id.top_search_et);
            mTopSearchClear = (RelativeLayout) subAct.findViewById(R.id.top_search_rl_clear);
            mSearchEditText = (EditText) subAct.findViewById(R.id.search_bar_et);
            // Null views are skipped by setOnclickListener, so top-bar items missing from a layout
            // do no harm.
            setOnclickListener(subAct, mRLTopLeft, mRLTopRightOne, mRLTopRightTwo, mTVTopRight, mTopSearchClear, mTopSearchBack);
            if (mSearchPanel != null) {
                mSearchPanel.setVisibility(View.GONE);
                mSearchPanel.setOnClickListener(view -> subAct.toSearch());
            }
            if (mSearchBarPanel != null) {
                mSearchBarPanel.setVisibility(View.GONE);
            }
            //搜索框默认搜索键
            mTopSearchEt.setOnEditorActionListener((v, actionId, event) -> {
                // Fires on the IME search action or on an Enter key event; returning false lets
                // the editor continue its default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    doSearch(mTopSearchEt.getText().toString().trim());
                }
                return false;
            });
            if (mSearchEditText != null) {
                mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        doSearch(mSearchEditText.getText().toString().trim());
                    }
                    return false;
                });
            }
            if (mDrawerLayout != null) {
                // The drawer cannot be opened by swipe; doFilter only closes it, so it must be
                // opened by code.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    protected void initFilterView(int type) {
        // Until this is called, mFilterView stays null and getFilterParam returns an empty map.
        mFilterView = new FilterItemView(mCurrentAct, type);
    }

    private FilterItemView mFilterView;

    /**
     * 获取筛选的参数
     */
    protected Map<String, String> getFilterParam() {
        // Entries are copied into a new HashMap, so callers can add or remove keys without
        // changing the filter view's own map.
        Map<String, String> map = new HashMap<>();
        if (mFilterView != null) {
            map.putAll(mFilterView.getmParamMap());
        }
        return map;
    }

    /**
     * 给控件设置监听
     */
    protected void setOnclickListener(BaseAct subAct, View... views) {
        // Every non-null view gets subAct as its listener, so taps end up in onClick or a subclass
        // override of it.
        if (subAct != null && views != null && views.length > 0) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(subAct);
                }
            }
        }
    }

    protected void setOnclickListener(BaseAct subAct, int... ids) {
        if (subAct != null && ids != null && ids.length > 0) {
            for (int id : ids) {
                // Ids that are not in subAct's layout return null and are skipped.
                View view = subAct.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(subAct);
                }
            }
        }
    }

    /**
     * The default only hides the keyboard for both search boxes; subclasses override it to run the
     * actual search and can call super for this behaviour.
     */
    protected void doSearch(String keyword) {
        hideSoftInput(mTopSearchEt);
        if (mSearchEditText != null) {
            hideSoftInput(mSearchEditText);
        }
    }

    /**
     * 隐藏搜索框
     */
    protected void hideSearch() {
        // Needs the top view layout, since mTopSearchPanel and mTopSearchEt are bound only when
        // top_view exists.
        mTopSearchPanel.setVisibility(View.GONE);
        mTopSearchEt.setText("");
        hideSoftInput(mTopSearchEt);
    }

    /**
     * 顶部导航View
     */
    public RelativeLayout mTopView;
    public ImageView mIVTopLeft;
    public TextView mTVTopTitle;
    public ImageView mIVTopRightOne;
    public ImageView mIVTopRightTwo;
    public TextView mTVTopRight;
    public RelativeLayout mRLTopLeft;
    public RelativeLayout mRLTopRightOne;
    public RelativeLayout mRLTopRightTwo;

    //搜索框
    public RelativeLayout mTopSearchPanel;
    public RelativeLayout mTopSearchBack;
    public EditText mTopSearchEt;
    public RelativeLayout mTopSearchClear;
    public EditText mSearchEditText;

    public void hideSoftInput(final View v) {
        (new Handler()).post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) BaseAct.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    public void hideSoftInput(EditText... editTexts) {
        if (editTexts != null && editTexts.length > 0) {
            for (EditText et : editTexts) {
                hideSoftInput(et);
            }
        }
    }

    /**
     * Focus is requested at once, while the keyboard is shown 200 ms later through mCurrentAct's
     * input service.
     */
    public void showSoftInput(final EditText edit) {
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        edit.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mCurrentAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit, 0);
            }
        }, 200L);
    }

    protected void showTopView(TopView topView) {
        // Everything in the top bar is hidden first, then only the views listed in topView are
        // shown; mRLTopLeft stands in as the check that the top bar was bound.
        if (mRLTopLeft != null) {
            mRLTopLeft.setVisibility(View.GONE);
            mTVTopTitle.setVisibility(View.GONE);
            mRLTopRightOne.setVisibility(View.GONE);
            mRLTopRightTwo.setVisibility(View.GONE);
            mTVTopRight.setVisibility(View.GONE);
            mTopSearchPanel.setVisibility(View.GONE);
            //处理数据
            if (topView != null && topView.mViews != null && topView.mViews.size() > 0) {
                for (View view : topView.mViews) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 显示搜索界面
     */
    protected void showSearchPanel() {
        // Like hideSearch, this needs the top view layout.
        mTopSearchPanel.setVisibility(View.VISIBLE);
        mTopSearchEt.requestFocus();
        showSoftInput(mTopSearchEt);
    }

    public void setTopTitle(String title) {
        if (mTVTopTitle != null && title != null) {
            // Concatenating with "" turns the value into a String before it is set.
            mTVTopTitle.setText("" + title);
        }
    }


    /**
     * The first resource goes to the first right icon and the second to the second; extra
     * arguments are ignored and no arguments change nothing.
     */
    public void setTopRightIv(int... args) {
        if (args.length > 0 && mIVTopRightOne != null) {
            mIVTopRightOne.setImageResource(args[0]);
        }
        if (args.length > 1 && mIVTopRightTwo != null) {
            mIVTopRightTwo.setImageResource(args[1]);
        }
    }

    public void setTopLeftIv(int resId) {
        if (mIVTopLeft != null) {
            mIVTopLeft.setImageResource(resId);
        }
    }

    protected abstract void findViews();

    protected abstract void setListener();

    protected abstract void loadLayout();

    protected abstract BaseAct getAct();

    protected abstract void processLogic();

    protected abstract TopView getTopViews();

    public void setTopViewBackground(int id) {
        // Assumes the layout includes top_view, since mTopView is not null-checked.
        mTopView.setBackgroundResource(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here makes the activity that is coming back to the front the shared current
        // one again.
        mCurrentAct = getAct();
        //统计友盟
        MobclickAgent.onResume(mCurrentAct);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call and uses the same shared mCurrentAct.
        MobclickAgent.onPause(mCurrentAct);
        if (mSearchEditText != null) {
            hideSoftInput(mSearchEditText);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(mKillReceiver);
        super.onDestroy();
    }

    /**
     * Returns false at the first null or empty string and true otherwise, including when called
     * with no arguments.
     */
    public boolean isNotNull(String... obj) {
        boolean b = true;
        for (String text : obj) {
            if (TextUtils.isEmpty(text)) {
                b = false;
                break;
            }
        }
        return b;
    }

    /**
     * This no-argument overload lazily opens the private "setting" file once per activity and
     * caches it.
     */
    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    public void toast(String msg) {
        Toast.makeText(getAct(), msg, Toast.LENGTH_SHORT).show();
    }

    public void toast(int msgId) {
        // Requests for the no_more_data string are silently dropped, while every other resource is
        // shown.
        if (msgId == R.string.no_more_data) {
            return;
        }
        Toast.makeText(getAct(), msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 验证手机格式
     */
    protected boolean isMobileNo(String mobileNo) {
        // Accepts 11 digits starting 13x, 15x except 154, or 180 and 185 to 189; for example
        // 13812345678 matches and 15412345678 does not.
        Pattern pattern = Pattern.compile("^((13[0-9]|15[^4\\D])|(18[05-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(mobileNo);
        return matcher.matches();
    }


    public static String getStringByResId(int resId) {
        // Static, so it needs at least one BaseAct to have been created to set mCurrentAct.
        return mCurrentAct.getResources().getString(resId);
    }

    public static String getVersionCode(Context context) {
        // Falls back to "1" when the package lookup throws NameNotFoundException.
        String versionCode = "1";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = "" + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取一条灰色的线
     */
    public View getLineView() {
        View line = new View(mCurrentAct);
        line.setBackgroundColor(0xffdfdfdf);
        // 0.3 dp height; on a 3.0 density screen dip2px gives 0.9 + 0.5 = 1.4, which truncates to
        // 1 px.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(mCurrentAct, 0.3f));
        line.setLayoutParams(param);
        return line;
    }

    public View getLineBroadView() {
        View line = new View(mCurrentAct);
        line.setBackgroundColor(0xfff0f0f0);
        // A 10 dp spacer; at density 2.0 it is 20 + 0.5 = 20.5, which truncates to 20 px.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(mCurrentAct, 10f));
        line.setLayoutParams(param);
        return line;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values.
        return (int) (dpValue * scale + 0.5f);
    }

    protected int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    public void showLoading(String... args) {
        if (mSpotsDialog != null) {
            // A dialog that is already showing is left as is, and its message is not changed.
            if (!mSpotsDialog.isShowing()) {
                if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
                    mSpotsDialog.setMessage(args[0]);
                }
                mSpotsDialog.show();
            }
        } else {
            // The dialog is created on the first call with args[0] as its text, or with the
            // default text when no non-empty argument is given.
            String text = "加载中...";
            if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
                text = args[0];
            }
            mSpotsDialog = new SpotsDialog(this, text);
            mSpotsDialog.show();
        }
    }

    public void hideLoading() {
        // Safe to call when no dialog exists yet or when it is already dismissed.
        if (mSpotsDialog != null && mSpotsDialog.isShowing()) {
            mSpotsDialog.dismiss();
        }
    }

    /**
     * For an upload thread whose photo upload gave no key: hides the loading dialog and says so, on
     * the UI thread. The caller then stops without submitting.
     */
    public void showUploadFailed() {
        runOnUiThread(new Runnable() {
            public void run() {
                hideLoading();
                toast("照片上传失败，请重试!");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_rl_left) {
            // Hides the keyboard from the decor view's window token, then finishes the shared
            // current activity rather than necessarily this one.
            hideSoftInput(getWindow().getDecorView());
            mCurrentAct.finish();
        } else if (v.getId() == R.id.top_search_rl_left) {
            hideSearch();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Uses the default system animation when mCurrentAct is the splash, login or main screen;
        // every other screen slides from right to left.
        if (!(mCurrentAct instanceof SplashAct)
                && !(mCurrentAct instanceof LoginAct)
                && !(mCurrentAct instanceof LibMainAct)) {
            overridePendingTransition(R.anim.anim_start_in_right_left, R.anim.anim_start_out_right_left);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!(mCurrentAct instanceof SplashAct)
                && !(mCurrentAct instanceof LoginAct)
                && !(mCurrentAct instanceof LibMainAct)) {
            // Mirrors startActivity with the reverse slide, under the same screen exclusions.
            overridePendingTransition(R.anim.anim_finish_in_left_right, R.anim.anim_finish_out_left_right);
        }
    }

    public static OSS getOss() {
        // Lazily creates the shared client the first time it is used, with mCurrentAct as context
        // and the STS token URL built by Config.getRealURL.
        if (mOss == null) {
            OSSCredentialProvider credentialProvider = new STSGetter(Config.getRealURL(mCurrentAct, "%s/my/oss/token"));
            ClientConfiguration conf = new ClientConfiguration();
            // 30 * 500 is 15000 ms, so both the connection and socket timeouts are 15 seconds.
            conf.setConnectionTimeout(30 * 500);
            conf.setSocketTimeout(30 * 500);
            // Up to 5 requests run at the same time, and a failed request is retried at most 2
            // times.
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);
            mOss = new OSSClient(mCurrentAct, "oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);
        }
        return mOss;
    }

    @Override
    public void getLocationLatLng(LatLng latLng) {
    }

    @Override
    public void getLocationCity(String city) {
    }

    @Override
    public void getLocationAddress(String address) {
    }

    @Override
    public void getLocation(BDLocation location) {
    }

    @Override
    public void doFilter() {
        //执行点击筛选按钮后的操作
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the login and main screens, Back sends the whole task to the background instead of
        // finishing the activity, and the event is consumed.
        if (((mCurrentAct instanceof LoginAct) || (mCurrentAct instanceof LibMainAct)) && keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
