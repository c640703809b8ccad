/*
 * Holds one string per kind of map marker, such as car, water, hydrant, connected hydrant, event
 * and building. It adds navigation variants and the X1 to X4 entries.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class GeoIconInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String car;
	public String X1;
	public String X2;
	public String X3;
	public String X4;
	public String water;
	public String hydrant;
	public String hydrant_connected;
	public String nav_x;
	public String nav_water;
	public String nav_hydrant;
	public String event;
	public String building;
	public String nav_building;
}
