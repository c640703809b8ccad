/*
 * Serializable record of a task execution, linked to its task by taskId, with content, location
 * and coordinates, time, state, and an evaluation with its time and star rating, all kept as
 * strings; user is a TaskUser and medias a MediaInfo list.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.task.TaskUser;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskExecuteInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String taskExecuteId;
	public String taskExecuteUserId;
	public String taskExecuteContent;
	public String taskExecuteLocation;
	public String taskExecuteLocationLat;
	public String taskExecuteLocationLng;
	public String taskExecuteTime;
	public String taskId;
	public String taskExecuteState;
	public String taskExecuteEvaluate;
	public String taskExecuteEvaluateTime;
	public String taskExecuteEvaluateStar;
	
	public TaskUser user;
	public ArrayList<MediaInfo> medias;
}
