/*
 * Edits a list of first-dispatch force groups, each holding vehicle entries under one
 * organization, and returns the list to the caller on confirm. processLogic reads the list from
 * the launching intent, fills in organization names through formatInfos, and renders rows through
 * updateUI. Entries returned from the add screen are merged in onActivityResult: each replaces an
 * entry with the same car in a group with a matching name, or starts a new group. sort then
 * reorders the groups and redraws them. Closing with back or the top-left button asks for
 * confirmation and then finishes without setting a result.
 */
package cc.xf119.lib.act.plan.v2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.FirstPowerInfo;
import cc.xf119.lib.bean.InstPlanFirstPowerInfo;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.SpUtils;
import cc.xf119.lib.view.ViewUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FirstPowerListAct extends BaseAct {
	/**
	 * show passes this request code to startActivityForResult, so the launching activity receives
	 * the edited list under this code.
	 */
	public final static int REQUEST_CODE = 14;
	/**
	 * Collator for Locale.CHINA, so sort orders organization names by locale collation rather than
	 * by raw char values.
	 */
	private Comparator<Object> mComparator = Collator.getInstance(Locale.CHINA);
	LinearLayout ll_content, ll_add;
	/** 单位Id */
	private String mUnitId;
	/** 计划Id */
	private String pmtId;
	/** 第一出动力量信息列表 */
	private ArrayList<InstPlanFirstPowerInfo> mInfos = null;

	/**
	 * The extras param_1, param_2 and param_3 carry the unit id, the serializable group list and
	 * the plan id, and processLogic reads them back under the same keys.
	 */
	public static void show(Activity context, String unitId,
			ArrayList<InstPlanFirstPowerInfo> infos, String pmtId) {
		Intent intent = new Intent(context, FirstPowerListAct.class);
		intent.putExtra("param_1", unitId);
		intent.putExtra("param_2", infos);
		intent.putExtra("param_3", pmtId);
		context.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.first_power_list_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {
		ll_content = (LinearLayout) findViewById(R.id.first_power_list_ll_content);
		ll_add = (LinearLayout) findViewById(R.id.first_power_list_ll_add);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, R.id.first_power_list_ll_add);
	}

	@Override
	protected void processLogic() {
		setTopTitle("第一出动力量");
		mTVTopRight.setText("确定");
		// Confirm goes through save, which returns a result only when the list is non-empty.
		mTVTopRight.setOnClickListener(v -> save());
		mUnitId = ActUtil.getString(this, "param_1");
		mInfos = (ArrayList<InstPlanFirstPowerInfo>) getIntent()
				.getSerializableExtra("param_2");
		pmtId = ActUtil.getString(this, "param_3");
		// A missing extra becomes an empty list, so later loops and the add flow can append
		// without null checks.
		if (mInfos == null) {
			mInfos = new ArrayList<>();
		}
		// formatInfos runs before updateUI, so the rendered rows show the synchronized
		// organization names.
		formatInfos();
		updateUI();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_rl_left) {
			new OarageAlertDialog(this).builder()
					.setMsg("关闭将导致本次更改的数据丢失")
					.setPositiveButton("关闭", vv -> finish())
					.setNegativeButton("取消", null)
					.show();
		} else if (v.getId() == R.id.first_power_list_ll_add) {
			// Opens the add screen with null as the entry and the car ids already listed, and the
			// returned entry is handled in onActivityResult.
			FirstPowerAddAct.show(this, mUnitId, null, pmtId, getCarIds());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			new OarageAlertDialog(this).builder()
					.setMsg("关闭将导致本次更改的数据丢失")
					.setPositiveButton("关闭", vv -> finish())
					.setNegativeButton("取消", null)
					.show();
			// Returning true consumes the back key, so the activity stays open until the dialog's
			// close button calls finish.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 补全组织名称orgName
	 */
	private void formatInfos() {
		if (mInfos == null) {
			mInfos = new ArrayList<>();
		} else if (mInfos.size() > 0) {
			// A group with an empty orgName takes its first entry's name; otherwise the group name
			// is copied onto every entry. Null groups and groups without entries are left
			// untouched.
			for (InstPlanFirstPowerInfo info : mInfos) {
				if (info != null && info.list != null && info.list.size() > 0) {
					if (TextUtils.isEmpty(info.orgName)) {
						info.orgName = BaseUtil.getStringValue(info.list
								.get(0).orgName);
					} else {
						for (FirstPowerInfo fpi : info.list) {
							// 将计划中的orgName更新过来
							fpi.orgName = BaseUtil.getStringValue(info.orgName);
						}
					}
				}
			}
		}
	}

	/**
	 * Flattens all groups into one list of non-empty car ids in display order, skipping null
	 * groups and entries and keeping ids that appear more than once.
	 */
	private ArrayList<String> getCarIds() {
		ArrayList<String> carIds = new ArrayList<String>();
		if (mInfos != null && mInfos.size() > 0) {
			for (InstPlanFirstPowerInfo info : mInfos) {
				if (info != null && info.list != null && info.list.size() > 0) {
					for (FirstPowerInfo fpi : info.list) {
						if (fpi != null && !TextUtils.isEmpty(fpi.carId)) {
							carIds.add(fpi.carId);
						}
					}
				}
			}
		}
		return carIds;
	}

	/**
	 * 保存修改的第一出动力量
	 */
	private void save() {
		// With an empty list nothing happens: the screen stays open and no result is set.
		if (mInfos != null && mInfos.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("param_1", mInfos);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// Only results for request code 13 that carry a non-null entry are merged; other
			// results are ignored after the super call.
			if (requestCode == 13) {
				FirstPowerInfo info = (FirstPowerInfo) data
						.getSerializableExtra("param_1");
				if (info != null) {
					// an edited entry whose car was changed stayed beside its replacement
					String oldCarId = data.getStringExtra("param_2");
					if (!TextUtils.isEmpty(oldCarId)) {
						for (InstPlanFirstPowerInfo g : mInfos) if (g != null && g.list != null) g.list.removeIf(f -> f != null && oldCarId.equalsIgnoreCase(f.carId));
						mInfos.removeIf(g -> g != null && g.list != null && g.list.isEmpty());
					}
					// Groups match on a case-insensitive orgName, and an entry with an empty
					// orgName never matches, so it starts a new group.
					boolean isAdded = false;
					if (mInfos.size() > 0) {
						for (InstPlanFirstPowerInfo orgInfo : mInfos) {
							if (orgInfo != null
									&& !TextUtils.isEmpty(orgInfo.orgName)
									&& !TextUtils.isEmpty(info.orgName)
									&& orgInfo.orgName
											.equalsIgnoreCase(info.orgName)) {
								if (orgInfo.list == null) {
									orgInfo.list = new ArrayList<>();
								}
								// 防止重复添加一辆车，移除原来那辆
								if (orgInfo.list.size() > 0) {
									// Finds the last entry whose car id matches case-insensitively
									// and removes it before the add, so a group [A, B] that
									// receives a new B becomes [A, new B].
									int index = -1;
									for (FirstPowerInfo fpi : orgInfo.list) {
										if (fpi != null
												&& !TextUtils.isEmpty(fpi.carId)
												&& !TextUtils.isEmpty(info.carId)
												&& fpi.carId
														.equalsIgnoreCase(info.carId)) {
											index = orgInfo.list.indexOf(fpi);
										}
									}
									if (index >= 0) {
										orgInfo.list.remove(index);
									}
								}
								orgInfo.list.add(info);
								isAdded = true;
							}
						}
					}
					// No matching group was found, so a new group is built from the entry's orgId
					// and orgName holding just this entry.
					if (!isAdded) {
						List<FirstPowerInfo> list = new ArrayList<>();
						list.add(info);
						InstPlanFirstPowerInfo orgInfo = new InstPlanFirstPowerInfo();
						orgInfo.orgId = info.orgId;
						orgInfo.orgName = info.orgName;
						orgInfo.list = list;
						mInfos.add(orgInfo);
					}
					sort();
				}
			}
		}
	}

	private void sort() {
		Collections.sort(mInfos, new Comparator<InstPlanFirstPowerInfo>() {
			@Override
			public int compare(InstPlanFirstPowerInfo o1,
					InstPlanFirstPowerInfo o2) {
				int result = 0;
				// A pair where either group is null or unnamed compares as equal, so such groups
				// are not ordered by name.
				if (o1 != null && o2 != null
						&& !TextUtils.isEmpty(o1.orgName)
						&& !TextUtils.isEmpty(o2.orgName)) {
					result = mComparator.compare(o1.orgName, o2.orgName);
				}
				return result;

			}
		});
		// The last group whose orgId matches the id stored under sp_unit_org_id moves to the front
		// after the name sort, so [B, C, Own] becomes [Own, B, C].
		String unitOrgId = (String) SpUtils.getParam(this, "sp_unit_org_id", "");
		int index = -1;
		if (!TextUtils.isEmpty(unitOrgId)) {
			for (int i = 0; i < mInfos.size(); i++) {
				InstPlanFirstPowerInfo info = mInfos.get(i);
				if (info != null && !TextUtils.isEmpty(info.orgId)
						&& unitOrgId.equalsIgnoreCase(info.orgId)) {
					index = i;
				}
			}
		}
		// 本单位所属组织移到首位，index为0时已在首位
		if (index > 0 && index < mInfos.size()) {
			InstPlanFirstPowerInfo info = mInfos.get(index);
			mInfos.remove(index);
			mInfos.add(0, info);
		}
		// sort runs only after a merge, so it redraws here to show the new order.
		updateUI();
	}

	private void updateUI() {
		// Clears the old rows so each call rebuilds the whole list from mInfos without duplicates.
		ll_content.removeAllViews();
		if (mInfos != null && mInfos.size() > 0) {
			for (InstPlanFirstPowerInfo info : mInfos) {
				if (info != null && info.list != null && info.list.size() > 0) {
					for (FirstPowerInfo pi : info.list) {
						// Each row receives the full car id list, which getCarIds recomputes for
						// every row, and a divider follows every entry.
						View view = ViewUtils.getPowerItem(this, mUnitId, pi,
								true, pmtId, getCarIds());
						ll_content.addView(view);
						ll_content.addView(getLineView());
					}
				}
			}
		}
	}
}
