/*
 * Response wrapper that extends BaseResult and carries one TaskInfo as its body.
 */
package cc.xf119.lib.bean;

public class TaskDetailResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public TaskInfo body;
}
