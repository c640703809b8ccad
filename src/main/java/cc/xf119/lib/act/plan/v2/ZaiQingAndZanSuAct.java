/*
 * Edits two free-text fields, the disaster setting and the tactical measures, and returns both to
 * the caller. show passes the current texts as param_1 and param_2, and processLogic copies them
 * into the two EditTexts. The top-right button runs save, which sends the trimmed texts back under
 * the same keys.
 */
package cc.xf119.lib.act.plan.v2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.utils.ActUtil;

/**
 * 灾情设定与战术措施填写页
 */
public class ZaiQingAndZanSuAct extends BaseAct {
    public static final int REQUEST_CODE = 11;
    EditText etZqsd;
    EditText etZscs;
    private String zqsd, zscs;

    public static void show(Activity c, String zqsd, String zscs) {
        Intent intent = new Intent(c, ZaiQingAndZanSuAct.class);
        intent.putExtra("param_1", zqsd);
        intent.putExtra("param_2", zscs);

        c.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.zq_and_zs_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        etZqsd = findViewById(R.id.et_zqsd);
        etZscs = findViewById(R.id.et_zscs);
    }

    @Override
    protected void setListener() {

    }


    @Override
    protected void processLogic() {
        setTopTitle("灾情设定");
        mTVTopRight.setText("确定");
        mTVTopRight.setOnClickListener(v-> save());
        // Whatever ActUtil.getString returns for each key becomes the starting text of its field.
        zqsd = ActUtil.getString(this, "param_1");
        zscs = ActUtil.getString(this, "param_2");
        etZqsd.setText(zqsd);
        etZscs.setText(zscs);
    }

    /**
     * Checks the disaster setting first, then the measures. The first field that is empty after
     * trimming gets a toast and focus, and nothing is returned. For example, a first field holding
     * only "  " stops here even if the second is filled.
     */
    private void save() {
        String zq = etZqsd.getText().toString().trim();
        if(TextUtils.isEmpty(zq)) {
            toast("请填写灾情设定");
            etZqsd.requestFocus();
            return;
        }
        String zs = etZscs.getText().toString().trim();
        if(TextUtils.isEmpty(zs)) {
            toast("请填写战术措施");
            etZscs.requestFocus();
            return;
        }
        // Result keys match the launch keys, so the caller reads them the same way it wrote them.
        Intent intent = new Intent();
        intent.putExtra("param_1", zq);
        intent.putExtra("param_2", zs);
        setResult(RESULT_OK, intent);
        finish();
    }
}
