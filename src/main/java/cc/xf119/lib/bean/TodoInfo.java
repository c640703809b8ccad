/*
 * Serializable to-do item with assign flag, user and object ids, name, content, creation and
 * expiry times, location and coordinates, type and state, every field kept as a string.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class TodoInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String todoId;
	public String todoAssignFlag;
	public String todoUserId;
	public String todoObjectId;
	public String todoName;
	public String todoContent;
	public String todoCreateTime;
	public String todoExpireTime;
	public String todoLocation;
	public String todoLocationLat;
	public String todoLocationLng;
	public String todoType;
	public String todoState;
}
