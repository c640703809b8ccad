/*
 * Lets a user rate a drill from one to five stars and write a review, then posts both to the
 * review endpoint. Star taps only update the images, the score label and mScore. The top-right
 * "submit" button checks the text and sends the drill id, the content and the current score. A
 * reply with code "00000" closes the page, and any other code shows the server message.
 */
package cc.xf119.lib.act.home.unit;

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
 * 演练点评
 */
public class DrillReviewAct extends BaseAct {
	ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
	TextView tv_score;
	TextView et_content;
	private String mDrillId;
	/**
	 * Sent unchanged if no star is tapped, so an untouched form submits a score of 5.
	 */
	private int mScore = 5;

	/**
	 * The drill id is passed as extra "param_1" and read in processLogic.
	 */
	public static void show(Context act, String drillId) {
		Intent intent = new Intent(act, DrillReviewAct.class);
		intent.putExtra("param_1", drillId);
		act.startActivity(intent);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.drill_review_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {
		iv_star1 = (ImageView) findViewById(R.id.drill_review_star1);
		iv_star2 = (ImageView) findViewById(R.id.drill_review_star2);
		iv_star3 = (ImageView) findViewById(R.id.drill_review_star3);
		iv_star4 = (ImageView) findViewById(R.id.drill_review_star4);
		iv_star5 = (ImageView) findViewById(R.id.drill_review_star5);
		tv_score = (TextView) findViewById(R.id.drill_review_tv_score);
		et_content = (TextView) findViewById(R.id.drill_review_et_content);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, R.id.drill_review_star1, R.id.drill_review_star2, R.id.drill_review_star3, R.id.drill_review_star4, R.id.drill_review_star5);
	}

	@Override
	protected void processLogic() {
		setTopTitle("演练点评");
		mTVTopRight.setText("提交");
		mDrillId = ActUtil.getString(this, "param_1");
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; this method then treats the top-right view as
		// submit and every other click as a star tap.
		super.onClick(v);
		if (v == mTVTopRight) {
			hideSoftInput(et_content);
			String content = et_content.getText().toString().trim();
			// Blank text (after trimming) blocks the request and puts focus back on the field.
			if (TextUtils.isEmpty(content)) {
				toast("请输入点评内容");
				et_content.requestFocus();
			} else {
				Map<String, String> map = new HashMap<>();
				map.put("drillId", mDrillId);
				map.put("content", content);
				// The score goes as its decimal string, for example "3" after tapping the third
				// star.
				map.put("score", "" + mScore);
				OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/drill/review"), map, new LoadingCallback<BaseResult>(this, null) {
					@Override
					public void success(BaseResult result2) {
						// A null result does nothing, so the page stays open.
						if (result2 != null) {
							if (result2.code.equals("00000")) {
								toast("点评成功！");
								finish();
							} else {
								toast(result2.msg);
							}
						}
					}
				});
			}
		} else {
			// All stars are cleared first; the matching branch below then fills the stars up to
			// the tapped one.
			iv_star1.setImageResource(R.drawable.icon_star_item_big1);
			iv_star2.setImageResource(R.drawable.icon_star_item_big1);
			iv_star3.setImageResource(R.drawable.icon_star_item_big1);
			iv_star4.setImageResource(R.drawable.icon_star_item_big1);
			iv_star5.setImageResource(R.drawable.icon_star_item_big1);
			// Star n fills the first n images, sets the label to "n.0分" and mScore to n; for
			// example, star 4 fills stars 1 to 4, leaves star 5 empty and shows "4.0分".
			if (v.getId() == R.id.drill_review_star1) {
				iv_star1.setImageResource(R.drawable.icon_star_item_big2);
				iv_star2.setImageResource(R.drawable.icon_star_item_big1);
				iv_star3.setImageResource(R.drawable.icon_star_item_big1);
				iv_star4.setImageResource(R.drawable.icon_star_item_big1);
				iv_star5.setImageResource(R.drawable.icon_star_item_big1);
				tv_score.setText("1.0分");
				mScore = 1;
			} else if (v.getId() == R.id.drill_review_star2) {
				iv_star1.setImageResource(R.drawable.icon_star_item_big2);
				iv_star2.setImageResource(R.drawable.icon_star_item_big2);
				iv_star3.setImageResource(R.drawable.icon_star_item_big1);
				iv_star4.setImageResource(R.drawable.icon_star_item_big1);
				iv_star5.setImageResource(R.drawable.icon_star_item_big1);
				tv_score.setText("2.0分");
				mScore = 2;
			} else if (v.getId() == R.id.drill_review_star3) {
				iv_star1.setImageResource(R.drawable.icon_star_item_big2);
				iv_star2.setImageResource(R.drawable.icon_star_item_big2);
				iv_star3.setImageResource(R.drawable.icon_star_item_big2);
				iv_star4.setImageResource(R.drawable.icon_star_item_big1);
				iv_star5.setImageResource(R.drawable.icon_star_item_big1);
				tv_score.setText("3.0分");
				mScore = 3;
			} else if (v.getId() == R.id.drill_review_star4) {
				iv_star1.setImageResource(R.drawable.icon_star_item_big2);
				iv_star2.setImageResource(R.drawable.icon_star_item_big2);
				iv_star3.setImageResource(R.drawable.icon_star_item_big2);
				iv_star4.setImageResource(R.drawable.icon_star_item_big2);
				iv_star5.setImageResource(R.drawable.icon_star_item_big1);
				tv_score.setText("4.0分");
				mScore = 4;
			} else if (v.getId() == R.id.drill_review_star5) {
				iv_star1.setImageResource(R.drawable.icon_star_item_big2);
				iv_star2.setImageResource(R.drawable.icon_star_item_big2);
				iv_star3.setImageResource(R.drawable.icon_star_item_big2);
				iv_star4.setImageResource(R.drawable.icon_star_item_big2);
				iv_star5.setImageResource(R.drawable.icon_star_item_big2);
				tv_score.setText("5.0分");
				mScore = 5;
			}
		}
	}

	/**
	 * Posting the hide call through a Handler runs it after the current click handling finishes on
	 * this thread's looper, using the given view's window token.
	 */
	@Override
	public void hideSoftInput(final View v) {
		new Handler().post(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
}
