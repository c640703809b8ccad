/*
 * Turns an "xf119" link, from a QR scan or elsewhere, into a screen launch. The first eight
 * characters are skipped as the scheme prefix, and the rest is matched in lower case. With a '?'
 * the part before it is the action and everything after the first '=' is the id; without one the
 * whole remainder is the action, and most such actions also need a non-empty unitId. Unknown
 * actions, short or empty links, and any exception lead to nothing beyond a printed stack trace.
 */
package cc.xf119.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cc.xf119.lib.act.duty.DutyDetailAct;
import cc.xf119.lib.act.duty.DutyTaskTodoListAct;
import cc.xf119.lib.act.home.CarBindListAct;
import cc.xf119.lib.act.home.WebPageAct;
import cc.xf119.lib.act.home.duty.DutyRecordAct;
import cc.xf119.lib.act.home.fight.FightListAct;
import cc.xf119.lib.act.home.fight.FightMapAct;
import cc.xf119.lib.act.home.unit.CommonPicsAct;
import cc.xf119.lib.act.home.unit.InstListAct;
import cc.xf119.lib.act.home.unit.MyUnitAct;
import cc.xf119.lib.act.home.unit.UnitAccountListAct;
import cc.xf119.lib.act.home.unit.UnitDangerListManagerAct;
import cc.xf119.lib.act.home.unit.UnitDatasDetailAct;
import cc.xf119.lib.act.home.unit.UnitHydrantListAct;
import cc.xf119.lib.act.home.unit.UnitPmtListAct;
import cc.xf119.lib.act.home.unit.UnitVideoListAct;
import cc.xf119.lib.act.home.water.MyHydrantInspListAct;
import cc.xf119.lib.act.home.water.MyInstInspListAct;
import cc.xf119.lib.act.me.SettingAct;

/**
 * 协议解析
 */
public class ProtocolUtils {

    public static void open(Context mContext, String url, boolean isQr, String unitId) {
        if (!TextUtils.isEmpty(url) && url.startsWith("xf119") && url.length() > 8) {
            try {
                if (url.contains("?")) {
                    String action = url.substring(8, url.indexOf('?'));
                    action = action.toLowerCase();
                    String id = url.substring(url.indexOf("=") + 1, url.length());
                    // Only these three actions use the id; isQr is forwarded to the duty and plan
                    // screens but not to the web page.
                    if (action.equals("fight_duty_view")) {//消防值班表
                        DutyDetailAct.show(mContext, id, isQr);
                    } else if (action.equals("eventsandbox")) {//预案
                        FightMapAct.show(mContext, id, isQr);
                    } else if (action.equals("webview")) {//网页内容
                        WebPageAct.show(mContext, "", id);
                    }
                } else {
                    String action = url.substring(8);
                    action = action.toLowerCase();
                    if (!TextUtils.isEmpty(action)) {
                        if (action.equals("ui_settings")) {//设置
                            SettingAct.show(mContext);
                        } else if (action.equals("my_history_hydrant_inspec")) {//我的历史室外消火栓巡检
                            MyHydrantInspListAct.show(mContext);
                        } else if (action.equals("my_history_inst_inspec")) {//我的历史重点部位巡检
                            MyInstInspListAct.show(mContext);
                        } else if (action.equals("my_history_duty")) {//我的历史值班
                            DutyRecordAct.show(mContext);
                        } else if (action.equals("unit_basic_info")) {//单位基本信息
                            // Unit-scoped actions do nothing when unitId is empty, so the caller
                            // must supply it for these links to open anything.
                            if (!TextUtils.isEmpty(unitId)) {
                                UnitDatasDetailAct.show(mContext, unitId, 1);
                            }
                        } else if (action.equals("unit_albums")) {//单位影像资料 2
                            if (!TextUtils.isEmpty(unitId)) {
                                CommonPicsAct.show(mContext, 2, unitId);
                            }
                        } else if (action.equals("unit_plan_images")) {//单位预案
                            if (!TextUtils.isEmpty(unitId)) {
                                // These branches cast the context to Activity, so a non-Activity
                                // context throws ClassCastException here, which the catch below
                                // absorbs.
                                UnitPmtListAct.show((Activity) mContext, unitId, 0);
                            }
                        } else if (action.equals("unit_fighting_device")) {//单位消防设施
                            if (!TextUtils.isEmpty(unitId)) {
                                UnitDatasDetailAct.show(mContext, unitId, 2);
                            }
                        } else if (action.equals("unit_hydrant_outdoors")) {//单位室外消火栓
                            if (!TextUtils.isEmpty(unitId)) {
                                UnitHydrantListAct.show(mContext, unitId);
                            }
                        } else if (action.equals("unit_important_parts")) {//单位重要部位
                            if (!TextUtils.isEmpty(unitId)) {
                                InstListAct.show((Activity) mContext, unitId, 1);
                            }
                        } else if (action.equals("unit_chemicals")) {//单位危化品
                            if (!TextUtils.isEmpty(unitId)) {
                                UnitDangerListManagerAct.show(mContext, unitId);
                            }
                        } else if (action.equals("unit_webcams")) {//单位监控
                            if (!TextUtils.isEmpty(unitId)) {
                                UnitVideoListAct.show(mContext, unitId);
                            }
                        } else if (action.equals("unit_user_manager")) {//单位人员管理
                            if (!TextUtils.isEmpty(unitId)) {
                                UnitAccountListAct.show((Activity) mContext, 0, unitId);
                            }
                        } else if (action.equals("x5_cars")) {//任务车辆
                            if (!TextUtils.isEmpty(unitId)) {
                                CarBindListAct.show((Activity) mContext, unitId, 2);
                            }
                        } else if (action.equals("x5_equips")) {//任务战斗装备

                        } else if (action.equals("x5_duty_tasks")) {//未完成执勤任务
                            // The duty and fight task lists open without unitId, like the personal
                            // history screens above.
                            DutyTaskTodoListAct.show(mContext);
                        } else if (action.equals("x5_fight_tasks")) {//未完成战斗任务
                            FightListAct.show(mContext);
                        } else if (action.equals("my_unit_controls")) {//我的中控
                            if (!TextUtils.isEmpty(unitId)) {
                                MyUnitAct.show(mContext, unitId);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in parsing or launching is only printed, so callers get no signal
                // that the link was not handled.
                e.printStackTrace();
            }
        }

    }

}
