/*
 * Holds the app's shared constants and a few helpers that turn them into usable addresses. The
 * constants cover server host names, role and map-layer codes, status integers, icon names and a
 * long table of REST path templates. The URL_ templates that begin with %s are completed by
 * getRealURL, which puts a scheme, the host returned by SpUtils.getIpAddress and the fixed
 * "/zzb-api/rest" prefix in place of that %s. Media paths take another route: getImageOrVideoPath
 * returns full http(s) links as they are and sends bare object keys to getOssPath. getOssPath
 * blocks on a worker thread while the OSS client from BaseAct signs a URL for the private bucket,
 * then it may append a processing style. getUserName reads the current user from MyApp and drops
 * one leading "@".
 */
package cc.xf119.lib.base;

import android.content.Context;
import android.text.TextUtils;

import cc.xf119.lib.utils.SpUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Every member is static, so callers use Config.NAME and Config.method(...) directly. No field
 * holds mutable state, and each helper works only from its arguments and the globals it reads
 * (SpUtils, BaseAct, MyApp).
 */
public class Config {

	/**
	 * getRealURL does not read these two host names. It takes the host from SpUtils.getIpAddress,
	 * so a choice between them only affects requests through whatever that call returns.
	 */
	public static final String IP_OFFICIAL = "official.example";
	public static final String IP_TEST = "test.example";
	
	public static final String CURRENT_PROCESS = "com.bodtec.fire";

	public static final String ROLE_TASK = "BASE_TASKER";// 任务执行者
	public static final String ROLE_WGY = "GRID_MEMBER";// 网格员

	public static final String QR_ID = "_id";
	public static final String QR_BOT = "_bot";

	/**
	 * The endpoint is joined to a bucket name with a dot in the two direct URL templates below,
	 * which gives a bucket-as-subdomain host.
	 */
	public static final String OSS_END_POINT = "oss-cn-hangzhou.aliyuncs.com";// host
	/**
	 * getOssPath passes this bucket to presignPublicObjectURL for every relative media path, and
	 * URL_PLAN_VIEW2 is built on it.
	 */
	public static final String OSS_BUCKET_NAME_PRIVATE = "zzb-oss-01";// 私有
	/**
	 * URL_DOWNLOAD_APK is built on this bucket. getImageOrVideoPath never signs against it.
	 */
	public static final String OSS_BUCKET_NAME_PUBLISH = "zzb-public";// 公有

	public static final String URL_DOWNLOAD_APK = "http://" + OSS_BUCKET_NAME_PUBLISH + "." + OSS_END_POINT + "/%s";
	/**
	 * Same shape as URL_DOWNLOAD_APK, but on the private bucket. Formatting this string adds no
	 * signature, whereas getOssPath asks the OSS client for a signed URL on the same bucket.
	 */
	public static final String URL_PLAN_VIEW2 = "http://" + OSS_BUCKET_NAME_PRIVATE + "." + OSS_END_POINT + "/%s";

	/**
	 * Each style name is appended as it stands after "?x-oss-process=style/" when passed as the
	 * style argument of getImageOrVideoPath. So OSS_STYLE_60_60 turns a signed URL U into U +
	 * "?x-oss-process=style/Android_Image_60_60".
	 */
	public static final String OSS_STYLE_60_60 = "Android_Image_60_60";
	public static final String OSS_STYLE_80_60 = "Android_Image_80_60";
	public static final String OSS_STYLE_90_90 = "Android_Image_90_90";
	public static final String OSS_STYLE_100_75 = "Android_Image_100_75";
	public static final String OSS_STYLE_97_120 = "Android_Image_97_120";
	public static final String OSS_STYLE_120_120 = "Android_Image_120_120";
	public static final String OSS_STYLE_360_200 = "Android_Image_360_200";
	public static final String OSS_STYLE_500_500 = "Android_Image_500_500";
	public static final String OSS_STYLE_600_200 = "Android_Image_600_200";
	public static final String OSS_STYLE_600_300 = "Android_Image_600_300";
	/**
	 * Unlike the other style names, this one carries no size suffix, so its value cannot be read
	 * off its name.
	 */
	public static final String OSS_STYLE_FIRE_VIDEO_360_230 = "Android_Image_fire_video";

	/**
	 * Five-character status string, the same width as the EE and E1 error codes below.
	 */
	public static final String SUCCESS = "00000";// 成功

	//管理端
	public static final String SM_ENTERPRISE = "UNIT_ENTERPRISE";//企业单位
	public static final String SM_BUILDING = "UNIT_BUILDING";//建筑物
	public static final String SM_ENTERPRISE_INST = "UNIT_ENTERPRISE_INST";//消防设施
	/**
	 * Unlike the other SM_ codes, this value starts and ends with an underscore, so it cannot be
	 * compared against them by prefix.
	 */
	public static final String SM_UNIT_PRINT = "_ENTERPRISE_PLANS_PRINT_";//预案打印
	//隐患
	public static final String GEO_LATENT = "latent";//隐患
	//展示看到的
	public static final String SM_HYDRANT = "WATER_FIRE_HYDRANT";// 消防栓
	public static final String SM_WATER = "WATER_NATURAL_WATER";//天然水源
	//通用
	public static final String GEO_CAR = "car";// 消防车
	public static final String GEO_ENTERPRISE = "enterprise";// 单位
	/**
	 * GEO_UNIT is an alias: it holds the same string as GEO_ENTERPRISE, so the two are
	 * interchangeable in comparisons.
	 */
	public static final String GEO_UNIT = GEO_ENTERPRISE;// 单位
	public static final String GEO_BUILDING = "building";// 建筑物
	public static final String GEO_PLAN = "preplan";// 预案
	public static final String GEO_EQUIPMENT = "equipment";// 消防设施
	public static final String GEO_WATER = "water";// 水源
	public static final String GEO_HYDRANT = "hydrant";// 消防栓
	public static final String GEO_PERSON = "person";// 消防员
	public static final String GEO_EVENT = "event";// 事件
	/**
	 * This list is exactly GEO_ORG1 through GEO_ORG5 joined by commas with no spaces. Splitting on
	 * "," gives those five single codes.
	 */
	public static final String GEO_ORG_ALL = "X1,X2,X3,X4,X5";//救援站与支队(含小站）
	/**
	 * This is the same list as GEO_ORG_ALL without X5, which GEO_ORG_STATION_SMALL holds on its
	 * own.
	 */
	public static final String GEO_ORG_STATION_NORMAL = "X1,X2,X3,X4";// 中队+标准站与支队
	public static final String GEO_ORG_STATION_SMALL = "X5";// 小站与中队
	
