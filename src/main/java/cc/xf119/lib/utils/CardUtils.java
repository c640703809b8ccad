/*
 * Builds the home screen's card views from HomeCardInfo data into a caller's LinearLayout, and
 * turns tap actions into screen launches. addCardView may first add a duty header, then inflates
 * one card per entry, fills its title, time and colour strip, and hands the card's lines to
 * addContent and its buttons to addButtons. addContent picks a renderer for each line by whether
 * it has an image, its imgSize and its row count. The picture renderers rely on static
 * LayoutParams that initParams creates on the first addCardView call. Taps go through openDetail,
 * which either launches an activity named in a JSON payload, looked up in classNameList, or passes
 * "xf119" links to ProtocolUtils.
 */
package cc.xf119.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.duty.DutyTaskTodoListAct;
import cc.xf119.lib.act.duty.DutyingAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.IBaseField;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.CardButton;
import cc.xf119.lib.bean.CardLine;
import cc.xf119.lib.bean.CardText;
import cc.xf119.lib.bean.HomeCardInfo;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.ParamInfo;
import cc.xf119.lib.event.BaiduYinYanEvent;
import cc.xf119.lib.libs.dialog.DutyOptionDialog;
import cc.xf119.lib.view.ViewUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CardUtils implements IBaseField {

    /**
     * These three are null until initParams runs, then hold one LayoutParams instance per size
     * that is set on every ImageView of that size; their pixel sizes are fixed from the screen
     * metrics and density seen on that first call.
     */
    private static LinearLayout.LayoutParams PARAMS_PIC_BIG_NORMAL = null;
    private static LinearLayout.LayoutParams PARAMS_PIC_MIDDLE = null;
    private static LinearLayout.LayoutParams PARAMS_PIC_SMALL = null;

    /**
     * 配置界面跳转
     */
    public static final List<String> classNameList = new ArrayList<String>() {{
        // getRealClassName matches a simple name against these entries with contains(), in list
        // order, so the first entry containing it wins; for example "DetailAct" resolves to
        // FightDetailAct because that is the first entry containing it.
        add("cc.xf119.lib.act.home.WebPageAct");
        add("cc.xf119.lib.act.home.SearchMapAct");

        add("cc.xf119.lib.act.home.fight.FightListAct");
        add("cc.xf119.lib.act.home.fight.FightMapAct");
        add("cc.xf119.lib.act.home.fight.FightDetailAct");
        add("cc.xf119.lib.act.home.fight.FightDeployMapAct");

        add("cc.xf119.lib.act.home.latent.LatentListAct");
        add("cc.xf119.lib.act.home.latent.LatentUnDoListAct");
        add("cc.xf119.lib.act.home.latent.LatentDetailAct");

        add("cc.xf119.lib.act.home.unit.MyUnitAct");
        add("cc.xf119.lib.act.home.unit.DrillDetailAct");

        add("cc.xf119.lib.act.home.UserAuditAct");
        add("cc.xf119.lib.act.home.task.TaskDetailAct");
        add("cc.xf119.lib.act.home.task.TaskDisposeDetailAct");

        add("cc.xf119.lib.act.plan.PlanEditAct");
        add("cc.xf119.lib.act.plan.PlanDetailAct");

        add("cc.xf119.lib.act.me.TodoAct");

        add("cc.xf119.lib.act.duty.DutyDetailAct");
    }};

    /**
     * A null or empty list returns before anything is added, including the duty header; otherwise
     * views are appended after whatever the container already holds.
     */
    public static void addCardView(Context context, String dutyId, List<HomeCardInfo> cardInfoList, LinearLayout mLinearLayout) {
        if (cardInfoList==null || cardInfoList.size()<=0)
            return;

        // Must run before any card line is rendered, because addView_smallPic and addView_bigPic
        // set the cached LayoutParams directly.
        initParams(context);

        // Because null and empty are never equal to "ZK_NONE", the header is added for every
        // dutyId except exactly "ZK_NONE"; an empty id shows the "start duty" form of it.
        if (TextUtils.isEmpty(dutyId) || !"ZK_NONE".equals(dutyId)) {
            mLinearLayout.addView(getXunLuoView(context, dutyId));
            mLinearLayout.addView(ViewUtils.getLineBroadView(context));
        }

        for (HomeCardInfo mCardInfo : cardInfoList) {
            View view = View.inflate(context, R.layout.home_card_view, null);

            RelativeLayout rl_top = (RelativeLayout) view.findViewById(R.id.home_card_top_rl);
            View iv_st = view.findViewById(R.id.home_card_top_view_st);
            TextView tv_title = (TextView) view.findViewById(R.id.home_card_top_tv_title);
            TextView tv_time = (TextView) view.findViewById(R.id.home_card_top_tv_time);

            LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.home_card_ll_content);
            LinearLayout ll_buttons = (LinearLayout) view.findViewById(R.id.home_card_bottom_ll_buttons);
            LinearLayout ll_buttons_panel = (LinearLayout) view.findViewById(R.id.hcvsbr_ll_btn_panel);


            rl_top.setOnClickListener(v -> {
                if (mCardInfo!=null) {
                    if (!TextUtils.isEmpty(mCardInfo.action)) {
                        if (mCardInfo.action.startsWith("xf119://")) {
                            ProtocolUtils.open(context, mCardInfo.action, false, null);
                        }else {
                            openDetail(context, mCardInfo.action);
                        }
                    }
                }
            });

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // iconColor must be a valid colour such as "#RRGGBB"; an empty value falls back to
            // grey.
            iv_st.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(mCardInfo.iconColor) ? "#aaaaaa" : mCardInfo.iconColor));
            tv_title.setText(BaseUtil.getStringValue(mCardInfo.title));

            // The time view is hidden when the time is empty, but its text is still set from
            // getTimeStr.
            tv_time.setVisibility(TextUtils.isEmpty(mCardInfo.time) ? View.GONE : View.VISIBLE);
            tv_time.setText(BaseUtil.getTimeStr(mCardInfo.time));

            addContent(context, ll_content, mCardInfo.lines);

            // Visibility is toggled on the outer button area, while the buttons themselves are
            // added to the inner panel.
            if (mCardInfo.buttons != null && mCardInfo.buttons.size() > 0) {
                ll_buttons.setVisibility(View.VISIBLE);
                addButtons(context, ll_buttons_panel, mCardInfo.buttons);
            } else {
                ll_buttons.setVisibility(View.GONE);
            }

            mLinearLayout.addView(view);
        }
    }

    /**
     * 添加底部按钮
     * @param context 上下文
     * @param ll_buttons 容器
     * @param buttons 按钮集合
     */
    private static void addButtons(Context context, LinearLayout ll_buttons, List<CardButton> buttons) {
        // All buttons share this one LayoutParams with weight 1, so they split the panel width
        // equally; three buttons each get a third, minus the 1dp dividers between them.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

        for (CardButton cbtn : buttons) {
            Button button = new Button(context);

            button.setText(cbtn.content);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setTextColor(Color.GRAY);
            button.setBackgroundColor(0x00000000);
            button.setLayoutParams(param);
            // Button actions always go through openDetail, so an "xf119" link works here only when
            // it contains no "{".
            button.setOnClickListener(v -> openDetail(context, cbtn.action));

            // Assuming the panel starts empty, its child count is zero only for the first button,
            // so a divider goes between each pair of buttons and never before the first.
            if (ll_buttons.getChildCount() > 0) {
                ll_buttons.addView(getFenGeView(context));
            }

            ll_buttons.addView(button);
        }
    }

    /**
     * Returns a 1dp-wide light grey vertical divider with 10dp margins top and bottom, so it stops
     * short of the full row height.
     */
    public static View getFenGeView(Context context) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(BaseAct.dip2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
        param.topMargin = BaseAct.dip2px(context, 10);
        param.bottomMargin = BaseAct.dip2px(context, 10);

        View view = new View(context);
        view.setLayoutParams(param);
        view.setBackgroundColor(0xfff0f0f0);
        return view;
    }

    /**
     * 添加内容
     * @param context 上下文
     * @param ll_content 容器
     * @param lines 内容
     */
    private static void addContent(Context context, LinearLayout ll_content, List<CardLine> lines) {
        // Null lines are skipped. A non-empty imgUrl selects a picture renderer, and any other
        // line is drawn from its text rows alone.
        if (lines!=null && lines.size()>0) {
            for (CardLine mCardLine : lines) {
                if (mCardLine != null) {
                    // imgSize: 图片大小(1:小小图、2:少图、3:大图)
                    if (!TextUtils.isEmpty(mCardLine.imgUrl)) { //小小图、少图、大图
                        addView_hasPic(context, ll_content, mCardLine);
                    } else { //纯表格、一行文字
                        addView_noPic(context, ll_content, mCardLine);
                    }
                }
            }
        }
    }

    private static void addView_hasPic(Context context, LinearLayout ll_content, CardLine cardLine) {
        // imgSize: 图片大小(1:小小图、2:少图、3:大图)
        if (cardLine.imgSize ==3) { //图片，大图
            addView_bigPic(context, ll_content, cardLine);
        }else { //2: 图片，少图  ||  1:图片，小小图
            addView_smallPic(context, ll_content, cardLine);
        }
    }

    /**
     * 无图片时添加内容
     * @param context 上下文
     * @param ll_content 容器
     * @param mLine 内容
     */
    private static void addView_noPic(Context context, LinearLayout ll_content, CardLine mLine) {
        // A line with null texts adds nothing. One row becomes a single clickable line, and any
        // other row count becomes a table; a table with zero rows adds nothing because
        // addView_tableView checks the size.
        List<List<CardText>> texts = mLine.texts;
        if (texts!=null) {
            //纯文本：单行或表格，整行可点击，背景色
            if (texts.size() == 1) { //一行文本
                addView_lineTextView(context, ll_content, mLine);
            }else { //表格
                addView_tableView(context, ll_content, mLine);
            }
        }
    }


    // 1. 文本：一行文本，整行可点击，背景色
    private static void addView_lineTextView(Context context, LinearLayout ll_content, CardLine mCardLine) {
        // Only the first row is used, and a null or empty row adds no view at all, so such a line
        // is not clickable.
        List<CardText> cardTextList = mCardLine.texts.get(0);
        if (cardTextList!=null && cardTextList.size()>0) {
            LinearLayout mLinearLayout = (LinearLayout) View.inflate(context, R.layout.home_card_view_sub_text_line, null);
            addView_textView(context, mLinearLayout, cardTextList, false);

            mLinearLayout.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(mCardLine.backgroundColor) ? "#ffffff" : mCardLine.backgroundColor));
            mLinearLayout.setOnClickListener(v -> openDetail(context, mCardLine.action));

            ll_content.addView(mLinearLayout);
        }
    }

    // 2. 文本：表格，背景色
    private static void addView_tableView(Context context, LinearLayout ll_content, CardLine cardLine) {
        if (cardLine==null)
            return;

        List<List<CardText>> texts = cardLine.texts;
        if (texts!=null && texts.size()>0) {
            LinearLayout mLinearLayout = (LinearLayout) View.inflate(context, R.layout.home_card_view_sub_table_row, null);
            // Each inner list becomes one column of equal weight sharing this LayoutParams; for
            // example, three rows give three columns each one third wide.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            mLinearLayout.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(cardLine.backgroundColor) ? "#ffffff" : cardLine.backgroundColor));
            mLinearLayout.setOnClickListener(v -> openDetail(context, cardLine.action));

            // A null or empty inner list still adds an empty column, which keeps the other
            // columns' widths unchanged.
            for (int i=0; i<texts.size(); i++) {
                List<CardText> cardTexts = texts.get(i);

                LinearLayout ll_v = (LinearLayout) View.inflate(context, R.layout.home_card_view_sub_table_col, null);
                ll_v.setLayoutParams(param);

                addView_textView(context, ll_v, cardTexts, false);

                mLinearLayout.addView(ll_v);
            }

            ll_content.addView(mLinearLayout);
        }
    }

    // 1. 图片：小小图或少图，文本一行，整行可点击，背景色
    private static void addView_smallPic(Context context, LinearLayout ll_content, CardLine cardLine) {
        if (cardLine==null)
            return;

        View view = View.inflate(context, R.layout.home_card_view_sub_small_pic, null);
        ImageView iv_pic = (ImageView) view.findViewById(R.id.hcsp_iv_pic);
        LinearLayout ll_text_content = (LinearLayout) view.findViewById(R.id.hcsp_ll_text_content);

        // imgSize 1 gives a 25dp square loaded with load43. Any other value here gives a 70dp
        // square loaded by showRound with a radius argument of 5.
        if (cardLine.imgSize ==1) { //图片，小小图
            iv_pic.setLayoutParams(PARAMS_PIC_SMALL);
            GlideUtils.load43(context, Config.getImageOrVideoPath(cardLine.imgUrl), iv_pic);
        }else { //2:图片，少图
            iv_pic.setLayoutParams(PARAMS_PIC_MIDDLE);
            GlideUtils.showRound(context, Config.getImageOrVideoPath(cardLine.imgUrl), iv_pic, 5);
        }

        view.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(cardLine.backgroundColor) ? "#ffffff" : cardLine.backgroundColor));
        view.setOnClickListener(v -> openDetail(context, cardLine.action));

        //添加内容，只处理1行
        addView_smallPic_text(context, ll_text_content, cardLine.texts);

        // A 10dp white spacer goes before the picture row only when the content area already has
        // children, whatever kind of row came before; the first child gets none.
        if (ll_content.getChildCount() == 0) {
            ll_content.addView(view);
        }else {
            ll_content.addView(getWhiteLineView(context));
            ll_content.addView(view);
        }
    }

    /**
     * 添加文本内容
     * @param context 上下文
     * @param ll_text_content 文本容器
     * @param cardTextList 文本
     */
    private static void addView_smallPic_text(Context context, LinearLayout ll_text_content, List<List<CardText>> cardTextList) {
        // Text is added only when there is exactly one row, so zero or several rows leave the text
        // area beside the picture empty.
        if (cardTextList!=null && cardTextList.size()>0 && cardTextList.size() == 1) {
            addView_textView(context, ll_text_content, cardTextList.get(0), false);
        }
    }

    /**
     * 添加文本内容
     * @param context 上下文
     * @param ll_text_content 文本容器
     * @param contentList 文本
     */
    private static void addView_textView(Context context, LinearLayout ll_text_content, List<CardText> contentList, boolean gravityCenter) {
        // Each CardText is appended in order as its own TextView; every caller in this class
        // passes gravityCenter as false.
        if (contentList != null && contentList.size() > 0) {
            for (CardText ct : contentList) {
                getTextView(context, ll_text_content, ct, gravityCenter);
            }
        }
    }

    /**
     * TextView
     * @param context 上下文
     * @param ll_text_content 容器
     * @param ct 文本
     */
    private static void getTextView(Context context, LinearLayout ll_text_content, CardText ct, boolean gravityCenter) {
        // Appends the view to the container instead of returning it. Its height is fixed at 20dp,
        // with single-line text ellipsized at the end. With gravityCenter the view spans the
        // parent width and is centred in it; otherwise it wraps its text.
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams param ;
        if (gravityCenter) {
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseAct.dip2px(context, 20));
            param.gravity = Gravity.CENTER;
        }else {
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, BaseAct.dip2px(context, 20));
        }
        textView.setLayoutParams(param);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(BaseUtil.getStringValue(ct.content));
        textView.setTextColor(Color.parseColor(TextUtils.isEmpty(ct.contentColor) ? "#888888" : ct.contentColor));
        // contentSize 1, 2 and 3 map to 11, 13 and 15sp, and any other value, including 0, gives
        // 14sp.
        switch (ct.contentSize) {
            case 1:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                break;
            case 2:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                break;
            case 3:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                break;
            default:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
        }
        ll_text_content.addView(textView);
    }

    // 2. 图片：大图，文本一行，整行可点击，背景色
    private static void addView_bigPic(Context context, LinearLayout ll_content, CardLine cardLine) {
        if (cardLine==null)
            return;

        LinearLayout mLinearLayout = (LinearLayout) View.inflate(context, R.layout.home_card_view_sub_big_pic, null);
        ImageView iv_big = (ImageView) mLinearLayout.findViewById(R.id.hcvsbp_iv);

        //图片显示
        if (cardLine.imgUrl.contains("$$$")) {
            // A "$$$" marker means the URL carries its own pixel size, so the image gets a fixed
            // width and a height that keeps the source aspect ratio.
            MediaInfo mediaInfo = switchToMediaInfo(cardLine.imgUrl);
            // 固定宽度
            int w = MyApp.mWidth - BaseAct.dip2px(context, 20);
            // Integer math gives the height; for example, w = 1020 and media 1920x1080 give 1020 *
            // 1080 / 1920 = 573. A width of 0 or less, which a failed parse produces, falls back
            // to the 16:9 height.
            int h = mediaInfo.width > 0 ? w * mediaInfo.height / mediaInfo.width : MyApp.mHeight_16x9;

            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(w, h);
            mParams.bottomMargin = BaseAct.dip2px(context, 10);
            iv_big.setLayoutParams(mParams);
        }else {
            // Without the marker, the shared full-screen-width 16:9 params with a 10dp bottom
            // margin are used.
            iv_big.setLayoutParams(PARAMS_PIC_BIG_NORMAL);
        }

        // The whole imgUrl, including any "$$$" size suffix, is passed through
        // Config.getImageOrVideoPath to load the image.
        GlideUtils.load43(context, Config.getImageOrVideoPath(cardLine.imgUrl), iv_big);

        //文本
        if (cardLine.texts!=null && cardLine.texts.size()>0) {
            // Under a big picture only the first CardText of the first row is shown; all other
            // texts are ignored.
            List<CardText> cardTexts = cardLine.texts.get(0);
            if (cardTexts!=null && cardTexts.size()>0) {
                CardText cardText = cardTexts.get(0);
                if (cardText!=null) {
                    getTextView(context, mLinearLayout, cardText, false);
                }
            }
        }

        //背景色
        mLinearLayout.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(cardLine.backgroundColor) ? "#ffffff" : cardLine.backgroundColor));

        //跳转页面
        mLinearLayout.setOnClickListener(v -> openDetail(context, cardLine.action));

        ll_content.addView(mLinearLayout);
    }

    /**
     * Returns a full-width white spacer 10dp high, used between picture rows.
     */
    public static View getWhiteLineView(Context context) {
        View line = new View(context);
        line.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseAct.dip2px(context, 10));
        line.setLayoutParams(param);
        return line;
    }

    /**
     * 开始巡逻
     * @param context 上下文
     * @param dutyId  巡逻ID
     */
    private static View getXunLuoView(Context context, String dutyId) {
        // The label shows the on-duty text when dutyId is non-empty and the start-duty text
        // otherwise; "ZK_NONE" never reaches here because addCardView filters it out.
        View view = View.inflate(context, R.layout.home_card_xunluo_view, null);

        // 设置
        View ll_option = view.findViewById(R.id.home_card_xunluo_ll_option);
        TextView tv_text = (TextView) view.findViewById(R.id.home_card_xunluo_tv_text);
        tv_text.setText(!TextUtils.isEmpty(dutyId) ? "正在执勤" : "开始执勤");

        // A BaiduYinYanEvent(10) is posted on the default EventBus before either screen opens:
        // DutyingAct for the current duty, or the duty task list when there is none.
        ll_option.setOnClickListener(v -> {
            EventBus.getDefault().post(new BaiduYinYanEvent(10));
            if (!TextUtils.isEmpty(dutyId)) {
                DutyingAct.show(context, dutyId);
            } else {
                DutyTaskTodoListAct.show(context);
            }
        });

        View iv_option = view.findViewById(R.id.home_card_xunluo_iv_option);
        // The options icon is shown only during a duty; its click handler checks dutyId again
        // before opening DutyOptionDialog.
        iv_option.setVisibility(!TextUtils.isEmpty(dutyId) ? View.VISIBLE : View.GONE);
        iv_option.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(dutyId)) {
                new DutyOptionDialog(context, dutyId).builder().show();
            }
        });

        return view;
    }


    /**
     * Only PARAMS_PIC_BIG_NORMAL is checked, but all three are created together, so one check
     * covers them all. Values computed on the first call are reused for later calls even if the
     * screen metrics change.
     */
    private static void initParams(Context context) {
        if (PARAMS_PIC_BIG_NORMAL == null) {
            PARAMS_PIC_BIG_NORMAL = new LinearLayout.LayoutParams(MyApp.mWidth, MyApp.mHeight_16x9);
            PARAMS_PIC_BIG_NORMAL.bottomMargin = BaseAct.dip2px(context, 10);

            PARAMS_PIC_MIDDLE = new LinearLayout.LayoutParams(BaseAct.dip2px(context, 70), BaseAct.dip2px(context, 70));
            PARAMS_PIC_SMALL = new LinearLayout.LayoutParams(BaseAct.dip2px(context, 25), BaseAct.dip2px(context, 25));
        }
    }


    /**
     * 处理点击跳转
     * @param context 上下文
     * @param action 类以及传递的参数
     */
    public static void openDetail(Context context, String action) {
        // A null or empty action does nothing; an action that neither contains "{" nor starts with
        // "xf119" is ignored.
        if (!TextUtils.isEmpty(action)) {
            // 类 + 参数
            if (action.contains("{")) {
                int index = action.indexOf("{");
                String json = action.substring(index);

                try {
                    ParamInfo paramInfo = JSONObject.parseObject(json, ParamInfo.class);
                    if (!TextUtils.isEmpty(paramInfo._class)) {
                        // An unlisted class resolves to "", which Class.forName rejects with
                        // ClassNotFoundException, so the tap only prints a stack trace.
                        String cName = getRealClassName(paramInfo._class);
                        // Only ClassNotFoundException and JSON parse errors are caught here, so any
                        // other failure in this block reaches the caller.
                        Class clazz = Class.forName(cName);
                        Intent intent = new Intent(context, clazz);
                        // All five extras are put under the keys param_1 to param_5 whether or not
                        // the JSON set them, so the target activity must read them by these names.
                        intent.putExtra("param_1", paramInfo.param_1);
                        intent.putExtra("param_2", paramInfo.param_2);
                        intent.putExtra("param_3", paramInfo.param_3);
                        intent.putExtra("param_4", paramInfo.param_4);
                        intent.putExtra("param_5", paramInfo.param_5);
                        context.startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 纯链接
            } else if (action.startsWith("xf119")) {
                // A link without a JSON payload is handed to ProtocolUtils with the same arguments
                // the card header uses.
                ProtocolUtils.open(context, action, false, null);
            }
        }
    }

    /**
     * 将服务器传过来的地址转换为视频返回bean对象
     * @param  picUrl 地址加参数
     * @return mediaInfo 本地视频对象
     */
    private static MediaInfo switchToMediaInfo(String picUrl) {
        // 200x200 is the fallback size whenever the URL gives no readable size suffix.
        int width = 200;
        int height = 200;
        if (!TextUtils.isEmpty(picUrl)) {
            // The size is read between the last '$' and the last '.', split on "_" into exactly
            // two parts; "v$$$640_360.mp4" gives 640x360, while "v.mp4$$$640_360" keeps 200x200
            // because its last '.' comes before its last '$'.
            int d = picUrl.lastIndexOf('$');
            int j = picUrl.lastIndexOf(".");  //".png"或".mp4"前面的"."
            if (d != -1 && j != -1 && d + 1 < j && j < picUrl.length()) {
                String substring = picUrl.substring(d + 1, j);
                if (!TextUtils.isEmpty(substring)) {
                    String[] split = substring.split("_");
                    if (split != null && split.length == 2) {
                        // A part that cannot be parsed becomes 0, so a bad width makes
                        // addView_bigPic use the 16:9 fallback height instead of dividing by zero.
                        width = getIntValue(split[0]);
                        height = getIntValue(split[1]);
                    }
                }
            }
        }

        // Only width and height of the result are read by addView_bigPic; the path goes through
        // the same Config mapping as the image load.
        return new MediaInfo(Config.getImageOrVideoPath(picUrl), width, height);
    }

    /**
     * 将string转换为int
     * @param str 要转换的String
     * @return temp 转换后的int
     */
    private static int getIntValue(String str) {
        // Any fraction is cut off at the first "." before parsing, so "640.5" gives 640; a null
        // string gives 0, and a leading minus sign is accepted.
        int temp = 0;
        if (str != null) {
            try {
                int indexOf = str.indexOf(".");
                temp = Integer.parseInt(indexOf != -1 ? str.substring(0, indexOf) : str);
            } catch (Exception e) {
                // 解析失败时返回0
            }
        }
        return temp;
    }

    /**
     * 根据http传过来的类名获取真实的可跳转类名
     * @param cName http传过来的类名
     * @return 真实的类名
     */
    private static String getRealClassName(String cName) {
        // The sender's package is ignored. The text after the last "." (the whole string if it has
        // none) is matched against classNameList, so "com.other.PlanDetailAct" becomes
        // "cc.xf119.lib.act.plan.PlanDetailAct". An empty result means no match or empty input.
        String className = "";
        if (!TextUtils.isEmpty(cName)) {
            int i = cName.lastIndexOf(".");
            String simpleName = cName.substring(i + 1);  //最后一个点后面的，类的简易名
            for (String str : classNameList) {
                if (str.contains(simpleName)) {
                    className = str;  //类的全名
                    break;
                }
            }
        }

        return className;
    }
}
