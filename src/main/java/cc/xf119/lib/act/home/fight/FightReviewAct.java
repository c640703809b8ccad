/*
 * Lets the user rate an event with one to five stars and a written review, then posts both to the
 * server. show starts the screen with the event id as extra "param_1", which processLogic reads
 * back into mEventId. Star taps in onClick only change the star images, the score label and
 * mScore, so the last star tapped before submitting decides the score that is sent. A tap on the
 * title bar's right text checks the review text, posts eventId, content and score, and closes the
 * screen only when the server answers with code "00000".
 */
package cc.xf119.lib.act.home.fight;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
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
 * 战斗点评
 */
public class FightReviewAct extends BaseAct {

	/**
	 * The five star images, filled from the left up to the tapped one; each is also its own click
	 * target, registered in setListener.
	 */
	ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
	TextView tv_score;
	TextView et_content;
	
	private String mEventId;
	/**
	 * Score sent on submit. It starts at 5, so a review posted without any star tap carries score
	 * 5; only the star branches in onClick change it, to a value from 1 to 5.
	 */
	private int mScore = 5;
	
	/**
	 * The event id travels as extra "param_1" and processLogic reads it back under the same key,
	 * so both keys must match.
	 */
	public static void show(Context ctx, String eventId) {
		Intent i = new Intent(ctx, FightReviewAct.class);
		i.putExtra("param_1", eventId);
		ctx.startActivity(i);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.fight_review_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {
		iv_star1 = (ImageView) findViewById(R.id.fight_review_star1);
		iv_star2 = (ImageView) findViewById(R.id.fight_review_star2);
		iv_star3 = (ImageView) findViewById(R.id.fight_review_star3);
		iv_star4 = (ImageView) findViewById(R.id.fight_review_star4);
		iv_star5 = (ImageView) findViewById(R.id.fight_review_star5);
		tv_score = (TextView) findViewById(R.id.fight_review_tv_score);
		
		et_content = (TextView) findViewById(R.id.fight_review_et_content);
	}

	@Override
	protected void setListener() {
		// The title bar's right text is not in this list; onClick recognises it by comparing the
		// view reference instead of an id.
		setOnclickListener(this, R.id.fight_review_star1, R.id.fight_review_star2, R.id.fight_review_star3, R.id.fight_review_star4, R.id.fight_review_star5);
	}

	@Override
	protected void processLogic() {
		setTopTitle("点评");
		mTVTopRight.setText("提交");
		
		mEventId = ActUtil.getString(this, "param_1");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// The keyboard is hidden before validation, so it is closed even when a blank review is
		// rejected and focus goes back to the empty field.
		if (v == mTVTopRight) {
			// 确定
			hideSoftInput(et_content);
			// The text is trimmed before the check, so input of only spaces counts as empty and
			// nothing is posted.
			final String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				toast("请输入点评内容");
				et_content.requestFocus();
				return;
			}
			
			Map<String, String> map = new HashMap<>();
			map.put("eventId", mEventId);
			map.put("content", content);
			// The int score is sent as text. For example, after a tap on the third star mScore is
			// 3 and the form value is "3".
			map.put("score", "" + mScore);
			// Config.getRealURL fills in the path template; the callback's success method receives
			// the parsed result.
			OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/event/review"), map, new LoadingCallback<BaseResult>(this, null) {

				@Override
				public void success(BaseResult result) {
					// A null result is ignored. Only code "00000" closes the screen. Any other
					// code shows the server's message and keeps the text for another try.
					if (result != null) {
						if (result.code.equals("00000")) {
							toast("点评成功！");
							finish();
						} else {
							toast(result.msg);
						}
					}
				}
				
			});
		}
		
		// Tapping star n sets stars 1 to n to the big2 image and the rest to big1. For example,
		// star 3 gives three big2 images, the label "3.0分" and mScore 3. Tapping a lower star
		// later lowers the score again.
		int id = v.getId();
		if (id == R.id.fight_review_star1) {
			iv_star1.setImageResource(R.drawable.icon_star_item_big2);
			iv_star2.setImageResource(R.drawable.icon_star_item_big1);
			iv_star3.setImageResource(R.drawable.icon_star_item_big1);
			iv_star4.setImageResource(R.drawable.icon_star_item_big1);
			iv_star5.setImageResource(R.drawable.icon_star_item_big1);
			tv_score.setText("1.0分");
			mScore = 1;
		} else if (id == R.id.fight_review_star2) {
			iv_star1.setImageResource(R.drawable.icon_star_item_big2);
			iv_star2.setImageResource(R.drawable.icon_star_item_big2);
			iv_star3.setImageResource(R.drawable.icon_star_item_big1);
			iv_star4.setImageResource(R.drawable.icon_star_item_big1);
			iv_star5.setImageResource(R.drawable.icon_star_item_big1);
			tv_score.setText("2.0分");
			mScore = 2;
		} else if (id == R.id.fight_review_star3) {
			iv_star1.setImageResource(R.drawable.icon_star_item_big2);
			iv_star2.setImageResource(R.drawable.icon_star_item_big2);
			iv_star3.setImageResource(R.drawable.icon_star_item_big2);
			iv_star4.setImageResource(R.drawable.icon_star_item_big1);
			iv_star5.setImageResource(R.drawable.icon_star_item_big1);
			tv_score.setText("3.0分");
			mScore = 3;
		} else if (id == R.id.fight_review_star4) {
			iv_star1.setImageResource(R.drawable.icon_star_item_big2);
			iv_star2.setImageResource(R.drawable.icon_star_item_big2);
			iv_star3.setImageResource(R.drawable.icon_star_item_big2);
			iv_star4.setImageResource(R.drawable.icon_star_item_big2);
			iv_star5.setImageResource(R.drawable.icon_star_item_big1);
			tv_score.setText("4.0分");
			mScore = 4;
		} else if (id == R.id.fight_review_star5) {
			iv_star1.setImageResource(R.drawable.icon_star_item_big2);
			iv_star2.setImageResource(R.drawable.icon_star_item_big2);
			iv_star3.setImageResource(R.drawable.icon_star_item_big2);
			iv_star4.setImageResource(R.drawable.icon_star_item_big2);
			iv_star5.setImageResource(R.drawable.icon_star_item_big2);
			tv_score.setText("5.0分");
			mScore = 5;
		}
	}

	/**
	 * The hide is posted to this thread's message queue, so it runs after the current click
	 * handling has returned. The passed view's window token tells the input manager which window's
	 * keyboard to close.
	 */
	@Override
	public void hideSoftInput(final View v) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
}