	/**
	 * X0 is not in any of the comma lists above, so a query that uses those lists leaves this
	 * level out.
	 */
	public static final String GEO_ORG0 = "X0";// 总队
	public static final String GEO_ORG1 = "X1";// 支队
	public static final String GEO_ORG2 = "X2";// 大队
	public static final String GEO_ORG3 = "X3";// 中心
	public static final String GEO_ORG4 = "X4";// 标准中队
	public static final String GEO_ORG5 = "X5";// 小型站
	
	/**
	 * These are plain name strings. Nothing in this class maps them to images, so a renamed asset
	 * must be changed here by hand.
	 */
	public static final String ICON_CAR_STANDBY = "icon_car_standby";// 消防车-待命
	public static final String ICON_CAR_DUTY = "icon_car_duty";// 消防车-执勤
	public static final String ICON_CAR_ACTION = "icon_car_action";// 消防车-行动中
	public static final String ICON_ORG = "icon_org";// 消防站
	public static final String ICON_ORG_X5 = "icon_org_x5";// 小型站
	public static final String ICON_UNIT = "icon_enterprise";// 企业单位
	public static final String ICON_HYDRANT = "icon_hydrant";// 消防栓
	public static final String ICON_HYDRANT_CONNECTED = "icon_hydrant_connected";//  消防栓-已接入
	public static final String ICON_HYDRANT_REPAIR = "icon_hydrant_repair";//  消防栓-待维修
	public static final String ICON_HYDRANT_UNIT = "icon_hydrant_unit";//  消防栓-单位
	public static final String ICON_BUILDING = "icon_building";// 建筑物
	public static final String ICON_BUILDING_CHEMICAL = "icon_building_chemical";// 建筑物
	public static final String ICON_WATER = "icon_water";//天然水源
	public static final String ICON_WATER_PARKING = "icon_water_parking";//天然水源
	public static final String ICON_PERSON = "icon_person";// 消防员
	public static final String ICON_EVENT = "icon_event";// 事件
	// 定位消防车的事件类型
	public static final int CAR_EVENT_STATUS_DZY = -1;// 待执勤
	public static final int CAR_EVENT_STATUS_WCJ = 0;// 完成警
	public static final int CAR_EVENT_STATUS_YCJ = 1;// 接警
	public static final int CAR_EVENT_STATUS_YGD = 2;// 归队

	/**
	 * The car status codes reuse 0 to 2, the same integers as the CAR_EVENT codes. A bare 1 is
	 * therefore ambiguous; compare it only against constants from the same family.
	 */
	public static final int CAR_STATUS_BQ = 0;// 备勤
	public static final int CAR_STATUS_CJ = 1;// 出警
	public static final int CAR_STATUS_JY = 2;// 救援

	// 灾情类型
	public static final int EVENT_UNFINISH = 0;
	public static final int EVENT_TOBECUMM = 1;
	public static final int EVENT_TOBECOMM = 2;// 待点评
	public static final int EVENT_FINISHED = 3;// 已完成

	/**
	 * String keys for app events. The first eight share the "event_" prefix and then group by
	 * socket and toast, while FIGHT_EVENT_START and FIGHT_EVENT_END use shorter names.
	 */
	public static final String EVENT_LAYER_SHOW_TEXT = "event_layer_show_text";
	public static final String EVENT_SOCKET_EVENT_JOINED = "event_socket_event_joined";
	public static final String EVENT_SOCKET_EVENT_LEAVED = "event_socket_event_leaved";
	public static final String EVENT_SOCKET_EVENT_OVERED = "event_socket_event_overed";
	public static final String EVENT_SOCKET_EVENT_SYNC = "event_socket_event_sync";
	public static final String EVENT_TOAST_SOCKET_CONNED = "event_toast_socket_conned";
	public static final String EVENT_TOAST_SOCKET_ERROR = "event_toast_socket_error";
	public static final String EVENT_TOAST_SOCKET_RECONNED = "event_toast_socket_reconned";
	public static final String FIGHT_EVENT_START = "event_start";
	public static final String FIGHT_EVENT_END = "event_end";

	/**
	 * SHOW_GUIDE and PATH_WORD are plain keys with no placeholder, unlike the URL templates.
	 */
	public static final String SHOW_GUIDE = "show_guide";//1. 是否首次打开当前页面
	public static final String PATH_WORD = "path_word";

	public static final int GET_IMAGE_FROM_DCIM = 6000;
	public static final int IMAGE_COUNT = 9;

	/**
	 * Five-character error codes of the same width as SUCCESS, so a response code can be checked
	 * against them with equals.
	 */
	public static final String EE000 = "EE000";
	public static final String EE001 = "EE001";
	public static final String EE002 = "EE002";
	public static final String EE003 = "EE003";
	public static final String EZK00 = "EZK00";
	public static final String E1001 = "E1001";//权限不足
	public static final String E1002 = "E1002";//非法登录

	// 百度推送AppId
	public static final int BD_SERVICE_ID_OFFICIAL = 100000;//正式
	public static final int BD_SERVICE_ID_TEST = 100001;//测试

