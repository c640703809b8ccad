/*
 * A screen where the user writes a summary for one drill and saves it. The drill id arrives as the
 * "param_1" extra that show puts on the intent and is read in processLogic. When the top-right
 * button is clicked, the id and the trimmed text are posted to the unit/drill/summary endpoint. A
 * success code closes the screen; any other code shows the server message.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class DrillSummaryAct extends BaseAct {

	private String mDrillId;

	TextView et_content;

	// --------------------------------------------------------------------------------
	// Public
	// --------------------------------------------------------------------------------
	public static void show(Context mContext, String mDrillId) {
		Intent mIntent = new Intent(mContext, DrillSummaryAct.class);
		// The key must match the one read back through ActUtil in processLogic.
		mIntent.putExtra("param_1", mDrillId);
		mContext.startActivity(mIntent);
	}

	// --------------------------------------------------------------------------------
	// Override
	// --------------------------------------------------------------------------------
	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.drill_summary_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {
		et_content = (TextView) findViewById(R.id.drill_summary_et_content);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		setTopTitle("演练总结");
		// The top-right text view acts as the save button, which onClick handles.
		mTVTopRight.setText("保存");
		mDrillId = ActUtil.getString(this, "param_1");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mTVTopRight) {
			hideSoftInput(et_content);
			String content = et_content.getText().toString().trim();
			// Whitespace-only input trims to empty and is rejected here. Focus goes back to the
			// field and no request is sent.
			if (TextUtils.isEmpty(content)) {
				toast("请输入总结内容");
				et_content.requestFocus();
			} else {
				Map<String, String> mMap = new HashMap<>();
				mMap.put("drillId", mDrillId);
				mMap.put("content", content);
				OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/drill/summary"), mMap, new LoadingCallback<BaseResult>(this, null) {

					@Override
					public void success(BaseResult result) {
						// A null result does nothing. A code equal to "00000" toasts and finishes
						// the screen; any other code toasts result.msg.
						if (result != null) {
							if (result.code.equals("00000")) {
								DrillSummaryAct.this.toast("保存成功！");
								DrillSummaryAct.this.finish();
							} else {
								DrillSummaryAct.this.toast(result.msg);
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void hideSoftInput(final View v) {
		// The hide call is posted to a Handler on the calling thread's looper, so it runs after
		// the current click has been handled rather than inside it.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

		});

	}

}
