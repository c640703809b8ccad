package cc.xf119.lib.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cc.xf119.lib.act.duty.DutyTaskListAct;
import cc.xf119.lib.act.home.AccountManagerListAct;
import cc.xf119.lib.act.home.AroundLatentAct;
import cc.xf119.lib.act.home.CarBindListAct;
import cc.xf119.lib.act.home.ContactsListAct;
import cc.xf119.lib.act.home.MenuGroupAct;
import cc.xf119.lib.act.home.MyInspRecordAct;
import cc.xf119.lib.act.home.MyLatentListAct;
import cc.xf119.lib.act.home.MyLiveListAct;
import cc.xf119.lib.act.home.OrgListOneAct;
import cc.xf119.lib.act.home.WebPageAct;
import cc.xf119.lib.act.home.WebPageLanAct;
import cc.xf119.lib.act.home.danger.DangerClassifyListAct;
import cc.xf119.lib.act.home.duty.DutyRecordAct;
import cc.xf119.lib.act.home.equipment.WareHouseListAct;
import cc.xf119.lib.act.home.fight.FightAddAct;
import cc.xf119.lib.act.home.fight.FightHistoryListAct;
import cc.xf119.lib.act.home.fight.FightListAct;
import cc.xf119.lib.act.home.latent.LatentListAct;
import cc.xf119.lib.act.home.latent.LatentStatisticsAct;
import cc.xf119.lib.act.home.latent.LatentUnDoListAct;
import cc.xf119.lib.act.home.live.LiveListAct;
import cc.xf119.lib.act.home.task.TaskListAct;
import cc.xf119.lib.act.home.unit.CommonPicsAct;
import cc.xf119.lib.act.home.unit.InstListAct;
import cc.xf119.lib.act.home.unit.MyDrillListAct;
import cc.xf119.lib.act.home.unit.SmallStationAct;
import cc.xf119.lib.act.home.unit.UnitAccountListAct;
import cc.xf119.lib.act.home.unit.UnitDangerListManagerAct;
import cc.xf119.lib.act.home.unit.UnitDatasUpdateAct;
import cc.xf119.lib.act.home.unit.MyUnitAct;
import cc.xf119.lib.act.home.unit.UnitDetailAct;
import cc.xf119.lib.act.home.unit.UnitFireVideoListAct;
import cc.xf119.lib.act.home.unit.UnitHydrantListAct;
import cc.xf119.lib.act.home.unit.UnitListAct;
import cc.xf119.lib.act.home.unit.UnitPmtListAct;
import cc.xf119.lib.act.home.unit.UnitStatisticsAct;
import cc.xf119.lib.act.home.unit.UnitUpdateAct;
import cc.xf119.lib.act.home.unit.UnitVideoListAct;
import cc.xf119.lib.act.home.water.HydrantAddAct;
import cc.xf119.lib.act.home.water.HydrantListAct;
import cc.xf119.lib.act.home.water.MyHydrantInspListAct;
import cc.xf119.lib.act.home.water.MyHydrantListAct;
import cc.xf119.lib.act.home.water.MyInstInspListAct;
import cc.xf119.lib.act.home.water.MyWaterInspListAct;
import cc.xf119.lib.act.home.water.MyWaterListAct;
import cc.xf119.lib.act.home.water.WaterAddAct;
import cc.xf119.lib.act.home.water.WaterListAct;
import cc.xf119.lib.act.home.water.WaterStatisticsAct;
import cc.xf119.lib.act.me.MyInspListAct;
import cc.xf119.lib.act.me.TodoAct;
import cc.xf119.lib.act.plan.GoodPlanAct;
import cc.xf119.lib.act.plan.PlanDetailAct;
import cc.xf119.lib.act.plan.PlanListAct;
import cc.xf119.lib.act.plan.PlanListForUnitAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.LiveGroupListResult;
import cc.xf119.lib.bean.Menu;
import cc.xf119.lib.bean.MenuParam;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.OrgListResult;
import cc.xf119.lib.bean.ReadInfo;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.bean.UserInfoResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;