	/**
	 * 组织结构
	 */
	public static final String URL_ORG_LIST_TIDY = "%s/general/org/listTidy";// 组织
	public static final String URL_DANGER_CLASSIFY_LIST = "%s/chemical/classify/list";// 危化品分类列表
	public static final String URL_DANGER_LIST = "%s/chemical/list";// 危化品列表
	public static final String URL_DANGER_DETAIL = "%s/chemical/detail";// 危化品详情
	public static final String URL_UNIT_DANGER_DETAIL = "%s/unit/chemical/detail";

	/**
	 * Although it is named ADD, this template points at a ".../modify" path. URL_UNIT_ADD,
	 * URL_INST_ADD and URL_BUILDING_ADD do the same.
	 */
	public static final String URL_DANGER_ADD = "%s/unit/manager/chemical/modify";
	public static final String URL_DANGER_UPLOAD_PICS = "%s/unit/manager/chemical/media/upload";
	public static final String URL_REMOVE_DANGER_MEDIA = "%s/unit/manager/chemical/media/remove";
	public static final String URL_REMOVE_CHEMICAL = "%s/unit/manager/chemical/remove";

	public static final String URL_USER_PAGE = "%s/user/list";
	public static final String URL_ACCOUNT_LIST = "%s/unit/manager/administrator/list";// 查看管理员账户
	public static final String URL_UNIT_ACCOUNT_MODIFY = "%s/unit/manager/administrator/modify";// 修改管理员
	public static final String URL_ACCOUNT_REMOVE = "%s/unit/manager/administrator/remove";// 删除管理员
	public static final String URL_ACCOUNT_ADD = "%s/unit/manager/administrator/add";// 添加管理员
	public static final String URL_USER_DETAIL = "%s/user/detail";// 用户详情
	public static final String URL_ORG_DETAIL = "%s/general/org/detail";// 组织详情
	public static final String URL_ORG_MODIFY = "%s/general/org/modify";// 修改组织
	public static final String URL_USER_MODIFY = "%s/user/modify";// 修改用户

	/**
	 * The "/list/conditions" templates sit beside the plain list paths of the same resource, for
	 * example URL_FILTER_UNIT next to URL_UNIT_LIST.
	 */
	public static final String URL_FILTER_ACCOUNT = "%s/user/list/conditions";
	public static final String URL_FILTER_UNIT = "%s/unit/enterprise/list/conditions";
	public static final String URL_FILTER_WATER = "%s/water/naturalwater/list/conditions";
	public static final String URL_FILTER_HYDRANT = "%s/water/firehydrant/list/conditions";
	public static final String URL_FILTER_PLAN = "%s/unit/plans/list/conditions";
	public static final String URL_FILTER_LATENT = "%s/latent/list/conditions";

	/**
	 * 搜索建议（类似自动补全）
	 */
	public static final String URL_SEARCH_SUGGEST = "%s/general/search/suggest";// 搜索

	/**
	 * 搜索元数据范围
	 */
	public static final String URL_SEARCH_RANGE = "%s/general/search/range";

	/**
	 * 搜索筛选条件
	 */
	public static final String URL_SEARCH_CONDITIONS = "%s/general/search/conditions";

	/**
	 * 执行搜索
	 */
	public static final String URL_SEARCH_RESULT = "%s/general/search/s";// 搜索

	/***********************************************************************/
	/*****************************用户 属性 单位编辑********************************/

	public static final String URL_ORG_LIST = "%s/general/org/list";// 组织
	/**
	 * The template ends in "/", so after getRealURL the result still ends with a slash. Anything
	 * appended goes straight after it with no extra separator.
	 */
	public static final String URL_INST_TYPE_TAG = "%s/public/constant/TypeUnitBuildingInstEnum/";// 消防设施

	public static final String URL_LATENT_TAG = "%s/public/constant/TagsLatentTag/";// 隐患类别
	public static final String URL_HYDRANT_TAG = "%s/public/constant/TagsFireHydrantInspectionEnum/";// 消栓检查项目

	/***********************************************************************/
	/**************************** 修改用户信息（个人 *************************************/
	public static final String URL_MY_INFO = "%s/my/info";// 用户个人信息
	public static final String URL_MODIFY_PWD = "%s/my/modify";// 修改密码
	public static final String URL_MY_WEBCAM_LIST = "%s/my/webcam/list";// 我的视频
	public static final String URL_OSS_TOKEN = "%s/my/oss/token";// OSS
	public static final String URL_MY_WEBCAM_MODIFY = "%s/my/webcam/modify";// 添加我的视频
	public static final String URL_MY_WEBCAM_REMOVE = "%s/my/webcam/remove";// 删除我的视频
	public static final String URL_MY_UNIT_LIST = "%s/my/unit/list";// 用户企业单位
	public static final String URL_WEBCAM_REMOVE = "%s/unit/manager/webcam/remove";
	public static final String URL_WEBCAM_MODIFY = "%s/unit/manager/webcam/modify";
	public static final String URL_MY_HYDRANT_LIST = "%s/my/water/firehyrant/inspection/list";

	/***********************************************************************/
	/******************************* 登入 ***************************************/
	public static final String URL_USER_DETAIL2 = "%s/im/rongio/userinfo";// 用户详情
	public static final String URL_LOGIN = "%s/credentials/login";
	public static final String URL_LOGIN_QR = "%s/my/qrcode/login";

	public static final String URL_RC_GROUP_CREATE = "%s/im/rongio/group/create";
	public static final String URL_RC_GROUP_DETAIL = "%s/im/rongio/group/detail";
	public static final String URL_RC_GROUP_MODIFY = "%s/im/rongio/group/modify";
	public static final String URL_RC_GROUP_DISMISS = "%s/im/rongio/group/dismiss";
	public static final String URL_RC_GROUP_ADD_MEMBER = "%s/im/rongio/group/add";
	public static final String URL_RC_GROUP_REMOVE_MEMBER = "%s/im/rongio/group/quit";

