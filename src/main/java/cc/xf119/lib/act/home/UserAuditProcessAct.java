/*
 * Shows the progress of a registration that is still under review, looked up by the phone number
 * passed in the launching intent. processLogic reads that number and loadDetail posts it to the
 * registration progress endpoint. The success callback stores the returned RegInfo in mInfo and
 * calls updateUI, which picks a unit panel from the registration's ids and then fills the reason,
 * applicant and pending-reviewer sections. updateUnitInfoOne and updateUnitInfoTwo read mInfo or
 * its enterprise record, so they only make sense after mInfo has been set.
 */
package cc.xf119.lib.act.home;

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
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.RegDetailResult;
import cc.xf119.lib.bean.RegInfo;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.bean.UnitTag;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.FlowLayout;
import cc.xf119.lib.view.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册信息提交后，审核过程中的详情展示界面
 * 
 */
public class UserAuditProcessAct extends BaseAct {

	/**
	 * Applicant header views, filled from the reg* fields of mInfo.
	 */
	ImageView iv_userHeadIcon;
	TextView tv_userName;
	TextView tv_phone;

	/**
	 * Panel one shows the unit details entered at registration: organisation, name, address, map,
	 * licence picture and cover picture.
	 */
	LinearLayout ll_unit_panel_one;
	TextView unit_one_tv_bianzi;
	TextView unit_one_tv_name;
	TextView unit_one_tv_address;
	ImageView unit_one_iv_mapImage;
	ImageView unit_one_iv_zizaoPic;
	ImageView unit_one_iv_coverPic;

	/**
	 * Panel two shows the matched enterprise record from mInfo.regEnterprise; ll_unitInfo inside
	 * it is hidden when that record is null.
	 */
	LinearLayout ll_unit_panel_two;
	LinearLayout ll_unitInfo;
	ImageView iv_infoIcon;
	TextView tv_infoName;
	TextView tv_infoDesc;
	TextView tv_infoAddress;
	FlowLayout fl_infoTag;

	/**
	 * Containers that receive views built at runtime: the reason block, and one row per pending
	 * reviewer.
	 */
	LinearLayout ll_reason;
	LinearLayout ll_todo_users;

