/*
 * Lets the user edit the plan's other-matters text and hands it back to the caller. show starts
 * this screen for a result with REQUEST_CODE and passes the current text as param_1. The confirm
 * button returns the trimmed text as param_1 with RESULT_OK. An empty entry shows a toast and
 * keeps the screen open.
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

public class OtherItemAct extends BaseAct {

    /**
     * Callers match this code in onActivityResult to pick out the returned text.
     */
    public static final int REQUEST_CODE = 20;

    public static void show(Activity context, String otherMatters) {
        Intent intent = new Intent(context, OtherItemAct.class);
        intent.putExtra("param_1", otherMatters);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.other_item_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et = (EditText)findViewById(R.id.othre_item_et);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("注意事项");
        mTVTopRight.setText("确定");
        mTVTopRight.setOnClickListener(v->{
            save();
        });
        et.setText(ActUtil.getString(this, "param_1"));
    }

    /**
     * Leaving by back sets no result, so the caller receives RESULT_CANCELED and no text.
     */
    private void save() {
        // Whitespace-only input counts as empty and returns nothing.
        if (TextUtils.isEmpty(et.getText().toString().trim())) {
            toast("请输入注意事项");
            et.requestFocus();
        } else {
            Intent intent = new Intent();
            intent.putExtra("param_1", et.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    EditText et;
}