	/***********************************************************************/
	/****************************** 终端版本校验 ********************************/
	public static final String URL_UPDATE_VERSION = "%s/public/app/lastversion";
	public static final String URL_VALIDATE_VER = "%s/credentials/validatever";
	public static final String URL_GETVER = "%s/credentials/getver";
	public static final String URL_APP_PROFILE = "%s/public/app/profile";
	public static final String URL_KUAI_LE = "%s/public/xincunkuaile";
	public static final String URL_HONG_BAO = "%s/public/hongbaonalai";

	/***********************************************************************/
	/****************************** 警情跟踪 **********************************/
	public static final String URL_UPLOAD_LOCATION = "%s/my/move";// 位置上传
	public static final String URL_FIGHT_DUTY_LIST = "%s/my/fight/duty/list";// 我的警情列表
	/**
	 * This holds the same path as URL_DUTY_START. URL_FIGHT_DUTY_DETAIL and URL_DUTY_DETAIL match
	 * in the same way, and so do URL_FIGHT_DUTY_STOP and URL_DUTY_STOP.
	 */
	public static final String URL_FIGHT_DUTY_START = "%s/fight/duty/start";// 开始执勤
	public static final String URL_FIGHT_DUTY_DETAIL = "%s/fight/duty/detail";// 警情详情
	public static final String URL_FIGHT_DUTY_STOP = "%s/fight/duty/stop";

	/***********************************************************************/
	/****************************** 灾情 人群 **********************************/
	public static final String URL_MY_DYNAMIC_LIST = "%s/my/dynamic/list";// 我的动态
	public static final String URL_EVENT_LIST = "%s/fight/event/list";
	public static final String URL_EVENT_DETAIL = "%s/fight/event/detail";
	public static final String URL_EVENT_COMMENT = "%s/fight/event/comment";
	public static final String URL_EVENT_SUMMARY = "%s/fight/event/summary";
	public static final String URL_EVENT_REVIEW = "%s/fight/event/review";

	/***********************************************************************/
	public static final String URL_CAMERA_DETAIL = "%s/general/webcams/hikvision/info";

	/***********************************************************************/
	public static final String URL_MY_WATER_LIST = "%s/my/water/naturalwater/inspection/list";

	/***********************************************************************/
	/****************************** 隐患 **********************************/
	public static final String URL_LATENT_LIST = "%s/latent/list";
	public static final String URL_LATENT_LIST_ME = "%s/my/latenty/list";
	public static final String URL_LATENT_UNDO_LIST = "%s/latent/pending/list";
	public static final String URL_LATENT_DETAIL = "%s/latent/detail";
	public static final String URL_LATENT_CREATE = "%s/latent/create";
	public static final String URL_LATENT_REPORT = "%s/latent/report";
	public static final String URL_LATENT_CLAIM = "%s/latent/claim";
	public static final String URL_LATENT_DISPOSE = "%s/latent/dispose";
	public static final String URL_LATENT_CONFIRM = "%s/latent/confirm";
	public static final String URL_LATENT_EVALUATE = "%s/latent/evaluate";

	/***********************************************************************/
	public static final String URL_GOOD_PLAN_LIST = "%s/unit/plans/recommend/list";// 推荐预案列表
	public static final String URL_PLAN_COLLECT_ADD = "%s/unit/plans/collect/add";// 预案收藏
	public static final String URL_PLAN_COLLECT_REMOVE = "%s/unit/plans/collect/remove";// 取消预案收藏
	public static final String URL_PLAN_COLLECT_LIST = "%s/my/collection/preplan/list";// 我的收藏列表
	public static final String URL_PLAN_COMMENT_PUBLISH = "%s/unit/plans/comment/publish";
	public static final String URL_PLAN_COMMENT_TAGS = "%s/unit/plans/comment/options";
	public static final String URL_PLAN_HISTORY = "%s/unit/plans/history";
	/**
	 * This holds the same path as URL_UNIT_TAG, so both constants resolve to one address.
	 */
	public static final String URL_PLAN_TAG = "%s/public/constant/TagsFireTag/";
	public static final String URL_PLAN_LIST = "%s/unit/plans/list";// 预案列表
	public static final String URL_PLAN_DETAIL = "%s/unit/reserve_plan/plans/detail";// 预案详情

	public static final String URL_UNIT_TAG = "%s/public/constant/TagsFireTag/";
	public static final String URL_UNIT_LEVEL_TAG = "%s/public/constant/TagsUnitLevel/";
	public static final String URL_UNIT_WEBCAM_LIST = "%s/unit/webcam/list";
	public static final String URL_UNIT_MEDIA_ADD = "%s/unit/manager/enterprise/media/upload";
	/**
	 * This holds the same path as URL_UNIT_MEDIA_ADD, just as URL_INST_MEDIA_ADD matches
	 * URL_INST_UPLOAD_PICS.
	 */
	public static final String URL_UNIT_UPLOAD_PICS = "%s/unit/manager/enterprise/media/upload";
	public static final String URL_REMOVE_UNIT = "%s/unit/manager/enterprise/remove";
	public static final String URL_REMOVE_UNIT_MEDIA = "%s/unit/manager/enterprise/media/remove";
	public static final String URL_UNIT_ADD = "%s/unit/manager/enterprise/modify";
	public static final String URL_UNIT_MEDIAS_LIST = "%s/unit/media/list";
	public static final String URL_STATION_MODIFY = "%s/unit/manager/enterprise/station/modify";

	public static final String URL_UNIT_INSP_LIST = "%s/unit/inst/familiarize/alllist";
	public static final String URL_UNIT_INSP_MYLIST = "%s/unit/inst/familiarize/my";
	public static final String URL_INST_INSPECTION_LIST = "%s/unit/inst/inspection/list";
	public static final String URL_UNIT_INST_INSP_DETAIL = "%s/unit/inst/inspection/detail";
	public static final String URL_UNIT_INST_LIST = "%s/unit/inst/list";
	public static final String URL_INST_ADD = "%s/unit/manager/inst/modify";
	public static final String URL_INST_UPLOAD_PICS = "%s/unit/manager/inst/media/upload";

