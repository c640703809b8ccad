/*
 * Builds editable rows for one group of dynamic properties and writes every change straight back
 * to the local database. initGroupView adds a header, saves all of the group's properties in one
 * transaction, then builds a row for each property from its propType and appends a divider after
 * it. Each row's listeners call updateValue. updateValue looks up the stored record by groupName
 * and propName and changes only a record it finds, so the batch save in initGroupView is what
 * supplies those records. Switch rows also write their starting state back while they are built,
 * before the user touches anything.
 */
package cc.xf119.lib.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.bean.BasicDefGroup;
import cc.xf119.lib.bean.BasicDefInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Stateless static helpers; the only shared state is the database rows that the listeners update.
 */
public class DynamicDatasUpdateUtils {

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
        // Unlike the detail view, this header's visibility depends only on titleDisplay and the
        // name, not on whether any value is filled in.
        View group_title = getGroupTitle(context, groupInfo);
        ll_content.addView(group_title);
        List<BasicDefInfo> props = groupInfo.props;
        // Saving first gives updateValue stored records to match by groupName and propName when
        // the listeners fire.
        savePropsList(props);
        if (props != null && props.size() > 0) {
            for (BasicDefInfo prop : props) {
                if (prop != null) {
                    View view = null;
                    String propType = prop.propType;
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
                    // Every non-null row is added whatever its value, so empty fields stay
                    // editable; here the divider goes after the row rather than before it.
                    if (view != null) {
                        ll_content.addView(view);
                        ll_content.addView(getLineView(context));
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
        tv_title.setVisibility(group != null && group.titleDisplay != null && group.titleDisplay && !TextUtils.isEmpty(group.name) ? View.VISIBLE : View.GONE);
        tv_title.setText(BaseUtil.getStringValue(group.name));
        return view;
    }

    /**
     * <p>描述：开关</p>
     */
    public static View getSwitchItem(Context context, final BasicDefInfo prop) {
        View view = null;
        // With fewer than two options, null is returned and initGroupView adds neither row nor
        // divider.
        if (prop.options != null && prop.options.size() >= 2) {
            view = View.inflate(context, R.layout.dynamic_switch_item, null);
            TextView tv_title = (TextView) view.findViewById(R.id.switch_item_tv_key);
            TextView tv_unit = (TextView) view.findViewById(R.id.dynamic_multi_input_tv_unit);
            View view_required = view.findViewById(R.id.switch_item_view_required);
            final ImageView iv_value = (ImageView) view.findViewById(R.id.switch_item_iv_value);
            tv_title.setText(BaseUtil.getStringValue(prop.propName));// 属性名称
            tv_unit.setText(!TextUtils.isEmpty(prop.propUnit) ? "(" + prop.propUnit + ")" : "");// 单位
            view_required.setVisibility(prop.required ? View.VISIBLE : View.GONE);
            iv_value.setImageResource(R.drawable.icon_m_x_1);
            final String op1 = prop.options.get(0);
            final String op2 = prop.options.get(1);
            String value = prop.propValue;
            // The first option is the "on" state (icon_m_x_2); any other value, including an empty
            // one, maps to the second option. Example: with options ["Yes","No"], the value "yes"
            // matches op1 ignoring case and shows icon 2 with tag "Yes", while "maybe" shows icon
            // 1, gets tag "No", and "No" is written back.
            if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase(op1)) {
                iv_value.setImageResource(R.drawable.icon_m_x_2);
                iv_value.setTag(op1);
                // Writing during the build stores exactly one of the two options, as spelled in
                // the options list.
                updateValue(prop.groupName, prop.propName, op1);
            } else {
                iv_value.setImageResource(R.drawable.icon_m_x_1);
                iv_value.setTag(op2);
                updateValue(prop.groupName, prop.propName, op2);
            }
            // The tag, not prop.propValue, carries the current state between clicks. Each click
            // flips tag, icon and stored value to the other option.
            iv_value.setOnClickListener(v -> {
                String tag = (String) iv_value.getTag();
                if (tag.equalsIgnoreCase(op1)) {
                    iv_value.setImageResource(R.drawable.icon_m_x_1);
                    iv_value.setTag(op2);
                    Log.e("DynamicDatas", "当前值：" + op2);
                    updateValue(prop.groupName, prop.propName, op2);
                } else {
                    iv_value.setImageResource(R.drawable.icon_m_x_2);
                    iv_value.setTag(op1);
                    Log.e("DynamicDatas", "当前值：" + op1);
                    updateValue(prop.groupName, prop.propName, op1);
                }
            });
        }
        return view;
    }

    /**
     * <p>描述：多行文本输入类型</p>
     */
    public static View getMultiInputItem(Context context, final BasicDefInfo prop) {
        View view = null;
        if (prop != null) {
            view = View.inflate(context, R.layout.dynamic_multi_input, null);
            TextView tv_key = (TextView) view.findViewById(R.id.dynamic_multi_input_tv_key);
            TextView tv_unit = (TextView) view.findViewById(R.id.dynamic_multi_input_tv_unit);
            View view_required = view.findViewById(R.id.dynamic_multi_input_view_required);
            final EditText et_value = (EditText) view.findViewById(R.id.dynamic_multi_input_et_value);
            tv_key.setText(BaseUtil.getStringValue(prop.propName));// 属性名称
            tv_unit.setText(!TextUtils.isEmpty(prop.propUnit) ? "(" + prop.propUnit + ")" : "");// 单位
            view_required.setVisibility(prop.required ? View.VISIBLE : View.GONE);
            // The text is filled in before the watcher is attached, so loading the stored value
            // does not trigger a write.
            et_value.setText(BaseUtil.getStringValue(prop.propValue));// 属性值
            // Every change writes the trimmed text to the database at once; an edit that leaves
            // only spaces stores "".
            et_value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    String text = et_value.getText().toString().trim();
                    updateValue(prop.groupName, prop.propName, text);
                }
            });
        }
        return view;
    }

    /**
     * <p>描述：默认文本类型</p>
     */
    public static View getInputItem(Context context, final BasicDefInfo prop) {
        View view = null;
        if (prop != null) {
            view = View.inflate(context, R.layout.dynamic_single_input, null);
            TextView tv_key = (TextView) view.findViewById(R.id.dynamic_single_input_tv_key);
            TextView tv_unit = (TextView) view.findViewById(R.id.dynamic_single_input_tv_unit);
            View view_required = view.findViewById(R.id.dynamic_single_input_view_required);
            final EditText et_value = (EditText) view.findViewById(R.id.dynamic_single_input_et_value);
            final ImageView iv_arrow = (ImageView) view.findViewById(R.id.dynamic_single_input_iv_arrow);
            tv_key.setText(BaseUtil.getStringValue(prop.propName));// 属性名称
            tv_unit.setText(!TextUtils.isEmpty(prop.propUnit) ? "(" + prop.propUnit + ")" : "");// 单位
            view_required.setVisibility(prop.required ? View.VISIBLE : View.GONE);
            et_value.setText(BaseUtil.getStringValue(prop.propValue));// 属性值
            // When options exist, the field becomes a picker: it cannot take focus, an arrow is
            // shown, and a tap opens a sheet.
            if (prop.options != null && prop.options.size() > 0) {
                iv_arrow.setVisibility(View.VISIBLE);
                et_value.setFocusable(false);
                et_value.setHint("请选择" + BaseUtil.getStringValue(prop.propName));
                et_value.setOnClickListener(v -> {
                    // A new dialog is built on each tap, with one sheet item for each option in
                    // list order.
                    OarageSheetDialog dialog = new OarageSheetDialog(context).builder().setTitle("选择").setCancelable(true).setCanceledOnTouchOutside(true);
                    for (final String str : prop.options) {
                        dialog.addSheetItem(str, OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Picking the option whose text is "手动输入" turns the field into
                                // free input for good. The click listener is removed, so the sheet
                                // cannot be reopened, and the keyboard type is taken from
                                // propType.
                                if (str.equalsIgnoreCase("手动输入")) {
                                    iv_arrow.setVisibility(View.GONE);
                                    et_value.setFocusable(true);
                                    et_value.setFocusableInTouchMode(true);
                                    et_value.setOnClickListener(null);
                                    et_value.setInputType(getInputType(prop.propType));
                                    et_value.setHint("请输入");
                                    et_value.requestFocus();
                                    // The text is cleared before the watcher below exists, so the
                                    // explicit updateValue on the next line is what stores the
                                    // empty value.
                                    et_value.setText("");
                                    updateValue(prop.groupName, prop.propName, "");
                                    // From here on, each edit is saved through this watcher, as in
                                    // the plain-input branch.
                                    et_value.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) { }
                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            String text = et_value.getText().toString().trim();
                                            updateValue(prop.groupName, prop.propName, text);
                                        }
                                    });
                                } else {
                                    // No watcher is attached in the picker state, so the chosen
                                    // option is stored only by the explicit call below.
                                    et_value.setText(str);
                                    updateValue(prop.groupName, prop.propName, str);
                                }
                            }
                        });
                    }
                    dialog.show();
                });
            } else {
                // Without options the row is a plain input: it can take focus, its keyboard type
                // comes from propType, and each edit is saved.
                iv_arrow.setVisibility(View.GONE);
                et_value.setFocusable(true);
                et_value.setFocusableInTouchMode(true);
                et_value.setInputType(getInputType(prop.propType));
                et_value.requestFocus();
                et_value.setHint("请输入");
                et_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = et_value.getText().toString().trim();
                        updateValue(prop.groupName, prop.propName, text);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Maps propType, ignoring case, to a keyboard type. "number" allows decimals, "signless"
     * allows digits only, "phone" uses the phone pad, and anything else or empty gives plain text.
     * Example: "NUMBER" gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL.
     */
    private static int getInputType(String propType){
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (!TextUtils.isEmpty(propType)) {
            if (propType.equalsIgnoreCase(TYPE_NUMBER)) {// 带数字的文本
                inputType = InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL;
            } else if (propType.equalsIgnoreCase(TYPE_SIGNLESS)) {// 不带符号的文本
                inputType = InputType.TYPE_CLASS_NUMBER;
            } else if (propType.equalsIgnoreCase(TYPE_PHONE)) {// 手机号码
                inputType = InputType.TYPE_CLASS_PHONE;
            } else {
                inputType = InputType.TYPE_CLASS_TEXT;// 文本
            }
        } else {
            inputType = InputType.TYPE_CLASS_TEXT;// 文本
        }
        return inputType;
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
                for (BasicDefInfo prop : props) {
                    prop.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    private static void updateValue(String groupName, String propName, String value) {
        // Both values are bound as query parameters, and executeSingle returns a single matching
        // record. If none matches, the change is not stored anywhere.
        BasicDefInfo property = new Select().from(BasicDefInfo.class).where(" groupName = ? and propName = ? ", groupName, propName).executeSingle();
        if (property != null) {
            property.propValue = value;
            property.save();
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
