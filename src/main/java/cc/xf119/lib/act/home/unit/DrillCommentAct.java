/*
 * Posts a text comment on one drill: show() passes the drill id as param_1, processLogic() reads
 * it back and labels the top-right text "保存", and a click on that text validates the input and
 * sends the id and trimmed content to the comment endpoint.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class DrillCommentAct extends BaseAct {


    public static void show(Context mContext, String id) {
        Intent localIntent = new Intent(mContext, DrillCommentAct.class);
        localIntent.putExtra("param_1", id);
        mContext.startActivity(localIntent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.drill_comment_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle,mTVTopRight);
    }

    TextView et_content;

    @Override
    protected void findViews() {
        et_content = (TextView) findViewById(R.id.drill_comment_et_content);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("演练评论");
        mTVTopRight.setText("保存");
        mDrillId = ActUtil.getString(this,"param_1");
    }

    private String mDrillId;

    /**
     * Empty or whitespace-only content is rejected before any request is made, and focus goes back
     * to the input.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == mTVTopRight){
            String content = et_content.getText().toString().trim();
            if(TextUtils.isEmpty(content)){
                toast("请输入评论内容");
                et_content.requestFocus();
                return;
            }
            Map<String,String> map = new HashMap<String,String>();
            map.put("id",mDrillId);
            map.put("content",content);
            OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/unit/drill/comment"), map, new LoadingCallback<BaseResult>(this,null) {
                @Override
                public void success(BaseResult result) {
                    // The server marks success with code "00000": the screen toasts and closes,
                    // and when it was opened from DrillDetailAct that screen's onResume() reloads
                    // the detail so the new comment shows; any other code toasts the server's msg
                    // and keeps the typed text.
                    if(result != null){
                        if(result.code.equals("00000")){
                            toast("保存成功！");
                            finish();
                        }else{
                            toast(result.msg);
                        }
                    }
                }
            });
        }
    }

}
