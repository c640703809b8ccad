/*
 * Lets the user write a text summary for an event and posts it to the server. show passes the
 * event id as extra "param_1", and processLogic reads it into mEventId. A tap on the title bar's
 * right text is handled in onClick: it checks the text, posts eventId and content, and closes the
 * screen only when the server answers with code "00000".
 */
package cc.xf119.lib.act.home.fight;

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

/**
 * 战斗总结
 */
public class FightSummaryAct extends BaseAct {

	TextView et_content;
	
	private String mEventId;
	
	public static void show(Context ctx, String eventId) {
		Intent i = new Intent(ctx, FightSummaryAct.class);
		i.putExtra("param_1", eventId);
		ctx.startActivity(i);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.fight_summary_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {
		et_content = (TextView) findViewById(R.id.fight_summary_et_content);
	}

	/**
	 * No extra click targets are registered. The only action is the right title text, which
	 * onClick matches by reference.
	 */
	@Override
	protected void setListener() {
		
	}

	@Override
	protected void processLogic() {
		setTopTitle("总结");
		mTVTopRight.setText("保存");
		
		mEventId = ActUtil.getString(this, "param_1");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v == mTVTopRight) {
			// 确定
			hideSoftInput(et_content);
			// The text is trimmed, so whitespace-only input is refused with a toast and focus
			// returns to the field.
			final String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				toast("请输入总结内容");
				et_content.requestFocus();
				return;
			}
			
			Map<String, String> map = new HashMap<>();
			map.put("eventId", mEventId);
			map.put("content", content);
			OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/event/summary"), map, new LoadingCallback<BaseResult>(this, null) {

				@Override
				public void success(BaseResult result) {
					// A null result does nothing. A code other than "00000" shows the server
					// message and leaves the screen open with the text kept.
					if (result != null) {
						if (result.code.equals("00000")) {
							toast("保存成功！");
							finish();
						} else {
							toast(result.msg);
						}
					}
				}
				
			});
		}
	}

	@Override
	public void hideSoftInput(final View v) {
		// The hide is deferred through the message queue, so the keyboard closes after the click
		// has been handled. The window token of the passed view selects the window.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
}