	public static final String URL_INST_MEDIA_ADD = "%s/unit/manager/inst/media/upload";
	public static final String URL_INST_DETAIL = "%s/unit/inst/detail";
	public static final String URL_INST_MEDIAS_LIST = "%s/unit/inst/media/list";
	public static final String URL_INST_INSPECTION_ALL_LIST = "%s/unit/inst/inspection/alllist";
	public static final String URL_PLAN_VIEW = "%s/unit/enterprise/plan/view?id=";

	public static final String URL_HYDRANT_INSPECTION_CREATE = "%s/water/firehydrant/inspection/create";
	public static final String URL_HYDRANT_INSPECTION_DETAIL = "%s/water/firehydrant/inspection/detail";
	public static final String URL_HYDRANT_MEDIAS_ADD = "%s/water/firehydrant/media/create";
	public static final String URL_HYDRANT_MEDIAS_DELETE = "%s/water/firehydrant/media/delete";
	public static final String URL_HYDRANT_DETAIL = "%s/water/firehydrant/detail";
	public static final String URL_HYDRANT_CREATE = "%s/water/firehydrant/create";
	public static final String URL_HYDRANT_UPDATE = "%s/water/firehydrant/modify";
	public static final String URL_HYDRANT_MEDIAS_LIST = "%s/water/firehydrant/media/list";
	public static final String URL_INST_INSPECTION_CREATE = "%s/unit/inst/inspection/create";

	public static final String URL_INSPEC_LIST = "%s/unit/inst/inspection/mylist";
	public static final String URL_CHANNEL_DETAIL = "%s/live/channel/detail";// 直播频道详情
	public static final String URL_PUSH_FLOW = "%s/live/channel/plug_flow";
	public static final String URL_PUB_ORGS = "%s/fight/engine/pub/orgs";
	public static final String URL_FIGHT_CAR_LIST = "%s/station/car/list/orgs";
	public static final String URL_FIGHT_CREATE = "%s/fight/engine/create";
	public static final String URL_MEDIAS_LIST = "%s/medias/page";
	public static final String URL_BUILD_DETAIL = "%s/unit/building/detail";
	public static final String URL_BUILDING_ADD = "%s/unit/manager/building/modify";
	public static final String URL_BUILD_UPLOAD_PICS = "%s/unit/manager/building/media/upload";
	public static final String URL_UNIT_DETAIL = "%s/unit/enterprise/detail";
	public static final String URL_UNIT_LIST = "%s/unit/enterprise/list";
	public static final String URL_UNIT_LIST_NEARBY = "%s/unit/enterprise/list/nearby";

	public static final String URL_TODO_LIST = "%s/my/todo/list";// 代办列表
	/**
	 * The trailing numeric segment is part of the path itself, not a parameter. Several templates
	 * below carry one, and getRealURL leaves it as written.
	 */
	public static final String URL_PMT_LIST = "%s/unit/enterprise/planImage/list/20170508";// 预案图列表
	public static final String URL_PMT_UPDATE = "%s/unit/manager/enterprise/planImage/modify/20170508";// 修改预案图
	public static final String URL_PMT_REMOVE = "%s/unit/manager/enterprise/planImage/remove/20170508";
	
	
	public static final String URL_HYDRANT_LIST = "%s/water/firehydrant/list";
	public static final String URL_HYDRANT_INSPECTION_LIST = "%s/water/firehydrant/inspection/list";
	public static final String URL_FIND_PWD = "%s/credentials/findpwd";
	public static final String URL_WATER_LIST = "%s/water/naturalwater/list";
	public static final String URL_UNIT_INSP_DETAIL = "%s/unit/inst/familiarize/detail";
	public static final String URL_WATER_OPTIONS = "%s/water/naturalwater/options";
	public static final String URL_WATER_INSPEC_MYLIST = "%s/water/naturalwater/inspection/mylist";
	public static final String URL_WATER_DETAIL = "%s/water/naturalwater/detail";
	public static final String URL_WATER_INSPECTION_LIST = "%s/water/naturalwater/inspection/list";
	public static final String URL_WATER_INSPECTION_DETAIL = "%s/water/naturalwater/inspection/detail";
	public static final String URL_WATER_MEDIAS_LIST = "%s/water/naturalwater/media/list";
	public static final String URL_REMOVE_INST_MEDIA = "%s/unit/manager/inst/media/remove";
	public static final String URL_REMOVE_INST = "%s/unit/manager/inst/remove";
	public static final String URL_WATER_MEDIA_ADD = "%s/water/naturalwater/media/create";
	
