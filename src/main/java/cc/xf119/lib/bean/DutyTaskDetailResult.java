/*
 * Response envelope whose body is a single DutyTaskInfo task.
 */
package cc.xf119.lib.bean;

public class DutyTaskDetailResult extends BaseResult {

    public DutyTaskInfo body;
}
