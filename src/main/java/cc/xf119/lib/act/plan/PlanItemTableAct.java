/*
 * Adds or edits a table-type plan item made of title/content rows, and can delete an existing one.
 * processLogic reads plan id, item id, stored content and order from the Intent. updateUI parses
 * the content with getKeyValues into one editable row per pair, and addItemsView builds each row.
 * submit rebuilds the content text from the rows with getContentStr and posts it to itemModify.
 * The delete button only shows when an item id exists, and after a confirm dialog it posts to
 * itemDelete. Both requests close the screen on success.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlanItemTableAct extends BaseAct {
    private String mPlanId;
    private String mItemId;
    private String mContent;

    /**
     * Position sent with the item. It falls back to 0 when the caller's Intent lacks "param_4".
     */
    private int mOrderBy = 0;

    /**
     * Container holding one inflated row per table entry. getContentStr reads the rows in child
     * order, so that order becomes the saved order.
     */
    LinearLayout ll_items_content;
    LinearLayout ll_items_add;
    Button btn_delete;

    /**
     * An empty itemId means a new item. It decides the title, the delete button's visibility and
     * the success message.
     */
    public static void show(Context context, String planId, String itemId, String content, int orderBy) {
        Intent intent = new Intent(context, PlanItemTableAct.class);
        intent.putExtra("param_1", planId);
        intent.putExtra("param_2", itemId);
        intent.putExtra("param_3", content);
        intent.putExtra("param_4", orderBy);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_item_table_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        ll_items_content = (LinearLayout) findViewById(R.id.pit_ll_items_content);
        ll_items_add = (LinearLayout) findViewById(R.id.pit_ll_items_add);
        btn_delete = (Button) findViewById(R.id.pitt_btn_delete);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.pit_ll_items_add, R.id.pitt_btn_delete);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // A null title and content leave the new row blank, because addItemsView only fills fields
        // when both are non-empty.
        if (id == R.id.pit_ll_items_add) {
            //添加一个内容
            addItemsView(null, null);
        } else if (id == R.id.pitt_btn_delete) {
            new OarageAlertDialog(PlanItemTableAct.this).builder()
                    .setMsg("确定删除此模块？")
                    .setPositiveButton("确定", v1 -> {
                        delete();
                    }).setNegativeButton("取消", null).show();
        }
    }

    @Override
    protected void processLogic() {
        mPlanId = ActUtil.getString(this, "param_1");
        mItemId = ActUtil.getString(this, "param_2");
        mContent = ActUtil.getString(this, "param_3");
        mOrderBy = getIntent().getIntExtra("param_4", 0);

        // Deletion only makes sense for an item that already exists, so the button is hidden when
        // creating. This relies on findViews having already set btn_delete.
        btn_delete.setVisibility(TextUtils.isEmpty(mItemId) ? View.GONE : View.VISIBLE);

        setTopTitle(TextUtils.isEmpty(mItemId) ? "添加表格" : "编辑表格");
        mTVTopRight.setText("完成");
        mTVTopRight.setOnClickListener(v -> submit());

        updateUI();
    }

    private void updateUI() {
        // With no stored content no rows are built, and the user starts from an empty table.
        if (!TextUtils.isEmpty(mContent)) {
            List<KeyValue> list = getKeyValues(mContent);

            // Clears existing rows first, so a second call does not duplicate them.
            ll_items_content.removeAllViews();
            if (list != null && list.size() > 0) {
                for (KeyValue kv : list) {
                    addItemsView(kv.key, kv.value);
                }
            }
        }
    }

    /**
     * Parses the stored format: one "title#content" pair per line. A line is kept only when
     * splitting on "#" gives exactly two parts. For example "A#1\nB#2#3\nC#" yields only (A,1):
     * "B#2#3" has three parts, and "C#" has one because split drops the trailing empty string.
     */
    private List<KeyValue> getKeyValues(String content) {
        List<KeyValue> list = new ArrayList<KeyValue>();

        if (!TextUtils.isEmpty(content)) {
            String[] s = content.split("\n");
            if (s != null && s.length > 0) {
                for (String str : s) {
                    String[] ss = str.split("#");
                    if (ss != null && ss.length == 2) {
                        KeyValue kv = new KeyValue(ss[0], ss[1]);
                        list.add(kv);
                    }
                }
            }
        }

        return list;
    }

    /**
     * 提交
     */
    private void submit() {

        mContent = getContentStr();

        if (TextUtils.isEmpty(mContent)) {
            toast("表格不能为空！");
        } else {
            // itemType "4" and itemStyle "1" are sent as fixed values, and itemOrderby is the int
            // turned into text.
            Map<String, String> map = new HashMap<String, String>();
            map.put("planId", mPlanId);
            map.put("itemId", mItemId);
            map.put("itemType", "4");
            map.put("itemContent", mContent);
            map.put("itemStyle", "1");
            map.put("itemOrderby", "" + mOrderBy);

            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/itemModify"), map, new LoadingCallback<BaseResult>(this, true, null) {
                @Override
                public void success(BaseResult result) {
                    toast(TextUtils.isEmpty(mItemId) ? "添加成功！" : "修改成功！");
                    finish();
                }
            });
        }
    }

    /**
     * Builds the text that getKeyValues can read back. Each row's newlines become a space and "#"
     * becomes the full-width "＃", so every row yields exactly one line with one separator. A row
     * whose title or content is empty after trimming is skipped. Title "A" with content "x#y"
     * gives "A#x＃y\n".
     */
    private String getContentStr() {
        StringBuffer sb = new StringBuffer();

        if (ll_items_content != null && ll_items_content.getChildCount() > 0) {
            int count = ll_items_content.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = ll_items_content.getChildAt(i);

                EditText et_title = (EditText) v.findViewById(R.id.pit_items_et_title);
                EditText et_content = (EditText) v.findViewById(R.id.pit_items_et_content);

                String title = et_title.getText().toString().trim()
                        .replaceAll("[\\r\\n]+", " ").replace("#", "＃");
                String content = et_content.getText().toString().trim()
                        .replaceAll("[\\r\\n]+", " ").replace("#", "＃");

                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    sb.append(title).append("#").append(content).append("\n");
                }

            }

        }

        return sb.toString();
    }

    /**
     * 增加表格栏目
     */
    public void addItemsView(String title, String content) {

        View v = View.inflate(PlanItemTableAct.this, R.layout.plan_item_table_items, null);
        LinearLayout ll_remove = (LinearLayout) v.findViewById(R.id.pit_items_ll_remove);
        EditText et_title = (EditText) v.findViewById(R.id.pit_items_et_title);
        EditText et_content = (EditText) v.findViewById(R.id.pit_items_et_content);
        // Fields are filled only when both values are present. Otherwise the row stays blank.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            et_title.setText(title);
            et_content.setText(content);
        }

        // The row and its remove button share a random UUID tag. The click handler finds the row
        // by that tag rather than by index, because indexes shift as other rows are removed.
        String tag = UUID.randomUUID().toString();
        v.setTag(tag);
        ll_remove.setTag(tag);

        ll_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();

                if (!TextUtils.isEmpty(tag)) {
                    int count = ll_items_content.getChildCount();
                    // Removes the first child whose tag matches and stops. A row that is not found
                    // leaves the layout unchanged.
                    for (int i = 0; i < count; i++) {
                        View view = ll_items_content.getChildAt(i);
                        String t = (String) view.getTag();
                        if (!TextUtils.isEmpty(tag) && tag.equals(t)) {
                            ll_items_content.removeViewAt(i);
                            break;
                        }
                    }
                }

            }
        });

        ll_items_content.addView(v);

    }

    /**
     * Reached only through the confirm dialog, which can only open when the delete button is
     * visible, that is, when mItemId is non-empty.
     */
    private void delete() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("itemId", mItemId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/itemDelete"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("删除成功！");
                finish();
            }
        });

    }


}
