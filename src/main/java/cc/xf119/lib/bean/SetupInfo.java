/*
 * Serializable record tying a setup id to an enterprise and a building, with creation time,
 * scheme, title, disaster and user id strings.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class SetupInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String setupId;
	public String enterpriseId;
	public String buildingId;
	public String setupCreateTime;
	public String setupScheme;
	public String setupTitle;
	public String setupDisaster;
	public String userId;
}
