/*
 * Shows the detail of one task: who published it and when, its content and media, the people who
 * still have to act on it, and the people who finished it along with their reports and ratings.
 * show() starts the screen with a task id, and processLogic reads that id back. Each onResume
 * calls loadDatas, which posts the id to the server; its success callback stores the result in
 * mTaskInfo and calls updateUI. updateUI rebuilds the three panels from mTaskInfo. It clears each
 * list before refilling it, or hides the list's section when there is nothing to show, so repeated
 * reloads do not stack duplicate rows.
 */
package cc.xf119.lib.act.home.task;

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
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaTag;
import cc.xf119.lib.bean.TaskDetailResult;
import cc.xf119.lib.bean.TaskExecuteInfo;
import cc.xf119.lib.bean.TaskInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.FlowLayout;
import cc.xf119.lib.view.ViewUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TaskDetailAct extends BaseAct {

	LinearLayout ll_unFinish;
	LinearLayout ll_finished;
	LinearLayout ll_pic_panel;
	TextView tv_publish_person;
	TextView tv_publish_time;
	LinearLayout ll_unfinish_person;
	LinearLayout ll_complete_person;

	private LinearLayout.LayoutParams mParams = null;

	/**
	 * Stores the id under the extra key "param_1", which processLogic reads back through
	 * ActUtil.getString, so the key must stay the same in both places.
	 */
	public static void show(Context ctx, String tasKId) {
		Intent it = new Intent(ctx, TaskDetailAct.class);
		it.putExtra("param_1", tasKId);
		ctx.startActivity(it);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.task_detail_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {
		ll_unFinish = (LinearLayout) findViewById(R.id.task_detail_ll_unFinish);
		ll_finished = (LinearLayout) findViewById(R.id.task_detail_ll_finished);
		ll_pic_panel = (LinearLayout) findViewById(R.id.task_detail_ll_pic_panel);

		tv_publish_person = (TextView) findViewById(R.id.task_detail_tv_publish_person);
		tv_publish_time = (TextView) findViewById(R.id.task_detail_tv_publish_time);
		ll_unfinish_person = (LinearLayout) findViewById(R.id.task_detail_ll_unfinish_person);
		ll_complete_person = (LinearLayout) findViewById(R.id.task_detail_ll_complete_person);
	}

	@Override
	protected void setListener() {

	}

	/**
	 * Sets the title, reads the task id passed by show(), and builds the thumbnail size.
	 */
	@Override
	protected void processLogic() {
		setTopTitle("任务详情");
		mTaskId = ActUtil.getString(this, "param_1");

		// One 90dp by 90dp LayoutParams object sizes every media thumbnail that updateUI adds, so
		// it has to exist before the first server response reaches updateUI.
		mParams = new LinearLayout.LayoutParams(dip2px(this, 90),
                dip2px(this, 90));
	}

    /**
     * Reloads on every resume, not just on creation, so coming back from the rating screen opened
     * by iv_pj fetches the task again and shows its new state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDatas();
    }

	private TaskInfo mTaskInfo;
	/**
	 * Set from the intent in processLogic and sent as the "taskId" form field by loadDatas.
	 */
	public String mTaskId;

	/**
	 * Does nothing until a response has filled mTaskInfo. Otherwise it replaces the description
	 * view and fills the pending and completed lists from the current mTaskInfo.
	 */
	private void updateUI() {
		if (mTaskInfo != null) {

			ll_pic_panel.removeAllViews();
			View detailView = ViewUtils.getDrillView(this, mTaskInfo.taskContent, mTaskInfo.taskCreateTime, mTaskInfo.medias);
			ll_pic_panel.addView(detailView);

			// Stays an empty string when the task has no publishing user, so the label then shows
			// only its prefix.
			String publishName = "";
			if (mTaskInfo.user != null) {
				publishName = mTaskInfo.user.realname;
			}
			tv_publish_person.setText("发布人：" + publishName);
			tv_publish_time.setText("发布时间：" + BaseUtil.getTimeStr(mTaskInfo.taskCreateTime));

			// todos(待处理人员) completed(已处理人员)
			if (mTaskInfo.todos != null && mTaskInfo.todos.size()>0) { // 待处理
				ll_unFinish.setVisibility(View.VISIBLE);
				ll_unfinish_person.removeAllViews();
				// Null entries and entries without a user are skipped. Each added row is followed
				// by a divider from getLineView, so the list also ends with a divider.
				for (TaskExecuteInfo tei : mTaskInfo.todos) {
					if (tei != null && tei.user != null) {
						String name = tei.user.realname;
						String orgName = "";
						if (tei.user.org != null && !TextUtils.isEmpty(tei.user.org.orgName)) {
							orgName = tei.user.org.orgName;
						}

						View view = View.inflate(this, R.layout.task_detail_todo_item, null);
						TextView tv_name = (TextView) view.findViewById(R.id.task_detail_todo_item_tv_name);
						TextView tv_orgName = (TextView) view.findViewById(R.id.task_detail_todo_item_tv_orgName);
						tv_name.setText(name);
						tv_orgName.setText(orgName);
						ll_unfinish_person.addView(view);
						ll_unfinish_person.addView(getLineView());
					}
				}
			} else {
				ll_unFinish.setVisibility(View.GONE);
			}

			// A completed row also shows execution time, location, description, media, a rating
			// button and the rating itself, all read from that row's TaskExecuteInfo.
			if (mTaskInfo.completed != null && mTaskInfo.completed.size() > 0) {
				ll_finished.setVisibility(View.VISIBLE);
				ll_complete_person.removeAllViews();
				for (TaskExecuteInfo tei : mTaskInfo.completed) {
					if (tei != null && tei.user != null) {
						String name = tei.user.realname;
						String orgName = "";
						if (tei.user.org != null && !TextUtils.isEmpty(tei.user.org.orgName)) {
							orgName = tei.user.org.orgName;
						}

						View view = View.inflate(this, R.layout.task_detail_complete_item, null);
						TextView tv_name = (TextView) view.findViewById(R.id.task_detail_complete_tv_name);
						TextView tv_orgName = (TextView) view.findViewById(R.id.task_detail_complete_tv_orgName);
						TextView tv_time = (TextView) view.findViewById(R.id.task_detail_complete_tv_time);
						TextView tv_address = (TextView) view.findViewById(R.id.task_detail_complete_tv_address);
						TextView tv_desc = (TextView) view.findViewById(R.id.task_detail_complete_tv_desc);
						FlowLayout ll_content = (FlowLayout) view.findViewById(R.id.task_detail_complete_ll_content);
						ImageView iv_pj = (ImageView) view.findViewById(R.id.task_detail_complete_item_iv_pj_iv);
						LinearLayout ll_pj = (LinearLayout) view.findViewById(R.id.task_detail_complete_item_ll_pj);
						ImageView iv_pj_star1 = (ImageView) view.findViewById(R.id.build_detail_iv_pj_star1);
						ImageView iv_pj_star2 = (ImageView) view.findViewById(R.id.build_detail_iv_pj_star2);
						ImageView iv_pj_star3 = (ImageView) view.findViewById(R.id.build_detail_iv_pj_star3);
						ImageView iv_pj_star4 = (ImageView) view.findViewById(R.id.build_detail_iv_pj_star4);
						ImageView iv_pj_star5 = (ImageView) view.findViewById(R.id.build_detail_iv_pj_star5);
						TextView tv_pj_scroe = (TextView) view.findViewById(R.id.build_detail_tv_pj_scroe);
						TextView tv_pj_time = (TextView) view.findViewById(R.id.build_detail_tv_pj_time);
						TextView tv_pj_desc = (TextView) view.findViewById(R.id.build_detail_tv_pj_desc);

						tv_name.setText(name);
						tv_orgName.setText(orgName);
						tv_time.setText(BaseUtil.getTimeStr(tei.taskExecuteTime));
						tv_address.setText(tei.taskExecuteLocation);
						tv_desc.setText(tei.taskExecuteContent);

						// Each media item gets its own inflated thumbnail view sized by mParams
						// and added to this row's FlowLayout.
						if (tei.medias != null && tei.medias.size() > 0) {
							for (MediaInfo mi : tei.medias) {
								View media_view = View.inflate(TaskDetailAct.this, R.layout.photo_item_normal, null);
								media_view.setLayoutParams(mParams);
								ImageView iv_icon = (ImageView) media_view.findViewById(R.id.photo_iv_icon);
								ImageView iv_play = (ImageView) media_view.findViewById(R.id.photo_iv_play);
								// A file counts as a video when its original path, upper-cased,
								// ends in "MP4". For example "clip.mp4" becomes "CLIP.MP4", so the
								// play icon is shown. The preview image always comes from
								// multimediaThumbnail.
								boolean isVideo = mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("MP4");
								iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
								GlideUtils.load43(this, Config.getImageOrVideoPath(mi.multimediaThumbnail), iv_icon);
								// The tag carries the clicked item together with this executor's
								// whole media list. The click handler reads it back and passes it
								// to BaseUtil.openPicOrVideo.
								media_view.setTag(new MediaTag(mi, tei.medias));
								media_view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MediaTag tag = (MediaTag) v.getTag();
										BaseUtil.openPicOrVideo(TaskDetailAct.this, tag);
									}
								});
								ll_content.addView(media_view);
							}
						}

						// Both the rating button and the rating panel start hidden, and the checks
						// below only make them visible when their conditions hold.
						iv_pj.setVisibility(View.GONE);
						ll_pj.setVisibility(View.GONE);

						// The execution id is kept in the button's tag, and the click handler
						// reads it to open TaskCommentAct for that one execution. The listener is
						// attached even while the button is hidden.
						iv_pj.setTag(tei.taskExecuteId);
						// 任务状态为 20 时，发布人本人可以评价
						if ("20".equals(mTaskInfo.taskState)) {
							if (mTaskInfo.user != null && !TextUtils.isEmpty(mTaskInfo.user.userId) && !TextUtils.isEmpty(MyApp.getUser_2().userId) && mTaskInfo.user.userId.equals(MyApp.getUser_2().userId) ) {
								iv_pj.setVisibility(View.VISIBLE);
							}
						}
						iv_pj.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String executeId = (String) v.getTag();
								TaskCommentAct.show(TaskDetailAct.this, executeId);
							}
						});


						// The rating panel appears only when the execution state is "30". Any
						// other non-empty state leaves it hidden from the defaults above.
						if (!TextUtils.isEmpty(tei.taskExecuteState)) {
							if ("30".equals(tei.taskExecuteState)) {
								ll_pj.setVisibility(View.VISIBLE);

								// An empty star string skips this block, so the star icons and the
								// score text keep whatever the item layout declares.
								if (!TextUtils.isEmpty(tei.taskExecuteEvaluateStar)) {
									// The rating is rounded down into whole-star buckets. For
									// example "4.7" fails the >= 5 test and passes >= 4, so four
									// stars show with the text "4.0分". Values of 5 or more show
									// five stars, and values below 1 show none with "0.0分". The
									// text shows the bucket, not the raw value.
									double starValue = Double.parseDouble(tei.taskExecuteEvaluateStar);
									if (starValue >= 5) {
										iv_pj_star1.setVisibility(View.VISIBLE);
										iv_pj_star2.setVisibility(View.VISIBLE);
										iv_pj_star3.setVisibility(View.VISIBLE);
										iv_pj_star4.setVisibility(View.VISIBLE);
										iv_pj_star5.setVisibility(View.VISIBLE);
										tv_pj_scroe.setText("5.0分");
									} else if (starValue >= 4) {
										iv_pj_star1.setVisibility(View.VISIBLE);
										iv_pj_star2.setVisibility(View.VISIBLE);
										iv_pj_star3.setVisibility(View.VISIBLE);
										iv_pj_star4.setVisibility(View.VISIBLE);
										iv_pj_star5.setVisibility(View.GONE);
										tv_pj_scroe.setText("4.0分");
									} else if (starValue >= 3) {
										iv_pj_star1.setVisibility(View.VISIBLE);
										iv_pj_star2.setVisibility(View.VISIBLE);
										iv_pj_star3.setVisibility(View.VISIBLE);
										iv_pj_star4.setVisibility(View.GONE);
										iv_pj_star5.setVisibility(View.GONE);
										tv_pj_scroe.setText("3.0分");
									} else if (starValue >= 2) {
										iv_pj_star1.setVisibility(View.VISIBLE);
										iv_pj_star2.setVisibility(View.VISIBLE);
										iv_pj_star3.setVisibility(View.GONE);
										iv_pj_star4.setVisibility(View.GONE);
										iv_pj_star5.setVisibility(View.GONE);
										tv_pj_scroe.setText("2.0分");
									} else if (starValue >= 1) {
										iv_pj_star1.setVisibility(View.VISIBLE);
										iv_pj_star2.setVisibility(View.GONE);
										iv_pj_star3.setVisibility(View.GONE);
										iv_pj_star4.setVisibility(View.GONE);
										iv_pj_star5.setVisibility(View.GONE);
										tv_pj_scroe.setText("1.0分");
									} else {
										iv_pj_star1.setVisibility(View.GONE);
										iv_pj_star2.setVisibility(View.GONE);
										iv_pj_star3.setVisibility(View.GONE);
										iv_pj_star4.setVisibility(View.GONE);
										iv_pj_star5.setVisibility(View.GONE);
										tv_pj_scroe.setText("0.0分");
									}
								}

								// The rating time and comment are filled whenever the state is
								// "30", even when no star value was given.
								tv_pj_time.setText(BaseUtil.getTimeStr(tei.taskExecuteEvaluateTime));
								tv_pj_desc.setText(tei.taskExecuteEvaluate);
							}
						} else {// 执行状态为空
							iv_pj.setVisibility(View.GONE);
							ll_pj.setVisibility(View.GONE);
						}
						ll_complete_person.addView(view);
						ll_complete_person.addView(getLineView());
					}
				}
			} else {
				ll_finished.setVisibility(View.GONE);
			}


		}
	}

	/**
	 * Posts the task id to the task detail endpoint, whose address comes from Config.getRealURL.
	 * The callback is built with this screen as its context.
	 */
	public void loadDatas() {
		Map<String, String> map = new HashMap<>();
		map.put("taskId", mTaskId);

		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/task/detail"), map, new LoadingCallback<TaskDetailResult>(this, null) {

			@Override
			public void success(TaskDetailResult respData) {
				// Only success is handled here. A missing response or body keeps the previous
				// mTaskInfo and leaves the views untouched.
				if (respData != null && respData.body != null) {
					mTaskInfo = respData.body;
					updateUI();
				}
			}
		});
	}
}