	public static final String URL_UNIT_HYDRANT_LIST = "%s/unit/hydrant/list/20170508";
	public static final String URL_REMOVE_WATER_MEDIA = "%s/water/naturalwater/media/delete";
	public static final String URL_WATER_INSPECTION_CREATE = "%s/water/naturalwater/inspection/create";
	public static final String URL_UNIT_HYDRANT_MODIFY = "%s/unit/hydrant/modify/20170508";
	public static final String URL_WATER_MODIFY = "%s/water/naturalwater/modify";
	public static final String URL_WATER_ADD = "%s/water/naturalwater/create";
	public static final String URL_WATER_REPORT = "%s/water/report";
	public static final String URL_FIREHYRANT_INSPEC_LIST = "%s/water/firehydrant/inspection/mylist";
	public static final String URL_LIVE_CHANNEL_LIST = "%s/live/channel/list";
	public static final String URL_LIVE_COMMENT_LIST = "%s/live/comment/list";
	public static final String URL_LIVE_ADD_COMMENT = "%s/live/comment";
	public static final String URL_DYNAMIC_PLAN_LIST = "%s/unit/inst/deploy/list";
	public static final String URL_LIVE_GROUP_LIST = "%s/live/group/list";
	public static final String URL_LIVE_HISTORY_MY_LIST = "%s/live/channel/history/mylist";
	public static final String URL_REMOVE_LIVE = "%s/live/channel/history/remove";
	public static final String URL_PLAN_REPORT = "%s/unit/reserve_plan/report";
	public static final String URL_SETUP_CREATE = "%s/unit/setup/create";
	public static final String URL_SETUP_LIST = "%s/unit/setup/list";
	public static final String URL_REMOVE_PLAN_ITEM = "%s/unit/reserve_plan/plans/item/remove";
	public static final String URL_PLAN_ITEM_ADD = "%s/unit/reserve_plan/plans/item/modify";
	public static final String URL_BUILD_LIST_UNIT = "%s/unit/building/search";
	public static final String URL_DYNAMIC_LIST = "%s/general/dynamic/list";
	public static final String URL_DYNAMIC_DETAIL = "%s/general/dynamic/detail";
	public static final String URL_DYNAMIC_DATAS = "%s/general/dynamic/detail/hierarchy";
	public static final String URL_DYNAMIC_REPLY = "%s/general/dynamic/reply";
	public static final String URL_DYNAMIC_LIKE = "%s/general/dynamic/like";
	public static final String URL_BUILD_LIST_LATENT = "%s/latent/building/search";
	public static final String URL_TASK_LIST = "%s/task/list";
	public static final String URL_TASK_DETAIL = "%s/task/detail";
	public static final String URL_TASK_CREATE = "%s/task/create";
	/**
	 * A sibling of URL_TASK_CREATE that ends in "create_nofile". The two are separate endpoints,
	 * not one address with a switch.
	 */
	public static final String URL_TASK_CREATE_NO_FILE = "%s/task/create_nofile";
	public static final String URL_TASK_DISPOSE = "%s/task/dispose";
	public static final String URL_TASK_DISPOSE_DETAIL = "%s/task/dispose/detail";
	public static final String URL_DYNAMIC_ADD = "%s/general/dynamic/create";
	/**
	 * This holds the same path as URL_BUILDING_ADD.
	 */
	public static final String URL_BUILD_MODIFY = "%s/unit/manager/building/modify";
	public static final String URL_REMOVE_BUILD = "%s/unit/manager/building/remove";
	public static final String URL_REMOVE_BUILD_MEDIA = "%s/unit/manager/building/media/remove";
	public static final String URL_PLAN_UPDATE = "%s/unit/reserve_plan/plans/modify";
	public static final String URL_PLAN_SORT = "%s/unit/reserve_plan/plans/item/sort";
	
