/*
 * Serializable bean with a unit id, a first flag, an int type, an opts string, and location text
 * with latitude and longitude.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class UnitInspTagInfo implements Serializable{
	
	
	public String unitId;
	public boolean first;
	public int type;
	public String opts;
	
	public String location;
	public String lat;
	public String lng;
}
