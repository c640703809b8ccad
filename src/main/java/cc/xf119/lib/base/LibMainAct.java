/*
 * Hosts the four main tabs and serves as the hub for work the tab fragments hand to it. Tab pages
 * are created lazily by showTab and afterwards only shown or hidden. Badges on the message and
 * find tabs follow the MsgCountInfo and DynamicInfo tables and string events on the RongCloud
 * EventBus. Activity results started from fragments are routed by request code to scanning, avatar
 * upload or group creation. Word plan files are uploaded to OSS and then registered with the
 * server, and location requests are answered in the background from UploadLocationService's local
 * records.
 */
package cc.xf119.lib.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.fight.PushDialogAct;
import cc.xf119.lib.act.find.FindFmt;
import cc.xf119.lib.act.home.BuildDetailAct;
import cc.xf119.lib.act.home.HomeFmt;
import cc.xf119.lib.act.home.unit.InstDetailAct;
import cc.xf119.lib.act.home.unit.UnitDetailAct;
import cc.xf119.lib.act.home.water.HydrantDetailAct;
import cc.xf119.lib.act.home.water.WaterDetailAct;
import cc.xf119.lib.act.me.MeFmt;
import cc.xf119.lib.act.msg.MsgFmt;
import cc.xf119.lib.bean.DutyingUserInfo;
import cc.xf119.lib.bean.DynamicInfo;
import cc.xf119.lib.bean.MsgCountInfo;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.event.BaiduYinYanEvent;
import cc.xf119.lib.event.DutyDetailDataEvent;
import cc.xf119.lib.event.PushEvent;
import cc.xf119.lib.event.UploadWordEvent;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.service.UploadLocationService;
import cc.xf119.lib.utils.MenuUtils;
import cc.xf119.lib.utils.ProtocolUtils;
import cc.xf119.lib.utils.SpUtils;
import cc.xf119.lib.utils.UriUtils;

import com.activeandroid.query.Select;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.baidu.trace.api.track.TrackPoint;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 主界面：首页、消息、发现、我的 四个Tab。
 * 也负责：Fragment 发起的 startActivityForResult 的结果（结果回到 Activity，见 BaseFmt）、推送弹框、
 * Word 预案上传、执勤轨迹/当前位置的查询（数据来自 UploadLocationService 的本地记录）。
 */
public class LibMainAct extends BaseAct {

    /**
     * Each id is at once the tab spec tag, the fragment tag used by showTab, and the key into
     * mBadges and mTabClasses.
     */
    public static final String TAB_HOME = "home";
    public static final String TAB_MSG = "msg";
    public static final String TAB_FIND = "find";
    public static final String TAB_ME = "me";

    /**
     * These work only if the fragments start their activities with the same numbers;
     * onActivityResult checks HomeFmt.REQUEST_CODE first, so a collision with it would send the
     * result to the scan branch.
     */
    private static final int REQUEST_HEAD_GALLERY = 0;   // MeFmt 相册
    private static final int REQUEST_HEAD_CAMERA = 1;    // MeFmt 拍照
    private static final int REQUEST_GROUP_MEMBERS = 3000; // MsgFmt 创建群

    FragmentTabHost mTabHost;
    /**
     * Both maps are filled while processLogic adds the tabs, so badge updates and showTab are only
     * valid after that loop has run.
     */
    private final Map<String, TextView> mBadges = new HashMap<>();
    private final Map<String, Class<?>> mTabClasses = new HashMap<>();

    public static void show(Context context) {
        Intent intent = new Intent(context, LibMainAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.lib_main_act);
    }

    @Override
    protected int getStatusColorResId() {
        // 各Tab页面自带状态栏占位
        return -1;
    }

    @Override
    protected TopView getTopViews() {
        return null;
    }

