/*
 * Renders a read-only detail view of one group of dynamic properties into a LinearLayout, and
 * first saves the group's properties to the local database. initGroupView adds a group header,
 * saves every property in one ActiveAndroid transaction, then picks a row builder from each
 * property's propType. Each row builder and the header set themselves GONE when there is no value
 * to show. initGroupView adds only visible rows, each with a divider above it, so properties
 * without a value leave no trace in the layout.
 */
package cc.xf119.lib.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.bean.BasicDefGroup;
import cc.xf119.lib.bean.BasicDefInfo;

import com.activeandroid.ActiveAndroid;

import java.util.List;

/**
 * Stateless static helpers; every call inflates new views from the Context it is given.
 */
public class DynamicDatasDetailUtils {

    // 文本
    private final static String TYPE_TEXT = "text";
    // 带数字的文本
    private final static String TYPE_NUMBER = "number";
    // 不带符号的文本
    private final static String TYPE_SIGNLESS = "signless";
    // 手机号码
    private final static String TYPE_PHONE = "phone";
    // 开关
    private final static String TYPE_SWITCH = "switch";
    // 多行文本
    private final static String TYPE_MULTILINE = "multiline";

    /**
     * <p>描述：初始化每个属性组中的内容</p>
     */
    public static void initGroupView(Context context, LinearLayout ll_content, BasicDefGroup groupInfo) {
        View group_title = getGroupTitle(context, groupInfo);
        // The header is added even when getGroupTitle has hidden it, so each group always
        // contributes one header child to ll_content.
        ll_content.addView(group_title);
        List<BasicDefInfo> props = groupInfo.props;
        // Properties are written before any view is built; a null or empty list skips the save and
        // also yields no rows below.
        savePropsList(props);
        if (props != null && props.size() > 0) {
            for (BasicDefInfo prop : props) {
                if (prop != null) {
                    View view = null;
                    String propType = prop.propType;
                    // A property with an empty propType gets no view at all, while an unknown
                    // non-empty type still falls through to the default text row.
                    if (!TextUtils.isEmpty(propType)) {
                        switch (propType) {
                            case TYPE_TEXT:// 文本
                            case TYPE_NUMBER:// 带数字的文本
                            case TYPE_SIGNLESS:// 不带符号的文本
                            case TYPE_PHONE:// 手机号码
                                view = getInputItem(context, prop);
                                break;
                            case TYPE_SWITCH:// 开关
                                view = getSwitchItem(context, prop);
                                break;
                            case TYPE_MULTILINE:// 多行文本
                                view = getMultiInputItem(context, prop);
                                break;
                            default:// 文本
                                view = getInputItem(context, prop);
                                break;
                        }
                    }
                    // Hidden rows are dropped together with their divider. Example: three props
                    // with values "", "5", "" add exactly one divider followed by one row.
                    if (view != null && view.getVisibility() == View.VISIBLE) {
                        ll_content.addView(getLineView(context));
                        ll_content.addView(view);
                    }
                }
            }
        }
    }

    /**
     * <p>描述：自定义组标题</p>
     */
    public static View getGroupTitle(Context context, BasicDefGroup group) {
        View view = View.inflate(context, R.layout.dynamic_view_group_title, null);
        TextView tv_title = (TextView) view.findViewById(R.id.dynamic_view_group_title_tv_title);
        // titleDisplay is a Boolean object, so a null flag counts as hidden; the name must also be
        // non-empty.
        tv_title.setVisibility(group != null && group.titleDisplay != null && group.titleDisplay && !TextUtils.isEmpty(group.name) ? View.VISIBLE : View.GONE);
        tv_title.setText(BaseUtil.getStringValue(group.name));
        // The whole header, title included, stays GONE unless at least one property in the group
        // has a non-empty propValue, so a header never appears over an empty group.
        boolean isVisibility = false;
        if (group.props != null && group.props.size() > 0) {
            for (BasicDefInfo prop:group.props) {
                if (prop != null && !TextUtils.isEmpty(prop.propValue)) {
                    isVisibility = true;
                    break;
                }
            }
        }
        view.setVisibility(!isVisibility ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * <p>描述：开关</p>
     */
    public static View getSwitchItem(Context context, final BasicDefInfo prop) {
        View view = null;
        // A switch needs at least two options; with fewer, null is returned and initGroupView adds
        // nothing. The detail row shows the stored value text, not the options.
        if (prop.options != null && prop.options.size() >= 2) {
            view = View.inflate(context, R.layout.dynamic_switch_item_detail, null);
            TextView tv_title = (TextView) view.findViewById(R.id.switch_item_tv_key);
            TextView tv_value = (TextView) view.findViewById(R.id.switch_item_tv_value);
            tv_title.setText(BaseUtil.getStringValue(prop.propName));// 属性名称
            tv_value.setText(BaseUtil.getStringValue(prop.propValue));// 属性值
            view.setVisibility(!TextUtils.isEmpty(prop.propValue) ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * <p>描述：多行文本输入类型</p>
     */
    public static View getMultiInputItem(Context context, final BasicDefInfo prop) {
        View view = null;
        if (prop != null) {
            view = View.inflate(context, R.layout.dynamic_multi_input_detail, null);
            TextView tv_key = (TextView) view.findViewById(R.id.dynamic_multi_input_tv_key);
            TextView tv_unit = (TextView) view.findViewById(R.id.dynamic_multi_input_tv_unit);
            TextView tv_value = (TextView) view.findViewById(R.id.dynamic_multi_input_tv_value);
            tv_key.setText(BaseUtil.getStringValue(prop.propName));
            // Here the unit is wrapped in parentheses, while the single-line row at 142 shows it
            // bare.
            tv_unit.setText(!TextUtils.isEmpty(prop.propUnit) ? "(" + prop.propUnit + ")" : "");
            tv_value.setText(BaseUtil.getStringValue(prop.propValue));
            view.setVisibility(!TextUtils.isEmpty(prop.propValue) ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * <p>描述：默认文本类型</p>
     */
    public static View getInputItem(Context context, final BasicDefInfo prop) {
        View view = null;
        if (prop != null) {
            view = View.inflate(context, R.layout.dynamic_single_input_detail, null);
            TextView tv_key = (TextView) view.findViewById(R.id.dynamic_single_input_tv_key);
            TextView tv_unit = (TextView) view.findViewById(R.id.dynamic_single_input_tv_unit);
            TextView tv_value = (TextView) view.findViewById(R.id.dynamic_single_input_tv_value);
            tv_key.setText(BaseUtil.getStringValue(prop.propName));
            tv_unit.setText(!TextUtils.isEmpty(prop.propUnit) ? prop.propUnit : "");
            tv_value.setText(BaseUtil.getStringValue(prop.propValue));
            view.setVisibility(!TextUtils.isEmpty(prop.propValue) ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * <p>描述：批量保存属性数据</p>
     */
    private static void savePropsList(List<BasicDefInfo> props) {
        if (props != null && props.size() > 0) {
            // All saves share one transaction. endTransaction in finally always closes it, and a
            // save that throws skips setTransactionSuccessful, so the batch is not committed.
            ActiveAndroid.beginTransaction();
            try {
                for (BasicDefInfo prop:props) {
                    prop.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    /**
     * <p>描述：生成分割线</p>
     */
    public static View getLineView(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xffdfdfdf);
        // The divider is full width and 0.3 dp high, converted to pixels through BaseAct.dip2px.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseAct.dip2px(context, 0.3f));
        line.setLayoutParams(mLayoutParams);
        return line;
    }
}
