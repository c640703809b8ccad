package cc.xf119.lib.event;

/**
 * String keys for events that carry no data of their own. Each value repeats its constant's name,
 * which keeps the keys distinct from one another.
 */
public class EventConst {
	public static final String EVENT_MENU_READ = "EVENT_MENU_READ"; //菜单已读取更新
	public static final String EVENT_CLOSE_PUSH_DIALOG = "EVENT_CLOSE_PUSH_DIALOG"; //关闭push企业寻呼的通知栏
	public static final String EVENT_UPDATE_NOTICE = "EVENT_UPDATE_NOTICE"; //收到新通知
	public static final String EVENT_UPDATE_NOTICE_COUNT = "EVENT_UPDATE_NOTICE_COUNT"; //更新通知数量
	public static final String EVENT_WATER_COVER = "EVENT_WATER_COVER"; //关闭水源管理的地图罩
	public static final String EVENT_CLOSE_PLAN = "EVENT_CLOSE_PLAN"; //关闭计划设置的地图罩
	public static final String EVENT_DYNAMIC_HIDE = "EVENT_DYNAMIC_HIDE"; //关闭动态的FAB按钮
	public static final String EVENT_DYNAMIC_SHOW = "EVENT_DYNAMIC_SHOW"; //展示动态的FAB按钮
	public static final String EVENT_SWITCH_MSG = "EVENT_SWITCH_MSG"; //从 Find+ 切回换到 消息
	public static final String EVENT_SWITCH_FIND = "EVENT_SWITCH_FIND"; //从 水源 or 扫一扫 切回换到 Find+
	public static final String EVENT_SWITCH_ME = "EVENT_SWITCH_ME";

}