    @Override
    protected void findViews() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    }

    @Override
    protected void setListener() {
        // After switching pages, the message, find and me tabs announce themselves with string
        // events so their fragments can refresh; the home tab posts nothing.
        mTabHost.setOnTabChangedListener(tabId -> {
            showTab(tabId);
            if (TAB_MSG.equals(tabId)) {
                EventBus.getDefault().post("EVENT_SWITCH_MSG");
            } else if (TAB_FIND.equals(tabId)) {
                EventBus.getDefault().post("EVENT_SWITCH_FIND");
            } else if (TAB_ME.equals(tabId)) {
                EventBus.getDefault().post("EVENT_SWITCH_ME");
            }
        });
    }

    @Override
    protected void processLogic() {
        // The order of this list is the order of the tabs on screen.
        List<TabBean> tabs = new ArrayList<>();
        tabs.add(new TabBean(TAB_HOME, "首页", android.R.drawable.ic_menu_view, HomeFmt.class));
        tabs.add(new TabBean(TAB_MSG, "消息", android.R.drawable.ic_dialog_email, MsgFmt.class));
        tabs.add(new TabBean(TAB_FIND, "发现", android.R.drawable.ic_menu_compass, FindFmt.class));
        tabs.add(new TabBean(TAB_ME, "我的", android.R.drawable.ic_menu_myplaces, MeFmt.class));

        // Tab pages go into lib_main_fl_content, the same container showTab adds fragments to.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.lib_main_fl_content);
        mTabHost.getTabWidget().setDividerDrawable(null);
        for (TabBean tab : tabs) {
            mTabClasses.put(tab.mId, tab.mClass);
            // Each tab gets an empty placeholder view as content, so the page fragments come from
            // showTab and not from the tab spec.
            mTabHost.addTab(mTabHost.newTabSpec(tab.mId).setIndicator(getTabView(tab)).setContent(tag -> new View(this)));
        }
        // Shows the page of whichever tab is current once all tabs exist.
        showTab(mTabHost.getCurrentTabTag());

        // Registered here and unregistered in onDestroy, so the onEvent methods below receive
        // events only while this activity exists.
        EventBus.getDefault().register(this);
        // 未读聊天数记入 MsgCountInfo.chatCount，通知角标刷新
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(count -> {
            String userId = MyApp.getUserId_2();
            // Without a logged-in user there is no row to update, so the count change is dropped.
            if (TextUtils.isEmpty(userId)) return;
            // Reuses the user's existing row so noticeCount is kept and only chatCount is
            // overwritten; a missing row is created first.
            MsgCountInfo info = new Select().from(MsgCountInfo.class).where(" userId = ? ", userId).executeSingle();
            if (info == null) info = new MsgCountInfo(userId, 0, 0);
            info.chatCount = count;
            info.save();
            EventBus.getDefault().post("EVENT_UPDATE_NOTICE_COUNT");
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.SYSTEM);
        // 登录后开始上传并记录位置
        startService(new Intent(this, UploadLocationService.class));
        // Shows the stored counts right away instead of waiting for the first unread-count change.
        updateMsgBadge();
        // 发现的红点：存有新动态或未读的动态消息（FindFmt.findNewDynamic 所查）时显示
        boolean dynamic = new Select().from(DynamicInfo.class).where(" commend2 = ? and currentUserId = ? ", "dynamic_new", MyApp.getUserId_2()).executeSingle() != null
                || new Select().from(DynamicInfo.class).where(" isRead = ? and currentUserId = ? ", "0", MyApp.getUserId_2()).executeSingle() != null;
        // Called directly instead of posted, applying the find-badge handling at once.
        onEventMainThread(dynamic ? "EVENT_DYNAMIC_SHOW" : "EVENT_DYNAMIC_HIDE");

        // 应用未运行时打开的Word文件，由 SplashAct 记下路径
        String pathWord = (String) SpUtils.getParam(this, Config.PATH_WORD, "");
        if (!TextUtils.isEmpty(pathWord)) {
            askUploadWord(pathWord);
        }
    }

    /**
     * Besides building the tab indicator, records its badge TextView under the tab id;
     * updateMsgBadge and the find-badge events look badges up there and would fail for a tab that
     * was never built.
     */
    private View getTabView(TabBean tab) {
        View view = View.inflate(this, R.layout.lib_main_tab_item, null);
        ((ImageView) view.findViewById(R.id.lib_main_tab_iv)).setImageResource(tab.mImageRes);
        ((TextView) view.findViewById(R.id.lib_main_tab_tv)).setText(tab.mTitle);
        mBadges.put(tab.mId, (TextView) view.findViewById(R.id.lib_main_tab_tv_badge));
        return view;
    }

    /**
     * 各Tab的页面在第一次点到时建一次，之后只显示/隐藏：页面在 onCreateView 里注册 EventBus，
     * 到 onDestroy 才注销，不能随切换重建其 View。
     */
    private void showTab(String tabId) {
        FragmentManager fm = getSupportFragmentManager();
        // Runs commits still queued from an earlier showTab so findFragmentByTag sees a page just
        // added; otherwise two quick switches to a new tab could add its page twice.
        fm.executePendingTransactions();
        FragmentTransaction ft = fm.beginTransaction();
        // For example, switching from home to find the first time: home exists and is hidden, find
        // is missing and is added with tag find, and msg and me stay uncreated.
        for (String id : mTabClasses.keySet()) {
            Fragment fmt = fm.findFragmentByTag(id);
            if (fmt == null && id.equals(tabId)) {
                ft.add(R.id.lib_main_fl_content, Fragment.instantiate(this, mTabClasses.get(id).getName()), id);
            } else if (fmt != null && id.equals(tabId)) {
                ft.show(fmt);
            } else if (fmt != null) {
                ft.hide(fmt);
            }
        }
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in processLogic.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /********************************* 角标 *********************************/

    private void updateMsgBadge() {
        // The message badge is chatCount plus noticeCount from the current user's row, or zero
        // with no user or row; 105 shows 99+, 7 shows 7, and 0 hides the badge.
        String userId = MyApp.getUserId_2();
        MsgCountInfo info = TextUtils.isEmpty(userId) ? null
                : (MsgCountInfo) new Select().from(MsgCountInfo.class).where(" userId = ? ", userId).executeSingle();
        int count = info == null ? 0 : info.chatCount + info.noticeCount;
        TextView badge = mBadges.get(TAB_MSG);
        badge.setText(count > 99 ? "99+" : count + "");
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * EventBus delivers here on the main thread because of the method name, and selects it by the
     * String parameter; strings not listed below are ignored.
     */
    public void onEventMainThread(String event) {
        if ("EVENT_UPDATE_NOTICE_COUNT".equals(event)) {
            updateMsgBadge();
        } else if ("EVENT_DYNAMIC_SHOW".equals(event)) {
            mBadges.get(TAB_FIND).setVisibility(View.VISIBLE);
        } else if ("EVENT_DYNAMIC_HIDE".equals(event)) {
            mBadges.get(TAB_FIND).setVisibility(View.GONE);
        }
    }

    /********************************* 推送 *********************************/

    public void onEventMainThread(PushEvent event) {
        // A push event with its info opens the push dialog activity; events without info are
        // dropped.
        if (event != null && event.info != null) {
            PushDialogAct.show(this, event.info);
        }
    }

    /********************************* Fragment 的返回结果 *********************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results of every request code stop here, so each branch below can assume the
        // user completed the action.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == HomeFmt.REQUEST_CODE) {//首页扫一扫
            if (data != null) {
                openScanResult(data.getStringExtra("result"));
            }
        } else if (requestCode == REQUEST_HEAD_CAMERA) {//我的-拍照换头像
            // The camera result carries no data; this branch relies on the photo having been saved
            // at DiskManager.PATH_HEAD.
            uploadHead(DiskManager.PATH_HEAD);
        } else if (requestCode == REQUEST_HEAD_GALLERY) {//我的-相册换头像
            // The gallery returns a content Uri, which is converted to a file path because the
            // upload works on files.
            Uri uri = data == null ? null : data.getData();
            if (uri != null) {
                uploadHead(UriUtils.getPath(this, uri));
            }
        } else if (requestCode == REQUEST_GROUP_MEMBERS) {//消息-创建群
            if (data != null) {
                // The member list arrives as a serializable extra under list, and the cast
                // requires it to hold cc.xf119.lib.bean.UserInfo objects.
                createGroup((ArrayList<UserInfo>) data.getSerializableExtra("list"));
            }
        }
    }

    /**
     * 扫码结果：xf119:// 协议，或带 _bot(类型)、_id 参数的二维码
     */
    private void openScanResult(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (text.startsWith("xf119://")) {
            ProtocolUtils.open(this, text, true, null);
            return;
        }
        // Any other text must yield both a type and an id; a missing one and an unknown type give
        // the same toast, and SM_UNIT_PRINT loads unit info instead of opening a detail page.
        HashMap<String, String> map = BaseUtil.getQRMap(text);
        String bot = map.get(Config.QR_BOT);
        String id = map.get(Config.QR_ID);
        if (TextUtils.isEmpty(bot) || TextUtils.isEmpty(id)) {
            toast("无法识别的二维码！");
        } else if (Config.SM_ENTERPRISE.equals(bot)) {
            UnitDetailAct.show(this, id);
        } else if (Config.SM_BUILDING.equals(bot)) {
            BuildDetailAct.show(this, id);
        } else if (Config.SM_ENTERPRISE_INST.equals(bot)) {
            InstDetailAct.show(this, id);
        } else if (Config.SM_HYDRANT.equals(bot)) {
            HydrantDetailAct.show(this, id);
        } else if (Config.SM_WATER.equals(bot)) {
            WaterDetailAct.show(this, id);
        } else if (Config.SM_UNIT_PRINT.equals(bot)) {
            MenuUtils.loadUnitInfo(this, id);
        } else {
            toast("无法识别的二维码！");
        }
    }

    /**
     * 上传头像到OSS，再通知 MeFmt（广播 BODTEC_CHANGE_HEAD，objId）修改头像
     */
    private void uploadHead(final String path) {
        // Rejects a missing path or a nonexistent file before showing the loading dialog.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            toast("未获取到图片！");
            return;
        }
        showLoading("头像上传中...");
        // uploadOSSPic returns the object id synchronously, so it runs on a worker thread and the
        // result comes back through runOnUiThread; an empty id counts as failure.
        new Thread() {
            @Override
            public void run() {
                final String objId = BaseUtil.uploadOSSPic(path, true);
                runOnUiThread(() -> {
                    hideLoading();
                    if (TextUtils.isEmpty(objId)) {
                        toast("头像上传失败！");
                    } else {
                        Intent intent = new Intent("BODTEC_CHANGE_HEAD");
                        // setPackage keeps the broadcast inside this app.
                        intent.setPackage(getPackageName());
                        intent.putExtra("objId", objId);
                        sendBroadcast(intent);
                    }
                });
            }
        }.start();
    }

    /**
     * 用选中的成员创建群聊并进入
     */
    private void createGroup(ArrayList<UserInfo> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        // User ids are comma-joined, skipping null users and empty ids.
        StringBuilder ids = new StringBuilder();
        // The group name starts with the current user's real name and gets member names joined by
        // 、 only while it is shorter than 20 characters, so it can end one name past 20; for
        // example, 张三 with members 李四 and 王五 gives 张三、李四、王五.
        StringBuilder names = new StringBuilder(BaseUtil.getStringValue(MyApp.getUser_2() == null ? null : MyApp.getUser_2().realname));
        for (UserInfo user : users) {
            if (user == null || TextUtils.isEmpty(user.userId)) continue;
            ids.append(ids.length() > 0 ? "," : "").append(user.userId);
            if (names.length() < 20) {
                names.append(names.length() > 0 ? "、" : "").append(BaseUtil.getStringValue(user.realname));
            }
        }
        final String groupName = names.toString();
        Map<String, String> map = new HashMap<>();
        map.put("groupName", groupName);
        map.put("userIds", ids.toString());
        // The server creates the group and returns its id in body; the chat opens under the
        // locally built name, and an empty body shows a failure toast instead.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, Config.URL_RC_GROUP_CREATE), map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                if (result == null || TextUtils.isEmpty(result.body)) {
                    toast("创建群失败！");
                    return;
                }
                RongIM.getInstance().startGroupChat(LibMainAct.this, result.body, groupName);
            }
        });
    }

    /********************************* Word 预案上传 *********************************/

    public void onEventMainThread(UploadWordEvent event) {
        // Both this event and the path saved in preferences end in askUploadWord.
        if (event != null && !TextUtils.isEmpty(event.path)) {
            askUploadWord(event.path);
        }
    }

    /**
     * Clears the saved path before any check, so a path is offered once even when the account
     * manages no unit, the file is gone or the user cancels; the upload needs the user's
     * manageredEnterpriseId.
     */
    private void askUploadWord(final String path) {
        // 只处理一次
        SpUtils.setParam(this, Config.PATH_WORD, "");
        final String enterpriseId = MyApp.getUser_2() == null ? null : MyApp.getUser_2().manageredEnterpriseId;
        if (TextUtils.isEmpty(enterpriseId)) {
            toast("当前账号没有管理的单位，无法上传预案文档！");
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            toast("文件不存在！");
            return;
        }
        new OarageAlertDialog(this).builder()
                .setMsg("是否上传预案文档：" + file.getName() + "？")
                .setPositiveButton("上传", v -> uploadWord(file, enterpriseId))
                .setNegativeButton("取消", null)
                .show();
    }

    private void uploadWord(final File file, final String enterpriseId) {
        showLoading("上传中...");
        new Thread() {
            @Override
            public void run() {
                String key = "app/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())
                        + "/" + UUID.randomUUID() + "/" + file.getName();
                boolean ok;
                try {
                    // putObject blocks until the upload ends or throws, which is why this runs on
                    // a worker thread; any exception counts as failure.
                    getOss().putObject(new PutObjectRequest("zzb-oss-01", key, file.getPath()));
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                // A final copy of the result, for use inside the UI lambda.
                final boolean uploaded = ok;
                runOnUiThread(() -> {
                    hideLoading();
                    if (!uploaded) {
                        toast("上传失败！");
                        return;
                    }
                    // Only after a successful upload is the key sent, with the enterprise id and
                    // file name, to register the document with the unit.
                    Map<String, String> map = new HashMap<>();
                    map.put("enterpriseId", enterpriseId);
                    map.put("objectKeys", key);
                    map.put("fileName", file.getName());
                    OkHttpHelper.getInstance().post(Config.getRealURL(LibMainAct.this, Config.URL_UNIT_PLAN_UPLOAD_WORD), map,
                            new LoadingCallback<StringResult>(LibMainAct.this, true, null) {
                                @Override
                                public void success(StringResult result) {
                                    toast("上传成功！");
                                }
                            });
                });
            }
        }.start();
    }

    /********************************* 轨迹 *********************************/

    /**
     * 轨迹服务的请求（10 开启，20 关闭，30 查询执勤人员当前位置，type 0 查询某人的轨迹），
     * 只用本机记录的位置回答：没有记录的人位置为空、轨迹为空。
     */
    public void onEventBackgroundThread(BaiduYinYanEvent event) {
        // Delivered on a background thread, so the local location lookups stay off the main
        // thread; replies are posted back as new events.
        if (event == null) {
            return;
        }
        if (event.type == BaiduYinYanEvent.TYPE_OPEN) {
            startService(new Intent(this, UploadLocationService.class));
        } else if (event.type == BaiduYinYanEvent.TYPE_CLOSE) {
            stopService(new Intent(this, UploadLocationService.class));
        } else if (event.type == BaiduYinYanEvent.TYPE_CURR_LOCATION && event.dutyingUserInfos != null) {
            // Each duty user is copied into a new DutyingUserInfo carrying the latest recorded
            // position, possibly empty; the incoming objects are left unchanged, and iterating
            // over a copy of the list shields the loop from later changes to the posted list.
            List<DutyingUserInfo> infos = new ArrayList<>();
            for (DutyingUserInfo user : new ArrayList<>(event.dutyingUserInfos)) {
                if (user == null) continue;
                DutyingUserInfo info = new DutyingUserInfo(user.dutyId, user.userId, user.userName, user.manageredCarId);
                info.latLng = UploadLocationService.getLatest(this, user.userId);
                infos.add(info);
            }
            EventBus.getDefault().post(new BaiduYinYanEvent(BaiduYinYanEvent.TYPE_CURR_LOCATION_RE, infos));
        } else if (event.type == 0 && !TextUtils.isEmpty(event.userId)) {
            // Type 0 loads one user's recorded points for startTime and endTime; the endTime check
            // below only decides which screen's event receives them.
            List<TrackPoint> points = UploadLocationService.getTrack(this, event.userId, event.startTime, event.endTime);
            if (event.endTime == -1) {// 执勤中页面（DutyingAct）的历史轨迹
                EventBus.getDefault().post(new BaiduYinYanEvent(BaiduYinYanEvent.TYPE_LOAD_TRACKS, 0, points));
            } else {// 执勤详情（DutyDetailAct）
                EventBus.getDefault().post(new DutyDetailDataEvent(points));
            }
        }
    }
}
