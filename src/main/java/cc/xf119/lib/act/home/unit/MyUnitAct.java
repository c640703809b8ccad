/*
 * Shows one unit's header and its function menu. processLogic keeps the unit id from the intent,
 * and every onResume posts it to the controls endpoint. updateUI then shows or hides the header,
 * stores the edit permission in mCoreEdit, and rebuilds the menu rows. Tapping the header opens
 * UnitUpdateAct only when that permission is true, and each row hands its Menu to
 * MenuUtils.openMenu.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.UnitControlInfo;
import cc.xf119.lib.bean.UnitControlResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.MenuUtils;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的单位：单位信息及功能菜单页面
 */
public class MyUnitAct extends BaseAct {

	@Override
	protected BaseAct getAct() {
		return this;
	}

	private String mUnitId;				// 单位id
	/**
	 * A nullable Boolean: null until the first load, so header taps do nothing before data
	 * arrives.
	 */
	private Boolean mCoreEdit;			// 是否可点击进入UnitUpdateAct

	private View rl_unit_info;			// 单位信息布局
	private View iv_arrow;
	private ImageView iv_head;			// 单位头像
	private TextView tv_name;			// 单位名称
	private TextView tv_desc;			// 单位描述
	private LinearLayout ll_content;	// 动态添加

	public static void show(Context context, String unitId) {
		Intent intent = new Intent(context, MyUnitAct.class);
		intent.putExtra("param_1", unitId);
		context.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.my_unit_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {

		rl_unit_info =  findViewById(R.id.my_unit_rl_unit_info);
		iv_arrow = findViewById(R.id.my_unit_iv_arrow);
		iv_head = (ImageView) findViewById(R.id.my_unit_iv_head);
		tv_name = (TextView) findViewById(R.id.my_unit_tv_name);
		tv_desc = (TextView) findViewById(R.id.my_unit_tv_desc);
		ll_content = (LinearLayout) findViewById(R.id.my_unit_ll_content);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, new int[]{R.id.my_unit_rl_unit_info});
	}

	@Override
	protected void processLogic() {

		setTopTitle("单位管理");

		// Loading happens in onResume, not here, so the page refreshes whenever the user returns,
		// for example from UnitUpdateAct.
		mUnitId = ActUtil.getString(this, "param_1");

	}

	@Override 
	protected void onResume() {
		super.onResume();

		loadDatas();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.my_unit_rl_unit_info) {// 进入单位属性页面

			// The null check guards the unboxing; a missing coreEdit counts as no permission.
			if (mCoreEdit != null && mCoreEdit) {// 有编辑权限时才可进入
				// Only the unit id is passed; the first two arguments are null.
				UnitUpdateAct.show(this, null, null, mUnitId);
			}
		}
	}

	public void loadDatas() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mUnitId);

		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/controls"), map, new LoadingCallback<UnitControlResult>(this,false,null) {
			@Override
			public void success(UnitControlResult result) {

				// A null result or body leaves the page as it was.
				if (result != null && result.body != null) {
					updateUI(result.body);
				}
			}
		});
	}

	private void updateUI(UnitControlInfo info) {

		// 单位信息
		if (info.enterprise != null) {
			rl_unit_info.setVisibility(View.VISIBLE);

			// 是否可点击进入UnitUpdateAct
			mCoreEdit = info.coreEdit;
			// The arrow appears only when editing is allowed, matching the check in onClick.
			iv_arrow.setVisibility(mCoreEdit != null && mCoreEdit ?  View.VISIBLE : View.GONE);

			if (!TextUtils.isEmpty(info.enterprise.enterprisePic)) {
				// The picture loads only when an id is present; otherwise iv_head keeps what it
				// already shows.
				GlideUtils.showRound(this, Config.getImageOrVideoPath(info.enterprise.enterprisePic, "Android_Image_120_120"), iv_head, 3);
			}

			tv_name.setText(BaseUtil.getStringValue(info.enterprise.enterpriseName));
			// Example: orgName "A" and serial "12" show as "A | 12".
			tv_desc.setText(BaseUtil.getStringValue(info.enterprise.orgName) + " | " + BaseUtil.getStringValue(info.enterprise.enterpriseSerialNumber) );

		} else {
			rl_unit_info.setVisibility(View.GONE);
		}

		// Clearing first keeps a reload on each onResume from adding the rows twice.
		ll_content.removeAllViews();

		// 功能菜单
		if (info.menus != null && info.menus.size() > 0) {

			// Each row gets its own captured menu, so a tap opens that row's menu.
			for (final Menu menu : info.menus) {

				View view = View.inflate(this, R.layout.tab_find_fmt_item, null);
				View tab_find_item_line = view.findViewById(R.id.tab_find_item_line);// 分割条
				View tab_find_item_rl = view.findViewById(R.id.tab_find_item_rl);
				ImageView tab_find_item_iv_icon = (ImageView) view.findViewById(R.id.tab_find_item_iv_icon);
				TextView tab_find_item_tv_name = (TextView) view.findViewById(R.id.tab_find_item_tv_name);
				TextView tab_find_item_tv_summary = (TextView) view.findViewById(R.id.tab_find_item_tv_summary);

				// 换行
				tab_find_item_line.setVisibility(menu.menuNewline == 1 ? View.VISIBLE : View.GONE);

				// 图标
				String imageUrl = BaseUtil.getStringValue(menu.menuIcon);
				String url = Config.getImageOrVideoPath(imageUrl);
				Glide.with(this).load(url).into(tab_find_item_iv_icon);

				// 标题
				tab_find_item_tv_name.setText(BaseUtil.getStringValue(menu.menuName));

				// 描述
				tab_find_item_tv_summary.setText(BaseUtil.getStringValue(menu.summary));

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Each row opens with the app's org info and this unit's id.
						MenuUtils.openMenu(MyUnitAct.this, menu, new MenuParam(MyApp.getOrgInfo(), mUnitId));
					}
				});

				ll_content.addView(view);
			}
		}
	}
}
