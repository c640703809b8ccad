/*
 * Builds a label from an organization name and a title. The two are joined with " - " when both
 * are present; otherwise the result is whichever one is non-empty, or an empty string.
 */
package cc.xf119.lib.utils;

import android.text.TextUtils;

import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.bean.UserInfo;

public class OrgUtils {

    /**
     * Null arguments are turned into empty strings first. Example: ("Station", "Chief") gives
     * "Station - Chief", and (null, "Chief") gives "Chief".
     */
    public static String getOrgTitle(String orgName, String title) {
        if (TextUtils.isEmpty(orgName)) {
            orgName = "";
        }
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        StringBuffer orgNameStr = new StringBuffer("");
        if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(title)) {
            orgNameStr.append(orgName).append(" - ").append(title);
        } else {
            orgNameStr.append(orgName).append(title);
        }
        return orgNameStr.toString();
    }

    /**
     * Applies the same joining rule to a UserInfo's orgName and title, after passing each through
     * BaseUtil.getStringValue. A null info gives an empty string.
     */
    public static String getOrgTitle(UserInfo info) {
        StringBuffer orgNameStr = new StringBuffer("");
        if (info != null) {
            String orgName = BaseUtil.getStringValue(info.orgName);
            String title = BaseUtil.getStringValue(info.title);
            if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(title)) {
                orgNameStr.append(orgName).append(" - ").append(title);
            } else {
                orgNameStr.append(orgName).append(title);
            }
        }
        return orgNameStr.toString();
    }
}
