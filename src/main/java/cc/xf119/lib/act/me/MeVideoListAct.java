/*
 * Lists the user's cameras and starts adding one from a QR scan. The list reloads from the webcam
 * list endpoint on every onResume, so returning from an add or edit screen refreshes it. A scan
 * result returned under REQUEST_CODE is handed to DeviceAddUtil.
 */
package cc.xf119.lib.act.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.MeVideoListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.MyVideoListResult;
import cc.xf119.lib.bean.WebCamsForMe;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.lechange.manager.DeviceAddUtil;
import cc.xf119.lib.libs.zxing.activity.CaptureAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeVideoListAct extends BaseAct{
    public static final int REQUEST_CODE = 20;
    public static void show(Context context){
        Intent intent = new Intent(context, MeVideoListAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.me_video_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_video_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("设备管理");
        mTVTopRight.setText("添加");
        // The scanner's result comes back to onActivityResult under REQUEST_CODE.
        mTVTopRight.setOnClickListener(view -> startActivityForResult(new Intent(this, CaptureAct.class), REQUEST_CODE));
        // The adapter starts with the empty list, and loadUnitDetail later swaps in the server
        // list.
        mAdapter = new MeVideoListAdapter(this, mInfos);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after processLogic on first start and again on every return, so mAdapter already
        // exists when success runs.
        loadUnitDetail();
    }

    public void loadUnitDetail(){
        Map<String,String> map = new HashMap<>();
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/my/webcam/list"), map, new LoadingCallback<MyVideoListResult>(this, false, null) {

            @Override
            public void success(MyVideoListResult result) {
                // A null result or body keeps the list already shown.
                if(result != null && result.body != null){
                    mInfos = result.body;
                    mAdapter.setList(mInfos);
                }
            }
        });
    }


    private MeVideoListAdapter mAdapter;
    private List<WebCamsForMe> mInfos = new ArrayList<>();
    RecyclerView mRecyclerView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored, and a blank scan string is skipped as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE: {
                    String scanResult = data.getExtras().getString("result");
                    if(!TextUtils.isEmpty(scanResult)){
                        // The instance is not kept; building it with mode 2 and the scan text is
                        // the only call made here.
                        new DeviceAddUtil(this, 2, scanResult);
                    }
                }
                break;
            }
        }
    }
}