	public static final String URL_TASK_COMMENT = "%s/task/evaluate";
	public static final String URL_MY_CONTACTS_REMOVE = "%s/my/contacts/remove";
	public static final String URL_MY_CONTACTS_ADD = "%s/my/contacts/add";
	public static final String URL_MY_CONTACTS_LIST = "%s/my/contacts/list";
	public static final String URL_USER_LIST = "%s/my/contacts/all/list";
	public static final String URL_ORG_LIST_NEARBY = "%s/general/org/list/nearby";
	public static final String URL_UNIT_CONTROLS = "%s/unit/enterprise/controls";
	public static final String URL_MASSES_EVENT_LIST = "%s/fight/engine/massesFireEventList";
	public static final String URL_MENU_SORT = "%s/my/customizeAppMenu";
	public static final String URL_NOTICE_UNREAD = "%s/my/notice/count/unread";
	public static final String URL_NOTICE_READ = "%s/my/notice/read";
	public static final String URL_NOTICE_CLEAR = "%s/my/notice/clear";
	public static final String URL_NOTICE_LIST = "%s/my/notice/list";
	public static final String URL_MY_CONTACTS_ALL_LIST = "%s/my/contacts/org/contacts";
	public static final String URL_REG_AUDIT = "%s/user/manager/reg/audit";
	public static final String URL_REG_REJECT = "%s/user/manager/reg/reject";
	public static final String URL_REG_PROGRESS_TWO = "%s/user/manager/reg/progress";
	public static final String URL_REG_PROGRESS_ONE = "%s/credentials/reg/progress";
	public static final String URL_SUGGEST = "%s/general/feedback/create";
	public static final String URL_DUTY_TASK_DYNAMIC_LIST = "%s/fight/duty/task/dynamic/list";
	public static final String URL_DUTY_TASK_LIST_CONDITIONS = "%s/fight/duty/task/list/conditions";
	public static final String URL_DUTY_TASK_LIST_MYORG = "%s/fight/duty/task/list/myOrg";
	public static final String URL_DUTY_TASK_LIST_TODO = "%s/fight/duty/task/list/todo";
	public static final String URL_DUTY_TASK_DETAIL = "%s/fight/duty/task/detail";
	public static final String URL_DUTY_DYNAMIC_ADD = "%s/fight/duty/dynamic/create";
	public static final String URL_DUTY_TASK_ADD = "%s/fight/duty/task/publish";
	public static final String URL_LOG_LIST = "%s/general/business/log/list";
	public static final String URL_REG_CHECK_PHONE = "%s/credentials/reg/check";
	public static final String URL_REG_ORG_NEARBY = "%s/credentials/reg/org/nearby";
	public static final String URL_REG_SUBMIT = "%s/credentials/reg/submit";
	public static final String URL_REG_UNIT_LIST = "%s/credentials/reg/enterprise/list";
	public static final String URL_REG_ORG_LIST = "%s/credentials/reg/org/list";
	public static final String URL_MY_CONTACTS_ORGS = "%s/my/contacts/orgs";
	public static final String URL_GROUP_LIST = "%s/rbac/group/list";
	public static final String URL_FIGHT_PARTS = "%s/fight/engine/parts";
	public static final String URL_FIGHT_ORG_LIST = "%s/fight/engine/list/orgs";
	public static final String URL_NEARBY_CAR_LIST = "%s/fight/engine/nearbyCars";
	public static final String URL_FIGHT_AVAILABLE_HYDRANT = "%s/fight/engine/availableFireHydrant";
	public static final String URL_FIGHT_POINT_LIST = "%s/fight/dispositions/list";
	public static final String URL_FIGHT_JOIN = "%s/fight/engine/join";
	public static final String URL_FIGHT_SYNC = "%s/fight/engine/sync";
	public static final String URL_FIGHT_EXIT = "%s/fight/engine/leave";
	public static final String URL_FIGHT_REINFORCE = "%s/fight/engine/reinforce";
	public static final String URL_FIGHT_FINISH = "%s/fight/engine/end";
	public static final String URL_FIGHT_HYDRANT_CONNECT = "%s/fight/engine/connect";
	public static final String URL_FIGHT_HYDRANT_DISCONNECT = "%s/fight/engine/disconnect";
	public static final String URL_FIGHT_ENTER = "%s/fight/engine/info";
	public static final String URL_FIGHT_WATERS = "%s/fight/engine/waters";
	public static final String URL_FIGHT_LIST_ING = "%s/fight/engine/list/events";
	public static final String URL_UNIT_INST_ORG_LIST = "%s/unit/inst/deploy/modify/org/selector";
	public static final String URL_UNIT_INST_CAR_LIST = "%s/unit/inst/deploy/modify/car/selector";
	public static final String URL_UNIT_INST_DEPLOY_MODIFY = "%s/unit/inst/deploy/modify";
	public static final String URL_DUTY_START = "%s/fight/duty/start";
	public static final String URL_DUTY_DETAIL = "%s/fight/duty/detail";
	public static final String URL_DUTY_STOP = "%s/fight/duty/stop";
	public static final String URL_DUTY_MOVE = "%s/fight/duty/move";
	public static final String URL_UNIT_PLAN_CREATE = "%s/unit/plans/editor/create";
	public static final String URL_UNIT_PLAN_LIST = "%s/unit/plans/editor/list";
	public static final String URL_UNIT_PLAN_SUBMIT = "%s/unit/plans/editor/submit";
	public static final String URL_UNIT_PLAN_MODIFY_BASE = "%s/unit/plans/editor/modify";
	public static final String URL_UNIT_PLAN_MODIFY_ITEM = "%s/unit/plans/editor/itemModify";
	public static final String URL_UNIT_PLAN_DELETE = "%s/unit/plans/editor/delete";
	public static final String URL_UNIT_PLAN_DELETE_ITEM = "%s/unit/plans/editor/itemDelete";
	public static final String URL_UNIT_PLAN_SORT = "%s/unit/plans/editor/sort";
	public static final String URL_UNIT_PLAN_PREVIEW = "%s/unit/plans/editor/preview";
	public static final String URL_UNIT_PLAN_TOAUDIT = "%s/unit/plans/editor/toAudit";
	public static final String URL_UNIT_PLAN_AUDIT = "%s/unit/plans/editor/audit";
	public static final String URL_UNIT_PLAN_UPLOAD_WORD = "%s/unit/plans/editor/upload";
	public static final String URL_UNIT_PLAN_DETAIL = "%s/unit/plans/detail";
	public static final String URL_UNIT_PLAN2_PRINT = "%s/unit/plans2/print";
	public static final String URL_UNIT_PLAN2_REVIEW = "%s/unit/plans2/review";
	public static final String URL_STATION_CAR_LIST_UNIT = "%s/station/car/list/20170512";
	public static final String URL_STATION_CAR_LIST_ME = "%s/station/car/list";
	public static final String URL_STATION_CAR_DETAIL = "%s/station/car/detail";
	public static final String URL_STATION_CAR_MODIFY = "%s/station/car/modify";
	public static final String URL_STATION_CAR_REMOVE = "%s/station/car/remove";
	public static final String URL_STATION_CAR_BIND = "%s/station/car/bind";
	public static final String URL_STATION_CAR_UNBIND = "%s/station/car/unbind";
	public static final String URL_STATION_DETAIL = "%s/station/detail";
	public static final String URL_STATION_UNITUPGRADE = "%s/station/upgradeFromUnit";
	public static final String URL_STATION_UNITDOWNGRADE = "%s/station/revoke";
	public static final String URL_UNIT_PMT_DETAIL = "%s/unit/enterprise/planImage/detail/20170508";
	public static final String URL_UNIT_BASICS_DEF = "%s/unit/basics/def/20170508";
	public static final String URL_UNIT_BASICS_MODIFY = "%s/unit/basics/modify/20170508";
	public static final String URL_FIGHT_DEVICES_DEF = "%s/unit/fightDevices/def/20170508";
	public static final String URL_FIGHT_DEVICES_MODIFY = "%s/unit/fightDevices/modify/20170508";
	public static final String URL_UNIT_DRILL_LIST = "%s/unit/drill/listbyenter";
	public static final String URL_DRILL_LIST = "%s/unit/drill/list";
	public static final String URL_DRILL_CREATE = "%s/unit/drill/create";
	public static final String URL_UNIT_INST_FAMILIARIZE_CREATE = "%s/unit/inst/familiarize/create/20170517";
	public static final String URL_UNIT_INST_DEPLOY_DETAIL = "%s/unit/inst/deploy/detail";
	public static final String URL_UNIT_INST_FAMILIARIZE_ANALYSIS = "%s/unit/inst/familiarize/analysis/20170517";

	
	public static final String URL_DRILL_COMMENT = "%s/unit/drill/comment";
	public static final String URL_DRILL_SUMMARY = "%s/unit/drill/summary";
	public static final String URL_DRILL_REVIEW = "%s/unit/drill/review";
	public static final String URL_DRILL_DETAIL = "%s/unit/drill/detail";
	public static final String URL_ORG_LIST_ALL = "%s/general/org/listFlattening";
	public static final String URL_DRILL_RECORD_ADD = "%s/unit/drill/add";
	public static final String URL_DRILL_RECORD_END = "%s/unit/drill/end";
	
