/*
 * Shows the detail of one pending task. processLogic reads an object id and task type from the
 * launching intent, and each onResume posts them to the task dispose detail endpoint. A response
 * with a body is stored in mTaskInfo, and updateUI rebuilds the screen from it: a summary panel,
 * the publisher and publish time, a list of people who have not finished, and a list of people who
 * have finished, each with their report, media thumbnails and any rating. The top-right "处理"
 * button opens TaskExecuteAct, and a rating icon on a completed row opens TaskCommentAct; since
 * every resume reloads, returning from either screen redraws with fresh data.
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

/**
 * 待处理事项详情
 */
public class TaskDisposeDetailAct extends BaseAct {

    /**
     * Read from the "param_1" extra in processLogic, sent as "objectId" in every detail request
     * and passed on to TaskExecuteAct.
     */
    public String mObjectId;
    /**
     * Read from the "param_2" extra and sent as "taskType"; the top-right button only acts when
     * both this and mObjectId are non-empty.
     */
    public String mTaskType;
    /**
     * Body of the latest detail response with a non-null body; it stays null until then, and
     * updateUI draws nothing while it is null.
     */
    private TaskInfo mTaskInfo;
    LinearLayout ll_unFinish;//未完成
    /**
     * Wrapper section shown only when completed has at least one entry; its rows go into
     * ll_complete_person.
     */
    LinearLayout ll_finished;//已完成

    LinearLayout ll_pic_panel;
    TextView tv_publish_person, tv_publish_time;
    LinearLayout ll_unfinish_person, ll_complete_person;

    /**
     * One shared 90 by 90 dp size applied to every media thumbnail in completed rows; created in
     * processLogic, so it must exist before updateUI inflates thumbnails.
     */
    private LinearLayout.LayoutParams mParams = null;

