/*
 * Holds string option lists for drop, capacity, parking space and way, plus one integer
 * maximumRangeError. WaterOptionsResult carries it.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class WaterOptionsInfo implements Serializable {

	public List<String> drop;
	public List<String> capacity;
	public List<String> parkingSpace;
	public List<String> way;
	public int maximumRangeError;

}