	//--------------以下为Lechange 的URL--------------
	public static final String URL_LC_ACCESSTOKEN = "%s/lechange/accessToken";
	public static final String URL_LC_GET_REVERSE_STATUS = "%s/lechange/frameReverseStatus";
	public static final String URL_LC_SET_REVERSE_STATUS = "%s/lechange/modifyFrameReverseStatus";
	public static final String URL_LC_BIND_AND_GET_DEVICE_INFO = "%s/lechange/bindAndGetDeviceInfo";
    public static final String URL_LC_UNBINDDEVICE = "%s/lechange/unBindDevice";
    public static final String URL_LC_OPEN_CLOUD_RECORD = "%s/lechange/openCloudRecord";
    public static final String URL_LC_GET_STORAGE_STRATEGY = "%s/lechange/getStorageStrategy";
	
	/**
	 * 根据企业单位id获取企业单位摄像机
	 */
	public static final String URL_ENTERPRISE_CAMERA_LIST = "%s/unit/enterprise/camera/list";
	
	/**
	 * This differs from URL_ENTERPRISE_CAMERA_LIST only in its "webcam" segment, so the two lead
	 * to separate lists.
	 */
	public static final String URL_ENTERPRISE_WEBCAM_LIST = "%s/unit/enterprise/webcam/list";
	
	/***********************************************************************/

	/**
	 * http请求域名+端口号
	 * 
	 * @param context
	 * @param url
	 * @param isHttps
	 *            default false
	 * @return
	 */
	public static String getRealURL(Context context, String url, boolean... isHttps) {
		// The host comes from SpUtils.getIpAddress on every call, so a changed stored address
		// takes effect on the next request without a restart. The value is used as returned,
		// including any port it carries.
		String ip = SpUtils.getIpAddress(context);
		url = String.format(url, ((isHttps != null && isHttps.length > 0 && isHttps[0]) ? "https://" : "http://")
				+ ip + "/zzb-api/rest");
		return url;
	}

	/**
	 * 图片和视频地址
	 * @param imageOrVideoUrl
	 * @return
	 */
	@Deprecated
	public static String getImageOrVideoPath(String imageOrVideoUrl) {
		// Passes a null style, so getOssPath appends no "?x-oss-process" suffix.
		return getImageOrVideoPath(imageOrVideoUrl, null);
	}

	public static String getImageOrVideoPath(String imageOrVideoUrl, String style) {
		// A null or empty input yields "" and never reaches the OSS client. Any value starting
		// with "http", which includes "https", is returned unchanged. Only other values are
		// signed.
		if (TextUtils.isEmpty(imageOrVideoUrl))
			imageOrVideoUrl = "";
		else if (!imageOrVideoUrl.startsWith("http"))
			imageOrVideoUrl = getOssPath(imageOrVideoUrl, style);
		// Returns the input, "" or the signed path as chosen above. It never returns null.
		return imageOrVideoUrl;
	}

	/**
	 * Makes the OSS signing call synchronous by running it on a pool and waiting for its single
	 * result. If that call fails, realPath stays "". The style suffix is still added afterwards,
	 * so the result is either "" or just "?x-oss-process=style/..." when a style is given.
	 */
	private static String getOssPath(final String path, final String style) {
		String realPath = "";
		// Each call creates its own ten-thread pool and shuts it down in finally. No pool is
		// shared between calls.
		ExecutorService exec = Executors.newFixedThreadPool(10);
		try {
			// The completion service wraps the pool so that take() below hands back the one
			// submitted task once it has finished.
			CompletionService<String> serv = new ExecutorCompletionService<String>(exec);
			Callable<String> runner = new Callable<String>() {
				@Override
				public String call() throws Exception {
					// Drops one leading "/", so "/a/b.jpg" and "a/b.jpg" sign the same key,
					// "a/b.jpg". A path starting with "//" keeps one slash.
					String url = path.startsWith("/") ? path.substring(1) : path;
					// The client from BaseAct.getOss() signs against the private bucket every
					// time, whatever bucket the path came from.
					return BaseAct.getOss().presignPublicObjectURL(Config.OSS_BUCKET_NAME_PRIVATE, url);
				}
			};

			// Only one task is submitted, so one take() is enough to collect it.
			serv.submit(runner);
			// take() blocks the calling thread until signing finishes. If this runs on the UI
			// thread, that thread waits for it.
			Future<String> myTask = serv.take();
			// get() rethrows the task's failure as an ExecutionException. The catch below absorbs
			// it, and interruption as well.
			realPath = myTask.get();
		} catch (Exception e) {
			// The error is only printed. The method goes on with realPath as "".
			e.printStackTrace();
		} finally {
			// shutdown lets the finished worker thread end. It runs on both the success path and
			// the failure path.
			exec.shutdown();
		}

		// The style is appended with "?" as the separator. For example, signed URL U with style
		// OSS_STYLE_120_120 becomes U + "?x-oss-process=style/Android_Image_120_120".
		if (!TextUtils.isEmpty(style))
			realPath = realPath + "?x-oss-process=style/" + style;

		return realPath;
	}
	/**
	 * 用户名
	 */
	public static String getUserName() {
		// Returns "" when there is no user or the username is empty, never null.
		String ret = "";
		// MyApp.getUser_2() is called again for each read below. The result assumes it returns the
		// same user each time.
		if(MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().username)) {
			// Only one leading "@" is removed. "@abc" becomes "abc", "@@abc" becomes "@abc", and
			// "a@b" stays as it is.
			if(MyApp.getUser_2().username.startsWith("@")) {
				ret = MyApp.getUser_2().username.substring(1);
			} else {
				ret = MyApp.getUser_2().username;
			}
		}
		// A username of just "@" passes the isEmpty check above, and substring(1) turns it into
		// "".
		return ret;
	}

}
