/*
 * Lets a user start a drill for an existing setup. show() passes the setup id, disaster
 * description, scheme and unit name as extras param_1 to param_4, and processLogic() reads them
 * back with the same keys to fill the header texts and pre-fill the editable scheme. Participants
 * are picked in PersonSelectAct and come back through onActivityResult() into mSelectedList, which
 * saveDisaster() turns into the create request. A successful create opens DrillRecordAddAct for
 * the new drill id and closes this screen, and a receiver for the "KILL_DRILL" broadcast lives
 * from processLogic() until onDestroy().
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.PersonSelectAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DrillDetailResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.receiver.DrillFinishReceiver;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrillAddAct extends BaseAct {

    private DrillFinishReceiver mDrillFinishReceiver;

    /**
     * The extra keys must match the reads in processLogic(): setup id goes to param_1, disaster to
     * param_2, scheme to param_3 and unit name to param_4, so swapping two arguments swaps what
     * the screen shows.
     */
    public static void show(Context mContext,
                            String mSetupId,String mSetupDisaster,String mSetupScheme,String mUnitName) {
        Intent localIntent = new Intent(mContext, DrillAddAct.class);
        localIntent.putExtra("param_1", mSetupId);
        localIntent.putExtra("param_2", mSetupDisaster);
        localIntent.putExtra("param_3", mSetupScheme);
        localIntent.putExtra("param_4", mUnitName);
        mContext.startActivity(localIntent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.drill_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle,mTVTopRight);
    }

    TextView tv_unit_name,tv_miaosu;
    EditText et_title,et_fangan;
    TextView tv_persion;
    RelativeLayout rl_select_persion;

    @Override
    protected void findViews() {
        tv_unit_name = (TextView) findViewById(R.id.drill_tv_unit_name);
        tv_miaosu = (TextView) findViewById(R.id.drill_tv_miaosu);

        et_title = (EditText) findViewById(R.id.drill_et_title);
        et_fangan = (EditText) findViewById(R.id.drill_et_fangan);

        rl_select_persion = (RelativeLayout) findViewById(R.id.drill_rl_select_persion);
        tv_persion = (TextView) findViewById(R.id.drill_add_tv_persion);

    }

    @Override
    protected void setListener() {
        setOnclickListener(this,new int[]{R.id.drill_rl_select_persion});
    }

    @Override
    protected void processLogic() {
        setTopTitle("添加演练");
        mTVTopRight.setText("开始演练");

        mSetupId = ActUtil.getString(this,"param_1");
        mSetupDisaster = ActUtil.getString(this,"param_2");
        mScheme = ActUtil.getString(this,"param_3");
        mUnitName = ActUtil.getString(this,"param_4");
        tv_unit_name.setText("单位名称："+mUnitName);
        tv_miaosu.setText("灾情设定描述："+mSetupDisaster);

        et_fangan.setText(mScheme);

        // Registered here and unregistered in onDestroy(); Android throws when unregistering a
        // receiver that was never registered, so onDestroy() depends on this step having run.
        mDrillFinishReceiver = new DrillFinishReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("KILL_DRILL");
        registerReceiver(mDrillFinishReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDrillFinishReceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The top-right text is matched by reference rather than by id; processLogic() labels it
        // "开始演练" and a click submits the drill.
        if(v == mTVTopRight){
            saveDisaster();
        }else if(v.getId() == R.id.drill_rl_select_persion){
            // The current selection is passed along, and the chosen users are read back in
            // onActivityResult() from the "list" extra.
            PersonSelectAct.show(this,mSelectedList,100);
        }
    }

    /**
     * Participants for the new drill; replaced as a whole by each picker result and read by
     * saveDisaster().
     */
    private ArrayList<UserInfo> mSelectedList = new ArrayList<UserInfo>();
    public String	mSetupId,mUnitName,mSetupDisaster,mScheme;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null returned list leaves mSelectedList empty and the label blank, so saveDisaster()
        // will refuse with the participant prompt. Names are joined with a trailing 、, for example
        // users A and B show as "A、B、".
        if(resultCode == RESULT_OK && data != null){
            ArrayList<UserInfo> infos = (ArrayList<UserInfo>) data.getSerializableExtra("list");
            mSelectedList.clear();
            if(infos != null){
                mSelectedList = infos;
                String name = "";
                for(UserInfo info : infos){
                    name = name + info.realname+"、";
                }
                tv_persion.setText(name);
            }else{
                tv_persion.setText("");
            }

        }
    }

    /**
     * Checks title, then scheme, then participants, stopping at the first failure with a toast;
     * only the first two checks also move focus to the offending field.
     */
    public void saveDisaster() {
        String title = et_title.getText().toString().trim();
        String fangan = et_fangan.getText().toString().trim();
        if(TextUtils.isEmpty(title)){
            toast("请输入标题！");
            et_title.requestFocus();
            return;
        }
        if(TextUtils.isEmpty(fangan)){
            toast("请输入处理方案！");
            et_fangan.requestFocus();
            return;
        }
        if(mSelectedList == null || mSelectedList.size() <= 0){
            toast("请选择参与人！");
            return;
        }

        // Each id is followed by a comma, so ids 7 and 9 are sent in arrUserId as "7,9,".
        String userIds = "";
        for(UserInfo info : mSelectedList){
            userIds = userIds + info.userId + ",";
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("title", title);
        map.put("setupId", mSetupId);
        map.put("scheme", fangan);
        map.put("arrUserId", userIds);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/drill/create"), map, new LoadingCallback<DrillDetailResult>(this,null) {
            @Override
            public void success(DrillDetailResult result) {
                // Only a non-empty drillId moves on to recording; any other successful response
                // leaves the user on this screen without a message.
                if(result != null && result.body!= null && !TextUtils.isEmpty(result.body.drillId)){
                    DrillRecordAddAct.show(DrillAddAct.this,result.body.drillId);
                    finish();
                }
            }
        });

    }
}
