/*
 * Drives a discovery tab whose menu rows come from the server and whose badge shows recent
 * dynamics stored in the local database. On creation it inflates the layout, registers for string
 * events on EventBus, sizes the status-bar spacer, and shows the dynamics row only when an org id
 * is set. Each resume, and each "EVENT_SWITCH_FIND" event, reloads the menu from "%s/my/info" and
 * re-reads the local DynamicInfo table. An "EVENT_DYNAMIC_SHOW" event re-reads only the local
 * table. Registration in onCreateView is paired with unregistering in onDestroy.
 */
package cc.xf119.lib.act.find;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.dynamic.DynamicListAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.DynamicInfo;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.UserInfoResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.MenuUtils;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Both layouts here are inflated with a null root, which is what this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class FindFmt extends BaseFmt implements View.OnClickListener
{
    /**
     * Holds one inflated row per menu item; updateUI empties and refills it.
     */
    LinearLayout ll_content;
    TextView tv_count;
    RelativeLayout rl_userHead;
    /**
     * Clickable dynamics entry. It is the only view wired to onClick and is hidden when there is
     * no org id.
     */
    View rl_xfq;
    ImageView iv_userHead;
    View view_line;
    View view_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tab_find_fmt, null);
        EventBus.getDefault().register(this);
        initViews(view);
        // Must run after initViews, because it reads view_status.
        initStatusView();

        // The divider and the dynamics row share one org-id check, made only when the view is
        // created, not on later resumes.
        view_line.setVisibility(TextUtils.isEmpty(MyApp.getOrgId()) ? View.GONE : View.VISIBLE);
        rl_xfq.setVisibility(TextUtils.isEmpty(MyApp.getOrgId()) ? View.GONE : View.VISIBLE);

        return view;
    }

    private void initViews(View view)
    {
        view_status = view.findViewById(R.id.tab_find_view_status);

        view_line = view.findViewById(R.id.tab_find_view_line);
        rl_xfq = view.findViewById(R.id.tab_find_rl_xfq);

        rl_userHead = (RelativeLayout) view.findViewById(R.id.tab_find_rl_userHead);
        tv_count = (TextView) view.findViewById(R.id.tab_find_tv_count);
        iv_userHead = (ImageView) view.findViewById(R.id.tab_find_iv_userHead);

        ll_content = (LinearLayout) view.findViewById(R.id.tab_find_ll_content);

        rl_xfq.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getMyInfo();
        findNewDynamic();
    }

    /**
     * EventBus calls this on the main thread for posted String events. A null or empty event is
     * ignored, and unknown events do nothing.
     */
    public void onEventMainThread(String event)
    {
        if (!TextUtils.isEmpty(event))
        {
            if ("EVENT_SWITCH_FIND".equals(event))
            {
                getMyInfo();
                findNewDynamic();
            }
            else if("EVENT_DYNAMIC_SHOW".equals(event))
            {
                findNewDynamic();
            }
        }
    }

    private void findNewDynamic()
    {
        // Only the first row tagged "dynamic_new" for the current user supplies the avatar.
        // executeSingle yields null when no row matches.
        DynamicInfo info = new Select().from(DynamicInfo.class).where(" commend2 = ? and currentUserId = ? ","dynamic_new", MyApp.getUserId_2()).executeSingle();
        if(info == null)
        {
            // INVISIBLE rather than GONE keeps the avatar's space in the layout.
            rl_userHead.setVisibility(View.INVISIBLE);
        }
        else
        {
            rl_userHead.setVisibility(View.VISIBLE);
            GlideUtils.showRound(getActivity(),Config.getImageOrVideoPath(BaseUtil.getStringValue(info.userHeadIcon)),iv_userHead,5);
        }

        // Unread dynamics are rows whose isRead is "0" for the current user, and their number
        // becomes the badge.
        List<DynamicInfo> list = new Select().from(DynamicInfo.class).where(" isRead = ? and currentUserId = ? ","0",MyApp.getUserId_2()).execute();
        if(list == null || list.size() <=0)
        {
            tv_count.setVisibility(View.INVISIBLE);
        }
        else
        {
            tv_count.setVisibility(View.VISIBLE);
            // The badge is capped, so 150 unread rows show "99" while 42 show "42".
            tv_count.setText((list.size() <= 99 ? list.size() : 99)+"");
        }
    }

    private void getMyInfo()
    {
        // No parameters are posted. The response is handled only on success, and the menu is
        // rebuilt only when the body carries menusDiscover.
        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(),"%s/my/info"),
                null,new LoadingCallback<UserInfoResult>(getActivity(),false,null)
        {
            @Override
            public void success(UserInfoResult result)
            {
                if(result != null && result.body != null && result.body.menusDiscover != null)
                {
                    updateUI(result.body.menusDiscover);
                }
            }
        });
    }

    private void updateUI(ArrayList<Menu> menus)
    {
        // Cleared first, so repeated refreshes on resume or events replace rows instead of
        // appending duplicates.
        ll_content.removeAllViews();
        if(menus != null && menus.size() > 0)
        {
            for (Menu menu : menus)
            {
                View view = View.inflate(getActivity(), R.layout.tab_find_fmt_item, null);
                View line = view.findViewById(R.id.tab_find_item_line);
                View rl = view.findViewById(R.id.tab_find_item_rl);
                ImageView iv_icon = (ImageView) view.findViewById(R.id.tab_find_item_iv_icon);
                TextView tv_name = (TextView) view.findViewById(R.id.tab_find_item_tv_name);
                // A row shows its top divider only when menuNewline is exactly 1.
                line.setVisibility(menu.menuNewline == 1?View.VISIBLE:View.GONE);

                String path = Config.getImageOrVideoPath(BaseUtil.getStringValue(menu.menuIcon));
                Glide.with(this).load(path).into(iv_icon);
                tv_name.setText(BaseUtil.getStringValue(menu.menuName));

                // The menu is stored as the tag and read back in the click handler. A click does
                // nothing while no current user is available.
                view.setTag(menu);
                view.setOnClickListener(v -> {
                    Menu bean = (Menu) v.getTag();
                    if (bean != null && MyApp.getUser_2() != null) {
                        MenuUtils.openMenu(getActivity(), bean, new MenuParam(MyApp.getUser_2().org));
                    }
                });

                ll_content.addView(view);
            }
        }
    }

    private void initStatusView()
    {
        // The cast requires view_status to sit inside a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_status
                .getLayoutParams();

        params.height = MyApp.STATUS_HEIGHT;
        view_status.setLayoutParams(params);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.tab_find_rl_xfq)
        {
            DynamicListAct.show(getActivity(),1);
        }
    }
}
