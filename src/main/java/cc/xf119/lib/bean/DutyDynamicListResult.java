/*
 * Response envelope whose body lists DutyDynamicInfo duty records.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class DutyDynamicListResult extends BaseResult {

    public List<DutyDynamicInfo> body;
}
