/*
 * Shows a nearby-search screen with a back control, a keyword box, a row of category buttons and a
 * list of history rows with a delete-all icon. BaseAct's hooks load the layout, bind the views,
 * register this activity as click listener for each id, and then fill the history list. onClick
 * picks a branch by view id: the back control closes the screen, the keyword box and each category
 * show a toast with their key, and the delete icon asks for confirmation before clearing the list.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;

/**
 * @Title：周边完成
 */
public class MapAroundAct extends BaseAct {

    RelativeLayout rl_back;

    EditText et;

    LinearLayout ll_station, ll_station_small, ll_building, ll_hydrant, ll_water;
    LinearLayout ll_latent, ll_xfy;

    ImageView iv_del;

    LinearLayout ll_content;

    /**
     * Starts the screen from any Context; no extras are put on the intent.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MapAroundAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.map_around_act);
    }

    @Override
    protected TopView getTopViews() {
        // Returns no TopView; the layout's own rl_back acts as the back control and is handled in
        // onClick.
        return null;
    }

    @Override
    protected void findViews() {
        this.rl_back = findViewById(R.id.map_around_rl_back);
        this.et = findViewById(R.id.map_around_et);
        this.ll_station = findViewById(R.id.map_around_ll_station);
        this.ll_station_small = findViewById(R.id.map_around_ll_station_small);
        this.ll_building = findViewById(R.id.map_around_ll_building);
        this.ll_hydrant = findViewById(R.id.map_around_ll_hydrant);
        this.ll_water = findViewById(R.id.map_around_ll_water);
        this.ll_latent = findViewById(R.id.map_around_ll_latent);
        this.ll_xfy = findViewById(R.id.map_around_ll_xfy);
        this.iv_del = findViewById(R.id.map_around_iv_del);
        this.ll_content = findViewById(R.id.map_around_ll_content);
    }

    @Override
    protected void setListener() {
        // Registers this activity for the listed ids; onClick has a branch for each of them, so a
        // new clickable id must be added in both places.
        setOnclickListener(this, new int[]{R.id.map_around_rl_back, R.id.map_around_et,
                R.id.map_around_ll_station, R.id.map_around_ll_station_small, R.id.map_around_ll_building,
                R.id.map_around_ll_hydrant, R.id.map_around_ll_water, R.id.map_around_ll_latent,
                R.id.map_around_ll_xfy, R.id.map_around_iv_del});
    }

    @Override
    protected void processLogic() {
        initDatas();
    }

    private void initDatas() {
        // Clearing first keeps a repeated call from stacking duplicate rows.
        ll_content.removeAllViews();
        // Builds ten history rows, each followed by a divider from getLineView, so ll_content ends
        // up with 20 children.
        for (int i = 0; i < 10; i++) {
            View view = View.inflate(this, R.layout.search_history_item, null);
            view.setOnClickListener(v -> toast("000000"));
            ll_content.addView(view);
            ll_content.addView(getLineView());
        }
    }

    @Override
    public void onClick(View view) {
        // BaseAct's handling runs before this screen's own dispatch.
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.map_around_rl_back) {
            finish();
        } else if (i == R.id.map_around_et) {
            toast("et_keyword");
        } else if (i == R.id.map_around_ll_station) {
            toast("station");
        } else if (i == R.id.map_around_ll_station_small) {
            toast("station_small");
        } else if (i == R.id.map_around_ll_building) {
            toast("building");
        } else if (i == R.id.map_around_ll_hydrant) {
            toast("hydrant");
        } else if (i == R.id.map_around_ll_water) {
            toast("water");
        } else if (i == R.id.map_around_ll_latent) {
            toast("latent");
        } else if (i == R.id.map_around_ll_xfy) {
            toast("xfy");
        } else if (i == R.id.map_around_iv_del) {
            deleteHistory();
        }
    }

    private void deleteHistory() {
        // The list is cleared only from the positive button; the negative button gets a null
        // listener. The rows exist only as views here, so clearing them removes them from the
        // screen.
        new OarageAlertDialog(this).builder()
                .setMsg("是否删除全部记录？")
                .setPositiveButton("是", view -> ll_content.removeAllViews())
                .setNegativeButton("否", null).show();
    }


}
