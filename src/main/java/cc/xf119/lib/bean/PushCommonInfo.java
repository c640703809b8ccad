/*
 * Extends PushBaseInfo with string fields for a title, a description, a location, its latitude and
 * longitude, and a time.
 */
package cc.xf119.lib.bean;

public class PushCommonInfo extends PushBaseInfo{

	public String title;
	public String desc;
	public String location;
	public String locationLat;
	public String locationLng;
	public String time;
}
