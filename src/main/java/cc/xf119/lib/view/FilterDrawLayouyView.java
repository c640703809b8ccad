/*
 * Builds a filter drawer inside the activity's common_filter_ext container, showing each
 * FilterInfo from the third on as a titled group of tappable tags. Tapping a tag toggles it in
 * mSelectedMap under the filter's field, then rebuilds the whole drawer so every tag's style
 * matches the selection. Reset clears the selection and OK keeps it, and both then call doFilter
 * on the activity. getmParamMap turns the current selection into one comma-joined value string per
 * field.
 */
package cc.xf119.lib.view;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.bean.FilterInfo;
import cc.xf119.lib.bean.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterDrawLayouyView {
    private BaseAct mAct;
    private List<FilterInfo> mInfos;
    private LinearLayout ll_content;
    /**
     * Rebuilt from scratch on each getmParamMap call, so it only mirrors mSelectedMap at that
     * moment.
     */
    private Map<String, String> mParamMap = new HashMap();
    /**
     * The only selection state: chosen KeyValues per filter field, read by updateUI to style tags
     * and by getmParamMap to build parameters.
     */
    private Map<String, List<KeyValue>> mSelectedMap = new HashMap();

    public FilterDrawLayouyView(BaseAct mAct, List<FilterInfo> mInfos) {
        this.mAct = mAct;
        this.mInfos = mInfos;
        // The activity's layout must already contain common_filter_ext, because initView looks it
        // up and adds the drawer to it.
        initView();
    }

    private void initView() {
        LinearLayout ll_filter_ext = (LinearLayout) mAct.findViewById(R.id.common_filter_ext);

        View view = View.inflate(mAct, R.layout.common_list_filter_drawlayout, null);

        View view_reset = view.findViewById(R.id.filter_drawlayout_reset);
        View view_ok = view.findViewById(R.id.filter_drawlayout_ok);
        view_reset.setOnClickListener(v -> {
            // Clearing before updateUI makes every tag redraw unselected, and clearing before
            // doFilter means the filter sees an empty selection.
            mSelectedMap.clear();
            updateUI();
            if (mAct != null) {
                mAct.doFilter();
            }
        });
        view_ok.setOnClickListener(v -> {
            if (mAct != null) {
                mAct.doFilter();
            }
        });

        ll_content = (LinearLayout) view.findViewById(R.id.filter_drawlayout_ll_content);

        ll_filter_ext.addView(view);

        updateUI();
    }

    private void updateUI() {
        // Every call recreates all group and tag views, so no view survives between taps; all
        // state lives in mSelectedMap.
        ll_content.removeAllViews();
        // Only the filters from the third one on are shown in the drawer
        if (mInfos != null && mInfos.size() > 2) {
            // With five infos, indices 2, 3 and 4 each get a group followed by a divider from
            // getLineView.
            for (int i = 2; i < mInfos.size(); i++) {
                FilterInfo info = mInfos.get(i);
                ll_content.addView(getSubView(info));
                ll_content.addView(mAct.getLineView());
            }
        }
    }

    private View getSubView(FilterInfo info) {
        View view = View.inflate(mAct, R.layout.filter_drawlayout_view_one, null);
        LinearLayout ll_title = (LinearLayout) view.findViewById(R.id.filter_drawlayout_view_ll_title);
        TextView tv_title = (TextView) view.findViewById(R.id.filter_drawlayout_view_tv);
        TextView tv_mutil = (TextView) view.findViewById(R.id.filter_drawlayout_view_tv_mutil);

        ll_title.setVisibility(!TextUtils.isEmpty(info.display) ? View.VISIBLE : View.GONE);
        tv_title.setText(BaseUtil.getStringValue(info.display));
        tv_mutil.setVisibility(info.multiple ? View.VISIBLE : View.GONE);

        FlowLayout fl = (FlowLayout) view.findViewById(R.id.filter_drawlayout_view_tag);
        fl.removeAllViews();
        List<KeyValue> kvs = info.getKeyValues();
        if (kvs != null && kvs.size() > 0) {
            fl.setVisibility(View.VISIBLE);
            List<KeyValue> keyValues = mSelectedMap.get(info.field);
            for (KeyValue kv : kvs) {
                View item_view = View.inflate(mAct, R.layout.unit_filter_item, null);
                TextView tv = (TextView) item_view.findViewById(R.id.unit_filter_item_tv);
                tv.setTag(kv);
                tv.setText(kv.key);
                // A tag is drawn selected only when its KeyValue is in the list stored for
                // info.field.
                if (keyValues != null && keyValues.contains(kv)) {
                    tv.setBackgroundResource(R.drawable.unit_filter_tv_border_selected);
                    tv.setTextColor(ContextCompat.getColor(mAct, R.color.status_default));
                } else {
                    tv.setBackgroundResource(R.drawable.unit_filter_tv_border_normal);
                    tv.setTextColor(ContextCompat.getColor(mAct, R.color.text_color_a0));
                }
                // The first tap on a field creates its list, and tapping a selected tag removes
                // it. For a single-choice filter with A selected, tapping B clears the list and
                // leaves [B], while a multiple filter gives [A, B]. Removing the last tag leaves
                // an empty list in the map, which getmParamMap then skips.
                tv.setOnClickListener(v -> {
                    List<KeyValue> list = mSelectedMap.get(info.field);
                    if (list == null) {
                        list = new ArrayList<>();
                        list.add(kv);
                        mSelectedMap.put(info.field, list);
                    } else {
                        if (list.contains(kv)) {
                            list.remove(kv);
                        } else {
                            if (!info.multiple) {
                                list.clear();
                            }
                            list.add(kv);
                        }
                    }
                    // Rebuilds all groups so the tapped tag, and any tag cleared by a
                    // single-choice switch, restyle.
                    updateUI();
                });
                fl.addView(item_view);
            }
        } else {
            fl.setVisibility(View.GONE);
        }
        return view;
    }

    protected Map<String, String> getmParamMap() {
        if (mParamMap == null) {
            mParamMap = new HashMap<>();
        }
        // Clearing drops fields that were deselected since the last call.
        mParamMap.clear();

        if (mSelectedMap != null && mSelectedMap.size() > 0) {
            for (Map.Entry<String, List<KeyValue>> entry : mSelectedMap.entrySet()) {
                String paramName = entry.getKey();
                List<KeyValue> list = entry.getValue();
                StringBuilder sb = new StringBuilder("");
                if (list != null && list.size() > 0) {
                    for (KeyValue kv : list) {
                        if (kv != null && !TextUtils.isEmpty(kv.value)) {
                            // Each non-empty value is added with a leading comma, so values "1",
                            // "" and "3" build ",1,3", and deleteCharAt(0) leaves "1,3".
                            sb.append(",").append(kv.value);
                        }
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(0);
                }
                String paramValue = sb.toString();
                // Fields with no usable value, such as an emptied list, are left out rather than
                // stored as empty strings.
                if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramValue)) {
                    mParamMap.put(paramName, sb.toString());
                }
            }
        }
        return mParamMap;
    }
}
