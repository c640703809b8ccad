/*
 * Serializable task with name, content, type, creator, creation and expiry times, location and
 * coordinates, task and execution states as strings, plus a TaskUser, media and execution records.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.task.TaskUser;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String taskId;
	public String taskName;
	public String taskContent;
	public String taskType;
	public String taskCreateUserId;
	public String taskCreateTime;
	public String taskExpireTime;
	public String taskLocation;
	public String taskLocationLat;
	public String taskLocationLng;
	
	public String taskState;
	public String taskExecuteState;
	
	public TaskUser user;
	public ArrayList<MediaInfo> medias;
	public ArrayList<TaskExecuteInfo> completed; 
	public ArrayList<TaskExecuteInfo> todos;
}
