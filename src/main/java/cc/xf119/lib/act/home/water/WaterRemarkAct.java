/*
 * Edits a remark in a screen started for a result. show() opens it with REQUEST_CODE and the
 * current remark. processLogic fills the text box with that remark. The "完成" button sends back the
 * trimmed text under the "Remark" extra with RESULT_OK, or warns and keeps focus on the box when
 * the text is empty.
 */
package cc.xf119.lib.act.home.water;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.utils.ActUtil;

public class WaterRemarkAct extends BaseAct {
    /**
     * The caller matches this code in its onActivityResult to read the "Remark" extra.
     */
    public static final int REQUEST_CODE = 10;

    EditText etContent;

    private String mRemark;


    public static void show(BaseAct act, String strRemark) {
        Intent intent = new Intent(act, WaterRemarkAct.class);
        intent.putExtra("param_1", strRemark);
        act.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.water_remark_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        etContent = (EditText) findViewById(R.id.water_remark_et_content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("备注");
        mTVTopRight.setText("完成");
        mTVTopRight.setOnClickListener(v ->{
            // Trimmed first, so text made only of whitespace counts as empty.
            mRemark = etContent.getText().toString().trim();
            if (TextUtils.isEmpty(mRemark)) {
                toast("请输入备注!");
                etContent.requestFocus();
            } else {
                Intent intent = new Intent();
                intent.putExtra("Remark", mRemark);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The button reads etContent when it is tapped, so an unedited pre-filled remark comes
        // back as it was, trimmed.
        mRemark = ActUtil.getString(this, "param_1");
        etContent.setText(mRemark);
    }
}