import com.activeandroid.query.Delete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuUtils {

    /**
     * Menu keys as the server sends them; openMenu compares keys case-insensitively, so "live"
     * matches "LIVE". FIGHT-HISTORY and FIGHT-MY both open the same screen.
     */
    public static final ArrayList<String> MENU_LIST = new ArrayList<String>() {
        {
            add("LIVE");//直播
            add("LIVE-MY");//我的直播
            add("FIGHT-NEW");//战例报送
            add("FIGHT-HISTORY");//我的战例
            add("FIGHT-COMM");//公共战例库
            add("PLAN-MNG");
            add("PLAN-QUERY");
            add("UNIT-LIST");
            add("UNIT-VEDIO");//单位视频
            add("UNIT-FAMI");//单位演练
            add("UNIT-MY");
            add("WATER-MNG");
            add("WATER-N-LIST");
            add("WATER-F-LIST");
            add("WATER-F-NEW");//上报报送
            add("WATER-N-MY");
            add("WATER-F-MY");
            add("DANGER-MNG");
            add("DANGER-LIST");
            add("DANGER-UNT");
            add("DANGER-MY");
            add("CHEMICAL-DICT");//危化品
            add("CONTACTS");//通讯录
            add("TASK-MNG");//任务管理
            add("UNIT-NEW");
            add("WATER-N-NEW");
            add("STORAGE-MNG");//仓库列表
            add("TODO-MY");
            add("FIGHT-MY");
            add("LATENT-NEARBY");//周围隐患
            add("UNIT-INSPEC");//我的监督
            add("INSPEC-MY");//我的巡查
            add("DUTY-MY");//我的值班
            add("PLAN-PRE");//预案库
            add("USER-MNG");//账号管理
            add("ORG-MNG");//组织机构管理
            add("FUNIT_INST_INSPEC");//录入巡检信息
            add("FUNIT_PLANS_EDITOR");//预案信息编辑
            add("FUNIT_DETAIL");//单位信息查看
            add("UNIT-CONTROLS-BASIC");//基本资料
            add("UNIT-CONTROLS-PIC");//单位图片
            add("UNIT-CONTROLS-PLANIMAGE");//预案图片
            add("UNIT-CONTROLS-STATION");//小型站
            add("UNIT-CONTROLS-FIGHTDEVICE");//防火设施
            add("UNIT-CONTROLS-HYDRANT");//消火栓
            add("UNIT-CONTROLS-INST");//设备
            add("UNIT-CONTROLS-CHEMICAL");//危化品库
            add("UNIT-CONTROLS-WEBCAM");//摄像头管理
            add("UNIT-CONTROLS-PREPLAN");//预先方案
            add("UNIT-CONTROLS-USERADMIN");//员工管理
            add("UNIT-CONTROLS-CARADMIN");//企业车辆
            add("INSPEC-INST-MY");
            add("INSPEC-WATER-MY");
            add("INSPEC-HYDRANT-MY");
            add("DUTY-MNG");//值班管理
        }
    };

    private static final int OPEN_TYPE_INST = 1;
    private static final int OPEN_TYPE_PLAN = 2;
    private static final int OPEN_TYPE_UNIT = 3;
    private static final int OPEN_TYPE_MY_UNIT = 4;

    /**
     * Routes a menu tap to its screen. The order of the branches matters: menuId, then menuType,
     * then key. A null context or menu returns without effect. param must not be null, because org
     * and unitId are read from it.
     */
    public static void openMenu(Activity context, Menu menu, MenuParam param) {
        if (context == null || menu == null) {
            return;
        }
        // Removes this user's ReadInfo rows for the key before any routing. So they are removed
        // even when no screen ends up opening, for example when unitId is empty or org is missing.
        if (!TextUtils.isEmpty(menu.menuKey)) {
            new Delete().from(ReadInfo.class).where(" userId = ? and keyName = ?", MyApp.getUserId_2(), menu.menuKey).execute();
        }
        OrgInfo org = param.org;
        String unitId = param.unitId;
        // A menuId of "-100" wins over any type or key.
        if (!TextUtils.isEmpty(menu.menuId) && menu.menuId.equalsIgnoreCase("-100")) {
            MenuGroupAct.show(context);
        } else if (!TextUtils.isEmpty(menu.menuType) && ("HTML5".equalsIgnoreCase(menu.menuType)) && !"USER-MNG".equalsIgnoreCase(menu.menuKey)) {
            WebPageAct.show(context, "", menu.menuUrl);
        } else if (!TextUtils.isEmpty(menu.menuType) && ("HTML5+".equalsIgnoreCase(menu.menuType))) {
            WebPageLanAct.show(context, "", menu.menuUrl);
        } else if ("DANGER-MY".equalsIgnoreCase(menu.menuKey)) {
            MyLatentListAct.show(context);
        } else if ("TASK-MNG".equalsIgnoreCase(menu.menuKey)) {
            TaskListAct.show(context);
        } else if ("UNIT-NEW".equalsIgnoreCase(menu.menuKey)) {
            UnitUpdateAct.show(context, null, null, null);
        } else if ("LIVE".equalsIgnoreCase(menu.menuKey)) {
            // Opens asynchronously; no screen appears until the group list loads.
            loadLiveGroup(context);
        } else if ("LIVE-MY".equalsIgnoreCase(menu.menuKey)) {
            MyLiveListAct.show(context);
        } else if ("STORAGE-MNG".equalsIgnoreCase(menu.menuKey)) {
            WareHouseListAct.show(context);
        } else if ("TODO-MY".equalsIgnoreCase(menu.menuKey)) {
            TodoAct.show(context);
        } else if ("WATER-F-MY".equalsIgnoreCase(menu.menuKey)) {
            MyHydrantListAct.show(context);
        } else if ("LATENT-NEARBY".equalsIgnoreCase(menu.menuKey)) {
            AroundLatentAct.show(context);
        } else if ("UNIT-INSPEC".equalsIgnoreCase(menu.menuKey)) {
            MyInspListAct.show(context);
        } else if ("INSPEC-MY".equalsIgnoreCase(menu.menuKey)) {
            MyInspRecordAct.show(context);
        } else if ("DUTY-MY".equalsIgnoreCase(menu.menuKey)) {
            DutyRecordAct.show(context);
        } else if ("PLAN-PRE".equalsIgnoreCase(menu.menuKey)) {
            GoodPlanAct.show(context);
        } else if ("FIGHT-NEW".equalsIgnoreCase(menu.menuKey)) {
            FightAddAct.show(context);
        } else if ("FIGHT-COMM".equalsIgnoreCase(menu.menuKey)) {
            FightListAct.show(context);
        } else if ("CHEMICAL-DICT".equalsIgnoreCase(menu.menuKey)) {
            DangerClassifyListAct.show(context);
        } else if ("WATER-N-MY".equalsIgnoreCase(menu.menuKey)) {
            MyWaterListAct.show(context);
        } else if ("FIGHT-HISTORY".equalsIgnoreCase(menu.menuKey) || "FIGHT-MY".equalsIgnoreCase(menu.menuKey)) {
            FightHistoryListAct.show(context);
        } else if ("WATER-N-NEW".equalsIgnoreCase(menu.menuKey)) {
            WaterAddAct.show(context);
        } else if ("WATER-F-NEW".equalsIgnoreCase(menu.menuKey)) {
            HydrantAddAct.show(context);
        } else if ("UNIT-VEDIO".equalsIgnoreCase(menu.menuKey)) {
            UnitFireVideoListAct.show(context);
        } else if ("DANGER-UNT".equalsIgnoreCase(menu.menuKey)) {
            LatentUnDoListAct.show(context);
        } else if ("CONTACTS".equalsIgnoreCase(menu.menuKey)) {
            loadContactsOrgs(context);
        } else if ("FUNIT_INST_INSPEC".equalsIgnoreCase(menu.menuKey)) {//根据当前用户组织机构，获取单位信息，录入部位检查
            getMyInfo(context, OPEN_TYPE_INST);
        } else if ("FUNIT_PLANS_EDITOR".equalsIgnoreCase(menu.menuKey)) {//根据当前用户组织机构，获取单位信息，查看预案
            getMyInfo(context, OPEN_TYPE_PLAN);
        } else if ("FUNIT_DETAIL".equalsIgnoreCase(menu.menuKey)) {//根据当前用户组织机构，获取单位信息，查看
            getMyInfo(context, OPEN_TYPE_UNIT);
        } else if ("UNIT-MY".equalsIgnoreCase(menu.menuKey)) {// UNIT-MY had no branch: open the managed unit's panel
            getMyInfo(context, OPEN_TYPE_MY_UNIT);
        } else if ("DANGER-LIST".equalsIgnoreCase(menu.menuKey)) {
            LatentListAct.show(context);
        } else if ("UNIT-FAMI".equalsIgnoreCase(menu.menuKey)) {
            MyDrillListAct.show(context);
        } else if ("INSPEC-INST-MY".equalsIgnoreCase(menu.menuKey)) {
            MyInstInspListAct.show(context);
        } else if ("INSPEC-WATER-MY".equalsIgnoreCase(menu.menuKey)) {
            MyWaterInspListAct.show(context);
        } else if ("INSPEC-HYDRANT-MY".equalsIgnoreCase(menu.menuKey)) {
            MyHydrantInspListAct.show(context);
        } else if ("UNIT-CONTROLS-BASIC".equalsIgnoreCase(menu.menuKey)) {//基本资料
            if (!TextUtils.isEmpty(unitId)) {
                UnitDatasUpdateAct.show(context, unitId, 1);
                Log.e("DevLog", "单位->基本资料");
            }
        } else if ("UNIT-CONTROLS-PIC".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                CommonPicsAct.show(context, 2, unitId);
            }
        } else if ("UNIT-CONTROLS-PLANIMAGE".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                UnitPmtListAct.show(context, unitId, 0);
            }
        } else if ("UNIT-CONTROLS-STATION".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                SmallStationAct.show(context, unitId);
            }
        } else if ("UNIT-CONTROLS-FIGHTDEVICE".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                Log.e("DevLog", "单位->防火设施");
                // Same screen as UNIT-CONTROLS-BASIC; only the last argument differs.
                UnitDatasUpdateAct.show(context, unitId, 2);
            }
        } else if ("UNIT-CONTROLS-HYDRANT".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                UnitHydrantListAct.show(context, unitId);
            }
        } else if ("UNIT-CONTROLS-INST".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                InstListAct.show(context, unitId, 1);
            }
        } else if ("UNIT-CONTROLS-CHEMICAL".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                UnitDangerListManagerAct.show(context, unitId);
            }
        } else if ("UNIT-CONTROLS-WEBCAM".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                UnitVideoListAct.show(context, unitId);
            }
        } else if ("UNIT-CONTROLS-PREPLAN".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                PlanListForUnitAct.show(context, unitId);
            }
        } else if ("UNIT-CONTROLS-USERADMIN".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                UnitAccountListAct.show(context, 0, unitId);
            }
        } else if ("UNIT-CONTROLS-CARADMIN".equalsIgnoreCase(menu.menuKey)) {
            if (!TextUtils.isEmpty(unitId)) {
                CarBindListAct.show(context, unitId, 2);
            }
        } else if ("DUTY-MNG".equalsIgnoreCase(menu.menuKey)) {
            DutyTaskListAct.show(context);
        } else if (org == null || TextUtils.isEmpty(org.orgId)) {
            // the remaining menus need an organization
        } else if ("PLAN-MNG".equalsIgnoreCase(menu.menuKey)) {
            UnitStatisticsAct.show(context, org.orgId);
        } else if ("ORG-MNG".equalsIgnoreCase(menu.menuKey)) {
            OrgListOneAct.show(context, 2, org.orgId, org.orgName, true);
        } else if ("PLAN-QUERY".equalsIgnoreCase(menu.menuKey)) {
            PlanListAct.show(context, org.orgId);
        } else if ("UNIT-LIST".equalsIgnoreCase(menu.menuKey)) {
            UnitListAct.show(context, org.orgId);
        } else if ("WATER-MNG".equalsIgnoreCase(menu.menuKey)) {
            WaterStatisticsAct.show(context, org.orgId);
        } else if ("WATER-N-LIST".equalsIgnoreCase(menu.menuKey)) {
            WaterListAct.show(context, org.orgId);
        } else if ("WATER-F-LIST".equalsIgnoreCase(menu.menuKey)) {
            HydrantListAct.show(context, org.orgId);
        } else if ("DANGER-MNG".equalsIgnoreCase(menu.menuKey)) {
            // orgId is already known to be non-empty here; this branch also requires orgName.
            if (!TextUtils.isEmpty(org.orgId) && !TextUtils.isEmpty(org.orgName)) {
                LatentStatisticsAct.show(context, org.orgId, org.orgName);
            }
        } else if ("USER-MNG".equalsIgnoreCase(menu.menuKey)) {//账号管理
            AccountManagerListAct.show(context, org.orgId);
        } else {
            // Reached only for an unmatched key when an org with an orgId is present.
            Toast.makeText(context, "敬请期待！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the live groups and opens the list only when at least one group comes back. An empty
     * or failed result opens nothing.
     */
    public static void loadLiveGroup(final Activity context) {
        OkHttpHelper.getInstance().post(Config.getRealURL(context, "%s/live/group/list"), null, new LoadingCallback<LiveGroupListResult>(context, true, null) {

            @Override
            public void success(LiveGroupListResult result) {
                if (result != null && result.body != null && result.body.size() > 0) {
                    // Publishing stays off unless the response carries buttons that grant it.
                    boolean pubRight = false;
                    if (result.buttons != null) {
                        pubRight = RightUtils.hasPubLiveRight(result.buttons);
                    }
                    LiveListAct.show(context, result.body, pubRight);
                }
            }
        });
    }

    /**
     * Looks up the unit this user manages and opens the screen chosen by openType. The openType
     * must be one of the OPEN_TYPE_* constants; any other value opens nothing.
     */
    private static void getMyInfo(final Activity context, final int openType) {
        OkHttpHelper.getInstance().post(Config.getRealURL(context, "%s/my/info"), null, new LoadingCallback<UserInfoResult>(context, false, null) {

            @Override
            public void success(UserInfoResult result) {
                // An empty manageredEnterpriseId means no unit is managed, so nothing opens and no
                // message is shown.
                if (result != null && result.body != null && !TextUtils.isEmpty(result.body.manageredEnterpriseId)) {
                    String unitId = result.body.manageredEnterpriseId;
                    switch (openType) {
                        case OPEN_TYPE_INST:
                            InstListAct.show(context, unitId, 1);
                            break;
                        case OPEN_TYPE_PLAN:
                            PlanListForUnitAct.show(context, unitId);
                            break;
                        case OPEN_TYPE_UNIT:
                            UnitDetailAct.show(context, unitId);
                            break;
                        case OPEN_TYPE_MY_UNIT:
                            MyUnitAct.show(context, unitId);
                            break;
                    }

                }
            }
        });
    }

    /**
     * Requests the unit's details and opens its plan. Nothing opens when the unit has no
     * enterprisePlanId.
     */
    public static void loadUnitInfo(final Activity context, String unitId) {
        Map<String, String> map = new HashMap<>();
        map.put("id", unitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(context, "%s/unit/enterprise/detail"), map, new LoadingCallback<UnitDetailResult>(context, false, null) {

            @Override
            public void success(UnitDetailResult result) {
                if (result != null && result.body != null && !TextUtils.isEmpty(result.body.enterprisePlanId)) {
                    PlanDetailAct.show(context, result.body.enterprisePlanId);
                }
            }
        });
    }

    /**
     * Opens contacts starting at the first organization returned. Any further organizations are
     * ignored, and an empty list opens nothing.
     */
    public static void loadContactsOrgs(final Activity context) {
        Map<String, String> map = new HashMap<>();
        OkHttpHelper.getInstance().post(Config.getRealURL(context, "%s/my/contacts/orgs"), map, new LoadingCallback<OrgListResult>(context, false, null) {

            @Override
            public void success(OrgListResult result) {
                if (result != null && result.body != null && result.body.size() > 0) {
                    OrgInfo orgInfo = result.body.get(0);
                    ContactsListAct.show(context, true, orgInfo.orgId, orgInfo.orgName, "");
                }
            }
        });
    }
}