	/**
	 * Passes the phone number under the extra key param_1, which processLogic reads back with the
	 * same key.
	 */
	public static void show(Context c, String phone) {
		Intent intent = new Intent(c, UserAuditProcessAct.class);
		intent.putExtra("param_1", phone);
		c.startActivity(intent);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.user_audit_process_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {
		// findViewById searches the layout set in loadLayout, so these lookups depend on that
		// layout having been set first.
		iv_userHeadIcon = (ImageView) findViewById(R.id.user_audit_process_iv_userHeadIcon);
		tv_userName = (TextView) findViewById(R.id.user_audit_process_tv_userName);
		tv_phone = (TextView) findViewById(R.id.user_audit_process_tv_phone);

		ll_unit_panel_one = (LinearLayout) findViewById(R.id.user_audit_ll_unit_panel_one);
		unit_one_tv_bianzi = (TextView) findViewById(R.id.user_audit_unit_one_tv_bianzi);
		unit_one_tv_name = (TextView) findViewById(R.id.user_audit_unit_one_tv_name);
		unit_one_tv_address = (TextView) findViewById(R.id.user_audit_unit_one_tv_address);
		unit_one_iv_mapImage = (ImageView) findViewById(R.id.user_audit_unit_one_iv_mapImage);
		unit_one_iv_zizaoPic = (ImageView) findViewById(R.id.user_audit_unit_one_iv_zizaoPic);
		unit_one_iv_coverPic = (ImageView) findViewById(R.id.user_audit_unit_one_iv_coverPic);

		ll_unit_panel_two = (LinearLayout) findViewById(R.id.user_audit_process_ll_unit_panel_two);
		ll_unitInfo = (LinearLayout) findViewById(R.id.user_audit_process_ll_unitInfo);
		iv_infoIcon = (ImageView) findViewById(R.id.user_audit_process_ll_unitInfo_iv_icon);
		tv_infoName = (TextView) findViewById(R.id.user_audit_process_ll_unitInfo_tv_name);
		tv_infoDesc = (TextView) findViewById(R.id.user_audit_process_ll_unitInfo_tv_info);
		tv_infoAddress = (TextView) findViewById(R.id.user_audit_process_ll_unitInfo_tv_address);
		fl_infoTag = (FlowLayout) findViewById(R.id.user_audit_process_ll_unitInfo_fl_tag);

		ll_reason = (LinearLayout) findViewById(R.id.user_audit_process_ll_reason);
		ll_todo_users = (LinearLayout) findViewById(R.id.user_audit_process_ll_todo_users);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {

		setTopTitle("用户审核");

		// The phone number is the only lookup key for loadDetail, so it must be read before the
		// request is built.
		mPhone = ActUtil.getString(this, "param_1");

		loadDetail();
	}

	private String mPhone;
	/**
	 * Stays null until a successful response arrives; the update methods either check it or are
	 * only reached after it is set.
	 */
	private RegInfo mInfo;

	/**
	 * 加载注册信息
	 */
	public void loadDetail() {

		// The %s in the path template is resolved by Config.getRealURL before posting.
		Map<String, String> map = new HashMap<>();
		map.put("phone", mPhone);

		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/reg/progress"), map,
				new LoadingCallback<RegDetailResult>(this, null) {

					@Override
					public void success(RegDetailResult result) {
						// A null result or body leaves mInfo and the screen unchanged.
						if (result != null && result.body != null) {
							mInfo = result.body;
							updateUI();
						}
					}

				});
	}

	private void updateUI() {
		if (mInfo != null) {

			// Branch order matters: a non-empty org id wins even when enterprise fields are also
			// filled. With no org id, an enterprise id plus a regEnterprise record shows only
			// panel two; every other case shows only panel one.
			if (!TextUtils.isEmpty(mInfo.regOrgId)) {
				ll_unit_panel_one.setVisibility(View.GONE);
				ll_unit_panel_two.setVisibility(View.GONE);

			} else if (!TextUtils.isEmpty(mInfo.regEnterId) && mInfo.regEnterprise != null) {
				ll_unit_panel_one.setVisibility(View.GONE);
				ll_unit_panel_two.setVisibility(View.VISIBLE);

				updateUnitInfoOne();

				UnitInfo info = mInfo.regEnterprise;
				updateUnitInfoTwo(info);

			} else {
				ll_unit_panel_one.setVisibility(View.VISIBLE);
				ll_unit_panel_two.setVisibility(View.GONE);

				// Panel two is hidden in this branch, but updateUnitInfoTwo still fills it, and a
				// null regEnterprise hides ll_unitInfo inside it.
				updateUnitInfoOne();

				UnitInfo info = mInfo.regEnterprise;
				updateUnitInfoTwo(info);

			}

			// The picture list is converted by ViewUtils.switchToMediaList and shown together with
			// the reason text in one appended view.
			ll_reason.addView(ViewUtils.getRegReasonView(this, mInfo.regReason, ViewUtils.switchToMediaList(mInfo.regPics)));

			// 加载用户信息
			GlideUtils.showCircle(this, Config.getImageOrVideoPath(BaseUtil.getStringValue(mInfo.regHeadIcon)), iv_userHeadIcon);
			tv_userName.setText(BaseUtil.getStringValue(mInfo.regRealname));
			tv_phone.setText(BaseUtil.getStringValue(mInfo.regPhone));

			// A null or empty reviewer list leaves ll_todo_users untouched.
			if (mInfo.todoUsers != null && mInfo.todoUsers.size() > 0) {
				updateTodoUsers(mInfo.todoUsers);
			}

		}
	}

	/**
	 * Adds one row per reviewer followed by a line from getLineView, so a separator also follows
	 * the last row. orgName resets to empty for each user and is set only when that user has an
	 * org with a non-empty name.
	 */
	private void updateTodoUsers(List<UserInfo> users) {

		String realName = "";

		for (UserInfo user : users) {
			String orgName = "";
			realName = user.realname;
			if (user.org != null && !TextUtils.isEmpty(user.org.orgName)) {
				orgName = user.org.orgName;
			}
			ll_todo_users.addView(ViewUtils.getRegTodoUsers(this, realName, orgName));
			ll_todo_users.addView(getLineView());
		}
	}

	/**
	 * The org prefix label is always written, with the org name appended only when regEnterOrg
	 * exists.
	 */
	private void updateUnitInfoOne() {

		if (mInfo != null) {

			StringBuffer orgBuffer = new StringBuffer("编制：");
			if (mInfo.regEnterOrg != null) {
				orgBuffer.append(BaseUtil.getStringValue(mInfo.regEnterOrg.orgName));
			}
			unit_one_tv_bianzi.setText(orgBuffer.toString());
			unit_one_tv_name.setText("单位名称：" + BaseUtil.getStringValue(mInfo.regEnterName));
			// Location and detailed address are joined with no separator between them.
			unit_one_tv_address.setText("详情地址：" + BaseUtil.getStringValue(mInfo.regEnterLocation) + BaseUtil.getStringValue(mInfo.regEnterAddress));

			// The map is requested only when both coordinates are non-empty. The center string
			// puts longitude first: for example, lat 30.5 and lng 114.3 give "114.3,30.5". That
			// string serves as both the map centre and the marker.
			if (!TextUtils.isEmpty(mInfo.regEnterLocationLat) && !TextUtils.isEmpty(mInfo.regEnterLocationLng)) {
				// 百度地图URL静态地址
				String center = mInfo.regEnterLocationLng + "," + mInfo.regEnterLocationLat;
				String mapURL = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&width=720&height=360&zoom=19&center=" + center + "&markers=" + center + "&markerStyles=l&qq-pf-to=pcqq.group";
				GlideUtils.load43(this, Config.getImageOrVideoPath(mapURL), unit_one_iv_mapImage);
			}

			GlideUtils.showRound(this, Config.getImageOrVideoPath(BaseUtil.getStringValue(mInfo.regEnterLicencePic)), unit_one_iv_zizaoPic, 5);
			GlideUtils.showRound(this, Config.getImageOrVideoPath(BaseUtil.getStringValue(mInfo.regEnterCover)), unit_one_iv_coverPic, 5);
		}
	}

	/**
	 * A null record hides ll_unitInfo and leaves the other panel-two views as they were.
	 */
	private void updateUnitInfoTwo(UnitInfo info) {
		if (info == null) {
			ll_unitInfo.setVisibility(View.GONE);

		} else {
			ll_unitInfo.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(info.enterprisePic)) {
				GlideUtils.showRound(this, Config.getImageOrVideoPath(info.enterprisePic), iv_infoIcon, 3);
			} else {
				// Without an enterprise picture, the icon falls back to a bundled placeholder
				// drawable.
				iv_infoIcon.setImageResource(R.drawable.loading_4x5);
			}
			tv_infoName.setText(BaseUtil.getStringValue(info.enterpriseName));
			tv_infoDesc.setText(BaseUtil.getStringValue(info.orgName) + "  |  " + BaseUtil.getStringValue(info.enterpriseSerialNumber));
			tv_infoAddress.setText(BaseUtil.getStringValue(info.enterpriseLocation));

			// Clearing first stops tags from piling up if this runs again. UnitTag objects use the
			// detail tag layout and are added before the plain string tags, which use the list tag
			// layout; both layouts share the tag_item_tv id.
			fl_infoTag.removeAllViews();
			if (info.tags != null) {
				for (UnitTag tag : info.tags) {
					View item_view = View.inflate(this, R.layout.unit_detail_tag_item, null);
					TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
					tv.setText(BaseUtil.getStringValue(tag.tagName, ""));
					fl_infoTag.addView(item_view);
				}

			}

			if (info.tagStrs != null) {
				for (String str : info.tagStrs) {
					View item_view = View.inflate(this, R.layout.unit_list_tag_item, null);
					TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
					tv.setText(BaseUtil.getStringValue(str, ""));
					fl_infoTag.addView(item_view);
				}

			}
		}
	}

}
