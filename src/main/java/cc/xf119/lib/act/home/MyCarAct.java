/*
 * Shows one vehicle's header (icon, name, plate and station) above a fixed grid of six function
 * entries. show passes the id under "param_1", and processLogic reads it back, builds the menu
 * list, starts the detail request and binds the grid. The request posts to %s/user/detail with the
 * id as userId and include set to car,live,location; on success updateUI fills the header. Tapping
 * a grid entry logs its label.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.MeGridAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.LoginResult;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: MyCarAct
 */
public class MyCarAct extends BaseAct {

    ImageView iv_head;
    TextView tv_name, tv_desc;

    MyGridView mGridView;

    private String mCarId;
    private ArrayList<Menu> mMenuList = new ArrayList<>();
    MeGridAdapter mGridAdapter;

    public static void show(Context context, String carId) {
        Intent intent = new Intent(context, MyCarAct.class);
        // The key must match the one read by ActUtil.getString in processLogic.
        intent.putExtra("param_1", carId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() { return this; }

    @Override
    protected void loadLayout() { setContentView(R.layout.my_car_act);}

    @Override
    protected TopView getTopViews() { return new TopView(mRLTopLeft, mTVTopTitle); }

    @Override
    protected void findViews() {
        this.iv_head = findViewById(R.id.my_car_iv_head);
        this.tv_name = findViewById(R.id.my_car_tv_name);
        this.tv_desc = findViewById(R.id.my_car_tv_desc);
        this.mGridView = findViewById(R.id.my_car_grid_view);
    }

    @Override
    protected void setListener() { }

    @Override
    protected void processLogic() {
        setTopTitle("车辆管理");
        this.mCarId = ActUtil.getString(this, "param_1");
        // Must run before the adapter is built, because initDatas replaces mMenuList with a new
        // list and the adapter is given that list.
        initDatas();

        // The request is asynchronous; the header is filled whenever the response arrives,
        // independently of the grid setup.
        loadData();
        mGridAdapter = new MeGridAdapter(this);
        mGridAdapter.setList(mMenuList);
        mGridView.setAdapter(mGridAdapter);

        mGridView.setOnItemClickListener((parent, v, position, id) -> {
            // Positions follow the order of entries added in initDatas, so reordering one requires
            // reordering the other.
            switch (position) {
                case 0:
                    Log.e("devlog", "基本资料");
                    break;
                case 1:
                    Log.e("devlog", "图片");
                    break;
                case 2:
                    Log.e("devlog", "装备");
                    break;
                case 3:
                    Log.e("devlog", "出警记录");
                    break;
                case 4:
                    Log.e("devlog", "操作记录");
                    break;
                case 5:
                    Log.e("devlog", "视频监控");
                    break;
            }
        });
    }

    public void loadData() {
        // With an empty id no request is sent and the header keeps its layout defaults.
        if (!TextUtils.isEmpty(mCarId)) {
            Map<String, String> map = new HashMap<>();
            // The car id is sent under the key userId; the response is read as a LoginResult whose
            // body is a UserInfo.
            map.put("userId", mCarId);
            map.put("include", "car,live,location");
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/user/detail"), map,
                    new LoadingCallback<LoginResult>(this, true, null) {
                        @Override
                        public void success(LoginResult result) {
                            if (result != null && result.body != null) {
                                updateUI(result.body);
                            }
                        }
                    });
        }
    }

    private void updateUI(UserInfo info) {
        // The icon is loaded only when headIcon is non-empty; otherwise the layout's image stays.
        if (!TextUtils.isEmpty(info.headIcon)) {
            GlideUtils.showCircle(this, Config.getImageOrVideoPath(info.headIcon), iv_head);
        }
        // Defaults of "" keep the description readable when car or org is missing: a plate "A123"
        // with no org gives "车牌号：A123  辖区中队：". tv_name is left unchanged when car is null.
        String carNo = "", orgName = "";
        if (info.car != null) {
            tv_name.setText(BaseUtil.getStringValue(info.car.carName, ""));
            carNo = BaseUtil.getStringValue(info.car.carPlateNumber, "");
        }
        if (info.org != null) {
            orgName = BaseUtil.getStringValue(info.org.orgName, "");
        }
        String desc = "车牌号：%s  辖区中队：%s";
        tv_desc.setText(String.format(desc, carNo, orgName));
    }

    private void initDatas() {
        mMenuList = new ArrayList<>();
        mMenuList.add(new Menu(R.drawable.mine_unit_ico_data, "基本资料"));
        mMenuList.add(new Menu(R.drawable.mine_unit_ico_img, "图片"));
        mMenuList.add(new Menu(R.drawable.mine_ico_policerecord, "装备"));
        mMenuList.add(new Menu(R.drawable.mine_ico_policerecord, "出警记录"));
        mMenuList.add(new Menu(R.drawable.mine_unit_ico_operating, "操作记录"));
        mMenuList.add(new Menu(R.drawable.mine_unit_ico_video, "视频监控"));
    }
}
