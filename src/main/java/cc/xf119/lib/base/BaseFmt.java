/*
 * Base fragment with shared helpers for subclasses: lookup of the common list views, activity
 * starts with a right-to-left slide, a page counter label, short toasts, and divider views sized
 * in dp. Its location callbacks are empty, so subclasses override only the ones they need.
 * initCommonViews must be called with the fragment's inflated view before setPageInfo can show
 * anything.
 */
package cc.xf119.lib.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.xf119.lib.R;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.interfaces.ILocationInfo;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

public abstract class BaseFmt extends Fragment implements IBaseField, ILocationInfo {

    public MaterialRefreshLayout mMaterialRefreshLayout;
    public RecyclerView mRecyclerView;
    public TextView common_tv_page;

    /**
     * The fields stay null if the layout lacks these ids, which is why setPageInfo checks the page
     * label for null.
     */
    public void initCommonViews(View view) {
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.common_list_refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.common_list_recycleView);
        common_tv_page = (TextView) view.findViewById(R.id.common_list_tv_page);
    }

    @Override
    public void startActivity(Intent intent) {

        // Starting through the host activity lets overridePendingTransition apply the slide.
        // getActivity() is null while the fragment is detached, so this call fails then.
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_start_in_right_left, R.anim.anim_start_out_right_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // Because the activity starts the request, the result goes to the activity's
        // onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.anim_start_in_right_left, R.anim.anim_start_out_right_left);
    }

    /**
     * 设置分页
     *
     * @param result
     */
    protected void setPageInfo(BaseResult result) {

        if (common_tv_page != null) {
            // The label is hidden when there is no result, no pagination, or no positive page
            // total.
            if (result == null || result.pagination == null || result.pagination.totalPages <= 0) {
                common_tv_page.setVisibility(View.INVISIBLE);
            } else {    // 正常显示总页数
                common_tv_page.setVisibility(View.VISIBLE);
                int cur = result.pagination.page;
                int total = result.pagination.totalPages;
                // The current page is capped at the total, so page 5 of 3 shows as 3 / 3. A page
                // below 1 is shown unchanged.
                if (cur >= total) {
                    cur = total;
                }
                common_tv_page.setText(cur + " / " + total);
            }

        }
    }

    protected void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void toast(int msg) {
        // The no-more-data message is suppressed; every other string resource is shown.
        if (msg != R.string.no_more_data) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public View getLineView(Context mContext){
        View lineView = new View(mContext);

        lineView.setBackgroundColor(0xfff0f0f0);

        // Thin divider of 0.5 dp: at density 1 this rounds to 1 px, and at density 3 to 2 px.
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dip2px(mContext, 0.5F));

        lineView.setLayoutParams(lineParam);

        return lineView;
    }

    public View getLineBroadView(Context mContext){
        View lineView = new View(mContext);

        lineView.setBackgroundColor(0xfff0f0f0);

        // Broad separator 10 dp high, for example 30 px at density 3.
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dip2px(mContext, 10F));

        lineView.setLayoutParams(lineParam);

        return lineView;
    }

    protected int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel instead of
        // truncating, so 0.5 dp at density 1 gives 1 and not 0.
        return (int) (dipValue * scale + 0.5f);
    }


    //--------------------------- ILocationInfo  -----------------------------//

    @Override
    public void getLocationLatLng(LatLng latLng) {

    }

    /**
     * Like getLocationLatLng above, these callbacks do nothing unless a subclass overrides them.
     */
    @Override
    public void getLocationCity(String city) {

    }

    @Override
    public void getLocationAddress(String address) {

    }

    @Override
    public void getLocation(BDLocation location) {

    }
}