    /**
     * Launch entry point; the extra keys "param_1" and "param_2" must match the keys processLogic
     * reads back.
     */
    public static void show(Context context, String objectId, String taskType) {
        Intent intent = new Intent(context, TaskDisposeDetailAct.class);
        intent.putExtra("param_1", objectId);
        intent.putExtra("param_2", taskType);
        context.startActivity(intent);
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
        // Hands the base class the left, title and right views of the top bar; the right view
        // doubles as the "处理" button.
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        ll_unFinish = findViewById(R.id.task_detail_ll_unFinish);
        ll_finished = findViewById(R.id.task_detail_ll_finished);
        ll_pic_panel = findViewById(R.id.task_detail_ll_pic_panel);
        tv_publish_person = findViewById(R.id.task_detail_tv_publish_person);
        tv_publish_time = findViewById(R.id.task_detail_tv_publish_time);
        ll_unfinish_person = findViewById(R.id.task_detail_ll_unfinish_person);
        ll_complete_person = findViewById(R.id.task_detail_ll_complete_person);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("任务详情");
        // A missing extra leaves the id empty, which keeps the "处理" click from doing anything.
        mObjectId = ActUtil.getString(this, "param_1");
        mTaskType = ActUtil.getString(this, "param_2");

        // The 90 dp value is converted to pixels once here instead of for each thumbnail.
        mParams = new LinearLayout.LayoutParams(dip2px(this, 90), dip2px(this, 90));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The top-right text view is the "处理" action; it is hidden by updateUI unless the current
        // user may handle the task.
        if (v == mTVTopRight) {
            if (!TextUtils.isEmpty(mObjectId) && !TextUtils.isEmpty(mTaskType)) {
                TaskExecuteAct.show(this, mObjectId, mTaskType);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume is what refreshes the lists after the user comes back from
        // handling or rating a task.
        loadDatas();
    }

    /**
     * Rebuilds every section from mTaskInfo; each container is cleared before it is refilled, so
     * repeated calls from successive resumes replace rows instead of appending duplicates.
     */
    private void updateUI() {
        if (this.mTaskInfo != null) {
            // Only execute state "10" shows the button; an empty or any other state hides it, so a
            // stale button never survives a reload.
            if (!TextUtils.isEmpty(mTaskInfo.taskExecuteState) && "10".equals(mTaskInfo.taskExecuteState)) {
                //自己可处理
                mTVTopRight.setVisibility(View.VISIBLE);
                mTVTopRight.setText("处理");
            } else {
                mTVTopRight.setVisibility(View.GONE);
            }

            //简述
            ll_pic_panel.removeAllViews();
            // The panel was cleared just above; the summary view is built from the task content,
            // create time and media list.
            View detailView = ViewUtils.getDrillView(this, mTaskInfo.taskContent, mTaskInfo.taskCreateTime, mTaskInfo.medias);
            ll_pic_panel.addView(detailView);
            //发布人
            String publishName = "";
            // With no user on the task the label reads "发布人：" followed by nothing.
            if (mTaskInfo.user != null) {
                publishName = mTaskInfo.user.realname;
            }
            tv_publish_person.setText("发布人：" + publishName);
            tv_publish_time.setText("发布时间：" + BaseUtil.getTimeStr(mTaskInfo.taskCreateTime));

            //未完成人列表
            if (this.mTaskInfo.todos != null && this.mTaskInfo.todos.size() > 0) {
                ll_unFinish.setVisibility(View.VISIBLE);

                ll_unfinish_person.removeAllViews();
                for (TaskExecuteInfo tei : this.mTaskInfo.todos) {
                    // Entries with no user are skipped entirely, so they add neither a row nor a
                    // divider.
                    if (tei == null || tei.user == null) {
                        continue;
                    }
                    String name = tei.user.realname;
                    String orgName = "";
                    // Organisation name falls back to an empty string when the user has no org or
                    // its name is empty.
                    if (tei.user.org != null && !TextUtils.isEmpty(tei.user.org.orgName)) {
                        orgName = tei.user.org.orgName;
                    }

                    View view = View.inflate(this, R.layout.task_detail_todo_item, null);
                    TextView tv_name = view.findViewById(R.id.task_detail_todo_item_tv_name);
                    TextView tv_orgName = view.findViewById(R.id.task_detail_todo_item_tv_orgName);
                    tv_name.setText(name);
                    tv_orgName.setText(orgName);

                    ll_unfinish_person.addView(view);
                    // A divider follows every row, including the last one.
                    ll_unfinish_person.addView(getLineView());
                }

            } else {
                ll_unFinish.setVisibility(View.GONE);
            }

            //完成人列表
            if (this.mTaskInfo.completed != null && this.mTaskInfo.completed.size() > 0) {
                ll_finished.setVisibility(View.VISIBLE);

                ll_complete_person.removeAllViews();
                // Same skipping and org fallback as the unfinished list, but each row also carries
                // the execution time, location, description, media and rating.
                for (TaskExecuteInfo tei : this.mTaskInfo.completed) {
                    if (tei == null || tei.user == null) {
                        continue;
                    }
                    String name = tei.user.realname;
                    String orgName = "";
                    if (tei.user.org != null && !TextUtils.isEmpty(tei.user.org.orgName)) {
                        orgName = tei.user.org.orgName;
                    }

                    View view = View.inflate(this, R.layout.task_detail_complete_item, null);
                    TextView tv_name = view.findViewById(R.id.task_detail_complete_tv_name);
                    TextView tv_orgName = view.findViewById(R.id.task_detail_complete_tv_orgName);
                    TextView tv_time = view.findViewById(R.id.task_detail_complete_tv_time);
                    TextView tv_address = view.findViewById(R.id.task_detail_complete_tv_address);
                    TextView tv_desc = view.findViewById(R.id.task_detail_complete_tv_desc);

                    FlowLayout ll_content = view.findViewById(R.id.task_detail_complete_ll_content);

                    // iv_pj is the tap target for rating this execution, while ll_pj displays a
                    // rating already given; they are controlled separately below.
                    ImageView iv_pj = view.findViewById(R.id.task_detail_complete_item_iv_pj_iv);
                    LinearLayout ll_pj = view.findViewById(R.id.task_detail_complete_item_ll_pj);
                    ImageView iv_pj_star1 = view.findViewById(R.id.build_detail_iv_pj_star1);
                    ImageView iv_pj_star2 = view.findViewById(R.id.build_detail_iv_pj_star2);
                    ImageView iv_pj_star3 = view.findViewById(R.id.build_detail_iv_pj_star3);
                    ImageView iv_pj_star4 = view.findViewById(R.id.build_detail_iv_pj_star4);
                    ImageView iv_pj_star5 = view.findViewById(R.id.build_detail_iv_pj_star5);
                    TextView tv_pj_scroe = view.findViewById(R.id.build_detail_tv_pj_scroe);
                    TextView tv_pj_time = view.findViewById(R.id.build_detail_tv_pj_time);
                    TextView tv_pj_desc = view.findViewById(R.id.build_detail_tv_pj_desc);


                    tv_name.setText(name);
                    tv_orgName.setText(orgName);
                    tv_time.setText(BaseUtil.getTimeStr(tei.taskExecuteTime));
                    tv_address.setText(tei.taskExecuteLocation);
                    tv_desc.setText(tei.taskExecuteContent);

                    // Thumbnails are added only when this execution has media; the flow layout
                    // stays empty otherwise.
                    if (tei.medias != null && tei.medias.size() > 0) {
                        for (MediaInfo mi : tei.medias) {
                            View media_view = View.inflate(this, R.layout.photo_item_normal, null);
                            media_view.setLayoutParams(mParams);
                            ImageView iv_icon = media_view.findViewById(R.id.photo_iv_icon);
                            ImageView iv_play = media_view.findViewById(R.id.photo_iv_play);

                            // Video detection is a case-insensitive suffix test on the original
                            // path: "clip.mp4" upper-cases to "CLIP.MP4", ends with "MP4" and gets
                            // the play overlay, while "a.jpg" does not.
                            boolean isVideo = mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("MP4");
                            iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);

                            GlideUtils.load43(this,Config.getImageOrVideoPath(mi.multimediaThumbnail), iv_icon);

                            // The tag pairs the tapped item with this execution's whole media
                            // list, and the click listener reads it back from the view rather than
                            // capturing the loop variable.
                            MediaTag mediaTag = new MediaTag(mi, tei.medias);
                            media_view.setTag(mediaTag);
                            media_view.setOnClickListener(v -> {
                                MediaTag tag = (MediaTag) v.getTag();

                                //图片 视频
                                BaseUtil.openPicOrVideo(TaskDisposeDetailAct.this, tag);
                            });
                            ll_content.addView(media_view);
                        }
                    }


                    // Both rating views start hidden for each row; the execution id stored in
                    // iv_pj's tag is what its click handler later sends to TaskCommentAct.
                    iv_pj.setVisibility(View.GONE);
                    ll_pj.setVisibility(View.GONE);
                    iv_pj.setTag(tei.taskExecuteId);
                    //当前用户为事项创建人则可评价
                    if ("20".equals(this.mTaskInfo.taskState)) {
                        // The rate icon appears only when the task state is "20" and the
                        // publisher's userId equals the logged-in user's userId; an empty id on
                        // either side keeps it hidden.
                        if (this.mTaskInfo.user != null && !TextUtils.isEmpty(this.mTaskInfo.user.userId) && !TextUtils.isEmpty(MyApp.getUser_2().userId) && this.mTaskInfo.user.userId.equals(MyApp.getUser_2().userId)) {
                            iv_pj.setVisibility(View.VISIBLE);
                        }
                    }
                    iv_pj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String executeId = (String) v.getTag();
                            TaskCommentAct.show(TaskDisposeDetailAct.this, executeId);
                        }
                    });
                    // A row whose execute state is empty keeps both rating views hidden; among
                    // non-empty states only "30" shows the rating block, and the rate icon keeps
                    // whatever the task-state check above decided.
                    if (!TextUtils.isEmpty(tei.taskExecuteState)) {
                        if ("30".equals(tei.taskExecuteState)) {
                            //已评价
                            ll_pj.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(tei.taskExecuteEvaluateStar)) {
                                // The star count is the whole-number band the value falls in: 4.6
                                // shows four stars and "4.0分", 5 or more shows five, and anything
                                // below 1 shows none with "0.0分"; an empty star string leaves the
                                // stars as the layout defines them.
                                double starValue = Double.parseDouble(tei.taskExecuteEvaluateStar);

                                if (starValue >= 5) {
                                    iv_pj_star1.setVisibility(View.VISIBLE);
                                    iv_pj_star2.setVisibility(View.VISIBLE);
                                    iv_pj_star3.setVisibility(View.VISIBLE);
                                    iv_pj_star4.setVisibility(View.VISIBLE);
                                    iv_pj_star5.setVisibility(View.VISIBLE);
                                    tv_pj_scroe.setText("5.0分");
                                } else if (starValue < 5 && starValue >= 4) {
                                    iv_pj_star1.setVisibility(View.VISIBLE);
                                    iv_pj_star2.setVisibility(View.VISIBLE);
                                    iv_pj_star3.setVisibility(View.VISIBLE);
                                    iv_pj_star4.setVisibility(View.VISIBLE);
                                    iv_pj_star5.setVisibility(View.GONE);
                                    tv_pj_scroe.setText("4.0分");
                                } else if (starValue < 4 && starValue >= 3) {
                                    iv_pj_star1.setVisibility(View.VISIBLE);
                                    iv_pj_star2.setVisibility(View.VISIBLE);
                                    iv_pj_star3.setVisibility(View.VISIBLE);
                                    iv_pj_star4.setVisibility(View.GONE);
                                    iv_pj_star5.setVisibility(View.GONE);
                                    tv_pj_scroe.setText("3.0分");
                                } else if (starValue < 3 && starValue >= 2) {
                                    iv_pj_star1.setVisibility(View.VISIBLE);
                                    iv_pj_star2.setVisibility(View.VISIBLE);
                                    iv_pj_star3.setVisibility(View.GONE);
                                    iv_pj_star4.setVisibility(View.GONE);
                                    iv_pj_star5.setVisibility(View.GONE);
                                    tv_pj_scroe.setText("2.0分");
                                } else if (starValue < 2 && starValue >= 1) {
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
                            // Rating time and text are filled whenever the state is "30", even if
                            // no star value was given.
                            tv_pj_time.setText(BaseUtil.getTimeStr(tei.taskExecuteEvaluateTime));
                            tv_pj_desc.setText(tei.taskExecuteEvaluate);

                        }
                    } else {
                        iv_pj.setVisibility(View.GONE);
                        ll_pj.setVisibility(View.GONE);
                    }

                    ll_complete_person.addView(view);
                    ll_complete_person.addView(getLineView());
                }

            } else {
                // An absent or empty completed list hides the finished section entirely.
                ll_finished.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the object id and task type to the detail endpoint, whose host part is filled into the
     * "%s" by Config.getRealURL; a null result or null body is ignored, leaving whatever was last
     * drawn on screen.
     */
    public void loadDatas() {

        Map<String, String> map = new HashMap<>();
        map.put("objectId", mObjectId);
        map.put("taskType", mTaskType);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/task/dispose/detail"), map, new LoadingCallback<TaskDetailResult>(this, null) {
            @Override
            public void success(TaskDetailResult result) {
                if (result != null && result.body != null) {

                    // The new task replaces the previous one before the redraw, so updateUI always
                    // works from the latest response.
                    TaskDisposeDetailAct.this.mTaskInfo = result.body;
                    updateUI();
                }
            }
        });
    }
}
