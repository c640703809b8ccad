/*
 * Response envelope whose body lists DutyTaskInfo tasks.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class DutyTaskListResult extends BaseResult{

    public List<DutyTaskInfo> body;
}
